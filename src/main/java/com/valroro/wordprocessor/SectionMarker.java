package com.valroro.wordprocessor;

import android.graphics.Bitmap;

import com.valroro.o2.formula.LayoutNode2;
import com.valroro.o2.formula.PictureShape;

public class SectionMarker
{
	public final PictureShape node;				// The marker to render in the section
	public final PageLayout   section;			// The active section
	public boolean         startsSection;	// The marker is in the section header
	public boolean        endsSection;		// The marker is in the section footer
	public Bitmap image;

	public SectionMarker(PictureShape node, PageLayout section)
	{
		this.node = node;
		this.section = section;
		// A container matching the header's sets startsSection; otherwise one matching the
		// footer's sets endsSection. Body content sets neither, and both are never set together
		// here.
		LayoutNode2 container = this.node.getContainer();

		// Is this in the header?
		if (this.section.header != null && container == this.section.header.content)
		{
			startsSection = true;
		}
		// Is this in the footer?
		else if (this.section.footer != null && container == this.section.footer.content)
		{
			endsSection = true;
		}
	}
}
