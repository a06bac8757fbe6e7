// Stand-in for com.pelvaro.mdx.sdk.MDXProvider (the device-management (MDX) app-wrapping SDK, proprietary and
// not served by any registry). It answers for an unmanaged device: the app is not wrapped, there is no MDX
// user, no policies, no required keys and no SAML provider. The managed paths are reachable through a setting:
// the shared preferences file "mdx_sdk" of the app, with the keys
//   "wrapped" (boolean: the app counts as wrapped), "userName" (String), "hasRequiredKeys" (boolean, default
//   true when wrapped), "dataSAMLToken" (String: the token the SAML provider answers with),
//   "policy.<name>" (String: the value of policy <name>, read through MDXPolicy),
//   "connector.<key>" (String: an entry of the connector bundle of com.pelvaro.worx.sdk.MDXApplication).
package com.pelvaro.mdx.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;

public class MDXProvider {
    static final String PREFS = "mdx_sdk";
    static final String POLICY = "policy.";

    static SharedPreferences settings(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isThisAppWrapped(Context context) {
        return settings(context).getBoolean("wrapped", false);
    }

    public static String getUserName(Context context) {
        return isThisAppWrapped(context) ? settings(context).getString("userName", null) : null;
    }

    public static boolean hasRequiredKeys(Context context) {
        return isThisAppWrapped(context) && settings(context).getBoolean("hasRequiredKeys", true);
    }

    /**
     * The policies of a wrapped app as XML, one Policy element per policy; null when not wrapped.
     */
    public static String getPoliciesXML(Context context) {
        if (!isThisAppWrapped(context)) {
            return null;
        }
        StringBuilder xml = new StringBuilder("<Policies>");
        for (Map.Entry<String, ?> entry : settings(context).getAll().entrySet()) {
            if (entry.getKey().startsWith(POLICY)) {
                xml.append("<Policy name=\"").append(TextUtils.htmlEncode(entry.getKey().substring(POLICY.length())))
                        .append("\">").append(TextUtils.htmlEncode(String.valueOf(entry.getValue()))).append("</Policy>");
            }
        }
        return xml.append("</Policies>").toString();
    }

    /**
     * Without MDX there is no SAML provider; a wrapped app gets the token from the setting, or an empty
     * cursor when there is none.
     */
    public static DataSAMLTokenResult getDataSAMLTokenXML2(Context context) {
        if (!isThisAppWrapped(context)) {
            return new DataSAMLTokenResult(DataSAMLTokenResult.LocalResult.NoProvider, null);
        }
        String token = settings(context).getString("dataSAMLToken", null);
        return token == null ? new DataSAMLTokenResult(DataSAMLTokenResult.LocalResult.EmptyCursor, null)
                : new DataSAMLTokenResult(DataSAMLTokenResult.LocalResult.Success, token);
    }

    /**
     * Wipes the app's data: its files, cache, databases and shared preferences.
     */
    public static void wipeData(Context context) {
        deleteChildren(context.getFilesDir());
        deleteChildren(context.getCacheDir());
        for (String database : context.databaseList()) {
            context.deleteDatabase(database);
        }
        File[] prefs = new File(context.getApplicationInfo().dataDir, "shared_prefs").listFiles();
        if (prefs != null) {
            for (File pref : prefs) {
                String name = pref.getName();
                if (name.endsWith(".xml")) {
                    context.getSharedPreferences(name.substring(0, name.length() - 4), Context.MODE_PRIVATE)
                            .edit().clear().commit();
                }
            }
        }
    }

    private static void deleteChildren(File dir) {
        File[] children = dir != null ? dir.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteChildren(child);
                child.delete();
            }
        }
    }
}
