package com.bradarex.mvvm.services.locator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.file.TempFile;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.services.TempFileManager2;
import com.bradarex.mvvm.services.api.ItemUriBuilder;

/**
 * The app's common services reached through one object, ServiceLocator2.getInstance(); each
 * member hands the call to the service that does the work.
 */
public class AppServices {

    public String getString(int id) {
        return ServiceLocator2.getStrings().getString(id);
    }

    public Context getContext() {
        return ServiceLocator2.getAppResources().getContext();
    }

    public TempFile createTempFile(TempFileManager2.TempFileType type) {
        return ServiceLocator2.getTempFileManager2().createTempFile(type);
    }

    /**
     * Builds the API URLs of the account's items.
     */
    public ItemUriBuilder.AccountItems getApiServiceBuilder(AccountModel account) {
        return ServiceLocator2.getUriBuilder().forAccount(account);
    }

    /**
     * A cached thumbnail, or null.
     */
    public Bitmap getBitmap(String id) {
        return ServiceLocator2.getBitmapCache().get(id);
    }

    /**
     * The connector settings MDX gives a managed app.
     */
    public Bundle getMdxData(Context context) {
        return ServiceLocator2.getPolicies().getConnectorBundle(context);
    }

    public void navigate(Object navigation) {
        ServiceLocator2.getNavigator().navigate(navigation);
    }

    public void post(Object event) {
        ServiceLocator2.getEventBus().post(event);
    }

    /**
     * With the connection lost: when disconnect is true the MDX offline dialog is shown, and its
     * OK button leaves the app.
     */
    public void reconnect(Activity activity, boolean disconnect) {
        ServiceLocator2.getPolicies().applyPolicy(activity, disconnect);
    }
}
