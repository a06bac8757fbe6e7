package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * A reference-counted object a sheet shares through a SharedObjectHolder: the holder retains it
 * when it is set and disposes it when it is replaced or the holder is released.
 */
public class SharedObject extends BaseValue
{
  public SharedObject()
  {
  }

  @Override
  public void dispose()
  {
  }
}
