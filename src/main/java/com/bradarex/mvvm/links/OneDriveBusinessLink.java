/*
 * Presents a linked item titled with the strOneDriveBusiness string. Its sort index is the
 * ONE_DRIVE section's position in the navigation order, the same index OneDriveLink reports, so
 * the two sort at the same position.
 */
package com.bradarex.mvvm.links;

import com.pelvaro.sharefile.api.models.SFSymbolicLink;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

public class OneDriveBusinessLink extends LinkedItem {
    public OneDriveBusinessLink(AccountModel m, SFSymbolicLink syl) {
        super(m, syl);
    }

    @Override
    public int getSortIndex() {
        return ServiceLocator2.getNavigationOrder().indexOf(AppResources.NavigationSection.ONE_DRIVE);
    }

    @Override
    public String getTitle() {
        return ServiceLocator2.getStrings().getString(Resources2.Strings.strOneDriveBusiness);
    }
}
