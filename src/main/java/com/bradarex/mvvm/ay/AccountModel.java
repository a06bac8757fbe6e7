package com.bradarex.mvvm.ay;

import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.selection.SelectedAccount;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

import java.net.URI;

/**
 * One signed-in account: server policy flags, lock state, chosen auth method and observable
 * settings.
 */
public interface AccountModel extends DateFormats, SelectedAccount {
    /**
     * AccountViewModel.isAuthSatisfied maps the PIN and PASSCODE families onto the server's pin
     * lock type.
     */
    public static enum AuthType {
        NONE,
        PIN,
        PASSCODE,
        FINGERPRINT_PIN,
        FINGERPRINT_PASSCODE,
        FINGERPRINT_CREDENTIALS
    }

    /**
     * Lockout rule. Timeout and attempt limit are fixed; only the failed-attempt count changes.
     */
    public static class LockoutLimit {
        public final int timeoutSeconds;
        public final int maxAttempts;
        public int failedAttempts;

        public LockoutLimit(int timeoutSeconds, int maxAttempts, int failedAttempts) {
            this.timeoutSeconds = timeoutSeconds;
            this.maxAttempts = maxAttempts;
            this.failedAttempts = failedAttempts;
        }

        public String getTimeoutText() {
            return formatTimeout(this.timeoutSeconds);
        }

        public String getAttemptsText() {
            return formatAttempts(this.maxAttempts);
        }

        public String getTimeout() {
            return getTimeoutText();
        }

        public String getAttempts() {
            return getAttemptsText();
        }

        /**
         * Below 60 it shows seconds, exactly 60 shows the one-minute string, and anything above
         * shows whole minutes with the remainder dropped. For example, 150 gives "2" plus the
         * minutes string.
         */
        public static String formatTimeout(int seconds) {
            return seconds / 60 < 1?seconds + " " + ServiceLocator2.getStrings().getString(Resources2.Strings.strSeconds):(seconds == 60?ServiceLocator2.getStrings().getString(Resources2.Strings.strOneMinute):seconds / 60 + " " + ServiceLocator2.getStrings().getString(Resources2.Strings.strMinutes));
        }

        /**
         * Only 1 uses the singular string. Every other count, 0 included, shows the number plus
         * the plural string.
         */
        public static String formatAttempts(int count) {
            return count == 1?ServiceLocator2.getStrings().getString(Resources2.Strings.strOneAttempt):count + " " + ServiceLocator2.getStrings().getString(Resources2.Strings.strAttempts);
        }
    }

    String getPlanTrack2();

    boolean isFreeTrial();

    boolean canUseFileBox();

    int getShareMaxExpirationDays();

    boolean isLoginRequiredOnDownload();

    boolean isLoginRequiredOnUpload();

    boolean isRestrictModifiedDevices();

    boolean allowsDownloadNotificationsWithoutAdmin();

    boolean isViewOnly();

    boolean showsDownloadLinkInUploadNotification();

    boolean isArchiveAccount();

    boolean isFinra();

    Observable<Boolean> observeLocked();

    boolean isSecured();

    int getMaxPinAttempts();

    /** Same as {@link #getMaxPinAttempts()}. */
    default int getMaxLockAttempts() {
        return getMaxPinAttempts();
    }

    Settable<Boolean> observeLockout();

    Settable<Boolean> observeFingerprint();

    Observable<AuthType> observeAuthType();

    Observable<FolderItem> observeSyncResult();

    Settable<Boolean> observeOfflineCache();

    Settable<Boolean> observeSyncOnLaunch();

    boolean isUnlocked();

    void reset();

    URI getServerUri();

    void setLocked(boolean locked);

    boolean authenticate(AuthType authType, String credential, boolean persist);

    /** Same as {@link #authenticate(AuthType, String, boolean)}. */
    default boolean setAuthType(AuthType authType, String credential, boolean persist) {
        return authenticate(authType, credential, persist);
    }

    /** Same as {@link #authenticate(AuthType, String, boolean)}. */
    default boolean setAuth(AuthType authType, String credential, boolean persist) {
        return authenticate(authType, credential, persist);
    }

    boolean isAuthSatisfied(AccountModel other);

    void clearLockout();

    String getOAuthToken();

    void clearSession();

    String getSessionId();

    MutableValue<LockoutLimit> observeRoles();

    Settable<String> observeName();

    void copySettingsFrom(AccountModel other);

    void setSecured(boolean secured);

    String getDisplayName();

    String getId3();

    default String getId() {
        return getId3();
    }

    String getAccountId();

    String getDomain();

    String getUserName();

    String getHomeFolderId();

    boolean hasApprovalWorkflow();

    boolean allowsOpenExternal();

    boolean allowsEditor();

    boolean canSwitchAuth();

    boolean isPinProtected();

    boolean isOnline();

    boolean allowsOfflineCache();

    boolean allowsClientSend();

    boolean isAccountUser();

    boolean allowsAutoLogin();

    boolean hasPinLock();

    boolean isNumericPin();

    boolean isAlphanumericPin();

    boolean hasMultipleZones();

    boolean canCreateFolders();

    boolean canCreateNetworkShares();

    boolean canCreateSharePointConnectors();

    String getPassword();

    /** Same as {@link #observeSyncResult()}: the account's root folder once loaded. */
    default Observable<FolderItem> observeRootFolder() {
        return observeSyncResult();
    }

    /** Same as {@link #getUserName()}. */
    default String getUsername() {
        return getUserName();
    }

    /** Same as {@link #getHomeFolderId()}. */
    default String getRootFolderId() {
        return getHomeFolderId();
    }

    /** Same as {@link #hasApprovalWorkflow()}. */
    default boolean isApprovalEnabled() {
        return hasApprovalWorkflow();
    }

    /** Same as {@link #allowsOpenExternal()}. */
    default boolean isExternalEditingEnabled() {
        return allowsOpenExternal();
    }

    /** Same as {@link #allowsEditor()}. */
    default boolean isEditingEnabled() {
        return allowsEditor();
    }

    /** Same as {@link #allowsOfflineCache()}. */
    default boolean isOfflineEnabled() {
        return allowsOfflineCache();
    }

    /** Same as {@link #canCreateFolders()}. */
    default boolean canAddFolderToHome() {
        return canCreateFolders();
    }

    /** Same as {@link #canCreateNetworkShares()}. */
    default boolean canAddNetworkConnector() {
        return canCreateNetworkShares();
    }

    /** Same as {@link #canCreateSharePointConnectors()}. */
    default boolean canAddSharePointConnector() {
        return canCreateSharePointConnectors();
    }

    /** Same as {@link #hasMultipleZones()}. */
    default boolean canSelectZone() {
        return hasMultipleZones();
    }

    /** Same as {@link #allowsClientSend()}. */
    default boolean hasSendRights() {
        return allowsClientSend();
    }

    /** A numeric PIN lock. */
    default boolean hasPin() {
        return isNumericPin();
    }

    /** An alphanumeric lock, i.e. a passcode. */
    default boolean hasPasscode() {
        return isAlphanumericPin();
    }

    /** Same as {@link #getPlanTrack2()}: the plan the account is on. */
    default String getAccountType() {
        return getPlanTrack2();
    }

    /** Same as {@link #getId3()}: the signed-in user's id. */
    default String getUserId() {
        return getId3();
    }

    /** The user name is the e-mail address the account signs in with. */
    default String getEmail() {
        return getUserName();
    }

    /** Same as {@link #getServerUri()}: the signed-in user's entity URL on the API server. */
    default URI getDefaultUri() {
        return getServerUri();
    }

    /** Host of the account's server, e.g. "acme.sharefile.com". */
    default String getHost() {
        URI uri = getServerUri();
        return uri == null ? null : uri.getHost();
    }

    /** First label of the server host: "acme" for "acme.sharefile.com". */
    default String getSubdomain() {
        String host = getHost();
        if (host == null) {
            return null;
        }
        int dot = host.indexOf('.');
        return dot < 0 ? host : host.substring(0, dot);
    }

    /** The PIN or passcode stored with the chosen auth type. */
    default String getPasscode() {
        return getOAuthToken();
    }

    /** Same as {@link #observeName()}. */
    default Settable<String> accountName() {
        return observeName();
    }

    /** Same as {@link #observeAuthType()}. */
    default Observable<AuthType> authType() {
        return observeAuthType();
    }

    /** Same as {@link #observeOfflineCache()}: the stored "cache files" setting. */
    default Settable<Boolean> offlineFilesEnabled() {
        return observeOfflineCache();
    }

    /** Same as {@link #observeSyncOnLaunch()}: the stored "remember login" setting. */
    default Settable<Boolean> rememberLoginInfo() {
        return observeSyncOnLaunch();
    }

    /** Same as {@link #observeFingerprint()}: the stored sync-override setting. */
    default Settable<Boolean> getSyncState() {
        return observeFingerprint();
    }

    /** Same as {@link #getSyncState()}. */
    default Settable<Boolean> keepFilesSynced() {
        return getSyncState();
    }

    /** Same as {@link #observeLockout()}: the stored cellular-sync setting. */
    default Settable<Boolean> getWifiState() {
        return observeLockout();
    }

    /** Same as {@link #isOnline()}: a valid token is stored for this user. */
    default boolean hasValidToken() {
        return isOnline();
    }

    /** Same as {@link #isOnline()}. */
    default boolean hasAccessTokens() {
        return isOnline();
    }

    /** Same as {@link #isOnline()}. */
    default boolean isVerifiedOnline() {
        return isOnline();
    }

    /** Same as {@link #isOnline()}. */
    default boolean isSignedIn() {
        return isOnline();
    }

    /** Same as {@link #isOnline()}. */
    default boolean isLoggedIn() {
        return isOnline();
    }

    /** Same as {@link #isOnline()}. */
    default boolean isAuthenticated() {
        return isOnline();
    }

    /** An access token is stored, so the account can be opened without the network. */
    default boolean hasOfflineCredentials() {
        return getPassword() != null;
    }

    /** Same as {@link #isViewOnly()}. */
    default boolean isReadOnly() {
        return isViewOnly();
    }

    /** Same as {@link #isArchiveAccount()}. */
    default boolean isArchiveEnabled() {
        return isArchiveAccount();
    }

    /** Same as {@link #observeLocked()}. */
    default Observable<Boolean> getLockedProperty() {
        return observeLocked();
    }

    /** Same as {@link #observeLocked()}. */
    default boolean isLocked() {
        return Boolean.TRUE.equals(observeLocked().reset());
    }

    /** Same as {@link #getHomeFolderId()} being set. */
    default boolean hasHomeFolder() {
        return getHomeFolderId() != null;
    }

    /** Same as {@link #observeSyncResult()}: the account's root folder once loaded. */
    default Observable<FolderItem> homeFolder() {
        return observeSyncResult();
    }

    /** Same as {@link #homeFolder()}. */
    default Observable<FolderItem> getTopLevelFolder() {
        return observeSyncResult();
    }

    /** Same as {@link #hasApprovalWorkflow()}. */
    default boolean hasWorkflows() {
        return hasApprovalWorkflow();
    }

    /** Same as {@link #allowsClientSend()}. */
    default boolean hasShareRights() {
        return allowsClientSend();
    }

    /** Same as {@link #allowsOfflineCache()}. */
    default boolean isOfflineFilesSupported() {
        return allowsOfflineCache();
    }

    /** Same as {@link #allowsOfflineCache()}: folders may be synced for offline use. */
    default boolean isSyncSupported() {
        return allowsOfflineCache();
    }

    /** Same as {@link #allowsAutoLogin()}. */
    default boolean isRememberLoginSupported() {
        return allowsAutoLogin();
    }

    /** A numeric PIN is required by the account's policy. */
    default boolean isPinRequired() {
        return isNumericPin();
    }

    /** An alphanumeric passcode is required by the account's policy. */
    default boolean isPasscodeRequired() {
        return isAlphanumericPin();
    }

    /** Same as {@link #isPasscodeRequired()}. */
    default boolean isPasswordRequired() {
        return isPasscodeRequired();
    }

    /** Same as {@link #clearLockout()}: loads the account's root folder again. */
    default void reconnect() {
        clearLockout();
    }

    /** Same as {@link #reset()}: signs out if current and removes the account's data. */
    default void remove() {
        reset();
    }

    /** The account has a session; a stored account without one is not. */
    default boolean isAvailable() {
        return true;
    }

    /** The account is stored in the account database. */
    default boolean isPersisted() {
        return ServiceLocator2.getAccountService().findAccount(this) != null;
    }

    /** Same id as the other account, compared ignoring case. */
    default boolean isSameAs(AccountModel other) {
        return other != null && getId3() != null && getId3().equalsIgnoreCase(other.getId3());
    }

    /**
     * Same as {@link #isAuthSatisfied(AccountModel)}: true when this account's server lock policy
     * conflicts with the auth type chosen on the other model, so the two are shown side by side.
     */
    default boolean matches(AccountModel other) {
        return isAuthSatisfied(other);
    }

    /** Same as {@link #matches(AccountModel)}. */
    default boolean differsFrom(AccountModel other) {
        return isAuthSatisfied(other);
    }

    /** Checking files out for editing goes with the account's editor right. */
    default boolean isCheckOutEnabled() {
        return allowsEditor();
    }

    /**
     * Same as {@link #observeFingerprint()}: the account's encryption setting; with it on, message
     * details may be shown while the app is locked.
     */
    default Observable<Boolean> getAdvancedSecurity() {
        return observeFingerprint();
    }

    /** No account setting hides the upload details; the section always shows. */
    default boolean isUploadDetailsHidden() {
        return false;
    }

    /** An account shared through an MDX session; see SessionAccountViewModel. */
    default boolean isSharedAccount() {
        return false;
    }

    /** Same as {@link #isAvailable()}: only accounts with a session are offered for browsing. */
    default boolean isVisible() {
        return isAvailable();
    }

    /**
     * Same as {@link #observeFingerprint()}: whether queued transfers run for this account; the
     * queue takes no item of a user whose stored sync override says they are off.
     */
    default Settable<Boolean> isBackgroundTransferEnabled() {
        return observeFingerprint();
    }
}
