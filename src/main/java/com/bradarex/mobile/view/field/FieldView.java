/*
 * Base LinearLayout for one form field: subclasses inflate their views in initViews, and bind
 * stores the view model in model.
 */
package com.bradarex.mobile.view.field;

import android.content.Context;
import android.widget.LinearLayout;

import com.bradarex.mvvm.fields.FieldViewModel;

abstract public class FieldView<M extends FieldViewModel> extends LinearLayout {

    protected M model;

    public FieldView(Context context) {
        super(context);
    }

    public abstract void initViews();

    public abstract void bind(M fieldModel);

}
