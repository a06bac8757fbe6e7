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
	/**
	 * Only the flag record exists at first. Every optional value stays null until read or a setter
	 * fills it.
	 */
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
	 * This is the byte count that write emits: the flag record, then 2 bytes per short, char or
	 * enum code present, plus the sizes of the nested records. For example, with only a left
	 * margin and a tab stop set, the size is flags.size() + 4.
	 */
	public int getSize()
	{
		int i = 0;
		i += flags.size();
		// Any one of these four flags means a single shared indentInfo block follows, so
		// indentInfo must be non-null whenever one of them is set.
		if (flags.hasInheritedTextFormat || flags.hasExtendParaStyle
				|| flags.hasIndentSet || flags.hasCharStyle)
		{
			i += indentInfo.getSize();
		}
		if (flags.hasLeftMargin)
		{
			i += 2; // short
		}
		if (flags.hasBulletChar)
		{
			i += 2; // char
		}
		if (flags.hasSpaceBefore)
		{
			i += 2; // short
		}
		if (flags.hasBulletInfo)
		{
			i += bulletInfo.getSize();
		}
		if (flags.hasTabStop)
		{
			i += 2;
		}
		if (flags.hasFirstLineIndent)
		{
			i += 2;
		}
		if (flags.hasLineSpacing)
		{
			i += 2;
		}
		if (flags.hasSpaceAfter)
		{
			i += 2;
		}
		if (flags.hasBulletFont)
		{
			i += 2;
		}
		if (flags.hasBulletSize)
		{
			i += 2;
		}
		if (flags.hasBulletColor)
		{
			i += 2;
		}
		if (flags.hasLineStyle)
		{
			i += lineStyle.totalSize();
		}
		if (flags.hasOutlineLevel)
		{
			i += 2;
		}
		// Any one of these three flags means a single shared extraProps record follows, so
		// extraProps must be non-null whenever one of them is set.
		if (flags.hasPf || flags.hasBh
				|| flags.hasSpellingError)
		{
			i += extraProps.size();
		}
		if (flags.hasTextAnchor)
		{
			i += 2;
		}
		return i;
	}

	/**
	 * Only the tab stop value takes effect here. It sets the alignment of the text run at this
	 * shape's text index. shape must be a TextShape. With no tab stop, no host or no document
	 * link, nothing changes.
	 */
	public void applyTo(ShapeContainer shape)
	{
		if (tabStops != null)
		{
			ShapeHost bs = ((TextShape) shape).getHost();

			if (bs != null)
			{
				if (bs.documentLink != null)
				{
					int nTextIndex = ((TextShape) shape).getTextIndex();
					TextRun tr = (TextRun) bs.documentLink.getDocument().textRuns.get(nTextIndex);
					tr.ensureParaProps().setAlignment(ShapeUtils3.toParagraphAlignment(tabStops[0]));
				}
			}
		}
	}

	/**
	 * Fields are read in the fixed order in which the flags are tested here. write and getSize
	 * walk the same order, and changing one without the others misaligns every later field.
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

		if (flags.hasInheritedTextFormat || flags.hasExtendParaStyle
				|| flags.hasIndentSet || flags.hasCharStyle)
		{
			indentInfo = new BuildFlagsAtom();
			// Once bIsValid is false, this and later sub-records are still created but not read,
			// and false is returned. The plain short fields are still read.
			if (bIsValid && indentInfo.read(input, idCounter))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		if (flags.hasLeftMargin)
		{
			leftMargins = new short[1];
			leftMargins[0] = ArchiveCodec.shortOf(input);
		}
		if (flags.hasBulletChar)
		{
			bulletChars = new char[1];
			bulletChars[0] = ArchiveCodec.readChar2(input);
		}
		if (flags.hasSpaceBefore)
		{
			spaceBefore = new short[1];
			spaceBefore[0] = ArchiveCodec.shortOf(input);
		}
		if (flags.hasBulletInfo)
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
		if (flags.hasTabStop)
		{
			tabStops = new PptConstants.TextAlignment[1];
			tabStops[0] = PptConstants.TextAlignment.fromCode(ArchiveCodec.shortOf(input));
		}
		if (flags.hasFirstLineIndent)
		{
			firstLineIndent = new short[1];
			firstLineIndent[0] = ArchiveCodec.shortOf(input);
		}
		if (flags.hasLineSpacing)
		{
			lineSpacing = new short[1];
			lineSpacing[0] = ArchiveCodec.shortOf(input);
		}
		if (flags.hasSpaceAfter)
		{
			spaceAfter = new short[1];
			spaceAfter[0] = ArchiveCodec.shortOf(input);
		}
		if (flags.hasBulletFont)
		{
			bulletFont = new short[1];
			bulletFont[0] = ArchiveCodec.shortOf(input);
		}
		if (flags.hasBulletSize)
		{
			bulletSize = new short[1];
			bulletSize[0] = ArchiveCodec.shortOf(input);
		}
		if (flags.hasBulletColor)
		{
			bulletColor = new short[1];
			bulletColor[0] = ArchiveCodec.shortOf(input);
		}
		if (flags.hasLineStyle)
		{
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
		if (flags.hasOutlineLevel)
		{
			outlineLevels = new PptConstants.FontAlignment[1];
			outlineLevels[0] = PptConstants.FontAlignment.fromCode(ArchiveCodec.shortOf(input));
		}
		if (flags.hasPf || flags.hasBh
				|| flags.hasSpellingError)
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
		if (flags.hasTextAnchor)
		{
			textAnchors = new PptConstants.TextDirection[1];
			textAnchors[0] = PptConstants.TextDirection.fromCode(ArchiveCodec.shortOf(input));
		}
		return bIsValid;
	}

	public boolean write(BufferWriter output, ShapeContext idCounter)
	{
		boolean bIsValid = true;

		// Presence flags for single values are rebuilt from null checks, so the mask written
		// matches the fields written. The grouped indent and extra flags are not rebuilt and are
		// written as they stand.
		flags.hasLeftMargin = leftMargins != null;
		flags.hasBulletChar = bulletChars != null;
		flags.hasSpaceBefore = spaceBefore != null;
		flags.hasBulletInfo = bulletInfo != null;
		flags.hasTabStop = tabStops != null;
		flags.hasFirstLineIndent = firstLineIndent != null;
		flags.hasLineSpacing = lineSpacing != null;
		flags.hasSpaceAfter = spaceAfter != null;
		flags.hasBulletFont = bulletFont != null;
		flags.hasBulletSize = bulletSize != null;
		flags.hasBulletColor = bulletColor != null;
		flags.hasLineStyle = lineStyle != null;
		flags.hasOutlineLevel = outlineLevels != null;
		flags.hasTextAnchor = textAnchors != null;

		// After the first failed write every later step is skipped, since each test checks
		// bIsValid first.
		if (flags.write(output, idCounter) && bIsValid)
		{
			bIsValid = true;
		}
		else
		{
			bIsValid = false;
		}

		if (flags.hasInheritedTextFormat || flags.hasExtendParaStyle
				|| flags.hasIndentSet || flags.hasCharStyle)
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

		if (flags.hasLeftMargin)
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
		if (flags.hasBulletChar)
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
		if (flags.hasSpaceBefore)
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
		if (flags.hasBulletInfo)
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
		if (flags.hasTabStop)
		{
			if (bIsValid && ArchiveCodec.charAt(output, (short)tabStops[0].getCode()))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}

		if (flags.hasFirstLineIndent)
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
		if (flags.hasLineSpacing)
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
		if (flags.hasSpaceAfter)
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
		if (flags.hasBulletFont)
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
		if (flags.hasBulletSize)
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
		if (flags.hasBulletColor)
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
		if (flags.hasLineStyle)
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
		if (flags.hasOutlineLevel)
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
		if (flags.hasPf || flags.hasBh
				|| flags.hasSpellingError)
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
		if (flags.hasTextAnchor)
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

	public void setAnchor(PptConstants.TextDirection anchor)
	{
		flags.hasTextAnchor = true;
		textAnchors = new PptConstants.TextDirection[1];
		textAnchors[0] = anchor;
	}

	public void setTabStop(PptConstants.TextAlignment align)
	{
		flags.hasTabStop = true;
		tabStops = new PptConstants.TextAlignment[1];
		tabStops[0] = align;
	}

	/**
	 * All three presence flags are set whatever the arguments are. The argument values are only
	 * stored inside extraProps.
	 */
	public void setExtraFlags(boolean pf, boolean bh, boolean spellingError)
	{
		flags.hasPf = true;
		flags.hasBh = true;
		flags.hasSpellingError = true;

		extraProps = new SmallFlagRecord();
		extraProps.pf = pf;
		extraProps.bh = bh;
		extraProps.spellingError = spellingError;
	}

	public void setIndentLevels(short firstLine, short line, short afterPara)
	{
		// Set required bits
		flags.hasFirstLineIndent = true;
		flags.hasLineSpacing = true;
		flags.hasSpaceAfter = true;

		firstLineIndent = new short[1];
		firstLineIndent[0] = firstLine;

		lineSpacing = new short[1];
		lineSpacing[0] = line;

		spaceAfter = new short[1];
		spaceAfter[0] = afterPara;
	}

	public void setBulletFont(short fontId, short fontSize)
	{
		flags.hasBulletFont = true;
		flags.hasBulletSize = true;

		bulletFont = null;
		bulletFont = new short[1];
		bulletFont[0] = fontId;

		bulletSize = null;
		bulletSize = new short[1];
		bulletSize[0] = fontSize;
	}

	public void setLeftMargin(short nLeftMargin)
	{
		flags.hasLeftMargin = true;
		leftMargins = new short[1];
		leftMargins[0] = nLeftMargin;
	}

	/**
	 * Only hasInheritedTextFormat is set, which is enough for indentInfo to be written. An
	 * existing indentInfo is reused and its four values are overwritten.
	 */
	public void enableBullets()
	{
		flags.hasInheritedTextFormat = true;
		if (indentInfo == null)
			indentInfo = new BuildFlagsAtom();
		indentInfo.useInheritedTextFormat = false;
		indentInfo.extendParaStyle = true;
		indentInfo.indentSet = false;
		indentInfo.charStyle = false;
	}

	public void setBulletSize(short size)
	{
		flags.hasBulletFont = true;
		bulletFont = new short[1];
		bulletFont[0] = size;
	}

	/**
	 * The four grouped flags are set whatever the boolean arguments are. Those arguments only
	 * become the values inside indentInfo. spaceBetweenTextAndBullet is stored as spaceBefore.
	 */
	public void initialize(boolean bUseInhieritedTextFormat, boolean bExtendParaStyle, boolean bHasIndentSet,
			boolean bHasCharStyle, short nLeftMargin, char bulletCharacter, short spaceBetweenTextAndBullet, byte lineSpace,
			byte fontSpace, byte firstLine, byte wrap)
	{
		// Initialized flags
		flags.hasInheritedTextFormat = true;
		flags.hasExtendParaStyle = true;
		flags.hasIndentSet = true;
		flags.hasCharStyle = true;
		flags.hasBulletChar = true;
		flags.hasBulletInfo = true;
		flags.hasSpaceBefore = true;
		flags.hasLeftMargin = true;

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
		bulletInfo.lineSpacing = lineSpace;
		bulletInfo.fontSpacing = fontSpace;
		bulletInfo.firstLineIndent = firstLine;
		bulletInfo.wrapOverIndent = wrap;
	}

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
	 * Each optional value is held in a one-element array or a sub-record. Null means absent, and
	 * write turns that null test back into the presence flag.
	 */
	public BitFlagRecord flags = null;

	public BuildFlagsAtom indentInfo = null;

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
	public SmallFlagRecord extraProps = null;
	public PptConstants.TextDirection[] textAnchors = null;
}
