package com.bradarex.mvvm.office;

import com.pelvaro.binding.observable.ConstantValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.sharefile.api.models.SFFolder;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.itemviewmodel2.ProviderFolderViewModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * Provider folder view model that turns most actions off. Upload, selection, opening and hiding
 * all return false, and the title is null. The sync, selection and note observables all return the
 * same constant false value. The sort index comes from the Office 365 section icon value.
 */
public class OfficeFolderViewModel extends ProviderFolderViewModel implements OfficeFolderContract {

    /**
     * This single constant false backs three observable getters, so sync, selection and notes
     * never become enabled for this folder.
     */
    public final ConstantValue<Boolean> offlineEnabled = new ConstantValue<>(false);

    public OfficeFolderViewModel (AccountModel account, SFFolder folder) {
        super(account, folder);
    }

    @Override
    public int getSortIndex() {
        return ServiceLocator2.getAppResources().getSectionIcon(AppResources.NavigationSection.OFFICE_365);
    }

    @Override
    public boolean canUpload() {
        return false;
    }
    @Override
    public boolean isSelectable() {
        return false;
    }
    @Override
    public Observable<Boolean> getSyncEnabled() { return offlineEnabled; }
    @Override
    public Observable<Boolean> getSelectable() {
        return offlineEnabled;
    }
    @Override
    public Observable<Boolean> getNoteEnabled() {
        return offlineEnabled;
    }

    @Override
    public String getTitle() {
        // Returns null instead of a title, so callers of getTitle get no text for this folder.
        return null;
    }

    @Override
    public boolean isHidden2() {
        return false;
    }

    @Override
    public boolean isOpenable() {
        return false;
    }
}
