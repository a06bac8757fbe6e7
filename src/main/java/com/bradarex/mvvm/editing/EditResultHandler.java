/*
 * Handles the result of an external editing activity opened on a temporary copy of a file, turning
 * each result code into an action on that copy or on the file's action session. createIntent
 * supplies the launch intent and getRequestCode its code. onActivityResult clears the busy flag,
 * runs a file action for codes 3 to 11, and for a reported edit with Save on a sync-enabled file
 * refreshes the copy before finishing through handleResult. cleanUp ends edit tracking, deletes
 * the copy and resets the shared save and busy state. Several paths call it, but Save and Save As
 * keep the copy.
 */
package com.bradarex.mvvm.editing;

import android.app.Activity;
import android.content.Intent;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.fileactions.FileActions;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.EditFileNavigation;
import com.bradarex.mvvm.account.ViewButtonMessage;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.file.TempFileForEditing;
import com.bradarex.mvvm.intents.ActivityIntentProvider;
import com.bradarex.mvvm.preview.ItemPreview;
import com.bradarex.mvvm.search.SearchItem;
import com.bradarex.mvvm.search.SearchSource;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sync.SyncItem;

public class EditResultHandler implements ActivityIntentProvider {
    private static final String TAG = "LaunchInternalAppViewModel";
    /**
     * getRequestCode returns this, and onActivityResult compares against it; results carrying any
     * other request code are not handled here.
     */
    private static final int ACTIVITY_REQUEST_CODE = 12288;

    protected final TempFileForEditing tempFile;
    protected final Intent intent;
    protected ItemPreview fileViewModel = null;
    protected FileActions editingSession = null;

    /**
     * True only for a SyncItem parent whose isSyncAvailable value was true at construction; it is
     * read once and never updated.
     */
    protected final boolean fileEdited;

    public EditResultHandler(TempFileForEditing tempFile, Intent intent) {
        this.tempFile = tempFile;
        this.intent = intent;

        if (tempFile.getParentItem() instanceof SyncItem) {
            fileEdited = tempFile.getParentItem().isSyncAvailable().getValue();
        } else {
            fileEdited = false;
        }
    }

    /**
     * Only this constructor sets fileViewModel and editingSession. Result codes 3 to 11 call
     * editingSession, so those codes need a handler built this way.
     */
    public EditResultHandler(ItemPreview fileViewModel, TempFileForEditing tempFile, Intent intent) {
        this(tempFile, intent);

        this.fileViewModel = fileViewModel;
        this.editingSession= FileActions.create(ServiceLocator2.getAppResources().getContext(), fileViewModel);
    }

    @Override
    public int getRequestCode() {
        return ACTIVITY_REQUEST_CODE;
    }

    @Override
    public void cleanUp() {
        tempFile.stopEditTracking();
        tempFile.deleteLocalFile();
        ServiceLocator2.getSaveState().reset();
        ViewModels.getAccountManager().getBusyState().set(false);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent, Activity activity) {
        boolean handled = true;

        // This is cleared before the request code is checked, so the busy state ends on every path.
        ViewModels.getAccountManager().getBusyState().set(false);

        if (requestCode == ACTIVITY_REQUEST_CODE) {
            // Codes 3 to 11 run a file action and then continue down the common path, where
            // handleResult ignores them, so they leave the temporary copy in place.
            if (resultCode == 3) {
                refreshFile();
            } else if (resultCode == 4) {
                requestDelete();
            } else if (resultCode == 5) {
                confirmDelete(activity);
            }else if (resultCode == 6) {
                handleCheckInOut(activity);
            }else if (resultCode == 7){
                toggleCheckOut(activity);
            } else if (resultCode == 8) {
                clearItem();
            } else if (resultCode == 9) {
                selectItem();
            }else if (resultCode == 10) {
                deselectItem();
            } else if (resultCode == 11){
                notifyCheckedOut(activity);
            }else if (resultCode == 1
                    || resultCode == 2
                    || resultCode == 12
                    || resultCode == Activity.RESULT_CANCELED
                    || resultCode == Activity.RESULT_OK) {
                // handled below by handleResult
            } else {
                // Any unlisted code is logged, reported to the user, cleaned up and returned as
                // not handled, without reaching handleResult.
                Log2.errorWithThrowable(TAG, new Exception("Editing action finished unexpectedly"));
                publishEvent(new ViewButtonMessage(
                        null,
                        ServiceLocator2.getStringResources().getString(R.string.strUnexpectedEditError),
                        0
                ));

                cleanUp();
                return false;
            }

            Log2.debug(TAG, "result was received for activity");

            // Fetched before the asynchronous save, so the callback can read the current folder
            // once the save completes.
            final FolderView folderView = (FolderView) ViewModels.getViewModel(BrowseViewModel.class);

            final int POSSIBLY_EDITED = 2;

            boolean isEdited = false;
            // A missing result intent or extra leaves isEdited false. A reported edit also counts
            // only when fileEdited is set, so for a non-sync parent this stays false.
            if (intent != null) {
                isEdited = intent.getBooleanExtra("com.bradarex.mobile.editing.isEdited", isEdited);
                if (isEdited && !fileEdited) {
                    isEdited = false;
                }
            }

            // The editor reports every session opened for editing as edited; only its Save (1) sends the copy back,
            // a discarded or unchanged edit uploads nothing.
            if (isEdited && resultCode == 1) {
                final FileViewContract file;
                TempFileForEditing cachedFile = tempFile;

                if (resultCode == POSSIBLY_EDITED) {
                    // use the unedited file's path when it differs from the cached one
                    String localPath = intent.getStringExtra("com.bradarex.mobile.editing.uneditedFilePath");
                    if (localPath != null && !localPath.equals(cachedFile.getLocalPath())) {
                        // path differs - recreate the temp file.
                        cachedFile = new TempFileForEditing(cachedFile.getParentItem(), localPath);
                    }
                }

                file = cachedFile.getParentItem();
                Log2.debug(TAG, "Trying to save the file offline");
                // The copy is refreshed first and handleResult(1) runs only in the callback. When
                // saved is true, the file is flagged as edited and the current folder is navigated
                // to again, unless it is a search item or search source.
                cachedFile.refreshFromServer(new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean saved) {
                        handleResult(resultCode);

                        if (saved) {
                            file.getEditedState().set(true);
                            final FolderItem current = folderView.getCurrentFolder().getValue();

                            if (!(current instanceof SearchItem) && !(current instanceof SearchSource)) {
                                ServiceLocator2.getNavigator().navigateTo(current);
                            }
                        }
                    }
                });
            } else {
                // Every other combination, including a reported edit with any code but 1, finishes
                // immediately.
                handleResult(resultCode);
            }
        } else {
            // A foreign request code still cleans up the temporary copy before returning false.
            cleanUp();
            handled = false;
        }

        return handled;
    }

    /**
     * OK, canceled and 12 clean everything up. Code 1 stops tracking and calls toBundle but keeps
     * the copy. Code 2 resets the save state, stops tracking and posts an EditFileNavigation
     * carrying the copy. Any other code does nothing.
     */
    private void handleResult(int resultCode) {
        switch (resultCode) {
            case Activity.RESULT_OK:
            case Activity.RESULT_CANCELED:
                cleanUp();
                break;

            case 1:
                Log2.debug(TAG, ">> Save");

                tempFile.stopEditTracking();
                tempFile.toBundle();
                break;

            case 2:
                ServiceLocator2.getSaveState().reset();
                Log2.debug(TAG, ">> Save As (Upload to)...");
                tempFile.stopEditTracking();
                publishEvent(new EditFileNavigation(tempFile));
                break;

            case 12:
                Log2.debug(TAG, ">> discard changes");
                cleanUp();
                break;

            default:
                break;
        }
    }

    /**
     * Posts on the shared event bus; used for the unexpected-result message and the Save As
     * navigation.
     */
    private void publishEvent(DateFormats.FormatMarker marker) {
        ServiceLocator2.getEventBus().post(marker);
    }

    @Override
    public Intent createIntent() {
        return intent;
    }

    private void refreshFile(){
        editingSession.refreshFile();
    }

    private void requestDelete(){
        editingSession.requestDelete();
    }

    private void confirmDelete(Activity activity){
        editingSession.confirmDelete(activity);
    }

    private void handleCheckInOut(Activity activity){
        // Read from the intent given to the constructor, the one createIntent returns, not from
        // the result intent passed to onActivityResult.
        boolean shouldCheckout = intent.getBooleanExtra("com.bradarex.mobile.editing.ShouldCheckout", false);
        if (shouldCheckout) {
            editingSession.showCheckOutPrompt(activity);
        } else {
            editingSession.performCheckIn(activity);
        }
    }

    private void toggleCheckOut(Activity activity){
        // Also read from the launch intent; false when the extra is absent.
        boolean shouldSync = intent.getBooleanExtra("com.bradarex.mobile.editing.ShouldSync", false);

        editingSession.handleCheckOutToggle(activity, shouldSync);
    }

    private void clearItem(){
        editingSession.clearItem();
    }

    private void selectItem(){
        editingSession.selectItem();
    }

    private void deselectItem(){
        editingSession.deselectItem();
    }

    private void notifyCheckedOut(Activity activity){
        editingSession.notifyCheckedOut(activity);
    }

    public ItemPreview getFileViewModel() {
        return fileViewModel;
    }
}
