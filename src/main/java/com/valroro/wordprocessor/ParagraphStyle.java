/*
 * Holds mutable paragraph formatting in public fields; copyFrom overwrites every field with
 * another style's values.
 */
package com.valroro.wordprocessor;

import com.valroro.o2.formula.CellBorders;
import com.valroro.text.BaseValue;

public class ParagraphStyle extends BaseValue {
	public int leftIndent = 0;
	public int rightIndent = 0;
	public int firstLineIndent = 0;
	public int spaceBefore = 0;
	public int spaceAfter = 0;
	public boolean keepTogether = false;
	public int alignmentMode = 1;
	public CellBorders fontA, fontB, fontC, fontD, fontE;
	public int color = 0xFFFFFF;
	/**
	 * copyFrom never replaces these three objects; it calls copyFrom on them, so each style keeps
	 * its own instances.
	 */
	public ViewState borders = new ViewState();
	public ViewState tabStops = new ViewState();
	public ViewState shading = new ViewState();
	public int headerRowColour = 0;
	public int headerColumnColour = 0;
	public int footerRowColour = 0;

	public ParagraphStyle() {

	}

	public void copyFrom(ParagraphStyle other) {
		this.leftIndent = other.leftIndent;
		this.rightIndent = other.rightIndent;
		this.firstLineIndent = other.firstLineIndent;
		this.spaceBefore = other.spaceBefore;
		this.spaceAfter = other.spaceAfter;
		this.keepTogether = other.keepTogether;
		this.alignmentMode = other.alignmentMode;
		// The five CellBorders references are shared with other after copying, not duplicated.
		this.fontA = other.fontA;
		this.fontB = other.fontB;
		this.fontC = other.fontC;
		this.fontD = other.fontD;
		this.fontE = other.fontE;
		this.color = other.color;
		this.borders.copyFrom(other.borders);
		this.tabStops.copyFrom(other.tabStops);
		this.shading.copyFrom(other.shading);
		this.headerRowColour = other.headerRowColour;
		this.headerColumnColour = other.headerColumnColour;
		this.footerRowColour = other.footerRowColour;
	}
};
