/*
 * Keeps its own duplicate of one table cell for an undoable replace, and keeps that copy current
 * as nodes are swapped. When a propagated node id matches the copy's id, the copy is dropped and a
 * duplicate of the incoming node takes its place. Otherwise the call is passed down into the copy.
 * dispose releases the copy.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class CellReplaceCommand extends UndoableCommand
{
  public CellRecord3 targetCell;
  
  public CellReplaceCommand(DocumentEditor2 aModel, CellRecord3 aTargetCell, MutableString aLabel)
  {
    super(aModel, aLabel);
    targetCell = null;
    // The caller keeps its own reference; the command owns only the duplicate, which dispose
    // releases.
    targetCell = ((CellRecord3)((aTargetCell != null) ? aTargetCell.duplicate() : null));
  }
  
  @Override
  public void propagateNode(int aId, int aOffset, BaseValue aNode, boolean aValue)
  {
    BaseValue noValue = null;
    if (targetCell == null)
    {
      return;
    }
    if (aId == targetCell.getNodeId())
    {
      if (targetCell != null)
      {
        targetCell.releaseRef();
        targetCell = null;
      }
      // The duplicate must be a CellRecord3 or the cast throws; a null node leaves the command
      // holding nothing, and later calls then return at once.
      targetCell = ((CellRecord3)((aNode != null) ? aNode.duplicate() : noValue));
    }
    else
    {
      targetCell.propagateNode(aId, aOffset, aNode, aValue);
    }
  }
  
  @Override
  public void dispose()
  {
    if (targetCell != null)
    {
      targetCell.releaseRef();
      targetCell = null;
    }
  }
}
