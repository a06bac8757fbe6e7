/*
 * Collects the run property elements for a text run through addItem, in this order: the run's own
 * a:rPr, the paragraph's a:defRPr, then the a:defRPr of the list style level chosen by the
 * paragraph's lvl. reset clears earlier items first, and the result is true if anything was added.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.Element;
import com.valroro.datetime.ArchiveCodec;

class ParagraphStyleReader extends IndentSetting
{
    public boolean applyTextStyles(Element lstStyle, Element pPr, Element rPr)
    {
        boolean rc = false;
        reset();
        Element rPrNode = rPr.getChild("a:rPr", 0);
        if (rPrNode != null)
        {
            addItem(rPrNode);
            rc = true;
        }
        int lvl = 0;
        Element pPrNode = pPr.getChild("a:pPr", 0);
        if (pPrNode != null)
        {
            if (applyDefaultRunProperties(pPrNode))
            {
                rc = true;
            }
            lvl = pPrNode.getAttributeIndex("lvl");
            // A -1 from getAttributeIndex is treated as level 0.
            if (lvl == -1)
            {
                lvl = 0;
            }
        }
        setLevel(lvl);
        Element paraStyleNode = lstStyle.getChild("a:lstStyle", 0);
        if (paraStyleNode != null)
        {
            MutableString pattern = new MutableString("a:lvl%dpPr");
            // List style levels are numbered from 1
            MutableString styleName = ArchiveCodec.format(pattern, lvl + 1);
            // Level 2, for example, looks up a:lvl3pPr.
            Element lvlNode = paraStyleNode.findChild(styleName, 0);
            if (lvlNode != null)
            {
                if (applyDefaultRunProperties(lvlNode))
                {
                    rc = true;
                }
            }
            if (styleName != null)
            {
                styleName.decRef();
            }
        }
        return rc;
    }

    public boolean applyDefaultRunProperties(Element defRPr)
    {
        boolean rc = false;
        Element defRPrNode = defRPr.findChild(new MutableString("a:defRPr"), 0);
        if (defRPrNode != null)
        {
            rc = true;
            addItem(defRPrNode);
        }
        return rc;
    }

    public ParagraphStyleReader()
    {
    }

    @Override
    public void release()
    {
    }
}
