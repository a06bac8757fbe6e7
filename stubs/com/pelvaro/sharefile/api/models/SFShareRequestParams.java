// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "ShareRequestParams" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;

public class SFShareRequestParams extends SFODataObject {

    @SerializedName("FolderId")
    private String folderId;

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String value) {
        this.folderId = value;
    }

    @SerializedName("Emails")
    private String emails;

    public String getEmails() {
        return emails;
    }

    public void setEmails(String value) {
        this.emails = value;
    }

    @SerializedName("Subject")
    private String subject;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String value) {
        this.subject = value;
    }

    @SerializedName("Body")
    private String body;

    public String getBody() {
        return body;
    }

    public void setBody(String value) {
        this.body = value;
    }

    @SerializedName("CcSender")
    private Boolean ccSender;

    public Boolean getCcSender() {
        return ccSender;
    }

    public void setCcSender(Boolean value) {
        this.ccSender = value;
    }

    @SerializedName("RequireLogin")
    private Boolean requireLogin;

    public Boolean getRequireLogin() {
        return requireLogin;
    }

    public void setRequireLogin(Boolean value) {
        this.requireLogin = value;
    }

    @SerializedName("NotifyOnUpload")
    private Boolean notifyOnUpload;

    public Boolean getNotifyOnUpload() {
        return notifyOnUpload;
    }

    public void setNotifyOnUpload(Boolean value) {
        this.notifyOnUpload = value;
    }

    @SerializedName("ExpirationDays")
    private Integer expirationDays;

    public Integer getExpirationDays() {
        return expirationDays;
    }

    public void setExpirationDays(Integer value) {
        this.expirationDays = value;
    }

}
