/*
 * Keeps one process-wide color type setting, which getInstance creates on first use. It starts as
 * RGBA, and useArgb switches it to ARGB. getVersion builds a new string on every call.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

public class ColorSettings extends BaseValue {
    public Constants.colorType colorType = Constants.colorType._ct_rgba;
    public static ColorSettings instance = null;

    public ColorSettings() {
        colorType = Constants.colorType._ct_rgba;
    }

    public static MutableString getVersion() {
        return new MutableString("70.02");
    }

    public static ColorSettings getInstance() {
        // Creates the shared instance on the first call; later calls return that same one.
        if (ColorSettings.instance == null) {
            ColorSettings.instance = new ColorSettings();
        }
        return ColorSettings.instance;
    }

    public void setColorType(Constants.colorType ct) {
        colorType = ct;
    }

    public void useArgb() {
        setColorType(Constants.colorType._ct_argb);
    }

    public Constants.colorType getColorType() {
        return colorType;
    }

    @Override
    public void onRelease() {
    }
}
