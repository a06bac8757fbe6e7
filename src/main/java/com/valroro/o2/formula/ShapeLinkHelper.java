package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

/**
 * Writes connector edits back into a PPTX connector element (p:cxnSp) when the shape has no binary
 * overlay.
 */
public class ShapeLinkHelper {

	/**
	 * The connector's preset geometry for type, and for a bent or curved connector the position of
	 * its middle segment (guide adj1, a fraction of the size). A type without a preset leaves the
	 * geometry as it is.
	 */
	public static void linkConnector(Element sp, TextEnums.ConnectorType type, double curvature) {
		Element props = sp.getChild("p:spPr", 0);
		Element geometry = props != null ? props.getChild("a:prstGeom", 0) : null;
		if (geometry == null)
			return;
		String preset;
		switch (type) {
		case _ct_straight:
		case _ct_connector_1:
			preset = "straightConnector1";
			break;
		case _ct_bent_2:
			preset = "bentConnector2";
			break;
		case _ct_bent_3:
		case _ct_elbow:
			preset = "bentConnector3";
			break;
		case _ct_bent_4:
			preset = "bentConnector4";
			break;
		case _ct_bent_5:
			preset = "bentConnector5";
			break;
		case _ct_curved_2:
			preset = "curvedConnector2";
			break;
		case _ct_curved_3:
		case _ct_curved:
			preset = "curvedConnector3";
			break;
		case _ct_curved_4:
			preset = "curvedConnector4";
			break;
		case _ct_curved_5:
			preset = "curvedConnector5";
			break;
		default:
			return;
		}
		geometry.setAttribute("prst", new MutableString(preset));
		if (!preset.startsWith("straight"))
			AttributeUtil.setGuideValue(sp, new MutableString("adj1"), curvature);
	}
}
