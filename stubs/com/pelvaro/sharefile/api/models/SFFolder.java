// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "Folder" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class SFFolder extends SFItem {

    @SerializedName("Children")
    private ArrayList<SFItem> children;

    public ArrayList<SFItem> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<SFItem> value) {
        this.children = value;
    }

    @SerializedName("FileCount")
    private Integer fileCount;

    public Integer getFileCount() {
        return fileCount;
    }

    public void setFileCount(Integer value) {
        this.fileCount = value;
    }

    @SerializedName("Redirection")
    private SFRedirection redirection;

    public SFRedirection getRedirection() {
        return redirection;
    }

    public void setRedirection(SFRedirection value) {
        this.redirection = value;
    }

}
