package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * The type of SheetModel's binIter field. No caller uses a member of it yet, so it holds none.
 */
class SheetStyle extends BaseValue
{
}
