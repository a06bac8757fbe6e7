/*
 * A container holding a list of TimeVariant children. readAtom appends and reads variants until
 * the bytes consumed use up the record length in shapeProps. writeAtom writes each stored variant
 * in list order, and getRecordVersion adds their sizes to the superclass count. Unlike the other
 * containers here, it passes 1 as the second GroupShape argument. release frees the children and
 * then disposes and drops the list.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.Enums.RecordTypes;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.NodeList;

//@formatter:off
class VariantList
  extends GroupShape
{


  public              NodeList    variants;

  public
  VariantList( )
  {

    super((byte) 15, (char) 1,
          (char) RecordTypes.RT_TimeVariantList.getCode());
    variants = null;
    variants = ArchiveCodec.getDefaultState();
  }

  @Override
  public
  int getRecordVersion( )
  {
    int size = super.getRecordVersion();
    int count = ArchiveCodec.countItems(variants);
    int i;

    for (i = 0; i < count; ++i) {
      size += ((TimeVariant) ArchiveCodec.itemAt2(variants, i))
                .getRecordVersion();
    }

    return size;
  }

  @Override
  public
  boolean readAtom( ByteArrayReader ba, IdCounter p )
  {
    boolean success = true;
    int remaining;
    int before;
    int after;

    TimeVariant variant;
    // With a record length of 30 and variants using 12 and 18 bytes, remaining goes 30, 18, 0 and
    // the loop ends after two items. A zero length reads no variant.
    remaining = shapeProps.length;

    // a failed child read consumes nothing, so stop there
    while (remaining > 0 && success) {
      variant = new TimeVariant();
      // Each variant joins the list before it is read, so one whose read fails remains as the last
      // entry.
      ArchiveCodec.appendItem(variants, variant, false);
      before = ba.getPosition();
      success = success && variant.readAtomChecked(ba, p);
      after = ba.getPosition();
      remaining -= after - before;
    }

    return success;
  }

  @Override
  public
  boolean writeAtom( BufferWriter bw, IdCounter p )
  {
    boolean success = true;
    int count = ArchiveCodec.countItems(variants);
    int i;
    TimeVariant variant;

    for (i = 0; i < count; ++i) {
      variant = (TimeVariant) ArchiveCodec.itemAt2(variants, i);
      success = success && variant.writeAtomOptional(bw, p);
    }

    return success;
  }

  @Override
  public
  void release( )
  {
    // The children are released before the list itself. Nulling variants makes a second release
    // skip disposal.
    ArchiveCodec.releaseChildren(variants);
    if (variants != null) {
      variants.dispose();
      variants = null;
    }
  }
}
//@formatter:on
