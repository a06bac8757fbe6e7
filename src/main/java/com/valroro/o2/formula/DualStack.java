package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Two stacks of CursorState2 entries. Processing moves entries from one stack to the other,
 * batching locks entries, and the total is kept within limit, 100 by default.
 */
public class DualStack extends BaseValue
{
  public boolean     enabled = false;
  public int         limit = 0;
  public NodeList    primary = null;
  public NodeList    secondary = null;
  public int         batchDepth = 0;
  
  public DualStack()
  {
    enabled = true;
    limit = 100;
    primary = ArchiveCodec.getDefaultState();
    secondary = ArchiveCodec.getDefaultState();
    batchDepth = 0;
  }
  
  /**
   * Every entry on both stacks receives the event, primary entries first.
   */
  public void propagate( int nRow, int nCol, BaseValue oCell, boolean bForced )
  {
    //  dispatch to the primary stack
    int nCount = ArchiveCodec.countItems(primary);
    for ( int i=0; i < nCount; ++i )
    {
      CursorState2 state = (CursorState2) ArchiveCodec.itemAt2(primary, i);
      state.onEvent( nRow, nCol, oCell, bForced );
    }
    
    //  dispatch to the secondary stack
    nCount = ArchiveCodec.countItems(secondary);
    for ( int i=0; i < nCount; ++i )
    {
      CursorState2 state = (CursorState2) ArchiveCodec.itemAt2(secondary, i);
      state.onEvent( nRow, nCol, oCell, bForced );
    }
  }
  
  /**
   * Only the call that brings the depth back to 0 unlocks the top primary entry. After two
   * beginBatch calls, only the second finishPending has that effect, and calls at depth 0 change
   * nothing.
   */
  public void finishPending( MutableString pDesc )
  {
    if ( batchDepth > 0 )
    {
      --batchDepth;
      
      //  only process entry when depth counter is exausted
      if ( batchDepth == 0 )
      {
        if ( !ArchiveCodec.isEmptyElements(primary) )
        {
          //  get the last item
          CursorState2 entry = (CursorState2) ArchiveCodec.lastEntry(primary);
        
          //  unlock last stack position
          entry.locked = false;
        
          //  update description if specified
          if ( null != pDesc )
            entry.setRef(pDesc);
        }
      }      
    }
  }
  
  /**
   * Ignored while disabled or when limit is 0 or less. Each accepted entry clears the secondary
   * stack.
   */
  public void addEntry( CursorState2 pEntry )
  {
    if ( enabled && limit > 0 )
    {
      //  initialize to defaults
      pEntry.owner = this;
      pEntry.reset();
      
      //  if batching enabled, set stack position to dirty or locked
      if ( batchDepth > 0 )
      {
        //  lock the entry while batching
        pEntry.locked = true;
        
        //  check if we can undo
        if ( !ArchiveCodec.isEmptyElements(primary) )
        {
          //  get the last item
          CursorState2 entry = (CursorState2) ArchiveCodec.lastEntry(primary);
          
          //  if the last entry is locked, also make this one as not undoable
          if ( entry.locked )
            pEntry.dirty = true;
        }
      }
      
      //  append the cursor state
      ArchiveCodec.appendItem(primary, pEntry, true);
      
      //  drop entries beyond the limit
      trimStacks();
      
      //  reset secondary stack on adding entry to primary stack
      ArchiveCodec.releaseChildren(secondary);
    }
  }
  
  //  check and set, if enabled
  public boolean isEnabled()
  {
    return enabled;
  }
  /**
   * Returns the previous setting so a caller can restore it afterwards.
   */
  public boolean swapEnabled( boolean pEnabled )
  {
    boolean bResult = this.enabled;
    this.enabled = pEnabled;
    return bResult;
  }

  /**
   * Keeps moving entries to the secondary stack while the moved entry is dirty, so a dirty entry
   * goes over together with the entries before it.
   */
  public boolean processPrimary( Token pCallback )
  {
    if ( hasPrimary() )
    {
      CursorState2 pEntry = null;
      
    do
      {
        //  take top item off the stack 
        pEntry = (CursorState2) ArchiveCodec.removeLast(primary, false);
        
        //  dispatch to the tool
        pEntry.accepts(pCallback);
        
        //  insert to the top of the opposite stack 
        ArchiveCodec.appendItem(secondary, pEntry, false);
      }
    while ( pEntry.dirty && hasPrimary() );

      return true;
    }
    return false;
  }
  
  /**
   * Counts entries that are not dirty and do not directly follow a locked entry. For example,
   * plain, locked, plain gives 2.
   */
  public int countPrimary()
  {
    int nResult = ArchiveCodec.countItems(this.primary);
    
    boolean bPrevIsLocked = false;
    
    int nCount = 0;
    
    for ( int i=0; i < nResult; ++i )
    {
      CursorState2 pEntry = (CursorState2) ArchiveCodec.itemAt2(this.primary, i);
      
      if ( !bPrevIsLocked && !pEntry.dirty )
        ++nCount;
        
      bPrevIsLocked = pEntry.locked;
    }
    
    return nCount;
  }
  
  public boolean processSecondary( Token pCallback )
  {
    if ( hasSecondary() )
    {
      CursorState2 pEntry = null;
      
      do
      {
        //  take top item off the stack
        pEntry = (CursorState2) ArchiveCodec.removeLast(secondary, false);
        
        //  dispatch to the tool
        pEntry.canAccept( pCallback );

        //  insert to the top of the opposite stack 
        ArchiveCodec.appendItem(primary, pEntry, false);
      }
      while ( pEntry.locked && hasSecondary() );
      return true;
    }

    return false;
  }
  
  /**
   * Mirror of countPrimary: counts entries that are not locked and do not directly follow a dirty
   * entry.
   */
  public int countSecondary()
  {
    int nResult = ArchiveCodec.countItems(secondary);
    
    boolean bPrevIsDirty = false;
    
    int nCount = 0;
    
    for ( int i=0; i < nResult; ++i )
    {
      CursorState2 pEntry = (CursorState2) ArchiveCodec.itemAt2(secondary, i);

      if ( !bPrevIsDirty && !pEntry.locked )
        ++nCount;
          
      bPrevIsDirty = pEntry.dirty;
    }
    
    return nCount;
  }
   
  /**
   * Uses the same rule as countPrimary but stops at the first match, so it is true exactly when
   * countPrimary is above 0.
   */
  public boolean hasPrimary()
  {
    boolean bResult = false;

    int nCount = ArchiveCodec.countItems(primary);
    
    boolean bPrevIsLocked = false;
    
    for ( int i=0; i < nCount; ++i )
    {
      CursorState2 pEntry = (CursorState2) ArchiveCodec.itemAt2(primary, i);
      
      if ( !bPrevIsLocked && !pEntry.dirty )
      {
        bResult = true;
        break;
      }
        
      bPrevIsLocked = pEntry.locked;
    }
    
    return bResult;
  }

  public boolean hasSecondary()
  {
    boolean bResult = false;

    int nCount = ArchiveCodec.countItems(secondary);
    
    boolean bPrevIsDirty = false;

    for ( int i=0; i < nCount; ++i )
    {
      CursorState2 pEntry = (CursorState2) ArchiveCodec.itemAt2(secondary, i);

      if ( !bPrevIsDirty && !pEntry.locked )
      {
        bResult = true;
        break;
      }
          
      bPrevIsDirty = pEntry.dirty;
    }
    
    return bResult;
  }
  
  /**
   * A group of edits that undoes as one step: beginGroup opens it and endGroup closes it under
   * the given label (see beginBatch and finishPending).
   */
  public void beginGroup()
  {
    beginBatch();
  }

  public void endGroup( MutableString pDesc )
  {
    finishPending( pDesc );
  }

  public void beginBatch()
  {
    ++batchDepth;
  }

  /**
   * Closes every open batch, so the next entry starts a batch of its own.
   */
  public void endBatch()
  {
    while ( batchDepth > 0 )
      finishPending( null );
  }
  
  /**
   * Closes the open batches, so the entry added next stands on its own.
   */
  public void flush()
  {
    endBatch();
  }

  public boolean setEnabled( boolean pEnabled )
  {
    return swapEnabled( pEnabled );
  }

  /**
   * Removes from primary until its counted entries fit the limit, then from secondary until both
   * counts together fit. Because only counted entries are measured, the raw lists can hold more
   * than limit items.
   */
  public void trimStacks()
  {
    while ( countPrimary() > this.limit )
      ArchiveCodec.pop(primary, true);
    
    while ( countPrimary() + countSecondary() > this.limit )
      ArchiveCodec.pop(secondary, true);
  }
  
  @Override
  public void release()
  {
    ArchiveCodec.releaseChildren(primary);
    if ( null != primary )
    {
      primary.free();
      primary = null;
    }
    
    ArchiveCodec.releaseChildren(secondary);
    if ( null != secondary )
    {
      secondary.free();
      secondary = null;
    }

  }
}
