/*
 * Specializes the provider folder for ids that start with "fohPC" or "fohMac". For those, the
 * title shows a localized offline or online state taken from isHidden(), and the sort index comes
 * from the app resources' section value for the matching computer type. Other ids get the
 * strShareConnect title and the inherited sort index.
 */
package com.bradarex.mvvm.itemviewmodel2;

import com.pelvaro.sharefile.api.models.SFFolder;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

public class ShareConnectFolderViewModel extends ProviderFolderViewModel {

	public ShareConnectFolderViewModel(AccountModel account, SFFolder folder) {
		super(account, folder);
	}
	
	@Override
	public String getTitle() {
	    // The prefix tests are case-sensitive; isHidden() true gives strOffline and false gives
	    // strOnline.
	    return getId2().startsWith("fohPC") ? (isHidden() ? ServiceLocator2.getLocalizer().getString(Resources2.Strings.strOffline) : ServiceLocator2.getLocalizer().getString(Resources2.Strings.strOnline)): 
            getId2().startsWith("fohMac") ? (isHidden() ? ServiceLocator2.getLocalizer().getString(Resources2.Strings.strOffline) : ServiceLocator2.getLocalizer().getString(Resources2.Strings.strOnline)) : 
            ServiceLocator2.getLocalizer().getString(Resources2.Strings.strShareConnect);
	}
	
	@Override
	public int getSortIndex() {
		// For these two prefixes, the value returned by getSectionIcon for the section is used as
		// the sort index.
		if(getId2().startsWith("fohPC")) {
			return (ServiceLocator2.getAppResources().getSectionIcon(AppResources.NavigationSection.WINDOWS_COMPUTER));
		}
		else if(getId2().startsWith("fohMac")) {
			return (ServiceLocator2.getAppResources().getSectionIcon(AppResources.NavigationSection.MAC_COMPUTER));
		}
		return super.getSortIndex(); 
	}
	
}
