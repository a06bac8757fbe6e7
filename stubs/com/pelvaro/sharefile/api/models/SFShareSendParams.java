// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "ShareSendParams" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class SFShareSendParams extends SFShareParams {

    @SerializedName("Items")
    private ArrayList<String> items;

    public ArrayList<String> getItems() {
        return items;
    }

    public void setItems(ArrayList<String> value) {
        this.items = value;
    }

    @SerializedName("NotifyOnDownload")
    private Boolean notifyOnDownload;

    public Boolean getNotifyOnDownload() {
        return notifyOnDownload;
    }

    public void setNotifyOnDownload(Boolean value) {
        this.notifyOnDownload = value;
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
