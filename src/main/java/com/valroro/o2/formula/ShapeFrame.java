package com.valroro.o2.formula;

/**
 * The frame of a shape read from a word document (EngineObject.frame): the shape, how it sits in
 * the text (floating, wrapping), its bounds in inches and the content it holds.
 */
public class ShapeFrame {
    public EngineObject shape;
    public FrameContent content;
    public boolean floating;
    public WrapType wrapping;
    public double left;
    public double top;
    public double right;
    public double bottom;

    public ShapeFrame(EngineObject shape) {
        this.shape = shape;
    }

    /** Keeps its own reference to content and releases the one held before. */
    public void setContent(FrameContent content) {
        if (content != null) {
            content.retain();
        }
        if (this.content != null) {
            this.content.release();
        }
        this.content = content;
    }
}
