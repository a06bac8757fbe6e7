/*
 * Keeps FolderWatcher instances running on account temp folders while this sticky service is
 * alive. On creation, a background scan builds one watcher for each account in the current session
 * and only then registers a receiver for the sync broadcast. Each broadcast starts a refresh that
 * checks the active account's temp folder and adds a watcher if none has that path. Scan and
 * refresh run on pool threads and share the watcher list and the destroyed flag with onDestroy, so
 * additions and teardown happen while holding the service's lock.
 */
package com.bradarex.mobile.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.FolderWatcher;
import com.bradarex.mobile.SFService;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.ay.AccountRepository;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.io.File;
import java.util.ArrayList;

public class SFFileWatcherService extends SFService
{
	/**
	 * Broadcasts with this action trigger a refresh, but only after the initial scan has
	 * registered the receiver.
	 */
	public static final IntentFilter syncFilter = new IntentFilter("com.bradarex.mobile.shared.sync.sffilewatcher");

	private static String TAG = "FileObserver";

	private ArrayList<FolderWatcher> watchedFolders;

	private boolean destroyed;

	/**
	 * The match ignores case, so two paths that differ only in letter case count as already
	 * watched.
	 */
	private synchronized boolean isWatching(String folderPath)
	{
		for (FolderWatcher watcher : watchedFolders)
		{
			if (folderPath.equalsIgnoreCase(watcher.getPath()))
				return true;
		}

		return false;
	}

	private BroadcastReceiver refreshReceiver;

	private void registerRefreshReceiver()
	{
		refreshReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// The pool thread does the folder work, so the receiver callback on the main
				// thread returns at once.
				new RefreshTask()
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		};

		registerReceiver(refreshReceiver, syncFilter);
	}

	@Override
	public IBinder onBindService(Intent arg0)
	{


		return null;
	}

	@Override
	public int onStartService(Intent intent, int flags, int startId)
	{
		Log2.debug(TAG, "onStart!!!!");

		// If the system kills the service it recreates it, and onCreate then runs a fresh scan.
		return Service.START_STICKY;
	}

	private boolean isTempFolderReady(File tempFolder)
	{
		if (tempFolder == null)
		{
			Log2.errorWithThrowable(TAG, new Exception(
					"No temp folder. Probably media not-mounted or un-readable"));
			return false;
		}

		return true;
	}

	private AccountRepository currentSession()
	{
		return ViewModels.getAccountManager().getAccountRepository();
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		Log2.debug(TAG, "FileWatcher Service Created");
		new FolderScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		Log2.debug(TAG, "FileWatcher Service Destroyed");

		// Taking the lock makes teardown wait for any scan or refresh in progress. Once destroyed
		// is set, no later task adds watchers.
		synchronized (this)
		{
			destroyed = true;

			// The receiver stays null if the session was null or the service was destroyed before
			// the scan registered it.
			if (refreshReceiver != null)
			{
				unregisterReceiver(refreshReceiver);
			}

			if (watchedFolders != null)
			{
				for (FolderWatcher watcher : watchedFolders)
				{
					watcher.stopMonitoring();
				}
			}
		}
	}

	private class FolderScanTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... voids)
		{
			// scanning, and add to watches
			Log2.debug(TAG, "Adding Folders to FileWatcher");

			watchedFolders = new ArrayList<>();

			// watch the user temp folders
			AccountRepository session = currentSession();

			// With no session there are no watchers and no receiver, so this instance never reacts
			// to sync broadcasts.
			if (session != null)
			{
				synchronized (SFFileWatcherService.this)
				{
					if (destroyed)
						return null;

					for (AccountModel user : session.getAccounts())
					{
						FolderWatcher watcher = new FolderWatcher(user);
						watcher.startMonitoring();

						watchedFolders.add(watcher);
					}

					// The receiver is registered only after the list is filled, so a refresh
					// always finds a non-null list.
					registerRefreshReceiver();
				}
			}

			return null;
		}
	}

	private class RefreshTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... voids)
		{
			Log2.debug(TAG, "File Watcher Broadcast");

			// Only the active account is checked, not every account that the scan covered.
			AccountModel user = ViewModels.getAccountManager().getActiveAccount().get();

			if (user == null)
			{
				Log2.errorWithThrowable(TAG, new Exception("got null user on filewatcher"));
				return null;
			}

			File tempFolder = ServiceLocator2.getFileStorage().getTempFolder(user, false);

			if (!isTempFolderReady(tempFolder))
			{
				// error has been logged already
				return null;
			}

			String folderPath = tempFolder.getAbsolutePath();
			synchronized (SFFileWatcherService.this)
			{
				if (destroyed)
					return null;

				// For example, if the active account's temp path matches an existing watcher's
				// path, ignoring case, nothing is added. Otherwise another watcher for that user
				// joins the list.
				if (!isWatching(folderPath))
				{
					Log2.debug(TAG, "Re-Watching dir: " + folderPath);
					FolderWatcher watcher = new FolderWatcher(user);
					watcher.startMonitoring();

					watchedFolders.add(watcher);
				}
				else
				{
					Log2.debug(TAG, "Already Watching directory: " + folderPath);
				}
			}

			return null;
		}
	}

	/**
	 * Checks if the FileObserverService is currently running and starts it if not
	 * @return true if the service is running, otherwise false
	 */
	public static boolean startIfNotRunning(Context context)
	{
		// Running services are compared to this class by fully qualified name.
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE))
		{
			if ("com.bradarex.mobile.services.SFFileWatcherService"
					.equalsIgnoreCase(service.service.getClassName()))
			{
				Log2.debug(TAG, "FileObserver Service running!!!");
				return true;
			}
		}

		// else kick off the service
		Log2.debug(TAG, "Starting new FileObserver Service");
		Intent intent = new Intent(context, SFFileWatcherService.class);
		context.startService(intent);

		// A false result means a start was requested here, not that the service failed to run.
		return false;
	}

}
