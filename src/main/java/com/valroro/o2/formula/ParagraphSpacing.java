/*
 * Stores four spacing values (before and after in points, before and after in lines) and two flags
 * that say whether each lines value is a relative multiplier, while flagBits records which values
 * are set. Setters and clear methods keep flagBits in step with the fields.
 * computeSpaceBefore/After and resolveSpaceBefore/AfterPoints fall back to the master paragraph's
 * spacing, found by getMasterSpacing through FontResolver, when the matching bit is clear.
 * readFrom and writeTo move the four doubles as little-endian values after the base class's data,
 * and getLength counts them as 32 bytes. The same fields also back the margin and indent
 * accessors.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ParagraphSpacing extends FlaggedExpression
{
    // flag bits: 1 space before (points), 2 space after (points), 4 space before (lines),
    // 8 space after (lines), 0x10 space before (points) explicitly cleared
    public double spaceBeforePoints = 0;
    public double spaceAfterPoints = 0;
    public double spaceBeforeLines = 0;
    public boolean spaceBeforeIsLines = false;
    public double spaceAfterLines = 0;
    public boolean spaceAfterIsLines = false;

    public ParagraphSpacing (BaseValue parent)
    {
        super (parent);
		spaceBeforePoints = 0;
        spaceAfterPoints = 0;
        spaceBeforeLines = 0;
        spaceBeforeIsLines = false;
        spaceAfterLines = 0;
        spaceAfterIsLines = false;
    }

    @Override
    public int getLength (OwnedDirtyFlag context)
    {
        // Base length plus four 8-byte doubles; this must match the 32 bytes that readFrom and
        // writeTo move.
        int t = 0;
        t += super.getLength (context);
        t += 8;
        t += 8;
        t += 8;
        t += 8;
        return t;
    }

    /**
     * Sets both points values to 1.25 and both lines values to 1.0 as absolute values, which
     * raises bits 1, 2, 4 and 8.
     */
    public void setDefaults ()
    {
        setSpaceBeforePoints (1.25);
        setSpaceAfterPoints (1.25);
        setSpaceBeforeLinesValue (1.0, false);
        setSpaceAfterLinesValue (1.0, false);
    }

    public void setSpaceBeforePoints (double points)
    {
        // Clears 0x10, which clearSpaceBeforePoints sets, so after this call the before value
        // counts as set rather than cleared.
        flagBits &= ~0x10;
        flagBits |= 1;
        spaceBeforePoints = points;
    }

    public void setSpaceBeforeLinesValue (double lines, boolean isLines)
    {
        // computeSpaceBefore uses the local lines value only while bit 4 is set.
        flagBits |= 4;
        spaceBeforeLines = lines;
        spaceBeforeIsLines = isLines;
    }

    @Override
    public void copyTo (FlaggedExpression target)
    {
        super.copyTo (target);
        // target must be a ParagraphSpacing, or the cast throws ClassCastException.
        final ParagraphSpacing t = (ParagraphSpacing) target;
        t.spaceBeforePoints = spaceBeforePoints;
        t.spaceAfterPoints = spaceAfterPoints;
        t.spaceBeforeLines = spaceBeforeLines;
        t.spaceBeforeIsLines = spaceBeforeIsLines;
        t.spaceAfterLines = spaceAfterLines;
        t.spaceAfterIsLines = spaceAfterIsLines;
    }

    @Override
    public void readFrom (byte [] buf, ByteBuf inbuf, OwnedDirtyFlag context)
    {
        super.readFrom (buf, inbuf, context);
        // The doubles are read as before points, after points, before lines, after lines, 8 bytes
        // each, with inbuf advanced by 8 per value; writeTo uses the same order. Neither isLines
        // flag is read here or written in writeTo.
        spaceBeforePoints = ByteBuffer.wrap (buf, inbuf.getPosition (), 8).order (ByteOrder.LITTLE_ENDIAN).getDouble (); if (inbuf != null) inbuf.setPosition (inbuf.getPosition () + 8);
        spaceAfterPoints = ByteBuffer.wrap (buf, inbuf.getPosition (), 8).order (ByteOrder.LITTLE_ENDIAN).getDouble (); if (inbuf != null) inbuf.setPosition (inbuf.getPosition () + 8);
        spaceBeforeLines = ByteBuffer.wrap (buf, inbuf.getPosition (), 8).order (ByteOrder.LITTLE_ENDIAN).getDouble (); if (inbuf != null) inbuf.setPosition (inbuf.getPosition () + 8);
        spaceAfterLines = ByteBuffer.wrap (buf, inbuf.getPosition (), 8).order (ByteOrder.LITTLE_ENDIAN).getDouble (); if (inbuf != null) inbuf.setPosition (inbuf.getPosition () + 8);
    }

	@Override
	public FlaggedExpression getParentNode()
	{
		// Builds a copy: a new instance on the same inner value, filled by copyTo.
		ParagraphSpacing op = new ParagraphSpacing(inner);
		this.copyTo(op);
        return op;
	}

    /**
     * With bit 4 set, a relative value takes the font size (the cell's maximum, or 11), multiplies
     * it by spaceBeforeLines and, when the cell's line spacing is in multiplier mode, by that
     * multiplier, then divides by 72; an absolute value is returned unchanged. For example, font
     * 12, spaceBeforeLines 1.5 and multiplier 2 give 12*1.5*2/72 = 0.5. With bit 4 clear, the
     * master's result for the same cell is used, or 0 when there is no master.
     */
    public double computeSpaceBefore (DataCell cell)
    {
        double result = 0.0;
		if ((flagBits & 4) != 0)
        {
            if (spaceBeforeIsLines)
            {
                // relative spacing: font size (11 without a cell), scaled by a line spacing multiplier
                double maxSize = 11.0;
                if (cell != null)
					maxSize = cell.getMaxFontSize ();
				maxSize *= spaceBeforeLines;
                if (cell != null)
                {
					final ParaSpacing spacing = cell.getFormat ().getLineSpacing ();
                    if (spacing != null && spacing.getMode () == LayoutEnums.SpacingUnit._line_spacing_multiplier)
						maxSize *= spacing.getResolvedValue ();
				}
                result = maxSize/72.0;
            }
            else
            {
                result = spaceBeforeLines;
            }
        }
        else
        {
			// Each level recurses into its own master until a level has bit 4 set or no master
			// resolves.
			ParagraphSpacing master = getMasterSpacing ();
			if (master != null)
				result = master.computeSpaceBefore (cell);
		}
        return result;
    }

    @Override
    public int hashCode ()
    {
        return super.hashCode ();
    }

    @Override
    public boolean equals (Object other)
    {
        return super.equals (other);
    }

    /**
     * Mirrors computeSpaceBefore with bit 8 and the after fields; with no cell, relative mode and
     * spaceAfterLines 2 give 11*2/72 ≈ 0.306, because the multiplier step needs a cell.
     */
    public double computeSpaceAfter (DataCell cell)
    {
        double result = 0.0;
        if ((flagBits & 8) != 0)
        {
            if (spaceAfterIsLines)
            {
                double maxSize = 11.0;
                if (cell != null)
					maxSize = cell.getMaxFontSize ();
                maxSize *= spaceAfterLines;
                if (cell != null)
                {
					final ParaSpacing spacing = cell.getFormat ().getLineSpacing ();
                    if (spacing != null && spacing.getMode () == LayoutEnums.SpacingUnit._line_spacing_multiplier)
						maxSize *= spacing.getResolvedValue ();
				}
                result = maxSize/72.0;
            }
            else
            {
                result = spaceAfterLines;
            }
        }
        else
        {
			ParagraphSpacing master = getMasterSpacing ();
			if (master != null)
				result = master.computeSpaceAfter (cell);
		}
        return result;
    }

    /**
     * Applies only when inner is a Paragraph3. FontResolver resolves its master paragraph, whose
     * getEffectiveIndentation supplies the spacing. The result is null otherwise or when no master
     * resolves, and the compute and resolve methods then keep their local or zero value.
     */
    public ParagraphSpacing getMasterSpacing ()
    {
        if (inner instanceof Paragraph3)
        {
            final FontResolver resolver = new FontResolver ((Paragraph3) inner, true);
            Paragraph3 master = resolver.resolveFont ();
            if (resolver != null)
				resolver.release ();
            if (master != null)
				return master.getEffectiveIndentation ();
        }
        return null;
    }

    public void setSpaceAfterPoints (double points)
    {
        // Unlike setSpaceBeforePoints, this leaves 0x10 alone, since that bit concerns only the
        // before value.
        flagBits |= 2;
        spaceAfterPoints = points;
    }

    public void setSpaceAfterLinesValue (double lines, boolean isLines)
    {
        flagBits |= 8;
        spaceAfterLines = lines;
        spaceAfterIsLines = isLines;
    }

    @Override
    public void writeTo (byte [] buf, ByteBuf inbuf, OwnedDirtyFlag context)
    {
        super.writeTo (buf, inbuf, context);
        // Writes in the same order that readFrom reads.
        ByteBuffer.wrap (buf, inbuf.getPosition (), 8).order (ByteOrder.LITTLE_ENDIAN).putDouble (spaceBeforePoints); if (inbuf != null) inbuf.setPosition (inbuf.getPosition () + 8);
        ByteBuffer.wrap (buf, inbuf.getPosition (), 8).order (ByteOrder.LITTLE_ENDIAN).putDouble (spaceAfterPoints); if (inbuf != null) inbuf.setPosition (inbuf.getPosition () + 8);
        ByteBuffer.wrap (buf, inbuf.getPosition (), 8).order (ByteOrder.LITTLE_ENDIAN).putDouble (spaceBeforeLines); if (inbuf != null) inbuf.setPosition (inbuf.getPosition () + 8);
        ByteBuffer.wrap (buf, inbuf.getPosition (), 8).order (ByteOrder.LITTLE_ENDIAN).putDouble (spaceAfterLines); if (inbuf != null) inbuf.setPosition (inbuf.getPosition () + 8);
    }

    public void setSpaceBeforeLines (double lines)
    {
        setSpaceBeforeLinesValue (lines, false);
    }

    public double getSpaceBeforePoints () { return spaceBeforePoints; }

    // As the margins of a page (SectionPage's footer): before and after in points are the left
    // and right margins, before and after in lines the top and bottom ones (setDefaults gives
    // 1.25 in at the sides and 1 in at top and bottom; a gutter at the top goes to the lines).
    public double getLeft () { return spaceBeforePoints; }

    public double getRight () { return spaceAfterPoints; }

    /**
     * setLeft and setRight go through the points setters, so a margin set this way also sets bit 1
     * or 2.
     */
    public void setLeft (double points) { setSpaceBeforePoints (points); }

    public void setRight (double points) { setSpaceAfterPoints (points); }

    // A PowerPoint list level's ruler margin (master units / 576, in inches): kept as its left margin.
    public void setRulerMargin (double inches) { setLeft (inches); }

    public double getTop () { return spaceBeforeLines; }

    public double getBottom () { return spaceAfterLines; }

    /**
     * The percent is stored unchanged as the relative multiplier that computeSpaceBefore applies
     * to the font size.
     */
    public void setSpaceBeforePercent (double percent)
    {
        setSpaceBeforeLinesValue (percent, true);
    }

    /**
     * Returns the local value while bit 1 is set. Otherwise it returns the master's resolved
     * value, searched recursively, or the local value (0 after a clear) when there is no master.
     */
    public double resolveSpaceBeforePoints ()
    {
        double points = getSpaceBeforePoints ();
        if ((flagBits & 1) == 0)
        {
            ParagraphSpacing master = getMasterSpacing ();
            if (master != null)
				points = master.resolveSpaceBeforePoints ();
        }
        return points;
    }

    public void setSpaceAfterLines (double lines)
    {
        setSpaceAfterLinesValue (lines, false);
    }

    /**
     * Clearing bit 1 zeroes the local value and makes resolveSpaceBeforePoints fall back to the
     * master.
     */
    public void clearSpaceBeforePoints ()
    {
        flagBits &= ~1;
        flagBits |= 0x10;
        spaceBeforePoints = 0;
    }

    public void setSpaceAfterPercent (double percent)
    {
        setSpaceAfterLinesValue (percent, true);
    }

    public double getSpaceAfterPoints () { return spaceAfterPoints; }

    public double resolveSpaceAfterPoints ()
    {
        double points = getSpaceAfterPoints ();
        if ((flagBits & 2) == 0)
        {
            ParagraphSpacing master = getMasterSpacing ();
            if (master != null)
				points = master.resolveSpaceAfterPoints ();
        }
        return points;
    }

    /**
     * Only bit 2 is cleared; the after value has no counterpart to 0x10.
     */
    public void clearSpaceAfterPoints ()
    {
        flagBits &= ~2;
        spaceAfterPoints = 0;
    }

    public double getSpaceBeforeLines () { return spaceBeforeLines; }

    public boolean isSpaceBeforeLines () { return spaceBeforeIsLines; }
	
    @Override
    public void dispose()
    {
		
	}

    public double getSpaceBeforeLinesValue () { return getSpaceBeforeLines (); }

    /**
     * Uses the paragraph's container as the cell only when inner is a Paragraph3 inside a
     * DataCell; otherwise it computes with a null cell, which gives the 11-point default.
     */
    public double getSpaceBeforeResolved ()
    {
        DataCell cell = null;
        if (inner instanceof Paragraph3)
        {
			final BaseValue v = ((Paragraph3)inner).getContainer ();
            if (v instanceof DataCell)
				cell = (DataCell) v;
        }
        return computeSpaceBefore (cell);
    }

    /**
     * With bit 4 clear, computeSpaceBefore takes the master's value instead of the local one.
     */
    public void clearSpaceBeforeLines ()
    {
        flagBits &= ~4;
        spaceBeforeLines = 0;
    }

    public double getSpaceAfterLines () { return spaceAfterLines; }

    public boolean isSpaceAfterLines () { return spaceAfterIsLines; }

    public double getSpaceAfterLinesValue () { return getSpaceAfterLines (); }

    /**
     * Same cell lookup as getSpaceBeforeResolved, applied to the after value.
     */
    public double getSpaceAfterResolved ()
    {
        DataCell cell = null;
        if (inner instanceof Paragraph3)
        {
			final BaseValue v = ((Paragraph3)inner).getContainer ();
            if (v instanceof DataCell)
				cell = (DataCell) v;
        }
        return computeSpaceAfter (cell);
    }

    public void clearSpaceAfterLines ()
    {
        // With bit 8 clear, computeSpaceAfter takes the master's value.
        flagBits &= ~8;
        spaceAfterLines = 0;
    }

    /**
     * setSpaceBefore, setValue and setLeftIndent all store the before-points value with bit 1;
     * setSpaceAfter and setRightIndent store after-points with bit 2.
     */
    public void setSpaceBefore (double points)
    {
        setSpaceBeforePoints (points);
    }

    public void setSpaceAfter (double points)
    {
        setSpaceAfterPoints (points);
    }

    /** As an indentation, the value before the text is the left indent. */
    public double getValue ()
    {
        return getSpaceBeforePoints ();
    }

    public void setValue (double points)
    {
        setSpaceBeforePoints (points);
    }

    public void setLeftIndent (double points)
    {
        setSpaceBeforePoints (points);
    }

    public void setRightIndent (double points)
    {
        setSpaceAfterPoints (points);
    }
}
