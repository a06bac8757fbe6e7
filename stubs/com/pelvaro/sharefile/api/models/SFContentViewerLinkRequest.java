// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "ContentViewerLinkRequest" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;
import com.pelvaro.sharefile.api.e.b_2;

public class SFContentViewerLinkRequest extends SFODataObject {

    @SerializedName("ItemUrl")
    private String itemUrl;

    public String getItemUrl() {
        return itemUrl;
    }

    public void setItemUrl(String value) {
        this.itemUrl = value;
    }

    @SerializedName("Action")
    private b_2<SFFileAction> action;

    public b_2<SFFileAction> getAction() {
        return action;
    }

    public void setAction(b_2<SFFileAction> value) {
        this.action = value;
    }

}
