/*
 * Describes a border change for an element kind, combining the line style held by
 * ElementStyleEvent with a width and the sides to draw.
 */
package com.valroro.o2.cellevent;

import com.valroro.o2.events.ElementStyleEvent;
import com.valroro.o2.events.EventAction;
import com.valroro.datetime.Constants;

/**
 * Set Cell Border
 * <p/>
 */
public class BorderEvent extends ElementStyleEvent {
    /**
     * The constructor overwrites this default with the sides argument, which may be null; toString
     * then leaves the field out.
     */
    public BorderSide borders = BorderSide._border_none;
    public Integer width;

    public BorderEvent(EventAction action, ElementKind kind, Constants.LineStyle lineStyle, Integer width, BorderSide sides) {
        super(action, kind, lineStyle);
        this.borders = sides;
        this.width = width;
    }

    /**
     * Returns 0 unless width is positive, then picks a value from the style alone, so width 5 with
     * _ls_solid gives 1 and with _ls_dashed_long gives 8. Styles without a case also give 0, and a
     * null width throws on unboxing.
     */
    public int getLineWidth() {
        int linewidth = 0;
        if (width > 0) {
            switch (style) {
                case _ls_solid:
                    linewidth = 1;
                    break;
                case _ls_dashed:
                    linewidth = 3;

                    break;
                case _ls_dashed_long:
                    linewidth = 8;

                    break;

                case _ls_dotted:
                case _ls_dotted_round:
                    linewidth = 4;

                    break;
            }
        }
        return linewidth;
    }

    @Override
    public String toString() {
        final StringBuilder sb = beginString();

        sb.append("::style=").append(Integer.toHexString(style.getValue()));

        if (width != null) {
            sb.append("::width=").append(width);
        }

        if (borders != null) {
            sb.append("::borders=").append(borders);
        }

        return sb.toString();
    }

    public enum BorderSide {
        _border_none,
        _border_all,
        _border_inner,
        _border_outer,
        _border_left,
        _border_top,
        _border_right,
        _border_bottom,
    }


}
