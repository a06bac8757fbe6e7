package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.Range;

/**
 * Layout state for drawing one chart series. The constructor zeroes every field except dpi, which
 * starts at 72, and layoutPhase, which starts at 1 as the minimum label line count.
 */
public class SeriesRenderer extends BaseValue {
    public float defaultValue;
    public float baseAngle;
    public float scale;
    public Geometry.Rect2 area;

    public float originX;
    public float capSize;
    public float radius;

    public float bottomHeaderHeight;
    public float bottomLabelWidth;
    public float bottomRowHeight;
    public float bottomTextHeight;

    public float depth;
    public float cellSpacing;
    public float offsetX;
    public float minValue;
    public float dpi;
    public float angle;

    public float countY;
    public float elevation;
    public float endValue;
    public float labelSize;
    public float labelSpacing;
    public float lineWidth;
    public float maxBuffer;
    public float minSize;
    public float minValue2;
    public float pointCount;
    public float valueRange;

    public int[] indices;
    public int[] cellIds;
    public int columnCount;
    public int rowCount;
    public int layoutPhase;
    public int colorMode;

    public NodeList items;
    public Geometry.Rect2 bounds;
    public float[] values;
    public Geometry.Size[] points;
    public Geometry.Size[] labelPositions;
    public MutableString[] labelTexts;
    public int[] colors;
    public NodeList[] legendItems;
    public NodeList legendNode;
    public NodeList legendLabels;
    public Geometry.Size[] anchors;
    public Vector3[] corners;

    public int legendCount;

    public EmptyElement parent;
    public ChartAxis axis;
    public Geometry.Rect2 outerBounds;

    public boolean stacked2;
    public boolean stacked;
    public boolean cumulative;
    public boolean reversed;
    public boolean reversed2;
    public boolean mirrored;
    public boolean reversed3;
    public boolean clockwise;
    public boolean drawBottom;
    public boolean enabled;
    public boolean animated;
    public boolean dirty;
    public boolean overflowing;
    public boolean flipped;
    public boolean hasCache;

    public SeriesRenderer() {
        items = null;
        bounds = new Geometry.Rect2(0.0f, 0.0f, 0.0f, 0.0f);
        originX = 0;
        scale = 0;
        depth = 0;
        offsetX = 0;
        minValue = 0;
        cellSpacing = 0;
        endValue = 0;
        pointCount = 0;
        lineWidth = 0;
        minValue2 = 0;
        valueRange = 0;
        countY = 0;
        values = null;
        baseAngle = 0;
        radius = 0;
        stacked2 = false;
        enabled = false;
        clockwise = false;
        drawBottom = false;
        animated = false;
        rowCount = 0;
        columnCount = 0;
        reversed3 = false;
        dirty = false;
        labelSpacing = 0;
        bottomHeaderHeight = 0;
        labelSize = 0;
        bottomLabelWidth = 0;
        stacked = false;
        cumulative = false;
        reversed = false;
        reversed2 = false;
        mirrored = false;
        dpi = 72.0f;
        parent = null;
        axis = null;
        outerBounds = new Geometry.Rect2(0.0f, 0.0f, 0.0f, 0.0f);
        colorMode = 0;
        points = null;
        labelPositions = null;
        labelTexts = null;
        colors = null;
        overflowing = false;
        layoutPhase = 1;
        defaultValue = 0.0f;
        indices = null;
        cellIds = null;
        maxBuffer = 0;
        angle = 0;
        flipped = false;
        area = new Geometry.Rect2(0.0f, 0.0f, 0.0f, 0.0f);
        corners = null;
        capSize = 0;
        legendItems = null;
        legendCount = 0;
        hasCache = false;
        legendNode = null;
        legendLabels = null;
        anchors = null;
    }

    public static float length(Vector3 v) {
        return (float) MathUtil.sqrt((float) MathUtil.pow(v.x, 2.0) + (float) MathUtil.pow(v.y, 2.0) + (float) MathUtil.pow(v.z, 2.0));
    }

    /**
     * Packs four channels into one int with r in the top byte and a in the low byte. r, g and b
     * are clamped to [0,1] and each channel is masked to one byte. Example: (1, 0.5, 0, 1) gives
     * 0xFF7F00FF, since 0.5 × 255 truncates to 127.
     */
    public static int packColor(float r, float g, float b, float a) {
        if (r < 0) r = 0;
        if (g < 0) g = 0;
        if (b < 0) b = 0;
        if (b > 1) b = 1;
        if (r > 1) r = 1;
        if (g > 1) g = 1;
        return ((char) (int) (r * 255.0) & 0xFF) << 24 |
                ((char) (int) (g * 255.0) & 0xFF) << 16 |
                ((char) (int) (b * 255.0) & 0xFF) << 8 |
                ((char) (int) (a * 255.0) & 0xFF);
    }

    // Splits at each delimiter; every part keeps its trailing delimiter.
    public static NodeList splitByChar(MutableString s, char delimiter) {
        int n = ArchiveCodec.lengthOf2(s);
        NodeList parts = ArchiveCodec.getDefaultState();
        int index = 0;
        for (int length = 0; index + length < n; length++) {
            if (ArchiveCodec.charAt(s, index + length) == delimiter) {
                ArchiveCodec.appendItem(parts, s.substringWith(new Range(index, length + 1)), true);
                length++;
                index = length + index;
                length = 0;
            }
        }
        ArchiveCodec.appendItem(parts, s.substringWith(new Range(index, n - index)), true);
        return parts;
    }

    public static FloatPointRecord createVec2(float a, float b) {
        return (FloatPointRecord) new FloatPointRecord(a, b).autorelease();
    }

    public static Vector3 createVec3(float a, float b, float c) {
        return (Vector3) new Vector3(a, b, c).autorelease();
    }

    /**
     * A null b is treated as the zero vector. a must be non-null.
     */
    public static Vector3 subtract(Vector3 a, Vector3 b) {
        return (Vector3) new Vector3(a.x - (b != null ? b.x : 0),
                a.y - (b != null ? b.y : 0),
                a.z - (b != null ? b.z : 0)).autorelease();
    }

    /**
     * Reverses packColor: the top byte becomes the first component and the low byte the last, each
     * divided by 255. 0xFF7F00FF gives (1, 0.498, 0, 1).
     */
    public static Color4 colorFromArgb(int v) {
        return (Color4) new Color4(
                ((float) ((char) ((v >>> 24) & 0xFF) / 255.0)),
                ((float) ((char) ((v >>> 16) & 0xFF) / 255.0)),
                ((float) ((char) ((v >>> 8) & 0xFF) / 255.0)),
                (float) ((char) (v & 0xFF) / 255.0)
        ).autorelease();
    }

    // Selection sort by value; each value carries its index along.
    public static void sortValues(ValueSeries series) {
        int n = series.size();
        for (int i = 0; i < n; i++) {
            double min = series.getValue(i);
            int minIndex = i;
            for (int j = i; j < n; j++) {
                double v = series.getValue(j);
                if (v < min) {
                    min = v;
                    minIndex = j;
                }
            }

            double current = series.getValue(i);
            int index2 = series.getIndex(i);
            series.setValueAndIndex(i, min, series.getIndex(minIndex));
            series.setValueAndIndex(minIndex, current, index2);
        }
    }

    /**
     * count must not exceed array.length. Only the first count entries are zeroed.
     */
    public static void clearArray(float[] array, int count) {
        for (int i = 0; i < count; i++) {
            array[i] = 0;
        }
    }

    /**
     * Returns null when the series is neither type or any link of the reference chain is missing.
     */
    public static NodeList resolveDataSet(SeriesBase series) {
        NumericDataRefs ref = null;
        if (series instanceof SimpleSeries) {
            ref = ((SimpleSeries) series).dataRefs;
        } else if (series instanceof ExtendedSeries) {
            ref = ((ExtendedSeries) series).dataRefs;
        }

        NodeList list = null;
        if (ref != null && ref.numRef != null && ref.numRef.numCache != null) {
            list = ref.numRef.numCache.points;
        }

        return list;
    }

    /**
     * A zero vector gives NaN components, since 0/0 is NaN in float arithmetic.
     */
    public static Vector3 normalize(Vector3 v) {
        float len = length(v);
        return (Vector3) new Vector3(v.x / len, v.y / len, v.z / len).autorelease();
    }

    public static Vector3 cross(Vector3 a, Vector3 b) {
        return (Vector3) new Vector3(a.y * b.z - a.z * b.y,
                a.z * b.x - a.x * b.z,
                a.x * b.y - a.y * b.x).autorelease();
    }

    /**
     * A null a is treated as the zero vector, giving 0. b must be non-null.
     */
    public static float dot(Vector3 a, Vector3 b) {
        return (a != null ? a.x : 0) * b.x + (a != null ? a.y : 0) * b.y + (a != null ? a.z : 0) * b.z;
    }

    /**
     * Only the types in the false group are non-leaf. Every other value, including unknown ones,
     * counts as leaf.
     */
    public static boolean isLeafType(ShapeRoot s) {
        switch (s.getShapeType()) {
            case 46:
            case 45:
            case 48:
            case 42:
            case 43:
            case 44:
            case 47:
                return true;
            case 1:
            case 2:
            case 3:
            case 8:
            case 10:
            case 12:
            case 14:
            case 5:
            case 4:
            case 33:
            case 11:
            case 7:
            case 6:
            case 36:
            case 9:
            case 13:
            case 40:
            case 35:
            case 39:
            case 38:
            case 34:
            case 15:
            case 16:
            case 37:
                return false;
            case 26:
            case 32:
            case 30:
            case 20:
            case 19:
            case 27:
            case 17:
            case 23:
            case 21:
            case 25:
            case 29:
            case 31:
            case 22:
            case 18:
            case 28:
            case 24:
                return true;
            default:
                return true;
        }
    }

    // Smallest step of the form 1, 2 or 5 times a power of ten that covers a tenth of the range.
    public double computeTickStep(double min, double max) {
        double range = (max - min) / 10.0;
        return MathUtil.min(MathUtil.pow(10.0, MathUtil.ceil(MathUtil.log10(range))),
                MathUtil.min(MathUtil.pow(10.0, MathUtil.ceil(MathUtil.log10(2.0 * range))) / 2.0,
                        MathUtil.pow(10.0, MathUtil.ceil(MathUtil.log10(range * 5.0))) / 5.0));
    }

    /**
     * Only non-integer values above 1 under the "General" format are rounded, to one decimal.
     * 3.14159 becomes 3.1, while 0.456 and 7.0 stay unchanged.
     */
    public double roundValue(MutableString format, double value) {
        boolean isGeneral = ArchiveCodec.equalsText(format, "General");
        if (value == (int) value) isGeneral = false;
        if (value > 1.0 && isGeneral) {
            return MathUtil.round(value * 10.0) / 10.0;
        } else {
            return value;
        }
    }

    /**
     * Divides by the axis display unit, so "thousands" turns 45000 into 45. A missing axis or
     * unit, or an unrecognised unit text, leaves v unchanged.
     */
    public double scaleByUnit(ChartAxis axis, double v) {
        DisplayUnits dispUnits = axis != null ? axis.dispUnits : null;
        BuiltInUnit builtIn = dispUnits != null ? dispUnits.builtInUnit : null;
        MutableString unit = builtIn != null ? builtIn.value : null;

        if (unit != null) {
            int exp = 0;
            if (ArchiveCodec.equalsText(unit, "hundreds")) {
                exp = 2;
            } else if (ArchiveCodec.equalsText(unit, "thousands")) {
                exp = 3;
            } else if (ArchiveCodec.equalsText(unit, "10000")) {
                exp = 4;
            } else if (ArchiveCodec.equalsText(unit, "100000")) {
                exp = 5;
            } else if (ArchiveCodec.equalsText(unit, "millions")) {
                exp = 6;
            } else if (ArchiveCodec.equalsText(unit, "10000000")) {
                exp = 7;
            } else if (ArchiveCodec.equalsText(unit, "100000000")) {
                exp = 8;
            } else if (ArchiveCodec.equalsText(unit, "billions")) {
                exp = 9;
            }
            v *= MathUtil.pow(10, -exp);
        }
        return v;
    }

    /**
     * A missing entry reads as "0", giving 0. A present entry must carry a value.
     */
    public float getValueAt(NodeList list, int index) {
        NumericPoint entry = (NumericPoint) ArchiveCodec.itemAt((ArrayValue) list, index);
        MutableString zero = new MutableString("0");
        MutableString s = entry != null ? entry.value.text : zero;
        return s.toFloat();
    }

    /**
     * Draws one wedge and returns its end angle, so the caller chains the next segment from it.
     * The sweep is 2π·radius/innerRadius; radius 25 over innerRadius 100 gives π/2. A skipped
     * segment returns startAngle unchanged.
     */
    public float drawSegment(Geometry.Graphics g, int index, float radius, float innerRadius, float startAngle, float cx, float cz, float angle, NodeList items, ShapeRoot root, OfPieChart plot, ShapeLayout layout, boolean size) {
        float endAngle = startAngle;

        // Non-positive radii and 2.1474836E9 draw nothing.
        if (radius > 0 && radius != 2.1474836E09F) {
            // A true size sweeps with increasing angle and false with decreasing angle.
            if (size) {
                endAngle = (float) (6.28318530717958 * radius / innerRadius) + startAngle;
            } else {
                endAngle = startAngle - (float) (6.28318530717958 * radius / innerRadius);
            }

            DataPoint point = (DataPoint) ArchiveCodec.itemAt((ArrayValue) items, index);
            ChartLineFormat lineFormat = resolveLineFormat(point, root, resolveIndex(index, layout, plot));

            Geometry.Path2 path = g.createPath();
            // Starting at the centre and closing after the arc makes a wedge, not an open arc.
            path.lineTo(cx, cz);
            path.arcTo(cx, cz, angle, startAngle, endAngle - startAngle);
            path.close();

            if (lineFormat.flags == 1) {
                g.setStrokeColor(g.createColor(lineFormat.lowLimit));
                g.drawPath(path);
            } else if (lineFormat.flags == 2) {
                Gradient gradient = createGradientFill(g, lineFormat.palette, 1.0f);
                // The gradient runs vertically across the circle's full height, from cz + angle to
                // cz - angle.
                Geometry.Size start = new Geometry.Size(0, cz + angle), end = new Geometry.Size(0, cz - angle);
                g.fillGradient(gradient, start, end);
                g.drawPath(path);
                g.endPath();
            }

            // The fill always runs after any stroke or gradient, whatever flags holds.
            g.setStrokeColor(lineFormat.highLimit);
            g.fillPath(path);

            if (lineFormat != null) {
                lineFormat.release();
            }
        }

        return endAngle;
    }

    // Height needed for the labels; overflowing labels get rotated.
    public float drawItem(Geometry.Graphics g, ShapeRoot gst, ChartBase series, float angle, float halfPi) {
        float area = 0;

        boolean isBubble = series instanceof BubbleChart;
        boolean is3D = series instanceof BarChart3D || series instanceof AreaChart3D;
        boolean isHorizontal = !reversed && !isBubble && !is3D;

        float fontSize = pointCount;
        double offset = this.offsetX;
        double spacing = cellSpacing;
        float step = getScale();
        if (!isHorizontal) {
            fontSize += 1.0f;
        }
        float stepCount = fontSize / step;

        Geometry.Metrics plotMetrics = drawText(reversed ? axis : parent, g, gst, series, halfPi, false);

        if (legendItems != null) {

            float sumVertical = 0;
            int mawIndex = 0;

            if (isHorizontal && !overflowing) {
                // layoutPhase is a field starting at 1 and is never lowered here, so the largest
                // line count seen persists across calls. Strict > keeps the first list with that
                // count.
                for (int i = 0; i < stepCount; i++) {
                    if (i < legendCount) {
                        if (ArchiveCodec.countItems((ArrayValue) legendItems[i]) > layoutPhase) {
                            layoutPhase = ArchiveCodec.countItems((ArrayValue) legendItems[i]);
                            mawIndex = i;
                        }
                    }
                }
            }

            if (overflowing) {
                for (int j = 0; j < (int) fontSize; j += (int) step) {
                    // With reversed2 the labels are measured from the last index backwards.
                    int deleg = !reversed2 ? j : (int) fontSize - 1 - j;
                    MutableString label = computeBulletText(gst, series, !reversed, offset, spacing, deleg);

                    Geometry.Point2 pm = g.measureText(label, plotMetrics);
                    // A zero measured width falls back to defaultValue per character, so an
                    // unmeasurable label still widens the box.
                    float mcw = pm.getX() != 0 ? pm.getX() : defaultValue * ArchiveCodec.lengthOf2(label);

                    if (label != null) {
                        label.release();
                    }
                    sumVertical = MathUtil.max(sumVertical, mcw);
                }
            }

            if (mawIndex < legendCount) {
                MutableString legendItem = (MutableString) ArchiveCodec.itemAt((ArrayValue) legendItems[mawIndex], 0);
                Geometry.Point2 pm = g.measureText(legendItem, plotMetrics);
                float scale = pm.getY();
                if (scale == 0) {
                    // A zero measured height falls back to 9 so the area never collapses to 0.
                    scale = 9;
                }

                area = scale * layoutPhase;
                originX = 0;

                if (overflowing) {
                    TextBody5 gtk;
                    if (parent instanceof TextShapeElement) {
                        gtk = ((TextShapeElement) parent) != null ? ((TextShapeElement) parent).txPr : null;
                    } else if (parent instanceof TextLabelElement) {
                        gtk = ((TextLabelElement) parent) != null ? ((TextLabelElement) parent).txPr : null;
                    } else if (parent instanceof ChartAxis) {
                        gtk = ((ChartAxis) parent) != null ? ((ChartAxis) parent).txPr : null;
                    } else {
                        gtk = null;
                    }

                    BodyProperties bodyPr = gtk != null ? gtk.bodyProps : null;
                    int vtl = bodyPr != null ? bodyPr.rotation : 0;
                    if (vtl != 0 && vtl != -6.E7F) {
                        // rotation is stored in 60000ths of a degree
                        float theta = (float) (1.0 * (vtl / 60000.0F) / 360.0 * 6.28318530717958);
                        // Only a rotation larger in magnitude than the current originX replaces
                        // it.
                        if (MathUtil.abs(theta) > MathUtil.abs(originX)) {
                            originX = theta;
                        }
                        hasCache = true;
                    } else {
                        // Without an explicit rotation, the first pass tilts just enough to fit
                        // the widest label over the category span. Once an explicit rotation has
                        // been seen, hasCache forces a vertical -π/2 instead.
                        if (!hasCache) {
                            originX = -(float) MathUtil.atan(sumVertical / (angle * step));
                        } else {
                            originX = -1.5707964F;
                        }
                    }

                    double dx = scale * MathUtil.cos(-originX),
                            dy = sumVertical * MathUtil.sin(-originX);
                    area = (float) (dx + dy);
                }
            }
        }

        return area;
    }

}
