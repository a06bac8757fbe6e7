package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.o2.formula.xml.SimpleTypes;
import com.valroro.text.MutableString;

/**
 * Reads DrawingML attribute values into the drawing model's enums.
 */
class DrawingValues {

    /**
     * The type attribute of a:headEnd or a:tailEnd. null, "none" and unknown names give _none.
     */
    public static SimpleTypes.LineEndType parseLineEndType(MutableString type) {
        SimpleTypes.LineEndType retVal = SimpleTypes.LineEndType._none;
        if (ArchiveCodec.equalsText(type, "triangle"))
            retVal = SimpleTypes.LineEndType._triangle;
        else if (ArchiveCodec.equalsText(type, "stealth"))
            retVal = SimpleTypes.LineEndType._stealth;
        else if (ArchiveCodec.equalsText(type, "diamond"))
            retVal = SimpleTypes.LineEndType._diamond;
        else if (ArchiveCodec.equalsText(type, "oval"))
            retVal = SimpleTypes.LineEndType._oval;
        else if (ArchiveCodec.equalsText(type, "arrow"))
            retVal = SimpleTypes.LineEndType._arrow;
        return retVal;
    }
}
