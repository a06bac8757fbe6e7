/*
 * Provider folder view model for the shared folders section. It shows that section's icon, reports
 * false for selectable and folder, marks sync as restricted and disallows copying. Progress is a
 * value created with false.
 */
package com.bradarex.mvvm.sharedfolders;

import com.pelvaro.binding.observable.ConstantValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.sharefile.api.models.SFFolder;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.itemviewmodel2.ProviderFolderViewModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;

public class SharedFolders extends ProviderFolderViewModel implements SharedFoldersContract  {

    public ConstantValue<Boolean> loading4 = new ConstantValue<>(false);
    @Override
    public Observable<Boolean> getProgress() {
        return loading4;
    }

    public SharedFolders(AccountModel account, SFFolder folder) {
        super(account,folder);
    }

    @Override
    public int getIconId() {
        return ServiceLocator2.getAppResources().getSectionIcon(AppResources.NavigationSection.SHARED_FOLDERS);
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
    protected boolean isSyncRestricted() {
        // Both this and canCopy are fixed answers, not derived from the account or folder passed
        // to the constructor.
        return true;
    }

    @Override
    protected boolean canCopy() {
        return false;
    }

}
