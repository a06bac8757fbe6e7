package com.valroro.o2.formula;

/**
 * Adds no fields or behaviour. Everything comes from CStringAtom with these two constructor
 * arguments.
 */
class BlankRecord2              extends       CStringAtom{public       BlankRecord2  (  )   {  super((byte)0,(char)0     );

}    }
