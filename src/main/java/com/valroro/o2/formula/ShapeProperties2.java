/*
 * Parses a DrawingML shape-properties element into the bwMode attribute plus one field per
 * recognized child. read first copies the attribute out, then walks the children once and
 * dispatches each by qualified name to a factory. Each factory's result is stored in the matching
 * field, and the styles holder is passed to every factory unchanged. Every field starts null and
 * only the children present get filled. dispose releases each non-null field and clears it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class ShapeProperties2 extends DrawingElement {
	// bwMode
	public MutableString blackWhiteMode = null;
	// <a:blipFill>
	public DefaultRecord blipFill = null;
	// <a:custGeom>
	public DefaultRecord customGeometry = null;
	// <a:effectDag>
	public DefaultRecord effectDag = null;
	// <a:effectLst>
	public DefaultRecord effectList = null;
	// <a:extLst>
	public ExtensionList extensionList = null;
	// <a:gradFill>
	public DefaultRecord gradientFill = null;
	// <a:grpFill>
	public DefaultRecord groupFill = null;
	// <a:ln>
	public DefaultRecord outline = null;
	// <a:noFill>
	public DefaultRecord noFill = null;
	// <a:pattFill>
	public DefaultRecord patternFill = null;
	// <a:prstGeom>
	public DefaultRecord presetGeometry = null;
	// <a:scene3d>
	public DefaultRecord scene3d = null;
	// <a:solidFill>
	public EmptySoftEdge solidFill = null;
	// <a:sp3d>
	public DefaultRecord shape3d = null;
	// <a:xfrm>
	public BasicGroupTransform transform = null;

	/**
	 * The constructor passes the element to DrawingElement and leaves every field null, so a bare
	 * instance has nothing to release.
	 */
	public ShapeProperties2(final Element element) {
		super(element);
		blackWhiteMode = null;
		blipFill = null;
		customGeometry = null;
		effectDag = null;
		effectList = null;
		extensionList = null;
		gradientFill = null;
		groupFill = null;
		outline = null;
		noFill = null;
		patternFill = null;
		presetGeometry = null;
		scene3d = null;
		solidFill = null;
		shape3d = null;
		transform = null;
	}

	public static ShapeProperties2 read(final Element element, final StyleHolder styles) {
		ShapeProperties2 result = new ShapeProperties2(element);
		// A single holder receives the bwMode value; detachAsText turns it into the text kept in
		// blackWhiteMode before the holder is released.
		final CellHolder attribute = new CellHolder();
		element.readAttribute("bwMode", attribute);
		result.blackWhiteMode = attribute.detachAsText();
		if (attribute != null)
			attribute.release();
		final NodeList children = element.getChildren();
		// Children are matched by exact qualified name, including the a: prefix. Any other child
		// is skipped, and when a name repeats, the last occurrence's result is the one kept.
		for (int count = ArchiveCodec.countItems((ArrayValue) children), index = 0; index < count; index++) {
			final Element child = (Element) ArchiveCodec.itemAt2(children, index);
			if (((PathPattern) child).equalsName("a:blipFill")) {
				// Each fill kind (blipFill, gradFill, grpFill, noFill, pattFill, solidFill) has
				// its own field, so if more than one is present, all are kept side by side.
				result.blipFill = BlipFill2.create(child, styles);
			} else if (((PathPattern) child).equalsName("a:custGeom")) {
				// Custom and preset geometry are held in separate fields, so both survive if both
				// children appear.
				result.customGeometry = AlphaEffect2.parse(child, styles);
			} else if (((PathPattern) child).equalsName("a:effectDag")) {
				result.effectDag = TileFill.create(child, styles);
			} else if (((PathPattern) child).equalsName("a:effectLst")) {
				result.effectList = EffectList.create(child, styles);
			} else if (((PathPattern) child).equalsName("a:extLst")) {
				result.extensionList = ExtensionList.parse(child, styles);
			} else if (((PathPattern) child).equalsName("a:gradFill")) {
				result.gradientFill = GradientFillProps.create(child, styles);
			} else if (((PathPattern) child).equalsName("a:grpFill")) {
				result.groupFill = InnerShadow.create(child, styles);
			} else if (((PathPattern) child).equalsName("a:ln")) {
				result.outline = LineElement.read(child, styles);
			} else if (((PathPattern) child).equalsName("a:noFill")) {
				result.noFill = EmptyEffect.create(child, styles);
			} else if (((PathPattern) child).equalsName("a:pattFill")) {
				result.patternFill = PatternFill2.create(child, styles);
			} else if (((PathPattern) child).equalsName("a:prstGeom")) {
				result.presetGeometry = TintEffect.parse(child, styles);
			} else if (((PathPattern) child).equalsName("a:scene3d")) {
				result.scene3d = Scene3D.create(child, styles);
			} else if (((PathPattern) child).equalsName("a:solidFill")) {
				result.solidFill = EmptySoftEdge.read(child, styles);
			} else if (((PathPattern) child).equalsName("a:sp3d")) {
				result.shape3d = Shape3D.create(child, styles);
			} else if (((PathPattern) child).equalsName("a:xfrm")) {
				result.transform = BasicGroupTransform.create(child, styles);
			}
		}
		return result;
	}

	@Override
	public void dispose() {
		// Fields are released in declaration order; each is nulled after release, so a repeated
		// dispose skips it.
		if (blackWhiteMode != null) {
			blackWhiteMode.release();
			blackWhiteMode = null;
		}
		if (blipFill != null) {
			blipFill.release();
			blipFill = null;
		}
		if (customGeometry != null) {
			customGeometry.release();
			customGeometry = null;
		}
		if (effectDag != null) {
			effectDag.release();
			effectDag = null;
		}
		if (effectList != null) {
			effectList.release();
			effectList = null;
		}
		if (extensionList != null) {
			extensionList.release();
			extensionList = null;
		}
		if (gradientFill != null) {
			gradientFill.release();
			gradientFill = null;
		}
		if (groupFill != null) {
			groupFill.release();
			groupFill = null;
		}
		if (outline != null) {
			outline.release();
			outline = null;
		}
		if (noFill != null) {
			noFill.release();
			noFill = null;
		}
		if (patternFill != null) {
			patternFill.release();
			patternFill = null;
		}
		if (presetGeometry != null) {
			presetGeometry.release();
			presetGeometry = null;
		}
		if (scene3d != null) {
			scene3d.release();
			scene3d = null;
		}
		if (solidFill != null) {
			solidFill.release();
			solidFill = null;
		}
		if (shape3d != null) {
			shape3d.release();
			shape3d = null;
		}
		if (transform != null) {
			transform.release();
			transform = null;
		}
	}
}
