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

	/**
	 * Writes a shape's new text into its PPTX shape element (p:sp): the paragraphs of its
	 * p:txBody (made with an empty a:bodyPr and a:lstStyle when the shape has none) are replaced
	 * by one a:p per paragraph of text, with a:pPr lvl for an outline level above 0 and an a:r
	 * holding an a:t per run of text; a line separator becomes an a:br. Run formatting isn't
	 * written (the placeholder's and master's styles apply). part is the slide the shape is on.
	 */
	public static void linkTextParagraph(SlidePart part, Element sp, TextParagraph text) {
		if (sp == null || text == null)
			return;
		Element body = sp.getChild("p:txBody", 0);
		if (body == null) {
			body = sp.addChild("p:txBody", false);
			body.addChild("a:bodyPr", true);
			body.addChild("a:lstStyle", true);
		}
		while (body.removeChild("a:p") != -1) {
		}
		boolean any = false;
		for (int s = 0; s < text.getSectionCount(); s++) {
			SectionPage section = text.getSection(s);
			for (int p = 0; p < section.getChildCount(); p++) {
				LayoutNode2 paragraph = section.getChildAt(p);
				Element a = body.addChild("a:p", false);
				any = true;
				Paragraph3 props = paragraph instanceof DataCell ? ((DataCell) paragraph).getParaProps() : null;
				if (props != null && props.getOutlineLevel() > 0)
					a.addChild("a:pPr", true).setAttribute("lvl", props.getOutlineLevel());
				for (int r = 0; r < paragraph.getChildCount(); r++) {
					LayoutNode2 run = paragraph.getChildAt(r);
					MutableString runText = run instanceof TextRunBase ? ((TextRunBase) run).getText() : null;
					if (runText == null)
						continue;
					String[] lines = runText.toString().split("\u2028", -1);
					for (int l = 0; l < lines.length; l++) {
						if (l > 0)
							a.addChild("a:br", true);
						if (lines[l].length() > 0)
							a.addChild("a:r", false).addChild("a:t", false).setValue(new MutableString(lines[l]));
					}
				}
			}
		}
		if (!any)
			body.addChild("a:p", true);
	}
}
