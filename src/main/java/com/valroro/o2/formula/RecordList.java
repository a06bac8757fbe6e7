/*
 * After the base header, reads a sequence of ShapeDiff entries that fills the rest of the declared
 * length. Writing mirrors this: base, then one groupSubstring call with 0, then each entry in
 * order. The list is created empty in the constructor, filled by reading and released, children
 * first, in dispose.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class RecordList extends DiffDocumentHolder
{
	public NodeList children;
	public RecordList(
		) {
		super();
		children = null;
		children = ArchiveCodec.getDefaultState();
	}
	@Override
	public boolean readAtomChecked(ByteArrayReader source, IdCounter idMap) {
		boolean success = super.readAtomChecked(source, idMap);
		if (success) {
			// Four bytes are skipped past the base part before the entries begin.
			source.skip(4);
			// For example, a declared length of 100 with a 20-byte docDiff leaves 100 - 20 - 8 =
			// 72 bytes of entries.
			int remaining = diffRecord.shapeProps.length - diffRecord.docDiff.length - 8;
			while (success && remaining > 0) {
				ShapeDiff data = new ShapeDiff();
				// The entry is appended before it is read, so a failed entry still remains in
				// children.
				ArchiveCodec.appendItem(children, data, false);
				int oldPos = source.getPosition();
				if (success && data.readAtomChecked(source, idMap)) {
					success = true;
				} else {
					success = false;
				}
				int consumed = source.getPosition() - oldPos;
				// Zero progress would never lower remaining, so the loop ends there.
				if (consumed <= 0) {
					break;
				}
				remaining -= consumed;
			}
		}
		return success;
	}

	@Override
	public boolean writeAtomOptional(BufferWriter dest, IdCounter idMap) {
		boolean success = super.writeAtomOptional(dest, idMap);
		if (success) {
			// Nothing after the base is written when the base write fails, and each entry is
			// skipped once any earlier step has failed.
			success = success && ArchiveCodec.groupSubstring(dest, 0);
			int count = ArchiveCodec.countItems((ArrayValue) this.children);
			int i = 0;
			while (i < count) {
				ShapeDiff data = (ShapeDiff)ArchiveCodec.itemAt2(children, i);
				success = success && data.writeAtomOptional(dest, idMap);
				i++;
			}
		}
		return success;
	}

	@Override
	public void dispose() {
		ArchiveCodec.releaseChildren(children);
		if (children != null) {
			children.release();
			children = null;
		}
	}
}
