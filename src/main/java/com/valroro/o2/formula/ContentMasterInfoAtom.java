/*
 * Marks raw binary records of the content master info type by passing that record type to
 * BinaryDataRecord2, which does the reading and writing.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;

class ContentMasterInfoAtom extends BinaryDataRecord2 {
   public ContentMasterInfoAtom() {
      super((byte)0, (char)0, (char)RecordType.RT_RoundTripContentMasterInfo12Atom.getCode());
   }

   @Override
   public void dispose() {
   }
}
