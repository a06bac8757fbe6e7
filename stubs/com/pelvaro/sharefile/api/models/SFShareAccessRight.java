// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "ShareAccessRight" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;
import com.pelvaro.sharefile.api.e.b_2;

public class SFShareAccessRight extends SFODataObject {

    @SerializedName("AccessRightType")
    private b_2<SFShareAccessRightType> accessRightType;

    public b_2<SFShareAccessRightType> getAccessRightType() {
        return accessRightType;
    }

    public void setAccessRightType(b_2<SFShareAccessRightType> value) {
        this.accessRightType = value;
    }

    @SerializedName("DisplayText")
    private String displayText;

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String value) {
        this.displayText = value;
    }

}
