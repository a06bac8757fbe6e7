/*
 * Pairs a StyleRun with the text position from which its one style change takes effect; StyledText
 * keeps these sorted by position, moves the position on text edits and replays them through
 * TextStyle.applyToggle, and toString renders one as readable text.
 */
package com.valroro.layout;

import com.valroro.o2.formula.AnimationTypes;

public class Toggle {
    StyleRun run;
    /**
     * Index into the owning StyledText's text; mutable because shiftToggles moves it in place.
     */
    int position;

    public Toggle(StyleRun add, int pos) {
        run = add;
        position = pos;
    }

    /**
     * Output looks like Toggle[Pos:5, type=bold, value=true]; underline and script style values
     * are printed as enum names via fromValue, numbers and flags as they are.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("Toggle[Pos:");
        result.append(position);
        result.append(", type=");

        switch (run.key) {
            case _bold:
                result.append("bold, value=");
                result.append(run.flag);
                break;

            case _italic:
                result.append("italic, value=");
                result.append(run.flag);
                break;

            case _underline:
                result.append("underline, value=");
                result.append(AnimationTypes.UnderlineStyle.fromValue(run.value));
                break;

            case _underline_color:
                result.append("underline_color, value=");
                result.append(run.value);
                break;

            case _script_style:
                result.append("script_style, value=");
                result.append(AnimationTypes.ScriptStyle.fromValue(run.value));
                break;

            case _strikethrough:
                result.append("strikethrough, value=");
                result.append(run.value);
                break;

            case _small_caps:
                result.append("small caps, value=");
                result.append(run.flag);
                break;

            case _font_name_index:
                result.append("font_name_index, value=");
                result.append(run.value);
                break;

            case _font_size:
                result.append("font_size, value=");
                result.append(run.size);
                break;

            case _text_color:
                result.append("text_color, value=");
                result.append(run.value);
                break;

            case _text_highlight:
                result.append("text_highlight, value=");
                result.append(run.value);
                break;

            // Gradient and shadow print only the key name, with no value.
            case _gradient:
                result.append("gradient");
                break;

            case _shadow:
                result.append("shadow");
                break;

            // _run_delegate has no case of its own, so it lands here as unknown=_run_delegate, as
            // would any key without a case.
            default:
                result.append("unknown=");
                result.append(run.key);
        }

        result.append("]");

        return result.toString();
    }
}
