package com.bradarex.mvvm.ay;

import com.pelvaro.binding.observable.ArrayObservable;
import com.bradarex.mvvm.DateFormats;

/**
 * Observable accounts that can be looked up by id and resynced.
 */
public interface AccountRepository extends ArrayObservable<AccountModel>, DateFormats {
   int size();

   AccountModel findById(String id);

   void add(AccountModel account);

   AccountModel[] getAccounts();

   void sync();
}
