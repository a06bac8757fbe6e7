/*
 * Binds one action row through the shared holder setup, then shows a lockout limit's timeout text
 * as the row's value.
 */
package com.bradarex.design4;

import android.view.View;

import com.bradarex.mvvm.ay.AccountModel;

public class ActionValueHolder extends ActionItemViewHolder {
    public ActionValueHolder(View view, int layoutResourceId, int titleResourceId, String defaultValue, View.OnClickListener onClickListener) {
        super(view, layoutResourceId, titleResourceId, defaultValue, onClickListener);
    }

    public void bindValue(AccountModel.LockoutLimit item) {
        // Works only when the constructor found the row layout, because value is null otherwise.
        value.setText(item.getTimeoutText());
    }
}
