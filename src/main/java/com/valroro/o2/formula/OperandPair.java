/*
 * Holds two NodeLists, left and right. On dispose it releases every child of each list and then
 * the list itself, so the pair owns both lists and their contents.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

// Holds a pair of node lists.
class OperandPair extends BaseValue 
{
  // Properties
  protected NodeList left = null;

  protected NodeList right = null;

  // Constructors
  public OperandPair() 
  {
    super();
  }
  
  // Getters/Setters
  public NodeList getLeft() 
  {
    return left;
  }

  /**
   * Replacing a list here does not release the previous one.
   */
  public void setLeft(NodeList left) 
  {
    this.left = left;
  }

  public NodeList getRight() 
  {
    return right;
  }

  public void setRight(NodeList right) 
  {
    this.right = right;
  }

  // Release resources
  @Override
  public void dispose() 
  {
    // Children are released before their list, since the list is then released and dropped.
    ArchiveCodec.releaseChildren(left);
    if( left != null ) 
    {
      left.release();
      left = null;
    }
    ArchiveCodec.releaseChildren(right);
    if( right != null ) 
    {
      right.release();
      right = null;
    }
  }
}
