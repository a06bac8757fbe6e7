// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "Account" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;

public class SFAccount extends SFODataObject {

    @SerializedName("CompanyName")
    private String companyName;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String value) {
        this.companyName = value;
    }

    @SerializedName("IsFreeTrial")
    private Boolean isFreeTrial;

    public Boolean getIsFreeTrial() {
        return isFreeTrial;
    }

    public void setIsFreeTrial(Boolean value) {
        this.isFreeTrial = value;
    }

    @SerializedName("MobileSecuritySettings")
    private SFMobileSecuritySettings mobileSecuritySettings;

    public SFMobileSecuritySettings getMobileSecuritySettings() {
        return mobileSecuritySettings;
    }

    public void setMobileSecuritySettings(SFMobileSecuritySettings value) {
        this.mobileSecuritySettings = value;
    }

    @SerializedName("PlanTrack")
    private String planTrack;

    public String getPlanTrack() {
        return planTrack;
    }

    public void setPlanTrack(String value) {
        this.planTrack = value;
    }

    @SerializedName("Preferences")
    private SFAccountPreferences preferences;

    public SFAccountPreferences getPreferences() {
        return preferences;
    }

    public void setPreferences(SFAccountPreferences value) {
        this.preferences = value;
    }

}
