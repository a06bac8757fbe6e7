package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The <xdr:clientData> child of a drawing anchor, the client data flags; its attributes and
 * children are kept for querying.
 */
class ClientData extends DrawingElement {

	public ClientData(Element element) {
		super(element);
	}

	public static ClientData read(Element element, StyleHolder styles) {
		ClientData result = new ClientData(element);
		result.parse(styles);
		return result;
	}
}
