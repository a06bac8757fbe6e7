/*
 * Counts ComplexField nodes as a SelectionFilter visits line starts, adding one per field to the
 * public count.
 */
package com.valroro.o2.formula;

class FieldCounter extends SelectionFilter {
    public int count;

    public FieldCounter() {
        this.count = 0;
    }

    @Override
    public void onLineStart(ShapeContainer2 node, int level) {
        if (node instanceof ComplexField) {
            this.count++;
        }
    }
}
