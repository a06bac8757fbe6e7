package com.valroro.infopopover;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.valroro.o2.api.R;
import com.valroro.o2.events.ColourEvent;

import java.util.ArrayList;

/**
 * Colour picker popover with the Palette and Spectrum tabs. Each swatch (a view tagged with its
 * colour) is tagged with the target the colour is for, so a tap posts a ColourEvent for that
 * target; without transparency the transparent swatch is hidden.
 */
public class ColourPopoverDialog extends InfoPopoverDialog {
    private ColourEvent.ColourTarget eventType;
    private boolean useTransparency;

    public void setEventType(ColourEvent.ColourTarget eventType) {
        this.eventType = eventType;
    }

    public void setUseTransparency(boolean useTransparency) {
        this.useTransparency = useTransparency;
    }

    @Override
    protected void onContentViewCreated(View v) {
        super.onContentViewCreated(v);
        tagSwatches(v);
    }

    private void tagSwatches(View v) {
        Object colour = v.getTag(R.id.o2__colour_tag);
        if (colour instanceof Integer) {
            v.setTag(R.id.o2__colour_type, eventType);
            if (!useTransparency && ((Integer) colour).intValue() == Color.TRANSPARENT)
                v.setVisibility(View.GONE);
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++)
                tagSwatches(group.getChildAt(i));
        }
    }

    @Override
    protected void addTabs(ArrayList<TabInfo> tabs) {
        tabs.add(new TabInfo(R.string.o2__info_tab_color_palette, R.layout.o2__info_color_palette_page));
        tabs.add(new TabInfo(R.string.o2__info_tab_color_spectrum, R.layout.o2__info_color_spectrum_page));
    }
}
