/*
 * Document2 node created already selected; copies are new instances and disposal does nothing.
 */
package com.valroro.o2.formula;

class FieldEndNode extends Document2 {
    public FieldEndNode() {
        this.selected = true;
    }

    @Override
    public LayoutNode2 newInstance() {
        return new FieldEndNode();
    }

    @Override
    public void dispose() {

    }
}
