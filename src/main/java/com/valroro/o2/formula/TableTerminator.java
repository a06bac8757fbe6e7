package com.valroro.o2.formula;

/**
 * Empty layout node created by {@link TableRow2#createCopy()}.
 */
class TableTerminator
  extends LayoutNode2
{
  /**
   * Creates table terminator layout node.
   */
  public TableTerminator()
  {
    super();
    // Starts out selected.
    selected = true;
  }

  @Override
  public LayoutNode2 newInstance()
  {
    return new TableTerminator();
  }

  /**
   * Holds no references, so there is nothing to release.
   */
  @Override
  public void dispose() {}
}
