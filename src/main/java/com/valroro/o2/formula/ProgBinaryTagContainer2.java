/*
 * Reads a binary tag by first peeking at its tag name, choosing a child record type from that name
 * and then rewinding so the chosen child parses the whole content from the start. The child lives
 * in a ProgBinaryTagDispatcher, and visiting and writing also go through it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.MutableString;
import com.valroro.text.StringEncoding;

class ProgBinaryTagContainer2 extends GroupShape {

  public ProgBinaryTagDispatcher dispatcher = null;

  public ProgBinaryTagContainer2() {
    super((byte) 15, '\0', (char) PptConstants.RecordType.RT_ProgBinaryTag.getCode());
    dispatcher = new ProgBinaryTagDispatcher();
  }

  @Override
  public void visit(ShapeContainer visitor) {
    dispatcher.visit(visitor);
  }

  @Override
  public boolean readAtom(ByteArrayReader reader, IdCounter idCounter) {

    boolean b = true;
    int pos = reader.position();
    ShapeContext ctx = (ShapeContext) idCounter;
    BlankRecord blank = new BlankRecord();
    b = blank.read(reader);
    UnicodeText text = new UnicodeText();
    // blank.length counts bytes of UTF-16 text, so halving it gives characters; a length of 14
    // yields 7 characters and 14 decoded bytes.
    char charCount = (char) (blank.length / 2);
    b = b && text.readFrom(reader, charCount);
    MutableString tagName = ArchiveCodec.decodeBytes(text.bytes, 0, charCount * 2,
            StringEncoding.NSUnicodeStringEncoding);
    if (ArchiveCodec.equalsText(tagName, "___PPT9"))
      dispatcher.child = new RecordListContainer();
    else if (ArchiveCodec.equalsText(tagName, "___PPT10"))
      dispatcher.child = new SlideContainer2();
    else if (ArchiveCodec.equalsText(tagName, "___PPT12"))
      dispatcher.child = new LengthBoundChildRecord();
    else
      dispatcher.child = new CompositeRecord2();

    if (b) {
      // Rewinding to pos makes the child read the name header again itself, so the name decoded
      // above serves only to pick the type.
      reader.seek(pos);
      b = b && dispatcher.child.readAtomChecked(reader, ctx);
    }
    if (blank != null) {
      blank.release();
    }
    if (text != null) {
      text.release();
    }
    if (tagName != null) {
      tagName.release();
    }
    return b;
  }

  @Override
  public boolean writeAtom(BufferWriter writer, IdCounter idCounter) {
    // Needs dispatcher.child to be set, which readAtom does.
    return dispatcher.child.writeAtomOptional(writer, idCounter);

  }

  @Override
  public void dispose() {
    if (dispatcher != null) {
      dispatcher.release();
      dispatcher = null;
    }
  }
}
