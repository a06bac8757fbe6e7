/*
 * Stores, rebuilds and removes user accounts, backed by the session store from DataManager, the
 * TokenStore singleton, per-user CryptoKeyManager keys and the "UserInfo" shared preferences.
 * Reading an account always goes through createAccountFromRow. That method decrypts the row's
 * tokens with the user's key, loads them into the TokenStore, and picks a view model from the
 * login type and any stored session. createAccount makes the user's key before saving the row and
 * token, because a row whose key is missing is later skipped when accounts are read back.
 * activateAccount records the current user id and starts the analytics session. Removal is split
 * across deleteAccount, removeAccount and removeAccountRecord, each clearing different stores.
 */
package com.bradarex.mvvm.services.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelvaro.sharefile.api.b.b_2;
import com.pelvaro.sharefile.api.f.f_2;
import com.pelvaro.sharefile.api.g.a.c_2;
import com.pelvaro.sharefile.api.models.SFSession;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.bradarex.analytics.Tracker2;
import com.bradarex.core.event.Event;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.activities.login.InitSessionTask;
import com.bradarex.mobile.auth.TokenStore;
import com.bradarex.mobile.crypto.CryptoException;
import com.bradarex.mobile.crypto.CryptoKeyManager;
import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.data.access.UserTable;
import com.bradarex.mobile.fileactions.ConnectorSync;
import com.bradarex.mobile.mdxConnectors.MDXConnectors;
import com.bradarex.mobile.shared.GASessionTracker;
import com.bradarex.mobile.v3.SessionFactory;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.viewmodel2.AccountViewModelFactory;
import com.bradarex.mvvm.viewmodel2.BaseAccountViewModel;
import com.bradarex.mvvm.viewmodel2.StandAloneAccountViewModel;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.selection.SelectedAccount;
import com.bradarex.mvvm.services.SelectedItemStore;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.util.ArrayList;

public class AccountsService implements SelectedItemStore {

    /**
     * Name of the shared preferences file that holds the current user id under "sfuserid" and the
     * app version code under "version".
     */
    public static String prefsName = "UserInfo";
    protected final Context context;

    public AccountsService(Context context) {
        this.context = context;
    }

    @Override
    public ArrayList<AccountModel> getAccounts() {
        // One model is built per stored user row. Rows that createAccountFromRow turns into null
        // (missing key or undecryptable passcode) are left out, so the list can be shorter than
        // the table, and it is empty when there are no users.
        ArrayList<AccountModel> accounts = new ArrayList<>();
        for (UserTable.UserRecord cur : DataManager.getSessionStore().getAllUsers()) {
            AccountModel a = createAccountFromRow(cur);
            if (a != null) {
                accounts.add(a);
            }
        }
        return accounts;
    }

    /**
     * Returns null when the user's key is missing or the passcode cannot be decrypted. Otherwise
     * it returns a stand-alone model for loginType 4, a model built from the decrypted last
     * session when that parses to an SFSession with a principal, or else the
     * AccountViewModelFactory itself. As a side effect it puts the decrypted tokens into the
     * TokenStore.
     */
    private AccountModel createAccountFromRow(UserTable.UserRecord cur) {

        AccountModel a = null;
        CryptoKeyManager ckm = null;
        try {
            ckm = CryptoKeyManager.getInstance();
        } catch (CryptoException e) {
            // A crypto setup failure becomes an unchecked exception, so getAccounts and
            // getAccountById fail outright instead of returning partial results.
            throw new RuntimeException("Failed to initialize Crypto System");
        }
        // Without the user's key nothing in the row can be decrypted, so this only logs; a stays
        // null and getAccounts skips the row.
        if (!ckm.hasKey(cur.userId)) {
            Log2.errorWithThrowable("AccountsService", new Exception("[CRITICAL] Didn't find key for user in the database"));
        } else {
            // restore the stored tokens into the token store
            if (cur.refreshToken != null && cur.accessToken != null) {
                // Both tokens must be present. A decryption failure is only logged, so the account
                // is still built, but this call adds no token, and reauthenticateAccount then
                // finds nothing to start a session with.
                try {
                    String accessToken = ckm.decryptToString(cur.accessToken, cur.userId);
                    String refreshToken = ckm.decryptToString(cur.refreshToken, cur.userId);
                    // The row's apiEndpoint fills two of the b_2 arguments, and the token type is
                    // fixed to "bearer".
                    b_2 sessionInfo = new b_2(
                            accessToken, refreshToken, "bearer", cur.apiEndpoint, cur.apiEndpoint, cur.subdomain, 16777215l);
                    TokenStore.getInstance().putToken(cur.userId, sessionInfo);
                } catch (CryptoException e) {
                    Log2.errorWithThrowable("AccountsService", e);
                }
            }

            String passcode = null;

            // If we've enabled passcode protection, load the current passcode and pass it to the view models
            if (cur.authType > 0 && cur.passcode != null) {
                try {
                    passcode = ckm.decryptToString(cur.passcode, cur.userId);
                } catch (CryptoException e) {
                    Log2.errorWithThrowable("AccountsService", e);
                    // Unlike a token failure, a passcode that cannot be decrypted drops the whole
                    // account, since a is still null here.
                    return a;
                }

            }

            AccountViewModelFactory af = new AccountViewModelFactory(cur, passcode);

            // loginType 4 selects the stand-alone model, and the stored session is never read for
            // it.
            if (cur.loginType == 4) {
                a = af.createStandAloneViewModel();
            } else {
                if (cur.lastSession != null && cur.lastSession.length > 0) {
                    try {
                        // The stored session is decrypted, parsed by Gson into a JsonElement and
                        // converted by c_2.a; the raw JSON string is passed to createViewModel
                        // along with the session.
                        String sessionStr = ckm.decrypt(cur.lastSession, cur.userId);

                        JsonParser parser = new JsonParser();
                        JsonElement obj = parser.parse(sessionStr);

                        c_2 sh = new c_2();

                        SFSession tmp = (SFSession) sh.a(obj, null);

                        // A session without a principal counts as faulty: it is logged with its
                        // JSON and the code falls through to the factory below.
                        if (tmp != null && tmp.getPrincipal() != null) {
                            return af.createViewModel(tmp, sessionStr);
                        }
                        Log2.errorWithThrowable("AccountsService", new Exception("Faulty Json = " + sessionStr));
                    } catch (CryptoException | IncompatibleClassChangeError | JsonParseException e) {
                        Log2.errorWithThrowable("AccountsService", e);
                    }
                }
                // no usable stored session: fall back to the plain account view model
                a = af;
            }
        }
        return a;
    }

    @Override
    public String getCurrentUserId() {
        // Returns an empty string, not null, when no account has been saved as current.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("sfuserid", "");
    }

    /**
     * Saves the selected account as "sfuserid" and the app version code in the shared prefs.
     */
    @Override
    public void saveCurrentAccount(AccountModel a) {


        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().clear();
        // A null account stores an empty id, which getCurrentUserId then returns just as when
        // nothing was saved.
        String id = a != null ? a.getId3() : "";


        // commit() writes synchronously, so the id is persisted before activateAccount goes on to
        // start the analytics session.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString("sfuserid", id).commit();

        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt("version", getAppVersionCode()).commit();

    }

    /**
     * Saves the account and its current token in the session store.
     */
    @Override
    public void saveAccount(AccountModel a) {
        // The token is read from the TokenStore after the row is saved; whatever the store holds
        // for this id is what gets persisted with the account.
        DataManager.getSessionStore().saveUser(a);
        // get the cur session
        b_2 sInfo = TokenStore.getInstance().getToken(a.getId3());

        DataManager.getSessionStore().saveToken(a.getId3(), sInfo);
    }

    /**
     * Creates a crypto key for the account if there is none yet, then saves the account.
     */
    @Override
    public void createAccount(AccountModel a) {
        try {
            CryptoKeyManager manager = CryptoKeyManager.getInstance();

            // do a sanity check before creating a new key
            if (manager.hasKey(a.getId3())) {
                Log2.debug("AccountsService", "There is already a key for this user id?!? Reuse it in case the user is adding the same account again");
            } else {
                manager.createKey(a.getId3());
            }
        } catch (CryptoException e) {
            // Without a key the account could never be read back by createAccountFromRow, so key
            // creation failure aborts before saveAccount.
            throw new RuntimeException("[CRITICAL] failed to create key for new user");
        }
        saveAccount(a);
    }


    /**
     * Removes the account's session, its token and its stored session data.
     */
    @Override
    public void deleteAccount(AccountModel a) {
        try {
            // An f_2 failure here is only logged, so the token and stored session are still
            // removed afterwards.
            SessionFactory.removeSession(a.getId3());
        } catch (f_2 e) {
            Log2.errorWithThrowable("AccountsService", e);

        }

        TokenStore.getInstance().removeToken(a.getId3());
        DataManager.getSessionStore().removeUserSession(a.getId3());
    }


    /**
     * Also stores 0 when the package info cannot be found.
     */
    private int getAppVersionCode() {
        int version = 0;
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if(info!=null) {
                version = info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Ends the analytics session.
     */
    @Override
    public void resetSession() {
        GASessionTracker.getInstance().endSession();
    }

    /**
     * Makes the account the current one and starts the analytics session for it.
     */
    @Override
    public void activateAccount(AccountModel a) {
        SharedPreferences prefs = context.getSharedPreferences("com.bradarex.mobile", Context.MODE_PRIVATE);
        // This timestamp lives in a separate preferences file. The default 0 means it was never
        // written, so the FirstTimeAddAccount event, labelled with the account's domain, is sent
        // only until the first activation stores the time.
        long ftuAddUserTimeStamp = prefs.getLong("com.bradarex.mobile.analytics.ftuadduser", 0);

        // If there's no add user timestamp, send the Ftusu event
        if (ftuAddUserTimeStamp <= 0) {
            Tracker2.sendLabel(Event.FirstTimeAddAccount, a.getDomain());

            // apply() writes asynchronously, unlike the commit() calls in saveCurrentAccount.
            prefs.edit().putLong("com.bradarex.mobile.analytics.ftuadduser", System.currentTimeMillis()).apply();
        }

        saveCurrentAccount(a);

        GASessionTracker.getInstance().startSession(a);
    }

    @Override
    public void removeAccounts(String[] ids) {
        // Ids with no account in the account manager's file cache are skipped silently; removal
        // goes through that cache rather than this service's own stores.
        for(String id: ids) {
            AccountModel a = ViewModels.getAccountManager().getFileCache().getAccount(id);
            if (a != null) {
                ViewModels.getAccountManager().getFileCache().removeAccount(a);
            }
        }
    }

    @Override
    public void removeAccount(String id) {

        // A failed database delete is only logged; the selection and the account data are still
        // cleared.
        if (!ServiceLocator2.userDatabase().deleteUser(id)) {
            Log2.errorWithThrowable("AccountsService", new Exception("Failed to delete user from database"));
        }

        // clear the selection if it belongs to the removed account
        if (!ViewModels.getAccountManager().getSelection().isEmpty()
                && ViewModels.getAccountManager().getSelection().getSelected() != null &&
                ((SelectedAccount) ViewModels.getAccountManager().getSelection().getSelected()).getId().equalsIgnoreCase(id)) {
            ViewModels.getAccountManager().getSelection().setSelected(null);
        }
        ServiceLocator2.accountData().clear(id);
    }


    @Override
    public void removeAccountRecord(AccountModel account) {
        DataManager.getSessionStore().deleteUser(account.getId3());
    }


    @Override
    public AccountModel getAccountById(String id) {
        // Null is returned both when no row exists and when the row cannot be turned into a model.
        UserTable.UserRecord rv = DataManager.getSessionStore().getUser(id);
        if (rv != null) {
            return createAccountFromRow(rv);
        }
        return null;
    }

    @Override
    public AccountModel findAccount(AccountModel a) {
        // The result is a fresh model rebuilt from the stored row, not the argument passed in.
        UserTable.UserRecord existing = DataManager.getSessionStore().findUser(a);
        if (existing != null) {
            return createAccountFromRow(existing);
        }
        return null;
    }

    /**
     * Creates and saves a stand-alone account with the given name and id.
     */
    private AccountModel createLocalAccount(String accountName, String id) {
        // The empty authToken and the STAND_ALONE_CONNECTOR entry put into the TokenStore under
        // this id mean that createAccount, through saveAccount, persists that connector as the
        // account's token.
        BaseAccountViewModel.AccountSettings settings = new BaseAccountViewModel.AccountSettings();
        settings.accountName = accountName;
        settings.authToken = "";
        StandAloneAccountViewModel rv = new StandAloneAccountViewModel(settings, id);
        TokenStore.getInstance().putToken(id.toString(), ConnectorSync.STAND_ALONE_CONNECTOR);
        createAccount(rv);
        return rv;
    }


    @Override
    // generate a pseudo id, and create an account for it
    public AccountModel createDummyAccount(String dummyAccountName) {
        // The id is "dummy" followed by the current time in milliseconds, e.g. "dummy123456789".
        // Two calls in the same millisecond get the same id, and createAccount then reuses the
        // existing key.
        String id = "" + System.currentTimeMillis();
        return createLocalAccount(dummyAccountName, "dummy" + id);
    }

    @Override
    public void configureConnectors(MDXConnectors connectors, AccountModel account) {
        // A null account, or one the MDX manager rejects, is only logged and nothing is
        // configured.
        if (account == null || !ServiceLocator2.mdxManager().isValidAccount(account.getId3())) {
            Log2.errorWithThrowable("AccountsService", new Exception("Invalid Account received for updating MDX connectors"));
        } else if (connectors == null ||
                connectors.getConnectorsList() == null
                || connectors.getConnectorsList().isEmpty()) {

            Log2.debug("AccountsService", "MDX connectors NULL or empty. Not configuring onPrem connectors account");
        } else {
            // Stale connectors are removed before the current list is saved for the account.
            ConnectorSync.removeStaleConnectors(account, connectors.getConnectorsList());
            ConnectorSync.saveConnectors(account, connectors.getConnectorsList());
        }
    }

    @Override
    public AccountModel getOrCreateOnPremAccount(MDXConnectors connectors) {

        // The on-prem account uses a fixed user id, so at most one exists. It is created only when
        // connectors are present; otherwise null is returned.
        AccountModel account = getAccountById(MDXConnectors.OnPremAccountSFUserId);
        if (account != null) {
            Log2.debug("AccountsService", "Returning existing MDX onPrem account");
        } else {
            if (connectors != null && connectors.getConnectorsList() != null
                    && connectors.getConnectorsList().size() != 0) {
                Log2.debug("AccountsService", "Creating new MDX onPrem account");
                account = createLocalAccount(MDXConnectors.OnPremAccountName, MDXConnectors.OnPremAccountSFUserId);

            } else {
                Log2.debug("AccountsService", "MDX connectors list NULL empty. Not creatng any new MDX onPrem account");
            }
        }

        return account;
    }

    /**
     * Initializes a new session from the account's stored token, if that token allows it.
     * Returns the updated account, or the given one if no new session was created.
     */
    @Override
    public AccountModel reauthenticateAccount(AccountModel a) {
        b_2 sInfo = TokenStore.getInstance().getToken(a.getId3());

        // A new session starts only when a token exists and sInfo.a() returns true; a null result
        // from initSession falls back to the given account.
        if (sInfo != null && sInfo.a()) {
            InitSessionTask session = new InitSessionTask(a, context, sInfo);

            AccountModel rv = session.initSession();
            return rv != null ? rv : a;
        }
        return a;
    }

    @Override
    public AccountModel reauthenticateIfNeeded(AccountModel a) {
        // Only accounts that are still the AccountViewModelFactory fallback from
        // createAccountFromRow, meaning those without a usable stored session, are
        // reauthenticated; all others pass through unchanged.
        if (a instanceof AccountViewModelFactory) {
            return reauthenticateAccount(a);
        }
        return a;
    }

    @Override
    public void rejectForFlavor() {
        // Always throws in this implementation.
        throw new RuntimeException("This should not be called for non-worxedit flavors");
    }

    @Override
    public boolean isMdxEnabled() {
        return ServiceLocator2.mdxManager().isEnabled();
    }
}
