/*
 * Encodes a ruler block as a bit mask, read with ArchiveCodec.getRowCount and written with
 * groupSubstring, followed by one value for each set bit. Thirteen boolean flags mirror mask bits
 * 0x0001 to 0x1000. write derives each flag from whether its paired field is non-null, builds the
 * mask from the flags and emits the values in the same order read takes them. The pairing of flags
 * with fields and the value order are fixed by the code rather than by the field names, so any
 * change to read, write or getSize must be made in all three.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class RulerProperties extends BaseValue
{
	public RulerProperties()
	{
		hasIndent = false;
		hasBullet = false;
		hasTabs = false;
		hasFontSize = false;
		hasSpaceBefore = false;
		hasSpaceAfter = false;
		hasLineSpacing = false;
		hasBulletColor = false;
		hasFirstLine = false;
		hasLeftMargin = false;
		hasRightMargin = false;
		hasAlignment = false;
		hasExtra = false;
		tabStops = null;
		leftMargins = null;
		extraProps = null;
		spaceBefore = null;
		spaceAfter = null;
		lineSpacing = null;
		fontSize = null;
		bulletColor = null;
		firstLine = null;
		rightMargin = null;
		alignment = null;
		extraValues = null;
		extraTail = null;
	}

	/**
	 * The base 4 covers the mask. Each set flag adds 2, except hasTabs, which adds the CellGroup's
	 * totalSize. Example: mask 0x0003 sets hasIndent and hasBullet, giving 4 + 2 + 2 = 8.
	 */
	public int getSize()
	{
		int i = 4;
		if (hasBullet)
		{
			i += 2;
		}
		if (hasIndent)
		{
			i += 2;
		}
		if (hasTabs)
		{
			i += extraProps.totalSize();
		}
		if (hasFontSize)
		{
			i += 2;
		}
		if (hasFirstLine)
		{
			i += 2;
		}
		if (hasSpaceBefore)
		{
			i += 2;
		}
		if (hasLeftMargin)
		{
			i += 2;
		}
		if (hasSpaceAfter)
		{
			i += 2;
		}
		if (hasRightMargin)
		{
			i += 2;
		}
		if (hasLineSpacing)
		{
			i += 2;
		}
		if (hasAlignment)
		{
			i += 2;
		}
		if (hasBulletColor)
		{
			i += 2;
		}
		if (hasExtra)
		{
			i += 2;
		}
		return i;
	}

	/**
	 * Values come in the order hasBullet, hasIndent, hasTabs, hasFontSize, hasFirstLine,
	 * hasSpaceBefore, hasLeftMargin, hasSpaceAfter, hasRightMargin, hasLineSpacing, hasAlignment,
	 * hasBulletColor, hasExtra, not in bit order. Example: mask 0x0005 sets hasIndent and hasTabs,
	 * so one short goes into leftMargins and then a CellGroup into extraProps.
	 */
	public boolean read(ByteArrayReader input, ShapeContext idCounter)
	{
		boolean bIsValid = true;
		int rowCount = ArchiveCodec.getRowCount(input);

		hasIndent = (rowCount & 0x0001) != 0;
		hasBullet = (rowCount & 0x0002) != 0;
		hasTabs = (rowCount & 0x0004) != 0;
		hasFontSize = (rowCount & 0x0008) != 0;
		hasSpaceBefore = (rowCount & 0x0010) != 0;
		hasSpaceAfter = (rowCount & 0x0020) != 0;
		hasLineSpacing = (rowCount & 0x0040) != 0;
		hasBulletColor = (rowCount & 0x0080) != 0;
		hasFirstLine = (rowCount & 0x0100) != 0;
		hasLeftMargin = (rowCount & 0x0200) != 0;
		hasRightMargin = (rowCount & 0x0400) != 0;
		hasAlignment = (rowCount & 0x0800) != 0;
		hasExtra = (rowCount & 0x1000) != 0;

		if (hasBullet)
		{
			tabStops = new short[1];
			tabStops[0] = ArchiveCodec.shortOf(input);
		}
		if (hasIndent)
		{
			leftMargins = new short[1];
			leftMargins[0] = ArchiveCodec.shortOf(input);
		}
		if (hasTabs)
		{
			extraProps = new CellGroup();
			// The CellGroup is the only step that can fail; a failure there is reported, but the
			// shorts after it are still read.
			if (extraProps.readAll(input, idCounter) && bIsValid)
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		if (hasFontSize)
		{
			spaceBefore = new short[1];
			spaceBefore[0] = ArchiveCodec.shortOf(input);
		}
		if (hasFirstLine)
		{
			spaceAfter = new short[1];
			spaceAfter[0] = ArchiveCodec.shortOf(input);
		}
		if (hasSpaceBefore)
		{
			lineSpacing = new short[1];
			lineSpacing[0] = ArchiveCodec.shortOf(input);
		}
		if (hasLeftMargin)
		{
			fontSize = new short[1];
			fontSize[0] = ArchiveCodec.shortOf(input);
		}
		if (hasSpaceAfter)
		{
			bulletColor = new short[1];
			bulletColor[0] = ArchiveCodec.shortOf(input);
		}
		if (hasRightMargin)
		{
			firstLine = new short[1];
			firstLine[0] = ArchiveCodec.shortOf(input);
		}
		if (hasLineSpacing)
		{
			rightMargin = new short[1];
			rightMargin[0] = ArchiveCodec.shortOf(input);
		}
		if (hasAlignment)
		{
			alignment = new short[1];
			alignment[0] = ArchiveCodec.shortOf(input);
		}
		if (hasBulletColor)
		{
			extraValues = new short[1];
			extraValues[0] = ArchiveCodec.shortOf(input);
		}
		if (hasExtra)
		{
			extraTail = new short[1];
			extraTail[0] = ArchiveCodec.shortOf(input);
		}
		// A field whose flag is clear keeps whatever it held before.
		return bIsValid;
	}

	/**
	 * The flags are overwritten from the fields, so setting a flag by hand has no effect unless
	 * its field is non-null. The pairs are hasIndent with leftMargins, hasBullet with tabStops,
	 * hasTabs with extraProps, hasFontSize with spaceBefore, hasSpaceBefore with lineSpacing,
	 * hasSpaceAfter with bulletColor, hasLineSpacing with rightMargin, hasBulletColor with
	 * extraValues, hasFirstLine with spaceAfter, hasLeftMargin with fontSize, hasRightMargin with
	 * firstLine, hasAlignment with alignment and hasExtra with extraTail.
	 */
	public boolean write(BufferWriter output, ShapeContext idCounter)
	{
		boolean bIsValid = true;
		hasIndent = leftMargins != null;
		hasBullet = tabStops != null;
		hasTabs = extraProps != null;
		hasFontSize = spaceBefore != null;
		hasSpaceBefore = lineSpacing != null;
		hasSpaceAfter = bulletColor != null;
		hasLineSpacing = rightMargin != null;
		hasBulletColor = extraValues != null;
		hasFirstLine = spaceAfter != null;
		hasLeftMargin = fontSize != null;
		hasRightMargin = firstLine != null;
		hasAlignment = alignment != null;
		hasExtra = extraTail != null;

		// Each flag ORs in the same bit read tests, so the mask written decodes back into these
		// flags.
		int rowCount = 0;

		if (hasIndent)
		{
			rowCount = rowCount | 0x0001;
		}
		if (hasBullet)
		{
			rowCount = rowCount | 0x0002;
		}
		if (hasTabs)
		{
			rowCount = rowCount | 0x0004;
		}
		if (hasFontSize)
		{
			rowCount = rowCount | 0x0008;
		}
		if (hasSpaceBefore)
		{
			rowCount = rowCount | 0x0010;
		}
		if (hasSpaceAfter)
		{
			rowCount = rowCount | 0x0020;
		}
		if (hasLineSpacing)
		{
			rowCount = rowCount | 0x0040;
		}
		if (hasBulletColor)
		{
			rowCount = rowCount | 0x0080;
		}
		if (hasFirstLine)
		{
			rowCount = rowCount | 0x0100;
		}
		if (hasLeftMargin)
		{
			rowCount = rowCount | 0x0200;
		}
		if (hasRightMargin)
		{
			rowCount = rowCount | 0x0400;
		}
		if (hasAlignment)
		{
			rowCount = rowCount | 0x0800;
		}
		if (hasExtra)
		{
			rowCount = rowCount | 0x1000;
		}

		if (ArchiveCodec.groupSubstring(output, rowCount) && bIsValid)
		{
			bIsValid = true;
		}
		else
		{
			bIsValid = false;
		}

		// Values follow read's order; after the first failure the rest are skipped and false is
		// returned.
		if (hasBullet)
		{
			if (bIsValid && ArchiveCodec.charAt(output, tabStops[0]))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		if (hasIndent)
		{
			if (bIsValid && ArchiveCodec.charAt(output, leftMargins[0]))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		if (hasTabs)
		{
			if (bIsValid && extraProps.writeAll(output, idCounter))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		if (hasFontSize)
		{
			if (bIsValid && ArchiveCodec.charAt(output, spaceBefore[0]))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		if (hasFirstLine)
		{
			if (bIsValid && ArchiveCodec.charAt(output, spaceAfter[0]))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		if (hasSpaceBefore)
		{
			if (bIsValid && ArchiveCodec.charAt(output, lineSpacing[0]))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		if (hasLeftMargin)
		{
			if (bIsValid && ArchiveCodec.charAt(output, fontSize[0]))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		if (hasSpaceAfter)
		{
			if (bIsValid && ArchiveCodec.charAt(output, bulletColor[0]))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		if (hasRightMargin)
		{
			if (bIsValid && ArchiveCodec.charAt(output, firstLine[0]))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		if (hasLineSpacing)
		{
			if (bIsValid && ArchiveCodec.charAt(output, rightMargin[0]))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		if (hasAlignment)
		{
			if (bIsValid && ArchiveCodec.charAt(output, alignment[0]))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		if (hasBulletColor)
		{
			if (bIsValid && ArchiveCodec.charAt(output, extraValues[0]))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		if (hasExtra)
		{
			if (bIsValid && ArchiveCodec.charAt(output, extraTail[0]))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}

		return bIsValid;
	}

	/**
	 * extraProps is the only nested record to release; the flags are left as they are.
	 */
	@Override
	public void dispose()
	{
		tabStops = null;
		leftMargins = null;
		if (extraProps != null)
		{
			extraProps.release();
			extraProps = null;
		}
		spaceBefore = null;
		spaceAfter = null;
		lineSpacing = null;
		fontSize = null;
		bulletColor = null;
		firstLine = null;
		rightMargin = null;
		alignment = null;
		extraValues = null;
		extraTail = null;
	}

	/**
	 * Each flag mirrors one mask bit: read sets the flags from the mask and write recomputes them
	 * from the fields.
	 */
	public boolean hasIndent = false;
	public boolean hasBullet = false;
	public boolean hasTabs = false;
	public boolean hasFontSize = false;
	public boolean hasSpaceBefore = false;
	public boolean hasSpaceAfter = false;
	public boolean hasLineSpacing = false;
	public boolean hasBulletColor = false;
	public boolean hasFirstLine = false;
	public boolean hasLeftMargin = false;
	public boolean hasRightMargin = false;
	public boolean hasAlignment = false;
	public boolean hasExtra = false;

	/**
	 * One-element arrays where null means absent; which flag controls each field is set by read
	 * and write, not by the names.
	 */
	public short[] tabStops = null;
	public short[] leftMargins = null;
	public CellGroup extraProps = null;
	public short[] spaceBefore = null;
	public short[] spaceAfter = null;
	public short[] lineSpacing = null;
	public short[] fontSize = null;
	public short[] bulletColor = null;
	public short[] firstLine = null;
	public short[] rightMargin = null;
	public short[] alignment = null;
	public short[] extraValues = null;
	public short[] extraTail = null;
}
