/*
 * Turns layout traversal callbacks into character-run entries. onLineStart moves the shared
 * offset. onRunStart opens an entry for each DataCell and fills it with paragraph tags. onRunEnd
 * adds or extends entries for rows, section pages, cell records and data cells. The callbacks
 * share position and the tail of sink, so onRunEnd relies on entries appended earlier when it
 * fetches one with lastEntry.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.NodeList;

/**
 * Walks layout nodes and appends one CharRunEntry per run to sink, tracking the running text offset
 * in position. When doubled is set, every offset step counts twice.
 */
class ParagraphWriter extends SelectionFilter {

	public NodeList sink = null;
	public int position = 0;
	public boolean doubled = false;

	public ParagraphWriter(NodeList sink, int startPosition, boolean doublePositions) {
		this.sink = sink;
		this.position = startPosition;
		this.doubled = doublePositions;
	}

	@Override
	public void onLineStart(ShapeContainer2 node, int depth) {
		int extra = 0;
		if (node instanceof TextRun2) {
			extra = ArchiveCodec.lengthOf2(((TextRun2) node).getText());
		} else {
			extra = node.getSpan();
		}
		// Text runs advance by the length of their text and other nodes by their span. A
		// 5-character run moves position by 5, or by 10 when doubled.
		position += (doubled ? 2 : 1) * extra;
	}

	@Override
	public void onRunStart(LayoutNode2 layoutNode, int lineEvent, int depth, int runIndex) {
		if (layoutNode instanceof DataCell) {
			DataCell dataCell = (DataCell) layoutNode;
			// The entry starts at the current offset with end 0; onRunEnd sets its endOffset when
			// the paragraph closes.
			CharRunEntry charRunCell = new CharRunEntry(position, 0);
			ArchiveCodec.appendItem(sink, charRunCell, false);

			// The paragraph keeps its run entry, so later passes (BulletNumbering) add their tags to it.
			dataCell.setDecoration((CharRunEntry) (charRunCell == null ? null : charRunCell.retain()));

			double resolved;
			double pts;
			int twips;

			Paragraph3 paragraph = dataCell.getParagraph();
			if (paragraph != null) {
				ParagraphSpacing effectiveIndentation = paragraph.getEffectiveIndentation();
				if (effectiveIndentation != null) {
					char availableProps = effectiveIndentation.getFlags();
					// Each of the four low flag bits enables one spacing value. Bits 1 and 2 each
					// add two tags carrying the same value; bits 4 and 8 add one tag each.
					if ((availableProps & 1) != 0) {
						pts = effectiveIndentation.resolveSpaceBeforePoints();
						// The value is scaled by 1440 and rounded half away from zero, then cut to
						// 16 bits. So 0.25 gives 360, while -0.1 gives -144, which the char cast
						// stores as 65392.
						twips = (char) (short) (int) (pts * 1440.0 < 0.0 ? pts * 1440.0 - 0.5 : pts * 1440.0 + 0.5);
						ArchiveCodec.appendItem(charRunCell.runs, new TagValue().setChar('\u845e', (char) twips), false);
						ArchiveCodec.appendItem(charRunCell.runs, new TagValue().setChar('\u840f', (char) twips), false);
					}
					if ((availableProps & 2) != 0) {
						pts = effectiveIndentation.resolveSpaceAfterPoints();
						twips = (char) (short) (int) (pts * 1440.0 < 0.0 ? pts * 1440.0 - 0.5 : pts * 1440.0 + 0.5);
						ArchiveCodec.appendItem(charRunCell.runs, new TagValue().setChar('\u845d', (char) twips), false);
						ArchiveCodec.appendItem(charRunCell.runs, new TagValue().setChar('\u840e', (char) twips), false);
					}
					if ((availableProps & 4) != 0) {
						resolved = effectiveIndentation.getSpaceBeforeResolved();
						twips = (char) (short) (int) (resolved * 1440.0 < 0.0 ? resolved * 1440.0 - 0.5 : resolved * 1440.0 + 0.5);
						ArchiveCodec.appendItem(charRunCell.runs, new TagValue().setChar('\ua413', (char) twips), false);
					}
					if ((availableProps & 8) != 0) {
						resolved = effectiveIndentation.getSpaceAfterResolved();
						twips = (char) (short) (int) (resolved * 1440.0 < 0.0 ? resolved * 1440.0 - 0.5 : resolved * 1440.0 + 0.5);
						ArchiveCodec.appendItem(charRunCell.runs, new TagValue().setChar('\ua414', (char) twips), false);
					}
				}

				ParaSpacing lineSpacing = paragraph.getEffectiveLineSpacing();
				if (lineSpacing != null) {
					PackedPosition packed = new PackedPosition();

					LayoutEnums.SpacingUnit mode = lineSpacing.getMode();
					switch (mode) {
						case _line_spacing_multiplier: {
							// The multiplier is scaled by 240 and truncated rather than rounded,
							// so 1.5 gives 360, stored as column with row 1.
							twips = (int) (lineSpacing.getResolvedValue() * 240.0);
							packed.row = (char) 1;
							packed.column = (char) twips;
							break;
						}
						case _line_spacing_exact:
						case _line_spacing_at_least: {
							pts = lineSpacing.getAmount();
							twips = (short) (int) (pts * 20.0 < 0.0 ? pts * 20.0 - 0.5 : pts * 20.0 + 0.5);
							packed.row = (char) 0;
							// Both modes round pts*20 (12 gives 240) and set row 0. At-least
							// spacing stores that value as is, while exact spacing stores 65536 -
							// twips, so 240 becomes 65296. Any other mode leaves packed as newly
							// constructed.
							packed.column = mode == LayoutEnums.SpacingUnit._line_spacing_at_least ? (char) twips : (char) (65536 - twips);
							break;
						}
					}

					twips = packed.pack();
					ArchiveCodec.appendItem(charRunCell.runs, new TagValue().setInt('\u6412', twips), false);
					if (packed != null) {
						packed.dispose();
					}
				}

				int paraAlignChar = 0;
				int tableAlignChar = 0;
				// The holder starts at left, so if fetchAlignment leaves it unchanged the
				// paragraph is tagged 0. Left, center, right and justified map to 0 through 3, and
				// both alignment tags get the same number.
				ParagraphEnums.ParagraphAlignmentHolder alignmentHolder = new ParagraphEnums.ParagraphAlignmentHolder(TextEnums.ParagraphAlignmentType._ta_left);
				paragraph.fetchAlignment(alignmentHolder);
				switch (alignmentHolder.get()) {
					case _ta_left:
						paraAlignChar = 0;
						tableAlignChar = 0;
						break;
					case _ta_center:
						paraAlignChar = 1;
						tableAlignChar = 1;
						break;
					case _ta_right:
						paraAlignChar = 2;
						tableAlignChar = 2;
						break;
					case _ta_justified:
						paraAlignChar = 3;
						tableAlignChar = 3;
						break;
				}
				ArchiveCodec.appendItem(charRunCell.runs, new TagValue().setByte('\u2403', (byte) paraAlignChar), false);
				ArchiveCodec.appendItem(charRunCell.runs, new TagValue().setByte('\u2461', (byte) tableAlignChar), false);
			}

			// This tag is added for every DataCell, even one without a paragraph.
			boolean isEnabled = dataCell.isEnabled();
			ArchiveCodec.appendItem(charRunCell.runs, new TagValue().setByte('\u2441', (byte) (isEnabled ? 1 : 0)), false);
		}

	}

	@Override
	public void onRunEnd(LayoutNode2 layoutNode, int lineEvent, int depth, int runIndex) {
		boolean closePara = false;
		CharRunEntry tagValue = null;
		int newPosition = position + (doubled ? 2 : 1);
		// A table row gets its own new entry spanning one step before its row properties are
		// written into it.
		if (layoutNode instanceof TableRow2) {
			tagValue = new CharRunEntry(position, newPosition);
			ArchiveCodec.appendItem(sink, tagValue, false);
			DocumentConverter.writeRowProps(tagValue, (TableRow2) layoutNode);
			position = newPosition;
		} else if (layoutNode instanceof SectionPage || layoutNode instanceof CellRecord3) {
			// When the last child is a DataCell, the open entry at the end of sink is stretched to
			// the new offset. Otherwise a fresh one-step entry is appended.
			if (layoutNode.getChildCount() > 0) {
				if (((Paragraph2) layoutNode.getLastChild()) instanceof DataCell) {
					tagValue = (CharRunEntry) ArchiveCodec.lastEntry(sink);
					tagValue.endOffset = newPosition;
				}
			}
			if (tagValue == null) {
				tagValue = new CharRunEntry(position, newPosition);
				ArchiveCodec.appendItem(sink, tagValue, false);
			}
			closePara = layoutNode instanceof CellRecord3;
			position = newPosition;
		} else if (layoutNode instanceof DataCell) {
			// A DataCell extends its entry only when depth < runIndex - 1, such as depth 0 with
			// runIndex 2. Otherwise nothing is written and position stays put.
			if (depth < runIndex - 1) {
				tagValue = (CharRunEntry) ArchiveCodec.lastEntry(sink);
				position = newPosition;
				tagValue.endOffset = newPosition;
				if (layoutNode.getOwner() instanceof CellRecord3) {
					closePara = true;
				}
			}
		}

		// Closing tags carry the value 1 and the node's depth count, plus a third tag when that
		// count exceeds 1.
		if (closePara) {
			int tagDepth = layoutNode.getDepthCount();
			ArchiveCodec.appendItem(tagValue.runs, new TagValue().setByte('\u2416', (byte) 1), false);
			ArchiveCodec.appendItem(tagValue.runs, new TagValue().setInt('\u6649', tagDepth), false);
			if (tagDepth > 1) {
				ArchiveCodec.appendItem(tagValue.runs, new TagValue().setByte('\u244b', (byte) 1), false);
			}
		}
	}

}
