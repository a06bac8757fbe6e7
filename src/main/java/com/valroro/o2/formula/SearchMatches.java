package com.valroro.o2.formula;

import com.valroro.text.NodeList;

/**
 * The cells a sheet search found, in the order found. Each hit is a CellArea whose left is the
 * column and top the row; items is the container's child list.
 */
public class SearchMatches extends ContainerNode3
{
  public NodeList items = null;

  public SearchMatches( ListHolder _owner )
  {
    super(_owner);
    this.items = this.children;
  }

  public void add( CellArea match )
  {
    addChild(match);
  }

  @Override
  public void release()
  {
    super.release();
    this.items = null;
  }
}
