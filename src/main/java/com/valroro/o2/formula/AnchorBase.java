package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * Base of the drawing anchors: the from marker, client data, content part and the one shape the
 * anchor places, each null until read.
 */
class AnchorBase extends DrawingElement {
	public CellMarker from = null;
	public ClientData clientData = null;
	public ContentPart contentPart = null;
	public Connector connector = null;
	public GraphicFrame graphicFrame = null;
	public GroupShape2 groupShape = null;
	public Picture picture = null;
	public Shape shape = null;

	public AnchorBase(final Element element) {
		super(element);
	}

	/**
	 * Reads the shape children of parent. With shallow set, each shape is created around its element
	 * without being read. Other children are skipped.
	 */
	public void readChildren(final Element parent, final StyleHolder styles, final boolean shallow) {
		final NodeList children = parent.getChildren();
		for (int count = ArchiveCodec.countItems((ArrayValue) children), index = 0; index < count; index++) {
			readShape((Element) ArchiveCodec.itemAt2(children, index), styles, shallow);
		}
	}

	/** Reads child into its shape field when it is one of the five shape kinds; false otherwise. */
	protected boolean readShape(final Element child, final StyleHolder styles, final boolean shallow) {
		if (((PathPattern) child).equalsName("xdr:cxnSp")) {
			connector = shallow ? new Connector(child) : Connector.read(child, styles);
		} else if (((PathPattern) child).equalsName("xdr:graphicFrame")) {
			graphicFrame = shallow ? new GraphicFrame(child) : GraphicFrame.read(child, styles);
		} else if (((PathPattern) child).equalsName("xdr:grpSp")) {
			groupShape = shallow ? new GroupShape2(child) : GroupShape2.read(child, styles);
		} else if (((PathPattern) child).equalsName("xdr:pic")) {
			picture = shallow ? new Picture(child) : Picture.read(child, styles);
		} else if (((PathPattern) child).equalsName("xdr:sp")) {
			shape = shallow ? new Shape(child) : Shape.read(child, styles);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Reads the children every anchor kind shares: client data, content part, the shape, and the
	 * fallback branch of alternate content. False for any other child.
	 */
	protected boolean readCommonChild(final Element child, final StyleHolder styles, final boolean shallow) {
		if (((PathPattern) child).equalsName("xdr:clientData")) {
			clientData = ClientData.read(child, styles);
		} else if (((PathPattern) child).equalsName("xdr:contentPart")) {
			contentPart = ContentPart.read(child, styles);
		} else if (((PathPattern) child).equalsName("mc:AlternateContent")) {
			final Element fallback = child.getChild("mc:Fallback", 0);
			if (fallback != null)
				readChildren(fallback, styles, shallow);
		} else {
			return readShape(child, styles, shallow);
		}
		return true;
	}

	/** An xdr:pos child as a point: its x and y. */
	protected static PointValues readPoint(final Element element) {
		PointValues point = new PointValues();
		point.x = element.getAttributeValue("x");
		point.y = element.getAttributeValue("y");
		point.context = element;
		return point;
	}

	/** An xdr:ext child as a size: its cx and cy. */
	protected static SizeValues readSize(final Element element) {
		SizeValues size = new SizeValues();
		size.width = element.getAttributeValue("cx");
		size.height = element.getAttributeValue("cy");
		size.context = element;
		return size;
	}

	@Override
	public void release() {
		if (from != null) { from.release(); from = null; }
		if (clientData != null) { clientData.release(); clientData = null; }
		if (contentPart != null) { contentPart.release(); contentPart = null; }
		if (connector != null) { connector.release(); connector = null; }
		if (graphicFrame != null) { graphicFrame.release(); graphicFrame = null; }
		if (groupShape != null) { groupShape.release(); groupShape = null; }
		if (picture != null) { picture.release(); picture = null; }
		if (shape != null) { shape.release(); shape = null; }
		super.release();
	}
}
