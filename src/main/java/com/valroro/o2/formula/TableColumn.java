/*
 * Holds the settings of one table column, either read from a tableColumn element or supplied
 * directly as values. The element constructor clears the fields and calls init. init reads the
 * name, style names, numeric ids and totals-row function from attributes, and builds the filter
 * over the element's ref attribute. When an element exists, the formula getters read its children
 * on every call; otherwise they return the stored strings. dispose releases every string field and
 * the filter, but not the element.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.o2.formula.SheetEnums.TotalsRowFunction;
import com.valroro.datetime.Element;
import com.valroro.datetime.ArchiveCodec;

class TableColumn extends BaseValue {
  /**
   * Null for value-built columns. Table2 reads this field directly to attach or detach the
   * column's XML.
   */
  public Element element = null;
  protected MutableString name = null;
  protected SheetRef filter = null;
  protected MutableString dataStyle = null;
  /**
   * Each of the DxfId fields, like id and queryTableFieldId, reads as 0 when its attribute is
   * missing.
   */
  protected int dataDxfId = 0;
  protected MutableString headerStyle = null;
  protected int headerDxfId = 0;
  protected int id = 0;
  protected int queryTableFieldId = 0;
  protected MutableString totalsStyle = null;
  protected int totalsDxfId = 0;
  protected TotalsRowFunction totalsFunction = TotalsRowFunction._trft_none;
  protected MutableString totalsLabel = null;
  protected MutableString uniqueName = null;
  /**
   * Set only by the value constructor and setColumnIndex; element-built columns keep 0.
   */
  protected int columnIndex = 0;
  protected MutableString totalsFormula = null;
  protected MutableString calculatedFormula = null;
  /**
   * A column of an engine table (FormulaResult) at columnIndex, counted from the table's first
   * column; built from values, so it has no element. The strings are taken over.
   */
  public TableColumn(int columnIndex, MutableString uniqueName, MutableString name, MutableString totalsLabel,
      MutableString totalsFormula, MutableString calculatedFormula, MutableString headerStyle, MutableString dataStyle) {
    this.columnIndex=columnIndex;
    this.uniqueName=uniqueName;
    this.name=name;
    this.totalsLabel=totalsLabel;
    this.totalsFormula=totalsFormula;
    this.calculatedFormula=calculatedFormula;
    this.headerStyle=headerStyle;
    this.dataStyle=dataStyle;
  }
  public TableColumn(Element element) {
    this.element=element;
    this.name=null;
    this.filter=null;
    this.dataStyle=null;
    this.dataDxfId=0;
    this.headerStyle=null;
    this.headerDxfId=0;
    this.id=0;
    this.queryTableFieldId=0;
    this.totalsStyle=null;
    this.totalsDxfId=0;
    this.totalsFunction=TotalsRowFunction._trft_none;
    this.totalsLabel=null;
    this.uniqueName=null;
    // init runs only after element is set, since every read below goes through it.
    this.init();
  }
  public void init() {
    Element insertAt;
    MutableString text;
    insertAt = element.getChild("totalsRowFormulaTag", 0);
    if ((insertAt) != null) {
      filter = new SheetRef(insertAt);
    }
    name = element.getAttributeValue("name");
    if ((filter) != null) filter.release();
    // The filter kept is the SheetRef over this element's ref attribute. Table2.moveRange
    // refreshes it when the table's range changes.
    filter = new SheetRef(element, new MutableString("ref"));
    dataStyle = element.getAttributeValue("dataCellStyle");
    dataDxfId = XmlAttributes.getIntAttribute(element, "dataDxfId", 0);
    headerStyle = element.getAttributeValue("headerRowCellStyle");
    headerDxfId = XmlAttributes.getIntAttribute(element, "headerRowDxfId", 0);
    id = XmlAttributes.getIntAttribute(element, "id", 0);
    queryTableFieldId = XmlAttributes.getIntAttribute(element, "queryTableFieldId", 0);
    totalsStyle = element.getAttributeValue("totalsRowCellStyle");
    totalsDxfId = XmlAttributes.getIntAttribute(element, "totalsRowDxfId", 0);
    text = element.getAttributeValue("totalsRowFunction");
    // A known function name maps to its enum value. A missing or unrecognised value leaves
    // totalsFunction as it was, which after the element constructor is _trft_none.
    if ((text) != null) {
      if (ArchiveCodec.equalsText(text, "none")) {
        totalsFunction = TotalsRowFunction._trft_none;
      } else 
      if (ArchiveCodec.equalsText(text, "sum")) {
        totalsFunction = TotalsRowFunction._trft_sum;
      } else 
      if (ArchiveCodec.equalsText(text, "min")) {
        totalsFunction = TotalsRowFunction._trft_min;
      } else 
      if (ArchiveCodec.equalsText(text, "max")) {
        totalsFunction = TotalsRowFunction._trft_max;
      } else 
      if (ArchiveCodec.equalsText(text, "average")) {
        totalsFunction = TotalsRowFunction._trft_average;
      } else 
      if (ArchiveCodec.equalsText(text, "count")) {
        totalsFunction = TotalsRowFunction._trft_count;
      } else 
      if (ArchiveCodec.equalsText(text, "countNums")) {
        totalsFunction = TotalsRowFunction._trft_countNums;
      } else 
      if (ArchiveCodec.equalsText(text, "stdDev")) {
        totalsFunction = TotalsRowFunction._trft_stdDev;
      } else 
      if (ArchiveCodec.equalsText(text, "var")) {
        totalsFunction = TotalsRowFunction._trft_var;
      } else 
      if (ArchiveCodec.equalsText(text, "custom")) {
        totalsFunction = TotalsRowFunction._trft_custom;
      }
    }
    // The attribute text is needed only for matching, so it is released here and not kept.
    if ((text) != null) text.release();
    totalsLabel = element.getAttributeValue("totalsRowLabel");
    uniqueName = element.getAttributeValue("uniqueName");
  }
  public MutableString getName() { return name; }
  public SheetRef getFilter() { return filter; }
  public MutableString getUniqueName() { return uniqueName; }
  public MutableString getTotalsLabel() { return totalsLabel; }
  public MutableString getHeaderStyleName() { return headerStyle; }
  public MutableString getDataStyleName() { return dataStyle; }
  public int getColumnIndex() { return columnIndex; }
  public void setColumnIndex(int columnIndex) { this.columnIndex=columnIndex; }
  /** The text of the totalsRowFormula child, or null without one. */
  public MutableString getTotalsFormula() {
    // A value-built column has no element, so the formula given to its constructor is returned as
    // is.
    if (element == null) return totalsFormula;
    Element child = element.getChild("totalsRowFormula", 0);
    // The child is looked up on every call, so the result follows the current XML rather than a
    // value read by init.
    return child != null ? child.getValue(true) : null;
  }
  /** The text of the calculatedColumnFormula child, or null without one. */
  public MutableString getCalculatedFormula() {
    // As with the totals formula, value-built columns return the stored string, and element-built
    // ones read the child each time.
    if (element == null) return calculatedFormula;
    Element child = element.getChild("calculatedColumnFormula", 0);
    return child != null ? child.getValue(true) : null;
  }
  @Override
  public void dispose() {
    // The element is not released here; only the strings and the filter are.
    if ((name) != null) { name.release(); name=null; }
    if ((filter) != null) { filter.release(); filter=null; }
    if ((dataStyle) != null) { dataStyle.release(); dataStyle=null; }
    if ((headerStyle) != null) { headerStyle.release(); headerStyle=null; }
    if ((totalsStyle) != null) { totalsStyle.release(); totalsStyle=null; }
    if ((uniqueName) != null) { uniqueName.release(); uniqueName=null; }
    if ((totalsLabel) != null) { totalsLabel.release(); totalsLabel=null; }
    if ((totalsFormula) != null) { totalsFormula.release(); totalsFormula=null; }
    if ((calculatedFormula) != null) { calculatedFormula.release(); calculatedFormula=null; }
  }
}
