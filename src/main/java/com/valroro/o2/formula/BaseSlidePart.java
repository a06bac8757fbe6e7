/*
 * A slide part whose release override frees none of the inherited fields.
 */
package com.valroro.o2.formula;

class BaseSlidePart extends SlidePart {

    public BaseSlidePart(LayoutList owner) {
        super(owner);
    }


    @Override
    public void release() {

    }
}
