package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * The type of SheetModel's settings field. No caller uses a member of it yet, so it holds none.
 */
class SheetSettings extends BaseValue
{
}
