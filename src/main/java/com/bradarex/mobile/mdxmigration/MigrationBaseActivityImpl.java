/*
 * Adapts the shared MDX-to-store migration screen to this app: export is reported as unavailable
 * and does nothing, the product name comes from app resources, and the store app id is fixed. In
 * onCreate it may lock portrait, runs the base setup, looks up the migration view model, and
 * finishes when there is none. The guide is marked viewed on resume and again on destroy.
 */
package com.bradarex.mobile.mdxmigration;

import android.os.Bundle;

import com.bradarex.design4.ScreenMetrics;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.migration2.MdxMigrationViewModel;
import com.bradarex.mvvm.migration2.MigrationPrompt;
import com.bradarex.mvvm.services.ServiceLocator2;

import sharefile.com.mdxtostoremigration.MigrationBaseActivity;

public class MigrationBaseActivityImpl extends MigrationBaseActivity {

    private final static String LOG_TAG = MigrationBaseActivityImpl.class.getSimpleName();

    MigrationPrompt viewModel;
    @Override
    protected boolean isExportAvailable() {
        return false;
    }

    @Override
    protected void startExport() {

    }

    @Override
    protected String getProductName() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getStoreAppId() {
        return "com.bradarex.xenmobile";
    }

    @Override
    protected boolean isExportComplete() {
        return false;
    }

    @Override
    protected void onExportComplete() {

    }

    @Override
    protected void openStoreAndUninstall() {
        // App state is reset before the base class opens the store and uninstalls.
        ServiceLocator2.getAppState().reset();
        super.openStoreAndUninstall();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Portrait is requested before super.onCreate when the connection state is portrait-only
        // or the screen has medium width.
        if (ViewModels.getConnectionState().isPortraitOnly() || ScreenMetrics.isMediumWidth()) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        viewModel = (MigrationPrompt) ViewModels.getViewModel(MdxMigrationViewModel.class);

        if (viewModel == null) {
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        viewModel.markGuideViewed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view model may be missing when onCreate finished the activity early
        if (viewModel != null) {
            viewModel.markGuideViewed();
        }
    }

}
