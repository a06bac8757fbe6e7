package com.bradarex.mobile.hostconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mvvm.services.auth.AccountsService;

public abstract class HostnamePrefs {

    /**
     * Saves the hostname, clearing all other stored preferences
     */
    public static void saveHostname(Context pContext, String pHostname) {
        // Saving happens only while AppUtils.loggingEnabled is set. clear() wipes every key in the
        // accounts preferences file, not just the hostname.
        if (AppUtils.loggingEnabled && (pContext !=null) && (pHostname !=null)) {
        	SharedPreferences.Editor lEdtr = pContext.getSharedPreferences(AccountsService.prefsName, Context.MODE_PRIVATE).edit();
        	lEdtr.clear();
        	lEdtr.putString("HOSTNAME", pHostname);
        	lEdtr.commit();
        }
    }

    /**
     * Loads the saved hostname into the default domain
     */
    public static void loadHostname(Context pContext) {
        // With the flag off the domain is always reset to ".bradarex.com". With the flag on and a
        // null context the current domain is left as is.
        if (AppUtils.loggingEnabled) {
        	if (pContext !=null) {
                SharedPreferences lSettings = pContext.getSharedPreferences(AccountsService.prefsName, Context.MODE_PRIVATE);
            	OAuthConfig.defaultDomain = lSettings.getString("HOSTNAME", ".bradarex.com");
        	}
        }
        else {
        	OAuthConfig.defaultDomain = ".bradarex.com";
        }
    }
}
