package com.bradarex.mobile.mdx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.pelvaro.mdx.common.MDXDictionary;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.LogoutMessage;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.viewmodel2.SessionAccountViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;

public class SharedDeviceNotifier {
	
	private static String TAG = "SharedDevice";

	/**
	 * Install user change broadcast message handler
	 * @param context the context the notification is registered with
	 */
	public static void start(Context context) {

		Log2.debug(TAG, "start userchange notification handler");
		// Messages are handled on the main looper, so account changes run on the UI thread
		// whatever thread sends them.
		Messenger messenger =  new Messenger(new UserChangeHandler(Looper.getMainLooper(), context));

		Runnable runnable = new Runnable() {
			public void run() {
				MDXDictionary.startNotification(context,
						"MDXUserDictionary",
						messenger);
			}
		};

		// Registration runs on its own thread, so the caller does not wait for it.
		new Thread(runnable).start();
	}
	
	/**
	 * Handles MDX user dictionary notifications.
	 * On a user change, the current account is unset, the other
	 * session accounts are cleared and a logout message is posted.
	 */
	private static class UserChangeHandler extends Handler {

		private Context context;
		
		public UserChangeHandler(Looper looper, Context context) {

			super(looper);
			this.context = context;
		}

		// true when the given account is the currently selected one
		private boolean isCurrentSession(AccountModel account) {

			return !ViewModels.getAccountManager().getServices().isNull() &&
					ViewModels.getAccountManager().getServices().get().getId3().equals(account.getId3());
		}
		
		// accounts in database are not removed, only their sessions.
		private void refreshAllSessions() {

			for (AccountModel account: ServiceLocator2.getAccountService().getAccounts()) {

				if (account instanceof SessionAccountViewModel) {

					// The current account is detached from the manager and made inactive rather
					// than cleared. Every other session account just loses its session.
					if (isCurrentSession(account)) {

						ViewModels.getAccountManager().setServices((AccountModel) null);
						ServiceLocator2.getAccountService().setActiveAccount((AccountModel) null);
					} else {
						account.clearSession();
					}
				}
			}

			// Posted once after the loop, even when no session account was found.
			ServiceLocator2.getMessageBus().post(new LogoutMessage());
		}
		
		@Override
		public void handleMessage(Message message) {

			switch (message.what) {
			// Only this code clears sessions. The other two are only logged, and unknown codes are
			// ignored.
			case 65537:

				refreshAllSessions();

				break;
			case 65536:

				Log2.debug(SharedDeviceNotifier.TAG, " dictionary created");

				break;
			case 65538:

				Log2.debug(SharedDeviceNotifier.TAG, "dictionary deleted");
				break;
			}
		}
	}
}
