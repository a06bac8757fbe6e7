// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "Zone" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;
import com.pelvaro.sharefile.api.e.b_2;
import com.pelvaro.sharefile.api.e.c_2;

public class SFZone extends SFODataObject {

    @SerializedName("Name")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    @SerializedName("ZoneServices")
    private c_2<SFZoneService> zoneServices;

    public c_2<SFZoneService> getZoneServices() {
        return zoneServices;
    }

    public void setZoneServices(c_2<SFZoneService> value) {
        this.zoneServices = value;
    }

    @SerializedName("ZoneType")
    private b_2<SFZoneType> zoneType;

    public b_2<SFZoneType> getZoneType() {
        return zoneType;
    }

    public void setZoneType(b_2<SFZoneType> value) {
        this.zoneType = value;
    }

}
