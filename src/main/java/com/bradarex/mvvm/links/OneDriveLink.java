/*
 * Presents a linked item titled with the strOneDrive string and sorted by the ONE_DRIVE section's
 * position in the navigation order. It shares that position with OneDriveBusinessLink, and its
 * other behaviour comes from LinkedItem.
 */
package com.bradarex.mvvm.links;

import com.pelvaro.sharefile.api.models.SFSymbolicLink;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

public class OneDriveLink extends LinkedItem implements LinkedProvider {
    public OneDriveLink(AccountModel m, SFSymbolicLink syl) {
        super(m, syl);
    }

    @Override
    public int getSortIndex() {
        return ServiceLocator2.getNavigationOrder().indexOf(AppResources.NavigationSection.ONE_DRIVE);
    }

    @Override
    public String getTitle() {
        return ServiceLocator2.getStrings().getString(Resources2.Strings.strOneDrive);
    }
}
