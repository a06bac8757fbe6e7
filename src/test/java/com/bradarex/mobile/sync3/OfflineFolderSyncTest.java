package com.bradarex.mobile.sync3;

import static com.bradarex.mobile.testing.AppDriver.signIn;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.PeriodicSync;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;

import com.bradarex.mobile.crypto.CryptoKeyManager;
import com.bradarex.mobile.shared.DecryptInputStream;
import com.bradarex.mobile.sync.TransferService;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.wipe.WipeService;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sync.SyncItem;
import com.bradarex.mvvm.sort.ItemCollection;
import com.pelvaro.common.async.callback.ResultCallback;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Offline folder: after sign-in the user marks a server folder for offline use; the sync the app requests runs
 * through the sync service's adapter as the system would run it, and the downloads it queues run in the transfer
 * service, so the folder's file lands in local storage with its bytes. A file added on the server shows up after the
 * next sync.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineFolderSyncTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalApiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void mirrorsTheOfflineFolderAndItsNewFiles() throws Exception {
        File root = folder.newFolder("files");
        File projects = new File(root, "Projects");
        projects.mkdir();
        Files.write(new File(projects, "plan.txt").toPath(), "first plan".getBytes("UTF-8"));
        new File(root, "Archive").mkdir();
        Files.write(new File(root, "Archive/old.txt").toPath(), "old notes".getBytes("UTF-8"));
        server = new LocalApiServer(root, 0).start();
        // The device's storage is mounted, so the app keeps its offline files in its external files folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WipeService.class),
                Robolectric.setupService(WipeService.class).onBind(new Intent()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(activity, server);
        waitFor(() -> ViewModels.getAccountManager().getRepository().getAccounts().length > 0);

        // The folder as the app's item service loads it, marked for offline use through its own sync state.
        AccountModel account = ViewModels.getAccountManager().getCurrentAccount().reset();
        AtomicReference<FolderItem> home = new AtomicReference<>();
        ServiceLocator2.getFolderService().loadHomeFolder(account, new ResultCallback<FolderItem>() {
            @Override
            public void onSuccess(FolderItem top) {
                // the account's top folder lists the home folder
                home.set((FolderItem) top.getChildren().get().getById(account.getHomeFolderId()));
            }
        });
        waitFor(() -> home.get() != null);
        AtomicReference<ItemCollection> children = new AtomicReference<>();
        ServiceLocator2.getFolderService().loadChildren(home.get(), new ResultCallback<ItemCollection>() {
            @Override
            public void onSuccess(ItemCollection items) {
                children.set(items);
            }
        }, 0, false);
        waitFor(() -> children.get() != null);
        SyncItem offline = null;
        SyncItem archive = null;
        for (ItemViewModel item : children.get().getAll()) {
            if ("Projects".equals(item.getName())) {
                offline = (SyncItem) item;
            } else if ("Archive".equals(item.getName())) {
                archive = (SyncItem) item;
            }
        }
        assertNotNull(offline);
        offline.isMarkedForSync().set(true);

        sync(activity, false);
        waitForLocal(app, account, "first plan");

        // A file added on the server comes down with the next sync: the periodic one the app set up.
        Files.write(new File(projects, "notes.txt").toPath(), "new notes".getBytes("UTF-8"));
        sync(activity, true);
        waitForLocal(app, account, "new notes");

        // Taking the folder off the device pauses the queue while it is unsynced; the queue then resumes and starts
        // its service again, so another folder made available offline still comes down.
        offline.isMarkedForSync().set(false);
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        archive.isMarkedForSync().set(true);
        sync(activity, false);
        waitForLocal(app, account, "old notes");
    }

    /**
     * Runs the sync the app requested (or its periodic sync) as the system does: binds the sync service and starts
     * its adapter.
     */
    private void sync(Activity activity, boolean periodic) throws Exception {
        String authority = activity.getString(R.string.syncContentProvider);
        Account[] accounts = FileSyncAdapter.getAccounts(activity);
        assertEquals(1, accounts.length);
        Bundle extras;
        if (periodic) {
            List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(accounts[0], authority);
            assertEquals(1, syncs.size());
            extras = syncs.get(0).extras;
        } else {
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(accounts[0], authority);
            assertNotNull(status);
            assertTrue(status.syncRequests > 0);
            status.syncRequests = 0;
            extras = status.syncExtras;
        }

        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                Robolectric.buildService(SyncService.class).create().get().onBind(
                        new Intent("android.content.SyncAdapter")));
        AtomicReference<SyncResult> finished = new AtomicReference<>();
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.set(result);
            }
        }, authority, accounts[0], extras);
        ShadowBinder.reset();
        waitFor(() -> finished.get() != null);
        assertNotNull(finished.get());

        // The downloads it queued run in the transfer service the queue starts.
        ServiceController<TransferService> transfers = null;
        Intent started;
        for (int id = 1; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; id++) {
            if (TransferService.class.getName().equals(started.getComponent().getClassName())) {
                transfers = transfers == null ? Robolectric.buildService(TransferService.class, started).create()
                        : transfers.withIntent(started);
                transfers.startCommand(0, id);
            }
        }
    }

    /** Waits for a file in the app's storage that the account's key decrypts to the text. */
    private static void waitForLocal(Application app, AccountModel account, String text) throws Exception {
        File[] roots = {app.getFilesDir().getParentFile(), app.getExternalFilesDir(null).getParentFile()};
        waitFor(() -> holds(roots, account, text));
        assertTrue(text + " is not in local storage", holds(roots, account, text));
    }

    private static boolean holds(File[] dirs, AccountModel account, String text) {
        for (File f : dirs) {
            if (f.isDirectory() ? holds(f.listFiles(), account, text) : f.length() > 0 && text.equals(decrypt(f, account))) {
                return true;
            }
        }
        return false;
    }

    private static String decrypt(File file, AccountModel account) {
        try (InputStream in = new DecryptInputStream(new FileInputStream(file),
                CryptoKeyManager.getInstance().getCipher(false, account.getId3()))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
