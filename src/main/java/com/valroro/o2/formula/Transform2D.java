/*
 * Reads a transform element. The flipH, flipV and rot attributes are kept as text, and the xdr:off
 * and xdr:ext children become offset and extent records. read takes the attributes first through
 * one reusable holder, then walks the children once. dispose releases all five fields and clears
 * them.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class Transform2D extends DrawingElement {
	// Position, size, rotation and flips of a shape
	// <xdr:off>
	public DefaultRecord offset = null;
	// <xdr:ext>
	public DefaultRecord extent = null;

	// rot
	public MutableString rotation = null;

	// flipH
	public MutableString flipHorizontal = null;

	// flipV
	public MutableString flipVertical = null;

	public Transform2D(final Element element) {
		super(element);
		flipHorizontal = null;
		flipVertical = null;
		rotation = null;
		extent = null;
		offset = null;
	}

	public static Transform2D read(final Element element, final StyleHolder styles) {
		Transform2D result = new Transform2D(element);
		final CellHolder attribute = new CellHolder();
		// Each readAttribute is followed at once by detachAsText, so every field gets its own text
		// before the shared holder is filled with the next attribute.
		element.readAttribute("flipH", attribute);
		result.flipHorizontal = attribute.detachAsText();
		element.readAttribute("flipV", attribute);
		result.flipVertical = attribute.detachAsText();
		element.readAttribute("rot", attribute);
		result.rotation = attribute.detachAsText();
		if (attribute != null)
			attribute.release();
		final NodeList children = element.getChildren();
		// Only xdr:off and xdr:ext are matched, with the xdr: prefix; other children are ignored,
		// and a repeated one replaces the earlier result.
		for (int count = ArchiveCodec.countItems((ArrayValue) children), index = 0; index < count; index++) {
			final Element child = (Element) ArchiveCodec.itemAt2(children, index);
			if (((PathPattern) child).equalsName("xdr:ext")) {
				result.extent = Extent.create(child, styles);
			} else if (((PathPattern) child).equalsName("xdr:off")) {
				result.offset = Offset2.create(child, styles);
			}
		}
		return result;
	}

	@Override
	public void dispose() {
		if (flipHorizontal != null) {
			flipHorizontal.release();
			flipHorizontal = null;
		}
		if (flipVertical != null) {
			flipVertical.release();
			flipVertical = null;
		}
		if (rotation != null) {
			rotation.release();
			rotation = null;
		}
		if (extent != null) {
			extent.release();
			extent = null;
		}
		if (offset != null) {
			offset.release();
			offset = null;
		}
	}
}
