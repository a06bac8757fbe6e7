package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * One tracked change of a run, as the layout collects them for a range (ShapeContainer2.applyLayout)
 * or the document walks them (applyAll): a deletion (the run is a deleted run's placeholder and mark
 * is its topBorder) or an insertion (mark is its bottomBorder). apply accepts it, revert rejects it;
 * either is recorded in the document's history (ApplyColumnsAction, ShapeMergeAction undo them).
 */
class ContainerDecor extends BaseValue
{
	public DocumentEditor2 document = null;
	public boolean deleted = false;
	public ListLevelState mark = null;
	public ShapeContainer2 run = null;

	public ContainerDecor(DocumentEditor2 document, boolean deleted, ListLevelState mark, ShapeContainer2 run)
	{
		this.document = document;
		this.deleted = deleted;
		this.mark = mark != null ? (ListLevelState) mark.retain() : null;
		this.run = run != null ? (ShapeContainer2) run.retain() : null;
	}

	/** Accepts the change: a deletion's text goes, an insertion loses its mark. */
	public void apply()
	{
		if (document == null || run == null)
			return;
		ColumnSpec spec = newSpec();
		spec.enabled = deleted;
		com.valroro.datetime.ArchiveCodec.appendItem(spec.blocks, run, true);
		// Recorded before the change, so node replacements made by it reach the entry (adjust).
		boolean wasEditing = document.setEditing(true);
		if (document.history.isEnabled())
			document.history.addEntry((UndoCommand) new ApplyColumnsAction(document, spec).autorelease());
		spec.reapply();
		document.setEditing(wasEditing);
		spec.release();
	}

	/** Rejects the change: an insertion's text goes, a deletion's text stays unmarked. */
	public void revert()
	{
		if (document == null || run == null)
			return;
		ColumnSpec spec = newSpec();
		spec.reversed = deleted;
		com.valroro.datetime.ArchiveCodec.appendItem(spec.items, run, true);
		// Recorded before the change, so node replacements made by it reach the entry (adjust).
		boolean wasEditing = document.setEditing(true);
		if (document.history.isEnabled())
			document.history.addEntry((UndoCommand) new ShapeMergeAction(document, spec).autorelease());
		spec.reapply();
		document.setEditing(wasEditing);
		spec.release();
	}

	private ColumnSpec newSpec()
	{
		ColumnSpec spec = new ColumnSpec(document, run.getStart());
		spec.levelState = mark != null ? (ListLevelState) mark.retain() : null;
		return spec;
	}

	@Override
	public void dispose()
	{
		if (mark != null) { mark.release(); mark = null; }
		if (run != null) { run.release(); run = null; }
	}
}
