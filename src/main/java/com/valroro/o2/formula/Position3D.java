/*
 * Holds a three-dimensional point taken from the x, y and z attributes of its element, kept as
 * strings without numeric conversion. The static parse builds the object and runs the inherited
 * parse with the style holder; parseAttribute claims the three names, and releaseMembers frees
 * whichever strings were captured.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class Position3D extends StyleElement {

   // Initialize the style.
   public Position3D(Element e) {
      super(e);

      // Null out the style members.
      this.positionX = null;
      this.positionY = null;

      this.positionZ = null;
   }
   public static Position3D parse(Element e, StyleHolder h) {
      Position3D s = new Position3D(e);

      // Parse the style.
      s.parse(h);
      return s;
   }

   @Override
   public boolean parseAttribute(TextValue a, StyleHolder h) {
      // r stays true for x, y or z and is replaced by the base result only when no name below
      // matches, so it reports whether the attribute was handled here.
      boolean r = true;

      // Check the attribute name.
      if (a.equalsName("x"))
         this.positionX = a.getValue(true);

      // Check the attribute name.
      else if (a.equalsName("y"))
         this.positionY = a.getValue(true);

      // Check the attribute name.
      else if (a.equalsName("z"))
         this.positionZ = a.getValue(true);

      else
         r = super.parseAttribute(a, h);
      return r;
   }

   @Override
   public void releaseMembers() {
      // Release the style members.
      if (this.positionX != null)
         this.positionX.release();
      // Nulling each field after release makes a second call skip all three.
      this.positionX = null;

      if (this.positionY != null)
         this.positionY.release();
      this.positionY = null;

      if (this.positionZ != null)
         this.positionZ.release();
      this.positionZ = null;
   }

   public MutableString positionX;
   public MutableString positionY;

   public MutableString positionZ;
}
