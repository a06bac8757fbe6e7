package com.valroro.o2.formula;

/**
 * The revision state new text is put in with: enabled while edits are tracked, and the index of the
 * author the inserted text is marked with (see DocumentEditor2). Undo actions set it to the mark of
 * the text they put back and restore it afterwards (see ApplyColumnsAction, ShapeMergeAction).
 */
public interface EditState
{
	boolean isEnabled();

	void setEnabled(boolean enabled);

	/** The index of the current author among the document's authors; -1 when there is none. */
	int getPosition();

	void setPosition(int position);
}
