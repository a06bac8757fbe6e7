/*
 * Folder view model that loads folder names, child field lists and metadata through the folder
 * source from ServiceLocator2, aiming each load at canNoteItem: the link target for a symbolic
 * link, otherwise the item's own URL. Successful name loads refill one shared list, and child
 * loads are cached per parent id. Its enabled state is derived from the connection state and
 * canRename.
 */
package com.bradarex.mvvm.browse;

import com.pelvaro.common.async.callback.DelegatingCallback;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.DerivedValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.sharefile.api.models.SFFolder;
import com.pelvaro.sharefile.api.models.SFMetadata;
import com.pelvaro.sharefile.api.models.SFSymbolicLink;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.fields.model.Field2;
import com.bradarex.mvvm.itemviewmodel2.ProviderFolderViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderContentsModel extends ProviderFolderViewModel implements FolderMetadataSource
{
    /**
     * One list for the object's lifetime; loadNames clears and refills it, so a list obtained from
     * getNames shows later loads.
     */
    private List<String> names = new ArrayList<String>();

    /**
     * Keyed by parent id; each successful loadChildren replaces the entry for that id, and
     * getChildren returns null for ids never loaded.
     */
    private Map<String, List<Field2>> childrenCache = new HashMap<String, List<Field2>>();

    public FolderContentsModel(AccountModel account, SFFolder folder)
    {
        super(account, folder);
    }

    @Override
    public Observable<Boolean> getEnabled()
    {
        return enabled3;
    }

    /**
     * The hasTopPadding override returns computeEnabled(), which is true only when the
     * connection-state value is true and canRename() holds.
     */
    private final DerivedValue<Boolean> enabled3 = new DerivedValue(new Observable[]{ViewModels.getConnectionState().get()})
    {
        @Override
        protected Object hasTopPadding()
        {
            return computeEnabled();
        }

        protected Boolean computeEnabled()
        {
            return ViewModels.getConnectionState().get().get() && canRename();
        }
    };

    @Override
    public List<String> getNames()
    {
        return names;
    }

    @Override
    public void loadNames(final ResultCallback<List<String>> callback)
    {
        ServiceLocator2.getFolderSource().listNames(getAccount(), canNoteItem(), new DelegatingCallback<List<String>>(
                callback) {
            @Override
            public void onSuccess(List<String> result)
            {
                // Clearing first stops names from an older, longer result from remaining; failures
                // leave the list as it was.
                names.clear();
                names.addAll(result);
                super.onSuccess(result);
            }
        });
    }


    @Override
    public List<Field2> getChildren(String id)
    {
        return childrenCache.get(id);
    }

    @Override
    public void loadChildren(final String parentId, final ResultCallback<List<Field2>> callback)
    {
        ServiceLocator2.getFolderSource().listChildren(getAccount(), canNoteItem(), parentId, new DelegatingCallback<List<Field2>>(
                callback) {
            @Override
            public void onSuccess(List<Field2> result)
            {
                childrenCache.put(parentId, result);
                super.onSuccess(result);
            }
        });

    }

    @Override
    public void loadMetadata(String folderId, final ResultCallback<List<SFMetadata>> callback)
    {
        ServiceLocator2.getFolderSource().listMetadata(getAccount(), canNoteItem(), folderId, callback);
    }

    @Override
    public void saveMetadata(AccountModel account, URI uri, List<SFMetadata> changes, ResultCallback<Object> callback)
    {
        // Uses the account and URI passed in, not getAccount() and canNoteItem() as the load
        // methods do.
        ServiceLocator2.getFolderSource().createMetadata(account, uri, changes, callback);
    }

    public URI canNoteItem()
    {
        URI uri;
        if (item instanceof SFSymbolicLink)
        {
            uri = ((SFSymbolicLink) item).getLink();
        }
        else
        {
            uri= item.geturl();
        }
        return uri;

    }


}
