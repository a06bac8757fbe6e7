package com.valroro.o2.document.chart;

import com.valroro.wordprocessor.ParagraphStyle;

import java.util.ArrayList;

public class RtfTableRow extends ParagraphStyle {
		public ArrayList<Integer> columnEdges = new ArrayList<>();
		public int gapWidth;
		public int leftOffset;
		public Integer rowHeight;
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
