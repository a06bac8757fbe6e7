/*
 * A Paragraph2 that marks itself selected when built; newInstance makes another of the same kind.
 */
package com.valroro.o2.formula;

class EmptyRecord3 extends Paragraph2 {
    public EmptyRecord3() {
        super();
        super.selected = true;
    }

    @Override
    public void dispose() {
    }

    @Override
    public LayoutNode2 newInstance() {
        return new EmptyRecord3();
    }
}
