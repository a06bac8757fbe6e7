/*
 * Holds a text, a line format and an index. The constructor stores the results of duplicate()
 * rather than the arguments, and release disposes what it stores, format first.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class RefPair extends BaseValue {
   public MutableString first = null;
   public ChartLineFormat second = null;
   public int index = 0;
   public RefPair(MutableString text, ChartLineFormat format, int index) {
      this.first = ((MutableString) ((text == null) ? null : text.duplicate()));
      this.second = ((ChartLineFormat) ((format == null) ? null : format.duplicate()));
      this.index = index;
   }
   public void release() {
      if (this.second != null) {
         this.second.dispose();
         this.second = null;
      }
      if (this.first != null) {
         this.first.dispose();
         this.first = null;
      }
   }
}
