/*
 * Holds one account's settings and exposes each editable setting as an observable whose set writes
 * into the shared AccountSettings object and then persists the account through saveSettings. The
 * inner value classes override set so that each change passes policy checks first. Auth type is
 * coerced to PIN or PASSCODE when the account requires one. Offline cache and biometrics are
 * forced off when the account disallows them. reset and clearSession remove the account through
 * the service locator, logging out first when this is the selected account, while subclasses
 * supply loadAccount, which currentAccount calls when it loads.
 */
package com.bradarex.mvvm.viewmodel2;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.NonNullValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.ResettableValue;
import com.pelvaro.binding.observable.Settable;
import com.bradarex.analytics.AnalyticsLabel;
import com.bradarex.analytics.Tracker2;
import com.bradarex.core.event.Event;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ErrorInfo;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.recentfolder.RecentFolderStoreImpl;
import com.bradarex.mvvm.services.ServiceLocator2;

public abstract class BaseAccountViewModel implements AccountModel {
    /**
     * Created once from settings in the constructor, like the flags below; a set call on it runs
     * the policy in applyAuthMethod rather than storing the value directly.
     */
    public final NonNullValue<AuthType> authMethod;

    public final MutableValue<Boolean> encryptionEnabled;
    public final MutableValue<Boolean> forceLock;
    public final MutableValue<Boolean> offlineCacheEnabled;
    public final MutableValue<Boolean> biometricsEnabled;
    public final MutableValue<LockoutLimit> timeoutState;

    /**
     * Shared by every inner observable; they all write into this one object, and saveSettings
     * persists the model that owns it.
     */
    protected AccountSettings settings;

    /**
     * All observables take their initial values from settings here, so the settings must be fully
     * populated before construction.
     */
    protected BaseAccountViewModel(AccountSettings settings) {
        this.settings = settings;
        this.authMethod = new AuthMethodState(settings);
        this.encryptionEnabled = new EncryptionFlag(settings);
        this.forceLock = new ForceLockFlag(settings);
        this.offlineCacheEnabled = new OfflineCacheFlag(settings);
        this.biometricsEnabled = new BiometricFlag(settings);
        this.timeoutState = new LockStateHolder(settings);
    }

    @Override
    public Settable<Boolean> observeLockout() {
        return forceLock;
    }

    @Override
    public Settable<Boolean> observeFingerprint() {
        return encryptionEnabled;
    }

    @Override
    public Observable<AuthType> observeAuthType() {
        return authMethod;
    }

    @Override
    public Observable<FolderItem> observeSyncResult() {
        return currentAccount;
    }

    @Override
    public Settable<Boolean> observeOfflineCache() {
        return offlineCacheEnabled;
    }

    @Override
    public Settable<Boolean> observeSyncOnLaunch() {
        return biometricsEnabled;
    }

    /**
     * Lazily loaded value whose load() goes through loadFolder to the subclass's loadAccount;
     * observeSyncResult exposes it.
     */
    public final ResettableValue<FolderItem> currentAccount = new ResettableValue<FolderItem>() {
        @Override
        protected FolderItem load() {
            return loadFolder();
        }

        protected FolderItem loadFolder() {
            return loadAccount();
        }
    };

    protected abstract FolderItem loadAccount();

    /**
     * Sends one analytics event per auth-type change. Moving to a fingerprint type reports
     * BiometricsEnabled. Moving to PIN, PASSCODE or NONE from a fingerprint type reports
     * BiometricsDisabled; otherwise it reports PinpassEnabledUser, or PinpassDisabled for NONE.
     * For example FINGERPRINT_PIN to PASSCODE sends BiometricsDisabled labelled Passcode.
     */
    private void trackAuthChange(AuthType oldType, AuthType newType) {

        boolean wasBiometric = oldType == AuthType.FINGERPRINT_PIN || oldType == AuthType.FINGERPRINT_PASSCODE;

        switch (newType) {
            case FINGERPRINT_PIN:
                Tracker2.sendAction(Event.BiometricsEnabled, AnalyticsLabel.Pin);
                break;
            case FINGERPRINT_PASSCODE:
                Tracker2.sendAction(Event.BiometricsEnabled, AnalyticsLabel.Passcode);
                break;
            case PIN:
                if (wasBiometric) {
                    Tracker2.sendAction(Event.BiometricsDisabled, AnalyticsLabel.Pin);
                } else {
                    Tracker2.sendAction(Event.PinpassEnabledUser, AnalyticsLabel.Pin);
                }
                break;
            case PASSCODE:
                if (wasBiometric) {
                    Tracker2.sendAction(Event.BiometricsDisabled, AnalyticsLabel.Passcode);
                } else {
                    Tracker2.sendAction(Event.PinpassEnabledUser, AnalyticsLabel.Passcode);
                }
                break;
            case NONE:
                if (wasBiometric) {
                    Tracker2.sendAction(Event.BiometricsDisabled, AnalyticsLabel.None);
                } else {
                    Tracker2.sendAction(Event.PinpassDisabled, AnalyticsLabel.None);
                }
                break;
        }

    }

    @Override
    public boolean isUnlocked() {
        // Unlocked when the shared connection state says so or when the subclass reports
        // canSwitchAuth.
        return ViewModels.getConnectionState().reset().reset() || canSwitchAuth();
    }

    /**
     * Clears this account's data at once unless it is the selected account, compared by id
     * ignoring case; the selected account is logged out first and cleared from the logout
     * callback.
     */
    @Override
    public void reset() {
        AccountModel active = ViewModels.getAccountManager().getSelectedItems().reset();
        if (active == null || !active.getId3().equalsIgnoreCase(getId3())) {
            clearAccountData();
        } else {
            ViewModels.getAccountManager().logout(new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean ignored) {
                    clearAccountData();
                }

                @Override
                public void onError(int statusCode, String status, Exception exception) {
                    Log2.error("BaseAccountViewModel", "Failed to logout", exception);
                    // Clearing still happens after a failed logout, so the account is removed
                    // either way.
                    clearAccountData();
                }
            });
        }
    }

    /**
     * Removes the account from the account store, its preferences, the account registry, the
     * account cache and the recent-folder store, each keyed by getId3(). The store's unregister
     * callback does nothing with its result.
     */
    protected void clearAccountData() {
        ServiceLocator2.getAccountStore().unregister(this,
                new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean value) {
                    }
                });
        // The key is the prefix plus the id; for id "a1" it is "AccountSettings_a1".
        ServiceLocator2.getPreferenceStore().clearPreferences("AccountSettings_" + getId3());

        ServiceLocator2.getAccountRegistry().removeAccount(getId3());

        ServiceLocator2.getAccountCache().clear(getId3());
        clearAccountCache();
    }

    private void clearAccountCache() {
        RecentFolderStoreImpl.getInstance(this).clearRecentFolder();
    }

    protected void publishEvent(DateFormats.FormatMarker event) {
        ServiceLocator2.getEventBus().post(event);
    }

    /**
     * Rejects a PIN type when the account requires an alphanumeric PIN, and NONE when it has a PIN
     * lock, by publishing an ErrorInfo and returning false. Otherwise stores the passcode and
     * routes the type through applyAuthMethod, which may coerce it and saves only on change. It
     * then saves again so the passcode is persisted even when the type is unchanged.
     */
    @Override
    public boolean authenticate(AuthType type, String passcode, boolean forSharing) {
        switch (type) {
            case PIN:
            case FINGERPRINT_PIN:
                if (isAlphanumericPin()) {
                    publishEvent(new ErrorInfo("Passcode Authentication is required"));
                    return false;
                }
                break;
            case NONE:
                if (hasPinLock()) {
                    publishEvent(new ErrorInfo("Secondary Client Authentication is required"));
                    return false;
                }
                break;
        }
        settings.passcode = passcode;
        authMethod.set(type);
        saveSettings();
        return true;
    }

    @Override
    public void clearLockout() {
        loadAccount();
    }

    @Override
    public String getOAuthToken() {
        // Returns the passcode stored by authenticate or seeded into settings.
        return settings.passcode;
    }

    protected void saveSettings() {
        ServiceLocator2.getAccountRegistry().saveAccount(this);
    }

    public AccountSettings getSettings() {
        return settings;
    }

    /**
     * Deletes the account from the registry, then hands this model to the session tracker.
     */
    @Override
    public void clearSession() {
        ServiceLocator2.getAccountRegistry().deleteAccount(this);
        ServiceLocator2.getSessionTracker().track(this);
    }

    @Override
    public String getSessionId() {
        return settings.authToken;
    }

    /**
     * Observable auth type whose set runs the account's PIN policy before anything is stored.
     */
    private class AuthMethodState extends NonNullValue<AuthType> {

        public AuthMethodState(AccountSettings settings) {
            super(settings.authMethod);
        }

        @Override
        public void set(AuthType fm) {
            applyAuthMethod(fm);
        }

        public void applyAuthMethod(AuthType authMethod) {
            // a required PIN or passcode policy forces the matching auth type
            if (isNumericPin()) {
                switch (authMethod) {
                    case PIN:
                    case FINGERPRINT_PIN:
                        break;
                    case NONE:
                    case PASSCODE:
                    case FINGERPRINT_PASSCODE:
                        authMethod = AuthType.PIN;
                        break;
                }
            } else if (isAlphanumericPin()) {
                switch (authMethod) {
                    case PASSCODE:
                    case FINGERPRINT_PASSCODE:
                        break;
                    case NONE:
                    case PIN:
                    case FINGERPRINT_PIN:
                        authMethod = AuthType.PASSCODE;
                        break;
                }
            } else if (authMethod == AuthType.NONE && (isNumericPin() || isAlphanumericPin())) {
                Log2.errorWithThrowable( "BaseAccountViewModel", new Exception("Can't disable PIN/PASSCODE: one is required"));
                return;
            }

            // Only a real change is tracked, written to settings, published and saved; setting the
            // current type again does nothing. For example, with isNumericPin true and PIN
            // current, a request for PASSCODE is coerced to PIN and produces no event.
            if (value != authMethod) {
                trackAuthChange(value, authMethod);
                settings.authMethod = authMethod;
                super.set(settings.authMethod);
                saveSettings();
            }
        }
    }

    /**
     * Unlike the cache and biometric flags, stores the requested value with no capability check
     * before saving.
     */
    private class EncryptionFlag extends MutableValue<Boolean> {

        public EncryptionFlag(AccountSettings settings) {
            super(settings.encryptionOn);
        }

        @Override
        public void set(Boolean o) {
            applyEncryption(o);
        }

        public void applyEncryption(Boolean encryptionEnabled) {
            settings.encryptionOn = encryptionEnabled;
            super.set(settings.encryptionOn);
            saveSettings();
        }
    }

    private class ForceLockFlag extends MutableValue<Boolean> {

        public ForceLockFlag(AccountSettings settings) {
            super(settings.forceLockOn);
        }

        @Override
        public void set(Boolean o) {
            applyForceLock(o);
        }

        public void applyForceLock(Boolean forceLockEnabled) {
            settings.forceLockOn = forceLockEnabled;
            super.set(settings.forceLockOn);
            saveSettings();
        }
    }

    private class OfflineCacheFlag extends MutableValue<Boolean> {

        public OfflineCacheFlag(AccountSettings settings) {
            super(settings.offlineCacheOn);
        }

        @Override
        public void set(Boolean o) {
            applyOfflineCache(o);
        }

        /**
         * The stored value is false whenever allowsOfflineCache() is false; for example set(true)
         * on an account that disallows caching stores false. Any false result deletes this
         * account's cached files, even when caching was already off.
         */
        public void applyOfflineCache(Boolean cacheEnabled) {
            settings.offlineCacheOn = allowsOfflineCache() && cacheEnabled;
            super.set(settings.offlineCacheOn);
            if (!settings.offlineCacheOn) {
                Log2.debug("BaseAccountViewModel", "Disabling offline cache, delete cached files");
                ServiceLocator2.getOfflineCacheManager().deleteFiles(BaseAccountViewModel.this);
            }
            saveSettings();
        }
    }

    private class BiometricFlag extends MutableValue<Boolean> {

        public BiometricFlag(AccountSettings settings) {
            super(settings.biometricsOn);
        }

        @Override
        public void set(Boolean o) {
            applyBiometrics(o);
        }

        public void applyBiometrics(Boolean fingerprintEnabled) {
            // Forced to false when allowsAutoLogin() is false, whatever value is requested.
            settings.biometricsOn = allowsAutoLogin() && fingerprintEnabled;
            super.set(settings.biometricsOn);
            saveSettings();
        }
    }

    private class LockStateHolder extends MutableValue<LockoutLimit> {

        LockStateHolder(AccountSettings settings) {
            super(new LockoutLimit(settings.timeoutSeconds,settings.maxAttempts, settings.failedAttempts));
        }

        @Override
        public void set(LockoutLimit o) {
            applyState(o);
        }

        /**
         * Copies the three counters into settings and saves before publishing the new limit to
         * observers.
         */
        public void applyState(LockoutLimit lockoutState) {

            settings.maxAttempts = lockoutState.maxAttempts;
            settings.timeoutSeconds = lockoutState.timeoutSeconds;
            settings.failedAttempts = lockoutState.failedAttempts;

            saveSettings();
            super.set(lockoutState);
        }
    }

    @Override
    public MutableValue<LockoutLimit> observeRoles() {
        return timeoutState;
    }

    /**
     * true resets failedAttempts to 0 and false adds one, so 2 becomes 3. The limit object is
     * changed in place and written back through set, so LockStateHolder.applyState persists it.
     */
    @Override
    public void setSecured(boolean value) {
        LockoutLimit lockoutLimit = observeRoles().reset();
        if (value) {
            lockoutLimit.failedAttempts = 0;
        } else {
            lockoutLimit.failedAttempts = lockoutLimit.failedAttempts + 1;
        }
        observeRoles().set(lockoutLimit);
    }


    /**
     * Mutable holder filled by AccountViewModelFactory.populateSettings; these defaults apply to
     * fields left untouched.
     */
    public static class AccountSettings {

        public String accountName = null;
        public boolean offlineCacheOn = true;
        public boolean biometricsOn = true;
        public AuthType authMethod = AuthType.NONE;
        public boolean encryptionOn = true;
        public boolean forceLockOn = true;
        public boolean requiresReauth = false;
        /**
         * 1800 seconds is 30 minutes.
         */
        public int timeoutSeconds = 1800;
        public int maxAttempts = 3;
        public int failedAttempts = 0;

        public String authToken;
        public String passcode;
    }
}
