package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteSink;
import com.valroro.text.MathUtil;
import com.valroro.text.NodeList;

/**
 * The list of cell ranges a record applies to: a 2-byte count, then that many ranges of 8 bytes
 * (first row, last row, first column, last column). getSize, read and write use that layout.
 */
class ParsedFormula extends BaseValue {
	public NodeList items = ArchiveCodec.getDefaultState();

	public ParsedFormula() {
	}

	public int getSize() {
		return 2 + ArchiveCodec.getItemCount((ArrayValue) this.items) * BorderDescriptor.getSize();
	}

	/**
	 * The smallest block holding every range, in the ranges' own order (first row, last row, first
	 * column, last column). False, with the sinks left alone, when the list is empty.
	 */
	public boolean getBounds(ByteSink row1, ByteSink row2, ByteSink col1, ByteSink col2) {
		int count = ArchiveCodec.getItemCount((ArrayValue) this.items);
		if (count == 0) {
			return false;
		}
		BorderDescriptor first = (BorderDescriptor) ArchiveCodec.itemAt(this.items, 0);
		char top = first.top.value, bottom = first.bottom.value, left = first.left.value, right = first.right.value;
		for (int i = 1; i < count; i++) {
			BorderDescriptor range = (BorderDescriptor) ArchiveCodec.itemAt(this.items, i);
			top = MathUtil.min(top, range.top.value);
			bottom = MathUtil.max(bottom, range.bottom.value);
			left = MathUtil.min(left, range.left.value);
			right = MathUtil.max(right, range.right.value);
		}
		row1.set(top);
		row2.set(bottom);
		col1.set(left);
		col2.set(right);
		return true;
	}

	/**
	 * Moves every range by the rows or columns the action inserts or deletes and drops the ranges it
	 * removes whole. True while any range is left.
	 */
	public boolean apply(TextRange2 range) {
		for (int i = ArchiveCodec.getItemCount((ArrayValue) this.items) - 1; i >= 0; i--) {
			BorderDescriptor element = (BorderDescriptor) ArchiveCodec.itemAt(this.items, i);
			if (!element.update(range)) {
				ArchiveCodec.removeAt(this.items, i, true);
			}
		}
		return !ArchiveCodec.isZero((ArrayValue) this.items);
	}

	public boolean read(RecordReader reader) {
		boolean result = true;
		ArchiveCodec.releaseChildren(this.items);
		char count = ArchiveCodec.charOf(reader);
		for (char i = 0; result && i < count; i++) {
			BorderDescriptor element = new BorderDescriptor();
			result = element.read(reader);
			ArchiveCodec.appendItem(this.items, element, false);
		}
		return result;
	}

	public boolean write(BiffWriter writer) {
		int count = ArchiveCodec.getItemCount((ArrayValue) this.items);
		boolean result = ArchiveCodec.writeCharPair(writer, (char) count);
		for (int i = 0; result && i < count; i++) {
			result = ((BorderDescriptor) ArchiveCodec.itemAt(this.items, i)).write(writer);
		}
		return result;
	}

	@Override
	public void releaseMembers() {
		ArchiveCodec.releaseChildren(this.items);
		this.items = null;
	}
}
