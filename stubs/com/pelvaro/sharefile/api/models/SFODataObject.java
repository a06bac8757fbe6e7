// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "ODataObject" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;
import java.net.URI;

public class SFODataObject {

    @SerializedName("Id")
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    @SerializedName("url")
    private URI url;

    public URI geturl() {
        return url;
    }

    public void seturl(URI value) {
        this.url = value;
    }

    @SerializedName("odata.type")
    private String odataType;

    @SerializedName("odata.metadata")
    private String odataMetadata;

    @SerializedName("__type")
    private String __type;

    public String get__type() {
        return __type;
    }

    public void set__type(String value) {
        this.__type = value;
    }

}
