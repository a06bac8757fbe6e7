package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * An anchor placed at a fixed position (pos) with a fixed size (ext), independent of the cells.
 */
class AbsoluteAnchor extends AnchorBase {
	public PointValues pos = null;
	public SizeValues ext = null;

	public AbsoluteAnchor(final Element element) {
		super(element);
	}

	/** With shallow set, the shape is created around its element without being read. */
	public static AbsoluteAnchor read(final Element element, final StyleHolder styles, final boolean shallow) {
		AbsoluteAnchor result = new AbsoluteAnchor(element);
		final NodeList children = element.getChildren();
		for (int count = ArchiveCodec.countItems((ArrayValue) children), index = 0; index < count; index++) {
			final Element child = (Element) ArchiveCodec.itemAt2(children, index);
			if (((PathPattern) child).equalsName("xdr:pos")) {
				result.pos = readPoint(child);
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
		if (pos != null) {
			pos.release();
			pos = null;
		}
		if (ext != null) {
			ext.release();
			ext = null;
		}
		super.release();
	}
}
