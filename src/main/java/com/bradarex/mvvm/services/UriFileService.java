package com.bradarex.mvvm.services;

import android.net.Uri;

import com.bradarex.mvvm.localfile.LocalFileInfo;

import java.io.File;

/**
 * Converts between files and Uris; the one-argument toUri takes no authority.
 */
public interface UriFileService {
    Uri toUri(File file, String authority);
    Uri toUri(File file);
    File toFile(Uri uri);
    String getAuthority();
    boolean isContentUri(Uri uri);
    String getFileName(Uri contentUri);
    LocalFileInfo getFileInfo(Uri contentUri);
}
