/*
 * Holds a list of program tags, each wrapped in a ProgTagChildFactory that picks the concrete tag.
 * readAtom keeps reading tags until the header's byte count runs out, writeAtom writes them back
 * in list order, and visit passes the visitor to each.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class ProgTagsContainer extends GroupShape {

  public NodeList tagList = null;

  public ProgTagsContainer() {
    super((byte) 15, '\0', (char) PptConstants.RecordType.RT_ProgTags.getCode());
    tagList = ArchiveCodec.getDefaultState();
  }

  @Override
  public void visit(ShapeContainer visitor) {
    int nCount = ArchiveCodec.countItems((ArrayValue) tagList);
    for (int i = 0; i < nCount; i++) {
      SelectableRecord p = (SelectableRecord) ArchiveCodec.itemAt2(tagList, i);
      p.visit(visitor);
    }
  }

  // *
  // reads child tags until the record length is consumed
  @Override
  public boolean readAtom(ByteArrayReader reader, IdCounter idCounter) {

    int length = shapeProps.length;
    boolean b = true;
    while (b && length > 0) {

      int pos = reader.position();
      ProgTagChildFactory ptc = new ProgTagChildFactory();
      // The factory joins the list before it is read, so a tag whose read fails still stays in
      // tagList.
      ArchiveCodec.appendItem(tagList, ptc, false);
      b = ptc.readAtomChecked(reader, idCounter);
      int newpos = reader.position();
      // A read that does not move the reader forward ends the loop with failure instead of
      // repeating forever.
      if (newpos <= pos) {
        b = false;
        break;
      }
      // With length 40, a 24-byte tag leaves 16 and a 16-byte tag leaves 0, ending the loop.
      length -= (newpos - pos);
    }
    return b;
  }

  @Override
  public boolean writeAtom(final BufferWriter writer, IdCounter idCounter) {
    int count = ArchiveCodec.countItems((ArrayValue) tagList);
    boolean b = true;
    for (int i = 0; i < count; i++) {
      ProgTagChildFactory ptc = (ProgTagChildFactory) ArchiveCodec.itemAt2(tagList, i);
      b = b && ptc.writeAtomOptional(writer, idCounter);
    }

    return b;
  }

  @Override
  public void dispose() {
    ArchiveCodec.releaseChildren(tagList);
    if (tagList != null) {
      tagList.release();
      tagList = null;
    }
  }

}
