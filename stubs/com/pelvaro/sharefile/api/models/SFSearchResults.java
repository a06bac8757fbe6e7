// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: OData model "SearchResults" as plain data, read and written as JSON by g.a.c_2.

package com.pelvaro.sharefile.api.models;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class SFSearchResults extends SFODataObject {

    @SerializedName("Results")
    private ArrayList<SFSearchResult> results;

    public ArrayList<SFSearchResult> getResults() {
        return results;
    }

    public void setResults(ArrayList<SFSearchResult> value) {
        this.results = value;
    }

}
