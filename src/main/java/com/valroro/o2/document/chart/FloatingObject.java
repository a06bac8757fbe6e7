package com.valroro.o2.document.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * An RTF shape ("\shp") holding a picture: its twip rectangle, wrapping, z-order and id, the
 * anchor flags (\shpbx..., \shpby...) and the "\sp" properties. Of those, posh/posv give the
 * alignment codes, posrelh/posrelv the relation codes and dxWrapDistLeft the wrap distance.
 */
class FloatingObject {

	FloatRect picture = null;
	int left = 0;
	int top = 0;
	int right = 0;
	int bottom = 0;
	int wrapType = 0;
	int wrapSide = 0;
	int zOrder = 0;
	int shapeId = 0;
	int distance = 0;
	boolean alignEnabled = false;
	boolean alignSet = false;
	int hAlign = 0;
	int vAlign = 0;
	boolean hRelEnabled = false;
	int hRelType = -1;
	boolean hRelMargin = false;
	boolean hRelColumn = false;
	boolean hRelLeftMargin = false;
	boolean vRelEnabled = false;
	int vRelType = -1;
	boolean vRelPage = false;
	boolean vRelParagraph = false;
	boolean vRelTopMargin = false;
	final List<ShapeProperty> properties = new ArrayList<>();

	private static int intValue(String value, int fallback) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	void addProperty(ShapeProperty property) {
		properties.add(property);
		switch (property.name) {
		case "posh":
			hAlign = intValue(property.value, 0);
			alignEnabled = true;
			break;
		case "posv":
			vAlign = intValue(property.value, 0);
			alignSet = true;
			break;
		case "posrelh":
			hRelType = intValue(property.value, -1);
			break;
		case "posrelv":
			vRelType = intValue(property.value, -1);
			break;
		case "dxWrapDistLeft":
			distance = intValue(property.value, 0);
			break;
		}
	}

	void reset() {
		picture = null;
		left = top = right = bottom = 0;
		wrapType = wrapSide = zOrder = shapeId = distance = 0;
		alignEnabled = alignSet = false;
		hAlign = vAlign = 0;
		hRelEnabled = vRelEnabled = false;
		hRelType = vRelType = -1;
		hRelMargin = hRelColumn = hRelLeftMargin = false;
		vRelPage = vRelParagraph = vRelTopMargin = false;
		properties.clear();
	}
}
