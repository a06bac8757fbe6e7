/*
 * Groups slide parts under a layout entry: slides holds the SlideMaster parts added through
 * addSlide, and master caches the notes-master entry that ShapeLookup.findMasterFor resolves for
 * this layout. Cleanup happens in onRelease, which drops the master and releases each listed part
 * before the list itself.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class SlideLayout extends BaseSlidePart {

    public NotesMasterEntry master;
    public NodeList slides;


    public SlideLayout(LayoutList owner) {
        super(owner);
        master = null;
        slides = ArchiveCodec.getDefaultState();
    }

    public SlideMaster getSlide(int index) {
        return (SlideMaster) ArchiveCodec.itemAt2(slides, index);
    }

    public void addSlide(SlideMaster slide) {
        ArchiveCodec.appendItem(slides, slide, true);
    }

    public NotesMasterEntry getMaster() {
        NotesMasterEntry nme = null;
        if (master == null) {
            // The lookup is retried on each call for as long as it returns null.
            master = ShapeLookup.findMasterFor(this, owner);
        }
        if (master != null) {
            // Each caller gets its own retained reference, while the field keeps the cached one.
            nme = (NotesMasterEntry) (master == null ? null : master.retain());
        }
        return nme;
    }

    public int getSlideCount() {
        return ArchiveCodec.countItems2((ArrayValue) slides);
    }


    /** Runs once the last reference goes (BaseValue.release), so a caller's retain/release pair keeps the layout. */
    @Override
    public void onRelease() {
        if (master != null) {
            master.unref();
            master = null;
        }
        ArchiveCodec.releaseChildren(slides);
        if (slides != null) {
            slides.unref();
            slides = null;
        }
    }
}
