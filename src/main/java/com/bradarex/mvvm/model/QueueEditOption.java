/*
 * A file-open option for a queue item that makes a temporary file for editing in the background.
 * If that succeeds, it enables a TempFileViewModel bound to the item's account. The option's title
 * and icon come from the app resources. QueueItemViewModel installs it as the secondary action
 * when the item's file is editable.
 */
package com.bradarex.mvvm.model;

import android.os.AsyncTask;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.file.FileOpenOption;
import com.bradarex.mvvm.file.TempFileForEditing;
import com.bradarex.mvvm.file.TempFileViewModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.services.externalapps.CreateTempFileTask;

public class QueueEditOption implements FileOpenOption
{
    private QueueItemViewModel itemViewModel;

    public QueueEditOption(QueueItemViewModel itemViewModel)
    {
        this.itemViewModel = itemViewModel;
    }

    @Override
    public String getTitle()
    {
        return ServiceLocator2.getAppResources().getMessage(AppResources.MessageKey.VIEW_WITH_SHARE_FILE);
    }

    @Override
    public int getIconResId()
    {
        return ServiceLocator2.getAppResources().getSectionIcon(AppResources.NavigationSection.VIEW_FILE);
    }

    @Override
    public void execute()
    {
        CreateTempFileTask createTempFileTask = new CreateTempFileTask(itemViewModel, 1, new ResultCallback<TempFileForEditing>()
        {
            @Override
            public void onSuccess(TempFileForEditing result)
            {
                // A null result is ignored. A non-null temp file gets a view model tied to the
                // account found by the item's user id, and that view model is enabled at once.
                if (result != null)
                {
                    // The temporary file is bound to the account looked up from the queue item.
                    new TempFileViewModel(ServiceLocator2.getAccountRepository().getAccount(itemViewModel.item.getUserId()), result).setEnabled(true);
                }
            }

            @Override
            public void onError(int errorCode, String error, Exception exception)
            {
                // Failures are only logged; nothing is shown to the user from here.
                Log2.error("ShareFileEditQueueOptionViewModel", error, exception);
            }
        });

        // Uses the shared thread-pool executor, so this task can run alongside other AsyncTasks
        // instead of waiting on the serial default executor.
        createTempFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
