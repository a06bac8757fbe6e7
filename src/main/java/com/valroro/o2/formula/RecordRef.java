/*
 * Pairs a GroupShape with an index and owns the group, disposing it in release.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class RecordRef extends BaseValue {
   public GroupShape group = null;
   public int index = 0;
   public RecordRef(GroupShape group, int index) {
      this.group = group;
      this.index = index;
   }
   public void release() {
      if (this.group != null) {
         this.group.dispose();
         this.group = null;
      }
   }
}
