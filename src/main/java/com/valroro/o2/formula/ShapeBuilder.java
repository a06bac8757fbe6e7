package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.ColorMath;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

// Colour, theme, typeface and shape-name helpers used when shapes are built.
public class ShapeBuilder extends BaseValue {
	/**
	 * Picks a colour for entry i of nLevels shapes drawn with preset nDrawings. Preset style 0
	 * uses one accent colour and shades it across all levels. Other styles cycle through six base
	 * colours and shade each by its variant. Example: i = 14 with 13 levels gives level 2 and
	 * variant 2.
	 */
	public static int resolveTintedColor(int i, int nLevels, int nDrawings, ShapeLayout layout, XmlDeclaration xmlFile) {
		int accentIndex;
		int baseColor = 0xFFFFFF00;
		int variant = i / 6;
		int level = i % 6;
		ByteBuf accentOffset = new ByteBuf(0);
		// accentOffset is written only when the style is 0. For other styles it keeps its initial
		// 0.
		int style = classifyPresetIndex(nDrawings, accentOffset);
		if (style == 0) {
			// Example: nDrawings 3 gives offset 1, so theme index 4. nDrawings 8 gives offset 6,
			// so index 9.
			accentIndex = accentOffset.get() + 3;
			baseColor = resolveThemeColor(accentIndex, layout, xmlFile);
		}
		else {
			switch (style) {
				case 1, 4 -> {
					baseColor = resolveThemeColorByName(new MutableString("dk1"), layout, xmlFile);
					switch (level) {
						case 0 -> {
							if (style == 1) {
								baseColor = ColorMath.adjustLightness(baseColor, 0.885);
							}
							else {
								baseColor = ColorMath.adjustLightness(baseColor, 0.05);
							}
						}
						case 1 -> baseColor = ColorMath.adjustLightness(baseColor, 0.55);
						case 2 -> baseColor = ColorMath.adjustLightness(baseColor, 0.78);
						case 3 -> {
							if (style == 1) {
								baseColor = ColorMath.adjustLightness(baseColor, 0.925);
							}
							else {
								baseColor = ColorMath.adjustLightness(baseColor, 0.15);
							}
						}
						case 4 -> baseColor = ColorMath.adjustLightness(baseColor, 0.7);
						case 5 -> baseColor = ColorMath.adjustLightness(baseColor, 0.3);
						default ->
							{
						}
					}
				}
				case 2, 3 -> {
					switch (level) {
						case 0 -> baseColor = resolveThemeColor(4, layout, xmlFile);
						case 1 -> baseColor = resolveThemeColor(5, layout, xmlFile);
						case 2 -> baseColor = resolveThemeColor(6, layout, xmlFile);
						case 3 -> baseColor = resolveThemeColor(7, layout, xmlFile);
						case 4 -> baseColor = resolveThemeColor(8, layout, xmlFile);
						case 5 -> baseColor = resolveThemeColor(9, layout, xmlFile);
						default ->
							{
						}
					}
					if (style == 3) {
						baseColor = ColorMath.scaleRgb(baseColor, 0.5);
					}
				}
				default ->
					{
				}
			}
			// Each of the six base colours now repeats once per variant, so shading runs over
			// variants, not over all levels. Example: 13 levels gives ((13 - 1) / 6) + 1 = 3
			// variants.
			nLevels = ((nLevels - 1) / 6) + 1;
			i = variant;
		}
		if (nLevels > 1) {
			double delta = i / (nLevels - 1);
			// Shade runs from -0.7 at delta 0 to 0.7 at delta 1. Negative values darken by scaling
			// RGB by the magnitude (0.7). Positive values go through lightness instead.
			double shaded = -0.7 + (1.4 * delta);
			if (shaded < 0.0) {
				baseColor = ColorMath.scaleRgb(baseColor, -shaded);
			}
			else {
				baseColor = ColorMath.adjustLightness(baseColor, shaded);
			}
		}
		return baseColor;
	}
	/**
	 * Returns 1, 2 or 4 for the listed preset numbers and 0 for all others. Only the 0 case writes
	 * ((i - 1) % 8) - 1 into vi, when vi is not null. Java's remainder keeps the sign, so i = 0
	 * writes -2.
	 */
	public static int classifyPresetIndex(int i, ByteBuf vi) {
		int ret = 0;
		switch (i) {
			case 1, 9, 17, 25, 33 -> ret = 1;
			case 2, 10, 18, 26, 34, 42 -> ret = 2;
			case 41 -> ret = 4;
			default -> {
				if (vi != null) {
					vi.set(((i - 1) % 8) - 1);
				}
			}
		}
		return ret;
	}
	public static int resolveThemeColor(int themeIdx, ShapeLayout helper, XmlDeclaration xmlFile) {
		// This default differs from the 0xFFFFFF00 used by the other resolvers in this class.
		int baseColor = 0xFF;
		// With no file given, the theme is loaded from the layout. Its colour scheme then sits
		// under a:themeElements, not directly under the root. Only a file loaded here is released
		// here.
		boolean manageData = (xmlFile == null);
		if (manageData) {
			xmlFile = helper.getNullNode();
		}
		if (xmlFile != null) {
			int adjustedIdx = themeIdx;
			Element rootVar = manageData ? xmlFile.standaloneAttrs.getChild("a:themeElements", 0) : xmlFile.standaloneAttrs;
			if (rootVar != null) {
				Element themeScheme = rootVar.getChild("a:clrScheme", 0);
				if (themeScheme != null) {
					// swap the first two pairs of scheme entries
					switch (adjustedIdx) {
						case 0 -> adjustedIdx = 1;
						case 1 -> adjustedIdx = 0;
						case 2 -> adjustedIdx = 3;
						case 3 -> adjustedIdx = 2;
						default ->
							{
						}
					}
					// After the swap, index 0 reads the scheme's second child and 1 its first, and
					// 2 and 3 trade places the same way. Index 4 and above read the child at that
					// position.
					Element themeColor = themeScheme.getChildAt(adjustedIdx);
					if (themeColor != null) {
						ByteBuf result = new ByteBuf(0xFFFFFF00);
						boolean hasColor = readSolidColor(themeColor, result, null, helper);
						if (hasColor) {
							baseColor = result.get();
						}
					}
				}
			}
			if (manageData && xmlFile != null) {
				xmlFile.release();
				xmlFile = null;
			}
		}
		return baseColor;
	}
	public static int resolveThemeColorByName(MutableString name, ShapeLayout layout, XmlDeclaration doc) {
		return resolveThemeColor(AttributeUtil.themeColorIndex(name), layout, doc);
	}
	/**
	 * Maps a scheme-colour name to a colour from xmlFile's a:clrScheme, which must sit directly
	 * under its root. "phClr" with a placeholder colour resolves that element instead. "phClr"
	 * without one returns the default. A colour mapping, when given, renames the key and overrides
	 * the fixed bg/tx mapping below. A missing mapping attribute keeps the name as is. Every
	 * branch leaves schemeVar as a string of its own, released before return. fallbackVar is never
	 * released here.
	 */
	public static int resolveColorReference(XmlDeclaration xmlFile, MutableString fallbackVar, Element placeholderColor, Element colorMapping, ShapeLayout helper) {
		int defaultColor = 0xFFFFFF00;
		MutableString schemeVar = null;
		if (ArchiveCodec.equalsString(fallbackVar, "phClr")) {
			if (placeholderColor != null) {
				return resolveColorElement(placeholderColor, colorMapping, helper);
			}
			schemeVar = null;
		}
		else if (colorMapping != null) {
			CellHolder fallback = new CellHolder();
			boolean hasColor = colorMapping.readAttribute(fallbackVar == null ? null : fallbackVar.toString(), fallback);
			schemeVar = (hasColor ? fallback.detachAsText() : (MutableString)(fallbackVar == null ? null : fallbackVar.copy()));
			if (fallback != null) {
				fallback.release();
				fallback = null;
			}
		}
		else if (ArchiveCodec.equalsText(fallbackVar, "bg1")) {
			schemeVar = ArchiveCodec.wrapString("lt1", false, Constants.TriState._invalid_bool);
		}
		else if (ArchiveCodec.equalsText(fallbackVar, "bg2")) {
			schemeVar = ArchiveCodec.wrapString("lt2", false, Constants.TriState._invalid_bool);
		}
		else if (ArchiveCodec.equalsText(fallbackVar, "tx1")) {
			schemeVar = ArchiveCodec.wrapString("dk1", false, Constants.TriState._invalid_bool);
		}
		else if (ArchiveCodec.equalsText(fallbackVar, "tx2")) {
			schemeVar = ArchiveCodec.wrapString("dk2", false, Constants.TriState._invalid_bool);
		}
		else {
			schemeVar = (MutableString)(fallbackVar == null ? null : fallbackVar.copy());
		}
		if (schemeVar != null) {
			Element themePart = (xmlFile != null ? xmlFile.standaloneAttrs : null);
			if (themePart != null) {
				Element clrScheme = themePart.getChild("a:clrScheme", 0);
				if (clrScheme != null) {
					TextBuilder key2 = ArchiveCodec.makeKeyOrNull(schemeVar, true);
					if (key2 == null) {
						key2 = new TextBuilder();
					}
					// The lookup key is the scheme name with an "a:" prefix, e.g. "lt1" becomes
					// "a:lt1".
					ArchiveCodec.prefixWith(key2, new MutableString("a:"));
					Element themeNode = clrScheme.findChild(key2, 0);
					if (key2 != null) {
						key2.release();
						key2 = null;
					}
					if (themeNode != null) {
						ByteBuf colorOut = new ByteBuf(0xFFFFFF00);
						boolean hasColor = readSolidColor(themeNode, colorOut, null, helper);
						if (hasColor) {
							defaultColor = colorOut.get();
						}
					}
				}
			}
		}
		if (schemeVar != null) {
			schemeVar.release();
			schemeVar = null;
		}
		return defaultColor;
	}
	/**
	 * Same rules as resolveColorReference, but the theme always comes from the layout, under
	 * a:themeElements. It is released once the lookup ends.
	 */
	public static int resolveLayoutColorReference(OpcPackage archive, MutableString fallbackVar, Element placeholderColor, Element colorMapping, ShapeLayout helper) {
		int defaultColor = 0xFFFFFF00;
		MutableString schemeVar = null;
		if (ArchiveCodec.equalsString(fallbackVar, "phClr")) {
			if (placeholderColor != null) {
				return resolveColorElement(placeholderColor, colorMapping, helper);
			}
			schemeVar = null;
		}
		else if (colorMapping != null) {
			CellHolder fallback = new CellHolder();
			boolean found = colorMapping.readAttribute(fallbackVar == null ? null : fallbackVar.toString(), fallback);
			schemeVar = (found ? fallback.detachAsText() : (MutableString)(fallbackVar == null ? null : fallbackVar.copy()));
			if (fallback != null) {
				fallback.release();
				fallback = null;
			}
		}
		else if (ArchiveCodec.equalsText(fallbackVar, "bg1")) {
			schemeVar = ArchiveCodec.wrapString("lt1", false, Constants.TriState._invalid_bool);
		}
		else if (ArchiveCodec.equalsText(fallbackVar, "bg2")) {
			schemeVar = ArchiveCodec.wrapString("lt2", false, Constants.TriState._invalid_bool);
		}
		else if (ArchiveCodec.equalsText(fallbackVar, "tx1")) {
			schemeVar = ArchiveCodec.wrapString("dk1", false, Constants.TriState._invalid_bool);
		}
		else if (ArchiveCodec.equalsText(fallbackVar, "tx2")) {
			schemeVar = ArchiveCodec.wrapString("dk2", false, Constants.TriState._invalid_bool);
		}
		else {
			schemeVar = (MutableString)(fallbackVar == null ? null : fallbackVar.copy());
		}
		if (schemeVar != null) {
			XmlDeclaration rootNode = helper.getNullNode();
			if (rootNode != null) {
				Element themeElements = rootNode.standaloneAttrs.getChild("a:themeElements", 0);
				if (themeElements != null) {
					Element clrScheme = themeElements.getChild("a:clrScheme", 0);
					if (clrScheme != null) {
						TextBuilder key2 = ArchiveCodec.makeKeyOrNull(schemeVar, true);
						if (key2 == null) {
							key2 = new TextBuilder();
						}
						ArchiveCodec.prefixWith(key2, new MutableString("a:"));
						Element themeNode = clrScheme.findChild(key2, 0);
						if (key2 != null) {
							key2.release();
							key2 = null;
						}
						if (themeNode != null) {
							ByteBuf colorOut = new ByteBuf(0xFFFFFF00);
							boolean found = readSolidColor(themeNode, colorOut, null, helper);
							if (found) {
								defaultColor = colorOut.get();
							}
						}
					}
				}
				rootNode.release();
				rootNode = null;
			}
		}
		if (schemeVar != null) {
			schemeVar.release();
			schemeVar = null;
		}
		return defaultColor;
	}
	public static int resolveColorElement(Element colorElem, Element schemeMapping, ShapeLayout helper) {
		int defaultColor = 0xFFFFFF00;
		// A scheme colour is resolved with no placeholder, so a val of "phClr" yields the default.
		// Transforms are applied to every result, including the default for an unrecognised
		// element.
		if (((PathPattern)colorElem).equalsName("a:schemeClr")) {
			MutableString baseVal = colorElem.getAttributeValue("val");
			defaultColor = resolveLayoutColorReference(helper.getLayoutRoot(), baseVal, null, schemeMapping, helper);
			if (baseVal != null) {
				baseVal.release();
				baseVal = null;
			}
		}
		else if (((PathPattern)colorElem).equalsName("a:srgbClr")) {
			MutableString baseVal = colorElem.getAttributeValue("val");
			defaultColor = AttributeUtil.parseColor(baseVal, defaultColor);
			if (baseVal != null) {
				baseVal.release();
				baseVal = null;
			}
		}
		else if (((PathPattern)colorElem).equalsName("a:scrgbClr")) {
			MutableString rVal = colorElem.getAttributeValue("r");
			MutableString gVal = colorElem.getAttributeValue("g");
			MutableString bVal = colorElem.getAttributeValue("b");
			// Each channel is a 0..1 fraction scaled to a byte, e.g. 0.5 gives 127. The packing is
			// RGBA with alpha in the low byte, set opaque. Under it, 0xFFFFFF00 is white with zero
			// alpha.
			int r = (byte)(AttributeUtil.toFraction(rVal) * 255.0) & 0xFF;
			int g = (byte)(AttributeUtil.toFraction(gVal) * 255.0) & 0xFF;
			int b = (byte)(AttributeUtil.toFraction(bVal) * 255.0) & 0xFF;
			defaultColor = (r << 24) | (g << 16) | (b << 8) | 0xFF;
			if (rVal != null) {
				rVal.release();
				rVal = null;
			}
			if (gVal != null) {
				gVal.release();
				gVal = null;
			}
			if (bVal != null) {
				bVal.release();
				bVal = null;
			}
		}
		return AttributeUtil.applyColorTransforms(colorElem, defaultColor);
	}
	/**
	 * themeRoot must be non-null. Example: fontVar "major" looks up a:majorFont. Returns its
	 * a:latin typeface, or null if any level is missing.
	 */
	public static MutableString findTypefaceName(MutableString fontVar, XmlDeclaration themeRoot) {
		MutableString baseVal = null;
		Element themeElements = themeRoot.standaloneAttrs.getChild("a:themeElements", 0);
		if (themeElements != null) {
			Element fontScheme = themeElements.getChild("a:fontScheme", 0);
			if (fontScheme != null) {
				MutableString fontKey = ArchiveCodec.applyValues(new MutableString("a:{0}Font"), new MutableString("{0}"), fontVar, false);
				Element fontNode = fontScheme.findNamedChild(fontKey, 0);
				if (fontKey != null) {
					fontKey.release();
					fontKey = null;
				}
				if (fontNode != null) {
					Element latinElem = fontNode.getChild("a:latin", 0);
					if (latinElem != null) {
						baseVal = latinElem.getAttributeValue("typeface");
					}
				}
			}
		}
		return baseVal;
	}
	/**
	 * Looks up a placeholder type on the shape's parent, then on its slide layout. Returns "obj"
	 * when neither has one.
	 */
	public static MutableString resolveShapeName(DiagramShape2 component, MutableString presetVar, Shape2 record) {
		MutableString baseVal = null;
		SlideContainer slideLayout = null;
		if (record instanceof ShapeGroup4) {
			if (record.parent == null || !(record.parent instanceof LayoutAwareRecord)) {
				LayoutAwareRecord baseParent = AnimationPresetParser.attachChildShape((Slide)record.picture, record.sheet);
				record.parent = baseParent;
				if (baseParent != null) {
					baseParent.release();
					baseParent = null;
				}
			}
			baseVal = AnimationPresetParser.findPlaceholderType(presetVar, record.parent.children.items);
			// A parent with no parent of its own is dropped after the lookup.
			if (record.parent.parent == null && record.parent != null) {
				record.parent.release();
				record.parent = null;
			}
			if (baseVal == null) {
				// find the layout that shares the shape's slide-layout relation
				ArrayValue layouts = record.sheet.listLayouts();
				MutableString baseHref = ArchiveCodec.wrapString("slideLayouts/", false, Constants.TriState._invalid_bool);
				int nNestedLevels = ArchiveCodec.countItems((ArrayValue)record.picture.relations.items);
				for (int i = 0; i < nNestedLevels; ++i) {
					LayoutRelation slbr = (LayoutRelation)ArchiveCodec.itemAt2(record.picture.relations.items, i);
					// Only the first relation targeting a slide layout is used. The matching
					// layout is the first whose own relations share that exact target.
					if (-1 != ArchiveCodec.lastIndexOfString(slbr.target, baseHref)) {
						int nSheets = ArchiveCodec.countItems(layouts);
						boolean isDone = false;
						for (int j = 0; j < nSheets; ++j) {
							slideLayout = (SlideContainer)ArchiveCodec.itemAt2(layouts, j);
							int nSlideRels = ArchiveCodec.countItems((ArrayValue)slideLayout.picture.relations.items);
							for (int k = 0; k < nSlideRels; ++k) {
								LayoutRelation srbr = (LayoutRelation)ArchiveCodec.itemAt2(slideLayout.picture.relations.items, k);
								if (ArchiveCodec.isEqualValue(srbr.target, slbr.target)) {
									isDone = true;
									break;
								}
							}
							if (isDone) {
								break;
							}
						}
						// slideLayout still holds the last layout scanned, so it must be cleared
						// when nothing matched.
						if (!isDone) {
							slideLayout = null;
						}
						break;
					}
				}
				if (baseHref != null) {
					baseHref.release();
					baseHref = null;
				}
			}
		}
		else if (record instanceof LayoutAwareRecord) {
			if (record.parent == null) {
				ArrayValue layouts = record.sheet.listLayouts();
				int nSheets = ArchiveCodec.countItems(layouts);
				boolean isDone = false;
				for (int j = 0; j < nSheets; ++j) {
					slideLayout = (SlideContainer)ArchiveCodec.itemAt2(layouts, j);
					int nSlideRels = ArchiveCodec.countItems((ArrayValue)slideLayout.picture.relations.items);
					for (int k = 0; k < nSlideRels; ++k) {
						LayoutRelation srbr = (LayoutRelation)ArchiveCodec.itemAt2(slideLayout.picture.relations.items, k);
						// With no parent, the layout is the first that owns a relation whose id
						// equals the picture's relation id.
						if (ArchiveCodec.isEqualValue(srbr.id, record.picture.relationId)) {
							isDone = true;
							break;
						}
					}
					if (isDone) {
						break;
					}
				}
				if (!isDone) {
					slideLayout = null;
				}
			}
			else {
				slideLayout = (SlideContainer)record.parent;
			}
		}
		if (baseVal == null && slideLayout != null) {
			baseVal = AnimationPresetParser.findPlaceholderType(presetVar, slideLayout.children.items);
		}
		return (baseVal == null ? ArchiveCodec.wrapString("obj", false, Constants.TriState._invalid_bool) : baseVal);
	}
	/**
	 * Unknown and straight connectors both become "line". Curved and curved-3 share
	 * curvedConnector3. Any other type returns null, and a null type throws from the switch.
	 */
	public static MutableString connectorShapeName(TextEnums.ConnectorType connType) {
		MutableString baseVal = null;
		switch (connType) {
			case _ct_straight, _ct_unknown ->
				baseVal = new MutableString("line");
			case _ct_connector_1 ->
				baseVal = new MutableString("straightConnector1");
			case _ct_curved ->
				baseVal = new MutableString("curvedConnector3");
			case _ct_curved_2 ->
				baseVal = new MutableString("curvedConnector2");
			case _ct_curved_3 ->
				baseVal = new MutableString("curvedConnector3");
			case _ct_curved_4 ->
				baseVal = new MutableString("curvedConnector4");
			case _ct_curved_5 ->
				baseVal = new MutableString("curvedConnector5");
			case _ct_bent_2 ->
				baseVal = new MutableString("bentConnector2");
			case _ct_elbow, _ct_bent_3 ->
				baseVal = new MutableString("bentConnector3");
			case _ct_bent_4 ->
				baseVal = new MutableString("bentConnector4");
			case _ct_bent_5 ->
				baseVal = new MutableString("bentConnector5");
			default -> {
			}
		}
		return baseVal;
	}
}
