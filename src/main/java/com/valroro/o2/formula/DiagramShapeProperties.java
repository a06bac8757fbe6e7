/*
 * Reads a diagram shape-properties element: seven attributes are copied as strings into fields,
 * and the dgm:adjLst and dgm:extLst children are parsed into their own objects. The static parse
 * runs the inherited parse with the given context. Names this class does not know are passed to
 * the superclass, and its answer becomes the return value. dispose releases each set field and
 * clears it.
 */
package com.valroro.o2.formula;

class DiagramShapeProperties extends StructureWrapper {
  /**
   * Attribute values are kept as strings with no conversion here, so rotation, offsets and flags
   * must be interpreted by whoever reads them.
   */
  public com.valroro.text.MutableString blip = null;
  public com.valroro.text.MutableString blipPlaceholder = null;
  public com.valroro.text.MutableString hideGeometry = null;
  public com.valroro.text.MutableString linkTextEntry = null;
  public com.valroro.text.MutableString rotation = null;
  public com.valroro.text.MutableString type = null;
  public com.valroro.text.MutableString zOrderOffset = null;
  public AdjustList adjustList = null;
  public ExtensionList extensions = null;
  
  public DiagramShapeProperties(com.valroro.datetime.Element owner) {
    super(owner);
    this.blip = null;
    this.blipPlaceholder = null;
    this.hideGeometry = null;
    this.linkTextEntry = null;
    this.rotation = null;
    this.type = null;
    this.zOrderOffset = null;
    this.adjustList = null;
    this.extensions = null;
  }
  
  public static DiagramShapeProperties parse(com.valroro.datetime.Element owner, StyleHolder context) {
    DiagramShapeProperties result = new DiagramShapeProperties(owner);
    result.parse(context);
    return result;
  }
  
  @Override
  public boolean parseAttribute(com.valroro.datetime.TextValue deferred, StyleHolder context) {
    boolean result = true;
    // xmlns:r leaves the result true, so it is reported as handled; r:blip is then matched by its
    // full prefixed name.
    if (deferred.matchesName("xmlns:r")) {
      // namespace declaration is accepted without being stored
    } else if (deferred.matchesName("r:blip")) {
      this.blip = deferred.getValue(true);
    } else if (deferred.matchesName("blipPhldr")) {
      this.blipPlaceholder = deferred.getValue(true);
    } else if (deferred.matchesName("hideGeom")) {
      this.hideGeometry = deferred.getValue(true);
    } else if (deferred.matchesName("lkTxEntry")) {
      this.linkTextEntry = deferred.getValue(true);
    } else if (deferred.matchesName("rot")) {
      this.rotation = deferred.getValue(true);
    } else if (deferred.matchesName("type")) {
      this.type = deferred.getValue(true);
    } else if (deferred.matchesName("zOrderOff")) {
      this.zOrderOffset = deferred.getValue(true);
    } else {
      result = super.parseAttribute(deferred, context);
    }
    return result;
  }
  
  @Override
  public boolean parseChildElement(com.valroro.datetime.Element deferred, StyleHolder reference) {
    // Begins true, since each named branch is a match and only the fallback can report otherwise.
    boolean matched = true;
    // Child names carry the dgm prefix, while the attributes above are matched without a prefix,
    // except r:blip.
    if (((com.valroro.datetime.PathPattern) deferred).equalsName("dgm:adjLst")) {
      this.adjustList = AdjustList.parse(deferred, reference);
    } else if (((com.valroro.datetime.PathPattern) deferred).equalsName("dgm:extLst")) {
      this.extensions = ExtensionList.parse(deferred, reference);
    } else {
      matched = super.parseChildElement(deferred, reference);
    }
    return matched;
  }
  
  @Override
  public void dispose() {
    // Every field is optional, so each is null-checked before release and nulled afterwards, which
    // makes a repeated dispose do nothing.
    if (this.blip != null) {
      this.blip.release();
      this.blip = null;
    }
    if (this.blipPlaceholder != null) {
      this.blipPlaceholder.release();
      this.blipPlaceholder = null;
    }
    if (this.hideGeometry != null) {
      this.hideGeometry.release();
      this.hideGeometry = null;
    }
    if (this.linkTextEntry != null) {
      this.linkTextEntry.release();
      this.linkTextEntry = null;
    }
    if (this.rotation != null) {
      this.rotation.release();
      this.rotation = null;
    }
    if (this.type != null) {
      this.type.release();
      this.type = null;
    }
    if (this.zOrderOffset != null) {
      this.zOrderOffset.release();
      this.zOrderOffset = null;
    }
    if (this.adjustList != null) {
      this.adjustList.release();
      this.adjustList = null;
    }
    if (this.extensions != null) {
      this.extensions.release();
      this.extensions = null;
    }
  }
  
}
