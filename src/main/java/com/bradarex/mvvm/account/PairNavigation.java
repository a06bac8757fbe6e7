/*
 * Carries two AccountModel values, first and second, both final and set together at construction,
 * as one FormatMarker.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.ay.AccountModel;

public class PairNavigation implements DateFormats.FormatMarker {
    public final AccountModel first;
    public final AccountModel second;

    public PairNavigation(AccountModel first, AccountModel second){
        this.first = first;
        this.second = second;
    }
}
