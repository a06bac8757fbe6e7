package com.valroro.o2.formula;

/**
 * Base of the document editors: a document root (CellFormat3) that holds the undo history the
 * edits record into, and the flag that marks an edit in progress.
 */
public class EditorBase extends CellFormat3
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
        // An edit recorded into the undo history is the user's: the document has unsaved changes.
        if (editing && isRecording())
            markDirty();
        return previous;
    }

    /** True while edits are recorded into the undo history. */
    public boolean isRecording()
    {
        return history.isEnabled();
    }

    public boolean isUndoEnabled()
    {
        return history.isEnabled();
    }

    public boolean isTracking()
    {
        return history.isEnabled();
    }

    /** Records an undo entry into the history. */
    public void addAction(CursorState2 entry)
    {
        history.addEntry(entry);
    }

    public void recordCommand(CursorState2 entry)
    {
        history.addEntry(entry);
    }

    public void pushCommand(CursorState2 entry)
    {
        history.addEntry(entry);
    }

    /**
     * Gives target this root's theme fonts, label, description and hidden flag, as set here (see
     * DocumentEditor2.copyInto); target keeps its own history and edit flag.
     */
    public void copyStateTo(EditorBase target)
    {
        target.majorFont = majorFont;
        target.minorFont = minorFont;
        target.label = label;
        target.description = description;
        target.hidden = hidden;
    }

    /** Holds back relayout while an edit is in progress; returns the previous setting. */
    public boolean suspendUpdates(boolean suspend)
    {
        return setEditing(suspend);
    }
}
