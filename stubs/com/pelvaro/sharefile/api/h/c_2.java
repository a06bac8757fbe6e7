// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: holder of the download listener.
package com.pelvaro.sharefile.api.h;

import com.pelvaro.sharefile.api.f.m;

public class c_2 {
    /** Told about a download: bytes so far, failure, end. */
    public interface a_2 {
        void a(long bytesSoFar);

        void a(m error, long bytesSoFar);

        void a(long bytesSoFar, String message);
    }
}
