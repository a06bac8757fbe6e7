/*
 * Binds one action row through the shared holder setup, then fills the row's value text with a
 * lockout limit's attempts text.
 */
package com.bradarex.design4;

import android.view.View;

import com.bradarex.mvvm.ay.AccountModel;

public class ActionDescriptionHolder extends ActionItemViewHolder {

    public ActionDescriptionHolder(View view, int layoutResourceId, int titleResourceId, String defaultValue, View.OnClickListener onClickListener) {
        super(view, layoutResourceId, titleResourceId, defaultValue, onClickListener);
    }

    public void bindDescription(AccountModel.LockoutLimit item) {
        // Works only when the constructor found the row layout, because value is assigned only
        // then.
        value.setText(item.getAttemptsText());
    }
}
