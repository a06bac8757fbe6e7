package com.valroro.o2.formula;

/**
 * Child reference that holds one TextRange, returned by both getters and released on dispose; the
 * constructor leaves it null, and TextRangeFactory.findChild sets it.
 */
public class TextRangeNode extends ChildRef
{
    public TextRange textRange = null;

    public TextRange getTextRange()
    {
        return textRange;
    }

    public TextRange getRange()
    {
        return textRange;
    }

    @Override
    public void dispose()
    {
        if(textRange != null)
        {
            textRange.release();
            textRange = null;
        }
    } 

    public TextRangeNode(
        TextRangeFactory parent,
        int node)
    {
        super (
            parent,
            node);
        textRange = null;
    }
}
