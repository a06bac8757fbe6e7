package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * A string table whose entries each carry keyLength bytes of extra data after their string. The
 * stored form is an optional 0xFFFF mark for two-byte characters, the entry count and keyLength
 * (two bytes each), then per entry its character count (two bytes, or one without the mark), its
 * characters and its extra data. The extra data is read and written only by the entry hooks,
 * which do nothing here; a table is always written with the mark.
 */
class EntryTable extends BaseValue {
	public int keyLength = 0;
	public NodeList entries = null;

	public EntryTable() {
		keyLength = 0;
		entries = ArchiveCodec.getDefaultState();
	}

	/** The entry for one string; a subclass may read its key bytes of extra data here. */
	public ValueHolder createEntry(ByteArrayReader stream, int key) {
		return new ValueHolder();
	}

	/** Reads the extra data into an entry made by createEntry. */
	public boolean readEntry(ByteArrayReader stream, ValueHolder entry) {
		return true;
	}

	/** The number of extra bytes the entry writes; written as the table's keyLength. */
	public int entrySize(ValueHolder entry, int key) {
		return key;
	}

	/** Writes extra data of the entry. */
	public boolean entryMatchesKey(BufferWriter stream, ValueHolder entry) {
		return true;
	}

	/** Writes extra data of the entry, after entryMatchesKey. */
	public boolean matchEntry(BufferWriter stream, ValueHolder entry) {
		return true;
	}

	public boolean read(ByteArrayReader stream) {
		boolean wide = false;
		int count = ArchiveCodec.readUnsignedShort(stream);
		if (count == 0xFFFF) {
			wide = true;
			count = ArchiveCodec.readUnsignedShort(stream);
		}
		keyLength = ArchiveCodec.readUnsignedShort(stream);
		for (int i = 0; i < count; i++) {
			int length = wide ? ArchiveCodec.readUnsignedShort(stream) : (ArchiveCodec.readByte(stream) & 0xFF);
			char[] chars = new char[length];
			for (int j = 0; j < length; j++) {
				chars[j] = wide ? ArchiveCodec.readChar2(stream) : (char) (ArchiveCodec.readByte(stream) & 0xFF);
			}
			ValueHolder entry = createEntry(stream, keyLength);
			entry.value = new MutableString(new String(chars));
			ArchiveCodec.appendItem(entries, entry, false);
			if (!readEntry(stream, entry)) {
				return false;
			}
		}
		return true;
	}

	public boolean write(BufferWriter stream) {
		int count = ArchiveCodec.countItems((ArrayValue) entries);
		int extra = keyLength;
		if (count > 0) {
			extra = entrySize((ValueHolder) ArchiveCodec.itemAt2(entries, 0), keyLength);
		}
		boolean ok = ArchiveCodec.writeShort(stream, 0xFFFF) && ArchiveCodec.writeShort(stream, count)
				&& ArchiveCodec.writeShort(stream, extra);
		for (int i = 0; ok && i < count; i++) {
			ValueHolder entry = (ValueHolder) ArchiveCodec.itemAt2(entries, i);
			String text = entry.value != null ? entry.value.toString() : "";
			ok = ArchiveCodec.writeShort(stream, text.length());
			for (int j = 0; ok && j < text.length(); j++) {
				ok = ArchiveCodec.writeShort(stream, text.charAt(j));
			}
			ok = ok && entryMatchesKey(stream, entry) && matchEntry(stream, entry);
		}
		return ok;
	}

	@Override
	public void dispose() {
		ArchiveCodec.releaseChildren(entries);
		if (entries != null) {
			entries.release();
			entries = null;
		}
	}
}
