/*
 * Drives the app from end to end against a local file server. It seeds a folder with two text
 * files, signs in and marks that folder for offline sync, then syncs three times and compares the
 * file names each pass downloaded. The sync helper replays the system's side: it binds the sync
 * adapter, runs one sync on the first account, then starts each transfer service intent that sync
 * queued and waits until completed downloads match queued ones. Each pass counts only broadcasts
 * sent after it began. The passes must run in order, because each result depends on what the
 * earlier passes left behind.
 */
package com.bradarex.mobile.sync3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;

import com.bradarex.mobile.dataobjects.v3.QueueItem;
import com.bradarex.mobile.sync.SFSystemMonitor;
import com.bradarex.mobile.sync.TransferService;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.testing.AppDriver;
import com.bradarex.mobile.wipe.WipeService;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sync.SyncItem;
import com.pelvaro.sharefile.server.LocalApiServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Offline folder synced again: files that did not change on the server are not downloaded again, a changed one is.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineResyncTest {
    /**
     * A fresh temporary directory for each test serves as the server's file root, so runs never
     * see each other's files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Stays null if the test fails before starting the server, which is why tearDown checks it.
     */
    private LocalApiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void downloadsOnlyWhatChangedOnTheServer() throws Exception {
        // The server is rooted at the "files" folder, so this folder appears on it as /Projects,
        // the path fetched below.
        File projects = new File(folder.newFolder("files"), "Projects");
        projects.mkdir();
        Files.write(new File(projects, "plan.txt").toPath(), "first plan".getBytes("UTF-8"));
        Files.write(new File(projects, "notes.txt").toPath(), "notes".getBytes("UTF-8"));
        server = new LocalApiServer(projects.getParentFile(), 0).start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // The main screen's bind to WipeService gets the binder of a real WipeService set up here,
        // rather than no service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WipeService.class),
                Robolectric.setupService(WipeService.class).onBind(new Intent()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.signIn(activity, server);
        // Sign-in completes asynchronously, so the test polls until the account store holds an
        // account for the selected user id; the sync helper takes the first account the adapter
        // reports.
        AppDriver.waitFor(() -> ServiceLocator2.getAccountStore().findAccount(
                ServiceLocator2.getSelectedItemStore().getCurrentUserId()) != null);
        SyncItem offline = AppDriver.fetchItem(server, "/Projects");
        // Marking the folder for sync is what gives the following sync passes files to download.
        offline.isMarkedForSync().set(true);

        // Worked sequence: the first pass downloads both files, sorted with notes.txt before
        // plan.txt. The second finds nothing changed and downloads none. Once plan.txt's content
        // changes on the server, the third downloads only plan.txt.
        assertEquals(Arrays.asList("notes.txt", "plan.txt"), sync(app));
        assertEquals(Collections.emptyList(), sync(app));
        Files.write(new File(projects, "plan.txt").toPath(), "second plan".getBytes("UTF-8"));
        assertEquals(Arrays.asList("plan.txt"), sync(app));
    }

    /**
     * Step not in AppDriver: runs the account's sync through the sync service's adapter as the system does, then the
     * transfer service for the downloads it queued; returns the names of the files downloaded, sorted.
     */
    private List<String> sync(Application app) throws Exception {
        String authority = app.getString(R.string.syncContentProvider);
        Account account = FileSyncAdapter.getAccounts(app)[0];
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, authority);
        // If the app requested a sync since the last pass, Robolectric's status holds that
        // request's extras. Otherwise the first periodic sync's extras are used, so get(0) throws
        // when there is neither.
        Bundle extras = status != null && status.syncRequests > 0 ? status.syncExtras
                : ContentResolver.getPeriodicSyncs(account, authority).get(0).extras;
        // Clearing the request count keeps the next pass from reusing these extras unless the app
        // requests again.
        if (status != null) {
            status.syncRequests = 0;
        }
        // Broadcasts before this index belong to earlier passes; only later ones are counted
        // below.
        int sent = shadowOf(app).getBroadcastIntents().size();
        // Binding with the SyncAdapter action returns the adapter binder, the way the system's
        // sync manager reaches it.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(SyncService.class).create()
                .get().onBind(new Intent("android.content.SyncAdapter")));
        AtomicReference<SyncResult> finished = new AtomicReference<>();
        // The call runs as the system uid, as a real sync manager call would; the reset afterwards
        // returns later binder calls to the default uid.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.set(result);
            }
        }, authority, account, extras);
        ShadowBinder.reset();
        // startSync can return before the sync ends; the result arrives through onFinished, which
        // this polls for.
        assertTrue(AppDriver.waitFor(() -> finished.get() != null));

        ServiceController<TransferService> transfers = null;
        Intent started;
        // Drains every queued service start in order and runs only TransferService ones. The first
        // creates the service with its intent, later ones reuse that instance with the new intent,
        // and id grows with each drained start.
        for (int id = 1; (started = shadowOf(app).getNextStartedService()) != null; id++) {
            if (TransferService.class.getName().equals(started.getComponent().getClassName())) {
                transfers = transfers == null ? Robolectric.buildService(TransferService.class, started).create()
                        : transfers.withIntent(started);
                transfers.startCommand(0, id);
            }
        }
        List<Intent> queued = new ArrayList<>();
        List<String> downloaded = new ArrayList<>();
        // The lists are rebuilt on each poll because waitFor may call this many times. The wait
        // ends once completed downloads reach the queued count, e.g. 2 of 2 on the first pass, 0
        // of 0 on the second.
        AppDriver.waitFor(() -> {
            queued.clear();
            downloaded.clear();
            for (Intent i : shadowOf(app).getBroadcastIntents().subList(sent, shadowOf(app).getBroadcastIntents().size())) {
                if (SFSystemMonitor.downloadAddedAction.equals(i.getAction())) {
                    queued.add(i);
                } else if ("com.bradarex.mobile.sfsync.downloadcomplete".equals(i.getAction())) {
                    downloaded.add(((QueueItem) i.getParcelableExtra("queueItem")).getFileName());
                }
            }
            return downloaded.size() >= queued.size();
        });
        // Sorting makes the result independent of the order in which downloads finish.
        Collections.sort(downloaded);
        return downloaded;
    }
}
