// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "CreateWorkflowParams" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.Date;

public class SFCreateWorkflowParams extends SFODataObject {

    @SerializedName("Due")
    private Date due;

    public Date getDue() {
        return due;
    }

    public void setDue(Date value) {
        this.due = value;
    }

    @SerializedName("Message")
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        this.message = value;
    }

    @SerializedName("RestartOnNewVersion")
    private Boolean restartOnNewVersion;

    public Boolean getRestartOnNewVersion() {
        return restartOnNewVersion;
    }

    public void setRestartOnNewVersion(Boolean value) {
        this.restartOnNewVersion = value;
    }

    @SerializedName("IsSequenced")
    private Boolean isSequenced;

    public Boolean getIsSequenced() {
        return isSequenced;
    }

    public void setIsSequenced(Boolean value) {
        this.isSequenced = value;
    }

    @SerializedName("Participants")
    private ArrayList<SFWorkflowParticipant> participants;

    public ArrayList<SFWorkflowParticipant> getParticipants() {
        return participants;
    }

    public void setParticipants(ArrayList<SFWorkflowParticipant> value) {
        this.participants = value;
    }

}
