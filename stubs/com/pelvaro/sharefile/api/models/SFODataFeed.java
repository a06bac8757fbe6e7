// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "ODataFeed" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class SFODataFeed<T> extends SFODataObject {

    @SerializedName("value")
    private ArrayList<T> feed;

    public ArrayList<T> getFeed() {
        return feed;
    }

    public void setFeed(ArrayList<T> value) {
        this.feed = value;
    }

    @SerializedName("odata.count")
    private Integer count;

    /** The "odata.count" the server sent, else the number of entries. */
    public int getcount() {
        return count != null ? count : (feed == null ? 0 : feed.size());
    }

    public void setcount(Integer value) {
        this.count = value;
    }

}
