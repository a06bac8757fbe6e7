package com.valroro.infopopover;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The bold, italic and underline buttons of the font pages: a multi-select RadioButtonPicker whose
 * items are set in that order.
 */
public class FontStylePicker extends RadioButtonPicker
{
    private static final int BOLD = 0;
    private static final int ITALIC = 1;
    private static final int UNDERLINE = 2;

    public FontStylePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleSelect(false);
    }

    public void setBold(boolean bold) {
        selectIndex(BOLD, bold);
    }

    public void setItalic(boolean italic) {
        selectIndex(ITALIC, italic);
    }

    public void setUnderline(boolean underline) {
        selectIndex(UNDERLINE, underline);
    }

    public boolean isBold() {
        return isSelectedAt(BOLD);
    }

    public boolean isItalic() {
        return isSelectedAt(ITALIC);
    }

    public boolean isUnderline() {
        return isSelectedAt(UNDERLINE);
    }
}
