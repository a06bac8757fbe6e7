// Stands in for the outside file-sharing API client (com.pelvaro.sharefile.api), which the project uses
// but which is not in the tree: a "safe enum flags" value: a comma-separated list of enum names.
package com.pelvaro.sharefile.api.e;

import java.util.ArrayList;
import java.util.List;

public class c_2<E extends Enum<E>> {
    private final String value;

    public c_2(E constant) {
        this.value = constant == null ? null : constant.name();
    }

    public c_2(String value) {
        this.value = value;
    }

    /** The flags as text, for example "StorageZone, NetworkShareConnector". */
    public String a() {
        return value;
    }

    List<String> names() {
        List<String> names = new ArrayList<String>();
        if (value != null) {
            for (String s : value.split(",")) {
                if (s.trim().length() > 0) {
                    names.add(s.trim());
                }
            }
        }
        return names;
    }

    @Override
    public String toString() {
        return value;
    }
}
