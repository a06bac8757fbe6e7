/*
 * Wraps an int array; release only drops the reference.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class IndexBuffer extends BaseValue 
{
  public int[] indices = null;
  
  public IndexBuffer()
  {
    super();
  }

  @Override
  public void release()
  {
    this.indices = null;
  }
}
