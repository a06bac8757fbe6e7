package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * An anchor placed at one cell marker (from) with a fixed size (ext).
 */
class OneCellAnchor extends AnchorBase {
	public SizeValues ext = null;

	public OneCellAnchor(final Element element) {
		super(element);
	}

	/** With shallow set, the shape is created around its element without being read. */
	public static OneCellAnchor read(final Element element, final StyleHolder styles, final boolean shallow) {
		OneCellAnchor result = new OneCellAnchor(element);
		final NodeList children = element.getChildren();
		for (int count = ArchiveCodec.countItems((ArrayValue) children), index = 0; index < count; index++) {
			final Element child = (Element) ArchiveCodec.itemAt2(children, index);
			if (((PathPattern) child).equalsName("xdr:from")) {
				result.from = CellMarker.read(child, styles);
			} else if (((PathPattern) child).equalsName("xdr:ext")) {
				result.ext = readSize(child);
			} else {
				result.readCommonChild(child, styles, shallow);
			}
		}
		return result;
	}

	@Override
	public void release() {
		if (ext != null) {
			ext.release();
			ext = null;
		}
		super.release();
	}
}
