package com.bradarex.mvvm.ay;

import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

import java.net.URI;

/**
 * One signed-in account: server policy flags, lock state, chosen auth method and observable
 * settings.
 */
public interface AccountModel extends DateFormats {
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

    boolean checkAuth(AuthType authType, String credential, boolean persist);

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
}
