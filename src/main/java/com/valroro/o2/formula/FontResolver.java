/*
 * Finds paragraph properties for a paragraph by trying five sources in a fixed order and returning
 * the first non-null result. Each source has a flag that is set once it has been tried, so a later
 * call on the same resolver picks up at the next untried source. Once all five sources have been
 * tried, resolveFont returns null.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class FontResolver extends BaseValue
{
    public FontResolver(Paragraph3 properties, boolean isShape)
    {
        owner = properties;
        searchParents = isShape;
        searchedChain = false;
        searchedNamed = false;
        searchedDefault = false;
        searchedRoot = false;
        searchedParent = false;
    }

    protected Paragraph3 owner = null;
    protected boolean searchParents = false;
    protected boolean searchedChain = false;
    protected boolean searchedNamed = false;
    protected boolean searchedDefault = false;
    protected boolean searchedRoot = false;
    protected boolean searchedParent = false;

    /**
     * The sources, in order, are: list level properties from the containing cell's document, the
     * linked style, the base style, the parent paragraph, and, for shapes only, the base paragraph
     * of the containing layout node's document. For example, if the linked style gives a result,
     * the first call returns it, and a second call starts at the base style.
     */
    public Paragraph3 resolveFont()
    {
        Paragraph3 paraProps = null;
        if (paraProps == null && !searchedChain)
        {
            searchedChain = true;
            BaseValue m1 = owner.getContainer();
            if (m1 instanceof DataCell)
            {
                DocumentEditor2 f = ((DataCell) m1).getDocument();
                if (f instanceof TextParagraph)
                {
                    TextRun list = ((TextParagraph)f).getList();
                    // The owner's outline level picks which level's properties the list returns.
                    if (list instanceof ListPairTable)
                        paraProps = ((ListPairTable)list).getParaProps(owner.getOutlineLevel());
                }
            }
        }
        if (paraProps == null && !searchedNamed)
        {
            searchedNamed = true;
            StyleEntry2 style = owner.getLinkedStyle();
            if (style != null)
                paraProps = style.getParaProps();
        }
        if (paraProps == null && !searchedDefault)
        {
            searchedDefault = true;
            StyleEntry2 style = owner.getBaseStyle();
            if (style != null)
                paraProps = style.getParaProps();
        }
        if (paraProps == null && !searchedRoot)
        {
            searchedRoot = true;
            paraProps = owner.getParentParagraph();
        }
        if (paraProps == null && !searchedParent)
        {
            searchedParent = true;
            // The flag is set even when searchParents is false, so this source is never tried
            // later.
            if (searchParents)
            {
                BaseValue m1 = owner.getContainer();
                if (m1 instanceof LayoutNode2)
                {
                    DocumentEditor2 f = ((LayoutNode2)m1).getDocument();
                    if (f != null)
                        paraProps = f.getBaseParagraph();
                }
            }
        }
        return paraProps;
    }

    @Override
    public void dispose()
    {
        // empty
    }
}
