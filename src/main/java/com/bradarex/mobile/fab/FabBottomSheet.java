/*
 * Shows the floating-button menu as a bottom sheet with upload, file, folder, note and request
 * entries. The file cache view model's flags decide which entries show, and clicks go back to that
 * same model. Visibility and labels are read once, when the view is created, so later flag changes
 * do not update an open sheet. Dismissing the sheet clears the model's menu-open flag.
 */
package com.bradarex.mobile.fab;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.view.BottomSheetDialogBase;
import com.bradarex.mvvm.ViewModels;

public class FabBottomSheet extends BottomSheetDialogBase {
    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each known entry calls its view model handler and then closes the sheet. Any other
            // view id returns early and leaves the sheet open.
            switch (v.getId()) {
                case R.id.FABUpload:
                    ViewModels.getFileCache().onUploadClicked();
                    break;
                case R.id.FABFolder:
                    ViewModels.getFileCache().onFolderClicked();
                    break;
                case R.id.FABFile:
                    ViewModels.getFileCache().onFileClicked();
                    break;
                case R.id.FABNote:
                    ViewModels.getFileCache().onNoteClicked();
                    break;
                case R.id.FABRequest:
                    ViewModels.getFileCache().onRequestClicked();
                    break;
                default:
                    return;
            }

            FabBottomSheet.this.dismiss();
        }
    };

    @Override
    public View createView() {
        final View view = View.inflate(getContext(), R.layout.fab_bottom_sheet, null);

        setFabVisible(view.findViewById(R.id.FABUpload), ViewModels.getFileCache().getUploadVisible().get());
        ((TextView)view.findViewById(R.id.textViewUpload)).setText(ViewModels.getFileCache().getUploadText());

        setFabVisible(view.findViewById(R.id.FABFile), ViewModels.getFileCache().getFileVisible().get());

        setFabVisible(view.findViewById( R.id.FABFolder), ViewModels.getFileCache().getFolderVisible().get());
        ((TextView)view.findViewById(R.id.textViewFolder)).setText(ViewModels.getFileCache().getFolderText().get());

        setFabVisible(view.findViewById(R.id.FABNote), ViewModels.getFileCache().getNoteVisible().get());

        setFabVisible(view.findViewById(R.id.FABRequest), ViewModels.getFileCache().getRequestVisible().get());
        return view;
    }

    /**
     * Every entry gets the shared listener, visible or not. A view set to GONE is not shown and
     * receives no clicks.
     */
    private void setFabVisible(LinearLayout view, boolean state) {
        view.setVisibility(state ? View.VISIBLE : View.GONE);
        view.setOnClickListener(fabClickListener);
    }

    @Override
    public void onDismiss( DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whether from an entry click or the user closing the sheet, so
        // the model stops reporting the menu as open.
        ViewModels.getFileCache().getMenuOpen().set(false);
    }

}
