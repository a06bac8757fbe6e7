package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

/**
 * Each method appends one Relationship entry to source.standaloneAttrs, with a fixed Id, Type and Target.
 * Nothing checks for an existing entry, so calling a method twice writes two entries with the same
 * Id. Targets are plain file names.
 */
class RelationshipRegistrar extends ColorScheme2 {
  
  public RelationshipRegistrar() {}
  
  public void addNumberingRelationship() {
    Element root = source.standaloneAttrs.addChild("Relationship", false);
    root.addAttribute("Id", new MutableString("rIdNumbering"));
    root.addAttribute("Type", new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/numbering"));
    root.addAttribute("Target", new MutableString("numbering.xml"));
  }
    
  public void addFootnotesRelationship() {
    Element root = source.standaloneAttrs.addChild("Relationship", false);
    root.addAttribute("Id", new MutableString("rIdFootnotes"));
    root.addAttribute("Type", new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/footnotes"));
    root.addAttribute("Target", new MutableString("footnotes.xml"));
  }
    
  public void addEndnotesRelationship() {
    Element root = source.standaloneAttrs.addChild("Relationship", false);
    root.addAttribute("Id", new MutableString("rIdEndnotes"));
    root.addAttribute("Type", new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/endnotes"));
    root.addAttribute("Target", new MutableString("endnotes.xml"));
  }
    
  public void addSettingsRelationship() {
    Element root = source.standaloneAttrs.addChild("Relationship", false);
    root.addAttribute("Id", new MutableString("rIdSettings"));
    root.addAttribute("Type", new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/settings"));
    root.addAttribute("Target", new MutableString("settings.xml"));
  }
  
  public void addCommentsRelationship() {
    Element root = source.standaloneAttrs.addChild("Relationship", false);
    root.addAttribute("Id", new MutableString("rIdComments"));
    root.addAttribute("Type", new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments"));
    root.addAttribute("Target", new MutableString("comments.xml"));
  }
    
  // Lookups and additions under the names the Word reader and writer use.

  /** The Target of the first relationship of this type, or null. */
  public MutableString findRelationship(MutableString type) {
    return findTargetByType(type);
  }

  public MutableString findTarget(MutableString type) {
    return findTargetByType(type);
  }

  /** The Target of the relationship with this id, or null. */
  public MutableString resolveTarget(MutableString id) {
    return findTargetById(id);
  }

  public MutableString getTarget(MutableString id) {
    return findTargetById(id);
  }

  public void init() {
    initialize();
  }

  /** Adds a relationship of the type to the target and returns its new id (the caller owns it). */
  public MutableString addImageRelationship(MutableString type, MutableString target) {
    return addRelationship(type, target);
  }

  public MutableString resolveRelationship(MutableString type, MutableString target) {
    return addRelationship(type, target);
  }

  public MutableString findRelationship(MutableString type, MutableString target, int unused) {
    return addRelationship(type, target);
  }

  @Override
  public void release() {}
  
}
