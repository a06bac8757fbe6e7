// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "WorkflowParticipant" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;
import com.pelvaro.sharefile.api.e.b_2;

public class SFWorkflowParticipant extends SFODataObject {

    @SerializedName("Contact")
    private SFContact contact;

    public SFContact getContact() {
        return contact;
    }

    public void setContact(SFContact value) {
        this.contact = value;
    }

    @SerializedName("Role")
    private b_2<SFWorkflowRole> role;

    public b_2<SFWorkflowRole> getRole() {
        return role;
    }

    public void setRole(b_2<SFWorkflowRole> value) {
        this.role = value;
    }

}
