/*
 * Pairs a parent container with an integer child index; release has no body, so neither field is
 * freed.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

public class ChildRef extends BaseValue
{
  public ContainerNode3     parent = null;
  public int             index = 0;
  
  public ChildRef( ContainerNode3 _parent, int _index )
  {
    this.parent = _parent;
    this.index = _index;
  }
  
  @Override
  public void release()
  {
  }
}
