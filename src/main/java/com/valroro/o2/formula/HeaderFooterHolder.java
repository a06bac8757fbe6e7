/*
 * Stands in for a text run: it holds the run's text, its character format and its list level
 * state, and it can rebuild a TextRun2 from them. The text and the character format are
 * reference-counted. setText and setCharStyle release the old value before storing the new one,
 * and dispose releases both. The holder contributes no length of its own, and the text it carries
 * reaches a builder only through collectInto.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

class HeaderFooterHolder extends TextRunBase
{
	/** The list level state the holder's run had (a TextRun2's listLevel); given back to it on undo. */
	public ListLevelState listState = null;
	/** The character format of the run the holder stands for (see toContainer). */
	public CharacterProps extraText = null;
	public boolean useDefault = false;

	public void dispose()
	{
		if (extraText != null)
		{
			extraText.release();
			extraText = null;
		}
		if (text != null)
		{
			text.release();
			text = null;
		}
	}

	/**
	 * This is always zero; the holder counts for no characters of its own.
	 */
	public int computeLength()
	{
		int length = 0;
		return length;
	}

	public LayoutNode2 newInstance()
	{
		HeaderFooterHolder holder = new HeaderFooterHolder();
		return holder;
	}

	public void copyStateTo(LayoutNode2 target, FlagSet flags)
	{
		super.copyStateTo(target, flags);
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

	@Override
	public void collectInto(TextBuilder builder, boolean subtree)
	{
		// When builder is null, the text is appended to a new TextBuilder that the method then
		// drops, so nothing reaches the caller.
		if (text != null)
		{
			ArchiveCodec.appendIfNotNull((builder == null) ? new TextBuilder() : builder, text);
		}
	}

	public void setText(MutableString value)
	{
		if (text != null)
		{
			text.release();
			text = null;
		}
		text = ArchiveCodec.makeKeyOrNull(value, false);
	}

	/** Keeps the removed run's character format; the holder takes its own reference. */
	public void setCharStyle(CharacterProps style)
	{
		if (extraText != null)
		{
			extraText.release();
		}
		extraText = style != null ? (CharacterProps) style.retain() : null;
	}

	/**
	 * The cursor is ignored and the passed value is only released, so the caller hands its
	 * reference over to this call.
	 */
	public void appendTo(TextCursor cursor, BaseValue text)
	{
		if (text != null)
		{
			text.release();
		}
	}

	/**
	 * Builds a new TextRun2 carrying the held text, format and level. Its cached length is the
	 * text's length, so a five-character text gives 5. The stored format is applied first and then
	 * getCharStyle() with true.
	 */
	public TextRun2 toContainer()
	{

		TextRun2 baseRun = null;

		baseRun = new TextRun2();
		((TextRunBase) baseRun).setText(text);
		((TextRunBase) baseRun).setStyle(extraText);

		baseRun.level = level;
		baseRun.setStyle(getCharStyle(), true);
		baseRun.setCachedLength(ArchiveCodec.lengthOf2((MutableString) text), true);

		return baseRun;
	}

	/**
	 * useDefault ends up true because the constructor runs after the field initializer that set it
	 * false.
	 */
	public HeaderFooterHolder()
	{
		useDefault = true;
	}
}
