// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "AccessControl" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;

public class SFAccessControl extends SFODataObject {

    @SerializedName("CanDelete")
    private Boolean canDelete;

    public Boolean getCanDelete() {
        return canDelete;
    }

    public void setCanDelete(Boolean value) {
        this.canDelete = value;
    }

    @SerializedName("CanDownload")
    private Boolean canDownload;

    public Boolean getCanDownload() {
        return canDownload;
    }

    public void setCanDownload(Boolean value) {
        this.canDownload = value;
    }

    @SerializedName("CanUpload")
    private Boolean canUpload;

    public Boolean getCanUpload() {
        return canUpload;
    }

    public void setCanUpload(Boolean value) {
        this.canUpload = value;
    }

    @SerializedName("CanView")
    private Boolean canView;

    public Boolean getCanView() {
        return canView;
    }

    public void setCanView(Boolean value) {
        this.canView = value;
    }

    @SerializedName("CanManagePermissions")
    private Boolean canManagePermissions;

    public Boolean getCanManagePermissions() {
        return canManagePermissions;
    }

    public void setCanManagePermissions(Boolean value) {
        this.canManagePermissions = value;
    }

    @SerializedName("IsOwner")
    private Boolean isOwner;

    public Boolean getIsOwner() {
        return isOwner;
    }

    public void setIsOwner(Boolean value) {
        this.isOwner = value;
    }

    @SerializedName("NotifyOnDownload")
    private Boolean notifyOnDownload;

    public Boolean getNotifyOnDownload() {
        return notifyOnDownload;
    }

    public void setNotifyOnDownload(Boolean value) {
        this.notifyOnDownload = value;
    }

    @SerializedName("NotifyOnUpload")
    private Boolean notifyOnUpload;

    public Boolean getNotifyOnUpload() {
        return notifyOnUpload;
    }

    public void setNotifyOnUpload(Boolean value) {
        this.notifyOnUpload = value;
    }

    @SerializedName("Principal")
    private SFPrincipal principal;

    public SFPrincipal getPrincipal() {
        return principal;
    }

    public void setPrincipal(SFPrincipal value) {
        this.principal = value;
    }

}
