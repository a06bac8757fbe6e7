package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * One behaviour of an animation effect (scale, rotation, colour, set, ...). It may limit the
 * effect to a text range and carry repeat settings.
 */
public class AnimationBase extends BaseValue
{
    /** The effect this behaviour belongs to; not owned. */
    public AnimationEffect effect;
    /** Character range the behaviour applies to; -1 when it covers the whole target. */
    public int textStart = -1;
    public int textEnd = -1;
    /** Whether the range counts paragraphs (p:pRg) rather than characters (p:charRg). */
    public boolean paragraphRange = false;
    public boolean repeatSet = false;
    public boolean repeating = false;
    public int repeatCount = 0;
    public int repeatDelay = 0;

    public AnimationBase(AnimationEffect effect)
    {
        this.effect = effect;
    }

    public void setTextRange(int start, int end)
    {
        this.textStart = start;
        this.textEnd = end;
    }

    public void setParagraphRange(int start, int end)
    {
        setTextRange(start, end);
        this.paragraphRange = true;
    }

    public void setCharacterRange(int start, int end)
    {
        setTextRange(start, end);
        this.paragraphRange = false;
    }

    public boolean hasTextRange()
    {
        return textStart != -1;
    }

    public boolean isParagraphRange()
    {
        return paragraphRange;
    }

    public int getRangeStart()
    {
        return textStart;
    }

    public int getRangeEnd()
    {
        return textEnd;
    }

    public boolean hasRepeat()
    {
        return repeatSet;
    }

    public boolean isRepeating()
    {
        return repeating;
    }

    public int getRepeatCount()
    {
        return repeatCount;
    }

    public int getRepeatDelay()
    {
        return repeatDelay;
    }
}
