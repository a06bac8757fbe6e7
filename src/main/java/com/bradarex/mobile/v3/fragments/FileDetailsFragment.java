/*
 * Builds a details dialog for one ItemPreview that shows creation date, size, checkout state and
 * metadata, and allows inline rename and notes editing. newInstance hands over the item, and every
 * step reads it. onCreateView binds the rename helper and the notes editor, fills the static rows
 * and then starts loadCheckoutInfo. That method resolves the checkout user asynchronously and only
 * afterwards lets showCheckoutState style the checkout box. Saving notes runs from the editor's
 * save callback to saveNotes, then validates the trimmed text, then calls saveItem, and the
 * editor's busy and edit states are set from the outcome.
 */
package com.bradarex.mobile.v3.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvaro.binding.observable.AsyncValidator;
import com.pelvaro.binding.observable.DispatchingListener;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFUser;
import com.bradarex.common.FileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.shared.ui.LimitCounterTextView;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.v3.inlineedit.DescriptionEditor;
import com.bradarex.mobile.v3.inlineedit.InlineEditor;
import com.bradarex.mobile.v3.inlineedit.MetadataHelper;
import com.bradarex.mobile.v3.inlineedit.RenameHelper;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.checkout.CheckoutContract;
import com.bradarex.mvvm.file.FileContentTypes;
import com.bradarex.mvvm.file.FileMetadataContract;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.preview.ItemPreview;

/**
 * Fragment that displays detailed information about an item,
 * such as size, notes and checkout state.
 */
public class FileDetailsFragment extends BladeDialogFragment {

    private ImageView checkoutImage;
    private LinearLayout progressLayout;
    private TextView checkoutText;
    private ImageButton closeButton;
    private TextView sizeText;

    private EditText notesEdit;
    private TextView creationText;

    private LinearLayout notesLayout;
    private LinearLayout checkoutLayout;

    /**
     * Set directly by newInstance rather than through fragment arguments, so only instances made
     * by that factory have it.
     */
    private ItemPreview item;
    private CheckoutContract checkoutInfo;

    private static final String TAG = FileDetailsFragment.class.getSimpleName();
    private DescriptionEditor notesEditor;
    private LimitCounterTextView notesCounter;
    /**
     * True while a notes save is under way; the validator's error callback clears it, which stops
     * the save before saveItem is called.
     */
    private boolean saving;


    /**
     * Convenience method for instantiating a new
     * instance of this dialog
     *
     * @param item    the preview of the selected item
     * @return a new instance of this dialog
     */
    public static FileDetailsFragment newInstance(ItemPreview item) {
        FileDetailsFragment fragment = new FileDetailsFragment();
        fragment.item = item;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed again in loadCheckoutInfo, so showCheckoutState reads the value taken when the
        // view was built.
        checkoutInfo = getCheckoutInfo();

    }


    /**
     * Initialize the user interface elements in the dialog
     *
     * @param inflater the LayoutInflater
     * @param container the ViewGroup container that hold the dialog
     * @param savedInstanceState the Bundle for the saved state
     * @return the View for the initialized fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.file_details_dialog_fragment, container, false);

        closeButton = (ImageButton) view.findViewById(R.id.dialog_close_button);
        sizeText = (TextView) view.findViewById(R.id.fileSizeTextView);
        creationText = (TextView) view.findViewById(R.id.fileCreationTextView);
        notesEdit = (EditText) view.findViewById(R.id.notesEditText);
        notesEdit.clearFocus();
        // Starts disabled and unfocused; the same field is handed to the DescriptionEditor below
        // together with the progress layout and close button.
        notesEdit.setEnabled(false);
        checkoutLayout = (LinearLayout) view.findViewById(R.id.checkoutInfoLayout);
        checkoutImage = (ImageView) view.findViewById(R.id.checkoutImage);
        checkoutText = (TextView) view.findViewById(R.id.checkoutText);
        progressLayout = (LinearLayout) view.findViewById(R.id.progressBarLayout);
        notesLayout = (LinearLayout) view.findViewById(R.id.notesLayout);


        //edit notes
        notesCounter = (LimitCounterTextView) view.findViewById(R.id.notes_limitCounter);
        // No InputFilter is set on the notes field in this class; the limit here is the one passed
        // to the counter.
        notesCounter.setMaxCharLimit(4000);
        notesCounter.watchEditText(notesEdit);

        // inline editor for rename
        final RenameHelper renameHelper = new RenameHelper(getActivity(), item.getItemViewModel(),
                    view, closeButton, lifecycleHelper);
        // Bound once now and again each time the rename-enabled value dispatches a change, so the
        // helper follows that flag while the dialog is open.
        renameHelper.bindEvents();

        notesEditor = new DescriptionEditor(getActivity(), view, R.id.editNoteTextView,
                    R.id.editNotesSaveCancelLayout, notesEdit, progressLayout, closeButton,
                    item.getItemViewModel().getDescriptionEnabled(),
                    lifecycleHelper, new InlineEditor.SaveCallback() {
                        @Override
                        public void onSave() {
                            saveNotes();
                        }
                });

            // Seeds the editor with the current value of the item's thumbnail-url observable;
            // saveNotes compares against that same observable and writes back to it.
            notesEditor.startEditing(item.getThumbnailUrl().get());

            item.getItemViewModel().getRenameEnabled().bindDispatched(new DispatchingListener<Boolean>(lifecycleHelper) {
                @Override
                public void onDispatched(Boolean oldValue, Boolean newValue) {
                    renameHelper.bindEvents();
                }
            });



        // The notes section is hidden for folders, whose own details dialog edits their description.
        notesLayout.setVisibility(item.isFolder() ? View.GONE : View.VISIBLE);

        // A null date hides the row; otherwise the row shows the uploaded label, a space, and the
        // date's string form.
        if(item.getCreationDate() == null){
            creationText.setVisibility(View.GONE);
        }else{
            creationText.setVisibility(View.VISIBLE);
            creationText.setText(getString(R.string.strUploadedColon) + " " + item.getCreationDate());
        }

        // Size is shown only for previewable items; for all others the row is hidden.
        if(item.isPreviewable()){
            sizeText.setText(FileUtils.formatFileSize(item.getSize()));
        }else{
            sizeText.setVisibility(View.GONE);
        }

        //show close button
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Started after all views exist, because its callbacks touch the progress and checkout
        // views.
        loadCheckoutInfo();

        // The metadata editor is created only when the item supports metadata tagging and its view
        // model passes the type check below; otherwise no metadata UI is added.
        if(item.hasMetadataTagging()) {
            Log2.debug(TAG, "Item has MetadataTag capability (showing the metdata)");
            // metadata key-value editor
            if (item.getItemViewModel() instanceof FileContentTypes) {
                FileMetadataContract metadataContract = (FileMetadataContract)item.getItemViewModel();
                MetadataHelper.create(getActivity(), metadataContract, view);
            }
        }


        return view;
    }

    private void loadCheckoutInfo(){

        // Returns null for view models that are not FileViewContract and for files not ready for
        // download, and in that case no lookup starts.
        checkoutInfo = getCheckoutInfo();
        if(checkoutInfo != null && checkoutInfo.hasUser()){
            progressLayout.setVisibility(View.VISIBLE);
            // The progress bar covers the wait for user resolution; on failure it is hidden and
            // the checkout box is left unstyled.
            checkoutInfo.resolveUser(new BindingCallback<SFUser>(lifecycleHelper) {
                @Override
                public void handleResult(SFUser result) {
                    progressLayout.setVisibility(View.GONE);
                    showCheckoutState();
                }

                @Override
                public void handleFailure(int errorCode, String error, Exception e) {
                    progressLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Returns the checkout info of the item, or null
     * if the item has none
     *
     * @return the checkout info or null
     */
    private CheckoutContract getCheckoutInfo(){
        if(item.getItemViewModel() instanceof FileViewContract && item.isDownloadReady()) {
            return ((FileViewContract)item.getItemViewModel()).getCheckout().get();

        }
        return null;
    }

    /**
     * Sets the messages in the check out message area of
     * this dialog
     */
    private void showCheckoutState(){
        // A null message leaves the checkout box as laid out. An empty flag or a flag holding
        // false gives the warning background and icon, and only a flag holding true gives the info
        // style: a checked-out item with a message shows that message beside the info icon.
        String msg = checkoutInfo.getCheckoutMessage();
        if(msg != null) {
            checkoutLayout.setVisibility(View.VISIBLE);
            if (checkoutInfo.getCheckoutFlag().isEmpty()) {
                checkoutLayout.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.checkout_warning_background));
                checkoutImage.setImageResource(R.drawable.warning);
            } else {
            //info
                if(checkoutInfo.getCheckoutFlag().get()){
                    //item is checked out
                    checkoutLayout.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.checkout_info_background));
                    checkoutImage.setImageResource(R.drawable.info1);
                } else {
                    checkoutLayout.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.checkout_warning_background));
                    checkoutImage.setImageResource(R.drawable.warning);
                }
            }
            checkoutText.setText(msg);
        }
    }

    private void saveNotes() {

        // When offline the edit is refused with a snackbar, and the editor is left as it was.
        if(!ViewModels.getConnectionState().getOnline().get())
            AppUtils.showSnackbar(notesEdit, getActivity().getString(R.string.strEditOffline), Snackbar.LENGTH_LONG);
        else {


            // Does nothing when the editor reports the text unchanged, so untouched notes trigger
            // no save.
            if (!notesEditor.isUnchanged(item.getThumbnailUrl().get())) {
                saving = true;
                // The trimmed text is what gets validated and stored, so leading and trailing
                // whitespace is never saved.
                item.getThumbnailUrl().setIfValid(notesEdit.getText().toString().trim(), new AsyncValidator.ValidationCallback() {
                    @Override
                    public void onError(String errorMessage) {
                        saving = false;
                        showMessage(notesEdit, errorMessage);
                    }
                });

                // Goes on only if the validator has not reported an error by this point; the
                // editor is marked busy while saveItem runs.
                if (saving) {
                    notesEditor.setBusy(true);
                    item.saveItem(new BindingCallback<SFItem>(lifecycleHelper) {
                        @Override
                        public void handleResult(SFItem result) {
                            // Success passes true to toggleEdit; failure shows the error text and
                            // then passes false.
                            notesEditor.toggleEdit(true);
                        }

                        @Override
                        public void handleFailure(int errorCode, String error, Exception e) {
                            showMessage(notesEdit, error);
                            notesEditor.toggleEdit(false);
                        }
                    });
                }
            }
        }

    }

    /**
     * Every message in this dialog uses a long snackbar anchored to the given view.
     */
    private void showMessage(View view, String message) {
        AppUtils.showSnackbar(view, message, Snackbar.LENGTH_LONG);
    }

}
