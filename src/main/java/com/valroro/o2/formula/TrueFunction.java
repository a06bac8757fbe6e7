package com.valroro.o2.formula;

import static com.valroro.datetime.ArchiveCodec.*;

import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * Handle boolean literals
 *
 */
class TrueFunction extends ParseRule
{

    /**
     * Defaulted constructor
     */
    public TrueFunction()
    {
    }

    /**
     * Load the parse rule into the nodes list
     * @param pConditional Pointer to the condition of the term
     * @param node the matcher tree
     * @param context the context to pull settings from
     */
    public BaseValue createMatcher(MutableString pConditional, ParseNode node, 
    		DateFormatBase context)
    {
        MutableString boolValue = node.extractText(pConditional);
        // Anything other than TRUE is false
        Record29 ret = new Record29(29);
        // Only text equal to "TRUE" under equalsString gives true; "FALSE" or any other text gives
        // false.
        ret.setValue(equalsString(boolValue, "TRUE"));

        // The extracted text is released once the comparison is done.
        if (boolValue != null) boolValue.release();
        
        return wrapNode(ret);
    }
}
