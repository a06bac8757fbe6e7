package com.bradarex.mvvm.services;

import android.net.Uri;

import com.bradarex.mvvm.localfile.LocalFileInfo;

import java.io.File;

/**
 * Converts between files and Uris; the one-argument getUri takes no account id.
 */
public interface UriFileService {
    Uri getUri(File file, String accountId);
    Uri getUri(File file);
    File getFileFromUri(Uri uri);
    String getAuthority();
    boolean deleteUri(Uri uri);
    String getDisplayName(Uri contentUri);
    LocalFileInfo getLocalFileInfo(Uri contentUri);
}
