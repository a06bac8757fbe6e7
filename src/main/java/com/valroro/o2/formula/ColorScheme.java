/*
 * Wraps one parsed dgm color-scheme element. The static parse builds an instance over the element
 * and runs the inherited parse with the style holder. The two overrides pick out the name
 * attribute and seven known child lists, parse each with its own type and keep it in a field. Any
 * other attribute or child is handed to the superclass, whose boolean result is passed back.
 * dispose releases every field that was set and nulls it, so a second call finds nothing left to
 * release.
 */
package com.valroro.o2.formula;

class ColorScheme extends StructureWrapper {
  /**
   * Each field stays null until its attribute or child is met, so any of them may still be null
   * after parsing.
   */
  public com.valroro.text.MutableString name = null;
  public PresentationPoint effectColors = null;
  public ExtensionList extensions = null;
  public ShapeGroup fillColors = null;
  public LineColorList lineColors = null;
  public ExtensionPropsA textEffectColors = null;
  public ExtensionPropsB textFillColors = null;
  public ExtensionPropsC textLineColors = null;
  
  public ColorScheme(com.valroro.datetime.Element owner) {
    super(owner);
    this.name = null;
    this.effectColors = null;
    this.extensions = null;
    this.fillColors = null;
    this.lineColors = null;
    this.textEffectColors = null;
    this.textFillColors = null;
    this.textLineColors = null;
  }
  
  public static ColorScheme parse(com.valroro.datetime.Element deferred, StyleHolder styles) {
    ColorScheme result = new ColorScheme(deferred);
    result.parse(styles);
    return result;
  }
  
  @Override
  public boolean parseAttribute(com.valroro.datetime.TextValue deferred, StyleHolder context) {
    // Starts true because every named branch is a match; only the superclass call can make the
    // result false.
    boolean result = true;
    if (deferred.matchesName("name")) {
      this.name = deferred.getValue(true);
    } else {
      result = super.parseAttribute(deferred, context);
    }
    return result;
  }
  
  @Override
  public boolean parseChildElement(com.valroro.datetime.Element deferred, StyleHolder reference) {
    boolean matched = true;
    // Child names are compared with their dgm prefix; if one name occurs twice, the field holds
    // the object parsed from the later element.
    if (((com.valroro.datetime.PathPattern) deferred).equalsName("dgm:effectClrLst")) {
      this.effectColors = PresentationPoint.parse(deferred, reference);
    } else if (((com.valroro.datetime.PathPattern) deferred).equalsName("dgm:extLst")) {
      this.extensions = ExtensionList.parse(deferred, reference);
    } else if (((com.valroro.datetime.PathPattern) deferred).equalsName("dgm:fillClrLst")) {
      this.fillColors = ShapeGroup.parse(deferred, reference);
    } else if (((com.valroro.datetime.PathPattern) deferred).equalsName("dgm:linClrLst")) {
      this.lineColors = LineColorList.parse(deferred, reference);
    } else if (((com.valroro.datetime.PathPattern) deferred).equalsName("dgm:txEffectClrLst")) {
      this.textEffectColors = ExtensionPropsA.parse(deferred, reference);
    } else if (((com.valroro.datetime.PathPattern) deferred).equalsName("dgm:txFillClrLst")) {
      this.textFillColors = ExtensionPropsB.parse(deferred, reference);
    } else if (((com.valroro.datetime.PathPattern) deferred).equalsName("dgm:txLinClrLst")) {
      this.textLineColors = ExtensionPropsC.parse(deferred, reference);
    } else {
      matched = super.parseChildElement(deferred, reference);
    }
    return matched;
  }
  
  @Override
  public void dispose() {
    // Each field is checked before release because parts absent from the element were never
    // created.
    if (this.name != null) {
      this.name.release();
      this.name = null;
    }
    if (this.effectColors != null) {
      this.effectColors.release();
      this.effectColors = null;
    }
    if (this.extensions != null) {
      this.extensions.release();
      this.extensions = null;
    }
    if (this.fillColors != null) {
      this.fillColors.release();
      this.fillColors = null;
    }
    if (this.lineColors != null) {
      this.lineColors.release();
      this.lineColors = null;
    }
    if (this.textEffectColors != null) {
      this.textEffectColors.release();
      this.textEffectColors = null;
    }
    if (this.textFillColors != null) {
      this.textFillColors.release();
      this.textFillColors = null;
    }
    if (this.textLineColors != null) {
      this.textLineColors.release();
      this.textLineColors = null;
    }
  }
  
}
