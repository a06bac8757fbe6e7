package com.valroro.o2.formula;

/**
 * The option bits of the record that owns a sub-block: ParagraphBorderState sizes, reads and
 * writes its text only when the owner's flag 512 is set.
 */
interface OptionFlags
{
	boolean hasFlag(int flag);
}
