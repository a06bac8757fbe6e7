// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the message and access fields that ShareRequestParams and ShareSendParams share.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;

public abstract class SFShareParams extends SFODataObject {

    @SerializedName("Emails")
    private String emails;

    public String getEmails() {
        return emails;
    }

    public void setEmails(String value) {
        this.emails = value;
    }

    @SerializedName("Subject")
    private String subject;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String value) {
        this.subject = value;
    }

    @SerializedName("Body")
    private String body;

    public String getBody() {
        return body;
    }

    public void setBody(String value) {
        this.body = value;
    }

    @SerializedName("CcSender")
    private Boolean ccSender;

    public Boolean getCcSender() {
        return ccSender;
    }

    public void setCcSender(Boolean value) {
        this.ccSender = value;
    }

    @SerializedName("RequireLogin")
    private Boolean requireLogin;

    public Boolean getRequireLogin() {
        return requireLogin;
    }

    public void setRequireLogin(Boolean value) {
        this.requireLogin = value;
    }

    @SerializedName("ExpirationDays")
    private Integer expirationDays;

    public Integer getExpirationDays() {
        return expirationDays;
    }

    public void setExpirationDays(Integer value) {
        this.expirationDays = value;
    }

}
