/*
 * Keeps a list of BulletTypeSelector items under an RT_ProgTags header with instance byte 0x0F.
 * Reading appends items until the bytes consumed reach the header's declared length. Writing emits
 * the base record and then each item in list order. The reported value is the base value plus the
 * sum of the item values.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ProgTagsRecord extends GroupShape
{
	public NodeList tags;
	public ProgTagsRecord(
		) {
		super((byte)0x0F, (char)0, (char)PptConstants.RecordType.RT_ProgTags.getCode());
		tags = null;
		tags = ArchiveCodec.getDefaultState();
	}

	@Override
	public int getRecordVersion() {
		int length = super.getRecordVersion();
		// The list comes from ArchiveCodec.getDefaultState() and is cast to ArrayValue only for
		// counting.
		int count = ArchiveCodec.countItems((ArrayValue) this.tags);
		int i = 0;
		while (i < count) {
			length += ((BulletTypeSelector)ArchiveCodec.itemAt2(tags, i)).getRecordVersion();
			i++;
		}
		return length;
	}

	@Override
	public boolean readAtom(ByteArrayReader source, IdCounter idMap) {
		int oldPos = source.getPosition();
		boolean success = true;
		// Progress is measured from the entry position, so shapeProps.length acts as the byte
		// budget for all items together.
		while (success && source.getPosition() - oldPos < shapeProps.length) {
			BulletTypeSelector data = new BulletTypeSelector();
			int itemPos = source.getPosition();
			if (success && data.readAtomChecked(source, idMap)) {
				success = true;
			} else {
				success = false;
			}
			// The item is appended even when its read failed, so a partly read item stays in the
			// list and the loop then ends.
			ArchiveCodec.appendItem(tags, data, false);
			// An item that advanced the reader by zero bytes would otherwise repeat forever, so
			// reading stops instead.
			if (source.getPosition() <= itemPos) {
				break;
			}
		}
		return success;
	}

	@Override
	public boolean writeAtom(BufferWriter dest, IdCounter idMap) {
		boolean success = super.writeAtom(dest, idMap);
		int count = ArchiveCodec.countItems((ArrayValue) this.tags);
		int i = 0;
		while (i < count) {
			BulletTypeSelector data = (BulletTypeSelector)ArchiveCodec.itemAt2(tags, i);
			// After the first failure, && skips writing the remaining items.
			success = success && data.writeAtomOptional(dest, idMap);
			i++;
		}
		return success;
	}

	@Override
	public void dispose() {
		// Children are released before the list that holds them.
		ArchiveCodec.releaseChildren(tags);
		if (tags != null) {
			tags.release();
			tags = null;
		}
	}
}
