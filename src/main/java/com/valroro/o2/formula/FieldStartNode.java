/*
 * ShapeContainer2 node created already selected; copies are new instances and disposal does
 * nothing.
 */
package com.valroro.o2.formula;

class FieldStartNode extends ShapeContainer2 {
    public FieldStartNode() {
        this.selected = true;
    }

    @Override
    public LayoutNode2 newInstance() {
        return new FieldStartNode();
    }

    @Override
    public void dispose() {

    }
}
