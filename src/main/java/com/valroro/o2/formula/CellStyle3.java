package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;

/**
 * Cell style made of an optional 3D setting, a fill, a fill reference and cell borders. Both fill
 * and fillRef can be set at the same time.
 */
class CellStyle3 extends StyleElement {

   // Initialize the style.
   public CellStyle3(Element e) {
      super(e);

      // Null out the style members.
      this.cell3D = null;
      this.fill = null;
      this.fillRef = null;
      this.cellBorders = null;
   }
   /**
    * Constructs and parses in one step.
    */
   public static CellStyle3 parse(Element e, StyleHolder h) {
      CellStyle3 s = new CellStyle3(e);

      // Parse the style.
      s.parse(h);
      return s;
   }

   /**
    * a:tcBdr is parsed into a CellBorders3 and a:cell3D into a Scene3D3. A repeated tag replaces
    * the earlier value.
    */
   @Override
   public boolean parseChildElement(Element e, StyleHolder h) {
      boolean r = true;

      // Check the element tag.
      if (((PathPattern)e).equalsName("a:cell3D"))
         this.cell3D = Scene3D3.parse(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:fill"))
         this.fill = CellFillStyle.create(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:fillRef"))
         this.fillRef = FillReference.create(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:tcBdr"))
         this.cellBorders = CellBorders3.parse(e, h);

      else
         r = super.parseChildElement(e, h);
      return r;
   }

   /**
    * Release each member if present, then null it.
    */
   @Override
   public void releaseMembers() {
      // Release the style members.
      if (this.cell3D != null)
         this.cell3D.release();
      this.cell3D = null;

      // Release the style members.
      if (this.fill != null)
         this.fill.release();
      this.fill = null;

      if (this.fillRef != null)
         this.fillRef.release();
      this.fillRef = null;

      // Release the style members.
      if (this.cellBorders != null)
         this.cellBorders.release();
      this.cellBorders = null;
   }

   public Scene3D3 cell3D;
   public CellFillStyle fill;
   public FillReference fillRef;
   public CellBorders3 cellBorders;
}
