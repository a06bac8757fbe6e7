package com.valroro.o2.formula;

/**
 * The notes slide of a slide. It keeps the slide it belongs to without a reference of its own,
 * since the slide holds the notes.
 */
class NotesSource extends SlidePart {

    public Slide slide;

    public NotesSource(LayoutList owner) {
        super(owner);
        slide = null;
    }

    public void setSlide(Slide slide) {
        this.slide = slide;
    }
}
