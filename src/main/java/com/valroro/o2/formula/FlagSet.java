package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class FlagSet extends BaseValue
{
    public boolean optionA, optionB, optionC, optionD, optionE, optionF, optionG, optionH;
    /** Copies keep the original's parent (the default, as with no flags at all). */
    public boolean keepParent = true;
    /** Copies take the original's current start and length instead of its cached ones. */
    public boolean copyPosition = false;
    public boolean copyOffset = false;
    /** A copied document also copies its table (see DocumentEditor2.copyInto). */
    public boolean deep = false;

    public FlagSet()
    {
        optionA = true;
        optionB = optionC = optionD = optionE = optionF = false;
        optionG = optionH = true;
    }

    /**
     * optionD, optionE and optionF start false, and optionG starts true.
     */
    public FlagSet(boolean optionA, boolean optionB, boolean optionC, boolean optionH)
    {
        this.optionA = optionA;
        this.optionB = optionB;
        this.optionC = optionC;
        this.optionD = this.optionE = this.optionF = false;
        this.optionG = true;
        this.optionH = optionH;
    }

    /**
     * optionD and optionE are copied explicitly. optionF comes back false and optionG true,
     * whatever this instance holds.
     */
    public FlagSet copy()
    {
        FlagSet newFlags = new FlagSet(optionA, optionB, optionC, optionH);
        newFlags.optionD = optionD;
        newFlags.optionE = optionE;
        newFlags.keepParent = keepParent;
        newFlags.copyPosition = copyPosition;
        newFlags.copyOffset = copyOffset;
        newFlags.deep = deep;
        return newFlags;
    }
}
