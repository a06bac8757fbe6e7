package com.valroro.o2.formula;

import com.valroro.datetime.Constants.TriState;
import com.valroro.text.BaseValue;

// Tri-state flag that falls back to its parent when unset.
public class FunctionContext extends BaseValue 
{
  // Properties
  public FunctionContext parent = null;

  public TriState flag = TriState._invalid_bool;

  // Constructors
  public FunctionContext(FunctionContext parent, TriState flag) 
  {
    super();
    this.parent = parent;
    this.flag = flag;
  }
  
  // Getters/Setters
  public FunctionContext getParent() 
  {
    return this.parent;
  }

  // True when the flag is set, or when it is unset and the parent is enabled.
  public boolean isEnabled() 
  {
    boolean result = false;
    // _false stops the walk at once. An unset flag with no parent gives false. Recursion depth
    // equals the length of the parent chain.
    if( this.flag == (TriState._true) ) 
    {
      result = true;
    }
    else if( (this.flag == (TriState._invalid_bool)) && (this.parent != null) ) 
    {
      result = this.parent.isEnabled();
    }
    return result;
  }

  // Release method
  @Override
  public void dispose() 
  {
  }
}
