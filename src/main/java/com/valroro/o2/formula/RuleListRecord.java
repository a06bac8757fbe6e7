/*
 * Keeps a list of BorderDescriptor entries behind a 16-bit count. measure charges 2 bytes plus
 * BorderDescriptor.getSize() per entry, and canAccept can prune entries against an owner.
 * matchText writes the list's current size rather than a stored count, so pruning shows up in the
 * output.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class RuleListRecord extends Node {
	public RuleListRecord() {
		super();
		this.items = ArchiveCodec.getDefaultState();
	}

	@Override
	public int measure(CharValue anchor) {
		int chg = ArchiveCodec.getItemCount((ArrayValue) this.items);
		int result = 2;
		for (int i = 0; i < chg; i++) {
			result += BorderDescriptor.getSize();
		}
		return result;
	}

	@Override
	public boolean canAccept(TextRange2 owner) {
		if (owner.getEnabled()) {
			// drop every rule the owner does not accept, walking from the end
			for (short i = (short) (ArchiveCodec.sizeOf((ArrayValue) this.items) - 1); i >= 0; i--) {
				BorderDescriptor element = (BorderDescriptor) ArchiveCodec.itemAt(this.items, i);
				if (!element.update(owner)) {
					ArchiveCodec.removeAt(this.items, i, true);
				}
			}
		}
		// Reports whether any rules remain, even when the owner is disabled and nothing was
		// pruned.
		return !ArchiveCodec.isZero((ArrayValue) this.items);
	}

	@Override
	public boolean readAndMatch(CharValue owner, RecordReader data, int id) {
		boolean result = true;
		char chg = ArchiveCodec.charOf(data);
		for (char i = 0x0000; i < chg; i++) {
			BorderDescriptor element = new BorderDescriptor();
			ArchiveCodec.appendItem(this.items, element, false);
			result = result && element.read(data);
		}
		return result;
	}

	@Override
	public boolean matchText(CharValue owner, BiffWriter data) {
		boolean result = true;
		result = result && ArchiveCodec.writeCharPair(data, (char) ArchiveCodec.sizeOf((ArrayValue) this.items));
		int chg = ArchiveCodec.getItemCount((ArrayValue) this.items);
		for (int i = 0; i < chg; i++) {
			BorderDescriptor element = (BorderDescriptor) ArchiveCodec.itemAt(this.items, i);
			result = result && element.write(data);
		}
		return result;
	}


	@Override
	public void dispose() {
		ArchiveCodec.releaseChildren(this.items);
		if (this.items != null) {
			this.items.dispose();
			this.items = null;
		}
	}

	public NodeList items;
}
