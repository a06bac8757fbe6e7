/*
 * Wraps an SFSymbolicLink as a folder view model that satisfies LinkedProvider, reading the link
 * and redirect URIs straight from the wrapped item. The provider type is derived from the link
 * URI. For non-folders it picks the connector icon value that getSortIndex returns. Six enabled
 * and state observables share one busy value, while describing, permission management and
 * anonymous sharing are refused and isConnected is always false.
 */
package com.bradarex.mvvm.links;

import com.pelvaro.binding.observable.ConstantValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.sharefile.api.models.SFSymbolicLink;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderViewModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.viewmodel2.StandAloneAccountViewModel;

import java.net.URI;

public class SymbolicLinkItem extends FolderViewModel implements LinkedProvider {

    /**
     * Created as false and returned by getSendEnabled, isSyncAvailable, getNoteEnabled,
     * observeRefreshing, observeLoading and getShareEnabled, so a change to it moves all six
     * together.
     */
    public final ConstantValue<Boolean> busy = new ConstantValue<>(false);

    public SymbolicLinkItem(AccountModel account, SFSymbolicLink link) {
        super(account, link);
    }

    @Override
    public Observable<Boolean> getSendEnabled() {
        return busy;
    }

    @Override
    public boolean canDescribe() {
        return false;
    }

    @Override
    public Observable<Boolean> isSyncAvailable() {
        return busy;
    }

    @Override
    public boolean canManagePermissions() {
        return false;
    }

    @Override
    public boolean canShareAnonymously() {
        return false;
    }


    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public URI getRedirectUri() {
        // Null when the wrapped link has no redirection, otherwise that redirection's URI.
        // LinkedProvider.getUnlinkUrl returns this value.
        return ((SFSymbolicLink) item).getRedirection() == null ? null :
                ((SFSymbolicLink) item).getRedirection().getUri();
    }

    public void canNoteItem() {
    }

    @Override
    public Observable<Boolean> getNoteEnabled() {
        return busy;
    }

    public Observable<Boolean> observeRefreshing() {
        return busy;
    }

    @Override
    public Observable<Boolean> observeLoading() {
        return busy;
    }

    @Override
    public Observable<Boolean> getShareEnabled() {
        return busy;
    }

    @Override
    public Observable<Boolean> observeIsFolder() {
        // Wraps the current isFolder() result in a new ConstantValue on each call, so each caller
        // gets a snapshot.
        return new ConstantValue<>(isFolder());
    }

    @Override
    public int getSortIndex() {
        int ret;
        // The item's icon: non-folders show their provider's, SharePoint the SHAREPOINT icon and
        // every other provider the NETWORK_SHARES icon. Folders show the FOLDER icon.
        if (!isFolder()) {
            // The provider type comes from the link URI via ProviderType.fromUri, so the URI alone
            // chooses between the SHAREPOINT and NETWORK_SHARES values.
            switch (getProviderType()) {
                case PROVIDER_TYPE_SHAREPOINT:
                    ret = ServiceLocator2.getConnectorResourceProvider().getConnectorIcon(AppResources.NavigationSection.SHAREPOINT);
                    break;
                default:
                    ret = ServiceLocator2.getConnectorResourceProvider().getConnectorIcon(AppResources.NavigationSection.NETWORK_SHARES);
                    break;
            }
        } else {
            ret = ServiceLocator2.getConnectorResourceProvider().getConnectorIcon(AppResources.NavigationSection.FOLDER);
        }
        return ret;
    }

    @Override
    public ProviderType getProviderType() {
        return ProviderType.fromUri(getLinkUri());
    }

    @Override
    public URI getLinkUri() {
        return ((SFSymbolicLink) item).getLink();
    }

    @Override
    protected boolean canDeleteChildItems() {
        // Standalone accounts never allow deleting children. Other accounts defer to
        // FolderViewModel's rule.
        return account instanceof StandAloneAccountViewModel ? false : super.canDeleteChildItems();
    }
}
