/*
 * Tracks the package parts of a document as override entries and writes Override and Default
 * elements into a content types declaration once one is set. Each add method builds an entry with
 * a fixed part path and content type, stores it in its field and registers it through addOverride.
 * registerOverride first points source at contentTypes. release disposes every entry and both
 * lists.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Holds package part overrides for the document and the option list. Each add method sets a fixed
 * package path and content type and registers the entry through addOverride.
 */
class PartRegistry extends Part {

  public OverrideEntry 		 mainPart = null;
  public OverrideEntry		 documentPart = null;
	
  public OverrideEntry		 numberingPart = null;
  public OverrideEntry		 footnotesPart = null;
  public OverrideEntry		 endnotesPart = null;
  public OverrideEntry		 settingsPart = null;
  public OverrideEntry		 extraPart = null;
  public OverrideEntry      commentsPart=null;
  /** Read from [Content_Types].xml by DocumentEditor.assignContentType; a document can have several headers and footers. */
  public OverrideEntry      fontTablePart=null;
  public OverrideEntry      webSettingsPart=null;
  /**
   * Starts as the codec's default list. release releases each child before disposing the list
   * itself.
   */
  public NodeList           headerFooterParts=ArchiveCodec.getDefaultState();

  /** The [Content_Types].xml document the Word writer builds; registerOverride writes into it. */
  public XmlDeclaration     contentTypes=null;

  /**
   * The constructor sets this to the codec's default list, so it is non-null until release runs.
   */
  public NodeList			options = null;
	
  public PartRegistry(DocumentEditor document) {
    super(document);
    
    this.mainPart=null;
    this.documentPart=null;
        
    this.numberingPart=null;
    this.footnotesPart=null;
    this.endnotesPart=null;
    this.settingsPart=null;
    this.extraPart=null;
    this.commentsPart=null;

    this.options=ArchiveCodec.getDefaultState();
  }
	
  /**
   * Returns the entry's own name object, or null when no main part has been set.
   */
  public MutableString getMainPath() {
    return (mainPart==null?null:mainPart.partName);
  }
	
  public MutableString getDocumentPath() {
    return (documentPart==null?null:documentPart.partName);
  }	

  public void addNumbering() {
    // Both strings go through copyOrDefault before they are stored on the entry, and the entry is
    // then handed to addOverride.
    numberingPart=new OverrideEntry();
    numberingPart.partName=ArchiveCodec.copyOrDefault(
      new MutableString("/word/numbering.xml"),false,Constants.TriState._invalid_bool);
    numberingPart.contentType=ArchiveCodec.copyOrDefault(new
      MutableString("application/vnd.openxmlformats-officedocument.wordprocessingml.numbering+xml"),
      false,Constants.TriState._invalid_bool);
    addOverride(numberingPart);
  }

  public void addFootnotes() {
    footnotesPart=new OverrideEntry();
    footnotesPart.partName=ArchiveCodec.copyOrDefault(new MutableString(
      "/word/footnotes.xml"),false,Constants.TriState._invalid_bool);
    footnotesPart.contentType=ArchiveCodec.copyOrDefault(new	MutableString(
      "application/vnd.openxmlformats-officedocument.wordprocessingml.footnotes+xml"),
	  	false,Constants.TriState._invalid_bool);
    addOverride(footnotesPart);
  }
	
  public void addEndnotes() {
    endnotesPart=new OverrideEntry();
    endnotesPart.partName=ArchiveCodec.copyOrDefault(new MutableString(
      "/word/endnotes.xml"),
	  	false,Constants.TriState._invalid_bool);
    endnotesPart.contentType=ArchiveCodec.copyOrDefault(new MutableString(
      "application/vnd.openxmlformats-officedocument.wordprocessingml.endnotes+xml"),
	  	false,Constants.TriState._invalid_bool);
    addOverride(endnotesPart);
  }
	
  public void addSettings() {
    settingsPart=new OverrideEntry();    
    settingsPart.partName=ArchiveCodec.copyOrDefault(new MutableString(
      "/word/settings.xml"),
	  	false,Constants.TriState._invalid_bool);
    settingsPart.contentType=ArchiveCodec.copyOrDefault(new MutableString(
      "application/vnd.openxmlformats-officedocument.wordprocessingml.settings+xml"),
	  	false,Constants.TriState._invalid_bool);
    addOverride(settingsPart);
  }

  public void addComments() {
    commentsPart=new OverrideEntry();
    commentsPart.partName=ArchiveCodec.copyOrDefault(new MutableString(
      "/word/comments.xml"),
	  	false,Constants.TriState._invalid_bool);
    commentsPart.contentType=ArchiveCodec.copyOrDefault(new MutableString(
      "application/vnd.openxmlformats-officedocument.wordprocessingml.comments+xml"),
	  	false,Constants.TriState._invalid_bool);
    addOverride(commentsPart);
  }

  /** Writes the entry's Override element into contentTypes (the declaration addOverride uses). */
  public void registerOverride(OverrideEntry entry) {
    // source is switched to contentTypes only when a declaration is set. Otherwise addOverride
    // writes into whatever source already holds. The switch stays in effect after the call.
    if (contentTypes != null) {
      source = contentTypes;
    }
    addOverride(entry);
  }

  /**
   * Writes a Default element (extension and content type) into contentTypes, the declaration
   * registerOverride writes into; an extension that already has a Default element is left as it is.
   */
  public void addDefault(MutableString extension, MutableString contentType) {
    // Without a declaration nothing is written.
    if (contentTypes == null) {
      return;
    }
    NodeList children = contentTypes.standaloneAttrs.getChildren();
    CellHolder cellHolder = new CellHolder();
    // Scans the existing children. A Default element whose Extension attribute equals extension
    // ends the method, so no second Default is added for that extension.
    for (int i = 0, n = ArchiveCodec.countItems((ArrayValue) children); i < n; i++) {
      Element child = (Element) ArchiveCodec.itemAt2(children, i);
      // The holder is reused across children, and detachAsText takes out the value read for this
      // child before the next read.
      if (((PathPattern) child).equalsName("Default") && child.readAttribute("Extension", cellHolder)
          && ArchiveCodec.equalsValue(cellHolder.detachAsText(), extension)) {
        return;
      }
    }
    // The new Default element is appended with the Extension attribute written before ContentType.
    Element element = contentTypes.standaloneAttrs.addChild("Default", false);
    element.addAttribute("Extension", extension);
    element.addAttribute("ContentType", contentType);
  }

  /**
   * Forwards to addSettings, and registerCommentsPart forwards to addComments in the same way.
   */
  public void registerSettingsPart() {
    addSettings();
  }

  public void registerCommentsPart() {
    addComments();
  }

  @Override
  public void release() {
		
    // Each entry is disposed and its field set to null, so calling release again skips it.
    if (mainPart!=null) {
      mainPart.dispose();
      mainPart=null;
    }
    if (documentPart!=null) {
      documentPart.dispose();
      documentPart=null;
    }
		
    if (numberingPart!=null) {
      numberingPart.dispose();
      numberingPart=null;
    }

    if (footnotesPart!=null) {
      footnotesPart.dispose();
      footnotesPart=null;
    }
	
    if (endnotesPart!=null) {
      endnotesPart.dispose();
      endnotesPart=null;
    }
	
    if (settingsPart!=null) {
      settingsPart.dispose();
      settingsPart=null;
    }
		
    if (extraPart!=null) {
      extraPart.dispose();
      extraPart=null;
    }

    if (commentsPart!=null) {
      commentsPart.dispose();
      commentsPart=null;
    }

    if (fontTablePart!=null) {
      fontTablePart.dispose();
      fontTablePart=null;
    }

    if (webSettingsPart!=null) {
      webSettingsPart.dispose();
      webSettingsPart=null;
    }

    // The header and footer entries held in the list are released before the list itself is
    // disposed.
    if (headerFooterParts!=null) {
      ArchiveCodec.releaseChildren(headerFooterParts);
      headerFooterParts.dispose();
      headerFooterParts=null;
    }

    ArchiveCodec.releaseChildren(options);
    if (options!=null) {
      options.dispose();
      options=null;
    }
	
  }
	
}
