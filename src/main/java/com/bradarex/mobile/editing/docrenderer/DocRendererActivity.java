/*
 * Opens an existing file or creates a new one in the bound renderer, then returns the user's
 * chosen action as the activity result. onCreate reads the intent extras. Once the service is
 * bound, onBound either opens the file at fileLocalPath (when a file bundle is present) or creates
 * a new document at that path. A save first copies the current file to a .unedited sibling on a
 * background thread and then calls renderer.save; a successful non-auto save calls finishEditing
 * with pendingAction. onActivityComplete then sets pendingAction as the result code, adds isEdited
 * and the unedited path, and finishes.
 */
package com.bradarex.mobile.editing.docrenderer;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.bradarex.common.FileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.applock.Lockable;
import com.bradarex.mobile.editing.DocumentModifiedDialog;
import com.bradarex.mobile.fileactions.FileActions;
import com.bradarex.mobile.shared.FileIoUtils;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.app.AppViewModel;

import java.io.IOException;
import java.io.InputStream;

public class DocRendererActivity extends BaseDocRendererActivity implements Lockable {

    private Bundle extras;

    @Override
    protected DocumentModifiedDialog createModifiedDialog(boolean canSave) {
        // Save with changes shows progress and saves, and onFileSaved later finishes editing. Save
        // with no changes finishes at once with action 1. Save As always shows progress and saves
        // with action 2.
        return new DocumentModifiedDialog(canSave, new DocumentModifiedDialog.DocumentModifiedListener() {
            @Override
            public void onSave() {
                pendingAction = 1;
                if (modified) {
                    showSavingProgress();
                    renderer.save();
                }
                else {
                    finishEditing(DocRendererActivity.this.pendingAction);
                }
            }

            @Override
            public void onSaveAs() {
                pendingAction = 2;
                showSavingProgress();
                saveDocument();
            }

            @Override
            public void onDiscard() {
                discardChangesAndFinish();
            }
        });
    }

    @Override
    public InputStream openStream() throws IOException {
        // Reads whatever filePath holds when called, so it depends on onBound having set it.
        return FileUtils.openInputStream(filePath, AppViewModel.getInstance().getApplication());
    }

    @Override
    protected void onBound() {
        super.onBound();

        // A file bundle in the extras means an existing file; without one, a new document is
        // created at fileLocalPath.
        if (extras.getBundle("com.bradarex.mobile.editing.file") != null) {
            // open file
            filePath = extras.getString("com.bradarex.mobile.editing.fileLocalPath");
            // For example, a.docx gives a.docx.unedited; saveDocument copies the pre-save file
            // there, and onActivityComplete returns this path.
            uneditedFilePath = filePath + ".unedited";
            openDocument(extras, filePath);
        }
        else {
            String localPath = extras.getString("com.bradarex.mobile.editing.fileLocalPath");
            createNewDocument(localPath);
        }
    }

    @Override
    public String getSavePath(boolean auto) {
        // Calling super first updates autoSaving and, for a normal save, deletes the autosave; the
        // null it returns is then replaced with filePath.
        String path = super.getSavePath(auto);
        if (!auto) {
            Log2.debug("DocRendererActivity", "Save: normal");
            path = filePath;
        }
        return path;
    }

    @Override
    protected void saveDocument() {
        // With both paths set, filePath is copied to uneditedFilePath on the thread pool, and the
        // save runs on the main thread after the copy, whatever the copy's result. New documents
        // have no unedited path and save at once.
        if (filePath != null && uneditedFilePath != null) {
            // Copy the file to the unedited path before saving
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    return copyInBackground(params);
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    onCopied(success);
                }

                protected Boolean copyInBackground(Void... params) {
                    return FileIoUtils.copyFile(filePath, uneditedFilePath);
                }

                protected void onCopied(Boolean success) {
                    renderer.save();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            renderer.save();
        }
    }

    private void createNewDocument(String localPath) {
        if (localPath == null) {
            Log2.debug("DocRendererActivity", "No file path");
            finish();
            return;
        }
        // File path includes file name.  Strip off the file name and put it in setTitle
        String fileName = localPath.substring(localPath.lastIndexOf("/") + 1);
        setTitle(fileName);
        Log2.debug("DocRendererActivity", "Create New Document: Name = " + fileName);

        try {
            // Set before opening, so the modified dialog hides its save option for this document.
            newDocument = true;

            filePath = localPath;

            renderer.openWithTitle(this, this, localPath, 93, fileName);
            clearAutoSave(fileName);
            renderer.create();
        }
        catch (Exception e) {
            Log2.errorWithThrowable("DocRendererActivity", e);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onBound reads extras. It runs only after this method has set them.
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        extras = intent.getExtras();

        if (extras == null) {
            Log2.errorWithThrowable("DocRendererActivity", new Exception("Missing required arguments"));
            finish();
        }
        else {
            // canSave defaults to true when CanSave is absent.
            canSave = extras.getBoolean("CanSave", true);
            userId = extras.getString("com.bradarex.mobile.editing.userId");
            autoSavePath = extras.getString("com.bradarex.mobile.editing.autosavefile", null);
        }
    }

    @Override
    protected void finishEditing(int action) {
        super.finishEditing(action);
    }

    /**
     * A successful autosave is ignored. A user save finishes editing with the stored
     * pendingAction, such as 1 from Save or 2 from Save As.
     */
    @Override
    public void onFileSaved(boolean success) {
        super.onFileSaved(success);
        if (!success) {
            Log2.errorWithThrowable("DocRendererActivity", new Exception("Error Saving O2File"));
        }
        else {
            if (!autoSaving) {
                finishEditing(pendingAction);
            }
        }
    }

    @Override
    public void onActivityComplete(int action) {
        super.onActivityComplete(action);

        Log2.debug("DocRendererActivity", "onActivityComplete result: " + action + " pending: " + pendingAction);

        Intent resultData = getIntent();
        boolean isEdited = isEditable();
        resultData.putExtra("com.bradarex.mobile.editing.isEdited", isEdited);
        resultData.putExtra("com.bradarex.mobile.editing.uneditedFilePath", uneditedFilePath);

        // pendingAction becomes the result code; it is still 0 if no save or menu action set it.
        setResult(pendingAction, resultData);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu2(Menu menu, MenuInflater inflater) {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu2(Menu menu) {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // The overflow menu is inflated only when the intent has extras; FileActions then
            // adjusts it for the bundle and the edit state.
            getMenuInflater().inflate(R.menu.file_overflow_menu, menu);
        }

        FileActions.updateOverflowMenu(menu, bundle, isEditable());

        return true;
    }

    /**
     * Each overflow item ends editing with its own action code, which is later returned as the
     * result code. For example, Share passes 11, and finishEditing maps that to renderer mode 2.
     * Unknown items return false.
     */
    @Override
    public boolean onOptionsItemSelected2(MenuItem item) {

        boolean win = true;

        invalidateOptionsMenu();

        switch (item.getItemId()) {

        case R.id.file_overflow_sync:

            finishEditing(7);

            break;

        case R.id.file_overflow_checkinout:

            finishEditing(6);

            break;


        case R.id.file_overflow_share:
            finishEditing(11);
            break;

        case R.id.file_overflow_delete:
            finishEditing(5);
            break;

        case R.id.file_overflow_details:
            finishEditing(4);
            break;

        case R.id.file_overflow_favorite:
            finishEditing(8);
            break;

        case R.id.file_overflow_copy:
            finishEditing(9);
            break;

        case R.id.file_overflow_move:
            finishEditing(10);
            break;

        case R.id.file_overflow_openin:
            finishEditing(3);
            break;

        default:

            win = false;
        }

        return win;
    }

}
