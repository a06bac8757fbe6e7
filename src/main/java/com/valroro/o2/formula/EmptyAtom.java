/*
 * A ParameterizedCStringAtom fixed to constructor arguments 0 and 3, with no state of its own.
 */
package com.valroro.o2.formula;

class EmptyAtom extends ParameterizedCStringAtom {
   public EmptyAtom() { super((byte) 0,
         ((char) 3));
   }
}
