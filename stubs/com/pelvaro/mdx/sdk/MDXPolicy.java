// Stand-in for com.pelvaro.mdx.sdk.MDXPolicy (the device-management (MDX) SDK's policy reader, proprietary and
// not served by any registry). Reads the policies of the "mdx_sdk" setting described in MDXProvider; an
// unmanaged device has none, so a policy that is not set reads as false, 0 or null.
package com.pelvaro.mdx.sdk;

import android.content.Context;

public class MDXPolicy {
    private final Context context;

    public MDXPolicy(Context context) {
        this.context = context;
    }

    public boolean getBoolean(String name) {
        return Boolean.parseBoolean(getString(name));
    }

    public int getInt(String name) {
        String value = getString(name);
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    public String getString(String name) {
        Object value = MDXProvider.settings(context).getAll().get(MDXProvider.POLICY + name);
        return value == null ? null : String.valueOf(value);
    }
}
