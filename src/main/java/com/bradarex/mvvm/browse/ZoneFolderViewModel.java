/*
 * Holds the state behind creating a folder inside an existing folder: name and description
 * validators, the zones the account offers, and the chosen zone with its display label. Zones are
 * offered only when the account can select zones and the target is the root or all-shared folder.
 * createFolder starts an analytics timing and hands this model to the folder service;
 * CreateFolderCallback then records the action and finishes the timing. The static create method
 * picks the subclass that fits the target folder.
 */
package com.bradarex.mvvm.browse;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.common.async.callback.DelegatingCallback;
import com.pelvaro.binding.observable.AsyncValidator;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.binding.observable.ValidatingValue;
import com.pelvaro.binding.observable.ValueListener;
import com.pelvaro.sharefile.api.e.c_2;
import com.pelvaro.sharefile.api.models.SFZone;
import com.pelvaro.sharefile.api.models.SFZoneService;
import com.bradarex.core.event.Event;
import com.bradarex.core.event.TimedState;
import com.bradarex.analytics.AnalyticsLabel;
import com.bradarex.analytics.Tracker2;
import com.bradarex.core.util.ValueHolder;
import com.bradarex.common.FileUtils;
import com.bradarex.common.ShareFileUtils;
import com.bradarex.mobile.shared.util.FileNameUtils;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.item.FileItemViewModel;
import com.bradarex.mvvm.links.LinkedProvider;
import com.bradarex.mvvm.dashboard.RecentItems;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

import java.net.URI;
import java.util.ArrayList;

public abstract class ZoneFolderViewModel implements CreateFolderViewModel {
    final protected AccountModel account;
    final protected Settable<SFZone> zone = new MutableValue<SFZone>();
    final protected MutableValue<ArrayList<SFZone>> zones = new MutableValue<>();
    /**
     * Service used by the base loadZones query; it starts as StorageZone.
     */
    final protected MutableValue<c_2<SFZoneService>> zoneService = new MutableValue<>(new c_2<SFZoneService>(SFZoneService.StorageZone));
    /**
     * Resource id of the format string for invalid-character errors; subclasses may replace it, as
     * the connector model does.
     */
    protected int invalidCharsMsg = Resources2.Strings.FolderNameInvalidCharsMsg;

    final protected FolderItem folder;
    /**
     * Starts as plain strDefault and is rewritten by zoneListener on every zone change.
     */
    final protected MutableValue<String> zoneName;

    /**
     * Field initializers, including zoneListener and the validators, run before this body, so the
     * listener is non-null when it is attached.
     */
    protected ZoneFolderViewModel(FolderItem folder) {
        account = folder.getAccount();
        this.folder = folder;
        zoneName = new MutableValue<>(ServiceLocator2.getStrings().getString(Resources2.Strings.strDefault));
        zone.addListener(zoneListener);
    }

    final protected AsyncValidator<String> nameValidator = new ValidatingValue() {
        @Override
        public boolean isValueValid(Object proposed, AsyncValidator.ValidationCallback callback) {
            return checkName((String) proposed, callback);
        }

        // A name must be 1 to 100 characters and not blank, so a 101-character name fails with
        // strPlsReviseFolderName. The character check then depends on the connector type read from
        // the parent URI.
        public boolean checkName(String name, AsyncValidator.ValidationCallback callback) {
            int length = (name == null) ? 0 : name.length();
            if (length == 0 || length > 100 || FileNameUtils.isBlank(name)) {
                callback.onError(ServiceLocator2.getStrings().getString(Resources2.Strings.strPlsReviseFolderName));
                return false;
            }
            int connType = ShareFileUtils.getConnectorType(folder.getUri().toString());
            if (!FileUtils.isValidFileName(name, connType)) {
                // Maps the type to 1004 when it is 2 and to 1005 otherwise. 1005 picks the
                // ShareFile character list and 1004 the SharePoint list, which fills the
                // placeholder in the invalidCharsMsg format.
                connType = (connType == 2) ? 1004 : 1005;
                String msg = ServiceLocator2.getStrings().getString(invalidCharsMsg);
                msg = String.format(msg, (connType == 1005) ?
                        ServiceLocator2.getStrings().getString(Resources2.Strings.InvalidCharactersShareFile) :
                        ServiceLocator2.getStrings().getString(Resources2.Strings.InvalidCharactersSharePoint));
                callback.onError(msg);
                return false;
            }
            return true;
        }
    };

    @Override
    public AsyncValidator<String> getNameValidator() {
        return nameValidator;
    }

    final protected AsyncValidator<String> detailValidator = new ValidatingValue() {
        @Override
        public boolean isValueValid(Object proposed, AsyncValidator.ValidationCallback callback) {
            return checkDetail((String) proposed, callback);
        }

        public boolean checkDetail(String name, AsyncValidator.ValidationCallback callback) {
            // Null or empty descriptions pass; only a length above 4000 fails, so 4000 characters
            // pass and 4001 fail.
            if (name != null && name.length() > 0) {
                if (name.length() > 4000) {
                    callback.onError(ServiceLocator2.getStrings().getString(Resources2.Strings.strPlsReviseFolderDetail));
                    return false;
                }
            }
            return true;
        }
    };

    @Override
    public AsyncValidator<String> getDetailValidator() {
        return detailValidator;
    }

    @Override
    public Observable<ArrayList<SFZone>> getZones() {
        return zones;
    }

    public boolean isRootOrAllShared() {
        // False for any folder when the account is null or cannot select zones; otherwise true
        // only for the folder keys root and allshared.
        if (account != null && account.canSelectZone()) {
            return folder.getFolderKey().equals("root") || folder.getFolderKey().equals("allshared");
        } else {
            return false;
        }
    }

    ValueListener<SFZone> zoneListener = new ValueListener<SFZone>() {
        @Override
        public void onChanged(SFZone newZone, SFZone oldZone) {
            // Each zone change rebuilds the label: a zone named Europe gives the zone prefix, a
            // space, then Europe. When getOverhang() is true, the strDefault text replaces the
            // name.
            String zonePrefix = ServiceLocator2.getStrings().getString(Resources2.Strings.strZoneWithColon) + " ";
            zoneName.set(zonePrefix + (ZoneFolderViewModel.this.zone.getOverhang() ? ServiceLocator2.getStrings().getString(Resources2.Strings.strDefault) : ZoneFolderViewModel.this.zone.reset().getName()));
        }
    };

    @Override
    public Settable<SFZone> getZone() {
        return zone;
    }

    @Override
    public Observable<String> getZoneName() {
        return zoneName;
    }

    /**
     * Shared by the start call in createFolder or createConnector and the matching done or
     * cancelled stop, so both refer to the same timing.
     */
    protected ValueHolder<TimedState> analyticsState = new ValueHolder<TimedState>();

    /** Descriptions can be given where the parent folder allows them. */
    @Override
    public boolean isDetailsEditable() {
        return folder.canDescribe();
    }

    /** Same as {@link #isRootOrAllShared()}: zones are offered only there. */
    @Override
    public boolean isZoneSelectable() {
        return isRootOrAllShared();
    }

    @Override
    public void createFolder(final ResultCallback<FolderItem> callback) {
        // The start event goes out before the request, so that each outcome in
        // CreateFolderCallback has a timing to close.
        Tracker2.sendActionWithCallback(Event.CreateFolder, AnalyticsLabel.Folder, analyticsState);
        ServiceLocator2.getFolderService().createFolder(this,
                new CreateFolderCallback(callback));

    }

    /**
     * Keeps its own reference to the caller's callback and forwards to it after the bookkeeping.
     */
    protected class CreateFolderCallback extends DelegatingCallback<FolderItem> {
        private final ResultCallback<FolderItem> callback;

        public CreateFolderCallback(ResultCallback<FolderItem> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(FolderItem result) {
            // Records the action and the recent item against the parent folder, not the new one,
            // then links the new folder to that parent before the caller sees it.
            ServiceLocator2.getTransferManager().trackAction(folder, "createFolder");
            RecentItems.getInstance().addItem(folder);
            Tracker2.sendStopDoneFromHolder(Event.CreateFolder, analyticsState);
            result.setParent(folder);
            callback.onSuccess(result);
        }

        @Override
        public void onError(int code, String errorMessage, Exception e) {
            Tracker2.sendStopCancelledFromHolder(Event.CreateFolder, analyticsState);
            callback.onError(code, errorMessage, e);
        }
    }

    public boolean isFolderValid() {
        // False when folder is null; otherwise the current value of the folder's add-folder flag.
        return folder != null ? folder.getAddFolderEnabled().reset() : false;
    }

    @Override
    public URI getUri() {
        return folder.getUri();
    }

    @Override
    public AccountModel getAccount() {
        return account;
    }

    protected void loadZones() {
        // Queries zones for the current zoneService; an empty result keeps whatever list was there
        // before.
        ServiceLocator2.getFolderService().getZonesForService(account,
                zoneService.reset(),
                new ResultCallback<ArrayList<SFZone>>() {
                    @Override
                    public void onSuccess(ArrayList<SFZone> zones) {
                        if (zones.size() > 0) {
                            ZoneFolderViewModel.this.zones.set(zones);
                        }
                    }
                });
    }

    public static FolderZoneSource create(FolderItem folder) {

        // The checks run in this order, so a folder that is both a LinkedProvider and a connector
        // root gets SymbolicLinkFolder; a folder matching no check becomes PlainFolderViewModel.
        if (folder instanceof LinkedProvider) {
            return new SymbolicLinkFolder(folder);
        }

        if (folder.isConnectorRoot()) {
            return new ConnectorFolderViewModel(folder);
        }

        if (folder instanceof FileItemViewModel) {
            return new SyncFolderViewModel(folder);
        }

        return new PlainFolderViewModel(folder);

    }

}
