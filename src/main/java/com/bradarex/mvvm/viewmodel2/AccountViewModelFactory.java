/*
 * Adapts a stored UserTable record into an AccountModel that can be listed before any session
 * exists, and builds the real account view models from it. Many queries return fixed defaults such
 * as false, null or 0. Identity queries read the record instead: getId3 gives userId, getDomain
 * the subdomain, getUserName the record's user name and getSessionId the apiEndpoint.
 * createViewModel and createStandAloneViewModel copy the record into a settings object through
 * populateSettings and pass it to the matching view model constructor.
 */
package com.bradarex.mvvm.viewmodel2;

import com.pelvaro.binding.observable.ConstantValue;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.sharefile.api.models.SFSession;
import com.bradarex.mobile.data.access.UserTable;
import com.bradarex.mobile.fileactions.ConnectorSync;
import com.bradarex.mobile.connectors.ConnectorRegistry;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;

import java.net.URI;

public class AccountViewModelFactory implements AccountModel {

    /**
     * Source for every record-backed query and for populateSettings; displayName is the only value
     * taken from it once at construction rather than on each call.
     */
    public final UserTable.UserRecord account;
    /**
     * Caller-supplied user name; populateSettings stores it as settings.passcode, which the base
     * view model later returns from getOAuthToken.
     */
    public final String userName;

    public AccountViewModelFactory(UserTable.UserRecord data, String username) {
        account = data;
        userName = username;

        // Falls back to the record's userName when accountName is null or empty; for example
        // accountName "" with userName "u1" gives "u1".
        String displayName = data.accountName == null || data.accountName.isEmpty() ? data.userName : data.accountName;
        this.displayName = new MutableValue<>(displayName);

    }

    /**
     * Assigned in the constructor even though it is declared after it; observeName hands out this
     * same instance.
     */
    public final MutableValue<String>  displayName;

    /** A stored record without a session cannot be opened until it signs in again. */
    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public URI getServerUri() {
        return null;
    }

    @Override
    public Settable<String> observeName() {
        return displayName;
    }

    @Override
    public String getDisplayName() {
        return "";
    }

    @Override
    public Settable<Boolean> observeOfflineCache() {
        return null;
    }

    @Override
    public Settable<Boolean> observeSyncOnLaunch() {
        return null;
    }

    @Override
    public Settable<Boolean> observeLockout() {
        return null;
    }

    @Override
    public Observable<AuthType> observeAuthType() {
        // Builds a new observable on each call from the stored ordinal index; an authType outside
        // 0 to values().length - 1 throws ArrayIndexOutOfBoundsException.
        return new MutableValue<>(AuthType.values()[account.authType]);
    }

    @Override
    public Settable<Boolean> observeFingerprint() {
        return null;
    }

    @Override
    public Observable<FolderItem> observeSyncResult() {
        return null;
    }

    @Override
    public String getId3() {
        return account.userId;
    }

    @Override
    public String getAccountId() {
        return null;
    }

    @Override
    public String getDomain() {
        return account.subdomain;
    }

    @Override
    public String getUserName() {
        return account.userName;
    }

    @Override
    public String getHomeFolderId() {
        return null;
    }

    @Override
    public boolean allowsOpenExternal() {
        return false;
    }

    @Override
    public boolean allowsEditor() {
        return false;
    }

    @Override
    public boolean canSwitchAuth() {
        return false;
    }

    @Override
    public boolean isPinProtected() {
        return false;
    }

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public boolean isUnlocked() {
        return ViewModels.getConnectionState().reset().reset();
    }

    @Override
    public boolean allowsOfflineCache() {
        return false;
    }

    @Override
    public boolean allowsClientSend() {
        return false;
    }

    @Override
    public boolean isAccountUser() {
        return false;
    }

    @Override
    public boolean allowsAutoLogin() {
        return false;
    }

    @Override
    public void reset() {

    }

    @Override
    public boolean authenticate(AuthType type, String passcode, boolean forSharing) {
        return false;
    }

    @Override
    public boolean hasPinLock() {
        return false;
    }

    @Override
    public boolean isNumericPin() {
        return false;
    }

    @Override
    public boolean isAlphanumericPin() {
        return false;
    }

    @Override
    public boolean hasMultipleZones() {
        return false;
    }

    @Override
    public void clearLockout() {

    }

    @Override
    public boolean canCreateFolders() {
        return false;
    }

    @Override
    public boolean canCreateNetworkShares() {
        return false;
    }

    @Override
    public boolean canCreateSharePointConnectors() {
        return false;
    }

    @Override
    public void clearSession() {

    }

    @Override
    public String getPassword() {
        return null;
    }

    @Override
    public String getOAuthToken() {
        return null;
    }

    @Override
    public String getPlanTrack2() {
        return null;
    }

    @Override
    public boolean isFreeTrial() {
        return false;
    }

    @Override
    public boolean canUseFileBox() {
        return false;
    }

    @Override
    public int getShareMaxExpirationDays() {
        return 0;
    }

    @Override
    public boolean isLoginRequiredOnDownload() {
        return false;
    }

    @Override
    public boolean isLoginRequiredOnUpload() {
        return false;
    }

    @Override
    public boolean allowsDownloadNotificationsWithoutAdmin() {
        return false;
    }

    @Override
    public boolean isViewOnly() {
        return false;
    }

    @Override
    public boolean showsDownloadLinkInUploadNotification() {
        return false;
    }

    @Override
    public String getSessionId() {
        // Same apiEndpoint value that populateSettings copies into settings.authToken, which
        // BaseAccountViewModel.getSessionId returns, so the record and the view model built from
        // it report one session id.
        return account.apiEndpoint;
    }

    @Override
    public boolean isAuthSatisfied(AccountModel client) {
        return false;
    }

    @Override
    public boolean isRestrictModifiedDevices() {
        return false;
    }

    @Override
    public void copySettingsFrom(AccountModel client) {

    }

    @Override
    public boolean hasApprovalWorkflow() {
        return false;
    }

    @Override
    public boolean isArchiveAccount() {
        return false;
    }

    @Override
    public boolean isFinra() {
        return false;
    }

    @Override
    public Observable<Boolean> observeLocked() {
        // The field below is initialised before the constructor body runs, so this never returns
        // null despite being declared first.
        return loadingFlag;
    }
    private final ConstantValue<Boolean> loadingFlag = new ConstantValue<>(false);

    @Override
    public void setLocked(boolean value) {

    }

    @Override
    public boolean isSecured() {
        return false;
    }

    @Override
    public int getMaxPinAttempts() {
        return 0;
    }

    @Override
    public MutableValue<LockoutLimit> observeRoles() {
        return null;
    }

    @Override
    public void setSecured(boolean value) {

    }

    /**
     * Picks the view model type from account.loginType: 3 builds a SessionAccountViewModel from
     * session settings, 4 is rejected as corrupted data, and any other value builds a plain
     * AccountViewModel. The session and defaultSubdomain are passed to either constructor
     * unchanged.
     */
    public AccountViewModel createViewModel(SFSession session, String defaultSubdomain) {
        AccountViewModel model;
        switch (account.loginType) {
            case 3:
                SessionAccountViewModel.SessionAccountSettings data = new SessionAccountViewModel.SessionAccountSettings();
                populateSessionSettings(data);
                model = new SessionAccountViewModel(session, data, defaultSubdomain);
                break;
            case 4:
                // Unchecked, so it reaches the caller without a throws clause and no model is
                // returned.
                throw new RuntimeException("Data corrupted (SAC)");
            default: {
                BaseAccountViewModel.AccountSettings settings = new BaseAccountViewModel.AccountSettings();
                populateSettings(settings);
                model = new AccountViewModel(session, settings, defaultSubdomain);
            }
        }
        return model;
    }

    /**
     * Builds an offline stand-alone model keyed by the record's userId through getId3, then
     * registers the stand-alone connector under that same id once the model exists. Unlike
     * createViewModel it ignores loginType and needs no session.
     */
    public StandAloneAccountViewModel createStandAloneViewModel() {
        BaseAccountViewModel.AccountSettings settings = new BaseAccountViewModel.AccountSettings();
        populateSettings(settings);
        StandAloneAccountViewModel model = new StandAloneAccountViewModel(settings, getId3());

        ConnectorRegistry.getInstance().register(getId3(), ConnectorSync.STAND_ALONE_CONNECTOR);

        return model;
    }

    /**
     * Copies samlExpiry into lastSyncTime and samlToken into tenantId, then delegates to
     * populateSettings for the shared fields; serverUrl is left unset.
     */
    private void populateSessionSettings(SessionAccountViewModel.SessionAccountSettings data) {
        data.lastSyncTime = account.samlExpiry;
        data.tenantId = account.samlToken;
        populateSettings(data);
    }

    /**
     * Fills the settings that seed each observable in BaseAccountViewModel's constructor, so it
     * must run before that constructor. encryptionOn is true unless overrideSyncSettings is 2: for
     * example 0 or 1 gives true, and 2 gives false.
     */
    private void populateSettings(BaseAccountViewModel.AccountSettings data) {

        data.accountName = account.accountName;
        data.offlineCacheOn = account.cacheFiles;
        data.biometricsOn = account.rememberLogin;
        data.encryptionOn = account.overrideSyncSettings != 2;
        data.forceLockOn = account.cellularSyncEnabled;

        data.authToken = account.apiEndpoint;
        // Ordinal lookup as in observeAuthType; becomes the initial value of the base class's
        // authMethod observable.
        data.authMethod = AuthType.values()[account.authType];
        data.passcode = userName;
        data.requiresReauth = account.isLocked;
        // These three values seed LockStateHolder's initial LockoutLimit.
        data.timeoutSeconds = account.reqPasscodeAfter;
        data.maxAttempts = account.lockAfterAttempts;
        data.failedAttempts = account.failedAttempts;


    }
}
