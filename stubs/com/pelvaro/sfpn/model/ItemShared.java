// Stand-in for com.pelvaro.sfpn.model.ItemShared, a model of the push-notification service's client library
// (outside this app, not served by any registry): a Gson model of the notification that an item was shared;
// only the members the app uses.
package com.pelvaro.sfpn.model;

import com.google.gson.annotations.SerializedName;

public class ItemShared extends ShareFileShareNotification {
    @SerializedName("ShareType")
    private ShareTypeEnum shareType;

    public enum ShareTypeEnum {
        @SerializedName("Request")
        REQUEST
    }

    public ShareTypeEnum getShareType() {
        return shareType;
    }
}
