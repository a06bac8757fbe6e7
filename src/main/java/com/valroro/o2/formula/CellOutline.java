package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.MutableString;

/**
 * The a:tcStyle of a table part style read as the cell's outline: the a:cell3D (scene) with its
 * a:lightRig (effect) and the width and height of its a:bevel (radiusX and radiusY, EMU text as
 * written, null when absent), and the a:fill element whose solid or first gradient colour the
 * outline takes (fill). Each stays null when its element is absent; a repeated tag replaces the
 * earlier value.
 */
class CellOutline extends StyleElement {

   public CellOutline(Element e) {
      super(e);

      this.radiusX = null;
      this.radiusY = null;
      this.effect = null;
      this.scene = null;
      this.fill = null;
   }

   public static CellOutline parse(Element e, StyleHolder h) {
      CellOutline s = new CellOutline(e);

      // Parse the style.
      s.parse(h);
      return s;
   }

   @Override
   public boolean parseChildElement(Element e, StyleHolder h) {
      boolean r = true;

      if (((PathPattern)e).equalsName("a:cell3D")) {
         this.scene = Scene3D3.parse(e, h);
         this.effect = e.getChild("a:lightRig", 0);
         Element bevel = e.getChild("a:bevel", 0);
         if (bevel != null) {
            this.radiusX = bevel.getAttributeValue("w");
            this.radiusY = bevel.getAttributeValue("h");
         }
      }

      else if (((PathPattern)e).equalsName("a:fill"))
         this.fill = e;

      else
         r = super.parseChildElement(e, h);
      return r;
   }

   /**
    * Releases the 3D members read from a:cell3D; the elements are the document's and stay.
    */
   @Override
   public void releaseMembers() {
      if (this.scene != null)
         this.scene.release();
      this.scene = null;

      if (this.radiusX != null)
         this.radiusX.release();
      this.radiusX = null;

      if (this.radiusY != null)
         this.radiusY.release();
      this.radiusY = null;
      this.effect = null;
   }

   public MutableString radiusX;
   public MutableString radiusY;
   public Element effect;
   public Scene3D3 scene;
   public Element fill;
}
