/*
 * Marks raw binary records of the theme type for BinaryDataRecord2, which does the reading and
 * writing.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;

class ThemeAtom extends BinaryDataRecord2 {
   public ThemeAtom() {
      super((byte)0, (char)0, (char)RecordType.RT_RoundTripTheme12Atom.getCode());
   }

   @Override
   public void dispose() {
   }
}
