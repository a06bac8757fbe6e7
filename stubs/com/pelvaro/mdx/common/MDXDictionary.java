// Stand-in for com.pelvaro.mdx.common.MDXDictionary (the device-management (MDX) SDK's shared dictionaries,
// proprietary and not served by any registry). Keeps the messengers registered for change notifications in
// memory; an unmanaged device has no MDX dictionaries, so no change is ever sent to them.
package com.pelvaro.mdx.common;

import android.content.Context;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MDXDictionary {
    private static final Map<String, List<Messenger>> listeners = new HashMap<String, List<Messenger>>();

    public static synchronized void startNotification(Context context, String dictionaryName, Messenger messenger) {
        List<Messenger> messengers = listeners.get(dictionaryName);
        if (messengers == null) {
            messengers = new ArrayList<Messenger>();
            listeners.put(dictionaryName, messengers);
        }
        messengers.add(messenger);
    }
}
