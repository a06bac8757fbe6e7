package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * Adds no fields to ShapeGeometry4.
 */
class ShapeGeometryFixed extends ShapeGeometry4 {

   // Initialize the style.
   public ShapeGeometryFixed(Element e) {
      super(e);
   }
   public static ShapeGeometryFixed parse(Element e, StyleHolder h) {
      ShapeGeometryFixed s = new ShapeGeometryFixed(e);

      // Parse the style.
      s.parse(h);
      return s;
   }

   /**
    * Override that delegates to ShapeGeometry4's version.
    */
   @Override
   public void releaseMembers() {
      // No members of its own to release.
      super.releaseMembers();
   }
}
