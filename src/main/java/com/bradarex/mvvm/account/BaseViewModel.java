/*
 * Base for account flows with no account; the constructor sets mdxEnabled directly.
 */
package com.bradarex.mvvm.account;

public abstract class BaseViewModel extends ViewModelBase {

    public BaseViewModel(boolean enabled) {
        this.viewModel = null;
        this.mdxEnabled = enabled;
    }
}
