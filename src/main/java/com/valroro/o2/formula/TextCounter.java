/*
 * Counts characters while a SelectionFilter walks a text layout. onLineStart adds the length of
 * each text run, or the span of any other element, and onRunEnd adds separator characters as
 * containers close. hasWideChar records whether any run holds a character above 255.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.MutableString;

class TextCounter extends SelectionFilter {

	public boolean hasWideChar = false;
	public int count = 0;
	/**
	 * When true, each separator counted for table rows, data cells, section pages and document
	 * editors counts twice.
	 */
	public boolean countSpacing = false;

	public TextCounter() {
		super();
		hasWideChar = false;
		count = 0;
		countSpacing = false;
	}

	@Override
	public void onLineStart(ShapeContainer2 element, int position) {
		if (element instanceof TextRun2) {
			MutableString s = ((TextRun2) element).getText();
			int length = ArchiveCodec.lengthOf2(s);
			if (length > 0) {
				// The scan stops at the first wide character, but count still gets the run's full
				// length.
				for (int i = 0; i < length; i++) {
					if (ArchiveCodec.charAt2(s, i) > 255) {
						hasWideChar = true;
						break;
					}
				}
				count += length;
			}
		} else {
			count += element.getSpan();
		}
	}

	@Override
	public void onRunEnd(LayoutNode2 container, int level, int position, int total) {
		if (container instanceof TableRow2) {
			count++;
			if (countSpacing) {
				count++;
			}
		} else if (container instanceof CellRecord3) {
			count++;
		} else if (container instanceof DataCell) {
			// Only items before the last add a separator: with total 3 and countSpacing set,
			// positions 0 and 1 add 2 each and position 2 adds nothing, 4 in all.
			if (position < (total - 1)) {
				count++;
				if (countSpacing) {
					count++;
				}
			}
		} else if (container instanceof SectionPage) {
			if (position < (total - 1)) {
				count++;
				if (countSpacing) {
					count++;
				}
			}
		}

		else if (container instanceof DocumentEditor3) {
			count++;
			if (countSpacing) {
				count++;
			}
		}
	}
}
