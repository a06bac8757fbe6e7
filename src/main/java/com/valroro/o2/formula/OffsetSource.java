package com.valroro.o2.formula;

/**
 * Where the headers and footers start in the text of the loaded file's own model: their offsets
 * there (see MasterRecord.getOffsetInParent) count from getOffset, as the header stories follow
 * the main text in that model.
 */
public interface OffsetSource
{
	int getOffset();
}
