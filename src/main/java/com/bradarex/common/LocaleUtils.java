/*
 * Maps numeric LCID values to java.util.Locale objects through a fixed table filled once in a
 * static initializer. getLocaleForLcid first checks a cache of Locales it has already built. On a
 * miss it falls back to the table, builds the Locale from the stored language and country codes,
 * and stores it in the cache so later calls for the same LCID get the same instance. Both maps are
 * static and shared by every caller. The table is only read after class loading, while the cache
 * grows on each first successful lookup.
 */
package com.bradarex.common;

import android.support.v4.util.Pair;

import com.bradarex.core.log.Log2;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocaleUtils {

    /**
     * Fixed lookup table keyed by LCID; each Pair holds a lowercase language code first and an
     * uppercase country code second, and nothing writes to it after the static block.
     */
    private static final Map<Integer, Pair<String, String>> isoLocaleCodes = new HashMap<>();
    /**
     * Holds only successful conversions, so its keys are always a subset of the table's keys and
     * its values are the exact instances handed back to callers.
     */
    private static final Map<Integer, Locale> localeCache = new HashMap<>();

    static {
        // LCID -> (language, country)
        isoLocaleCodes.put(15370, new Pair<>("es", "PY"));
        // A repeated LCID among these puts would replace the earlier pair rather than add a second
        // entry, so each key maps to the last pair written for it.
        isoLocaleCodes.put(4106, new Pair<>("es", "GT"));
        isoLocaleCodes.put(10241, new Pair<>("ar", "SY"));
        isoLocaleCodes.put(3079, new Pair<>("de", "AT"));
        isoLocaleCodes.put(9217, new Pair<>("ar", "YE"));
        isoLocaleCodes.put(2057, new Pair<>("en", "GB"));
        isoLocaleCodes.put(1065, new Pair<>("fa", "IR"));
        isoLocaleCodes.put(19466, new Pair<>("es", "NI"));
        isoLocaleCodes.put(11274, new Pair<>("es", "AR"));
        isoLocaleCodes.put(8201, new Pair<>("en", "JM"));
        isoLocaleCodes.put(12298, new Pair<>("es", "EC"));
        isoLocaleCodes.put(2077, new Pair<>("sv", "FI"));
        isoLocaleCodes.put(1081, new Pair<>("hi", "IN"));
        isoLocaleCodes.put(7177, new Pair<>("en", "ZA"));
        isoLocaleCodes.put(1033, new Pair<>("en", "US"));
        isoLocaleCodes.put(1037, new Pair<>("he", "IL"));
        isoLocaleCodes.put(1046, new Pair<>("pt", "BR"));
        isoLocaleCodes.put(2067, new Pair<>("nl", "BE"));
        isoLocaleCodes.put(5130, new Pair<>("es", "CR"));
        isoLocaleCodes.put(5129, new Pair<>("en", "NZ"));
        isoLocaleCodes.put(1031, new Pair<>("de", "DE"));
        isoLocaleCodes.put(13321, new Pair<>("en", "PH"));
        isoLocaleCodes.put(13322, new Pair<>("es", "CL"));
        isoLocaleCodes.put(6153, new Pair<>("en", "IE"));
        isoLocaleCodes.put(17418, new Pair<>("es", "SV"));
        isoLocaleCodes.put(8202, new Pair<>("es", "VE"));
        isoLocaleCodes.put(2058, new Pair<>("es", "MX"));
        isoLocaleCodes.put(16385, new Pair<>("ar", "QA"));
        isoLocaleCodes.put(4103, new Pair<>("de", "LU"));
        isoLocaleCodes.put(2070, new Pair<>("pt", "PT"));
        isoLocaleCodes.put(20490, new Pair<>("es", "PR"));
        isoLocaleCodes.put(1040, new Pair<>("it", "IT"));
        isoLocaleCodes.put(4097, new Pair<>("ar", "LY"));
        isoLocaleCodes.put(8193, new Pair<>("ar", "OM"));
        isoLocaleCodes.put(2060, new Pair<>("fr", "BE"));
        isoLocaleCodes.put(3082, new Pair<>("es", "ES"));
        isoLocaleCodes.put(10250, new Pair<>("es", "PE"));
        isoLocaleCodes.put(1050, new Pair<>("hr", "HR"));
        isoLocaleCodes.put(1036, new Pair<>("fr", "FR"));
        isoLocaleCodes.put(6145, new Pair<>("ar", "MA"));
        isoLocaleCodes.put(2049, new Pair<>("ar", "IQ"));
        isoLocaleCodes.put(16394, new Pair<>("es", "BO"));
        isoLocaleCodes.put(1054, new Pair<>("th", "TH"));
        isoLocaleCodes.put(5121, new Pair<>("ar", "DZ"));
        isoLocaleCodes.put(7178, new Pair<>("es", "DO"));
        isoLocaleCodes.put(1025, new Pair<>("ar", "SA"));
        isoLocaleCodes.put(15361, new Pair<>("ar", "BH"));
        isoLocaleCodes.put(4105, new Pair<>("en", "CA"));
        isoLocaleCodes.put(14346, new Pair<>("es", "UY"));
        isoLocaleCodes.put(4108, new Pair<>("fr", "CH"));
        isoLocaleCodes.put(5127, new Pair<>("de", "LI"));
        isoLocaleCodes.put(5132, new Pair<>("fr", "LU"));
        isoLocaleCodes.put(2055, new Pair<>("de", "CH"));
        isoLocaleCodes.put(11265, new Pair<>("ar", "JO"));
        isoLocaleCodes.put(6154, new Pair<>("es", "PA"));
        isoLocaleCodes.put(1043, new Pair<>("nl", "NL"));
        isoLocaleCodes.put(10249, new Pair<>("en", "BZ"));
        isoLocaleCodes.put(3084, new Pair<>("fr", "CA"));
        isoLocaleCodes.put(18442, new Pair<>("es", "HN"));
        isoLocaleCodes.put(9226, new Pair<>("es", "CO"));
        isoLocaleCodes.put(12297, new Pair<>("en", "ZW"));
        isoLocaleCodes.put(7169, new Pair<>("ar", "TN"));
        isoLocaleCodes.put(1056, new Pair<>("ur", "PK"));
        isoLocaleCodes.put(6156, new Pair<>("fr", "MC"));
        isoLocaleCodes.put(2064, new Pair<>("it", "CH"));
        isoLocaleCodes.put(3073, new Pair<>("ar", "EG"));
        isoLocaleCodes.put(12289, new Pair<>("ar", "LB"));
        isoLocaleCodes.put(1028, new Pair<>("zh", "TW"));
        isoLocaleCodes.put(3081, new Pair<>("en", "AU"));
        isoLocaleCodes.put(4100, new Pair<>("zh", "SG"));
        isoLocaleCodes.put(3076, new Pair<>("zh", "HK"));
        isoLocaleCodes.put(2052, new Pair<>("zh", "CN"));
        isoLocaleCodes.put(1041, new Pair<>("ja", "JP"));
    }

    public static Locale getLocaleForLcid(int lcid) {
        // A cache hit returns straight away, skipping both the table lookup and the Locale
        // allocation.
        Locale ret = localeCache.get(lcid);
        if (ret == null) {
            // For example, 1033 yields the pair ("en", "US"), which the next step turns into new
            // Locale("en", "US").
            Pair<String, String> codes = isoLocaleCodes.get(lcid);
            if (codes != null) {
                ret = new Locale(codes.first, codes.second);
                // Storing the new Locale here means later calls for this LCID return this same
                // object instead of building another.
                localeCache.put(lcid, ret);
            } else {
                // Misses are never cached, so an unmapped LCID goes through the table lookup and
                // is logged again on every call.
                Log2.debug("Locales", "No ISO code mapping for LCID: " + lcid);
            }
        }

        // Null when the LCID has no table entry, so callers must handle a null result.
        return ret;
    }
}
