/*
 * Builds a layout definition from an XmlDeclaration. load takes the declaration's standaloneAttrs
 * as the element to parse and runs the inherited parse, so that element's attributes and children
 * arrive at the overrides below. Single children go into fields, while dgm:desc, dgm:styleLbl and
 * dgm:title may repeat and are appended to lists prepared in the constructor. dispose releases the
 * declaration, the strings, each list's entries and then the lists themselves.
 */
package com.valroro.o2.formula;

class DiagramLayoutDef extends StructureWrapper {
  /**
   * The declaration passed to load; dispose releases it along with the parsed parts.
   */
  public com.valroro.datetime.XmlDeclaration owner = null;
  public com.valroro.text.MutableString minVersion = null;
  public com.valroro.text.MutableString uniqueId = null;
  public CategoryList2 categories = null;
  public com.valroro.text.NodeList descriptions = null;
  public ExtensionList extensions = null;
  public SceneProperties scene3d = null;
  public com.valroro.text.NodeList styleLabels = null;
  public com.valroro.text.NodeList titles = null;
  
  public DiagramLayoutDef(com.valroro.datetime.XmlDeclaration owner, com.valroro.datetime.Element deferred) {
    super(deferred);
    this.owner = owner;
    this.minVersion = null;
    this.uniqueId = null;
    this.categories = null;
    // The three repeatable lists start from ArchiveCodec.getDefaultState() rather than null, since
    // parseChildElement appends to them without a null check.
    this.descriptions = com.valroro.datetime.ArchiveCodec.getDefaultState();
    this.extensions = null;
    this.scene3d = null;
    this.styleLabels = com.valroro.datetime.ArchiveCodec.getDefaultState();
    this.titles = com.valroro.datetime.ArchiveCodec.getDefaultState();
  }
  
  public static DiagramLayoutDef load(com.valroro.datetime.XmlDeclaration owner, StyleHolder styles) {
    DiagramLayoutDef result = null;
    
    // A null declaration yields null and nothing is parsed.
    if (owner != null) {
      
      // The element wrapped is the declaration's standaloneAttrs, not the declaration itself.
      result = new DiagramLayoutDef(owner, owner.standaloneAttrs);
      
      result.parse(styles);
    }
    
    return result;
  }
  
  @Override
  public boolean parseAttribute(com.valroro.datetime.TextValue deferred, StyleHolder context) {
    boolean result = true;
    // The two namespace declarations leave the result true, so they count as handled and never
    // reach the superclass.
    if (deferred.matchesName("xmlns:dgm")) {
      // namespace declaration is accepted without being stored
    } else if (deferred.matchesName("xmlns:a")) {
      // namespace declaration is accepted without being stored
    } else if (deferred.matchesName("minVer")) {
      this.minVersion = deferred.getValue(true);
    } else if (deferred.matchesName("uniqueId")) {
      this.uniqueId = deferred.getValue(true);
    } else {
      result = super.parseAttribute(deferred, context);
    }
    return result;
  }
  
  @Override
  public boolean parseChildElement(com.valroro.datetime.Element deferred, StyleHolder reference) {
    boolean matched = true;
    if (((com.valroro.datetime.PathPattern) deferred).equalsName("dgm:catLst")) {
      this.categories = CategoryList2.parse(deferred, reference);
    } else if (((com.valroro.datetime.PathPattern) deferred).equalsName("dgm:desc")) {
      // Each dgm:desc is parsed and appended in the order met, so several descriptions are kept
      // rather than overwritten; dgm:styleLbl and dgm:title below follow the same pattern.
      LocalizedText value = LocalizedText.parse(deferred, reference);
      com.valroro.datetime.ArchiveCodec.appendItem(this.descriptions, value, false);
    } else if (((com.valroro.datetime.PathPattern) deferred).equalsName("dgm:extLst")) {
      this.extensions = ExtensionList.parse(deferred, reference);
    } else if (((com.valroro.datetime.PathPattern) deferred).equalsName("dgm:scene3d")) {
      this.scene3d = SceneProperties.parse(deferred, reference);
    } else if (((com.valroro.datetime.PathPattern) deferred).equalsName("dgm:styleLbl")) {
      DiagramShape value = DiagramShape.parse(deferred, reference);
      com.valroro.datetime.ArchiveCodec.appendItem(this.styleLabels, value, false);
    } else if (((com.valroro.datetime.PathPattern) deferred).equalsName("dgm:title")) {
      LangValue value = LangValue.parse(deferred, reference);
      com.valroro.datetime.ArchiveCodec.appendItem(this.titles, value, false);
    } else {
      matched = super.parseChildElement(deferred, reference);
    }
    return matched;
  }
  
  @Override
  public void dispose() {
    if (this.owner != null) {
      this.owner.release();
      this.owner = null;
    }
    if (this.minVersion != null) {
      this.minVersion.release();
      this.minVersion = null;
    }
    if (this.uniqueId != null) {
      this.uniqueId.release();
      this.uniqueId = null;
    }
    if (this.categories != null) {
      this.categories.release();
      this.categories = null;
    }
    // Entries are released before the list that holds them, while the list reference is still set.
    com.valroro.datetime.ArchiveCodec.releaseChildren(this.descriptions);
    if (this.descriptions != null) {
      this.descriptions.release();
      this.descriptions = null;
    }
    if (this.extensions != null) {
      this.extensions.release();
      this.extensions = null;
    }
    if (this.scene3d != null) {
      this.scene3d.release();
      this.scene3d = null;
    }
    com.valroro.datetime.ArchiveCodec.releaseChildren(this.styleLabels);
    if (this.styleLabels != null) {
      this.styleLabels.release();
      this.styleLabels = null;
    }
    com.valroro.datetime.ArchiveCodec.releaseChildren(this.titles);
    if (this.titles != null) {
      this.titles.release();
      this.titles = null;
    }
  }
}
