package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * Line style for the a:top border. It adds no fields to LineBase.
 */
class TopBorder extends LineBase {

   // Initialize the style.
   public TopBorder(Element e) {
      super(e);
   }
   public static TopBorder parse(Element e, StyleHolder h) {
      TopBorder s = new TopBorder(e);

      // Parse the style.
      s.parse(h);
      return s;
   }

   @Override
   public void releaseMembers() {
      // No members to release.
   }
}
