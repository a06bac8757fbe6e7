package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * Style for the a:wholeTbl element. It declares no fields beyond those of CellStyleBase.
 */
class WholeTableCellStyle extends CellStyleBase {

   // Initialize the style.
   public WholeTableCellStyle(Element e) {
      super(e);
   }
   public static WholeTableCellStyle parse(Element e, StyleHolder h) {
      WholeTableCellStyle s = new WholeTableCellStyle(e);

      // Parse the style.
      s.parse(h);
      return s;
   }

   /**
    * Empty override; this class holds nothing of its own to release.
    */
   @Override
   public void releaseMembers() {
      // No members to release.
   }
}
