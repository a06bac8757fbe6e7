/*
 * Produces a temporary copy of a file for editing and hands it to the caller through a
 * ResultCallback. For a FileViewContract it prepares the cached copy directly while offline. While
 * online it first fetches the current item from the cloud service, wraps it as a view model, and
 * lets openIfUnchanged compare id and hash to choose between the cached copy and a fresh download.
 * Remote and zip items go straight to the file cache service. createTempFile builds a copy from a
 * known local path on a background thread, and OpenFileWithQueueSupportService uses it.
 */
package com.bradarex.mvvm.services.openfile;

import android.content.Context;
import android.os.AsyncTask;

import com.pelvaro.common.async.callback.CallbackAdapter;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.common.async.callback.ResultListener;
import com.pelvaro.sharefile.api.models.SFFile;
import com.pelvaro.sharefile.api.models.SFItem;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse.ZipFolderViewModel;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.file.RemoteFileViewModel;
import com.bradarex.mvvm.file.TempFileForEditing;
import com.bradarex.mvvm.item.ItemViewModelFactory;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.services.TempFileRequester;

public class OpenFileService implements TempFileRequester
{
    private final Context context;

    public OpenFileService( Context context )
    {
        this.context = context;
    }



    @Override
    public void requestFile( final FileViewContract file, final int filtersMask, final ResultCallback<TempFileForEditing> callback )
    {

        Boolean isConnected = ViewModels.getConnectionState().getObservable().getValue();
        if ( !isConnected )
        {

            downloadForEditing( file, filtersMask, callback );

        }
        else
        {

            // CallbackAdapter is built on the caller's callback, and convert receives the item
            // that was fetched.
            ServiceLocator2.getCloudService().fetchItem( file, new CallbackAdapter<SFItem,TempFileForEditing> ( callback ){
                @Override
                protected void convert( SFItem cloudFile, ResultListener<TempFileForEditing> sink)
                {
                    // A folder or any other non-file item is reported to callback with error code
                    // 0, and nothing is opened.
                    if ( !( cloudFile instanceof SFFile ) )
                    {
                        callback.onError( 0, "Unexpected result", null );
                    }
                    else
                    {
                        // The fresh item keeps the local file's parent, so only the server's id
                        // and hash differ in the comparison that follows.
                        FileViewContract remoteFile = (FileViewContract) ItemViewModelFactory.create( file.getParent(), cloudFile );
                        openIfUnchanged( file, remoteFile, filtersMask, callback );
                    }
                }
            } );

        }
    }



    @Override
    public void requestFile( final RemoteFileViewModel remoteFile, final int filtersMask, final ResultCallback<TempFileForEditing> callback )
    {

        downloadRemoteFile( remoteFile, filtersMask, callback );
    }

    @Override
    public void requestFile( final ZipFolderViewModel zipFolderViewModel, int filesMask, ResultCallback<TempFileForEditing> callback )
    {
        downloadZipFile( zipFolderViewModel, filesMask, callback );

    }



    /**
     * Compares two strings and treats nulls as values: (null, null) gives false, (null, "x") and
     * ("x", null) give true, and ("x", "x") gives false.
     */
    protected boolean isDifferent( String a, String b )
    {
        if ( a == null )
        {
            return b != null;
        }

        if ( b == null )
        {
            return true;
        }

        return !( a.equals( b ) );
    }

    /**
     * The file counts as unchanged only when both ids match and the hashes match, where two null
     * hashes count as matching.
     */
    protected void openIfUnchanged( FileViewContract file, FileViewContract remoteFile, int filesMask, ResultCallback<TempFileForEditing> callback )
    {
        Log2.verbose( "OpenFileService", "Id: " + remoteFile.getId() );
        Log2.verbose( "OpenFileService", "StreamId: " + remoteFile.getStreamId() );
        Log2.verbose( "OpenFileService", "Hash: " + remoteFile.getHash() );

        if ( ( file.getId().equals( remoteFile.getId() ) ) && ( !isDifferent( file.getHash(), remoteFile.getHash() ) ) )
        {
            // Unchanged but not cached: the file is downloaded, with the local view model passed
            // as both the original and the updated version.
            if ( !ServiceLocator2.getFileCacheService().hasLocalFile( file ) )
            {
                Log2.debug( "OpenFileService", "No local file so nothing to do" );
                downloadUpdated( file, file, filesMask, callback );
            }
            else
            {
                // Unchanged and cached: the existing local copy is prepared for editing without a
                // download.
                downloadForEditing( file, filesMask, callback );
            }

        }
        else
        {
            Log2.debug( "OpenFileService", "File has been modified!" );
            Log2.verbose( "OpenFileService", "Original/Id: " + file.getId() );
            Log2.verbose( "OpenFileService", "Original/StreamId: " + file.getStreamId() );
            Log2.verbose( "OpenFileService", "Original/Hash: " + file.getHash() );

            // A failed delete of the stale cached copy is only logged, and the download of the new
            // version still goes ahead.
            if ( !ServiceLocator2.getFileCacheService().deleteLocalFile( file ) )
            {
                Log2.errorWithThrowable( "OpenFileService", new Exception( "Failed to delete local (outdated) file" ) );
            }

            Log2.debug( "OpenFileService", "Try to download file (after updating it)" );

            // The original is passed next to the new version so the cache service can relate the
            // download to the local item.
            downloadUpdated( file, remoteFile, filesMask, callback );
        }
    }

    protected void downloadForEditing( FileViewContract fileToEdit, int filtersMask, ResultCallback<TempFileForEditing> callback )
    {
        ServiceLocator2.getFileCacheService().prepareForEditing( fileToEdit, filtersMask, callback );
    }

    protected void downloadUpdated( FileViewContract original, FileViewContract updatedVersion, int filtersMask, ResultCallback<TempFileForEditing> callback )
    {
        ServiceLocator2.getFileCacheService().downloadForEditing( original, updatedVersion, filtersMask, callback );
    }

    protected void downloadRemoteFile( RemoteFileViewModel remoteFileVM, int filtersMask, ResultCallback<TempFileForEditing> callback )
    {
        ServiceLocator2.getFileCacheService().openForEditing( remoteFileVM, filtersMask, callback );
    }

    protected void downloadZipFile( ZipFolderViewModel fileToEdit, int filtersMask, ResultCallback<TempFileForEditing> callback )
    {
        ServiceLocator2.getFileCacheService().openZipForEditing( fileToEdit, filtersMask, callback );
    }

    /**
     * Builds the temporary copy from localPath on AsyncTask's thread pool, so it can run in
     * parallel with other tasks rather than waiting in the default serial queue. onPostExecute
     * runs on the main thread, so callback is called there. A null result is reported through
     * onError together with the task's exception field.
     */
    protected void createTempFile( FileViewContract file, String localPath, int filtersMask, final ResultCallback<TempFileForEditing> callback )
    {
            new CreateTempFileAsyncTask( file, localPath, filtersMask ) {
            @Override
            protected void onPostExecute(TempFileForEditing tempFile ) {
                onTempFileCreated (tempFile);
            }

            protected void onTempFileCreated( TempFileForEditing tempFile ) {
                if ( tempFile == null ) {
                    callback.onError( 0, "Failed to create temp file", exception );
                }
                else {
                    Log2.debug( TAG, "Successfully created temporary copy of the file" );
                    callback.onSuccess( tempFile );
                }
            };
        }.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
    }


    private final static String TAG = "OpenFileService";
}
