package com.bradarex.mvvm.services;

import android.net.Uri;

import com.bradarex.mvvm.localfile.LocalFileInfo;

import java.io.File;

/**
 * Converts between files and Uris; the one-argument getUri takes no account id.
 */
public interface UriFileService {
    Uri createShareUri(File file, String accountId);
    Uri getUri(File file);
    File getFile(Uri uri);
    String getAuthority();
    boolean delete(Uri uri);
    String getMimeType(Uri contentUri);
    LocalFileInfo getFileInfo(Uri contentUri);

    default LocalFileInfo getLocalFileInfo(Uri contentUri) {
        return getFileInfo(contentUri);
    }
}
