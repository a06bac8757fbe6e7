package com.valroro.o2.formula;

import com.valroro.datetime.AngleUtils;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MathUtil;
import com.valroro.text.NodeList;

/**
 * This builds 3D faces for a pie slab and for a surface grid in unit coordinates, from the grid
 * size and value range held in its fields.
 */
public class SeriesRenderer extends BaseValue {

    // layout internals
    public NodeList              items;
    public Geometry.Rect2        bounds;
    public float                 originX;
    public float                 offsetX;
    public float                 minValue2;
    public float                 valueRange;
    public int                   rowCount;
    public int                   columnCount;
    public int[]                 cellIds;

    public void drawSeries(ShapeRoot root, SeriesChart chart, float startAngle) {
        Rotation rotation;

        if (chart instanceof PieChart) {
            PieChart pie = (PieChart) chart;
            rotation = pie != null ? pie.firstSliceAng : null;
        } else if (chart instanceof RadarChart) {
            RadarChart radar = (RadarChart) chart;
            rotation = radar != null ? radar.rotation : null;
        } else
            rotation = null;
        // No rotation gives a first angle of -π/2, and 90 degrees gives 0.
        int rotationAngle = rotation != null ? rotation.degrees : 0;
        // the first slice starts a quarter turn back, turned further by the rotation in degrees
        float firstAngle = -1.5707964F + (float) (rotationAngle * 3.14159265358979) / 180.0F;
        // root must be a BarChart. Its flags drive the outline, the flat gap default and the
        // perspective.
        BarChart barChart = (BarChart) root;
        boolean showOutline = barChart.showOutline;
        boolean useNestedCharts = barChart.flat;
        NodeList seriesItems = chart != null ? chart.children : null;
        SeriesData firstSeries = (SeriesData) ArchiveCodec.itemAt((ArrayValue) seriesItems, 0);
        int index;
        for (index = 0; index < ArchiveCodec.countItems((ArrayValue) root.children); ++index) {
            if ((CompositeNode) ArchiveCodec.itemAt((ArrayValue) root.children, index) != null)
                break;
        }
        ShapeLayout layout = createHandler(root);
        GapSpec gapSpec = firstSeries != null ? firstSeries.gap : null;
        int gapWidthPercent = gapSpec != null ? gapSpec.widthPercent : 0;
        // Slices are pushed out from the middle along their mid-angle by gapRatio. A 20% gap gives
        // 0.1, and the flat case with no gap uses 0.125.
        float gapRatio = (useNestedCharts && gapWidthPercent == 0) ? (0.25F * 0.5F) : ((gapWidthPercent / 100.0F) * 0.5F);
        float[] sliceTotals = new float[this.rowCount];
        clearArray(sliceTotals, this.rowCount);
        int seriesCount = ArchiveCodec.countItems((ArrayValue) seriesItems);
        for (int i = 0; i < seriesCount; ++i) {
            SeriesData series = (SeriesData) ArchiveCodec.itemAt2(seriesItems, i);
            for (int n = 0; n < this.columnCount; ++n) {
                float value = (float) valueAt(series, n);
                // this value ends the series
                if (value == 2.1474836E09F)
                    break;
                // Totals are sums of absolute values, so a negative value still takes a slice of
                // its size.
                sliceTotals[i] += (float) MathUtil.abs(value);
            }
        }
        int centerY = 0;
        float angleStart = (float) AngleUtils.normalizeRadians(firstAngle, true);
        float angleEnd = angleStart;
        // Only series 0 is drawn as slices.
        while (centerY < 1) {
            SeriesData block = (SeriesData) ArchiveCodec.itemAt((ArrayValue) seriesItems, centerY);
            for (int n = 0; n < this.columnCount; ++n) {
                float value = (float) valueAt(block, n);
                if (value == 2.1474836E09F)
                    break;
                // Zero and NaN values draw no slice and leave angleStart where it is.
                if (!(MathUtil.abs(value) > 0.0))
                    continue;
                // Each slice spans 2π·|value|/total of series 0, so values 1 and 3 give π/2 and
                // 3π/2. The division only runs after a nonzero value, so the total is never zero
                // here.
                angleEnd += (float) (6.28318530717958 * MathUtil.abs(value) / (double) sliceTotals[centerY]);
                DataPoint point = (DataPoint) ArchiveCodec.itemAt(block != null ? (ArrayValue) block.entries : (ArrayValue) null, n);
                int styleIndex = resolveIndex(n, layout, chart);
                ChartLineFormat lineFormat = createLineFormat(point, root, styleIndex);
                // The pie is centred at (0.5, 0.5) in x and z with radius 0.5.
                float center_x = (float) (0.5 + gapRatio * (double) MathUtil.cos(0.5 * (angleStart + angleEnd)));
                float center_y = (float) (0.5 + gapRatio * (double) MathUtil.sin(0.5 * (angleStart + angleEnd)));
                // This is the radial wall closing the slice at angleStart.
                if (showOutline)
                    createFace(createVec3(center_x, (float) (0.5 - 0.5 * 0.15F), center_y),
                            createVec3((float) (center_x + 0.5 * (double) MathUtil.cos(angleStart)), (float) (0.5 - 0.5 * 0.15F),
                                    (float) (center_y + 0.5 * (double) MathUtil.sin(angleStart))),
                            createVec3((float) (center_x + 0.5 * (double) MathUtil.cos(angleStart)), (float) (0.5 + 0.5 * 0.15F),
                                    (float) (center_y + 0.5 * (double) MathUtil.sin(angleStart))),
                            createVec3(center_x, (float) (0.5 + 0.5 * 0.15F), center_y), lineFormat);
                // about 130 segments per full turn
                int segmentCount = (int) MathUtil.round(((float) 130
                        * MathUtil.sqrt(MathUtil.pow(angleEnd - angleStart, (double) 2))) / 6.2831854820251465);
                // Each slice is cut into segmentCount - 1 equal pieces, because both ends of a
                // piece are fractions over segmentCount - 1. A quarter turn gives a count near 33,
                // so about 32 pieces. A slice under roughly 1/87 of a turn rounds to 1 or 0, the
                // loop does not run, and no top face is drawn for it.
                for (int m = 1; m < segmentCount; ++m) {
                    float segmentStart = angleStart + (angleEnd - angleStart) * ((float) (m - 1) / (segmentCount - 1));
                    float segmentEnd = angleStart + (angleEnd - angleStart) * ((float) m / (segmentCount - 1));
                    ChartLineFormat topFormat = createLineFormat(point, root, styleIndex);
                    ChartLineFormat sideFormat = createLineFormat(point, root, styleIndex);
                    // The first, middle and last pieces get different stop counts. With
                    // segmentCount 2 the only piece is both first and last, and it takes the first
                    // branch.
                    if (m == 1) {
                        topFormat.stopCount = 3;
                        sideFormat.stopCount = 13;
                    } else if (m > 1 && m < segmentCount - 1) {
                        topFormat.stopCount = 2;
                        sideFormat.stopCount = 5;
                    } else if (m >= segmentCount - 1) {
                        topFormat.stopCount = 6;
                        sideFormat.stopCount = 7;
                    }
                    // The slab is 0.15 thick around y = 0.5, with its top at 0.575 and its bottom
                    // at 0.425.
                    float top = (float) (0.5 + 0.5 * (double) 0.15F);
                    ShapeStyleHolder topFace;
                    // With perspective, the top piece is a ring segment whose inner radius is 0.5
                    // × depthRatio. Without it, the piece fans out from the centre.
                    if (!barChart.perspective) {
                        topFace = createFace(createVec3(center_x, top, center_y),
                                createVec3((float) ((double) center_x + 0.5 * (double) MathUtil.cos(segmentStart)), top,
                                        (float) ((double) center_y + 0.5 * (double) MathUtil.sin(segmentStart))),
                                createVec3((float) ((double) center_x + (double) (0.5F * MathUtil.cos(segmentEnd))), top,
                                        (float) ((double) center_y + 0.5 * (double) MathUtil.sin(segmentEnd))), createVec3(center_x, top, center_y), topFormat);
                    } else {
                        double depthRatio = barChart.depthRatio;
                        topFace = createFace(createVec3((float) ((double) center_x + 0.5 * depthRatio * (double) MathUtil.cos(segmentStart)), top,
                                        (float) ((double) center_y + 0.5 * depthRatio * (double) MathUtil.sin(segmentStart))),
                                createVec3((float) ((double) center_x + 0.5 * (double) MathUtil.cos(segmentStart)), top,
                                        (float) ((double) center_y + 0.5 * (double) MathUtil.sin(segmentStart))),
                                createVec3((float) ((double) center_x + 0.5 * (double) MathUtil.cos(segmentEnd)), top,
                                        (float) ((double) center_y + 0.5 * (double) MathUtil.sin(segmentEnd))),
                                createVec3(
                                        (float) ((double) center_x + (0.5F * depthRatio) * (double) MathUtil.cos(segmentEnd)), top,
                                        (float) ((double) center_y + (0.5F * depthRatio) * (double) MathUtil.sin(segmentEnd))),
                                topFormat);
                    }
                    // This keeps the lowLimit of the last piece drawn for each point. cellIds
                    // needs at least columnCount entries.
                    if (this.cellIds != null)
                        this.cellIds[n] = topFormat.lowLimit;
                    topFace.setStartAndEnd(createVec3(0.5F, (float) (0.5 + (double) (0.5F * 0.15F)), 0.0F), createVec3(0.5F, (float) (0.5 + (double) (0.5F * 0.15F)), 1.0F));
                    if (showOutline) {
                        // This draws the outer rim wall of this piece, then its bottom face. The
                        // bottom reuses the slice's lineFormat.
                        createFace(createVec3((float) ((double) center_x + 0.5 * (double) MathUtil.cos(segmentStart)), (float) (0.5 - 0.5 * (double) 0.15F), (float) ((double) center_y + 0.5 * (double) MathUtil.sin(segmentStart))), createVec3((float) ((double) center_x + 0.5 * (double) MathUtil.cos(segmentEnd)), (float) (0.5 - 0.5 * (double) 0.15F), (float) ((double) center_y + 0.5 * (double) MathUtil.sin(segmentEnd))), createVec3((float) ((double) center_x + 0.5 * (double) MathUtil.cos(segmentEnd)), (float) (0.5 + 0.5 * (double) 0.15F), (float) ((double) center_y + 0.5 * (double) MathUtil.sin(segmentEnd))), createVec3((float) ((double) center_x + 0.5 * (double) MathUtil.cos(segmentStart)), (float) (0.5 + 0.5 * (double) 0.15F), (float) ((double) center_y + 0.5 * (double) MathUtil.sin(segmentStart))), sideFormat).setStartAndEnd(createVec3(0.0F, 0.5F, 0.0F), createVec3(1.0F, 0.5F, 0.0F));
                        createFace(createVec3(center_x, (float) (0.5 - 0.5 * (double) 0.15F), center_y), createVec3((float) ((double) center_x + 0.5 * (double) MathUtil.cos(segmentEnd)), (float) (0.5 - 0.5 * (double) 0.15F), (float) ((double) center_y + 0.5 * (double) MathUtil.sin(segmentEnd))), createVec3((float) ((double) center_x + 0.5 * (double) MathUtil.cos(segmentStart)), (float) (0.5 - 0.5 * (double) 0.15F), (float) ((double) center_y + 0.5 * (double) MathUtil.sin(segmentStart))), createVec3(center_x, (float) (0.5 - 0.5 * (double) 0.15F), center_y), lineFormat);
                    }
                    // Both per-piece formats are released on every iteration. The slice format is
                    // released only after its last piece.
                    if (sideFormat != null)
                        sideFormat.release();
                    if (topFormat != null)
                        topFormat.release();
                }
                // This is the radial wall closing the slice at angleEnd.
                if (showOutline)
                    createFace(createVec3(center_x, (float) (0.5 + 0.5 * (double) 0.15F), center_y), createVec3((float) (center_x + 0.5 * (double) MathUtil.cos(angleEnd)), (float) (0.5 + 0.5 * (double) 0.15F), (float) (center_y + 0.5 * (double) MathUtil.sin(angleEnd))), createVec3((float) (center_x + 0.5 * (double) MathUtil.cos(angleEnd)), (float) (0.5 - 0.5 * (double) 0.15F), (float) (center_y + 0.5 * (double) MathUtil.sin(angleEnd))), createVec3(center_x, (float) (0.5 - 0.5 * (double) 0.15F), center_y), lineFormat);
                if (lineFormat != null) {
                    lineFormat.release();
                    angleStart = angleEnd;
                } else
                    angleStart = angleEnd;
            }
            ++centerY;
        }
        if (layout != null)
            layout.release();
    }


    public void drawSurface(SurfaceData surface) {
        int bandColors[] = new int[5];
        bandColors[0] = packColor(0.34F, 0.55F, 0.78F, 1.0F);
        bandColors[1] = packColor(0.83F, 0.4F, 0.39F, 1.0F);
        bandColors[2] = packColor(0.66F, 0.78F, 0.43F, 1.0F);
        bandColors[3] = packColor(0.56F, 0.44F, 0.68F, 1.0F);
        bandColors[4] = packColor(0.96F, 0.6F, 0.29F, 1.0F);

        int band;
        int i;
        int j;
        float y1;
        Vector3 corner1;
        Vector3 corner2;
        Vector3 corner3;
        Vector3 corner4;
        float diagonal1;
        float diagonal2;
        float x1;
        float x2;
        float z1b;
        float y1a;
        float y2a;


        float high1;
        float high2;
        float high3;
        float high4;
        float z1c;
        float z2c;
        float low;
        float range;

        range = this.valueRange;
        low = this.minValue2;

        boolean solidFill = surface.filled;
        if ((rowCount > 0) && (columnCount > 0)) {
            for (i = 0; i < (rowCount - 1); ++i) {
                CompositeNode row = (CompositeNode) ArchiveCodec.itemAt((ArrayValue) surface.items, i);
                CompositeNode nextRow = (CompositeNode) ArchiveCodec.itemAt((ArrayValue) surface.items, i + 1);
                for (j = 0; j < (columnCount - 1); ++j) {
                    LeafNode node00 = (LeafNode) ArchiveCodec.itemAt((ArrayValue) row.children, j);
                    LeafNode node01 = (LeafNode) ArchiveCodec.itemAt((ArrayValue) row.children, j + 1);
                    LeafNode node10 = (LeafNode) ArchiveCodec.itemAt((ArrayValue) nextRow.children, j);
                    LeafNode node11 = (LeafNode) ArchiveCodec.itemAt((ArrayValue) nextRow.children, j + 1);
                    // Only cells whose far corner node passes hasTexture are drawn.
                    if (hasTexture(node11)) {
                        high1 = (float) node00.high;
                        high2 = (float) node01.high;
                        high3 = (float) node10.high;
                        high4 = (float) node11.high;
                        // Column j spans x from j/(columnCount-1). With 5 columns, j = 1 gives
                        // 0.25 to 0.5. Rows map to z the same way. The loops need two rows and two
                        // columns, so a count of 1 never divides by zero.
                        x1 = j / (this.columnCount - 1.0F);
                        x2 = (j + 1) / (this.columnCount - 1.0F);
                        z1c = j / (this.columnCount - 1.0F);
                        z2c = (j + 1) / (this.columnCount - 1.0F);
                        z1b = i / (this.rowCount - 1.0F);
                        y1 = i / (this.rowCount - 1.0F);
                        y1a = (i + 1) / (this.rowCount - 1.0F);
                        y2a = (i + 1) / (this.rowCount - 1.0F);
                        // Heights map to 1 - (high - low)/range, so low lands at 1 and low + range
                        // lands at 0. valueRange must be nonzero.
                        corner1 = createVec3(x1, (1.0F - ((high1 - low) / range)), z1b);
                        corner2 = createVec3(x2, (1.0F - ((high2 - low) / range)), y1);
                        corner3 = createVec3(z1c, (1.0F - ((high3 - low) / range)), y1a);
                        corner4 = createVec3(z2c, (1.0F - ((high4 - low) / range)), y2a);
                        // This compares the midpoints of the two diagonals using the raw highs.
                        // The cell is split along the corner1–corner4 diagonal when its midpoint
                        // is at least as high. Highs 0, 0, 0, 2 give 0 and 1, so that diagonal is
                        // used.
                        diagonal1 = (float) (1.0 - (high1 + 0.5 * (high4 - high1)));
                        diagonal2 = (float) (1.0 - (high3 + 0.5 * (high2 - high3)));

                        // each cell is drawn as two triangles, split along one of its diagonals, once per colour band
                        for (band = 1; band < 5 + 1; ++band) {
                            // Band limits run downward in fifths: band 1 gets 1.0 to 0.8 and band
                            // 5 gets 0.2 to 0.0, each with its own colour.
                            x1 = 1.0F - (float) (band - 1) / 5;
                            x2 = 1.0F - (float) band / 5;
                            if (diagonal1 <= diagonal2) {
                                fillTriangle(corner1, corner3, corner4, x1, x2, bandColors[band - 1], solidFill, i, j);
                                fillTriangle(corner1, corner4, corner2, x1, x2, bandColors[band - 1], solidFill, i, j);
                            } else {
                                fillTriangle(corner3, corner2, corner1, x1, x2, bandColors[band - 1], solidFill, i, j);
                                fillTriangle(corner3, corner4, corner2, x1, x2, bandColors[band - 1], solidFill, i, j);
                            }
                        }
                    }
                }
            }
        }
    }
}
