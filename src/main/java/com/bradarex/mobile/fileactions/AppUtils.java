/*
 * Static helpers used across the app: deleting files and creating directories on local storage,
 * describing the device and locale for requests, passing connector settings through Bundles,
 * guarding dialogs, posting snackbar requests and launching Custom Tabs. Shared state is limited
 * to a few public mutable statics (basePackage, launchCount, debugEnabled, loggingEnabled) and the
 * ServiceLocator2 services, which supply the database, string resources and event bus. The Bundle
 * keys written by putConnectorArgs are read back by getConnectorArgs, and resolveProviderName
 * forwards to resolveConnectorName, so each side of those pairs must change together.
 */
package com.bradarex.mobile.fileactions;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.bradarex.common.ShareFileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mobile.tablet.CustomTabsHelper;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.DateFormats.FormatMarker;
import com.bradarex.mvvm.account.ViewButtonMessage;
import com.bradarex.mvvm.app.AppViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class AppUtils {
    /**
     * Package names the app compares against; entry 0 seeds basePackage, and isXenMobile checks
     * the running package against two of these literals.
     */
    public static final String[] KNOWN_PACKAGES = {

            "com.bradarex.mobile.tablet",
            "com.bradarex.mobile.tablet.mdm",
            "com.bradarex.mobile.tablet.mdx",

            "com.pelvaro.WorxEdit",
            "com.bradarex.xenmobile",
            "com.pelvaro.worxedit.xenmobile",

            "com.bradarex.intune",

            "com.bradarex.mobile.tablet"
    };
    /**
     * Starts as the first known package; it is public and not final, so any caller may reassign it
     * at runtime.
     */
    public static String basePackage = KNOWN_PACKAGES[0];
    public static int launchCount = 0;
    public static boolean debugEnabled = false;
    /** Dev-only paths (the Crashlytics debug user) are off: this build has no dev flavour. */
    public static final boolean DEV_BUILD = false;
    public static boolean loggingEnabled = true;

    /**
     * Plain holder returned by getConnectorArgs; its defaults match what that method yields for a
     * null Bundle: the SF provider type string and an empty URL.
     */
    public static class ConnectorExtras {
        public String connectorType = ProviderType.PROVIDER_TYPE_SF.toString();
        public String v3Url = "";
    }

    public static final Pattern EMAIL_PATTERN = Pattern.compile(".+@.+\\..+");
    /**
     * Requires at least two characters, with alphanumerics at both ends and hyphens allowed only
     * inside: "ab" and "a-b" match, while "a", "-ab" and "ab-" do not.
     */
    public static final Pattern NAME_PATTERN = Pattern.compile("[a-zA-Z0-9]+[a-zA-Z0-9-]*[a-zA-Z0-9]+");

    /**
     * Deletes depth-first: children go before the directory itself, because File.delete fails on a
     * non-empty directory. The result is the AND of every delete, so one failure anywhere yields
     * false while the rest still proceed. dontDelete holds absolute paths; a listed entry is kept
     * and reported as false, and its parent directories then fail to delete because they are not
     * empty.
     */
    public static boolean deleteRecursively(File file, List<String> dontDelete) {
        boolean bReturn = true;
        if (file != null)
        {
            if(file.isDirectory())
            {
                File[] files = file.listFiles();
                // listFiles returns null on an I/O error or an unreadable directory; the children
                // are then skipped and only the directory delete is tried.
                if(files != null)
                {
                    for(File f: files) {
                        bReturn &= deleteRecursively(f, dontDelete);
                    }
                }
            }
            Log2.debug("Utils", "Deleting file : "+file.getName());
            // The protected check runs after the child loop, so a listed directory still has its
            // unlisted contents removed.
            if (dontDelete != null && dontDelete.contains(file.getAbsolutePath())) {
                Log2.debug("Utils", "ignore from delete: " + file.getAbsolutePath());
                bReturn = false;
            } else
                bReturn &= file.delete();

        }
        else
        {
            bReturn = false;
        }
        return bReturn;
    }

    /**
     * Empties a directory but keeps the directory itself, calling deleteRecursively on each child
     * with the same dontDelete list. A plain file is left alone and still returns true; only a
     * null file returns false.
     */
    public static boolean deleteChildren(File file, List<String> dontDelete) {
        boolean bReturn = true;
        if (file != null)
        {
            if(file.isDirectory())
            {
                File[] files = file.listFiles();
                if(files != null)
                {
                    for(File f: files) {
                        bReturn &= deleteRecursively(f, dontDelete);
                    }
                }
            }
        }
        else
        {
            bReturn = false;
        }
        return bReturn;
    }

    /**
     * Returns true if dirPath already names a directory or was created; a blank or null path
     * returns false without touching the file system. createParentDir picks mkdirs, which builds
     * missing parents, over mkdir, which fails when the parent is absent.
     */
    public static boolean createDirectory ( String dirPath, boolean createParentDir ) {
        boolean returnVal = false;

        if(!isBlank(dirPath)) {
            try {
                File file = new File(dirPath);
                // try up to 5 times
                for (int i = 0; i < 5; i++) {
                    // Each of the five passes checks existence again, so a directory created by
                    // another thread or process between attempts ends the loop with true.
                    if (file.exists()) {
                        if (file.isDirectory()) {
                            return true;
                        } else {
                            // When a non-directory already sits at this path, mkdir and mkdirs
                            // fail, so this branch repeats until the five tries run out and the
                            // method returns false.
                            returnVal = (createParentDir == true) ? file.mkdirs() : file.mkdir();
                        }
                    } else {
                        // create the directory, with its parents if requested
                        returnVal = (createParentDir == true) ? file.mkdirs() : file.mkdir();
                    }

                    if (returnVal == true)
                        break;
                }
            } catch (Exception e) {
                // Any exception thrown by the file checks, such as a SecurityException, ends the
                // attempts with false.
                returnVal = false;
            }
            Log2.debug("Utils", "createDirectory: " + dirPath + ", returnval= " + returnVal);
        }
        return returnVal;
    }

    /**
     * email must be non-null, because Pattern.matcher throws NullPointerException on null.
     */
    public static boolean isValidEmail(String email) {
        return EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * A null context is ignored. displayTime goes straight to Toast.makeText, so it is expected to
     * be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void showToast(Context context, String message, int displayTime) {
        if (context != null) {
            Toast.makeText(context, message, displayTime).show();
        }
    }

    /**
     * Joins three parts with underscores; a large-screen device on SDK 28 gives
     * "android_tablet_28".
     */
    public static String getPlatformId(Context context) {
        return new String("android" + "_" + getDeviceType(context) + "_" + Build.VERSION.SDK_INT);
    }

    /**
     * Classifies by the screen-size bits of the configuration, not by pixel dimensions. Small and
     * normal map to "phone", large, xlarge and any larger size value map to "tablet", and an
     * undefined size (0) keeps "undefined".
     */
    public static String getDeviceType(Context context) {
        String screenSize = "undefined";

        int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
            case Configuration.SCREENLAYOUT_SIZE_NORMAL: {
                screenSize = "phone";
                break;
            }

            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE: {
                screenSize = "tablet";
                break;
            }

            default: {
                if (screenLayout > Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    screenSize = "tablet";
                }
                break;
            }
        }
        return screenSize;
    }

    /**
     * Reads the versionName of the package that owns clazz; any failure, such as the package not
     * being found, is swallowed and yields an empty string.
     */
    public static String getAppVersion(Context context, Class<?> clazz) {
        String version = "";
        try {
            ComponentName comp = new ComponentName(context, clazz);
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    comp.getPackageName(), 0);
            version = pinfo.versionName;
        } catch (Exception e) {
        }

        return version;
    }

    /**
     * Builds "manufacturer model (brand)" from the Build fields and skips empty parts:
     * manufacturer "Maker", model "X1" and brand "maker" give "Maker X1 (maker)". With no
     * manufacturer or model the result is "Android Device (brand)", and with all three empty it
     * falls back to "Android Device (release)", using the OS version string.
     */
    public static String getDeviceName() {
        StringBuilder builder = new StringBuilder();
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null)
            manufacturer = manufacturer.trim();
        String brand = Build.BRAND;
        String extraHWInfo = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        if (model != null)
            model = model.trim();
        if (brand != null)
            brand = brand.trim();

        if (!manufacturer.equals("")) {
            builder.append(manufacturer);
        }
        if (!model.equals("")) {
            if (builder.length() == 0) {
                builder.append(model);
            }
            else {
                builder.append(" " + model);
            }
        }
        if (!brand.equals("")) {
            if (builder.length() == 0) {
                builder.append("Android Device" + " (" + brand + ")");
            }
            else {
                builder.append(" (" + brand + ")");
            }
        }
        if (builder.length() == 0) {
            builder.append("Android Device" + " (" + extraHWInfo + ")");
        }
        return builder.toString();
    }

    /**
     * Whitespace-only strings count as blank, so "  " is treated the same as null and "".
     */
    public static boolean isBlank(String str) {
        return (str == null) || str.trim().equals("");
    }

    /**
     * Returns null for a null url or for one java.net.URL cannot parse, such as a string with no
     * scheme, so callers must handle null.
     */
    public static String getHost(String url) {
        String host = null;

        try {
            if (url != null)
                host = new URL(url).getHost();
        } catch (Exception e) {
            ;
        }

        return host;
    }

    /**
     * Orientation comes from comparing the default display's width and height in pixels: 1080 by
     * 1920 is portrait, 1920 by 1080 is landscape, and equal sides count as square.
     */
    public static int getOrientation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();


        int orientation;
        int width = display.getWidth();
        int height = display.getHeight();

        if (width == height) {
            // if the width is equal to the height we can assume that it is
            // a square device.
            orientation = Configuration.ORIENTATION_SQUARE;
        }
        else {
            if (width < height) {
                // if the width is less than the height then it must be
                // portrait
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }
            else { // if(width > height)
                // if the width is greater than the height then it must be
                // landscape
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }

    /**
     * Writes the two keys that getConnectorArgs reads back; a null Bundle is ignored.
     */
    public static void putConnectorArgs(Bundle args, ProviderType type, String v3Url) {
        if (args != null) {
            args.putString("com.bradarex.connectortype", type.toString());
            args.putString("com.bradarex.v3url", v3Url);
        }
    }

    /**
     * Missing or null values fall back to the SF provider type and an empty URL, so callers never
     * receive a null v3Url.
     */
    public static ConnectorExtras getConnectorArgs(Bundle args) {
        ConnectorExtras result = new ConnectorExtras();

        if (args != null) {
            result.connectorType = args.getString("com.bradarex.connectortype", ProviderType.PROVIDER_TYPE_SF.toString());
            result.v3Url = args.getString("com.bradarex.v3url");
            if (result.v3Url == null) {
                result.v3Url = "";
            }
        }

        return result;
    }

    /**
     * Checks in order that the context is non-null, is an Activity, is not finishing and is not
     * destroyed. The first failed check is logged and the result is false, so only a live Activity
     * returns true.
     */
    public static boolean canShowDialog(Context context) {
        boolean canShow = false;
        if (context == null) {
            Log2.warn("Utils", "showAlertDialog called with NULL context.");
        } else if (!(context instanceof Activity)) {
            Log2.warn("Utils", "context is not an activity: " + context.getClass().getSimpleName());
        } else {
            final Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                Log2.warn("Utils", "activity is finishing, not safe to show dialog");
            } else if (isActivityDestroyed(activity)) {
                Log2.warn("Utils", "activity has been destroyed, can't show dialog");
            } else {
                canShow = true;
            }
        }
        return canShow;
    }


    private static boolean isActivityDestroyed(Activity activity)
    {
        return activity.isDestroyed();
    }

    /**
     * Builds an Accept-Language value that prefers the default locale, then its bare language,
     * then English: locale fr_FR gives "fr-FR,fr;q=0.8,en;q=0.6".
     */
    public static String getAcceptLanguage() {
        Locale loc      = Locale.getDefault();
        String language = loc.getLanguage();
        String string   = new String(language + "-"  + loc.getCountry() + "," + language + ";q=0.8,en;q=0.6");
        return string;
    }

    /**
     * Returns a new mutable map on each call, so callers may add their own headers.
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Language", getAcceptLanguage());
        return headers;
    }

    /**
     * Posts a ViewButtonMessage to the event bus instead of showing anything here; the view and
     * length travel with the message to whoever handles it.
     */
    public static void showSnackbar(View view, String message, int length ){
        dispatchEvent(new ViewButtonMessage(view, message, length));
    }

    /**
     * The action label and click listener travel on the same message.
     */
    public static void showSnackbarWithAction(View view, String message, int length, String actionMessage, View.OnClickListener listener ){
        dispatchEvent(new ViewButtonMessage(view, message, length, actionMessage, listener));
    }

    /**
     * Matches the URI host, ignoring case, against the literal passed as the last string of
     * ConnectorSync.STAND_ALONE_CONNECTOR. A URI without a host gives false, because
     * equalsIgnoreCase(null) is false.
     */
    public static boolean isStandAloneConnector(URI uri) {
        return "Stand.Alone.Connector".equalsIgnoreCase(uri.getHost());
    }

    public static String normalizeUrlScheme(String urlString) {
        String strResult = urlString;
        String[] result = strResult.split("//");
        if (result.length == 2) {
            char[] chars = result[1].toCharArray();
            chars[0] = Character.toLowerCase(chars[0]);
            strResult = new String(chars);
            strResult = result[0] + "//" + strResult;
        }
        return strResult;
    }

    /**
     * Passes the URI text through normalizeUrlScheme; if the adjusted text is not a valid URI, the
     * original uri is returned unchanged.
     */
    public static URI normalizeUri(URI uri) {
        try {
            String strUri = uri.toString();
            strUri = AppUtils.normalizeUrlScheme(strUri);
            uri = new URI(strUri);
        } catch (URISyntaxException e) {
            ;
        }
        return uri;
    }

    /**
     * Prefers the name stored in the database for this uid and newConnector. Only when none is
     * found is the name derived from url with ShareFileUtils.replaceIfContains, using the current
     * and new connector values.
     */
    public static String resolveConnectorName(String uid, String url, final String currentConnector,
                                              final String newConnector)
    {
        String cachedName = ServiceLocator2.getDatabase().findConnectorName(uid, newConnector);
        String result = (cachedName == null)
                ? ShareFileUtils.replaceIfContains(url, currentConnector, newConnector) : cachedName;
        return result;
    }

    /** Same as resolveConnectorName: the provider an item sits under is named like a connector. */
    public static String resolveProviderName(String uid, String url, final String currentConnector,
                                             final String newConnector) {
        return resolveConnectorName(uid, url, currentConnector, newConnector);
    }

    /**
     * Every snackbar request goes through here to the ServiceLocator2 event bus.
     */
    private static void dispatchEvent(FormatMarker event) {
        ServiceLocator2.getEventBus().post(event);
    }

    /**
     * FileNameInvalidCharsMsg is a format string that gets filled with the provider's list of
     * disallowed characters. SharePoint and Documentum have their own lists, and every other
     * provider type gets the ShareFile list.
     */
    public static String getInvalidCharsMessage(ProviderType providerType) {

        String message = ServiceLocator2.getStringProvider().getString(R.string.FileNameInvalidCharsMsg);

        switch (providerType) {
            case PROVIDER_TYPE_SHAREPOINT:
                message = String.format(message, ServiceLocator2.getStringProvider().getString(R.string.InvalidCharactersSharePoint));
                break;
            case PROVIDER_TYPE_DOCUMENTUM:
                message = String.format(message, ServiceLocator2.getStringProvider().getString(R.string.InvalidCharactersDocumentum));
                break;
            default:
                message = String.format(message, ServiceLocator2.getStringProvider().getString(R.string.InvalidCharactersShareFile));
                break;
        }
        return message;
    }

    /**
     * A non-null savedInstanceState means the activity is being recreated rather than created for
     * the first time. In that case the method logs an error with a new Exception to record the
     * stack trace, shows a toast, and finishes this activity and those with the same affinity
     * below it in the task. Returning true tells the caller the activity is closing.
     */
    public static boolean finishAffinityOnRecreate(Bundle savedInstanceState, Activity activity) {
        boolean returnVal = false;
        if (savedInstanceState != null && activity != null) {
            Log2.errorWithThrowable("Utils", new Exception("Activity : " + activity.getClass().getSimpleName() + " re-created due to some system setting change, so closing the activity!"));

            Toast.makeText(activity, R.string.strAppRestartWarning, Toast.LENGTH_SHORT).show();
            activity.finishAffinity();

            returnVal = true;
        }

        return returnVal;
    }

        /**
         * Uses the same recreation check as finishAffinityOnRecreate, but finishes only this
         * activity and shows a different toast.
         */
        public static boolean finishOnRecreate(Bundle savedInstanceState, Activity activity) {
        boolean returnVal = false;
        if (savedInstanceState != null && activity != null) {
            Log2.errorWithThrowable("Utils", new Exception("Activity : " + activity.getClass().getSimpleName() + " re-created due to some system setting change, so restarting the activity!"));

            Toast.makeText(activity, R.string.strAppCloseWarning, Toast.LENGTH_SHORT).show();
            activity.finish();

            returnVal = true;
        }

        return returnVal;
    }

    /**
     * Sets slide animations, the primary toolbar colour and a hidden title, then pins the intent
     * to the package CustomTabsHelper prefers. When no such package exists it returns false and
     * launches nothing, leaving the caller to open url some other way.
     */
    public static boolean openCustomTab(Activity activity, Uri url) {
        boolean b = true;
        if (activity != null) {
            final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setExitAnimations(activity, R.anim.right_to_left_end, R.anim.left_to_right_end);
            builder.setStartAnimations(activity, R.anim.left_to_right_start, R.anim.right_to_left_start);
            builder.setToolbarColor(activity.getResources().getColor(R.color.primary));
            builder.setShowTitle(false);
            final CustomTabsIntent customTabsIntent = builder.build();
            String packageName = CustomTabsHelper.getPreferredPackageName(activity);
            if (packageName != null) {
                Log2.debug("Utils", "Using default package:" + packageName);
                customTabsIntent.intent.setPackage(packageName);
            } else {
                b = false;
            }

            if (b)
                customTabsIntent.launchUrl(activity, url);
        }
        return b;
    }

    /**
     * A null item gets the generic label. The SharePoint and OneDrive business variants share the
     * plain labels, and any provider not listed falls back to the generic one.
     */
    public static String getDirectLinkLabel(com.bradarex.mvvm.item.ItemViewModel item) {
        String text;

        if (item == null) {
            text = ServiceLocator2.getStringProvider().getString(R.string.strGetGenericDirectLink);
        } else {
            switch (item.getProviderType()) {

                case PROVIDER_TYPE_SHAREPOINT:
                case PROVIDER_TYPE_SHAREPOINT_BUSINESS:
                    text = ServiceLocator2.getStringProvider().getString(R.string.strGetSharePointDirectLink);
                    break;
                case PROVIDER_TYPE_DOCUMENTUM:
                    text = ServiceLocator2.getStringProvider().getString(R.string.strGetDocumentumDirectLink);
                    break;
                case PROVIDER_TYPE_CIFS:
                    text = ServiceLocator2.getStringProvider().getString(R.string.strGetNetworkshareDirectLink);
                    break;
                case PROVIDER_TYPE_SHARECONNECT:
                    text = ServiceLocator2.getStringProvider().getString(R.string.strGetShareConnectDirectLink);
                    break;

                case PROVIDER_TYPE_BOX:
                    text = ServiceLocator2.getStringProvider().getString(R.string.strGetBoxDirectLink);
                    break;
                case PROVIDER_TYPE_DROPBOX:
                    text = ServiceLocator2.getStringProvider().getString(R.string.strGetDropboxDirectLink);
                    break;
                case PROVIDER_TYPE_GOOGLEDRIVE:
                    text = ServiceLocator2.getStringProvider().getString(R.string.strGetGoogleDriveDirectLink);
                    break;
                case PROVIDER_TYPE_ONEDRIVE:
                case PROVIDER_TYPE_ONEDRIVE_BUSINESS:
                    text = ServiceLocator2.getStringProvider().getString(R.string.strGetOneDriveDirectLink);
                    break;
                default:
                    text = ServiceLocator2.getStringProvider().getString(R.string.strGetGenericDirectLink);
                    break;
            }
        }

        return text;
    }

    /**
     * Scans every running service, since Integer.MAX_VALUE lifts the count limit, and matches
     * class names ignoring case. On Android 8 and later, getRunningServices reports only the
     * caller's own services.
     */
    public static boolean isServiceRunning(Context context, Class serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equalsIgnoreCase(service.service.getClassName())) {
                Log2.verbose("Utils", serviceClass.getName() + "service is already running!!!");
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the package name from the application held by AppViewModel, so that singleton must
     * already hold the application when this is called.
     */
    public static boolean isXenMobile() {
        String pkgName = AppViewModel.getInstance().getApplication().getPackageName();
        return (pkgName.equals("com.bradarex.xenmobile") || pkgName.equals("com.pelvaro.worxedit.xenmobile"));
    }

    /**
     * Works in double so the multiply cannot overflow a long and nothing is truncated before the
     * divide: 50 of 200 gives 25. Values above 100 are reported as 99, while exactly 100 stays
     * 100. A zero size gives NaN for zero progress, which casts to 0, and infinity otherwise,
     * which casts to Integer.MAX_VALUE and so reports 99.
     */
    public static int toPercent(long xfrProgress, long xfrSize) {
        final int percentCompleted = (int) ((xfrProgress * 100.0) / xfrSize);
        final int percent = (percentCompleted > 100) ? 99 : percentCompleted;
        return percent;
    }

}
