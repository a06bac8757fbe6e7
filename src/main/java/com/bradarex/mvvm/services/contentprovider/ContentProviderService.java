/*
 * Maps content Uris to file records in the local store and back again. A Uri's first path segment
 * and last path segment are the two keys passed to the store, and findEntry does that lookup for
 * getFile, getFileInfo, getMimeType and delete. createShareUri goes the other way: it saves a new
 * record for a File and returns that record's content Uri, which getUri fills in with the current
 * account.
 */
package com.bradarex.mvvm.services.contentprovider;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.localfile.LocalFile;
import com.bradarex.mvvm.localfile.LocalFileInfo;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.services.UriFileService;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class ContentProviderService implements UriFileService
{
    private static String TAG = "ContentProviderService";

    /**
     * Throws IllegalArgumentException instead of returning null, both when no record matches and
     * when the stored path cannot be canonicalized; the canonical form resolves symbolic links and
     * "." or ".." segments.
     */
    @Override
    public File getFile(Uri uri )
    {
        LocalFileInfo lfi = findEntry( uri );

        if ( lfi == null )
        {
            throw new IllegalArgumentException( "Unable to find entry for  " + uri);
        }

        File file = new File( lfi.getLocalPath() );

        try
        {
            return file.getCanonicalFile();
        }
        catch (IOException e )
        {
            throw new IllegalArgumentException( "Failed to resolve canonical path for " + file);
        }

    }

    @Override
    public boolean delete( Uri uri )
    {
        // Resolved through the located UriFileService rather than this instance. If that lookup
        // throws, the store record below is never removed.
        File file = ServiceLocator2.getUriFileService().getFile( uri );

        // The record is removed before the file, so it is gone even when File.delete then fails
        // and returns false.
        ServiceLocator2.getLocalStore().deleteLocalFile( getFirstPathSegment( uri), getEntryId(uri) );

        return ( file != null ) ? file.delete() : false;
    }

    @Override
    public LocalFileInfo getFileInfo( Uri uri )
    {
        return findEntry( uri );
    }

    @Override
    public String getAuthority()
    {
        return ServiceLocator2.getResources().getString( R.string.strFileContentProviderAuthority );
    }

    @Override
    public Uri getUri( File file )
    {
        String accountId = ViewModels.getAccountManager().getObservable().getValue().getAccountId();
        return createShareUri( file, accountId );

    }

    @Override
    public Uri createShareUri( File file, String accountId )
    {
        // The record is saved before its content Uri is read, so the Uri can be resolved by
        // findEntry.
        LocalFileInfo entry = new LocalFile( accountId, file.getName(), file.getPath() );
        // Stored in the account's table, which findEntry reads by the Uri's first segment.
        entry.getData().accountId = accountId;

        ServiceLocator2.getLocalStore().saveFileRecord( entry.getData() );
        Uri contentUri = entry.getContentUri();
        return contentUri;
    }

    @Override
    public String getMimeType( Uri uri )
    {
        LocalFileInfo entry = findEntry( uri );
        if ( entry != null )
        {
            String name = entry.getName();
            // Only the text after the last dot counts: "archive.tar.GZ" gives "gz". A name with no
            // dot, or no record at all, yields null.
            int dot = ( name != null ) ? name.lastIndexOf( '.' ) : -1;
            return ( dot >= 0 ) ? MimeTypeMap.getSingleton().getMimeTypeFromExtension( name.substring( dot + 1 ).toLowerCase( Locale.ROOT ) ) : null;
        }
        return null;
    }

    private LocalFileInfo findEntry( Uri uri )
    {
        return ServiceLocator2.getLocalStore().getLocalFile( getFirstPathSegment( uri ), getEntryId( uri ), false );
    }
    private String getEntryId( Uri uri )
    {
        return uri.getLastPathSegment();
    }

    private String getFirstPathSegment( Uri uri)
    {
        // Throws IndexOutOfBoundsException for a Uri with no path segments.
        return uri.getPathSegments().get( 0 );
    }


}
