// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "Link" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;
import java.net.URI;

public class SFLink extends SFItem {

    @SerializedName("Uri")
    private URI uri;

    public URI getUri() {
        return uri;
    }

    public void setUri(URI value) {
        this.uri = value;
    }

}
