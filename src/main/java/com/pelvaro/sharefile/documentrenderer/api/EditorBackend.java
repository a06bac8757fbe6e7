package com.pelvaro.sharefile.documentrenderer.api;

import android.app.Activity;

/**
 * The office-document side of DocumentRenderer (RendererO2File). DocumentRenderer finds it by
 * class name, so the renderer builds and runs for PDF files without the office engine.
 */
public interface EditorBackend {

    /**
     * Starts the editor for one of DocumentRenderer's ACTION_ values with the O2File.FLAG_ bits.
     */
    void start(Activity host, int action, int flags);

    /**
     * Saves from the editor activity; false when that activity is not this backend's editor.
     */
    boolean save(Activity editor);

    /**
     * Finishes the editor activity with a DocumentRenderer FINISH_ code; false when that activity
     * is not this backend's editor.
     */
    boolean finishEditing(Activity editor, int mode);
}
