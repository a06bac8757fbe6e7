// Stand-in for com.pelvaro.sfpn.model.WorkflowInitiated, a model of the push-notification service's client
// library (outside this app, not served by any registry): a Gson model of the notification that a workflow
// was started; only the members the app uses.
package com.pelvaro.sfpn.model;

import com.google.gson.annotations.SerializedName;

public class WorkflowInitiated extends WorkflowInstance {
    @SerializedName("InitiatorId")
    private String initiatorId;

    public String getInitiatorId() {
        return initiatorId;
    }
}
