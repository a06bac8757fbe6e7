/*
 * Holds paragraph settings as strings and mirrors them into child elements of parent: indents as
 * attributes of one shared w:ind child, the style as a pStyle child. Each setter releases the old
 * string, stores a copy, calls onBeforeSet before touching the XML, and on null removes its
 * attribute, dropping w:ind once it has no attributes left. Names come from getValue, except in
 * the hanging and first-line setters, which use fixed w: names.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.BoolHolder;
import com.valroro.text.MutableString;

public class ParagraphProperties extends BidiProperty {

	public NodeAdapter owner = null;
	/**
	 * Shared by all four indent setters; added at position 0 of parent by whichever first needs
	 * it, and cleared when its last attribute goes.
	 */
	public Element indNode = null;
	public MutableString hangingIndent = null;
	public MutableString firstLineIndent = null;
	public MutableString leftIndent = null;
	public MutableString rightIndent = null;
	public Element styleNode = null;
	public MutableString styleId = null;
	public NumberingDefinition2 numbering = null;

	public ParagraphProperties(NodeAdapter owner) {
		this.owner = owner;
		indNode = null;
		hangingIndent = null;
		firstLineIndent = null;
		leftIndent = null;
		rightIndent = null;
		styleNode = null;
		styleId = null;
		numbering = null;
	}

	@Override
	public void release() {
		if (hangingIndent != null) {
			hangingIndent.release();
			hangingIndent = null;
		}
		if (firstLineIndent != null) {
			firstLineIndent.release();
			firstLineIndent = null;
		}
		if (leftIndent != null) {
			leftIndent.release();
			leftIndent = null;
		}
		if (rightIndent != null) {
			rightIndent.release();
			rightIndent = null;
		}
		if (styleId != null) {
			styleId.release();
			styleId = null;
		}
	}

	public MutableString getHangingIndent() {
		return hangingIndent;
	}

	public void setHangingIndent(MutableString hangingIndent) {
		if (this.hangingIndent != null) {
			this.hangingIndent.release();
			this.hangingIndent = null;
		}
		// Stores copy() of the argument, not the argument itself.
		this.hangingIndent = (hangingIndent == null ? null : hangingIndent.copy());
		if (hangingIndent != null) {
			onBeforeSet();
			if (indNode == null) {
				indNode = parent.addChild("w:ind",
						false, 0);
			}
			indNode.setAttribute("w:hanging", hangingIndent);
		} else if (indNode != null) {
			indNode.removeAttribute("w:hanging");
			// e.g. removing w:hanging from a w:ind that also has w:left keeps the element; from
			// one with only w:hanging, w:ind is removed.
			if (indNode.getAttributeCount() == 0) {
				parent.removeChild(indNode);
				indNode = null;
			}
		}
	}

	public MutableString getFirstLineIndent() {
		return firstLineIndent;
	}

	public void setFirstLineIndent(MutableString firstLineIndent) {
		if (this.firstLineIndent != null) {
			this.firstLineIndent.release();
			this.firstLineIndent = null;
		}
		this.firstLineIndent = (firstLineIndent == null ? null : firstLineIndent.copy());
		if (firstLineIndent != null) {
			onBeforeSet();
			if (indNode == null) {
				indNode = parent.addChild("w:ind",
						false, 0);
			}
			indNode.setAttribute("w:firstLine", firstLineIndent);
		} else if (indNode != null) {
			indNode.removeAttribute("w:firstLine");
			if (indNode.getAttributeCount() == 0) {
				parent.removeChild(indNode);
				indNode = null;
			}
		}
	}

	public MutableString getLeftIndent() {
		return leftIndent;
	}

	public void setLeftIndent(MutableString leftIndent) {
		if (this.leftIndent != null) {
			this.leftIndent.release();
			this.leftIndent = null;
		}
		this.leftIndent = (leftIndent == null ? null : leftIndent.copy());
		MutableString prefix = getValue();
		if (leftIndent != null) {
			onBeforeSet();
			if (indNode == null) {
				indNode = parent.addChild(prefix, "ind",
						false, 0);
			}
			indNode.setAttribute(prefix, "left", leftIndent);
		} else if (indNode != null) {
			indNode.removeAttribute2(prefix, "left");
			if (indNode.getAttributeCount() == 0) {
				parent.removeChild(indNode);
				indNode = null;
			}
		}
	}

	public MutableString getRightIndent() {
		return rightIndent;
	}

	public void setRightIndent(MutableString rightIndent) {
		if (this.rightIndent != null) {
			this.rightIndent.release();
			this.rightIndent = null;
		}
		this.rightIndent = (rightIndent == null ? null : rightIndent.copy());
		MutableString prefix = getValue();
		if (rightIndent != null) {
			onBeforeSet();
			if (indNode == null) {
				indNode = parent.addChild(prefix, "ind",
						false, 0);
			}
			indNode.setAttribute(prefix, "right", rightIndent);
		} else if (indNode != null) {
			indNode.removeAttribute2(prefix, "right");
			if (indNode.getAttributeCount() == 0) {
				parent.removeChild(indNode);
				indNode = null;
			}
		}
	}

	/**
	 * Parses the stored left indent as an int and narrows it to short, so values outside
	 * -32768..32767 wrap; e.g. 720 gives 720. bHasIndent, when given, says whether a value was
	 * stored; 0 is returned when none was.
	 */
	public short getLeftIndentTwips(BoolHolder bHasIndent) {
		short nIndent;

		nIndent = 0;
		if (bHasIndent != null) {
			bHasIndent.set(false);
		}
		MutableString strIndent;
		strIndent = getLeftIndent();
		if (strIndent != null) {
			nIndent = ((short) strIndent.toInt());
			if (bHasIndent != null) {
				bHasIndent.set(true);
			}
		}
		return nIndent;
	}

	/**
	 * Same as getLeftIndentTwips, for the right indent.
	 */
	public short getRightIndentTwips(BoolHolder bHasIndent) {
		short nIndent;

		nIndent = 0;
		if (bHasIndent != null) {
			bHasIndent.set(false);
		}
		MutableString strIndent;
		strIndent = getRightIndent();
		if (strIndent != null) {
			nIndent = ((short) strIndent.toInt());
			if (bHasIndent != null) {
				bHasIndent.set(true);
			}
		}
		return nIndent;
	}

	@Override
	public MutableString getValue() {
		MutableString value = new MutableString("w");
		return (owner != null ? owner.getLabel() : value);
	}

	public void setStyleNode(Element styleNode) {
		this.styleNode = styleNode;
	}

	/**
	 * The style id is also kept through setStyleId, and getStyleId returns it. An
	 * existing pStyle element is reused.
	 */
	public void setStyle(MutableString styleId) {
		setStyleId(styleId);
		MutableString prefix = getValue();
		onBeforeSet();
		if (styleId != null) {
			if (styleNode == null) {
				styleNode = parent.getOrAddChild(prefix,
						"pStyle",
						false);
			}
			styleNode.setAttribute(prefix, "val", styleId);
		} else if (styleNode != null) {
			// Removal goes by name under parent, not through styleNode.
			parent.removeChild(prefix, "pStyle");
			styleNode = null;
		}
	}

	public MutableString getStyleId() {
		return styleId;
	}

	/**
	 * The identity check matters: when value is the stored string itself, releasing it first would
	 * release the source before copy().
	 */
	public void setStyleId(MutableString value) {
		if (value != styleId) {
			if (styleId != null) {
				styleId.release();
				styleId = null;
			}
			styleId = ((value != null ? value.copy() : null));
		}
	}

	public void setOwner(NodeAdapter owner) {
		this.owner = owner;
	}

	public NodeAdapter getOwner() {
		return owner;
	}

	public void setIndNode(Element indNode) {
		this.indNode = indNode;
	}


}
