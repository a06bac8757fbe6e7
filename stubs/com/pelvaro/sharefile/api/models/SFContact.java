// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "Contact" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;

public class SFContact extends SFPrincipal {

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

    @SerializedName("Company")
    private String company;

    public String getCompany() {
        return company;
    }

    public void setCompany(String value) {
        this.company = value;
    }

}
