/*
 * Holds one mutable boolean, set by the constructor and read directly by callers.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class BooleanValue extends BaseValue
{
  public boolean value;

  public BooleanValue(boolean paramBoolean)
  {
    this.value = false;

    this.value = paramBoolean;
  }
}
