/*
 * Holds a reference element that may carry a useDef attribute and a dgm:dataModel child. The
 * static parse runs the inherited parse, the overrides fill the two fields and send other names to
 * the superclass, and dispose releases whatever was filled.
 */
package com.valroro.o2.formula;

class DiagramDataModelRef extends StructureWrapper {
  public com.valroro.text.MutableString useDefault = null;
  public DataModel dataModel = null;
  
  public DiagramDataModelRef(com.valroro.datetime.Element owner) {
    super(owner);
    this.useDefault = null;
    this.dataModel = null;
  }
  
  public static DiagramDataModelRef parse(com.valroro.datetime.Element deferred, StyleHolder styles) {
    DiagramDataModelRef o = new DiagramDataModelRef(deferred);
    o.parse(styles);
    return o;
  }
  
  @Override
  public boolean parseAttribute(com.valroro.datetime.TextValue attribute, StyleHolder styles) {
    // Stays false unless useDef matches here or the superclass reports a match.
    boolean matches = false;
    if (attribute.matchesName("useDef")) {
      this.useDefault = attribute.getValue(true);
      matches = true;
    } else {
      matches = super.parseAttribute(attribute, styles);
    }
    return matches;
  }
  
  @Override
  public boolean parseChildElement(com.valroro.datetime.Element element, StyleHolder styles) {
    boolean matches = false;
    if (((com.valroro.datetime.PathPattern) element).equalsName("dgm:dataModel")) {
      // The data model is parsed with null as its first argument, then the element and the same
      // style holder.
      this.dataModel = DataModel.parse(null, element, styles);
      matches = true;
    } else {
      matches = super.parseChildElement(element, styles);
    }
    return matches;
  }
  
  @Override
  public void dispose() {
    if (this.useDefault != null) {
      this.useDefault.release();
      this.useDefault = null;
    }
    if (this.dataModel != null) {
      this.dataModel.release();
      this.dataModel = null;
    }
  }
  
}
