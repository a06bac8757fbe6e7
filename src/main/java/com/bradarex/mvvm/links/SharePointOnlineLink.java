/*
 * Presents a linked item for the SHAREPOINT_365 navigation section, titled with the
 * strSharePointOnline string and sorted by that section's position in the navigation order.
 * Unlinking and connection checks come from LinkedItem.
 */
package com.bradarex.mvvm.links;

import com.pelvaro.sharefile.api.models.SFSymbolicLink;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

public class SharePointOnlineLink extends LinkedItem {
    public SharePointOnlineLink(AccountModel m, SFSymbolicLink syl) {
        super(m, syl);
    }

    @Override
    public int getSortIndex() {
        return ServiceLocator2.getNavigationOrder().indexOf(AppResources.NavigationSection.SHAREPOINT_365);
    }

    @Override
    public String getTitle() {
        return ServiceLocator2.getStrings().getString(Resources2.Strings.strSharePointOnline);
    }
}
