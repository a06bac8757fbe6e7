package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * Line style for the a:tl2br border. It adds no fields to LineBase.
 */
class DiagonalBorderDown extends LineBase {

   // Initialize the style.
   public DiagonalBorderDown(Element e) {
      super(e);
   }
   public static DiagonalBorderDown parse(Element e, StyleHolder h) {
      DiagonalBorderDown s = new DiagonalBorderDown(e);

      // Parse the style.
      s.parse(h);
      return s;
   }

   /**
    * This class holds nothing of its own to release.
    */
   @Override
   public void releaseMembers() {
      // No members to release.
   }
}
