/*
 * Builds the anchor list of a drawing from an element's children. read walks them in order, turns
 * each absolute, one-cell or two-cell anchor into its typed object through that type's read, and
 * appends it to anchors. The styles and shallow arguments go unchanged to every anchor reader.
 * dispose releases the anchors, then the list, and nulls the field.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class AnchorContainer extends DrawingElement {
	// Anchors of a drawing part, in document order
	public NodeList anchors = null;

	public AnchorContainer(final Element element) {
		super(element);
		anchors = ArchiveCodec.getDefaultState();
	}

	/**
	 * Children with any other name are skipped, so the list holds only recognized anchors, in the
	 * order they appear.
	 */
	public static AnchorContainer read(final Element element, final StyleHolder styles, final boolean shallow) {
		AnchorContainer result = new AnchorContainer(element);
		final NodeList children = element.getChildren();
		for (int count = ArchiveCodec.countItems((ArrayValue) children), index = 0; index < count; index++) {
			final Element child = (Element) ArchiveCodec.itemAt2(children, index);
			if (((PathPattern) child).equalsName("xdr:absoluteAnchor")) {
				final AbsoluteAnchor absoluteAnchor = AbsoluteAnchor.read(child, styles, shallow);
				ArchiveCodec.appendItem(result.anchors, absoluteAnchor, false);
			} else if (((PathPattern) child).equalsName("xdr:oneCellAnchor")) {
				final OneCellAnchor oneCellAnchor = OneCellAnchor.read(child, styles, shallow);
				ArchiveCodec.appendItem(result.anchors, oneCellAnchor, false);
			} else if (((PathPattern) child).equalsName("xdr:twoCellAnchor")) {
				final TwoCellAnchor twoCellAnchor = TwoCellAnchor.read(child, styles, shallow);
				ArchiveCodec.appendItem(result.anchors, twoCellAnchor, false);
			} else if (((PathPattern) child).equalsName("mc:AlternateContent")) {
				// Only the first element of the first choice is read
				final Element choice = child.getChild("mc:Choice", 0);
				// Nothing is appended when there is no Choice, when the Choice is empty, or when
				// its first child has another name; the Fallback branch is not looked at here.
				if (choice != null) {
					final Element chosen = choice.getChildAt(0);
					if (chosen != null) {
						if (((PathPattern) chosen).equalsName("xdr:absoluteAnchor")) {
							final AbsoluteAnchor absoluteAnchor = AbsoluteAnchor.read(chosen, styles, shallow);
							ArchiveCodec.appendItem(result.anchors, absoluteAnchor, false);
						} else if (((PathPattern) chosen).equalsName("xdr:oneCellAnchor")) {
							final OneCellAnchor oneCellAnchor = OneCellAnchor.read(chosen, styles, shallow);
							ArchiveCodec.appendItem(result.anchors, oneCellAnchor, false);
						} else if (((PathPattern) chosen).equalsName("xdr:twoCellAnchor")) {
							final TwoCellAnchor twoCellAnchor = TwoCellAnchor.read(chosen, styles, shallow);
							ArchiveCodec.appendItem(result.anchors, twoCellAnchor, false);
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	public void dispose() {
		// Each held anchor is released before the list itself, while the list still exists.
		ArchiveCodec.releaseChildren(anchors);
		if (anchors != null) {
			anchors.release();
			anchors = null;
		}
	}
}
