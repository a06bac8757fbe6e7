/*
 * Subclass of BaseValue that adds no members beyond an empty constructor.
 */
package com.valroro.o2.formula;

class PlainNode extends com.valroro.text.BaseValue {

   // Construction & destruction
   public PlainNode () {
   }
}
