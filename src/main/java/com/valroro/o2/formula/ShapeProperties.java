/*
 * Builds a ShapeProperties by walking the element's attribute and child lists directly. Only
 * bwMode is read from the attributes. Each of fifteen recognised a-prefixed children is built by
 * its own factory, given the same style holder, and stored in the matching field. No
 * parseAttribute or parseChildElement override exists here, so the superclass never sees these
 * names. dispose releases each field that was set and nulls it.
 */
package com.valroro.o2.formula;

class ShapeProperties extends StructureWrapper {
  public com.valroro.text.MutableString bwMode = null;
  public SeriesParser blipFill = null;
  public SeriesParser customGeometry = null;
  public SeriesParser effectDag = null;
  public SeriesParser effectList = null;
  public ExtensionList extensions = null;
  public SeriesParser gradientFill = null;
  public SeriesParser groupFill = null;
  public SeriesParser line = null;
  public SeriesParser noFill = null;
  public SeriesParser patternFill = null;
  public SeriesParser presetGeometry = null;
  public SeriesParser scene3d = null;
  /**
   * Typed EmptySoftEdge to hold what EmptySoftEdge.create returns, unlike the SeriesParser fields
   * around it.
   */
  public EmptySoftEdge solidFill = null;
  public SeriesParser shape3d = null;
  public SeriesParser transform = null;
  
  public ShapeProperties(com.valroro.datetime.Element owner) {
    super(owner);
    this.bwMode = null;
    this.blipFill = null;
    this.customGeometry = null;
    this.effectDag = null;
    this.effectList = null;
    this.extensions = null;
    this.gradientFill = null;
    this.groupFill = null;
    this.line = null;
    this.noFill = null;
    this.patternFill = null;
    this.presetGeometry = null;
    this.scene3d = null;
    this.solidFill = null;
    this.shape3d = null;
    this.transform = null;
  }
  
  // Reads attributes and children directly instead of going through the generic parse;
  // unknown attributes and children are skipped.
  public static ShapeProperties parse(com.valroro.datetime.Element owner, StyleHolder styles) {
    ShapeProperties result = new ShapeProperties(owner);
    
    // The attribute list is read by index from 0 to countItems - 1; with no attributes the count
    // is zero and the loop body never runs.
    com.valroro.text.ArrayValue attributes = owner.getAttributes();
    int attributeCount = com.valroro.datetime.ArchiveCodec.countItems(attributes);
    for (int i = 0; i < attributeCount; i += 1) {
      // Each item is cast to TextValue, so the attribute list must hold only TextValue entries or
      // a ClassCastException follows.
      com.valroro.datetime.TextValue attribute = (com.valroro.datetime.TextValue) com.valroro.datetime.ArchiveCodec.itemAt2(attributes, i);
      // If bwMode appears more than once, the later value overwrites the field.
      if (attribute.matchesName("bwMode")) {
        result.bwMode = attribute.getValue(true);
      }
    }
    
    com.valroro.text.NodeList children = owner.getChildren();
    // children is cast to ArrayValue for countItems, while itemAt2 takes it as is.
    int childCount = com.valroro.datetime.ArchiveCodec.countItems((com.valroro.text.ArrayValue) children);
    for (int i = 0; i < childCount; i += 1) {
      // Each child is cast to Element here and to PathPattern for name matching, so a child that
      // is not both throws ClassCastException.
      com.valroro.datetime.Element child = (com.valroro.datetime.Element) com.valroro.datetime.ArchiveCodec.itemAt2(children, i);
      // Child names are matched with the a prefix in a single else-if chain, so at most one branch
      // runs per child, and an unlisted name falls through with no effect.
      if (((com.valroro.datetime.PathPattern) child).equalsName("a:blipFill")) {
        result.blipFill = BlipFill2.create(child, styles);
      } else if (((com.valroro.datetime.PathPattern) child).equalsName("a:custGeom")) {
        result.customGeometry = AlphaEffect2.parse(child, styles);
      } else if (((com.valroro.datetime.PathPattern) child).equalsName("a:effectDag")) {
        result.effectDag = TileFill.create(child, styles);
      } else if (((com.valroro.datetime.PathPattern) child).equalsName("a:effectLst")) {
        result.effectList = EffectList.create(child, styles);
      } else if (((com.valroro.datetime.PathPattern) child).equalsName("a:extLst")) {
        result.extensions = ExtensionList.parse(child, styles);
      } else if (((com.valroro.datetime.PathPattern) child).equalsName("a:gradFill")) {
        result.gradientFill = GradientFillProps.create(child, styles);
      } else if (((com.valroro.datetime.PathPattern) child).equalsName("a:grpFill")) {
        result.groupFill = InnerShadow.create(child, styles);
      } else if (((com.valroro.datetime.PathPattern) child).equalsName("a:ln")) {
        // Each factory receives the child element and the caller's style holder; a second a:ln, or
        // any repeated child, replaces the earlier field value.
        result.line = LineElement.parse(child, styles);
      } else if (((com.valroro.datetime.PathPattern) child).equalsName("a:noFill")) {
        result.noFill = EmptyEffect.create(child, styles);
      } else if (((com.valroro.datetime.PathPattern) child).equalsName("a:pattFill")) {
        result.patternFill = PatternFill2.create(child, styles);
      } else if (((com.valroro.datetime.PathPattern) child).equalsName("a:prstGeom")) {
        result.presetGeometry = TintEffect.parse(child, styles);
      } else if (((com.valroro.datetime.PathPattern) child).equalsName("a:scene3d")) {
        result.scene3d = Scene3D.create(child, styles);
      } else if (((com.valroro.datetime.PathPattern) child).equalsName("a:solidFill")) {
        result.solidFill = EmptySoftEdge.create(child, styles);
      } else if (((com.valroro.datetime.PathPattern) child).equalsName("a:sp3d")) {
        result.shape3d = Shape3D.create(child, styles);
      } else if (((com.valroro.datetime.PathPattern) child).equalsName("a:xfrm")) {
        result.transform = BasicGroupTransform.create(child, styles);
      }
    }
    
    // The result is returned even when nothing matched, with every field left null.
    return result;
  }
  
  @Override
  public void dispose() {
    // Release order follows field declaration order; each field is null-checked because only
    // matched children were built.
    if (this.bwMode != null) {
      this.bwMode.release();
      this.bwMode = null;
    }
    if (this.blipFill != null) {
      this.blipFill.release();
      this.blipFill = null;
    }
    if (this.customGeometry != null) {
      this.customGeometry.release();
      this.customGeometry = null;
    }
    if (this.effectDag != null) {
      this.effectDag.release();
      this.effectDag = null;
    }
    if (this.effectList != null) {
      this.effectList.release();
      this.effectList = null;
    }
    if (this.extensions != null) {
      this.extensions.release();
      this.extensions = null;
    }
    if (this.gradientFill != null) {
      this.gradientFill.release();
      this.gradientFill = null;
    }
    if (this.groupFill != null) {
      this.groupFill.release();
      this.groupFill = null;
    }
    if (this.line != null) {
      this.line.release();
      this.line = null;
    }
    if (this.noFill != null) {
      this.noFill.release();
      this.noFill = null;
    }
    if (this.patternFill != null) {
      this.patternFill.release();
      this.patternFill = null;
    }
    if (this.presetGeometry != null) {
      this.presetGeometry.release();
      this.presetGeometry = null;
    }
    if (this.scene3d != null) {
      this.scene3d.release();
      this.scene3d = null;
    }
    if (this.solidFill != null) {
      this.solidFill.release();
      this.solidFill = null;
    }
    if (this.shape3d != null) {
      this.shape3d.release();
      this.shape3d = null;
    }
    if (this.transform != null) {
      this.transform.release();
      this.transform = null;
    }
  }
  
}
