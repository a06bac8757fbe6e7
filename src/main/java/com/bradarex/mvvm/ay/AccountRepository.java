package com.bradarex.mvvm.ay;

import com.pelvaro.binding.observable.ArrayObservable;
import com.bradarex.mvvm.DateFormats;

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

   void add(AccountModel account);

   AccountModel[] getAccounts();

   /** Same as {@link #getAccounts()}. */
   default AccountModel[] getAll() {
      return getAccounts();
   }

   void sync();
}
