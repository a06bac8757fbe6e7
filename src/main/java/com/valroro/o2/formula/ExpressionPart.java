package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * One of the six parts an ExpressionSlots holds.
 */
class ExpressionPart extends BaseValue
{
}
