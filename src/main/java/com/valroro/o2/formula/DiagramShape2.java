/*
 * Represents one drawing shape on a slide or in a document: its position and far corner, rotation
 * and flips, outline, fill, a set of optional format holders, an attached text document, a
 * hyperlink and the drag handles used to edit it. Most editing setters bracket their work with
 * suspendUpdates. Setters that change recorded properties first tell the ShapeHandler, found by
 * walking up the owners, so the file-format records follow the edit; several then call
 * refreshShape, which marks the handle list dirty and reports the change. The store-prefixed
 * methods and copyOut write fields without suspending updates or telling the handler. Format
 * holders are made lazily by ensure methods, and readFields, validate and computeSize walk the
 * same fields in the same order, with a presence flag before each optional record. getChildList
 * rebuilds the handle list on demand (releasing dirty handles, then loading corner and edge
 * handles when the list is empty) before findNearest hit-tests them.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.AngleUtils;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Fields that hold other engine objects follow retain and release: setParent and setConnection
 * release the old value and retain the new one, ensureDocument and recreateDocument return a
 * retained MarginItem that the caller must release, and dispose releases the holders, overrides,
 * links and lists the shape keeps and nulls each field.
 */
public class DiagramShape2 extends FilledShape {
    /**
     * The outline format (colour, width, dash style, visible flag and opacity). It stays null
     * until ensureStyle creates it or readFields reads one, and validate writes it behind a
     * presence flag.
     */
    public ShapeFormat style = null;
    /**
     * Each format holder from here down to reflectionFormat is created by its ensure method, with
     * this shape as owner, on first use. Each is read by readFields and written by validate behind
     * its own presence flag, in declaration order, and released by dispose.
     */
    public EffectTarget textFormat = null;
    public ScaledItem fillFormat = null;
    public ReflectionSink shadowFormat = null;
    public ConnectorFormat connectorFormat = null;
    public ArrowFormat arrowFormat = null;
    public EffectFormat effectFormat = null;
    public ExtensionHandler gradientFormat = null;
    public ShapeBounds shapeBounds = null;
    public TextBodyProperties textBodyProperties = null;
    public ReflectionFormat reflectionFormat = null;
    /**
     * The shape's text document. ensureDocument creates it on demand, recreateDocument replaces
     * it, and copyInto and copyOut give the target a clone bound to the target shape.
     */
    public MarginItem documentLink = null;
    /**
     * Set by setSizeOverride and reused afterwards; when present, getTextRect takes its x and y as
     * the text box origin fraction in place of the base box values.
     */
    protected Point2 sizeOverride = null;
    /**
     * Set by setScaleOverride; when present, getTextRect takes its x and y as the text box width
     * and height fractions.
     */
    protected Point2 scaleOverride = null;
    /** The sample's width and height relative to its square preview box (setWidthRatio, setHeightRatio); 1 when not set. */
    protected double widthRatio = 1.0;
    protected double heightRatio = 1.0;
    /**
     * Read by getTextRect when no base box is passed in, right after updateBounds; released by
     * dispose.
     */
    protected RotatableRect bounds = null;
    /**
     * Kept normalised by setRotation through AngleUtils.normalize. getTextRect rotates the text
     * box by it when it is non-zero, and copyInto and copyOut pass it to the target.
     */
    protected double rotation = 0.0;
    /**
     * An angle in radians, compared against plus and minus π/2 by applyRotation and
     * applyRotationReverse and passed to ShapeLayout2.centerRotatedBox by setPosition.
     */
    public double angle = 0.0;
    protected boolean mirrored = false;
    /**
     * Held with an extra reference taken by setParent; released when replaced and by dispose.
     */
    protected DiagramShape2 parent = null;
    /**
     * Held with an extra reference taken by setConnection or copied in copyInto and copyOut;
     * released when replaced and by dispose.
     */
    protected HyperlinkBase connection = null;
    /**
     * Set by markDirty (through refreshShape). While it is set, the next flushDirty releases the
     * handles in items and clears the flag.
     */
    public boolean dirty = false;
    /**
     * The drag handles, starting as the list the constructor gets from
     * ArchiveCodec.getDefaultState. createHandles and loadConnectors append to it, and findNearest
     * casts each entry to ShapeAdjustor.
     */
    public NodeList items = null;
    /**
     * Passed to every CornerResizeTracker that createHandles makes.
     */
    public boolean hasShadow = false;
    public boolean locked = false;
    /**
     * Path builders for the shape's geometry; collectPoints casts each entry to PathBuilder.
     * clearPoints releases the list and sets it to null, and buildPoints is the hook that refills
     * it.
     */
    public NodeList points = null;
    public Element anchor = null;
    /**
     * The placeholder type; _st_other means the shape is not a placeholder, which isPlaceholder
     * and isResizable test. It is written last, as a short, by validate.
     */
    public TextEnums.PlaceholderType shapeType = TextEnums.PlaceholderType._st_other;
    public boolean hidden = false;
    /**
     * The shape's far corner. getSize subtracts the position from it to get the extent. getOffset
     * creates it on first use, after which it is serialized.
     */
    public Point2 offset = null;
    public EscherSpContainer overlay = null;
    public Element customShape = null;
    /** The shape's property holder, a DrawingProps or a PictureShape, which CellFormatVisitor tests for. */
    public BaseValue props = null;
    /** The options record a shape read from a binary slide carries (as read; not owned). */
    public BaseValue effectOptions = null;
    /** The shape's spPr element as read from the drawing; ShapeBuilder looks up its scene3d child. */
    public Element shapeProperties = null;
    /** The shape's 3D settings, created on first use by getShape3D. */
    protected Shape3DSettings shape3d = null;
    /** The bevel, camera and rotation settings, created on first use like shape3d. */
    protected EmbossFormat embossFormat = null;
    protected Camera3DFormat camera3D = null;
    protected ShapeRotation shapeRotation = null;
    /** The colour effect the renderer applies to the fill image. */
    public ColorEffect shadowEffect = null;
    /** The outline's miter limit as read from the stroke. */
    public double miterLimit = 0.0;
    /** The shape's own element (v:shape or p:sp) as read from the drawing. */
    public Element element = null;
    /** The shape's alternative text, created on first use by getAltText. */
    protected AltText altText = null;
    /** The picture fill's recolour settings, created on first use by getBlipFill. */
    protected BlipFill blipFill = null;

    /**
     * Releases each entry and then the list itself, and nulls the field so that getPoints later
     * asks buildPoints for a fresh list.
     */
    public void clearPoints() {
        ArchiveCodec.releaseChildren(points);
        if (points != null) {
            points.release();
            points = null;
        }
    }

    /**
     * A plain shape has no connection sites, so loadConnectors finds nothing to wrap in PathLink
     * handles; subclasses with sites return their list here.
     */
    public NodeList getConnectors() {
        return null;
    }

    /**
     * Goes through getPoints, so every call clears and rebuilds the list.
     */
    public ArrayValue getPointList() {
        return getPoints();
    }

    /**
     * Same steps as clearPoints: release the entries, release the list, null the field.
     */
    public void resetPoints() {
        ArchiveCodec.releaseChildren(points);
        if (points != null) {
            points.release();
            points = null;
        }
    }

    /** Called when an edit of the shape's points ends; a plain shape keeps nothing to refresh. */
    public void onEndEdit() {
    }

    /** Takes the handle a segment edit goes through; only shapes with connection sites keep one. */
    public void setSegment(ShapeAdjustor adjustor) {
    }

    /**
     * True only when the container is itself a DiagramShape2 whose isContainer reports true.
     * isContainer returns false in this class, so only a subclass that overrides it can make a
     * shape nested.
     */
    public boolean isNested() {
        if (container != null && (container instanceof DiagramShape2)) {
            return ((DiagramShape2) container).isContainer();
        }
        return false;
    }

    /**
     * Appends a new, empty PathBuilder to points, creating the list first when it is null, and
     * returns that builder so the caller can fill the path in place.
     */
    public PathBuilder copyPoints() {
        PathBuilder builder = new PathBuilder();
        if (points == null) {
            points = ArchiveCodec.getDefaultState();
        }
        ArchiveCodec.appendItem(points, builder, false);
        return builder;
    }

    /**
     * Builds a new list holding the built path of each PathBuilder in points, so a copy target
     * gets its own paths. The result is null when points is null, and an empty list when points is
     * empty.
     */
    public NodeList collectPoints() {
        NodeList result = null;
        if (points != null) {
            result = ArchiveCodec.getDefaultState();
            int count = ArchiveCodec.countItems(points);
            for (int i = 0; i < count; i++) {
                ArchiveCodec.appendItem(result, ((PathBuilder) ArchiveCodec.itemAt(points, i)).build(), false);
            }
        }
        return result;
    }

    public double getRotation() {
        return rotation;
    }

    public double getRotationRadians() {
        return getRotation();
    }

    /**
     * The flips are kept as the highlighted (horizontal) and selected (vertical) states: the
     * handler's setHidden writes the horizontal flip, and normalizeAngle mirrors the angle when
     * exactly one of them is set.
     */
    public boolean isFlipX() {
        return isHighlighted();
    }

    public boolean isFlipY() {
        return isSelected();
    }

    public boolean getFlipH() {
        return isHighlighted();
    }

    public boolean getFlipV() {
        return isSelected();
    }

    public boolean isFlippedHorizontally() {
        return isHighlighted();
    }

    public boolean isFlippedVertically() {
        return isSelected();
    }

    /**
     * The handler that mirrors shape edits into the file-format records: the presentation's
     * SlideTextWriter or the word document's CellFormatVisitor, found by walking up the owners.
     * A shape not yet placed in a document has none.
     */
    public ShapeHandler getShapeHandler() {
        BaseValue node = getOwnerValue();
        // Climbs past each EngineObject owner (group members, nested shapes) to the first owner
        // that is not one; only that outer owner decides which handler applies.
        while (node instanceof EngineObject) {
            node = ((EngineObject) node).getOwnerValue();
        }
        // A shape on a slide reaches the handler through its sheet's master; with no sheet set,
        // there is no handler.
        if (node instanceof Shape2) {
            SlideMaster2 sheet = ((Shape2) node).sheet;
            return sheet != null ? sheet.master : null;
        }
        if (node instanceof SlideMaster2) {
            return ((SlideMaster2) node).master;
        }
        if (node instanceof DocumentEditor2) {
            return ((DocumentEditor2) node).cellVisitor;
        }
        return null;
    }

    public ShapeHandler getHandler() {
        return getShapeHandler();
    }

    public ShapeHandler getHandlerRef() {
        return getShapeHandler();
    }

    /**
     * Only raises the flag; the handles are released lazily by the next flushDirty, which
     * getChildList calls.
     */
    public void markDirty() {
        dirty = true;
    }

    public void flushDirty() {
        if (dirty) {
            ArchiveCodec.releaseChildren(items);
            dirty = false;
        }
    }

    /**
     * Evaluates the named geometry through ConstraintSolver at a width and height of 1.0, then
     * releases the evaluation context before returning the resulting path list.
     */
    public NodeList toDrawing(MutableString name, boolean forLayer) {
        NumericSeries context = ConstraintSolver.createHandle(name);
        NodeList paths = ConstraintSolver.evaluate(name, 1.0, 1.0, null, context);
        if (context != null) {
            context.release();
        }
        return paths;
    }

    /**
     * Hit-tests the handles by squared distance, so no square root is needed. Worked example:
     * maxDist 5 gives a threshold of 25; a handle 3 across and 4 down scores 25 and is taken, and
     * the threshold drops to 25. A later handle scoring 2 then replaces it. Because the test is
     * "less than or equal", the later of two equally distant handles wins, and the result is null
     * when none lies within maxDist.
     */
    public ShapeAdjustor findNearest(double x, double y, double maxDist) {
        ShapeAdjustor nearest = null;
        // The threshold tightens to each accepted distance, so only a closer or equally close
        // later handle can replace the current choice.
        double threshold = maxDist * maxDist;
        // getChildList releases dirty handles and reloads them first, so the loop always sees the
        // current set.
        ArrayValue list = getChildList();
        int count = ArchiveCodec.countItems(list);
        for (int i = 0; i < count; i++) {
            ShapeAdjustor item = (ShapeAdjustor) ArchiveCodec.itemAt(list, i);
            MutableDouble bx = new MutableDouble(0.0);
            MutableDouble by = new MutableDouble(0.0);
            // Each handle reports its current point through the two holders.
            item.onHandleChange(bx, by);
            double dx = MathUtil.normalize(bx.get() - x);
            double dy = MathUtil.normalize(by.get() - y);
            double dist = dx * dx + dy * dy;
            if (dist <= threshold) {
                nearest = item;
                threshold = dist;
            }
        }
        return nearest;
    }

    /**
     * Returns the text document with an extra reference the caller must release. The result is
     * null when there is none and create is false. A new document gets the given parent type, its
     * first paragraph is centred, and its character size is set to 22.
     */
    public MarginItem ensureDocument(boolean create, EditorConstants.ParentKind type) {
        if (documentLink == null && create) {
            documentLink = new MarginItem(this);
            TextParagraph content = documentLink.getOrCreateContent();
            content.setParentType(type);
            // The previous flag value is kept and restored once the new content has been set up.
            boolean saved = content.setFlag(true);
            // The first paragraph of the last section of the new content.
            SectionPage section = content.getSection(content.editor.getSectionCount() - 1);
            // The paragraph properties of the first cell in that section are fetched, or created
            // if missing.
            Paragraph3 run = ((DataCell) section.getChildAt(0)).getOrCreateParaProps();
            // Only when these properties are a CheckboxControl and the owner is a ShapeGroup4 does
            // the group make a list run for the content; the local reference to that run is
            // released after content.setList.
            if (run instanceof CheckboxControl) {
                BaseValue owner = getOwnerValue();
                if (owner instanceof ShapeGroup4) {
                    TextRun child = ((ShapeGroup4) owner).createShape(this, content);
                    content.setList(child);
                    if (child != null) {
                        child.release();
                    }
                }
            }
            run.setAlignment(TextEnums.ParagraphAlignmentType._ta_center);
            CharacterProps style = new CharacterProps();
            style.setFontSize(22.0, 1.0);
            content.setCharacterProps(style);
            // The style was handed to the content above, so the local reference is released here.
            if (style != null) {
                style.release();
            }
            content.setFlag(saved);
        }
        // Hands out a retained reference, so a shape that already had a document returns it with
        // an extra reference whatever create is.
        return documentLink == null ? null : (MarginItem) documentLink.retain();
    }

    /**
     * The text box of the shape for the base box in (or the shape's own box when in is null),
     * rotated with the shape. sizeOverride and scaleOverride hold fractions of the base box, not
     * absolute values. The origin fraction is scaled by the box size and then offset by the box
     * origin.
     */
    public RotatableRect getTextRect(RotatableRect in) {
        double left;
        double top;
        double w;
        double h;
        RotatableRect result = new RotatableRect();
        MutableDouble x = new MutableDouble(0.0);
        MutableDouble y = new MutableDouble(0.0);
        MutableDouble x2 = new MutableDouble(0.0);
        MutableDouble y2 = new MutableDouble(0.0);
        // Without a base box, the shape's own bounds give the corners, and bounds supplies the
        // origin and size fractions; updateBounds is the hook that refreshes it. With a base box,
        // its corners are used and setBoundsInto fills the fractions into result.
        if (in == null) {
            getBounds(x, y, x2, y2);
            updateBounds();
            left = bounds.getX();
            top = bounds.getY();
            w = bounds.getWidth();
            h = bounds.getHeight();
        } else {
            x.set(in.getX());
            y.set(in.getY());
            x2.set(in.getX() + in.getWidth());
            y2.set(in.getY() + in.getHeight());
            setBoundsInto(in.getWidth(), in.getHeight(), result);
            left = result.getX();
            top = result.getY();
            w = result.getWidth();
            h = result.getHeight();
        }
        if (sizeOverride != null) {
            left = sizeOverride.getX();
            top = sizeOverride.getY();
        }
        if (scaleOverride != null) {
            w = scaleOverride.getX();
            h = scaleOverride.getY();
        }
        // Worked example: base box x 100 to 300 and y 50 to 150 gives bw 200 and bh 100. With
        // sizeOverride (0.1, 0.2) and scaleOverride (0.8, 0.5), the origin is (100 + 20, 50 + 20)
        // = (120, 70) and the extent is 160 by 50.
        double bw = x2.get() - x.get();
        double bh = y2.get() - y.get();
        double left2 = left * bw;
        double top2 = top * bh;
        result.setOrigin(left2 + x.get(), top2 + y.get());
        result.setExtent(w * bw, h * bh);
        // Rotation turns the text box together with the base box, using the box origin and size.
        if (rotation != 0.0) {
            ShapeLayout2.rotateRectangle(result, rotation, x.get(), y.get(), bw, bh);
        }
        // A copy is returned and the working rectangle released, so the caller owns the rectangle
        // it gets.
        RotatableRect copy = (RotatableRect) result.copy();
        result.release();
        return copy;
    }

    @Override
    public void setBounds(double x, double y, double w, double h) {
        // refresh does nothing in this class; it is a hook that subclasses can fill.
        super.setBounds(x, y, w, h);
        refresh();
    }

    /**
     * Does nothing in this class, so getTextRect reads result as freshly constructed unless a
     * subclass fills it.
     */
    public void setBoundsInto(double width, double height, RotatableRect out) {
    }

    /**
     * Moves both corners by the same (dx, dy), shifting the box without resizing it, by an amount
     * that depends on angle and on cx, the box's x midpoint minus cy. For an angle in (−π/2, π/2],
     * dx = −cx·(1−cos) and dy = cx·sin. Beyond that, the angle is first shifted by π and an extra
     * −2·cx is added to dx. Example: angle π/2 and cx 10 give (−10, 10); angle π and cx 10 give
     * (−20, 0). x1 and x2 are read before the null checks, so they must be non-null when angle is
     * non-zero.
     */
    public void applyRotation(double cy, MutableDouble x1, MutableDouble y1, MutableDouble x2, MutableDouble y2) {
        if (this.angle != 0.0) {
            // The midpoint is taken from the corners as they stand on entry, so callers that have
            // just moved an edge get a cx equal to how far the centre moved.
            double cx = ((x1.get() + x2.get()) / 2.0) - cy;
            double dx = 0.0d;
            double dy = 0.0d;
            if (this.angle < (-1.5707963267948950d)) {
                double a = this.angle + 3.14159265358979d;
                dx = (cx * (1.0 - MathUtil.cos(a)) * 1.0) - (2.0d * cx);
                dy = (-1.0d) * (cx * MathUtil.sin(a));
            } else if (this.angle < 0.0d) {
                dx = (-1.0d) * (cx * (1.0 - MathUtil.cos(this.angle)));
                dy = 1.0d * (cx * MathUtil.sin(this.angle));
            } else if (this.angle <= 1.5707963267948950d) {
                dx = (-1.0d) * (cx * (1.0 - MathUtil.cos(this.angle)));
                dy = 1.0d * (cx * MathUtil.sin(this.angle));
            } else {
                double a2 = this.angle - 3.14159265358979d;
                dx = (cx * (1.0 - MathUtil.cos(a2)) * 1.0) - (2.0d * cx);
                dy = (-1.0d) * (cx * MathUtil.sin(a2));
            }
            if (x1 != null) {
                x1.set(x1.get() + dx);
            }
            if (y1 != null) {
                y1.set(y1.get() + dy);
            }
            if (x2 != null) {
                x2.set(x2.get() + dx);
            }
            if (y2 != null) {
                y2.set(y2.get() + dy);
            }
        }
    }

    /**
     * Handles dragging an x edge to right against the other edge leftR. The old x midpoint is
     * captured before any change. If right does not pass leftR, only left moves. Otherwise the
     * edges trade places, left taking leftR's old value and leftR taking right, and swap reports
     * it. Example: edges 0 and 100 and right 150 give edges 100 and 150 with swap true. Then
     * applyRotation shifts the box by how far its centre moved.
     */
    public void clampEdge(double right, MutableDouble left, MutableDouble top, MutableDouble leftR, MutableDouble rightR, BoolHolder swap) {
        double ncx = (left.get() + leftR.get()) / 2.0;
        if (right <= leftR.get()) {
            if (left != null) {
                left.set(right);
            }
            if (swap != null) {
                swap.set(false);
            }
        } else {
            if (left != null) {
                left.set(leftR.get());
            }
            if (leftR != null) {
                leftR.set(right);
            }
            if (swap != null) {
                swap.set(true);
            }
        }
        applyRotation(ncx, left, top, leftR, rightR);
    }

    /**
     * Uses the notifying setters of the outline format inside one suspension. suspendUpdates
     * returns the earlier state, which is passed back at the end, so a call made inside another
     * suspension leaves that outer suspension in force.
     */
    public void setStyle(int color, double width, Constants.LineStyle dashStyle) {
        boolean suppress = suspendUpdates(true);
        ensureStyle().setColor(color);
        ensureStyle().setWidth(width);
        ensureStyle().setDashStyle(dashStyle);
        suspendUpdates(suppress);
    }

    public void setStyle(Constants.LineStyle dashStyle) {
        boolean suppress = suspendUpdates(true);
        ensureStyle().setDashStyle(dashStyle);
        suspendUpdates(suppress);
    }

    /** The outline's dash style (a:prstDash), as setStyle. */
    public void setLineDash(Constants.LineStyle dashStyle) {
        setStyle(dashStyle);
    }

    /** The outline's dash style, as setStyle. */
    public void setStyleMode(Constants.LineStyle dashStyle) {
        setStyle(dashStyle);
    }

    /** The outline's dash style, as setStyle. */
    public void setLineStyle(Constants.LineStyle dashStyle) {
        setStyle(dashStyle);
    }

    /** The outline's colour, width and dash style, as setStyle. */
    public void applyStyle(int color, double width, Constants.LineStyle dashStyle) {
        setStyle(color, width, dashStyle);
    }

    /**
     * Changes nothing when the shape has no text document or the document has no content.
     * Otherwise an IntOptionSetter for the given bit is run over the content by the editor's
     * traverse, and the setter and the document reference are released afterwards.
     */
    public void setEffectFlag(int bit, boolean value) {
        MarginItem doc = getDocument(false);
        if (doc != null) {
            TextParagraph content = doc.getContent();
            if (content != null) {
                IntOptionSetter setter = new IntOptionSetter(bit);
                setter.setEnabled(value);
                content.editor.traverse(0, 0, 1, setter);
                if (setter != null) {
                    setter.release();
                }
            }
            if (doc != null) {
                doc.release();
            }
        }
    }

    @Override
    public void getSize(MutableDouble width, MutableDouble height) {
        Point2 start = getPosition();
        Point2 end = getOffset();
        double w = end.getX() - start.getX();
        if (width != null) {
            width.set(w);
        }
        double h = end.getY() - start.getY();
        if (height != null) {
            height.set(h);
        }
    }

    @Override
    public void getScaledSize(MutableDouble width, MutableDouble height, boolean directParentOnly) {
        boolean swapped = ShapeLayout2.isRotatedVertical(this);
        double startX = position != null ? position.x : 0.0;
        double startY = position != null ? position.y : 0.0;
        double endX = offset != null ? offset.x : 0.0;
        double endY = offset != null ? offset.y : 0.0;
        double w = endX - startX;
        double h = endY - startY;
        ConnectorShape group;
        // Scale the size by every enclosing group's child coordinate space
        for (BaseValue node = getParentValue(); node != null && node instanceof ConnectorShape; node = group.getParentValue()) {
            group = (ConnectorShape) node;
            Point2 childOffset = group.getChildOffset();
            Point2 childExtent = group.getChildExtent();
            Point2 groupStart = group.getPosition();
            Point2 groupEnd = group.getOffset();
            double groupWidth = groupEnd.getX() - groupStart.getX();
            double groupHeight = groupEnd.getY() - groupStart.getY();
            double childWidth = childExtent.getX() - childOffset.getX();
            double childHeight = childExtent.getY() - childOffset.getY();
            if (swapped) {
                if (0.0 < childHeight) {
                    w *= groupHeight / childHeight;
                }
                if (0.0 < childWidth) {
                    h *= groupWidth / childWidth;
                }
            } else {
                if (0.0 < childWidth) {
                    w *= groupWidth / childWidth;
                }
                if (0.0 < childHeight) {
                    h *= groupHeight / childHeight;
                }
            }
            // With directParentOnly set, only the first ConnectorShape ancestor scales the size.
            if (directParentOnly) {
                break;
            }
        }
        if (width != null) {
            width.set(w);
        }
        if (height != null) {
            height.set(h);
        }
    }

    public void copyOut(OwnedDirtyFlag item) {
    }

    public void setGradientFill(GradientFill gradient) {
        // ensureFill creates the fill when missing; no refresh follows, unlike setSolidFill.
        Fill fill = ensureFill();
        fill.setGradient(gradient);
        fill.setType(TextEnums.FillKind._ft_gradient);
    }

    public void setParent(DiagramShape2 shape) {
        // The identity check keeps a repeated call with the same shape from releasing the
        // reference it is about to keep.
        if (shape != parent) {
            if (parent != null) {
                parent.release();
                parent = null;
            }
            parent = shape != null ? (DiagramShape2) shape.retain() : null;
        }
    }

    /** Takes over the properties the mask selects from source, as copyAttributes. */
    public void copyFrom(DiagramShape2 source, int mask) {
        copyAttributes(source, mask);
    }

    // Each bit of the mask selects a group of properties to take over from the source
    public void copyAttributes(DiagramShape2 source, int mask) {
        boolean suppress = suspendUpdates(true);
        if ((mask & 1) != 0 || (mask & 2) != 0) {
            MutableDouble x1 = new MutableDouble(0.0);
            MutableDouble y1 = new MutableDouble(0.0);
            MutableDouble x2 = new MutableDouble(0.0);
            MutableDouble y2 = new MutableDouble(0.0);
            // One call to getBounds serves both bit 1 and bit 2: the near corner gives the
            // position and the far corner gives the translate target.
            source.getBounds(x1, y1, x2, y2);
            if ((mask & 1) != 0) {
                setPosition(x1.get(), y1.get());
            }
            if ((mask & 2) != 0) {
                translate(x2.get(), y2.get());
            }
        }
        if ((mask & 4) != 0 || (mask & 0x20) != 0 || (mask & 0x10) != 0 || (mask & 8) != 0 || (mask & 0x40) != 0) {
            ShapeFormat format = source.ensureStyle();
            if ((mask & 4) != 0) {
                setRoundCorners(format.isVisible());
            }
            if ((mask & 0x20) != 0) {
                setStyle(format.getDashStyle());
            }
            if ((mask & 0x10) != 0) {
                setStrokeStyle(format.getColor());
            }
            if ((mask & 8) != 0) {
                setShadowBlur(format.getWidth());
            }
            if ((mask & 0x40) != 0) {
                setStrokeDash(format.getOpacity());
            }
        }
        if ((mask & 0x80) != 0 || (mask & 0x100) != 0) {
            Fill sourceFill = source.ensureFill();
            if ((mask & 0x80) != 0) {
                setSolidFill(sourceFill.getSolidColor());
            }
            if ((mask & 0x100) != 0) {
                setGradientStart(sourceFill.getOpacity());
            }
        }
        if ((mask & 0x200) != 0) {
            setShapeType(source.getShapeType());
        }
        if ((mask & 0x400) != 0) {
            setStrokeWidth(source.getStrokeWidth());
        }
        if ((mask & 0x800) != 0) {
            setSelected(source.isSelected());
        }
        if ((mask & 0x1000) != 0) {
            setHighlighted(source.isHighlighted());
        }
        if ((0x200000 & mask) != 0) {
            // Nothing is copied when the source has no text document. Otherwise the target
            // document, created if needed, gets an extra reference to the source's content and the
            // source's four margins, and both local references are released.
            MarginItem sourceDoc = source.getDocument(false);
            if (sourceDoc != null) {
                MarginItem doc = getDocument(true);
                TextParagraph content = sourceDoc.getContent();
                doc.setContent(content == null ? null : (TextParagraph) content.retain());
                doc.setLeft(sourceDoc.left);
                doc.setTop(sourceDoc.top);
                doc.setRight(sourceDoc.right);
                doc.setBottom(sourceDoc.bottom);
                if (sourceDoc != null) {
                    sourceDoc.release();
                }
                if (doc != null) {
                    doc.release();
                }
            }
        }
        suspendUpdates(suppress);
    }

    public void setConnection(HyperlinkBase link) {
        // As in setParent, the identity check keeps a repeated call with the same link from
        // releasing the reference it keeps.
        if (link != connection) {
            if (connection != null) {
                connection.release();
                connection = null;
            }
            connection = link != null ? (HyperlinkBase) link.retain() : null;
        }
    }

    /**
     * The target must be a DiagramShape2. Values go through the notifying setters inside one
     * suspension; copyOut is the store-only counterpart.
     */
    @Override
    public void copyInto(EngineObject target) {
        boolean suppress = suspendUpdates(true);
        DiagramShape2 shape = (DiagramShape2) target;
        // The base class copies its part first; then the far corner, outline, type, text document,
        // rotation, link, lock, points and the three format holders follow.
        super.copyInto(target);
        Point2 end = getOffset();
        shape.translate(end.x, end.y);
        ShapeFormat format = ensureStyle();
        shape.setRoundCorners(format.isVisible());
        shape.setStyle(format.getColor(), format.getWidth(), format.getDashStyle());
        shape.setStrokeDash(format.getOpacity());
        shape.setShapeType(shapeType);
        MarginItem doc = getDocument(false);
        if (doc != null) {
            // The target's earlier document is released before being replaced, unless it is the
            // same object this shape holds.
            if (shape.documentLink != null && shape.documentLink != documentLink) {
                shape.documentLink.release();
            }
            shape.documentLink = (MarginItem) doc.cloneFor(shape);
            if (doc != null) {
                doc.release();
            }
        }
        shape.setRotation(rotation);
        if (connection != shape.connection) {
            if (shape.connection != null) {
                shape.connection.release();
                shape.connection = null;
            }
            shape.connection = connection == null ? null : (HyperlinkBase) connection.retain();
        }
        shape.locked = locked;
        // The target's old points are released unless the two shapes share one list; the target
        // then gets a freshly built list from collectPoints, which is null when this shape has no
        // points.
        if (shape.points != points) {
            shape.clearPoints();
        }
        shape.points = collectPoints();
        // Only format holders present on this shape are copied; holders the target already has
        // keep their values when this shape lacks them.
        if (gradientFormat != null) {
            gradientFormat.copyTo(shape.ensureGradientFormat());
        }
        if (effectFormat != null) {
            effectFormat.copyTo(shape.ensureEffectFormat());
        }
        if (textBodyProperties != null) {
            textBodyProperties.copyTo(shape.ensureTextBodyProperties());
        }
        suspendUpdates(suppress);
    }

    public void setPatternFill(FillTarget2 pattern) {
        Fill fill = ensureFill();
        fill.setPattern(pattern);
        fill.setType(TextEnums.FillKind._ft_pattern);
    }

    public void setFillType(TextEnums.FillKind kind) {
        // Changes only the kind and keeps whatever gradient, pattern or colour the fill already
        // holds.
        ensureFill().setType(kind);
    }

    public void setShapeType(TextEnums.PlaceholderType type) {
        // The handler is told while the shape still holds the old type; storeShapeType follows,
        // then refreshShape.
        boolean suppress = suspendUpdates(true);
        ShapeHandler handler = getHandlerRef();
        if (handler != null) {
            handler.shapeTypeChanged(this, type);
        }
        storeShapeType(type);
        refreshShape();
        suspendUpdates(suppress);
    }

    /**
     * Does nothing in this class, so rebuildPoints leaves points null unless a subclass fills it
     * here.
     */
    public void buildPoints(boolean create) {
    }

    /** The shape as a FilledShape, for the fill helpers (a DiagramShape2 is one). */
    public FilledShape getFilledShape() {
        return this;
    }

    /** Whether the start of the shape is glued to a connection site; a plain shape has no connector ends. */
    public boolean isStartConnected() {
        return false;
    }

    /** Whether the end of the shape is glued to a connection site; a plain shape has no connector ends. */
    public boolean isEndConnected() {
        return false;
    }

    /** Called before an adjustor changes the shape; a plain shape keeps no state to restore. */
    public void saveState() {
    }

    /**
     * Gives the adjustor's points the shape's position and far corner after a drag has changed them.
     */
    public void update(ShapeAdjustor adjustor) {
        boolean suppress = suspendUpdates(true);
        // The adjustor's endpoints are refreshed first; refreshShape then marks the handles dirty
        // and reports the change, all inside one suspension.
        adjustor.refreshEndpoints();
        refreshShape();
        suspendUpdates(suppress);
    }

    /** Rebuilds the points from the geometry after a handler change, and reports it. */
    public void updateGeometry() {
        // true asks buildPoints for a list built from scratch.
        rebuildPoints(true);
        refreshShape();
    }

    public double getPosX() {
        return getPosition().x;
    }

    public double getPosY() {
        return getPosition().y;
    }

    /** The shape's own fill (null when it has none). */
    public Fill getFillFormat() {
        return getFill();
    }

    /** The fill of the line format; null while the shape has no line format or it no fill. */
    public Fill getLineFill() {
        return style != null ? style.getHandle() : null;
    }

    /** Sets the fill opacity (0..1) and refreshes the shape, as setGradientStart does. */
    public void setOpacity(double value) {
        setGradientStart(value);
    }

    /** Links the shape to a hyperlink (setConnection). */
    public void setConnector(Hyperlink link) {
        setConnection(link);
    }

    /** Places the shape by its edges (left, top, right, bottom) and refreshes it. */
    public void setBoundsAndRefresh(double left, double top, double right, double bottom) {
        boolean suppress = suspendUpdates(true);
        setFrame(left, top, right - left, bottom - top);
        suspendUpdates(suppress);
        refreshShape();
    }

    /**
     * Reads fields in exactly the order validate emits them and computeSize counts them: a presence
     * flag, then the sub-record if present, for offset, fill, style, the ten format objects and
     * documentLink, then the shape type as a short. Any change here must be made in all three.
     */
    @Override
    public boolean readFields(RecordReader input, OwnedDirtyFlag context) {
        boolean result = true;
        // The base class's fields come first in the stream; ok turns false on the first failed
        // read and stays false.
        boolean ok = super.readFields(input, context);
        if (ArchiveCodec.readPresence(input)) {
            offset = new Point2();
            ok = ok && offset.readFields(input, context);
        }
        if (ArchiveCodec.readPresence(input)) {
            BackingFill = new Fill(this);
            ok = ok && BackingFill.readFrom(input, context);
        }
        if (ArchiveCodec.readPresence(input)) {
            style = new ShapeFormat(this);
            ok = ok && style.readFrom(input, context);
        }
        if (ArchiveCodec.readPresence(input)) {
            textFormat = new EffectTarget(this);
            ok = ok && textFormat.readFields(input, context);
        }
        if (ArchiveCodec.readPresence(input)) {
            fillFormat = new ScaledItem(this);
            ok = ok && fillFormat.readFields(input, context);
        }
        if (ArchiveCodec.readPresence(input)) {
            shadowFormat = new ReflectionSink(this);
            ok = ok && shadowFormat.readFields(input, context);
        }
        if (ArchiveCodec.readPresence(input)) {
            connectorFormat = new ConnectorFormat(this);
            ok = ok && connectorFormat.readFields(input, context);
        }
        if (ArchiveCodec.readPresence(input)) {
            arrowFormat = new ArrowFormat(this);
            ok = ok && arrowFormat.readFields(input, context);
        }
        if (ArchiveCodec.readPresence(input)) {
            effectFormat = new EffectFormat(this);
            ok = ok && effectFormat.readFields(input, context);
        }
        if (ArchiveCodec.readPresence(input)) {
            gradientFormat = new ExtensionHandler(this);
            ok = ok && gradientFormat.readFields(input, context);
        }
        if (ArchiveCodec.readPresence(input)) {
            shapeBounds = new ShapeBounds(this);
            ok = ok && shapeBounds.readFields(input, context);
        }
        if (ArchiveCodec.readPresence(input)) {
            textBodyProperties = new TextBodyProperties(this);
            ok = ok && textBodyProperties.readFields(input, context);
        }
        if (ArchiveCodec.readPresence(input)) {
            reflectionFormat = new ReflectionFormat(this);
            ok = ok && reflectionFormat.readFields(input, context);
        }
        // The result is false when any read failed, including the document's own read; with no
        // document present, it is simply ok.
        if (ArchiveCodec.readPresence(input)) {
            documentLink = new MarginItem(this);
            if (!ok || !documentLink.readFields(input, context)) {
                result = false;
            }
        } else {
            result = ok;
        }
        // The shape type is read last, as a short, whatever the outcome of the earlier reads.
        shapeType = TextEnums.PlaceholderType.fromValue(ArchiveCodec.readShort(input));
        return result;
    }

    @Override
    public boolean validate(BiffWriter output, OwnedDirtyFlag context) {
        // BackingFill is the fill this class reads, writes and releases alongside its own holders.
        // Because of the and-chains, once any write fails, every later write is skipped and the
        // result stays false.
        boolean ok = super.validate(output, context) && ArchiveCodec.writeBoolean(output, offset != null);
        if (offset != null) {
            ok = ok && offset.validate(output, context);
        }
        ok = ok && ArchiveCodec.writeBoolean(output, BackingFill != null);
        if (BackingFill != null) {
            ok = ok && BackingFill.writeTo(output, context);
        }
        ok = ok && ArchiveCodec.writeBoolean(output, style != null);
        if (style != null) {
            ok = ok && style.writeTo(output, context);
        }
        ok = ok && ArchiveCodec.writeBoolean(output, textFormat != null);
        if (textFormat != null) {
            ok = ok && textFormat.validate(output, context);
        }
        ok = ok && ArchiveCodec.writeBoolean(output, fillFormat != null);
        if (fillFormat != null) {
            ok = ok && fillFormat.validate(output, context);
        }
        ok = ok && ArchiveCodec.writeBoolean(output, shadowFormat != null);
        if (shadowFormat != null) {
            ok = ok && shadowFormat.validate(output, context);
        }
        ok = ok && ArchiveCodec.writeBoolean(output, connectorFormat != null);
        if (connectorFormat != null) {
            ok = ok && connectorFormat.validate(output, context);
        }
        ok = ok && ArchiveCodec.writeBoolean(output, arrowFormat != null);
        if (arrowFormat != null) {
            ok = ok && arrowFormat.validate(output, context);
        }
        ok = ok && ArchiveCodec.writeBoolean(output, effectFormat != null);
        if (effectFormat != null) {
            ok = ok && effectFormat.validate(output, context);
        }
        ok = ok && ArchiveCodec.writeBoolean(output, gradientFormat != null);
        if (gradientFormat != null) {
            ok = ok && gradientFormat.validate(output, context);
        }
        ok = ok && ArchiveCodec.writeBoolean(output, shapeBounds != null);
        if (shapeBounds != null) {
            ok = ok && shapeBounds.validate(output, context);
        }
        ok = ok && ArchiveCodec.writeBoolean(output, textBodyProperties != null);
        if (textBodyProperties != null) {
            ok = ok && textBodyProperties.validate(output, context);
        }
        ok = ok && ArchiveCodec.writeBoolean(output, reflectionFormat != null);
        if (reflectionFormat != null) {
            ok = ok && reflectionFormat.validate(output, context);
        }
        ok = ok && ArchiveCodec.writeBoolean(output, documentLink != null);
        if (documentLink != null) {
            ok = ok && documentLink.validate(output, context);
        }
        // The type's numeric value is written as a short, which readFields turns back through
        // PlaceholderType.fromValue.
        return ok && ArchiveCodec.writeShort(output, (short) shapeType.getValue());
    }

    /**
     * Each ensure method below creates its holder with this shape as owner on first call and
     * returns that same holder afterwards. Once created, the holder is written by validate and
     * counted by computeSize.
     */
    public ShapeFormat ensureStyle() {
        if (style == null) {
            style = new ShapeFormat(this);
        }
        return style;
    }

    public EffectTarget ensureTextFormat() {
        if (textFormat == null) {
            textFormat = new EffectTarget(this);
        }
        return textFormat;
    }

    public ScaledItem ensureFillFormat() {
        if (fillFormat == null) {
            fillFormat = new ScaledItem(this);
        }
        return fillFormat;
    }

    public ReflectionSink ensureShadowFormat() {
        if (shadowFormat == null) {
            shadowFormat = new ReflectionSink(this);
        }
        return shadowFormat;
    }

    public ConnectorFormat ensureConnectorFormat() {
        if (connectorFormat == null) {
            connectorFormat = new ConnectorFormat(this);
        }
        return connectorFormat;
    }

    public ArrowFormat ensureArrowFormat() {
        if (arrowFormat == null) {
            arrowFormat = new ArrowFormat(this);
        }
        return arrowFormat;
    }

    public EffectFormat ensureEffectFormat() {
        if (effectFormat == null) {
            effectFormat = new EffectFormat(this);
        }
        return effectFormat;
    }

    public ExtensionHandler ensureGradientFormat() {
        if (gradientFormat == null) {
            gradientFormat = new ExtensionHandler(this);
        }
        return gradientFormat;
    }

    public ShapeBounds ensureShapeBounds() {
        if (shapeBounds == null) {
            shapeBounds = new ShapeBounds(this);
        }
        return shapeBounds;
    }

    public TextBodyProperties ensureTextBodyProperties() {
        if (textBodyProperties == null) {
            textBodyProperties = new TextBodyProperties(this);
        }
        return textBodyProperties;
    }

    public ReflectionFormat ensureReflectionFormat() {
        if (reflectionFormat == null) {
            reflectionFormat = new ReflectionFormat(this);
        }
        return reflectionFormat;
    }

    @Override
    public boolean isResizable() {
        // A placeholder shape is always resizable; for _st_other the base class decides.
        return TextEnums.PlaceholderType._st_other == getShapeType() ? super.isResizable() : true;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public DiagramShape2 getParent() {
        return parent;
    }
    public DiagramShape2 getParentShape() {
        return parent;
    }
    public double getRotationAngle() {
        return getRotation();
    }
    public boolean isLocked() {
        return locked;
    }
    /** The format holders below stay null until their ensure method creates them. */
    public ShapeFormat getShapeFormat() {
        return style;
    }
    public EffectTarget getEffectFormat() {
        return textFormat;
    }
    public ScaledItem getShadowFormat() {
        return fillFormat;
    }
    public ScaledItem getScaledItem() {
        return fillFormat;
    }
    public ReflectionSink getReflectionFormat() {
        return shadowFormat;
    }
    public ShapeBounds getShapeBounds() {
        return shapeBounds;
    }
    /** The text body's properties, made on first use for a shape read without one (a p:sp with no p:txBody). */
    public TextBodyProperties getTextBodyProperties() {
        return ensureTextBodyProperties();
    }
    public TextBodyProperties getTextBodyProps() {
        return textBodyProperties;
    }
    public TextBodyProperties getTextBody() {
        return textBodyProperties;
    }
    /** A new text document for a shape read from a file (ShapeBuilder fills it and releases its reference). */
    public MarginItem getMarginItem() {
        // Any previous document is released and replaced, so the caller gets a fresh, empty one.
        return recreateDocument();
    }
    public MarginItem getDocumentLink() {
        return documentLink;
    }
    public MarginItem getDocumentAt(boolean create) {
        return getDocument(create);
    }
    /** As getDocument, a new document getting the given parent type. */
    public MarginItem getDocumentAt(boolean create, AnimationTypes.DocumentParentType parentType) {
        return ensureDocument(create, parentType == AnimationTypes.DocumentParentType._ed_parent_non_document
                ? EditorConstants.ParentKind._ed_parent_non_document : EditorConstants.ParentKind._ed_parent_document);
    }

    /** True when the shape sits on a master, the slide container that holds the layouts. */
    public boolean isMaster() {
        BaseValue node = getOwnerValue();
        while (node instanceof EngineObject) {
            node = ((EngineObject) node).getOwnerValue();
        }
        return node instanceof SlideContainer;
    }
    /** A vertical flip turns the shape's text upside down. */
    public boolean isFlipped() {
        return isFlippedVertically();
    }
    public MarginItem getTextMarginItem() {
        return documentLink;
    }
    public MarginItem getMarginItem(boolean create) {
        return getDocument(create);
    }

    public MarginItem recreateDocument() {
        // The old document's reference is dropped before the new one is stored, and the caller
        // receives an extra reference to the new document.
        if (documentLink != null) {
            documentLink.release();
            documentLink = null;
        }
        documentLink = new MarginItem(this);
        return documentLink != null ? (MarginItem) documentLink.retain() : null;
    }

    public HyperlinkBase getConnection() {
        return connection;
    }

    public TextEnums.PlaceholderType getShapeType() {
        return shapeType;
    }

    public boolean isHidden() {
        return hidden;
    }

    /** Creates the 3D settings on first use, so ShapeBuilder can fill them. */
    public Shape3DSettings getShape3D() {
        if (shape3d == null) {
            shape3d = new Shape3DSettings();
        }
        return shape3d;
    }

    /**
     * Created on first use like getShape3D. These 3D holders take no part in readFields, validate
     * or computeSize.
     */
    public EmbossFormat getEmbossFormat() {
        if (embossFormat == null) {
            embossFormat = new EmbossFormat();
        }
        return embossFormat;
    }

    public Camera3DFormat getCamera3D() {
        if (camera3D == null) {
            camera3D = new Camera3DFormat();
        }
        return camera3D;
    }

    /** The camera settings a:scene3d/a:camera fills (see getCamera3D). */
    public Camera3DFormat getCamera() {
        return getCamera3D();
    }

    public ShapeRotation getShapeRotation() {
        if (shapeRotation == null) {
            shapeRotation = new ShapeRotation();
        }
        return shapeRotation;
    }

    /** Creates the alternative text on first use, so ShapeBuilder can fill it. */
    public AltText getAltText() {
        if (altText == null) {
            altText = new AltText();
        }
        return altText;
    }

    /** Creates the blip fill on first use, so ShapeBuilder can fill it. */
    public BlipFill getBlipFill() {
        if (blipFill == null) {
            blipFill = new BlipFill();
        }
        return blipFill;
    }

    public ColorEffect getShadowEffect() {
        return shadowEffect;
    }

    /** The shape's effect (shadow) format, as getEffectFormat. */
    public EffectTarget getEffect() {
        return getEffectFormat();
    }

    /** The rotation, in radians, that effects rotating with the shape add. */
    public double getRotationOffset() {
        return getRotationRadians();
    }

    /** A text watermark's shape reports its text as watermark text; other shapes have no kind. */
    public TextEnums.TextKind getTextKind() {
        return getWatermarkType() == TextEnums.WatermarkType._watermark_text ? TextEnums.TextKind._watermark_text : null;
    }

    /** _watermark_none for a shape that is no watermark; null for a watermark. */
    public FieldEnums.WatermarkKind getWatermarkKind() {
        return getWatermarkType() == TextEnums.WatermarkType._watermark_none ? FieldEnums.WatermarkKind._watermark_none : null;
    }

    /** A hidden shape is not shown. */
    @Override
    public boolean isVisible() {
        return !isHidden();
    }

    public ShapeTypes.ShapeKind getKind() {
        return getShapeKind();
    }

    /** Turns the fill off (empty), or back on as solid when it was empty. */
    public void setFilled(boolean filled) {
        // Example: setFilled(true) on a gradient fill leaves it a gradient; only an empty fill
        // becomes solid. ensureFill creates the fill when missing, so even setFilled(false) leaves
        // a fill present.
        Fill fill = ensureFill();
        if (!filled) {
            fill.setType(TextEnums.FillKind._ft_empty);
        } else if (fill.getFillType() == TextEnums.FillKind._ft_empty) {
            fill.setType(TextEnums.FillKind._ft_solid);
        }
    }

    public void setMiterLimit(double value) {
        this.miterLimit = value;
    }

    /** The outline format, as getLineFormat. */
    public ShapeFormat getOutline() {
        return getLineFormat();
    }

    /**
     * Stores the width directly, with no suspension, handler call or refresh; setShadowBlur is the
     * notifying path.
     */
    public void setLineWidth(double width) {
        ensureStyle().storeWidth(width);
    }

    public void setLineColor(int color) {
        // Goes to setStrokeColor, which only stores the colour.
        setStrokeColor(color);
    }

    /**
     * Creates offset on first use. From then on, validate and computeSize treat offset as present,
     * including after calls from getSize, copyInto and setOffset.
     */
    public Point2 getOffset() {
        if (offset == null) {
            offset = new Point2();
        }
        return offset;
    }

    @Override
    public int computeSize() {
        int size = super.computeSize() + 1;
        if (offset != null) {
            size += offset.getByteSize();
        }
        size++;
        if (BackingFill != null) {
            size += BackingFill.getSerializedSize();
        }
        size++;
        if (style != null) {
            size += style.computeSize();
        }
        size++;
        if (textFormat != null) {
            size += textFormat.computeSize();
        }
        size++;
        if (fillFormat != null) {
            size += fillFormat.computeSize();
        }
        size++;
        if (shadowFormat != null) {
            size += shadowFormat.computeSize();
        }
        size++;
        if (connectorFormat != null) {
            size += connectorFormat.computeSize();
        }
        size++;
        if (arrowFormat != null) {
            size += arrowFormat.computeSize();
        }
        size++;
        if (effectFormat != null) {
            size += effectFormat.computeSize();
        }
        size++;
        if (gradientFormat != null) {
            size += gradientFormat.computeSize();
        }
        size++;
        if (shapeBounds != null) {
            size += shapeBounds.computeSize();
        }
        size++;
        if (textBodyProperties != null) {
            size += textBodyProperties.computeSize();
        }
        size++;
        if (reflectionFormat != null) {
            size += reflectionFormat.computeSize();
        }
        size++;
        if (documentLink != null) {
            size += documentLink.computeSize();
        }
        size += 2;
        return size;
    }

    @Override
    public void setOffset(double x, double y) {
        // Creates the far corner when missing, so it is serialized from then on.
        getOffset().setPosition(x, y);
    }

    @Override
    public void setFrame(double x, double y, double w, double h) {
        // The base class stores the frame first.
        super.setFrame(x, y, w, h);
        // the handler writes the position with the size the frame now has, as setPosition does
        ShapeHandler handler = getHandlerRef();
        if (handler != null) {
            handler.setSize(this, x, y);
        }
        refresh();
    }

    /**
     * The y-axis counterpart of applyRotation: cx is the box's y midpoint minus cy, and both
     * corners move by the same (dx, dy). For an angle in (0, π/2], dx = −cx·(1−cos) and dy =
     * −cx·sin; for (−π/2, 0), the signs of dx and dy are positive. Beyond ±π/2, the angle is first
     * shifted by π and an extra −2·cx is added to dx. Example: angle π/2 and cx 10 give (−10,
     * −10). y1 and y2 are read before the null checks, so they must be non-null when angle is
     * non-zero.
     */
    public void applyRotationReverse(double cy, MutableDouble x1, MutableDouble y1, MutableDouble x2, MutableDouble y2) {
        if (this.angle != 0.0) {
            double cx = ((y1.get() + y2.get()) / 2.0) - cy;
            double dx;
            double dy;
            if (this.angle < (-1.5707963267948950d)) {
                double a = this.angle + 3.14159265358979d;
                dx = -1.0 * ((1.0 - MathUtil.cos(a)) * cx) - 2.0 * cx;
                dy = cx * MathUtil.sin(a) * -1.0;
            } else if (this.angle < 0.0d) {
                dx = 1.0 * ((1.0 - MathUtil.cos(this.angle)) * cx);
                dy = cx * MathUtil.sin(this.angle) * 1.0;
            } else if (this.angle <= 1.5707963267948950d) {
                dx = -1.0 * ((1.0 - MathUtil.cos(this.angle)) * cx);
                dy = cx * MathUtil.sin(this.angle) * -1.0;
            } else {
                double a2 = this.angle - 3.14159265358979d;
                dx = -1.0 * ((1.0 - MathUtil.cos(a2)) * cx) - 2.0 * cx;
                dy = cx * MathUtil.sin(a2) * -1.0;
            }
            if (x1 != null) {
                x1.set(x1.get() + dx);
            }
            if (y1 != null) {
                y1.set(y1.get() + dy);
            }
            if (x2 != null) {
                x2.set(dx + x2.get());
            }
            if (y2 != null) {
                y2.set(dy + y2.get());
            }
        }
    }

    /**
     * Drags the x2 edge to left. If left is not below x1, only x2 moves. Otherwise x2 takes x1's
     * old value, x1 takes left, and swap reports the swap. Example: edges 50 and 100 and left 20
     * give edges 20 and 50 with swap true. applyRotation then shifts by how far the midpoint moved
     * from its value on entry.
     */
    public void clampEdgeInverse(double left, MutableDouble x1, MutableDouble y1, MutableDouble x2, MutableDouble y2, BoolHolder swap) {
        double ncx = (x1.get() + x2.get()) / 2.0;
        if (left >= x1.get()) {
            if (x2 != null) {
                x2.set(left);
            }
            if (swap != null) {
                swap.set(false);
            }
        } else {
            if (x2 != null) {
                x2.set(x1.get());
            }
            if (x1 != null) {
                x1.set(left);
            }
            if (swap != null) {
                swap.set(true);
            }
        }
        applyRotation(ncx, x1, y1, x2, y2);
    }

    /**
     * Writes the values directly, with no suspension and no refresh, for use by copyOut.
     */
    public void storeStyle(int color, double width, Constants.LineStyle dashStyle) {
        // Store methods set the values without notifying, so no handler or refresh is involved.
        ShapeFormat format = ensureStyle();
        format.storeColor(color);
        format.storeWidth(width);
        format.storeDashStyle(dashStyle);
    }

    public void storeStyle(Constants.LineStyle dashStyle) {
        ensureStyle().storeDashStyle(dashStyle);
    }

    @Override
    public void copyOut(EngineObject target) {
        DiagramShape2 shape = (DiagramShape2) target;
        super.copyOut(target);
        Point2 end = getOffset();
        shape.setCenter(end.x, end.y);
        ShapeFormat format = ensureStyle();
        shape.storeRoundCorners(format.isVisible());
        // The colour is taken with getStoredColor, as stored, rather than through getColor.
        shape.storeStyle(format.getStoredColor(), format.getWidth(), format.getDashStyle());
        shape.setOpacityValue(format.getOpacity());
        shape.storeShapeType(shapeType);
        MarginItem doc = getDocument(false);
        if (doc != null) {
            // The target gets a raw clone bound to itself, and this shape's temporary reference is
            // released.
            shape.documentLink = (MarginItem) doc.cloneRawFor(shape);
            if (doc != null) {
                doc.release();
            }
        }
        shape.setRotation(rotation);
        if (connection != shape.connection) {
            if (shape.connection != null) {
                shape.connection.release();
                shape.connection = null;
            }
            shape.connection = connection == null ? null : (HyperlinkBase) connection.retain();
        }
        shape.locked = locked;
        shape.points = collectPoints();
        if (gradientFormat != null) {
            gradientFormat.copyRawTo(shape.ensureGradientFormat());
        }
        if (effectFormat != null) {
            effectFormat.copyRawTo(shape.ensureEffectFormat());
        }
        if (textBodyProperties != null) {
            textBodyProperties.copyRawTo(shape.ensureTextBodyProperties());
        }
    }

    /**
     * Sets the field only; setShapeType is the path that tells the handler and refreshes.
     */
    public void storeShapeType(TextEnums.PlaceholderType type) {
        shapeType = type;
    }

    @Override
    public void setPosition(double x, double y) {
        boolean suppress = suspendUpdates(true);
        MutableDouble x1 = new MutableDouble(0.0);
        MutableDouble y1 = new MutableDouble(0.0);
        MutableDouble x2 = new MutableDouble(0.0);
        MutableDouble y2 = new MutableDouble(0.0);
        getBounds(x1, y1, x2, y2);
        MutableDouble width = new MutableDouble(x2.get() - x1.get());
        MutableDouble height = new MutableDouble(y2.get() - y1.get());
        x1.set(x);
        y1.set(y);
        super.setPosition(x, y);
        setCenter(width.get() + x, height.get() + y);
        ShapeLayout2.centerRotatedBox(this.angle, x1, y1, width, height);
        ShapeHandler handler = getHandlerRef();
        if (handler != null) {
            handler.setSize(this, x1.get(), y1.get());
        }
        suspendUpdates(suppress);
    }

    /**
     * Drags the y1 edge to bottom against y2. If bottom does not pass y2, only y1 moves. Otherwise
     * y1 takes y2's old value, y2 takes bottom, and swap is set. applyRotationReverse then shifts
     * both corners by the movement of the y midpoint captured on entry.
     */
    public void clampStart(double bottom, MutableDouble x1, MutableDouble y1, MutableDouble x2, MutableDouble y2, BoolHolder swap) {
        double ncx = (y1.get() + y2.get()) / 2.0;
        if (bottom <= y2.get()) {
            if (y1 != null) {
                y1.set(bottom);
            }
            if (swap != null) {
                swap.set(false);
            }
        } else {
            if (y1 != null) {
                y1.set(y2.get());
            }
            if (y2 != null) {
                y2.set(bottom);
            }
            if (swap != null) {
                swap.set(true);
            }
        }
        applyRotationReverse(ncx, x1, y1, x2, y2);
    }

    @Override
    public void translate(double x, double y) {
        boolean suppress = suspendUpdates(true);
        setCenter(x, y);
        Point2 pos = getPosition();
        double dx = x - pos.x;
        double dy = y - pos.y;
        ShapeHandler handler = getHandlerRef();
        if (handler != null) {
            handler.moveBy(this, dx, dy);
        }
        refreshShape();
        suspendUpdates(suppress);
        refresh();
    }

    /**
     * Drags the y2 edge to top. If top is not above y1, only y2 moves. Otherwise y2 takes y1's old
     * value, y1 takes top, and swap is set; applyRotationReverse follows as in clampStart.
     */
    public void clampEnd(double top, MutableDouble x1, MutableDouble y1, MutableDouble x2, MutableDouble y2, BoolHolder swap) {
        double ncx = (y1.get() + y2.get()) / 2.0;
        if (top >= y1.get()) {
            if (y2 != null) {
                y2.set(top);
            }
            if (swap != null) {
                swap.set(false);
            }
        } else {
            if (y2 != null) {
                y2.set(y1.get());
            }
            if (y1 != null) {
                y1.set(top);
            }
            if (swap != null) {
                swap.set(true);
            }
        }
        applyRotationReverse(ncx, x1, y1, x2, y2);
    }

    /**
     * False in this class, so isNested is true only under a subclass that overrides this.
     */
    public boolean isContainer() {
        return false;
    }

    @Override
    public void setCenter(double x, double y) {
        // refresh runs after the base class stores the corner; translate, setPosition and copyOut
        // all reach it through here.
        super.setCenter(x, y);
        refresh();
    }

    public void setStrokeStyle(int style) {
        boolean suppress = suspendUpdates(true);
        // Goes through the notifying setter of the outline format and then refreshShape;
        // copyAttributes bit 0x10 lands here.
        ensureStyle().setColor(style);
        refreshShape();
        suspendUpdates(suppress);
    }

    public ArrayValue getPoints() {
        // Always clears and rebuilds, even when a list exists; the flag only tells buildPoints
        // whether the list had been missing.
        if (points == null) {
            rebuildPoints(true);
        } else {
            rebuildPoints(false);
        }
        return points;
    }

    public void setSizeOverride(double x, double y) {
        // The point is created once and then overwritten in place on later calls.
        if (sizeOverride == null) {
            sizeOverride = new Point2();
        }
        sizeOverride.x = x;
        sizeOverride.y = y;
    }

    public void setStrokeColor(int color) {
        // Stores the colour without suspension, handler call or refresh.
        ensureStyle().storeColor(color);
    }

    /**
     * Does nothing unless items is empty. Connector handles are added only for a non-null name and
     * a non-null connector list, and getConnectors here returns null. Each handle (a PathLink per
     * handle site) must keep its own hold on its site's values, because the list and its children
     * are released right after.
     */
    public void loadConnectors(MutableString name) {
        // Handles are only loaded into an empty list; a non-empty list is kept as it is.
        if (ArchiveCodec.getLength(items) == 0) {
            createHandles(name);
            if (name != null) {
                NodeList connectors = getConnectors();
                if (connectors != null) {
                    int count = ArchiveCodec.countItems(connectors);
                    for (int i = 0; i < count; i++) {
                        HandleSite site = (HandleSite) ArchiveCodec.itemAt(connectors, i);
                        PathLink handle = new PathLink(this, site);
                        ArchiveCodec.appendItem(items, handle, false);
                    }
                    ArchiveCodec.releaseChildren(connectors);
                    if (connectors != null) {
                        connectors.release();
                    }
                }
            }
        }
    }

    public void rebuildPoints(boolean create) {
        // clearPoints leaves points null, so buildPoints always starts from nothing; create is
        // passed through unchanged.
        clearPoints();
        if (create) {
            buildPoints(true);
        } else {
            buildPoints(false);
        }
    }

    public void setWidthRatio(double ratio) {
        widthRatio = ratio;
    }

    public void setHeightRatio(double ratio) {
        heightRatio = ratio;
    }

    public void setScaleOverride(double x, double y) {
        if (scaleOverride == null) {
            scaleOverride = new Point2();
        }
        scaleOverride.x = x;
        scaleOverride.y = y;
    }

    public void setFillColor2(int color) {
        // Stores the colour and derives the outline opacity from its low byte, divided by 255.
        // Example: a low byte of 0x80 (128) gives 128 / 255, about 0.502, and 0xFF gives 1.0. The
        // char cast keeps the byte non-negative.
        ShapeFormat style = ensureStyle();
        style.storeColor(color);
        style.storeOpacity((1.0 * ((char) (color & 255))) / 255.0);
    }

    public void createHandles(MutableString name) {
        // A "line", or any name containing "Connector", gets only two corner trackers, at the
        // start and end corners. Any other name, including null from getChildList, gets eight
        // handles: four corner trackers alternating with four edge handles. Appending order
        // matters to findNearest, where the later of two equally close handles wins.
        if (name != null && (ArchiveCodec.equalsText(name, "line") || ArchiveCodec.lastIndexOfText(name, "Connector") != -1)) {
            ArchiveCodec.appendItem(items, new CornerResizeTracker(this, true, true, hasShadow), false);
            ArchiveCodec.appendItem(items, new CornerResizeTracker(this, false, false, hasShadow), false);
        } else {
            ArchiveCodec.appendItem(items, new CornerResizeTracker(this, true, true, hasShadow), false);
            ArchiveCodec.appendItem(items, new EdgeHandle(this, true, true), false);
            ArchiveCodec.appendItem(items, new CornerResizeTracker(this, true, false, hasShadow), false);
            ArchiveCodec.appendItem(items, new EdgeHandle(this, true, false), false);
            ArchiveCodec.appendItem(items, new CornerResizeTracker(this, false, true, hasShadow), false);
            ArchiveCodec.appendItem(items, new EdgeHandle(this, false, true), false);
            ArchiveCodec.appendItem(items, new CornerResizeTracker(this, false, false, hasShadow), false);
            ArchiveCodec.appendItem(items, new EdgeHandle(this, false, false), false);
        }
    }

    @Override
    public void setSelected(boolean value) {
        // The handler's setLocked is told before the base class stores the selected state, which
        // is the vertical flip.
        boolean suppress = suspendUpdates(true);
        ShapeHandler handler = getHandlerRef();
        if (handler != null) {
            handler.setLocked(this, value);
        }
        super.setSelected(value);
        suspendUpdates(suppress);
    }

    public void setSolidFill(int color) {
        // Unlike setSolidColor, this stores the solid colour and calls refreshShape;
        // copyAttributes bit 0x80 uses it.
        Fill fill = ensureFill();
        fill.setSolidColor(color);
        fill.setType(TextEnums.FillKind._ft_solid);
        refreshShape();
    }

    @Override
    public void setIgnoreSnap(boolean value) {
        super.setIgnoreSnap(value);
    }

    public void setSolidColor(int color) {
        // Sets the fill colour and makes the fill solid, with no refresh.
        Fill fill = ensureFill();
        fill.setColor(color);
        fill.setType(TextEnums.FillKind._ft_solid);
    }

    @Override
    public void setHighlighted(boolean value) {
        // The handler's setHidden receives the horizontal flip before the base class stores it.
        boolean suppress = suspendUpdates(true);
        ShapeHandler handler = getHandlerRef();
        if (handler != null) {
            handler.setHidden(this, value);
        }
        super.setHighlighted(value);
        suspendUpdates(suppress);
    }

    @Override
    public void setEnabled(boolean value) {
        super.setEnabled(value);
    }

    public void setRoundCorners(boolean value) {
        // Writes the outline format's visible flag through its notifying setter; copyAttributes
        // bit 4 and copyInto pass format.isVisible here.
        boolean suppress = suspendUpdates(true);
        ensureStyle().setVisible(value);
        suspendUpdates(suppress);
    }

    @Override
    public void setStrokeWidth(double width) {
        boolean suppress = suspendUpdates(true);
        ShapeHandler handler = getHandlerRef();
        if (handler != null) {
            handler.setTopInset(this, width);
        }
        super.setStrokeWidth(width);
        suspendUpdates(suppress);
    }

    public void storeRoundCorners(boolean value) {
        ensureStyle().storeVisible(value);
    }

    public void setRotation(double value) {
        // Stored normalised by AngleUtils.normalize, so getRotation returns the normalised value.
        this.rotation = AngleUtils.normalize(value, false);
    }

    public void setMirrored(boolean value) {
        this.mirrored = value;
    }

    public MarginItem getDocument(boolean create) {
        // New documents made through this method get the document parent type; the returned
        // reference must be released.
        return ensureDocument(create, EditorConstants.ParentKind._ed_parent_document);
    }

    public void setShadowBlur(double value) {
        // Sets the outline width through the notifying setter and refreshes; copyAttributes bit 8
        // and copyInto's setStyle both write this width.
        boolean suppress = suspendUpdates(true);
        ensureStyle().setWidth(value);
        refreshShape();
        suspendUpdates(suppress);
    }

    @Override
    public void dispose() {
        if (BackingFill != null) {
            BackingFill.release();
            BackingFill = null;
        }
        if (altText != null) {
            altText.release();
            altText = null;
        }
        if (blipFill != null) {
            blipFill.release();
            blipFill = null;
        }
        if (style != null) {
            style.release();
            style = null;
        }
        if (textFormat != null) {
            textFormat.release();
            textFormat = null;
        }
        if (fillFormat != null) {
            fillFormat.release();
            fillFormat = null;
        }
        if (shadowFormat != null) {
            shadowFormat.release();
            shadowFormat = null;
        }
        if (connectorFormat != null) {
            connectorFormat.release();
            connectorFormat = null;
        }
        if (arrowFormat != null) {
            arrowFormat.release();
            arrowFormat = null;
        }
        if (effectFormat != null) {
            effectFormat.release();
            effectFormat = null;
        }
        if (gradientFormat != null) {
            gradientFormat.release();
            gradientFormat = null;
        }
        if (shapeBounds != null) {
            shapeBounds.release();
            shapeBounds = null;
        }
        if (textBodyProperties != null) {
            textBodyProperties.release();
            textBodyProperties = null;
        }
        if (reflectionFormat != null) {
            reflectionFormat.release();
            reflectionFormat = null;
        }
        if (documentLink != null) {
            documentLink.release();
            documentLink = null;
        }
        if (sizeOverride != null) {
            sizeOverride.release();
            sizeOverride = null;
        }
        if (scaleOverride != null) {
            scaleOverride.release();
            scaleOverride = null;
        }
        if (bounds != null) {
            bounds.release();
            bounds = null;
        }
        if (parent != null) {
            parent.release();
            parent = null;
        }
        if (connection != null) {
            connection.release();
            connection = null;
        }
        if (offset != null) {
            offset.release();
            offset = null;
        }
        ArchiveCodec.releaseChildren(items);
        if (items != null) {
            items.release();
            items = null;
        }
        ArchiveCodec.releaseChildren(points);
        if (points != null) {
            points.release();
            points = null;
        }
    }

    public DiagramShape2(BaseValue parent) {
        super(parent);
        this.BackingFill = null;
        this.style = null;
        this.textFormat = null;
        this.fillFormat = null;
        this.shadowFormat = null;
        this.connectorFormat = null;
        this.arrowFormat = null;
        this.effectFormat = null;
        this.gradientFormat = null;
        this.shapeBounds = null;
        this.textBodyProperties = null;
        this.reflectionFormat = null;
        this.documentLink = null;
        this.sizeOverride = null;
        this.scaleOverride = null;
        this.bounds = null;
        this.rotation = 0.0d;
        this.mirrored = false;
        this.parent = null;
        this.connection = null;
        this.dirty = false;
        // items starts as a list rather than null, so createHandles can append to it right away.
        this.items = ArchiveCodec.getDefaultState();
        this.hasShadow = false;
        this.locked = false;
        this.points = null;
        this.anchor = null;
        this.shapeType = TextEnums.PlaceholderType._st_other;
        this.hidden = false;
        this.offset = null;
        this.overlay = null;
        this.customShape = null;
    }

    public void storeLineWidth(double value) {
        ensureStyle().storeWidth(value);
    }

    public void setBlurEffect(boolean value) {
        // Same steps as setEffectFlag, but a BoolOptionSetter carrying the value is run over the
        // content.
        MarginItem doc = getDocument(false);
        if (doc != null) {
            TextParagraph content = doc.getContent();
            if (content != null) {
                BoolOptionSetter setter = new BoolOptionSetter(value);
                content.editor.traverse(0, 0, 1, setter);
                if (setter != null) {
                    setter.release();
                }
            }
            if (doc != null) {
                doc.release();
            }
        }
    }

    public void setGlowEffect(boolean value) {
        // Same steps again, with a BoolOptionAltSetter carrying the value.
        MarginItem doc = getDocument(false);
        if (doc != null) {
            TextParagraph content = doc.getContent();
            if (content != null) {
                BoolOptionAltSetter setter = new BoolOptionAltSetter(value);
                content.editor.traverse(0, 0, 1, setter);
                if (setter != null) {
                    setter.release();
                }
            }
            if (doc != null) {
                doc.release();
            }
        }
    }

    public void setGradientStart(double value) {
        // Sets the fill opacity through ensureFill, which creates the fill when missing, and
        // refreshes; setOpacity and copyAttributes bit 0x100 use it.
        boolean suppress = suspendUpdates(true);
        ensureFill().setOpacity(value);
        refreshShape();
        suspendUpdates(suppress);
    }

    /**
     * An empty hook called by setBounds, setFrame, setCenter and translate after they change the
     * geometry.
     */
    public void refresh() {
    }

    /** Drops the cached handles so they are rebuilt, and reports the change up the shape tree. */
    public void refreshShape() {
        markDirty();
        notifyChanged();
    }

    public void invalidate() {
        // Same as refreshShape: marks the handles dirty and reports the change.
        refreshShape();
    }

    public TextEnums.PlaceholderType getPlaceholderType() {
        return shapeType;
    }

    /** A shape placed in a layout slot: any placeholder type other than _st_other. */
    @Override
    public boolean isPlaceholder() {
        return shapeType != TextEnums.PlaceholderType._st_other;
    }

    /** The outline format: colour, width, dash and visibility. */
    public ShapeFormat getLineFormat() {
        return ensureStyle();
    }

    /** Shows or hides the outline. */
    public void setStroked(boolean stroked) {
        // getLineFormat creates the outline format when missing.
        getLineFormat().setVisible(stroked);
    }

    public void setHidden(boolean value) {
        // Sets the field only, with no handler call or refresh; isVisible reads it.
        this.hidden = value;
    }

    public void setStrokeDash(double value) {
        // Sets the outline format's opacity through the notifying setter and refreshes;
        // copyAttributes bit 0x40 and copyInto use it.
        boolean suppress = suspendUpdates(true);
        ensureStyle().setOpacity(value);
        refreshShape();
        suspendUpdates(suppress);
    }

    /**
     * An empty hook that getTextRect calls before reading bounds.
     */
    public void updateBounds() {
    }

    public void setOpacityValue(double value) {
        // Stores the outline opacity with no suspension or refresh; copyOut uses it.
        ensureStyle().storeOpacity(value);
    }

    @Override
    public double normalizeAngle(double angle) {
        if (isSelected() == isHighlighted() || this.customShape != null) {
            return angle;
        }
        return 6.2831853071795800d - angle;
    }

    public ArrayValue getChildList() {
        // Dirty handles are released first; loadConnectors(null) then fills an empty list with the
        // eight default handles, since a null name also skips connector handles.
        flushDirty();
        loadConnectors(null);
        return this.items;
    }
}
