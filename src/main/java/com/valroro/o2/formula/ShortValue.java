/*
 * Holds a single short value, starting at zero; disposing frees nothing.
 */
package com.valroro.o2.formula;

class ShortValue extends ValueHolder
{
  public short value2;
  
  public ShortValue()
  {
    value2 = 0;
    value2 = 0;
  }
  
  @Override
  public void dispose() 
  {  
  }
}
