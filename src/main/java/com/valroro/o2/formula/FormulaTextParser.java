/*
 * Keeps a copy of the first space-delimited piece of an expression in firstText and collects the
 * later pieces in parts. parseText builds a temporary split list, copies from it, and then
 * releases and disposes it before returning. release frees firstText and everything accumulated in
 * parts. owner is stored at construction and not used by any method here.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/** Splits space-separated text into its first word and the remaining parts. */
class FormulaTextParser extends BaseValue
{
    public ShapeFormulas owner = null;
    public MutableString firstText = null;
    public NodeList parts = null;
    
    public FormulaTextParser(ShapeFormulas owner)
    {
        super();
        this.owner = owner;
        this.firstText = null;
        this.parts = ArchiveCodec.getDefaultState();
    }
    
    public void appendParts(NodeList textParts)
    {
        MutableString tempstring = null;
        int count = ArchiveCodec.countItems2((ArrayValue)textParts);
        // The loop starts at 1 because index 0 is the first piece, already copied into firstText;
        // null items are skipped.
        for( int i = 1; count > i; ++i )
            {
                tempstring = (MutableString)ArchiveCodec.itemAt2(textParts, i);
                if( tempstring != null )
                    {
                        ArchiveCodec.appendItem(this.parts, tempstring, true);
                    }
            }
    }
    
    public void parseText(MutableString expression)
    {
        // parts is not cleared first, so repeated calls append to what earlier calls left.
        // Example: if the split yields SUM, A1 and B2, firstText becomes SUM and A1 and B2 are
        // appended.
        NodeList textParts = ArchiveCodec.getDefaultState();
        ArchiveCodec.splitByDelimiter(expression, (char) 32, textParts);
        MutableString temp = (MutableString)ArchiveCodec.itemAt2(textParts, 0);
        this.firstText = temp != null ? temp.copy() : null;
        this.appendParts(textParts);
        // The children of the split list are released before the list itself is disposed.
        ArchiveCodec.releaseChildren(textParts);
        if( textParts != null )
            {
                textParts.dispose();
            }
    }
    
    @Override
    public void release()
    {
        if( this.firstText != null )
            {
                this.firstText.dispose();
                this.firstText = null;
            }
        ArchiveCodec.releaseChildren(this.parts);
        if( this.parts != null )
            {
                this.parts.dispose();
                this.parts = null;
            }
    }
}
