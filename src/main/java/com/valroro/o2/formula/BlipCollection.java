/*
 * Holds a list of BlipEntityRecord entries under a group-shape header. readAtom fills the list
 * from a reader until the byte count in shapeProps is used up. writeAtom writes the entries in
 * list order, and getRecordVersion adds each entry's value to the base value. release frees the
 * entries and drops the list.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * OfficeArt collection of binary blip entities.
 */
class BlipCollection extends GroupShape {

  public NodeList entries = null;

  public BlipCollection() {
    super((byte) 0x0F, (char) 0, (char) PptConstants.RecordType.RT_BlipCollection9.getCode());
    entries = ArchiveCodec.getDefaultState();
  }

  @Override
  public int getRecordVersion() {
    // With an empty list, the base value is returned unchanged.
    int total = super.getRecordVersion();
    int count = ArchiveCodec.countItems((ArrayValue) entries);
    for (int i = 0; i < count; i++) {
      BlipEntityRecord blip = (BlipEntityRecord) ArchiveCodec.itemAt2(entries, i);
      total += blip.getRecordVersion();
    }
    return total;
  }

  @Override
  public boolean readAtom(ByteArrayReader reader, IdCounter idCounter) {
    int remaining = shapeProps.length;
    boolean ok = true;

    while (remaining > 0 && ok) {
      BlipEntityRecord blip = new BlipEntityRecord();
      // The entry is appended before it is read, so an entry whose read fails stays in the list.
      ArchiveCodec.appendItem(entries, blip, false);
      int before = reader.getPosition();
      ok = blip.readAtomChecked(reader, idCounter);
      int consumed = reader.getPosition() - before;
      // This stops the loop when a read does not move the reader, since otherwise remaining would
      // never shrink.
      if (consumed <= 0) {
        break;
      }
      remaining -= consumed;
    }
    return ok;
  }

  @Override
  public boolean writeAtom(BufferWriter writer, IdCounter idCounter) {
    int count = ArchiveCodec.countItems((ArrayValue) entries);
    boolean ok = true;
    for (int i = 0; i < count; i++) {
      BlipEntityRecord blip = (BlipEntityRecord) ArchiveCodec.itemAt2(entries, i);
      // After one write fails, ok stays false and short-circuiting skips every remaining entry.
      ok = ok && blip.writeAtomOptional(writer, idCounter);
    }
    return ok;
  }

  @Override
  public void release() {
    ArchiveCodec.releaseChildren(entries);
    if (entries != null) {
      entries.dispose();
      entries = null;
    }
  }
}
