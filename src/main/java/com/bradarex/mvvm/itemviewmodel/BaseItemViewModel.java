package com.bradarex.mvvm.itemviewmodel;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.AsyncValidator;
import com.pelvaro.binding.observable.ConstantValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.sharefile.api.models.SFCapability;
import com.pelvaro.sharefile.api.models.SFCapabilityName;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFMetadata;
import com.pelvaro.sharefile.api.models.SFODataObject;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.item.ItemViewModel;

import java.util.ArrayList;
import java.util.Date;

/**
 * Default implementation of ItemViewModel. Observable getters return null rather than an empty
 * observable, flags return false and setters do nothing, so subclasses override only what they
 * support and callers must null-check the observables.
 */
public abstract class BaseItemViewModel implements ItemViewModel {


    /**
     * Always false and never changed here. It is returned as the loading state and also serves as
     * the fallback progress in subclasses.
     */
    protected final ConstantValue<Boolean> loading = new ConstantValue<>(false);

    @Override
    public AsyncValidator<String> getSubtitle() {
        return null;
    }

    @Override
    public Observable<Boolean> getLoadingState() {
        return loading;
    }

    @Override
    public Observable<Boolean> getSelectionState() {
        return null;
    }

    @Override
    public Observable<Boolean> getEditable() {
        return null;
    }

    @Override
    public Observable<Boolean> getShareable() {
        return null;
    }

    @Override
    public Observable<Boolean> getDownloadable() {
        return null;
    }

    @Override
    public Observable<Boolean> getPinnable() {
        return null;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean isOffline() {
        return false;
    }

    @Override
    public boolean isStarred() {
        return false;
    }

    /**
     * No-op by default. Subclasses that hold remote data override it.
     */
    @Override
    public void refresh() {

    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public Date getCreationDate() {
        return null;
    }

    @Override
    public ProviderType getProviderType() {
        return null;
    }

    @Override
    public AccountModel getAccount() {
        return null;
    }

    @Override
    public ArrayList<SFMetadata> getMetadata2() {
        return null;
    }

    /**
     * Returns null for every capability name, so callers must treat null as "not granted".
     */
    @Override
    public SFCapability getCapability(SFCapabilityName capabilityName) {
        return null;
    }


    @Override
    public void setChangeListener(ResultCallback changeListener) {

    }

    @Override
    public void setObjectListener(ResultCallback<SFODataObject> changeListener) {

    }

    @Override
    public void setItem(FolderItem item) {

    }

    @Override
    public FolderItem getItem() {
        return null;
    }

    @Override
    public String getFileName() {
        return null;
    }

    @Override
    public void setItemListener(ResultCallback<SFItem> listener) {

    }

    @Override
    public void loadChildren(String itemPath, ResultCallback<SFItem> listener) {

    }

    @Override
    public boolean isPreviewable() {
        return false;
    }

    @Override
    public boolean isEncrypted() {
        return false;
    }

    @Override
    public Date getModifiedDate() {
        return null;
    }

    @Override
    public String getLocation() {
        return null;
    }

    @Override
    public String getMimeType() {
        return null;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean isPinned() {
        return false;
    }
}
