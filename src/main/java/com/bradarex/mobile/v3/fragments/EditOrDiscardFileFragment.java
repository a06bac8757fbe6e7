/*
 * Shows an unsaved-file dialog that lets the user either keep or discard an auto-saved file.
 * newInstance stores the file in a static field, and the button listeners read it when clicked.
 * Continue forces a sync. Discard starts the discard, and its callback posts a toggle event for
 * the folder currently held by the browse view model. Every button dismisses the dialog at once,
 * without waiting for the sync or discard to finish.
 */
package com.bradarex.mobile.v3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.mobile.AppDialogFragment;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.NamedToggleEvent;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.NavigationView;
import com.bradarex.mvvm.file.AutoSavedFile;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * Fragment for displaying "You have na unsaved file"
 * dialog with two options "Continue editing" and "discard file"
 */
public class EditOrDiscardFileFragment extends AppDialogFragment {
    private Button continueButton;
    private Button discardButton;
    /**
     * Static, so it is shared by all instances: every dialog acts on whichever file newInstance
     * last received, including one the system recreates.
     */
    private static AutoSavedFile currentFile;

    public static EditOrDiscardFileFragment newInstance(AutoSavedFile file) {
        currentFile = file;
        return new EditOrDiscardFileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_or_discard_file_fragment, container, false);
        TextView dialogTitleText = (TextView) view.findViewById(R.id.dialog_titlebar_text);
        dialogTitleText.setText(R.string.worxedit_unsaved_files);
        continueButton = (Button) view.findViewById(R.id.btnContinueEditing);
        discardButton = (Button) view.findViewById(R.id.btnDiscardFile);
        final View closeButton = view
                .findViewById(R.id.dialog_titlebar_close_button);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditOrDiscardFileFragment.this.dismiss();
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no file set, continue only closes the dialog.
                if (currentFile != null) {
                    currentFile.forceSync();
                }
                EditOrDiscardFileFragment.this.dismiss();
            }
        });
        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // discard the file
                if (currentFile == null) {
                    EditOrDiscardFileFragment.this.dismiss();
                    return;
                }
                // The dismiss below runs right after the discard is started, so the toggle event
                // is posted from this callback after the dialog is already gone.
                currentFile.discard(new ResultCallback<Object>() {
                    @Override
                    public void onComplete(Object result) {
                        // get current navigation view
                        NavigationView navigationView = (NavigationView) ViewModels.getViewModel(BrowseViewModel.class);
                        // post a toggle event for the current folder
                        ServiceLocator2.getEventBus().post(new NamedToggleEvent(navigationView.currentItem().get().getId().toString()));
                    };
                    });
                EditOrDiscardFileFragment.this.dismiss();
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int theme = R.style.d4_AlertDialog;
        // Applies the app's alert dialog theme; setStyle has to run before the dialog is created,
        // which is why it is called in onCreate.
        setStyle(STYLE_NORMAL, theme);
    }

}
