package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

public class SharedObjectHolder extends BaseValue
{
  public SheetModel owner;

  public SharedObject target;

  /** Parts the sheet keeps with it (the drawings read with their relationships), each retained. */
  public com.valroro.text.NodeList items = new com.valroro.text.NodeList();

  public SharedObjectHolder(SheetModel paramSheetModel)
  {
    this.owner = paramSheetModel;
    this.target = null;
  }

  /**
   * The old target is disposed before the new one is retained. Passing the current target does
   * nothing, and passing null only clears.
   */
  public void setTarget(SharedObject paramSharedObject) {
    BaseValue localBaseValue = null;

    if (this.target != paramSharedObject) {
      if (this.target != null) {
        this.target.dispose();
        this.target = null;
      }

      // Stores what retain() returns, not the argument.
      this.target = (SharedObject)((paramSharedObject != null) ? paramSharedObject.retain() : localBaseValue);
    }
  }

  /** Keeps item with the sheet; the holder takes its own reference. */
  public void add(TargetHolder item)
  {
    com.valroro.datetime.ArchiveCodec.appendItem(this.items, item, true);
  }

  @Override
  public void release()
  {
    if (this.target != null) {
      this.target.dispose();
      this.target = null;
    }
    com.valroro.datetime.ArchiveCodec.clearItems(this.items);
  }
}
