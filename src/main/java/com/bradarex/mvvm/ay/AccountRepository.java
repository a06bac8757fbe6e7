package com.bradarex.mvvm.ay;

import com.pelvaro.binding.observable.ArrayListener;
import com.pelvaro.binding.observable.ArrayObservable;
import com.bradarex.mvvm.DateFormats;

import java.net.URI;

/**
 * Observable accounts that can be looked up by id and resynced.
 */
public interface AccountRepository extends ArrayObservable<AccountModel>, DateFormats {
   int size();

   AccountModel findById(String id);

   /** Same as {@link #findById(String)}. */
   default AccountModel getAccount(String id) {
      return findById(id);
   }

   /** Same as {@link #size()}. */
   default int getCount() {
      return size();
   }

   /** Takes the account out of the list. */
   void remove(AccountModel account);

   /** Same as {@link #remove(AccountModel)}. */
   default void removeAccount(AccountModel account) {
      remove(account);
   }

   /** Same as {@link #findById(String)}. */
   default AccountModel findAccount(String id) {
      return findById(id);
   }

   /** Same as {@link #findById(String)}. */
   default AccountModel find(String id) {
      return findById(id);
   }

   /** Same as {@link #addListener(ArrayListener)}. */
   default void addAccountsListener(ArrayListener<AccountModel> listener) {
      addListener(listener);
   }

   /** The account whose server has the host of the url, or whose account id it is (as the item store passes), or null. */
   default AccountModel findByUrl(String url) {
      String host = URI.create(url).getHost();
      for (AccountModel account : getAccounts()) {
         if (host != null && host.equalsIgnoreCase(account.getHost()) || url.equalsIgnoreCase(account.getAccountId())) {
            return account;
         }
      }
      return null;
   }

   /** Same as {@link #sync()}: reloads the list from storage. */
   default void reload() {
      sync();
   }

   AccountModel[] getAccounts();

   /** Same as {@link #getAccounts()}. */
   default AccountModel[] getAll() {
      return getAccounts();
   }

   void sync();

   /** Same as {@link #sync()}: reads the accounts again, e.g. after a user was deleted. */
   default void getSyncState() {
      sync();
   }
}
