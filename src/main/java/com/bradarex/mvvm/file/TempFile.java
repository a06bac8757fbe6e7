/*
 * Parcelable holder for a temporary local file path together with an item name taken from the
 * account model's getId3. The path can be cleared by deleteLocalFile, after which getUri returns
 * null. Subclasses read and reassign localPath directly.
 */
package com.bradarex.mvvm.file;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class TempFile implements Parcelable {

    public static final Creator<TempFile> CREATOR = new Creator<TempFile>() {
        @Override
        public TempFile createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public TempFile[] newArray(int size) {
            return newTempFileArray(size);
        }

        public TempFile fromParcel(Parcel in) {
            return new TempFile(in);
        }

        public TempFile[] newTempFileArray(int size) {
            return new TempFile[size];
        }
    };

    /**
     * itemName comes from the account model, not from localPath.
     */
    public TempFile(AccountModel accountModel, String localPath) {
        this.itemName = accountModel.getId3();
        this.localPath = localPath;
    }

    /**
     * Reads in the same order writeToParcel writes: itemName, then localPath.
     */
    protected TempFile(final Parcel in) {
        this.itemName = in.readString();
        this.localPath = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.itemName);
        dest.writeString(this.localPath);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flags are needed.
        return 0;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    /**
     * Returns true when there is nothing to delete (null path or no file); false only when
     * File.delete fails. The finally clears localPath even if deletion throws, so the object never
     * points at the file afterwards.
     */
    public boolean deleteLocalFile() {
        boolean result = true;
        try {
            if (this.localPath != null) {
                final File localFile = new File(this.localPath);
                if (localFile.exists()) {
                    result = localFile.delete();
                }
            }
        } finally {
            this.localPath = null;
        }

        return result;
    }

    public String getItemName() {
        return this.itemName;
    }

    public Uri getUri() {
        // The URI is built through the shared file provider; it is null once the path has been
        // cleared.
        return this.localPath != null ? ServiceLocator2.getFileProvider().getUri(new File(this.localPath)) : null;
    }

    public OutputStream openOutputStream() throws FileNotFoundException {
        return new FileOutputStream(this.localPath);
    }

    /**
     * Not final because deleteLocalFile and subclasses reassign it.
     */
    protected String localPath = null;
    protected final String itemName;
}
