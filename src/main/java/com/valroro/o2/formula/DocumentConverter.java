package com.valroro.o2.formula;

import com.valroro.o2.formula.AnimationTypes.NumberFormat2;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.CellHolder;
import com.valroro.text.ArrayValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.NodeList;
import com.valroro.o2.formula.AnimationTypes.ValueKind;
import com.valroro.text.MutableString;
import com.valroro.text.BoolHolder;
import com.valroro.text.MutableDouble;
import org.apache.poi.hwpf.model.GenericPropertyNode;
import org.apache.poi.hwpf.model.PlexOfCps;
import org.apache.poi.hwpf.model.Sttb;
import org.apache.poi.util.LittleEndian;

/**
 * Conversions between the binary Word (DOC) document content and the document model.
 */
public class DocumentConverter
{
	/**
	 * Maps a stored shading pattern code (the ipat of a Shd or Shd80 operand) to its pattern.
	 * Codes 0 to 25 are clear, solid, the plain percentages 5 to 90, then the dark and the thin
	 * stripes and crosses; the fractional percentages from 0x23 on map to the patterns that have
	 * a name (12.5% to pct12, 37.5% to pct37, 62.5% to pct62, 87.5% to pct87). 0xFFFF and any
	 * code without a pattern give nil.
	 */
	public static ValueKind patternFromCode(char code)
	{
		switch (code)
		{
			case 0x00: return ValueKind._dspt_clear;
			case 0x01: return ValueKind._dspt_solid;
			case 0x02: return ValueKind._dspt_pct5;
			case 0x03: return ValueKind._dspt_pct10;
			case 0x04: return ValueKind._dspt_pct20;
			case 0x05: return ValueKind._dspt_pct25;
			case 0x06: return ValueKind._dspt_pct30;
			case 0x07: return ValueKind._dspt_pct40;
			case 0x08: return ValueKind._dspt_pct50;
			case 0x09: return ValueKind._dspt_pct60;
			case 0x0A: return ValueKind._dspt_pct70;
			case 0x0B: return ValueKind._dspt_pct75;
			case 0x0C: return ValueKind._dspt_pct80;
			case 0x0D: return ValueKind._dspt_pct90;
			case 0x0E: return ValueKind._dspt_horzStripe;
			case 0x0F: return ValueKind._dspt_vertStripe;
			case 0x10: return ValueKind._dspt_reverseDiagStripe;
			case 0x11: return ValueKind._dspt_diagStripe;
			case 0x12: return ValueKind._dspt_horzCross;
			case 0x13: return ValueKind._dspt_diagCross;
			case 0x14: return ValueKind._dspt_thinHorzStripe;
			case 0x15: return ValueKind._dspt_thinVertStripe;
			case 0x16: return ValueKind._dspt_thinReverseDiagStripe;
			case 0x17: return ValueKind._dspt_thinDiagStripe;
			case 0x18: return ValueKind._dspt_thinHorzCross;
			case 0x19: return ValueKind._dspt_thinDiagCross;
			case 0x25: return ValueKind._dspt_pct12;
			case 0x26: return ValueKind._dspt_pct15;
			case 0x2B: return ValueKind._dspt_pct35;
			case 0x2C: return ValueKind._dspt_pct37;
			case 0x2E: return ValueKind._dspt_pct45;
			case 0x31: return ValueKind._dspt_pct55;
			case 0x33: return ValueKind._dspt_pct62;
			case 0x34: return ValueKind._dspt_pct65;
			case 0x39: return ValueKind._dspt_pct85;
			case 0x3A: return ValueKind._dspt_pct87;
			case 0x3C: return ValueKind._dspt_pct95;
			default: return ValueKind._dspt_nil;
		}
	}

	/**
	 * Maps a stored number format code (the nfc of a list level) to its format. The codes follow
	 * the Office number formats: 0 decimal, 1 and 2 upper and lower roman, 3 and 4 upper and lower
	 * letter, 0x17 bullet, up to 0x3B upper Russian; 0xFF is none. A code without a format gives
	 * decimal.
	 */
	public static NumberFormat2 numberFormatFromCode(byte code)
	{
		switch (code & 0xFF)
		{
			case 0x00: return NumberFormat2._dlt_decimal;
			case 0x01: return NumberFormat2._dlt_upperRoman;
			case 0x02: return NumberFormat2._dlt_lowerRoman;
			case 0x03: return NumberFormat2._dlt_upperLetter;
			case 0x04: return NumberFormat2._dlt_lowerLetter;
			case 0x05: return NumberFormat2._dlt_ordinal;
			case 0x06: return NumberFormat2._dlt_cardinalText;
			case 0x07: return NumberFormat2._dlt_ordinalText;
			case 0x08: return NumberFormat2._dlt_hex;
			case 0x09: return NumberFormat2._dlt_chicago;
			case 0x0A: return NumberFormat2._dlt_ideographDigital;
			case 0x0B: return NumberFormat2._dlt_japaneseCounting;
			case 0x0C: return NumberFormat2._dlt_aiueo;
			case 0x0D: return NumberFormat2._dlt_iroha;
			case 0x0E: return NumberFormat2._dlt_decimalFullWidth;
			case 0x0F: return NumberFormat2._dlt_decimalHalfWidth;
			case 0x10: return NumberFormat2._dlt_japaneseLegal;
			case 0x11: return NumberFormat2._dlt_japaneseDigitalTenThousand;
			case 0x12: return NumberFormat2._dlt_decimalEnclosedCircle;
			case 0x13: return NumberFormat2._dlt_decimalFullWidth2;
			case 0x14: return NumberFormat2._dlt_aiueoFullWidth;
			case 0x15: return NumberFormat2._dlt_irohaFullWidth;
			case 0x16: return NumberFormat2._dlt_decimalZero;
			case 0x17: return NumberFormat2._dlt_bullet;
			case 0x18: return NumberFormat2._dlt_ganada;
			case 0x19: return NumberFormat2._dlt_chosung;
			case 0x1A: return NumberFormat2._dlt_decimalEnclosedFullstop;
			case 0x1B: return NumberFormat2._dlt_decimalEnclosedParen;
			case 0x1C: return NumberFormat2._dlt_decimalEnclosedCircleChinese;
			case 0x1D: return NumberFormat2._dlt_ideographEnclosedCircle;
			case 0x1E: return NumberFormat2._dlt_ideographTraditional;
			case 0x1F: return NumberFormat2._dlt_ideographZodiac;
			case 0x20: return NumberFormat2._dlt_ideographZodiacTraditional;
			case 0x21: return NumberFormat2._dlt_taiwaneseCounting;
			case 0x22: return NumberFormat2._dlt_ideographLegalTraditional;
			case 0x23: return NumberFormat2._dlt_taiwaneseCountingThousand;
			case 0x24: return NumberFormat2._dlt_taiwaneseDigital;
			case 0x25: return NumberFormat2._dlt_chineseCounting;
			case 0x26: return NumberFormat2._dlt_chineseLegalSimplified;
			case 0x27: return NumberFormat2._dlt_chineseCountingThousand;
			case 0x29: return NumberFormat2._dlt_koreanDigital;
			case 0x2A: return NumberFormat2._dlt_koreanCounting;
			case 0x2B: return NumberFormat2._dlt_koreanLegal;
			case 0x2C: return NumberFormat2._dlt_koreanDigital2;
			case 0x2D: return NumberFormat2._dlt_hebrew1;
			case 0x2E: return NumberFormat2._dlt_arabicAlpha;
			case 0x2F: return NumberFormat2._dlt_hebrew2;
			case 0x30: return NumberFormat2._dlt_arabicAbjad;
			case 0x31: return NumberFormat2._dlt_hindiVowels;
			case 0x32: return NumberFormat2._dlt_hindiConsonants;
			case 0x33: return NumberFormat2._dlt_hindiNumbers;
			case 0x34: return NumberFormat2._dlt_hindiCounting;
			case 0x35: return NumberFormat2._dlt_thaiLetters;
			case 0x36: return NumberFormat2._dlt_thaiNumbers;
			case 0x37: return NumberFormat2._dlt_thaiCounting;
			case 0x38: return NumberFormat2._dlt_vietnameseCounting;
			case 0x39: return NumberFormat2._dlt_numberInDash;
			case 0x3A: return NumberFormat2._dlt_russianLower;
			case 0x3B: return NumberFormat2._dlt_russianUpper;
			case 0xFF: return NumberFormat2._dlt_none;
			default: return NumberFormat2._dlt_decimal;
		}
	}

	/** Maps the stored alignment of a list level's number (jc: 0 left, 1 centred, 2 right). */
	public static AnimationTypes.Alignment alignmentFromCode(byte code)
	{
		switch (code)
		{
			case 1: return AnimationTypes.Alignment._na_center;
			case 2: return AnimationTypes.Alignment._na_right;
			case 3: return AnimationTypes.Alignment._na_both;
			default: return AnimationTypes.Alignment._na_left;
		}
	}

	/**
	 * The number text of a list level in the model's form: the stored text holds the level whose
	 * number goes in a place as a character 0 to 8, the model writes it as %1 to %9 (so the
	 * characters 0, '.', 1 give "%1.%2"). The caller releases the result.
	 */
	public static MutableString formatText(CharStringValue text)
	{
		StringBuilder formatted = new StringBuilder();
		for (int i = 0; i < text.charCount; i++)
		{
			char c = text.chars[i];
			if (c < 9)
				formatted.append('%').append((char)('1' + c));
			else
				formatted.append(c);
		}
		return new MutableString(formatted.toString());
	}

	/**
	 * Writes the table row properties of row into rowEnd, the entry of the row's end mark: the
	 * paragraph is in a table (sprmPFInTable) and ends its row (sprmPFTtp), and the row's cell
	 * boundaries (sprmTDefTable): from 0, the right edge of each cell in twips (cells of 1000 and
	 * 2000 give 0, 1000, 3000), with one cell description (no preferred width, no borders) per
	 * cell.
	 */
	public static void writeRowProps(CharRunEntry rowEnd, TableRow2 row)
	{
		ArchiveCodec.appendItem(rowEnd.runs, new TagValue().setByte('\u2416', (byte)1), false);
		ArchiveCodec.appendItem(rowEnd.runs, new TagValue().setByte('\u2417', (byte)1), false);
		SpanTableRecord cells = new SpanTableRecord();
		int edge = 0;
		int count = row.getCellCount();
		for (int i = 0; i < count; i++)
		{
			CellRecord3 cell = (CellRecord3)ArchiveCodec.itemAt2(row.getCells(), i);
			int left = edge;
			edge += cell.getWidth();
			LinkedRangeRecord description = new LinkedRangeRecord();
			description.firstRef = new TerminatedFlags();
			description.secondRef = new TerminatedFlags();
			description.thirdRef = new TerminatedFlags();
			description.fourthRef = new TerminatedFlags();
			cells.addEntry((short)left, (short)edge, description);
		}
		byte[] operand = new byte[cells.getSize()];
		cells.write(operand);
		ArchiveCodec.appendItem(rowEnd.runs, new TagValue().setBytes('\ud608', operand, (char)operand.length), false);
		cells.dispose();
	}

	/**
	 * The style of the paragraph whose properties are state (see applyParagraphState) goes into
	 * paragraphStyle, which releases it. Returns the character run (CHPX entry) that holds the
	 * start of the mapper's range, or null when none does; the run stays owned by the content.
	 */
	public static ConditionalRecord convertParagraph(CharRunMapper mapper, DocumentContent content,
		DocumentEditor2 document, EntityState state, CellHolder paragraphStyle)
	{
		paragraphStyle.clear();
		paragraphStyle.setCell(paragraphStyleFor(document, state));
		if (mapper.rangeStart >= content.text.length)
			return null;
		int streamOffset = content.getCharWidth(mapper.rangeStart);
		ArrayValue runs = mapper.getStyleRuns(content);
		int index = mapper.findRunIndex(streamOffset, runs);
		if (index >= ArchiveCodec.countItems(runs))
			return null;
		CharRunList run = (CharRunList)ArchiveCodec.itemAt2(runs, index);
		return run.startOffset <= streamOffset && streamOffset < run.endOffset ? (ConditionalRecord)run : null;
	}

	/** A new paragraph style with the properties of state that applyParagraphState gives. */
	public static Paragraph3 paragraphStyleFor(DocumentEditor2 document, EntityState state)
	{
		Paragraph3 style = document.createParagraphStyle();
		if (state != null)
			applyParagraphState(style, state);
		return style;
	}

	/**
	 * Gives style the alignment, the left indent and the space before and after of state (twips,
	 * as inches, the way the DOCX reader stores them).
	 */
	public static void applyParagraphState(Paragraph3 style, EntityState state)
	{
		switch (state.getMode())
		{
			case 1: style.setAlignment(TextEnums.ParagraphAlignmentType._ta_center); break;
			case 2: style.setAlignment(TextEnums.ParagraphAlignmentType._ta_right); break;
			case 3: style.setAlignment(TextEnums.ParagraphAlignmentType._ta_justified); break;
			case 4: style.setAlignment(TextEnums.ParagraphAlignmentType._ta_distributed); break;
			default: style.setAlignment(TextEnums.ParagraphAlignmentType._ta_left); break;
		}
		if (state.offset845eSet)
			style.setMargin(state.offset845e / 1440.0);
		if (state.valueA413Set)
			style.ensureIndentation().setSpaceBeforePoints(state.valueA413 / 1440.0);
		if (state.valueA414Set)
			style.ensureIndentation().setSpaceAfterPoints(state.valueA414 / 1440.0);
	}

	/** New character properties with those run gives: toggles, underline, size, colours, script. */
	public static CharacterProps characterPropsFor(RunStyleRecord run)
	{
		CharacterProps props = new CharacterProps();
		applyRunState(props, run);
		return props;
	}

	/** Gives props the character properties run sets. */
	public static void applyRunState(CharacterProps props, RunStyleRecord run)
	{
		if (run.boldSet)
			props.setBold(run.bold);
		if (run.italicSet)
			props.setItalic(run.italic);
		if (run.strikeSet)
			props.setStrike(run.strike);
		if (run.capsSet)
			props.setAllCaps(run.caps);
		if (run.smallCapsSet)
			props.setSmallCapsFlag(run.smallCaps);
		if (run.hiddenSet)
			props.setHidden(run.hidden);
		if (run.underlineSet)
			props.setUnderline(run.underline != 0);
		if (run.sizeSet)
			props.setFontSize(run.halfPoints / 2.0, 1.0);
		if (run.colorSet && (run.color & 0xFF000000) == 0)
			// cv is 0x00BBGGRR; the model's colours are 0xRRGGBBAA
			props.setColor((run.color & 0xFF) << 24 | (run.color & 0xFF00) << 8 | (run.color & 0xFF0000) >>> 8 | 0xFF);
		else if (run.colorIndexSet && run.colorIndex != 0)
			props.setColor(ActSerializer.decodeIcoColor(run.colorIndex, 0x000000FF));
		if (run.highlightSet && run.highlight != 0)
			props.setSpacingRaw(ActSerializer.decodeIcoColor(run.highlight, 0xFFFFFFFF));
		if (run.scriptSet)
			props.setVerticalAlign(run.script == 1 ? AnimationTypes.ScriptStyle._dsss_superscript
				: run.script == 2 ? AnimationTypes.ScriptStyle._dsss_subscript : AnimationTypes.ScriptStyle._dsss_normal);
	}

	/**
	 * Gives a style of the style sheet the property groups its STD holds (read into its
	 * ParagraphBorders): the paragraph group (topBorder) as its paragraph properties and the
	 * character group (bottomBorder) as its character properties. A style without a group keeps
	 * what it has.
	 */
	public static void applyShapeStyle(DocumentContent content, DocumentEditor2 document, StyleEntry2 style)
	{
		ParagraphBorders definition = style.getTabProps();
		if (definition == null)
			return;
		if (definition.topBorder != null)
		{
			CharacterProperties paragraph = new CharacterProperties();
			convertStyleSheet(content, document, paragraph, definition.topBorder.children);
			style.setParaProps(paragraph);
		}
		if (definition.bottomBorder != null)
		{
			CharacterProps characters = new CharacterProps();
			applyParagraphProps(null, content, document, characters, definition.bottomBorder.children);
			style.setCharProps(characters);
		}
	}

	/** Gives out the paragraph properties the property records (PAPX sprms) set. */
	public static void convertStyleSheet(DocumentContent content, DocumentEditor2 document, CharacterProperties out,
		NodeList records)
	{
		EntityState state = new EntityState();
		state.applyMessages(records);
		applyParagraphState(out, state);
		state.release();
	}

	/**
	 * Gives out the character properties the property records (CHPX sprms) set, applied over
	 * base (the properties they start from; null starts from none).
	 */
	public static void applyParagraphProps(RunStyleRecord base, DocumentContent content, DocumentEditor2 document,
		CharacterProps out, NodeList records)
	{
		RunStyleRecord state = base != null ? (RunStyleRecord)base.copy() : new RunStyleRecord();
		state.applyMessages(records);
		applyRunState(out, state);
		state.release();
	}

	/**
	 * Puts the text of the positions start to end into the document at the position of at (the
	 * document's start when null), paragraph by paragraph: a paragraph mark or a cell or row end
	 * ends a paragraph, which gets the style of its paragraph properties (paragraphState and
	 * paragraphStyle hold the current ones), and each character run gets the properties of its
	 * CHPX (runState and runEntry hold the current ones). Field codes (from a field begin to its
	 * separator) and the marks of fields, notes, comments, pictures and drawn objects are left out;
	 * a page or section break ends a paragraph, a line break and a non-breaking hyphen are kept as
	 * a new line and a hyphen, an optional hyphen is dropped.
	 */
	public static void convertRunRange(DocumentContent content, CellFormatVisitor cellFormats, DocumentEditor2 document,
		TextCursor at, int start, int end, CellHolder paragraphState, CellHolder runState, CellHolder runEntry,
		CellHolder paragraphStyle, CharRunMapper mapper)
	{
		int position = at != null ? at.getPosition() : 0;
		FieldNesting fields = new FieldNesting();
		int paragraphStart = position;
		StringBuilder pending = new StringBuilder();
		int pendingStart = position;
		ConditionalRecord current = (ConditionalRecord)runEntry.getCell();
		end = Math.min(end, content.text.length);
		for (int cp = start; cp < end; cp++)
		{
			char c = content.text[cp];
			int streamOffset = content.getCharWidth(cp);
			if (current == null || streamOffset < current.startOffset || streamOffset >= current.endOffset)
			{
				position = flushRun(document, pending, pendingStart, position, (RunStyleRecord)runState.getCell());
				pendingStart = position;
				ArrayValue runs = mapper.getStyleRuns(content);
				int index = mapper.findRunIndex(streamOffset, runs);
				current = index < ArchiveCodec.countItems(runs) ? (ConditionalRecord)ArchiveCodec.itemAt2(runs, index) : null;
				RunStyleRecord state = new RunStyleRecord();
				if (current != null && current.startOffset <= streamOffset && streamOffset < current.endOffset)
					state.applyMessages(current.runs);
				turnOffInherited((RunStyleRecord)runState.getCell(), state);
				runState.clear();
				runState.setCell(state);
				runEntry.setCell(current);
			}
			if (fields.skips(c))
				continue;
			if (DocumentContent.isParagraphMark(c) || c == '\f')
			{
				// the range's last mark is that of the document's own last paragraph
				boolean last = cp == end - 1;
				if (!last)
					pending.append('\r');
				position = flushRun(document, pending, pendingStart, position, (RunStyleRecord)runState.getCell());
				pendingStart = position;
				EntityState state = new EntityState();
				PackedValue paragraphRun = content.findShapeAt(cp, new ByteBuf(0), new ByteBuf(0));
				if (paragraphRun != null)
					state.applyTo(null, paragraphRun);
				paragraphState.clear();
				paragraphState.setCell(state);
				paragraphStyle.clear();
				paragraphStyle.setCell(paragraphStyleFor(document, state));
				document.applyStyleToRange(document.getCursorAt(paragraphStart), document.getCursorAt(last ? position : position - 1),
					(Paragraph3)paragraphStyle.getCell());
				paragraphStart = position;
			}
			else if (c == (char)0x0B)
				pending.append('\n');
			else if (c == '\u001e')
				pending.append('-');
			else if (c >= ' ' || c == '\t')
				pending.append(c);
		}
		flushRun(document, pending, pendingStart, position, (RunStyleRecord)runState.getCell());
	}

	/**
	 * Text put in after a run takes that run's properties (a paragraph mark carries them into the
	 * next paragraph): a toggle the previous run set and the next run's CHPX doesn't set is
	 * turned off for the next run, where it spilled over (also past a run of a paragraph mark
	 * alone, which the spill passes through).
	 */
	private static void turnOffInherited(RunStyleRecord previous, RunStyleRecord next)
	{
		if (previous == null)
			return;
		// a toggle the next run doesn't set is off (false, underline 0): setting it makes that explicit
		next.boldSet |= previous.boldSet;
		next.italicSet |= previous.italicSet;
		next.strikeSet |= previous.strikeSet;
		next.capsSet |= previous.capsSet;
		next.smallCapsSet |= previous.smallCapsSet;
		next.hiddenSet |= previous.hiddenSet;
		next.underlineSet |= previous.underlineSet;
	}

	/** The open fields, innermost last; each is true while the field is in its code (before its separator). */
	private static final class FieldNesting
	{
		private final boolean[] inCode = new boolean[32];
		private int depth;
		private int codeDepth;

		/** Takes the next character; whether it is a field's mark or in a field's code, which the text leaves out. */
		boolean skips(char c)
		{
			if (c == '\u0013')
			{
				if (depth < inCode.length)
				{
					inCode[depth] = true;
					codeDepth++;
				}
				depth++;
			}
			else if (c == '\u0014')
			{
				if (depth > 0 && depth <= inCode.length && inCode[depth - 1])
				{
					inCode[depth - 1] = false;
					codeDepth--;
				}
			}
			else if (c == '\u0015')
			{
				if (depth > 0)
				{
					depth--;
					if (depth < inCode.length && inCode[depth])
						codeDepth--;
				}
			}
			else
				return codeDepth > 0;
			return true;
		}
	}

	/** Inserts the pending text at position with the run's properties; returns the position after it. */
	private static int flushRun(DocumentEditor2 document, StringBuilder pending, int pendingStart, int position,
		RunStyleRecord run)
	{
		if (pending.length() == 0)
			return position;
		MutableString text = new MutableString(pending.toString());
		document.insertText(document.getCursorAt(position), text, false);
		text.release();
		int end = position + pending.length();
		if (run != null)
		{
			CharacterProps props = characterPropsFor(run);
			document.applyCharStyle(document.getCursorAt(pendingStart), document.getCursorAt(end), props);
			props.release();
		}
		pending.setLength(0);
		return end;
	}

	/**
	 * Gives the document the page size of its first section: the width and height records
	 * (sprmSXaPage, sprmSYaPage) in twips, as inches. A size the section doesn't give stays that
	 * of a US Letter page (12240 by 15840 twips), the default of the format.
	 */
	public static void convertSectionProps(DocumentContent content, DocumentEditor2 document)
	{
		int width = 12240;
		int height = 15840;
		if (ArchiveCodec.countItems(content.sections) > 0)
		{
			CharRunList section = (CharRunList)ArchiveCodec.itemAt2(content.sections, 0);
			TagValue record = section.findRunByChar('\ub01f');
			if (record != null && record.charValue > 0)
				width = record.charValue;
			record = section.findRunByChar('\ub020');
			if (record != null && record.charValue > 0)
				height = record.charValue;
		}
		DoubleBoundsAtom size = new DoubleBoundsAtom(null);
		size.first = width / 1440.0;
		size.second = height / 1440.0;
		document.setPageSize(size);
		size.release();
	}

	// Saving: the steps of DocumentBuilder.buildDocumentModel, in its order.

	/** The stream offset of the main story's text in a saved document, after the FIB. */
	public static final int TEXT_OFFSET = 0x400;

	/**
	 * Writes the style sheet (STSH) of the document's paragraph and character styles at the start
	 * of the table stream (see writeStyleSheet), each with the character properties it sets.
	 * False when the document has no such style.
	 */
	public static boolean hasStyle(DocumentEditor2 document, BufferWriter table)
	{
		NodeList definitions = ArchiveCodec.getDefaultState();
		ArrayValue styles = document.editor.getAllStyles();
		int count = ArchiveCodec.countItems(styles);
		for (int i = 0; i < count; i++)
		{
			StyleEntry2 style = (StyleEntry2)ArchiveCodec.itemAt2(styles, i);
			boolean paragraph = style.type == AnimationTypes.StyleType._named_style_paragraph;
			if (!paragraph && style.type != AnimationTypes.StyleType._named_style_character)
				continue;
			ParagraphBorders definition = new ParagraphBorders();
			definition.borderLine = style.getName() != null ? style.getName().copy() : new MutableString("");
			if (paragraph)
			{
				definition.topBorder = new ChecksumRecord();
				definition.topBorder.checksum = (char)ArchiveCodec.countItems(definitions);
			}
			definition.bottomBorder = new ChecksumRecord();
			if (style.getCharProps() != null)
				appendCharacterRecords(definition.bottomBorder.children, style.getCharProps(), null);
			ArchiveCodec.appendItem(definitions, definition, false);
		}
		boolean written = ArchiveCodec.countItems(definitions) > 0;
		writeStyleSheet(table, definitions);
		ArchiveCodec.releaseChildren(definitions);
		definitions.release();
		return written;
	}

	/**
	 * Writes a style sheet (STSH) as DocumentContent.readStyles reads it: the header (its size
	 * 18, the style count, the 10-byte STD base, no fixed styles), then one STD per style (an empty
	 * one for a null slot): its kind (1 paragraph when it has a paragraph group in topBorder, else
	 * 2 character) and group count, no base style, its name, and its groups, the paragraph group
	 * (its style index, then its property records) before the character group, each padded to an
	 * even size.
	 */
	public static void writeStyleSheet(BufferWriter table, NodeList styles)
	{
		int count = ArchiveCodec.countItems(styles);
		ArchiveCodec.writeChar(table, (char)18);
		ArchiveCodec.writeChar(table, (char)count);
		ArchiveCodec.writeChar(table, (char)10);
		table.writePadding(14);
		for (int istd = 0; istd < count; istd++)
		{
			ParagraphBorders style = (ParagraphBorders)ArchiveCodec.itemAt2(styles, istd);
			if (style == null)
			{
				ArchiveCodec.writeChar(table, (char)0);
				continue;
			}
			boolean paragraph = style.topBorder != null;
			int nameLength = style.borderLine != null ? ArchiveCodec.lengthOf2(style.borderLine) : 0;
			int paragraphSize = paragraph ? 2 + recordsSize(style.topBorder.children) : 0;
			int characterSize = style.bottomBorder != null ? recordsSize(style.bottomBorder.children) : 0;
			int size = 10 + 2 + 2 * nameLength + 2 + (paragraph ? 2 + paragraphSize + (paragraphSize & 1) : 0)
				+ 2 + characterSize + (characterSize & 1);
			ArchiveCodec.writeChar(table, (char)size);
			ArchiveCodec.writeChar(table, (char)(istd == 0 ? 0 : 0x0FFE));
			ArchiveCodec.writeChar(table, (char)((paragraph ? 1 : 2) | 0xFFF0));
			ArchiveCodec.writeChar(table, (char)((paragraph ? 2 : 1) | (paragraph ? istd : 0xFFF) << 4));
			table.writePadding(4);
			ArchiveCodec.writeChar(table, (char)nameLength);
			for (int k = 0; k < nameLength; k++)
				ArchiveCodec.writeChar(table, ArchiveCodec.charAt(style.borderLine, k));
			ArchiveCodec.writeChar(table, (char)0);
			if (paragraph)
			{
				ArchiveCodec.writeChar(table, (char)paragraphSize);
				ArchiveCodec.writeChar(table, (char)istd);
				writeRecords(table, style.topBorder.children);
				table.writePadding(paragraphSize & 1);
			}
			ArchiveCodec.writeChar(table, (char)characterSize);
			if (style.bottomBorder != null)
				writeRecords(table, style.bottomBorder.children);
			table.writePadding(characterSize & 1);
		}
	}

	/** The bytes the property records take written (see TagValue.encodedSize). */
	public static int recordsSize(ArrayValue records)
	{
		int size = 0;
		int count = ArchiveCodec.countItems(records);
		for (int i = 0; i < count; i++)
			size += ((TagValue)ArchiveCodec.itemAt2(records, i)).encodedSize();
		return size;
	}

	/** Writes the property records as TagValue.readFrom reads them. */
	public static void writeRecords(BufferWriter writer, ArrayValue records)
	{
		int count = ArchiveCodec.countItems(records);
		for (int i = 0; i < count; i++)
			((TagValue)ArchiveCodec.itemAt2(records, i)).matches(writer);
	}

	/**
	 * The text of the main story as the format stores it (PlainTextWriter: paragraph marks 0x0D,
	 * cell and row ends 0x07, fields 0x13 code 0x14 result 0x15, pictures 0x01, drawn objects
	 * 0x08, breaks 0x0C and 0x0E, and the closing paragraph mark), in one piece at TEXT_OFFSET of
	 * the WordDocument stream: compressed (one byte a character) when no character is above 255
	 * (TextCounter), otherwise UTF-16. ccpText is its length.
	 */
	public static void readDocumentInfo(DocumentContent content, DocumentEditor2 document)
	{
		TextCounter counter = new TextCounter();
		document.editor.traverse(0, 0, 1, counter);
		PlainTextWriter writer = new PlainTextWriter(true, new byte[2 * counter.count]);
		document.editor.traverse(0, 0, 1, writer);
		int length = writer.position / 2;
		char[] text = new char[length];
		for (int i = 0; i < length; i++)
			text[i] = (char)((writer.buffer[2 * i] & 0xFF) | (writer.buffer[2 * i + 1] & 0xFF) << 8);
		content.text = text;
		content.pieceStarts = new int[] { 0, length };
		content.pieceOffsets = new int[] { TEXT_OFFSET };
		content.pieceCompressed = new boolean[] { !counter.hasWideChar };
		content.sheetState.rowCount = length;
		counter.release();
		writer.release();
	}

	/**
	 * Starts the document properties (DOP) afresh, in the newest layout, and empties the run and
	 * section tables the later steps fill.
	 */
	public static void resetDocumentFlags(DocumentContent content, DocumentEditor2 document)
	{
		if (content.cursorSet != null)
			content.cursorSet.release();
		content.cursorSet = new VersionedProperties();
		ArchiveCodec.releaseChildren(content.charRuns);
		content.charRuns = ArchiveCodec.getDefaultState();
		ArchiveCodec.releaseChildren(content.paraRuns);
		content.paraRuns = ArchiveCodec.getDefaultState();
		ArchiveCodec.releaseChildren(content.sections);
		content.sections = ArchiveCodec.getDefaultState();
	}

	/** The DOP's default tab stop (twips) from the document's page margin in inches, which DocumentBuilder.applyPageMargins reads back. */
	public static void applyDefaultSettings(DocumentContent content, DocumentEditor2 document)
	{
		if (content.cursorSet != null && document.pageMargin > 0)
			content.cursorSet.props.leadChar1 = (char)Math.round(document.pageMargin * 1440.0);
	}

	/**
	 * The paragraph runs (PAPX) of the main story, one per paragraph and one per table row end
	 * with the row's properties (ParagraphWriter), at the stream offsets of the text's piece.
	 */
	public static void applyRowDefaults(DocumentContent content, DocumentEditor2 document)
	{
		boolean wide = content.pieceCompressed.length > 0 && !content.pieceCompressed[0];
		NodeList entries = ArchiveCodec.getDefaultState();
		ParagraphWriter writer = new ParagraphWriter(entries, TEXT_OFFSET, wide);
		document.editor.traverse(0, 0, 1, writer);
		int count = ArchiveCodec.countItems(entries);
		for (int i = 0; i < count; i++)
		{
			CharRunEntry entry = (CharRunEntry)ArchiveCodec.itemAt2(entries, i);
			PackedValue paragraph = new PackedValue(entry.startOffset, entry.endOffset);
			paragraph.kind = entry.kind;
			int records = ArchiveCodec.countItems(entry.runs);
			for (int k = 0; k < records; k++)
				ArchiveCodec.appendItem(paragraph.runs, ArchiveCodec.itemAt2(entry.runs, k), true);
			ArchiveCodec.appendItem(content.paraRuns, paragraph, false);
		}
		ArchiveCodec.releaseChildren(entries);
		entries.release();
		writer.release();
	}

	/**
	 * The bookmarks of the document (its named highlights; headers and footers are not written as
	 * stories of their own, so all of them lie in the main story): starts gets them by their
	 * first position and ends by their end, each retained, for applyBookmarks.
	 */
	public static void convertHeaderFooter(DocumentContent content, DocumentEditor2 document, NodeList starts, NodeList ends)
	{
		int count = document.editor.countHighlights();
		for (int i = 0; i < count; i++)
		{
			Highlight bookmark = document.editor.getHighlight(i);
			if (bookmark == null || ArchiveCodec.lengthOf2(bookmark.name) == 0)
				continue;
			insertSorted(starts, bookmark, true);
			insertSorted(ends, bookmark, false);
		}
	}

	/** Inserts the bookmark (retained) after those that start (or end) at or before it. */
	private static void insertSorted(NodeList list, Highlight bookmark, boolean byStart)
	{
		int index = ArchiveCodec.countItems(list);
		int key = byStart ? bookmark.getStart() : bookmark.getEnd();
		while (index > 0)
		{
			Highlight previous = (Highlight)ArchiveCodec.itemAt2(list, index - 1);
			if ((byStart ? previous.getStart() : previous.getEnd()) <= key)
				break;
			index--;
		}
		ArchiveCodec.insertAt(list, bookmark.retain(), index);
	}

	/**
	 * One section (SEPX) per section of the document over its character positions (TextCounter
	 * counts them as PlainTextWriter writes them; the closing mark belongs to the last), with its
	 * page size (sprmSXaPage and sprmSYaPage, twips) when it has one of its own.
	 */
	public static void applySectionLayout(DocumentContent content, DocumentEditor2 document)
	{
		NodeList pages = document.getSections();
		int count = ArchiveCodec.countItems(pages);
		int start = 0;
		for (int i = 0; i < count; i++)
		{
			LayoutNode2 node = (LayoutNode2)ArchiveCodec.itemAt2(pages, i);
			TextCounter counter = new TextCounter();
			node.traverse(1, i, count, counter);
			int end = i == count - 1 ? content.text.length : Math.min(start + counter.count, content.text.length);
			counter.release();
			CharRunList section = new CharRunList(start, end);
			if (node instanceof SectionPage && ((SectionPage)node).style != null)
			{
				PageSize size = ((SectionPage)node).style;
				if (size.width > 0 && size.height > 0)
				{
					ArchiveCodec.appendItem(section.runs, new TagValue().setChar('\ub01f', (char)Math.round(size.width * 1440.0)), false);
					ArchiveCodec.appendItem(section.runs, new TagValue().setChar('\ub020', (char)Math.round(size.height * 1440.0)), false);
				}
			}
			ArchiveCodec.appendItem(content.sections, section, false);
			start = end;
		}
	}

	/**
	 * The character runs (CHPX) of the main story: one per text run with the properties its
	 * style sets (see appendCharacterRecords), a one-character run for each picture, drawn object
	 * and mark, at the stream offsets of the text's piece. Fonts go into the font table.
	 */
	public static void applyDocumentProperties(DocumentContent content, DocumentEditor2 document)
	{
		boolean wide = content.pieceCompressed.length > 0 && !content.pieceCompressed[0];
		CharRunWriter writer = new CharRunWriter(content, TEXT_OFFSET, wide);
		document.editor.traverse(0, 0, 1, writer);
		writer.release();
	}

	/**
	 * Walks the document as PlainTextWriter writes its text and appends one character run per
	 * stretch of text with the same style to the content's runs; offset counts stream bytes.
	 */
	static class CharRunWriter extends SelectionFilter
	{
		public DocumentContent content;
		public int offset;
		public boolean wide;

		public CharRunWriter(DocumentContent content, int offset, boolean wide)
		{
			this.content = content;
			this.offset = offset;
			this.wide = wide;
		}

		public ConditionalRecord addRun(int count)
		{
			int end = offset + (wide ? 2 : 1) * count;
			ConditionalRecord run = new ConditionalRecord(offset, end);
			ArchiveCodec.appendItem(content.charRuns, run, false);
			offset = end;
			return run;
		}

		@Override
		public void onLineStart(ShapeContainer2 node, int depth)
		{
			if (node instanceof TextRunBase)
			{
				int length = ArchiveCodec.lengthOf2(((TextRunBase)node).getText());
				if (length > 0)
				{
					ConditionalRecord run = addRun(length);
					CharacterProps style = ((TextRunBase)node).getCharStyle();
					if (style != null)
						appendCharacterRecords(run.runs, style, content);
				}
			}
			else if (node instanceof ComplexField)
			{
				ComplexField field = (ComplexField)node;
				addRun(1);
				if (field.codeRun != null)
					field.codeRun.traverse(depth + 1, 0, 1, this);
				addRun(1);
				if (field.resultRun != null)
					field.resultRun.traverse(depth + 1, 0, 1, this);
				addRun(1);
			}
			else if (node instanceof PictureShape || node instanceof NumberedField || node instanceof ChildRecordContainer
				|| node instanceof ListItemHandler)
			{
				// the special characters of pictures and drawn objects (sprmCFSpec)
				ConditionalRecord run = addRun(1);
				if (node instanceof PictureShape || node instanceof NumberedField)
					ArchiveCodec.appendItem(run.runs, new TagValue().setByte('\u0855', (byte)1), false);
			}
		}

		@Override
		public void onRunEnd(LayoutNode2 node, int level, int index, int count)
		{
			boolean mark = node instanceof TableRow2 || node instanceof CellRecord3 || node instanceof DocumentEditor3
				|| (node instanceof DataCell || node instanceof SectionPage) && index < count - 1;
			if (mark)
				addRun(1);
		}
	}

	/**
	 * Appends the character property records (CHPX sprms, as RunStyleRecord reads them) that
	 * style sets: bold, italic, underline and strike toggles, the colour (sprmCIco when one of the
	 * sixteen indexes names it, and sprmCCv), the size in half points and, with content, the
	 * font's index in its font table (added there when new).
	 */
	public static void appendCharacterRecords(NodeList records, CharacterProps style, DocumentContent content)
	{
		BoolHolder flag = new BoolHolder(false);
		if (style.readBold(flag) && flag.getValue())
			ArchiveCodec.appendItem(records, new TagValue().setByte('\u0835', (byte)1), false);
		flag = new BoolHolder(false);
		if (style.readItalic(flag) && flag.getValue())
			ArchiveCodec.appendItem(records, new TagValue().setByte('\u0836', (byte)1), false);
		flag = new BoolHolder(false);
		if (style.readUnderline(flag) && flag.getValue())
			ArchiveCodec.appendItem(records, new TagValue().setByte('\u2a3e', (byte)1), false);
		flag = new BoolHolder(false);
		if (style.fetchLineStyle(flag) && flag.getValue())
			ArchiveCodec.appendItem(records, new TagValue().setByte('\u0837', (byte)1), false);
		ByteBuf color = new ByteBuf(255);
		if (style.readColor(color) && color.getValue() != 255)
		{
			int rgba = color.getValue();
			byte ico = ActSerializer.encodeIcoColor(rgba, 255);
			if (ico != 0)
				ArchiveCodec.appendItem(records, new TagValue().setByte('\u2a42', ico), false);
			// 0xRRGGBBAA to the format's 0x00BBGGRR
			ArchiveCodec.appendItem(records, new TagValue().setInt('\u6870', (rgba >>> 24) & 0xFF | ((rgba >>> 16) & 0xFF) << 8 | ((rgba >>> 8) & 0xFF) << 16), false);
		}
		// the highlight as an ico colour; "none" (a zero alpha) has none
		byte highlight = ActSerializer.encodeIcoColor(style.getHighlightColor(), 0xFFFFFF00);
		if (highlight != 0)
			ArchiveCodec.appendItem(records, new TagValue().setByte('\u2a0c', highlight), false);
		MutableDouble size = new MutableDouble(0.0);
		if (style.readFontSize(size, false) && size.getValue() > 0)
			ArchiveCodec.appendItem(records, new TagValue().setChar('\u4a43', (char)(int)(size.getValue() * 2.0)), false);
		if (content != null)
		{
			CellHolder name = new CellHolder();
			if (style.readFontName(name, false))
			{
				MutableString font = name.detachAsText();
				if (!ArchiveCodec.isEmptyString(font))
					ArchiveCodec.appendItem(records, new TagValue().setChar('\u4a4f', (char)content.fontIndex(font)), false);
			}
			name.release();
		}
	}

	/**
	 * A section whose page size is missing gets the document's page size, or that of a US Letter
	 * page (12240 by 15840 twips), the format's default; without sections the whole story is one.
	 */
	public static void applyPageDefaults(DocumentContent content, DocumentEditor2 document)
	{
		if (ArchiveCodec.countItems(content.sections) == 0)
			ArchiveCodec.appendItem(content.sections, new CharRunList(0, content.text.length), false);
		DoubleBoundsAtom page = document.editor.getSpacing();
		int width = page != null && page.first > 0 ? (int)Math.round(page.first * 1440.0) : 12240;
		int height = page != null && page.second > 0 ? (int)Math.round(page.second * 1440.0) : 15840;
		int count = ArchiveCodec.countItems(content.sections);
		for (int i = 0; i < count; i++)
		{
			CharRunList section = (CharRunList)ArchiveCodec.itemAt2(content.sections, i);
			if (section.findRunByChar('\ub01f') == null)
				ArchiveCodec.appendItem(section.runs, new TagValue().setChar('\ub01f', (char)width), false);
			if (section.findRunByChar('\ub020') == null)
				ArchiveCodec.appendItem(section.runs, new TagValue().setChar('\ub020', (char)height), false);
		}
	}

	/**
	 * The main story ends with a paragraph mark, which the format requires of its last
	 * paragraph: a story without one gets it, covered by the last character and paragraph runs
	 * and the last section.
	 */
	public static void applyDefaultTitle(DocumentContent content, DocumentEditor2 document)
	{
		int length = content.text.length;
		if (length > 0 && content.text[length - 1] == '\r')
			return;
		char[] text = new char[length + 1];
		System.arraycopy(content.text, 0, text, 0, length);
		text[length] = '\r';
		content.text = text;
		content.pieceStarts[content.pieceStarts.length - 1] = length + 1;
		content.sheetState.rowCount = length + 1;
		int end = content.getCharWidth(length + 1);
		int runs = ArchiveCodec.countItems(content.charRuns);
		if (runs > 0)
			((CharRunList)ArchiveCodec.itemAt2(content.charRuns, runs - 1)).endOffset = end;
		int paragraphs = ArchiveCodec.countItems(content.paraRuns);
		if (paragraphs > 0)
			((CharRunList)ArchiveCodec.itemAt2(content.paraRuns, paragraphs - 1)).endOffset = end;
		int sections = ArchiveCodec.countItems(content.sections);
		if (sections > 0)
			((CharRunList)ArchiveCodec.itemAt2(content.sections, sections - 1)).endOffset = length + 1;
	}

	/**
	 * Paragraphs without a run of their own (between or after the runs ParagraphWriter gave) get
	 * one of the Normal style (0) without properties, so that the runs cover the whole story.
	 */
	public static void applyDefaultParagraphs(DocumentContent content, DocumentEditor2 document)
	{
		int end = content.getCharWidth(content.text.length);
		int position = content.getCharWidth(0);
		for (int i = 0; i <= ArchiveCodec.countItems(content.paraRuns); i++)
		{
			int next = i < ArchiveCodec.countItems(content.paraRuns) ? ((CharRunList)ArchiveCodec.itemAt2(content.paraRuns, i)).startOffset : end;
			if (next > position)
			{
				ArchiveCodec.insertAt(content.paraRuns, new PackedValue(position, next), i);
				i++;
			}
			if (i < ArchiveCodec.countItems(content.paraRuns))
				position = Math.max(position, ((CharRunList)ArchiveCodec.itemAt2(content.paraRuns, i)).endOffset);
		}
	}

	/**
	 * The font table (SttbfFfn) gets the fonts Word's own documents start with (Times New Roman,
	 * Symbol, Arial) after those the runs named, so that it is never empty.
	 */
	public static void applyFontTable(DocumentContent content, DocumentEditor2 document)
	{
		content.fontIndex(new MutableString("Times New Roman"));
		content.fontIndex(new MutableString("Symbol"));
		content.fontIndex(new MutableString("Arial"));
	}

	/**
	 * The list templates (LSTF with nine LVL levels each) and one list override (LFO) per list
	 * definition of the document: a level's number format (nfc), its start (1), its alignment and
	 * its number text, the level's own number followed by a dot ("%1." of level 0) or a bullet.
	 * The template id is the one the list was read with (its LevelKey), else 1 and up.
	 */
	public static void applyNumberingTable(DocumentContent content, DocumentEditor2 document)
	{
		int count = ArchiveCodec.countItems(document.numberings);
		for (int i = 0; i < count; i++)
		{
			ListLevels levels = (ListLevels)ArchiveCodec.itemAt2(document.numberings, i);
			TextRunParent parent = levels.getParent();
			int id = parent instanceof LevelKey ? ((LevelKey)parent).templateId : i + 1;
			ValueSetRecord template = new ValueSetRecord();
			template.firstIndex = id;
			for (int level = 0; level < 9; level++)
			{
				ParagraphProperties2 properties = levels.getLevel(level);
				NumberFormat2 format = properties != null ? properties.getListType() : NumberFormat2._dlt_decimal;
				ArrayRecord definition = new ArrayRecord();
				definition.header.type = codeFromNumberFormat(format);
				definition.header.size = 1;
				if (format == NumberFormat2._dlt_bullet)
					definition.trailer = new CharStringValue(new MutableString("\u2022"));
				else if (format != NumberFormat2._dlt_none)
					definition.trailer = new CharStringValue(new MutableString(new String(new char[] { (char)level, '.' })));
				ArchiveCodec.appendItem(template.subRecord, definition, false);
			}
			ArchiveCodec.appendItem(content.characterRuns.records, template, false);
			ArchiveCodec.appendItem(content.chartObjects.keys, new ListKey(id), false);
			ListBody body = new ListBody();
			body.entries = ArchiveCodec.getDefaultState();
			ArchiveCodec.appendItem(content.chartObjects.bodies, body, false);
		}
	}

	/** The stored code of a number format, the inverse of numberFormatFromCode (decimal for a format without one). */
	public static byte codeFromNumberFormat(NumberFormat2 format)
	{
		if (format == NumberFormat2._dlt_none)
			return (byte)0xFF;
		for (int code = 0; code < 0xFF; code++)
		{
			if (numberFormatFromCode((byte)code) == format)
				return (byte)code;
		}
		return 0;
	}

	/**
	 * Notes where the style sheet that hasStyle wrote at the table stream's start ends, then
	 * writes the bookmark tables of the bookmarks convertHeaderFooter collected, as HWPF's Sttb and
	 * PlexOfCps serialize them: their names (SttbfBkmk, in start order), their first positions
	 * (PlcfBkf, each with the index of its end) and their end positions (PlcfBkl), each position
	 * list closed by the story's length. Their offsets and lengths go into bookmarkTables.
	 */
	public static void applyBookmarks(DocumentContent content, NodeList starts, NodeList ends, BufferWriter table)
	{
		content.styleSheetLength = table.position();
		int count = Math.min(ArchiveCodec.countItems(starts), ArchiveCodec.countItems(ends));
		if (count == 0)
			return;
		String[] names = new String[count];
		PlexOfCps firsts = new PlexOfCps(4);
		PlexOfCps lasts = new PlexOfCps(0);
		for (int i = 0; i < count; i++)
		{
			Highlight start = (Highlight)ArchiveCodec.itemAt2(starts, i);
			names[i] = start.name.toString();
			// the BKF: the index of the bookmark's end in PlcfBkl
			byte[] bkf = new byte[4];
			LittleEndian.putShort(bkf, 0, (short)ArchiveCodec.indexOfObject(ends, start));
			firsts.addProperty(new GenericPropertyNode(Math.min(start.getStart(), content.text.length), content.text.length, bkf));
			lasts.addProperty(new GenericPropertyNode(Math.min(((Highlight)ArchiveCodec.itemAt2(ends, i)).getEnd(),
				content.text.length), content.text.length, new byte[0]));
		}
		// the names' table counts them in two bytes
		writeTable(content, table, 0, new Sttb(2, names).serialize());
		writeTable(content, table, 1, firsts.toByteArray());
		writeTable(content, table, 2, lasts.toByteArray());
	}

	/** Writes the bookmark table number index (names, starts, ends) and notes its offset and length in bookmarkTables. */
	private static void writeTable(DocumentContent content, BufferWriter table, int index, byte[] bytes)
	{
		content.bookmarkTables[2 * index] = table.position();
		table.writeBytes(bytes, 0, bytes.length);
		content.bookmarkTables[2 * index + 1] = bytes.length;
	}

	/**
	 * The field table of the main story (PlcfFldMom): the positions of each field's begin,
	 * separator and end marks with their field codes (FieldPositionCalculator), kept in the
	 * document's connectorTable and handed to the content; none without fields.
	 */
	public static void applyGlobalSettings(DocumentContent content, DocumentEditor2 document)
	{
		FieldCounter counter = new FieldCounter();
		document.editor.traverse(0, 0, 1, counter);
		int count = counter.count;
		counter.release();
		if (count == 0)
			return;
		if (document.connectorTable != null)
			document.connectorTable.release();
		document.connectorTable = new VariableHeaderPage();
		document.connectorTable.cellOffsets = new int[3 * count + 1];
		FieldPositionCalculator calculator = new FieldPositionCalculator(document);
		document.editor.traverse(0, 0, 1, calculator);
		document.connectorTable.cellOffsets[3 * count] = content.text.length;
		calculator.release();
		content.fieldTable = (VariableHeaderPage)document.connectorTable.retain();
	}

	// Loading: the steps of DocumentBuilder.wrapDocument after the text is in place.

	/**
	 * The document position of every character position of the main story (and of its end), as
	 * convertRunRange puts the text in: field codes and the marks of fields are left out, and so
	 * are the control characters it drops; every other character takes one position.
	 */
	public static int[] documentPositions(DocumentContent content)
	{
		int end = Math.min(content.sheetState.rowCount, content.text.length);
		int[] positions = new int[end + 1];
		FieldNesting fields = new FieldNesting();
		int position = 0;
		for (int cp = 0; cp < end; cp++)
		{
			positions[cp] = position;
			char c = content.text[cp];
			if (fields.skips(c))
				continue;
			if (DocumentContent.isParagraphMark(c) || c == '\f' || c == (char)0x0B || c == '\u001e' || c >= ' ' || c == '\t')
				position++;
		}
		positions[end] = position;
		return positions;
	}

	/**
	 * The paragraph properties (its PAPX applied to a new EntityState) of each paragraph of the
	 * main story that has any, handed to step with the document positions of its first character
	 * and of its mark. The caller releases nothing; each state is released after its step.
	 */
	private interface ParagraphStep
	{
		void apply(EntityState state, int start, int mark);
	}

	private static void forEachParagraph(DocumentContent content, ParagraphStep step)
	{
		int[] positions = documentPositions(content);
		int end = positions.length - 1;
		int start = 0;
		for (int cp = 0; cp < end; cp++)
		{
			char c = content.text[cp];
			if (!DocumentContent.isParagraphMark(c) && c != '\f')
				continue;
			PackedValue run = content.paragraphRunAt(content.getCharWidth(cp));
			if (run != null && positions[cp] >= positions[start])
			{
				EntityState state = new EntityState();
				state.applyTo(null, run);
				step.apply(state, positions[start], positions[cp]);
				state.release();
			}
			start = cp + 1;
		}
	}

	/** The list definition made of list override ilfo (1 and up; see DocumentBuilder.applyNumbering), or null. */
	public static ListLevels listOfOverride(DocumentEditor2 document, int ilfo)
	{
		char number = (char)(-ilfo);
		int count = ArchiveCodec.countItems(document.numberings);
		for (int i = 0; i < count; i++)
		{
			ListLevels levels = (ListLevels)ArchiveCodec.itemAt2(document.numberings, i);
			TextRunParent parent = levels.getParent();
			if (parent instanceof LevelKey && ((LevelKey)parent).listNumber == number)
				return levels;
		}
		return null;
	}

	/**
	 * Puts the paragraphs that belong to a list (sprmPIlfo, with their level from sprmPIlvl) into
	 * the list definition of their list override, at their level (1 for the first).
	 */
	public static void applyListLevels(DocumentContent content, final DocumentEditor2 document)
	{
		forEachParagraph(content, new ParagraphStep()
		{
			public void apply(EntityState state, int start, int mark)
			{
				int ilfo = state.index460b;
				// 0 is no list, and 0xF801 and up are the lists of Word 95 paragraphs
				if (ilfo == 0 || ilfo >= 0xF801)
					return;
				ListLevels levels = listOfOverride(document, ilfo);
				if (levels == null)
					return;
				Paragraph3 style = document.createParagraphStyle();
				ListFormat list = (ListFormat)style.ensureNumbering();
				list.setLevels(levels, true);
				style.setListLevel(Math.max(0, Math.min(8, state.level260a)) + 1);
				document.applyStyleToRange(document.getCursorAt(start), document.getCursorAt(mark), style);
				style.release();
			}
		});
	}

	/**
	 * Gives the paragraphs the tab stops their sprmPChgTabsPapx adds: each at its position (twips,
	 * as inches) with its alignment and leader (its TBD).
	 */
	public static void applyTabStops(DocumentContent content, final DocumentEditor2 document)
	{
		forEachParagraph(content, new ParagraphStep()
		{
			public void apply(EntityState state, int start, int mark)
			{
				if (state.compositeC60d == null || state.compositeC60d.tail.count <= 0)
					return;
				PropertyList added = state.compositeC60d.tail;
				Paragraph3 style = document.createParagraphStyle();
				NumericSeries2 tabs = style.getTabStops();
				for (int i = 0; i < added.count; i++)
				{
					PackedBitsRecord descriptor = (PackedBitsRecord)ArchiveCodec.itemAt2(added.entries, i);
					tabs.addValue(added.values[i] / 1440.0, tabTypeFromCode(descriptor != null ? descriptor.lowBits : 0),
						tabLeaderFromCode(descriptor != null ? descriptor.highBits : 0));
				}
				document.applyStyleToRange(document.getCursorAt(start), document.getCursorAt(mark), style);
				style.release();
			}
		});
	}

	/** The alignment of a tab stop (the jc of a TBD: 0 left, 1 centred, 2 right, 3 decimal, 4 bar). */
	public static TextEnums.TabStopType tabTypeFromCode(int code)
	{
		switch (code)
		{
			case 1: return TextEnums.TabStopType._tst_center;
			case 2: return TextEnums.TabStopType._tst_right;
			case 3: return TextEnums.TabStopType._tst_decimal;
			case 4: return TextEnums.TabStopType._tst_bar;
			default: return TextEnums.TabStopType._tst_left;
		}
	}

	/** The leader of a tab stop (the tlc of a TBD: 1 dots, 2 hyphens, 3 underscores, heavy and middle dot as line). */
	public static TextEnums.TabLeaderType tabLeaderFromCode(int code)
	{
		switch (code)
		{
			case 1: return TextEnums.TabLeaderType._tslt_dots;
			case 2: return TextEnums.TabLeaderType._tslt_dashes;
			case 3:
			case 4:
			case 5: return TextEnums.TabLeaderType._tslt_line;
			default: return TextEnums.TabLeaderType._tslt_none;
		}
	}

	/**
	 * Gives each level of a list definition the start number its list override sets for that
	 * level (an LFOLVL with fStartAt), in place of the template's.
	 */
	public static void applyListOverrides(DocumentContent content, DocumentEditor2 document)
	{
		ListDefinitions overrides = content.chartObjects;
		int count = ArchiveCodec.countItems((ArrayValue)overrides.bodies);
		for (int i = 0; i < count; i++)
		{
			ListLevels levels = listOfOverride(document, i + 1);
			ListBody body = (ListBody)ArchiveCodec.itemAt2(overrides.bodies, i);
			if (levels == null || body == null)
				continue;
			int entries = ArchiveCodec.countItems(body.entries);
			for (int k = 0; k < entries; k++)
			{
				FormulaBlock entry = (FormulaBlock)ArchiveCodec.itemAt2(body.entries, k);
				ParagraphProperties2 level = entry.kind >= 0 && entry.kind < 9 ? levels.getLevel(entry.kind) : null;
				if (entry.flagged && level != null)
					level.setNumberingId(entry.rowIndex);
			}
		}
	}

	/**
	 * Makes the document's sections of the content's: each section of the mapper's story after
	 * the first starts a section of the document at the paragraph of its first character, with
	 * the break kind of its sprmSBkc (2, a new page, when it has none); every section gets the
	 * page size of its sprmSXaPage and sprmSYaPage (twips, as inches) when it has both.
	 */
	public static void applySectionDefaults(CharRunMapper mapper, DocumentContent content, DocumentEditor2 document)
	{
		int[] positions = documentPositions(content);
		int end = positions.length - 1;
		int count = ArchiveCodec.countItems(content.sections);
		int made = 0;
		for (int i = 0; i < count; i++)
		{
			CharRunList section = (CharRunList)ArchiveCodec.itemAt2(content.sections, i);
			int cp = section.startOffset - mapper.rangeStart;
			if (cp < 0 || cp >= end)
				continue;
			SectionPage page = null;
			if (made == 0)
			{
				NodeList pages = document.getSections();
				LayoutNode2 first = ArchiveCodec.countItems(pages) > 0 ? (LayoutNode2)ArchiveCodec.itemAt2(pages, 0) : null;
				page = first instanceof SectionPage ? (SectionPage)first : null;
			}
			else if (cp > 0)
			{
				TagValue kind = section.findRunByChar('\u3009');
				page = document.editor.insertSectionBreak(document.getCursorAt(positions[cp]), breakTypeFromCode(kind != null ? kind.byteValue : 2));
			}
			made++;
			TagValue width = section.findRunByChar('\ub01f');
			TagValue height = section.findRunByChar('\ub020');
			if (page != null && width != null && height != null && width.charValue > 0 && height.charValue > 0)
			{
				PageSize size = new PageSize();
				size.setWidth(width.charValue / 1440.0);
				size.setHeight(height.charValue / 1440.0);
				page.setStyle(size);
				size.release();
			}
		}
	}

	/** The break that starts a section (the bkc of sprmSBkc: 0 continuous, 1 new column, 2 new page, 3 even, 4 odd page). */
	public static TextEnums.BreakType breakTypeFromCode(byte code)
	{
		switch (code)
		{
			case 0: return TextEnums.BreakType._sbt_continuous;
			case 1: return TextEnums.BreakType._sbt_new_column;
			case 3: return TextEnums.BreakType._sbt_even_page;
			case 4: return TextEnums.BreakType._sbt_odd_page;
			default: return TextEnums.BreakType._sbt_new_page;
		}
	}
}
