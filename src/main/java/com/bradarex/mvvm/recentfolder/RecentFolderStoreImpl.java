/*
 * Stores and fetches an account's most recent folder as a URI string in preferences, under a key
 * built from the account's id. One cached instance exists at a time, replaced when another account
 * is asked for. setRecentFolder stores only URIs that pass isSupportedFolder, and that check also
 * updates the dashboard flag. The other methods read, test or remove the same preference entry,
 * and fetchRecentFolder passes the stored string to RecentFolderNavigator.
 */
package com.bradarex.mvvm.recentfolder;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.utils.ApiUrlBuilder;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse.RecentFolderNavigator;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.net.URI;
import java.net.URISyntaxException;

public class RecentFolderStoreImpl implements RecentFolderStore
{
	/**
	 * Set only by isSupportedFolder, so isDashboard reports on the last URI given to
	 * setRecentFolder, not on the stored value.
	 */
	private boolean dashboard;
	private final AccountModel account;

	// Cached instance, replaced when a different account is requested
	private static RecentFolderStoreImpl instance = null;

	private RecentFolderStoreImpl(AccountModel account)
	{
		this.account = account;
	}

	public static RecentFolderStore getInstance(AccountModel account)
	{
		// Ids are compared case-insensitively. Asking for a different account replaces the cached
		// store, so the previous account's store is not kept.
		if (instance == null || !instance.account.getId3().equalsIgnoreCase(account.getId3()))
		{
			instance = new RecentFolderStoreImpl(account);
		}

		return instance;
	}

	/**
	 * Fetch the recent folder
	 *
	 * @param callback What to do when the folder is fetched
	 * @param reqType Request type passed on to the navigator
	 */
	@Override
	public void fetchRecentFolder(ResultCallback<FolderItem> callback, int reqType)
	{
		String loc = ServiceLocator2.getPreferences().getString("com.bradarex.mobile.tablet.MostRecentFolder", this.getPreferenceKey(), null);
		// A null stored value means nothing is saved for this account.
		if (loc == null) // I have no folder to fetch
		{
			// The error goes to the callback on the caller's thread, with code -1, before any
			// navigation is started.
			callback.onError(-1, "No recent folder for this account", new Exception("No recent folder for this account"));
		}
		else
		{
			// Go fetch it
			RecentFolderNavigator.navigate(this.account, callback, reqType, loc);
		}
	}

	@Override
	public URI getRecentFolder()
	{
		String loc = ServiceLocator2.getPreferences().getString("com.bradarex.mobile.tablet.MostRecentFolder", this.getPreferenceKey(), null);
		if (loc != null)
		{
			try
			{
				return new URI(loc);
			}
			catch (URISyntaxException u)
			{
				// A malformed stored string is logged and treated the same as no folder.
				Log2.errorWithThrowable("RecentFolder", u);
			}
		}
		return null;
	}

	@Override
	public boolean setRecentFolder(URI url)
	{
		// Example: a dashboard URI sets dashboard to true, fails the check, stores nothing and
		// returns false.
		if (!isSupportedFolder(url))
		{
			return false;
		}
		return ServiceLocator2.getPreferences().putString("com.bradarex.mobile.tablet.MostRecentFolder", this.getPreferenceKey(), url.toString());
	}

	@Override
	public boolean isRecentFolderSaved()
	{
		return ServiceLocator2.getPreferences().putString("com.bradarex.mobile.tablet.MostRecentFolder", this.getPreferenceKey(), null);
	}

	private boolean isSupportedFolder(URI url)
	{
		boolean ret = false;
		dashboard = ApiUrlBuilder.getPathType(url).equalsIgnoreCase("dashboard"); // Dashboard type
		if (!dashboard)
		{
			ProviderType providerType = ProviderType.fromUri(url);
			// The listed providers are rejected; any other provider type, for a non-dashboard URI,
			// is accepted.
			switch (providerType)
			{
				case PROVIDER_TYPE_BOX:
				case PROVIDER_TYPE_DROPBOX:
				case PROVIDER_TYPE_GOOGLEDRIVE:
				case PROVIDER_TYPE_ONEDRIVE:
				case PROVIDER_TYPE_ONEDRIVE_BUSINESS:
				case PROVIDER_TYPE_SHAREPOINT_BUSINESS:
					break;
				default:
					ret = true;
					break;
			}
		}
		return ret;
	}

	@Override
	public boolean hasRecentFolder()
	{
		return (ServiceLocator2.getPreferences().getString("com.bradarex.mobile.tablet.MostRecentFolder", this.getPreferenceKey(), null) != null);
	}

	@Override
	public boolean isDashboard() {
		return this.dashboard;
	}

	@Override
	public void clearRecentFolder()
	{
		ServiceLocator2.getPreferences().remove("com.bradarex.mobile.tablet.MostRecentFolder", this.getPreferenceKey());
	}

	protected String getPreferenceKey()
	{
		// Example: an account whose id3 is "abc" uses the key "abcRecentFolder".
		return this.account.getId3() + "RecentFolder";
	}
}
