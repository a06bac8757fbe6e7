package com.valroro.o2.formula;

/**
 * Package hooks of a presentation.
 */
class PresentationHelper {

    /**
     * An index in use in the document: the id counter moves past it, so nextId() never hands it
     * out again. A lower index changes nothing.
     */
    public static void notifyIndex(int index, PresentationDocument document) {
        if (index >= document.nextId) {
            document.nextId = index + 1;
        }
    }
}
