package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * Line style for the a:tr2bl border. It adds no fields to LineBase.
 */
class DiagonalBorderUp extends LineBase {

   // Initialize the style.
   public DiagonalBorderUp(Element e) {
      super(e);
   }
   public static DiagonalBorderUp parse(Element e, StyleHolder h) {
      DiagonalBorderUp s = new DiagonalBorderUp(e);

      // Parse the style.
      s.parse(h);
      return s;
   }

   @Override
   public void releaseMembers() {
      // No members to release.
   }
}
