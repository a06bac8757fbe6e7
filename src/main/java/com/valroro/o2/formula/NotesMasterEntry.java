package com.valroro.o2.formula;

/**
 * A notes master of a presentation, one per p:notesMasterId entry. Its part name resolves from the
 * presentation relationships like any other part's.
 */
class NotesMasterEntry extends SlidePart {

    public NotesMasterEntry(LayoutList owner) {
        super(owner);
    }
}
