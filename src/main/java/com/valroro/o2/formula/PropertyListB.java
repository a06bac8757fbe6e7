/*
 * A container record holding a list of PropertyItem children in items. readAtom creates and reads
 * children until their consumed bytes use up the record length held in shapeProps. writeAtom
 * writes the stored children in list order, and getRecordVersion adds their counts to the
 * superclass count. release frees the children before the list.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.Enums.RecordTypes;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.NodeList;

//@formatter:off
class PropertyListB
  extends GroupShape
{


  public              NodeList    items;

  public
  PropertyListB( )
  {

    super((byte) 15, (char) 0,
          (char) RecordTypes.RT_TimePropertyList.getCode());
    items = null;
    items = ArchiveCodec.getDefaultState();
  }

  @Override
  public
  int getRecordVersion( )
  {
    int size = super.getRecordVersion();
    int count = ArchiveCodec.countItems(items);
    int i;

    for (i = 0; i < count; ++i) {
      size += ((PropertyItem) ArchiveCodec.itemAt2(items, i))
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

    PropertyItem item;
    // remaining starts at the body length and drops by each child's position change. A length of
    // 20 with children using 8 and 12 bytes ends after two items. A length of 0 reads nothing.
    remaining = shapeProps.length;

    // a failed child read consumes nothing, so stop there
    while (remaining > 0 && success) {
      item = new PropertyItem();
      // Appending before reading means that a child whose read fails is still kept at the end of
      // items.
      ArchiveCodec.appendItem(items, item, false);
      before = ba.getPosition();
      success = success && item.readAtomChecked(ba, p);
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
    int count = ArchiveCodec.countItems(items);
    int i;
    PropertyItem item;

    for (i = 0; i < count; ++i) {
      item = (PropertyItem) ArchiveCodec.itemAt2(items, i);
      success = success && item.writeAtomOptional(bw, p);
    }

    return success;
  }

  @Override
  public
  void release( )
  {
    // The children go first and then the list itself. Nulling items lets a repeated release skip
    // disposal.
    ArchiveCodec.releaseChildren(items);
    if (items != null) {
      items.dispose();
      items = null;
    }
  }
}
//@formatter:on
