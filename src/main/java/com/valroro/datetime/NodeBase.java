/*
 * Supplies default parser callbacks that do no work of their own: each resets every non-null
 * holder it receives to 0 or false. lookup returns null and open returns true. ResolvingNode reads
 * the holders first and calls these methods last, so values are used before they are cleared.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;

class NodeBase extends BaseValue {
  public NodeBase() {
    super();
  }

  public TextValue lookup(ByteBuf nameOffset, ByteBuf nameLength, ByteBuf valueOffset, ByteBuf valueLength, boolean flag) {
    if(nameOffset != null) {
      nameOffset.set(0);
    }

    if(nameLength != null) {
      nameLength.set(0);
    }

    if(valueOffset != null) {
      valueOffset.set(0);
    }

    if(valueLength != null) {
      valueLength.set(0);
    }

    return null;
  }

  public void updateState(BoolHolder ended, BoolHolder empty) {
    if(ended != null) {
      ended.set(false);
    }

    if(empty != null) {
      empty.set(false);
    }
  }

  public void closeEntry(ByteBuf offset, ByteBuf length) {
    if(offset != null) {
      offset.set(0);
    }

    if(length != null) {
      length.set(0);
    }
  }

  public boolean open(ByteBuf offset, ByteBuf length, boolean closing, boolean declaration) {
    if(offset != null) {
      offset.set(0);
    }

    if(length != null) {
      length.set(0);
    }

    return true;
  }
}
