// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "Metadata" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;

public class SFMetadata extends SFODataObject {

    @SerializedName("Name")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    @SerializedName("Value")
    private String feed;

    public String getValue() {
        return feed;
    }

    public void setValue(String value) {
        this.feed = value;
    }

}
