// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: global SDK settings (the logger).
package com.pelvaro.sharefile.api;

import com.pelvaro.sharefile.api.i.a_2;

public class Sdk {
    private static a_2 logger;

    public static void setLogger(a_2 value) {
        logger = value;
    }

    static void debug(String message) {
        if (logger != null) {
            logger.b("Sdk", message);
        }
    }
}
