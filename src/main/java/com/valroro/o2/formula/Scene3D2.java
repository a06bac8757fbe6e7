package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;

/**
 * 3D scene setting made of an anchor point, a normal, an up vector and an extension list, each
 * null when its element is absent.
 */
class Scene3D2 extends StyleElement {

   // Initialize the style.
   public Scene3D2(Element e) {
      super(e);

      // Null out the style members.
      this.anchor = null;
      this.extensionList = null;

      this.normal = null;
      this.up = null;
   }
   /**
    * Constructs and parses in one step.
    */
   public static Scene3D2 parse(Element e, StyleHolder h) {
      Scene3D2 s = new Scene3D2(e);

      // Parse the style.
      s.parse(h);
      return s;
   }

   /**
    * a:anchor becomes a Position3D, a:norm a Shift3D and a:up a Displacement3D. A repeated tag
    * replaces the earlier value.
    */
   @Override
   public boolean parseChildElement(Element e, StyleHolder h) {
      boolean r = true;

      // Check the element tag.
      if (((PathPattern)e).equalsName("a:anchor"))
         this.anchor = Position3D.parse(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:extLst"))
         this.extensionList = ExtensionList.parse(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:norm"))
         this.normal = Shift3D.create(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:up"))
         this.up = Displacement3D.create(e, h);

      else
         r = super.parseChildElement(e, h);
      return r;
   }

   /**
    * Each member is released if present and then nulled.
    */
   @Override
   public void releaseMembers() {
      // Release the style members.
      if (this.anchor != null)
         this.anchor.release();
      this.anchor = null;

      // Release the style members.
      if (this.extensionList != null)
         this.extensionList.release();
      this.extensionList = null;

      // Release the style members.
      if (this.normal != null)
         this.normal.release();
      this.normal = null;

      if (this.up != null)
         this.up.release();
      this.up = null;
   }

   public Position3D anchor;
   public ExtensionList extensionList;

   public Shift3D normal;
   public Displacement3D up;
}
