// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "DeviceUser" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;

public class SFDeviceUser extends SFODataObject {

    @SerializedName("Device")
    private SFDevice device;

    public SFDevice getDevice() {
        return device;
    }

    public void setDevice(SFDevice value) {
        this.device = value;
    }

    @SerializedName("FriendlyName")
    private String friendlyName;

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String value) {
        this.friendlyName = value;
    }

}
