package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;

/**
 * Borders of a table cell: four edges, inside horizontal and vertical lines, two diagonals and an
 * extension list. Each stays null unless its element appears.
 */
class CellBorders3 extends StyleElement {

   // Initialize the style.
   public CellBorders3(Element e) {
      super(e);

      // Null out the style members.
      this.bottom = null;
      this.extensionList = null;

      this.insideHorizontal = null;
      this.insideVertical = null;

      this.left = null;
      this.right = null;

      this.diagonalDown = null;
      this.top = null;

      this.diagonalUp = null;
   }
   /**
    * Constructs and parses in one step.
    */
   public static CellBorders3 parse(Element e, StyleHolder h) {
      CellBorders3 s = new CellBorders3(e);

      // Parse the style.
      s.parse(h);
      return s;
   }

   /**
    * a:tl2br fills diagonalDown and a:tr2bl fills diagonalUp. A repeated tag replaces the earlier
    * field value. Unknown tags go to the base class, and its result is returned.
    */
   @Override
   public boolean parseChildElement(Element e, StyleHolder h) {
      boolean r = true;

      // Check the element tag.
      if (((PathPattern)e).equalsName("a:bottom"))
         this.bottom = BottomBorder.create(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:extLst"))
         this.extensionList = ExtensionList.parse(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:insideH"))
         this.insideHorizontal = InsideHorizontalBorder.create(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:insideV"))
         this.insideVertical = InsideVerticalBorder.create(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:left"))
         this.left = LeftBorder.create(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:right"))
         this.right = RightBorder.create(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:tl2br"))
         this.diagonalDown = DiagonalBorderDown.parse(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:top"))
         this.top = TopBorder.parse(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:tr2bl"))
         this.diagonalUp = DiagonalBorderUp.parse(e, h);

      else
         r = super.parseChildElement(e, h);
      return r;
   }

   /**
    * Each border is null-checked, released and nulled, so a second call does nothing here.
    */
   @Override
   public void releaseMembers() {
      // Release the style members.
      if (this.bottom != null)
         this.bottom.release();
      this.bottom = null;

      if (this.extensionList != null)
         this.extensionList.release();
      this.extensionList = null;

      // Release the style members.
      if (this.insideHorizontal != null)
         this.insideHorizontal.release();
      this.insideHorizontal = null;

      if (this.insideVertical != null)
         this.insideVertical.release();
      this.insideVertical = null;

      // Release the style members.
      if (this.left != null)
         this.left.release();
      this.left = null;

      if (this.right != null)
         this.right.release();
      this.right = null;

      // Release the style members.
      if (this.diagonalDown != null)
         this.diagonalDown.release();
      this.diagonalDown = null;

      if (this.top != null)
         this.top.release();
      this.top = null;

      // Release the style members.
      if (this.diagonalUp != null)
         this.diagonalUp.release();
      this.diagonalUp = null;
   }

   public BottomBorder bottom;
   public ExtensionList extensionList;

   public InsideHorizontalBorder insideHorizontal;
   public InsideVerticalBorder insideVertical;

   public LeftBorder left;
   public RightBorder right;

   public DiagonalBorderDown diagonalDown;
   public TopBorder top;

   public DiagonalBorderUp diagonalUp;
}
