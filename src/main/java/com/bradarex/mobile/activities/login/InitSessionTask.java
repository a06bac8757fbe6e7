/*
 * Logs in against the server: it gets credentials (given directly, or built from a URL plus the
 * default domain's OAuth client id and secret), fetches the session, registers this device for the
 * session's principal, and then creates or rebuilds the account model. doInBackground only calls
 * initSession, which returns the account on success and null on a handled failure; error and
 * errorMessage then hold the reason. The constructor arguments choose the path: with no account, a
 * new one is created and stored, and with one, it is rebuilt and its security settings are
 * narrowed. sessionJson is filled inside initSession and read by createAccount and updateAccount,
 * so those two only work after the session query has run.
 */
package com.bradarex.mobile.activities.login;

import android.content.Context;
import android.os.AsyncTask;

import com.pelvaro.sharefile.api.f.m;
import com.pelvaro.sharefile.api.models.SFDevice;
import com.pelvaro.sharefile.api.models.SFDeviceUser;
import com.pelvaro.sharefile.api.models.SFSession;
import com.pelvaro.sharefile.api.models.SFUser;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.DeviceIdStore;
import com.bradarex.mobile.credentials.CredentialStore;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.oauth.OAuthConfig;
import com.bradarex.mobile.shared.DeviceRestrictionChecker;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.viewmodel2.AccountViewModel;
import com.bradarex.mvvm.viewmodel2.AccountViewModelFactory;
import com.bradarex.mvvm.viewmodel2.BaseAccountViewModel;
import com.bradarex.mvvm.viewmodel2.SessionAccountViewModel;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

//
// Reads the session for the credentials and builds the account from it.
// The account is only returned on success.
//

public class InitSessionTask extends AsyncTask<Void, Void, AccountModel> {
    protected final Context context;
    protected final String url;
    protected final AccountModel account; // only set if account exists
    /**
     * Replaced inside initSession when null, so after a URL-based run it holds the credentials
     * built from that URL.
     */
    protected com.pelvaro.sharefile.api.b.b_2 credentials; // credentials to use
    /**
     * Set only when initSession catches an m exception; it stays null for a bad URL or a
     * restricted device.
     */
    protected Exception error = null;
    /**
     * Set only by isRestrictedDevice; while it is null, getErrorMessage falls back to a generic
     * string.
     */
    private String errorMessage = null;
    /**
     * Written by initSession before any account is built, and passed into every view model created
     * in this class.
     */
    protected String sessionJson;

    /**
     * Each constructor sets exactly one of credentials and url and leaves the other null, which
     * tells initSession whether it must build credentials from the URL.
     */
    public InitSessionTask(Context context, com.pelvaro.sharefile.api.b.b_2 credentials) {
        this.account = null;
        this.context = context;
        this.url = null;
        this.credentials = credentials;
    }

    public InitSessionTask(Context context, String url) {
        this.account = null;
        this.context = context;
        this.url = url;
        this.credentials = null;
    }

    /**
     * Passing an existing account makes initSession rebuild that account instead of creating a new
     * one.
     */
    public InitSessionTask(AccountModel account, Context context, com.pelvaro.sharefile.api.b.b_2 credentials) {
        this.account = account;
        this.context = context;
        this.url = null;
        this.credentials = credentials;
    }

    public InitSessionTask(AccountModel account, Context context, String url) {
        this.account = account;
        this.context = context;
        this.url = url;
        this.credentials = null;
    }

    @Override
    protected AccountModel doInBackground(Void... params) {
        return initSession();
    }

    /**
     * Blocks only when the account asks for the restriction and the checker reports a modified
     * device; only then is the user-facing message stored.
     */
    private boolean isRestrictedDevice(AccountModel accountModel){
        boolean restrictedDevice = (accountModel.isRestrictModifiedDevices() && new DeviceRestrictionChecker().isDeviceModified());
        if(restrictedDevice){
            errorMessage = ServiceLocator2.getStringProvider().getString(R.string.restrictedDevicesNotAllowed);
        }
        return restrictedDevice;
    }

    /**
     * Runs on the calling thread, so it can also be called outside the AsyncTask. The order
     * matters: the client needs credentials, the device registration needs the session's
     * principal, and credentials are stored under an account id that exists only once the account
     * is built.
     */
    public AccountModel initSession() {
        AccountModel accountModel  = null; // none by default
        try {
            if (credentials == null) {
                // Without given credentials the URL is parsed first; a null result ends the run
                // with null and leaves error unset.
                com.pelvaro.sharefile.api.b.e_2 baseUrl = com.pelvaro.sharefile.api.b.e_2.a(url);
                if (baseUrl == null) {
                    Log2.errorWithThrowable("InitSessionTask", new Exception("Invalid URL"));
                    return null;
                }

                Log2.debug("InitSessionTask", "Read token");
                credentials = new com.pelvaro.sharefile.api.b.c_2().a(baseUrl, OAuthConfig.getClientId(OAuthConfig.defaultDomain), OAuthConfig.getClientSecret(OAuthConfig.defaultDomain));
            }

            com.pelvaro.sharefile.api.b_2 client = new com.pelvaro.sharefile.api.j.a_2(credentials);
            // The two path lists cover the principal's account, default zone, home folder, mobile
            // security settings and preferences, so one response carries the data the account
            // models below are built from.
            com.pelvaro.sharefile.api.i.i<SFSession> query = client.i().b().j("Principal,Principal/*,Principal/Account/CompanyName,Principal/Account/Id,Principal/DefaultZone/*,Principal/HomeFolder/Id,Principal/Account/MobileSecuritySettings,Principal/Account/MobileSecuritySettings/*,Principal/Account/PlanTrack,Principal/Account/IsFreeTrial,Principal/Account/Preferences,Principal/Account/Preferences/*").i("Principal,Principal/Account,Principal/DefaultZone,Principal/HomeFolder,Principal/Account/MobileSecuritySettings,Principal/Account/Preferences");
            SFSession session = query.k(); // throws exception
            sessionJson = query.i();

            // These checks only write to the log; they never stop the run.
            if (AppUtils.loggingEnabled) {
                if (session == null) {
                    Log2.error("InitSessionTask", "Session JSON: " + sessionJson, new Exception("Invalid session JSON!"));
                } else if (session.getPrincipal() == null) {
                    Log2.error("InitSessionTask", "Session JSON: " + sessionJson, new Exception("Invalid session JSON!"));
                }
            }

            // A stored device id is attached only when it is non-empty; otherwise the device is
            // sent without an id.
            String installationId = DeviceIdStore.getInstance().getDeviceId();
            SFDevice sfDevice = new SFDevice();
            sfDevice.setToolRaw(AppUtils.getPlatformId(context));
            sfDevice.setToolVersion(AppUtils.getAppVersion(context, InitSessionTask.class));
            if(installationId != null && !installationId.isEmpty()){
                sfDevice.setId(installationId);
            }

            SFDeviceUser deviceUser = new SFDeviceUser();
            deviceUser.setDevice(sfDevice);
            deviceUser.setFriendlyName(AppUtils.getDeviceName());

            com.pelvaro.sharefile.api.j.a.b_2 user = new com.pelvaro.sharefile.api.j.a.b_2(client);

            // The device user built above is replaced by the returned one, whose device id is read
            // next.
            deviceUser = user.a(session.getPrincipal().geturl(), deviceUser).k(); // throws exception

            session.setDeviceUser(deviceUser);


            // A non-blank device id from the response overwrites the stored one; a null device or
            // a blank id leaves the store untouched.
            String deviceId = null;
            if(deviceUser.getDevice() != null) {
                deviceId = deviceUser.getDevice().getId();
            }

            if (!AppUtils.isBlank(deviceId)) {
                DeviceIdStore.getInstance().setDeviceId(deviceId);
            }

            AccountModel newAccount;

            // When the restriction check fails, a new account has already been stored by
            // createAccount, while an existing one is reset; in both cases the run returns null
            // and no credentials are saved.
            if (account == null) {
                newAccount = createAccount(session); // no restricted check
                // If the account is new, do the restricted devices check
                if(isRestrictedDevice(newAccount)){
                    return null;
                }
            }  else {
                newAccount = updateAccount(account, session);
                if(isRestrictedDevice(newAccount)){
                    newAccount.reset();
                    return null;
                }
                // Runs only for rebuilt accounts, because createAccount derives the offline cache
                // and biometrics settings from the user when it makes fresh settings.
                applyMobileSecurity(session, newAccount);
            }

            // Credentials are saved under the new account's id only after every check has passed.
            CredentialStore.getInstance().setCredentials(newAccount.getId3(), credentials);
            accountModel = newAccount;
        } catch (m cpe) {
            Log2.errorWithThrowable("InitSessionTask", cpe);
            error = cpe;
            return null;
        }

        return accountModel;
    }

    // turn off local settings that the user's server settings do not allow
    protected void applyMobileSecurity(SFSession session, AccountModel accountViewModel) {
        // Both settings are only ever switched off, never on, so a value the server allows keeps
        // whatever the user chose.
        SFUser user = (SFUser) session.getPrincipal();

        if(!AccountViewModel.hasOfflineCache(user))
        {
            accountViewModel.observeOfflineCache().set(false);
        }

        if(!AccountViewModel.hasAutoLogin(user))
        {
            accountViewModel.observeSyncOnLaunch().set(false);
        }
    }

    /**
     * The instanceof checks run in order, so an account matching several types takes the first
     * branch: the factory is asked before either concrete view model.
     */
    protected AccountModel updateAccount(AccountModel existingAccount,  SFSession session) {
        AccountModel accountModel = null;
        if (existingAccount instanceof AccountViewModelFactory) {
            accountModel = ((AccountViewModelFactory)existingAccount).createViewModel(session, sessionJson);
        }
        else if (existingAccount instanceof SessionAccountViewModel) {
            SessionAccountViewModel.SessionAccountSettings settings = (SessionAccountViewModel.SessionAccountSettings) ((SessionAccountViewModel) existingAccount).getSettings();
            // Keeps the old model's settings but sets authToken from the current credentials
            // before building the new model.
            settings.authToken = credentials.d();
            accountModel = new SessionAccountViewModel(session, settings, sessionJson);
        }
        else if (existingAccount instanceof AccountViewModel) {
            BaseAccountViewModel.AccountSettings settings = ((AccountViewModel) existingAccount).getSettings();
            settings.authToken = credentials.d();
            accountModel = new AccountViewModel(session, settings, sessionJson);
        } else {
            // Any other account type stops the rebuild with an unchecked exception.
            throw new RuntimeException("Unexpected Account ViewModel");
        }

        // Ids are compared ignoring case, so "AB12" and "ab12" count as the same account; only a
        // real change replaces the stored account and clears the old id's session.
        if(accountModel != null && !existingAccount.getId3().equalsIgnoreCase(accountModel.getId3())){
            Log2.info("InitSessionTask", "The existing account with id: " + existingAccount.getId3() + " has been recreated; new id: " + accountModel.getId3());
            ServiceLocator2.getAccountStore().replaceAccount(accountModel);
            ServiceLocator2.getSessionManager().clearSession(existingAccount.getId3());
        }

        return accountModel;
    }

    /**
     * An AccountViewModel already stored for the principal's id lends its settings; otherwise the
     * defaults follow what the server allows for offline cache and auto login. The new model is
     * passed to addAccount on every call.
     */
    protected AccountModel createAccount(SFSession session) {
        SFUser user = (SFUser) session.getPrincipal();
        BaseAccountViewModel.AccountSettings settings;
        AccountModel accountViewModel = ServiceLocator2.getAccountStore().findAccount(user.getId());

        if (accountViewModel instanceof AccountViewModel) {
            settings = ((AccountViewModel) accountViewModel).getSettings();
        } else {
            settings = new BaseAccountViewModel.AccountSettings();
            settings.offlineCacheOn = AccountViewModel.hasOfflineCache(user);
            settings.biometricsOn = AccountViewModel.hasAutoLogin(user);
        }

        settings.authToken = credentials.d();

        accountViewModel = new AccountViewModel(session, settings, sessionJson);

        AccountModel existing = ServiceLocator2.getAccountStore().addAccount(accountViewModel);
        // A non-null result from addAccount has its session cleared by that entry's id.
        if(existing != null){
            ServiceLocator2.getSessionManager().clearSession(existing.getId3());
        }

        return accountViewModel;
    }

    /**
     * Returns the restricted-device message when one was set, otherwise the generic OAuth failure
     * string; it never reads error.
     */
    public String getErrorMessage(){
        return errorMessage!=null?errorMessage:ServiceLocator2.getStringProvider().getString(R.string.failedToGetOauth);
    }
}
