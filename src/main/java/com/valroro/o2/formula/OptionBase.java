package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * Base of the rule option holders (OptionHolder).
 */
class OptionBase extends BaseValue
{
}
