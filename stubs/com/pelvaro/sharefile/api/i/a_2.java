// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the logger the app hands to Sdk.setLogger (d, e with throwable, i, v, w).
package com.pelvaro.sharefile.api.i;

public interface a_2 {
    int a(String tag, String message);

    int a(String tag, String message, Throwable error);

    int b(String tag, String message);

    int b(String tag, String message, Throwable error);

    int c(String tag, String message);

    int c(String tag, String message, Throwable error);

    int a(String tag, Throwable error);
}
