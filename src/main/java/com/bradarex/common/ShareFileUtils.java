package com.bradarex.common;

import android.text.TextUtils;

import com.pelvaro.sharefile.api.l.c_2;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFRedirection;
import com.bradarex.core.log.Log2;
import com.bradarex.core.model.LocationType;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse.FolderViewModel;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class ShareFileUtils {
    
    /**
     * Returns null, not subject, when search does not occur in subject; callers must handle that
     * null.
     */
    public static String replaceIfContains(String subject, String search, String replace) {
    	String result = null;
    	if (subject.contains(search)) {
    		result = subject.replace(search, replace);
    	}
		return result;
    }
    
    public static void fixParent(FolderItem item, SFItem sfItem) {
		if (item instanceof FolderViewModel) {
			if (sfItem.getParent() == null) {
				sfItem.setParent(((FolderViewModel)item).getSfFolder());
			} else {
				String parentId = sfItem.getParent().getId();
				if (parentId != null && parentId.equals(item.getId2())) {
					sfItem.setParent(((FolderViewModel)item).getSfFolder());
				}
			}
		}
	}  
    public static int getConnectorType(String url) {
    	// 0 means a null URL or neither marker; "/cifs/v3" is tested first, so a URL containing
    	// both markers gives 1.
    	int result = 0;
        if (url != null) {
        	if(url.contains("/cifs/v3")){
        		result = 1; // CIFS
        	} else if (url.contains("/sp/v3")){
        		result = 2; // SP
        	}
        }
		return result;
    }

    /**
     * Resolves the account that owns accountUrl and checks whether targetURL is one of its special folders.
     */
    public static boolean isSpecialFolder(String accountUrl, String targetURL){
        return isSpecialFolder(ViewModels.getAccountManager().getAccounts().findByUrl(accountUrl), targetURL);
    }

    /**
     * Checks whether target URL location is a special folder.
     *
     * @param account account whose root folder also counts as special
     * @param targetURL target url
     * @return true when target URL points to a special folder, false otherwise
     */
    public static boolean isSpecialFolder(AccountModel account, String targetURL) {
        // The root-folder id and the two connector-list ids below match ignoring case, but the ids
        // in the switch must match exactly.
        String id = c_2.a(targetURL);
        if (id.equalsIgnoreCase(account.getRootFolderId())
                || id.equalsIgnoreCase("networkshareconnectors")
                || id.equalsIgnoreCase("sharepointconnectors")) {
            return true;
        }
        switch (id) {
            case "favorites":
            case "allshared":
            case "c-cifs":
            case "c-sp":
            case "c-shareconnect":
            case "personal_clound_connector":
            case "office_365_connector":
            case "c-documentum":
            case "dashboard":
                return true;
        }
        return false;
    }

    /**
     * Checks if target URL points to a special folder or to a cloud connector
     * @param comparableUrl2 url used to resolve the account
     * @param url2 target url to check
     * @return true when it's a special folder or a cloud connector, false otherwise
     */
    public static boolean isCloudConnector(String comparableUrl2, String url2) {
        String id = c_2.a(url2);
        // Special folders count as well; the third-party connector ids are checked only when the
        // target is not special.
        boolean isMySpma = isSpecialFolder(comparableUrl2, url2);
        if (!isMySpma) {
            switch(id) {
                case "c-Box":
                case "c-Dropbox":
                case "c-GoogleDrive":
                case "c-OneDrive":
                case "c-odb365":
                case "c-sp365":
                    return true;
			}
        }
        return isMySpma;
    }

    public static URI getDefaultUrl(AccountModel account, String id){
    	URI u = null;
        try {
            // Returns null when either building or host normalization fails.
            u = ServiceLocator2.getInstance().getApiServiceBuilder(account).buildItemUri(id);
            u = normalizeHost(u);
        } catch (URISyntaxException e) {
            Log2.error("Common", "Failed to calculate default url for item", e);
            return null;
        }
        return u;
    }

    public static URI normalizeHost(URI u){
    	URI u2 = null;
    	try{
			String host = u.getHost();
			String lowerCaseHost = host.toLowerCase();
			String newUrl = u.toString().replace(host, lowerCaseHost);
			u2 = new URI(newUrl);
		} catch (URISyntaxException e) {
            Log2.error("Common", "Failed to calculate default url for item", e);
            return null;
        }	    		    		            
		return u2;
    }
    
    public static boolean isMobileIronWrapped() {
        // check for MobileIron: defaults to false when the property is not set
        String wrapped = System.getProperty("com.mobileiron.wrapped", "false");
        return Boolean.parseBoolean(wrapped);
    }
    
    public static ItemViewModel chooseRoot(List<? extends ItemViewModel> previousItemViewModels, FolderItem newItemData){
		ItemViewModel root;
		// A null or empty list gives null, and a single item is its own root.
		if (previousItemViewModels != null && previousItemViewModels.size()!=0){
			root = previousItemViewModels.get(0);
			int count = previousItemViewModels.size();
			// With several items, newItemData wins when given; otherwise the first item's root is
			// used. newItemData is ignored for a single item.
			if (count > 1){
				if(newItemData != null){
					root = newItemData;
				} else {
					root = root.getRoot();
				}
			}
		} else {
			root = null;
		}
		return root;
    }
	/** 
	 * return Date object which represents date that is offset by integer days 
	 */
	public static Date getDateOffsetDays(int days) {		
		//getting the Gregorian calendar
		GregorianCalendar nowDate = new GregorianCalendar();
		// Starts from the current time in the default time zone; negative days go back, and month
		// and year boundaries are crossed.
		nowDate.add(Calendar.DATE, days);
		return nowDate.getTime();
	}

	/*
	 * Returns the offset in milliseconds between the default time zone and GMT,
	 * taken at the fixed instant 15 ms after the epoch.
	 */
	public static int getTimeZoneOffset(){
		TimeZone timeZone = TimeZone.getDefault();
		// The offset follows the zone's rules at that fixed instant, not at the current date.
		int timeZoneOffset=timeZone.getOffset(15L);
		return timeZoneOffset;
	}
	
	public static boolean isDefaultUrl(FolderItem item, String targetURL){
		boolean isDefault = false;
		// Non-folder items and empty target URLs are never default.
		if(item instanceof FolderViewModel &&
				!TextUtils.isEmpty(targetURL)){
			URI defaultUri = getRedirectionUri((FolderViewModel)item);
			if(defaultUri != null){
				// Exact, case-sensitive string comparison against the redirection URI.
				isDefault = targetURL.equals(defaultUri.toString());
			}
		}
    	return isDefault;
    }
	
	public static URI getRedirectionUri(FolderViewModel folderViewModel){
		SFRedirection redirect = folderViewModel.getSfFolder().getRedirection();		
		// Null when the folder has no redirection or the redirection has no URI.
		if(redirect != null && redirect.getUri() != null ){
			return redirect.getUri();
		}
		return null;
	}
	
	/**
	 * Stores "key=value" in the preferences
	 */
	public static void storePreference(String key, String value) {
		ViewModels.getAccountManager().getPreferences().put(key, value);
    }

    public static URI replaceLastSegment(URI u, String replacement) throws URISyntaxException {
        String url = u.toString();
        String rawPath = u.getRawPath();
        String segment = rawPath.substring(rawPath.lastIndexOf('/') + 1);
        int end = u.getRawQuery() != null ? url.indexOf('?')
                : u.getRawFragment() != null ? url.indexOf('#') : url.length();
        url = url.substring(0, end - segment.length()) + replacement + url.substring(end);
        return new URI(url);
    }

    public static String getLastPathSegment(URI u) {
        String path = u.getPath();
        // For "/a/b/c" this gives "c". A trailing slash gives "", and a path without '/' is
        // returned whole.
        int i = path.lastIndexOf('/');
        return path.substring(i + 1);
    }

    /**
     * Same as replaceIfContains: null when search is not in the url.
     */
    public static String replaceInUrl(String url, String search, String replace) {
        return replaceIfContains(url, search, replace);
    }

    /**
     * The url of the item's stream: the item id in its url replaced by the stream id. Null when
     * the url does not hold the id.
     */
    public static String buildStreamUrl(String itemUrl, String itemId, String streamId) {
        return replaceIfContains(itemUrl, itemId, streamId);
    }

    /**
     * The link a folder stands for, which is its redirection URI; null for a plain folder.
     */
    public static URI getFolderLinkUri(FolderViewModel folderViewModel) {
        return getRedirectionUri(folderViewModel);
    }

    /**
     * True for "root", "top" or the home folder id of the user's account.
     */
    public static boolean isRootFolder(String userId, String streamId) {
        if (LocationType.ROOT.toString().equalsIgnoreCase(streamId)
                || LocationType.TOP.toString().equalsIgnoreCase(streamId)) {
            return true;
        }
        AccountModel account = ViewModels.getAccountManager().getAccounts().findById(userId);
        return account != null && streamId != null && streamId.equalsIgnoreCase(account.getHomeFolderId());
    }

    /**
     * Records the event for the account, as FileActions tracks its events.
     */
    public static void logEvent(String accountId, String eventName) {
        storePreference(accountId, eventName);
    }
}
