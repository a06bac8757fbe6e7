// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "FavoriteFolder" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;

public class SFFavoriteFolder extends SFFavorite {

    @SerializedName("Folder")
    private SFItem folder;

    public SFItem getFolder() {
        return folder;
    }

    public void setFolder(SFItem value) {
        this.folder = value;
    }

}
