// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "ShareSendParams" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class SFShareSendParams extends SFODataObject {

    @SerializedName("Items")
    private ArrayList<String> items;

    public ArrayList<String> getItems() {
        return items;
    }

    public void setItems(ArrayList<String> value) {
        this.items = value;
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

    @SerializedName("NotifyOnDownload")
    private Boolean notifyOnDownload;

    public Boolean getNotifyOnDownload() {
        return notifyOnDownload;
    }

    public void setNotifyOnDownload(Boolean value) {
        this.notifyOnDownload = value;
    }

    @SerializedName("ExpirationDays")
    private Integer expirationDays;

    public Integer getExpirationDays() {
        return expirationDays;
    }

    public void setExpirationDays(Integer value) {
        this.expirationDays = value;
    }

    @SerializedName("MaxDownloads")
    private Integer maxDownloads;

    public Integer getMaxDownloads() {
        return maxDownloads;
    }

    public void setMaxDownloads(Integer value) {
        this.maxDownloads = value;
    }

    @SerializedName("UsesStreamIDs")
    private Boolean usesStreamIDs;

    public Boolean getUsesStreamIDs() {
        return usesStreamIDs;
    }

    public void setUsesStreamIDs(Boolean value) {
        this.usesStreamIDs = value;
    }

    @SerializedName("ShareAccessRight")
    private SFShareAccessRight shareAccessRight;

    public SFShareAccessRight getShareAccessRight() {
        return shareAccessRight;
    }

    public void setShareAccessRight(SFShareAccessRight value) {
        this.shareAccessRight = value;
    }

    @SerializedName("IsViewOnly")
    private Boolean isViewOnly;

    public Boolean getIsViewOnly() {
        return isViewOnly;
    }

    public void setIsViewOnly(Boolean value) {
        this.isViewOnly = value;
    }

}
