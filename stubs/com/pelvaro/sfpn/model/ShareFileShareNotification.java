// Stand-in for com.pelvaro.sfpn.model.ShareFileShareNotification, a model of the push-notification service's
// client library (outside this app, not served by any registry): a Gson model of a notification about a
// share; only the members the app uses.
package com.pelvaro.sfpn.model;

import com.google.gson.annotations.SerializedName;

public class ShareFileShareNotification extends ShareFileNotification {
    @SerializedName("ShareId")
    private String shareId;

    public String getShareId() {
        return shareId;
    }
}
