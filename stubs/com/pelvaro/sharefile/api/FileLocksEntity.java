// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: the requests on file locks (check-out / check-in).
package com.pelvaro.sharefile.api;

import com.pelvaro.sharefile.api.i.i;
import com.pelvaro.sharefile.api.models.SFFileLock;
import com.pelvaro.sharefile.api.models.SFItem;

import java.net.URI;

public class FileLocksEntity extends Entity {
    FileLocksEntity(b_2 client) {
        super(client, "Locks");
    }

    /** POST a lock on the file (check-out). */
    public i<SFItem> a(URI item, SFFileLock lock) {
        return this.<SFItem>on(item, "Locks", SFItem.class).h("POST").body(lock);
    }

    /** Checks the file in: the lock is given back. */
    public i<SFItem> a(URI item, String lockId) {
        return this.<SFItem>on(item, "Locks(" + lockId + ")/CheckIn", SFItem.class).h("POST");
    }

    /** DELETE the lock (check-in). */
    public i<SFItem> b(URI item, String lockId) {
        return this.<SFItem>on(item, "Locks(" + lockId + ")", SFItem.class).h("DELETE");
    }
}
