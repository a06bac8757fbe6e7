/*
 * Folder view model for the personal cloud connector section. Its sort position comes from the
 * section order service. It reports itself as not uploadable, not selectable, not openable and not
 * hidden, and its title is null.
 */
package com.bradarex.mvvm.folder;

import com.pelvaro.binding.observable.ConstantValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.sharefile.api.models.SFFolder;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.itemviewmodel2.ProviderFolderViewModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;

public class PersonalCloudFolder extends ProviderFolderViewModel implements FolderContent {

    /**
     * One false-valued observable, returned for progress, selectable and note-enabled alike.
     */
    public final ConstantValue<Boolean> loading2 = new ConstantValue<>(false);

    public PersonalCloudFolder(AccountModel accountModel, SFFolder folder) {
        super(accountModel, folder);
    }

    @Override
    public int getSortIndex() {
        // Position is looked up on every call, so a change to the section order shows up without
        // rebuilding the folder.
        return ServiceLocator2.getSectionOrder().getPosition(AppResources.NavigationSection.PERSONAL_CLOUD_CONNECTOR);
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
    public String getTitle() {
        return null;
    }

    @Override
    public Observable<Boolean> getProgress() {
        return loading2;
    }

    @Override
    public boolean isHidden2() {
        return false;
    }

    @Override
    public Observable<Boolean> getSelectable() {
        return loading2;
    }

    @Override
    public Observable<Boolean> getNoteEnabled() {
        return loading2;
    }

    @Override
    public boolean isOpenable() {
        return false;
    }
}
