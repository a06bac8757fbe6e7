/*
 * Snapshots a schedule's day widths so they can be put back. captureValues copies one width per
 * day into savedValues, and swapValues writes the saved widths back into the schedule. Until
 * captureValues runs, count is zero and swapping does nothing. dispose drops the array and
 * releases the pending list with its children.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class RowSelectionSaver extends TableCommand
{
  public int startIndex;
  public int count;
  public int[] savedValues;
  public NodeList pending;
  
  public RowSelectionSaver(DocumentEditor2 aModel, Schedule aObj, int aStartIndex, MutableString aFlag)
  {
    super(aModel, aObj, aFlag);
    startIndex = 0;
    count = 0;
    savedValues = null;
    pending = null;
    startIndex = aStartIndex;
    count = 0;
    savedValues = null;
    pending = null;
  }
  
  public void swapValues(boolean aValue)
  {
    for (int i = 0; i < count; i++)
    {
      // With aValue true the two sets trade places: saved [100, 200] and current [120, 200] become
      // current [100, 200] and saved [120, 200], so a second swap restores the first state. With
      // false the saved widths are kept, which reset relies on.
      int t = schedule.getDayWidth(i);
      schedule.setDayWidth(i, savedValues[i], aValue);
      if (aValue) {
        savedValues[i] = t;
      }
    }
  }
  
  public void reset()
  {
    swapValues(false);
  }
  
  public void captureValues()
  {
    savedValues = null;
    // A schedule with no days leaves savedValues null and count zero, so later swaps skip the
    // loop.
    count = schedule.getDayCount();
    if (count > 0)
    {
      savedValues = new int[count];
      for (int i = 0; i < count; i++)
      {
        int t = schedule.getDayWidth(i);
        savedValues[i] = t;
      }
    }
  }
  
  @Override
  public void dispose()
  {
    savedValues = null;
    com.valroro.datetime.ArchiveCodec.releaseChildren(pending);
    if (pending != null)
    {
      pending.releaseRef();
      pending = null;
    }
  }
}
