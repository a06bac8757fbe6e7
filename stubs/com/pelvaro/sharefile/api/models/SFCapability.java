// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "Capability" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;
import com.pelvaro.sharefile.api.e.b_2;
import java.util.ArrayList;

public class SFCapability extends SFODataObject {

    @SerializedName("Name")
    private b_2<SFCapabilityName> name;

    public b_2<SFCapabilityName> getName() {
        return name;
    }

    public void setName(b_2<SFCapabilityName> value) {
        this.name = value;
    }

    @SerializedName("SupportedDataTypes")
    private ArrayList<String> supportedDataTypes;

    public ArrayList<String> getSupportedDataTypes() {
        return supportedDataTypes;
    }

    public void setSupportedDataTypes(ArrayList<String> value) {
        this.supportedDataTypes = value;
    }

}
