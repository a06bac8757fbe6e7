// Stand-in for com.pelvaro.sfpn.model.Registration, a model of the push-notification service's client library
// (outside this app, not served by any registry): a Gson model of a device's registration for push
// notifications; only the members the app uses.
package com.pelvaro.sfpn.model;

import com.google.gson.annotations.SerializedName;

public class Registration extends ODataType {
    @SerializedName("PackageId")
    private String packageId;

    @SerializedName("ApIVersion")
    private String apIVersion;

    @SerializedName("ApplicationVersion")
    private String applicationVersion;

    @SerializedName("Platform")
    private PlatformEnum platform;

    @SerializedName("Token")
    private String token;

    public enum PlatformEnum {
        @SerializedName("Android")
        ANDROID
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setApIVersion(String apIVersion) {
        this.apIVersion = apIVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public void setPlatform(PlatformEnum platform) {
        this.platform = platform;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
