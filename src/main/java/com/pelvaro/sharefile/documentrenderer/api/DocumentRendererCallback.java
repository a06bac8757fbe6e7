package com.pelvaro.sharefile.documentrenderer.api;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implemented by the activity that hosts a document opened through DocumentRenderer. It supplies
 * the document's data and save path, hears the load/save/close results, and takes part in the
 * editor activity's menu, resume and activity results.
 */
public interface DocumentRendererCallback {

    InputStream openStream() throws IOException;

    /**
     * @param auto true for an autosave
     */
    String getSavePath(boolean auto);

    void onFileLoaded(boolean success);

    void onFileSaved(boolean success);

    void onFileDiscarded();

    void onActivityComplete(int action);

    void onSaveAs(Activity activity);

    /**
     * Returns true when the callback takes over closing the editor.
     */
    boolean onCloseDialog(boolean modified);

    /**
     * Returns true when the callback takes over the exit that starts a save.
     */
    boolean onStartedSave(boolean modified);

    void onActivityResume();

    void onActivityResult2(Activity activity, int requestCode, int resultCode, Intent data);

    boolean onCreateOptionsMenu2(Menu menu, MenuInflater inflater);

    boolean onPrepareOptionsMenu2(Menu menu);

    boolean onOptionsItemSelected2(MenuItem item);
}
