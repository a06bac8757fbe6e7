// Stand-in for com.pelvaro.worx.sdk.MDXApplication (the Worx app-wrapping SDK, proprietary and not served by
// any registry). An unmanaged device has no ShareFile connector settings, so there is no bundle (null); with
// the "wrapped" setting of MDXProvider, the bundle holds the "connector.<key>" strings of that setting.
package com.pelvaro.worx.sdk;

import android.content.Context;
import android.os.Bundle;

import com.pelvaro.mdx.sdk.MDXProvider;

import java.util.Map;

public class MDXApplication {

    public static Bundle getShareFileConnectorBackground(Context context) {
        if (!MDXProvider.isThisAppWrapped(context)) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, ?> entry : context.getSharedPreferences("mdx_sdk", Context.MODE_PRIVATE).getAll().entrySet()) {
            if (entry.getKey().startsWith("connector.")) {
                bundle.putString(entry.getKey().substring("connector.".length()), String.valueOf(entry.getValue()));
            }
        }
        return bundle;
    }
}
