package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;

/**
 * What a shape's frame holds: the frame it was made for and the content element (the text box's
 * w:txbxContent). Reference counted like every BaseValue; the frame keeps its own reference.
 */
public class FrameContent extends BaseValue {
    public ShapeFrame frame;
    public Element element;

    public FrameContent(ShapeFrame frame, Element element) {
        this.frame = frame;
        this.element = element;
    }
}
