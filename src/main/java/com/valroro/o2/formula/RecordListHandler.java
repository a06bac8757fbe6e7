/*
 * Reads and writes a list of TagValue records framed by a 16-bit prefix that holds the total
 * encoded size of the tags that follow. The static helpers work on any NodeList or byte array.
 * readFrom and writeTo apply them to the owned items list, which close releases together with its
 * children.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BytesValue;
import com.valroro.text.NodeList;

/**
 * A list of tag records, stored as the total encoded size of the items
 * followed by the items themselves.
 */

class RecordListHandler extends BaseValue
{

public NodeList items = null;

			public RecordListHandler()
		{

			items = ArchiveCodec.getDefaultState();
		}

		/**
		 * The total encoded byte size of all tags, which writeItems
		 * stores as the length prefix.
		 */
		public static int totalEncodedSize(NodeList list)
		{
			int total = 0;
			int count = ArchiveCodec.countItems((ArrayValue)list);
			for (int i = 0; i < count; i++) {
				TagValue tag = (TagValue)ArchiveCodec.itemAt2(list, i);
				total += tag.encodedSize();
			}
			return total;
		}

		public static boolean readFromBytes(BytesValue value, int offset, NodeList list)
		{
			byte[] data = value.getData();
			int count = ArchiveCodec.countElements(value);
			ByteArrayReader reader = new ByteArrayReader(data, count);
			reader.seek((long)offset);
			boolean done = readItems(reader, list);
			if (reader != null) reader.release();
			return done;
		}

		public static boolean writeItems(NodeList list, BufferWriter writer)
		{
			// The prefix is totalEncodedSize cast to char, which keeps its low 16 bits. After a
			// failed write, the && in the loop stops any later tag from being written.
			boolean done = ArchiveCodec.writeCountChar(writer, (char)totalEncodedSize(list));
			int count = ArchiveCodec.countItems((ArrayValue)list);
			for (int i = 0; i < count; i++) {
				TagValue tag = (TagValue)ArchiveCodec.itemAt2(list, i);
				done = done && tag.matches(writer);
			}
			return done;
		}

		public static boolean readItems(ByteArrayReader reader, NodeList list)
		{
			char byteLen = ArchiveCodec.readChar2(reader);
			// Subtracts each tag's reported size from the prefix until it reaches zero; for
			// example, prefix 10 with tags of 4 and 6 goes 10, 6, 0 and returns true. A tag that
			// reports 0 bytes, or more than remain, ends with false, but that tag has already been
			// appended to the list.
			while (byteLen > 0) {
				TagValue tag = new TagValue();
				char blen = tag.readFrom(reader);
				ArchiveCodec.appendItem(list, tag, false);
				if (blen == 0 || blen > byteLen)
					return false;
				byteLen -= blen;
			}
			return true;
		}

		public boolean readFrom(ByteArrayReader reader)
		{
			return readItems(reader, items);
		}

		public boolean writeTo(BufferWriter writer)
		{
			return writeItems(items, writer);
		}

		@Override
		public void close()
		{
			ArchiveCodec.releaseChildren(items);
			if (items != null) {
				items.release();
				items = null;
			}
		}
}
