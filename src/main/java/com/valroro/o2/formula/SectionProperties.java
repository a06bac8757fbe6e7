/*
 * Keeps a section's page settings in step with one sectPr element in an XML tree. onInitialize
 * scans the existing children and stores the child elements it recognises and their attribute
 * values in fields. The setters update those fields and the XML together: they create sectPr
 * through onBeforeSet, add child elements on demand, and remove children that end up empty. Some
 * readers hand out the stored fields (writePageSize, writeMargins and the plain getters); others
 * read attributes from the elements on each call (getPageSize, getPageMargins, getPageNumbering,
 * writePageNumType, getVerticalAlign, getOrientation). getValue supplies the namespace used by
 * every namespaced lookup.
 */
package com.valroro.o2.formula;

public class SectionProperties extends BidiProperty
{ /** <summary>The parent word part.</summary>*/
  public Section parentPart;
  /** <summary>The parent numbering file.</summary>*/
  public NumberingDoc parentNode;
  /** <summary>The node containing the page size info.</summary>*/
  public com.valroro.datetime.Element pageSizeElement;
  /** <summary>The node containing the page margins.</summary>*/
  public com.valroro.datetime.Element pageMarginsElement;
  /** <summary>The node controlling the column settings.</summary>*/
  public com.valroro.datetime.Element columnsElement;
  /** <summary>The node controlling the document grid settings.</summary>*/
  public com.valroro.datetime.Element docGridElement;  
  /** <summary>The reference elements for the headers.</summary>*/
  public com.valroro.datetime.Element defaultHeaderRef, evenHeaderRef, firstHeaderRef;
  /** <summary>The reference elements for the footers.</summary>*/
  public com.valroro.datetime.Element defaultFooterRef, evenFooterRef, firstFooterRef;
  /** <summary>The elements containing the border settings for the page.
              </summary>*/
  public com.valroro.datetime.Element pageBordersElement;
  /** <summary>The node controlling the page numbering settings.</summary>*/
  public com.valroro.datetime.Element pageNumTypeElement;
  /** <summary>The value of the page's physical size attribute.</summary>*/
  public com.valroro.text.MutableString pageWidth, pageHeight;
  /** <summary>The margin information for the page.</summary>*/
  public com.valroro.text.MutableString marginTop, marginRight, marginBottom, marginLeft, headerDistance, footerDistance;
  /** <summary>The value of the page's gutter setting.</summary>*/
  public com.valroro.text.MutableString gutter;
  /** <summary>The number of columns on the page.</summary>*/
  public com.valroro.text.MutableString columnCount;
  /** <summary>The space between the default columns.</summary>*/
  public com.valroro.text.MutableString columnSpace;
  /** <summary>The value of the page's column separator.</summary>*/
  public com.valroro.text.MutableString columnSeparator;   
  /** <summary>The value of the page borders offset.</summary>*/
  public com.valroro.text.MutableString pageBordersOffset;
  /** <summary>The value of the page borders display.</summary>*/
  public com.valroro.text.MutableString pageBordersDisplay;  
  /** <summary>The reference IDs for the various header layouts.</summary>*/
  public com.valroro.text.MutableString defaultHeaderId, evenHeaderId, firstHeaderId;
  /** <summary>The reference IDs for the various footer layouts.</summary>*/
  public com.valroro.text.MutableString defaultFooterId, evenFooterId, firstFooterId;
  /** <summary>The element containing the section type information.</summary>*/
  public com.valroro.datetime.Element sectionTypeElement;
  /** <summary>The value of the section type information.</summary>*/
  public com.valroro.text.MutableString sectionTypeValue;
  /** <summary>Whether or not a different format should be used for the title
              page.</summary>*/
  public boolean titlePage; 
  /** <summary>The document grid settings.</summary>*/
  public PageSize docGridSettings;
          
  /**
   * Only one owner is kept: a Section becomes parentPart, and any other non-null container is cast
   * to NumberingDoc and becomes parentNode, so any other type fails with a ClassCastException
   * here. Every element reference and value starts as null and titlePage as false; the inherited
   * parent, which holds the sectPr, is not set by this constructor.
   */
  public SectionProperties(com.valroro.text.BaseValue container) {
    if (container instanceof Section) {
      parentPart = (Section)container;
      parentNode = null;
    }
    else {
      parentPart = null;
      parentNode = (NumberingDoc)container;
    }
    pageSizeElement = null;
    pageMarginsElement = null;
    columnsElement = null;
    docGridElement = null;

    defaultHeaderRef = evenHeaderRef = firstHeaderRef = null;
    defaultFooterRef = evenFooterRef = firstFooterRef = null;
    pageBordersElement = null;
    pageNumTypeElement = null;
    pageWidth = pageHeight = null;
    marginTop = marginRight = marginBottom = marginLeft = headerDistance = footerDistance = null;
    gutter = null;
    columnCount = columnSpace = columnSeparator = null;
    pageBordersOffset = pageBordersDisplay = null;
    defaultHeaderId = evenHeaderId = firstHeaderId = null;
    defaultFooterId = evenFooterId = firstFooterId = null;
    sectionTypeElement = null;
    sectionTypeValue = null;
    titlePage = false;
    docGridSettings = null;
  }

  /** True when the sectPr element exists. */
  public boolean exists() { return parent != null; }

  /**
   * Same test as exists: true once the inherited parent is set, for example by onBeforeSet.
   */
  public boolean isSpecified() { return exists(); }

  /**
   * Also just exists(); neither this flag nor isSpecified is stored separately.
   */
  public boolean isEnabled() { return exists(); }

  /**
   * Tells onInitialize whether the section has already been read: true once any of the listed
   * element references is set. pageBordersElement, bidi and titlePage do not count toward it.
   */
  @Override
  public boolean hasParent() { 
    return pageSizeElement != null || pageMarginsElement != null ||
           columnsElement != null || docGridElement != null ||
           defaultHeaderRef != null || evenHeaderRef != null || 
           firstHeaderRef != null || defaultFooterRef != null ||
           evenFooterRef != null || firstFooterRef != null ||
           sectionTypeElement != null || pageNumTypeElement != null;
  }
                 
  @Override
  public com.valroro.text.MutableString getValue() {
    // Namespace used for the namespaced lookups, reads and addChild calls below; it comes from the
    // Section, or from the NumberingDoc's part, whichever the constructor stored.
    return (parentPart != null) ? parentPart.getNamespace() : 
      parentNode.getPart().getNamespace();
  }

  public final void setMarginTop(com.valroro.text.MutableString value) {
    if (marginTop != null) {
      marginTop.dispose();
      marginTop = null;
    }
    marginTop = (value == null) ? null : value.copy();
    com.valroro.text.MutableString section = getValue();
    if (value != null) {
      // Must run before addChild, because parent may still be null when the first value is set.
      onBeforeSet();
      if (pageMarginsElement == null)
        pageMarginsElement = parent.addChild(section, "pgMar", false, 0);
      pageMarginsElement.setAttribute(section, "top", value);
    }
    else if (pageMarginsElement != null) {
      // Clearing never creates sectPr; with no pgMar there is nothing to remove.
      pageMarginsElement.removeAttribute2(section, "top");
      if (pageMarginsElement.getAttributeCount() == 0) {
        parent.removeChild(pageMarginsElement);
        pageMarginsElement = null;
      }
    }
  }
  
  /**
   * Both sizes are stored, and when either is non-null both are written as pgSz w and h together,
   * so a null one is still passed to setAttribute. pgSz is removed outright only when both are
   * null; unlike the margin setters, no single attribute is removed.
   */
  public void setPageSize(com.valroro.text.MutableString width, com.valroro.text.MutableString height) {
    if (pageWidth != null) {
      pageWidth.dispose();
      pageWidth = null;
    }             
    if (pageHeight != null) {
      pageHeight.dispose();
      pageHeight = null;
    }
    pageWidth = (width == null) ? null : width.copy();
    pageHeight = (height == null) ? null : height.copy();
    com.valroro.text.MutableString section = getValue();
    if (!(width == null && height == null)) {
      onBeforeSet();
      if (pageSizeElement == null)
        pageSizeElement = parent.addChild(section, "pgSz", false, 0);
      pageSizeElement.setAttribute(section, "w", width);
      pageSizeElement.setAttribute(section, "h", height);
    }
    else if (pageSizeElement != null) {
      parent.removeChild(pageSizeElement);
      pageSizeElement = null;
    }                      
  }
   
  /**
   * Fills orderedCell with BorderProperties parsed from one border child; a missing child returns
   * early and leaves the cell as it was.
   */
  public void appendElement(com.valroro.datetime.Element borderStyleNode, com.valroro.text.MutableString part, 
    com.valroro.datetime.CellHolder orderedCell) {                        
    if (borderStyleNode == null)
      return;
    BorderProperties borderProps = new BorderProperties(part, borderStyleNode); 
    borderProps.parse();
    orderedCell.setCell(borderProps);
  }

  /** <summary>Reads the page size attributes into the given cells.</summary>*/
  public boolean getPageSize(com.valroro.datetime.CellHolder width, com.valroro.datetime.CellHolder height) {
    // found only tells that pgSz exists; missing w or h attributes are left to readAttribute.
    // These reads use the prefixed names w:w and w:h instead of getValue().
    boolean found = false;
    if (pageSizeElement != null) {
      pageSizeElement.readAttribute("w:w", width);
      pageSizeElement.readAttribute("w:h", height);
      found = true;
    }
    return found;
  }

  /** <summary>Reads the page border definitions into the given cells.</summary>*/
  public boolean getPageBorders(com.valroro.datetime.CellHolder top, com.valroro.datetime.CellHolder bottom,
    com.valroro.datetime.CellHolder left, com.valroro.datetime.CellHolder right) {
    boolean found = false;
    if (pageBordersElement != null) {
      // Each side is looked up as a namespaced child of pgBorders. Missing sides leave their cell
      // untouched through appendElement's null check, yet the method still returns true.
      com.valroro.text.MutableString section = getValue();
      com.valroro.datetime.Element topBorder = pageBordersElement.findChild(section, "top", 0);
      com.valroro.datetime.Element leftBorder = pageBordersElement.findChild(section, "left", 0);
      com.valroro.datetime.Element bottomBorder = pageBordersElement.findChild(section, "bottom", 0);
      com.valroro.datetime.Element rightBorder = pageBordersElement.findChild(section, "right", 0);
      appendElement(topBorder, section, top);
      appendElement(leftBorder, section, left);
      appendElement(bottomBorder, section, bottom);
      appendElement(rightBorder, section, right);
      found = true;
    }
    return found;
  }

  /** <summary>Reads the page margin attributes into the given cells.</summary>*/
  public boolean getPageMargins(com.valroro.datetime.CellHolder top, com.valroro.datetime.CellHolder right,
    com.valroro.datetime.CellHolder bottom, com.valroro.datetime.CellHolder left,
    com.valroro.datetime.CellHolder header, com.valroro.datetime.CellHolder footer,
    com.valroro.datetime.CellHolder gutterCell) {
    boolean found = false;
    // Reads from the element on each call, not from the stored margin fields; true only tells that
    // pgMar exists.
    if (pageMarginsElement != null) {
      pageMarginsElement.readAttribute("w:top", top);
      pageMarginsElement.readAttribute("w:bottom", bottom);
      pageMarginsElement.readAttribute("w:left", left);
      pageMarginsElement.readAttribute("w:right", right);
      pageMarginsElement.readAttribute("w:header", header);
      pageMarginsElement.readAttribute("w:footer", footer);
      pageMarginsElement.readAttribute("w:gutter", gutterCell);
      found = true;
    }
    return found;
  }

  /** Puts copies of the pgSz width and height (twips) into the holders; false without a pgSz. */
  public boolean writePageSize(ValueHolder width, ValueHolder height) {
    // Returns the fields set by onInitialize and setPageSize, not the current attributes; a pgSz
    // without w gives a null width and still returns true.
    if (pageSizeElement == null)
      return false;
    width.value = (pageWidth == null) ? null : pageWidth.copy();
    height.value = (pageHeight == null) ? null : pageHeight.copy();
    return true;
  }

  /** Puts copies of the pgMar values (twips) into the holders; false without a pgMar. */
  public boolean writeMargins(ValueHolder top, ValueHolder right, ValueHolder bottom, ValueHolder left,
    ValueHolder header, ValueHolder footer, ValueHolder gutterHolder) {
    // Follows writePageSize: a pgMar with only top stored fills top, puts null in the other six
    // holders, and returns true.
    if (pageMarginsElement == null)
      return false;
    top.value = (marginTop == null) ? null : marginTop.copy();
    right.value = (marginRight == null) ? null : marginRight.copy();
    bottom.value = (marginBottom == null) ? null : marginBottom.copy();
    left.value = (marginLeft == null) ? null : marginLeft.copy();
    header.value = (headerDistance == null) ? null : headerDistance.copy();
    footer.value = (footerDistance == null) ? null : footerDistance.copy();
    gutterHolder.value = (gutter == null) ? null : gutter.copy();
    return true;
  }

  /** Puts the pgNumType fmt, chapStyle, chapSep and start values into the holders; false without a pgNumType. */
  public boolean writePageNumType(ValueHolder format, ValueHolder chapterStyle, ValueHolder chapterSeparator,
    ValueHolder start) {
    if (pageNumTypeElement == null)
      return false;
    // Unlike writeMargins, these values are read from pgNumType on each call, because no field
    // stores them.
    com.valroro.text.MutableString section = getValue();
    format.value = pageNumTypeElement.getAttributeValue(section, "fmt");
    chapterStyle.value = pageNumTypeElement.getAttributeValue(section, "chapStyle");
    chapterSeparator.value = pageNumTypeElement.getAttributeValue(section, "chapSep");
    start.value = pageNumTypeElement.getAttributeValue(section, "start");
    return true;
  }

  /** The w:vAlign value (top, center, both, bottom), or null when the section has none. */
  public com.valroro.text.MutableString getVerticalAlign() {
    // No field stores vAlign, so each call searches the children of sectPr; a missing sectPr and a
    // missing vAlign child both give null.
    if (parent == null)
      return null;
    com.valroro.text.MutableString section = getValue();
    com.valroro.datetime.Element vAlign = parent.findChild(section, "vAlign", 0);
    return (vAlign == null) ? null : vAlign.getAttributeValue(section, "val");
  }

  /** w:pgSz/@w:orient as the page's number: "1" for landscape, "0" for portrait, null when absent. */
  public com.valroro.text.MutableString getOrientation() {
    if (pageSizeElement == null)
      return null;
    // Any non-empty value other than landscape gives "0", so orient="portrait" gives "0". An empty
    // value returns null before the comparison is made.
    com.valroro.text.MutableString orient = pageSizeElement.getAttributeValue(getValue(), "orient");
    if (com.valroro.datetime.ArchiveCodec.isEmptyString(orient))
      return null;
    boolean landscape = com.valroro.datetime.ArchiveCodec.equalsText(orient, "landscape");
    // The attribute string is disposed once it has been compared; the caller receives a newly
    // built string.
    orient.dispose();
    return new com.valroro.text.MutableString(landscape ? "1" : "0");
  }

  /**
   * Returns the stored field, not a copy; setColumns and release dispose it.
   */
  public com.valroro.text.MutableString getColumnCount() {
    return columnCount;
  }

  public void setMarginBottom(com.valroro.text.MutableString value) {
    if (marginBottom != null) {
      marginBottom.dispose();
      marginBottom = null;
    }
    marginBottom = (value == null) ? null : value.copy();
    com.valroro.text.MutableString section = getValue();
    if (value != null) {
      onBeforeSet();
      if (pageMarginsElement == null)
        pageMarginsElement = parent.addChild(section, "pgMar", false, 0);
      pageMarginsElement.setAttribute(section, "bottom", value);
    }
    else if (pageMarginsElement != null) {
      pageMarginsElement.removeAttribute2(section, "bottom");
      if (pageMarginsElement.getAttributeCount() == 0) {
        parent.removeChild(pageMarginsElement);
        pageMarginsElement = null;
      }
    }
  }

  /**
   * Each stored value is replaced only when a different object is passed in. Passing the held
   * field back skips the dispose, which would otherwise dispose the very value that is about to be
   * copied. The cols element is dropped when both arguments are null; otherwise num and space are
   * each updated, removed or added to match. columnSeparator is left unchanged.
   */
  public void setColumns(com.valroro.text.MutableString count, com.valroro.text.MutableString space) {
    if (columnCount != count) {
      if (columnCount != null) {
        columnCount.dispose();
        columnCount = null;
      }
      columnCount = (count == null) ? null : count.copy();
    }
    if (columnSpace != space) {
      if (columnSpace != null) {
        columnSpace.dispose();
        columnSpace = null;
      }
      columnSpace = (space == null) ? null : space.copy();
    }
    if (count == null && space == null) {
      if (columnsElement != null) {
        parent.removeChild(columnsElement);
        columnsElement = null;
      }
    }
    else {
      // Uses the prefixed-name overloads (w:cols, w:num, w:space) instead of getValue(), unlike
      // the other setters.
      onBeforeSet();
      if (columnsElement == null)
        columnsElement = parent.addChild("w:cols", false, 0);
      // An existing num is overwritten or removed. A missing num is added only for a non-null
      // count, so cols can end up with space but no num.
      com.valroro.datetime.TextValue numAttr = columnsElement.findAttribute("w:num");
      if (numAttr != null) {
        if (count != null)
          numAttr.setValue(count, true, true);
        else
          columnsElement.removeAttribute(numAttr);
      }
      else if (count != null)
        columnsElement.addAttribute("w:num", count);
      com.valroro.datetime.TextValue spaceAttr = columnsElement.findAttribute("w:space");
      if (spaceAttr != null) {
        if (space != null)
          spaceAttr.setValue(space, false, true);
        else
          columnsElement.removeAttribute(spaceAttr);
      }
      else if (space != null)
        columnsElement.addAttribute("w:space", space);
    }
  }

  /** <summary>Reads the page numbering attributes into the given cells.</summary>*/
  public boolean getPageNumbering(com.valroro.datetime.CellHolder chapterSeparator, com.valroro.datetime.CellHolder chapterStyle,
    com.valroro.datetime.CellHolder format, com.valroro.datetime.CellHolder start) {
    // found is true whenever pgNumType exists, even when none of the four attributes is present.
    boolean found = false;
    if (pageNumTypeElement != null) {
      pageNumTypeElement.readAttribute("w:chapSep", chapterSeparator);
      pageNumTypeElement.readAttribute("w:chapStyle", chapterStyle);
      pageNumTypeElement.readAttribute("w:fmt", format);
      pageNumTypeElement.readAttribute("w:start", start);
      found = true;
    }
    return found;
  }

  public void setMarginLeft(com.valroro.text.MutableString value) {
    if (marginLeft != null) {
      marginLeft.dispose();
      marginLeft = null;
    }
    marginLeft = (value == null) ? null : value.copy();
    com.valroro.text.MutableString section = getValue();
    if (value != null) {
      onBeforeSet();
      if (pageMarginsElement == null)
        pageMarginsElement = parent.addChild(section, "pgMar", false, 0);
      pageMarginsElement.setAttribute(section, "left", value);
    }
    else if (pageMarginsElement != null) {
      pageMarginsElement.removeAttribute2(section, "left");
      if (pageMarginsElement.getAttributeCount() == 0) {
        parent.removeChild(pageMarginsElement);
        pageMarginsElement = null;
      }
    }
  }

  public com.valroro.text.MutableString getColumnSpace() {
    return columnSpace;
  }

  public void setMarginRight(com.valroro.text.MutableString value) {
    if (marginRight != null) {
      marginRight.dispose();
      marginRight = null;
    }
    marginRight = (value == null) ? null : value.copy();
    com.valroro.text.MutableString section = getValue();
    if (value != null) {
      onBeforeSet();
      if (pageMarginsElement == null)
        pageMarginsElement = parent.addChild(section, "pgMar", false, 0);
      pageMarginsElement.setAttribute(section, "right", value);
    }
    else if (pageMarginsElement != null) {
      pageMarginsElement.removeAttribute2(section, "right");
      if (pageMarginsElement.getAttributeCount() == 0) {
        parent.removeChild(pageMarginsElement);
        pageMarginsElement = null;
      }
    }
  }

  public com.valroro.text.MutableString getColumnSeparator() {
    return columnSeparator;
  }

  /**
   * A null value removes the whole type element rather than only val, the one attribute this
   * setter writes. When a value is set, the element is added without the position argument that
   * the pgMar and pgSz calls pass.
   */
  public void setSectionType(com.valroro.text.MutableString value) {
    if (sectionTypeValue != null) {
      sectionTypeValue.dispose();
      sectionTypeValue = null;
    }
    sectionTypeValue = (value == null) ? null : value.copy();
    if (value != null) {
      com.valroro.text.MutableString section = getValue();
      onBeforeSet();
      if (sectionTypeElement == null)
        sectionTypeElement = parent.addChild(section, "type", false);
      sectionTypeElement.setAttribute(section, "val", value);
    }
    else if (sectionTypeElement != null) {
      parent.removeChild(sectionTypeElement);
      sectionTypeElement = null;
    }
  }

  public com.valroro.text.MutableString getPageBordersOffset() {
    return pageBordersOffset;
  }

  public com.valroro.text.MutableString getPageBordersDisplay() {
    return pageBordersDisplay;
  }
  
  /** <summary>Reads the section settings from the existing sectPr children.
              </summary>*/
  @Override
  public void onInitialize() {
    // Scans only while hasParent() is false, so a call made after any tracked element has been
    // stored returns at once. One CellHolder is reused for every attribute, and each read is
    // followed by detachAsText, so each field takes its value before the next read. Unknown
    // children are skipped. When a kind of child appears twice, the later one replaces the earlier
    // field values.
    if (parent == null || hasParent())
      return;
    com.valroro.text.MutableString section = getValue();
    com.valroro.text.NodeList children = parent.getChildren();
    com.valroro.datetime.CellHolder cellRef = new com.valroro.datetime.CellHolder();
    int childCount = com.valroro.datetime.ArchiveCodec.countItems((com.valroro.text.ArrayValue)children);
    for (int index = 0; index < childCount; index ++) {
      com.valroro.datetime.Element child = (com.valroro.datetime.Element)com.valroro.datetime.ArchiveCodec.itemAt2(children, index);
      if (child.matchesPath(section, "pgSz")) {                         
        child.readAttribute(section, "w", cellRef);
        pageWidth = cellRef.detachAsText();
        child.readAttribute(section, "h", cellRef);
        pageHeight = cellRef.detachAsText();
        pageSizeElement = child;
      }                          
      else if (child.matchesPath(section, "pgMar")) {
        child.readAttribute(section, "top", cellRef);
        marginTop = cellRef.detachAsText();
        child.readAttribute(section, "bottom", cellRef);
        marginBottom = cellRef.detachAsText();
        child.readAttribute(section, "left", cellRef);
        marginLeft = cellRef.detachAsText();
        child.readAttribute(section, "right", cellRef);
        marginRight = cellRef.detachAsText();
        child.readAttribute(section, "header", cellRef);
        headerDistance = cellRef.detachAsText();
        child.readAttribute(section, "footer", cellRef);
        footerDistance = cellRef.detachAsText();
        // search for a gutter entry.
        child.readAttribute(section, "gutter", cellRef);
        gutter = cellRef.detachAsText();
        pageMarginsElement = child;       
      }
      else if (child.matchesPath(section, "cols")) {
        child.readAttribute(section, "num", cellRef);
        columnCount = cellRef.detachAsText();
        child.readAttribute(section, "space", cellRef);
        columnSpace = cellRef.detachAsText();
        child.readAttribute(section, "sep", cellRef);
        columnSeparator = cellRef.detachAsText();
        columnsElement = child;
      }
      else if (child.matchesPath(section, "docGrid")) {
        // Each docGrid builds a new grid settings object. A type that is empty or default maps to
        // _sgt_none, and the three named types map to their kinds. Any other type leaves the kind
        // at PageSize's own default.
        docGridSettings = new PageSize();
        com.valroro.text.MutableString type = child.getAttributeValue(section, "type");
        if (com.valroro.datetime.ArchiveCodec.isEmptyString(type) || com.valroro.datetime.ArchiveCodec.equalsText(type, "default"))
          docGridSettings.setKind(LayoutEnums.SizeKind._sgt_none);
        else {
          if (com.valroro.datetime.ArchiveCodec.equalsText(type, "lines"))
            docGridSettings.setKind(LayoutEnums.SizeKind._sgt_lines);
          else if (com.valroro.datetime.ArchiveCodec.equalsText(type, "linesAndChars"))
            docGridSettings.setKind(LayoutEnums.SizeKind._sgt_lines_and_chars);
          else if (com.valroro.datetime.ArchiveCodec.equalsText(type, "snapToChars"))
            docGridSettings.setKind(LayoutEnums.SizeKind._sgt_snap_to_chars);
        }
        if (type != null)
          type.dispose();
        // get the space between characters to use.
        int useAttrValue = child.getAttributeIndex(section, "charSpace");
        // -1 from getAttributeIndex is taken as absent and leaves the width unset. Example:
        // charSpace="4096" gives a width of 1.0, and linePitch="360" below gives a height of 18.0.
        if (useAttrValue != -1)
          docGridSettings.setWidth(((double)useAttrValue)/4096.0);
        useAttrValue = child.getAttributeIndex(section, "linePitch");
        if (useAttrValue != -1)
          docGridSettings.setHeight(((double)useAttrValue)/20.0);
        docGridElement = child;
      }
      else if (child.matchesPath(section, "headerReference")) {
        // type is read with the namespace and the id with the prefixed name r:id. A type other
        // than default, even or first stores nothing, and a later reference of the same type
        // replaces the earlier one.
        child.readAttribute(section, "type", cellRef);
        com.valroro.text.MutableString type = cellRef.detachAsText();
        child.readAttribute("r:id", cellRef);
        com.valroro.text.MutableString id = cellRef.detachAsText();              
        if (com.valroro.datetime.ArchiveCodec.equalsText(type, "default")) {
          defaultHeaderId = id;
          defaultHeaderRef = child;
        }
        else if (com.valroro.datetime.ArchiveCodec.equalsText(type, "even")) {
          evenHeaderId = id;
          evenHeaderRef = child;
        }
        else if (com.valroro.datetime.ArchiveCodec.equalsText(type, "first")) {
          firstHeaderId = id;
          firstHeaderRef = child;
        }
        // Only the type string is released here; a stored id stays in its field until release.
        if (type != null)
          type.dispose();
      }
      else if (child.matchesPath(section, "footerReference")) {
        // Same handling as headerReference, but fills the footer fields.
        child.readAttribute(section, "type", cellRef);
        com.valroro.text.MutableString type = cellRef.detachAsText();
        child.readAttribute("r:id", cellRef);
        com.valroro.text.MutableString id = cellRef.detachAsText();                      
        if (com.valroro.datetime.ArchiveCodec.equalsText(type, "default")) {
          defaultFooterId = id;
          defaultFooterRef = child;
        }
        else if (com.valroro.datetime.ArchiveCodec.equalsText(type, "even")) {
          evenFooterId = id;
          evenFooterRef = child;
        }
        else if (com.valroro.datetime.ArchiveCodec.equalsText(type, "first")) {
          firstFooterId = id;
          firstFooterRef = child;
        }
        if (type != null)
          type.dispose();
      }
      else if (child.matchesPath(section, "type")) {
        child.readAttribute(section, "val", cellRef);
        sectionTypeValue = cellRef.detachAsText();
        sectionTypeElement = child;
      }
      else if (child.matchesPath(section, "bidi"))
        bidi = child;
      else if (child.matchesPath(section, "formProt")) {
        // ignored.
      }
      else if (child.matchesPath(section, "textDirection")) {
        // ignored.
      }
      else if (child.matchesPath(section, "pgNumType"))
        pageNumTypeElement = child;
      else if (child.matchesPath(section, "titlePg"))
        titlePage = AttributeUtil.readTriState(child, "val")!=com.valroro.datetime.Constants.TriState._false;
      else if (child.matchesPath(section, "pgBorders")) {
        // Only offsetFrom and display are stored; the border sides themselves are parsed on demand
        // by getPageBorders.
        child.readAttribute(section, "offsetFrom", cellRef);
        pageBordersOffset = cellRef.detachAsText();
        child.readAttribute(section, "display", cellRef);
        pageBordersDisplay = cellRef.detachAsText();
        pageBordersElement = child;
      }
    }
    if (cellRef != null)
      cellRef.dispose();
  }

  /**
   * Null until onInitialize meets a docGrid child; release disposes it.
   */
  public PageSize getDocGrid() {
    return docGridSettings;
  }
                      
  /**
   * Creates sectPr once, under the Section's element or under the NumberingDoc's parent, so that
   * setters can add children to parent; it does nothing once parent is set.
   */
  @Override
  public void onBeforeSet() {  
    if (parent == null) {
      com.valroro.text.MutableString word = getValue();
      if (parentPart != null)
        parent = parentPart.element.addChild(word, "sectPr", false);
      else
        parent = parentNode.parent.addChild(word, "sectPr", false);
    }
  }

  /**
   * The header and footer id getters return the fields stored by onInitialize, not copies; release
   * disposes them.
   */
  public com.valroro.text.MutableString getDefaultHeaderId() {
    return defaultHeaderId;
  }
                                                                      
  /**
   * Disposes every stored string and the grid settings and sets them to null. The element
   * references and parent are left as they are, so hasParent() can still return true afterwards.
   */
  @Override
  public void release() {
    if (pageWidth != null) {
      pageWidth.dispose();
      pageWidth = null;
    }
    if (pageHeight != null) {
      pageHeight.dispose();
      pageHeight = null;
    }
    if (marginTop != null) {
      marginTop.dispose();
      marginTop = null;
    }
    if (marginRight != null) {
      marginRight.dispose();
      marginRight = null;
    }
    if (marginBottom != null) {
      marginBottom.dispose();
      marginBottom = null;
    }
    if (marginLeft != null) {
      marginLeft.dispose();
      marginLeft = null;
    }
    if (headerDistance != null) {
      headerDistance.dispose();
      headerDistance = null;
    }
    if (footerDistance != null) {
      footerDistance.dispose();
      footerDistance = null;
    }
    if (gutter != null) {
      gutter.dispose();
      gutter = null;
    }
    if (columnCount != null) {
      columnCount.dispose();
      columnCount = null;
    }
    if (columnSpace != null) {
      columnSpace.dispose();
      columnSpace = null;
    }            
    if (columnSeparator != null) {
      columnSeparator.dispose();
      columnSeparator = null;
    }
    if (pageBordersOffset != null) {
      pageBordersOffset.dispose();
      pageBordersOffset = null;
    }
    if (pageBordersDisplay != null) {
      pageBordersDisplay.dispose();
      pageBordersDisplay = null;
    }            
    if (defaultHeaderId != null) {
      defaultHeaderId.dispose();
      defaultHeaderId = null;
    }
    if (evenHeaderId != null) {
      evenHeaderId.dispose();
      evenHeaderId = null;
    }
    if (firstHeaderId != null) {
      firstHeaderId.dispose();
      firstHeaderId = null;
    }
    if (defaultFooterId != null) {
      defaultFooterId.dispose();
      defaultFooterId = null;
    }
    if (evenFooterId != null) {
      evenFooterId.dispose();
      evenFooterId = null;
    }
    if (firstFooterId != null) { 
      firstFooterId.dispose();
      firstFooterId = null;
    }
    if (sectionTypeValue != null) {
      sectionTypeValue.dispose();
      sectionTypeValue = null;
    }            
    if (docGridSettings != null) {
      docGridSettings.dispose();
      docGridSettings = null;
    }
  }

  public com.valroro.text.MutableString getEvenHeaderId() {
    return evenHeaderId;
  }

  public com.valroro.text.MutableString getFirstHeaderId() {
    return firstHeaderId;
  }

  public com.valroro.text.MutableString getDefaultFooterId() {
    return defaultFooterId;
  }

  public com.valroro.text.MutableString getEvenFooterId() {
    return evenFooterId;
  }

  public com.valroro.text.MutableString getFirstFooterId() {
    return firstFooterId;
  }

  public com.valroro.text.MutableString getSectionTypeValue() {
    return sectionTypeValue;
  }
}
