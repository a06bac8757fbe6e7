// Stand-in for com.pelvaro.sfpn.model.ODataType, a model of the push-notification service's client library
// (outside this app, not served by any registry): a Gson model of the base of all models, carrying the type
// name ("odata.type"); only the members the app uses.
package com.pelvaro.sfpn.model;

import com.google.gson.annotations.SerializedName;

public class ODataType {
    @SerializedName("odata.type")
    private String odataType;

    public void setOdataType(String odataType) {
        this.odataType = odataType;
    }
}
