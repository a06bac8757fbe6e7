// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "DeviceStatus" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class SFDeviceStatus extends SFODataObject {

    @SerializedName("LockedUsers")
    private ArrayList<SFUser> lockedUsers;

    public ArrayList<SFUser> getLockedUsers() {
        return lockedUsers;
    }

    public void setLockedUsers(ArrayList<SFUser> value) {
        this.lockedUsers = value;
    }

    @SerializedName("UsersToWipe")
    private ArrayList<SFDeviceUserWipe> usersToWipe;

    public ArrayList<SFDeviceUserWipe> getUsersToWipe() {
        return usersToWipe;
    }

    public void setUsersToWipe(ArrayList<SFDeviceUserWipe> value) {
        this.usersToWipe = value;
    }

}
