// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the requests on approval/feedback workflows.
package com.pelvaro.sharefile.api;

import com.pelvaro.sharefile.api.i.i;
import com.pelvaro.sharefile.api.models.SFCreateWorkflowParams;
import com.pelvaro.sharefile.api.models.SFItemProtocolLink;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.pelvaro.sharefile.api.models.SFWorkflow;

import java.net.URI;

public class WorkflowsEntity extends Entity {
    WorkflowsEntity(b_2 client) {
        super(client, "Workflows");
    }

    /** GET the workflows the user started. */
    public i<SFODataFeed<SFWorkflow>> a() {
        return set(feedOf(SFWorkflow.class));
    }

    /** GET the workflows waiting for the user. */
    public i<SFODataFeed<SFWorkflow>> b() {
        return this.<SFODataFeed<SFWorkflow>>set(feedOf(SFWorkflow.class)).action("Incoming");
    }

    /** POST an approval workflow on the item. */
    public i<SFWorkflow> a(URI item, SFCreateWorkflowParams params) {
        return this.<SFWorkflow>on(item, "Workflows/Approval", SFWorkflow.class).h("POST").body(params);
    }

    /** POST a feedback workflow on the item. */
    public i<SFWorkflow> b(URI item, SFCreateWorkflowParams params) {
        return this.<SFWorkflow>on(item, "Workflows/Feedback", SFWorkflow.class).h("POST").body(params);
    }

    /** GET the web link of the workflow. */
    public i<SFItemProtocolLink> a(String workflowId) {
        return this.<SFItemProtocolLink>set(SFItemProtocolLink.class).d(workflowId).action("WebAppLink");
    }
}
