/*
 * Builds the value for a percent expression. The first child node is converted to a NumericFormat,
 * and its value is divided by 100 and flagged as a percent. When the target is a SlideRefWrapper
 * whose current format is general or unset, the method also assigns a percentage format. That
 * format gets 2 decimal places if the entered number has any decimals, and 0 otherwise.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ActionFactory;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * 公式引擎类
 */
class PercentFormatFactory extends ActionFactory {

    /**
     * 构造函数，实例化时完成最初的初始化工作
     */
    public PercentFormatFactory() {
    }

    @Override
    public BaseValue createMatcher(MutableString text, ParseNode node, DateFormatBase target) {
        // The cast assumes that target is a SlideRefWrapper or null; with null, only the value is
        // converted.
        SlideRefWrapper dataTarget = (SlideRefWrapper) target;
        // Save prev types
        FormatSpec prevTarget = null;
        if (null != dataTarget) {
            // The format that is in place before this entry decides below whether it may be
            // replaced.
            prevTarget = dataTarget.getTarget();
        }

        // Create percent item
        NumericFormat item = (NumericFormat) ((ParseNode) ArchiveCodec.firstElement(node.children)).toMatcher(text, target);
        double val = item.getValue();
        // For example, an entry of 12.5% stores 0.125.
        item.setValue(val / 100);
        item.setPercent(true);

        if (null != dataTarget) {
            // A missing previous format counts as general, so it can be replaced.
            ValueTypes.DataType currType = ValueTypes.DataType._dt_general;
            if (null != prevTarget) {
                currType = prevTarget.getType();
            }
            // An explicit number, currency, time, text, special or custom format is left
            // untouched; a format of any other type is replaced with a percentage.
            if ((ValueTypes.DataType._dt_number != currType)
                    && (ValueTypes.DataType._dt_currency != currType)
                    && (ValueTypes.DataType._dt_time != currType)
                    && (ValueTypes.DataType._dt_text != currType)
                    && (ValueTypes.DataType._dt_special != currType)
                    && (ValueTypes.DataType._dt_custom != currType)
            ) {
                // The decimals are counted on the number as typed, before the division: 12.5 has
                // one decimal and gets 2 places, while 50 has none and gets 0.
                int decimalCount = ArchiveCodec.countDecimals(val);
                int suggestedDecimals = (decimalCount > 0) ? 2 : 0;
                FormatSpec newFormat = FormatSpec.percentage(suggestedDecimals);
                dataTarget.setTarget(newFormat);

                // Releases this method's reference once the format has been handed to the target.
                if (null != newFormat) {
                    newFormat.release();
                }
            }
        }

        return (item);
    }
}
