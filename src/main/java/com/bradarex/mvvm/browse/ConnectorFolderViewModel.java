/*
 * Backs the form for creating a network-share or SharePoint connector inside a folder. It extends
 * the zone folder model with path, username and password validators and a connector type. The type
 * drives the rest: changing it runs applyConnectorType, which sets zoneService and the title text,
 * and a zoneService change makes loadZones query zones for that type. createConnector requires a
 * chosen zone, sends an analytics start by type, and asks the folder service for a symbolic link,
 * closing the timing as done or cancelled on the shared analytics holder.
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
import com.bradarex.analytics.AnalyticsLabel;
import com.bradarex.analytics.Tracker2;
import com.bradarex.mvvm.account.ItemTypeMessage;
import com.bradarex.mvvm.account.NamedToggleEvent;
import com.bradarex.mvvm.links.LinkedProvider;
import com.bradarex.mvvm.dashboard.RecentItems;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

import java.net.URI;
import java.util.ArrayList;

public class ConnectorFolderViewModel extends ZoneFolderViewModel implements FolderStateSource, CreateConnectorViewModel, LinkSource {
    /**
     * Connector type code: 1 selects NetworkShareConnector and 2 SharepointConnector in both
     * applyConnectorType and loadZones; any other value leaves zoneService and the title
     * unchanged.
     */
    private final Settable<Integer> connectorType = new MutableValue<Integer>(Integer.valueOf(1));

    /**
     * Text shown for the type, e.g. the strTypeWithColon string, a space, then strFileShare for
     * type 1.
     */
    private final Settable<String> connectorTitle = new MutableValue<String>();

    private final AsyncValidator<String> pathValidator = new ValidatingValue() {
        @Override
        public boolean isValueValid(Object proposed, AsyncValidator.ValidationCallback callback) {
            return checkPath((String) proposed, callback);
        }

        public boolean checkPath(String url, AsyncValidator.ValidationCallback callback) {

            // Rejects a null or empty path with strPlsEnterPath; any non-empty text passes, with
            // no format check.
            if (url == null || url.length() == 0) {
                callback.onError(ServiceLocator2.getStrings().getString(Resources2.Strings.strPlsEnterPath));
                return false;
            }
            return true;
        }
    };

    private final AsyncValidator<String> usernameValidator = new ValidatingValue() {
        @Override
        public boolean isValueValid(Object proposed, AsyncValidator.ValidationCallback callback) {
            return checkUsername((String) proposed, callback);
        }

        public boolean checkUsername(String proposed, AsyncValidator.ValidationCallback callback) {

            // Same rule as the path: a null or empty username fails with strPlsEnterUsername.
            if (proposed == null || proposed.length() == 0) {
                callback.onError(ServiceLocator2.getStrings().getString(Resources2.Strings.strPlsEnterUsername));
                return false;
            }
            return true;
        }
    };

    private final AsyncValidator<String> passwordValidator = new ValidatingValue() {

        @Override
        public boolean isValueValid(Object proposed, AsyncValidator.ValidationCallback callback) {
            return checkPassword((String) proposed, callback);
        }

        public boolean checkPassword(String proposed, AsyncValidator.ValidationCallback callback) {

            // A null or empty password fails with strPlsEnterPasswd; a whitespace-only password
            // passes, since only the length is tested.
            if (proposed == null || proposed.length() == 0) {
                callback.onError(ServiceLocator2.getStrings().getString(Resources2.Strings.strPlsEnterPasswd));
                return false;
            }

            return true;
        }
    };

    @Override
    public AsyncValidator<String> getPathValidator() {
        return pathValidator;
    }

    @Override
    public AsyncValidator<String> getUsernameValidator() {
        return usernameValidator;
    }

    @Override
    public AsyncValidator<String> getPasswordValidator() {
        return passwordValidator;
    }

    /**
     * Runs applyConnectorType with the new value each time the type changes after construction.
     */
    ValueListener<Integer> connectorTypeListener = new ValueListener<Integer>() {
        @Override
        public void onChanged(Integer o, Integer __) {
            applyConnectorType(o);
        }
    };

    /**
     * Reloads zones on any zoneService change; the new value is ignored because loadZones reads
     * connectorType instead.
     */
    ValueListener<c_2<SFZoneService>> zoneServiceListener = new ValueListener<c_2<SFZoneService>>() {
        @Override
        public void onChanged(c_2<SFZoneService> o, c_2<SFZoneService> ___) {
            loadZones();
        }
    };

    /**
     * Order matters here. The type is set and applied before the listeners are attached, so that
     * first apply fires neither of them, and loadZones is then called once by hand.
     * invalidCharsMsg is replaced last, so the name validator reports connector wording instead of
     * folder wording.
     */
    protected ConnectorFolderViewModel(FolderItem folder) {
        super(folder);
        // isCifsConnector true gives type 1, otherwise 2.
        connectorType.set(folder.isCifsConnector() ? 1 : 2);
        applyConnectorType(connectorType.reset());
        connectorType.addListener(connectorTypeListener);
        zoneService.addListener(zoneServiceListener);
        zone.addListener(zoneListener);
        loadZones();
        invalidCharsMsg = Resources2.Strings.ConnectorNameInvalidCharsMsg;
    }

    private void applyConnectorType(Integer integer) {
        String typePrefix = ServiceLocator2.getStrings().getString(Resources2.Strings.strTypeWithColon);
        // Values other than 1 and 2 match no case and change nothing.
        switch (integer) {
            case 1:
                zoneService.set(new c_2<SFZoneService>(SFZoneService.NetworkShareConnector));
                connectorTitle.set(typePrefix + " " + ServiceLocator2.getStrings().getString(Resources2.Strings.strFileShare));
                break;
            case 2:
                zoneService.set(new c_2<SFZoneService>(SFZoneService.SharepointConnector));
                connectorTitle.set(typePrefix + " " + ServiceLocator2.getStrings().getString(Resources2.Strings.strSharepoint));
                break;
        }
    }

    @Override
    public Observable<String> getName() {
        // These getters return the validators and the type state themselves as Observables, so the
        // form reads the same objects that do the validating.
        return getNameValidator();
    }

    @Override
    public Observable<String> getPath() {
        return getPathValidator();
    }

    @Override
    public Observable<String> getUsername() {
        return getUsernameValidator();
    }

    @Override
    public Observable<String> getPassword() {
        return getPasswordValidator();
    }

    @Override
    public Observable<Integer> getConnectorType() {
        return getConnectorTypeState();
    }

    @Override
    public URI getParentUri() {
        // The new connector's parent is this folder, so this folder's URI is returned.
        return getUri();
    }

    @Override
    public Settable<Integer> getConnectorTypeState() {
        return connectorType;
    }

    @Override
    public Settable<String> getConnectorTitle() {
        return connectorTitle;
    }

    @Override
    public ItemTypeMessage.ItemType getItemType() {
        return ItemTypeMessage.ItemType.CONNECTOR;
    }

    @Override
    public void createConnector(final ResultCallback<LinkedProvider> callback) {

        // With no zone chosen, the request fails at once with code 4046 and the strEmptyZone text,
        // before any analytics start is sent.
        if (zone.getOverhang()) {
            String error = ServiceLocator2.getStrings().getString(Resources2.Strings.strEmptyZone);

            callback.onError(4046, error, new Exception(error));
            return;
        }

        // Only types 1 and 2 send a start event; other values skip it, but the link request still
        // goes out.
        if (connectorType.reset().intValue() == 1) {
            Tracker2.sendActionWithCallback(Event.CreateConnector, AnalyticsLabel.SzcCifs, analyticsState);
        } else if (connectorType.reset().intValue() == 2) {
            Tracker2.sendActionWithCallback(Event.CreateConnector, AnalyticsLabel.SzcSharepoint, analyticsState);
        }

        // Passes this model to the folder service as the source of the form values. On success,
        // the callback records the action, adds the parent folder to recent items, closes the
        // timing, parents the result to this folder and posts a NamedToggleEvent with the folder
        // URI before handing the result on.
        ServiceLocator2.getFolderService().createSymbolicLink(this,
                new DelegatingCallback<LinkedProvider>(callback) {
                    @Override
                    public void onSuccess(LinkedProvider result) {
                        ServiceLocator2.getTransferManager().trackAction(folder, "createConnector");
                        RecentItems.getInstance().addItem(folder);
                        Tracker2.sendStopDoneFromHolder(Event.CreateConnector, analyticsState);
                        result.setParent(folder);

                        ServiceLocator2.getMessageBus().post(new NamedToggleEvent(folder.getUri().toString()));

                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError(int code, String errorMessage, Exception e) {
                        // Failure closes the timing as cancelled and forwards the error unchanged.
                        Tracker2.sendStopCancelledFromHolder(Event.CreateConnector, analyticsState);
                        callback.onError(code, errorMessage, e);
                    }
                });
    }

    /**
     * The query service comes from connectorType, not from the zoneService field. Unknown types
     * fall back to StorageZone. An empty result clears the zone list.
     */
    @Override
    protected void loadZones() {
        // Example: connector type 2 queries SharepointConnector zones even if zoneService still
        // holds another value.
        c_2<SFZoneService> querySource = null;
        switch (getConnectorTypeState().reset()) {
            case 1:
                querySource = new c_2<SFZoneService>(SFZoneService.NetworkShareConnector);
                break;
            case 2:
                querySource = new c_2<SFZoneService>(SFZoneService.SharepointConnector);
                break;
            default:
                querySource = new c_2<SFZoneService>(SFZoneService.StorageZone);
        }

        ServiceLocator2.getFolderService().getZonesForService(account,
                querySource,
                new ResultCallback<ArrayList<SFZone>>() {

                    @Override
                    public void onSuccess(ArrayList<SFZone> zones) {
                        // A null list leaves the current zones as they were.
                        if (zones != null) {
                            ConnectorFolderViewModel.this.zones.set(zones);
                        }

                    }

                });

    }


}
