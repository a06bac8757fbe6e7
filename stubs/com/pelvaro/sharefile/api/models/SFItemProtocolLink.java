// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "ItemProtocolLink" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;

public class SFItemProtocolLink extends SFODataObject {

    @SerializedName("Link")
    private String link;

    public String getLink() {
        return link;
    }

    public void setLink(String value) {
        this.link = value;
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
