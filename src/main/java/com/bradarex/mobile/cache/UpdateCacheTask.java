/*
 * Saves a folder item, plus its loaded children that are marked for sync, to the item cache on a
 * background thread, and only while the app is online. Folder contents, office folders and a null
 * item are skipped.
 */
package com.bradarex.mobile.cache;

import android.os.AsyncTask;

import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.folder.FolderContent;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.office.OfficeFolderContract;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sync.SyncItem;

import java.util.Arrays;
import java.util.regex.Pattern;

public class UpdateCacheTask extends AsyncTask<Void, Void, Void>
{
    private FolderItem item;

    private static final Pattern parenPattern = Pattern.compile("\\(([^)]+)\\)");

    /**
     * Static, so tasks on different items still wait for one another and never write the cache at
     * the same time.
     */
    private static Object lock = new Object();

    public UpdateCacheTask(FolderItem item) {
        this.item = item;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        return doUpdate(params);
    }

    protected Void doUpdate(Void... params)
    {
        if(ViewModels.getConnectionState().observeOnline().get())
        {
            synchronized (UpdateCacheTask.lock) {
                Log2.info("UpdateCacheTask", "Updating Cache and File System");
                this.updateCurrent();
                Log2.info("UpdateCacheTask", "Finished cache update");
            }
        }
        return null;
    }

    private void updateCurrent() {
        if(this.item == null || item instanceof FolderContent || item instanceof OfficeFolderContract)
        {
            return;
        }

        this.updateItemCache(this.item);

    }

    private void updateItemCache(FolderItem folderItem) {
        // only save item if it is flagged with save
        if(folderItem.isMarkedForSave().get())
        {
            ServiceLocator2.getItemCache().save(folderItem);
        }

        // save the loaded children that are marked for sync
        if(!folderItem.observeChildren().isNull() && folderItem.observeChildren().get().getAll().length >= 1)
        {
            // Only SyncItem children whose sync flag is set are saved; other children are ignored,
            // and the parent's save flag plays no part here.
            Iterable<ItemViewModel> refreshed = Arrays.asList(folderItem.observeChildren().get().getAll());
            for (ItemViewModel i :refreshed) {
                if (i instanceof SyncItem) {
                    if (((SyncItem) i).isMarkedForSync().get()) {
                        ServiceLocator2.getItemCache().save(((SyncItem) i));
                    }
                }
            }
        }
    }
}
