// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "Device" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;

public class SFDevice extends SFODataObject {

    @SerializedName("ToolRaw")
    private String toolRaw;

    public String getToolRaw() {
        return toolRaw;
    }

    public void setToolRaw(String value) {
        this.toolRaw = value;
    }

    @SerializedName("ToolVersion")
    private String toolVersion;

    public String getToolVersion() {
        return toolVersion;
    }

    public void setToolVersion(String value) {
        this.toolVersion = value;
    }

}
