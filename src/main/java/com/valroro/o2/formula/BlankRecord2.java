package com.valroro.o2.formula;

/**
 * Adds no fields or behaviour. Everything comes from DefaultRecord with these two constructor
 * arguments.
 */
class BlankRecord2              extends       DefaultRecord{public       BlankRecord2  (  )   {  super((byte)0,(char)0     );

}    }
