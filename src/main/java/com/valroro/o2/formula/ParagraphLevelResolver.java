/*
 * Gathers the paragraph-property elements that style one paragraph, in order: first the
 * paragraph's own a:pPr, then the list-style entry for its level from the body's a:lstStyle. Each
 * one found is added with addItem after a reset. The level comes from getAttributeIndex("lvl") on
 * a:pPr and stays 0 when that returns -1 or a:pPr is absent.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

class ParagraphLevelResolver extends BulletDetector {
    public ParagraphLevelResolver() {
        super();
    }

    /**
     * Returns true if either element was added, and false when neither exists.
     */
    public boolean resolveLevelStyle(Element body, Element paragraph) {
        // Clears items from an earlier call so results from different paragraphs don't pile up.
        this.reset();
        boolean found = false;
        int level = 0;
        Element pPr = paragraph.getChild("a:pPr", 0);
        if (pPr != null) {
            this.addItem(pPr);
            found = true;
            int attr_lvl = pPr.getAttributeIndex("lvl");
            if (attr_lvl != -1) {
                level = attr_lvl;
            }
        }
        this.setLevel(level);
        Element lstStyle = body.getChild("a:lstStyle", 0);
        if (lstStyle != null) {
            // list style entries are numbered from one: a:lvl1pPr, a:lvl2pPr, ...
            MutableString declStr = new MutableString("a:lvl%dpPr");
            // Level 0 gives "a:lvl1pPr" and level 2 gives "a:lvl3pPr".
            MutableString localName = ArchiveCodec.format(declStr, level + 1);
            Element lvl_pPr = lstStyle.getChild(localName, 0);
            if (lvl_pPr != null) {
                this.addItem(lvl_pPr);
                found = true;
            }
            if (localName != null) {
                localName.release();
            }
        }
        return found;
    }

    @Override
    public void dispose() {
    }
}

;
