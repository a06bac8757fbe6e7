/*
 * A numeric field variant for currency amounts. It inflates its own layout around a
 * CurrencyEditText. Before the inherited binding runs, it sets that edit text's locale and
 * fraction digit count from the LocaleFieldViewModel.
 */
package com.bradarex.mobile.view.field;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bradarex.mobile.shared.ui.CurrencyEditText;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.fields.LocaleFieldViewModel;

public class CurrencyFieldView extends MetadataNumericField<LocaleFieldViewModel> {

    protected LocaleFieldViewModel currencyModel;

    public CurrencyFieldView(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);

        View.inflate(getContext(), R.layout.metadata_field_currency, this);
        layout = (TextInputLayout) findViewById(R.id.mdCurrencyTextInput);
        // The cast expects mdCurrencyEditText to be a CurrencyEditText, and bind casts editText
        // again on the same basis.
        editText = (CurrencyEditText) findViewById(R.id.mdCurrencyEditText);
    }

    @Override
    public void bind(final LocaleFieldViewModel currencyModel) {
        // The model is kept in its own field. The edit text gets loadInitialValue as its locale
        // and getFractionDigits as its digit count before super.bind, so the shared binding works
        // on a control that is already set up.
        this.currencyModel = currencyModel;
        ((CurrencyEditText)editText).setLocaleAndFractionDigits(this.currencyModel.loadInitialValue(), this.currencyModel.getFractionDigits());
        super.bind(this.currencyModel);
    }


}
