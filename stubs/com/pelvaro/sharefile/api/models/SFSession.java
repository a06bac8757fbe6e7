// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "Session" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;

public class SFSession extends SFODataObject {

    @SerializedName("Principal")
    private SFPrincipal principal;

    public SFPrincipal getPrincipal() {
        return principal;
    }

    public void setPrincipal(SFPrincipal value) {
        this.principal = value;
    }

    @SerializedName("DeviceUser")
    private SFDeviceUser deviceUser;

    public SFDeviceUser getDeviceUser() {
        return deviceUser;
    }

    public void setDeviceUser(SFDeviceUser value) {
        this.deviceUser = value;
    }

}
