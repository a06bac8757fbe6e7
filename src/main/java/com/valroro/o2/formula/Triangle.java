/*
 * A triangle shape that is either right-angled or has a ratio, chosen by rightAngled. When it is
 * not right-angled, the ratio is mirrored into the first adjust value scaled by 100000, and
 * onGeometryChanged reads that value back. setRatio notifies the link and marks the shape dirty,
 * while the store methods only assign and rebuild adjustments when the value changes. The drawing
 * name follows rightAngled between "triangle" and "rtTriangle".
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;

public class Triangle extends FreeformShape {
    public double ratio = 0.0;
    public boolean rightAngled = false;
    public Triangle(BaseValue segment, MutableString name) {
        super(segment, name);
        this.ratio = 0.0;
        this.rightAngled = false;
        // Runs onBeforeRemove, so a "triangle" geometry starts with ratio 0.5, and "rtTriangle"
        // starts right-angled with ratio 0.0.
        this.onBeforeRemove();
    }
    public double getRatio() {
        return this.ratio;
    }
    @Override
    public EngineObject copy() {
        EngineObject diagramElement6 = new Triangle(this.owner, this.geometry);
        return diagramElement6;
    }
    public void setRatioScaled(double d) {
        // The value is divided by the width. For example, 30 with width 120 gives a ratio of 0.25.
        // A width of 0 or less gives 0.
        double d2 = this.getWidth();
        double d3 = 0.0;
        if(d2 > 0.0)
            d3 = 1.0 * d / d2;
        this.setRatio(d3);
    }
    @Override
    public void copyAttributes(DiagramShape2 diagramElement, int attribute) {
        super.copyAttributes(diagramElement, attribute);
        // A single bit, 0x400000, copies both the ratio and the right-angle flag.
        if(diagramElement instanceof Triangle && (attribute & 0x400000) != 0) {
            this.setRatio(((Triangle)diagramElement).getRatio());
            this.setRightAngled(((Triangle)diagramElement).isRightAngled());
        }
    }

    @Override
    public void copyInto(EngineObject diagramElement2) {
        Triangle shape2 = (Triangle) diagramElement2;
        super.copyInto(diagramElement2);
        // The ratio is copied only when this geometry is exactly "triangle". rightAngled is always
        // copied, and only setRatio notifies the target's link and marks it dirty.
        if(ArchiveCodec.equalsText(this.geometry, "triangle"))
            shape2.setRatio(this.ratio);
        shape2.setRightAngled(this.rightAngled);
    }
    @Override
    public void setVisible(boolean flag) {
        // The preset name comes from rightAngled, not from the stored geometry.
        if(this.rightAngled)
            this.drawing = toDrawing(new MutableString("rtTriangle"), flag);
        else
            this.drawing = toDrawing(new MutableString("triangle"), flag);
    }
    /**
     * The record tail is the ratio double, then the rightAngled flag. It adds 9 bytes, matching
     * validate and computeSize.
     */
    @Override
    public boolean readFields(RecordReader reader, OwnedDirtyFlag flag) {
        boolean flag2 = super.readFields(reader, flag);
        this.ratio = ArchiveCodec.readDouble(reader);
        this.rightAngled = ArchiveCodec.hasFlag(reader);
        return flag2;
    }
    @Override
    public boolean validate(BiffWriter writer, OwnedDirtyFlag flag) {
        if(super.validate(writer, flag) && 
             ArchiveCodec.writeDouble(writer, this.ratio) &&
             ArchiveCodec.writeBool(writer, this.rightAngled))
            return true;
        else 
            return false;
    }
    @Override
    public int computeSize() {
        int i = super.computeSize();
        // The tail adds 8 bytes for the ratio and 1 for the flag, so a base size of 40 gives 49.
        i += 8;
        return i + 1;
    }
    /**
     * The link is notified before the value is stored. markDirty runs even when the ratio is
     * unchanged.
     */
    public void setRatio(double d) {
        ShapeLink iLink = getLink();
        if(iLink != null) {
            iLink.ratioChanged(this, d);
        }
        this.storeRatio(d);
        this.markDirty();
    }
    @Override
    public void copyOut(EngineObject diagramElement) {
        Triangle shape1 = (Triangle)diagramElement;
        super.copyOut(diagramElement);
        shape1.storeRatio(this.ratio);
        shape1.storeRightAngled(this.rightAngled);
    }
    /**
     * Stores only. There is no link notification and no markDirty.
     */
    public void setRightAngled(boolean flag) {
        this.storeRightAngled(flag);
    }
    public void storeRatio(double d) {
        // An equal value is skipped. A changed ratio rebuilds the adjust list from the new ratio.
        if(this.ratio != d) {
            this.ratio = d;
            this.resetAdjustments();
        }
    }
    @Override
    public void clampStart(double d, MutableDouble d2, MutableDouble d3, MutableDouble d4, MutableDouble d5, BoolHolder holder) {
        super.clampStart(d, d2, d3, d4, d5, holder);
    }
    public void storeRightAngled(boolean flag) {
        // Switching rightAngled rebuilds adjustments. A right-angled triangle gets no adjust value
        // of its own.
        if(this.rightAngled != flag) {
            this.rightAngled = flag;
            this.resetAdjustments();
        }
    }
    @Override
    public void clampEnd(double d, MutableDouble d2, MutableDouble d3, MutableDouble d4, MutableDouble d5, BoolHolder b) {
        super.clampEnd(d, d2, d3, d4, d5, b);
    }
    /** Mirrors the triangle horizontally, so a right angle moves to the other side. */
    public void setFlipped(boolean flag) {
        setFlipHorizontal(flag);
    }
    public boolean isRightAngled() {
        return this.rightAngled;
    }

    @Override
    public void onGeometryChanged() {
        super.onGeometryChanged();
        // Right-angled triangles keep their ratio. Others take the first adjust value divided by
        // 100000, so 30000 gives 0.3. With no adjust list or no first item they take 0.5.
        if(!(this.rightAngled)) {
            double d = 0.5;
            AdjustValue2 adjustValue;
            if(this.adjustValues != null) {
                // adjust values are stored scaled by 100000
                if((adjustValue = (AdjustValue2)ArchiveCodec.itemAt((ArrayValue)this.adjustValues, 0)) != null)
                    d = adjustValue.value / 100000.0;
            }
            this.storeRatio(d);
        }
    }
    @Override
    public void dispose() {

    }

    @Override
    public void onBeforeRemove() {
        // The ratio is stored before the flag, because the rebuild in storeRatio reads the current
        // rightAngled. At construction the "triangle" branch builds an adjust value of 50000,
        // while the "rtTriangle" branch only rebuilds when the flag flips to true. Other names
        // leave the fields as they are.
        if(ArchiveCodec.equalsText(this.geometry, "triangle")) {
            this.storeRatio(0.5);
            this.storeRightAngled(false);
        } else if(ArchiveCodec.isEqualValue(this.geometry, new MutableString("rtTriangle"))) {
            this.storeRatio(0.0);
            this.storeRightAngled(true);
        }
    }
    @Override
    public void resetAdjustments() {
        super.resetAdjustments();
        if(!(this.rightAngled)) {
            this.adjustValues = ArchiveCodec.getDefaultState();
            // The ratio is scaled by 100000, so 0.5 becomes 50000.
            AdjustValue2 adjustValue = new AdjustValue2(0, this.ratio * 100000.0);
            ArchiveCodec.appendFormulaValue(this.adjustValues, adjustValue, false);
        }
    }
    @Override
    public void onAfterRemove() {
             // The geometry name follows rightAngled: "rtTriangle" when it is true, otherwise
             // "triangle".
             storeGeometry(this.rightAngled ? 
                          new MutableString("rtTriangle") : 
                          new MutableString("triangle"));
        }
}
