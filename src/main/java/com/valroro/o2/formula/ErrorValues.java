/*
 * Static helpers for record strings and error codes. errorCodeOf and errorValueOf translate
 * between error text and small numeric codes, and checkRange reads one record header. writeString
 * and readContinuedString write or read a string spread over a first record and following '<'
 * records, with readChar peeking at each next id before checkRange consumes it. The class declares
 * no fields.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.CompoundDocumentCodec;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteSink;
import com.valroro.text.MutableString;
import com.valroro.text.StringEncoding;

class ErrorValues extends BaseValue
{
	// Reads the next record id without consuming it
	public static char readChar(RecordReader reader)
	{
		char value = ArchiveCodec.readChar2(reader);
		// Rewinding the two bytes just read lets checkRange read the same id again in
		// readContinuedString.
		reader.rewind(2);
		return value;
	}

	/**
	 * Unknown text yields 29 and several extra texts yield 15, so the mapping loses information:
	 * "#CIRC!" gives 15, which errorValueOf turns back into "#VALUE!".
	 */
	public static int errorCodeOf(MutableString text)
	{
		int code = 15;
		if (ArchiveCodec.equalsText(text, "#NULL!"))
			code = 0;
		else if (ArchiveCodec.equalsText(text, "#DIV/0!"))
			code = 7;
		else if (ArchiveCodec.equalsText(text, "#VALUE!"))
			code = 15;
		else if (ArchiveCodec.equalsText(text, "#REF!"))
			code = 23;
		else if (ArchiveCodec.equalsText(text, "#NAME?"))
			code = 29;
		else if (ArchiveCodec.equalsText(text, "#NUM!"))
			code = 36;
		else if (ArchiveCodec.equalsText(text, "#N/A"))
			code = 42;
		else if (ArchiveCodec.equalsText(text, "#ARG!"))
			code = 15;
		else if (ArchiveCodec.equalsText(text, "#CIRC!"))
			code = 15;
		else if (ArchiveCodec.equalsText(text, "#ERROR!"))
			code = 15;
		else if (ArchiveCodec.equalsText(text, "#DATE!"))
			code = 15;
		else
		{
			code = 29;
		}
		return code;
	}

	/**
	 * Codes outside the seven listed, such as 1, return null.
	 */
	public static MutableString errorValueOf(int code)
	{
		MutableString text = null;
		switch (code)
		{
		case 0: // '\0'
			text = new MutableString("#NULL!");
			break;

		case 7: // '\007'
			text = new MutableString("#DIV/0!");
			break;

		case 15: // '\017'
			text = new MutableString("#VALUE!");
			break;

		case 23: // '\027'
			text = new MutableString("#REF!");
			break;

		case 29: // '\035'
			text = new MutableString("#NAME?");
			break;

		case 36: // '$'
			text = new MutableString("#NUM!");
			break;

		case 42: // '*'
			text = new MutableString("#N/A");
			break;
		}
		return text;
	}

	/**
	 * On success the two sinks hold the id and length just read; false means there was no more
	 * data or a read failed.
	 */
	public static boolean checkRange(RecordReader reader, ByteSink recordId, ByteSink recordLength)
	{
		BoolHolder holder = new BoolHolder(false);
		boolean ok = reader.hasMore(holder);
		if (ok)
			ok = ArchiveCodec.readToSink(reader, recordId, false);
		if (ok)
			ok = ArchiveCodec.readToSink(reader, recordLength, false);
		return ok;
	}

	public static boolean writeString(BiffWriter writer, MutableString text)
	{
		boolean wide = ArchiveCodec.hasWideChars(text);
		int length = ArchiveCodec.lengthOf2(text);
		// remaining counts bytes, not characters: five characters give 10 when the text has a wide
		// character, and 5 otherwise.
		int remaining = (wide ? 2 : 1) * length;
		char limit = '\u2020' - 4;
		boolean ok = true;
		boolean first = true;
		int position = 0;
		while (ok && remaining > 0) 
		{
			// With limit at 8220, a first chunk carries at most 8217 bytes, leaving room for the
			// count and options byte, and later chunks carry 8219. Wide text rounds these down to
			// 8216 and 8218 so that no character is split.
			char chunk = (char)(limit - (first ? 2 : 0) - 1);
			if (wide)
				chunk = (char)(chunk - chunk % 2);
			// Empty text writes no record and returns true.
			if (chunk >= remaining)
				chunk = (char)remaining;
			if (first)
			{
				ok = ArchiveCodec.writeCharToStream(writer, '\u0207');
				if (ok)
					ok = ArchiveCodec.writeCharToStream(writer, (char)(chunk + 2 + 1));
				if (ok)
					ok = ArchiveCodec.writeCharPair(writer, (char)length);
				if (ok)
					ok = ArchiveCodec.writeByte(writer, (byte)(wide ? 1 : 0));
			} else
			{
				// 9000 narrow characters give a first record of length 8220 and a '<' record of
				// length 784.
				ok = ArchiveCodec.writeCharToStream(writer, '<');
				if (ok)
					ok = ArchiveCodec.writeCharToStream(writer, (char)(chunk + 1));
				if (ok)
					ok = ArchiveCodec.writeByte(writer, (byte)(wide ? 1 : 0));
			}
			char written = '\0';
			while (ok && written < chunk) 
			{
				char ch = ArchiveCodec.charAt2(text, position++);
				if (wide)
				{
					ok = ArchiveCodec.writeChar(writer, ch);
					written += '\002';
				} else
				{
					ok = ArchiveCodec.writeByte(writer, (byte)ch);
					written++;
				}
			}
			remaining -= chunk;
			first = false;
		}
		return ok;
	}

	public static MutableString readContinuedString(RecordReader reader)
	{
		MutableString text = null;
		ByteSink recordId = new ByteSink('\0');
		ByteSink recordLength = new ByteSink('\0');
		if (checkRange(reader, recordId, recordLength))
		{
			char charCount = ArchiveCodec.charOf(reader);
			// Only the low bit of the options byte is kept; a value of 1 means two bytes per
			// character.
			int options = (byte)(ArchiveCodec.readByte(reader) & 1);
			boolean wide = options == 1;
			int size = charCount * (wide ? 2 : 1);
			byte bytes[] = new byte[size];
			boolean valid = true;
			// A length of size + 3 means the whole string is in this record.
			if (size + 2 + 1 == recordLength.getValue())
				ArchiveCodec.readBytesRange(reader, bytes, 0, size, true);
			else
			{
				int offset = 0;
				// Ten narrow characters in a record of length 8 give five bytes here, with five
				// characters left.
				int firstChunk = recordLength.getValue() - 2 - 1;
				valid = firstChunk >= 0 && firstChunk <= size;
				int remaining = 0;
				if (valid)
				{
					ArchiveCodec.readBytesRange(reader, bytes, offset, firstChunk, true);
					offset += firstChunk;
					remaining = charCount - firstChunk / (wide ? 2 : 1);
				}
				// The rest of the string follows in CONTINUE records
				while (valid && remaining > 0) 
					if (readChar(reader) == '<' && checkRange(reader, recordId, recordLength))
					{
						int chunkOptions = (byte)(ArchiveCodec.readByte(reader) & 1);
						boolean chunkWide = chunkOptions == 1;
						// count excludes the options byte, and an empty continuation ends with a
						// null result.
						int count = recordLength.getValue() - 1;
						if (count <= 0)
						{
							valid = false;
							break;
						}
						byte target[] = bytes;
						// A wide chunk after narrow data doubles the buffer and widens the bytes
						// read so far into pairs with a zero high byte.
						if (chunkWide && !wide)
						{
							size *= 2;
							target = new byte[size];
							for (int index = 0; index < offset; index++)
							{
								target[index * 2] = (byte)((short)bytes[index] & 0xff);
								target[index * 2 + 1] = 0;
							}

							offset *= 2;
							wide = true;
							bytes = target;
						}
						if (chunkWide == wide)
						{
							if (offset + count > size)
							{
								valid = false;
								break;
							}
							ArchiveCodec.readBytesRange(reader, target, offset, count, true);
							offset += count;
							remaining -= count / (chunkWide ? 2 : 1);
						} else
						{
							if (offset + count * 2 > size)
							{
								valid = false;
								break;
							}
							ArchiveCodec.readBytesRange(reader, target, offset, count, true);
							// Runs backwards because each byte moves to offset + 2 * index, at or
							// above its own position, so a forward pass would overwrite bytes not
							// yet moved.
							for (int index = count - 1; index >= 0; index--)
							{
								target[offset + index * 2] = (byte)((short)target[offset + index] & 0xff);
								target[offset + index * 2 + 1] = 0;
							}

							offset += count * 2;
							remaining -= count;
						}
						bytes = target;
					} else
						valid = false;
			}
			if (valid)
			{
				if (wide)
					text = CompoundDocumentCodec.readUtf16Name(bytes, 0, size);
				else
					text = ArchiveCodec.decodeBytes(bytes, 0, size, StringEncoding.NSASCIIStringEncoding);
			}
		}
		return text;
	}

}
