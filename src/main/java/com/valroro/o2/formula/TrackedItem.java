package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * An item a calculation keeps on a list while it works on it (WorksheetFunctions.addIfAbsent and
 * removeLast), so that it is not entered twice; the list compares items by reference.
 */
class TrackedItem extends BaseValue
{
}
