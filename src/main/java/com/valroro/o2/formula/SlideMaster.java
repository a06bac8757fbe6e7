/*
 * A slide part whose parent is the SlideLayout held in layout, returned retained, and whose part
 * name is resolved against its own root path. Its release frees only pathUri, not the inherited
 * SlidePart fields.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;

class SlideMaster extends SlidePart {

    public SlideLayout layout ;
    public MutableString pathUri ;

    public SlideMaster(LayoutList owner) {
        super(owner);
        layout = null;
        pathUri = null;
    }

    @Override
    public SlidePart getParentPart() {
        return getParentLayout();
    }

    @Override
    public MutableString getRootPath() {
        return new MutableString("/ppt/slideMaters");
    }

    public SlideLayout getParentLayout() {
        return (SlideLayout) (layout == null ? null : layout.retain());
    }

    @Override
    public void release() {
        if (pathUri != null) {
            pathUri.unref();
            pathUri = null;
        }
    }
}
