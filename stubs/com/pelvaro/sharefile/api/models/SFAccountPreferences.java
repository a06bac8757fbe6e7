// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "AccountPreferences" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;

public class SFAccountPreferences extends SFODataObject {

    @SerializedName("AllowDownloadNotificationsWithoutAdmin")
    private Boolean allowDownloadNotificationsWithoutAdmin;

    public Boolean getAllowDownloadNotificationsWithoutAdmin() {
        return allowDownloadNotificationsWithoutAdmin;
    }

    public void setAllowDownloadNotificationsWithoutAdmin(Boolean value) {
        this.allowDownloadNotificationsWithoutAdmin = value;
    }

    @SerializedName("EnableClientSend")
    private Boolean enableClientSend;

    public Boolean getEnableClientSend() {
        return enableClientSend;
    }

    public void setEnableClientSend(Boolean value) {
        this.enableClientSend = value;
    }

    @SerializedName("EnableDocumentApprovalWorkflow")
    private Boolean enableDocumentApprovalWorkflow;

    public Boolean getEnableDocumentApprovalWorkflow() {
        return enableDocumentApprovalWorkflow;
    }

    public void setEnableDocumentApprovalWorkflow(Boolean value) {
        this.enableDocumentApprovalWorkflow = value;
    }

    @SerializedName("EnableEditor")
    private Boolean enableEditor;

    public Boolean getEnableEditor() {
        return enableEditor;
    }

    public void setEnableEditor(Boolean value) {
        this.enableEditor = value;
    }

    @SerializedName("EnableMultipleZones")
    private Boolean enableMultipleZones;

    public Boolean getEnableMultipleZones() {
        return enableMultipleZones;
    }

    public void setEnableMultipleZones(Boolean value) {
        this.enableMultipleZones = value;
    }

    @SerializedName("EnableViewOnly")
    private Boolean enableViewOnly;

    public Boolean getEnableViewOnly() {
        return enableViewOnly;
    }

    public void setEnableViewOnly(Boolean value) {
        this.enableViewOnly = value;
    }

    @SerializedName("IsArchiveAccount")
    private Boolean isArchiveAccount;

    public Boolean getIsArchiveAccount() {
        return isArchiveAccount;
    }

    public void setIsArchiveAccount(Boolean value) {
        this.isArchiveAccount = value;
    }

    @SerializedName("IsFINRA")
    private Boolean isFINRA;

    public Boolean getIsFINRA() {
        return isFINRA;
    }

    public void setIsFINRA(Boolean value) {
        this.isFINRA = value;
    }

    @SerializedName("RequireLoginOnDownload")
    private Boolean requireLoginOnDownload;

    public Boolean getRequireLoginOnDownload() {
        return requireLoginOnDownload;
    }

    public void setRequireLoginOnDownload(Boolean value) {
        this.requireLoginOnDownload = value;
    }

    @SerializedName("RequireLoginOnUpload")
    private Boolean requireLoginOnUpload;

    public Boolean getRequireLoginOnUpload() {
        return requireLoginOnUpload;
    }

    public void setRequireLoginOnUpload(Boolean value) {
        this.requireLoginOnUpload = value;
    }

    @SerializedName("ShareIDMaxExpirationDays")
    private Integer shareIDMaxExpirationDays;

    public Integer getShareIDMaxExpirationDays() {
        return shareIDMaxExpirationDays;
    }

    public void setShareIDMaxExpirationDays(Integer value) {
        this.shareIDMaxExpirationDays = value;
    }

    @SerializedName("ShowDownloadLinkInUploadNotification")
    private Boolean showDownloadLinkInUploadNotification;

    public Boolean getShowDownloadLinkInUploadNotification() {
        return showDownloadLinkInUploadNotification;
    }

    public void setShowDownloadLinkInUploadNotification(Boolean value) {
        this.showDownloadLinkInUploadNotification = value;
    }

}
