package com.valroro.o2.formula;

/**
 * A colour emphasis whose target colour is given as three channel values (the WordTripleRecord of
 * the colour selector), kept as read besides the from and to colours of the pair.
 */
public class TripleColor extends OpaqueColorPair {

    public int red = 0;
    public int green = 0;
    public int blue = 0;

    public TripleColor(AnimationEffect adapter) {
        super(adapter);
    }

    public void setRed(int value) {
        this.red = value;
    }

    public void setGreen(int value) {
        this.green = value;
    }

    public void setBlue(int value) {
        this.blue = value;
    }

    @Override
    public void release() {
    }
}
