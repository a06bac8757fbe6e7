// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "StorageCenter" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;

public class SFStorageCenter extends SFODataObject {

    @SerializedName("DefaultExternalUrl")
    private String defaultExternalUrl;

    public String getDefaultExternalUrl() {
        return defaultExternalUrl;
    }

    public void setDefaultExternalUrl(String value) {
        this.defaultExternalUrl = value;
    }

    @SerializedName("ExternalUrl")
    private String externalUrl;

    public String getExternalUrl() {
        return externalUrl;
    }

    public void setExternalUrl(String value) {
        this.externalUrl = value;
    }

}
