// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the client of the device service, which answers without a
// user token (remote wipe).
package com.pelvaro.sharefile.api.j;

import com.pelvaro.sharefile.api.DevicesEntity;

import java.net.URI;

public class b_2 extends com.pelvaro.sharefile.api.b_2 {

    /**
     * The address of the device service used in place of every domain the app names, for a service on
     * this machine ("http://127.0.0.1:8080"), from the system property sharefile.device.host; null, the default,
     * keeps the named domain.
     */
    public static volatile String host = System.getProperty("sharefile.device.host");

    /** subdomain and domain of the service, for example "g" and ".example.com". */
    public b_2(String subdomain, String domain) {
        super(new com.pelvaro.sharefile.api.b.b_2(null, null, null, host != null ? host : domain,
                host != null ? host : domain, subdomain, 0L));
    }

    public DevicesEntity t() {
        return devicesEntity();
    }

    /** The URL of the device with the given id. */
    public URI b(String deviceId) {
        return URI.create(a().f() + "Devices(" + deviceId + ")");
    }
}
