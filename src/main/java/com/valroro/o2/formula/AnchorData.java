package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * The anchor record of a Shape2, made on first use by ensureAnchor and released with the shape.
 * It keeps nothing beyond what BaseValue holds.
 */
class AnchorData extends BaseValue {
}
