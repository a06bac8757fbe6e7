/*
 * Models a line or connector shape: a connector routing type, a bend adjustment clamped to 0..1,
 * and optional head and tail arrow ends held as LinePointsShape objects that are created on first
 * use. The many setter aliases funnel into a few paths: arrow settings go through ensureHeadEnd or
 * ensureTailEnd, routing through setConnectorType, and bend values through setAdjustment.
 * setConnectorType and setAdjustment first tell the shape handler, when there is one, then call
 * the matching store method, then invalidate; the store methods only change state. readFields,
 * validate and computeSize share one record layout: connector code, adjustment, then a presence
 * flag and data for each end.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.Constants;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.o2.formula.xml.SimpleTypes;

public class LineShape extends LinearShape implements ArrowedShape {
    /**
     * Changed through storeConnectorType when the geometry must follow it; readFields assigns it
     * directly without rebuilding the geometry.
     */
    public TextEnums.ConnectorType connectorType;
    /**
     * Bend position kept within 0..1 by storeAdjustment; readFields assigns it without clamping.
     */
    public double adjustment;
    /** The length of a sample line and the size of its arrow heads, in points (setLineLength, setArrowSize). */
    public int lineLength;
    /**
     * Set only by setArrowSize; neither this field nor lineLength is part of the record that
     * validate writes and readFields reads.
     */
    public int arrowSize;

    public LineShape(BaseValue parent) {
        super(parent, new MutableString("line"));
        this.connectorType = TextEnums.ConnectorType._ct_straight;
        this.adjustment = 0.0;
    }

    public LineShape(BaseValue parent, TextEnums.ConnectorType type) {
        super(parent, new MutableString("line"));
        this.connectorType = TextEnums.ConnectorType._ct_straight;
        this.adjustment = 0.0;
        // connectorType was just set to straight, so this call does nothing for straight and
        // otherwise switches the geometry name and rebuilds the points, without the handler call
        // or invalidation that setConnectorType adds.
        storeConnectorType(type);
    }

    /** The arrow head at the start of the line (headEnd); null when that end is plain. */
    public LinePointsShape getStartArrow() {
        return this.headEnd;
    }

    /** The arrow head at the end of the line (tailEnd); null when that end is plain. */
    public LinePointsShape getEndArrow() {
        return this.tailEnd;
    }

    public Constants.ArrowType getStartArrowType() {
        // A missing head end reads as _as_none; once any head setter has run, the end exists and
        // its own style is reported.
        return this.headEnd != null ? this.headEnd.getArrowStyle() : Constants.ArrowType._as_none;
    }

    public Constants.ArrowType getEndArrowType() {
        return this.tailEnd != null ? this.tailEnd.getArrowStyle() : Constants.ArrowType._as_none;
    }

    /** The pen style of the property writers (CellFormatVisitor.setFillType) is the start arrow. */
    public Constants.ArrowType getPenStyle() {
        return getStartArrowType();
    }

    /** PictureShape.setDashStyle's arrow, the other end of the pen style's: the end arrow. */
    public Constants.ArrowType getDashStyle() {
        return getEndArrowType();
    }

    /** The head (start) end, made plain on first use. */
    public LinePointsShape ensureHeadEnd() {
        if (this.headEnd == null) {
            // true marks the head end, as readFields also uses; every head setter comes through
            // here, so even setting only a width creates the end.
            this.headEnd = new LinePointsShape(this, true);
        }
        return this.headEnd;
    }

    /** The tail (end) end, made plain on first use. */
    public LinePointsShape ensureTailEnd() {
        if (this.tailEnd == null) {
            this.tailEnd = new LinePointsShape(this, false);
        }
        return this.tailEnd;
    }

    // An end's width is its vertical inset and its length the horizontal one, as the handlers
    // write them (setRightInset/setLeftInset); a plain end has the 0.2 defaults.
    public double getStartArrowWidth() {
        return this.headEnd != null ? this.headEnd.getVerticalInset() : 0.2;
    }

    public double getStartArrowLength() {
        return this.headEnd != null ? this.headEnd.getHorizontalInset() : 0.2;
    }

    public double getEndArrowWidth() {
        return this.tailEnd != null ? this.tailEnd.getVerticalInset() : 0.2;
    }

    public double getEndArrowLength() {
        return this.tailEnd != null ? this.tailEnd.getHorizontalInset() : 0.2;
    }

    public void setStartArrowType(Constants.ArrowType type) {
        ensureHeadEnd().applyArrowStyle(type);
    }

    public void setEndArrowType(Constants.ArrowType type) {
        ensureTailEnd().applyArrowStyle(type);
    }

    /**
     * Alias: setStartArrow, setHeadArrow and setHeadType all reach setStartArrowType and behave
     * the same.
     */
    public void setStartArrow(Constants.ArrowType type) {
        setStartArrowType(type);
    }

    public void setEndArrow(Constants.ArrowType type) {
        setEndArrowType(type);
    }

    @Override
    public void setHeadArrow(Constants.ArrowType type) {
        setStartArrowType(type);
    }

    @Override
    public void setHeadArrowWidth(double width) {
        ensureHeadEnd().applyVerticalInset(width);
    }

    @Override
    public void setHeadArrowLength(double length) {
        ensureHeadEnd().applyHorizontalInset(length);
    }

    @Override
    public void setTailArrow(Constants.ArrowType type) {
        setEndArrowType(type);
    }

    @Override
    public void setTailArrowWidth(double width) {
        ensureTailEnd().applyVerticalInset(width);
    }

    @Override
    public void setTailArrowLength(double length) {
        ensureTailEnd().applyHorizontalInset(length);
    }

    /** DrawingML a:headEnd/a:tailEnd: type, w and len. */
    public void setHeadType(SimpleTypes.LineEndType type) {
        // The DrawingML end type is mapped first; e.g. _oval becomes _as_oval, and a null type
        // becomes _as_none yet still creates the head end.
        setHeadArrow(toArrowType(type));
    }

    public void setHeadWidth(double width) {
        setHeadArrowWidth(width);
    }

    public void setHeadLength(double length) {
        setHeadArrowLength(length);
    }

    public void setTailType(SimpleTypes.LineEndType type) {
        setTailArrow(toArrowType(type));
    }

    public void setTailWidth(double width) {
        setTailArrowWidth(width);
    }

    public void setTailLength(double length) {
        setTailArrowLength(length);
    }

    /** A line end type as the arrow type of the same name; null (no type read) is no arrow. */
    public static Constants.ArrowType toArrowType(SimpleTypes.LineEndType type) {
        if (type == null) {
            return Constants.ArrowType._as_none;
        }
        // Only the five listed end types map to arrows; any other value falls to the default
        // branch and yields _as_none.
        switch (type) {
            case _triangle:
                return Constants.ArrowType._as_triangle;
            case _stealth:
                return Constants.ArrowType._as_stealth;
            case _diamond:
                return Constants.ArrowType._as_diamond;
            case _oval:
                return Constants.ArrowType._as_oval;
            case _arrow:
                return Constants.ArrowType._as_arrow;
            default:
                return Constants.ArrowType._as_none;
        }
    }

    @Override
    public TextEnums.ConnectorType getConnectorType() {
        return this.connectorType;
    }

    /** The routing as the property writers name it (PictureShape.setTextAlign): the connector type. */
    public TextEnums.ConnectorType getTextAlign() {
        return getConnectorType();
    }

    @Override
    public double getAdjustment() {
        return this.adjustment;
    }

    @Override
    public EngineObject copy() {
        // Builds the new shape from only the parent and the connector type, through the second
        // constructor.
        return new LineShape(this.parentValue, getConnectorType());
    }

    @Override
    public void copyAttributes(DiagramShape2 source, int mask) {
        super.copyAttributes(source, mask);
        if (source instanceof LineShape) {
            // Each attribute is copied only when its mask bit is set and the source is also a
            // LineShape: 524288 gates the connector type and 1048576 the adjustment. Both go
            // through the public setters, so the handler is told and the shape invalidated.
            if ((524288 & mask) != 0) {
                setConnectorType(((LineShape) source).getConnectorType());
            }
            if ((1048576 & mask) != 0) {
                setAdjustment(((LineShape) source).getAdjustment());
            }
        }
    }

    @Override
    public void copyInto(EngineObject engineObject) {
        LineShape lineShape = (LineShape) engineObject;
        super.copyInto(engineObject);
        // Uses the public setters, unlike copyOut which uses the store methods, so here the
        // target's handler is notified and the target invalidated.
        lineShape.setConnectorType(getConnectorType());
        lineShape.setAdjustment(getAdjustment());
    }

    @Override
    public void setConnectorType(TextEnums.ConnectorType type) {
        ShapeHandler handler = getShapeHandler();
        if (handler != null) {
            // The handler sees the request before the stored type changes, and even when the type
            // is unchanged; invalidate also runs in both cases.
            handler.setConnectorType(this, type);
        }
        storeConnectorType(type);
        invalidate();
    }

    @Override
    public void setVisible(boolean visible) {
        // A straight connector always draws with the plain "line" geometry; other types use the
        // geometry name that updateGeometry stored.
        if (this.connectorType == TextEnums.ConnectorType._ct_straight) {
            this.drawing = toDrawing(new MutableString("line"), visible);
        } else {
            this.drawing = toDrawing(this.geometry, visible);
        }
    }

    @Override
    public boolean readFields(RecordReader recordReader, OwnedDirtyFlag ownedDirtyFlag) {
        boolean z;
        boolean a2 = super.readFields(recordReader, ownedDirtyFlag);
        // Assigned directly, so geometry, points and change notification are not updated here as
        // storeConnectorType would do.
        this.connectorType = TextEnums.ConnectorType.fromCode(ArchiveCodec.shortOf(recordReader));
        this.adjustment = ArchiveCodec.readDouble(recordReader);
        // Each end is preceded by a presence flag as validate writes it. The end object is created
        // whenever its flag is set, but its data is read only while every earlier step succeeded;
        // after a failure the result is false.
        if (ArchiveCodec.hasFlag(recordReader)) {
            this.headEnd = new LinePointsShape(this, true);
            if (!a2 || !this.headEnd.readFrom(recordReader, ownedDirtyFlag)) {
                a2 = false;
            } else {
                a2 = true;
            }
        }
        if (ArchiveCodec.hasFlag(recordReader)) {
            this.tailEnd = new LinePointsShape(this, false);
            if (!a2 || !this.tailEnd.readFrom(recordReader, ownedDirtyFlag)) {
                z = false;
            } else {
                z = true;
            }
        } else {
            z = a2;
        }
        return z;
    }

    @Override
    public boolean validate(BiffWriter biffWriter, OwnedDirtyFlag ownedDirtyFlag) {
        boolean z;
        boolean z2;
        boolean z3;
        boolean a2 = super.validate(biffWriter, ownedDirtyFlag);
        // Each step writes only while all earlier ones succeeded, so the first failure skips the
        // rest and false is returned. The order must match readFields: connector code as a short,
        // adjustment, head flag and data, tail flag and data.
        if (!a2 || !ArchiveCodec.writeShort(biffWriter, (short) this.connectorType.code())) {
            a2 = false;
        } else {
            a2 = true;
        }
        if (!a2 || !ArchiveCodec.writeDouble(biffWriter, this.adjustment)) {
            z = false;
        } else {
            z = true;
        }
        if (!z || !ArchiveCodec.writeBool(biffWriter, this.headEnd != null)) {
            z2 = false;
        } else {
            z2 = true;
        }
        if (this.headEnd != null) {
            if (!z2 || !this.headEnd.writeTo(biffWriter, ownedDirtyFlag)) {
                z2 = false;
            } else {
                z2 = true;
            }
        }
        if (!z2 || !ArchiveCodec.writeBool(biffWriter, this.tailEnd != null)) {
            z3 = false;
        } else {
            z3 = true;
        }
        if (this.tailEnd != null) {
            if (!z3 || !this.tailEnd.writeTo(biffWriter, ownedDirtyFlag)) {
                z3 = false;
            } else {
                z3 = true;
            }
        }
        return z3;
    }

    @Override
    public int computeSize() {
        // 2 bytes for the connector code, 8 for the adjustment and 1 for the head flag; the tail
        // flag adds 1 more. With no ends the total is the base size plus 12; with only a head end
        // it is the base plus 12 plus that end's encodedSize.
        int size = super.computeSize() + 2 + 8 + 1;
        if (this.headEnd != null) {
            size += this.headEnd.encodedSize();
        }
        int i = size + 1;
        if (this.tailEnd != null) {
            return i + this.tailEnd.encodedSize();
        }
        return i;
    }

    @Override
    public void copyOut(EngineObject engineObject) {
        LineShape lineShape = (LineShape) engineObject;
        super.copyOut(engineObject);
        // Store methods skip the handler and invalidation; the adjustment is still clamped by
        // storeAdjustment.
        lineShape.storeConnectorType(getConnectorType());
        lineShape.storeAdjustment(getAdjustment());
    }

    @Override
    public void storeConnectorType(TextEnums.ConnectorType type) {
        // Equal types return at once, so repeated calls do no geometry work and send no
        // notification.
        if (this.connectorType != type) {
            this.connectorType = type;
            updateGeometry(type);
            rebuildPoints(true);
            notifyChanged();
        }
    }

    public void updateGeometry(TextEnums.ConnectorType type) {
        // Stores the geometry name ShapeBuilder picks for the routing; setVisible uses that name
        // for non-straight types.
        storeGeometry(ShapeBuilder.connectorShapeName(type));
    }

    @Override
    public void setAdjustment(double d) {
        ShapeHandler handler = getShapeHandler();
        if (handler != null) {
            // The handler receives d as passed, while the stored value is clamped; e.g. 1.3 is
            // sent as 1.3 but kept as 1.0.
            handler.setBottomInset(this, d);
        }
        storeAdjustment(d);
        invalidate();
    }

    /** The bend or curve position of the connector, 0 to 1 along it. */
    public void setCurvature(double d) {
        // Goes through setAdjustment, including clamping: setCurvature(-0.2) stores 0.0.
        setAdjustment(d);
    }

    /** The bend position a VML connector gives in its adj (0 to 1), as setAdjustment. */
    public void setConnectorOffset(double d) {
        setAdjustment(d);
    }

    public void setLineLength(int length) {
        this.lineLength = length;
    }

    public void setArrowSize(int size) {
        this.arrowSize = size;
    }

    /** The curve's tension: where a curved connector bends, as setCurvature. */
    public void setTension(double d) {
        // Chains through setCurvature to setAdjustment, so setTension(1.5) notifies the handler
        // and stores 1.0.
        setCurvature(d);
    }

    public double getCurvature() {
        return getAdjustment();
    }

    /** The connector's routing (straight, bent, curved), as setConnectorType. */
    public void setRouting(TextEnums.ConnectorType type) {
        // Routes through setConnectorType, so the handler is notified and the shape invalidated
        // even when the routing is already the current one.
        setConnectorType(type);
    }

    @Override
    public void storeAdjustment(double d) {
        // clamp to the range [0, 1]
        double clamped = MathUtil.max(0.0, MathUtil.min(1.0, d));
        // Worked values: 1.4 stores 1.0, -0.3 stores 0.0, 0.25 stays 0.25. No invalidation happens
        // here; setAdjustment does that after calling this.
        if (this.adjustment != clamped) {
            this.adjustment = clamped;
        }
    }

    @Override
    public void onRelease() {
    }
}
