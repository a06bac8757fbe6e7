package com.valroro.o2.formula;

import com.valroro.o2.formula.AnimationTypes.ValueKind;
import com.valroro.o2.formula.ParagraphStyles.ValueListener;
import com.valroro.o2.formula.TablePosition.HorzAlign;
import com.valroro.o2.formula.TablePosition.HorzRelative;
import com.valroro.o2.formula.TablePosition.VertAlign;
import com.valroro.o2.formula.TablePosition.VertRelative;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.o2.formula.datetime.ColorValue;
import com.valroro.datetime.Element;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;

// Turns run, table and document-level properties read from WordprocessingML into their
// character, border, table and container forms.
public class ShapeConverter extends ShapeBuilder {

  /**
   * Copies only the run properties that are present in src. Each BoolHolder is set by its getter
   * when the property exists, and the matching setter runs only then, so dest keeps its own value
   * for anything the run leaves out.
   */
  public static void applyRunProperties(RunProperties src, CharacterProps dest) {
    MutableString runFontName = src.getFontName();
    boolean minorThemeFont = src.isMinorTheme();
    boolean majorThemeFont = src.isMajorTheme();
    BoolHolder fontSizeOut = new BoolHolder(false);
    double fontSize = src.getFontSize(fontSizeOut);
    BoolHolder boolHolder = new BoolHolder(false);
    boolean boldOut = src.isBold(boolHolder);
    BoolHolder boolHolder2 = new BoolHolder(false);
    boolean italicOut = src.isItalic(boolHolder2);
    BoolHolder boolHolder3 = new BoolHolder(false);
    int underlineType = src.getUnderline(boolHolder3);
    MutableString underlineFillColor = src.getUnderlineColor();
    MutableString textHighlightColor = src.getColor();
    MutableString backgroundColor = src.getHighlight();
    BoolHolder boolHolder4 = new BoolHolder(false);
    int sVertAlign = src.getVertAlign(boolHolder4);
    BoolHolder boolHolder5 = new BoolHolder(false);
    boolean bStrikeOut = src.isStrike(boolHolder5);
    BoolHolder boolHolder6 = new BoolHolder(false);
    boolean bDoubleStrike = src.isDoubleStrike(boolHolder6);
    BoolHolder boolHolder7 = new BoolHolder(false);
    boolean bCaps = src.isCaps(boolHolder7);
    BoolHolder boolHolder8 = new BoolHolder(false);
    boolean bSmallCaps = src.isSmallCaps(boolHolder8);
    BoolHolder boolHolder9 = new BoolHolder(false);
    boolean bHidden = src.isVanish(boolHolder9);
    BoolHolder boolHolder10 = new BoolHolder(false);
    BorderProperties pBorderSpec = src.getBorder(boolHolder10);

    dest.setFontName(runFontName);
    dest.setMinorThemeFont(minorThemeFont);
    dest.setMajorThemeFont(majorThemeFont);

    // The size is applied only when it is present. A present size of zero or less is replaced by
    // 11, so dest never receives a non-positive size.
    if (fontSizeOut.getValue()) {
      if (fontSize > 0)
        dest.setFontSize(fontSize, 1);
      else
        dest.setFontSize(11, 1);
    }

    if (boolHolder.getValue())
      dest.setBold(boldOut);
    if (boolHolder2.getValue())
      dest.setItalic(italicOut);
    if (boolHolder3.getValue()) {
      dest.setUnderlineType(underlineStyleFromCode(underlineType));
      if (underlineFillColor != null)
        dest.setFillColor(AttributeUtil.parseColor(underlineFillColor, 255));
    }
    if (textHighlightColor != null)
      dest.setHighlight(AttributeUtil.parseColor(textHighlightColor, 255));
    // The two color parse calls pass different defaults, 255 and -256, so the defaults are not
    // interchangeable between calls.
    if (backgroundColor != null)
      dest.setColor(AttributeUtil.parseColor(backgroundColor, -256));
    else {
      ByteBuf color = new ByteBuf(-256);
      // With no highlight value, shading is tried instead. The color is set only when paintShading
      // reports success; the ByteBuf starts at -256.
      if (src.paintShading(color))
        dest.setColor(color.getValue());
    }
    if (boolHolder4.getValue())
      dest.setVerticalAlign(vertAlignFromInt(sVertAlign));
    if (boolHolder5.getValue())
      dest.setStrike(bStrikeOut);
    if (boolHolder6.getValue())
      dest.setDoubleStrike(bDoubleStrike);
    if (boolHolder7.getValue())
      dest.setCaps(bCaps);
    if (boolHolder8.getValue())
      dest.setSmallCaps(bSmallCaps);
    if (boolHolder9.getValue())
      dest.setVanish(bHidden);
    // A border is built only when the run has a border element. Color and border are released
    // after dest.setBorders has been called.
    if (boolHolder10.getValue()) {
      Border border = new Border(dest);
      border.storeStyle(DrawingXmlUtil.toBorderStyle(pBorderSpec.getValue()));

      ColorValue color = new ColorValue();
      color.setRgb(AttributeUtil.parseColor(pBorderSpec.getColor(), 255));
      border.storeColor(color);
      border.setShadow(pBorderSpec.isShadow());
      border.setSize(pBorderSpec.isFrame(), 0.125);
      border.setSpace(pBorderSpec.getSize(), 1);
      dest.setBorders(border);
      if (color != null)
        color.release();
      if (border != null)
        border.release();
    }

    // These strings are released only after every setter that receives them has run.
    if (runFontName != null)
      runFontName.release();
    if (underlineFillColor != null)
      underlineFillColor.release();
    if (textHighlightColor != null)
      textHighlightColor.release();
    if (backgroundColor != null)
      backgroundColor.release();
  }

  /**
   * Does nothing when the section has no table properties.
   */
  public static void applyTableProperties(SectionProps now, TableProps trgTable) {
    TablePropertiesReader tblProps = now.getTableProperties();
    if (tblProps != null) {
      applyTablePropertiesToWriter(tblProps, trgTable);
    }
  }

  /**
   * Does nothing when the section has no run properties.
   */
  public static void applyRunPropertiesFromParagraph(SectionProps now, CharacterProps props) {
    RunProperties runProps = now.getRunProperties();
    if (runProps != null) {
      applyRunProperties(runProps, props);
    }
  }

  /**
   * Converts one tblPr element into dest. The table is either floating, with positions taken from
   * tblpPr, or inline, with positions reset and then derived from jc and tblInd.
   */
  public static void applyTablePropertiesToWriter(TablePropertiesReader src, TableProps dest) {
    Element borderElem, elem = null;
    elem = src.element;
    MutableString prefix = elem.getName();

    PreferredWidth prefWidth = src.getTableWidth();
    if (prefWidth != null) {
      dest.setPreferredWidth(prefWidth.toPreferredWidth());
    }

    PreferredWidth tableIndent = src.getTableIndent();
    if (tableIndent != null) {
      dest.setIndent(tableIndent.toPreferredWidth());
    }

    TableMarginsReader margins = src.getTableMargins();
    if (margins != null) {
      ElementGroup elementsGroup = new ElementGroup();
      PreferredWidth pHeaderMargin = margins.getHeaderMargin();
      PreferredWidth pRightMargin, pBottommargin, pLeftMargin;
      if (pHeaderMargin != null) {
        elementsGroup.setHeader(pHeaderMargin.toPreferredWidth());
      }

      pRightMargin = margins.getRightMargin();
      if (pRightMargin != null) {
        elementsGroup.setRight(pRightMargin.toPreferredWidth());
      }

      pBottommargin = margins.getBottomMargin();
      if (pBottommargin != null) {
        elementsGroup.setBottom(pBottommargin.toPreferredWidth());
      }

      pLeftMargin = margins.getLeftMargin();
      if (pLeftMargin != null) {
        elementsGroup.setLeft(pLeftMargin.toPreferredWidth());
      }
      dest.setMargins(elementsGroup);
    }

    TableCaptionReader caption = src.getTableCaption();
    if (caption != null) {
      dest.setCaption(caption.getCaptionText());
    }

    // getChild(..., 0) takes the first matching child. A band-size element without w:val yields 1.
    Element tblStyleRowBandSize = elem.getChild(prefix, "tblStyleRowBandSize", 0);
    if (tblStyleRowBandSize != null) {
      dest.setRowBandSize(AttributeUtil.getIntAttribute(tblStyleRowBandSize, "w:val", 1));
    }

    Element tblStyleColBandSize = elem.getChild(prefix, "tblStyleColBandSize", 0);
    if (tblStyleColBandSize != null) {
      dest.setColBandSize(AttributeUtil.getIntAttribute(tblStyleColBandSize, "w:val", 1));
    }

    Element tblStyle = elem.getChild(prefix, "tblStyle", 0);
    if (tblStyle != null) {
      MutableString scheduleProp = tblStyle.getAttributeValue("w:val");
      dest.setStyleId(scheduleProp);

      // The style object is resolved only when dest is owned by a Schedule whose format is a
      // DocumentModel. In every other case only the style id is stored.
      BaseValue owner = dest.getOwner();
      if (owner instanceof Schedule) {
        CellFormat3 doc = ((Schedule)owner).getFormat();
        if (doc instanceof DocumentModel) {
          StyleEntry2 style = findStyleByName((DocumentModel)doc, scheduleProp);
          if (style != null)
            ((StyleOwned)dest).setStyle((StyleEntry2) style);
        }
      }
      if (scheduleProp != null)
        scheduleProp.release();
    }

    // The layout parser receives null when w:type is missing.
    Element tblLayout = elem.getChild(prefix, "tblLayout", 0);
    if (tblLayout != null) {
      MutableString scheduleProp = tblLayout.getAttributeValue("w:type");
      dest.setLayout(DrawingXmlUtil.parseTableLayout(scheduleProp));
      if (scheduleProp != null)
        scheduleProp.release();
    }

    // The presence of tblpPr alone decides floating. borderElem is reused later for tblBorders, so
    // this reference is valid only until then.
    borderElem = elem.getChild(prefix, "tblpPr", 0);
    dest.setFloating(borderElem != null);

    // A non-floating table gets every positioning field reset to inline defaults: no overlap, zero
    // distances and offsets, paragraph and column anchors, left alignment. No values from an
    // earlier call survive.
    if (!dest.isFloating()) {
      dest.setOverlap(false);
      dest.setLeftDistance(0.0);
      dest.setRightDistance(0.0);
      dest.setTopDistance(0.0);
      dest.setBottomDistance(0.0);
      dest.setVertRelative(VertRelative._dtp_vert_position_paragraph);
      dest.setVertAlign(VertAlign._dtp_vert_position_none);
      dest.setVertOffset(0.0);
      dest.setHorzRelative(HorzRelative._dtp_horz_position_column);
      dest.setHorzAlign(HorzAlign._dtp_horz_position_left);
      dest.setHorzOffset(0.0);

      Element jcElem = elem.getChild(prefix, "jc", 0);
      if (jcElem != null) {
        MutableString scheduleProp = jcElem.getAttributeValue(prefix, "val");
        // Only "right" and "center" change the alignment. Any other jc value, or a missing one,
        // keeps the left default.
        if (ArchiveCodec.equalsText(scheduleProp, "right")) {
          dest.setHorzAlign(HorzAlign._dtp_horz_position_right);
        }
        else if (ArchiveCodec.equalsText(scheduleProp, "center")) {
          dest.setHorzAlign(HorzAlign._dtp_horz_position_center);
        }
        if (scheduleProp != null) {
          scheduleProp.release();
        }
      }

      // tblInd is read only while the table is still left-aligned, so right or center alignment
      // ignores the indent.
      if (dest.getHorzAlign() == HorzAlign._dtp_horz_position_left) {
        jcElem = elem.getChild(prefix, "tblInd", 0);
        if (jcElem != null) {
          // -1 means the attribute is absent. The value is twips narrowed to 16 bits before
          // dividing, so 720 gives 0.5 inch, and values outside -32768..32767 wrap.
          int i = jcElem.getAttributeIndex(prefix, "w");
          // values are in twips, 1440 per inch
          if (i != -1)
            dest.setHorzOffset((short)i / 1440.0);
        }
      }
    }
    else { // table is floating -> properties are set from tblpPr element
      MutableString scheduleProp = borderElem.getAttributeValue(prefix, "tblpXSpec");
      if (ArchiveCodec.equalsText(scheduleProp, "left")) {
        dest.setHorzAlign(HorzAlign._dtp_horz_position_left);
      }
      else if (ArchiveCodec.equalsText(scheduleProp, "right")) {
        dest.setHorzAlign(HorzAlign._dtp_horz_position_right);
      }
      else if (ArchiveCodec.equalsText(scheduleProp, "center")) {
        dest.setHorzAlign(HorzAlign._dtp_horz_position_center);
      }
      else if (ArchiveCodec.equalsText(scheduleProp, "inside")) {
        dest.setHorzAlign(HorzAlign._dtp_horz_position_inside);
      }
      else if (ArchiveCodec.equalsText(scheduleProp, "outside")) {
        dest.setHorzAlign(HorzAlign._dtp_horz_position_outside);
      }
      else  dest.setHorzAlign(HorzAlign._dtp_horz_position_none);

      if (scheduleProp != null)
        scheduleProp.release();

      // The horizontal offset is cleared first and taken from tblpX only when tblpXSpec matched
      // none of the named alignments.
      dest.setHorzOffset(0.0);
      if (dest.getHorzAlign() == HorzAlign._dtp_horz_position_none) {
        int i = borderElem.getAttributeIndex(prefix, "tblpX");
        if (i != -1)
          dest.setHorzOffset((short)i / 1440.0);
      }

      scheduleProp = borderElem.getAttributeValue(prefix, "horzAnchor");
      if (ArchiveCodec.equalsText(scheduleProp, "margin")) {
        dest.setHorzRelative(HorzRelative._dtp_horz_position_margin);
      }
      else if (ArchiveCodec.equalsText(scheduleProp, "page")) {
        dest.setHorzRelative(HorzRelative._dtp_horz_position_page);
      }
      else  dest.setHorzRelative(HorzRelative._dtp_horz_position_column);

      if (scheduleProp != null)
        scheduleProp.release();

      scheduleProp = borderElem.getAttributeValue(prefix, "tblpYSpec");
      if (ArchiveCodec.equalsText(scheduleProp, "top")) {
        dest.setVertAlign(VertAlign._dtp_vert_position_top);
      }
      else if (ArchiveCodec.equalsText(scheduleProp, "bottom")) {
        dest.setVertAlign(VertAlign._dtp_vert_position_bottom);
      }
      else if (ArchiveCodec.equalsText(scheduleProp, "center")) {
        dest.setVertAlign(VertAlign._dtp_vert_position_center);
      }
      else if (ArchiveCodec.equalsText(scheduleProp, "inside")) {
        dest.setVertAlign(VertAlign._dtp_vert_position_inside);
      }
      else if (ArchiveCodec.equalsText(scheduleProp, "outside")) {
        dest.setVertAlign(VertAlign._dtp_vert_position_outside);
      }
      else if (ArchiveCodec.equalsText(scheduleProp, "inline")) {
        dest.setVertAlign(VertAlign._dtp_vert_position_inline);
      }
      else
        dest.setVertAlign(VertAlign._dtp_vert_position_none);

      if (scheduleProp != null)
        scheduleProp.release();

      // The vertical offset follows the same rule: tblpY counts only when tblpYSpec is missing or
      // unrecognised.
      dest.setVertOffset(0.0);
      if (dest.getVertAlign() == VertAlign._dtp_vert_position_none) {
        int i = borderElem.getAttributeIndex(prefix, "tblpY");
        if (i != -1)
          dest.setVertOffset((short)i / 1440.0);
      }

      scheduleProp = borderElem.getAttributeValue(prefix, "vertAnchor");
      if (ArchiveCodec.equalsText(scheduleProp, "page")) {
        dest.setVertRelative(VertRelative._dtp_vert_position_page);
      }
      else if (ArchiveCodec.equalsText(scheduleProp, "text")) {
        dest.setVertRelative(VertRelative._dtp_vert_position_paragraph);
      }
      else
        dest.setVertRelative(VertRelative._dtp_vert_position_margin);

      if (scheduleProp != null)
        scheduleProp.release();

      // Each text distance is set only when its attribute exists. Because floating tables skip the
      // reset block, absent distances keep whatever dest already held.
      int i = borderElem.getAttributeIndex(prefix, "leftFromText");
      if (i != -1)
        dest.setLeftDistance((short)i / 1440.0);

      i = borderElem.getAttributeIndex(prefix, "rightFromText");
      if (i != -1)
        dest.setRightDistance((short)i / 1440.0);

      i = borderElem.getAttributeIndex(prefix, "topFromText");
      if (i != -1)
        dest.setTopDistance((short)i / 1440.0);

      i = borderElem.getAttributeIndex(prefix, "bottomFromText");
      if (i != -1)
        dest.setBottomDistance((short)i / 1440.0);

      // A floating table overlaps by default. Only a tblOverlap value of exactly "never" turns
      // overlap off.
      dest.setOverlap(true);
      Element tblOverlap = elem.getChild(prefix, "tblOverlap", 0);
      if (tblOverlap != null) {
        scheduleProp = tblOverlap.getAttributeValue(prefix, "val");
        if (ArchiveCodec.equalsText(scheduleProp, "never")) {
          dest.setOverlap(false);
        }
        if (scheduleProp != null)
          scheduleProp.release();
      }
    }

    // Each of the six sides is parsed and set on its own. A missing side element leaves that side
    // unset on the TwoSlotNode.
    borderElem = elem.getChild(prefix, "tblBorders", 0);
    if (borderElem != null) {
      TwoSlotNode doc = new TwoSlotNode();
      Element subElement = borderElem.getChild(prefix, "top", 0);
      if (subElement != null) {
        BorderProperties writer = new BorderProperties(prefix, subElement);
        writer.parse();
        Border border = DrawingXmlUtil.buildBorder(doc, writer);
        doc.setTopBorder(border);
        if (border != null)
          border.release();
        if (writer != null)
          writer.release();
      }

      subElement = borderElem.getChild(prefix, "left", 0);
      if (subElement != null) {
        BorderProperties writer = new BorderProperties(prefix, subElement);
        writer.parse();
        Border border = DrawingXmlUtil.buildBorder(doc, writer);
        doc.setLeftBorder(border);
        if (border != null)
          border.release();
        if (writer != null)
          writer.release();
      }

      subElement = borderElem.getChild(prefix, "bottom", 0);
      if (subElement != null) {
        BorderProperties writer = new BorderProperties(prefix, subElement);
        writer.parse();
        Border border = DrawingXmlUtil.buildBorder(doc, writer);
        doc.setBottomBorder(border);
        if (border != null)
          border.release();
        if (writer != null)
          writer.release();
      }

      subElement = borderElem.getChild(prefix, "right", 0);
      if (subElement != null) {
        BorderProperties writer = new BorderProperties(prefix, subElement);
        writer.parse();
        Border border = DrawingXmlUtil.buildBorder(doc, writer);
        doc.setRightBorder(border);
        if (border != null)
          border.release();
        if (writer != null)
          writer.release();
      }

      subElement = borderElem.getChild(prefix, "insideH", 0);
      if (subElement != null) {
        BorderProperties writer = new BorderProperties(prefix, subElement);
        writer.parse();
        Border border = DrawingXmlUtil.buildBorder(doc, writer);
        doc.setInsideHBorder(border);
        if (border != null)
          border.release();
        if (writer != null)
          writer.release();
      }

      subElement = borderElem.getChild(prefix, "insideV", 0);
      if (subElement != null) {
        BorderProperties writer = new BorderProperties(prefix, subElement);
        writer.parse();
        Border border = DrawingXmlUtil.buildBorder(doc, writer);
        doc.setInsideVBorder(border);
        if (border != null)
          border.release();
        if (writer != null)
          writer.release();
      }

      dest.setBorders(doc);
    }

    // Unlike the other lookups, shading is looked up by the literal name "w:shd" rather than
    // through prefix. Both colors start at -256, marked as inherited, with a clear pattern, until
    // readColorAttributes overwrites them.
    elem = src.element.getChild("w:shd", 0);
    if (elem != null) {
      ByteBuf backgroundColor = new ByteBuf(-256);
      ByteBuf foregroundColor = new ByteBuf(-256);
      BoolHolder bcInherit = new BoolHolder(true);
      BoolHolder fcInherit = new BoolHolder(true);
      ValueListener pattType = new ValueListener(ValueKind._dspt_clear);
      AttributeUtil.readColorAttributes(elem, backgroundColor, foregroundColor, bcInherit, fcInherit, pattType);
      dest.setShading(new CellBorders(backgroundColor.getValue(), foregroundColor.getValue(), bcInherit.getValue(), fcInherit.getValue(), pattType.getValue()));
    }

    // prefix is released last because every getChild call above depends on it.
    if (prefix != null)
      prefix.release();
  }

  /**
   * The settings part is optional; without it the document is left untouched. A flag element
   * without w:val reads as true.
   */
  public static void applyCompatSettings(DocumentModel doc, DocumentEditor editor) {
    XmlDeclaration reader = editor.loadSettingsPart();
    if (reader != null) {
      Element document = reader.getStandaloneAttrs();
      Element element = document.getChild("w:gutterAtTop", 0);
      if (element != null)
        doc.setGutterAtTop(AttributeUtil.readBooleanAttribute(element, "w:val", true));

      element = document.getChild("w:compat", 0);
      if (element != null) {
        // adjustLineHeightInTable is read only inside w:compat.
        document = element.getChild("w:adjustLineHeightInTable", 0);
        if (document != null)
          doc.setAdjustLineHeightInTable(AttributeUtil.readBooleanAttribute(document, "w:val", true));
      }
    }
  }

  /**
   * Handles rPr, pPr, tblPr, trPr and tcPr independently. Any of them may be absent, and those
   * present are added to props in this fixed order.
   */
  public static void applyContainerProperties(DocumentModel doc, DocumentEditor editor, Element parent, ElementCursor2 props) {
    Element element = parent.getChild("w:rPr", 0);
    if (element != null) {
      // A reader is created with null, given its element, and only then initialised. initialize
      // must run after element is assigned.
      RunProperties currentRunProps = new RunProperties(null);
      currentRunProps.element = element;
      currentRunProps.initialize(false);

      CharacterProps writeProps = new CharacterProps(doc);
      applyRunProperties(currentRunProps, writeProps);
      props.addProperties(writeProps);
      if (currentRunProps != null)
        currentRunProps.release();
    }

    element = parent.getChild("w:pPr", 0);
    if (element != null) {
      NumberingDoc currentParaProps = new NumberingDoc(null);
      currentParaProps.element = element;
      currentParaProps.initialize(false);
      CharacterProperties writeProps = new CharacterProperties(doc);
      applyParagraphProperties(doc, editor, currentParaProps, writeProps);
      props.addProperties(writeProps);

      if (currentParaProps != null)
        currentParaProps.release();
    }

    element = parent.getChild("w:tblPr", 0);
    if (element != null) {
      TablePropertiesReader tblPrprops = new TablePropertiesReader(null);
      tblPrprops.element = element;
      tblPrprops.initialize(false);
      TableProps writeProps = new TableProps(doc);
      applyTablePropertiesToWriter(tblPrprops, writeProps);
      props.addProperties(writeProps);

      if (tblPrprops != null)
        tblPrprops.release();
    }

    element = parent.getChild("w:trPr", 0);
    if (element != null) {
      RowPropertiesReader trPrProps = new RowPropertiesReader(null);
      trPrProps.element = element;
      trPrProps.initialize(false);
      RowProperties trPrProps1 = trPrProps.getRowProperties();
      props.addProperties(trPrProps1);

      if (trPrProps != null) {
        trPrProps.release();
      }
    }

    element = parent.getChild("w:tcPr", 0);
    if (element != null) {
      CellPropertiesReader tcPrProps = new CellPropertiesReader(null);
      tcPrProps.element = element;
      tcPrProps.initialize(false);
      CellProperties tcPrProps1 = tcPrProps.getCellProperties();
      props.addProperties(tcPrProps1);

      if (tcPrProps != null) {
        tcPrProps.release();
      }
    }
  }
}
