/*
 * Computes a font's display name and vertical metrics at one size: bold and italic bits are
 * appended to the name, bits the typeface lacks are faked on a measuring Paint, and that paint's
 * ascent and descent fill the metric fields.
 */
package com.valroro.layout;

import android.graphics.Paint;
import android.graphics.Typeface;

public class FontInfo {
    public int style;
    public Typeface typeface;
    public String name;
    public float size;
    public float height;
    public float ascent;
    public float descent;
    public int syntheticStyle;

    public FontInfo(int style, String name, Typeface typeface, float size, float resolution) {
        if ((style & (Typeface.BOLD | Typeface.ITALIC)) == (Typeface.BOLD | Typeface.ITALIC))
            name += " (Bold, Italic)";
        else if ((style & Typeface.BOLD) != 0)
            name += " (Bold)";
        else if ((style & Typeface.ITALIC) != 0)
            name += " (Italic)";

        this.style = style;
        this.name = name;
        this.typeface = typeface;
        this.size = size;

        // styles the typeface lacks are simulated on the paint
        syntheticStyle = (style & (Typeface.BOLD | Typeface.ITALIC)) & ~typeface.getStyle();

        Paint paint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);

        // Example: style 3 on a typeface of style 1 leaves syntheticStyle 2, so only the skew is
        // applied.
        if (syntheticStyle != 0) {
            paint.setFakeBoldText((syntheticStyle & Typeface.BOLD) != 0);
            paint.setTextSkewX((syntheticStyle & Typeface.ITALIC) != 0 ? -0.25f : 0f);
        }

        paint.setTextSize(100 * size);

        // The paint measures at 100 times size; an ascent() of -928 with resolution 2 gives
        // -18.56, so height is descent plus 18.56.
        ascent = (paint.ascent() * resolution) / 100.0f;
        descent = (paint.descent() * resolution) / 100.0f;
        height = descent - ascent;
    }
}
