/*
 * Reads a text body. The body properties and list style children each fill one field, and every
 * paragraph child is parsed and appended to a list in document order. dispose releases the two
 * single fields, then each paragraph, then the list.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class TextBody4 extends DrawingElement {
	// Text body of the enclosing shape
	// <a:bodyPr>
	public DefaultRecord bodyProperties = null;
	// <a:lstStyle>
	public DefaultRecord listStyle = null;
	// <a:p>
	public NodeList paragraphs = null;

	public TextBody4(final Element element) {
		super(element);
		bodyProperties = null;
		listStyle = null;
		// Only paragraphs gets a container at construction, because read appends to it rather than
		// assigning it.
		paragraphs = ArchiveCodec.getDefaultState();
	}

	public static TextBody4 read(final Element element, final StyleHolder styles) {
		TextBody4 result = new TextBody4(element);
		final NodeList children = element.getChildren();
		// Any other child is skipped; a second bodyPr or lstStyle replaces the first, while every
		// a:p adds an entry.
		for (int count = ArchiveCodec.countItems((ArrayValue) children), index = 0; index < count; index++) {
			final Element child = (Element) ArchiveCodec.itemAt2(children, index);
			if (((PathPattern) child).equalsName("a:bodyPr")) {
				result.bodyProperties = BodyProperties.parse(child, styles);
			} else if (((PathPattern) child).equalsName("a:lstStyle")) {
				result.listStyle = Geometry2.parse(child, styles);
			} else if (((PathPattern) child).equalsName("a:p")) {
				final Paragraph4 paragraph = Paragraph4.parse(child, styles);
				ArchiveCodec.appendItem(result.paragraphs, paragraph, false);
			}
		}
		return result;
	}

	@Override
	public void dispose() {
		if (bodyProperties != null) {
			bodyProperties.release();
			bodyProperties = null;
		}
		if (listStyle != null) {
			listStyle.release();
			listStyle = null;
		}
		ArchiveCodec.releaseChildren(paragraphs);
		if (paragraphs != null) {
			paragraphs.release();
			paragraphs = null;
		}
	}
}
