/*
 * A dialog offers to open a file in another application and explains why that is not possible when
 * it is not. createView shows the file's icon and then checks, in order, download permission,
 * whether any application can open the file and edit permission. The first failing check sets a
 * message and hides the button. Pressing the button dismisses the dialog and calls openInApp, and
 * any dismissal clears the preview held by the browse view model.
 */
package com.bradarex.mobile.v3.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.view.FileIcons;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.file.FileOpenOptions;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.preview.FileItemPreview;
import com.bradarex.mvvm.preview.ItemPreview;

public class OpenInDialogFragment extends FileActionDialogFragment implements View.OnClickListener {

    private Button openInButton;
    private ImageView fileIconImageView;
    private TextView unsupportedTextView;
    private FileViewContract fileItem;

    public static OpenInDialogFragment newInstance(FileViewContract fileItem) {
        OpenInDialogFragment f = new OpenInDialogFragment();
        f.fileItem = fileItem;
        return f;
    }

    @Override
    protected ItemPreview createViewModel() {
        return new FileItemPreview(fileItem);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.open_in_dialog_fragment, container, false);
        openInButton = (Button) v.findViewById(R.id.openInButton);
        fileIconImageView = (ImageView) v.findViewById(R.id.fileIconImageView);
        unsupportedTextView = (TextView) v.findViewById(R.id.unsupportedTextView);
        bindViews(v);
        setupListeners();
        bindProgressLayout(v);

        // The icon is picked from the file name alone.
        fileIconImageView.setBackgroundResource(FileIcons.getSmallIcon(fileItem.getFileName()));
        FileOpenOptions applications = fileItem.getOpenOptions();

        // If all three checks pass, the message is left untouched and the button stays visible.
        if(!fileItem.canDownload()){
            unsupportedTextView.setText(getString(R.string.strNoDownloadPermission));
            openInButton.setVisibility(View.GONE);
        }else {

            // A null option list counts the same as an empty one: no application can open the
            // file.
            if (applications.getAllOptions() == null || applications.getAllOptions().size() == 0) {
                unsupportedTextView.setText(getString(R.string.strNoApplicationForFileType));
                openInButton.setVisibility(View.GONE);
            } else {
                // The button is hidden if getCanEdit().getOverhang() is true or if the value from
                // reset() is false.
                if (fileItem.getCanEdit().getOverhang() || !fileItem.getCanEdit().reset()) {
                    unsupportedTextView.setText(getString(R.string.strNoPermissionsToOpenFileOutsideSF));
                    openInButton.setVisibility(View.GONE);
                }
            }
        }

        return v;
    }

    private void setupListeners() {
        openInButton.setOnClickListener(this);
        fileNameView.setText(fileItem.getDisplayName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.openInButton:
                // The dialog is dismissed before openInApp runs, so onDismiss clears the preview
                // first.
                dismiss();
                openInApp();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        FolderView folderView = ViewModels.getViewModel(BrowseViewModel.class);
        // Every dismissal, including the one in onClick, clears the browse view model's preview.
        folderView.getPreview().set(null);
    }
}
