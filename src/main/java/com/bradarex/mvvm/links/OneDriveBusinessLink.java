package com.bradarex.mvvm.links;

import com.pelvaro.sharefile.api.models.SFSymbolicLink;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator;
import com.bradarex.resources.Resources;

public class OneDriveBusinessLink extends LinkedItem {
    public OneDriveBusinessLink(AccountModel m, SFSymbolicLink syl) {
        super(m, syl);
    }

    @Override
    public int getSortIndex() {
        // Uses the ONE_DRIVE section, the same as OneDriveLink, so both sort to the same index;
        // only the title differs.
        return ServiceLocator.getNavigationOrder().indexOf(AppResources.NavigationSection.ONE_DRIVE);
    }

    @Override
    public String getTitle() {
        return ServiceLocator.getStrings().get(Resources.Strings.strOneDriveBusiness);
    }
}
