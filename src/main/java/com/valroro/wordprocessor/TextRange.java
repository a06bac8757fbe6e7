/*
 * Holds a selection as one SelectionPair per CellRecord3 key, plus a start Schedule and a level.
 * copyFrom and copy build a separate map from another range, and getStartPosition and
 * getEndPosition each reduce the pairs to a single cursor.
 */
package com.valroro.wordprocessor;

import com.valroro.o2.formula.CellRecord3;
import com.valroro.o2.formula.Schedule;
import com.valroro.o2.formula.TextCursor;

import java.util.HashMap;
import java.util.Map;

public class TextRange {

	Schedule startPosition = null;
	int level = 0;
	HashMap<CellRecord3, SelectionPair> runs;

	public TextRange() {
		runs = new HashMap<CellRecord3, SelectionPair>();
	}

	void clear() {
		startPosition = null;
		level = 0;
		runs.clear();
	}

	/**
	 * Applies the given style to the {@link SelectionPair} of every
	 * {@link CellRecord3}
	 * 
	 * @param style
	 */
	void applyAll(int style) {
		for (Map.Entry<CellRecord3, SelectionPair> entry : runs.entrySet()) {
			SelectionPair pair = entry.getValue();
			pair.applyStyle(style);
		}

	}

	void copyFrom(TextRange source) {
		clear();
		// startPosition is shared by reference, while each pair is rebuilt by merging into a new
		// SelectionPair, so the two maps stay separate.
		startPosition = source.startPosition;
		level = source.level;
		for (Map.Entry<CellRecord3, SelectionPair> entry : source.runs
				.entrySet()) {
			SelectionPair pair = new SelectionPair();
			pair.merge(entry.getValue());
			runs.put(entry.getKey(), pair);
		}
	}

	TextRange copy() {
		TextRange result = new TextRange();
		result.copyFrom(this);
		return result;
	}

	TextCursor getStartPosition() {
		TextCursor mCursor = null;
		// With no runs the result is null. The current candidate is kept while its distanceTo the
		// next primary cursor is zero or more; HashMap order is unspecified, so the visiting order
		// is not fixed.
		for (Map.Entry<CellRecord3, SelectionPair> entry : runs.entrySet()) {
			SelectionPair pair = entry.getValue();
			TextCursor tmpCursor = pair.getPrimaryPosition();
			if (mCursor == null) {
				mCursor = tmpCursor;
			} else {
				mCursor = mCursor.distanceTo(tmpCursor) >= 0 ? mCursor : tmpCursor;
			}
		}

		return mCursor;
	}

	TextCursor getEndPosition() {
		TextCursor mCursor = null;
		for (Map.Entry<CellRecord3, SelectionPair> entry : runs.entrySet()) {
			SelectionPair pair = entry.getValue();
			TextCursor tmpCursor = pair.getSecondaryPosition();

			if (mCursor == null) {
				mCursor = tmpCursor;
			} else {
				// Mirrors getStartPosition over secondary cursors: the candidate stays while
				// distanceTo is zero or less.
				mCursor = mCursor.distanceTo(tmpCursor) <= 0 ? mCursor : tmpCursor;
			}
		}

		return mCursor;
	}

}
