/*
 * Keeps the result of copy() on the given string, or null, and release frees that stored string
 * and nulls the field, so a repeated release does nothing.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class ClonedRef extends BaseValue 
{
  public MutableString snapshot = null;
  
  public ClonedRef( MutableString _snapshot )
  {
    super();
    this.snapshot = ( _snapshot != null ? _snapshot.copy() : null );
  }
  
  @Override
  public void release()
  {
    if ( null != this.snapshot )
    {
      this.snapshot.free();
      this.snapshot = null;
    }
  }
}
