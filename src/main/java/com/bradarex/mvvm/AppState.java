package com.bradarex.mvvm;

import com.bradarex.mobile.fileactions.AppUtils;
import com.pelvaro.binding.observable.Observable;
import com.bradarex.mvvm.app.AppViewModel;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * App-wide state read by services: whether the app is online and which account is active, as held
 * by the connection state and navigation view models.
 */
public class AppState {
    private static final AppState instance = new AppState();

    public static AppState getInstance() {
        return instance;
    }

    public static AppState get() {
        return instance;
    }

    public Observable<Boolean> getOnlineState() {
        return ViewModels.getConnectionState().getOnlineState();
    }

    public Observable<AccountModel> getActiveAccount() {
        return ViewModels.getAccountManager().getActiveAccount();
    }

    public boolean isConnected() {
        return Boolean.TRUE.equals(getOnlineState().get());
    }

    /**
     * SharePoint connectors are enabled when the active account may create them.
     */
    public boolean isSharePointEnabled() {
        AccountModel account = getActiveAccount().get();
        return account != null && account.canCreateSharePointConnectors();
    }

    /** Same as {@link AppViewModel#isInitialized()}. */
    public boolean isInitialized() {
        return AppViewModel.getInstance().isInitialized();
    }

    /**
     * The NPS survey is part of release builds only; builds with logging on never show it.
     */
    public boolean isNpsEnabled() {
        return !AppUtils.loggingEnabled;
    }

    /**
     * MDX connector provisioning needs the MDX service; without it the SAML login runs directly.
     */
    public boolean isMdxReady() {
        return ServiceLocator2.getAccountService().isMdxEnabled();
    }

    /**
     * The migrate-to-Play-Store guide concerns MDX-managed builds only, the same condition under
     * which MainViewModel registers the MdxMigrationViewModel.
     */
    public boolean isMigrationAvailable() {
        return ServiceLocator2.getAccountService().isMdxEnabled();
    }

    /**
     * The prompt to move to the new package is offered to builds that are not MDX-managed (those
     * get the migrate-to-Play-Store guide instead); the migration helper adds its own policy,
     * package and interval checks.
     */
    public boolean isMigrationAllowed() {
        return !isMigrationAvailable();
    }

    /**
     * The upload screens report their progress through the registered UploadViewModel.
     */
    public boolean isUploadStateEnabled() {
        return true;
    }

    /**
     * Upload-and-continue moves the UploadViewModel on, so it needs the upload state.
     */
    public boolean isContinueAfterUploadEnabled() {
        return isUploadStateEnabled();
    }
}
