package com.valroro.o2.formula;

/**
 * The paragraph properties of a binary document that hold for one span of the WordDocument stream
 * (one PapxInFkp entry): the style index (kind) and the property records (TagValue items keyed by
 * their sprm). startOffset and endOffset are the stream offsets the entry's FKP gives.
 */
class PackedValue extends CharRunEntry
{
	public PackedValue(int startOffset, int endOffset)
	{
		super(startOffset, endOffset);
	}

	/** The first property record with the sprm code, or null when the paragraph has none. */
	public TagValue findTag(char code)
	{
		return findRunByChar(code);
	}
}
