/*
 * Encodes a paragraph property block as a BitFlagRecord mask followed by only the values whose
 * bits are set, in a fixed order that getSize, read and write share. Most values live in
 * one-element arrays or nested records, where null means absent. write derives most bits from
 * which fields are non-null, but it takes bits 0-3 (indentInfo) and 17-19 (extraProps) as they
 * stand, so whatever sets those bits must also set the record. The setters pair each bit with its
 * field, which keeps getSize right before write runs, and applyTo pushes the tab stop value onto a
 * shape's text run.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

/**
 * Paragraph Properties
 */
class ParagraphProperties3 extends BaseValue
{
	public ParagraphProperties3()
	{
		flags = new BitFlagRecord();
		indentInfo = null;
		leftMargins = null;
		bulletChars = null;
		spaceBefore = null;
		bulletInfo = null;
		tabStops = null;
		firstLineIndent = null;
		lineSpacing = null;
		spaceAfter = null;
		bulletFont = null;
		bulletSize = null;
		bulletColor = null;
		lineStyle = null;
		outlineLevels = null;
		extraProps = null;
		textAnchors = null;
	}

	/**
	 * Sums the mask size, two bytes for each short-sized value and the nested records' own sizes.
	 * Example: bits 0, 7 and 11 set give flags.size() + indentInfo.getSize() + 2 + 2. A nested
	 * record whose bit is set must be non-null here.
	 */
	public int getSize()
	{
		int i = 0;
		i += flags.size();
		// Any of bits 0-3 brings in the single BuildFlagsAtom, so it is counted only once.
		if (flags.flagBit0 || flags.flagBit1
				|| flags.flagBit2 || flags.flagBit3)
		{
			i += indentInfo.getSize();
		}
		if (flags.flagBit7)
		{
			i += 2; // short
		}
		if (flags.flagBit4)
		{
			i += 2; // char
		}
		if (flags.flagBit6)
		{
			i += 2; // short
		}
		if (flags.flagBit5)
		{
			i += bulletInfo.getSize();
		}
		if (flags.flagBit11)
		{
			i += 2;
		}
		if (flags.flagBit12)
		{
			i += 2;
		}
		if (flags.flagBit13)
		{
			i += 2;
		}
		if (flags.flagBit14)
		{
			i += 2;
		}
		if (flags.flagBit8)
		{
			i += 2;
		}
		if (flags.flagBit10)
		{
			i += 2;
		}
		if (flags.flagBit15)
		{
			i += 2;
		}
		if (flags.flagBit20)
		{
			i += lineStyle.totalSize();
		}
		if (flags.flagBit16)
		{
			i += 2;
		}
		// Bits 17-19 likewise share one SmallFlagRecord, counted once.
		if (flags.flagBit17 || flags.flagBit18
				|| flags.flagBit19)
		{
			i += extraProps.size();
		}
		if (flags.flagBit21)
		{
			i += 2;
		}
		return i;
	}

	/**
	 * Only the tab stop value takes effect here. It sets the alignment of the text run at this
	 * shape's text index. shape must be a HostedTextShape; its host's documentLink is the text and the
	 * text index the paragraph in its first section. With no tab stop, no host or no document link,
	 * nothing changes.
	 */
	public void applyTo(ShapeContainer shape)
	{
		if (tabStops != null)
		{
			DiagramShape2 bs = ((HostedTextShape) shape).getHost();

			if (bs != null)
			{
				if (bs.documentLink != null)
				{
					int nTextIndex = ((HostedTextShape) shape).getTextIndex();
					DataCell tr = (DataCell) bs.documentLink.getContent().getSection(0).getChildAt(nTextIndex);
					tr.ensureParaProps().setAlignment(ShapeUtils3.toParagraphAlignment(tabStops[0]));
				}
			}
		}
	}

	/**
	 * A field whose bit is clear is left untouched, so reading into a used instance can keep
	 * earlier values. Once a nested record fails, later nested records are still created but not
	 * read, while the 2-byte values are still taken from the input.
	 */
	public boolean read(ByteArrayReader input, ShapeContext idCounter)
	{
		boolean bIsValid = true;

		if (flags.read(input, idCounter))
		{
			bIsValid = true;
		}
		else
		{
			bIsValid = false;
		}

		if (flags.flagBit0 || flags.flagBit1
				|| flags.flagBit2 || flags.flagBit3)
		{
			indentInfo = new BuildFlagsAtom();
			if (bIsValid && indentInfo.read(input, idCounter))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		if (flags.flagBit7)
		{
			leftMargins = new short[1];
			leftMargins[0] = ArchiveCodec.shortOf(input);
		}
		if (flags.flagBit4)
		{
			bulletChars = new char[1];
			bulletChars[0] = ArchiveCodec.readChar2(input);
		}
		if (flags.flagBit6)
		{
			spaceBefore = new short[1];
			spaceBefore[0] = ArchiveCodec.shortOf(input);
		}
		if (flags.flagBit5)
		{
			bulletInfo = new ByteQuadRecord();
			if (bIsValid && bulletInfo.read(input, idCounter))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		if (flags.flagBit11)
		{
			tabStops = new PptConstants.TextAlignment[1];
			// The short code is mapped through TextAlignment.fromCode; write turns it back with
			// getCode.
			tabStops[0] = PptConstants.TextAlignment.fromCode(ArchiveCodec.shortOf(input));
		}
		if (flags.flagBit12)
		{
			firstLineIndent = new short[1];
			firstLineIndent[0] = ArchiveCodec.shortOf(input);
		}
		if (flags.flagBit13)
		{
			lineSpacing = new short[1];
			lineSpacing[0] = ArchiveCodec.shortOf(input);
		}
		if (flags.flagBit14)
		{
			spaceAfter = new short[1];
			spaceAfter[0] = ArchiveCodec.shortOf(input);
		}
		if (flags.flagBit8)
		{
			bulletFont = new short[1];
			bulletFont[0] = ArchiveCodec.shortOf(input);
		}
		if (flags.flagBit10)
		{
			bulletSize = new short[1];
			bulletSize[0] = ArchiveCodec.shortOf(input);
		}
		if (flags.flagBit15)
		{
			bulletColor = new short[1];
			bulletColor[0] = ArchiveCodec.shortOf(input);
		}
		if (flags.flagBit20)
		{
			// CellGroup is handled through readAll, writeAll and totalSize rather than read, write
			// and size.
			lineStyle = new CellGroup();
			if (bIsValid && lineStyle.readAll(input, idCounter))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		if (flags.flagBit16)
		{
			outlineLevels = new PptConstants.FontAlignment[1];
			outlineLevels[0] = PptConstants.FontAlignment.fromCode(ArchiveCodec.shortOf(input));
		}
		if (flags.flagBit17 || flags.flagBit18
				|| flags.flagBit19)
		{
			extraProps = new SmallFlagRecord();
			if (bIsValid && extraProps.read(input, idCounter))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		if (flags.flagBit21)
		{
			textAnchors = new PptConstants.TextDirection[1];
			textAnchors[0] = PptConstants.TextDirection.fromCode(ArchiveCodec.shortOf(input));
		}
		return bIsValid;
	}

	/**
	 * The assignments below recompute bits 4-16, 20 and 21 from the fields and override whatever a
	 * setter or an earlier read left. Bits 0-3 and 17-19 are not touched, so indentInfo and
	 * extraProps must be non-null whenever any of their bits is set, or write ends in a
	 * NullPointerException.
	 */
	public boolean write(BufferWriter output, ShapeContext idCounter)
	{
		boolean bIsValid = true;

		flags.flagBit7 = leftMargins != null;
		flags.flagBit4 = bulletChars != null;
		flags.flagBit6 = spaceBefore != null;
		flags.flagBit5 = bulletInfo != null;
		flags.flagBit11 = tabStops != null;
		flags.flagBit12 = firstLineIndent != null;
		flags.flagBit13 = lineSpacing != null;
		flags.flagBit14 = spaceAfter != null;
		flags.flagBit8 = bulletFont != null;
		flags.flagBit10 = bulletSize != null;
		flags.flagBit15 = bulletColor != null;
		flags.flagBit20 = lineStyle != null;
		flags.flagBit16 = outlineLevels != null;
		flags.flagBit21 = textAnchors != null;

		if (flags.write(output, idCounter) && bIsValid)
		{
			bIsValid = true;
		}
		else
		{
			bIsValid = false;
		}

		// Each step from here runs only while bIsValid holds; the first failure skips the rest and
		// false is returned.
		if (flags.flagBit0 || flags.flagBit1
				|| flags.flagBit2 || flags.flagBit3)
		{
			if (bIsValid && indentInfo.write(output, idCounter))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}

		if (flags.flagBit7)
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
		if (flags.flagBit4)
		{
			if (bIsValid && ArchiveCodec.matchesChar(output, bulletChars[0]))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		if (flags.flagBit6)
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
		if (flags.flagBit5)
		{
			if (bIsValid && bulletInfo.write(output, idCounter))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		if (flags.flagBit11)
		{
			// Enum values are written as their code narrowed to a short, the same width read takes
			// them in.
			if (bIsValid && ArchiveCodec.charAt(output, (short)tabStops[0].getCode()))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}

		if (flags.flagBit12)
		{
			if (bIsValid && ArchiveCodec.charAt(output, firstLineIndent[0]))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		if (flags.flagBit13)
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
		if (flags.flagBit14)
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
		if (flags.flagBit8)
		{
			if (bIsValid && ArchiveCodec.charAt(output, bulletFont[0]))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		if (flags.flagBit10)
		{
			if (bIsValid && ArchiveCodec.charAt(output, bulletSize[0]))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		if (flags.flagBit15)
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
		if (flags.flagBit20)
		{
			if (bIsValid && lineStyle.writeAll(output, idCounter))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		if (flags.flagBit16)
		{
			if (bIsValid && ArchiveCodec.charAt(output, (short)outlineLevels[0].getCode()))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		if (flags.flagBit17 || flags.flagBit18
				|| flags.flagBit19)
		{
			if (bIsValid && extraProps.write(output, idCounter))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		if (flags.flagBit21)
		{
			if (bIsValid && ArchiveCodec.charAt(output, (short)textAnchors[0].getCode()))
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
	 * Each setter sets the bit along with a fresh one-element array, so getSize counts the value
	 * even before write rebuilds the bits.
	 */
	public void setAnchor(PptConstants.TextDirection anchor)
	{
		flags.flagBit21 = true;
		textAnchors = new PptConstants.TextDirection[1];
		textAnchors[0] = anchor;
	}

	public void setTabStop(PptConstants.TextAlignment align)
	{
		flags.flagBit11 = true;
		tabStops = new PptConstants.TextAlignment[1];
		tabStops[0] = align;
	}

	/**
	 * All three of bits 17-19 are set whatever the arguments, because one SmallFlagRecord carries
	 * the three values and is sized and written whenever any of those bits is on.
	 */
	public void setFlags(boolean pf, boolean bh, boolean spellingError)
	{
		flags.flagBit17 = true;
		flags.flagBit18 = true;
		flags.flagBit19 = true;

		extraProps = new SmallFlagRecord();
		extraProps.flagBit0 = pf;
		extraProps.flagBit1 = bh;
		extraProps.flagBit2 = spellingError;
	}

	/** setFlags under the name ParagraphFormatAtom passes it on with. */
	public void setExtraFlags(boolean pf, boolean bh, boolean spellingError)
	{
		setFlags(pf, bh, spellingError);
	}

	public void setIndentLevels(short firstLine, short line, short afterPara)
	{
		// Set required bits
		flags.flagBit12 = true;
		flags.flagBit13 = true;
		flags.flagBit14 = true;

		firstLineIndent = new short[1];
		firstLineIndent[0] = firstLine;

		lineSpacing = new short[1];
		lineSpacing[0] = line;

		spaceAfter = new short[1];
		spaceAfter[0] = afterPara;
	}

	/**
	 * Sets bits 8 and 10 together; bit 10 with bulletSize is also what setBulletSize sets on its
	 * own.
	 */
	public void setBulletFont(short fontId, short fontSize)
	{
		flags.flagBit8 = true;
		flags.flagBit10 = true;

		bulletFont = null;
		bulletFont = new short[1];
		bulletFont[0] = fontId;

		bulletSize = null;
		bulletSize = new short[1];
		bulletSize[0] = fontSize;
	}

	public void setLeftMargin(short nLeftMargin)
	{
		flags.flagBit7 = true;
		leftMargins = new short[1];
		leftMargins[0] = nLeftMargin;
	}

	/**
	 * Only bit 0 is set, which is enough for indentInfo to be read, sized and written. An existing
	 * indentInfo is reused and its four flags are overwritten.
	 */
	public void enableBullets()
	{
		flags.flagBit0 = true;
		if (indentInfo == null)
			indentInfo = new BuildFlagsAtom();
		indentInfo.useInheritedTextFormat = false;
		indentInfo.extendParaStyle = true;
		indentInfo.indentSet = false;
		indentInfo.charStyle = false;
	}

	public void setBulletSize(short size)
	{
		flags.flagBit10 = true;
		bulletSize = new short[1];
		bulletSize[0] = size;
	}

	/**
	 * Sets bits 0-7 and fills every record and value those bits need, so the block can be sized
	 * and written right away. The four booleans fill indentInfo and the four bytes fill
	 * bulletInfo, each in argument order.
	 */
	public void initialize(boolean bUseInhieritedTextFormat, boolean bExtendParaStyle, boolean bHasIndentSet,
			boolean bHasCharStyle, short nLeftMargin, char bulletCharacter, short spaceBetweenTextAndBullet, byte lineSpace,
			byte fontSpace, byte firstLine, byte wrap)
	{
		// Initialized flags
		flags.flagBit0 = true;
		flags.flagBit1 = true;
		flags.flagBit2 = true;
		flags.flagBit3 = true;
		flags.flagBit4 = true;
		flags.flagBit5 = true;
		flags.flagBit6 = true;
		flags.flagBit7 = true;

		indentInfo = new BuildFlagsAtom();
		indentInfo.useInheritedTextFormat = bUseInhieritedTextFormat;
		indentInfo.extendParaStyle = bExtendParaStyle;
		indentInfo.indentSet = bHasIndentSet;
		indentInfo.charStyle = bHasCharStyle;

		leftMargins = new short[1];
		leftMargins[0] = nLeftMargin;

		bulletChars = new char[1];
		bulletChars[0] = bulletCharacter;

		spaceBefore = new short[1];
		spaceBefore[0] = spaceBetweenTextAndBullet;

		bulletInfo = new ByteQuadRecord();
		bulletInfo.byte1 = lineSpace;
		bulletInfo.byte2 = fontSpace;
		bulletInfo.byte3 = firstLine;
		bulletInfo.byte4 = wrap;
	}

	/**
	 * After dispose flags is null, so getSize, read, write and the setters must not be called
	 * again.
	 */
	@Override
	public void dispose()
	{
		if (flags != null)
		{
			flags.release();
			flags = null;
		}
		if (indentInfo != null)
		{
			indentInfo.release();
			indentInfo = null;
		}
		leftMargins = null;
		bulletChars = null;
		spaceBefore = null;
		if (bulletInfo != null)
		{
			bulletInfo.release();
			bulletInfo = null;
		}
		tabStops = null;
		firstLineIndent = null;
		lineSpacing = null;
		spaceAfter = null;
		bulletFont = null;
		bulletSize = null;
		bulletColor = null;
		if (lineStyle != null)
		{
			lineStyle.release();
			lineStyle = null;
		}
		outlineLevels = null;
		if (extraProps != null)
		{
			extraProps.release();
			extraProps = null;
		}
		textAnchors = null;
	}

	/**
	 * The mask is read and written first, and its bits decide which of the fields below are
	 * present.
	 */
	public BitFlagRecord flags = null;

	/**
	 * Present when any of bits 0-3 is set.
	 */
	public BuildFlagsAtom indentInfo = null;

	/**
	 * One-element arrays: null means absent, otherwise element 0 holds the value.
	 */
	public short[] leftMargins = null;
	public char[] bulletChars = null;
	public short[] spaceBefore = null;
	public ByteQuadRecord bulletInfo = null;
	public PptConstants.TextAlignment[] tabStops = null;
	public short[] firstLineIndent = null;
	public short[] lineSpacing = null;
	public short[] spaceAfter = null;
	public short[] bulletFont = null;
	public short[] bulletSize = null;
	public short[] bulletColor = null;

	public CellGroup lineStyle = null;
	public PptConstants.FontAlignment[] outlineLevels = null;
	/**
	 * Present when any of bits 17-19 is set.
	 */
	public SmallFlagRecord extraProps = null;
	public PptConstants.TextDirection[] textAnchors = null;
}
