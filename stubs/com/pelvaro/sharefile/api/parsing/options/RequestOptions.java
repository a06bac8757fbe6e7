// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the options for reading stored OData JSON (none are set by the
// app; the model is picked by "odata.type").
package com.pelvaro.sharefile.api.parsing.options;

public class RequestOptions {
    public RequestOptions() {
    }
}
