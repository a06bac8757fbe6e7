/*
 * A file-open option that asks the host to prepare a temporary copy of the file and opens it for
 * viewing once the copy is ready. execute starts openFile and then stores the same preference key
 * as the edit action. On success, the view is recorded with the transfer manager, the host is
 * added to recent items, and the launcher receives the host together with the temp file and the
 * share and edit flags. openFile is protected and can be overridden, and execute still stores the
 * preference after it.
 */
package com.bradarex.mvvm.file;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.common.ShareFileUtils;
import com.bradarex.mvvm.dashboard.RecentItems;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;

public class ViewFileAction implements FileOpenOption {
    private static final String TAG = ViewFileAction.class.getSimpleName();
    protected final FileViewContract host;
    private final boolean shareMode;
    private final boolean allowEdit;

    public ViewFileAction(FileViewContract view, boolean share) {
        this.host = view;
        this.shareMode = share;
        this.allowEdit = true;
    }

    public ViewFileAction(FileViewContract view, boolean share, boolean allowEdit) {
        this.host = view;
        this.shareMode = share;
        this.allowEdit = allowEdit;
    }

    @Override
    public String getTitle() {
        return ServiceLocator2.getResourceProvider().getText(AppResources.MessageKey.VIEW_WITH_SHARE_FILE);
    }

    @Override
    public int getIconResId() {
        return ServiceLocator2.getResourceProvider().getIcon(AppResources.NavigationSection.VIEW_FILE);
    }

    @Override
    public void execute() {
        this.openFile();
        // Stored after openFile returns, whether or not the temporary file has been prepared.
        ShareFileUtils.storePreference(this.host.getAccount().getId(), "ui_file_edit");
    }

    protected void openFile() {
        this.host.prepareTempFile(1, (ResultCallback) new ResultCallback<TempFileForEditing>() {

            @Override
            public void onSuccess(TempFileForEditing resource) {
                ServiceLocator2.getTransferManager().trackAction(ViewFileAction.this.host, "openView");
                RecentItems.getInstance().addItem(ViewFileAction.this.host);
                ServiceLocator2.getFileLauncher().openForView(ViewFileAction.this.host, resource, ViewFileAction.this.shareMode, ViewFileAction.this.allowEdit);
            }
        });
    }
}
