/*
 * Reads one table-style element's format index, size and part type from its XML attributes on
 * first use. The constructor only stores the element and sets defaults. load parses the attributes
 * once, guarded by the loaded flag, and each getter calls load before returning. Callers therefore
 * never see a default that the element's attributes override. dispose releases nothing, including
 * the element.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.o2.formula.SheetEnums.TableStyleType;
import com.valroro.datetime.Element;
import com.valroro.datetime.ArchiveCodec;

class TableStyleElement extends BaseValue {
  /**
   * Set before parsing, so load does its work at most once per instance even though every getter
   * calls it.
   */
  protected boolean loaded = false;
  protected int dxfId = 0;
  /**
   * size is 1 both before loading and when the size attribute is missing.
   */
  protected int size = 1;
  /**
   * wholeTable is the value both before loading and when the type attribute is absent or
   * unrecognised.
   */
  protected TableStyleType type = TableStyleType._tst_wholeTable;
  protected Element element;
  public TableStyleElement(Element element) {
    this.element=element;
    this.loaded=false;
    this.dxfId=0;
    this.size=1;
    this.type=TableStyleType._tst_wholeTable;
  }
  public void load() {
    MutableString text;
    if ((loaded)==false) {
      loaded = true;
      // dxfId reads as 0 without the attribute, the same as its unloaded value.
      dxfId = XmlAttributes.getIntAttribute(element, "dxfId", 0);
      size = XmlAttributes.getIntAttribute(element, "size", 1);
      text = element.getAttributeValue("type");
      // The type text is matched against the fixed list of part names below. For example,
      // firstRowStripe sets _tst_firstRowStripe, while a name not in the list keeps
      // _tst_wholeTable.
      if ((text) != null) {
        if (ArchiveCodec.equalsText(text, "wholeTable")) {
          type = TableStyleType._tst_wholeTable;
        } else 
        if (ArchiveCodec.equalsText(text, "headerRow")) {
          type = TableStyleType._tst_headerRow;
        } else 
        if (ArchiveCodec.equalsText(text, "totalRow")) {
          type = TableStyleType._tst_totalRow;
        } else 
        if (ArchiveCodec.equalsText(text, "firstColumn")) {
          type = TableStyleType._tst_firstColumn;
        } else 
        if (ArchiveCodec.equalsText(text, "lastColumn")) {
          type = TableStyleType._tst_lastColumn;
        } else 
        if (ArchiveCodec.equalsText(text, "firstRowStripe")) {
          type = TableStyleType._tst_firstRowStripe;
        } else 
        if (ArchiveCodec.equalsText(text, "secondRowStripe")) {
          type = TableStyleType._tst_secondRowStripe;
        } else 
        if (ArchiveCodec.equalsText(text, "firstColumnStripe")) {
          type = TableStyleType._tst_firstColumnStripe;
        } else 
        if (ArchiveCodec.equalsText(text, "secondColumnStripe")) {
          type = TableStyleType._tst_secondColumnStripe;
        } else 
        if (ArchiveCodec.equalsText(text, "firstHeaderCell")) {
          type = TableStyleType._tst_firstHeaderCell;
        } else 
        if (ArchiveCodec.equalsText(text, "lastHeaderCell")) {
          type = TableStyleType._tst_lastHeaderCell;
        } else 
        if (ArchiveCodec.equalsText(text, "firstTotalCell")) {
          type = TableStyleType._tst_firstTotalCell;
        } else 
        if (ArchiveCodec.equalsText(text, "lastTotalCell")) {
          type = TableStyleType._tst_lastTotalCell;
        } else 
        if (ArchiveCodec.equalsText(text, "firstSubtotalColumn")) {
          type = TableStyleType._tst_firstSubtotalColumn;
        } else 
        if (ArchiveCodec.equalsText(text, "secondSubtotalColumn")) {
          type = TableStyleType._tst_secondSubtotalColumn;
        } else 
        if (ArchiveCodec.equalsText(text, "thirdSubtotalColumn")) {
          type = TableStyleType._tst_thirdSubtotalColumn;
        } else 
        if (ArchiveCodec.equalsText(text, "firstSubtotalRow")) {
          type = TableStyleType._tst_firstSubtotalRow;
        } else 
        if (ArchiveCodec.equalsText(text, "secondSubtotalRow")) {
          type = TableStyleType._tst_secondSubtotalRow;
        } else 
        if (ArchiveCodec.equalsText(text, "thirdSubtotalRow")) {
          type = TableStyleType._tst_thirdSubtotalRow;
        } else 
        if (ArchiveCodec.equalsText(text, "blankRow")) {
          type = TableStyleType._tst_blankRow;
        } else 
        if (ArchiveCodec.equalsText(text, "firstColumnSubheading")) {
          type = TableStyleType._tst_firstColumnSubheading;
        } else 
        if (ArchiveCodec.equalsText(text, "secondColumnSubheading")) {
          type = TableStyleType._tst_secondColumnSubheading;
        } else 
        if (ArchiveCodec.equalsText(text, "thirdColumnSubheading")) {
          type = TableStyleType._tst_thirdColumnSubheading;
        } else 
        if (ArchiveCodec.equalsText(text, "firstRowSubheading")) {
          type = TableStyleType._tst_firstRowSubheading;
        } else 
        if (ArchiveCodec.equalsText(text, "secondRowSubheading")) {
          type = TableStyleType._tst_secondRowSubheading;
        } else 
        if (ArchiveCodec.equalsText(text, "thirdRowSubheading")) {
          type = TableStyleType._tst_thirdRowSubheading;
        } else 
        if (ArchiveCodec.equalsText(text, "pageFieldLabels")) {
          type = TableStyleType._tst_pageFieldLabels;
        } else 
        if (ArchiveCodec.equalsText(text, "pageFieldValues")) {
          type = TableStyleType._tst_pageFieldValues;
        }
      }
      // Only the enum value is kept, so the attribute text is released once matching is done.
      if ((text) != null) text.release();
    }
  }
  public int getDxfId() {
    // The first getter called does the parsing; later calls to any getter only return the fields.
    load();
    return dxfId;
  }
  public int getSize() {
    load();
    return size;
  }
  public TableStyleType getType() {
    load();
    return type;
  }
  @Override
  public void dispose() {
  }
}
