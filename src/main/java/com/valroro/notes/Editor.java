package com.valroro.notes;

/**
 * The text editor of a shape (TextEditorView), as the menus switch it on and off.
 */
public interface Editor {

    /** The editor has a document to edit. */
    boolean isAvailable();

    /** The editor takes input again. */
    void enable();

    /** The editor takes no input (while a menu is up). */
    void disable();
}
