/*
 * Hosts the DocumentRenderer service inside an activity and turns the service's callbacks into the
 * editing session's lifecycle. onCreate binds the service. When the connection arrives, the
 * renderer reference and the bound flag are set, and onBound lets a subclass open or create a
 * document. The renderer then calls back through DocumentRendererCallback to ask for save paths,
 * report loads and saves, and ask whether to close. The activity answers with the
 * modified-document dialog, the autosaver or a finish. Subclasses share state such as modified,
 * autoSaving and pendingAction, and they supply the dialog and the save step.
 */
package com.bradarex.mobile.editing.docrenderer;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.pelvaro.sharefile.documentrenderer.api.DocumentRenderer;
import com.pelvaro.sharefile.documentrenderer.api.DocumentRendererCallback;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.activities.AppLockActivity;
import com.bradarex.mobile.applock.Lockable;
import com.bradarex.mobile.editing.DocumentModifiedDialog;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.account2.ProgressDialogController;
import com.bradarex.mvvm.account2.ProgressState;
import com.bradarex.mvvm.app.AppViewModel;
import com.bradarex.mvvm.browse.AutoSaveFolder;

public abstract class BaseDocRendererActivity extends Activity implements DocumentRendererCallback, Lockable {

    /**
     * Calls RendererSetup.ensureInitialized on every construction, so it always runs before
     * onCreate binds the service.
     */
    public BaseDocRendererActivity()
    {
        RendererSetup.ensureInitialized();
    }

    /**
     * Replaced by clearAutoSave each time a document is opened or created, and null until then;
     * getSavePath(true) needs it to be set.
     */
    protected AutoSaver autoSaver;
    protected String filePath;
    protected String uneditedFilePath;

    protected DocumentRenderer renderer;

    /**
     * True between onServiceConnected and either a disconnect or onDestroy; openDocument does
     * nothing while it is false.
     */
    protected boolean bound;

    /**
     * Set in onCreate right after bindService; unlike bound, a lost connection does not clear it.
     */
    private boolean bindRequested;

    protected boolean canSave;
    /**
     * Set by onCloseDialog or onStartedSave only when the renderer reports changes and the
     * matching flag is on; onBackPressed reads it to decide whether to prompt.
     */
    protected boolean modified;
    /**
     * Records whether the latest getSavePath call was for an autosave, so a later save callback
     * can tell autosaves from user saves.
     */
    protected boolean autoSaving;
    /**
     * Starts at 0 until a save or menu action sets it (onSaveAs sets 2); subclasses hand it back
     * as the activity result code.
     */
    protected int pendingAction = 0;

    /**
     * When true, the modified dialog is given hide_save=true in its arguments.
     */
    protected boolean newDocument = false;

    protected String userId;

    protected String autoSavePath = null;

    private ProgressState progress = null;



    protected abstract DocumentModifiedDialog createModifiedDialog(boolean canSave);




    /**
     * Prompts only when the renderer reports changes and flag 1 is set. openDocument clears flag 1
     * for read-only files without save rights, so those go straight to discardChangesAndFinish.
     * Returns true in both cases.
     */
    @Override
    public boolean onCloseDialog(boolean modified) {
        if (modified && renderer.hasFlag(1)) {
            this.modified = modified;
            showModifiedDialog();
        }
        else {
            discardChangesAndFinish();
        }
        return true;
    }

    /**
     * Same shape as onCloseDialog but keyed on flag 256, which openDocument sets for read-only
     * files that can still be saved.
     */
    @Override
    public boolean onStartedSave(boolean modified) {
        if (modified && renderer.hasFlag(256)) {
            this.modified = modified;
            showModifiedDialog();
        }
        else {
            discardChangesAndFinish();
        }
        return true;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                IBinder service) {

            // The cast holds only for a binder from the local DocumentRenderer service bound in
            // onCreate.
            DocumentRenderer.LocalBinder binder = (DocumentRenderer.LocalBinder) service;
            renderer = binder.getService();
            bound = true;

            Log2.info("DocRendererActivity", "onServiceConnected");

            // renderer and bound are already set when subclasses open their document from here.
            onBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only bound is cleared; renderer keeps its last value. onDestroy still unbinds.
            bound = false;
            Log2.info("DocRendererActivity", "onServiceDisconnected ");
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binding starts before super.onCreate, but the connection callback is delivered later on
        // the main thread, so a subclass's onCreate finishes before onBound runs.
        Intent service = new Intent(this, DocumentRenderer.class);
        bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        bindRequested = true;

        super.onCreate(savedInstanceState);

        AppViewModel.getInstance().initForComponent(this.getClass().getSimpleName());
        AppUtils.finishOnRecreate(savedInstanceState, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds whenever a bind was requested, and never twice.
        if (bindRequested) {
            unbindService(serviceConnection);
            bindRequested = false;
            bound = false;
        }
    }

    /**
     * Reads the file name plus the readonly and CanSaveAs extras (both default false), opens path
     * in the renderer, then picks a mode. For example, readonly with canSave false clears flag 1
     * and views; readonly with canSave true sets flag 256 and views; not readonly edits. Nothing
     * happens when not bound. Exceptions from the flag and mode calls are logged and the activity
     * finishes.
     */
    protected void openDocument(Bundle extras, String path) {
        String fileName = extras.getString("com.bradarex.mobile.editing.fileName");
        setTitle(fileName);

        Log2.logDebugCaller("Edit file " + fileName);
        boolean readOnly = extras.getBoolean("com.bradarex.mobile.editing.readonly", false);
        boolean canSaveAs = extras.getBoolean("com.bradarex.mobile.editing.CanSaveAs", false);

        if (bound) {
            renderer.openWithTitle(this, this, path, 87, fileName);
            // Autosaves of this document go to the account's folder of unsaved files.
            clearAutoSave(fileName);
            try {
                if (!canSaveAs) {
                    // Flag 16 is cleared whenever save-as is not allowed, whether or not the file
                    // is read-only.
                    renderer.clearFlag(16);
                }

                if (readOnly) {
                    if (!canSave) {
                        renderer.clearFlag(1);
                    }
                    else {
                        renderer.setFlag(256);
                    }
                    renderer.view();
                }
                else {
                    renderer.edit();
                }
            }
            catch (Exception e) {
                Log2.errorWithThrowable("DocRendererActivity", e);
                finish();
            }
        }
    }

    /**
     * Builds a fresh AutoSaver in the autosave folder for userId and this file name; the previous
     * AutoSaver is dropped here without deleting anything.
     */
    protected void clearAutoSave(String fileName) {
        // Reset autosave path
        autoSaver = new AutoSaver(AutoSaveFolder.getAutoSaveDir(this, userId), fileName);
    }


    /**
     * For an autosave, returns the autosaver's next path. For a normal save, deletes the previous
     * autosave and returns null, which subclasses replace with their own path. autoSaving is
     * updated on every call.
     */
    @Override
    public String getSavePath(boolean auto) {
        String path = null;
        autoSaving = auto;
        if (auto) {
            Log2.debug("DocRendererActivity", "Save: auto");
            path = autoSaver.nextAutoSavePath();
        }
        else {
            // Don't need the autosave file anymore, so delete.
            deleteAutoSave();
        }
        return path;
    }

    protected void deleteAutoSave() {
        // Before any document is opened there is no autosaver, so nothing is deleted.
        if (autoSaver != null) {
            Log2.debug("DocRendererActivity", "Save: deleting autosave file");
            autoSaver.deletePrevious();
        }
    }


    @Override
    public void onFileLoaded(boolean success) {
    }

    @Override
    public void onFileSaved(boolean success) {
        // Only failures are handled here; subclasses react to success.
        if (!success) {
            onSaveFailed();
        }
    }

    /**
     * Dismisses any open modified dialog before showing a one-button dialog whose Close action
     * discards and ends editing.
     */
    private void onSaveFailed() {
        Log2.errorWithThrowable("DocRendererActivity", new Exception("Error: O2 Failed to save file. USER WILL LOSE CHANGES!"));
        dismissModifiedDialog();
        // Exit editing, but notify user that changes couldn't be saved.
        DialogInterface.OnClickListener closeClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                discardChangesAndFinish();
                dialog.dismiss();
            }
        };
        UiUtils.showDialog(this, getString(R.string.couldNotSaveFileTitle), getString(R.string.changesWereLostMessage), getString(R.string.strClose), closeClick, null, null);
    }

    @Override
    public void onSaveAs(Activity activity) {
        // Set before saving so that the save-completion path reports action 2.
        pendingAction = 2;

        Log2.debug("DocRendererActivity", "onSaveAs");

        saveDocument();
    }



    @Override
    protected void onResume () {
        super.onResume();
        Log2.debug("DocRendererActivity", "onResume");

        // The result of applyLockOnStart is only logged here.
        if (!AppLockActivity.applyLockOnStart(this, false)) {
            Log2.debug("DocRendererActivity", "app is locked");
        } else {
            Log2.debug("DocRendererActivity", "app is unlocked");
        }
    }


    @Override
    protected void onPause() {
        dismissModifiedDialog();
        super.onPause();
    }

    private void dismissModifiedDialog() {
        Fragment frag = getFragmentManager().findFragmentByTag("DocumentModifiedDialog");
        if (frag != null && frag instanceof DialogFragment) {
            final DialogFragment df = (DialogFragment)frag;
            // dismissAllowingStateLoss lets this run from onPause even while state is being saved.
            df.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // If the document has been modified, we have to prompt, otherwise they will lose changes.
        if (modified) {
            showModifiedDialog();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * super is not called, so nothing, not even view state, is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onActivityResume() {
        Log2.debug("DocRendererActivity", "onActivityResume");

    }

    /**
     * Shows the subclass's dialog through the renderer activity's fragment manager under the tag
     * DocumentModifiedDialog, the same tag dismissModifiedDialog looks up; renderer must be set.
     */
    private boolean showModifiedDialog() {
        DocumentModifiedDialog dialog = createModifiedDialog(canSave);
        Bundle args = new Bundle();
        args.putBoolean("hide_save", newDocument);
        dialog.setArguments(args);

        dialog.show(renderer.getActivity().getFragmentManager(), "DocumentModifiedDialog");
        return true;
    }


    /**
     * Finishes the renderer with mode -1 and sets result code 12 with isEdited on the launching
     * intent; it does not call finish itself.
     */
    public void discardChangesAndFinish() {
        renderer.onFinishEditing(-1);

        Log2.debug("DocRendererActivity", "discardChangesAndFinish");

        // The launching intent is reused as the result data, so all its extras go back with the
        // result.
        Intent resultData = getIntent();
        boolean isEdited = isEditable();
        resultData.putExtra("com.bradarex.mobile.editing.isEdited", isEdited);
        setResult(12, resultData);
    }

    @Override
    public void onActivityComplete(int action) {
        Log2.debug("DocRendererActivity", "onActivityComplete: " + action);
    }

    /**
     * Stores action as pendingAction and maps it to a renderer mode: 1 stays 1 and anything else
     * becomes 2, so sync (7) gives 2. Then hides any saving progress.
     */
    protected void finishEditing(int action) {
        Log2.debug("DocRendererActivity", "doneEditing: " + action);
        pendingAction = action;
        int mode = action == 1 ? 1 : 2;
        renderer.onFinishEditing(mode);
        hideSavingProgress();
    }


    /**
     * Check if the activity is in edit mode
     */
    protected boolean isEditable() {
        boolean editable = true;
        Intent intent = getIntent();
        // readonly defaults to true here, unlike openDocument's false, so a missing extra counts
        // as not editable.
        boolean readOnly = intent.getBooleanExtra("com.bradarex.mobile.editing.readonly", true);
        editable = !readOnly;
        return editable;
    }

    protected void showSavingProgress() {
        // Kept in a field so hideSavingProgress can later hide the dialog by clearing visible.
        progress = new ProgressState(false, getString(R.string.strSavingWith3Dots));
        progress.cancelable.set(true);
        new ProgressDialogController(this, progress).show();
    }

    protected void hideSavingProgress() {
        if (progress != null) {
            progress.visible.set(false);
        }
    }

    @Override
    public void onActivityResult2(Activity activity, int requestCode, int resultCode, Intent data) {
        Log2.debug("DocRendererActivity", "onActivityResult req: " + requestCode + " res: " + resultCode);

        // Every result goes to the unlock handler first; no other result is acted on.
        if (AppLockActivity.handleUnlockResult(this, requestCode, resultCode)) {
            // App was locked, so just get out.  Basically cancel the retry.
            return;
        }
    }

    @Override
    public void onFileDiscarded() {
        Log2.debug("DocRendererActivity", "onFileDiscarded");
        finish();
    }

    /**
     * Called from onServiceConnected; subclasses override it to open their document.
     */
    protected void onBound() {
        Log2.info("DocRendererActivity", "onBound");

    }

    protected abstract void saveDocument();
}
