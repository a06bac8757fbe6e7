package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/** The table an editor works on; a deep copy of the editor copies it (see DocumentEditor2.copyInto). */
public class TextTable extends BaseValue
{
}
