// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "Share" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;
import com.pelvaro.sharefile.api.e.b_2;
import java.net.URI;
import java.util.ArrayList;

public class SFShare extends SFODataObject {

    @SerializedName("AliasID")
    private String aliasID;

    public String getAliasID() {
        return aliasID;
    }

    public void setAliasID(String value) {
        this.aliasID = value;
    }

    @SerializedName("Creator")
    private SFUser creator;

    public SFUser getCreator() {
        return creator;
    }

    public void setCreator(SFUser value) {
        this.creator = value;
    }

    @SerializedName("HasSentMessage")
    private Boolean hasSentMessage;

    public Boolean getHasSentMessage() {
        return hasSentMessage;
    }

    public void setHasSentMessage(Boolean value) {
        this.hasSentMessage = value;
    }

    @SerializedName("IsViewOnly")
    private Boolean isViewOnly;

    public Boolean getIsViewOnly() {
        return isViewOnly;
    }

    public void setIsViewOnly(Boolean value) {
        this.isViewOnly = value;
    }

    @SerializedName("Items")
    private ArrayList<SFItem> items;

    public ArrayList<SFItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<SFItem> value) {
        this.items = value;
    }

    @SerializedName("Parent")
    private SFItem parent;

    public SFItem getParent() {
        return parent;
    }

    public void setParent(SFItem value) {
        this.parent = value;
    }

    @SerializedName("RequireUserInfo")
    private Boolean requireUserInfo;

    public Boolean getRequireUserInfo() {
        return requireUserInfo;
    }

    public void setRequireUserInfo(Boolean value) {
        this.requireUserInfo = value;
    }

    @SerializedName("SentMessageTitle")
    private String sentMessageTitle;

    public String getSentMessageTitle() {
        return sentMessageTitle;
    }

    public void setSentMessageTitle(String value) {
        this.sentMessageTitle = value;
    }

    @SerializedName("ShareAccessRight")
    private SFShareAccessRight shareAccessRight;

    public SFShareAccessRight getShareAccessRight() {
        return shareAccessRight;
    }

    public void setShareAccessRight(SFShareAccessRight value) {
        this.shareAccessRight = value;
    }

    @SerializedName("Uri")
    private URI uri;

    public URI getUri() {
        return uri;
    }

    public void setUri(URI value) {
        this.uri = value;
    }

    @SerializedName("User")
    private SFUser user;

    public SFUser getUser() {
        return user;
    }

    public void setUser(SFUser value) {
        this.user = value;
    }

    @SerializedName("MaxDownloads")
    private Integer maxDownloads;

    public Integer getMaxDownloads() {
        return maxDownloads;
    }

    public void setMaxDownloads(Integer value) {
        this.maxDownloads = value;
    }

    @SerializedName("ShareType")
    private b_2<SFShareType> shareType;

    public b_2<SFShareType> getShareType() {
        return shareType;
    }

    public void setShareType(b_2<SFShareType> value) {
        this.shareType = value;
    }

}
