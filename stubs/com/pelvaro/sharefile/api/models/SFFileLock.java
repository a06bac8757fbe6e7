// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "FileLock" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;
import com.pelvaro.sharefile.api.e.b_2;
import java.util.Date;

public class SFFileLock extends SFODataObject {

    @SerializedName("ExpirationDate")
    private Date expirationDate;

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date value) {
        this.expirationDate = value;
    }

    @SerializedName("ExpirationTimeInMinutes")
    private Integer expirationTimeInMinutes;

    public Integer getExpirationTimeInMinutes() {
        return expirationTimeInMinutes;
    }

    public void setExpirationTimeInMinutes(Integer value) {
        this.expirationTimeInMinutes = value;
    }

    @SerializedName("LockId")
    private String lockId;

    public String getLockId() {
        return lockId;
    }

    public void setLockId(String value) {
        this.lockId = value;
    }

    @SerializedName("LockType")
    private b_2<SFLockType> lockType;

    public b_2<SFLockType> getLockType() {
        return lockType;
    }

    public void setLockType(b_2<SFLockType> value) {
        this.lockType = value;
    }

}
