/*
 * Marker type with no members of its own, taken as the argument of CursorState2's accepts methods.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

public class Token extends BaseValue
{
}
