// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "SymbolicLink" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;
import java.net.URI;

public class SFSymbolicLink extends SFFolder {

    @SerializedName("Link")
    private URI link;

    public URI getLink() {
        return link;
    }

    public void setLink(URI value) {
        this.link = value;
    }

}
