/*
 * A path node that carries no data of its own, only a link in next, so release has nothing to
 * free.
 */
package com.valroro.datetime;

import com.valroro.text.MutableString;

class ChainedEntry
  extends ZipTreeNode
{
  public ZipTreeNode next;

  @Override
  public void release()
  {
  }

  public ChainedEntry(
    MutableString filePath,
    boolean deleted)
  {
    super(filePath, deleted);
    next = null;
  }
}
