/*
 * Holds a list owner and a node list of child references created through
 * ArchiveCodec.getDefaultState; add only forwards to addChild, which appends through ArchiveCodec.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

public class ContainerNode3 extends BaseValue
{
  public ListHolder owner = null;
  public NodeList   children = null;
  
  public ContainerNode3( ListHolder _owner )
  {
    this.owner = _owner;
    this.children = ArchiveCodec.getDefaultState();
  }
  
  public ChildRef findChild( ChildKey _owner )
  {
    return null;
  }
  
  public void add( ChildRef ref )
  {
    addChild( ref );
  }

  public void addChild( ChildRef ref )
  {
    ArchiveCodec.appendItem( this.children, ref, true );
  }
  
  @Override
  public void release()
  {
    // release frees the owner too, so a ListHolder passed to the constructor belongs to this node
    // from then on.
    if ( null != this.owner )
    {
      this.owner.free();
      this.owner = null;
    }
    
    // The list's children are handed to releaseChildren before the list itself is freed and
    // nulled.
    ArchiveCodec.releaseChildren(this.children);
    if ( null != this.children )
    {
      this.children.free();
      this.children = null;
    }
  }
}
