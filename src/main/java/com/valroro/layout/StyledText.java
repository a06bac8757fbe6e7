/*
 * Stores a string with its character styling as a base style plus a list of toggles, and its
 * paragraph formats as ranged markers. The base fields give the style before any toggle; each
 * Toggle holds a StyleRun that changes one key from its position on, so styleAt copies the base
 * into a TextStyle and replays toggles up to an offset. applyStyle and addAttribute rewrite base
 * and toggles for a range, replace and shiftToggles move toggles with text edits, and markerAt
 * finds the format covering a position.
 */
package com.valroro.layout;

import com.valroro.o2.formula.AnimationTypes;
import com.valroro.o2.formula.EffectTarget;
import com.valroro.o2.formula.GradientFill;
import com.valroro.text.TextAttribute;

import java.util.ArrayList;

public class StyledText {

    // text flags
    boolean bold;
    boolean italic;
    AnimationTypes.UnderlineStyle underline;
    int underlineColor;
    AnimationTypes.ScriptStyle scriptStyle;
    boolean smallCaps;

    // numeric information
    int fontNameIndex;
    float fontSize;
    int textColor;
    int textHighlight;
    int strikethrough;

    // objects
    GradientFill gradient;
    EffectTarget shadow;
    RunDelegate runDelegate;

    /**
     * Kept in ascending position order by insertToggle; styleAt stops at the first toggle past the
     * offset, so an unsorted list would lose later changes.
     */
    ArrayList<Toggle> toggles = new ArrayList<>();
    /**
     * Searched newest first by markerAt.
     */
    private ArrayList<ParagraphFormat> markers = new ArrayList<>(1);
    StringBuilder text;

    public StyledText(String source) {
        this.text = new StringBuilder(source);
    }

    public static int lengthOf(StyledText value) {
        return value.text.length();
    }

    /**
     * A null replacement deletes the range, because it becomes the empty string before replace
     * shifts the toggles.
     */
    public static void replaceRange(StyledText s, Range replacedRange, String replacement) {
        if (replacement == null)
            replacement = "";

        s.replace(replacedRange.start, replacedRange.length, replacement);
    }

    /**
     * A toggle exactly at offset is applied, so the character at a toggle's position already has
     * the new style; same-key toggles later in the list override earlier ones.
     */
    public TextStyle styleAt(int offset) {
        TextStyle current = new TextStyle();

        copyStateTo(current);

        int toggleCount = toggles.size();

        for (int i = 0; i < toggleCount; ++i) {
            Toggle currentToggle = toggles.get(i);

            if (offset < currentToggle.position)
                break;

            current.applyToggle(currentToggle);
        }

        return current;
    }

    /**
     * Returns a run holding the base value of key, used as the end toggle that restores the base
     * after a range; for _run_delegate the object is always null.
     */
    StyleRun createRun(StyleKey key) {
        StyleRun newRun = new StyleRun(key);

        switch (key) {
            case _bold:
                newRun.flag = bold;
                break;

            case _italic:
                newRun.flag = italic;
                break;

            case _underline:
                newRun.value = underline.getValue();
                break;

            case _underline_color:
                newRun.value = underlineColor;
                break;

            case _script_style:
                newRun.value = scriptStyle.getValue();
                break;

            case _strikethrough:
                newRun.value = strikethrough;
                break;

            case _small_caps:
                newRun.flag = smallCaps;
                break;

            case _font_name_index:
                newRun.value = fontNameIndex;
                break;

            case _font_size:
                newRun.size = fontSize;
                break;

            case _text_color:
                newRun.value = textColor;
                break;

            case _text_highlight:
                newRun.value = textHighlight;
                break;

            case _gradient:
                newRun.object = gradient;
                break;

            case _shadow:
                newRun.object = shadow;
                break;

            case _run_delegate:
                newRun.object = null;
                break;
        }

        return newRun;
    }

    /**
     * Sets the base value for the run's key. With extract it returns a copy of the run carrying
     * the base value from before the change, ready to serve as a restoring end toggle; otherwise
     * it returns null.
     */
    StyleRun applyRun(StyleRun toggle, boolean extract) {
        StyleRun extracted = null;

        if (extract)
            extracted = toggle.copy();

        switch (toggle.key) {
            case _bold:
                if (extracted != null) {
                    extracted.flag = bold;
                }

                bold = toggle.flag;
                break;

            case _italic:
                if (extracted != null) {
                    extracted.flag = italic;
                }

                italic = toggle.flag;
                break;

            case _underline:
                if (extracted != null)
                    extracted.value = underline.getValue();

                underline = AnimationTypes.UnderlineStyle.fromValue(toggle.value);
                break;

            case _underline_color:
                if (extracted != null)
                    extracted.value = underlineColor;

                underlineColor = toggle.value;
                break;

            case _script_style:
                if (extracted != null)
                    extracted.value = scriptStyle.getValue();

                scriptStyle = AnimationTypes.ScriptStyle.fromValue(toggle.value);
                break;

            case _strikethrough:
                if (extracted != null)
                    extracted.value = strikethrough;

                strikethrough = toggle.value;
                break;

            case _small_caps:
                if (extracted != null)
                    extracted.flag = smallCaps;

                smallCaps = toggle.flag;
                break;

            case _font_name_index:
                if (extracted != null)
                    extracted.value = fontNameIndex;

                fontNameIndex = toggle.value;
                break;

            case _font_size:
                if (extracted != null)
                    extracted.size = fontSize;

                fontSize = toggle.size;
                break;

            case _text_color:
                if (extracted != null)
                    extracted.value = textColor;

                textColor = toggle.value;
                break;

            case _text_highlight:
                if (extracted != null)
                    extracted.value = textHighlight;

                textHighlight = toggle.value;
                break;

            case _gradient:
                if (extracted != null)
                    extracted.object = gradient;

                gradient = (GradientFill) toggle.object;
                break;

            case _shadow:
                if (extracted != null)
                    extracted.object = shadow;

                shadow = (EffectTarget) toggle.object;
                break;

            case _run_delegate:
                if (extracted != null)
                    extracted.object = null;

                runDelegate = (RunDelegate) toggle.object;
                break;
        }

        return extracted;
    }

    // methods
    public String getText() {
        return text.toString();
    }

    /**
     * Replaces one character in place; the length stays the same, so toggles are not shifted.
     */
    public void setCharAt(int offset, char value) {
        text.setCharAt(offset, value);
    }

    /**
     * Moves each toggle at or after startPos by delta, never below startPos: deleting 3 characters
     * at 5 moves toggles at 6 and 10 to 5 and 7. Inserting at 5 also moves a toggle at 5, so
     * inserted text takes the style in force before it.
     */
    public void shiftToggles(int startPos, int delta) {
        if (delta == 0)
            return;

        int toggleCount = toggles.size();

        for (int i = 0; i < toggleCount; ++i) {
            Toggle toggle = toggles.get(i);

            if (toggle.position >= startPos) {
                toggle.position = Math.max(startPos, toggle.position + delta);
            }
        }
    }

    /**
     * With an empty text the replacement becomes the whole text, whatever location and length say.
     * Replacing 2 characters at 4 with "abcde" shifts toggles from 4 onward by 3.
     */
    public void replace(int location, int length, String replacement) {
        if (text.length() == 0) {
            text = new StringBuilder(replacement);
        } else {
            text.replace(location, location + length, replacement);
        }
        shiftToggles(location, replacement.length() - length);
    }

    /**
     * Inserts after the last toggle positioned at or before the new one, or at the front, so the
     * list stays sorted and a new toggle follows others at the same position, which makes styleAt
     * apply it last.
     */
    void insertToggle(Toggle toInsert) {
        int count = toggles.size();

        if (count == 0) {
            toggles.add(toInsert);
        } else {
            boolean inserted = false;

            for (int i = count - 1; i >= 0; --i) {
                Toggle ittr = toggles.get(i);

                if (toInsert.position >= ittr.position) {
                    toggles.add(i + 1, toInsert);
                    inserted = true;
                    break;
                }
            }

            if (!inserted)
                toggles.add(0, toInsert);
        }
    }

    /**
     * setFontNameIndex keeps the low three bits of flags, so it does not undo setBold and
     * setItalic.
     */
    public void copyStateTo(TextStyle style) {
        style.setBold(bold);
        style.setItalic(italic);
        style.underline = underline;
        style.underlineColor = underlineColor;
        style.scriptStyle = scriptStyle;
        style.strikethrough = strikethrough;
        style.smallCaps = smallCaps;
        style.setFontNameIndex(fontNameIndex);
        style.fontSize = fontSize;
        style.textColor = textColor;
        style.textHighlight = textHighlight;
        style.gradient = gradient;
        style.shadow = shadow;
        style.runDelegate = runDelegate;
    }

    /**
     * A later marker shadows earlier ones where ranges overlap, because markerAt searches from the
     * end.
     */
    public final void addMarker(Range r, ParagraphFormat marker) {
        marker.range = r;
        markers.add(marker);
    }

    /**
     * The range is [start, start+length). The backward pass removes same-key toggles in [begin,
     * end] and copies the last same-key toggle at or before end into tempRun, the value in force
     * at end before this change; a same-key toggle before begin is copied but kept and stops the
     * pass.
     */
    public void applyStyle(Range r, StyleRun toggle) {
        StyleRun tempRun = null;

        int begin = r.start;
        int end = r.start + r.length;

        for (int i = toggles.size() - 1; i >= 0; --i) {
            Toggle current = toggles.get(i);

            if (current.position <= end && current.run.key == toggle.key) {
                if (tempRun == null)
                    tempRun = current.run.copy();

                // a toggle before the start of the range ends the search,
                // the rest of the toggles are kept
                if (current.position < begin) {
                    break;
                }

                toggles.remove(i);
            }
        }

        boolean hasBegin = begin > 0;
        boolean hasEnd = end < text.length();

        if (!hasBegin && !hasEnd) {
            // the styling is applying to the entirety of this text
            applyRun(toggle, false);
        } else if (!hasBegin) {
            // the styling begins at the first character of this text

            if (tempRun != null) {
                // A removed toggle already supplied the value after the range, so only the base
                // changes; otherwise the old base value, returned by applyRun, becomes the end
                // toggle.
                applyRun(toggle, false);
            } else {
                tempRun = applyRun(toggle, true);
            }

            // insert the end toggle
            insertToggle(new Toggle(tempRun, end));
        } else if (!hasEnd) {
            // the styling ends as the last character of this text
            insertToggle(new Toggle(toggle.copy(), begin));
        } else {
            // Example: text of length 10, bold false in the base, bold true over start 2 length 3:
            // no toggles exist, so tempRun is createRun's false and toggles (true at 2) and (false
            // at 5) are added; styleAt(4) is bold, styleAt(5) is not.
            if (tempRun == null)
                tempRun = createRun(toggle.key);

            // the styling lies inside this text, so we need to add 2 new toggles
            insertToggle(new Toggle(toggle.copy(), begin));
            insertToggle(new Toggle(tempRun, end));
        }
    }

    /**
     * Applies an attribute as the word processor's layout manager gives it: the key of the same
     * name, the value in the run field its type belongs to (Boolean flag, Integer value, Float
     * size, anything else the object).
     */
    public void addAttribute(Range r, TextAttribute attribute) {
        // Enum valueOf throws IllegalArgumentException when no StyleKey has the attribute key's
        // name. A null value matches no instanceof test and ends up as a null object.
        StyleRun run = new StyleRun(StyleKey.valueOf(attribute.key.name()));
        Object value = attribute.value;
        if (value instanceof Boolean) {
            run.flag = (Boolean) value;
        } else if (value instanceof Integer) {
            run.value = (Integer) value;
        } else if (value instanceof Float) {
            run.size = (Float) value;
        } else {
            run.object = value;
        }
        applyStyle(r, run);
    }

    public int length() {
        return text.length();
    }

    /** The paragraph format at a position (see markerAt). */
    public ParagraphFormat getFormat(int position) {
        return markerAt(position);
    }

    /**
     * Ranges are half-open: a marker at start 3 with length 4 covers 3 to 6. A marker with a null
     * range matches every position; null is returned when nothing matches.
     */
    public final ParagraphFormat markerAt(int position) {
        for (int i = markers.size() - 1; i >= 0; --i) {
            ParagraphFormat current = markers.get(i);

            if (current.range == null) {
                return current;
            } else if (position >= current.range.start && position < current.range.start + current.range.length) {
                return current;
            }
        }

        return null;
    }
}
