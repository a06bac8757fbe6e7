// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the requests on this device (remote-wipe status and report).
package com.pelvaro.sharefile.api;

import com.pelvaro.sharefile.api.i.i;
import com.pelvaro.sharefile.api.models.SFDeviceStatus;
import com.pelvaro.sharefile.api.models.SFDeviceWipeReport;
import com.pelvaro.sharefile.api.models.SFODataObject;

import java.net.URI;

public class DevicesEntity extends Entity {
    DevicesEntity(b_2 client) {
        super(client, "Devices");
    }

    /** GET the wipe status of the device (users to wipe, locked users). */
    public i<SFDeviceStatus> a(URI device, boolean singlePlane) {
        return this.<SFDeviceStatus>on(device, "Status", SFDeviceStatus.class).param("singlePlane", singlePlane);
    }

    /** POST the report of a finished wipe. */
    public i<SFODataObject> a(URI device, SFDeviceWipeReport report, boolean singlePlane) {
        return this.<SFODataObject>on(device, "WipeDone", SFODataObject.class).h("POST").body(report)
                .param("singlePlane", singlePlane);
    }
}
