// Stand-in for com.pelvaro.sfpn.model.RequestedFileUploaded, a model of the push-notification service's
// client library (outside this app, not served by any registry): a Gson model of the notification that a file
// was uploaded to a request share; only the members the app uses.
package com.pelvaro.sfpn.model;

import com.google.gson.annotations.SerializedName;

public class RequestedFileUploaded extends ShareFileShareNotification {
    @SerializedName("AliasId")
    private String aliasId;

    @SerializedName("FileId")
    private String fileId;

    @SerializedName("UploadedById")
    private String uploadedById;

    public String getAliasId() {
        return aliasId;
    }

    public String getFileId() {
        return fileId;
    }

    public String getUploadedById() {
        return uploadedById;
    }
}
