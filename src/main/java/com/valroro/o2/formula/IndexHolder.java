package com.valroro.o2.formula;

/**
 * Holds a single counter that starts at zero. As a node of the word layout tree it is the owner
 * of an inline picture, whose counter PropertyEmitter writes as the picture's location (0x6A03).
 */
class IndexHolder extends LayoutNode2 {
    public int count = 0;
    
    public IndexHolder() {
        count = 0;
    }
}
