/*
 * Groups a rectangle, paragraph properties, a range and a selection flag as plain public fields.
 */
package com.valroro.wordprocessor;

import com.valroro.iphone.BoundedRect;
import com.valroro.layout.Range;
import com.valroro.o2.formula.Paragraph3;

class SectionEntry
{
    public BoundedRect renderer;
    public Paragraph3 section;
    public Range layoutInfo;
    public boolean selected;
}
