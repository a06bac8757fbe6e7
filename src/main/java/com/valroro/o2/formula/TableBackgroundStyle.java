/*
 * Reads a table background element, keeping its fill reference and effect reference children.
 * TableStyle builds it through parse when it meets an a:tblBg child; parseChildElement matches the
 * two prefixed tags and defers anything else to the base class, and releaseMembers frees both
 * references.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;

class TableBackgroundStyle extends StyleElement {

   // Initialize the style.
   public TableBackgroundStyle(Element e) {
      super(e);

      // Null out the style members.
      this.fillRef = null;
      this.effectRef = null;
   }
   public static TableBackgroundStyle parse(Element e, StyleHolder h) {
      TableBackgroundStyle s = new TableBackgroundStyle(e);

      // Parse the style.
      s.parse(h);
      return s;
   }

   @Override
   public boolean parseChildElement(Element e, StyleHolder h) {
      boolean r = true;

      // Check the element tag.
      if (((PathPattern)e).equalsName("a:fillRef"))
         this.fillRef = FillReference.create(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:effectRef"))
         this.effectRef = EffectReference.create(e, h);

      else
         r = super.parseChildElement(e, h);
      return r;
   }

   /**
    * Each reference is released only if its element was present, then nulled so a repeated call
    * does nothing.
    */
   @Override
   public void releaseMembers() {
      // Release the style members.
      if (this.fillRef != null)
         this.fillRef.release();
      this.fillRef = null;

      if (this.effectRef != null)
         this.effectRef.release();
      this.effectRef = null;
   }

   public FillReference fillRef;
   public EffectReference effectRef;
}
