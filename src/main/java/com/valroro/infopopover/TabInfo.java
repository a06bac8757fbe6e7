package com.valroro.infopopover;

/**
 * A tab of an info popover: its label string, the layout of its page, and the tag the TabHost
 * knows it by (taken from the label, which is distinct among a popover's tabs).
 */
public class TabInfo {
    public final int labelId;
    public final int layoutId;
    public final String tag;

    public TabInfo(int labelId, int layoutId) {
        this.labelId = labelId;
        this.layoutId = layoutId;
        this.tag = Integer.toString(labelId);
    }
}
