package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * One w:style element of the styles part. styleName is its w:styleId and nextStyleName the value
 * of its w:next child, both read when it is made; the type, name, base style and the pPr, rPr and
 * tblPr children are read from the element when asked for.
 */
public class NumberingDefinition2 extends BaseValue {

  public Element element;
  public MutableString styleName;
  public MutableString nextStyleName;
  public NumberingDoc numbering;
  public RunProperties runProperties;
  public TablePropertiesReader tableProperties;
  /** The styles part the style was added to (set by StylesPart.addStyle); base styles are looked up there. */
  public StylesPart table;

  public NumberingDefinition2(Element element) {
    this.element = element;
    this.styleName = element.getAttributeValue(element.getPrefix(), "styleId");
    this.nextStyleName = getChildValue("next");
    this.numbering = null;
    this.runProperties = null;
    this.tableProperties = null;
  }

  /** The val attribute of the first child with that name, or null when there is none. */
  private MutableString getChildValue(String name) {
    MutableString prefix = this.element.getPrefix();
    Element child = this.element.getChild(prefix, name, 0);
    return child != null ? child.getAttributeValue(prefix, "val") : null;
  }

  /**
   * The w:type attribute; a style without one is a paragraph style, as are unknown types.
   */
  public StyleEnums.StyleType getKind() {
    MutableString type = this.element.getAttributeValue(this.element.getPrefix(), "type");
    StyleEnums.StyleType kind = StyleEnums.StyleType._docx_style_paragraph;
    if (ArchiveCodec.equalsText(type, "character"))
      kind = StyleEnums.StyleType._docx_style_character;
    else if (ArchiveCodec.equalsText(type, "table"))
      kind = StyleEnums.StyleType._docx_style_table;
    else if (ArchiveCodec.equalsText(type, "numbering"))
      kind = StyleEnums.StyleType._docx_style_list;
    if (type != null)
      type.release();
    return kind;
  }

  /** The w:name child's value (the name shown to the user). */
  public MutableString getName() {
    return getChildValue("name");
  }

  public MutableString getBasedOn() {
    return getChildValue("basedOn");
  }

  public MutableString getNextStyleName() {
    return this.nextStyleName;
  }

  /** True for the default style of its type (w:default="1" or "true"). */
  public boolean isActive() {
    MutableString value = this.element.getAttributeValue(this.element.getPrefix(), "default");
    boolean active = ArchiveCodec.equalsText(value, "1") || ArchiveCodec.equalsText(value, "true");
    if (value != null)
      value.release();
    return active;
  }

  public NumberingDoc getNumbering() {
    return getProperties();
  }

  /** The w:pPr properties, or null when the style has none. */
  public NumberingDoc getProperties() {
    if (this.numbering == null) {
      Element pPr = this.element.getChild(this.element.getPrefix(), "pPr", 0);
      if (pPr != null) {
        this.numbering = new NumberingDoc(null);
        this.numbering.parent = pPr;
      }
    }
    return this.numbering;
  }

  /** The w:rPr properties, or null when the style has none. */
  public RunProperties getRunProperties() {
    if (this.runProperties == null) {
      Element rPr = this.element.getChild(this.element.getPrefix(), "rPr", 0);
      if (rPr != null) {
        this.runProperties = new RunProperties(null);
        this.runProperties.parent = rPr;
      }
    }
    return this.runProperties;
  }

  /** The w:tblPr properties, or null when the style has none. */
  public TablePropertiesReader getTableProperties() {
    if (this.tableProperties == null) {
      Element tblPr = this.element.getChild(this.element.getPrefix(), "tblPr", 0);
      if (tblPr != null) {
        this.tableProperties = new TablePropertiesReader(tblPr);
        this.tableProperties.initialize(false);
      }
    }
    return this.tableProperties;
  }

  @Override
  public void dealloc() {
    if (this.styleName != null) {
      this.styleName.release();
      this.styleName = null;
    }
    if (this.nextStyleName != null) {
      this.nextStyleName.release();
      this.nextStyleName = null;
    }
    if (this.numbering != null) {
      this.numbering.release();
      this.numbering = null;
    }
    if (this.runProperties != null) {
      this.runProperties.release();
      this.runProperties = null;
    }
    if (this.tableProperties != null) {
      this.tableProperties.release();
      this.tableProperties = null;
    }
  }
}
