/*
 * Node holding two cell records, each with a char code and an optional text label, that can size
 * itself, read itself and match itself against a record stream. measure, readAndMatch and
 * matchText follow the same layout: the two codes, then the first and second records, then a label
 * for each record whose getRow returns 0x6. The type value passed as ty decides whether labels use
 * the symbol form, with 0x600 as the threshold. onAttached takes over another node's state by
 * duplicating its records and setting its labels, and dispose releases the labels.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.Constants.TriState;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;

class BorderPairStyle extends Node
{
    protected char primaryCode;
    protected char secondaryCode;
    /**
     * The constructor creates both records, and measure, readAndMatch and matchText use them
     * without a null check, so after clearFirst or clearSecond a setFirst or setSecond call must
     * come before any of those.
     */
    protected CellRecord first;
    protected CellRecord second;
    /**
     * Labels are held here: each setter and dispose release the old label before dropping it.
     */
    protected MutableString firstLabel;
    protected MutableString secondLabel;

    @Override
    public void dispose()
    {
        clearFirst();
        clearSecond();

        if(firstLabel != null)
        {
            firstLabel.release();
            firstLabel = null;
        }

        if(secondLabel != null)
        {
            secondLabel.release();
            secondLabel = null;
        }
    }

    public char getPrimaryCode() 
    {
        return primaryCode;
    }

    /**
     * Size is 4 plus both record lengths plus a string size for each record whose row is 0x6; for
     * record lengths 3 and 5 and neither row equal to 0x6, this gives 12.
     */
    @Override
    public int measure(
        CharValue ty)
    {
        int result = 4 + getFirst().getLength();
        result += getSecond().getLength();

        char id =
            ty.getValue();
        // A type value of 0x600 or above selects the symbol form, so 0x5FF gives false and 0x600
        // gives true.
        boolean symbolFont = 
            (id >= 0x600);

        if(getFirst().getRow() == 0x6)
            result += ShapeUtils.stringRecordSizeNullable(
                symbolFont,
                getFirstLabel(),
                false);
        if(getSecond().getRow() == 0x6)
            result += ShapeUtils.stringRecordSizeNullable(
                symbolFont,
                getSecondLabel(),
                false);

        return result;
    } 

    public void setPrimaryCode(char code)
    {
        primaryCode = code;
    }

    public void setFirstLabel(MutableString text)
    {
        if(firstLabel != null)
        {
            firstLabel.release();
            firstLabel = null;
        }

        // The old label is released before the new one is stored, and the field keeps whatever
        // copyOrDefault returns for the given text.
        firstLabel = 
            ArchiveCodec.copyOrDefault(
                text, 
                true, 
                TriState._invalid_bool);
    }

    public void setFirst(
        CellRecord value)
    {
        first = value;
    }

    @Override
    public void onAttached(
        Node behind)
    {
        super.onAttached(behind);

        // The cast requires the node attached behind to be a BorderPairStyle; any other Node type
        // throws ClassCastException here.
        BorderPairStyle original = 
            (BorderPairStyle)behind;

        setPrimaryCode(original.getPrimaryCode());
        setSecondaryCode(original.getSecondaryCode());

        // Records are cleared and then set only when the source has one, so a null record in the
        // source leaves this node's record null.
        clearFirst();
        CellRecord state1 =
            original.getFirst();
        if(state1 != null)
            setFirst(
                (CellRecord)state1.duplicate());

        clearSecond();
        CellRecord state2 =
            original.getSecond();
        if(state2 != null)
            setSecond(
                (CellRecord)state2.duplicate());

        setFirstLabel(original.getFirstLabel()); 
        setSecondLabel(original.getSecondLabel()); 
    }

    /** Reads the pair (ArrayNode's child); the count is passed on as readAndMatch's size. */
    public boolean readItems(CharValue ty, RecordReader src, int count)
    {
        return readAndMatch(ty, src, count);
    }

    @Override
    public boolean readAndMatch(
        CharValue ty,
        RecordReader src,
        int id)
    {
        // The two codes are read first and stay stored even if the record reads that follow fail.
        setPrimaryCode(ArchiveCodec.charOf(src));
        setSecondaryCode(ArchiveCodec.charOf(src));

        CellRecord state1 =
            getFirst();
        CellRecord state2 =
            getSecond();

        boolean ok = state1.readFrom(
            src);
        // The second record is read only when the first succeeds, and labels are read only when
        // both do.
        ok = ok &&
            state2.readFrom(
                src);

        if(ok)
        {
            char tyid = ty.getValue();
            boolean symbolFont = 
                (tyid >= 0x600);

            if(state1.getRow() == 0x6)
            {
                MutableString label =
                    ShapeUtils.readStringOptional(
                        symbolFont,
                        state1.getChar(),
                        src);
                setFirstLabel(label);
                // The local reference is released after the setter has used it, and only when
                // non-null, because readStringOptional can yield no label.
                if(label != null)
                    label.release();
            }
            if(state2.getRow() == 0x6)
            {
                MutableString label =
                    ShapeUtils.readStringOptional(
                        symbolFont,
                        state2.getChar(),
                        src);
                setSecondLabel(label);
                if(label != null)
                    label.release();
            }
        }

        return ok;
    }

    /**
     * Checks the same layout readAndMatch reads: both codes, both records, then labels for records
     * with row 0x6; each step runs only while all earlier ones succeeded.
     */
    @Override
    public boolean matchText(
        CharValue ty,
        BiffWriter dst)
    {
        boolean ok = ArchiveCodec.writeCharPair(
            dst, getPrimaryCode());
        ok = ok && ArchiveCodec.writeCharPair(
            dst, getSecondaryCode());

        CellRecord state1 =
            getFirst();
        CellRecord state2 =
            getSecond();

        ok = ok && state1.isValid(
            dst);
        ok = ok && state2.isValid(
            dst);

        char tyid = ty.getValue();
        boolean symbolFont =
            (tyid >= 0x600);

        if(state1.getRow() == 0x6)
        {
            ok = ok && ShapeUtils.matchesStringConditional(
                symbolFont,
                getFirstLabel(),
                false,
                dst);
        }

        if(state2.getRow() == 0x6)
        {
            ok = ok && ShapeUtils.matchesStringConditional(
                symbolFont,
                getSecondLabel(),
                false,
                dst);
        }

        return ok;
    }

    public char getSecondaryCode()
    {
        return secondaryCode;
    }

    public void setSecondaryCode(char code)
    {
        secondaryCode = code;
    }

    public void setSecondLabel(MutableString text)
    {
        if(secondLabel != null)
        {
            secondLabel.release();
            secondLabel = null;
        }

        secondLabel =
            ArchiveCodec.copyOrDefault(
                text, 
                true, 
                TriState._invalid_bool);
    }

    public void setSecond(
        CellRecord value)
    {
        second = value;
    }

    public CellRecord getFirst()
    {
        return first;
    }

    public void clearFirst()
    {
        first = null;
    }

    @Override
    public Node newInstance()
    {
        return new BorderPairStyle();
    }

    public CellRecord getSecond()
    {
        return second;
    }

    public void clearSecond()
    {
        second = null;
    }

    public MutableString getFirstLabel()
    {
        return firstLabel;
    }

    public MutableString getSecondLabel()
    {
        return secondLabel;
    }

    /**
     * Starts with zero codes, two new records and two empty labels, so measure, readAndMatch and
     * matchText can use the records at once.
     */
    public BorderPairStyle()
    {
        primaryCode = 0;
        secondaryCode = 0;
        first = new CellRecord();
        second = new CellRecord();
        firstLabel = new MutableString(""); 
        secondLabel = new MutableString(""); 
    } 
}
