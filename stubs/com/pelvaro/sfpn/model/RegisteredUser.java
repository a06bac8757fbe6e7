// Stand-in for com.pelvaro.sfpn.model.RegisteredUser, a model of the push-notification service's client
// library (outside this app, not served by any registry): a Gson model of a device registration held by the
// service for a user; only the members the app uses.
package com.pelvaro.sfpn.model;

import com.google.gson.annotations.SerializedName;

public class RegisteredUser extends ODataType {
    @SerializedName("UserId")
    private String userId;

    @SerializedName("AccountId")
    private String accountId;

    public String getUserId() {
        return userId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
