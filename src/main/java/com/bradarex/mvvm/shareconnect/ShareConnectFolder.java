/*
 * Provider folder view model for the ShareConnect section. It shows the section icon, has a null
 * title and reports false for openable, hidden, selectable and folder. One value created with
 * false, loading3, backs getProgress, getSelectable and observeBusy.
 */
package com.bradarex.mvvm.shareconnect;

import com.pelvaro.binding.observable.ConstantValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.sharefile.api.models.SFFolder;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.itemviewmodel2.ProviderFolderViewModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;

public class ShareConnectFolder extends ProviderFolderViewModel implements ShareConnectContract  {

    /**
     * A listener on progress, selectability or busy state observes this one shared object.
     */
    public final ConstantValue<Boolean> loading3 = new ConstantValue<>(false);
    @Override
    public Observable<Boolean> getProgress() {
        return loading3;
    }

    @Override
    public boolean isOpenable() {
        return false;
    }

    @Override
    public boolean isHidden2() {
        return false;
    }

    public ShareConnectFolder(AccountModel account, SFFolder folder) {
        super(account,folder);
    }

    @Override
    public int getIconId() {
        return ServiceLocator2.getAppResources().getSectionIcon(AppResources.NavigationSection.SHARE_CONNECT);
    }

    @Override
    public String getTitle()
    {
        // The title is null rather than a string.
        return null;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isFolder() {
        return false;
    }

    @Override
    public Observable<Boolean> getSelectable() {
        return loading3;
    }

    public Observable<Boolean> observeBusy() {
        return loading3;
    }
}
