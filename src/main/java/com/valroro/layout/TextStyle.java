/*
 * Holds the resolved character style at one text position, as StyledText.styleAt builds it: the
 * constructor sets defaults, applyToggle applies one toggle's change and reports whether anything
 * changed, and diff compares two styles. Bold, italic and the font name index share the flags int.
 */
package com.valroro.layout;

import com.valroro.o2.formula.AnimationTypes;
import com.valroro.o2.formula.EffectTarget;
import com.valroro.o2.formula.GradientFill;

public class TextStyle {
    /**
     * Bit 0 is bold, bit 1 italic, bits 3 and up the font name index; bit 2 is kept by
     * setFontNameIndex but no method here sets it.
     */
    public int flags;
    public float fontSize;
    public int textColor;
    public int textHighlight;
    public AnimationTypes.UnderlineStyle underline;
    public int underlineColor;
    public AnimationTypes.ScriptStyle scriptStyle;
    public int strikethrough;
    public boolean smallCaps;
    public GradientFill gradient;
    public EffectTarget shadow;
    public RunDelegate runDelegate;

    /**
     * smallCaps and the gradient, shadow and runDelegate references keep Java's defaults of false
     * and null.
     */
    public TextStyle() {
        flags = 0;
        fontSize = 12;
        textColor = 0xFF000000;
        textHighlight = 0;
        underline = AnimationTypes.UnderlineStyle._dus_none;
        underlineColor = 0;
        scriptStyle = AnimationTypes.ScriptStyle._dsss_normal;
        strikethrough = 0;
    }

    /**
     * Returns 1 when any field differs and 0 when all match; flags compares bold, italic and font
     * index at once, and gradient, shadow and runDelegate are compared by reference, so equal but
     * distinct objects count as different.
     */
    public int diff(TextStyle style) {
        return (style.flags != flags ||
                style.fontSize != fontSize ||
                style.textColor != textColor ||
                style.textHighlight != textHighlight ||
                style.underline != underline ||
                style.underlineColor != underlineColor ||
                style.scriptStyle != scriptStyle ||
                style.strikethrough != strikethrough ||
                style.smallCaps != smallCaps ||
                style.gradient != gradient ||
                style.shadow != shadow ||
                style.runDelegate != runDelegate) ? 1 : 0;
    }

    // the low three bits hold the style flags, the font name index sits above them
    public final void setFontNameIndex(int value) {
        // Example: index 5 with bold and italic set gives 3 | (5 << 3) = 43. The shift drops the
        // top three bits of value, so indexes of 2^29 or more lose their high bits.
        flags = (flags & 7) | (value << 3);
    }

    public final void setBold(boolean on) {
        // Only bit 0 changes; the italic and font name index bits are untouched.
        flags = (flags & ~1) | (on ? 1 : 0);
    }

    public final boolean isSubscript() {
        return (scriptStyle == AnimationTypes.ScriptStyle._dsss_subscript);
    }

    /**
     * Sets the field named by the toggle's key and returns true only when its value changed. Flag
     * keys compare the whole flags int before and after; enum keys compare the numeric value
     * before converting with fromValue; object keys compare references. A key not in the switch
     * changes nothing and returns false.
     */
    public boolean applyToggle(Toggle toggle) {
        boolean result = false;

        switch (toggle.run.key) {
            case _bold: {
                int current = flags;
                setBold(toggle.run.flag);
                result = (flags != current);
            }
            break;

            case _italic: {
                int current = flags;
                setItalic(toggle.run.flag);
                result = (flags != current);
            }
            break;

            case _underline:
                result = (toggle.run.value != underline.getValue());

                underline = AnimationTypes.UnderlineStyle.fromValue(toggle.run.value);
                break;

            case _underline_color:
                result = (toggle.run.value != underlineColor);

                underlineColor = toggle.run.value;
                break;

            case _script_style:
                result = (toggle.run.value != scriptStyle.getValue());

                scriptStyle = AnimationTypes.ScriptStyle.fromValue(toggle.run.value);
                break;

            case _strikethrough:
                result = (toggle.run.value != strikethrough);

                strikethrough = toggle.run.value;
                break;

            case _small_caps:
                result = (toggle.run.flag != smallCaps);

                smallCaps = toggle.run.flag;
                break;

            case _font_name_index: {
                int current = flags;

                setFontNameIndex(toggle.run.value);

                result = (flags != current);
            }
            break;

            case _font_size:
                result = (toggle.run.size != fontSize);

                fontSize = toggle.run.size;
                break;

            case _text_color:
                result = (toggle.run.value != textColor);

                textColor = toggle.run.value;
                break;

            case _text_highlight:
                result = (toggle.run.value != textHighlight);

                textHighlight = toggle.run.value;
                break;

            case _gradient:
                result = (toggle.run.object != gradient);

                gradient = (GradientFill) toggle.run.object;
                break;

            case _shadow:
                result = (toggle.run.object != shadow);

                shadow = (EffectTarget) toggle.run.object;
                break;

            case _run_delegate:
                result = (toggle.run.object != runDelegate);

                runDelegate = (RunDelegate) toggle.run.object;
                break;
        }

        return result;
    }

    public final void setItalic(boolean on) {
        flags = (flags & ~2) | (on ? 2 : 0);
    }

    public final boolean isSuperscript() {
        return (scriptStyle == AnimationTypes.ScriptStyle._dsss_superscript);
    }

    /**
     * A missing delegate counts as empty, so callers need no separate null check.
     */
    public final boolean isDelegateEmpty() {
        return (runDelegate == null ||
                runDelegate.isEmpty());
    }

    /**
     * Field-by-field copy; gradient, shadow and runDelegate are shared with this style, not
     * duplicated.
     */
    public TextStyle copy() {
        TextStyle result = new TextStyle();

        result.flags = flags;
        result.fontSize = fontSize;
        result.textColor = textColor;
        result.textHighlight = textHighlight;
        result.underline = underline;
        result.underlineColor = underlineColor;
        result.scriptStyle = scriptStyle;
        result.strikethrough = strikethrough;
        result.smallCaps = smallCaps;
        result.gradient = gradient;
        result.shadow = shadow;
        result.runDelegate = runDelegate;

        return result;
    }
}
