/*
 * Marks raw binary records of the notes master text styles type for BinaryDataRecord2, which does
 * the reading and writing.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;

class NotesMasterTextStylesAtom extends BinaryDataRecord2 {
   public NotesMasterTextStylesAtom() {
      super((byte)0, (char)0, (char)RecordType.RT_RoundTripNotesMasterTextStyles12Atom.getCode());
   }

   @Override
   public void dispose() {
   }
}
