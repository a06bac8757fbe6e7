/*
 * Reads and writes a device id string kept in the "device_info" shared preferences under
 * "deviceid", through one instance holding the application. init, reached from AppBootstrap.init,
 * must run before getInstance, which throws otherwise; a second init replaces the instance.
 */
package com.bradarex.mobile;

import android.app.Application;
import android.content.Context;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.fileactions.AppUtils;

public class DeviceIdStore{
    private final Application application;
    public static DeviceIdStore instance;
    public static void init(Application application){
        instance = new DeviceIdStore(application);
    }
    private DeviceIdStore(Application application) {
        this.application = application;
    }

    public static DeviceIdStore getInstance(){
        if(instance == null){
            throw new RuntimeException("call DeviceIdOnSDcard(app)");
        }
        return instance;
    }
    public String getDeviceId() {
        // Returns null when no id has been stored yet.
        String deviceId = application.getSharedPreferences("device_info",Context.MODE_MULTI_PROCESS).getString("deviceid",null);
        Log2.debug("DeviceID", "DeviceID = " + deviceId);

        return deviceId;
    }

    public boolean setDeviceId(String deviceId) {

        Log2.debug("DeviceID", "setDeviceID");
        boolean writeSuccess;
        // An id that AppUtils.isBlank rejects is not written. Otherwise the trimmed value is
        // stored, so " ab12 " is saved as "ab12", and commit writes synchronously and returns the
        // result.
        if (!AppUtils.isBlank(deviceId)) {
            writeSuccess = application.getSharedPreferences("device_info",Context.MODE_MULTI_PROCESS).edit().putString("deviceid", deviceId.trim()).commit();

        }
        else {
            Log2.errorWithThrowable("DeviceID",new Exception("Got NULL for setDeviceID. This might affect remote wipe."));
            writeSuccess = false;
        }

        return writeSuccess;
    }
}
