package com.bradarex.mvvm.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.bradarex.core.log.Log2;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class ExternalUriUtils {

    /**
     * True only for the scheme "local", ignoring case. Empty, null or unparseable input gives
     * false.
     */
    public static boolean isLocalUri(String encodedUri) {
        boolean isLocal = false;
    
        if (!TextUtils.isEmpty(encodedUri)) {
            try {
                URI thisUri = new URI(encodedUri);
                String scheme = thisUri.getScheme();
                if ("local".equalsIgnoreCase(scheme)) {
                   isLocal = true; 
                }
            } catch (URISyntaxException e) {
            }
        }
        return isLocal;
    }

    /**
     * To prevent external access to private data, reject any Uri that is not of types "file", "android.resource" or "content"
     * Access to files must not point into the app's data directory.
     *
     * @param uri tested
     * @param context app context
     * @return true if this uri is rejected
     */
    public static boolean isRejectedUri(Uri uri, Context context) {

        // file and android.resource URIs pass only after the path check. content always passes.
        // Any other scheme, including none, is rejected.
        final String scheme = uri.getScheme();
        if ("file".equals(scheme)||"android.resource".equals(scheme)) {
            // Reject paths that use ../ or point into the app's data directory.
            final String path = uri.getPath();
            String canonicalPath;
            String internalDir;
            try {
                // Both paths are resolved to their canonical form, so aliases, symlinks and
                // doubled slashes lead to the same directory.
                canonicalPath = new File(path).getCanonicalPath() + "/";
                // The trailing "/" keeps a sibling directory whose name starts with the data dir name
                // from matching.
                internalDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath() + "/";
            } catch (IOException e) {
                Log2.errorWithThrowable("WorxEditUtils", new Exception("Rejecting path: " + path, e));
                return true;
            }
            // The prefix test ignores case. Any "/.." substring is rejected, so a name like
            // "/a/..b" is rejected too.
            if (path.contains("/..") || canonicalPath.toLowerCase().startsWith(internalDir.toLowerCase())) {
                Log2.errorWithThrowable("WorxEditUtils", new Exception("Rejecting path: " + path));
                return true;
            }
        } else if (!"content".equals(scheme)) {
            Log2.errorWithThrowable("WorxEditUtils", new Exception("Reject external access to scheme: " + scheme));
            return true;
        }
        Log2.debug("WorxEditUtils", "Not rejecting file");
        return false;
    }

    public static void showErrorAndFinish(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        activity.finish();
    }

}
