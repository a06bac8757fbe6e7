package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.NodeList;

/**
 * Fill choice for a cell. Every recognized fill child is appended to one list in document order,
 * so the list can hold several entries of mixed types. This class has no static parse.
 */
class CellFillProperties extends StyleElement {

   // Initialize the style.
   public CellFillProperties(Element e) {
      super(e);

      // Allocate the style children.
      this.fill = ArchiveCodec.getDefaultState();
   }

   /**
    * Each match creates a new child and appends it; no earlier entry is replaced. Unknown tags go
    * to the base class, and its result is returned.
    */
   @Override
   public boolean parseChildElement(Element e, StyleHolder h) {
      boolean r = true;

      // Check the element tag.
      if (((PathPattern)e).equalsName("a:blipFill")) {
         BlipFill2 c = BlipFill2.create(e, h);

         // Append the child.
         ArchiveCodec.appendItem(this.fill, c, false);
      }

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:gradFill")) {
         GradientFillProps c = GradientFillProps.create(e, h);

         // Append the child.
         ArchiveCodec.appendItem(this.fill, c, false);
      }

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:grpFill")) {
         InnerShadow c = InnerShadow.create(e, h);

         // Append the child.
         ArchiveCodec.appendItem(this.fill, c, false);
      }

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:noFill")) {
         EmptyEffect c = EmptyEffect.create(e, h);

         // Append the child.
         ArchiveCodec.appendItem(this.fill, c, false);
      }

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:pattFill")) {
         PatternFill2 c = PatternFill2.create(e, h);

         // Append the child.
         ArchiveCodec.appendItem(this.fill, c, false);
      }

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:solidFill")) {
         EmptySoftEdge c = EmptySoftEdge.parse(e, h);

         // Append the child.
         ArchiveCodec.appendItem(this.fill, c, false);
      } else
         r = super.parseChildElement(e, h);
      return r;
   }

   /**
    * The children are released before the list itself, and then the list is nulled.
    */
   @Override
   public void releaseMembers() {
      // Release and free the style children.
      ArchiveCodec.releaseChildren(this.fill);
      if (this.fill != null)
         this.fill.release();
      this.fill = null;
   }

   public NodeList fill;
}
