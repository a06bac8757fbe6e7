/*
 * Reads an anchor that spans two cell markers. read copies the editAs attribute, then walks the
 * children and assigns each recognized one; xdr:to goes into this class's own to field. When
 * shallow is true, connector, graphic frame, group, picture and shape children are only wrapped
 * with their element constructor instead of being parsed with read. Markers, client data and
 * content parts are always parsed. dispose releases editAs and to.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class TwoCellAnchor extends AnchorBase {
	// Anchor spanning from one cell marker to another
	// editAs
	public MutableString editAs = null;
	// Declared but never assigned; parsed children go to the inherited fields
	public ClientData clientDataElement = null;
	public ContentPart contentPartElement = null;
	public Connector connectorShape = null;
	public CellMarker fromMarker = null;
	public GraphicFrame graphicFrameElement = null;
	public GroupShape2 groupShapeElement = null;
	public Picture pictureElement = null;
	public Shape shapeElement = null;
	// <xdr:to>
	public CellMarker to = null;

	public TwoCellAnchor(final Element element) {
		super(element);
		editAs = null;
		to = null;
	}

	public static TwoCellAnchor read(final Element element, final StyleHolder styles, final boolean shallow) {
		TwoCellAnchor result = new TwoCellAnchor(element);
		final CellHolder attribute = new CellHolder();
		element.readAttribute("editAs", attribute);
		// The holder is released only after detachAsText has produced the text kept in editAs.
		result.editAs = attribute.detachAsText();
		if (attribute != null)
			attribute.release();
		final NodeList children = element.getChildren();
		// Children are matched by exact qualified name, and other names are skipped; when a name
		// repeats, the later child's result is the one stored.
		for (int count = ArchiveCodec.countItems((ArrayValue) children), index = 0; index < count; index++) {
			final Element child = (Element) ArchiveCodec.itemAt2(children, index);
			if (((PathPattern) child).equalsName("xdr:clientData")) {
				result.clientData = ClientData.read(child, styles);
			} else if (((PathPattern) child).equalsName("xdr:contentPart")) {
				result.contentPart = ContentPart.read(child, styles);
			} else if (((PathPattern) child).equalsName("xdr:cxnSp")) {
				// new Connector(child) keeps the element without calling Connector.read, so the
				// child's content is not parsed here.
				if (shallow) {
					result.connector = new Connector(child);
				} else {
					result.connector = Connector.read(child, styles);
				}
			} else if (((PathPattern) child).equalsName("xdr:from")) {
				result.from = CellMarker.read(child, styles);
			} else if (((PathPattern) child).equalsName("xdr:graphicFrame")) {
				if (shallow) {
					result.graphicFrame = new GraphicFrame(child);
				} else {
					result.graphicFrame = GraphicFrame.read(child, styles);
				}
			} else if (((PathPattern) child).equalsName("xdr:grpSp")) {
				if (shallow) {
					result.groupShape = new GroupShape2(child);
				} else {
					result.groupShape = GroupShape2.read(child, styles);
				}
			} else if (((PathPattern) child).equalsName("xdr:pic")) {
				if (shallow) {
					result.picture = new Picture(child);
				} else {
					result.picture = Picture.read(child, styles);
				}
			} else if (((PathPattern) child).equalsName("xdr:sp")) {
				if (shallow) {
					result.shape = new Shape(child);
				} else {
					result.shape = Shape.read(child, styles);
				}
			} else if (((PathPattern) child).equalsName("xdr:to")) {
				result.to = CellMarker.read(child, styles);
			} else if (((PathPattern) child).equalsName("mc:AlternateContent")) {
				// Only the fallback branch of alternate content is read here
				final Element fallback = child.getChild("mc:Fallback", 0);
				// The Fallback element is handed to the inherited readChildren with the same
				// styles and shallow flag; when there is no Fallback, the AlternateContent adds
				// nothing.
				if (fallback != null)
					result.readChildren(fallback, styles, shallow);
			}
		}
		return result;
	}

	@Override
	public void dispose() {
		if (editAs != null) {
			editAs.release();
			editAs = null;
		}
		if (to != null) {
			to.release();
			to = null;
		}
	}
}
