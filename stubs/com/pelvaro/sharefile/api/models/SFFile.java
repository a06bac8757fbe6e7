// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "File" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;

public class SFFile extends SFItem {

    @SerializedName("FileLockInfo")
    private SFFileLock fileLockInfo;

    public SFFileLock getFileLockInfo() {
        return fileLockInfo;
    }

    public void setFileLockInfo(SFFileLock value) {
        this.fileLockInfo = value;
    }

    @SerializedName("LockedBy")
    private SFUser lockedBy;

    public SFUser getLockedBy() {
        return lockedBy;
    }

    public void setLockedBy(SFUser value) {
        this.lockedBy = value;
    }

}
