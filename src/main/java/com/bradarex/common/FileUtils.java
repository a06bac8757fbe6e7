package com.bradarex.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.file.MimeTypes;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Static helpers for file names, sizes, temp files and content URIs. sizeFormat is shared and
 * re-patterned on every formatFileSize call.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";
    private static final Pattern arrayIndexPattern = Pattern.compile("(.*)\\[[0-9]+\\]$");

    private static DecimalFormat sizeFormat = new DecimalFormat();
    public static final DateFormat dateTimeFormat =
            DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);

    /**
     * Determines if a file name has no actual name (i.e. file is just an extension
     * with no name, or the name is actually null)
     *
     * @param fileName  The name to test
     * @return true if the file name has no base name
     */
    public static boolean isBlankName(String fileName) {
        // A name whose only dot is its first character counts as blank, so ".gitignore" is true
        // and "name." is false.
        return fileName == null || fileName.isEmpty() || fileName.lastIndexOf('.') == 0;
    }

    /**
     * Gets the extension of a file name, like "png" or "jpg".
     *
     * @param uri the file name or path
     * @return Extension excluding the dot("."), lower-cased; "" if there is no extension.
     */
    public static String getExtension(String uri) {
        String ext = "";
        if (!uri.isEmpty()) {
            int i = uri.lastIndexOf('.');

            if (i >= 0) {
                ext = uri.substring(i + 1).toLowerCase();
                if (ext == null) {
                    ext = "";
                }
            }
        }

        return ext;
    }

    /**
     * Gets the extension of a file name, like "png" or "jpg".
     * @return Extension excluding the dot(".") or null if not present
     */
    public static String getExtensionOrNull(String fileName) {
        String extension = null;
        if (fileName != null && !fileName .isEmpty()) {
            int i = fileName .lastIndexOf('.');
            if (i >= 0 && i != (fileName .length() - 1)) {
                extension = fileName.substring(i + 1).toLowerCase();
            }
        }
        return extension;
    }

    /**
     * Null and any backslash are rejected for every itemType. Type 2 rejects a larger character
     * set, including # ( ) % ~ and &.
     */
    public static boolean isValidFileName(String fileName, int itemType) {

        boolean ret = true;

        if (fileName != null && !fileName.contains("\\")) {
            switch (itemType) {
                case 2:
                    if (fileName.matches(".*?[/:*?<>|#()%~&].*")) // also #, (, ), %, ~ and &
                    {
                        ret = false;
                    }
                    break;
                default:
                    if (fileName.matches(".*?[/\"?:*><|].*")) {
                        ret = false;
                    }
                    break;
            }
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Formats the file size
     *
     * @param byteCnt the size in bytes
     * @return the formatted byte count in KB/MB/GB depending on size
     */
    public static String formatFileSize(long byteCnt) {
        float sizeKB = byteCnt / 1024.0f;
        float sizeMB;
        float sizeGB;

        // Each unit is used only once the value reaches 1024 of the smaller one. For example,
        // 157286400 bytes is 150 MB, which is at least 100 and so uses "#.##".
        if (sizeKB >= 1024.0f) {
            sizeMB = sizeKB / 1024.0f;

            if (sizeMB >= 1024.0f) {
                sizeGB = sizeMB / 1024.0f;

                if (sizeGB < 100.0f) {
                    sizeFormat.applyPattern("###.#");
                } else {
                    sizeFormat.applyPattern("#.##");
                }

                return sizeFormat.format(sizeGB) + " GB";
            } else {
                if (sizeMB < 100.0f) {
                    sizeFormat.applyPattern("###.#");
                } else {
                    sizeFormat.applyPattern("#.##");
                }

                return sizeFormat.format(sizeMB) + " MB";
            }
        } else {

            // The KB threshold is "> 10", while MB and GB switch pattern at "< 100".
            if (sizeKB > 10.00f) {
                sizeFormat.applyPattern("###.#");
            } else {
                sizeFormat.applyPattern("#.##");
            }

            return sizeFormat.format(sizeKB) + " KB";
        }
    }

    /**
     * Method that returns the file name without extension and path
     * @param fileName the file name or path
     * @return the file name without the extension or path (if any)
     */
    public static String getFileNameWithoutExtension(String fileName) {
        String nameWithoutExtension = null;
        if (fileName != null) {
            int lastIndexOfExtensionSeparator = fileName.lastIndexOf('.');

            int lastIndexOfPathSeparator = fileName.lastIndexOf(java.io.File.separatorChar);
            if (lastIndexOfPathSeparator >= 0) {
                // Step past the separator so the result starts at the name. With no separator the
                // result starts at index 0.
                lastIndexOfPathSeparator++;
            } else {
                lastIndexOfPathSeparator = 0;
            }

            int endIndex = (lastIndexOfExtensionSeparator < lastIndexOfPathSeparator) ? fileName.length() : lastIndexOfExtensionSeparator;

            nameWithoutExtension = fileName.substring(lastIndexOfPathSeparator, endIndex);
        }
        return nameWithoutExtension;
    }

    /**
     * Copies file from src to dst.
     *
     * @param src the source file
     * @param dst the destination file
     * @param removeOldFiles Delete the source file afterwards
     * @return Whether the copy operation was successful
     */
    public static boolean copyFile(File src, File dst, boolean removeOldFiles) {
        FileInputStream inputStream = null;

        boolean success = false;
        try {
            inputStream = new FileInputStream(src);
            FileOutputStream outputStream = new FileOutputStream(dst);

            success = copyStream(inputStream, outputStream);

        } catch (IOException e) {
            Log2.errorWithThrowable(TAG, e);
            closeQuietly(inputStream);
            success = false;
        } finally {
            if (removeOldFiles && success) {
                src.delete();
            }
        }
        return success;

    }

    /**
     * Always closes both streams, whether the copy succeeds or fails, so callers must not reuse
     * them. Read errors are logged and reported as false, not thrown.
     */
    public static boolean copyStream(InputStream in, OutputStream out) {
        byte[] buffer = new byte[4096];
        int num;

        try {
            // Copying stops on -1 (end of stream) or a zero-length read.
            while ((num = in.read(buffer)) > 0) {
                out.write(buffer, 0, num);
            }

            return true;
        } catch (IOException e) {
            Log2.errorWithThrowable(TAG, e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log2.errorWithThrowable("", e);
            }
        }
    }

    /**
     * Returns null instead of throwing when the context has no ContentResolver.
     */
    private static InputStream openContentStream(String uriString, Context context) throws FileNotFoundException {

        ContentResolver contentResolver = context.getContentResolver();

        if (contentResolver == null) {
            return null;
        }

        Uri uri = Uri.parse(uriString);
        return contentResolver.openInputStream(uri);
    }

    /**
     * Open an InputStream of the provided String path.
     *
     * @param path the path to a file.
     * @return the InputStream.
     * @throws FileNotFoundException
     */
    public static InputStream openInputStream(String path, Context context) throws FileNotFoundException {
        return hasSupportedScheme(path) ? openContentStream(path, context) : new FileInputStream(path);
    }

    /**
     * Checks if the path has a supported scheme.
     *
     * @param path the path to file
     * @return true if the scheme is file, android.resource or content, false
     * otherwise.
     */
    public static boolean hasSupportedScheme(String path) {

        // Check to make sure scheme is file, android.resource, or content.
        String[] split = path.split("://");
        if (split.length > 1) {
            String scheme = split[0];

            switch (scheme) {
                case ContentResolver.SCHEME_FILE:
                case ContentResolver.SCHEME_ANDROID_RESOURCE:
                case ContentResolver.SCHEME_CONTENT:
                    return true;
            }

        }

        return false;
    }

    private static File getTempDir(Context context) {
        File tempDir = new File(context.getFilesDir(), "temp");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        return tempDir;
    }

    /**
     * Creates an unique temp file under {app internal dir}//temp/..
     * @param extension  - optional; if null just use guessed url extension.
     * @return the temp file path (the file itself is not created)
     */
    public static File createTempFile(Context context, Uri uri, String extension) {

        String uniqueName = generateUuid();

        if (TextUtils.isEmpty(extension)) {
            // An explicit extension takes priority. Only when it is empty is the URI's last path
            // segment used.
            extension = FileUtils.getExtension(uri.getLastPathSegment());
        }

        String dot = ".";
        if (!extension.startsWith(dot)) {
            extension = dot + extension;
        }

        uniqueName += extension;
        File tmpFile = new File(getTempDir(context), uniqueName);
        Log2.debug(TAG, "Creating unique tempfile: " + tmpFile.getAbsolutePath());
        return tmpFile;
    }

    /**
     * Get the real name of the file pointed to by the content URI.
     *
     * @param contentUri
     * @param extension   OPT extension to use if there is none in uri (because sometimes name returned from
     * display field includes the extension and sometimes not).
     *
     * @return - file name at DISPLAY_NAME from the content provider, or a name guessed from the URI
     */
    public static String getFileName(Context context, Uri contentUri, String extension) {
        return getDisplayName(context, contentUri, extension);
    }

    public static String getDisplayName(Context context, Uri contentUri, String extension) {
        String fileName = null;

        Cursor cursor = null;
        try {
            cursor =
                    context.getContentResolver().query(contentUri, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int colIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                // Providers may omit DISPLAY_NAME. A missing column is treated like an empty name.
                fileName = (colIndex != -1) ? cursor.getString(colIndex) : null;
            }
        } catch (Exception e) {
            Log2.errorWithThrowable(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (TextUtils.isEmpty(fileName)) {

            fileName = guessFileName(contentUri, extension);

        } else if (getExtension(fileName).isEmpty()) {
            Log2.debug(TAG, "Got file name from content provider: " + fileName + "  (Still " +
                    "no extension. probable error). Use opt extension: " + extension);

            // The optional extension is appended only when it is non-empty. A provider name
            // without an extension is otherwise returned as is.
            if (extension != null && extension.length() > 0) {
                fileName += "." + extension;
            }
        }

        Log2.debug(TAG, "Use file name = " + fileName);
        return fileName;
    }

    private static String guessFileName(Uri contentUri, String extension) {

        String fileName = contentUri.getLastPathSegment();
        // The extension is appended only when the last path segment has none of its own.
        if (getExtensionOrNull(fileName) == null && !TextUtils.isEmpty(extension)) {
            fileName += "." + extension;
        }

        Log2.debug(TAG, "Best Guess file name = " + fileName + " from URI = " + contentUri.toString());
        return fileName;
    }

    /**
     * These checks go by the file name's MIME type alone, not its contents. Names with no known
     * type give false.
     */
    public static boolean isZipMimeType(String fileName) {
        String mimeType = MimeTypes.getMimeTypeForName(fileName);

        if (mimeType != null) {
            return mimeType.startsWith("application/zip");
        } else {
            return false;
        }
    }

    public static boolean isAudioMimeType(String fileName) {
        String mimeType = MimeTypes.getMimeTypeForName(fileName);

        if (mimeType != null) {
            // Matching is by prefix, so every "audio..." subtype counts. The same applies to
            // "video" below.
            return mimeType.startsWith("audio");
        } else {
            return false;
        }
    }

    public static boolean isMediaMimeType(String fileName) {
        return isVideoMimeType(fileName) || isAudioMimeType(fileName);
    }


    public static boolean isVideoMimeType(String fileName) {
        String mimeType = MimeTypes.getMimeTypeForName(fileName);

        if (mimeType != null) {
            return mimeType.startsWith("video");
        } else {
            return false;
        }
    }

    public static boolean isPlainTextMimeType(String fileName) {
        String mimeType = MimeTypes.getMimeTypeForName(fileName);

        if (mimeType != null) {
            return mimeType.startsWith("text/plain");
        } else {
            return false;
        }
    }

    public static boolean isHtmlMimeType(String fileName) {
        String mimeType = MimeTypes.getMimeTypeForName(fileName);

        if (mimeType != null) {
            return mimeType.startsWith("text/html");
        } else {
            return false;
        }
    }

    public static boolean isPdfMimeType(String fileName) {
        String mimeType = MimeTypes.getMimeTypeForName(fileName);

        if (mimeType != null) {
            return mimeType.startsWith("application/pdf");
        } else {
            return false;
        }
    }

    /**
     * Deletes a temp file.
     * @param discardTempFile - If true doing discard.
     * @param tmpFile  - temp file; can be null
     */
    public static void discardTempFile(boolean discardTempFile, File tmpFile) {
        // With the flag false the file is kept, and only logged. A null or already missing file is
        // silently ignored.
        if (!discardTempFile) {
            Log2.debug(TAG, "Not discarding temp file since user choose save as: " + (tmpFile != null ? tmpFile.getAbsolutePath() : null));

        } else if (tmpFile != null && tmpFile.exists()) {
            Log2.debug(TAG, "Discarding temp file!! " + tmpFile.getAbsolutePath());
            // A failed delete is logged and not thrown, so callers cannot tell it happened.
            if (!tmpFile.delete()) {
                Log2.errorWithThrowable(TAG, new Exception("failed to delete temp file: " + tmpFile.getAbsolutePath()));
            }
        }
    }

    private static String generateUuid() {
        return UUID.randomUUID().toString();
    }
}
