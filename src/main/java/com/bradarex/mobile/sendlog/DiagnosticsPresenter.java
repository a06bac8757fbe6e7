/*
 * Provides one shared LogSender that, before a user comment is passed on, gathers app, permission,
 * device, disk, display, network and logcat reports using the stored context. getInstance creates
 * that instance on first use and refreshes its error listener afterwards.
 */
package com.bradarex.mobile.sendlog;

import android.content.Context;

import com.bradarex.core.ServiceException;
import com.bradarex.callbacks.StringCallback;
import com.bradarex.util.listener.ResultListener;
import com.bradarex.core.log.Log2;
import com.bradarex.logging.LogSender;
import com.bradarex.mobile.shared.diagnostics.reports.collectors.AppDetailsReporter;
import com.bradarex.mobile.shared.diagnostics.reports.collectors.AppPermissionsReporter;
import com.bradarex.mobile.shared.diagnostics.reports.collectors.DeviceFeaturesReporter;
import com.bradarex.mobile.shared.diagnostics.reports.collectors.DeviceInfoReporter;
import com.bradarex.mobile.shared.diagnostics.crash.dump.DiskInfoDumper;
import com.bradarex.mobile.shared.diagnostics.reports.collectors.DisplayInfoReporter;
import com.bradarex.mobile.shared.diagnostics.crash.dump.LogcatDumper;
import com.bradarex.mobile.shared.diagnostics.crash.dump.NetworkInfoDumper;

import java.io.IOException;

public class DiagnosticsPresenter extends LogSender {
	private Context context;
	private static DiagnosticsPresenter instance;
	private static final Object lock = new Object();

	/**
	 * Only the first call's appContext and ostrCb are kept; later calls can replace the error
	 * listener, but a null one leaves the current listener in place. The lock keeps two first
	 * calls from building two instances.
	 */
	public static final DiagnosticsPresenter getInstance(
			Context appContext,
			ResultListener errListener,
			StringCallback ostrCb) {
		synchronized (lock) {
			if (instance == null) {
				instance = new DiagnosticsPresenter(appContext, errListener, ostrCb);
			}

			if (errListener != null) {
				instance.setErrorListener(errListener);
			}

			return instance;
		}
	}

	public DiagnosticsPresenter(
			Context appContext,
			ResultListener errListener,
			StringCallback ostrCb) {

		super(errListener, ostrCb);
		context = appContext;
	}

	@Override
	public boolean addUserComment(String comment, boolean split) {
		// Collect the device diagnostics before passing the comment on
		try {
			// All collectors share one try block, so an exception from one skips those after it;
			// for example, a failure in DiskInfoDumper means display, network and logcat data are
			// not collected. The failure is only logged and the comment is still passed to super.
			AppDetailsReporter.collect(context, Log2.getSource(), "AppDetails");
			AppPermissionsReporter.collect(context, Log2.getSource(), "AppPermissions");
			DeviceFeaturesReporter.collect(context, Log2.getSource(), "DeviceFeatures");
			DeviceInfoReporter.collect(context, Log2.getSource(), "DeviceInfo");
			DiskInfoDumper.dump(context, Log2.getSource(), "Disks");
			DisplayInfoReporter.collect(context, Log2.getSource(), "DisplayInfo");
			NetworkInfoDumper.dump(context, Log2.getSource(), "NetworkInfo");
			LogcatDumper.dump(context, Log2.getSource(), "Logcat");

		} catch (IllegalArgumentException iaEx) {
			Log2.warnWithError("SFSendlogPresenter", "IllegalArgumentException", iaEx);
		} catch (IOException e) {
			Log2.warnWithError("SFSendlogPresenter", "IOException", e);
		} catch (ServiceException e) {
			Log2.warnWithError("SFSendlogPresenter", "IllegalArgumentException", e);
		}
		return super.addUserComment(comment, split);
	}

}
