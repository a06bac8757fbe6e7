package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.CellHolder;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * The client textbox (0xF00D) of a slide shape: its text records (header, characters or bytes,
 * style runs, ruler, meta characters), each under a TextRecordFactory.
 */
class TextBody3 extends SpacerNode {
	public NodeList records = ArchiveCodec.getDefaultState();

	public TextBody3() {
		super();
	}

	@Override
	public int getContentSize() {
		int size = 0;
		int count = ArchiveCodec.countItems((ArrayValue) records);
		for (int i = 0; i < count; i++)
			size += ((TextRecordFactory) ArchiveCodec.itemAt2(records, i)).getRecordVersion();
		return size;
	}

	/**
	 * Reads text records until the content ends. They share one load context, so a style or
	 * ruler atom finds the text atoms read before it.
	 */
	@Override
	public boolean readContent(ByteArrayReader reader) {
		ShapeContext context = new ShapeContext();
		int end = reader.position() + header.length;
		boolean ok = true;
		while (ok && reader.position() + BlankRecord.headerSize() <= end) {
			TextRecordFactory record = new TextRecordFactory();
			// Appended before it is read, so a record whose read fails is still released.
			ArchiveCodec.appendItem(records, record, false);
			ok = record.readAtomChecked(reader, context);
		}
		context.release();
		return ok;
	}

	@Override
	public boolean writeContent(BufferWriter writer) {
		ShapeContext context = new ShapeContext();
		boolean ok = true;
		int count = ArchiveCodec.countItems((ArrayValue) records);
		for (int i = 0; i < count; i++)
			ok = ok && ((TextRecordFactory) ArchiveCodec.itemAt2(records, i)).writeAtomOptional(writer, context);
		context.release();
		return ok;
	}

	@Override
	public void release() {
		ArchiveCodec.releaseChildren(records);
		if (records != null) {
			records.release();
			records = null;
		}
	}

	/*
	 * Building the shape's text from these records (ShapeConverter2.convertTextBody): the
	 * characters are walked along the style atom's paragraph runs (IndentedParagraphProperties:
	 * indentLevel is the run's character count, bulletChar its list level) and character runs;
	 * each paragraph is made by createParagraph and each character run by
	 * ShapeUtils3.applyRunStyle, and flushRun closes them.
	 */

	/**
	 * A new paragraph at the end of the shape's text (its first section), for the paragraph run
	 * pp: the run's list level, and the alignment and bullet the reader resolves for it (the run's
	 * own, else the master's text style of the text type, else the type's default). Without a
	 * paragraph run the paragraph keeps the defaults. main is passed on to the new paragraph.
	 */
	public DataCell createParagraph(PptConstants.TextType type, TextParagraph text, TextStyleAtomList styles,
			IndentedParagraphProperties pp, NotesShapeAdapter reader, boolean main) {
		DataCell paragraph = text.getSection(0).insertChild(Integer.MAX_VALUE, main);
		if (pp != null) {
			Paragraph3 props = paragraph.ensureParaProps();
			props.setOutlineLevel(pp.bulletChar);
			PptConstants.ParagraphAlignmentHolder align = new PptConstants.ParagraphAlignmentHolder();
			if (reader.resolveParagraphAlignment(pp, type, align))
				props.setAlignment(ShapeUtils3.toParagraphAlignment(align.getAlignment()));
			com.valroro.text.BoolHolder bullet = new com.valroro.text.BoolHolder(false);
			if (reader.resolveBullet(pp, type, bullet))
				props.applyListStyle(bullet.value() ? TextEnums.ListType._pls_bulleted : TextEnums.ListType._pls_none);
		}
		return paragraph;
	}

	/**
	 * Closes the current character run (the next character starts a new one); at the end of a
	 * paragraph (a paragraph mark, endOfParagraph) the paragraph is closed too, so the next
	 * character starts a new paragraph. The holders only refer to them: the paragraph is owned by
	 * the text and the run by its paragraph.
	 */
	public void flushRun(CellHolder paragraph, CellHolder run, boolean endOfParagraph) {
		run.setCell(null);
		if (endOfParagraph)
			paragraph.setCell(null);
	}
}
