/*
 * Contract for a deferred action: an id, then execution against an account.
 */
package com.bradarex.mvvm.action;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.ay.AccountModel;

public interface Action extends DateFormats
{
    String getId();

    void execute(AccountModel accountModel);
}
