/*
 * Holds one threshold setting for a rule: whether it is enabled, its kind and its formula text. It
 * starts enabled, with type _cfvo_none and an empty formula.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class ThresholdValue extends BaseValue {
    protected boolean enabled;
    protected ValueTypes.CfvoType type;
    protected MutableString formula;

    public ThresholdValue() {
        this.enabled = true;
        this.type = ValueTypes.CfvoType._cfvo_none;
        this.formula = new MutableString("");
    }

    public void setFormula(MutableString value) {
        // The current string is disposed before being replaced with what copyOrDefault returns for
        // the given value.
        if (this.formula != null) this.formula.dispose();
        this.formula = null;
        this.formula = ArchiveCodec.copyOrDefault(value, true, Constants.TriState._invalid_bool);
    }

    public void setType(ValueTypes.CfvoType aType) {
        this.type = aType;
    }

    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public ValueTypes.CfvoType getType() {
        return this.type;
    }

    public MutableString getFormula() {
        return this.formula;
    }

    @Override
    public void release() {
        // After release, getFormula returns null.
        if (this.formula != null) this.formula.dispose();
        this.formula = null;
    }
}
