/*
 * Edits the name of one FileItemViewModel and, on save, passes the edited text to that item's
 * rename method. The item is handed in through newInstance and kept in a static field that
 * bindViews reads while the view is built; when that field is null the dialog dismisses itself.
 * Files keep their extension as a fixed suffix of the edit field. Folders get plain text with the
 * cursor at the end.
 */
package com.bradarex.mobile.v3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bradarex.mobile.AppDialogFragment;
import com.bradarex.mobile.shared.ui.FixedSuffixEditText;
import com.bradarex.mobile.shared.util.FileNameUtils;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.item.FileItemViewModel;

public class RenameFileDialog extends AppDialogFragment {

    /**
     * Static, so it is shared by every instance; the most recent newInstance call decides which
     * item any later dialog renames.
     */
    private static FileItemViewModel renameListener;
    private FixedSuffixEditText       nameEditText;
    private Button                    saveButton;
    private Button                    cancelButton;

    public static RenameFileDialog newInstance(FileItemViewModel listener) {
        renameListener = listener;

        return new RenameFileDialog();

    }

    @Override
    public View onCreateView3(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.rename_helper_dialog, container, false );
        TextView titleBarText = (TextView) dialogView.findViewById(R.id.dialog_titlebar_text);
        titleBarText.setText(R.string.strRename);
        dialogView.findViewById(R.id.dialog_titlebar_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        bindViews(dialogView);
        return dialogView;
    }

    @Override
    public void onCreate3(Bundle savedInstanceState) {
        super.onCreate3(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.d4_AlertDialog);
    }

    private void bindViews(View dialogView) {
        nameEditText = (FixedSuffixEditText) dialogView.findViewById(R.id.renameEditText);
        saveButton = (Button)dialogView.findViewById(R.id.saveButton);
        cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);
        // The views are looked up before this check, so the fields are assigned even when the
        // dialog dismisses early.
        if (renameListener == null) {
            dismiss();
            return;
        }

        if (!renameListener.isFolder()) {
            String extension = FileNameUtils.getExtension(renameListener.getName());
            // A file whose name has no extension gets no text set, so the field starts with
            // whatever the layout holds.
            if (!extension.isEmpty()) {
                nameEditText.setText(renameListener.getName());
                // The detected extension is given to the field as its fixed suffix. The cursor is
                // then set back from the end of the name by one less than the extension's length.
                nameEditText.setFixedExtension(extension);
                int beforeDotIndex = (extension.length() > 0) ? extension.length() - 1 : extension.length(); //+1 because dot at beginning
                nameEditText.setSelection(renameListener.getName().length() - beforeDotIndex);
            }
        } else {
            nameEditText.setText(renameListener.getName());
            nameEditText.setSelection(renameListener.getName().length());
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = nameEditText.getText().toString();
                // The rename call gets null as its second argument; the dialog closes right after
                // the call.
                renameListener.rename(newName, null);
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
