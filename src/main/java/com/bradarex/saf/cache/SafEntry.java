/*
 * Contract for a cached entry tied to one account, which can be refreshed and cleared.
 */
package com.bradarex.saf.cache;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.ay.AccountModel;

public interface SafEntry extends DateFormats {
    public AccountModel getAccount();
    public void refresh();
    public void clear();
}
