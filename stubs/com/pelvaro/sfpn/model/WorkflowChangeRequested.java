// Stand-in for com.pelvaro.sfpn.model.WorkflowChangeRequested, a model of the push-notification service's
// client library (outside this app, not served by any registry): a Gson model of the notification that
// changes to a workflow were requested; only the members the app uses.
package com.pelvaro.sfpn.model;

import com.google.gson.annotations.SerializedName;

public class WorkflowChangeRequested extends WorkflowInstance {
    @SerializedName("RequestorId")
    private String requestorId;

    public String getRequestorId() {
        return requestorId;
    }
}
