package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * Base of the document editors: holds the undo history the edits record into, and the flag that
 * marks an edit in progress.
 */
public class EditorBase extends BaseValue
{
    public DualStack history = new DualStack();
    public boolean editing = false;

    /**
     * Returns the previous setting so a caller can restore it when its edit is done.
     */
    public boolean setEditing(boolean editing)
    {
        boolean previous = this.editing;
        this.editing = editing;
        return previous;
    }
}
