/*
 * Represents a slide that finds its layout and notes parts through its relationships and caches
 * them. getLayout reads the slide-layout relationship target, passes it through appendReplacement
 * with "../" and "/ppt/", and then searches the SlideLayout entries in the owning LayoutList for a
 * contained part with that name. getNotesSlide builds a NotesSource around the notes part fetched
 * from the package. Both methods keep one retained reference in a field and return another
 * retained reference, which the caller must unref.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

class Slide extends SlidePart {

    /**
     * Cached result of getLayout; stays null until a matching part is found.
     */
    public SlideMaster layoutSlide;
    /**
     * Cached notes part, set by setNotesSlide or created by getNotesSlide.
     */
    public NotesSource notesSlide;

    public Slide(LayoutList owner) {
        super(owner);
        layoutSlide = null;
        notesSlide = null;
    }

    @Override
    public SlidePart getParentPart() {
        return getLayout();
    }

    /**
     * Releases the old notes part and retains the new one. The identity check matters, because
     * releasing and then retaining the same object could free it in between.
     */
    public void setNotesSlide(NotesSource notes) {
        if (notesSlide == notes) {
            return;
        }
        if (notesSlide != null) {
            notesSlide.unref();
            notesSlide = null;
        }
        notesSlide = (NotesSource) (notes != null ? notes.retain() : null);
    }


    public SlideMaster getLayout() {
        // The search runs only while nothing is cached, so a slide whose layout is never found
        // repeats it on every call.
        if (layoutSlide == null) {
            ColorScheme2 rels = getRelsPart();
            MutableString layoutUri = rels.findTargetByType(new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/slideLayout"));
            if (rels != null) {
                rels.unref();
            }
            TextBuilder layoutPath = ArchiveCodec.makeKeyOrNull(layoutUri, false);
            ArchiveCodec.appendReplacement(layoutPath, new MutableString("../"), new MutableString("/ppt/"), true);
            int layoutCount = owner.countLayouts();

            // The outer loop goes over layouts and the inner loop over each layout's parts; found
            // ends both loops at the first part whose name equals the path.
            for (int i = 0; layoutCount > i; i++) {
                SlideLayout layout = owner.layoutAt(i);
                int slideCnt = layout.getSlideCount();
                boolean found = false;
                for (int j = 0; slideCnt > j; j++) {
                    SlideMaster master = layout.getSlide(j);
                    if (ArchiveCodec.isEqualValue(master.partName, layoutPath)) {
                        layoutSlide = (SlideMaster) (master == null ? null : master.retain());
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
            if (layoutPath != null) {
                layoutPath.unref();
            }
        }
        return (SlideMaster) (layoutSlide == null ? null : layoutSlide.retain());
    }

    public NotesSource getNotesSlide() {
        // With no notes relationship, nothing is cached and null is returned.
        if (notesSlide == null) {
            ColorScheme2 rels = getRelsPart();
            MutableString notesUri = rels.findTargetByType(new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/notesSlide"));
            if (notesUri != null) {
                TextBuilder notesPath = ArchiveCodec.makeKeyOrNull(notesUri, false);
                ArchiveCodec.appendReplacement(notesPath, new MutableString("../"), new MutableString("/ppt/"), true);
                XmlDeclaration notesDoc = owner.owner.getPartByName(notesPath);
                notesSlide = new NotesSource(owner);
                notesSlide.partName = notesPath;
                notesSlide.xmlDocument = notesDoc;
                notesSlide.setSlide(this);
            }
            if (rels != null) {
                rels.unref();
            }
        }
        return (NotesSource) (notesSlide == null ? null : notesSlide.retain());
    }

    @Override
    public void release() {
        if (layoutSlide != null) {
            layoutSlide.unref();
            layoutSlide = null;
        }
        if (notesSlide != null) {
            notesSlide.unref();
            notesSlide = null;
        }
    }
}
