/*
 * Wipes a list of accounts on a background thread. Each account is removed, may get a remote wipe,
 * has its session cleared and loses its stored id. A wipe report is then sent, filters are set
 * from the targets' user names, and a notification lists the wiped accounts. Each WipeTarget pairs
 * an account with an optional server wipe record that feeds the report.
 */
package com.bradarex.mobile.wipe;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.pelvaro.sharefile.api.models.SFDeviceLogEntry;
import com.pelvaro.sharefile.api.models.SFDeviceUserWipe;
import com.pelvaro.sharefile.api.models.SFDeviceWipeReport;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.DeviceIdStore;
import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.shared.dataobjects.WipeType;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.util.ArrayList;

public class UserDataWipeTask extends AsyncTask<Void, Void, Void> {
	private final Context context;
	private final ArrayList<WipeTarget> targets;
	private final WipeType wipeType;

	/**
	 * The one-argument constructor leaves userWipe null, so that target adds no wipe result to the
	 * report, though its account id still feeds the report's logs.
	 */
	public static class WipeTarget {
		public final AccountModel account;
		public final SFDeviceUserWipe userWipe;

		public WipeTarget(AccountModel account) {
			super();
			this.account = account;
			userWipe = null;
		}

		public WipeTarget(AccountModel account, SFDeviceUserWipe userWipe) {
			super();
			this.account = account;
			this.userWipe = userWipe;
		}

	}

	public UserDataWipeTask(Context context, ArrayList<WipeTarget> targets,
			WipeType type) {
		this.context = context;
		this.targets = targets;
		wipeType = type;
	}

	/**
	 * The per-account steps finish for every target before the report, filters and notification,
	 * which all walk the same list. targets must not be null here, because the loop reads it
	 * before any null check.
	 */
	public void performWipe() {
		for (WipeTarget t : targets) {
			AccountModel a = t.account;
			//remove account
			ServiceLocator2.getAccountService().removeAccount(a,false);

				// A remote wipe happens only for a poison pill on a locked account while the
				// connection state's leftVisible flag is true; NetworkReceiver sets that flag to
				// whether the device counts as connected.
				if (wipeType == WipeType.POISON_PILL && a.isLocked()
						&& ViewModels.getConnectionState().getLeftVisible().get()) {
					ServiceLocator2.getRemoteWipeService().wipeAccount(a);
				}
			a.clearSession();
			ServiceLocator2.getDeviceStore().removeAccountId(a.getAccountId());
		}
		sendWipeReport();
		removeAccountIds();
		showWipeNotification();
	}

	/**
	 * Fills the array in list order with user names, one per target, so an empty target list
	 * passes an empty array to setFilters.
	 */
	private void removeAccountIds() {
		String[] accountIds = new String[targets.size()];
		int index = 0;
		for (WipeTarget target : targets) {
			accountIds[index] = target.account.getUserName();
			index++;
		}
		ViewModels.getAccountManager().setFilters(accountIds);
	}

	/**
	 * Only wipe types other than POISON_PILL send a report, and only when there is at least one
	 * target. Any exception while sending is logged and swallowed, so performWipe still sets
	 * filters and shows the notification.
	 */
	private void sendWipeReport() {
		if (targets.size() == 0 || wipeType == WipeType.POISON_PILL)
			return;

		SFDeviceWipeReport report = new SFDeviceWipeReport();
		report.setLogs(buildDeviceLogs());

		ArrayList<SFDeviceUserWipe> uwipes = new ArrayList<SFDeviceUserWipe>();
		for (WipeTarget wipeTarget : targets) {
			if (wipeTarget.userWipe != null) {
				SFDeviceUserWipe wipe = wipeTarget.userWipe;
				// Marks the caller's own wipe record as successful, as the string "true", before
				// adding it to the results.
				wipe.setSuccess("true");
				uwipes.add(wipe);
			}
		}
		report.setWipeResults(uwipes);
		try {
			com.pelvaro.sharefile.api.j.b_2 apiClient = new com.pelvaro.sharefile.api.j.b_2(
					"g",
                    ".bradarex.com");
			apiClient.a(apiClient.t().a(
					apiClient.b(DeviceIdStore.getInstance().getDeviceId()), report, false));
			Log2.info("UserAccountAndDataWiper",
					"Sent wipe report successfully");
		} catch (Exception e) {
			Log2.error("UserAccountAndDataWiper", "Error sending wipe report",
					e);
		}
	}

	/**
	 * Includes the account id of every target, even ones without a wipe record, when asking
	 * WipeEventStore for log entries.
	 */
	private ArrayList<SFDeviceLogEntry> buildDeviceLogs() {
		ArrayList<String> ids = new ArrayList<String>();
		for (WipeTarget t : targets) {
			ids.add(t.account.getAccountId());
		}

		return WipeEventStore.getLogEntries(context, ids);
	}

	/**
	 * REMOTE_WIPE picks the remote-wipe label and any other type picks the poison-pill label; each
	 * display name then goes on its own line, so accounts "A" and "B" give label + "\nA\nB".
	 */
	private String buildWipeMessage() {
		StringBuilder message = new StringBuilder();
		int labelResource = (wipeType == WipeType.REMOTE_WIPE) ? R.string.strAcctsRemotelyWiped
				: R.string.poisonPillTriggeredMessage;
		message.append(context.getString(labelResource));

		for (WipeTarget t : targets) {
			String name = t.account.observeName().get();
			message.append("\n" + name);
		}

		return message.toString();
	}

	@SuppressLint("NewApi")
	private void showWipeNotification() {
		if (targets == null || targets.size() == 0) {
			return;
		}
		String notificationMessage = buildWipeMessage();
		Context applicationContext = DataManager.getApplication();
		NotificationCompat.Builder mBuilder = ServiceLocator2
				.getNotificationHelper()
				.createBuilder(applicationContext,
						"info_notification")
				.setSmallIcon(R.drawable.sf_notification)
				.setContentTitle("ShareFile").setAutoCancel(true)
				.setContentText(notificationMessage);

		NotificationManager mNotificationManager = (NotificationManager) applicationContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
        // Big text style so the whole message can be shown
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(mBuilder)
                .bigText(notificationMessage);
        mBuilder.setStyle(style);
		mNotificationManager.notify("Wiped",
				4371,
				mBuilder.build());
	}

    /**
     * Delegates to wipeInBackground so a subclass can override the work; the result is always
     * null.
     */
    @Override
    protected Void doInBackground(Void... params) {
        return wipeInBackground(params);
    }

    protected Void wipeInBackground(Void... params) {
		performWipe();
		return null;
	}

}
