package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * The formula part of a FormulaBundle.
 */
class FormulaData extends BaseValue
{
}
