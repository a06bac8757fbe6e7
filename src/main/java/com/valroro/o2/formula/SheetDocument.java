package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * The binary document a property state is applied for (EntityState.applyTo/applyCode). The base
 * state reads nothing from it; a state that resolves its kind against the document does.
 */
class SheetDocument extends BaseValue {
}
