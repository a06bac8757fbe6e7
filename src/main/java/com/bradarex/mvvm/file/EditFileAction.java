/*
 * A file-open option that, when run, asks the host to prepare a temporary copy of the file and
 * opens it for editing. Once the copy is ready, the action is recorded with the transfer manager,
 * the host is added to recent items, and the file launcher opens the copy with the share and edit
 * flags given at construction. The two-argument constructor allows editing.
 */
package com.bradarex.mvvm.file;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.common.ShareFileUtils;
import com.bradarex.mvvm.dashboard.RecentItems;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;

public class EditFileAction implements FileOpenOption {
    private final boolean shareMode;
    private final FileViewContract host;
    private final boolean allowEdit;

    public EditFileAction(FileViewContract view, boolean share) {
        this.host = view;
        this.shareMode = share;
        this.allowEdit = true;
    }

    public EditFileAction(FileViewContract view, boolean share, boolean allowEdit) {
        this.host = view;
        this.shareMode = share;
        this.allowEdit = allowEdit;
    }

    @Override
    public String getTitle() {
        return ServiceLocator2.getResourceProvider().getText(AppResources.MessageKey.EDIT_WITH_SHARE_FILE);
    }

    @Override
    public int getIconResId() {
        return ServiceLocator2.getResourceProvider().getIcon(AppResources.NavigationSection.EDIT_FILE);
    }

    @Override
    public void execute() {
        // Only onSuccess is overridden here. The preference below is stored after prepareTempFile
        // returns, whatever the callback's outcome.
        this.host.prepareTempFile(1, (ResultCallback) new ResultCallback<TempFileForEditing>(){

            @Override
            public void onSuccess(TempFileForEditing resource) {
                ServiceLocator2.getTransferManager().trackAction(EditFileAction.this.host, "openEdit");
                RecentItems.getInstance().addItem(EditFileAction.this.host);
                ServiceLocator2.getFileLauncher().openForEdit(resource, EditFileAction.this.shareMode, EditFileAction.this.allowEdit);
            }
        });
        ShareFileUtils.storePreference(this.host.getAccount().getId(), "ui_file_edit");
    }
}
