package com.valroro.o2.formula;

import com.valroro.text.ByteBuf;

public class MasterRecord extends Document2
{
	public MasterRecord parent4;
	public int offset;
	/** The section this header or footer belongs to; it is also the record's parent node. */
	public SectionPage section = null;
	/** The header or footer part this record was read from; retained, released in dispose. */
	public ParagraphHolder sourceHolder = null;

	public void attachSection(SectionPage section)
	{
		this.section = section;
		setParent(section);
	}

	/** A new paragraph format for text in this part (see DocumentEditor2.getCharacterProperties). */
	public Paragraph3 getCharacterProperties()
	{
		return getDocument().getCharacterProperties();
	}

	public void dispose()
	{
		if (sourceHolder != null)
		{
			sourceHolder.release();
			sourceHolder = null;
		}
	}

	public int computeStart()
	{
		return 0;
	}

	// The offset is computed once and cached; it includes the document's base offset when present.
	public int getOffsetInParent()
	{
		// Once offsetValid is set, later changes to offset or to the source offset are not picked
		// up until the flag is cleared.
		if (!offsetValid)
		{
			offsetValid = true;
			cachedOffset = offset;
			DocumentEditor2 editor = getDocument();
			if (editor.offsetSource != null)
			{
				cachedOffset += editor.offsetSource.getOffset();
			}
		}
		return cachedOffset;
	}

	public MasterRecord(SectionPage section)
	{
		attachSection(section);
		parent4 = null;
		offset = 0;
	}

	/**
	 * Follows parent4 links up to the topmost record, so parent4 chains must not form a cycle.
	 */
	/** A cursor at the start of the part's content. */
	public TextCursor getStartCursor()
	{
		return createCursor();
	}

	/** The length of the part's content. */
	public int getExtent()
	{
		return getLength();
	}

	public MasterRecord getRoot()
	{

		MasterRecord r = this;
		if (parent4 != null)
		{
			return parent4.getRoot();
		}
		return r;
	}

	public LayoutNode2 newInstance()
	{
		MasterRecord masterRecord = new MasterRecord(section);
		return masterRecord;
	}

	public void copyStateTo(LayoutNode2 target, FlagSet flags)
	{
		super.copyStateTo(target, flags);
		MasterRecord master = (MasterRecord) target;
		// The copy shares the same parent4 record rather than getting its own.
		master.parent4 = parent4;
		master.offset = offset;
	}

	public int computeByteSize(OwnedDirtyFlag dirty)
	{
		return super.computeByteSize(dirty);
	}

	public void readFrom(byte[] input, ByteBuf buffer, OwnedDirtyFlag dirty)
	{
		super.readFrom(input, buffer, dirty);
	}

	public void writeTo(byte[] output, ByteBuf buffer, OwnedDirtyFlag dirty)
	{
		super.writeTo(output, buffer, dirty);
	}
}
