/*
 * Retains a theme part and reads the Latin typefaces of its major and minor fonts from
 * themeElements/fontScheme. loadFaces must run before the getters return anything but null.
 * release frees the theme and both typeface strings.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.datetime.Element;
import com.valroro.datetime.XmlDeclaration;

class ThemeFonts extends BaseValue {
	public XmlDeclaration theme = null;
	public MutableString minorFace = null;
	public MutableString majorFace = null;

	public ThemeFonts(XmlDeclaration theme) {
		this.theme = (theme != null) ? ((XmlDeclaration)theme.retain()) : null;
		minorFace = null;
		majorFace = null;
	}

	public void loadFaces() {
		// Needs a non-null theme, and every lookup uses the prefix of the theme's root element.
		Element elem = theme.getStandaloneAttrs();
		MutableString ns = elem.getPrefix();
		Element fontScheme, major, minor;
		// Each typeface stays null if any element on its path is missing; elem is reused as the
		// cursor down each path.
		if ((elem = elem.getChild(ns, "themeElements", 0)) != null 
			&& (fontScheme = elem.getChild(ns, "fontScheme", 0)) != null) {
				if ((major = fontScheme.getChild(ns, "majorFont", 0)) != null 
					&& (elem = major.getChild(ns, "latin", 0)) != null)
						majorFace = elem.getAttributeValue("typeface");
				if ((minor = fontScheme.getChild(ns, "minorFont", 0)) != null 
					&& (elem = minor.getChild(ns, "latin", 0)) != null)
						minorFace = elem.getAttributeValue("typeface");
		}
		if (ns != null)
			ns.free();
	}

	/**
	 * Returns the held string without retaining it; it stays valid only until release.
	 */
	public MutableString getMajorFace() {
		return majorFace;
	}

	public MutableString getMinorFace() {
		return minorFace;
	}

	@Override
	public void release() {
		if (theme != null) {
			theme.free();
			theme = null;
		}
		if (minorFace != null) {
			minorFace.free();
			minorFace = null;
		}
		if (majorFace != null) {
			majorFace.free();
			majorFace = null;
		}
	}
};
