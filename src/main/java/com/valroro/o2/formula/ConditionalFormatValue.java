/*
 * Wraps a "cfvo" element of a conditional format, reading its "gte", "type" and "val" attributes
 * once, on the first getter call, and caching them in fields. setValue stores a copy and writes it
 * back to "val", and getValueHolder wraps the loaded value in a FormulaText built on first use and
 * then kept.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Constants.TriState;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class ConditionalFormatValue extends BaseValue {

    public Element element = null;
    public boolean loaded = false;
    /**
     * Defaults to true; load keeps it true when "gte" is absent or invalid.
     */
    public boolean greaterOrEqual = true;
    /**
     * 0 when "type" is missing or unrecognised, otherwise 1 to 8 as set by loadType.
     */
    public int type = 0;
    public MutableString value = null;
    public FormulaText valueHolder = null;

    public ConditionalFormatValue(Element element) {

        this.loaded = false;
        this.greaterOrEqual = true;
        this.type = 0;
        this.value = null;
        this.element = element;
        this.valueHolder = null;
    }

    /**
     * Returns null unless the element is named "cfvo" and has a value; a rejected object is
     * released first.
     */
    public static ConditionalFormatValue fromElement(Element element) {
        ConditionalFormatValue result = null;
        if (((PathPattern) element).equalsName("cfvo")) {
            result = new ConditionalFormatValue(element);
            if (result.getValue() == null) {
                if (result != null) result.release();
                result = null;
            }
        }
        return result;
    }

    public void setValue(MutableString value) {
        if (this.value != null) {
            this.value.release();
            this.value = null;
        }
        // The stored copy is released on the next call or in dispose.
        this.value = (value != null) ? value.copy() : null;
        (this.element).setAttribute("val", this.value);
    }

    public boolean isGreaterOrEqual() {
        load();
        return greaterOrEqual;
    }

    public int getType() {
        load();
        return type;
    }

    public MutableString getValue() {
        load();
        return value;
    }

    public FormulaText getValueHolder() {
        getValue();
        if (valueHolder == null) valueHolder = new FormulaText(value, false);
        return valueHolder;
    }

    /**
     * Runs once; later calls use the cached fields.
     */
    public void load() {
        if (!loaded) {
            loaded = true;
            TriState state = AttributeUtil.readTriState(element, "gte");
            greaterOrEqual = ((state == TriState._invalid_bool) || (state == TriState._true));
            loadType();
            value = (element).getAttributeValue("val");
        }
    }

    public void loadType() {
        // Names are matched in order: formula, max, min, num, percent, percentile, autoMin and
        // autoMax give 1 to 8; the type field keeps its value when nothing matches.
        TextValue type = (element).findAttribute("type");
        if (type != null) {
            if (type.matches(new MutableString("formula")))
                this.type = 1;

            else if (type.matches(new MutableString("max")))
                this.type = 2;

            else if (type.matches(new MutableString("min")))
                this.type = 3;

            else if (type.matches(new MutableString("num")))
                this.type = 4;

            else if (type.matches(new MutableString("percent")))
                this.type = 5;

            else if (type.matches(new MutableString("percentile")))
                this.type = 6;

            else if (type.matches(new MutableString("autoMin")))
                this.type = 7;

            else if (type.matches(new MutableString("autoMax")))
                this.type = 8;
        } /* end if */
    }

    @Override
    public void dispose() {
        if (value != null) {
            value.release();
            value = null;
        }
        if (valueHolder != null) {
            valueHolder.release();
            valueHolder = null;
        }
    }
}
