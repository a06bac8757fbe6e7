package com.valroro.o2.formula;

/**
 * The writer type that DrawnShape.accept casts visitor.writer to; dispose frees nothing.
 */
class ShapeWriter
extends IdCounter
{
    public ShapeWriter() {}

    @Override
    public void dispose() {}
}
