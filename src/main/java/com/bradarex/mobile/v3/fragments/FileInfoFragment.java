/*
 * Shows a sliding modal with local details of a LocalItem: name, path, child count or size, icon,
 * last-modified time, and read and write permission marks. The item is passed to the constructor
 * and kept final, and onCreateView fills the labels. It takes the folder branch or the file branch
 * depending on whether the item is a FolderItem. All label writes go through two helpers that skip
 * ids missing from the layout.
 */
package com.bradarex.mobile.v3.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradarex.common.FileUtils;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.SlidingModalDialogFragment;
import com.bradarex.mobile.view.FileIcons;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.item.LocalItem;

import java.io.File;

/**
 * Android lint's ValidFragment check flags fragments with a constructor that takes arguments; it
 * is suppressed because the item is passed in that way here.
 */
@SuppressLint("ValidFragment")
public class FileInfoFragment extends SlidingModalDialogFragment {

    private final LocalItem fileItem;

    public FileInfoFragment(LocalItem fileItem) {
        super(R.layout.file_info_layout);
        this.fileItem = fileItem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int theme = R.style.d4_AlertDialog;
        setStyle(STYLE_NORMAL, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View view = inflateContent(inflater, group, savedInstanceState);

        TextView dialogTitleText = (TextView) view.findViewById(R.id.dialog_titlebar_text);
        String title = (fileItem instanceof FolderItem) ? getString(R.string.title_folder_information)
                                                        : getString(R.string.title_file_information);
        dialogTitleText.setText(title);
        View closeButton = view.findViewById(R.id.dialog_titlebar_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setLabelText(view, R.id.info_name_label, fileItem.getName());
        setLabelText(view, R.id.info_path_label, fileItem.getPath());

        if (fileItem instanceof FolderItem) {
            File[] children = fileItem.getFile().listFiles();
            // listFiles returns null when the path is not a readable directory, which counts as 0;
            // a folder with 3 entries shows 3, with subfolders and hidden entries included.
            int fileMogi = children != null ? children.length : 0;
            setLabelText(view,
                         R.id.info_files_label,
                         getString(R.string.info_folder_item_count, fileMogi));
            // Folders get no total size, so both the size label and its value are blanked rather
            // than hidden.
            setLabelText(view, R.id.total_size_label, "");
            setLabelText(view, R.id.info_total_size, "");
            ((ImageView) view.findViewById(R.id.info_icon)).setImageResource(R.drawable.folder);
        } else {
            // INVISIBLE keeps the space of the count rows, so the layout does not shift between
            // files and folders.
            view.findViewById(R.id.file_number_label).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.info_files_label).setVisibility(View.INVISIBLE);

            setLabelText(view, R.id.info_total_size, FileUtils.formatFileSize(fileItem.getFileSizeBytes()));
            // The large icon is chosen from the file name alone.
            int iconResId = FileIcons.getLargeIcon(fileItem.getName());
            ((ImageView) view.findViewById(R.id.info_icon)).setImageResource(iconResId);
        }

        setLabelText(view, R.id.info_time_stamp, FileUtils.dateTimeFormat.format(fileItem.getLastModified()));
        // Permissions are checked on a new File built from the path, so they reflect the
        // filesystem when the dialog is built.
        File file = new File(fileItem.getPath());
        setLabelResource(view,
                         R.id.info_read_perm,
                         file.canRead() ? R.string.info_check : R.string.info_cross);
        setLabelResource(view,
                         R.id.info_write_perm,
                         file.canWrite() ? R.string.info_check : R.string.info_cross);

        return view;
    }

    private void setLabelResource(View parentView, int viewId, int strId) {
        View viewById = parentView.findViewById(viewId);
        // A layout without this id is skipped instead of causing a null dereference.
        if (viewById != null) {
            ((TextView) viewById).setText(strId);
        }
    }

    private void setLabelText(View parentView, int viewId, String dstString) {
        View viewById = parentView.findViewById(viewId);
        if (viewById != null) {
            ((TextView) viewById).setText(dstString);
        }
    }
}
