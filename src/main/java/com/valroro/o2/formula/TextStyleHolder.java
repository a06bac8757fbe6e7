/*
 * A layout node that carries a character style and a length in place of text, and computeLength
 * reports that stored length.
 */
package com.valroro.o2.formula;

class TextStyleHolder extends ShapeContainer2 {
    public CharacterProps style = null;
    public int length = 0;

    public TextStyleHolder() {
        style = null;
        length = 0;
        // New holders start selected.
        selected = true;
    }

    @Override
    public LayoutNode2 newInstance() {
        return new TextStyleHolder();
    }

    @Override
    public void copyStateTo(LayoutNode2 clone, FlagSet flags) {
        // The clone receives style.copy(), with its inner link set to the clone rather than to
        // this holder, plus the same length.
        super.copyStateTo(clone, flags);
        ((TextStyleHolder) clone).style = (style == null) ? null : (CharacterProps) style.copy();

        if (((TextStyleHolder) clone).style != null) {
            ((FlaggedExpression) ((TextStyleHolder) clone).style).setInner(clone);
        }

        ((TextStyleHolder) clone).length = length;
    }

    @Override
    public void dispose() {
        if (style != null) {
            style.release();
            style = null;
        }
    }

    @Override
	public int computeLength() {
		return length;
	}
}
