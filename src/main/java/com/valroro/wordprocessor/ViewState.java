/*
 * Holds a text state and a paragraph alignment, which start as a new TextState and left alignment.
 * copyFrom copies the state into the existing object and takes the alignment.
 */
package com.valroro.wordprocessor;

import com.valroro.o2.formula.TextEnums.ParagraphAlignmentType;

public class ViewState
{
    public TextState state;
    public ParagraphAlignmentType alignment;

    public void copyFrom(ViewState src) {
        state.copyFrom(src.state);
        alignment = src.alignment;
    }

    public ViewState() {
        state = new TextState();
        alignment = ParagraphAlignmentType._ta_left;
    }
}
