// Stand-in for com.pelvaro.sfpn.model.WorkflowInstance, a model of the push-notification service's client
// library (outside this app, not served by any registry): a Gson model of a notification about a workflow;
// only the members the app uses.
package com.pelvaro.sfpn.model;

import com.google.gson.annotations.SerializedName;

public class WorkflowInstance extends WorkflowNotification {
    @SerializedName("WorkflowId")
    private String workflowId;

    public String getWorkflowId() {
        return workflowId;
    }
}
