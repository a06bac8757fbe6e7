package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

/**
 * Reads a w:trPr element. The caller sets element and then calls initialize (or read).
 */
class RowPropertiesReader extends BidiProperty {

  public Element element;

  public RowPropertiesReader(Element element) {
    this.element = element;
  }

  public void read(boolean force) {
    initialize(force);
  }

  /** The w:cnfStyle value of the row (the table-conditional flags as a string of 0s and 1s), or null. */
  public MutableString getFlagsText() {
    return CellPropertiesReader.getFlagsText(this.element);
  }

  /**
   * The row settings of the w:trPr: its height, w:cantSplit and w:tblHeader (an on/off element is
   * on unless its w:val is 0, false or off). Null when there is no element.
   */
  public BorderProps getTableProps() {
    if (this.element == null)
      return null;
    BorderProps props = new BorderProps();
    MutableString prefix = this.element.getPrefix();
    props.height = RowHeightSpec.read(this.element.getChild(prefix, "trHeight", 0));
    props.cantSplit = isOn(this.element.getChild(prefix, "cantSplit", 0), prefix);
    props.header = isOn(this.element.getChild(prefix, "tblHeader", 0), prefix);
    if (prefix != null)
      prefix.free();
    return props;
  }

  private static boolean isOn(Element flag, MutableString prefix) {
    if (flag == null)
      return false;
    MutableString val = flag.getAttributeValue(prefix, "val");
    String text = val != null ? val.toString() : "";
    return !(text.equals("0") || text.equals("false") || text.equals("off"));
  }
}
