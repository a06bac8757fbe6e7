/*
 * Lazily reads two non-visual properties of a shape element, the txBox flag and the placeholder
 * element, and resolves each one along a chain of parent instances. loadProps runs at most once
 * per instance, guarded by loaded, and both getters call it before reading the fields. For the
 * placeholder, this instance's own value wins and the parent is only a fallback. For the text box
 * flag the order is reversed: any defined parent value takes precedence.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;

class InheritedShapeProps extends BaseValue {
	public InheritedShapeProps parent = null;
	public Element element = null;
	public boolean loaded = false;
	public Element placeholder = null;
	public Constants.TriState textBoxFlag = Constants.TriState._invalid_bool;
	
	public InheritedShapeProps(Element elem) {
		parent = null;
		element = elem;
		loaded = false;
		placeholder = null;
		textBoxFlag = Constants.TriState._invalid_bool;
	}
	
	public InheritedShapeProps(Element elem, InheritedShapeProps parent) {
		this.parent = parent;
		element = elem;
		loaded = false;
		placeholder = null;
		textBoxFlag = Constants.TriState._invalid_bool;
	}
	
	public Element getPlaceholder() {
		loadProps();
		Element result = placeholder;
		if (result == null && parent != null)
			result = parent.getPlaceholder();
		return result;
	}
	
	public boolean isTextBox() {
		return (getTextBoxFlag() == Constants.TriState._true);
	}
	
	public Constants.TriState getTextBoxFlag() {
		loadProps();
		Constants.TriState flag = textBoxFlag;
		Constants.TriState value;
		if (parent != null) {
			// The parent overrides this instance: a parent flag of _true with an own flag of
			// _false yields _true, and the own flag is used only when the whole parent chain is
			// _invalid_bool.
			value = parent.getTextBoxFlag();
			if (value != Constants.TriState._invalid_bool)
				return value;
		}
		return flag;
	}
	
	public void loadProps() {
		if (loaded)
			return;
		if (element != null) {
			MutableString dir = element.getPrefix();
			Element nv;
			// Picture elements keep their non-visual properties under nvPicPr, and all other
			// elements under nvSpPr, both in the element's own prefix.
			if (((PathPattern)element).matchesPath(dir, "pic"))
				nv = element.getChild(dir, "nvPicPr", 0);
			else
				nv = element.getChild(dir, "nvSpPr", 0);
			if (nv != null) {
				Element cNvSpPr = nv.getChild(dir, "cNvSpPr", 0);
				if (cNvSpPr != null) {
					textBoxFlag = AttributeUtil.readTriState(cNvSpPr, "txBox");
				}
				Element nvPr = nv.getChild(dir, "nvPr", 0);
				if (nvPr != null) {
					placeholder = nvPr.getChild(dir, "ph", 0);
				}
			}
			if (dir != null)
				dir.free();
		}
		// Set even when element is null or has no non-visual block, so a failed search is not
		// repeated and the fields keep their defaults.
		loaded = true;
	}
	
	@Override
	public void release() {
		// Nothing to release
	}
};
