package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * The style table a ShapeContext owns while shapes are written; it is created with the context
 * and destroyed on release.
 */
class StyleMap extends BaseValue
{
}
