/*
 * Reads and writes the app's editor preferences in one private SharedPreferences file, each
 * setting under its own key. Each getter takes a fallback, and each setter saves in the background
 * through apply. Most getters pass the caller's default through; the paragraph-mark default is
 * false and the ruler default depends on screen size. Recent fonts are kept as one newline-joined
 * string, most recent first.
 */
package com.valroro.o2.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

public class O2Settings {

    /**
     * Puts the new font first, then copies the stored fonts in order, skipping any equal to it,
     * until five are kept. With stored A,B,C,D,E, adding C saves C,A,B,D,E and adding F saves
     * F,A,B,C,D, dropping E. The font must be non-null since it is dereferenced.
     */
    public static void addRecentFont (Context context, String font) {
        String[] fonts = getRecentFonts (context);
        StringBuilder builder = new StringBuilder (font);

        int added = 1;
        for (int i=0 ; i<fonts.length && added<MAX_RECENT_FONTS ; i++) {
            if (!font.equals(fonts[i])) {
                builder.append ('\n').append (fonts[i]);
                added++;
            }
        }

        final SharedPreferences prefs = getPreferences (context);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getRecentFonts already sees the new list.
        prefs.edit ().putString (RECENT_FONTS, builder.toString ()).apply ();
    }

    public static String getAuthor (Context context, String defaultValue) {
        return getPreferences (context).getString (TRACK_CHANGES_AUTHOR, defaultValue);
    }

    public static int getAutoSaveIntervalSecs(Context context, int defaultValue) {
        return getPreferences(context).getInt(AUTO_SAVE_INTERVAL_SECS, defaultValue);
    }

    public static String getDefaultPaperSize (Context context, String defaultValue) {
        return getPreferences (context).getString (DEFAULT_PAPER_SIZE, defaultValue);
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences (PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    public static String[] getRecentFonts (Context context) {
        String str = getPreferences(context).getString(RECENT_FONTS, "");

        // Splitting an empty stored value gives one empty string, so that case becomes an empty
        // array; with nothing stored there are no recent fonts.
        String[] fonts = str.split ("\n");
        if (fonts.length == 1 && fonts[0].isEmpty ()) {
            fonts = new String[0];
        }

        return fonts;
    }


    public static int getSearchOptionsLocation (Context context, int defaultValue) {
        return getPreferences (context).getInt (SEARCH_LOCATION, defaultValue);
    }

    public static boolean getSearchOptionsStringcase (Context context, boolean defaultValue) {
        return getPreferences (context).getBoolean (SEARCH_CASE_SENSITIVITY, defaultValue);
    }

    public static int getSearchOptionsType (Context context, int defaultValue) {
        return getPreferences (context).getInt (SEARCH_TYPE, defaultValue);
    }

    public static boolean getShowParagraphMarks (Context context) {
        return getPreferences (context).getBoolean (SHOW_PARAGRAPH_MARKS, false);
    }

    /**
     * With no stored value, the ruler defaults to shown on large and extra-large screens and
     * hidden on small and normal ones; a stored value always takes precedence.
     */
    public static boolean getShowRuler (Context context) {
        int size = context.getResources ().getConfiguration ().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean defValue = size == Configuration.SCREENLAYOUT_SIZE_LARGE
                || size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        return getPreferences (context).getBoolean (SHOW_RULER, defValue);
    }

    public static void setAuthor (Context context, String name) {
        final SharedPreferences prefs = getPreferences (context);
        prefs.edit ().putString (TRACK_CHANGES_AUTHOR, name).apply ();
    }

    public static void setAutoSaveIntervalSecs (Context context, int secs) {
        getPreferences(context).edit().putInt(AUTO_SAVE_INTERVAL_SECS, secs).apply ();
    }

    public static void setDefaultPaperSize (Context context, String paper) {
        final SharedPreferences prefs = getPreferences (context);
        prefs.edit ().putString (DEFAULT_PAPER_SIZE, paper).apply ();
    }

    public static void setSearchOptionsLocation (Context context, int location) {
        getPreferences(context).edit().putInt(SEARCH_LOCATION, location).apply();
    }

    /**
     * The boxed Boolean is unboxed when passed to putBoolean, so it must not be null.
     */
    public static void setSearchOptionsStringcase (Context context, Boolean value) {
        getPreferences(context).edit().putBoolean(SEARCH_CASE_SENSITIVITY, value).apply();
    }

    public static void setSearchOptionsType (Context context, int type) {
        getPreferences(context).edit().putInt(SEARCH_TYPE, type).apply();
    }

    public static void setShowParagraphMarks (Context context, boolean showMarks) {
        getPreferences (context).edit ().putBoolean (SHOW_PARAGRAPH_MARKS, showMarks).apply();
    }

    public static void setShowRuler (Context context, boolean showRuler) {
        getPreferences (context).edit ().putBoolean (SHOW_RULER, showRuler).apply ();
    }



    // currently used preference keys

    private static final String
            AUTO_SAVE_INTERVAL_SECS = "AutoSaveIntervalSecs",
            DEFAULT_PAPER_SIZE = "DefaultPaperSize",
            RECENT_FONTS = "RecentFonts",
            SEARCH_CASE_SENSITIVITY = "SearchCaseSensitivity",
            SEARCH_LOCATION = "SearchLocation",
            SEARCH_TYPE = "SearchType",
            SHOW_PARAGRAPH_MARKS = "ShowParagraphMarks",
            SHOW_RULER = "ShowRuler",
            TRACK_CHANGES_AUTHOR = "TrackChangesAuthor";

    /**
     * Opened with MODE_PRIVATE by getPreferences; every key above lives in this one file.
     */
    private static final String PREFERENCES_FILE = "o2prefs";

    /**
     * Upper bound on saved recent fonts, counting the newly added one.
     */
    private static final int MAX_RECENT_FONTS = 5;
}
