// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "DeviceLogEntry" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;
import com.pelvaro.sharefile.api.e.b_2;

public class SFDeviceLogEntry extends SFODataObject {

    @SerializedName("AccountID")
    private String accountID;

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String value) {
        this.accountID = value;
    }

    @SerializedName("AdditionalInfo")
    private String additionalInfo;

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String value) {
        this.additionalInfo = value;
    }

    @SerializedName("FileID")
    private String fileID;

    public String getFileID() {
        return fileID;
    }

    public void setFileID(String value) {
        this.fileID = value;
    }

    @SerializedName("FileName")
    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    @SerializedName("Timestamp")
    private Long timestamp;

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long value) {
        this.timestamp = value;
    }

    @SerializedName("UserID")
    private String userID;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String value) {
        this.userID = value;
    }

    @SerializedName("Action")
    private b_2<SFDeviceLogEntryAction> action;

    public b_2<SFDeviceLogEntryAction> getAction() {
        return action;
    }

    public void setAction(b_2<SFDeviceLogEntryAction> value) {
        this.action = value;
    }

}
