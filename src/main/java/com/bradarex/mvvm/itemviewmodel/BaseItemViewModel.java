/*
 * Provides inert defaults for every ItemViewModel member it implements, so concrete item view
 * models override only what they support. Observables and data getters return null, and boolean
 * flags return false. Actions such as share, refresh, rename and toggleFavorite do nothing and
 * never call their callbacks. The one piece of shared state is the loading constant, which the
 * add-enabled observable returns and which subclasses can reuse as a placeholder observable.
 */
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
import com.bradarex.mvvm.itemviewmodel2.ItemViewModel;

import java.util.ArrayList;
import java.util.Date;

public abstract class BaseItemViewModel implements ItemViewModel {


    /**
     * Holds false from construction. It is protected so subclasses such as ItemListingViewModel
     * can hand it out when they have no real progress source yet.
     */
    protected final ConstantValue<Boolean> loading = new ConstantValue<>(false);

    @Override
    public AsyncValidator<String> getDescriptionMetadata() {
        return null;
    }

    @Override
    public Observable<Boolean> observeAddEnabled() {
        // Unlike the other enabled observables, which are null, this returns the false-valued
        // loading constant, so callers get a non-null observable that reports add as disabled.
        return loading;
    }

    @Override
    public Observable<Boolean> observeMoveEnabled() {
        // This is null rather than a false observable, so callers must null-check before
        // subscribing.
        return null;
    }

    @Override
    public Observable<Boolean> observeRenameEnabled() {
        return null;
    }

    @Override
    public Observable<Boolean> observeSendEnabled() {
        return null;
    }

    @Override
    public Observable<Boolean> observeCopyEnabled() {
        return null;
    }

    @Override
    public Observable<Boolean> observeFavorite() {
        return null;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean canDescribe() {
        return false;
    }

    @Override
    public boolean isShareable() {
        return false;
    }

    @Override
    public void share() {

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
     * Returns null for any capability name, and callers must handle the null.
     */
    @Override
    public SFCapability getCapability(SFCapabilityName capabilityName) {
        return null;
    }


    @Override
    public void refresh(ResultCallback changeListener) {

    }

    @Override
    public void toggleFavorite(ResultCallback<SFODataObject> changeListener) {

    }

    @Override
    public void setParent(FolderItem item) {

    }

    @Override
    public FolderItem getParentModel() {
        return null;
    }

    @Override
    public String getStreamId() {
        return null;
    }

    @Override
    public void updateDetails(ResultCallback<SFItem> listener) {

    }

    @Override
    public void rename(String itemPath, ResultCallback<SFItem> listener) {

    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isPrivateZone() {
        return false;
    }

    @Override
    public Date getProgenyEditDate() {
        return null;
    }

    @Override
    public String getParentId() {
        return null;
    }

    @Override
    public String getCreatorFirstName() {
        return null;
    }

    @Override
    public boolean canShareAnonymously() {
        return false;
    }

    @Override
    public boolean canManagePermissions() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public Observable<Boolean> observeDeleteEnabled() {
        return null;
    }

    @Override
    public String getCreatorLastName() {
        return null;
    }

    @Override
    public boolean isPinned() {
        return false;
    }
}
