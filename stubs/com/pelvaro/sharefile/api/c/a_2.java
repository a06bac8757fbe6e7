// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: holder of the sort direction of an $orderby.
package com.pelvaro.sharefile.api.c;

public class a_2 {
    public enum a_3 {
        ASC, DESC
    }
}
