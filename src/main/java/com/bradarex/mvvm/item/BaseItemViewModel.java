package com.bradarex.mvvm.item;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.AsyncValidator;
import com.pelvaro.binding.observable.ConstantValue;
import com.pelvaro.binding.observable.LazyValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.sharefile.api.models.SFCapability;
import com.pelvaro.sharefile.api.models.SFCapabilityName;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFMetadata;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

public abstract class BaseItemViewModel implements FileItemViewModel {

    protected final AccountModel account;
    /**
     * Shared constant returned by each disabled-action getter below, so these getters hand out the
     * same object for a given instance.
     */
    protected final ConstantValue<Boolean> falseFlag = new ConstantValue<>(false);
    protected final ConstantValue<Boolean> trueFlag = new ConstantValue<>(true);
    protected FolderItem parentModel;
    /**
     * Loads false on first read and can be set later; getChecked exposes it as the item's checked
     * state.
     */
    protected final Settable<Boolean> falseProperty= new LazyValue<Boolean>() {
        @Override
        protected Boolean load() {
            return false;
        }
    };

    /**
     * Loads false; set(false) is stored normally, while set(true) throws a RuntimeException before
     * anything is stored.
     */
    protected final Settable<Boolean> readOnlyProperty = new LazyValue<Boolean>() {
        @Override
        protected Boolean load() {
            return false;
        }

        @Override
        public void set(Boolean val){
            if (val){
                throw new RuntimeException("Cannot change this property to true");
            } else {
                super.set(val);
            }
        }
    };

    protected BaseItemViewModel(AccountModel account){
        this.account = account;
    }

    public static String localIdFromUri(URI uri) {
        return localIdFromString(uri.toString());
    }

    public static String localIdFromString(String id) {
        id = id.replace("local://local/LocalData/v3/Items(", "");
        id = id.replace(")", "");

        try {
            id = URLDecoder.decode(id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log2.errorWithThrowable("", e);
            // Callers get null instead of an id when the UTF-8 charset is reported unsupported.
            return null;
        }
        return id;
    }

    public static URI uriFromFile(File file) {
        return uriFromPath(file.getPath());
    }

    public static URI uriFromPath(String path) {
        try {
            path = String.format("local://local/LocalData/v3/Items(%s)", URLEncoder.encode(path, "UTF-8"));
            return new URI(path);
        } catch (URISyntaxException | UnsupportedEncodingException e) {
            Log2.errorWithThrowable("", e);
            return null;
        }
    }

    public Observable<Boolean> getCanOpen() {
        return falseFlag;
    }

    @Override
    public void setParent(FolderItem parentModel) {
        this.parentModel = parentModel;
    }

    @Override
    public FolderItem getParentModel() {
        if (parentModel == null) {
            // Built only on the first call when setParent was never called, and cached in the
            // field afterwards. The cast throws ClassCastException if the factory returns
            // something that is not a FolderItem.
            parentModel = (FolderItem)LocalItemFactory.create(account, new File(getLocalFile().getParent()));
        }
        return parentModel;
    }

    @Override
    public String getParentId() {
        // Reads the field only, so it is null until setParent or getParentModel has filled it.
        return parentModel != null ? parentModel.getId2() : null;
    }

    /** Local items are deleted by the local file service. */
    @Override
    public void delete(ResultCallback callback) {
        // Overrides the interface default, which deletes through the API service, so that local
        // items go to the extended item service instead.
        ServiceLocator2.getExtendedItemService().deleteItem(this, callback);
    }

    @Override
    public void updateDetails(ResultCallback<SFItem> callback) {
        throw new RuntimeException("Should not call update details on local items");
    }

    @Override
    public String getStreamId() {
        // A local item's stream id is its own id.
        return getId2();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public Observable<Boolean> observeAddEnabled() {
        return falseFlag;
    }

    @Override
    public Observable<Boolean> observeCopyEnabled() {
        return falseFlag;
    }

    @Override
    public Observable<Boolean> observeMoveEnabled() {
        return falseFlag;
    }

    @Override
    public Observable<Boolean> observeDeleteEnabled() {
        return falseFlag;
    }

    @Override
    public AsyncValidator<String> getDescriptionMetadata() {
        return null;
    }

    /** Local items are not shared through the server. */
    @Override
    public boolean isShareable() {
        return false;
    }

    /** A local item has nothing to reload from a server. */
    @Override
    public void refresh(ResultCallback callback) {
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean canDescribe() {
        return false;
    }

    @Override
    public void share() {
        throw new RuntimeException("cannot share this item");
    }

    @Override
    public ProviderType getProviderType() {
        return ProviderType.PROVIDER_TYPE_LOCAL_DATA;
    }

    @Override
    public AccountModel getAccount() {
        return account;
    }

    @Override
    public ArrayList<SFMetadata> getMetadata2() {
        return null;
    }

    @Override
    public SFCapability getCapability(SFCapabilityName capability) { return null; }

    @Override
    public Observable<Boolean> observeSendEnabled() {
        return falseFlag;
    }

    @Override
    public Observable<Boolean> getSelectable() {
        return falseFlag;
    }

    @Override
    public Settable<Boolean> getChecked() {
        // Unlike the constant flags, this value is settable, so a selection UI can toggle it.
        return falseProperty;
    }

    @Override
    public boolean isHidden2() {
        return false;
    }

    @Override
    public boolean isOpenable() {
        return false;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean canManagePermissions() {
        return false;
    }

    @Override
    public Date getProgenyEditDate() {
        return null;
    }

    @Override
    public String getCreatorFirstName() {
        return null;
    }

    @Override
    public String getCreatorLastName() {
        return null;
    }

    @Override
    public boolean isPrivateZone() {
        return false;
    }
}
