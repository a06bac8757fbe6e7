/*
 * A dialog shows an item's note read-only and lets the user unlock it, edit it and save it through
 * a NoteView model. Taps on the edit link and on the save button go to onClick, which calls
 * unlockEditing or saveNote. saveNote skips unchanged text, validates the trimmed text with
 * setIfValid and then saves it. On a failed save, performAction puts the earlier note back into
 * the model and the text box. The needsSave field links the validation callback to the save step.
 */
package com.bradarex.mobile.v3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvaro.binding.observable.AsyncValidator;
import com.pelvaro.binding.observable.DispatchingListener;
import com.pelvaro.sharefile.api.models.SFItem;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.note.NoteView;
import com.bradarex.mvvm.preview.ContactItemPreview;
import com.bradarex.mvvm.preview.ItemPreview;

public class NoteViewerDialogFragment extends FileActionDialogFragment implements View.OnClickListener {
    private EditText noteEditText;
    private Button saveButton;
    private NoteView noteModel;
    private TextView editNoteTextView;
    /**
     * saveNote sets needsSave to true before validating and onError clears it; the flag is read
     * right after setIfValid returns, so only an error reported before that point stops the save.
     */
    private boolean needsSave = true;

    public static NoteViewerDialogFragment newInstance(NoteView noteModel) {
        NoteViewerDialogFragment f = new NoteViewerDialogFragment();
        f.noteModel = noteModel;
        return f;
    }

    @Override
    protected ItemPreview createViewModel() {
        // The preview model wraps the note model given to newInstance.
        return new ContactItemPreview(noteModel);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.note_viewer_dialog_fragment, container, false);
        closeButton = (ImageButton) v.findViewById(R.id.dialog_close_button);
        noteEditText = (EditText) v.findViewById(R.id.notesEditText);
        saveButton = (Button) v.findViewById(R.id.saveButton);
        editNoteTextView = (TextView) v.findViewById(R.id.editNoteTextView);
        progressLayout = (LinearLayout) v.findViewById(R.id.progressBarLayout);
        setupListeners();
        bindViews(v);
        bindProgressLayout(v);

        // Save is disabled while the connection's active state is true and enabled while it is
        // false.
        ViewModels.getConnectionState().getActiveState().bindDispatched(new DispatchingListener<Boolean>(lifecycleHelper) {
            @Override
            public void onDispatched(Boolean isActive, Boolean o) {
                if (isActive) {
                    saveButton.setEnabled(false);
                } else {
                    saveButton.setEnabled(true);
                }
            }
        });
        return v;
    }

    private void setupListeners() {
        saveButton.setOnClickListener(this);
        editNoteTextView.setOnClickListener(this);
        noteEditText.append(noteModel.getNote().reset());
        // The cursor goes to the start, so the beginning of a long note is in view.
        noteEditText.setSelection(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saveButton:
                saveNote();
                break;
            case R.id.editNoteTextView:
                unlockEditing();
                break;
            default:
                break;
        }
    }

    private void saveNote() {
        setProgressVisible(true);
        if (!ViewModels.getConnectionState().getActiveState().reset()) {
            lockEditing();
        }
        // The trimmed text is compared with the stored note; if nothing changed, nothing is sent
        // and the editor locks again.
        if (noteEditText.getText().toString().trim().equals(noteModel.getNote().reset())) {
            lockEditing();
            return;
        }
        needsSave = true;
        // The old note is kept so a failed save can restore it in performAction.
        final String previousString = noteModel.getNote().reset();
        noteModel.getNote().setIfValid(noteEditText.getText().toString().trim(), new AsyncValidator.ValidationCallback() {
            @Override
            public void onError(String errorString) {
                needsSave = false;
                setProgressVisible(false);
                showMessage(noteEditText, errorString);
            }
        });
        if (needsSave) {
            noteModel.save(new BindingCallback(lifecycleHelper) {
                @Override
                public void handleResult(Object result) {
                    onComplete((SFItem) result);
                }
                public void onComplete(SFItem result) {
                    lockEditing();
                }

                @Override
                public void handleFailure(int stringResourceId, String message, Exception exception) {
                    showMessage(noteEditText, message);
                    // A failed save restores the previous note in both model and text box, then
                    // locks editing.
                    performAction(previousString);
                }
            });
        }
    }

    private void performAction(String name) {
        // No callback is given, so a validation error while restoring is not reported.
        noteModel.getNote().setIfValid(name, null);
        noteEditText.setText(name);
        lockEditing();
    }

    private void lockEditing() {
        // Read-only comes from removing both kinds of focus, without disabling the field, so the
        // text stays fully visible.
        noteEditText.setFocusable(false);
        noteEditText.setFocusableInTouchMode(false);
        saveButton.setVisibility(View.GONE);
        editNoteTextView.setVisibility(View.VISIBLE);
        setProgressVisible(false);
        UiUtils.hideKeyboard(getActivity(), noteEditText);
    }

    private void unlockEditing() {
        editNoteTextView.setVisibility(View.GONE);
        noteEditText.setFocusable(true);
        noteEditText.setFocusableInTouchMode(true);
        noteEditText.requestFocus();
        // The cursor goes to the end of the existing note, ready for typing.
        noteEditText.setSelection(noteEditText.length());
        saveButton.setVisibility(View.VISIBLE);
        UiUtils.showKeyboard(getActivity(), noteEditText);
    }
}
