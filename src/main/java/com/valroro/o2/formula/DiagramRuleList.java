/*
 * Collects every dgm:rule child of an element into one list, parsing each as a DiagramRule and
 * appending it in document order. Other children go to the superclass, and dispose releases each
 * rule before the list.
 */
package com.valroro.o2.formula;

class DiagramRuleList extends StructureWrapper {
  public com.valroro.text.NodeList layoutRules = null;
  
  public DiagramRuleList(com.valroro.datetime.Element owner) {
    super(owner);
    // The list is created up front so the first appendItem call has a list to add to.
    layoutRules = com.valroro.datetime.ArchiveCodec.getDefaultState();
  }
  
  public static DiagramRuleList parse(com.valroro.datetime.Element owner, StyleHolder context) {
    DiagramRuleList result = new DiagramRuleList(owner);
    result.parse(context);
    return result;
  }
  
  @Override
  public boolean parseChildElement(com.valroro.datetime.Element element, StyleHolder context) {
    boolean matches = false;
    if (((com.valroro.datetime.PathPattern) element).equalsName("dgm:rule")) {
      DiagramRule value = DiagramRule.parse(element, context);
      com.valroro.datetime.ArchiveCodec.appendItem(this.layoutRules, value, false);
      matches = true;
    } else {
      matches = super.parseChildElement(element, context);
    }
    return matches;
  }
  
  @Override
  public void dispose() {
    com.valroro.datetime.ArchiveCodec.releaseChildren(layoutRules);
    if (this.layoutRules != null) {
      this.layoutRules.release();
      this.layoutRules = null;
    }
  }
}
