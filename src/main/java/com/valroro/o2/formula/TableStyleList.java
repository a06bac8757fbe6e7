/*
 * Describes one table style read from its section element. evaluate copies the name, the pivot and
 * table flags and the count attribute from evalCache, then wraps each tableStyleElement child. The
 * getters call ensureEvaluated before returning what evaluate fills.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.ArchiveCodec;

class TableStyleList extends FieldCondition {
  protected int count = 0;
  protected MutableString name = null;
  /**
   * pivot and table are true both before evaluation and when their attributes are absent.
   */
  protected boolean pivot = true;
  protected boolean table = true;
  protected NodeList styleElements = null;
  public TableStyleList(ElementNode section) {
    super(section);
    count=0;
    name=null;
    pivot=true;
    table=true;
    styleElements=null;
  }
  public MutableString getName() {
    ensureEvaluated();
    return name;
  }
  public ArrayValue getStyleElements() {
    ensureEvaluated();
    return styleElements;
  }
  @Override
  public void dispose() {
    if ((name) != null) { name.release(); name=null; }
    ArchiveCodec.releaseChildren(styleElements);
    if ((styleElements) != null) { styleElements.release(); styleElements=null; }
  }
  @Override
  public void evaluate() {
    Element element;
    int n, i_1;
    NodeList nodes_1;
    TableStyleElement style;
    name = evalCache.getAttributeValue("name");
    pivot = evalCache.getBooleanAttribute("pivot", true);
    table = evalCache.getBooleanAttribute("table", true);
    // count is taken from the attribute as stored and is not checked against the number of wrapped
    // children.
    count = XmlAttributes.getIntAttribute(evalCache, "count", 0);
    styleElements = ArchiveCodec.newList();
    nodes_1 = evalCache.getChildren();
    n=ArchiveCodec.countItems(nodes_1);
    i_1=0;
    do {
      if ((i_1 < n)==false) break;
      element = (Element)ArchiveCodec.itemAt2(nodes_1, i_1);
      // Children with any other name are skipped.
      if (((PathPattern)element).equalsName("tableStyleElement")) {
        style = new TableStyleElement(element);
        // Each style element is loaded right away, so its attributes are parsed here rather than
        // at first getter use.
        style.load();
        ArchiveCodec.appendItem(styleElements, style, false);
      }
      ++ i_1;
    } while (true);
  }
}
