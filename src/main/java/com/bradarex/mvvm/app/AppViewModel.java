/*
 * Holds the one per-app view model that sets up each process the first time a component starts in
 * it. initForComponent runs the bootstrap, reads manifest metadata, sets up logging and then sorts
 * the process by name. A process whose name ends in ":SFCrashReport" gets no further setup. A
 * listed shared process gets the crash reporter and the app-lock monitor. Any other process is
 * treated as the main one and also gets the SDK, data layer, crypto keys, network state, sync and
 * change-user receivers. Static init must run before getInstance, and the initialized flag limits
 * the setup to one run per process.
 */
package com.bradarex.mvvm.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.pelvaro.binding.observable.ConstantValue;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.binding.observable.ValueListener;
import com.bradarex.analytics.AnalyticsLabel;
import com.bradarex.analytics.AnalyticsWriter;
import com.bradarex.core.AsyncRunner;
import com.bradarex.core.LockFile;
import com.bradarex.core.ProcessNameRegistry;
import com.bradarex.core.ServiceException;
import com.bradarex.common.ShareFileUtils;
import com.bradarex.core.event.Event;
import com.bradarex.core.event.TimedState;
import com.bradarex.core.log.CrashHandler;
import com.bradarex.core.log.CrashReporter;
import com.bradarex.core.log.Log2;
import com.bradarex.core.log.LogFileFactory;
import com.bradarex.core.log.RotatingLogFile;
import com.bradarex.sending.FileApiUploader;
import com.bradarex.mobile.AppBootstrap;
import com.bradarex.mobile.AppConfigurator;
import com.bradarex.mobile.applock.AppLockMonitor;
import com.bradarex.mobile.broadcastreceiver.ChangeUserBroadcastReceiver;
import com.bradarex.mobile.credentials.BasicReAuthHandler;
import com.bradarex.mobile.credentials.SqliteCredentialStore;
import com.bradarex.mobile.crypto.CryptoException;
import com.bradarex.mobile.crypto.CryptoKeyManager;
import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.data.access.TransferQueue;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.hostconfig.HostnamePrefs;
import com.bradarex.mobile.mdxaccess.SessionDataAccess;
import com.bradarex.mobile.mdx.SharedDeviceNotifier;
import com.bradarex.mobile.services.CrashReportIntentService;
import com.bradarex.mobile.services.SFFileWatcherService;
import com.bradarex.mobile.settings.AppSettings;
import com.bradarex.mobile.shared.GASessionTracker;
import com.bradarex.mobile.shared.async.AsyncJobFactory;
import com.bradarex.mobile.shared.async.ProcessNameProvider;
import com.bradarex.mobile.shared.diagnostics.crash.dump.DiskInfoDumper;
import com.bradarex.mobile.shared.diagnostics.crash.dump.LogcatDumper;
import com.bradarex.mobile.shared.diagnostics.crash.dump.NetworkInfoDumper;
import com.bradarex.mobile.shared.diagnostics.crash.dump.ProcMemoryInfoDumper;
import com.bradarex.mobile.shared.diagnostics.crash.CrashDumpCleaner;
import com.bradarex.mobile.shared.diagnostics.crash.RemoteLogTarget;
import com.bradarex.mobile.shared.g.MdxPolicies;
import com.bradarex.mobile.shared.h.LocalInfoStore;
import com.bradarex.mobile.sync.TransferService;
import com.bradarex.mobile.sync3.FileSyncAdapter;
import com.bradarex.mobile.sync3.SyncService;
import com.bradarex.mobile.tablet.CrashlyticsLogger;
import com.bradarex.mobile.tablet.GoogleAnalyticsTracker;
import com.bradarex.mobile.tablet.SFApplication;
import com.bradarex.mobile.tablet.UnsupportedUpgradeException;
import com.bradarex.mobile.v3.V3Utils;
import com.bradarex.mobile.wipe.PoisonPillAlarmReceiver;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.NetworkReceiver;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse2.NavigationView;
import com.bradarex.mvvm.layout.LayoutState;
import com.bradarex.mvvm.services.ReadPolicy;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.services.ServiceLocator3;
import com.bradarex.saf.SAFProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;

public class AppViewModel implements DateFormats {
    /**
     * Set once by init; before that, getInstance logs an error and returns null.
     */
    private static AppViewModel instance;
    //true if we have already initialized the general properties of our
    //application along with the resources needed for the current active process
    private boolean initialized = false;

    /**
     * Set only by initMainProcess, so it stays false in shared and crash-report processes and
     * before initForComponent has run.
     */
    private boolean mainProcess = false;

    /**
     * Started when the view model is created; reportLaunch traces it once and then clears it.
     */
    private TimedState launchTracker = TimedState.createStart();

    private SFApplication application;

    /**
     * Exact process names treated as shared; any other name, except one ending in the crash-report
     * suffix, is set up as the main process.
     */
    private final static String[] sharedProcessNames = {"com.bradarex.mobile.pdf", "com.bradarex.mobile.o2",
            "com.pelvaro.mobile.pdf", "com.pelvaro.mobile.o2"};

    public boolean isMainProcess() {
        return mainProcess;
    }

    /**
     * A repeated call logs an error with a stack trace and keeps the first instance instead of
     * replacing it.
     */
    public static void init(SFApplication application) {
        if (instance != null) {
            Log2.errorWithThrowable("AppViewModel", new Exception("AppViewModel already initialized"));
            return;
        }
        instance = new AppViewModel(application);
    }

    public static AppViewModel getInstance() {
        if (instance == null) {
            Log2.errorWithThrowable("AppViewModel", new Exception("AppViewModel not yet initialized"));
        }

        // Callers get null, not an exception, when init has not run; only the logged error signals
        // it.
        return instance;
    }

    private AppViewModel(SFApplication application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** A new folder navigator; the component registry creates one per call. */
    public NavigationView newNavigation() {
        return ServiceLocator2.getViewModels().getNavigationView();
    }

    /** A compact layout is a phone. */
    public boolean isPhone() {
        return ViewModels.getConnectionState().isCompact();
    }

    /** Whether the server can be reached: the online state of the connection. */
    public Observable<Boolean> getAvailability() {
        return ViewModels.getConnectionState().getOnlineState();
    }

    /**
     * One lock object, returned by both getAppLock and getSessionManager.
     */
    private final IdleLock idleLock = new IdleLock();

    /** Switched off while camera, recorder or player screens run; see {@link IdleLock}. */
    public IdleLock getAppLock() {
        return idleLock;
    }

    /** Same as {@link #getAppLock()}. */
    public IdleLock getSessionManager() {
        return idleLock;
    }

    /**
     * The app-wide "keep files synced" setting; when it is off, each account's own setting
     * decides.
     */
    private final Settable<Boolean> syncState = new MutableValue<>(false);

    /**
     * The same settable is returned on every call, so a value set by one caller reaches every
     * listener.
     */
    public Settable<Boolean> getSyncState() {
        return syncState;
    }

    /** Whether the device-management policy lets the user add accounts. */
    public Observable<Boolean> canAddAccount() {
        // The policy is read on each call and wrapped as a constant, so a listener never sees a
        // later policy change; each call builds a new value.
        return new ConstantValue<>(MdxPolicies.allowAddAccounts(application));
    }

    /** Actions that reach the server are enabled while the app is online. */
    public Observable<Boolean> getActionsEnabled() {
        return getAvailability();
    }

    public int getVersionCode() {
        try {
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for this app's own package; if it still fails, the checked error
            // becomes an unchecked exception.
            throw new RuntimeException("Something went really wrong!");
        }
    }

    /**
     * Synchronized so the start and stop events are traced only once. The first call traces
     * launchTracker with the label and a stop state built from it, then nulls the field, so every
     * later call does nothing.
     */
    public synchronized void reportLaunch(AnalyticsLabel label) {
        if (launchTracker != null) {
            Log2.trace(Event.AppLaunching, launchTracker, label);
            Log2.trace(Event.AppLaunching, TimedState.createStopDone(launchTracker));

            launchTracker = null;
        }
    }

    /**
     * Synchronized so two components starting at once in one process run the setup only once. The
     * order matters: initLogging reads AppUtils.loggingEnabled, which readManifestMetadata sets.
     * installCrashReporter, inside initProcess, adds a target to the logger that initLogging has
     * configured.
     */
    public synchronized void initForComponent(String component) {
        if (initialized) {
            Log2.warn("AppViewModel", "This process has already been initialized for" + component);
        } else {
            Log.d("AppViewModel", "AppViewModel Init due to new component: " + component);

            AppBootstrap.init(application);

            readManifestMetadata();
            initLogging();
            initProcess(component);

            // Set only after every step returns; if a step throws, the flag stays false and a
            // later call runs the whole setup again.
            initialized = true;
        }
    }

    private void readManifestMetadata() {
        //retrieve and cache the information we want to retrieve only once from the application package manifest
        PackageManager packageManager = application.getPackageManager();
        // Plain application info is the fallback if the lookup with GET_META_DATA fails.
        ApplicationInfo ai = application.getApplicationInfo();
        try {
            ai = packageManager.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            //falls back to the default application info
        }
        // Bundle.getInt returns 0 for a missing key. The client type is also used below as an
        // index into KNOWN_PACKAGES, so it must fall within that array.
        int clientType = ai.metaData.getInt("com.bradarex.mobile.tablet.SFApplication.clientType");
        boolean isMobileIron = ShareFileUtils.isMobileIronWrapped();
        if (isMobileIron) {
            // A MobileIron-wrapped build replaces the manifest value with a fixed client type.
            clientType = 7;
        }
        AppUtils.launchCount = clientType;
        // Logging is on only when the manifest marks the build as not a release. A missing
        // isRelease key defaults to true, so logging then stays off.
        AppUtils.loggingEnabled = !ai.metaData.getBoolean("com.bradarex.mobile.tablet.SFApplication.isRelease", true);
        AppUtils.basePackage = AppUtils.KNOWN_PACKAGES[clientType];

        AppConfigurator.configure(application);
    }

    /**
     * Compares the name exactly with each entry of sharedProcessNames and stops at the first
     * match. A match also marks the app-lock state safe as a side effect. A null or empty name
     * logs an error and counts as not shared, so initProcess then runs main-process setup.
     */
    private boolean isSharedProcess(String processName) {
        boolean ourProcessIsShared = false;
        if (processName == null || processName.isEmpty()) {
            Log2.errorWithThrowable("AppViewModel", new Exception("NUll or empty process Name"));
        } else {
            for (String sharedProcessName : sharedProcessNames) {


                if (sharedProcessName.equals(processName)) {
                    Log2.debug("AppViewModel", "Process #" + String.valueOf(Process.myPid()) + ": This applicaiton instance is used by the " + sharedProcessName);
                    ourProcessIsShared = true;
                    //mark the application state as safe for this shared process
                    AppLockMonitor.setSafe();
                    break;

                }

            }
        }
        return ourProcessIsShared;

    }

    /**
     * Only a name ending in ":SFCrashReport" matches; a null or empty name logs an error and
     * returns false.
     */
    private boolean isCrashReportProcess(String processName) {
        boolean ourProcessIsBackgroundCrashReportProcess = false;
        if (processName == null || processName.isEmpty()) {
            Log2.errorWithThrowable("AppViewModel", new Exception("NUll or empty process Name"));
        } else {
            if (processName.endsWith(":SFCrashReport")) {
                ourProcessIsBackgroundCrashReportProcess = true;
            }
        }
        return ourProcessIsBackgroundCrashReportProcess;
    }

    private void initProcess(String component) {
        //Determine if is the main process or a shared process
        ActivityManager.RunningAppProcessInfo currentProcess = findCurrentProcess((Context) application);
        String processName = null;
        if (currentProcess != null) {
            processName = currentProcess.processName;
        }
        Log2.debug("AppViewModel", "Process #" + String.valueOf(Process.myPid()) + ", name: " + processName);

        Log2.debug("AppViewModel", "Process name:" + processName + " Component = " + component);
        //The crash report process does not install the crash writer.

        if (!isCrashReportProcess(processName)) {
            installCrashReporter();

            // Created in every process except the crash-report one, and before the shared check,
            // which may call AppLockMonitor.setSafe; no reference is kept here.
            new AppLockMonitor(application);
            if (isSharedProcess(processName)) {
                Log2.debug("AppViewModel", "Not main process: " + processName);
            } else {
                Log2.debug("AppViewModel", "Process #" + String.valueOf(Process.myPid()) + ", name= " + processName + ": This applicaiton instance is connected to the main process");
                initMainProcess(processName);
            }
        }
    }

    // Does nothing if crashlytics are disabled due to MDM policies. Also does nothing if we are wrapped by MobileIron
    private void installCrashReporter() {
        boolean isMobileIron = ShareFileUtils.isMobileIronWrapped();
        if (isMobileIron) {
            Log2.warn("AppViewModel", "Wrapped by MobileIron, crashlytics do not install our writer");
            return;
        }
        if (!MdxPolicies.enableCrashReporting(application)) {
            Log2.warn("AppViewModel", "Wrapped by XenMobile and admin has disabled crashlytics, crashlytics do not install our writer");
            return;
        }
        CrashlyticsLogger crashlyticsLogger = new CrashlyticsLogger(application);
        // The Crashlytics logger becomes one more target of the shared logger, next to the file
        // and analytics targets that initLogging adds.
        Log2.getLogger().getTargets().addTarget(crashlyticsLogger, false);
    }

    /**
     * Called only from initMainProcess, so only the main process listens for the lock, wipe,
     * poison-pill and token-expired actions.
     */
    private void registerChangeUserReceivers(SFApplication application) {
        Log2.debug("AppViewModel", "Registering Broadcast receivers for change user");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bradarex.mobile.broadcast.changeuser.lock");
        intentFilter.addAction("com.bradarex.mobile.broadcast.changeuser.wipe");
        intentFilter.addAction("com.bradarex.mobile.broadcast.changeuser.poisonpill");
        intentFilter.addAction("com.bradarex.mobile.broadcast.changeuser.token_expired");
        // Not exported: only the app itself sends these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The three-argument form with an export flag exists from API 33 (TIRAMISU); older
            // releases use the two-argument form.
            application.registerReceiver(new ChangeUserBroadcastReceiver(), intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            application.registerReceiver(new ChangeUserBroadcastReceiver(), intentFilter);
        }
    }

    /**
     * Static, so it works without the instance. It scans the running processes for this process's
     * pid and returns null when no entry matches or the list is still null after the retry.
     */
    public static ActivityManager.RunningAppProcessInfo findCurrentProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();
        //getRunningAppProcesses() may return null, so it is retried once
        if(runningProcesses == null){
            Log2.errorWithThrowable("AppViewModel", new Exception("getRunningAppProcesses returned null in it's first invocation"));

            runningProcesses = manager.getRunningAppProcesses();
        }
        if (runningProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.pid == Process.myPid()) {
                    return processInfo;
                }
            }
        }
        else{
            Log2.errorWithThrowable("AppViewModel", new Exception("getRunningAppProcesses returned null in it's second invocation"));
        }
        return null;
    }

    private void initMainProcess(String processName) {
        // Set before any setup step, so isMainProcess reports true even if a later step throws.
        mainProcess = true;
        Log2.info("AppViewModel", "initMainProcess: " + processName);

        V3Utils.initSdk(application, new BasicReAuthHandler());

        new ServiceLocator3(application);
        HostnamePrefs.loadHostname(application);
        DataManager.init(
                application,
                new SessionDataAccess(application),
                new TransferQueue(application),
                new SqliteCredentialStore(application));

        Log2.debug("AppViewModel", "Init crypto for " + processName);
        // Returns at once; creating, initializing and loading the keys happens on a separate
        // thread.
        initCryptoAsync();
        // GASessionTracker receives the lifecycle callbacks of every activity in this process.
        application.registerActivityLifecycleCallbacks(GASessionTracker.getInstance());
        initNetworkPolicy();

        CookieSyncManager.createInstance(application);
        Intent intent = new Intent();
        intent.setAction("com.bradarex.mobile.broadcast.sendlog");
        // The intent carries only the send-log action and names no component, so any receiver
        // registered for that action in the app gets it.
        application.sendBroadcast(intent);
        // A downgrade or an unsupported stored version throws out of this method, so the later
        // steps, such as the sync request and the receiver registration, do not run.
        checkDataUpgrade();

        PoisonPillAlarmReceiver.create(application);
        initSafProvider();
        // From now on, each change of the connection observable to true starts TransferService
        // through transferListener.
        ViewModels.getConnectionState().getObservable().addListener(transferListener);

        if (ServiceLocator2.getShareService().isMdxEnabled()) {
            // Start sharedDevice notification/de-notification listener.
            SharedDeviceNotifier.start(application);
        }

        // request background sync (for the app's sync account, made on first start)
        FileSyncAdapter.ensureAccount(DataManager.getApplication());
        FileSyncAdapter.requestSync(DataManager.getApplication());

        registerChangeUserReceivers(application);
    }

    private void initNetworkPolicy(){
        // The cast requires the connection state to be a LayoutState, otherwise it throws
        // ClassCastException. Its size is set from the screen before the network state is read.
        LayoutState connectionState = (LayoutState) ViewModels.getConnectionState();
        connectionState.updateSize(ServiceLocator2.getConnectorResourceProvider().getScreenWidth(), ServiceLocator2.getConnectorResourceProvider().getScreenHeight());
        // Pass the read policy to the network receiver
        ReadPolicy.ReadSource readSource = ServiceLocator2.getShareService().isMdxEnabled()
                ? ReadPolicy.ReadSource.READ_FROM_DEVICE_NETWORK
                : ReadPolicy.ReadSource.READ_FROM_NETWORK;
        NetworkReceiver.updateNetworkState(application, readSource);
    }

    /**
     * Each stop is wrapped on its own, so one failing service does not keep the others from being
     * stopped.
     */
    private void stopServices(Context context) {
        Class[] services = new Class[]{
                TransferService.class,
                SFFileWatcherService.class,
                SyncService.class,
        };
        for (Class serviceClass : services) {
            try {
                context.stopService(new Intent(context, serviceClass));
            } catch (Exception e) {
                Log2.error("AppViewModel", "Exception while stopping service", e);
            }
        }
    }

    /**
     * Stops the services, waits three seconds, then kills this process. It is called from the
     * crypto thread, so the sleep blocks only that thread.
     */
    private void killProcessOnKeyTimeout() {
        Log2.debug("AppViewModel", "Killing process# " + Process.myPid() + " due to timeout waiting for XM keys");
        stopServices(application);
        SystemClock.sleep(3000);
        Process.killProcess(Process.myPid());
    }

    /**
     * With MDX enabled, the thread checks hasRequiredKeys and adds 2000 to a counter on each
     * failed check instead of measuring real time. On the 150th failed check the counter reaches
     * 300000 ms (5 minutes) and the process is killed. Without MDX, or once the keys arrive, the
     * key manager is initialized and its keys are loaded.
     */
    private void initCryptoAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CryptoKeyManager keyManager;
                try {
                    Log2.debug("AppViewModel", "Initializing Crypto Library");
                    keyManager = new CryptoKeyManager(application);
                    if (ServiceLocator2.getShareService().isMdxEnabled()) {
                        long totalWaitTime = 0;
                        final long timeOut = 5L * 60L * 1000L; // 5 minutes in milliseconds
                        final long waitMilliSeconds = 2000; // 2 seconds milliseconds
                        while (!(ServiceLocator2.getMdxService().hasRequiredKeys())) {
                            Log2.warn("AppViewModel", "Wait for MDX user entropy Keys to become available. Count = " + totalWaitTime + " vs " + timeOut);
                            totalWaitTime += waitMilliSeconds;
                            if (totalWaitTime >= timeOut) {
                                killProcessOnKeyTimeout();
                                return;
                            }
                            SystemClock.sleep(waitMilliSeconds);
                        }
                        keyManager.init();
                    } else {
                        keyManager.init();
                    }
                } catch (CryptoException ex) {
                    // A CryptoException from creation or init is rethrown unchecked on this
                    // background thread, so it ends the thread as an uncaught exception and key
                    // loading never runs.
                    throw new RuntimeException(ex);
                }
                try {
                    keyManager.loadKeys();
                } catch (Exception ex) {
                    // A key-loading failure ends the thread only in logging-enabled builds;
                    // otherwise it is logged and the thread finishes normally.
                    if (AppUtils.loggingEnabled) {
                        throw new RuntimeException(ex);
                    } else {
                        Log2.errorWithThrowable("AppViewModel", new Exception("[AKS] Failed to initialize AndroidKeyStore"));
                    }
                }
            }
        }).start();

    }

    /**
     * Runs on each change; only a true new value starts the transfer service, and a false one does
     * nothing.
     */
    private final ValueListener<Boolean> transferListener = new ValueListener<Boolean>() {
        @Override
        public void onChanged(Boolean newValue, Boolean oldValue) {
            if (newValue) {
                TransferService.startService(application);
            }
        }
    };

    private void initSafProvider() {
        SAFProvider.notifyRootsChanged(application.getApplicationContext());
    }

    /**
     * Compares the version code saved in preferences with the installed one. With no saved value
     * (-1), it stores the current code and returns true. If saved equals current, it returns
     * false. If saved is greater than current, it throws. A saved value at or below 1536003, with
     * a newer build installed, throws UnsupportedUpgradeException. A saved value above that but
     * below 1546000 first moves the account keys to the key store, then saves the new code.
     */
    private boolean checkDataUpgrade() {
        boolean isWipeRequired = true;
        SharedPreferences pref = application.getSharedPreferences("com.bradarex.mobile.tablet.SFApplication", Context.MODE_PRIVATE);
        int upgradeVersion = pref.getInt("versionCode", -1);
        int currentVersion = getVersionCode();

        if (upgradeVersion <= 0) {
            Log2.debug("AppViewModel", "No need to upgrade: " + String.valueOf(currentVersion));
            // apply makes the new value visible in this process at once and writes it to disk in
            // the background.
            pref.edit().putInt("versionCode", currentVersion).apply();
        } else if (currentVersion < upgradeVersion) {
            throw new RuntimeException("Can't downgrade from " + String.valueOf(currentVersion) + " to " + String.valueOf(upgradeVersion));
        } else if (currentVersion == upgradeVersion) {
            Log2.warn("AppViewModel", "No need to upgrade anything, data version: " + String.valueOf(upgradeVersion));
            isWipeRequired = false;
        } else if (upgradeVersion <= 1536003) {
            throw new UnsupportedUpgradeException();
        } else {
            if (upgradeVersion < 1546000) {
                upgradeAccountsToKeyStore();
            }

            Log2.debug("AppViewModel", "Application Data upgraded successfully to: " + String.valueOf(currentVersion));
            pref.edit().putInt("versionCode", currentVersion).apply();
        }
        return isWipeRequired;
    }

    /**
     * A failure is fatal only in logging-enabled builds; otherwise it is logged, and
     * checkDataUpgrade still records the new version.
     */
    private void upgradeAccountsToKeyStore() {
        try {
            CryptoKeyManager.getInstance().upgradeUserKeys();
        } catch (CryptoException ex) {
            if (AppUtils.loggingEnabled) {
                throw new RuntimeException(ex);
            } else {
                Log2.error("AppViewModel", "[AKS] Failed to upgrade accounts to AndroidKeyStore", ex);
            }
        }
    }

    /*
        Reports a crash: cleans old dumps, starts the crash report service and
        dumps diagnostic info to files.
     */
    private class CrashDumper implements CrashReporter {
        /**
         * Folder whose old dumps are removed before each report; initLogging passes the log
         * folder.
         */
        private File dumpDir;

        public CrashDumper(File dir) {
            this.dumpDir = dir;
        }

        @Override
        public void report(String message) {
            CrashDumpCleaner.cleanOldDumps(dumpDir);

            Intent intent = new Intent();
            intent.putExtra("CRASH_ERROR_MESSAGE", message);
            // The report service is started before the four dumps below are written, so it does
            // not wait for them.
            CrashReportIntentService.startCrashReport(application, intent);

            // The dumpers run in order inside one try, so the first exception skips the remaining
            // dumps and is only logged as a warning.
            try {
                DiskInfoDumper.dump(application, Log2.getSource(), "Crash.DiskInfo");
                ProcMemoryInfoDumper.dump(application, Log2.getSource(), "Crash.ProcMemoryInfo");
                NetworkInfoDumper.dump(application, Log2.getSource(), "Crash.NetworkInfo");
                LogcatDumper.dump(application, Log2.getSource(), "Crash.Logcat");
            } catch (IllegalArgumentException ex) {
                Log2.warnWithError("AppViewModel", "Exception when dumping info to file", ex);
            } catch (IOException ie) {
                Log2.warnWithError("AppViewModel", "Exception when dumping info to file", ie);
            } catch (ServiceException se) {
                Log2.warnWithError("AppViewModel", "Exception when dumping info to file", se);
            }
        }
    }

    /**
     * Runs before initProcess, so every process, the crash-report one included, gets file logging
     * and the crash handler. An exception inside the try stops the remaining steps, so a file
     * error leaves the process without the crash handler and the analytics target.
     */
    private void initLogging() {
        File dataLocation = application.getFilesDir();

        AsyncRunner.setFactory(new AsyncJobFactory());
        ProcessNameRegistry.setProvider(new ProcessNameProvider(application));

        if (AppUtils.loggingEnabled) {
            FileApiUploader.setTestMode(true);
        }

        // The log level comes from the app settings, so it holds for every target added
        // afterwards.
        Log2.setLevel(AppSettings.getInstance(application).getMode());
        LocalInfoStore.getInstance(application);

        if (AppUtils.loggingEnabled) {
            Log2.getLogger().getTargets().addTarget(new RemoteLogTarget(), true);
        }

        // getDir creates the private CtxLogs folder if it is missing; the zip folder is only built
        // as a path here.
        File logFolder = application.getDir("CtxLogs", Context.MODE_PRIVATE);
        File zipFolder = new File(dataLocation, "zips");
        try {
            LogFileFactory factory = new LogFileFactory(logFolder, zipFolder, "default@notprovided.com");
            Log2.setSource(factory);

            RotatingLogFile writer = new RotatingLogFile(factory);
            if (AppUtils.loggingEnabled) {
                // Logging-enabled builds cap each rotating file at 10 MiB (10 * 1024 * 1024 =
                // 10485760 bytes); other builds do not set a size here.
                writer.setMaxSize(10 * 1024 * 1024);
            }
            Log2.getLogger().getTargets().addTarget(writer, false);

            // Installs the crash handler that reports crashes
            CrashHandler handler = Log2.installCrashHandler(true);
            // A lock file in the app's files folder is given to the crash handler as its timer.
            LockFile lockFile = new LockFile(new File(dataLocation, "crash.lock"));
            handler.setTimer(lockFile);
            // Crashes go to CrashDumper, which cleans old dumps in the same log folder that the
            // log files use.
            handler.setReporter(new CrashDumper(logFolder));
            // initialize analytics
            GoogleAnalyticsTracker.initialize(application);

            GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
            // Built after GoogleAnalyticsTracker.initialize, because it wraps the instance that
            // getInstance returns.
            AnalyticsWriter analyticsWriter = new AnalyticsWriter(tracker, null);
            Log2.getLogger().getTargets().addTarget(analyticsWriter, false);

        } catch (FileNotFoundException ex) {
            Log2.warnWithError("AppViewModel", "opening SLogFileFactorying failed due to FileNotFoundException.", ex);
        } catch (GeneralSecurityException gse) {
            Log2.warnWithError("AppViewModel", "opening SLogFileFactorying failed due to GeneralSecurityException.", gse);
        } catch (IllegalArgumentException iae) {
            Log2.warnWithError("AppViewModel", "opening SLogFileWriter failed due to IllegalArgumentException.", iae);
        } catch (IOException ioe) {
            Log2.warnWithError("AppViewModel", "opening SLogFileWriter failed due to IOException.", ioe);
        }
    }
}
