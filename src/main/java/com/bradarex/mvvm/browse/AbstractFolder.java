/*
 * Folder view model whose actions are all switched off: each enabled or sync-available flag
 * returns the inherited falseFlag, upload is refused, and the bookmark and favorite toggles throw.
 * Item data is fixed: path "/", zero size, the time of the call as creation date, no local file,
 * no parent, type "folder", and a URL built from the identifier. Subclasses supply getTitle and
 * override any default they need.
 */
package com.bradarex.mvvm.browse;

import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.models.SFODataObject;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.item.BaseItemViewModel;

import java.io.File;
import java.net.URI;
import java.util.Date;

public abstract class AbstractFolder extends BaseItemViewModel implements FolderItem
{
    protected AbstractFolder(AccountModel account)
    {
        super(account);
    }

    /** Each folder of this kind names its own title. */
    @Override
    public abstract String getTitle();

    @Override
    public Observable<Boolean> getAddFolderEnabled()
    {
        return falseFlag;
    }

    @Override
    public Observable<Boolean> getShareEnabled()
    {
        return falseFlag;
    }

    @Override
    public Observable<Boolean> getNoteEnabled()
    {
        return falseFlag;
    }

    @Override
    public Observable<Boolean> getSyncEnabled()
    {
        return falseFlag;
    }

    @Override
    public boolean canUpload() {
        return false;
    }

    /**
     * Throws before the callback is used, so the callback is never invoked; toggleFavorite behaves
     * the same way.
     */
    @Override
    public void toggleBookmark(final ResultCallback<Void> callback) {
        throw new RuntimeException("cannot toggle book mark on this");
    }

    /**
     * A new Date is made per call, so two calls can return different times.
     */
    @Override
    public Date getCreationDate()
    {
        return new Date();
    }

    /**
     * Built from getIdentifier() through the inherited uriFromPath, so a subclass changes the URL
     * by changing its identifier.
     */
    @Override
    public URI getUrl()
    {
        return uriFromPath(getIdentifier());
    }

    @Override
    public long getFileSizeBytes()
    {
        return 0;
    }

    @Override
    public String getPath()
    {
        return "/";
    }

    @Override
    public boolean isCurrentFolderRoot()
    {
        return false;
    }

    @Override
    public boolean isRoot()
    {
        return false;
    }

    @Override
    public boolean isConnectorRoot()
    {
        return false;
    }

    @Override
    public boolean isCifsConnector()
    {
        return false;
    }

    @Override
    public void toggleFavorite(final ResultCallback<SFODataObject> callback)
    {
        throw new RuntimeException("cannot toggle favorite on this");
    }

    /**
     * Returns whatever copyViewModel gives, which in this class is null unless a subclass
     * overrides copyViewModel.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        FolderItem folderItem = copyViewModel();
        return folderItem;
    }

    @Override
    public FolderItem copyViewModel()
    {
        return null;
    }

    @Override
    public Observable<Boolean> observeRenameEnabled()
    {
        return falseFlag;
    }

    @Override
    public Observable<Boolean> isSyncAvailable()
    {
        return falseFlag;
    }

    /**
     * The sync state properties share the inherited readOnlyProperty instance; getSyncLabel
     * instead returns null, so its callers must check for null.
     */
    @Override
    public Settable<Boolean> isMarkedForSync()
    {
        return readOnlyProperty;
    }


    @Override
    public Settable<Boolean> isSyncPaused()
    {
        return readOnlyProperty;
    }


    @Override
    public Settable<Boolean> isSyncConflicted()
    {
        return readOnlyProperty;
    }

    @Override
    public Settable<String> getSyncLabel()
    {
        return null;
    }

    @Override
    public Settable<Boolean> isSyncRequired()
    {
        return readOnlyProperty;
    }



    @Override
    public File getLocalFile()
    {
        return null;
    }

    @Override
    public FolderItem getParentModel()
    {
        return null;
    }

    @Override
    public String getItemType()
    {
        return "folder";
    }


}
