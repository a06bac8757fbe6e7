package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * Adds no fields to ShapeGeometry4.
 */
class ShapeGeometryScaled extends ShapeGeometry4 {

   // Initialize the style.
   public ShapeGeometryScaled(Element e) {
      super(e);
   }
   public static ShapeGeometryScaled parse(Element e, StyleHolder h) {
      ShapeGeometryScaled s = new ShapeGeometryScaled(e);

      // Parse the style.
      s.parse(h);
      return s;
   }

   /**
    * Override that only calls ShapeGeometry4's version.
    */
   @Override
   public void releaseMembers() {
      // No members of its own to release.
      super.releaseMembers();
   }
}
