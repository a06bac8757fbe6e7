/*
 * A folder view model that also carries a redirect URI and an editing flag for zip handling.
 * downloadZip passes this view model and a disposition type to FileEditLoader.openForEditing.
 * editFile uses disposition 1 and opens the resulting temporary file through the edit service,
 * with both flags false.
 */
package com.bradarex.mvvm.browse;

import com.pelvaro.common.async.callback.DelegatingCallback;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.models.SFFolder;
import com.bradarex.mvvm.sort.ItemCollection;
import com.bradarex.mvvm.share.FileEditLoader;
import com.bradarex.mvvm.file.TempFileForEditing;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.ay.AccountModel;

import java.net.URI;

public class ZipFolderViewModel extends FolderViewModel {
    private final boolean forEditing;
    private final URI redirectUri;

    public ZipFolderViewModel(AccountModel account, SFFolder folder, URI redirectUri, boolean forEditing){
        super(account, folder);

        this.redirectUri = redirectUri;
        this.forEditing = forEditing;
    }

    public void editFile() {
        downloadZip(1, new DelegatingCallback<TempFileForEditing>() {
            @Override
            public void onSuccess(TempFileForEditing logFile) {
                ServiceLocator2.getEditService().openFile(logFile, false, false);
            }
        });
    }

    public String getZipName() {
        // For example, a display name "Reports" gives "Reports.zip".
        return getDisplayName() + ".zip";
    }

    public void downloadZip(final int dispositionType, ResultCallback<TempFileForEditing> callback){
        FileEditLoader.openForEditing(this, dispositionType, callback);
    }

    @Override
    protected ItemCollection createChildren() {
        // Only defers to FolderViewModel, so the listing is built from the folder's children as
        // usual.
        return super.createChildren();
    }

    public URI getRedirectUri() {
        return redirectUri;
    }

    public boolean isForEditing() {
        return forEditing;
    }
}
