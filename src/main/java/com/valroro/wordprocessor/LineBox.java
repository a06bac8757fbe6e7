/*
 * Collects the runs of one line as FrameHolder objects keyed by CellRecord3, in order, and works
 * out the line width from its TableRow2 style. Fill formatting is applied to and tested on the
 * runs' records through FillPatternUtils.
 */
package com.valroro.wordprocessor;

import com.valroro.iphone.BoundedRect;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.o2.formula.CellBorders;
import com.valroro.o2.formula.CellRecord3;
import com.valroro.o2.formula.TableRow2;
import com.valroro.utils.FillPatternUtils;

import java.util.ArrayList;

/**
 * A single line of layout, holding the runs of text or images to be drawn.
 */
public class LineBox {
	public TableRow2 lineStyle;
	public float width;
	public ArrayList<FrameHolder> runs = new ArrayList<FrameHolder>();

	public float layoutWidth(float requiredWidth) {

		// lineStyle must be set. With repeat header on, the preferred width is converted from
		// inches to a width w. Keep-together forces w; otherwise the larger value wins. With w at
		// 144, a request of 100 yields 144 and one of 200 yields 200, or 144 under keep-together.
		if (lineStyle.isRepeatHeader()) {
			float w = GraphicsUtils.inchesToPointsF((float) lineStyle.getPreferredWidth());
			if (lineStyle.isKeepTogether()) requiredWidth = w;
			else requiredWidth = GraphicsUtils.maxFloat(requiredWidth, w);
		}

		width = requiredWidth;

		return requiredWidth;
	}

	public FrameHolder addRun(CellRecord3 rectHolder) {
		FrameHolder run = new FrameHolder();
		run.key = rectHolder;
		runs.add(run);
		return run;
	}

	public FrameHolder insertRun(CellRecord3 rectHolder, int index) {
		FrameHolder run = new FrameHolder();
		run.key = rectHolder;

		int c = runs.size();

		ArrayList<FrameHolder> newRuns = new ArrayList<FrameHolder>();
		int i;
		// An index past the end appends, and zero or less puts the run first. The list is replaced
		// by a new one, so a list obtained earlier from getRuns no longer follows this line.
		for (i = 0; i < c && i < index; i++) {
			newRuns.add(runs.get(i));
		}
		newRuns.add(run);
		for (; i < c; i++) {
			newRuns.add(runs.get(i));
		}
		runs = newRuns;

		return run;
	}

	public FrameHolder addRunWithFrame(CellRecord3 rectHolder, BoundedRect frame) {
		FrameHolder run = new FrameHolder(rectHolder, frame);
		runs.add(run);
		return run;
	}

	/**
	 * Applies the given format to every run of this line.
	 */
	public void applyFormat(CellBorders format) {
		int c = runs.size();
		for (int i = 0; i < c; i++) {
			FrameHolder run = runs.get(i);
			FillPatternUtils.applyFill(run.key, format);
		}
	}

	public boolean containsField() {
		int c = runs.size();
		boolean ret = false;
		for (int i = 0; i < c; i++) {
			FrameHolder run = runs.get(i);
			// Stops at the first run whose borders have a fill; an empty line gives false.
			if (FillPatternUtils.hasFill(run.key.getCellBorders())) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	public CellBorders getLastFormat() {
		// Throws IndexOutOfBoundsException on an empty line.
		CellRecord3 last = runs.get(runs.size() - 1).key;
		return last.getCellBorders();
	}

	public void clear() {
	}

	public LineBox() {
	}

	public ArrayList<FrameHolder> getRuns() {
		return runs;
	}
}
