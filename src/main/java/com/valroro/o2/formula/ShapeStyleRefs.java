/*
 * Collects the four style-reference children of an element (a:effectRef, a:fillRef, a:fontRef,
 * a:lnRef) into fields, each wrapped in a SeriesParser. The static parse runs the inherited parse,
 * and other children go to the superclass. dispose releases whichever were set.
 */
package com.valroro.o2.formula;

class ShapeStyleRefs extends StructureWrapper {
  public SeriesParser effectRef = null;
  public SeriesParser fillRef = null;
  public SeriesParser fontRef = null;
  public SeriesParser lnRef = null;
  
  public ShapeStyleRefs(com.valroro.datetime.Element owner) {
    super(owner);
    this.effectRef = null;
    this.fillRef = null;
    this.fontRef = null;
    this.lnRef = null;
  }
  
  public static ShapeStyleRefs parse(com.valroro.datetime.Element owner, StyleHolder context) {
    ShapeStyleRefs result = new ShapeStyleRefs(owner);
    result.parse(context);
    return result;
  }
  
  @Override
  public boolean parseChildElement(com.valroro.datetime.Element deferred, StyleHolder reference) {
    // Starts true because each listed name is a match; only the superclass fallback can make the
    // result false.
    boolean matched = true;
    if (((com.valroro.datetime.PathPattern) deferred).equalsName("a:effectRef")) {
      // The reference is wrapped without a parse call, and the style holder is not used here.
      this.effectRef = new SeriesParser(deferred);
    } else if (((com.valroro.datetime.PathPattern) deferred).equalsName("a:fillRef")) {
      this.fillRef = new SeriesParser(deferred);
    } else if (((com.valroro.datetime.PathPattern) deferred).equalsName("a:fontRef")) {
      this.fontRef = new SeriesParser(deferred);
    } else if (((com.valroro.datetime.PathPattern) deferred).equalsName("a:lnRef")) {
      this.lnRef = new SeriesParser(deferred);
    } else {
      matched = super.parseChildElement(deferred, reference);
    }
    return matched;
  }
  
  @Override
  public void dispose() {
    // Null checks cover references that were absent from the element.
    if (this.effectRef != null) {
      this.effectRef.release();
      this.effectRef = null;
    }
    if (this.fillRef != null) {
      this.fillRef.release();
      this.fillRef = null;
    }
    if (this.fontRef != null) {
      this.fontRef.release();
      this.fontRef = null;
    }
    if (this.lnRef != null) {
      this.lnRef.release();
      this.lnRef = null;
    }
  }
  
}
