/*
 * Fixed-size paragraph ruler entry with left and right indents and three char settings: alignment,
 * line spacing and tab leader. readAndMatch fills the fields in that order, and matchText emits
 * them in the same order, so the two must change together. reset sets every field back to zero, as
 * the constructor does.
 */
package com.valroro.o2.formula;

class ParagraphRulerRecord extends Node
{

	public ParagraphRulerRecord()
	{
		this.leftIndent = 0;
		this.rightIndent = 0;
		this.alignment = (char) 0;
		this.lineSpacing = (char) 0;
		this.tabLeader = (char) 0;
		return;
	}

	@Override
	public void dispose() {}

	public int getLeftIndent()
	{
		return this.leftIndent;
	}

	@Override
	public int measure(CharValue writer)
	{
		// 4 + 4 bytes for the indents and 2 + 2 + 2 for the chars; changing any field's type must
		// change this count.
		return 14; // two ints and three chars
	}

	public void setAlignment(char alignment)
	{
		this.alignment = alignment;
	}

	public void setLeftIndent(int leftIndent)
	{
		this.leftIndent = leftIndent;
	}

	@Override
	public boolean readAndMatch(CharValue writer, com.valroro.datetime.RecordReader reader, int index)
	{
		// Values pass through the public setters, so an overriding subclass setter also sees what
		// is read from the stream.
		this.setLeftIndent(com.valroro.datetime.ArchiveCodec.getHeaderCount(reader));
		this.setRightIndent(com.valroro.datetime.ArchiveCodec.getHeaderCount(reader));
		this.setAlignment(com.valroro.datetime.ArchiveCodec.charOf(reader));
		this.setLineSpacing(com.valroro.datetime.ArchiveCodec.charOf(reader));
		this.setTabLeader(com.valroro.datetime.ArchiveCodec.charOf(reader));
		return true;
	}

	@Override
	public boolean matchText(CharValue writer, com.valroro.datetime.BiffWriter matcher)
	{
		// Writing stops at the first step that returns false, and that false becomes the result.
		boolean b = com.valroro.datetime.ArchiveCodec.matchesAt(
			matcher, this.getLeftIndent());
		if (b) b = com.valroro.datetime.ArchiveCodec.matchesAt(
			matcher, this.getRightIndent());
		if (b) b = com.valroro.datetime.ArchiveCodec.writeCharPair(
			matcher, this.getAlignment());
		if (b) b = com.valroro.datetime.ArchiveCodec.writeCharPair(
			matcher, this.getLineSpacing());
		if (b) b = com.valroro.datetime.ArchiveCodec.writeCharPair(
			matcher, this.getTabLeader());
    return b;
	}


	public int getRightIndent()
	{
		return this.rightIndent;
	}

	public void setRightIndent(int rightIndent)
	{
		this.rightIndent = rightIndent;
		return;
	}

	public void setLineSpacing(char lineSpacing)
	{
		this.lineSpacing = lineSpacing;
		return;
	}

	public char getAlignment()
	{
		return this.alignment;
	}

	public void setTabLeader(char tabLeader)
	{
		this.tabLeader = tabLeader;
		return;
	}

	public char getLineSpacing()
	{
		return this.lineSpacing;
	}

	public char getTabLeader()
	{
		return this.tabLeader;
	}

	/**
	 * Uses the same setters as readAndMatch, so an overriding subclass sees the reset values too.
	 */
	public void reset()
	{
		this.setLeftIndent(0);
		this.setRightIndent(0);
		this.setAlignment((char) 0);
		this.setLineSpacing((char) 0);
		this.setTabLeader((char) 0);
		return;
	}

	protected int leftIndent = 0;
	protected int rightIndent = 0;
	protected char alignment = (char) 0;
	protected char lineSpacing = (char) 0;
	protected char tabLeader = (char) 0;
}
