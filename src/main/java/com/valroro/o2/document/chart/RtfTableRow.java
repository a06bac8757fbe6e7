package com.valroro.o2.document.chart;

import com.valroro.o2.formula.CellBorders;
import com.valroro.wordprocessor.ParagraphStyle;
import com.valroro.wordprocessor.ViewState;

import java.util.ArrayList;

public class RtfTableRow extends ParagraphStyle {
		public ArrayList<Integer> columnEdges = new ArrayList<>();
		public int gapWidth;
		public int leftOffset;
		public Integer rowHeight;
		/** The first headerRowCount rows are header rows, the last footerRowCount footer rows. */
		public int headerRowCount;
		public int footerRowCount;
		/** Body rows alternate between bodyStyle and alternateStyle when set. */
		public boolean alternateRows;
		public CellBorders headerStyle;
		public CellBorders footerStyle;
		public CellBorders bodyStyle;
		public CellBorders alternateStyle;
		/** The first leadingPoints cells of a body row get pointFill. */
		public int leadingPoints;
		public CellBorders pointFill;
		public ViewState headerPointFormat;
		public ViewState footerPointFormat;
		public ViewState bodyPointFormat;
		public int getTotalWidth () {
			return this.spaceAfter + this.firstLineIndent;
		}
		public void addColumn (int edge) {
			spaceAfter += 1;
			columnEdges.add(edge);
		}
		public int getCount () {
			return columnEdges.size();
		}
	}
