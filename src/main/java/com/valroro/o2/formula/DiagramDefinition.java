/*
 * Builds the in-memory form of a diagram definition document from the root element of an
 * XmlDeclaration. load calls parse(ti) on that root, and the overrides below store minVer and
 * uniqueId and sort the children. A category list and an extension list are kept as single
 * objects, while descriptions, style labels and titles are collected as lists in document order.
 * The definition keeps the declaration it was loaded from and disposes it in release, together
 * with everything it parsed.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class DiagramDefinition extends ElementHandler {
  /**
   * Holds the declaration passed to load; release disposes it, so the definition owns it from then
   * on.
   */
  public XmlDeclaration xmlDeclaration = null;
  public MutableString minVer = null;
  public MutableString uniqueId = null;
  public CategoryList categoryList = null;
  public NodeList descriptions = null;
  public ExtensionList extensions = null;
  public NodeList styleLabels = null;
  public NodeList titles = null;

  public DiagramDefinition(XmlDeclaration parent, Element e) {
    super(e);
    xmlDeclaration = parent;
    minVer = null;
    uniqueId = null;
    categoryList = null;
    extensions = null;
    // The three lists start from ArchiveCodec.getDefaultState so children can be appended at once;
    // the single-object fields stay null unless their element appears.
    descriptions = ArchiveCodec.getDefaultState();
    styleLabels = ArchiveCodec.getDefaultState();
    titles = ArchiveCodec.getDefaultState();
  }

  /**
   * Returns null when parent is null; otherwise parent.standaloneAttrs, its root element, is parsed with its children.
   */
  public static DiagramDefinition load(XmlDeclaration parent, StyleHolder ti) {
    DiagramDefinition value = null;

    if (parent != null) {
      value = new DiagramDefinition(parent, parent.standaloneAttrs);

      value.parse(ti);
    }

    return value;
  }

  @Override
  public boolean parseAttribute(TextValue av, StyleHolder ti) {
    boolean supported = true;

    if (av.hasName("xmlns:dgm") || av.hasName("xmlns:a")) {
      // namespace declarations are accepted without being stored
    }
    else if (av.hasName("minVer")) {
      minVer = av.getValue(true);
    }
    else if (av.hasName("uniqueId")) {
      uniqueId = av.getValue(true);
    }
    else if (!super.parseAttribute(av, ti)) {
      supported = false;
    }

    return supported;
  }

  @Override
  public boolean parseChildElement(Element e, StyleHolder ti) {
    boolean supported = true;

    // dgm:catLst and dgm:extLst fill single fields, so a repeat replaces the earlier object.
    // dgm:desc, dgm:styleLbl and dgm:title append, so three dgm:title children give a titles list
    // of three LangValue items.
    if (((PathPattern)e).equalsName("dgm:catLst")) {
      categoryList = CategoryList.parse(e, ti);
    }
    else if (((PathPattern)e).equalsName("dgm:desc")) {
      LocalizedText item = LocalizedText.parse(e, ti);
      ArchiveCodec.appendItem(descriptions, item, false);
    }
    else if (((PathPattern)e).equalsName("dgm:extLst")) {
      extensions = ExtensionList.parse(e, ti);
    }
    else if (((PathPattern)e).equalsName("dgm:styleLbl")) {
      ColorScheme item =ColorScheme.parse(e, ti);
      ArchiveCodec.appendItem(styleLabels, item, false);
    }
    else if (((PathPattern)e).equalsName("dgm:title")) {
      LangValue item = LangValue.parse(e, ti);
      ArchiveCodec.appendItem(titles, item, false);
    }
    else if (!super.parseChildElement(e, ti)) {
      supported = false;
    }

    return supported;
  }

  @Override
  public void release() {
    // The source declaration is disposed first, then the attribute strings and single objects, and
    // last each list after its items are released.
    if (xmlDeclaration != null) {
      if (xmlDeclaration != null) {
        xmlDeclaration.dispose();
        xmlDeclaration = null;
      }
    }

    if (minVer != null) {
      if (minVer != null) {
        minVer.dispose();
        minVer = null;
      }
    }

    if (uniqueId != null) {
      if (uniqueId != null) {
        uniqueId.dispose();
        uniqueId = null;
      }
    }

    if (categoryList != null) {
      if (categoryList != null) {
        categoryList.dispose();
        categoryList = null;
      }
    }

    if (extensions != null) {
      if (extensions != null) {
        extensions.dispose();
        extensions = null;
      }
    }

    // releaseChildren runs before each list is disposed, so the items are freed while the list
    // still holds them.
    ArchiveCodec.releaseChildren(descriptions);

    if (descriptions != null) {
      if (descriptions != null) {
        descriptions.dispose();
        descriptions = null;
      }
    }

    ArchiveCodec.releaseChildren(styleLabels);

    if (styleLabels != null) {
      if (styleLabels != null) {
        styleLabels.dispose();
        styleLabels = null;
      }
    }

    ArchiveCodec.releaseChildren(titles);

    if (titles != null) {
      if (titles != null) {
        titles.dispose();
        titles = null;
      }
    }
  }
}
