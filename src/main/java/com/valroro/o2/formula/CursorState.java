/*
 * Holds an enabled flag, a save flag, a level, a counter and one owned string; the constructor
 * turns enabled on, setSource keeps a copy of each new string after freeing the old one, the
 * password accessors go through that same field, and release frees it.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

public class CursorState extends BaseValue 
{
  public boolean           enabled = false;
  public boolean           userSave = false;
  public int               level = 0;
  public int               counter = 0;
  public MutableString            source = null;
  
  public CursorState()
  {
    super();
    
    this.enabled = true;
    this.level = 0;
    this.counter = 0;
    this.source = null;
  }
  
  public void increment()
  {
    // Pre-increments the field and then writes that value back through setCounter, so 4 becomes 5.
    this.setCounter( ++counter );
  }

  public void setCounter( int newCounter )
  {
    this.counter = newCounter;
  }
  
  public void setSource( final MutableString value )
  {
    // Passing the string already held returns early; otherwise it would be freed before being
    // copied.
    if ( source == value )
      return;

    if ( source != null )
    {
      source.free();
      source = null;
    }

    source = ( value != null ? value.copy() : null );
  }

  public MutableString getSource()
  {
    return this.source;
  }

  // The loaders and savers keep the document password in source.
  public void setPassword( final MutableString password )
  {
    this.setSource( password );
  }

  public MutableString getPassword()
  {
    return this.getSource();
  }
  
  @Override
  public void release()
  {
    if ( null != this.source )
    {
      this.source.free();
      this.source = null;
    }
  }
}
