/*
 * Holds the outline settings of a shape: visibility, colour, width, dash style, compound type,
 * opacity and an optional Fill made on demand. The public setters for visibility, colour, width,
 * dash style and opacity first tell the owner's ShapeHandler when there is one, invalidate the
 * owner, and then call the matching store method, which only assigns the field. readFrom and
 * writeTo move five values in one fixed order, matching the 23 bytes of computeSize; compound type
 * and fill are not in that record.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.ColorMath;
import com.valroro.datetime.Constants;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;

public class ShapeFormat extends BaseValue {
    public DiagramShape2 owner = null;
    public boolean visible = false;
    public int color = 0;
    public double width = 0.0;
    public Constants.LineStyle dashStyle = Constants.LineStyle._ls_solid;
    public Constants.CompoundType compoundLineType = Constants.CompoundType._clt_single;
    public double opacity = 0.0;
    public Fill fill = null;

    /**
     * Resulting defaults: colour 255, width 0.75, opacity 1.0, solid single line, not visible.
     */
    public ShapeFormat(DiagramShape2 diagramShape2) {
        this.owner = diagramShape2;
        this.visible = false;
        this.color = 255;
        this.width = 0.0;
        this.dashStyle = Constants.LineStyle._ls_solid;
        this.compoundLineType = Constants.CompoundType._clt_single;
        this.opacity = 0.0;
        this.fill = null;
        this.width = 0.75d;
        this.opacity = 1.0d;
    }

    public void setWidth(double d) {
        // With no owner the value is still stored, only without handler notice or invalidation;
        // the other owner-aware setters work the same way.
        if (this.owner != null) {
            ShapeHandler handler = this.owner.getShapeHandler();
            if (handler != null) {
                handler.setOffsetX(this.owner, d);
            }
            this.owner.invalidate();
        }
        storeWidth(d);
    }

    public void setColor(int i) {
        // The handler gets the value as passed, while the field keeps the toPlatformOrderInverse
        // result with its low byte forced by storeColor; toEncodedColor converts with
        // toPlatformOrder on the way out.
        int converted = ColorMath.toPlatformOrderInverse(i);
        if (this.owner != null) {
            ShapeHandler handler = this.owner.getShapeHandler();
            if (handler != null) {
                handler.setIndex(this.owner, i);
            }
            this.owner.invalidate();
        }
        storeColor(converted);
    }

    public void setDashStyle(Constants.LineStyle lineStyle) {
        if (this.owner != null) {
            ShapeHandler handler = this.owner.getShapeHandler();
            if (handler != null) {
                handler.setLineStyle(this.owner, lineStyle);
            }
            this.owner.invalidate();
        }
        storeDashStyle(lineStyle);
    }

    public void setCapStyle(Constants.CompoundType type) {
        // Only assigns the field: no handler call and no invalidation, unlike the outline setters
        // above.
        this.compoundLineType = type;
    }

    public void setCompoundType(Constants.CompoundType type) {
        setCapStyle(type);
    }

    /** The caller passes the a:alpha fraction of the line colour, which is kept as its opacity. */
    public void setTransparency(double alpha) {
        setOpacity(alpha);
    }

    public void setVisible(boolean visible) {
        if (this.owner != null) {
            ShapeHandler handler = this.owner.getShapeHandler();
            if (handler != null) {
                handler.setFlag(this.owner, visible);
            }
            this.owner.invalidate();
        }
        storeVisible(visible);
    }

    public boolean isVisible() {
        return this.visible;
    }

    /** An outline is on when it is visible. */
    public boolean isEnabled() {
        return isVisible();
    }

    public boolean readFrom(RecordReader recordReader, OwnedDirtyFlag ownedDirtyFlag) {
        // Fields are assigned directly in the order writeTo writes them, so a colour read here
        // keeps its stored low byte until getColor forces it. Always returns true.
        this.visible = ArchiveCodec.hasFlag(recordReader);
        this.color = ArchiveCodec.getRowCount(recordReader);
        this.width = ArchiveCodec.readDouble(recordReader);
        this.dashStyle = Constants.LineStyle.fromCode(ArchiveCodec.shortOf(recordReader));
        this.opacity = ArchiveCodec.readDouble(recordReader);
        return true;
    }

    public boolean writeTo(BiffWriter biffWriter, OwnedDirtyFlag ownedDirtyFlag) {
        // The && chain stops at the first failed write, leaving the remaining values unwritten and
        // returning false.
        return ArchiveCodec.writeBool(biffWriter, this.visible) && ArchiveCodec.isBlankAt(biffWriter, this.color) && ArchiveCodec.writeDouble(biffWriter, this.width) && ArchiveCodec.writeShort(biffWriter, (short) this.dashStyle.code()) && ArchiveCodec.writeDouble(biffWriter, this.opacity);
    }

    public int toEncodedColor() {
        return ColorMath.toPlatformOrder(getColor());
    }

    public void storeWidth(double d) {
        this.width = d;
    }

    /**
     * Example: 0x12345600 is kept as 0x123456FF.
     */
    public void storeColor(int i) {
        // keeps the upper three bytes and forces the low byte to 0xff
        this.color = ((char) (i >>> 24 & 0xff) & 0xff) << 24 | ((char) (i >>> 16 & 0xff) & 0xff) << 16
                | ((char) (i >>> 8 & 0xff) & 0xff) << 8 | 0xff;
    }

    public void storeDashStyle(Constants.LineStyle lineStyle) {
        this.dashStyle = lineStyle;
    }

    public void storeVisible(boolean visible) {
        this.visible = visible;
    }

    public void setOpacity(double d) {
        if (this.owner != null) {
            ShapeHandler handler = this.owner.getShapeHandler();
            if (handler != null) {
                handler.setWidth(this.owner, d);
            }
            this.owner.invalidate();
        }
        storeOpacity(d);
    }

    public int getColor() {
        // Same masking as storeColor, so a colour read raw by readFrom still comes back with 0xFF
        // in the low byte; e.g. stored 0x11223300 reads as 0x112233FF.
        return ((char) (this.color >>> 24 & 0xff) & 0xff) << 24 | ((char) (this.color >>> 16 & 0xff) & 0xff) << 16
                | ((char) (this.color >>> 8 & 0xff) & 0xff) << 8 | 0xff;
    }

    public void storeOpacity(double d) {
        this.opacity = d;
    }

    public double getWidth() {
        return this.width;
    }

    public Constants.LineStyle getDashStyle() {
        return this.dashStyle;
    }

    public double getOpacity() {
        return this.opacity;
    }

    public int getKind() {
        return 23;
    }

    /** Bytes writeTo writes: visible (1), color (4), width (8), dash style (2) and opacity (8). */
    public int computeSize() {
        return 1 + 4 + 8 + 2 + 8;
    }

    /** The colour as stored, before getColor forces the low byte. */
    public int getStoredColor() {
        return this.color;
    }

    public Fill getFill() {
        // getFill, getHandle and peekHandle return the current fill, possibly null, without
        // creating one; ensureFill and ensureHandle create it.
        return peekHandle();
    }

    public Fill getHandle() {
        return peekHandle();
    }

    public Constants.CompoundType getCompoundType() {
        return this.compoundLineType;
    }

    public Fill peekHandle() {
        return this.fill;
    }

    /** The line's fill, made on first use (a gradient line is read into it). */
    public Fill ensureFill() {
        if (this.fill == null) {
            this.fill = new Fill(this);
        }
        return this.fill;
    }

    @Override
    public void onRelease() {
        // Nulling after release means a later ensureFill builds a new Fill instead of returning
        // the released one.
        if (this.fill != null) {
            this.fill.release();
            this.fill = null;
        }
    }

    public Fill ensureHandle() {
        if (this.fill == null) {
            this.fill = new Fill(this);
        }
        return this.fill;
    }
}
