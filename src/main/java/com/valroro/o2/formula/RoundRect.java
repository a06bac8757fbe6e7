/*
 * A rectangle shape with two states, rounded and selected, that setRounding and setRounded keep
 * from both being switched on at once. The corner radius is a fraction of the shorter side,
 * clamped to 0..0.5, and mirrored into the first adjust value scaled by 100000. The geometry name
 * follows rounded between "rect" and "roundRect". onGeometryChanged reads the adjust value back
 * into the radius. The three fields follow the base fields in the record layout.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.Constants;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;

public class RoundRect extends FreeformShape {
    public boolean rounded = false;
    public double radius = 0.0;
    public boolean selected = false;

    public RoundRect(BaseValue segment, MutableString name) {
        super(segment, name);
        this.rounded = false;
        this.radius = 0.0;
        this.selected = false;
        // Runs onBeforeRemove so that a shape built with geometry "roundRect" starts rounded with
        // radius 0.1, an adjust value of 10000 and the "roundRect" geometry.
        this.onBeforeRemove();
    }

    @Override
    public EngineObject copy() {
        EngineObject diagramElement6 = new RoundRect(this.owner, this.geometry);
        return diagramElement6;
    }

    @Override
    public void copyAttributes(DiagramShape2 diagramElement, int attribute) {
        super.copyAttributes(diagramElement, attribute);
        if(diagramElement instanceof RoundRect) {
            // Bit 0x800000 copies rounding and radius through setRounding, and bit 0x1000000
            // copies selected through setRounded. With both bits set and the source selected,
            // setRounded(true) then clears the rounding just copied.
            if((attribute & 0x800000) != 0)
                this.setRounding(((RoundRect)diagramElement).isRounded(), ((RoundRect)diagramElement).getRadius());
            if((attribute & 0x1000000) != 0)
                this.setRounded(((RoundRect)diagramElement).isSelected());
        }
    }

    @Override
    public void setVisible(boolean flag) {
        // The old drawing and its children are released before a new one is built. With no
        // geometry, the name falls back to "rect".
        ArchiveCodec.releaseChildren(this.drawing);
        if (drawing != null) {
            drawing.release();
            drawing = null;
        }
        if(this.geometry == null) {
            this.geometry = ArchiveCodec.wrapString("rect", false, Constants.TriState._invalid_bool);
        }
        this.drawing = toDrawing(this.geometry, flag);
    }

    /**
     * Turning rounding on first clears selected. Turning it off is ignored while selected is true.
     * The link, if any, is notified in the same order before the state changes. markDirty always
     * runs.
     */
    public void setRounding(boolean flag, double d) {

        ShapeLink iLink = getLink();
        if(iLink != null) {
            if(flag) {
                iLink.selectedChanged(this, false);
            }
            if(flag || !(this.selected)) {
                iLink.roundedChanged(this, flag);
                if(flag) {
                    iLink.radiusChanged(this, d);
                }
            }
        }
        if(flag) {
            this.storeSelected(false);
        }
        // For example, setRounding(true, 0.8) clears selected and then stores rounded with radius
        // 0.5 after the clamp in storeRounding.
        if(flag || !(this.selected)) {
            this.storeRounding(flag, d);
        }

        this.markDirty();
    }

    @Override
    public boolean readFields(RecordReader reader, OwnedDirtyFlag flag) {
        boolean flag2 = super.readFields(reader, flag);
        this.rounded = ArchiveCodec.hasFlag(reader);
        this.radius = ArchiveCodec.readDouble(reader);
        this.selected = ArchiveCodec.hasFlag(reader);
        return flag2;
    }

    @Override
    public boolean validate(BiffWriter writer, OwnedDirtyFlag flag) {
        if(super.validate(writer, flag) && ArchiveCodec.writeBool(writer, this.rounded) &&
                ArchiveCodec.writeDouble(writer, this.radius) && ArchiveCodec.writeBool(writer, this.selected)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int computeSize() {
        int i = super.computeSize();
        i += 1;
        i += 8;
        return i + 1;
    }

    @Override
    public void copyOut(EngineObject diagramElement) {
        RoundRect shape1 = (RoundRect)diagramElement;
        super.copyOut(diagramElement);
        // copyOut uses the store methods, so the target's geometry and adjust values follow, but
        // no link is told and nothing is marked dirty.
        shape1.storeRounding(this.rounded, this.radius);
        shape1.storeSelected(this.selected);
    }

    /**
     * Mirrors setRounding. Setting true first notifies the link, then stores rounded false with
     * the radius kept, then stores selected. Setting false is ignored while rounded is true.
     * markDirty always runs.
     */
    public void setRounded(boolean flag) {
        ShapeLink iLink = getLink();
        if(iLink != null) {
            if(flag) {
                iLink.roundedChanged(this, false);
            }
            if(flag || !(this.rounded)) {
                iLink.selectedChanged(this, flag);
            }
        }
        if(flag) {
            this.storeRounding(false, this.radius);
        }
        if(flag || !(this.rounded)) {
            this.storeSelected(flag);
        }
        this.markDirty();
    }

    @Override
    public void copyInto(EngineObject diagramElement2) {
        RoundRect shape2 = (RoundRect)diagramElement2;
        super.copyInto(diagramElement2);
        // copyInto goes through the set methods, which notify the target's link and mark it dirty.
        // setRounded runs second, so a selected source leaves the target selected and not rounded.
        shape2.setRounding(this.rounded, this.radius);
        shape2.setRounded(this.selected);
    }

    public void storeRounding(boolean rounded, double d) {
        // The radius is clamped to 0..0.5, so -0.2 becomes 0.0 and 0.7 becomes 0.5. Adjust values
        // and geometry are rebuilt only when rounded or the clamped radius actually changes. The
        // new fields must be stored first, because resetAdjustments and onAfterRemove read them.
        d = MathUtil.max(0.0, MathUtil.min(0.5, d));
        if(this.rounded != rounded || this.radius != d) {
            this.rounded = rounded;
            this.radius = d;
            this.resetAdjustments();
            this.onAfterRemove();
        }
    }

    public void storeSelected(boolean flag) {
        this.selected = flag;
    }

    /**
     * A text box (selected is set for the text box shape type) anchors its text at the top; other
     * rectangles start it in the middle.
     */
    public boolean isTopAnchored() {
        return this.selected;
    }

    /** Sets the corner radius, keeping the rounded state (setRounding). */
    public void setCornerRadius(double d) {
        setRounding(this.rounded, d);
    }

    /**
     * The corner's horizontal radius in points. The shape keeps one radius for all its corners,
     * a fraction of its shorter side (the roundRect adjust value), so the points are taken as that
     * fraction (setCornerRadius, rounded state kept). Without a size yet the radius stays.
     */
    public void setRadiusX(double points) {
        setRadiusPoints(points);
    }

    /** The corner's vertical radius in points, as setRadiusX: one radius, so the later call wins. */
    public void setRadiusY(double points) {
        setRadiusPoints(points);
    }

    private void setRadiusPoints(double points) {
        // The shorter side sets the fraction. For example, width 200, height 100 and 25 points
        // give 25 / 100 = 0.25.
        double side = MathUtil.min(getWidth(), getHeight());
        if (side > 0.0)
            setCornerRadius(points / side);
    }

    public double getRadius() {
        // When the shape is not rounded, the stored radius is kept but reported as 0.
        double value = this.rounded ? radius : 0.0;
        return value;
    }

    public boolean isSelected() {
        return this.selected;
    }

    @Override
    public void onGeometryChanged() {
        super.onGeometryChanged();
        // The first adjust value divided by 100000 becomes the radius, so 16667 gives 0.16667.
        // With no adjust list or no first item, 0.1 is used. The storeRounding clamp still
        // applies.
        if(this.rounded) {
            AdjustValue2 adjustValue;
            double d = 0.1;
            if(this.adjustValues != null) {
                // adjust values are stored scaled by 100000
                if((adjustValue = (AdjustValue2)ArchiveCodec.itemAt((ArrayValue)this.adjustValues, 0)) != null)
                    d = adjustValue.value / 100000.0;
            }
            this.storeRounding(this.rounded, d);
        }
    }

    @Override
    public void dispose() {

    }


    @Override
    public void onBeforeRemove() {
        // Only the exact "roundRect" geometry turns rounding on. Any other name leaves the fields
        // as they are.
        if (ArchiveCodec.equalsText(geometry, "roundRect")) {
            storeRounding(true, 0.1);
        }
    }
    @Override
    public void resetAdjustments() {
        super.resetAdjustments();
        // Only rounded shapes get an adjust list. It is replaced by a fresh one holding the radius
        // times 100000, so 0.25 becomes 25000.
        if(rounded) {
            adjustValues = ArchiveCodec.getDefaultState();
            AdjustValue2 adjustValue = new AdjustValue2(0, radius * 100000.0);
            ArchiveCodec.appendFormulaValue(adjustValues, adjustValue, false);
        }
    }
    @Override
    public void onAfterRemove() {
         // The geometry name follows rounded: "roundRect" when it is true, otherwise "rect".
         storeGeometry(!(rounded) ? new MutableString("rect") : new MutableString("roundRect"));
    }

    public boolean isRounded() {
        return this.rounded;
    }
}
