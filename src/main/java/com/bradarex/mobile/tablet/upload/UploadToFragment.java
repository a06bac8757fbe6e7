/*
 * Shows a dialog where the user picks a destination folder, names a single file or sees a count of
 * several, adds a note, and queues the files for upload. onCreate reads the launch arguments and
 * onCreateView builds the form, which may fetch a recently used folder in the background. The
 * upload button leads either to a file-request upload with no folder, or through validation into
 * uploadFiles. Both upload paths mutate the shared UploadInfo list in place and end in
 * showUploadNotification and handleUploadStart, which close the host activity or hand off to
 * UploadViewModel. The destination lives in a static field shared with getModel and setModel, so
 * the folder picker and this dialog see the same value until onDestroy clears it.
 */
package com.bradarex.mobile.tablet.upload;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.DisposeBag;
import com.pelvaro.binding.observable.Lifetime;
import com.bradarex.common.ShareFileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.AppState;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.shared.ModelHolder;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mobile.shared.dataobjects.UploadInfo;
import com.bradarex.mobile.shared.ui.FixedSuffixEditText;
import com.bradarex.mobile.shared.ui.LimitCounterTextView;
import com.bradarex.mobile.shared.util.FileNameUtils;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.SFGenericUploadToActivity;
import com.bradarex.mobile.v3.fragments.BladeDialogFragment;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse.FolderMetadataSource;
import com.bradarex.mvvm.browse.FolderViewModel;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.NavigationView;
import com.bradarex.mvvm.item.FileItemViewModel;
import com.bradarex.mvvm.links.LinkedProvider;
import com.bradarex.mvvm.dashboard.RecentItems;
import com.bradarex.mvvm.recentfolder.RecentFolderStore;
import com.bradarex.mvvm.recentfolder.RecentFolderStoreImpl;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.account.SideMenuNavigation;
import com.bradarex.mvvm.account.UploadViewModel;
import com.bradarex.mvvm.account.ViewButtonTagMessage;

import java.net.URI;
import java.util.ArrayList;

/**
 * Acts as a ModelHolder, so another screen can read the destination through getModel and replace
 * it through setModel. It also registers itself as the host SFGenericUploadToActivity's callback.
 */
public class UploadToFragment extends BladeDialogFragment implements View.OnClickListener, ModelHolder {

    protected ContentResolver contentResolver;
    /**
     * Filled from the "filestoupload" argument and stays null when there are no arguments. Each
     * entry's name, links, note and queued flag are overwritten just before enqueueing.
     */
    protected ArrayList<UploadInfo> uploadItems = null;
    /**
     * The views that setUploading enables or disables together. Only the upload button and the
     * note box are ever added, and both are added in onCreateView.
     */
    protected ArrayList<View> controlViews = new ArrayList<View>();
    protected ProgressBar uploadThrobber;
    protected EditText nameEditText;
    protected Button cancelButton;
    protected EditText noteBox;
    protected TextView destinationText;
    protected Button uploadButton;
    protected RelativeLayout rootLayout;
    /**
     * Disposed in onDestroy.
     */
    private final Lifetime requestHandle = new DisposeBag();
    /**
     * When true and exactly one item is present, requestClose asks for confirmation before
     * cancelling.
     */
    private boolean deleteOnUpload = false;
    private String fileName = null;
    private LinearLayout destinationRoot;
    private RelativeLayout detailsLayout;
    private TextView titleText;
    private TextInputLayout nameInputLayout;
    /**
     * Set by both upload paths; isUploadNotStarted reports the inverse.
     */
    private boolean uploadStarted = false;
    /**
     * File-request mode has no destination folder: the destination row is hidden, folder loading
     * is skipped, and uploads go through enqueueForFileRequest.
     */
    private boolean requestFileUpload;

    /**
     * Static, so every instance in the process shares it. It survives from one dialog to the next
     * until onDestroy resets it to null.
     */
    private static FolderItem destinationFolder = null;

    /**
     * Created lazily by loadDestinationFolder or setUploadTarget for the current session account.
     */
    private RecentFolderStore folderLoader = null;

    public boolean isUploadNotStarted() {
        return !uploadStarted;
    }

    /**
     * Returns the cached destination if there is one. Otherwise it adopts BrowseViewModel's
     * current item and caches it, so the first call after a reset starts from the folder being
     * browsed. It returns null without caching when browse has no current item.
     */
    @Override
    public FolderItem getModel() {
        if (destinationFolder != null) {
            return destinationFolder;
        }

        NavigationView browseViewModel = ViewModels.getViewModel(BrowseViewModel.class);

        FolderItem currentFolder = browseViewModel.currentItem().get();
        if (currentFolder == null) {
            return null;
        }

        destinationFolder = currentFolder;

        return destinationFolder;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Called only for its side effect of seeding destinationFolder from browse. The arguments
        // below may clear it again.
        getModel();

        if (args != null) {
            uploadItems = args.getParcelableArrayList("filestoupload");
            deleteOnUpload = args.getBoolean("delete_on_upload", false);
            boolean fromExternalApp = args.getBoolean("externalAppShare", false);
            // A share from another app discards the browse seed, so the destination comes from the
            // recent-folder lookup or the user's pick.
            if (fromExternalApp) {
                destinationFolder = null;
            }
            requestFileUpload = args.getBoolean("isRequestFileUpload", false);
            Log2.debug("UploadToFragment", "DELETE FLAG = " + deleteOnUpload);
        }

        // A single moved item is always deleted on upload
        if (uploadItems != null && uploadItems.size() == 1 && uploadItems.get(0).isMoveUpload()) {
            deleteOnUpload = true;
        }

        // Register this fragment as the activity's callback
        ((SFGenericUploadToActivity) getActivity()).setCallback(this);

        // Kept for the file content the upload items may refer to.
        contentResolver = getActivity().getContentResolver();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Consumes the back key on release and routes it through requestClose, which may ask for
        // confirmation. Every other key is passed on untouched.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    requestClose();
                    return true; // pretend we've processed it
                } else {
                    return false; // pass on to be processed as normal
                }
            }
        });

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting the static destination makes the next dialog start again from the browse
        // location via getModel.
        requestHandle.disposeAll();
        destinationFolder = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the shared destination, which setModel or the recent-folder callback may have
        // changed since the view was built.
        updateDestinationText();
    }

    /**
     * The close and back buttons are optional in the layout, so each is null-checked. Both go
     * through requestClose.
     */
    private void setupTitleBar() {
        TextView textView = rootLayout.findViewById(R.id.dialog_titlebar_text);
        textView.setText(R.string.strUpload);

        ImageButton closeButton = rootLayout.findViewById(R.id.dialog_titlebar_close_button);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestClose();
                }
            });
        }
        ImageButton backButton = rootLayout.findViewById(R.id.dialog_titlebar_back_button);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestClose();
                }
            });
        }
    }

    /**
     * Does nothing when detached. With deleteOnUpload set and exactly one item, a Yes/No dialog
     * appears: Yes finishes the activity as cancelled and No leaves the dialog open. Any other
     * case finishes at once.
     */
    public void requestClose() {
        final Activity activity = getActivity();
        if (activity != null) {
            if (deleteOnUpload && uploadItems.size() == 1) {
                DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int button) {
                        finishActivity(activity);
                    }
                };

                UiUtils.showDialog(getActivity(), getString(R.string.cancelUploadFileTitle), getString(R.string.cancelUploadFileWasModifiedMessage), getString(R.string.strYes), yesListener, getString(R.string.strNo), null);
            } else {
                finishActivity(activity);
            }
        }
    }

    private void finishActivity(Activity activity) {
        // Asks for a refresh even on cancel. The isFinishing check keeps a second close from
        // setting the result again.
        ViewModels.session().refreshNeeded().setValue(true);
        if (!activity.isFinishing()) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    /**
     * Validity comes from isValidDestination, not canUpload, so this can differ from what
     * updateDestinationText shows.
     */
    private void updateButtonState() {
        boolean isDestinationValid = false;

        if (destinationFolder != null) {
            isDestinationValid = destinationFolder.isValidDestination();
        }

        // the note box is enabled in file request upload mode or for a valid destination
        noteBox.setEnabled(requestFileUpload || isDestinationValid);

        // the destination text is enabled only for a valid destination
        destinationText.setEnabled(isDestinationValid);
    }

    /**
     * Applies only to a single item, whose name field holds a real name. With several items the
     * field holds count text, and their names are left as they are.
     */
    private void saveFileName() {
        if (uploadItems != null && uploadItems.size() == 1 && nameEditText != null) {
            String name = nameEditText.getEditableText().toString().trim();
            UploadInfo info = uploadItems.get(0);

            info.setUploadName(name);
        }
    }

    /**
     * Needs a non-null destination, which uploadOrSave checks. The checks run in order: upload
     * permission, then hidden-file name, then invalid characters for the provider (single item
     * only). A rejected name gets its error under the name field and nothing is queued.
     */
    private void startUploadIfValid() {

        if (!destinationFolder.canUpload()) {
            AppUtils.showSnackbar(uploadButton, getString(R.string.strNoPermUploadToFolder), Snackbar.LENGTH_SHORT);
            return;
        }

        String name = nameEditText.getEditableText().toString().trim();
        if (FileNameUtils.isHiddenFile(name)) {
            nameInputLayout.setError(getString(R.string.FileNameEmptyMsg));
            return;
        }

        ProviderType type = destinationFolder.getProviderType();
        // With several items the field holds the count text, so only a single item's name is
        // validated.
        if (uploadItems.size() == 1 && !FileNameUtils.isValidFileName(name, type)) {
            String invalidMsg = AppUtils.getInvalidCharsMessage(type);
            nameInputLayout.setError(invalidMsg);
        } else {
            // Passing false disables the controls and shows the throbber before queueing.
            setUploading(uploadThrobber, false);
            saveFileName();
            startUpload();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log2.debug("UploadToFragment", "onCreateView");

        // Inflate the dialog layout.
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.upload_generic, container, false);
        nameInputLayout = rootLayout.findViewById(R.id.UploadTo_SourceTextInputLayout);

        nameEditText = rootLayout.findViewById(R.id.UploadTo_SourceTextView);
        nameEditText.getBackground().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP);
        LimitCounterTextView nameLimitCounter = rootLayout.findViewById(R.id.Uploadto_detailsNameLimitCounter);
        // The 100-character counter and filter match trimFileName, which never leaves a name
        // longer than 100 characters.
        nameLimitCounter.setMaxCharLimit(100);
        nameLimitCounter.watchEditText(nameEditText);
        nameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        destinationText = rootLayout.findViewById(R.id.UploadTo_Destination_TextView);

        titleText = rootLayout.findViewById(R.id.dialog_titlebar_text);
        titleText.setText(R.string.strUpload);

        detailsLayout = rootLayout.findViewById(R.id.uploadDetailsLayout);

        setupTitleBar();

        if (uploadItems != null) {
            int nFiles = uploadItems.size();

            // For several files the field shows a count and is disabled, so saveFileName and name
            // validation skip it.
            if (nFiles > 1) {
                // multiple files, set file name accordingly.

                nameEditText.setText(String.format(getString(R.string.strNumFiles), nFiles));

                destinationText.setText("/" + getString(R.string.strMultipleFileWithQuote));

                //not allow to entering file name for multiple file
                nameEditText.setEnabled(false);

            } else {
                // Prefers a name already set on the item and falls back to its file name. The
                // result is trimmed and kept in fileName.
                UploadInfo info = uploadItems.get(0);

                String fullName = info.getUploadName();
                if (fullName == null) {
                    fullName = info.getFileName();
                }

                fullName = trimFileName(fullName);

                fileName = fullName;

                // A non-empty extension is locked through FixedSuffixEditText, so the layout's
                // name view must be that subclass or the cast throws. With a 12-character name and
                // a 3-character extension string, advanceSel is 3 and the cursor lands at index 9,
                // just before the extension.
                String fileExt = FileNameUtils.getExtension(fullName);

                int advanceSel = 0;
                if (!fileExt.isEmpty()) {
                    advanceSel = fileExt.length();

                    // use a special subclass of EditText that prevents the user from editing
                    // that portion of the text corresponding to the file's extension
                    ((FixedSuffixEditText) nameEditText).setFixedExtension(fileExt);
                }

                // set initial value

                nameEditText.setText(fullName);

                // place the cursor before the extension
                int startIdx = (fullName == null) ? 0 : (fullName.length() - advanceSel);
                nameEditText.setSelection(startIdx);
            }
        }

        // The upload button is wired to this fragment's onClick.
        uploadButton = rootLayout.findViewById(R.id.UploadTo_UploadButton);

        uploadButton.setOnClickListener(this);

        uploadThrobber = rootLayout.findViewById(R.id.UploadTo_UploadThrobber);

        noteBox = rootLayout.findViewById(R.id.UploadTo_NoteBox);


        // The note is capped at 4000 characters by both the counter and the input filter.
        LimitCounterTextView uploadNoteLimitCounter = rootLayout.findViewById(R.id.Uploadto_detailsLimitCounter);
        uploadNoteLimitCounter.setMaxCharLimit(4000);
        uploadNoteLimitCounter.watchEditText(noteBox);
        noteBox.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4000)});


        destinationRoot = rootLayout.findViewById(R.id.UpLoadTo_Destination_Root);

        updateDestinationText();

        // hide destination picker in file request upload mode
        destinationRoot.setVisibility(requestFileUpload ? View.GONE : View.VISIBLE);
        // Tapping the destination row asks the host to show its default fragment. The instanceof
        // check makes this a no-op under any other activity.
        destinationRoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity instanceof SFGenericUploadToActivity) {
                    ((SFGenericUploadToActivity) activity).showDefaultFragment();
                }
            }
        });

        // Only these two views are toggled by setUploading; the name field keeps its own enabled
        // state.
        controlViews.add(uploadButton);

        controlViews.add(noteBox);

        // Must run after noteBox and destinationText are assigned, because it dereferences both.
        updateButtonState();

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An error set by startUploadIfValid stays until the name becomes non-empty again.
                if (s.length() > 0) {
                    nameInputLayout.setError(null);
                }
            }
        });

        // May replace the destination asynchronously through setModel.
        loadDestinationFolder();

        AccountModel accountModel = null;
        if (!ViewModels.session().account().isEmpty()) {
            accountModel = ViewModels.session().account().get();
        }

        // The account may choose to hide the details section entirely.
        if (accountModel != null && accountModel.isUploadDetailsHidden()) {
            detailsLayout.setVisibility(View.GONE);
        }

        return rootLayout;

    }

    /**
     * Skipped in file-request mode and when the current destination already allows upload.
     * Otherwise it looks up the account's stored recent folder, returning if there is none. While
     * the fetch runs the controls are disabled and the throbber shown, and both callbacks
     * re-enable them. On success the folder goes through setModel so the text and buttons refresh.
     */
    private void loadDestinationFolder() {
        if (requestFileUpload) {
            return;
        }

        if (destinationFolder == null || !destinationFolder.canUpload()) {

            folderLoader = RecentFolderStoreImpl.getInstance(ViewModels.session().account().get());

            if (!folderLoader.hasRecentFolder()) {
                return;
            }

            setUploading(uploadThrobber, false);

            folderLoader.fetchRecentFolder(new ResultCallback<FolderItem>() {
                @Override
                public void onSuccess(FolderItem item) {
                    destinationFolder = item;

                    setUploading(uploadThrobber, true);

                    setModel(destinationFolder);
                }

                @Override
                public void onError(int code, String message, Exception e) {
                    setUploading(uploadThrobber, true);
                }

            }, 0);
        }
    }

    /**
     * A 120-character name becomes its first 50 plus last 50 characters, 100 in all, dropping the
     * middle 20 and showing a snackbar. Keeping the tail preserves any extension of up to 50
     * characters. A name of exactly 100 characters is returned unchanged.
     */
    private String trimFileName(String fullName) {

        // keep the first and last 50 characters of a long name
        if (fullName.length() > 100) {

            String first50Char = fullName.substring(0, 50);
            String last50Char = fullName.substring(fullName.length() - 50, fullName.length());

            AppUtils.showSnackbar(nameEditText, getString(R.string.strFileNameTrimmed), Snackbar.LENGTH_LONG);

            fullName = first50Char + last50Char;

        }

        return fullName;
    }

    /**
     * The flag reads inversely: true means idle, enabling the controls and hiding the throbber;
     * false means busy. The throbber acted on is the parameter, not the field.
     */
    public void setUploading(ProgressBar uploadThrobber, boolean isDoneUploading) {

        for (View v : controlViews) {
            if (v == null) {
                continue;
            }

            v.setEnabled(isDoneUploading);
        }

        if (isDoneUploading) {
            uploadThrobber.setVisibility(View.GONE);
        } else {
            uploadThrobber.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The upload button goes to uploadOrSave and cancelButton to requestClose; any other view is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == uploadButton) {
            uploadOrSave();
        } else if (v == cancelButton) {
            requestClose();
        }
    }

    /**
     * File-request mode uploads without a folder. A chosen folder is validated first, and with no
     * folder the user is prompted to select one.
     */
    private void uploadOrSave() {
        if (requestFileUpload) {
            // file request upload doesn't require provider selection, just upload
            uploadSharedFiles();
        } else if (destinationFolder != null) {

            // Records the folder as recent before validation, so the folder is stored even when
            // the attempt is then rejected.
            setUploadTarget(destinationFolder);

            startUploadIfValid();


        } else {
            AppUtils.showSnackbar(uploadButton, getString(R.string.strPlsSelFolderFirst), Snackbar.LENGTH_SHORT);
        }
    }

    // show destination location if available otherwise show "please select a location to upload..."
    private void updateDestinationText() {
        if (requestFileUpload) {
            return;
        }

        Log2.debug("UploadToFragment", "setDestinationPath");

        // Reached from onResume and setModel as well, possibly before the view exists or after
        // detach, hence this guard.
        if (!isAdded() || destinationText == null) {
            return;
        }

        // A destination the user cannot upload to is shown as the choose-destination prompt. A
        // null name is logged and leaves the previous text in place.
        if (destinationFolder != null && destinationFolder.canUpload()) {
            if (destinationFolder.getName() != null) {
                destinationText.setText(destinationFolder.getName());
                destinationText.setTextColor(getResources().getColor(R.color.text_dark));
            } else {
                Log2.errorWithThrowable("UploadToFragment", new Exception("currentFolder.mName==null"));
            }
        } else {
            // no destination has been selected so prompt to select...
            destinationText.setText(getText(R.string.pleaseChooseDestination));
        }
        // The title and button text depend on the destination type and the continue setting, so
        // they are refreshed with the text.
        updateTitle();
        updateUploadButtonText();
    }

    /**
     * Shared entry point for the picker and the recent-folder callback. It updates the static
     * destination, then the enabled states and the text.
     */
    @Override
    public void setModel(FolderItem newModel) {

        destinationFolder = newModel;
        updateButtonState();
        updateDestinationText();
    }

    /**
     * Stores the folder URI as this account's recent folder, which a later loadDestinationFolder
     * fetches.
     */
    private void setUploadTarget(FolderItem newModel) {

        if (folderLoader == null) {
            folderLoader = RecentFolderStoreImpl.getInstance(ViewModels.session().account().get());
        }

        folderLoader.setRecentFolder(newModel.getUri());
    }

    /**
     * A FileItemViewModel destination switches the title to Save; everything else shows Upload.
     */
    private void updateTitle() {
        String title;
        if (destinationFolder instanceof FileItemViewModel) {
            title = getString(R.string.strSave);
        } else {
            title = getString(R.string.strUpload);
        }
        titleText.setText(title);
    }

    private void updateUploadButtonText() {
        if (shouldContinueAfterUpload()) {
            uploadButton.setText(R.string.strUploadAndContinue);
        } else {
            uploadButton.setText(R.string.strUpload);
        }
    }

    /**
     * True only with a destination, exactly one item, the app-wide setting enabled, and a
     * FolderMetadataSource destination whose uploadAndContinue value is true.
     */
    private boolean shouldContinueAfterUpload() {
        if (destinationFolder == null || uploadItems == null || uploadItems.size() != 1) {
            return false;
        }

        if (!AppState.getInstance().isContinueAfterUploadEnabled()) {
            return false;
        }

        if (!(destinationFolder instanceof FolderMetadataSource)) {
            return false;
        }

        return ((FolderMetadataSource) destinationFolder).uploadAndContinue().get();
    }

    /**
     * Sets uploadStarted and records usage and the recent item once for the single destination
     * shared by every file. For each item it then sets a folder link, its encoded form, the queued
     * flag and the note. The link is a LinkedProvider's link URI, else a non-null share link for a
     * FolderViewModel, else the folder's own URI. The count returned by the queue drives the
     * notification.
     */
    private void uploadFiles() {

        if (uploadItems == null) {
            return;
        }

        int nUploadItems = uploadItems.size();
        // Once set, isUploadNotStarted returns false.
        uploadStarted = true;

        // There must be only one destination folder for all files.
        ServiceLocator2.usageTracker().record(destinationFolder, "fileUpload");
        RecentItems.getInstance().addItem(destinationFolder);

        for (int i = 0; i < nUploadItems; i++) {
            UploadInfo uploadInfo = uploadItems.get(i);

            // The same trimmed note is applied to every item.
            String note = noteBox.getText().toString().trim();

            // set the folder at which the identified file will be uploaded
            String link = null;
            if (destinationFolder instanceof LinkedProvider) {
                LinkedProvider linkedProvider = (LinkedProvider) destinationFolder;
                link = linkedProvider.getLinkUri().toString();
            } else if (destinationFolder instanceof FolderViewModel) {
                URI linkUrl = ShareFileUtils.getFolderLinkUri((FolderViewModel) destinationFolder);
                if (linkUrl != null) {
                    link = linkUrl.toString();
                }
            }

            if (link == null) {
                link = destinationFolder.getUri().toString();
            }

            uploadInfo.setFolderLink(link);

            // encode the link
            String encodedLink = com.pelvaro.sharefile.api.l.c_2.a(link);
            // The item carries both the plain and the encoded link.
            uploadInfo.setEncodedFolderLink(encodedLink);

            uploadInfo.setQueued(true);

            // attach a note to the identified file
            uploadInfo.setNote(note);
        }

        // queue the uploads
        int size = ServiceLocator2.uploadQueue().enqueue(destinationFolder, uploadItems);

        ShareFileUtils.logEvent(destinationFolder.getAccount().getId(), "ui_upload");
        showUploadNotification(size);
    }

    /**
     * File-request path: both links are cleared, and no folder or name validation is done.
     * saveFileName runs after the loop, so a single item still takes the edited name before
     * enqueueForFileRequest.
     */
    private void uploadSharedFiles() {

        if (uploadItems == null) {
            return;
        }

        int nUploadItems = uploadItems.size();
        uploadStarted = true;

        for (int i = 0; i < nUploadItems; i++) {
            UploadInfo uploadInfo = uploadItems.get(i);

            String note = noteBox.getText().toString().trim();

            uploadInfo.setFolderLink(null);

            uploadInfo.setEncodedFolderLink(null);

            uploadInfo.setQueued(true);

            // attach a note to the identified file
            uploadInfo.setNote(note);
        }

        saveFileName();

        // queue the uploads
        int size = ServiceLocator2.uploadQueue().enqueueForFileRequest(uploadItems);

        showUploadNotification(size);
    }

    /**
     * handleUploadStart runs first and may finish the activity. A size above 1 gives the plural
     * message with the count, and 0 or 1 the singular one. The banner with its View Queue action
     * is posted on the event bus only when the session has an account.
     */
    private void showUploadNotification(int size) {

        handleUploadStart();

        ViewModels.session().refreshNeeded().setValue(true);

        String message;
        if (size > 1) {
            message = getString(R.string.strUploadingFiles, size);
        } else {
            message = getString(R.string.strUploadingFile);
        }


        String actionString = getString(R.string.strViewQueue);

        final AccountModel account = ViewModels.session().account().isEmpty() ? null : ViewModels.session().account().get();
        final View.OnClickListener viewQueueAction = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceLocator2.eventBus().post(new SideMenuNavigation(account, SideMenuNavigation.MenuItem.QUEUE));
            }
        };

        if (account != null) {
            ServiceLocator2.eventBus().post(new ViewButtonTagMessage(null, message, 0, actionString, viewQueueAction, account.getId()));
        }
    }

    /**
     * With the continue setting off, the activity is finished with RESULT_OK straight away.
     * shouldContinueAfterUpload is then false, so every branch below also ends in
     * finishWithResult. Only one item, a FolderMetadataSource destination and continue enabled
     * leave the activity open.
     */
    private void handleUploadStart() {
        if (!AppState.getInstance().isContinueAfterUploadEnabled()) {
            finishWithResult(Activity.RESULT_OK);
        }

        if (destinationFolder == null || uploadItems == null || uploadItems.isEmpty() || uploadItems.size() > 1 || !(destinationFolder instanceof FolderMetadataSource)) {
            finishWithResult(Activity.RESULT_OK);
        } else if (shouldContinueAfterUpload()) {
            // The dialog is dismissed without finishing the activity, and the destination goes to
            // UploadViewModel at the Processing stage.
            dismiss();

            UploadViewModel uploadViewModel = ViewModels.getViewModel(UploadViewModel.class);
            if (uploadViewModel != null) {
                //noinspection unchecked
                uploadViewModel.setResult(getModel());
                uploadViewModel.setStage(UploadViewModel.UploadStage.Processing);
            }
        } else {
            finishWithResult(Activity.RESULT_OK);
        }
    }

    /**
     * Public entry point. A null destination is only logged and reported; otherwise the files are
     * queued through uploadFiles.
     */
    public void startUpload() {
        if (destinationFolder == null) {
            Log2.debug("UploadToFragment", "NULL parent folder for upload");

            AppUtils.showSnackbar((View) null, "NULL parent folder for upload", Snackbar.LENGTH_SHORT);
        } else {
            uploadFiles();
        }
    }

    /**
     * Cancelling the dialog finishes the host activity as cancelled.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        finishWithResult(Activity.RESULT_CANCELED);
    }

    /**
     * Does nothing when detached. Unlike finishActivity, it neither checks isFinishing nor
     * requests a refresh.
     */
    private void finishWithResult(int result) {
        if (getActivity() != null) {
            getActivity().setResult(result);
            getActivity().finish();
        }
    }
}
