/*
 * Carries a formula string and a selected region, optionally with an offset, a length and an
 * absolute-reference flag, for formula and range editing.
 */
package com.valroro.o2.cellevent;

import android.text.TextUtils;
import com.valroro.eventbus.Event;
import com.valroro.o2.events.EventAction;
import com.valroro.spreadsheet.Selection;

/**
 * Event that deals with formula/cellRange/absoluteReference
 * <p/>
 */
public class FormulaEvent extends Event<EventAction> {
    public final Integer offset;
    public final Integer length;
    public final Selection region;
    public final String formula;
    public final boolean absolute;


    /**
     * Leaves offset and length null and absolute false, so toString prints only the formula and
     * the region.
     */
    public FormulaEvent(EventAction action, Selection region, String formula) {
        this(action, region, formula, null, null, false);
    }

    public FormulaEvent(EventAction action, Selection region, String formula, Integer offset, Integer length, boolean absolute) {
        super(action);
        this.region = region;
        this.formula = formula;
        this.offset = offset;
        this.length = length;
        this.absolute = absolute;
    }

    @Override
    public String toString() {
        final StringBuilder sb = beginString();

        // Skips both null and empty formulas, while region is always printed, as "null" when
        // absent; the absolute flag never appears in the text.
        if (!TextUtils.isEmpty(formula)) {
            sb.append("::formula=").append(formula);
        }
        sb.append("::region=").append(region);

        if (offset != null) {
            sb.append("::offset=").append(offset);
        }

        if (length != null) {
            sb.append("::length=").append(length);
        }

        return sb.toString();
    }


}
