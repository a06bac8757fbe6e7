package com.bradarex.mvvm.accounttype;

import com.bradarex.mvvm.ay.AccountModel;

/**
 * An account that stands in for a full ShareFile account (offline or placeholder accounts), so it
 * has no stored server folders of its own.
 */
public interface AccountVariant extends AccountModel {
}
