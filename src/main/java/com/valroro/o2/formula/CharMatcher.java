/*
 * Holds one char stored as a four-char record: load keeps the first char and skips the other
 * three, and write emits the char followed by three '\0' chars.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class CharMatcher extends BaseValue
{
	public char value;

	/*
	*	constructor CharMatcher::CharMatcher
	*/
	public CharMatcher()
	{
		value = 0;
	}
	
	/*
	*	int CharMatcher::size
	*/
	public static int size()
	{
		return 8;
	}

	/*
	*	boolean CharMatcher::load
	*/
	public boolean load(ByteArrayReader reader)
	{
		this.value = ArchiveCodec.readChar2(reader);
		ArchiveCodec.readChar2(reader);
		ArchiveCodec.readChar2(reader);
		ArchiveCodec.readChar2(reader);
		return true;
	}

	/*
	*	boolean CharMatcher::matches
	*/
	public boolean write(BufferWriter writer)
	{
		// Returns false as soon as one write fails, because && stops there and the remaining chars
		// are not written.
		return  (ArchiveCodec.writeCharToStream(writer, this.value) && ArchiveCodec.writeCharToStream(writer, '\0') &&
				 ArchiveCodec.writeCharToStream(writer, '\0') && ArchiveCodec.writeCharToStream(writer, '\0'));
	}

	/*
	*	void CharMatcher::reset
	*/
	public void reset()
	{
	}
}
