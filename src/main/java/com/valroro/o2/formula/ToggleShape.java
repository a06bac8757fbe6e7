package com.valroro.o2.formula;

import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;

class ToggleShape extends ShapeRoot {
    public boolean fillVisible;
    public boolean lineVisible;
    public boolean shadowVisible;

    public ToggleShape(BaseValue parent) {
        super(parent);
        this.fillVisible = false;
        this.lineVisible = false;
        this.shadowVisible = false;
    }

    @Override
    public EngineObject copy() {
        return new ToggleShape(this.parentValue);
    }

    @Override
    public void applyProperties(DiagramShape2 diagramShape2, int i) {
        super.applyProperties(diagramShape2, i);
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
        toggleShape.fillVisible = this.fillVisible;
        toggleShape.lineVisible = this.lineVisible;
        toggleShape.shadowVisible = this.shadowVisible;
    }

    @Override
    public void onRelease() {
    }
}
