// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "User" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;
import com.pelvaro.sharefile.api.e.b_2;
import java.util.ArrayList;

public class SFUser extends SFPrincipal {

    @SerializedName("Account")
    private SFAccount account;

    public SFAccount getAccount() {
        return account;
    }

    public void setAccount(SFAccount value) {
        this.account = value;
    }

    @SerializedName("Company")
    private String company;

    public String getCompany() {
        return company;
    }

    public void setCompany(String value) {
        this.company = value;
    }

    @SerializedName("FirstName")
    private String firstName;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String value) {
        this.firstName = value;
    }

    @SerializedName("LastName")
    private String lastName;

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String value) {
        this.lastName = value;
    }

    @SerializedName("FullName")
    private String fullName;

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String value) {
        this.fullName = value;
    }

    @SerializedName("FullNameShort")
    private String fullNameShort;

    public String getFullNameShort() {
        return fullNameShort;
    }

    public void setFullNameShort(String value) {
        this.fullNameShort = value;
    }

    @SerializedName("HomeFolder")
    private SFFolder homeFolder;

    public SFFolder getHomeFolder() {
        return homeFolder;
    }

    public void setHomeFolder(SFFolder value) {
        this.homeFolder = value;
    }

    @SerializedName("Roles")
    private ArrayList<b_2<SFUserRole>> roles;

    public ArrayList<b_2<SFUserRole>> getRoles() {
        return roles;
    }

    public void setRoles(ArrayList<b_2<SFUserRole>> value) {
        this.roles = value;
    }

}
