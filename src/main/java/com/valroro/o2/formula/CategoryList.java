/*
 * Gathers each "dgm:cat" child into a list of CategoryEntry objects in document order and passes
 * other children to the base class. On release it frees every entry before freeing the list.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.NodeList;

class CategoryList extends StructureWrapper {
    public NodeList categories = null;

    public CategoryList(Element element) {
        super(element);
        // The list exists from construction, so parseChildElement can append without a null check.
        this.categories = ArchiveCodec.getDefaultState();
    }

    public static CategoryList parse(Element element, StyleHolder styleHolder) {
        CategoryList list = new CategoryList(element);
        list.parse(styleHolder);
        return list;
    }

    @Override
    public boolean parseChildElement(Element element, StyleHolder styleHolder) {
        boolean handled;
        if (((PathPattern) element).equalsName("dgm:cat")) {
            CategoryEntry entry = CategoryEntry.parse(element, styleHolder);
            ArchiveCodec.appendItem(this.categories, entry, false);
            handled = true;
        } else {
            handled = super.parseChildElement(element, styleHolder);
        }
        return handled;
    }

    @Override
    public void onRelease() {
        // Entries are released first, then the list itself is released and nulled.
        ArchiveCodec.releaseChildren(this.categories);
        if (this.categories != null) {
            this.categories.release();
            this.categories = null;
        }
    }
}
