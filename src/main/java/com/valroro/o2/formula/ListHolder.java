/*
 * Owns a node list created at construction; release runs ArchiveCodec.deleteTree on it, then frees
 * and nulls it, so a second release skips the free.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

public class ListHolder extends BaseValue
{
  public NodeList entries = null;
  
  public ListHolder()
  {
    this.entries = ArchiveCodec.getDefaultState();
  }
  
  @Override
  public void release()
  {
    ArchiveCodec.deleteTree( entries );
    if ( null != this.entries )
    {
      this.entries.free();
      this.entries = null;
    }
  }
}
