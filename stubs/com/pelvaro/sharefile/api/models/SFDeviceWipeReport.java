// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "DeviceWipeReport" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class SFDeviceWipeReport extends SFODataObject {

    @SerializedName("Logs")
    private ArrayList<SFDeviceLogEntry> logs;

    public ArrayList<SFDeviceLogEntry> getLogs() {
        return logs;
    }

    public void setLogs(ArrayList<SFDeviceLogEntry> value) {
        this.logs = value;
    }

    @SerializedName("WipeResults")
    private ArrayList<SFDeviceUserWipe> wipeResults;

    public ArrayList<SFDeviceUserWipe> getWipeResults() {
        return wipeResults;
    }

    public void setWipeResults(ArrayList<SFDeviceUserWipe> value) {
        this.wipeResults = value;
    }

}
