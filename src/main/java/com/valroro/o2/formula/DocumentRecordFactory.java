/*
 * Creates the child record for a text or slide atom from the record type already stored in
 * shapeProps, and returns false for any type it does not list. Text atoms, the text header and the
 * slide persist atom also update the pendingRel, pendingText and pendingGroup fields of the shared
 * ShapeContext.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrayReader;

/*
 * child record factory for slide and text atoms
 */
class DocumentRecordFactory extends SelectableRecord {
  /**
   * Picks the child from shapeProps.recordType; the reader argument is not consulted here.
   */
  @Override
  public boolean selectChild(ByteArrayReader reader, ShapeContext ctx) {
    switch (PptConstants.RecordType.fromCode(shapeProps.recordType)) {
    case RT_StyleTextPropAtom:
      child = new TextStyleAtomList();
      break;
    case RT_TextBookmarkAtom:
      child = new BookmarkAtom();
      break;
    case RT_TextSpecialInfoAtom:
      child = new StyleTextPropAtom();
      break;
    case RT_InteractiveInfo:
      child = new ReaderSelector();
      break;
    case RT_TextInteractiveInfoAtom:
      child = new TextStyleSelector();
      break;
    case RT_TextBytesAtom:
      // A byte text atom becomes pendingRel and clears pendingText, so after either text atom at
      // most one of pendingRel and pendingText is set.
      child = ctx.pendingRel = new ByteTextAtom();
      ctx.pendingText = null;
      break;
    case RT_TextCharsAtom:
      child = ctx.pendingText = new CharTextAtom();
      ctx.pendingRel = null;
      break;
    case RT_TextHeaderAtom:
      // A header clears both text references, so a header with no text atom after it leaves
      // neither set.
      child = ctx.pendingGroup = new TextHeaderAtom();
      ctx.pendingRel = null;
      ctx.pendingText = null;
      break;
    case RT_SlidePersistAtom:
      // A slide persist atom clears all three pending references.
      child = new SlidePersistAtom3();
      ctx.pendingGroup = null;
      ctx.pendingRel = null;
      ctx.pendingText = null;
      break;
    case RT_DateTimeMetaCharAtom:
      child = new DateTimeMetaCharAtom();
      break;
    case RT_FooterMetaCharAtom:
      child = new FooterMetaCharAtom();
      break;
    case RT_GenericDateMetaCharAtom:
      child = new GenericDateMetaCharAtom();
      break;
    case RT_HeaderMetaCharAtom:
      child = new MetaCharAtom();
      break;
    case RT_RtfDateTimeMetaCharAtom:
      child = new FixedLengthStringRecord();
      break;
    case RT_SlideNumberMetaCharAtom:
      child = new SlideNumberMetaCharAtom();

      break;
    default:
      return false;
    }
    return true;
  }

}
