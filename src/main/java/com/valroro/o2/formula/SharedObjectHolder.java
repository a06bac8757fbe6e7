package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

public class SharedObjectHolder extends BaseValue
{
  public SheetModel owner;

  public SharedObject target;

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

  @Override
  public void release()
  {
    if (this.target != null) {
      this.target.dispose();
      this.target = null;
    }
  }
}
