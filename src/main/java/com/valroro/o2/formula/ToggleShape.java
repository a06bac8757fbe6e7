/*
 * Holds a set of in-memory boolean toggles for a shape: fill, line and shadow visibility plus
 * chart group options. Reading, writing and sizing all defer to ShapeRoot, so none of these flags
 * are serialized here. copyOut copies all nine flags, while copyInto and copyAttributes copy only
 * what ShapeRoot handles.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;

class ToggleShape extends ShapeRoot {
    public boolean fillVisible;
    public boolean lineVisible;
    public boolean shadowVisible;
    /** Line or area chart group settings the shape draws with. */
    public boolean area;
    public boolean is3D;
    public boolean stacked;
    public boolean percentStacked;
    public boolean markers;
    public boolean smooth;

    public ToggleShape(BaseValue parent) {
        super(parent);
        // The remaining flags keep Java's default of false.
        this.fillVisible = false;
        this.lineVisible = false;
        this.shadowVisible = false;
    }

    @Override
    public EngineObject copy() {
        // The new shape gets only the owner; all its flags start false.
        return new ToggleShape(this.owner);
    }

    @Override
    public void copyAttributes(DiagramShape2 diagramShape2, int i) {
        super.copyAttributes(diagramShape2, i);
        if (diagramShape2 instanceof ToggleShape) {
        }
    }

    @Override
    public void copyInto(EngineObject engineObject) {
        super.copyInto((ToggleShape) engineObject);
    }

    @Override
    public boolean readFields(RecordReader recordReader, OwnedDirtyFlag ownedDirtyFlag) {
        return super.readFields(recordReader, ownedDirtyFlag);
    }

    @Override
    public boolean validate(BiffWriter biffWriter, OwnedDirtyFlag ownedDirtyFlag) {
        return super.validate(biffWriter, ownedDirtyFlag);
    }

    @Override
    public int computeSize() {
        return super.computeSize();
    }

    @Override
    public void copyOut(EngineObject engineObject) {
        ToggleShape toggleShape = (ToggleShape) engineObject;
        super.copyOut(toggleShape);
        // Only this copy path carries the flags; copyInto leaves the target's flags as they were.
        toggleShape.fillVisible = this.fillVisible;
        toggleShape.lineVisible = this.lineVisible;
        toggleShape.shadowVisible = this.shadowVisible;
        toggleShape.area = this.area;
        toggleShape.is3D = this.is3D;
        toggleShape.stacked = this.stacked;
        toggleShape.percentStacked = this.percentStacked;
        toggleShape.markers = this.markers;
        toggleShape.smooth = this.smooth;
    }

    @Override
    public void onRelease() {
    }
}
