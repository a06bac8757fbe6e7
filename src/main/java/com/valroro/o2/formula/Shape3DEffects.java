/*
 * Reads a 3D shape-effect element. Four attributes (contourW, extrusionH, prstMaterial, z) are
 * stored as strings, four a-prefixed children are wrapped as SeriesParser objects, and a:extLst is
 * parsed into an ExtensionList. The static parse runs the inherited parse with the context, and
 * any name not listed is handed to the superclass. dispose releases and clears every field that
 * was set, in declaration order.
 */
package com.valroro.o2.formula;

class Shape3DEffects extends StructureWrapper {
  /**
   * Attribute values stay as strings; widths, heights and z are not converted to numbers here.
   */
  public com.valroro.text.MutableString contourWidth = null;
  public com.valroro.text.MutableString extrusionHeight = null;
  public com.valroro.text.MutableString presetMaterial = null;
  public com.valroro.text.MutableString z = null;
  public SeriesParser bevelBottom = null;
  public SeriesParser bevelTop = null;
  public SeriesParser contourColor = null;
  public ExtensionList extensions = null;
  public SeriesParser extrusionColor = null;
  
  public Shape3DEffects(com.valroro.datetime.Element owner) {
    super(owner);
    this.contourWidth = null;
    this.extrusionHeight = null;
    this.presetMaterial = null;
    this.z = null;
    this.bevelBottom = null;
    this.bevelTop = null;
    this.contourColor = null;
    this.extensions = null;
    this.extrusionColor = null;
  }
  
  public static Shape3DEffects parse(com.valroro.datetime.Element owner, StyleHolder context) {
    Shape3DEffects result = new Shape3DEffects(owner);
    result.parse(context);
    return result;
  }
  
  @Override
  public boolean parseAttribute(com.valroro.datetime.TextValue deferred, StyleHolder context) {
    // True by default because each named branch is a match; only the superclass fallback can
    // return false.
    boolean result = true;
    if (deferred.matchesName("contourW")) {
      this.contourWidth = deferred.getValue(true);
    } else if (deferred.matchesName("extrusionH")) {
      this.extrusionHeight = deferred.getValue(true);
    } else if (deferred.matchesName("prstMaterial")) {
      this.presetMaterial = deferred.getValue(true);
    } else if (deferred.matchesName("z")) {
      // Attributes are matched without a prefix, while the children below need the a: prefix.
      this.z = deferred.getValue(true);
    } else {
      result = super.parseAttribute(deferred, context);
    }
    return result;
  }
  
  @Override
  public boolean parseChildElement(com.valroro.datetime.Element deferred, StyleHolder reference) {
    boolean matched = true;
    if (((com.valroro.datetime.PathPattern) deferred).equalsName("a:bevelB")) {
      // The bevel, contour color and extrusion color children are wrapped directly, with no
      // context passed and no parse call made here; a later child of the same name replaces the
      // earlier wrapper.
      this.bevelBottom = new SeriesParser(deferred);
    } else if (((com.valroro.datetime.PathPattern) deferred).equalsName("a:bevelT")) {
      this.bevelTop = new SeriesParser(deferred);
    } else if (((com.valroro.datetime.PathPattern) deferred).equalsName("a:contourClr")) {
      this.contourColor = new SeriesParser(deferred);
    } else if (((com.valroro.datetime.PathPattern) deferred).equalsName("a:extLst")) {
      this.extensions = ExtensionList.parse(deferred, reference);
    } else if (((com.valroro.datetime.PathPattern) deferred).equalsName("a:extrusionClr")) {
      this.extrusionColor = new SeriesParser(deferred);
    } else {
      matched = super.parseChildElement(deferred, reference);
    }
    return matched;
  }
  
  @Override
  public void dispose() {
    // Strings and wrappers alike are released through release() and set to null, so the object
    // holds no parts after dispose.
    if (this.contourWidth != null) {
      this.contourWidth.release();
      this.contourWidth = null;
    }
    if (this.extrusionHeight != null) {
      this.extrusionHeight.release();
      this.extrusionHeight = null;
    }
    if (this.presetMaterial != null) {
      this.presetMaterial.release();
      this.presetMaterial = null;
    }
    if (this.z != null) {
      this.z.release();
      this.z = null;
    }
    if (this.bevelBottom != null) {
      this.bevelBottom.release();
      this.bevelBottom = null;
    }
    if (this.bevelTop != null) {
      this.bevelTop.release();
      this.bevelTop = null;
    }
    if (this.contourColor != null) {
      this.contourColor.release();
      this.contourColor = null;
    }
    if (this.extensions != null) {
      this.extensions.release();
      this.extensions = null;
    }
    if (this.extrusionColor != null) {
      this.extrusionColor.release();
      this.extrusionColor = null;
    }
  }
  
}
