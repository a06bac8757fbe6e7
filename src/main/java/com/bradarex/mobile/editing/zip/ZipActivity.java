/*
 * Lets the zip viewer open entries, launch external apps for picked items, and show video playback
 * dialogs, while keeping the session tied to the current account and the app lock. onCreate
 * registers this activity with the event bus, as the ZipManager reader, and as an account
 * listener; onDestroy unregisters from the bus and locks the app again. An ItemEvent stores its
 * handler in resultHandler and starts that handler's activity. onActivityResult later passes the
 * result to that handler once and then clears it. extract opens an entry in the app when it can,
 * or shows a snackbar.
 */
package com.bradarex.mobile.editing.zip;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;

import com.pelvaro.binding.observable.ValueListener;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.AppDialogFragment;
import com.bradarex.mobile.activities.AppLockActivity;
import com.bradarex.mobile.applock.Lockable;
import com.bradarex.mobile.dialogs.VideoPlaybackFragment;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.editing.EditResultHandler;
import com.bradarex.mvvm.account.ItemEvent;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.file.TempFileForEditing;
import com.bradarex.mvvm.file.TempFileViewModel;
import com.bradarex.mvvm.intents.ActivityIntentProvider;
import com.bradarex.mvvm.player.VideoPlayerOpenedEvent;
import com.bradarex.mvvm.player.VideoPlayerViewModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.zipviewer.ZipManager;
import com.bradarex.zipviewer.ZipViewer;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZipActivity extends ZipViewer implements Lockable, ZipManager.ZipReader
{
    /**
     * Handler of the activity started by the last ItemEvent; it is kept until onActivityResult
     * hands it the result, or cleared at once if no app could be launched.
     */
    private               ActivityIntentProvider resultHandler        = null;
    private final         ValueListener<AccountModel> accountListener = new ValueListener<AccountModel>()
    {
        @Override
        public void onChanged(AccountModel o, AccountModel n)
        {
            // Closes the activity when the previous account value is null, and skips the call if
            // the activity is already finishing.
            if (o == null && !isFinishing())
            {
                finish();
            }
        }
    };

    private static String logTag = "ZipActivity";

    private SecureRandom secureRandom;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Registration runs before super.onCreate, so the reader, the event subscriptions and the
        // account listener are all in place before the base class runs its own creation.
        ServiceLocator2.getEventBus().register(this);

        ZipManager.getInstance().setReader(this);
        ViewModels.getAccountManager().getAccount().addListener(accountListener);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        ServiceLocator2.getEventBus().unregister(this);

        super.onDestroy();

        // Locks the app on every destroy, which also undoes the unlock granted for an
        // EditResultHandler in the ItemEvent handler.
        ViewModels.getAccountManager().getAppLock().setLocked(true);
    }

    @Override
    public byte[] getKey()
    {
        // 32 bytes, which is 256 bits; each call fills a new array, so two calls return different
        // keys.
        byte[] key = new byte[32];

        if (secureRandom == null)
        {
            try
            {
                secureRandom = SecureRandom.getInstance("SHA1PRNG");
            }
            catch (NoSuchAlgorithmException ex)
            {
                // Falls back to the platform default generator when the "SHA1PRNG" algorithm is
                // not available.
                secureRandom = new SecureRandom();
            }
        }

        secureRandom.nextBytes(key);

        return key;
    }

    @Override
    public int indexOf(String href)
    {
        // The icon of the entry's file type; ZipManager forwards here, so it cannot answer itself.
        return ServiceLocator2.getIconProvider().getIcon(href);
    }

    @Override
    public int getEntryCount()
    {
        return ServiceLocator2.getIconProvider().getSectionIcon(AppResources.NavigationSection.FOLDER);
    }

    @Override
    public void extract(String href, String dstPath)
    {
        // Both the temp file and its view model are built for the account current at this moment;
        // dstPath becomes the file's name.
        TempFileForEditing file = new TempFileForEditing(ViewModels.getAccountManager().getAccount().getValue(), href);
        file.setFileName(dstPath);

        FileViewContract fileFactory = new TempFileViewModel(ViewModels.getAccountManager().getAccount().getValue(), file);

        if (fileFactory.getCanOpenInApp().getValue())
        {
            fileFactory.open(true);
        }
        else
        {
            // An entry the app cannot open is not opened; the user only sees an error snackbar.
            showSnackbar(ServiceLocator2.getStringResources().getString(R.string.error_unable_to_read_file));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ItemEvent event)
    {
        try
        {
            // Stored before launching so the result can be routed back to this handler in
            // onActivityResult.
            resultHandler = event.item;

            if (resultHandler instanceof EditResultHandler)
            {
                ViewModels.getAccountManager().getAppLock().setLocked(false);
            }

            startActivityForResult(resultHandler.createIntent(), resultHandler.getRequestCode());
        }
        catch (ActivityNotFoundException ex)
        {
            // Cleanup and clearing leave no handler waiting for a result from an activity that
            // never started.
            resultHandler.cleanUp();
            resultHandler = null;
            showSnackbar(ServiceLocator2.getStringResources().getString(R.string.strNoApplicationForFileType));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VideoPlayerOpenedEvent event)
    {
        // The event's view model is cast to VideoPlayerViewModel, so this subscriber expects only
        // video player models in these events.
        showDialog(VideoPlaybackFragment.newInstance((VideoPlayerViewModel)event.getViewModel()), "video_viewer_dialog");
    }

    private void showDialog(AppDialogFragment fragment, String tag)
    {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // A dialog already shown under the same tag is removed in the same transaction, so at most
        // one dialog per tag stays open.
        Fragment prev = getFragmentManager().findFragmentByTag(tag);
        if (prev != null)
        {
            ft.remove(prev);
        }
        // Puts the transaction on the back stack so that Back dismisses the dialog.
        ft.addToBackStack(null);

        fragment.show(ft, tag);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // finish() does not return early here, so the lock check below still runs for a finishing
        // activity.
        if (ViewModels.getAccountManager().getAccount().isNull())
        {
            Log2.debug(logTag, "account is null, close account");
            finish();
        }

        // A false result from applyLockOnStart is logged as the app being locked.
        if (!AppLockActivity.applyLockOnStart(this, false))
        {
            Log2.debug(logTag, "app is locked");
        }
        else
        {
            Log2.debug(logTag, "app is unlocked");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // if we're going to be locked, don't unlock anything!
        if (!AppLockActivity.handleUnlockResult(this, requestCode, resultCode))
        {
            // The stored handler gets one try at the result and is then cleared; anything it does
            // not handle goes to the base class.
            boolean handled = false;
            if (resultHandler != null)
            {
                handled = resultHandler.onActivityResult(requestCode, resultCode, data, null);
                resultHandler = null;
            }

            if (!handled)
            {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void showSnackbar(String message)
    {
        // When the root layout is null, the message is dropped without being shown.
        if (rootLayout != null)
        {
            Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG).show();
        }
    }
}
