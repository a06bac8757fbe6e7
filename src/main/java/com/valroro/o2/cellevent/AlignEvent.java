/*
 * Carries a cell alignment change on the event bus, keyed by an EventAction, with a horizontal and
 * a vertical value that may each be null. The nested enums convert in both directions between
 * these values and the formula layer's FunctionEnums kinds, so a kind read from a model can become
 * an event value and go back unchanged. toString extends the base class's beginString text with
 * only the axes that are set.
 */
package com.valroro.o2.cellevent;

import com.valroro.eventbus.Event;
import com.valroro.o2.events.EventAction;
import com.valroro.o2.formula.FunctionEnums;

/**
 * Change Alignment
 * <p/>
 */
public class AlignEvent extends Event<EventAction> {
    public final HorizontalAlign horizontal;
    public final VerticalAlign vertical;


    public AlignEvent(EventAction action, HorizontalAlign horizontal, VerticalAlign vertical) {
        super(action);
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public String toString() {
        final StringBuilder sb = beginString();

        if (horizontal != null) {
            sb.append("::hAlign=").append(horizontal);
        }

        if (vertical != null) {
            sb.append("::vAlign=").append(vertical);
        }

        return sb.toString();
    }

    public enum VerticalAlign {
        TOP, MIDDLE, BOTTOM;

        /**
         * Starts from BOTTOM, so any kind without a case here also yields BOTTOM; a null value
         * throws NullPointerException from the switch.
         */
        public static VerticalAlign fromKind(FunctionEnums.VertAlignKind value) {
            VerticalAlign ret = BOTTOM;
            switch (value) {
                case _cf_va_top:
                    ret = TOP;
                    break;
                case _cf_va_center:
                    ret = MIDDLE;
                    break;
                case _cf_va_bottom:
                    ret = BOTTOM;
                    break;
            }
            return ret;
        }

        /**
         * TOP has no case and keeps the starting _cf_va_top, so fromKind(toKind(x)) returns x for
         * each of the three values.
         */
        public FunctionEnums.VertAlignKind toKind() {
            FunctionEnums.VertAlignKind ret = FunctionEnums.VertAlignKind._cf_va_top;
            switch (this) {
                case MIDDLE:
                    ret = FunctionEnums.VertAlignKind._cf_va_center;
                    break;
                case BOTTOM:
                    ret = FunctionEnums.VertAlignKind._cf_va_bottom;
                    break;
            }
            return ret;
        }
    }


    public enum HorizontalAlign {
        GENERAL, CENTER, RIGHT, LEFT;

        /**
         * Same pattern as the vertical mapping: unmatched kinds fall back to GENERAL, and a null
         * kind throws from the switch.
         */
        public static HorizontalAlign fromKind(FunctionEnums.HorizAlignKind kind) {
            HorizontalAlign ret = GENERAL;
            switch (kind) {
                case _cf_ha_general:
                    ret = GENERAL;
                    break;
                case _cf_ha_center:
                    ret = CENTER;
                    break;
                case _cf_ha_left:
                    ret = LEFT;
                    break;
                case _cf_ha_right:
                    ret = RIGHT;
                    break;
            }
            return ret;
        }

        /**
         * GENERAL has no case of its own and relies on the initial _cf_ha_general, which keeps the
         * round trip through fromKind exact for all four values.
         */
        public FunctionEnums.HorizAlignKind toKind() {
            FunctionEnums.HorizAlignKind ret = FunctionEnums.HorizAlignKind._cf_ha_general;
            switch (this) {
                case CENTER:
                    ret = FunctionEnums.HorizAlignKind._cf_ha_center;
                    break;
                case LEFT:
                    ret = FunctionEnums.HorizAlignKind._cf_ha_left;
                    break;
                case RIGHT:
                    ret = FunctionEnums.HorizAlignKind._cf_ha_right;
                    break;
            }
            return ret;
        }
    }
}
