/*
 * Holds the list of table styles read from a declaration: the def attribute as defaultStyleId and
 * one TableStyle per a:tblStyle child, appended in document order. findStyle looks styles up by
 * id, and releaseMembers frees the declaration, the default id and every listed style.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class TableStyleList2 extends StyleElement {

   // Initialize the style list.
   public TableStyleList2(XmlDeclaration d) {
      // The base element is the declaration's standaloneAttrs, while the declaration itself is
      // kept and released by releaseMembers.
      super(d.standaloneAttrs);

      // Null out the style members.
      this.tableStylesPart = d;
      this.defaultStyleId = null;

      // Allocate the style children.
      this.styles = ArchiveCodec.getDefaultState();
   }
   public static TableStyleList2 parse(XmlDeclaration d, StyleHolder h) {
      TableStyleList2 s = new TableStyleList2(d);

      // Parse the style list.
      s.parse(h);
      return s;
   }

   /**
    * Scans in list order and returns the first style whose styleId equals the argument by
    * ArchiveCodec.isEqualValue, or null when nothing matches or the list is empty; with duplicate
    * ids the earliest wins.
    */
   public TableStyle findStyle(MutableString styleId) {
      TableStyle s;

      for (int i = 0, c = ArchiveCodec.countItems(this.styles); i < c; ++i) {
         // Get the next child.
         s = (TableStyle)ArchiveCodec.itemAt2(this.styles, i);
         if (ArchiveCodec.isEqualValue(s.styleId, styleId))
            return s;
      }
      return null;
   }

   @Override
   public boolean parseAttribute(TextValue a, StyleHolder h) {
      boolean r = true;

      // Check the attribute name.
      if (a.equalsName("def"))
         this.defaultStyleId = a.getValue(true);

      else
         r = super.parseAttribute(a, h);
      return r;
   }

   @Override
   public boolean parseChildElement(Element e, StyleHolder h) {
      boolean r = true;

      // Check the element tag.
      if (((PathPattern)e).equalsName("a:tblStyle")) {
         TableStyle s = TableStyle.parse(e, h);

         // Append the child.
         ArchiveCodec.appendItem(this.styles, s, false);
      } else
         r = super.parseChildElement(e, h);
      return r;
   }

   @Override
   public void releaseMembers() {
      // Release the style members.
      if (this.tableStylesPart != null)
         this.tableStylesPart.release();
      this.tableStylesPart = null;

      if (this.defaultStyleId != null)
         this.defaultStyleId.release();
      this.defaultStyleId = null;

      // Release and free the style children.
      ArchiveCodec.releaseChildren(this.styles);
      if (this.styles != null)
         this.styles.release();
      this.styles = null;
   }

   public XmlDeclaration tableStylesPart;
   public MutableString defaultStyleId;

   public NodeList styles;
}
