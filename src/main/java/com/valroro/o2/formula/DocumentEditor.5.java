package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.datetime.RecordReader;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.datetime.ZipArchives;
import com.valroro.text.ArrayValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Editing operations on a word-processing package: ranges of body paragraphs, revision spans,
 * table cells and rows, highlights and settings. Range methods work on bodyPart's direct children
 * only.
 */
class DocumentEditor extends OpcPackage {

    public Section bodyPart = null;
    public PartReference cursor = null;
    public NumberingDefinitions numbering = null;
    public NumberingInstances numbering2 = null;
    public PartReference commentsRels = null;
    public NodeList defaultStyles = null;
    public void setRangeLevel(Paragraph first, Paragraph last, boolean include, int level) {
		int first_index = bodyPart.indexOf(first);
		// A null last means "to the end of the body". When include is false, the element at
		// last_index itself is left alone.
		int last_index = last != null ? bodyPart.indexOf(last) : ArchiveCodec.endIndex((ArrayValue)bodyPart.children);

		// If either paragraph is not a direct child of bodyPart, the call does nothing and reports
		// no error.
		if(first_index != -1 && last_index != -1) {
			for(int i = first_index; i < last_index + (include ? 1 : 0); ++i) {
				NodeAdapter child = bodyPart.childAt(i);

				if(child instanceof Paragraph) {
					Paragraph p = (Paragraph)child;

					p.setListLevelId(level);
				}
		}
		}
	}

	public void setRangeValue(Paragraph first, Paragraph last, boolean include, MutableString value) {
		int first_index = bodyPart.indexOf(first);
		int last_index = last != null ? bodyPart.indexOf(last) : ArchiveCodec.endIndex((ArrayValue)bodyPart.children);

		if(first_index != -1 && last_index != -1) {
			for(int i = first_index; i < last_index + (include ? 1 : 0); ++i) {
				NodeAdapter child = bodyPart.childAt(i);

				if(child instanceof Paragraph) {
					Paragraph p = (Paragraph)child;

					p.getParagraphProperties().setStyleId(value);
				}
		}
		}
	}

	public void setRangeFormat(Paragraph first, Paragraph last, boolean include, NumberingLevel format) {
		int first_index = bodyPart.indexOf(first);
		int last_index = last != null ? bodyPart.indexOf(last) : ArchiveCodec.endIndex((ArrayValue)bodyPart.children);

		if(first_index != -1 && last_index != -1) {
			for(int i = first_index; i < last_index + (include ? 1 : 0); ++i) {
				NodeAdapter child = bodyPart.childAt(i);

				if(child instanceof Paragraph) {
					Paragraph p = (Paragraph)child;

					p.applyNumberingLevel(format);
				}
		}
		}
	}

	public void setRangeMode(Paragraph first, Paragraph last, boolean include, short value) {
		// A mode of zero removes the range instead of setting a mode on it, so the index lookups
		// below never run for it.
		if(value == 0) {
			removeElementsBetween(first, last, include);

			return;
		}

		int first_index = bodyPart.indexOf(first);
		int last_index = last != null ? bodyPart.indexOf(last) : ArchiveCodec.endIndex((ArrayValue)bodyPart.children);

		if(first_index != -1 && last_index != -1) {
			for(int i = first_index; i < last_index + (include ? 1 : 0); ++i) {
				NodeAdapter content = bodyPart.childAt(i);

				if(content instanceof Paragraph) {
					((Paragraph)content).setRightIndent(value);
				}
				else if(content instanceof Table) {
					((Table)content).setRowMode(value);
				}
		}
		}
	}

	public void setRangeFlag(Paragraph first, Paragraph last, boolean include, boolean value) {
		int first_index = bodyPart.indexOf(first);
		int last_index = last != null ? bodyPart.indexOf(last) : ArchiveCodec.endIndex((ArrayValue)bodyPart.children);

		if(first_index != -1 && last_index != -1) {
			for(int i = first_index; i < last_index + (include ? 1 : 0); ++i) {
				NodeAdapter child = bodyPart.childAt(i);

				if(child instanceof Paragraph) {
					Paragraph p = (Paragraph)child;

					p.setKeepNext(value);
				}
		}
		}
	}

	public void insertWrapped(Paragraph anchor, Run content, ElementCursor cursor) {
		RevisionGroup parent_span = (RevisionGroup)content.parent;
		Run r = attachParagraph(content, cursor);
		RevisionGroup second = attachRun(parent_span, r);

		second.removeChild(r);
	}

	public void insertRange(Paragraph anchor, Run content, ElementCursor cursor, int index, int length) {
		// With no content, the range is unwrapped from the anchor's spans, including nested spans.
		RevisionGroup parent_span = content != null ? (RevisionGroup)content.parent : null;

		if(content != null) {
			RevisionGroup first = splitRunAt(parent_span, anchor.positionOf(parent_span), index, length);
			Run inserted = attachParagraph(content, cursor);

			mergeSpan(attachRun(first, inserted));
		}
		else {
			applyRunRange(true, anchor, parent_span, index, length);
		}
	}

	// Unwraps the span: its XML content and child nodes move into the enclosing container.
	public void mergeSpan(RevisionGroup span) {
		StyleEntry level = span.parent;
		int level_index = level.styleRef.indexOfChild(span.owner);
		int span_index;

		if(level instanceof Paragraph) {
			Paragraph p = (Paragraph)level;

			span_index = ArchiveCodec.indexOfObject(p.children, span);
			ArchiveCodec.removeAt(p.owner.items, level_index, false);
			ArchiveCodec.insertAt(p.owner.items, span.owner.items, level_index, true);
			ArchiveCodec.removeAt(p.children, span_index, false);
		}
		else {
			RevisionGroup s2 = (RevisionGroup)level;

			span_index = ArchiveCodec.indexOfObject(s2.children, span);
			ArchiveCodec.removeAt(s2.owner.items, level_index, false);
			ArchiveCodec.insertAt(s2.owner.items, span.owner.items, level_index, true);
			ArchiveCodec.removeAt(s2.children, span_index, false);
		}

		int i, count = ArchiveCodec.countItems((ArrayValue)span.children);

		for(i = 0; i < count; ++i) {
			ContentNode child_node = (ContentNode)ArchiveCodec.itemAt(span.children, i);

			// Runs coming out of a deleted span get their revision markup updated, because they no
			// longer sit under the span.
			if(child_node instanceof Run) {
				if(level instanceof Paragraph) {
					ArchiveCodec.insertAt(((Paragraph)level).children, child_node, span_index, true);
				}
				else {
					ArchiveCodec.insertAt(((RevisionGroup)level).children, child_node, span_index, true);
				}

				child_node.parent = level;

				if(span.deleted) {
					DrawingXmlUtil.updateRevision((Run)child_node);
				}
		}
			else if(child_node instanceof RevisionGroup) {
				RevisionGroup child_span = (RevisionGroup)child_node;
				int opc3_index = ArchiveCodec.indexOfObject(span.owner.items, child_span.owner);

				ArchiveCodec.removeAt(span.owner.items, opc3_index, false);
				ArchiveCodec.insertAt(span.owner.items, child_span.owner.items, opc3_index, true);

				if(child_span.owner != null) {
					child_span.owner.release();
					child_span.owner = null;
				}

				int child_index = ArchiveCodec.indexOfObject(span.children, child_span);

				ArchiveCodec.removeAt(span.children, child_index, false);

				int k, ct2 = ArchiveCodec.countItems((ArrayValue)child_span.children);

				for(k = 0; k < ct2; ++k) {
					ContentNode child_node2 = (ContentNode)ArchiveCodec.itemAt(child_span.children, k);

					ArchiveCodec.insertAt(span.children, child_node2, child_index++, true);
					child_node2.parent = span;

					if(child_node2 instanceof Run) {
						DrawingXmlUtil.updateRevision((Run)child_node2);
					}
				}

				if(child_span != null) {
					child_span.release();
				}
		}
	}

		// Both the span's XML owner and the span itself are released here. The span must not be
		// used after this call.
		if(span.owner != null) {
			span.owner.release();
			span.owner = null;
		}

		if(span != null) {
			span.release();
		}
	}

	public void applyFlip(ElementCursor cursor, boolean x_flip, boolean y_flip) {
		MutableString value = null;

		// When neither flag is set, value stays null and is passed that way to applyStyleValue.
		if(x_flip && y_flip) {
			value = new MutableString("x y");
		}
		else if(x_flip) {
			value = new MutableString("x");
		}
		else if(y_flip) {
			value = new MutableString("y");
		}

		applyStyleValue(cursor, new MutableString("flip"), value);
	}

	public void normalizeRow(Table table) {
		int c = table.getRowCount();

		copyRows(table, 0, table, c, c);
	}

	public void setTableWidth(Table table, int width) {
		table.setWidth(width);
	}

	public void setCellSpan(Table table, int c1, int c2) {
		table.setSpan(c1, c2);
	}

	public void setGridSpan(Table table, int r1, int c1, int length) {
		TableRow row1 = table.getRow(r1);
        TableCell cell1 = row1.getCell(c1);
        Element tc_props = cell1.owner.getOrAddChild("w:tcPr", false);

		// A span of one column is written by leaving out gridSpan, so any existing element is
		// removed rather than set to 1.
		if(length == 1) {
			tc_props.removeElement("w:gridSpan");
		}
		else {
			Element grid_span = tc_props.getOrInsertChild("w:gridSpan", false, Integer.MAX_VALUE);
			MutableString length_str = ArchiveCodec.fromChar(length, 0);

			grid_span.setAttribute("w:val", length_str);

			if(length_str != null) {
				length_str.release();
			}
		}
	}

	public void setCellBorder(Table table, int r1, int c1, int pos, int size, boolean set, boolean set_size, AnimationTypes.ValueKind value) {
		TableRow row1 = table.getRow(r1);
        TableCell cell1 = row1.getCell(c1);

		cell1.setBorder(pos, size, set, set_size, value);
	}

	public void setCellWidth(Table table, int r1, int c1, boolean set, boolean set_percent, double width) {
		TableRow row1 = table.getRow(r1);
        TableCell cell1 = row1.getCell(c1);
        Element tc_props = cell1.owner.getOrAddChild("w:tcPr", false);
        Element tc_width = tc_props.getOrInsertChild("w:tcW", false, Integer.MAX_VALUE);

		tc_width.setAttribute("w:type", new MutableString("auto"));

		MutableString width_str = null;

		// With set false the width is written as 0 of type auto.
		if(set == false) {
			tc_width.setAttribute("w:type", new MutableString("auto"));

			width_str = ArchiveCodec.fromChar(0, 0);
		}
		else if(set_percent) {
			tc_width.setAttribute("w:type", new MutableString("pct"));

			// Percent widths are stored in fiftieths of a percent and width is a fraction. For
			// example, 0.25 gives 1250, written as "1250.00".
			double pct = width * 100.0 * 50.0;	// pct width is specified in fiftieths of a percent

			width_str = new MutableString().appendFormat(new MutableString("%.2f"), new Object[] { pct });
		}
		else {
			tc_width.setAttribute("w:type", new MutableString("dxa"));

			// The cast truncates toward zero, so 1440.9 becomes 1440 twips.
			int width_twips = (int)width;	// width is already specified in twips

			width_str = ArchiveCodec.fromChar(width_twips, 0);
		}

		tc_width.setAttribute("w:w", width_str);

		if(width_str != null) {
			width_str.release();
		}
	}

	public void setRowHeight(Table table, int index, boolean set, double height, boolean fixed_height) {
		TableRow row = table.getRow(index);
        Element tr_props = row.owner.getOrAddChild("w:trPr", false);
        Element tr_height = tr_props.getOrAddChild("w:trHeight", false);

		if(set) {
			// Height is in inches at 1440 twips per inch, rounded half away from zero. For
			// example, 0.5 gives 720 and -0.25 gives -360.
			int twip_height = (int)(height * 1440.0 + ((height * 1440.0) < 0.0 ? -0.5 : 0.5)); 
			// The value is narrowed to a short, so heights must stay within about 22.75 inches
			// (32767 twips) to be written unchanged.
			MutableString twip_str = ArchiveCodec.fromChar((short)twip_height, 0);

			tr_height.setAttribute("w:val", twip_str);

			if(twip_str != null) {
				twip_str.release();
			}

			if(fixed_height) {
				tr_height.setAttribute("w:hRule", new MutableString("exact"));
			}
			else {
				tr_height.setAttribute("w:hRule", new MutableString("atLeast"));
			}
		}
		else {
			// Clearing the height sets the rule to auto but keeps the trHeight element.
			tr_height.setAttribute("w:hRule", new MutableString("auto"));
			tr_height.setAttribute("w:val", ArchiveCodec.getConstantString(1));
		}
	}

	public void setCellShading(Table table, Constants.TriState background) {
		table.getTableProperties().setShading(background);
	}

	public void applySelection(Highlight highlight) {
		setHighlightStyle(highlight.getStyle());
	}

	public void applySelectionRange(Highlight highlight, NodeAdapter first, int first_index, NodeAdapter last, int last_index) {
		int style = highlight.getStyle();
		MutableString highlight_color = highlight.getColor();

		// The highlight starts only if first_index lies inside the first node's content. The same
		// test applies to the end on the last node.
		if(first_index < first.contentLength()) {
			Paragraph para = (Paragraph)first;
			Run split = para.getRunAt(first_index, true, true);

			if(split != null) {
				para.startHighlight(para.offsetOfRun(split, (CellHolder)null), style, highlight_color);
			}
		}

		if(last_index < last.contentLength()) {
			Paragraph para = (Paragraph)last;
			Run split = para.getRunAt(last_index, true, true);

			if(split != null) {
				para.endHighlight(para.offsetOfRun(split, (CellHolder)null), style);
			}
			else {
				// If no run is found at last_index, the highlight is closed at the paragraph's
				// end.
				para.endHighlight(Integer.MAX_VALUE, style);
			}
		}
	}

	public void setTrackRevisions(boolean on) {
		// The settings part is created if it does not exist yet, even when tracking is being
		// turned off.
		XmlDeclaration settings = getOrCreateSettingsPart();

		if(on) {
			settings.root.getOrAddChild("w:trackRevisions", true);
		}
		else {
			settings.root.removeElement("w:trackRevisions");
		}
	}

	// Walks the given length of text from index, unwrapping the revision spans it covers;
	// nested spans are flattened only when include is set.
	public void applyRunRange(boolean include, Paragraph anchor, RevisionGroup span, int index, int length) {
		final int full_length = length;
		boolean applied = true;

		// The loop stops when length is used up, or when a pass covers nothing before any text has
		// been consumed. This keeps an empty first span from looping forever.
		for(RevisionGroup prev_span = null; length > 0 && applied; ) {
			ByteBuf builder = new ByteBuf(0);
			RevisionGroup first = span;
			RevisionGroup tmp = null;

			if(span == null) {
				first = anchor.findRevisionGroup(index, builder, prev_span, include ? Constants.TriState._true : Constants.TriState._false);
				prev_span = null;
				tmp = span;
			}
			else {
				builder.set(index);
			}

			RevisionGroup w = splitRunAt(first, builder.get(), index, length);
			// With include set, only text counts toward length. Otherwise the span's full length
			// counts.
			int count = include ? w.getTextLength() : w.getLength();

			if(count > 0) {
			int opc3_index = ArchiveCodec.indexOfObject(anchor.owner.items, w.owner);
			int span_index_backup = ArchiveCodec.indexOfObject(anchor.children, w);

			// The span's XML is unwrapped only when its deleted flag equals include. Its children
			// are moved under the anchor either way.
			if(w.deleted == include) {
				ArchiveCodec.removeAt(anchor.owner.items, opc3_index, false);
				ArchiveCodec.insertAt(anchor.owner.items, w.owner.items, opc3_index, true);

				if(w.owner != null) {
					w.owner.release();
					w.owner = null;
				}

				ArchiveCodec.removeAt(anchor.children, span_index_backup, false);
			}

			int i, ct = ArchiveCodec.countItems((ArrayValue)w.children);

			for(i = 0; i < ct; ++i) {
				ContentNode child_node = (ContentNode)ArchiveCodec.itemAt(w.children, i);

				if(child_node instanceof Run) {
					ArchiveCodec.insertAt(anchor.children, child_node, span_index_backup, true);
					child_node.parent = anchor;

					if(w.deleted) {
						DrawingXmlUtil.updateRevision((Run)child_node);
					}
				}
				else if(child_node instanceof RevisionGroup) {
					// Nested spans are flattened only when include is set. Otherwise they are
					// moved whole under the anchor.
					if(include) {
						RevisionGroup child_span = (RevisionGroup)child_node;
						int work_index = ArchiveCodec.indexOfObject(w.owner.items, child_span.owner);

						ArchiveCodec.removeAt(w.owner.items, work_index, false);
						ArchiveCodec.insertAt(w.owner.items, child_span.owner.items, work_index, true);

						if(child_span.owner != null) {
							child_span.owner.release();
							child_span.owner = null;
						}

						int child_index = ArchiveCodec.indexOfObject(w.children, child_span);

						ArchiveCodec.removeAt(w.children, child_index, false);

						int k, ct2 = ArchiveCodec.countItems((ArrayValue)child_span.children);

						for(k = 0; k < ct2; ++k) {
							ContentNode child_node2 = (ContentNode)ArchiveCodec.itemAt(child_span.children, k);

							ArchiveCodec.insertAt(w.children, child_node2, child_index++, true);
							child_node2.parent = w;

							if(child_node2 instanceof Run) {
								DrawingXmlUtil.updateRevision((Run)child_node2);
							}
						}

						if(child_span != null) {
							child_span.release();
						}
					}
					else {
						ArchiveCodec.insertAt(anchor.children, child_node, span_index_backup, true);
						child_node.parent = anchor;
					}
			}
			}

			if(w.deleted == include && w != null) {
				w.release();
			}

			applied = count > 0;
			length -= applied ? count : 0;
			index += count;
		}
			else if(count == 0) {
				prev_span = w;
				applied = length != full_length;
			}

			span = tmp;
	}
		}

	public boolean isValidFor(NodeList rule) {

		MutableString doc_path = this.findDocumentPart();

		// The path is canonicalized before taking its directory, so relation targets are resolved
		// against a normalized base.
		doc_path.canonicalize();

		MutableString doc_dir = ZipArchives.normalizePath(doc_path);
		boolean matches = checkRelations(doc_dir, bodyPart.relations, rule);

		if(doc_dir != null) {
			doc_dir.release();
		}

        return matches;
	}

	@Override
	public boolean readPackage(RecordReader archive) {
		// The content is loaded only if the base package read succeeds.
		return super.readPackage(archive) && this.loadAll();
	}

	@Override
	public boolean assignContentType(OverrideEntry override, Part part) {
		boolean used_or_ignored = true;

		// Types the base class handles take precedence, and nothing more is done for them.
		if(super.assignContentType(override, part)) {
		}
		else if(ArchiveCodec.equalsString(override.contentType, "application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml"))
		{
			if(part.stylesEntry != null) {
				part.stylesEntry.release();
				part.stylesEntry = null;
			}

			part.stylesEntry = override != null ? (OverrideEntry)override.copy() : null;
		}
		else if(ArchiveCodec.equalsString(override.contentType, "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml"))
		{
			((WordDocumentPart)part).mainPart = override != null ? (OverrideEntry)override.copy() : null;
		}
		else if(ArchiveCodec.equalsString(override.contentType, "application/vnd.openxmlformats-officedocument.wordprocessingml.fontTable+xml"))
		{
			if(((WordDocumentPart)part).fontTablePart != null) {
				((WordDocumentPart)part).fontTablePart.release();
				((WordDocumentPart)part).fontTablePart = null;
			}

			((WordDocumentPart)part).fontTablePart = override != null ? (OverrideEntry)override.copy() : null;
		}
		else if(ArchiveCodec.equalsString(override.contentType, "application/vnd.openxmlformats-officedocument.wordprocessingml.numbering+xml"))
		{
			((WordDocumentPart)part).numberingPart = override != null ? (OverrideEntry)override.copy() : null;
		}
		else if(ArchiveCodec.equalsString(override.contentType, "application/vnd.openxmlformats-officedocument.wordprocessingml.footnotes+xml"))
		{
			((WordDocumentPart)part).footnotesPart = override != null ? (OverrideEntry)override.copy() : null;
		}
		else if(ArchiveCodec.equalsString(override.contentType, "application/vnd.openxmlformats-officedocument.wordprocessingml.endnotes+xml"))
		{
			((WordDocumentPart)part).endnotesPart = override != null ? (OverrideEntry)override.copy() : null;
		}
		else if(ArchiveCodec.equalsString(override.contentType, "application/vnd.openxmlformats-officedocument.wordprocessingml.settings+xml"))
		{
			if(((WordDocumentPart)part).settingsPart != null) {
				((WordDocumentPart)part).settingsPart.release();
				((WordDocumentPart)part).settingsPart = null;
			}

			((WordDocumentPart)part).settingsPart = override != null ? (OverrideEntry)override.copy() : null;
		}
		else if(ArchiveCodec.equalsString(override.contentType, "application/vnd.openxmlformats-officedocument.wordprocessingml.webSettings+xml"))
		{
			if(((WordDocumentPart)part).webSettingsPart != null) {
				((WordDocumentPart)part).webSettingsPart.release();
				((WordDocumentPart)part).webSettingsPart = null;
			}

			((WordDocumentPart)part).webSettingsPart = override != null ? (OverrideEntry)override.copy() : null;
		}
		else if(ArchiveCodec.equalsString(override.contentType, "application/vnd.openxmlformats-officedocument.wordprocessingml.comments+xml"))
		{
			((WordDocumentPart)part).commentsPart = override != null ? (OverrideEntry)override.copy() : null;
		}
		else if(ArchiveCodec.equalsString(override.contentType, "application/vnd.openxmlformats-officedocument.wordprocessingml.header+xml")
				 || ArchiveCodec.equalsString(override.contentType, "application/vnd.openxmlformats-officedocument.wordprocessingml.footer+xml"))
		{
			// Header and footer entries build up in a list, because a document can have several of
			// each.
			ArchiveCodec.applyValues(((WordDocumentPart)part).headerFooterParts, override, true);
		}
		else
		{
			// Returning false marks the content type as neither used nor ignored here.
			used_or_ignored = false;
		}

		return used_or_ignored;
	}
	public MutableString getShapeTypeId() {
		int id = nextId();
		// Each call takes a new id, so for example an id of 5 gives "_x0000_t_5".
		MutableString type_id = ArchiveCodec.formatString(new MutableString("_x0000_t_%d"), id);

		return type_id;
	}
}
