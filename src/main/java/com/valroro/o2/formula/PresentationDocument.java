/*
 * Reads and writes a presentation package on top of the generic OPC package logic. Reading runs
 * the base package read, then parses the presentation part into a LayoutList of masters, notes
 * masters and slides (model) and the presentation relationships (presRels), while
 * assignContentType routes presentation content-type overrides into the SlideRelationships
 * content-types object. Writing goes through buildPackage, which chains the generic writers with
 * this class's check* methods in a fixed order and stops writing at the first failure. The URI
 * getters and the check* methods depend on model, presRels and contentTypes being set by a prior
 * read.
 */
package com.valroro.o2.formula;

import static com.valroro.datetime.ArchiveCodec.appendItem;
import static com.valroro.datetime.ArchiveCodec.countItems;
import static com.valroro.datetime.ArchiveCodec.equalsString;
import static com.valroro.datetime.ArchiveCodec.equalsText;
import static com.valroro.datetime.ArchiveCodec.getDefaultState;
import static com.valroro.datetime.ArchiveCodec.getLength;
import static com.valroro.datetime.ArchiveCodec.isEmpty;
import static com.valroro.datetime.ArchiveCodec.itemAt;
import static com.valroro.datetime.ArchiveCodec.releaseChildren;

import com.valroro.text.ArrayValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.BytesValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.EntryIndex;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.RecordReader;
import com.valroro.datetime.SurfaceCache;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.datetime.ZipArchives;

class PresentationDocument extends OpcPackage {

  /**
   * Parsed presentation part built by readPresentation; null until loadMasters runs, or when the
   * presentation part could not be found.
   */
  public LayoutList model = null;
  /**
   * Parsed presentation relationships from loadRels; findThemePart and checkPresentationRels
   * dereference it.
   */
  public ColorScheme2 presRels = null;
  /**
   * Optional parts; each check*Part method writes its part only when the field is non-null and
   * otherwise reports success.
   */
  public XmlDeclaration presPropsPart = null;
  public XmlDeclaration viewPropsPart = null;
  public XmlDeclaration tableStylesPart = null;
  /** The compound file an encrypted presentation is stored in; null for a plain package. */
  public SurfaceCache compoundFile = null;

  public PresentationDocument() {
    super();
    specialized = true;
  }

  /**
   * The package the encryption of an encrypted presentation takes in: the whole serialized
   * package (the zip that goes into the compound file's EncryptedPackage stream), or null when
   * saving fails; the caller releases it.
   */
  public BytesValue getEncryptionInfo() {
    // Serializes the whole current package; ownership of the returned bytes passes to the caller.
    return toBytes();
  }

  public int getSlideCount() {
    // A presentation that was never loaded counts as zero slides instead of failing.
    return model != null ? countItems(model.slides) : 0;
  }

  /**
   * Returns null when info or its standalone attributes are missing; otherwise every child list is
   * walked, and children with other names are ignored.
   */
  public LayoutList readPresentation(XmlDeclaration info) {
    LayoutList newMasters = null;
    if (info != null && info.standaloneAttrs != null) {
      newMasters = new LayoutList();

      NodeList props = info.standaloneAttrs.getChildren();
      int count = countItems(props);
      for (int i = 0; i < count; ++i) {
        Element prop = ((Element)itemAt(props, i));
        // Each matching list element has one child per entry; every child becomes one model object
        // loaded from that XML and appended in document order.
        if (((PathPattern)prop).equalsName("p:sldMasterIdLst")) {
          NodeList lists = prop.getChildren();
          int listCount = countItems(lists);
          for (int j = 0; j < listCount; ++j) {
            Element list = (Element)itemAt(lists, j);
            SlideLayout master = new SlideLayout(newMasters);
            master.loadFromXml(list);
            appendItem(newMasters.layouts, master, false);
          }
        } else if (((PathPattern)prop).equalsName("p:notesMasterIdLst")) {
          NodeList lists = prop.getChildren();
          int listCount = countItems(lists);
          for (int j = 0; j < listCount; ++j) {
            Element list = (Element)itemAt(lists, j);
            NotesMasterEntry master = new NotesMasterEntry(newMasters);
            master.loadFromXml(list);
            appendItem(newMasters.notesMasters, master, false);
          }
        } else if (((PathPattern)prop).equalsName("p:sldIdLst")) {
          NodeList lists = prop.getChildren();
          int listCount = countItems(lists);
          for (int j = 0; j < listCount; ++j) {
            Element list = (Element)itemAt(lists, j);
            Slide master = new Slide(newMasters);
            master.loadFromXml(list);
            appendItem(newMasters.slides, master, false);
          }
        }
      }

      // The back-links are set only after all three lists are filled, so each entry is constructed
      // before its list knows its owner.
      newMasters.owner = this;
      newMasters.source = info;
    }

    return newMasters;
  }

  @Override
  public void notifyIndex(int index) {
    // Index notifications are handled by PresentationHelper, which gets this document as context.
    PresentationHelper.notifyIndex(index, this);
  }

  /**
   * Writes each part in list and, when present, its relationships part; returns false if any write
   * fails.
   */
  public boolean checkParts(ArrayValue list, NodeList errors) {
    boolean bOk = true;

    int count = countItems(list);
    for (int i = 0; i < count; ++i) {
      SlidePart item = (SlidePart) itemAt(list, i);

      // The XML document is loaded before writing so item.xmlDocument is populated for writePart.
      item.loadXmlDocument();

      MutableString partName = item.getPartName();
      // Zip entry names are written without the leading slash that part names carry.
      MutableString path = ZipArchives.stripLeadingSlash(partName);
      if (partName != null) {partName.release();}

      // Once bOk is false, the && short-circuits and later parts are not written, but the loop
      // keeps running so each path string is still released.
      if (bOk && writePart(path, item.xmlDocument, errors)) {
        bOk = true;
      } else {
        bOk = false;
      }

      if (item.relsPart != null) {
        // The relationships path is derived from the stripped part path and released right after
        // its write.
        MutableString relsPath = AttributeUtil.getRelsPath(path);
        if (bOk && writePart(relsPath, item.relsPart.source, errors)) {
          bOk = true;
        } else {
          bOk = false;
        }
        if (relsPath != null) {relsPath.release();}
      }

      if (path != null) {path.release();}
    }

    return bOk;
  }

  public boolean checkMainPart(NodeList errors) {
    MutableString partName = getPresentationUri();
    MutableString normalizedPath = ZipArchives.stripLeadingSlash(partName);
    // Writes model.source, the XML the model was parsed from, so loadMasters must have produced a
    // non-null model first.
    boolean result = writePart(normalizedPath, model.source, errors);
    if (normalizedPath != null) {normalizedPath.release();}
    return result;
  }

  @Override
  public boolean readPackage(RecordReader archive) {
    // Presentation-specific loading is attempted only after the base package read succeeds.
    boolean bOk = super.readPackage(archive);

    if (bOk) {
      // Masters are loaded before relationships; if loadMasters fails, the && skips loadRels.
      if (bOk && loadMasters()) {
        bOk = true;
      } else {
        bOk = false;
      }

      if (bOk && loadRels()) {
        bOk = true;
      } else {
        bOk = false;
      }

      // Runs whenever the base read succeeded, even if loading masters or rels failed; its result
      // is not used here.
      ensurePartsLoaded();
    }

    return bOk;
  }

  @Override
  public boolean assignContentType(OverrideEntry entry,Part target) {
    // Overrides the base class already accepts are done; only unclaimed ones are matched against
    // presentation types.
    if (!super.assignContentType(entry, target)) {
      if (equalsString(entry.contentType,
          "application/vnd.openxmlformats-officedocument.presentationml.styles+xml")) {
        // Single-valued parts get their own copy of the entry, while list-valued kinds are
        // appended with the entry itself.
        target.stylesOverride = (OverrideEntry)(entry != null ? entry.copy() : null);
        return true;
      } else if (equalsString(entry.contentType,
          "application/vnd.openxmlformats-officedocument.presentationml.presentation.main+xml")
          || equalsString(entry.contentType,
          "application/vnd.ms-powerpoint.presentation.macroEnabled.main+xml")) {
        ((SlideRelationships)target).primaryRel = (OverrideEntry)(entry != null ? entry.copy() : null);
        return true;
      } else if (equalsString(entry.contentType,
          "application/vnd.openxmlformats-officedocument.presentationml.slideMaster+xml")) {
        appendItem(((SlideRelationships)target).imageRels, entry, true);
        return true;
      } else if (equalsString(entry.contentType,
          "application/vnd.openxmlformats-officedocument.presentationml.slideLayout+xml")) {
        appendItem(((SlideRelationships)target).chartRels, entry, true);
        return true;
      } else if (equalsString(entry.contentType,
          "application/vnd.openxmlformats-officedocument.presentationml.notesMaster+xml")) {
        appendItem(((SlideRelationships)target).mediaRels, entry, true);
        return true;
      } else if (equalsString(entry.contentType,
          "application/vnd.openxmlformats-officedocument.presentationml.notesSlide+xml")) {
        appendItem(((SlideRelationships)target).notesSlideRels, entry, true);
        return true;
      } else if (equalsString(entry.contentType,
          "application/vnd.openxmlformats-officedocument.presentationml.presProps+xml")) {
        ((SlideRelationships)target).notesSlideRel = (OverrideEntry)(entry != null ? entry.copy() : null);
        return true;
      } else if (equalsString(entry.contentType,
          "application/vnd.openxmlformats-officedocument.presentationml.viewProps+xml")) {
        ((SlideRelationships)target).layoutRel = (OverrideEntry)(entry != null ? entry.copy() : null);
        return true;
      } else if (equalsString(entry.contentType,
          "application/vnd.openxmlformats-officedocument.presentationml.tableStyles+xml")) {
        ((SlideRelationships)target).masterRel = (OverrideEntry)(entry != null ? entry.copy() : null);
        return true;
      } else if (equalsString(entry.contentType,
          "application/vnd.openxmlformats-officedocument.presentationml.slide+xml")) {
        appendItem(((SlideRelationships)target).slideRels, entry, true);
        return true;
      } else if (equalsString(entry.contentType,
          "application/vnd.openxmlformats-officedocument.presentationml.handoutMaster+xml")
          || equalsString(entry.contentType,
          "application/vnd.openxmlformats-officedocument.presentationml.tags+xml")
          || equalsString(entry.contentType,
          "application/vnd.openxmlformats-officedocument.drawingml.diagramData+xml")
          || equalsString(entry.contentType,
          "application/vnd.openxmlformats-officedocument.drawingml.diagramLayout+xml")
          || equalsString(entry.contentType,
          "application/vnd.openxmlformats-officedocument.drawingml.diagramStyle+xml")
          || equalsString(entry.contentType,
          "application/vnd.openxmlformats-officedocument.drawingml.diagramColors+xml")
          || equalsString(entry.contentType,
          "application/vnd.ms-office.drawingml.diagramDrawing+xml")
          || equalsString(entry.contentType,
          "application/vnd.openxmlformats-officedocument.drawingml.chart+xml")
          || equalsString(entry.contentType,
          "application/vnd.openxmlformats-officedocument.drawingml.chartshapes+xml")
          || equalsString(entry.contentType,
          "application/vnd.openxmlformats-officedocument.customXMLProperties+xml")
          || equalsString(entry.contentType,
          "application/vnd.openxmlformats-officedocument.custom-properties+xml")
          || equalsString(entry.contentType,
          "audio/x-wav") || equalsString(entry.contentType,
          "application/vnd.openxmlformats-officedocument.presentationml.commentAuthors+xml")
          || equalsString(entry.contentType,
          "application/vnd.openxmlformats-officedocument.oleObject")
          || equalsString(entry.contentType,
          "application/vnd.openxmlformats-officedocument.presentationml.comments+xml")
          || equalsString(entry.contentType,
          "application/vnd.openxmlformats-officedocument.themeOverride+xml")
          || equalsString(entry.contentType,
          "application/vnd.ms-office.chartstyle+xml")
          || equalsString(entry.contentType,
          "application/vnd.ms-office.chartcolorstyle+xml")) {
        // These content types are accepted so the entry counts as handled, but nothing is recorded
        // for them.
        return true;
      }
    } else {
      return true;
    }

    // Any content type matched neither by the base class nor by this list is reported as
    // unhandled.
    return false;
  }

  public FieldHolder findThemePart() {
    // Returns null unless ensurePartsLoaded() succeeds, parts is not empty, and the presentation
    // rels contain a theme target.
    if (ensurePartsLoaded()) {
      int count = getLength(parts);
      if (count > 0) {
        // Locate the part that the presentation's theme relationship points to
        MutableString target = presRels.findTargetByType(
            new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme"));
        if (!isEmpty(target)) {
          // The relationship target is resolved against the /ppt folder so it can be compared with
          // full part names.
          MutableString themeName = EntryIndex.resolvePath(new MutableString("/ppt"), target);

          FieldHolder result = null;
          // Linear search; the first part whose name equals the resolved theme name wins, and null
          // is returned if none does.
          for (int i = 0; i < count; ++i) {
            FieldHolder item = (FieldHolder)itemAt(parts, i);
            if (ArchiveCodec.equalsValue(item.getInfo().partName, themeName)) {
              result = item;
              break;
            }
          }

          if (themeName != null) {themeName.release();}
          return result;
        }
      }
    }

    return null;
  }

  public boolean checkMasters(NodeList errors) {
    return checkParts(model.layouts, errors);
  }

  /**
   * For each master, writes the parts in that master's slides list; after the first failure the
   * remaining masters are skipped entirely.
   */
  public boolean checkMasterIds(NodeList errors) {
    boolean bOk = true;

    int count = countItems(model.layouts);
    for (int i = 0; i < count; ++i) {
      SlideLayout item = (SlideLayout)itemAt(model.layouts, i);
      bOk = bOk && checkParts(item.slides, errors);
    }

    return bOk;
  }

  public boolean readAttributes(RecordReader archive) {
    // Runs only the base package read, without loading masters, relationships or parts as
    // readPackage does.
    return super.readPackage(archive);
  }

  public boolean loadMasters() {
    boolean bOk = false;

    XmlDeclaration part = getPartByName(getPresentationUri());
    // Returns true even when the presentation part is missing; model is then null, and later
    // writes that use model would fail.
    model = readPresentation(part);
    bOk = true;

    return bOk;
  }

  public boolean checkPresPropsPart(NodeList errors) {
    boolean bOk = true;

    if (presPropsPart != null) {
      MutableString partName = getPresPropsUri();
      MutableString normalizedPath = ZipArchives.stripLeadingSlash(partName);
      bOk = writePart(normalizedPath, presPropsPart, errors);
      if (normalizedPath != null) {normalizedPath.release();}
    }

    return bOk;
  }

  public boolean loadRels() {
    boolean bOk = false;

    XmlDeclaration part = getPartByName(new MutableString("/ppt/_rels/presentation.xml.rels"));
    // Always reports success; the part is released after parsing, so presRels must not rely on the
    // caller keeping it alive.
    presRels = parseRelationships(part);
    bOk = true;
    if (part != null) {part.release();}

    return bOk;
  }

  public boolean checkViewPropsPart(NodeList errors) {
    boolean bOk = true;

    if (viewPropsPart != null) {
      MutableString partName = getViewPropsUri();
      MutableString normalizedPath = ZipArchives.stripLeadingSlash(partName);
      bOk = writePart(normalizedPath, viewPropsPart, errors);
      if (normalizedPath != null) {normalizedPath.release();}
    }

    return bOk;
  }

  @Override
  public Part createContentTypes() {
    // Every cast of contentTypes to SlideRelationships in this class relies on this factory having
    // created it.
    return new SlideRelationships(this);
  }

  public boolean checkTableStylesPart(NodeList errors) {
    boolean bOk = true;

    if (tableStylesPart != null) {
      MutableString partName = getTableStylesUri();
      MutableString normalizedPath = ZipArchives.stripLeadingSlash(partName);
      bOk = writePart(normalizedPath, tableStylesPart, errors);
      if (normalizedPath != null) {normalizedPath.release();}
    }

    return bOk;
  }

  public MutableString getPresentationUri() {
    return ((SlideRelationships)contentTypes).getPrimaryUri();
  }

  public boolean checkPresentationRels(NodeList errors) {
    // Writes presRels.source. This dereferences presRels, so loadRels must have run first.
    return writePart(new MutableString("ppt/_rels/presentation.xml.rels"), presRels.source, errors);
  }

  public MutableString getPresPropsUri() {
    return ((SlideRelationships)contentTypes).getNotesSlideUri();
  }

  public boolean checkNotesMasters(NodeList errors) {
    return checkParts(model.notesMasters, errors);
  }

  public MutableString getViewPropsUri() {
    return ((SlideRelationships)contentTypes).getLayoutUri();
  }

  public boolean checkSlides(NodeList errors) {
    // A temporary list collects only the notes slides that exist, so slides without notes are
    // skipped.
    NodeList notesSlides = getDefaultState();

    int count = countItems(model.slides);
    for (int i = 0; i < count; ++i) {
      Slide item = (Slide)itemAt(model.slides, i);
      if (item.notesSlide != null) {
        appendItem(notesSlides, item.notesSlide, true);
      }
    }

    // All notes slides are written in one checkParts pass, keeping its stop-after-first-failure
    // behavior.
    boolean bOk = checkParts(notesSlides, errors);

    // The temporary list's children and the list itself are released after the write, whatever the
    // result.
    ArchiveCodec.releaseChildren(notesSlides);
    if (notesSlides != null) {notesSlides.release();}

    return bOk;
  }

  public MutableString getTableStylesUri() {
    return ((SlideRelationships)contentTypes).getMasterUri();
  }

  @Override
  public ColorScheme2 createRelationships() {
    // Supplies the relationships type used for this package; presRels is of the same type.
    return new ColorScheme2();
  }

  @Override
  public void releaseParts() {
    // Each field is released and then set to null, so calling this again skips parts already
    // freed.
    if (model != null) {
      model.release();
      model = null;
    }

    if (presRels != null) {
      presRels.release();
      presRels = null;
    }

    if (presPropsPart != null) {
      presPropsPart.release();
      presPropsPart = null;
    }

    if (viewPropsPart != null) {
      viewPropsPart.release();
      viewPropsPart = null;
    }

    if (tableStylesPart != null) {
      tableStylesPart.release();
      tableStylesPart = null;
    }
  }

  public MutableString getNotesSlideUri() {
    // Resolves a notes slide part name from the %d template and the notes slide content type
    // through the content-types object.
    return contentTypes.resolveName(new MutableString("/ppt/notesSlides/notesSlide%d.xml"),
        new MutableString("application/vnd.openxmlformats-officedocument.presentationml.notesSlide+xml"));
  }

  public boolean checkSlideIds(NodeList errors) {
    return checkParts(model.slides, errors);
  }

  public XmlDeclaration getThemePart() {
    XmlDeclaration newRef = null;

    // Returns null when no theme part is found; otherwise a copy of the holder's owner, which the
    // caller must release.
    FieldHolder temp = findThemePart();
    if (temp != null) {
      newRef = temp.getOwner();
    }

    return (XmlDeclaration)(newRef != null ? newRef.copy() : null);
  }

  @Override
  public NodeList buildPackage() {
    // Accumulates write errors; the list is returned only if every step succeeds.
    NodeList errors = getDefaultState();

    // Steps run in a fixed order: package-level parts first, then the main presentation part, its
    // rels, masters, the slides under masters, notes masters, property parts, slides, notes
    // slides, and finally verifyParts.
    boolean bOk = writeContentTypes(errors);
    if (bOk && writeRootRelationships(errors)) {
      bOk = true;
    } else {
      bOk = false;
    }

    if (bOk && writeExtendedProperties(errors)) {
      bOk = true;
    } else {
      bOk = false;
    }

    if (bOk && writeCoreProperties(errors)) {
      bOk = true;
    } else {
      bOk = false;
    }

    if (bOk && writeParts(errors)) {
      bOk = true;
    } else {
      bOk = false;
    }

    if (bOk && checkMainPart(errors)) {
      bOk = true;
    } else {
      bOk = false;
    }

    if (bOk && checkPresentationRels(errors)) {
      bOk = true;
    } else {
      bOk = false;
    }

    if (bOk && checkMasters(errors)) {
      bOk = true;
    } else {
      bOk = false;
    }

    if (bOk && checkMasterIds(errors)) {
      bOk = true;
    } else {
      bOk = false;
    }

    if (bOk && checkNotesMasters(errors)) {
      bOk = true;
    } else {
      bOk = false;
    }

    if (bOk && checkPresPropsPart(errors)) {
      bOk = true;
    } else {
      bOk = false;
    }

    if (bOk && checkViewPropsPart(errors)) {
      bOk = true;
    } else {
      bOk = false;
    }

    if (bOk && checkTableStylesPart(errors)) {
      bOk = true;
    } else {
      bOk = false;
    }

    if (bOk && checkSlideIds(errors)) {
      bOk = true;
    } else {
      bOk = false;
    }

    if (bOk && checkSlides(errors)) {
      bOk = true;
    } else {
      bOk = false;
    }

    if (bOk && verifyParts(errors)) {
      bOk = true;
    } else {
      bOk = false;
    }

    // On failure the error list and its children are released and null is returned, so a null
    // result is the only failure signal.
    if (!bOk) {
      ArchiveCodec.releaseChildren(errors);
      if (errors != null) {errors.release(); errors = null;}
    }

    return errors;
  }

}
