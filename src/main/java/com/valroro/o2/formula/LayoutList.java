package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * The part lists of a presentation.xml: slide masters (layouts), notes masters and slides, in
 * document order. owner and source are set once every list has been read.
 */
class LayoutList extends BaseValue {
    public NodeList layouts = ArchiveCodec.getDefaultState();
    public NodeList notesMasters = ArchiveCodec.getDefaultState();
    public NodeList slides = ArchiveCodec.getDefaultState();
    public PresentationDocument owner = null;
    public XmlDeclaration source = null;

    public int countLayouts() {
        return ArchiveCodec.countItems((ArrayValue) layouts);
    }

    public SlideLayout layoutAt(int index) {
        return (SlideLayout) ArchiveCodec.itemAt2(layouts, index);
    }

    public SlideLayout getLayout(int index) {
        return layoutAt(index);
    }

    public int getSlideCount() {
        return ArchiveCodec.countItems((ArrayValue) slides);
    }

    public Slide getSlideAt(int index) {
        return (Slide) ArchiveCodec.itemAt2(slides, index);
    }

    /**
     * The index of the slide whose file is the relationship target's ("slide3.xml", or with a folder
     * before it), or -1 when no slide has that file name.
     */
    public int indexOfSlide(MutableString target) {
        int lastSlash = ArchiveCodec.lastIndexOfChar(target, (char) '/');
        MutableString fileName = ArchiveCodec.charValueAt(target, lastSlash + 1);
        int found = -1;
        int count = getSlideCount();
        for (int i = 0; i < count && found == -1; i++) {
            MutableString name = getSlideAt(i).getFileName();
            if (ArchiveCodec.isEqualValue(name, fileName)) {
                found = i;
            }
            if (name != null) {
                name.unref();
            }
        }
        if (fileName != null) {
            fileName.unref();
        }
        return found;
    }

    /** Takes the slide out of the slide list and releases it; a slide not in the list is left alone. */
    public void remove(Slide slide) {
        int count = getSlideCount();
        for (int i = 0; i < count; i++) {
            if (getSlideAt(i) == slide) {
                ArchiveCodec.removeAt(slides, i, true);
                return;
            }
        }
    }

    /** Moves the slide to index to in the slide list; a slide not in the list is left alone. */
    public void move(Slide slide, int to) {
        int count = getSlideCount();
        for (int i = 0; i < count; i++) {
            if (getSlideAt(i) == slide) {
                ArchiveCodec.removeAt(slides, i, false);
                ArchiveCodec.insertAt(slides, slide, to);
                return;
            }
        }
    }

    @Override
    public void release() {
        // Each list's items are released before the list itself.
        ArchiveCodec.releaseChildren(layouts);
        ArchiveCodec.releaseChildren(notesMasters);
        ArchiveCodec.releaseChildren(slides);
        if (layouts != null) layouts.release();
        if (notesMasters != null) notesMasters.release();
        if (slides != null) slides.release();
        layouts = null;
        notesMasters = null;
        slides = null;
        owner = null;
        source = null;
    }
}
