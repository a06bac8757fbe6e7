package com.bradarex.mvvm.services;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.mobile.mdxConnectors.MDXConnectors;
import com.bradarex.mvvm.ay.AccountModel;

import java.util.ArrayList;

/**
 * Account storage and session operations. AccountsService provides this through getTrackingService
 * in ServiceLocator3, where it is cached as a single instance.
 */
public interface SelectedItemStore {
    AccountModel getOrCreateOnPremAccount(MDXConnectors mdx);

    AccountModel createDummyAccount(String ZONE_TYPE_DUMMY_ACCOUNTS);

    ArrayList<AccountModel> getAccounts();

    void configureConnectors(MDXConnectors mdx, AccountModel account);

    void saveCurrentAccount(AccountModel currentAccount);

    /** Same as {@link #saveCurrentAccount(AccountModel)}. */
    default void setCurrentAccount(AccountModel currentAccount) {
        saveCurrentAccount(currentAccount);
    }

    void removeAccounts(String[] accountsToRemove);

    String getCurrentUserId();

    void saveAccount(AccountModel account);

    /** Same as {@link #saveAccount(AccountModel)}. */
    /**
     * Adds the account (its key is reused when the account was added before) and returns the
     * stored account it matches, or null when it is new.
     */
    default AccountModel addAccount(AccountModel account) {
        AccountModel existing = findAccount(account);
        createAccount(account);
        return existing;
    }

    void removeAccount(String accountId);

    AccountModel getAccountById(String accountId);

    /** Same as {@link #getAccountById(String)}. */
    default AccountModel getAccount(String accountId) {
        return getAccountById(accountId);
    }

    void resetSession();

    void deleteAccount(AccountModel account);

    void rejectForFlavor();

    void activateAccount(AccountModel source);

    void removeAccountRecord(AccountModel rerouted);

    boolean isMdxEnabled();

    AccountModel findAccount(AccountModel account);

    void createAccount(AccountModel account);

    AccountModel reauthenticateIfNeeded(AccountModel accountToCheck);

    AccountModel reauthenticateAccount(AccountModel accountToCheck);

    /**
     * The other names callers use for the operations above.
     */
    default void update(AccountModel account) {
        saveAccount(account);
    }

    default void register(AccountModel account) {
        saveAccount(account);
    }

    default void unregister(AccountModel account) {
        deleteAccount(account);
    }

    /** Same as {@link #unregister(AccountModel)}; the callback then gets true. */
    default void unregister(AccountModel account, ResultCallback<Boolean> callback) {
        unregister(account);
        callback.onResult(true);
    }

    default void replaceAccount(AccountModel account) {
        createAccount(account);
    }

    default void link(MDXConnectors connectors, AccountModel account) {
        configureConnectors(connectors, account);
    }

    default void saveConnectors(MDXConnectors connectors, AccountModel account) {
        configureConnectors(connectors, account);
    }

    default AccountModel getAccountForConnectors(MDXConnectors connectors) {
        return getOrCreateOnPremAccount(connectors);
    }

    default AccountModel setupMDXConnectorsAccount(MDXConnectors connectors) {
        return getOrCreateOnPremAccount(connectors);
    }

    default void removeUserAccounts(String[] accountIds) {
        removeAccounts(accountIds);
    }

    default void setActiveAccount(AccountModel account) {
        saveCurrentAccount(account);
    }

    default void setAccount(AccountModel account) {
        saveCurrentAccount(account);
    }

    default String getUserId() {
        return getCurrentUserId();
    }

    default String getCurrentAccountId() {
        return getCurrentUserId();
    }

    default AccountModel loadAccount(String accountId) {
        return getAccountById(accountId);
    }

    /**
     * Whether the device-management policy lets the user add accounts.
     */
    default boolean canAddAccount() {
        return ServiceLocator2.getPolicies().canAddAccount();
    }

    /**
     * A stand-alone account under the given name.
     */
    default AccountModel createAccount(String accountName) {
        return createDummyAccount(accountName);
    }

    default AccountModel findAccount(String accountId) {
        return getAccountById(accountId);
    }

    /**
     * The stored on-premises account that device-management connectors belong to; null until one
     * was created.
     */
    default AccountModel findAccount(MDXConnectors connectors) {
        return getAccountById(MDXConnectors.OnPremAccountSFUserId);
    }

    /**
     * Removes the account's stored user, its selection and its data, as removeAccount(String); the
     * store has nothing more that the flag could switch.
     */
    default void removeAccount(AccountModel account, boolean flag) {
        removeAccount(account.getId3());
    }

    default AccountModel findByUserId(String accountId) {
        return getAccountById(accountId);
    }
}
