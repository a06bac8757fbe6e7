/*
 * Reads a shape's style block. Each effectRef, fillRef, fontRef and lnRef child is handed to its
 * reference factory with the styles holder and stored in a matching field. A field left null means
 * that child was absent, and dispose releases the ones that were set.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class ShapeStyle2 extends DrawingElement {
	// Style references of a shape
	// <a:effectRef>
	public DefaultRecord effectReference = null;
	// <a:fillRef>
	public DefaultRecord fillReference = null;
	// <a:fontRef>
	public DefaultRecord fontReference = null;
	// <a:lnRef>
	public DefaultRecord lineReference = null;

	public ShapeStyle2(final Element element) {
		super(element);
		effectReference = null;
		fillReference = null;
		fontReference = null;
		lineReference = null;
	}

	public static ShapeStyle2 read(final Element element, final StyleHolder styles) {
		ShapeStyle2 result = new ShapeStyle2(element);
		final NodeList children = element.getChildren();
		// Matching is by exact qualified name; other children are ignored, and a repeated
		// reference replaces the earlier one.
		for (int count = ArchiveCodec.countItems((ArrayValue) children), index = 0; index < count; index++) {
			final Element child = (Element) ArchiveCodec.itemAt2(children, index);
			if (((PathPattern) child).equalsName("a:effectRef")) {
				result.effectReference = EffectReference.create(child, styles);
			} else if (((PathPattern) child).equalsName("a:fillRef")) {
				result.fillReference = FillReference.create(child, styles);
			} else if (((PathPattern) child).equalsName("a:fontRef")) {
				result.fontReference = FontReference.create(child, styles);
			} else if (((PathPattern) child).equalsName("a:lnRef")) {
				result.lineReference = LineReference.create(child, styles);
			}
		}
		return result;
	}

	@Override
	public void dispose() {
		// Each release is followed by nulling the field, so dispose can run on a partly read
		// style, or twice, without touching a released reference.
		if (effectReference != null) {
			effectReference.release();
			effectReference = null;
		}
		if (fillReference != null) {
			fillReference.release();
			fillReference = null;
		}
		if (fontReference != null) {
			fontReference.release();
			fontReference = null;
		}
		if (lineReference != null) {
			lineReference.release();
			lineReference = null;
		}
	}
}
