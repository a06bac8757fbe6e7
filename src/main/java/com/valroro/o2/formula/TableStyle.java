/*
 * Models one table style: its styleId and styleName attributes plus up to fifteen optional parts,
 * such as banding, first and last rows and columns, corner cells, background and whole-table
 * styles. TableStyleList2 creates one per a:tblStyle child through parse, and its findStyle
 * matches requests against styleId. Attributes and child elements are routed through the two parse
 * overrides, each falling back to the base class for names it does not know, and releaseMembers
 * frees every captured value.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

public class TableStyle extends StyleElement {

   // Initialize the style.
   public TableStyle(Element e) {
      // Every field starts null so that a part absent from the element stays null, which
      // releaseMembers and any reader must test for.
      super(e);

      // Null out the style members.
      this.styleId = null;
      this.styleName = null;

      this.band1H = null;
      this.band1V = null;

      this.band2H = null;
      this.band2V = null;

      this.extensionList = null;

      this.firstColumn = null;
      this.firstRow = null;

      this.lastColumn = null;
      this.lastRow = null;

      this.northEastCell = null;
      this.northWestCell = null;

      this.southEastCell = null;
      this.southWestCell = null;

      this.tableBackground = null;
      this.wholeTable = null;
   }
   /**
    * Builds the style and runs the inherited parse with the holder before returning it.
    */
   public static TableStyle parse(Element e, StyleHolder h) {
      TableStyle s = new TableStyle(e);

      // Parse the style.
      s.parse(h);
      return s;
   }

   @Override
   public boolean parseAttribute(TextValue a, StyleHolder h) {
      // Returns true for styleId and styleName; for any other name the base class decides the
      // result.
      boolean r = true;

      // Check the attribute name.
      if (a.equalsName("styleId"))
         this.styleId = a.getValue(true);

      // Check the attribute name.
      else if (a.equalsName("styleName"))
         this.styleName = a.getValue(true);

      else
         r = super.parseAttribute(a, h);
      return r;
   }

   @Override
   public boolean parseChildElement(Element e, StyleHolder h) {
      // Tags are compared with the a: prefix included, and each tag below maps to exactly one
      // field.
      boolean r = true;

      // Check the element tag.
      if (((PathPattern)e).equalsName("a:band1H"))
         this.band1H = Band1Horizontal.create(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:band1V"))
         this.band1V = Band1Vertical.create(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:band2H"))
         this.band2H = Band2Horizontal.create(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:band2V"))
         this.band2V = Band2Vertical.create(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:extLst"))
         this.extensionList = ExtensionList.parse(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:firstCol"))
         this.firstColumn = FirstColumnStyle.create(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:firstRow"))
         this.firstRow = FirstRowStyle.create(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:lastCol"))
         this.lastColumn = LastColumnStyle.create(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:lastRow"))
         this.lastRow = LastRowStyle.create(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:neCell"))
         this.northEastCell = NorthEastCellStyle.create(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:nwCell"))
         this.northWestCell = NorthWestCellStyle.create(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:seCell"))
         this.southEastCell = SouthEastCellStyle.create(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:swCell"))
         this.southWestCell = SouthWestCellStyle.create(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:tblBg"))
         this.tableBackground = TableBackgroundStyle.parse(e, h);

      // Check the element tag.
      else if (((PathPattern)e).equalsName("a:wholeTbl"))
         this.wholeTable = WholeTableCellStyle.parse(e, h);

      else
         r = super.parseChildElement(e, h);
      return r;
   }

   /**
    * Frees the two attribute strings, then each of the fifteen parts in declaration order; every
    * field is tested for null first because any part may be absent, and nulled afterwards so a
    * repeated call does nothing.
    */
   @Override
   public void releaseMembers() {
      // Release the style members.
      if (this.styleId != null)
         this.styleId.release();
      this.styleId = null;

      // Release the style members.
      if (this.styleName != null)
         this.styleName.release();
      this.styleName = null;

      // Release the style members.
      if (this.band1H != null)
         this.band1H.release();
      this.band1H = null;

      if (this.band1V != null)
         this.band1V.release();
      this.band1V = null;

      // Release the style members.
      if (this.band2H != null)
         this.band2H.release();
      this.band2H = null;

      if (this.band2V != null)
         this.band2V.release();
      this.band2V = null;

      // Release the style members.
      if (this.extensionList != null)
         this.extensionList.release();
      this.extensionList = null;

      // Release the style members.
      if (this.firstColumn != null)
         this.firstColumn.release();
      this.firstColumn = null;

      if (this.firstRow != null)
         this.firstRow.release();
      this.firstRow = null;

      // Release the style members.
      if (this.lastColumn != null)
         this.lastColumn.release();
      this.lastColumn = null;

      if (this.lastRow != null)
         this.lastRow.release();
      this.lastRow = null;

      // Release the style members.
      if (this.northEastCell != null)
         this.northEastCell.release();
      this.northEastCell = null;

      if (this.northWestCell != null)
         this.northWestCell.release();
      this.northWestCell = null;

      // Release the style members.
      if (this.southEastCell != null)
         this.southEastCell.release();
      this.southEastCell = null;

      if (this.southWestCell != null)
         this.southWestCell.release();
      this.southWestCell = null;

      // Release the style members.
      if (this.tableBackground != null)
         this.tableBackground.release();
      this.tableBackground = null;

      if (this.wholeTable != null)
         this.wholeTable.release();
      this.wholeTable = null;
   }

   /**
    * Both strings stay null until the matching attribute is seen.
    */
   public MutableString styleId;
   public MutableString styleName;

   public Band1Horizontal band1H;
   public Band1Vertical band1V;

   public Band2Horizontal band2H;
   public Band2Vertical band2V;

   public ExtensionList extensionList;

   public FirstColumnStyle firstColumn;
   public FirstRowStyle firstRow;

   public LastColumnStyle lastColumn;
   public LastRowStyle lastRow;

   /**
    * Corner cell styles, filled from the a:neCell, a:nwCell, a:seCell and a:swCell children.
    */
   public NorthEastCellStyle northEastCell;
   public NorthWestCellStyle northWestCell;

   public SouthEastCellStyle southEastCell;
   public SouthWestCellStyle southWestCell;

   public TableBackgroundStyle tableBackground;
   public WholeTableCellStyle wholeTable;
}
