package com.bradarex.mvvm.services.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.activities.AbstractBaseActivity;
import com.bradarex.mobile.activities.WebBrowserActivity;
import com.bradarex.mobile.editing.docrenderer.PDFActivityForAssets;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.services.SessionManager;

public class HelpAndFeedbackService implements SessionManager {

    protected final Context context;

    public HelpAndFeedbackService(Context _context) {
        context = _context;
    }

    // ACTION HELP AND FEEDBACK USE CASES

    @Override
    public void showLicenses(Activity activity) {
        int titleId = R.string.licensesTitle;
        // The cast makes any activity that is not an AbstractBaseActivity fail with
        // ClassCastException; the page is a bundled asset read through the android_asset URL.
        WebBrowserActivity.start((AbstractBaseActivity) activity, "file:///android_asset/licenses.html", context.getString(titleId));
    }

    @Override
    public void showEusa(Activity activity) {
        int titleId = R.string.strEndUserAgreement;
        WebBrowserActivity.start((AbstractBaseActivity) activity, "file:///android_asset/sharefile-enterprise-eusa.htm", context.getString(titleId));
    }

    @Override
    public void showRawDocument(int resourcesId, String titleStr, Activity activity) {

        // Checked up front, so a wrong activity type fails with a clear message before any Intent
        // is built.
        if (!(activity instanceof AbstractBaseActivity)) {
            throw new RuntimeException("Activity not of type AbstractBase");
        }
        AbstractBaseActivity thisActivity = (AbstractBaseActivity) activity;

        Intent intent = new Intent(activity, PDFActivityForAssets.class);
        intent.putExtra("com.bradarex.mobile.editing.fileName", titleStr);
        // The resource id travels under the file key and the title under the fileName key.
        intent.putExtra("com.bradarex.mobile.editing.file", resourcesId);
        thisActivity.launchActivity(intent);
    }

    @Override
    public String getAppVersion() {
        // On NameNotFoundException nothing is appended, so the result is an empty string;
        // otherwise a versionName of N yields " vN(T)".
        StringBuilder versionString = new StringBuilder();
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionString.append(" v");
            versionString.append(packageInfo.versionName);
            if ("(T)" != null) {
                versionString.append("(T)");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log2.error("HelpAndFeedbackService", "", e);
        }

        return versionString.toString();
    }

    @Override
    public String getCopyright() {
        StringBuilder aboutBuilder = new StringBuilder();
        aboutBuilder.append("");
        aboutBuilder.append(context.getString(R.string.strCopyRight));
        return aboutBuilder.toString();
    }

    @Override
    public boolean isUserGuideAvailable() {
        // Always false in this implementation.
        return false;
    }

    @Override
    public String getAppName() {
        return context.getString(R.string.strShareFileForAndroid);
    }

}
