package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.datetime.XmlDeclaration;

/**
 * Base layout whose hooks return fixed defaults or do nothing, so subclasses override only what
 * they need. It supplies default text insets, the top anchor and the column count read through a
 * TextStyleChain. It resolves blip relationship ids through one of three sources: the part in
 * partMap, a cached relationships object, or the relationships part of owner. Relationship objects
 * are reference counted, and each getter hands the caller a retained reference to free.
 */
class ShapeLayout extends BaseValue {
	/**
	 * Part name used to find relationships when no cache and no partMap are set; null or empty
	 * turns that lookup off. getTypefaceName splits it at its last '/'.
	 */
	public MutableString owner = null;
	/**
	 * Owned retained reference to parsed relationships; only setTextBody replaces it, and release
	 * frees it.
	 */
	public ColorScheme2 cachedTextBody = null;
	/**
	 * The part whose relationships resolve blip ids while a nested part is walked (a diagram's
	 * drawing part); null otherwise. Set and released by the walk's caller.
	 */
	public MutableString partMap = null;

	public ShapeLayout() {
		owner = null;
		cachedTextBody = null;
	}
	
	public double defaultWeight(Element element, InheritedShapeProps props) {
		return 1;
	}
	
	public double defaultOffset(Element element, InheritedShapeProps props) {
		return 0;
	}
	
	public double computeInsetTop(TextStyleChain chain, InheritedShapeProps props) {
		// The starting value is the default: 0.05 for top and bottom, 0.1 for left and right. It
		// is returned unchanged unless the reader stores another value.
		MutableDouble value = new MutableDouble(0.05);
		AttributeUtil.readTopInset(chain, value);
		return value.get();
	}
		
	public double computeInsetBottom(TextStyleChain chain, InheritedShapeProps props) {
		MutableDouble value = new MutableDouble(0.05);
		AttributeUtil.readBottomInset(chain, value);
		return value.get();
	}
	
	public double computeInsetLeft(TextStyleChain chain, InheritedShapeProps props) {
		MutableDouble value = new MutableDouble(0.1);
		AttributeUtil.readLeftInset(chain, value);
		return value.get();
	}
	
	public double computeInsetRight(TextStyleChain chain, InheritedShapeProps props) {
		MutableDouble value = new MutableDouble(0.1);
		AttributeUtil.readRightInset(chain, value);
		return value.get();
	}
	
	public Constants.TextAnchor computeLayoutFlags(ShapeNode shape, InheritedShapeProps props) {
		// The anchor defaults to top when the shape gives none.
		Constants.TextBodyProps props2 = new Constants.TextBodyProps(Constants.TextAnchor._etat_top);
		AttributeUtil.readTextAnchor(shape, props2);
		return props2.get();
	}
	
	public void applyParagraph(TextParagraph parag, InheritedShapeProps props, Element paragraphElement, Element propertiesElement, Element listStyleElement) {
		
	}
	
	public void applyShape(DiagramShape2 shape, Element elem) {
		
	}
	
	public void applyShapeContext(DiagramShape2 shape, Element elem, InheritedShapeProps props, Bounds bounds) {
		
	}
	
	public void applyCellValue(Element elem, InheritedShapeProps props, CellHolder cell) {
		
	}
	
	public void applyColumns(DocumentEditor2 editor, TextStyleChain chain, InheritedShapeProps props) {
		// One column applies when no a:bodyPr numCol attribute is found anywhere in the chain; the
		// count is set on the empty range at the cursor without an undo step.
		int cols = 1;
		TextValue attr = chain.findAttrValue(new MutableString("a"), "bodyPr", "numCol");
		if (attr != null) {
			MutableString temp = attr.getValue(true);
			cols = temp.toInt();
			if (temp != null)
				temp.free();
		}
		TextCursor ins = editor.getCursor();
		editor.setColumnCountWithoutUndo(ins, ins, cols);
		if (ins != null)
			ins.free();
	}
	
	public MutableString getTypefaceName() {
		MutableString result = null;
		if (!ArchiveCodec.isEmptyString(owner)) {
			int n = ArchiveCodec.lastIndexOfChar(owner, '/');
			result = ArchiveCodec.groupSubstring(owner, n);
		}
		return result;
	}
	
	public MutableString findOwnerShape(Element elem, boolean flag) {
		BaseValue result = null;
		MutableString blipId = ShapeBuilder.getBlipEmbedId(elem);
		if (blipId != null) {
			// partMap takes precedence over the cache and owner, so blip ids inside a nested part
			// resolve against the part that holds them.
			ColorScheme2 scheme = partMap != null ? parseRelationshipsOf(partMap) : resolveTextBody();
			if (scheme != null && scheme.findTargetById(blipId) != null)
				result = scheme.findTargetById(blipId).retain();
			result = (MutableString)result;
			if (scheme != null)
				scheme.free();
			if (blipId != null)
				blipId.free();
		}
		return (MutableString)result;
	}
	
	public ColorScheme2 resolveTextBody() {
		// Both branches return a reference the caller must free: the cache is retained, and a
		// freshly parsed object is not cached here.
		ColorScheme2 result = (cachedTextBody != null) ? (ColorScheme2)cachedTextBody.retain() : null;
		if (result == null && !ArchiveCodec.isEmptyString(owner)) {
			result = parseRelationshipsOf(owner);
		}
		return result;
	}

	/** Parses the relationships part of the named part; null when it has none. The caller frees it. */
	public ColorScheme2 parseRelationshipsOf(MutableString partName) {
		ColorScheme2 result = null;
		MutableString relPath = AttributeUtil.getRelsPath(partName);
		// Needs getLayoutRoot to return a package; subclasses supply it.
		OpcPackage root = getLayoutRoot();
		XmlDeclaration xml = root.getPartByName(relPath);
		if (xml != null) {
			result = root.parseRelationships(xml);
			if (xml != null)
				xml.free();
		}
		if (relPath != null)
			relPath.free();
		return result;
	}
	
	public void setTextBody(ColorScheme2 scheme) {
		// The identity check keeps the object from being freed when the same instance is set
		// again; otherwise the old one is freed before the new one is retained.
		if (scheme != cachedTextBody) {
			if (cachedTextBody != null) {
				cachedTextBody.free();
				cachedTextBody = null;
			}
			cachedTextBody = (scheme != null) ? (ColorScheme2)scheme.retain() : (ColorScheme2)null;
		}
	}
	
	public XmlDeclaration getNullNode() {
		return null;
	}
	
	public Element getNullElement() {
		return null;
	}

	/** The style element the layout currently applies; the base layout has none. */
	public Element getCurrentStyle() {
		return null;
	}
	
	public MutableString getNullBody() {
		return null;
	}
	
	public OpcPackage getLayoutRoot() {
		return null;
	}
	
	@Override
	public void release() {
		// Only the cached relationships are owned here; owner and partMap are left alone.
		if (cachedTextBody != null) {
			cachedTextBody.free();
			cachedTextBody = null;
		}
	}
};
