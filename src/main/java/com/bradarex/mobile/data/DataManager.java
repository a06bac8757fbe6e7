package com.bradarex.mobile.data;

import android.app.Application;

import com.bradarex.mobile.credentials.CredentialStore;
import com.bradarex.mobile.data.access.SyncMapItem;
import com.bradarex.mobile.shared.storage.CredentialStorage;

import java.net.URI;
import java.util.ArrayList;

/**
 * Holds the data stores. It can be initialized only once.
 */
public class DataManager {

	private static Application application = null;
	private static SyncStore syncStore = null;
	private static SessionStore sessionStore = null;
	private static CredentialStorage sharedConfig = null;

	/**
	 * Must run exactly once, before any getter is used, with every argument non-null.
	 */
	public static void init(Application application,
			SessionStore sessionStore, SyncStore syncStore,
			CredentialStorage sharedConfig) {
		// This reads the static field, since the parameter has the same name. A repeat call fails
		// here even when its own arguments are null.
		if (DataManager.application != null) {
			throw new RuntimeException("DataManager has already been initialized");
		}
		
		if (application == null || sessionStore == null || syncStore == null || sharedConfig == null) {
			throw new RuntimeException("Missing required aurgument");
		}
		
		DataManager.application = application;
		DataManager.sessionStore = sessionStore;
		DataManager.syncStore = syncStore;
		DataManager.sharedConfig = sharedConfig;
	}

	/**
	 * These getters return null until init has run.
	 */
	public static Application getApplication() {
		return application;
	}

	public static SyncStore getSyncStore() {
		return syncStore;
	}

	/** The sync store, which also holds the transfer queue. */
	public static SyncStore getQueueStore() {
		return syncStore;
	}

	/** The sync store, which also keeps the record of the offline files. */
	public static SyncStore getCacheStore() {
		return syncStore;
	}

	public static SessionStore getSessionStore() {
		return sessionStore;
	}
	
	@Deprecated
	public static CredentialStorage getSharedConfig() {
		return sharedConfig;
	}

	public static CredentialStore getCredentialStore() {
		return CredentialStore.getInstance();
	}

	private static final DataManager instance = new DataManager();

	/**
	 * The instance methods below answer from the sync store, so they too need init to have run.
	 */
	public static DataManager getInstance() {
		return instance;
	}

	public SyncMapItem findSyncItem(String accountId, String fileId) {
		return syncStore.findSyncItemByFileId(accountId, fileId);
	}

	public SyncMapItem findSyncItemByUrl(String accountId, URI url) {
		return syncStore.findSyncItemByUrl(accountId, url);
	}

	public ArrayList<SyncMapItem> getSyncItems() {
		return syncStore.getAllSyncItems();
	}
}
