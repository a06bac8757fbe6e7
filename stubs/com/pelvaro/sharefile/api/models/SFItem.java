// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "Item" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;

public class SFItem extends SFODataObject {

    @SerializedName("Name")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    @SerializedName("FileName")
    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    @SerializedName("Description")
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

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

    @SerializedName("CreatorNameShort")
    private String creatorNameShort;

    public String getCreatorNameShort() {
        return creatorNameShort;
    }

    public void setCreatorNameShort(String value) {
        this.creatorNameShort = value;
    }

    @SerializedName("Favorite")
    private SFFavorite favorite;

    public SFFavorite getFavorite() {
        return favorite;
    }

    public void setFavorite(SFFavorite value) {
        this.favorite = value;
    }

    @SerializedName("FileSizeBytes")
    private Long fileSizeBytes;

    public Long getFileSizeBytes() {
        return fileSizeBytes;
    }

    public void setFileSizeBytes(Long value) {
        this.fileSizeBytes = value;
    }

    @SerializedName("IsHidden")
    private Boolean isHidden;

    public Boolean getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(Boolean value) {
        this.isHidden = value;
    }

    @SerializedName("Metadata")
    private ArrayList<SFMetadata> metadata;

    public ArrayList<SFMetadata> getMetadata() {
        return metadata;
    }

    public void setMetadata(ArrayList<SFMetadata> value) {
        this.metadata = value;
    }

    @SerializedName("MetadataUrl")
    private URI metadataUrl;

    public URI getMetadataUrl() {
        return metadataUrl;
    }

    public void setMetadataUrl(URI value) {
        this.metadataUrl = value;
    }

    @SerializedName("Parent")
    private SFItem parent;

    public SFItem getParent() {
        return parent;
    }

    public void setParent(SFItem value) {
        this.parent = value;
    }

    /** The API URL of the parent folder the item was read with. */
    public URI getParentUri() {
        return parent.geturl();
    }

    @SerializedName("Path")
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        this.path = value;
    }

    @SerializedName("ProgenyEditDate")
    private Date progenyEditDate;

    public Date getProgenyEditDate() {
        return progenyEditDate;
    }

    public void setProgenyEditDate(Date value) {
        this.progenyEditDate = value;
    }

    @SerializedName("StreamID")
    private String streamID;

    public String getStreamID() {
        return streamID;
    }

    public void setStreamID(String value) {
        this.streamID = value;
    }

    @SerializedName("Zone")
    private SFZone zone;

    public SFZone getZone() {
        return zone;
    }

    public void setZone(SFZone value) {
        this.zone = value;
    }

    @SerializedName("Info")
    private SFItemInfo info;

    public SFItemInfo getInfo() {
        return info;
    }

    public void setInfo(SFItemInfo value) {
        this.info = value;
    }

    @SerializedName("Hash")
    private String hash;

    public String getHash() {
        return hash;
    }

    public void setHash(String value) {
        this.hash = value;
    }

}
