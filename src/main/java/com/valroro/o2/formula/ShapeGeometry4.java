/*
 * Captures the h, prst and w attributes of a shape geometry element as strings and releases them
 * on demand. It has no static parse of its own; ShapeGeometryFixed and ShapeGeometryScaled build
 * it through their parse methods and inherit both the attribute handling and releaseMembers.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class ShapeGeometry4 extends StyleElement {

   public ShapeGeometry4(Element e) {
      super(e);

      // Null out the shape members.
      this.height = null;
      this.preset = null;

      this.width = null;
   }

   @Override
   public boolean parseAttribute(TextValue a, StyleHolder h) {
      // Only the three names below keep r true by themselves; any other attribute goes to the base
      // class, whose result is returned.
      boolean r = true;

      // Check the attribute name.
      if (a.equalsName("h"))
         this.height = a.getValue(true);

      // Check the attribute name.
      else if (a.equalsName("prst"))
         this.preset = a.getValue(true);

      // Check the attribute name.
      else if (a.equalsName("w"))
         this.width = a.getValue(true);

      else
         r = super.parseAttribute(a, h);
      return r;
   }

   @Override
   public void releaseMembers() {
      // Release the shape members.
      if (this.height != null)
         this.height.release();
      this.height = null;

      if (this.preset != null)
         this.preset.release();
      this.preset = null;

      if (this.width != null)
         this.width.release();
      this.width = null;
   }

   public MutableString height;
   public MutableString preset;

   public MutableString width;
}
