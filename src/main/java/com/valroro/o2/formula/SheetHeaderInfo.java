package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * The header and footer settings of a worksheet: the six header/footer texts (odd pages, even
 * pages, first page) and the four flags of the headerFooter element. A text that the sheet does
 * not give stays null. The holders are owned and released with this object.
 */
public class SheetHeaderInfo extends BaseValue {

    protected ValueHolder2 oddHeader = null;

    protected ValueHolder2 oddFooter = null;

    protected ValueHolder2 evenHeader = null;

    protected ValueHolder2 evenFooter = null;

    protected ValueHolder2 firstHeader = null;

    protected ValueHolder2 firstFooter = null;

    protected boolean differentFirst = false;

    protected boolean differentOddEven = false;

    protected boolean scaleWithDoc = true;

    protected boolean alignWithMargins = true;

    public SheetHeaderInfo(boolean differentFirst, boolean differentOddEven, boolean scaleWithDoc,
            boolean alignWithMargins, ValueHolder2 oddHeader, ValueHolder2 oddFooter, ValueHolder2 evenHeader,
            ValueHolder2 evenFooter, ValueHolder2 firstHeader, ValueHolder2 firstFooter) {
        this.differentFirst = differentFirst;
        this.differentOddEven = differentOddEven;
        this.scaleWithDoc = scaleWithDoc;
        this.alignWithMargins = alignWithMargins;
        this.oddHeader = oddHeader;
        this.oddFooter = oddFooter;
        this.evenHeader = evenHeader;
        this.evenFooter = evenFooter;
        this.firstHeader = firstHeader;
        this.firstFooter = firstFooter;
    }

    public ValueHolder2 getOddHeader() {
        return oddHeader;
    }

    public ValueHolder2 getOddFooter() {
        return oddFooter;
    }

    public ValueHolder2 getEvenHeader() {
        return evenHeader;
    }

    public ValueHolder2 getEvenFooter() {
        return evenFooter;
    }

    public ValueHolder2 getFirstHeader() {
        return firstHeader;
    }

    public ValueHolder2 getFirstFooter() {
        return firstFooter;
    }

    public boolean isDifferentFirst() {
        return differentFirst;
    }

    public boolean isDifferentOddEven() {
        return differentOddEven;
    }

    public boolean isScaleWithDoc() {
        return scaleWithDoc;
    }

    public boolean isAlignWithMargins() {
        return alignWithMargins;
    }

    /** Runs when the last reference goes; releases the six holders. */
    @Override
    public void releaseMembers() {
        ValueHolder2[] holders = { oddHeader, oddFooter, evenHeader, evenFooter, firstHeader, firstFooter };
        for (ValueHolder2 holder : holders) {
            if (holder != null) {
                holder.release();
            }
        }
        oddHeader = oddFooter = evenHeader = evenFooter = firstHeader = firstFooter = null;
    }
}
