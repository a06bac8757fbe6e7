/*
 * Tracks whether the server is reachable by pinging a per-account URL on a small scheduled pool,
 * storing the answer in online and statusRead. reset starts a repeating monitorTask, which stops
 * itself when the device loses its network or the app goes to the background; each run pings and
 * updates the shared connection state. shouldRead is the entry point for callers and returns the
 * stored state, device connectivity, or a fresh ping bounded by a 20-second wait. pingServer uses
 * the checking flag under lock to prevent overlapping pings, and arms a 40-second timeout task
 * that marks the app offline if the request hangs.
 */
package com.bradarex.mvvm.services.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.pelvaro.binding.observable.Settable;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.ay.AccountRepository;
import com.bradarex.mvvm.viewmodel2.StandAloneAccountViewModel;
import com.bradarex.mvvm.layout.LayoutState;
import com.bradarex.mvvm.services.ReadPolicy;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This keeps track of the network connectivity by pinging the ShareFile server.
 *
 * If the ping fails, it sets the online status to false.
 *
 * While the session is offline, the n/w is back online as soon as the ping succeeds.
 */
public class NetworkMonitor implements ReadPolicy {

    private final Context context;
    private final ConnectivityManager connectivityManager;

    /**
     * Timeout for a single ping of the server
     */
    private class PingTimeout {
        private boolean done = false;
        private boolean cancelled = false;

        public ScheduledFuture future = null;
        public Runnable task = null;

        public void complete() {
            cancelTimer();
            if (! done) {
                cancelled = true;
            }
        }

        /**
         * cancel(false) lets a timeout run already in progress finish, and remove drops the task
         * from the executor queue so it cannot run later.
         */
        private void cancelTimer() {
            if (future != null) {
                future.cancel(false);
            }

            if (executor != null && task != null) {
                synchronized (executor) {
                    executor.remove(task);
                }
            }
        }

        public void cancel() {
            cancelTimer();
            if (! cancelled) {
                done = true;
            }
        }

    }

    /**
     * Guards checking and the getPingUrl call so that only one ping is in flight at a time.
     */
    private final Object lock = new Object();

    /**
     * To ensure that we don't attempt to monitor n/w status more than once
     */
    private boolean checking = false;

    /**
     * Has the status been read at least once?
     */
    private boolean statusRead = false;

    /**
     * Network status
     */
    private boolean online = false;

    /**
     * Thread pool for pinging the server
     */
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2);

    /**
     * Task that monitors n/w every N seconds
     */
    private ScheduledFuture monitorFuture = null;

    public NetworkMonitor(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void reset() {
        // Schedules only when the device has a network and no live monitor exists, so repeated
        // calls do not stack monitors. The first run is immediate, and each later run starts 300
        // seconds after the previous one ends.
        if (isNetworkConnected()) {
            if (monitorFuture == null || monitorFuture.isCancelled()) {
                synchronized (executor) {
                    // Locking on the executor is shared with stopMonitoring, so scheduling and
                    // cancelling cannot interleave.
                    monitorFuture = executor.scheduleWithFixedDelay(monitorTask, 0L, 300L, TimeUnit.SECONDS);
                }
            }
        } else {
            Log2.debug("NetworkMonitorService", "Not connected to network: nothing to monitor");
        }
    }

    private void setOffline() {
        // Acts only while the connection state reports online; it then sets leftVisible to false
        // on the connection state cast to LayoutState.
        if (! ViewModels.getConnectionState().isOnline().get()) {
            Log2.debug("NetworkMonitorService", "already offline: nothing to do");
        } else {
            Log2.debug("NetworkMonitorService", "Setting app to offline. cant reach ShareFile server");
            ((LayoutState)ViewModels.getConnectionState()).leftVisible.set(false);
        }
    }

    /**
     * The cast to Settable needs the connection state to expose a settable observable, or this
     * throws ClassCastException.
     */
    private void setOnline() {
        ((Settable<Boolean>) ViewModels.getConnectionState().isOnline()).set(true);
    }

    private PingTimeout createTimeout() {
        final PingTimeout timeout = new PingTimeout();
        // When this fires, complete marks the ping as timed out unless the ping already finished,
        // and setOffline then runs in either case.
        timeout.task = new Runnable() {
            @Override
            public void run() {
                synchronized (timeout) {
                    timeout.complete();
                }
                Log2.errorWithThrowable("NetworkMonitorService", new Exception("Request timed out: set to offline"));
                setOffline();
            }
        };

        // 40000 ms equals the 20-second connect limit plus the 20-second read limit set on the
        // connection below.
        timeout.future = executor.schedule(timeout.task, 40 * 1000, TimeUnit.MILLISECONDS);
        return timeout;
    }

    /**
     * Uses the current account, or if none is set, the account stored under the last account id. A
     * standalone account, an empty last id or no account yields null.
     */
    private synchronized URL getPingUrl() {
        AccountModel account = null;
        if (ViewModels.getAccountManager().getCurrentAccount().isNull()) {
            AccountRepository directory = ViewModels.getAccountManager().getDataSource();
            String lastAccount = ServiceLocator2.getAccountSettings().getLastAccountId();
            if (! TextUtils.isEmpty(lastAccount)) {
                account = directory.getAccount(lastAccount);
            }
        } else {
            account = ViewModels.getAccountManager().getCurrentAccount().get();
        }

        URL url = null;
        if (account != null) {
            if (! (account instanceof StandAloneAccountViewModel)) {
                try {
                    String hostName = account.getSessionId();
                    if (! hostName.startsWith(".")) {
                        hostName = "." + hostName;
                    }

                    url = new URL("https://g" + hostName + "/server");
                    Log2.debug("NetworkMonitorService", "Ping URL = " + url);

                } catch (MalformedURLException exception) {
                    Log2.errorWithThrowable("NetworkMonitorService", exception);
                }
            }
        }
        return url;
    }

    /**
     * Pings the server. Used both for the asynchronous monitoring of the network
     * and for synchronous reads from the network.
     */
    private boolean pingServer() {
        URL url;
        synchronized (lock) {
            // A caller arriving while a ping is in flight gets the stored state instead of
            // starting a second ping.
            if (checking) {
                boolean status = lastReadState();
                Log2.errorWithThrowable("NetworkMonitorService", new Exception("N/W check already running. returning last read status = " + status));
                return status;
            }
            checking = true;

            url = getPingUrl();
            // With no URL there is nothing to ping, so device connectivity decides the status.
            // checking is cleared first so later calls are not turned away.
            if (null == url) {
                checking = false;
                return setStatus(isNetworkConnected());
            }
        }

        // Armed outside the lock so the timeout also covers the connection attempt below.
        final PingTimeout timeout = createTimeout();
        int responseCode = -1;
        HttpURLConnection conn = null;
        try {
            Log2.debug("NetworkMonitorService", "Pinging ShareFile Server");

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(20 * 1000);
            conn.connect();
            // Any exception leaves responseCode at -1, which counts as offline below.
            responseCode = conn.getResponseCode();

        } catch (Exception e) {
            Log2.errorWithThrowable("NetworkMonitorService", e);

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            Log2.debug("NetworkMonitorService", "Done Pinging ShareFile Server : " + responseCode);
        }

        // Cancelling under the timeout's monitor settles the race with the timeout runnable.
        synchronized (timeout) {
            timeout.cancel();
        }

        synchronized (lock) {
            // Cleared only after the request ends, so the overlap check covers the whole network
            // call.
            checking = false;
        }

        // Only HTTP 200 counts as online; any other code, including a redirect, stores false.
        if (responseCode == 200) {
            setStatus(true);
            return true;
        }

        setStatus(false);
        synchronized (timeout) {
            if (timeout.cancelled) {
                return false;
            }
        }
        return false;
    }

    private final Runnable monitorTask = new Runnable() {
        @Override
        public void run() {
            // Checks run in order. A lost device network goes offline and stops monitoring,
            // background stops monitoring without changing status, and otherwise the ping result
            // picks online or offline.
            if (! isNetworkConnected()) {
                Log2.warn("NetworkMonitorService", "Network was physically disconnected: stop monitoring");
                setOffline();
                stopMonitoring();
            } else if ((boolean) ViewModels.getLayout().isInBackground().get()) {
                Log2.warn("NetworkMonitorService", "Application is in the background: stop monitoring");
                stopMonitoring();
            } else if (pingServer()) {
                setOnline();
            } else {
                setOffline();
            }
        }
    };

    /**
     * cancel(true) may interrupt a run in progress. Nulling monitorFuture lets a later reset
     * schedule a new monitor.
     */
    public void stopMonitoring() {
        if (executor != null) {
            synchronized (executor) {
                if (monitorFuture != null) {
                    monitorFuture.cancel(true);
                    monitorFuture = null;
                    executor.remove(monitorTask);
                }
            }
        }
    }

    private boolean isNetworkConnected() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no active network, which counts as
        // disconnected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    private boolean fetchFromNetwork() {
        Log2.debug("NetworkMonitorService", "Fetch from n/w requested by app");

        // A new single-thread executor is created for each call; shutdown in finally lets its
        // thread end once the ping returns.
        ExecutorService service = Executors.newSingleThreadExecutor();
        List<Callable<Boolean>> activities = new ArrayList<Callable<Boolean>>();
        activities.add(new Callable <Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ping();
            }

            public Boolean ping() throws Exception {
                return pingServer();
            }
        });

        try {
            // Waits up to 20 seconds. On a timeout or failure, the stored state from lastReadState
            // is returned instead.
            return service.invokeAny(activities, 20 * 1000, TimeUnit.MILLISECONDS);

        } catch (Exception e) {
            Log2.errorWithThrowable("NetworkMonitorService", e);

        } finally {
            service.shutdown();
        }
        return lastReadState();
    }

    /**
     * This is the entry point from the application.
     */
    @Override
    public boolean shouldRead(ReadSource source) {
        boolean status;
        // LAST_READ_STATE reads the stored status, READ_FROM_DEVICE_NETWORK stores device
        // connectivity, and any other source pings the server.
        switch (source) {

            case LAST_READ_STATE:
                status = lastReadState();
                break;

            case READ_FROM_DEVICE_NETWORK:
                status = setStatus(isNetworkConnected());
                break;

            default:
                status = fetchFromNetwork();
                break;
        }
        return status;
    }

    private boolean lastReadState() {
        // Before any status is stored, a managed app seeds it from device connectivity; an
        // unmanaged app gets the default false until something sets it.
        if (! statusRead) {
            if (ServiceLocator2.getPolicies().isManaged()) {
                online = isNetworkConnected();
                statusRead = true;
            }
        }
        return online;
    }

    private boolean setStatus(boolean status) {
        // Stores the result and marks it read, so lastReadState no longer seeds it from device
        // connectivity.
        online = status;
        statusRead = true;
        return online;
    }
}
