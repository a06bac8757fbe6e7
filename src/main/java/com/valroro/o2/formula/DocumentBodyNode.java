/*
 * Lays out a text body that belongs to a DocumentEditor part. The autofit weight and inset come
 * from AttributeUtil.readAutofit, with defaults of 1.0 and 0.0. applyParagraph combines both with
 * the placeholder from properties and hands them to ShapeConverter.addTextBoxShape. Several
 * lookups fall back to the part: the layout root, the text body when the base class finds none,
 * and the first part as the null node. The body and typeface defaults are the fixed text "/word".
 */
package com.valroro.o2.formula;

class DocumentBodyNode extends ShapeLayout
{
  public DocumentEditor part;
        
  public DocumentBodyNode(DocumentEditor part) {
    this.part = part;
  }

  @Override
  public double defaultWeight(com.valroro.datetime.Element bodyNode, InheritedShapeProps properties) {
    // Stays 1.0 unless readAutofit changes it; the inset that readAutofit also reads is thrown
    // away here.
    com.valroro.text.MutableDouble weight = new com.valroro.text.MutableDouble(1.0);
    AttributeUtil.readAutofit(bodyNode, weight, new com.valroro.text.MutableDouble(0.0));
    return weight.getValue();
  }
  
  @Override
  public OpcPackage getLayoutRoot() {
    return this.part;
  }
  
  @Override
  public ColorScheme2 resolveTextBody() {
    ColorScheme2 content = super.resolveTextBody();
    // Falls back only when the base class returns null; a null cursor then gives null, and
    // otherwise the result of cursor.copy() is returned.
    return (content != null) ? content :
      // get the associated word part.
      (ColorScheme2)(this.part.cursor == null ? null : this.part.cursor.copy());
  }
                                   
  @Override
  public com.valroro.text.MutableString getNullBody() {
    return new com.valroro.text.MutableString("/word");
  }
  
  @Override
  public com.valroro.text.MutableString getTypefaceName() {
    com.valroro.text.MutableString typeface = super.getTypefaceName();
    // An empty typeface name from the base class is replaced by "/word", the same text getNullBody
    // returns.
    return com.valroro.datetime.ArchiveCodec.isEmptyString(typeface) ? com.valroro.datetime.ArchiveCodec.wrapString("/word", false, com.valroro.datetime.Constants.TriState._invalid_bool) : typeface;
  }            

  @Override
  public void release() {
    // nothing to do.
  }

  @Override
  public void applyShapeContext(DiagramShape2 source, com.valroro.datetime.Element bodyNode, InheritedShapeProps properties, final Bounds textBox) {
    ShapeBuilder.applyTransform(source, bodyNode, textBox);
  }
  
  @Override
  public com.valroro.datetime.Element getNullElement() {
    return null;
  }

  @Override
  public com.valroro.datetime.XmlDeclaration getNullNode() {
    return this.part.getFirstPart();
  }
                 
  @Override
  public void applyParagraph(TextParagraph group, InheritedShapeProps properties, final com.valroro.datetime.Element bodyNode, final com.valroro.datetime.Element remainingBounds, final com.valroro.datetime.Element boundsNode) {
    final com.valroro.datetime.Element textBounds = properties.getPlaceholder();
    // Each helper calls readAutofit on its own, so the autofit attributes are read twice: once for
    // the weight and once for the inset.
    double expand = defaultWeight(bodyNode, properties),
      inset = defaultOffset(bodyNode, properties);
    ShapeConverter.addTextBoxShape(group, this.part, bodyNode, textBounds, remainingBounds, boundsNode, expand, inset);
  }
           
  @Override
  public void applyShape(DiagramShape2 group, final com.valroro.datetime.Element bodyNode) {
    // nothing to do.
  }

  @Override
  public double defaultOffset(com.valroro.datetime.Element bodyNode, InheritedShapeProps properties) {
    // Same read as defaultWeight, but this one keeps the inset, which defaults to 0.0.
    com.valroro.text.MutableDouble weight = new com.valroro.text.MutableDouble(1.0);
    com.valroro.text.MutableDouble inset = new com.valroro.text.MutableDouble(0.0);
    AttributeUtil.readAutofit(bodyNode, weight, inset);
    return inset.getValue();
  }                             
             
  @Override
  public void applyCellValue(com.valroro.datetime.Element bodyNode, InheritedShapeProps properties, com.valroro.datetime.CellHolder orderedCell) {
    AttributeUtil.readAutofitHolder(bodyNode, orderedCell);
  }
                                                                       
}
