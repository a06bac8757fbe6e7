// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "MobileSecuritySettings" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;
import com.pelvaro.sharefile.api.e.b_2;

public class SFMobileSecuritySettings extends SFODataObject {

    @SerializedName("EnableAutoLogin")
    private Boolean enableAutoLogin;

    public Boolean getEnableAutoLogin() {
        return enableAutoLogin;
    }

    public void setEnableAutoLogin(Boolean value) {
        this.enableAutoLogin = value;
    }

    @SerializedName("EnableOfflineCache")
    private Boolean enableOfflineCache;

    public Boolean getEnableOfflineCache() {
        return enableOfflineCache;
    }

    public void setEnableOfflineCache(Boolean value) {
        this.enableOfflineCache = value;
    }

    @SerializedName("EnableOpenExternal")
    private Boolean enableOpenExternal;

    public Boolean getEnableOpenExternal() {
        return enableOpenExternal;
    }

    public void setEnableOpenExternal(Boolean value) {
        this.enableOpenExternal = value;
    }

    @SerializedName("PinLockMaxAttempts")
    private Integer pinLockMaxAttempts;

    public Integer getPinLockMaxAttempts() {
        return pinLockMaxAttempts;
    }

    public void setPinLockMaxAttempts(Integer value) {
        this.pinLockMaxAttempts = value;
    }

    @SerializedName("PinLockType")
    private b_2<SFPinLockType> pinLockType;

    public b_2<SFPinLockType> getPinLockType() {
        return pinLockType;
    }

    public void setPinLockType(b_2<SFPinLockType> value) {
        this.pinLockType = value;
    }

    @SerializedName("PoisonPillInterval")
    private Integer poisonPillInterval;

    public Integer getPoisonPillInterval() {
        return poisonPillInterval;
    }

    public void setPoisonPillInterval(Integer value) {
        this.poisonPillInterval = value;
    }

    @SerializedName("RestrictModifiedDevices")
    private Boolean restrictModifiedDevices;

    public Boolean getRestrictModifiedDevices() {
        return restrictModifiedDevices;
    }

    public void setRestrictModifiedDevices(Boolean value) {
        this.restrictModifiedDevices = value;
    }

}
