/*
 * Parses a header or footer string into up to three sections, left, center and right, each a list
 * of TextSegment items. parseText walks the source once. Plain characters collect in pendingText
 * and field codes collect as FieldRun items in pendingRuns. flushPending turns the two into one
 * segment, built with the active buffer's format, and appends it to the current section. The
 * section codes &L, &C and &R switch the section and its buffer, and the font and size codes
 * change the active buffer; each of these flushes first, so earlier text keeps its format.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.TextBuilder;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class HeaderFooterParser extends BaseValue
{
	protected MutableString source;
	protected NodeList leftSection;
	protected NodeList centerSection;
	protected NodeList rightSection;
	protected NodeList currentSection;
	protected FontFormat formatter;
	protected SeriesProperties leftBuffer;
	protected SeriesProperties centerBuffer;
	protected SeriesProperties rightBuffer;
	protected SeriesProperties activeBuffer;
	protected TextBuilder pendingText;
	protected NodeList pendingRuns;

	/**
	 * All three buffers start from the printer's font format; activeBuffer stays null until a
	 * section code, a font or size code, or the first flush selects one.
	 */
	public HeaderFooterParser(SheetModel sheet, MutableString source)
	{


		this.source = source;
		leftSection = null;
		centerSection = null;
		rightSection = null;
		currentSection = null;


		// The printer's font format seeds all three buffers and also supplies the resolved font
		// name used for a "-" font argument.
		FontFormat info = sheet.printer.getFontFormat();
		formatter = info;

		leftBuffer = new SeriesProperties(info);
		centerBuffer = new SeriesProperties(info);
		rightBuffer = new SeriesProperties(info);
		activeBuffer = null;

		pendingText = null;
		pendingRuns = null;
	}

	public void dispose()
	{

		if (leftBuffer != null)
		{
			leftBuffer.release();
			leftBuffer = null;
		}

		if (centerBuffer != null)
		{
			centerBuffer.release();
			centerBuffer = null;
		}

		if (rightBuffer != null)
		{
			rightBuffer.release();
			rightBuffer = null;
		}

	}

	/**
	 * Returns null when holder is null; otherwise the parser is released as soon as parseText has
	 * produced the sections.
	 */
	public static ResourceTriple parseHeaderFooter(ValueHolder2 holder, SheetModel sheet)
	{
		ResourceTriple result = null;
		if (holder != null)
		{

			HeaderFooterParser builder = new HeaderFooterParser(sheet, holder.getValue());
			result = builder.parseText(sheet.printer);
			if (builder != null)
			{
				builder.release();
			}

		}
		return result;
	}

	// Splits the source into left, center and right sections, handling the
	// &"font,style" and &size codes as well as the field codes.
	public ResourceTriple parseText(SheetHandle printer)
	{


		ResourceTriple returnVal;
		char c;
		char nextChar;
		TextBuilder buf;
		MutableString sectionText;
		NodeList args;
		MutableString arg;
		int sourceLength = ArchiveCodec.lengthOf2(source);
		// Only an '&' that has a following character starts a code; an '&' at the very end is kept
		// as plain text. An unknown code letter, a second '&' included, is consumed and produces
		// nothing.
		for (int i = 0; i < sourceLength; i++)
		{

			c = ArchiveCodec.charAt2(source, i);

			if ((c == '&') && (i + 1 < sourceLength))
			{

				i++;
				nextChar = ArchiveCodec.charAt2(source, i);


				// The font code &"..." reads up to the closing quote, or to the end of the source,
				// and applies each comma-separated argument to the active buffer. For example,
				// &"-,Bold" sets the printer's resolved font name and calls setVisible(true).
				// Italic calls setEnabled(true) and Regular clears both. Of font names, only the
				// exact name Arial is stored.
				if (nextChar == '\"')
				{



					flushPending();
					if (activeBuffer == null)
					{
						activeBuffer = centerBuffer;
					}
					buf = new TextBuilder();
					// On exit, i rests on the closing quote, so the for loop's increment steps
					// past it.
					while (++i < sourceLength)
					{
						c = ArchiveCodec.charAt2(source, i);
						if (c == '\"')
						{
							break;
						}
						buf.appendChar(c);
					}
					sectionText = buf.toText(false);

					args = ArchiveCodec.newList();

					ArchiveCodec.splitByDelimiter(sectionText, ',', args);
					int arg_count = ArchiveCodec.countItems((ArrayValue)args);
					int arg_cur_i = 0;
					while (arg_cur_i < arg_count)
					{
						arg = (MutableString)ArchiveCodec.itemAt2(args, arg_cur_i);

						if (ArchiveCodec.equalsText(arg, "Arial"))
						{
							activeBuffer.setText(arg);
						}
						else if (ArchiveCodec.equalsText(arg, "-"))
						{
							activeBuffer.setText(formatter.getResolvedFontName());
						}
						else if (ArchiveCodec.equalsText(arg, "Bold"))
						{
							activeBuffer.setVisible(true);
						}
						else if (ArchiveCodec.equalsText(arg, "Italic"))
						{
							activeBuffer.setEnabled(true);
						}
						else if (ArchiveCodec.equalsText(arg, "Regular"))
						{
							activeBuffer.setVisible(false);
							activeBuffer.setEnabled(false);
						}
						arg_cur_i++;
					}
					ArchiveCodec.releaseChildren(args);
					if (args != null)
					{
						args.release();
					}

					if (buf != null)
					{
						buf.release();
					}

					continue;

				}

				// A size code such as &12 sets the active buffer's number value to 12. The digits
				// are gathered starting at the first one.
				if (Character.isDigit(nextChar))
				{




					flushPending();
					if (activeBuffer == null)
					{
						activeBuffer = centerBuffer;
					}
					buf = new TextBuilder();
					int j = i;
					while ((j < sourceLength) && Character.isDigit(c = ArchiveCodec.charAt2(source, j)))
					{
						buf.appendChar(c);
						j++;
					}
					// Leaving i on the last digit lets the for loop continue right after the
					// number; in "&12X", the next character read is X.
					i = j-1;
					sectionText = buf.toText(false);
					activeBuffer.setNumValue((double) sectionText.intValue());


					if (buf != null)
					{
						buf.release();
					}

					continue;

				}

				// Field codes only queue a FieldRun. A section code flushes and switches only when
				// the section actually changes, so a repeated &L keeps adding to the same pending
				// segment.
				switch (nextChar)
				{

					case '+' :

						addField(FunctionEnums.HeaderFooterCode._hfot_add_to_page);

						break;


					case '-' :

						addField(FunctionEnums.HeaderFooterCode._hfot_subtract_from_page);

						break;


					case 'A' :




						addField(FunctionEnums.HeaderFooterCode._hfot_sheet_tab_name);

						break;


					case 'C' :




						if (centerSection == null)
						{

							centerSection = ArchiveCodec.newList();
						}

						if (currentSection != centerSection)
						{

							flushPending();
							activeBuffer = centerBuffer;
							currentSection = centerSection;
						}

						break;


					case 'D' :




						addField(FunctionEnums.HeaderFooterCode._hfot_date);

						break;


					case 'F' :




						addField(FunctionEnums.HeaderFooterCode._hfot_file_name);

						break;


					case 'L' :




						if (leftSection == null)
						{

							leftSection = ArchiveCodec.newList();
						}

						if (currentSection != leftSection)
						{

							flushPending();
							activeBuffer = leftBuffer;
							currentSection = leftSection;
						}

						break;


					case 'N' :




						addField(FunctionEnums.HeaderFooterCode._hfot_total_pages);

						break;


					case 'P' :




						addField(FunctionEnums.HeaderFooterCode._hfot_page_number);

						break;


					case 'R' :




						if (rightSection == null)
						{

							rightSection = ArchiveCodec.newList();
						}

						if (currentSection != rightSection)
						{

							flushPending();
							activeBuffer = rightBuffer;
							currentSection = rightSection;
						}

						break;


					case 'T' :




						addField(FunctionEnums.HeaderFooterCode._hfot_time);

						break;


					case 'Z' :




						addField(FunctionEnums.HeaderFooterCode._hfot_file_path);

						break;


					default :

						break;

				}
			}
			else
			{


				// Ordinary characters, including a trailing lone '&', build up until the next
				// flush.
				if (pendingText == null)
				{
					pendingText = new TextBuilder();
				}
				pendingText.appendChar(c);


			}
		}

		// This stores any text or fields that come after the last code. A section stays null
		// unless its code appeared, or, for center only, text or fields arrived before any section
		// code.
		flushPending();

		returnVal = new ResourceTriple(leftSection, centerSection, rightSection);
		return returnVal;
	}

	/**
	 * Does nothing when neither text nor fields are pending. With no section chosen yet, a new
	 * center section is created and made current. The text builder is released once its text is
	 * taken, but the runs list goes to the segment, so pendingRuns is only cleared.
	 */
	public void flushPending()
	{
		if (pendingText != null || pendingRuns != null)
		{
			if (currentSection == null)
			{

				centerSection = ArchiveCodec.newList();
				currentSection = centerSection;
				activeBuffer = centerBuffer;
			}

			TextSegment element = new TextSegment(activeBuffer, (pendingText != null ? pendingText.toText(true) : null), pendingRuns);
			ArchiveCodec.appendItem(currentSection, element, false);
			if (pendingText != null)
			{
				pendingText.release();
				pendingText = null;
			}
			pendingRuns = null;
		}
	}

	public void addField(FunctionEnums.HeaderFooterCode code)
	{
		if (pendingRuns == null)
		{

			pendingRuns = ArchiveCodec.newList();
		}
		// The index is the count of characters pending before the field; in "Page &P" it is 5, and
		// a field with no text before it gets 0.
		int index = (pendingText != null) ? ArchiveCodec.lengthOf2(pendingText.toText(false)) : 0;
		ArchiveCodec.appendItem(pendingRuns, new FieldRun(code, index), false);
	}
}
