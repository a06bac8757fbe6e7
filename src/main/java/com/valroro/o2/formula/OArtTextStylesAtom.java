/*
 * Marks raw binary records of the text styles type for BinaryDataRecord2, which does the reading
 * and writing.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;

class OArtTextStylesAtom extends BinaryDataRecord2 {
   public OArtTextStylesAtom() {
      super((byte)0, (char)0, (char)RecordType.RT_RoundTripOArtTextStyles12Atom.getCode());
   }

   @Override
   public void dispose() {
   }
}
