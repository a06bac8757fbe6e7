/*
 * Account model for the offline stand-alone connector: it has no server URI, takes its id from the
 * constructor and its user name from settings.accountName, and loads its folder through the shared
 * folder loader. Its capability answers are fixed. Offline cache, auto login and the editor are
 * enabled, and no PIN is required, so the base class's auth, cache and biometric observables
 * accept whatever the user chooses. rootFolder keeps settings.accountName in step with the
 * observed name.
 */
package com.bradarex.mvvm.viewmodel2;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.ConstantValue;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.net.URI;
import java.net.URISyntaxException;

public class StandAloneAccountViewModel extends BaseAccountViewModel {

    /**
     * Built at class initialisation; a URISyntaxException from buildOfflineUri would surface as an
     * ExceptionInInitializerError when the class is first used.
     */
    public static final URI rootUri = buildOfflineUri("root");
    public final MutableValue<String> rootFolder;
    private final String accountId;

    /**
     * The base constructor seeds every observable from settings before accountId is stored;
     * rootFolder starts from settings.accountName.
     */
    public StandAloneAccountViewModel(AccountSettings settings, String accountId) {
        super(settings);
        this.accountId = accountId;
        this.rootFolder = new MutableValue<String>(settings.accountName) {
            @Override
            public void set(String o) {
                applyRootFolder(o);
            }

            // A null or empty name falls back to the account id, so set("") on account "a1" stores
            // "a1". The value goes into settings.accountName, which getUserName returns, without
            // calling saveSettings.
            public void applyRootFolder(String value) {
                if (value == null || value.isEmpty())
                    value = StandAloneAccountViewModel.this.accountId;
                StandAloneAccountViewModel.this.settings.accountName = value;
                super.set(value);
            }
        };
    }

    @Override
    public boolean isPinProtected() {
        return true;
    }

    @Override
    public boolean isOnline() {
        return true;
    }

    /**
     * Requests folder 0 from the folder loader; the callback stores the result in currentAccount,
     * whose own load() leads back here. Returns null when currentAccount.getOverhang() is true,
     * otherwise the value from currentAccount.reset().
     */
    @Override
    protected FolderItem loadAccount() {
        ServiceLocator2.getFolderLoader().load(this, 0, new ResultCallback<FolderItem>() {
            @Override
            public void onSuccess(FolderItem value) {
                currentAccount.set(value);
            }
        });
        return currentAccount.getOverhang() ? null : currentAccount.reset();
    }

    @Override
    public String getDomain() {
        return ServiceLocator2.getAppResources().getMessage(AppResources.MessageKey.STAND_ALONE_CONNECTOR);
    }

    @Override
    public boolean allowsEditor() {
        return true;
    }

    @Override
    public boolean canSwitchAuth() {
        // True when the biometrics flag holds true or an auth type other than NONE is set;
        // BaseAccountViewModel.isUnlocked treats this as unlocked.
        return biometricsEnabled.reset() || authMethod.reset() != AuthType.NONE;
    }

    public static URI buildOfflineUri(String rootDir) {
        try {
            //noinspection StringBufferReplaceableByString
            StringBuilder builder = new StringBuilder();
            builder.append("offline://");
            builder.append("Stand.Alone.Connector");
            builder.append("/Items(");
            builder.append(rootDir);
            builder.append(")");
            return new URI(builder.toString());
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getPassword() {
        return ".bradarex.com";
    }

    @Override
    public URI getServerUri() {
        return null;
    }

    @Override
    public Settable<String> observeName() {
        return rootFolder;
    }

    @Override
    public String getDisplayName() {
        return "";
    }

    @Override
    public String getAccountId() {
        return null;
    }

    @Override
    public String getId3() {
        return accountId;
    }

    @Override
    public String getUserName() {
        return settings.accountName;
    }

    @Override
    public String getHomeFolderId() {
        return null;
    }

    @Override
    public boolean allowsOpenExternal() {
        return true;
    }

    @Override
    public boolean allowsOfflineCache() {
        return true;
    }

    @Override
    public boolean allowsClientSend() {
        return false;
    }

    @Override
    public boolean isAccountUser() {
        return true;
    }

    @Override
    public boolean allowsAutoLogin() {
        return true;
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
    public boolean canCreateFolders() {
        return false;
    }

    @Override
    public boolean canCreateNetworkShares() {
        return true;
    }

    @Override
    public boolean canCreateSharePointConnectors() {
        return true;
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
        return -1;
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
    public boolean hasApprovalWorkflow() {
        return false;
    }

    @Override
    public boolean isRestrictModifiedDevices() {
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

    /**
     * Leaves the current account and clears the data directly, without the logout step the
     * base class uses.
     */
    @Override
    public void reset() {
        ViewModels.getAccountManager().setVisible(false);
        clearAccountData();
    }

    @Override
    public boolean isAuthSatisfied(AccountModel client) {
        return false;
    }

    @Override
    public void copySettingsFrom(AccountModel client) {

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
        return notLocked;
    }
    /**
     * Static, so all instances share one constant false value.
     */
    private static final ConstantValue<Boolean> notLocked = new ConstantValue<>(false);

    @Override
    public void setLocked(boolean value) {

    }

    @Override
    public boolean isSecured() {
        return false;
    }

    @Override
    public int getMaxPinAttempts() {
        return 3;
    }
}
