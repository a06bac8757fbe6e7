/*
 * Presents a generic folder as a list row. Its title is a localized provider name for the listed
 * provider types, nothing for roots and special folders, and otherwise its size, with the item
 * count added when that count is non-zero. It also blocks opening for roots and special ids, and
 * denies deleting children for folders under the connector lists of a standalone account.
 */
package com.bradarex.mvvm.itemviewmodel2;

import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.sharefile.api.models.SFFolder;
import com.pelvaro.sharefile.api.utils.ApiUrlBuilder;
import com.bradarex.common.FileUtils;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.viewmodel2.StandAloneAccountViewModel;
import com.bradarex.mvvm.browse.FolderViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

public class ProviderFolderViewModel extends FolderViewModel implements ItemViewModel {

	public Settable<Boolean> checked = new MutableValue<Boolean>(false);
	
	public ProviderFolderViewModel(AccountModel account, SFFolder folder) {
		super(account, folder);
	}
	
	@Override
	public Observable<Boolean> getSelectable() {
		// Selectability follows the inherited loading observable.
		return loading;
	}
	
	@Override
	public Settable<Boolean> getChecked() {
		return checked;
	}

	@Override
	public String getTitle() {
	    
		// Provider types not listed fall out of the switch without returning and continue to the
		// folder checks below.
		switch (getProviderType()) {
			case PROVIDER_TYPE_CIFS: return ServiceLocator2.getLocalizer().getString(Resources2.Strings.strNetworkShare);
			case PROVIDER_TYPE_SHAREPOINT: return ServiceLocator2.getLocalizer().getString(Resources2.Strings.strSharepoint);
			case PROVIDER_TYPE_BOX: return ServiceLocator2.getLocalizer().getString(Resources2.Strings.strBox);
			case PROVIDER_TYPE_DROPBOX: return ServiceLocator2.getLocalizer().getString(Resources2.Strings.strDropbox);
			case PROVIDER_TYPE_GOOGLEDRIVE: return ServiceLocator2.getLocalizer().getString(Resources2.Strings.strGoogleDrive);
			case PROVIDER_TYPE_ONEDRIVE: return ServiceLocator2.getLocalizer().getString(Resources2.Strings.strOneDrive);
			case PROVIDER_TYPE_SHAREPOINT_BUSINESS: return ServiceLocator2.getLocalizer().getString(Resources2.Strings.strSharePointOnline);
			case PROVIDER_TYPE_ONEDRIVE_BUSINESS: return ServiceLocator2.getLocalizer().getString(Resources2.Strings.strOneDriveBusiness);
			case PROVIDER_TYPE_DOCUMENTUM: return ServiceLocator2.getLocalizer().getString(Resources2.Strings.strDocumentumConnector);
		}
	    
	    // Roots, connector roots and the fixed ids "allshared", "favorites" and "box" show no
	    // title line; these id tests are case-sensitive.
	    if (isCurrentFolderRoot() || isConnectorRoot()
	    		|| "allshared".equals(getId2())
	    		|| "favorites".equals(getId2())
	    		|| "box".equals(getId2()))
	    {
	        return null;
	    }
	    
	    String ret = FileUtils.formatFileSize(getFileSizeBytes());
	    Integer total = getFileCount();
	    
	    // For example, 3 items give the strDashItemDetails format filled with 3 and the formatted
	    // size; with 0 items, the bare size string from above is kept.
	    if( total != 0 )
	    {
	        ret = String.format(ServiceLocator2.getAppResources().getString(Resources2.Strings.strDashItemDetails), total, FileUtils.formatFileSize(getFileSizeBytes()));
	    }
	    
	    return ret;
	}

	@Override
	public boolean isHidden2() {
		return false;
	}
	
	@Override
	public boolean isOpenable() {
	    // Any one of these makes the folder not openable: a current-folder root, an API root id,
	    // or the ids "dashboard", "allshared" or "favorites" in any case.
	    return !isCurrentFolderRoot() && !ApiUrlBuilder.isRootId(getId2()) && !getId2().equalsIgnoreCase("dashboard") && !getId2().equalsIgnoreCase("allshared")  && !getId2().equalsIgnoreCase("favorites");
	}


    // True for items directly under the network share or SharePoint connector lists of a standalone account.
    private boolean canNoteItem() {
        return account instanceof StandAloneAccountViewModel && parentModel != null &&
            ("networkshareconnectors".equalsIgnoreCase(parentModel.getId2()) || "sharepointconnectors".equalsIgnoreCase(parentModel.getId2()));
    }
    
	@Override
	protected boolean canDeleteChildItems() {
	    // Forces false for folders whose parent is one of those connector lists; every other
	    // folder keeps the inherited rule.
	    return canNoteItem() ? false : super.canDeleteChildItems();
	}
}
