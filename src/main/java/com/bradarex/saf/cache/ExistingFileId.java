/*
 * Document id for an existing file that also carries a snapshot of the file's name, modified date,
 * size and URI. When built from a live file, the snapshot is read from that file. When parsed back
 * from an id string, the item part is read as JSON and no live file is kept. toString writes the
 * snapshot, rather than the item id, into the string, so parse can rebuild the same name, date,
 * size and url from it.
 */
package com.bradarex.saf.cache;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.file.FileViewContract;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Date;

public class ExistingFileId extends SafDocumentId {
    /**
     * Serialized with the keys N, C, S and U; the string constructor reads JSON with these same
     * keys back through fromJson.
     */
    private class FileInfo {
        @SerializedName("N") public String name;
        @SerializedName("C") public Date modified;
        @SerializedName("S") public long size;
        @SerializedName("U") public String url;

        public FileInfo(FileViewContract file) {
            name = file.getName();
            modified = file.getModified();
            size = file.getSize();
            url = file.getUri().toString();
        }

        @Override
        public String toString() {
            return gson().toJson(this);
        }

    }

    /**
     * A single Gson instance is held weakly and reused while it is still reachable; gson() builds
     * a new one once the collector has cleared the reference.
     */
    private static WeakReference<Gson> gsonRef = null;
    private static Gson gson() {
        Gson result = null;
        if (gsonRef != null) {
            result = gsonRef.get();
        }
        if (result == null) {
            result = new Gson();
            gsonRef = new WeakReference<Gson>(result);
        }
        return result;
    }

    private final FileViewContract file;
    private final FileInfo info;

    public ExistingFileId(FileViewContract file) {
        super(file);

        this.file = file;
        this.info = new FileInfo(file);
    }

    public ExistingFileId(String accountId, String itemId) {
        super(DocumentType.EXISTING_FILE, accountId, itemId);

        this.file = null;
        // The item id here is the URL-decoded JSON written by toString; by Gson's rules, any field
        // absent from it keeps its default null or zero.
        this.info = gson().fromJson(itemId, FileInfo.class);
    }

    public String getName() {
        return info.name;
    }

    public String getContentType() {
        String result = null;
        // A parsed id has no live file, so the type is guessed from the name alone; with a live
        // file, the file must also report that it can be opened.
        if ((file == null) || (file.getCanOpen().getValue())) {
            if ((info.name != null) && (!info.name.isEmpty())) {
                try {
                    // The name is URL-encoded before the guess; the result stays null for an empty
                    // name, for an extension the platform does not recognise, or when encoding
                    // fails, and a failure is only logged.
                    String escaped = URLEncoder.encode(info.name, "UTF-8");
                    result = URLConnection.guessContentTypeFromName(escaped);
                } catch (Exception ex) {
                    Log2.errorWithThrowable("SAFDocumentId", ex);
                }
            }
        }

        return result;
    }

    public Date getModified() {
        return this.info.modified;
    }

    public long getSize() {
        return this.info.size;
    }

    public String getUrl() {
        return info.url;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("file").append("://").append(accountId).append("/");
        try {
            builder.append(URLEncoder.encode(info.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log2.errorWithThrowable("SAFDocumentId", e);
            throw new RuntimeException(e);
        }

        return builder.toString();
    }
}
