/*
 * Base node held by a paragraph container. It keeps that container as its parent, along with
 * attached properties, numbering settings and a flag, all empty or false at construction.
 */
package com.valroro.o2.formula;

import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;

class NodeAdapter extends StyleEntry
{
  public ParagraphContainer parent = null;

  public ParagraphProperties attached = null;

  public NumberingDefinition2 settings = null;

  public boolean flagged = false;

  // resolves the owning section from whichever container holds this node
  @Override
  public Section getParent() {
    Section par = null;
    
    // A cell reaches its table's parent, holders and note entries reach their owner, a
    // bookmark-aware element reaches its owner's parent, and a context holder reaches its owner's
    // bodyPart. Any other container yields null, and getLabel then throws a NullPointerException.
    par = (this.parent instanceof Section) ? (Section)this.parent : ((this.parent instanceof CellLayout) ? ((CellLayout)this.parent).cellLink.table
      .getParent() : ((this.parent instanceof ParagraphHolder) ? ((ParagraphHolder)this.parent).owner : ((this.parent instanceof NoteEntry) ? ((NoteEntry)this.parent).owner : ((this.parent instanceof BookmarkAwareElement) ? ((BookmarkAwareElement)this.parent).owner.getParent() : ((this.parent instanceof ContextHolder) ? ((ContextHolder)this.parent).owner.bodyPart : null)))));

    return par;
  }

  @Override
  public MutableString getLabel() {
    return getParent().getLabel();
  }

  public NumberingDefinition2 getSettingsFor(ByteBuf depth) {
    return this.settings;
  }

  public int getDepth() {
    return 0;
  }

  /** The node's length in text positions (see getDepth); a position below it lies inside the node. */
  public int contentLength() {
    return getDepth();
  }

  @Override
  public void release() {}

  public NodeAdapter(ParagraphContainer section) {
    this.parent = section;
    this.attached = null;
    this.settings = null;
    this.flagged = false;
  }
}
