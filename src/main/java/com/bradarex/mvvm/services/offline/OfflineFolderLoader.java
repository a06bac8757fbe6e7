/*
 * Loads items and folder feeds for an account from the offline store instead of the network, and
 * reports through ResultListener callbacks. Each static entry point wraps the caller's listener in
 * a callback that adapts the raw SFODataObject, then calls startLoad. startLoad runs
 * FolderLoadTask, which reads and parses the cached entry in the background and delivers the
 * result or an error on the main thread. Errors use status 0 for a missing id, a bad URI, a wrong
 * item type or an item not found. They use -1 when nothing could be read and -2 when a cached
 * folder is not available offline.
 */
package com.bradarex.mvvm.services.offline;

import android.os.AsyncTask;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.common.async.callback.ResultListener;
import com.pelvaro.sharefile.api.parsing.options.RequestOptions;
import com.pelvaro.sharefile.api.utils.ApiUrlBuilder;
import com.pelvaro.sharefile.api.models.SFFolder;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.pelvaro.sharefile.api.models.SFODataObject;
import com.bradarex.common.ShareFileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.core.model.LocationType;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.viewmodel2.StandAloneAccountViewModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.filebox.FileBoxViewModel;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.item.ItemViewModelFactory;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sync.SyncItem;
import com.bradarex.mvvm.util.QueueException;

import java.io.InvalidClassException;
import java.net.URI;
import java.net.URISyntaxException;

public class OfflineFolderLoader {
    /**
     * Resolved once when the class is loaded, so the message provider in ServiceLocator2 must be
     * ready before this class is first used.
     */
    static final private String folderUnavailableMessage = ServiceLocator2.getMessageProvider().getMessage(AppResources.MessageKey.FOLDER_UNAVAILABLE_OFFLINE);

    final private URI uri;
    final private AccountModel session;
    /**
     * Read only by the FileBox step in fetchObject.
     */
    private final boolean needsParentFolder;
    private final ResultListener<SFODataObject> callback;
    /**
     * startLoad refuses to run when this or uri is null. The value "box" turns on the FileBox
     * step.
     */
    private final String folderKey;

    /**
     * Constructs this object with the given uri
     * @param uri uri to load or null to load top ( or root for standalone accounts items)
     * @param callback an object that will be notified when data is available. Will also be called back on error and given a status code and error message
     */
    public OfflineFolderLoader( AccountModel session, URI uri, boolean needsParentFolder, ResultListener<SFODataObject> callback ) {
        this.session = session;
        this.callback = callback;
        this.needsParentFolder = needsParentFolder;
        // A non-null URI has its host normalized before the id is taken from it. If normalization
        // yields null, folderKey is null too and startLoad reports an error.
        if ( uri != null ) {
            this.uri = ShareFileUtils.normalizeHost( uri );
            this.folderKey = this.uri == null ? null : ApiUrlBuilder.getIdFromUri( this.uri.toString() );
        } else {
            // A null URI means the top of the account. Standalone accounts use ROOT with their
            // offline URI form, and others use TOP with the default URL.
            if ( session instanceof StandAloneAccountViewModel ) {
                this.folderKey = LocationType.ROOT.toString();
                this.uri = StandAloneAccountViewModel.buildOfflineUri( this.folderKey );
            } else {
                this.folderKey = LocationType.TOP.toString();
                this.uri = ShareFileUtils.getDefaultUrl( session, this.folderKey );
            }
        }
    }

    /**
     * Here the URI is used as given, without host normalization or null handling, and the
     * parent-folder step is always on.
     */
    public OfflineFolderLoader( AccountModel session, URI uri, ResultListener<SFODataObject> callback ) {
        this.session = session;
        this.callback = callback;
        this.folderKey = ApiUrlBuilder.getIdFromUri( uri );
        this.needsParentFolder = true;
        this.uri = uri;
    }

    private void startLoad() {
        // Without a key or URI the error is reported at once on the calling thread and no task is
        // started. With no callback the request is dropped silently.
        if ( this.folderKey != null && this.uri != null ) {
            new FolderLoadTask().execute();
        } else {
            if ( callback != null ) {
                callback.onError( 0, "Trying to build offline folder object using NULL folderid", null );
            }
        }
    }

    /**
     * Takes a raw ResultListener so the same helper serves both the SFItem and the ItemViewModel
     * callbacks. The exception is logged and then reported with status 0.
     */
    private static void reportNotFolder( ResultListener callback ) {
        InvalidClassException e = new InvalidClassException( "item is not a folder?" );
        Log2.errorWithThrowable( "GetOfflineData", e );
        callback.onError( 0, "Unknown error", e );
    }

    public static void loadItem( AccountModel session, URI uri, final ResultListener<SFItem> callback ) {
        OfflineFolderLoader loader = new OfflineFolderLoader( session, uri, true, new ResultCallback<SFODataObject>() {
            @Override
            public void onSuccess( SFODataObject result ) {
                // A cached object that is not an SFItem, such as a feed, goes to the caller as an
                // error, not as a result.
                if ( !(result instanceof SFItem ) ) {
                    reportNotFolder( callback );
                } else {
                    callback.onSuccess( ( SFItem ) result );
                }
            }

            @Override
            public void onError( int status, String message, Exception exception ) {
                callback.onError( status, message, exception );
            }
        } );
        loader.startLoad();
    }

    /**
     * Looks for an item inside the cached folder by using its name (or path if exists).
     * It will return the item via ResultCallback
     */
    public static void loadItemByPath( AccountModel session, URI folderUri, String itemFullPath, final ResultCallback<ItemViewModel> result ) {
        loadItemByPathAndId( session, folderUri, null, itemFullPath, result );
    }

    public static void loadItemByPathAndId( final AccountModel session, final URI folderUri,
                                            final String itemId, String itemFullPath, final ResultCallback<ItemViewModel> result ) {
        // The lookup URI comes from passing the folder URI text, this id and itemFullPath to
        // replaceIfContains, followed by host normalization.
        String origFolderurl = ApiUrlBuilder.getIdFromUri( folderUri );
        URI normalizedFullUri = null;
        try {
            normalizedFullUri = ShareFileUtils.normalizeHost( new URI( ShareFileUtils.replaceIfContains( folderUri.toString(), origFolderurl, itemFullPath ) ) );
        } catch ( URISyntaxException e ) {
            // A URISyntaxException is reported with status 0, and no load is started.
            result.onError( 0, e.getLocalizedMessage(), e );
            return;
        }

        new OfflineFolderLoader( session, normalizedFullUri, new ResultCallback< SFODataObject >() {
            @Override
            public void onError( int status, String message, Exception exception ) {
                result.onError( status, message, exception );
            }

            @Override
            public void onSuccess( SFODataObject sfodataObject ) {
                if (sfodataObject instanceof  SFFolder ) {
                    final SFFolder parent = ( SFFolder ) sfodataObject;
                    SFItem item = null;
                    for ( final SFItem tmpItem : parent.getChildren() ) {
                        // The first matching child wins. A child matches when itemId is given and
                        // equals its stream id, or when its url equals the original folderUri.
                        // With itemId null, only the url test applies.
                        if ( ( itemId != null && itemId.equals( tmpItem.getStreamID() ) ) || tmpItem.geturl().equals( folderUri  ) ) {
                            item = tmpItem;
                            break;
                        }
                    }

                    if ( item == null ) {
                        result.onError( 0, "Item Not Found", new Exception( "Item Not Found" ) );
                    } else {
                        // fixParent is called with the parent view model and the raw item before
                        // the item's own view model is created from it.
                        final ItemViewModel folderItem = ItemViewModelFactory.create( session, parent );
                        ShareFileUtils.fixParent( (FolderItem) folderItem, item );
                        final ItemViewModel matchedItem = ItemViewModelFactory.create(session, item);
                        matchedItem.setParentFolder((FolderItem) folderItem);
                        // Sync items are passed to the sync tracker before the caller receives
                        // them.
                        if(matchedItem instanceof SyncItem){
                            ServiceLocator2.getSyncTracker().updateItem( (SyncItem) matchedItem);
                        }
                        result.onSuccess(matchedItem);
                    }
                } else {
                    reportNotFolder( result );
                }
            }
        } ).startLoad();
    }

    public static void loadFolderFeed( AccountModel session, URI uri, final ResultCallback<SFODataFeed<SFItem>> callback ) {
        // The parent-folder step is off here, so the parsed object reaches the caller cast to a
        // feed.
        OfflineFolderLoader loader = new OfflineFolderLoader( session, uri, false, new ResultCallback<SFODataObject>() {
            @Override
            public void onSuccess( SFODataObject result ) {
                callback.onSuccess( ( SFODataFeed<SFItem> ) result );
            }

            @Override
            public void onError( int status, String message, Exception exception ) {
                callback.onError( status, message, exception );
            }
        } );
        loader.startLoad();
    }

    /**
     * Reading and parsing run in doInBackground off the main thread, and the callback runs in
     * onPostExecute on the main thread.
     */
    private class FolderLoadTask extends AsyncTask< Void, Void, SFODataObject > {

        @Override
        protected SFODataObject doInBackground( Void... params ) {
            return fetchObject( params );
        }

        @Override
        protected void onPostExecute( SFODataObject oDataObject ) {
            deliverResult( oDataObject );
        }

        protected SFODataObject fetchObject( Void... params )  {
            // Capabilities for the URL are requested before the read, so they are requested even
            // when the read fails.
            ServiceLocator2.getCapabilityService().loadCapabilities( session, uri.toString(), null );
            SFODataObject odataItem = null;
            try {
                RequestOptions options = new RequestOptions();
                // The cache is keyed by account id and full URI text. A null result here, or any
                // exception in this block, ends as null, which deliverResult reports as status -1.
                odataItem = ApiUrlBuilder.parseObject( ServiceLocator2.getOfflineStore().readItem( session.getId3(), uri.toString() ), options );

                // If we are in FileBox, we need to do an extra step
                if ( needsParentFolder && "box".equals(folderKey) && odataItem != null ) {

                    // The home folder's default URL locates both the FileBox folder and its cached
                    // parent. The swap happens only when both are found and the parent is an
                    // SFItem. Otherwise the plain object is returned.
                    URI fileboxUri = ShareFileUtils.getDefaultUrl( session, session.getHomeFolderId() );
                    SFFolder folder = FileBoxViewModel.findFileBoxFolder( fileboxUri, session );
                    if ( folder != null ) {
                        final SFODataObject parent = ApiUrlBuilder.parseObject( ServiceLocator2.getOfflineStore().readItem( session.getId3(), fileboxUri.toString() ), options );
                        if ( parent instanceof SFItem ) {
                            // The cached box entry must be a feed; if it is not, the cast throws
                            // and the catch yields null. Its items become the FileBox folder's
                            // children, so the caller gets a folder with a parent.
                            final SFODataFeed<SFItem> feed = (SFODataFeed) odataItem;
                            folder.setChildren( feed.getFeed() );
                            folder.setParent( (SFItem) parent );
                            odataItem = folder;
                        }
                    }
                }
            } catch ( Exception e ) {
                Log2.errorWithThrowable( "GetOfflineData", e );
                odataItem = null;
            }

            return odataItem;
        }

        protected void deliverResult( SFODataObject odataItem ) {
            if ( callback != null ) {

                // Detect all error conditions and inject a proper error object to node
                if ( odataItem == null ) {
                    callback.onError(
                            -1,
                            "Item not cached for offline",
                            new Exception( "Item not cached for offline" ) );
                } else if ( odataItem instanceof SFFolder &&
                        !ServiceLocator2.getOfflineStore().isFolderAvailable( session.getId3(), uri.toString() ) ) {
                    callback.onError(
                            -2,
                            folderUnavailableMessage,
                            new QueueException( folderUnavailableMessage ) );
                } else {
                    callback.onSuccess( odataItem );
                }
            }
        }
    }
}
