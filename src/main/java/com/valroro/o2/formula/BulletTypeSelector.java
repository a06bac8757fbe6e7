package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ByteArrayReader;

/*
 * Chooses the child record to create from the record type in the header
 */
class BulletTypeSelector extends SelectableRecord {
   /** Constructor */
   public BulletTypeSelector() {
   }

   /** Detect Child Record Type and Make content accordingly */
   @Override
   public boolean selectChild(ByteArrayReader reader, ShapeContext context) {
      // The record type code in the header alone picks which child is built; version and length
      // are passed only to the fallback record.
      switch (RecordType.fromCode(shapeProps.recordType)) {
      case RT_ProgStringTag:
         child = new ConditionalFormatRule();
         break;
      case RT_ProgBinaryTag:
         child = new ProgBinaryTagRecord();
         break;
      default:
         // Any type without its own case is kept as a binary data record built from the header's
         // version, length and type.
         child = new BinaryDataRecord2(shapeProps.version, shapeProps.instance, shapeProps.recordType);
         break;
      }

      // Every header type gets a child, so this always returns true.
      return true;
   }
}
