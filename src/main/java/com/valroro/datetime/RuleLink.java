/*
 * Records a parent and child grammar rule, retaining both, so unlink can later remove the child
 * from the parent's element list.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;

class RuleLink extends BaseValue {
	public GrammarRule parent = null;
	public GrammarRule child = null;

	public RuleLink(GrammarRule theParent, GrammarRule theChild) {
		super();
		parent = (GrammarRule)(theParent == null ? null : theParent.retain());
		child = (GrammarRule)(theChild == null ? null : theChild.retain());
	}

	public void unlink() {
		// Removes only the first element referring to the child; breaking right away also avoids
		// reading past the shortened list.
		final int count = ArchiveCodec.countItems(parent.elements);
		for (int i = 0; i < count; i++) {
			RuleElement elem = (RuleElement)ArchiveCodec.itemAt2(parent.elements, i);
			if (elem.rule == child) {
				ArchiveCodec.removeAt(parent.elements, i, true);
				break;
			}
		}
	}

	@Override
	public void releaseChildren() {
		if (parent != null) {
			parent.release();
			parent = null;
		}
		if (child != null) {
			child.release();
			child = null;
		}
	}
}
