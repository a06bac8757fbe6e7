/*
 * Marks raw binary records of the custom table styles type by passing that record type to
 * BinaryDataRecord2, which does the reading and writing.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;

class CustomTableStylesAtom extends BinaryDataRecord2 {
   public CustomTableStylesAtom() {
      super((byte)0, (char)0, (char)RecordType.RT_RoundTripCustomTableStyles12Atom.getCode());
   }

   @Override
   public void dispose() {
   }
}
