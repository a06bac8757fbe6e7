// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "SearchResult" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;
import java.net.URI;
import java.util.Date;

public class SFSearchResult extends SFODataObject {

    @SerializedName("CreationDate")
    private Date creationDate;

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date value) {
        this.creationDate = value;
    }

    @SerializedName("CreatorFirstName")
    private String creatorFirstName;

    public String getCreatorFirstName() {
        return creatorFirstName;
    }

    public void setCreatorFirstName(String value) {
        this.creatorFirstName = value;
    }

    @SerializedName("CreatorLastName")
    private String creatorLastName;

    public String getCreatorLastName() {
        return creatorLastName;
    }

    public void setCreatorLastName(String value) {
        this.creatorLastName = value;
    }

    @SerializedName("CreatorName")
    private String creatorName;

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String value) {
        this.creatorName = value;
    }

    @SerializedName("Details")
    private String details;

    public String getDetails() {
        return details;
    }

    public void setDetails(String value) {
        this.details = value;
    }

    @SerializedName("DisplayName")
    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    @SerializedName("FileName")
    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    @SerializedName("ItemID")
    private String itemID;

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String value) {
        this.itemID = value;
    }

    @SerializedName("ItemType")
    private String itemType;

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String value) {
        this.itemType = value;
    }

    @SerializedName("ParentID")
    private String parentID;

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String value) {
        this.parentID = value;
    }

    @SerializedName("ParentSemanticPath")
    private String parentSemanticPath;

    public String getParentSemanticPath() {
        return parentSemanticPath;
    }

    public void setParentSemanticPath(String value) {
        this.parentSemanticPath = value;
    }

    @SerializedName("Size")
    private Long size;

    public Long getSize() {
        return size;
    }

    public void setSize(Long value) {
        this.size = value;
    }

    @SerializedName("StreamID")
    private String streamID;

    public String getStreamID() {
        return streamID;
    }

    public void setStreamID(String value) {
        this.streamID = value;
    }

    @SerializedName("MetadataUrl")
    private URI metadataUrl;

    public URI getMetadataUrl() {
        return metadataUrl;
    }

    public void setMetadataUrl(URI value) {
        this.metadataUrl = value;
    }

    @SerializedName("Path")
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        this.path = value;
    }

}
