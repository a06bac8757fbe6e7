/*
 * Observable list of accounts, first filled from account storage and changed only through
 * applyChange. In every call here, the first array holds accounts to add and the second holds
 * accounts to drop. Lookups scan the items by user id. sync swaps the whole list for storage's
 * current accounts, and upsert replaces an account that has the same id or else adds it.
 */
package com.bradarex.mvvm.ay;

import com.pelvaro.binding.observable.ObservableList;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.util.Iterator;

public class AccountStore extends ObservableList<AccountModel> implements AccountRepository {
   public AccountStore() {
      super(ServiceLocator2.getAccountStorage().getAccounts());
   }

   @Override
   public AccountModel[] getAccounts() {
      return this.toArray(AccountModel.class);
   }

   @Override
   public AccountModel findById(String id) {
      // Linear scan that returns the first item whose getId3 equals id exactly, with case
      // mattering. A null id throws NullPointerException, and no match gives null.
      Iterator iterator = this.items.iterator();

      AccountModel temp;
      do {
         if(!iterator.hasNext()) {
            temp = null;
            break;
         }

         AccountModel item = (AccountModel)iterator.next();
         if(id.equals(item.getId3())) {
            temp = item;
            break;
         }
      } while(true);

      return temp;
   }

   @Override
   public void remove(AccountModel value) {
      this.applyChange((AccountModel[])null, new AccountModel[]{value});
   }

   @Override
   public void sync() {
      this.applyChange(ServiceLocator2.getAccountStorage().getAccounts().toArray(new AccountModel[0]), this.items.toArray(new AccountModel[0]));
   }

   public void addLocal(AccountModel value) {
      this.applyChange(new AccountModel[]{value}, (AccountModel[])null);
   }

   public void upsert(AccountModel value) {
      // An existing account with this id is replaced in one change, so listeners see a swap rather
      // than a separate remove and add.
      AccountModel old = this.findById(value.getId3());
      if(old == null) {
         this.addLocal(value);
      } else {
         this.applyChange(new AccountModel[]{value}, new AccountModel[]{old});
      }

   }
}
