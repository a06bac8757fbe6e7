/*
 * Presents a linked item for the BOX navigation section. Its sort index is that section's position
 * in the navigation order and its title is the strBox string, while unlinking and connection
 * checks come from LinkedItem.
 */
package com.bradarex.mvvm.links;

import com.pelvaro.sharefile.api.models.SFSymbolicLink;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

public class BoxLink extends LinkedItem {

    public BoxLink(AccountModel m, SFSymbolicLink syl) {
        super(m, syl);
    }

    @Override
    public int getSortIndex() {
        return ServiceLocator2.getNavigationOrder().indexOf(AppResources.NavigationSection.BOX);
    }

    @Override
    public String getTitle() {
        return ServiceLocator2.getStrings().getString(Resources2.Strings.strBox);
    }
}
