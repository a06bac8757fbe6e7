/*
 * Parses an element with an optional useDef attribute and an optional dgm:dataModel child into two
 * fields, falling back to the superclass for every other attribute or child; dispose releases and
 * clears both fields when set.
 */
package com.valroro.o2.formula;

class DiagramDataRef extends StructureWrapper {
  public com.valroro.text.MutableString useDefault = null;
  public DataModel dataModel = null;
  
  public DiagramDataRef(com.valroro.datetime.Element owner) {
    super(owner);
    this.useDefault = null;
    this.dataModel = null;
  }
  
  public static DiagramDataRef parse(com.valroro.datetime.Element owner, StyleHolder context) {
    DiagramDataRef result = new DiagramDataRef(owner);
    result.parse(context);
    return result;
  }
  
  @Override
  public boolean parseAttribute(com.valroro.datetime.TextValue attribute, StyleHolder styles) {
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
  public boolean parseChildElement(com.valroro.datetime.Element element, StyleHolder context) {
    // The flag is set only on a match, so the method reports false when neither this class nor the
    // superclass handles the child.
    boolean matches = false;
    if (((com.valroro.datetime.PathPattern) element).equalsName("dgm:dataModel")) {
      // Null goes in as the first argument to DataModel.parse; the element and context follow.
      this.dataModel = DataModel.parse(null, element, context);
      matches = true;
    } else {
      matches = super.parseChildElement(element, context);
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
