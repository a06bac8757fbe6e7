// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "ShareRequestParams" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;

public class SFShareRequestParams extends SFShareParams {

    @SerializedName("FolderId")
    private String folderId;

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String value) {
        this.folderId = value;
    }

    @SerializedName("NotifyOnUpload")
    private Boolean notifyOnUpload;

    public Boolean getNotifyOnUpload() {
        return notifyOnUpload;
    }

    public void setNotifyOnUpload(Boolean value) {
        this.notifyOnUpload = value;
    }

}
