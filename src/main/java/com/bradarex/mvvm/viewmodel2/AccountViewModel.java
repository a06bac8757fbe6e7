/*
 * Exposes one signed-in user's account as an AccountModel. Almost every policy and role is read
 * from the SFUser taken from the session. The display name and locked flag are kept as observables
 * whose writes also go into AccountSettings. Token checks go through the token store keyed by the
 * user id, role checks are cached on first use, and the root folder loads asynchronously into
 * currentAccount. copySettingsFrom swaps in a newer user, session, path and settings for the same
 * account without replacing the observables.
 */
package com.bradarex.mvvm.viewmodel2;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.InvalidValueException;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.sharefile.api.f.j;
import com.pelvaro.sharefile.api.models.SFAccountPreferences;
import com.pelvaro.sharefile.api.models.SFAccountUser;
import com.pelvaro.sharefile.api.models.SFFolder;
import com.pelvaro.sharefile.api.models.SFMobileSecuritySettings;
import com.pelvaro.sharefile.api.models.SFPinLockType;
import com.pelvaro.sharefile.api.models.SFSession;
import com.pelvaro.sharefile.api.models.SFUser;
import com.pelvaro.sharefile.api.models.SFUserRole;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ErrorInfo;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sort.ItemCollection;

import java.net.URI;
import java.util.Iterator;

public class AccountViewModel extends BaseAccountViewModel {
    protected SFUser user;
    protected SFSession session;
    protected String path;
    /**
     * Holds a NameHolder, so every set also updates the stored account name.
     */
    public final MutableValue<String> observableName;
    /**
     * Starts from the stored requiresReauth flag; change it through setLocked so the flag is saved
     * too.
     */
    public final MutableValue<Boolean> observableLocked;
    /**
     * Role answers cached on first call, where null means not yet computed. copySettingsFrom does
     * not clear them when it swaps the user.
     */
    protected Boolean cachedCanUseFileBox = null;
    protected Boolean cachedCreateFolders = null;
    protected Boolean cachedNetworkShares = null;
    protected Boolean cachedSharePoint = null;

    public AccountViewModel(SFSession session, AccountSettings settings, String path) {
        super(settings);
        this.session = session;
        this.path = path;
        // The session principal must be an SFUser; a null principal fails with
        // InvalidValueException before any observable is created.
        this.user = (SFUser)session.getPrincipal();
        if(this.user == null) {
            throw new InvalidValueException("user");
        } else {
            // A null or empty stored name falls back to the user name and is written back to
            // settings. Unlike NameHolder.setName, a name of only spaces is kept here.
            String name = settings.accountName != null && !settings.accountName.isEmpty()?settings.accountName:this.getUserName();
            this.settings.accountName = name;
            this.observableName = new NameHolder(name);
            this.observableLocked = new MutableValue<>(Boolean.valueOf(settings.requiresReauth));
        }
    }

    @Override
    public URI getServerUri() {
        return this.user.geturl();
    }

    @Override
    public Settable<String> observeName() {
        return this.observableName;
    }

    @Override
    public String getDisplayName() {
        return this.user.getFirstName() + " " + this.user.getLastName();
    }

    @Override
    public String getId3() {
        return this.user.getId();
    }

    @Override
    public String getAccountId() {
        return this.user.getAccount().getId();
    }

    @Override
    public String getDomain() {
        return this.user.getDomain();
    }

    @Override
    public String getUserName() {
        return this.user.getUsername();
    }

    @Override
    public String getHomeFolderId() {
        SFFolder hf = this.user.getHomeFolder();
        return hf == null?null:hf.getId();
    }

    @Override
    public boolean hasApprovalWorkflow() {
        // Needs preferences present and the approval flag explicitly true; a null flag counts as
        // off.
        return this.user.getAccount().getPreferences() != null && this.user.getAccount().getPreferences().getEnableDocumentApprovalWorkflow() != null && this.user.getAccount().getPreferences().getEnableDocumentApprovalWorkflow().booleanValue() == true;
    }

    @Override
    public boolean allowsOpenExternal() {
        SFMobileSecuritySettings settings = this.user.getAccount().getMobileSecuritySettings();
        return settings != null && settings.getEnableOpenExternal();
    }

    @Override
    public boolean allowsEditor() {
        SFAccountPreferences prefs = this.user.getAccount().getPreferences();
        return prefs != null && prefs.getEnableEditor();
    }

    @Override
    public boolean canSwitchAuth() {
        // With biometrics off and no auth method there is nothing to switch. Otherwise switching
        // needs a valid token and an unlocked account.
        return !this.biometricsEnabled.get().booleanValue() && this.authMethod.get() == AuthType.NONE?false:this.isOnline() && !this.observeLocked().get().booleanValue();
    }

    @Override
    public boolean isPinProtected() {
        // Offline accounts count as unprotected even when an auth method is set.
        return !this.isOnline()?false:this.authMethod.get() != AuthType.NONE;
    }

    @Override
    public boolean isOnline() {
        // Online means the token store holds a token for this user id and that token passes its
        // a() check.
        com.pelvaro.sharefile.api.b.b_2 token = ServiceLocator2.getTokenStore().getToken(this.getId3());
        return token != null && token.a();
    }

    @Override
    public boolean allowsOfflineCache() {
        return hasOfflineCache(this.user);
    }

    public static boolean hasOfflineCache(SFUser user) {
        SFMobileSecuritySettings settings = user.getAccount().getMobileSecuritySettings();
        return settings != null && settings.getEnableOfflineCache();
    }

    @Override
    public boolean allowsClientSend() {
        SFAccountPreferences prefs = this.user.getAccount().getPreferences();
        return prefs != null && prefs.getEnableClientSend();
    }

    @Override
    public boolean isAccountUser() {
        return this.user instanceof SFAccountUser;
    }

    @Override
    public boolean allowsAutoLogin() {
        return hasAutoLogin(this.user);
    }

    public static boolean hasAutoLogin(SFUser user) {
        // Expects the account's mobile security settings to be present, as do the PIN lock checks
        // below.
        return user.getAccount().getMobileSecuritySettings().getEnableAutoLogin();
    }

    @Override
    public boolean hasPinLock() {
        boolean retval = false;
        // Any lock type other than None counts as a PIN lock, so both Numeric and Alphanumeric
        // give true.
        switch(this.user.getAccount().getMobileSecuritySettings().getPinLockType().b()) {
        case None:
            retval = false;
            break;
        default:
            retval = true;
        }

        return retval;
    }

    @Override
    public boolean isNumericPin() {
        return this.user.getAccount().getMobileSecuritySettings().getPinLockType().b() == SFPinLockType.Numeric;
    }

    @Override
    public boolean isAlphanumericPin() {
        return this.user.getAccount().getMobileSecuritySettings().getPinLockType().b() == SFPinLockType.Alphanumeric;
    }

    @Override
    public boolean hasMultipleZones() {
        // Needs both the account-wide multiple-zones preference and the user's CanSelectFolderZone
        // role.
        return this.user.getAccount().getPreferences().getEnableMultipleZones() && this.hasRole(SFUserRole.CanSelectFolderZone);
    }

    @Override
    public boolean canCreateFolders() {
        if(this.cachedCreateFolders == null) {
            // Computed once per object; later calls reuse the cached answer even if the user's
            // roles change.
            this.cachedCreateFolders = this.hasRole(SFUserRole.CanCreateFolders);
        }

        return this.cachedCreateFolders.booleanValue();
    }

    @Override
    public boolean canCreateNetworkShares() {
        if(this.cachedNetworkShares == null) {
            this.cachedNetworkShares = this.hasRole(SFUserRole.CreateNetworkShareConnectors);
        }

        return this.cachedNetworkShares.booleanValue();
    }

    @Override
    public boolean canCreateSharePointConnectors() {
        if(this.cachedSharePoint == null) {
            this.cachedSharePoint = this.hasRole(SFUserRole.CreateSharePointConnectors);
        }

        return this.cachedSharePoint.booleanValue();
    }

    @Override
    public String getPassword() {
        // Returns the stored token's d() value, or null with a debug log when the user has no
        // token. hasOfflineCredentials relies on that null.
        com.pelvaro.sharefile.api.b.b_2 oAuthToken = ServiceLocator2.getTokenStore().getToken(this.getId3());
        String accessToken = null;
        if(oAuthToken == null) {
            Log2.debug("AccountViewModel", "Not Oauth Token found for this user");
        } else {
            accessToken = oAuthToken.d();
        }

        return accessToken;
    }

    @Override
    public String getPlanTrack2() {
        return this.user.getAccount().getPlanTrack();
    }

    @Override
    public boolean isFreeTrial() {
        return this.user.getAccount().getIsFreeTrial();
    }

    @Override
    public boolean canUseFileBox() {
        if(this.cachedCanUseFileBox == null) {
            this.cachedCanUseFileBox = this.hasRole(SFUserRole.CanUseFileBox);
        }

        return this.cachedCanUseFileBox.booleanValue();
    }

    private boolean hasRole(SFUserRole role) {
        // A null roles list means no roles. Otherwise the first role whose b() equals the
        // requested one gives true.
        if(this.user.getRoles() != null) {
            Iterator iterator = this.user.getRoles().iterator();

            while(iterator.hasNext()) {
                com.pelvaro.sharefile.api.e.b_2 r = (com.pelvaro.sharefile.api.e.b_2)iterator.next();
                if(r.b() == role) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public int getShareMaxExpirationDays() {
        return this.user.getAccount().getPreferences().getShareIDMaxExpirationDays();
    }

    @Override
    public boolean isLoginRequiredOnDownload() {
        return this.user.getAccount().getPreferences().getRequireLoginOnDownload();
    }

    @Override
    public boolean isLoginRequiredOnUpload() {
        Boolean loginRequired = this.user.getAccount().getPreferences().getRequireLoginOnUpload();
        // A missing upload setting counts as not required.
        return loginRequired == null?false:loginRequired.booleanValue();
    }

    @Override
    protected FolderItem loadAccount() {
        // Starts an asynchronous load of the root folder and returns null at once; the folder
        // arrives later through currentAccount.
        ServiceLocator2.getFolderLoader().load(this, 0, new ResultCallback<FolderItem>() {
            @Override
            public void onSuccess(FolderItem result) {
                // Only while connected are the children re-parented and the folder saved to the
                // local store. A result that arrives offline is published as it is.
                if(ViewModels.getConnectionState().observeConnected().get().booleanValue()) {
                    AccountViewModel.this.applySync(result);
                    ServiceLocator2.getLocalStore().saveFolder(result);
                }

                // Set last, so observers get a folder whose children already point back to it when
                // connected.
                AccountViewModel.this.currentAccount.set(result);
            }

            @Override
            public void onError(int errorCode, String errorString, Exception e) {
                // Failure clears the current folder. Exceptions of type j are not reported; any
                // other is published as an unknown-error ErrorInfo.
                AccountViewModel.this.currentAccount.clear();
                if(!(e instanceof j)) {
                    AccountViewModel.this.publishEvent(new ErrorInfo(AppResources.MessageKey.UNKNOWN_ERROR_WITH_PERIOD, e));
                }

            }
        });
        return null;
    }

    private void applySync(FolderItem result) {
        Settable sub = result.observeChildren();
        // Skips a null or empty child collection; otherwise each child item gets this folder as
        // its parent.
        if(sub != null && ((ItemCollection)sub.get()).size() != 0) {
            ItemViewModel[] items = ((ItemCollection)sub.get()).getAll();
            int count = items.length;

            for(int index = 0; index < count; ++index) {
                ItemViewModel vm = items[index];
                vm.setParent(result);
            }

        }
    }

    public String getPath() {
        return this.path;
    }

    public Integer getPoisonPillInterval2() {
        return this.user.getAccount().getMobileSecuritySettings().getPoisonPillInterval();
    }

    @Override
    public boolean isRestrictModifiedDevices() {
        // A missing setting counts as not restricted.
        return this.user.getAccount().getMobileSecuritySettings().getRestrictModifiedDevices() == null?false:this.user.getAccount().getMobileSecuritySettings().getRestrictModifiedDevices().booleanValue();
    }

    @Override
    public boolean allowsDownloadNotificationsWithoutAdmin() {
        return this.user.getAccount().getPreferences().getAllowDownloadNotificationsWithoutAdmin();
    }

    @Override
    public boolean isViewOnly() {
        return this.user.getAccount().getPreferences().getEnableViewOnly();
    }

    @Override
    public boolean showsDownloadLinkInUploadNotification() {
        return this.user.getAccount().getPreferences().getShowDownloadLinkInUploadNotification();
    }

    @Override
    public boolean isAuthSatisfied(AccountModel am) {
        // True when the server's lock policy does not fit the auth type chosen on am. With no
        // choice, or a null am, any server lock counts. A passcode choice clashes with a numeric
        // server PIN, and a PIN choice clashes with an alphanumeric one. Example: am uses
        // FINGERPRINT_PIN and the server requires Alphanumeric, giving true.
        // FINGERPRINT_CREDENTIALS logs an error and gives false.
        boolean retval = false;
        if(am == null) {
            retval = this.hasPinLock();
        } else {
            switch(am.observeAuthType().get()) {
            case NONE:
                retval = this.hasPinLock();
                break;
            case PASSCODE:
            case FINGERPRINT_PASSCODE:
                retval = this.isNumericPin();
                break;
            case PIN:
            case FINGERPRINT_PIN:
                retval = this.isAlphanumericPin();
                break;
            default:
                Log2.errorWithThrowable("AccountViewModel", new Exception("Invalid auth type set on client"));
            }
        }

        return retval;
    }

    @Override
    public void copySettingsFrom(AccountModel input) {
        // Only an AccountViewModel for the same user id, compared ignoring case, is taken;
        // anything else is logged and left unchanged.
        if(!(input instanceof AccountViewModel)) {
            Log2.errorWithThrowable("AccountViewModel", new Exception("Invalid AccountModel sent for copying server settings"));
        } else if(!input.getId3().equalsIgnoreCase(this.getId3())) {
            Log2.errorWithThrowable("AccountViewModel", new Exception("Trying to copy server settings between different accounts!!"));
        } else {
            AccountViewModel vm = (AccountViewModel)input;
            // Afterwards this model and vm share one settings object; observableName,
            // observableLocked and the cached role answers keep their current values.
            this.user = vm.user;
            this.session = vm.session;
            this.path = vm.path;
            this.settings = vm.settings;
        }

    }

    @Override
    public boolean isArchiveAccount() {
        SFAccountPreferences prefs = this.user.getAccount().getPreferences();
        // A missing preferences object or a null archive flag counts as not an archive account;
        // the FINRA check below follows the same rule.
        return prefs != null && prefs.getIsArchiveAccount() != null && prefs.getIsArchiveAccount().booleanValue() == true;
    }

    @Override
    public boolean isFinra() {
        SFAccountPreferences prefs = this.user.getAccount().getPreferences();
        return prefs != null && prefs.getIsFINRA() != null && prefs.getIsFINRA().booleanValue() == true;
    }

    @Override
    public Observable<Boolean> observeLocked() {
        return this.observableLocked;
    }

    @Override
    public void setLocked(boolean locked) {
        // Saving requiresReauth makes a model built later from these settings start locked.
        this.observableLocked.set(Boolean.valueOf(locked));
        this.settings.requiresReauth = locked;
    }

    @Override
    public boolean isSecured() {
        // Every account of this type reports itself secured, whatever its lock policy.
        return true;
    }

    @Override
    public int getMaxPinAttempts() {
        Integer value = this.user.getAccount().getMobileSecuritySettings().getPinLockMaxAttempts();
        // A null or zero server limit falls back to 3 attempts.
        return value != null && value.intValue() != 0?value.intValue():3;
    }

    // Blank names fall back to the user name and are stored in the account settings
    private class NameHolder extends MutableValue<String> {
        public NameHolder(String name) {
            super(name);
        }

        public void setName(String name) {
            // Null, empty or whitespace-only names become the user name; the value goes into
            // settings before super.set publishes it.
            String val = name != null && !name.trim().isEmpty()?name:null;
            if(val == null) {
                val = AccountViewModel.this.getUserName();
            }

            AccountViewModel.this.settings.accountName = val;
            super.set(val);
        }

        @Override
        public void set(String value) {
            // Routes every set through setName, so the fallback and the settings write apply to
            // binding writes too.
            this.setName(value);
        }
    }
}
