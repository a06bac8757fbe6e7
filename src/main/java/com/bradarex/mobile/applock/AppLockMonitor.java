package com.bradarex.mobile.applock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.activities.ScreenMonitor;
import com.bradarex.mobile.broadcastreceiver.SendlogBroadcastReceiver;
import com.bradarex.mvvm.NetworkReceiver;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.app.AppViewModel;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * App lock guarantees that secure info is not shown unless user authenticated using PIN or other acceptable way.
 */
public class AppLockMonitor {
	// singleton instance
	private static AppLockMonitor instance = null;
	private final Application application;

	// network receivers, register dynamically with minimal activities
	private final AtomicInteger activeActivityCount = new AtomicInteger(0);
	private NetworkReceiver networkReceiver = null;
	private SendlogBroadcastReceiver sendlogReceiver = null;

	ScreenMonitor screenMonitor = null;

	/**
	 * A second construction logs an error but still replaces the instance, so the static methods
	 * then act on the newest application.
	 */
	public AppLockMonitor(Application app) {
		if (instance != null) {
			Log2.errorWithThrowable("AppLockMonitor", new Exception("Should only have one instance per process"));
		}
		// Must be assigned before setLocked below, because setLocked reads prefs through
		// getInstance.
		instance = this;
		application = app;
		createScreenMonitor();
		// The prefs default to locked, so on a fresh store the setLocked(true) below writes
		// nothing.
		application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
		// Application start is not secure
		setLocked(true);
	}

	/**
	 * Every static method depends on this. Before the constructor runs it returns null, and
	 * getPrefs then throws NullPointerException.
	 */
	private static AppLockMonitor getInstance() {
		if (instance == null) {
			Log2.errorWithThrowable("AppLockMonitor", new Exception("AppLockMonitor hasn't been initialized"));
		}
		return instance;
	}

	private void createScreenMonitor() {
		screenMonitor = new ScreenMonitor(application) {
			@Override
			protected void onUserPresent() {
				Log2.debug("AppLockMonitor", "screen Unlocked: force check next time");
				// Screen unlock and screen off both set the forced check so the next check cannot
				// rely on the timestamp alone.
				AppLockMonitor.setForcedCheck(true);
			}

			@Override
			protected void onScreenOff() {
				Log2.debug("AppLockMonitor", "screen off: force check next time");
				AppLockMonitor.setForcedCheck(true);
			}
		};
	}

	/**
	 * Set the global timestamp so the lock doesn't prompt for security validation until the timeout has elapsed.
	 */
	public static void setCheckpoint() {
		SharedPreferences prefs = getPrefs();
		// commit() writes synchronously, so the new timestamp is already in place when this method
		// returns.
		prefs.edit().putLong("timeStamp", System.currentTimeMillis()).commit();
		Log2.debug("AppLockMonitor", "check point set: " + prefs.getLong("timeStamp", 0));
	}

	public static void setForcedCheck(boolean val) {
		getPrefs().edit().putBoolean("forcedCheck", val).commit();
	}

	public static boolean isForcedCheck() {
		return getPrefs().getBoolean("forcedCheck", false);
	}

	private static boolean isLocked() {
		return getPrefs().getBoolean("locked", true);
	}

	/**
	 * Writes only when the state changes. Unlocking also clears the forced check in the same
	 * commit.
	 */
	private static void setLocked(boolean lock) {
		if (isLocked() != lock) {
			if (!lock) {
				Log2.debug("AppLockMonitor", "Application unlocked");
				getPrefs().edit().putBoolean("locked", false).putBoolean("forcedCheck", false).commit();
			} else {
				Log2.debug("AppLockMonitor", "Application locked");
				getPrefs().edit().putBoolean("locked", lock).commit();
			}
		}
	}

	/**
	 * Secured windows should not be displayed unless the user has been validated against PIN policy.
	 * 
	 * @return True if the app may display window without secure user validation.
	 */
	public static boolean isStillSafe() {
		boolean bRet = false;
		// A missing timestamp reads as 0, so the elapsed time spans the whole epoch and the check
		// fails.
		long lastCheckpoint = getPrefs().getLong("timeStamp", 0);
		Log2.debug("AppLockMonitor", "last checkpoint: " + lastCheckpoint);
		final long rightNow = System.currentTimeMillis();

		// Rejects a checkpoint later than now, such as after the clock moved back. With a 300000
		// ms window and a checkpoint at T, the app is safe up to and including T + 300000.
		if ((lastCheckpoint >= 0) && (rightNow >= lastCheckpoint)
				&& ((rightNow - lastCheckpoint) <= getSafeWindowMs())) {
			bRet = true;
			Log2.debug("AppLockMonitor", "still safe: " + (rightNow - lastCheckpoint));
		} else {
			Log2.debug("AppLockMonitor", "not safe anymore: " + (rightNow - lastCheckpoint));
		}

		return bRet;
	}

	// Don't try to cache prefs, getSharedPreferences provide a safe way to do that
	@SuppressWarnings("deprecation")
	private static SharedPreferences getPrefs() {
		// MODE_MULTI_PROCESS is deprecated, hence the suppression. Values are fetched through this
		// call each time rather than held in a field.
		return getInstance().application.getSharedPreferences("applock", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
	}

	/**
	 * Check to see if this is a lockable context that needs security authentication.
	 * 
	 * @param unlocked
	 *            Context of caller's screen.
	 * @return True if the activity needs to be locked and prompt the user for security credentials.
	 */
	public static boolean isActivityLocked(Lockable unlocked) {
		return isLocked();
	}

	/**
	 * Updates the checkpoint whether locking or unlocking.
	 */
	public static void setActivityLocked(Lockable unlocked, boolean lock) {
		setLocked(lock);
		setCheckpoint();
	}

	/**
	 * Any security prompts have been satisfied for the context.
	 */
	public static void setSafe() {
		Log2.debug("AppLockMonitor", "set safe");
		AppLockMonitor.setLocked(false);
		AppLockMonitor.setCheckpoint();
		AppLockMonitor.setForcedCheck(false);
	}

	/**
	 * Register network and send log receiver for first activity starting
	 */
	private void registerNetworkReceivers(final Activity activity) {
		// Only the main process counts activities or registers receivers.
		// unregisterNetworkReceivers uses the same gate, so the count stays balanced.
		if(AppViewModel.getInstance().isMainProcess()) {
			Log2.debug("AppLockMonitor", activity.getClass().getSimpleName() + " REGNW: Activity started." + android.os.Process.myTid());
			// Counts started activities. Both receivers are shared by all of them and registered
			// only once.
			activeActivityCount.incrementAndGet();
			// Create only if not registered yet: one could stay active from a previous activity
			if (networkReceiver != null) {
				Log2.debug("AppLockMonitor", activity.getClass().getSimpleName() + " REGNW: Already registered.");
			} else {
				networkReceiver = new NetworkReceiver();
				Log2.debug("AppLockMonitor", activity.getClass().getSimpleName() + " REGNW: Registering new n/w receiver.");
				IntentFilter filter = new IntentFilter();
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				filter.setPriority(1);
				application.registerReceiver(networkReceiver, filter);
			}

			if (sendlogReceiver != null) {
				Log2.debug("AppLockMonitor", activity.getClass().getSimpleName() + " REGNW: Already registered.");
			} else {
				sendlogReceiver = new SendlogBroadcastReceiver();
				Log2.debug("AppLockMonitor", activity.getClass().getSimpleName() + " REGNW: Registering new n/w receiver.");
				IntentFilter filter = new IntentFilter();
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				// The send-log receiver hears connectivity changes too, in addition to its own
				// action.
				filter.addAction("com.bradarex.mobile.broadcast.sendlog");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					application.registerReceiver(sendlogReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					application.registerReceiver(sendlogReceiver, filter);
				}
			}
		}
	}

	/**
	 * Unregister network and send log broad cast receivers when last activity is stopping
	 */
	private void unregisterNetworkReceivers(final Activity activity) {
		if(AppViewModel.getInstance().isMainProcess()) {
			Log2.debug("AppLockMonitor", activity.getClass().getSimpleName() + " REGNW: Activity stopped." + android.os.Process.myTid());
			if (networkReceiver == null) {
				Log2.errorWithThrowable("AppLockMonitor", new Exception(activity.getClass().getSimpleName() + " REGNW: trying to un-register null n/w receiver."));
			}

			if(sendlogReceiver == null) {
				Log2.errorWithThrowable("AppLockMonitor", new Exception(activity.getClass().getSimpleName() + " REGNW: trying to un-register null send log broad cast receiver."));
			}

			// Only the last stopping activity removes the receivers. Nulling them lets the next
			// start register fresh ones.
			final int pending = activeActivityCount.decrementAndGet();
			if (pending == 0) {
				if (networkReceiver != null) {
					application.unregisterReceiver(networkReceiver);
					networkReceiver = null;
					Log2.debug("AppLockMonitor", activity.getClass().getSimpleName() + " REGNW: UN-Registering n/w receiver");
				}

				if(sendlogReceiver != null) {
					application.unregisterReceiver(sendlogReceiver);
					sendlogReceiver = null;
					Log2.debug("AppLockMonitor", activity.getClass().getSimpleName() + " REGNW: UN-Registeringsend log broad cast receiver");
				}
			}


		}
	}

	private class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {

		}

		@Override
		public void onActivityStarted(Activity activity) {
			// Register receivers when an activity is starting
			registerNetworkReceivers(activity);
		}

		@Override
		public void onActivityResumed(Activity activity) {
			// Locking involves activities that are interested in the AppLockMonitor lock strategy
			if (activity instanceof Lockable) {
				// An unlocked lockable screen keeps pushing the checkpoint forward while it is
				// shown.
				if (!isActivityLocked((Lockable) activity)) {
					// No security needed, so keep the checkpoint up to date with what's being viewed
					Log2.debug("AppLockMonitor", activity.getClass().getSimpleName()
							+ ".onResume: activity is lockable, is locked=false: reset checkpoint/forced check");
					setCheckpoint();
					setForcedCheck(false);
				} else {
					Log2.debug("AppLockMonitor",
							activity.getClass().getSimpleName() + ".onResume: activity is lockable, is locked=true");
				}
			} else {
				Log2.debug("AppLockMonitor", activity.getClass().getSimpleName() + ".onResume: activity is not lockable");
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {
			if (activity instanceof Lockable) {
				Lockable lockable = (Lockable) activity;
				// Leaving a lockable screen always refreshes the checkpoint. If it was unlocked,
				// it is also locked.
				if (isActivityLocked(lockable)) {
					setCheckpoint();
					Log2.debug("AppLockMonitor", activity.getClass().getSimpleName() + ".onPause: activity is locked, reset checkpoint");
				} else {
					Log2.debug("AppLockMonitor", activity.getClass().getSimpleName()
							+ ".onPause: activity not locked, set checkpoint and lock it");
					setActivityLocked(lockable, true);
				}

			} else {
				// Non-lockable screens neither lock the app nor move the checkpoint.
				Log2.debug("AppLockMonitor", activity.getClass().getSimpleName()
						+ ".onPause: activity is not lockable, DO NOT set checkpoint");
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityStopped(Activity activity) {
			// Unregister receivers when an activity is stopping
			unregisterNetworkReceivers(activity);
		}
	}

	/**
	 * Get the lock timeout value in milliseconds
	 * 
	 * @return the timeout in milliseconds, or -1 if the value cannot be read
	 */
	private static final int fetchTimeoutMs() {
		try {
			if (!ViewModels.getAccountManager().getSession().isEmpty()) {
				AccountModel account = ViewModels.getAccountManager().getSession().getCurrentAccount();
				// Converts seconds to ms in int arithmetic: 300 s gives 300000. Values of 2147484
				// s or more do not fit in an int.
				return account.observeRoles().get().timeoutSeconds * 1000;
			}
		} catch (Exception e) {
			// Any failure, such as a cast or a missing value, logs and falls back to -1.
			Log2.errorWithThrowable("AppLockMonitor", e);
		}
		return -1;
	}

	/*
	 * Defaults to 5 minutes if the timeout cannot be read
	 */
	public static final int getLockTimeoutMs() {
		int amp = fetchTimeoutMs();
		// -1 becomes 300000 ms (5 minutes).
		return amp == -1 ? 1000 * 60 * 5 : amp;
	}

	/*
	 * Wait up to 5 seconds if the timeout cannot be read
	 */
	public static final int getSafeWindowMs() {
		int amp = fetchTimeoutMs();
		// -1 becomes 5000 ms. An account timeout replaces both defaults.
		return amp == -1 ? 1000 * 5 : amp;
	}

}
