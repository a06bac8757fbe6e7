// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "ItemInfo" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;

public class SFItemInfo extends SFODataObject {

    @SerializedName("CanAddFolder")
    private Boolean canAddFolder;

    public Boolean getCanAddFolder() {
        return canAddFolder;
    }

    public void setCanAddFolder(Boolean value) {
        this.canAddFolder = value;
    }

    @SerializedName("CanDeleteChildItems")
    private Boolean canDeleteChildItems;

    public Boolean getCanDeleteChildItems() {
        return canDeleteChildItems;
    }

    public void setCanDeleteChildItems(Boolean value) {
        this.canDeleteChildItems = value;
    }

    @SerializedName("CanDeleteCurrentItem")
    private Boolean canDeleteCurrentItem;

    public Boolean getCanDeleteCurrentItem() {
        return canDeleteCurrentItem;
    }

    public void setCanDeleteCurrentItem(Boolean value) {
        this.canDeleteCurrentItem = value;
    }

    @SerializedName("CanDownload")
    private Boolean canDownload;

    public Boolean getCanDownload() {
        return canDownload;
    }

    public void setCanDownload(Boolean value) {
        this.canDownload = value;
    }

    @SerializedName("CanManagePermissions")
    private Boolean canManagePermissions;

    public Boolean getCanManagePermissions() {
        return canManagePermissions;
    }

    public void setCanManagePermissions(Boolean value) {
        this.canManagePermissions = value;
    }

    @SerializedName("CanSend")
    private Boolean canSend;

    public Boolean getCanSend() {
        return canSend;
    }

    public void setCanSend(Boolean value) {
        this.canSend = value;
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

    @SerializedName("IsAStartFolder")
    private Boolean isAStartFolder;

    public Boolean getIsAStartFolder() {
        return isAStartFolder;
    }

    public void setIsAStartFolder(Boolean value) {
        this.isAStartFolder = value;
    }

    /** The id of the item this info belongs to: the info is read at Items(id)/Info and keeps its id. */
    public String getItemId() {
        return getId();
    }
}
