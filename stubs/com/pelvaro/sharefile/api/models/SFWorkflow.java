// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "Workflow" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;
import com.pelvaro.sharefile.api.e.b_2;

public class SFWorkflow extends SFODataObject {

    @SerializedName("DisplayName")
    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    @SerializedName("FileName")
    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    @SerializedName("Status")
    private b_2<SFWorkflowStatus> status;

    public b_2<SFWorkflowStatus> getStatus() {
        return status;
    }

    public void setStatus(b_2<SFWorkflowStatus> value) {
        this.status = value;
    }

    @SerializedName("WorkflowType")
    private b_2<SFWorkflowType> workflowType;

    public b_2<SFWorkflowType> getWorkflowType() {
        return workflowType;
    }

    public void setWorkflowType(b_2<SFWorkflowType> value) {
        this.workflowType = value;
    }

}
