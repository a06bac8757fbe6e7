/*
 * Static helpers that turn DrawingML markup into the program's shape, chart, table and diagram
 * models, resolving colours, fonts, fills, lines and effects through the current theme along the
 * way. buildShapeTree is the main entry. It classifies a shape element (sp, cxnSp, pic, grpSp or
 * graphicFrame), creates the model and appends it to the parent's child list. It then applies
 * geometry, style references, fills, lines, placeholder links and text, and recurses through
 * applyAllChildren for groups. Graphic frames branch into loadTable, applyEmbeddedPicture (charts
 * through createShape), loadDiagram and applyOleObjects. Colours are ints with red in the top byte
 * and alpha in the lowest, as the scrgbClr packing shows. Explicit colours are read by
 * applyBlipFill, while scheme colours go to resolveLayoutColorReference, where a style reference's
 * colour can stand in for phClr.
 */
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
import com.valroro.datetime.SheetObject;
import com.valroro.datetime.ZipArchives;
import com.valroro.datetime.ZipEntry2;
import com.valroro.text.IntHolder;
import com.valroro.text.MutableDouble;
import com.valroro.text.Range;
import com.valroro.o2.formula.TextEnums.PlaceholderType;
import com.valroro.o2.formula.DrawingTypes.SizeType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.NamedCellMap;
import com.valroro.text.ByteBuf;
import com.valroro.text.NodeList;
import com.valroro.o2.formula.datetime.XmlTypes;
import com.valroro.text.BoolHolder;
import com.valroro.datetime.EntryIndex;
import com.valroro.text.BytesValue;
import com.valroro.datetime.TextValue;
import com.valroro.datetime.AngleUtils;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.SurfaceCache;
import com.valroro.o2.formula.xml.SimpleTypes;
import com.valroro.text.IntHolder;

// Colour, theme, typeface and shape-name helpers used when shapes are built.
public class ShapeBuilder extends BaseValue {
	/**
	 * Picks a series or point colour for chart style nDrawings (the c:style number) and item index
	 * i out of nLevels items. classifyPresetIndex sorts the style into a kind. Kind 0 uses one
	 * theme accent, shaded across all items. Kinds 1 and 4 shade dk1 in six lightness steps chosen
	 * by i % 6. Kind 2 cycles six theme entries by i % 6. For the cycling kinds, nLevels and i are
	 * then rescaled to rounds of six, so each round gets its own shade.
	 */
	public static int resolveTintedColor(int i, int nLevels, int nDrawings, ShapeLayout layout, XmlDeclaration xmlFile) {
		int accentIndex;
		int baseColor = 0xFFFFFF00;
		// variant counts completed rounds of six and level is the position inside the round: i = 8
		// gives variant 1 and level 2.
		int variant = i / 6;
		int level = i % 6;
		ByteBuf accentOffset = new ByteBuf(0);
		// classifyPresetIndex both returns the kind and, for kind 0, writes the accent offset into
		// accentOffset, which otherwise stays 0.
		int style = classifyPresetIndex(nDrawings, accentOffset);
		if (style == 0) {
			// The theme index is the offset plus 3. Style 3 gives offset (2 % 8) - 1 = 1 and index
			// 4, style 4 gives index 5, and style 8 gives (7 % 8) - 1 = 6 and index 9. The pattern
			// repeats every eight styles.
			accentIndex = accentOffset.get() + 3;
			baseColor = resolveThemeColor(accentIndex, layout, xmlFile);
		}
		else {
			switch (style) {
				case 1, 4 -> {
					// Kinds 1 and 4 start from the theme's dk1 colour and pass it through
					// adjustLightness with a factor chosen by level.
					baseColor = resolveThemeColorByName(new MutableString("dk1"), layout, xmlFile);
					switch (level) {
						// Levels 0 and 3 differ by kind: kind 1 uses 0.885 and 0.925, kind 4 uses
						// 0.05 and 0.15. Levels 1, 2, 4 and 5 share one factor for both kinds.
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
					// Kind 2 cycles through theme indices 4 to 9 by level. Items 0 to 5 take six
					// different entries, and item 6 starts the next round with index 4 again.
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
			// Cycling kinds shade per round rather than per item. With 8 items nLevels becomes (7
			// / 6) + 1 = 2 and i becomes the round number. Items 0 to 5 (round 0) get delta 0 and
			// items 6 and 7 (round 1) get delta 1.0.
			nLevels = ((nLevels - 1) / 6) + 1;
			i = variant;
		}
		// A single level leaves the base colour unshaded. With 3 kind-0 items: i = 0 gives shaded
		// -0.7 and scales RGB by 0.3, i = 1 gives shaded 0.0 and adjustLightness(1.0), and i = 2
		// gives shaded 0.7 and adjustLightness(0.3).
		if (nLevels > 1) {
			double delta = (double) i / (nLevels - 1);
			// Shade runs from -0.7 at delta 0 to 0.7 at delta 1. Negative values darken by scaling
			// RGB by 1 plus the value (down to 0.3). Positive values tint by 1 minus the value.
			double shaded = -0.7 + (1.4 * delta);
			if (shaded < 0.0) {
				baseColor = ColorMath.scaleRgb(baseColor, 1.0 + shaded);
			}
			else {
				baseColor = ColorMath.adjustLightness(baseColor, 1.0 - shaded);
			}
		}
		return baseColor;
	}
	/**
	 * Sorts a chart style number into a colour kind: 1 for 1, 9, 17, 25 and 33; 2 for 2, 10, 18,
	 * 26, 34 and 42; 4 for 41; 0 for every other value. Only in the 0 case does vi, when given,
	 * receive ((i - 1) % 8) - 1, the accent offset that resolveTintedColor adds 3 to.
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
	/**
	 * Returns the colour of clrScheme entry themeIdx as an int, or 0xFF (red, green and blue 0,
	 * alpha 0xFF) when no theme, scheme or entry is found. Without xmlFile it loads the layout's
	 * theme through getNullNode, reads it under a:themeElements and releases it afterwards. A
	 * passed xmlFile, such as a chart group's theme override, is searched from its root and left
	 * with the caller.
	 */
	public static int resolveThemeColor(int themeIdx, ShapeLayout helper, XmlDeclaration xmlFile) {
		int baseColor = 0xFF;
		boolean manageData = (xmlFile == null);
		if (manageData) {
			xmlFile = helper.getNullNode();
		}
		if (xmlFile != null) {
			int adjustedIdx = themeIdx;
			// A loaded theme nests the scheme under a:themeElements, while a passed declaration's
			// root is searched for a:clrScheme directly.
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
					// Child positions follow clrScheme order. After the swap, index 0 reads the
					// second child and index 1 the first; index 4 and above read their own
					// position, so 4 reads the fifth child.
					Element themeColor = themeScheme.getChildAt(adjustedIdx);
					if (themeColor != null) {
						// readSolidColor leaves result unchanged when the entry holds no readable
						// colour, so hasColor, not the buffer, decides whether baseColor changes.
						ByteBuf result = new ByteBuf(0xFFFFFF00);
						boolean hasColor = readSolidColor(themeColor, result, null, helper);
						if (hasColor) {
							baseColor = result.get();
						}
					}
				}
			}
			// Only a declaration loaded here is released; one passed in stays with the caller.
			if (manageData && xmlFile != null) {
				xmlFile.release();
				xmlFile = null;
			}
		}
		return baseColor;
	}
	/** A spreadsheet theme colour index (0 lt1, 1 dk1, ...), resolved as resolveThemeColor does. */
	public static int resolveThemeIndex(int themeIdx, ShapeLayout helper, XmlDeclaration xmlFile) {
		return resolveThemeColor(themeIdx, helper, xmlFile);
	}
	/**
	 * Looks up a scheme entry by name (such as dk1 or accent1) through
	 * AttributeUtil.themeColorIndex and resolves it as resolveThemeColor does, including the index
	 * swap and the 0xFF default.
	 */
	public static int resolveThemeColorByName(MutableString name, ShapeLayout layout, XmlDeclaration doc) {
		return resolveThemeColor(AttributeUtil.themeColorIndex(name), layout, doc);
	}
	/**
	 * Resolves a scheme colour name to an int, with 0xFFFFFF00 when nothing matches. phClr returns
	 * the placeholder colour element resolved by resolveColorElement. Other names first go through
	 * colorMapping, which holds one attribute per name, such as bg1 set to lt1. The resulting
	 * name, prefixed with a:, is looked up in xmlFile's own a:clrScheme.
	 */
	public static int resolveColorReference(XmlDeclaration xmlFile, MutableString fallbackVar, Element placeholderColor, Element colorMapping, ShapeLayout helper) {
		int defaultColor = 0xFFFFFF00;
		MutableString schemeVar = null;
		if (ArchiveCodec.equalsString(fallbackVar, "phClr")) {
			if (placeholderColor != null) {
				return resolveColorElement(placeholderColor, colorMapping, helper);
			}
			// phClr without a placeholder colour resolves nothing and ends at the default.
			schemeVar = null;
		}
		else if (colorMapping != null) {
			CellHolder fallback = new CellHolder();
			boolean hasColor = colorMapping.readAttribute(fallbackVar == null ? null : fallbackVar.toString(), fallback);
			// A mapping that has no attribute for the name keeps a copy of the name itself, so
			// accent1 passes through unchanged.
			schemeVar = (hasColor ? fallback.detachAsText() : (fallbackVar == null ? null : fallbackVar.copy()));
			if (fallback != null) {
				fallback.release();
				fallback = null;
			}
		}
		else if (ArchiveCodec.equalsText(fallbackVar, "bg1")) {
			// These four aliases apply only when no colour map is given; with a map, the map's own
			// attribute decides.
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
			schemeVar = (fallbackVar == null ? null : fallbackVar.copy());
		}
		if (schemeVar != null) {
			// Without xmlFile there is no scheme to search and the default is returned.
			Element themePart = (xmlFile != null ? xmlFile.standaloneAttrs : null);
			if (themePart != null) {
				Element clrScheme = themePart.getChild("a:clrScheme", 0);
				if (clrScheme != null) {
					// makeKeyOrNull can yield null, which is replaced by an empty builder so that
					// the a: prefix is still applied. A schemeVar of dk2 gives the key a:dk2.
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
	 * The same name resolution as resolveColorReference, but the clrScheme comes from the layout's
	 * theme (helper.getNullNode, under a:themeElements), which is released afterwards.
	 * applySchemeColor and readLineColor send scheme colours here, and a style reference passed as
	 * placeholderColor stands in for phClr.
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
			schemeVar = (found ? fallback.detachAsText() : (fallbackVar == null ? null : fallbackVar.copy()));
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
			schemeVar = (fallbackVar == null ? null : fallbackVar.copy());
		}
		// Only a resolved name loads the theme. The result stays 0xFFFFFF00 when the theme, its
		// scheme or the entry is missing.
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
				// The theme declaration loaded for the lookup is released before leaving this
				// block.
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
	/**
	 * Resolves one colour element (schemeClr, srgbClr or scrgbClr) to an int and then applies its
	 * child transforms. Scheme colours go through resolveLayoutColorReference with schemeMapping
	 * as the colour map and no placeholder colour. Any other element keeps 0xFFFFFF00 before the
	 * transforms.
	 */
	public static int resolveColorElement(Element colorElem, Element schemeMapping, ShapeLayout helper) {
		int defaultColor = 0xFFFFFF00;
		if (((PathPattern)colorElem).equalsName("a:schemeClr")) {
			MutableString baseVal = colorElem.getAttributeValue("val");
			// A scheme colour inside a colour element is resolved against the layout theme taken
			// from helper.
			defaultColor = resolveLayoutColorReference(helper.getLayoutRoot(), baseVal, null, schemeMapping, helper);
			if (baseVal != null) {
				baseVal.release();
				baseVal = null;
			}
		}
		else if (((PathPattern)colorElem).equalsName("a:srgbClr")) {
			MutableString baseVal = colorElem.getAttributeValue("val");
			// srgbClr val is parsed by AttributeUtil.parseColor, with defaultColor passed as the
			// fallback.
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
			// Each scrgb component becomes a byte. A fraction of 1.0 gives 255.0, which is cast to
			// byte -1 and masked back to 255; 0.5 gives 127.5 and so 127.
			int r = (byte)(AttributeUtil.toFraction(rVal) * 255.0) & 0xFF;
			int g = (byte)(AttributeUtil.toFraction(gVal) * 255.0) & 0xFF;
			int b = (byte)(AttributeUtil.toFraction(bVal) * 255.0) & 0xFF;
			// Packs red, green and blue into the top three bytes with alpha 0xFF: r 255, g 0, b 0
			// gives 0xFF0000FF.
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
		// Child transforms of the colour element are applied to whatever colour was chosen,
		// including the default.
		return AttributeUtil.applyColorTransforms(colorElem, defaultColor);
	}
	/**
	 * Returns the latin typeface of the theme's major or minor font, or null when the theme has no
	 * such font element or latin child. The result comes from getAttributeValue, like the strings
	 * other callers here release.
	 */
	public static MutableString findTypefaceName(MutableString fontVar, XmlDeclaration themeRoot) {
		MutableString baseVal = null;
		Element themeElements = themeRoot.standaloneAttrs.getChild("a:themeElements", 0);
		if (themeElements != null) {
			Element fontScheme = themeElements.getChild("a:fontScheme", 0);
			if (fontScheme != null) {
				// applyValues replaces {0} with fontVar, so minor gives the key a:minorFont.
				MutableString fontKey = ArchiveCodec.applyValues(new MutableString("a:{0}Font"), new MutableString("{0}"), fontVar, false);
				Element fontNode = fontScheme.findChild(fontKey, 0);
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
	 * Finds the placeholder type text for a placeholder idx (presetVar) by searching layout
	 * shapes, with obj as the fallback. A ShapeGroup4 record first searches its parent layout
	 * record, attaching one through AnimationPresetParser when missing. If that finds nothing, it
	 * looks for the layout that shares its slideLayouts/ relationship target. A LayoutAwareRecord
	 * uses its parent container, or the layout with a relationship id equal to its relationshipId.
	 */
	public static MutableString resolveShapeName(DiagramShape2 component, MutableString presetVar, Shape2 record) {
		MutableString baseVal = null;
		SlideContainer slideLayout = null;
		if (record instanceof ShapeGroup4) {
			if (record.parent == null || !(record.parent instanceof LayoutAwareRecord)) {
				LayoutAwareRecord baseParent = AnimationPresetParser.attachChildShape((Slide)record.customShape, record.sheet);
				// The attached parent is stored on record.parent before the local reference is
				// released.
				record.parent = baseParent;
				if (baseParent != null) {
					baseParent.release();
					baseParent = null;
				}
			}
			baseVal = AnimationPresetParser.findPlaceholderType(presetVar, record.parent.children.children);
			// A parent that has no parent of its own is released and cleared once it has been
			// searched.
			if (record.parent.parent == null && record.parent != null) {
				record.parent.release();
				record.parent = null;
			}
			if (baseVal == null) {
				// find the layout that shares the shape's slide-layout relation
				ArrayValue layouts = record.sheet.listLayouts();
				MutableString baseHref = ArchiveCodec.wrapString("slideLayouts/", false, Constants.TriState._invalid_bool);
				int nNestedLevels = ArchiveCodec.countItems((ArrayValue)record.customShape.relsPart.relationships);
				// Only the first relationship whose target contains slideLayouts/ is followed. The
				// loops stop at the first layout that owns a relationship with an equal target,
				// and slideLayout is reset to null when no layout does.
				for (int i = 0; i < nNestedLevels; ++i) {
					LayoutRelation slbr = (LayoutRelation)ArchiveCodec.itemAt2(record.customShape.relsPart.relationships, i);
					if (-1 != ArchiveCodec.lastIndexOfString(slbr.target, baseHref)) {
						int nSheets = ArchiveCodec.countItems(layouts);
						boolean isDone = false;
						for (int j = 0; j < nSheets; ++j) {
							slideLayout = (SlideContainer)ArchiveCodec.itemAt2(layouts, j);
							int nSlideRels = ArchiveCodec.countItems((ArrayValue)slideLayout.customShape.relsPart.relationships);
							for (int k = 0; k < nSlideRels; ++k) {
								LayoutRelation srbr = (LayoutRelation)ArchiveCodec.itemAt2(slideLayout.customShape.relsPart.relationships, k);
								if (ArchiveCodec.isEqualValue(srbr.target, slbr.target)) {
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
			// A layout record without a parent is matched to the sheet's layout that owns a
			// relationship whose id equals the record's relationshipId; otherwise its parent is
			// taken as that layout.
			if (record.parent == null) {
				ArrayValue layouts = record.sheet.listLayouts();
				int nSheets = ArchiveCodec.countItems(layouts);
				boolean isDone = false;
				for (int j = 0; j < nSheets; ++j) {
					slideLayout = (SlideContainer)ArchiveCodec.itemAt2(layouts, j);
					int nSlideRels = ArchiveCodec.countItems((ArrayValue)slideLayout.customShape.relsPart.relationships);
					for (int k = 0; k < nSlideRels; ++k) {
						LayoutRelation srbr = (LayoutRelation)ArchiveCodec.itemAt2(slideLayout.customShape.relsPart.relationships, k);
						if (ArchiveCodec.isEqualValue(srbr.id, record.customShape.relationshipId)) {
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
		// The layout search runs only when the first search found nothing. For a ShapeGroup4
		// record, slideLayout is set only by the relationship walk above.
		if (baseVal == null && slideLayout != null) {
			baseVal = AnimationPresetParser.findPlaceholderType(presetVar, slideLayout.children.children);
		}
		// obj is returned when no layout holds a placeholder with this idx, so callers always get
		// a non-null type.
		return (baseVal == null ? ArchiveCodec.wrapString("obj", false, Constants.TriState._invalid_bool) : baseVal);
	}
	/**
	 * Maps a connector type to its preset geometry name. _ct_curved and _ct_curved_3 both give
	 * curvedConnector3, _ct_elbow and _ct_bent_3 both give bentConnector3, and _ct_straight and
	 * _ct_unknown give line; any other type returns null.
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


    /** The preset geometry name of a shape kind (presetGeometryName). */
    public static MutableString getShapeName(DrawingTypes.ShapeKind shape_type) {
        return presetGeometryName(shape_type);
    }

    /**
     * Returns the preset geometry name of a shape kind, for example rect for st_rectangle and
     * lightningBolt for st_lightning. st_unknown, st_documentobject, st_objectgroup, st_image and
     * any kind not listed give null. getShapeKind maps these names back to kinds.
     */
    public static MutableString presetGeometryName(DrawingTypes.ShapeKind shape_type) {
        MutableString result;

        if (shape_type != DrawingTypes.ShapeKind.st_unknown && shape_type != DrawingTypes.ShapeKind.st_documentobject
                && shape_type != DrawingTypes.ShapeKind.st_objectgroup && shape_type != DrawingTypes.ShapeKind.st_image) {
            switch (shape_type) {
                case st_picture_frame:
                    result = new MutableString("frame");
                    break;
                case st_parallelogram:
                    result = new MutableString("parallelogram");
                    break;
                case st_diamond:
                    result = new MutableString("diamond");
                    break;
                case st_flow_chart_preparation:
                    result = new MutableString("flowChartPreparation");
                    break;
                case st_flow_chart_manual_input:
                    result = new MutableString("flowChartManualInput");
                    break;
                case st_flow_chart_punched_tape:
                    result = new MutableString("flowChartPunchedTape");
                    break;
                case st_flow_chart_magnetic_disk:
                    result = new MutableString("flowChartMagneticDisk");
                    break;
                case st_flow_chart_display:
                    result = new MutableString("flowChartDisplay");
                    break;
                case st_flow_chart_delay:
                    result = new MutableString("flowChartDelay");
                    break;
                case st_flow_chart_input_output:
                    result = new MutableString("flowChartInputOutput");
                    break;
                case st_flow_chart_punched_card:
                    result = new MutableString("flowChartPunchedCard");
                    break;
                case st_flow_chart_online_storage:
                    result = new MutableString("flowChartOnlineStorage");
                    break;
                case st_flow_chart_magnetic_tape:
                    result = new MutableString("flowChartMagneticTape");
                    break;
                case st_flow_chart_process:
                    result = new MutableString("flowChartProcess");
                    break;
                case st_flow_chart_decision:
                    result = new MutableString("flowChartDecision");
                    break;
                case st_flow_chart_offpage_connector:
                    result = new MutableString("flowChartOffpageConnector");
                    break;
                case st_flow_chart_predefined_process:
                    result = new MutableString("flowChartPredefinedProcess");
                    break;
                case st_flow_chart_document:
                    result = new MutableString("flowChartDocument");
                    break;
                case st_flow_chart_multidocument:
                    result = new MutableString("flowChartMultidocument");
                    break;
                case st_u_turn_arrow:
                    result = new MutableString("uturnArrow");
                    break;
                case st_striped_right_arrow:
                    result = new MutableString("stripedRightArrow");
                    break;
                case st_bent_arrow:
                    result = new MutableString("bentArrow");
                    break;
                case st_up_down_arrow:
                    result = new MutableString("upDownArrow");
                    break;
                case st_down_arrow:
                    result = new MutableString("downArrow");
                    break;
                case st_left_arrow:
                    result = new MutableString("leftArrow");
                    break;
                case st_plus:
                    result = new MutableString("plus");
                    break;
                case st_donut:
                    result = new MutableString("donut");
                    break;
                case st_sun:
                    result = new MutableString("sun");
                    break;
                case st_lightning:
                    result = new MutableString("lightningBolt");
                    break;
                case st_callout_elipse:
                    result = new MutableString("wedgeEllipseCallout");
                    break;
                case st_block_arrow_up:
                    result = new MutableString("upArrowCallout");
                    break;
                case st_right_chiseled_arrow:
                    result = new MutableString("notchedRightArrow");
                    break;
                case st_block_arrow_left:
                    result = new MutableString("leftArrowCallout");
                    break;
                case st_chevron:
                    result = new MutableString("chevron");
                    break;
                case st_curved_right_arrow:
                    result = new MutableString("curvedRightArrow");
                    break;
                case st_curved_left_arrow:
                    result = new MutableString("curvedLeftArrow");
                    break;
                case st_lr_arrow:
                    result = new MutableString("leftRightArrow");
                    break;
                case st_up_arrow:
                    result = new MutableString("upArrow");
                    break;
                case st_right_arrow:
                    result = new MutableString("rightArrow");
                    break;
                case st_octagon:
                    result = new MutableString("octagon");
                    break;
                case st_hexagon:
                    result = new MutableString("hexagon");
                    break;
                case st_pentagon:
                    result = new MutableString("pentagon");
                    break;
                case st_rectangle:
                    result = new MutableString("rect");
                    break;
                case st_triangle:
                    result = new MutableString("triangle");
                    break;
                case st_ellipse:
                    result = new MutableString("ellipse");
                    break;
                case st_curved_connector:
                    result = new MutableString("curvedConnector3");
                    break;
                case st_elbow_connector:
                    result = new MutableString("bentConnector3");
                    break;
                case st_line:
                    result = new MutableString("line");
                    break;
                default:
                    result = null;
                    break;
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Returns the i-th line style (1-based) of the theme's a:lnStyleLst, as an lnRef idx addresses
     * it: idx 2 gives the second a:ln. idx 0 means no line style and returns null without loading
     * the theme.
     */
    public static Element getThemeLine(int i, ShapeLayout slideDecl) {
        Element ChildElement = null;
        if (i != 0) {
            XmlDeclaration element = slideDecl.getNullNode();
            if (element != null) {
                Element themeElements = element.standaloneAttrs.getChild("a:themeElements", 0);
                if (themeElements != null) {
                    Element lst = themeElements.getChild("a:fmtScheme", 0);

                    if (lst != null) {
                        Element lst2 = lst.getChild("a:lnStyleLst", 0);

                        if (lst2 != null) {
                            // getChild takes a 0-based position, hence i - 1.
                            ChildElement = lst2.getChild("a:ln", i - 1);
                        }
                    }
                }

                if (element != null) {
                    element.release();
                }
            }
        }
        return ChildElement;
    }

    /**
     * Returns the theme's a:majorFont or a:minorFont element for a fontRef idx such as major or
     * minor, or null when the theme lacks it. The theme declaration is released after the lookup.
     */
    public static Element getThemeFont(MutableString mstring, ShapeLayout slideDecl) {
        Element ChildElement = null;
        XmlDeclaration element = slideDecl.getNullNode();
        if (element != null) {
            Element themeElements = element.standaloneAttrs.getChild("a:themeElements", 0);
            if (themeElements != null) {
                Element fontScheme = themeElements.getChild("a:fontScheme", 0);
                if (fontScheme != null) {
                    MutableString mstring2 = ArchiveCodec.applyValues(new MutableString("a:{0}Font"), new MutableString("{0}"), mstring, false);
                    ChildElement = fontScheme.getChild(mstring2, 0);
                    if (mstring2 != null) {
                        mstring2.release();
                    }
                }
            }
            if (element != null) {
                element.release();
            }
        }
        return ChildElement;
    }

    /**
     * Returns the cNvPr element of a shape element. The non-visual container is chosen from the
     * element's own name: grpSp uses nvGrpSpPr, pic nvPicPr, cxnSp nvCxnSpPr, graphicFrame
     * nvGraphicFramePr, and anything else nvSpPr. Both lookups use the element's prefix, so p:pic
     * leads to p:nvPicPr/p:cNvPr. The result is null when either level is missing.
     */
    public static Element getNonVisualDrawingProps(Element element) {
        Element ChildElement = null;
        MutableString rootName = element.getPrefix();
        Element ChildElement2;
        if (((PathPattern) element).matchesPath(rootName, "grpSp")) {
            ChildElement2 = element.getChild(rootName, "nvGrpSpPr", 0);
        } else if (((PathPattern) element).matchesPath(rootName, "pic")) {
            ChildElement2 = element.getChild(rootName, "nvPicPr", 0);
        } else if (((PathPattern) element).matchesPath(rootName, "cxnSp")) {
            ChildElement2 = element.getChild(rootName, "nvCxnSpPr", 0);
        } else if (((PathPattern) element).matchesPath(rootName, "graphicFrame")) {
            ChildElement2 = element.getChild(rootName, "nvGraphicFramePr", 0);
        } else {
            ChildElement2 = element.getChild(rootName, "nvSpPr", 0);
        }

        if (ChildElement2 != null) {
            ChildElement = ChildElement2.getChild(rootName, "cNvPr", 0);
        }

        if (rootName != null) {
            rootName.release();
        }
        return ChildElement;
    }

    /**
     * Follows two links. First, the custom shape's modelId leads to the first data model point
     * with the same id (the presentation point the drawing shape was made from). Then that
     * point's style label (prSet presStyleLbl) leads to the quick style's dgm:styleLbl with that
     * name, whose scene3d element is returned. Null results when the attribute is missing, no
     * point matches, the point has no label, or the label has no scene3d.
     */
    public static Element findRelatedShape(DiagramShape2 DiagramShape2, LayoutGroup LayoutGroup) {
        Element rspr = null;
        MutableString mstring = DiagramShape2.customShape.getAttributeValue("modelId");
        if (mstring != null) {
            int countItems = ArchiveCodec.countItems((ArrayValue) LayoutGroup.dataModel.pointList.points);
            int i = 0;
            // Only the first model entry with a matching id is considered
            while (i < countItems) {
                ModelEntry ModelEntry = (ModelEntry) ArchiveCodec.itemAt2(LayoutGroup.dataModel.pointList.points, i);
                if (!ArchiveCodec.isEqualValue(ModelEntry.modelId, mstring)) {
                    i++;
                    continue;
                }
                if (ModelEntry.styleLabel != null) {
                    int countItems2 = ArchiveCodec.countItems((ArrayValue) LayoutGroup.quickStyle.styleLabels);
                    int i4 = 0;
                    // Only the first style label with the linked name is checked. If it has no
                    // scene3d, the result is null even if a later label would qualify.
                    // Null is also the result when no label matches.
                    while (true) {
                        if (i4 < countItems2) {
                            DiagramShape DiagramShape = (DiagramShape) ArchiveCodec.itemAt2(LayoutGroup.quickStyle.styleLabels, i4);
                            if (!ArchiveCodec.isEqualValue(DiagramShape.name, ModelEntry.styleLabel)) {
                                i4++;
                                continue;
                            }
                            if (DiagramShape.scene3d != null && DiagramShape.scene3d.source != null) {
                                rspr = DiagramShape.scene3d.source;
                                break;
                            }
                        }
                        rspr = null;
                        break;
                    }
                }
                // Stops after the first matching point, whether or not it led to a label.
                break;
            }
            if (mstring != null) {
                mstring.release();
            }
        }
        return rspr;
    }

    /**
     * Loads the image a blip fill refers to into a new SheetObject. It returns null when the fill
     * has no a:blip, no resolvable target or no package entry. slideDecl.findOwnerShape gives the
     * target path, with z passed through. The type comes from the text after the last dot and the
     * picture name from the last path segment, so ../media/image3.png is typed from png and named
     * image3.png.
     */
    public static SheetObject createPictureFromBlip(Element relationshipMapping, MutableDouble outRatio, boolean z, ShapeNode ShapeNode, ShapeLayout slideDecl) {
        SheetObject CharacterProperties = null;
        BaseValue DateTimeHelper = null;

        Element ChildElement = relationshipMapping.getChild("a:blip", 0);

        if (ChildElement != null) {
            MutableString mstring = slideDecl.findOwnerShape(relationshipMapping, z);
            if (mstring != null) {
                OpcPackage phd = slideDecl.getLayoutRoot();
                MutableString mstring2 = slideDecl.getNullBody();
                // The target is resolved against the layout's base folder from getNullBody.
                ZipEntry2 sstZipEntry2 = phd.partPackage.findEntryRelative(mstring2, mstring);
                if (sstZipEntry2 != null) {
                    CharacterProperties = new SheetObject();
                    CharacterProperties.type = AttributeUtil.parseImageType(ArchiveCodec.substring(mstring, ArchiveCodec.lastIndexOfChar(mstring, '.') + 1));

                    BytesValue byteBuf = ZipArchives.extractEntry(sstZipEntry2);
                    CharacterProperties.setData(byteBuf);

                    if (byteBuf != null) {
                        byteBuf.release();
                    }

                    // The picture is named after the last path segment
                    Range range = mstring.rangeOf(new MutableString("/"), 4);
                    MutableString fileName;
                    // Integer.MAX_VALUE as the range start means no slash was found, so the whole
                    // path names the picture.
                    if (range.start == Integer.MAX_VALUE) {
                        fileName = mstring;
                    } else {
                        fileName = mstring.substringFrom(range.start + 1);
                    }
                    if (fileName != null) {
                        DateTimeHelper = fileName.copy();
                    }
                    CharacterProperties.setValue((MutableString) DateTimeHelper);
                    DateTimeHelper = CharacterProperties;
                }

                if (mstring2 != null) {
                    mstring2.release();
                }
                if (mstring != null) {
                    mstring.release();
                }
            }

            if (outRatio != null) {
                // outRatio receives the blip's alphaModFix amount (1.0 without one) whenever an
                // a:blip exists, even if the image itself could not be loaded.
                outRatio.set(readAlphaModulation(ChildElement));
            }
        }

        if (DateTimeHelper != null) {
            if (relationshipMapping.getChild("a:srcRect", 0) != null) {

            }
        }

        return CharacterProperties;
    }

    /**
     * Builds a ColorValue for an element whose first colour child is found by copyElement, or
     * returns null when it has none. The colour itself is read from the element by applyBlipFill,
     * and the value is 0xFFFFFF00 (the -256 start) when that finds nothing. Glow, shadow,
     * extrusion and contour colours are read through here.
     */
    public static ColorValue buildFillValue(OpcPackage phd, Element relationshipMapping, ShapeLayout slideDecl) {
        ColorValue FillValue = null;
        Element cp = copyElement(relationshipMapping);

        if (cp != null) {
            ByteBuf holder = new ByteBuf(-256);
            applyBlipFill(phd, relationshipMapping, cp, null, holder, slideDecl);
            FillValue = new ColorValue();
            FillValue.setValue(holder.get());
        }

        return FillValue;
    }

    /**
     * Builds the chart shape model for a chart space from the first chart group of its plot area.
     * It returns null when that group's type has no branch here. The owning ShapeGroup4 is found
     * from EngineObject directly or by climbing parents. When the chart's relationships name a
     * themeOverride target, the matching package part is loaded into the group's themeOverride.
     * After the type-specific flags, shared steps set the title, style colours, series data,
     * layout mode, space fill and series visibility.
     */
    public static ShapeRoot createShape(BaseValue EngineObject, ChartSpace ChartSpace, MutableString path, ColorScheme2 ColorScheme2, ShapeLayout slideDecl) {
        ShapeGroup4 ShapeGroup4;
        ShapeRoot ShapeRoot = null;
        ChartBase ChartBase = null;
        boolean z2 = false;
        boolean z3 = false;
        boolean z4 = true;
        ShapeGroup4 = null;
        // Only the first chart group of the plot area is taken as the model for the shape type.
        ChartBase ChartBase2 = (ChartBase) ArchiveCodec.itemAt((ArrayValue) ChartSpace.chart.plotArea.charts, 0);
        if (ChartBase2 != null && ColorScheme2 != null) {
            if (EngineObject instanceof ShapeGroup4) {
                ShapeGroup4 = (ShapeGroup4) EngineObject;
            } else if (EngineObject instanceof EngineObject) {
                EngineObject EngineObject2 = (EngineObject) EngineObject;
                // The climb follows parent links while they are EngineObject instances, and then
                // takes the next parent only if it is a ShapeGroup4.
                while (EngineObject2.parent instanceof EngineObject) {
                    EngineObject2 = (EngineObject) EngineObject2.parent;
                }
                if (EngineObject2.parent instanceof ShapeGroup4) {
                    ShapeGroup4 = (ShapeGroup4) EngineObject2.parent;
                }
            }

            if (ShapeGroup4 != null) {
                // The themeOverride relationship is looked up by its relationship type among the
                // chart part's relationships.
                MutableString mstring3 = ColorScheme2.findTargetByType(new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/themeOverride"));
                if (!ArchiveCodec.isEmptyValue(mstring3)) {
                    TextBuilder sbcb = ArchiveCodec.toBuilder(mstring3, true);
                    // Relationship targets are relative to the chart part, so
                    // ../theme/themeOverride1.xml is rewritten to /ppt/theme/themeOverride1.xml
                    // before it is compared with the package's override entry paths.
                    ArchiveCodec.replaceAll(sbcb, "../", "/ppt/", true);

                    if (ShapeGroup4.sheet != null && ShapeGroup4.sheet.styles != null) {
                        OpcPackage phd = ShapeGroup4.sheet.styles;

                        // Load the theme override part whose path matches the chart's relationship target
                        OverrideEntry colorMappingOverride = phd.getContentType(0);
                        int i = 0;
                        // The loop index and the entry share position i, so getPart(i) loads
                        // exactly the entry whose path matched. Each entry is released before
                        // moving on or breaking. The search stops at the first match, and with no
                        // match the chart group keeps no override.
                        while (colorMappingOverride != null) {
                            if (ArchiveCodec.isEqualValue(colorMappingOverride.path, sbcb)) {
                                XmlDeclaration b2 = phd.getPart(i);
                                if (b2 != null) {
                                    // The loaded part is stored on the chart group, and the end of
                                    // this method copies it onto the returned shape.
                                    ChartBase2.themeOverride = b2;
                                    if (b2 != null) {
                                        b2.release();
                                    }
                                }
                                if (colorMappingOverride != null) {
                                    colorMappingOverride.release();
                                }
                                break;
                            } else {
                                if (colorMappingOverride != null) {
                                    colorMappingOverride.release();
                                }
                                i++;
                                colorMappingOverride = phd.getContentType(i);
                            }
                        }
                    }

                    if (sbcb != null) {
                        sbcb.release();
                    }
                }
            }

        }

        // Bar groups: is3D follows the c:bar3DChart type, and the clustered, stacked and percent
        // flags come from the shared grouping.
        if ((ChartBase2 instanceof BarChart) || (ChartBase2 instanceof Bar3DChart)) {

            Bar3DShape Bar3DShape = new Bar3DShape(EngineObject);
            Bar3DShape.is3D = ChartBase2 instanceof Bar3DChart;

            ChartGroupingBase Bar3DData = (ChartGroupingBase) ChartBase2;
            PlainElement barDirection = (ChartBase2 instanceof BarChart) ? ((BarChart) ChartBase2).barDir : ((Bar3DChart) ChartBase2).barDir;
            // Negates the direction flag, so a true bar direction (c:barDir "bar") gives a non-vertical shape.
            Bar3DShape.vertical = (barDirection != null && ArchiveCodec.textEquals(barDirection.getValAttr(), "bar")) ^ true;
            Bar3DShape.clustered = Bar3DData.grouping.clustered;
            Bar3DShape.stacked = Bar3DData.grouping.stacked;
            Bar3DShape.percentStacked = Bar3DData.grouping.percentStacked;

            Bar3DShape.shadow = false;
            if (Bar3DShape.is3D) {
                // The 3D default shape code selects the bar shape: 0 bar, 1 and 2 cone, 3
                // cylinder, 4 and 5 pyramid. A missing default shape (-1) or another code leaves
                // barShape as constructed.
                switch (((Bar3DChart) ChartBase2).defaultShape != null ? ((Bar3DChart) ChartBase2).defaultShape.shapeType : -1) {
                    case 0:
                        Bar3DShape.barShape = DrawingTypes.BarShapeType._bt_bar;
                        break;
                    case 1:
                    case 2:
                        Bar3DShape.barShape = DrawingTypes.BarShapeType._bt_cone;
                        break;
                    case 3:
                        Bar3DShape.barShape = DrawingTypes.BarShapeType._bt_cylinder;
                        break;
                    case 4:
                    case 5:
                        Bar3DShape.barShape = DrawingTypes.BarShapeType._bt_pyramid;
                        break;
                }

            }
            ChartBase = ChartBase2;
            ShapeRoot = Bar3DShape;
        } else if ((ChartBase2 instanceof LineChartElement) || (ChartBase2 instanceof Line3DChart)) {
            // Line groups copy only the stacked and percent flags from the grouping; is3D follows
            // the c:line3DChart type.
            ToggleShape ToggleShape = new ToggleShape(EngineObject);
            ToggleShape.is3D = ChartBase2 instanceof Line3DChart;
            ChartGroupingBase RangeChart = (ChartGroupingBase) ChartBase2;
            ToggleShape.stacked = RangeChart.grouping.stacked;
            ToggleShape.percentStacked = RangeChart.grouping.percentStacked;
            // Marker and smooth are read through a LineChartElement cast, so they are taken only when
            // the group is not 3D.
            if (!ToggleShape.is3D) {
                if (((LineChartElement) ChartBase2).marker != null) {
                    ToggleShape.markers = ((LineChartElement) ChartBase2).marker.value;
                }
                if (((LineChartElement) ChartBase2).smooth != null) {
                    ToggleShape.smooth = ((LineChartElement) ChartBase2).smooth.value;
                }
            }
            ChartBase = ChartBase2;
            ShapeRoot = ToggleShape;
        } else if ((ChartBase2 instanceof LineChart) || (ChartBase2 instanceof AreaChart)) {
            ToggleShape ToggleShape2 = new ToggleShape(EngineObject);
            ToggleShape2.area = z4;
            ToggleShape2.is3D = (ChartBase2 instanceof Line3DChart) || (ChartBase2 instanceof AreaChart);
            ChartGroupingBase ChartGroupingBase = (ChartGroupingBase) ChartBase2;
            ToggleShape2.stacked = ChartGroupingBase.grouping.stacked;
            ToggleShape2.percentStacked = ChartGroupingBase.grouping.percentStacked;
            ChartBase = ChartBase2;
            ShapeRoot = ToggleShape2;
        } else if ((ChartBase2 instanceof PieChart) || (ChartBase2 instanceof Pie3DChart)) {
            // Pie groups take varyColors only when c:varyColors is present; otherwise the shape
            // keeps its constructed value.
            PieShape BarChart = new PieShape(EngineObject);
            BarChart.is3D = ChartBase2 instanceof Pie3DChart;
            BooleanProperty VaryColors = ChartBase2.varyColors;
            if (VaryColors != null) {
                z3 = VaryColors.value;
                BarChart.varyColors = z3;
            }
            ChartBase = ChartBase2;
            ShapeRoot = BarChart;
        } else if (ChartBase2 instanceof OfPieChart) {
            // Of-pie groups: pieType comes from the ofPieType flag and splitType from c:splitType
            // through parseSizeType. gapWidth and the second pie size are whole numbers taken from
            // their val attributes.
            PieChartShape PieChartShape = new PieChartShape(EngineObject);
            OfPieChart OfPieChart = (OfPieChart) ChartBase2;
            if (OfPieChart.custSplit != null) {
            }
            BooleanProperty VaryColors2 = ChartBase2.varyColors;
            PieChartShape.pieType = OfPieChart.ofPieType.isBar;
            if (VaryColors2 != null) {
                z2 = VaryColors2.value;
                PieChartShape.varyColors = z2;
            }
            if (OfPieChart.splitType != null) {
                PieChartShape.splitType = parseSizeType(OfPieChart.splitType);
            }
            // The split position (c:splitPos): how many values go to the second plot.
            if (OfPieChart.splitPos != null) {
                PieChartShape.customSplit = OfPieChart.getSplitPosition();
            }
            // gapWidth and secondPieSize are read as ints, so val 150 gives 150.
            PieChartShape.gapWidth = AttributeUtil.toIntValue(OfPieChart.gapWidth.getValAttr());
            PieChartShape.secondSize = AttributeUtil.toIntValue(OfPieChart.secondPieSize.getValAttr());
            ChartBase = ChartBase2;
            ShapeRoot = PieChartShape;
        } else if (ChartBase2 instanceof DoughnutChart) {
            // Doughnut groups: varyColors becomes false only for an explicit false value and true
            // for an explicit true; without c:varyColors it is not set. holeSize is a percent, so
            // 50 gives holeRatio 0.5.
            PieShape BarChart2 = new PieShape(EngineObject);
            BarChart2.doughnut = z4;
            BooleanProperty VaryColors3 = ChartBase2.varyColors;
            if (VaryColors3 != null) {
                if (!VaryColors3.value) {
                    z4 = false;
                }
                BarChart2.varyColors = z4;
            }
            if (((DoughnutChart) ChartBase2).holeSize != null) {
                BarChart2.holeRatio = ((double) ((DoughnutChart) ChartBase2).holeSize.value) / 100.0d;
            }
            ChartBase = ChartBase2;
            ShapeRoot = BarChart2;
        } else if (ChartBase2 instanceof RadarChart) {
            RadarShape RadarShape = new RadarShape(EngineObject);
            // radarStyleCode turns c:radarStyle into a code. Code 1 draws plain lines, 2 adds
            // markers, and 3 drops lines and keeps markers; code 0 leaves the shape's defaults.
            switch (radarStyleCode(((RadarChart) ChartBase2).radarStyle)) {
                case 1:
                    RadarShape.lines = true;
                    RadarShape.smooth = false;
                    break;
                case 2:
                    RadarShape.lines = true;
                    RadarShape.smooth = false;
                    RadarShape.markers = true;
                    break;
                case 3:
                    RadarShape.lines = false;
                    RadarShape.markers = true;
                    break;
                case 4:
                    RadarShape.lines = true;
                    RadarShape.smooth = true;
                    break;
                case 5:
                    RadarShape.lines = true;
                    RadarShape.smooth = true;
                    RadarShape.markers = true;
                    break;
            }
            ChartBase = ChartBase2;
            ShapeRoot = RadarShape;
        } else if ((ChartBase2 instanceof Surface3DChart) || (ChartBase2 instanceof SurfaceChart)) {
            SurfaceShape SurfaceShape = new SurfaceShape(EngineObject);
            SurfaceShape.is3D = ChartBase2 instanceof SurfaceChart;
            ChartGroupBase ChartGroupBase = (ChartGroupBase) ChartBase2;
            // wireframe is set true only when c:wireframe is present with a truthy val.
            if (!(ChartGroupBase.wireframe_ == null || !AttributeUtil.isTruthyValue(ChartGroupBase.wireframe_.getValAttr()))) {
                z2 = true;
            }
            SurfaceShape.wireframe = z2;
            ChartBase = ChartBase2;
            ShapeRoot = SurfaceShape;
        } else if (ChartBase2 instanceof LineChart2) {
            // c:stockChart is read into LineChart2 (PlotArea).
            StockShape StockShape = new StockShape(EngineObject);
            // stockStyleCode returns 2 when the stock chart has c:upDownBars and 1 otherwise,
            // which selects the variant flag that is set.
            switch (stockStyleCode((LineChart2) ChartBase2)) {
                case 1:
                    StockShape.firstVariant = z4;
                    break;
                case 2:
                    StockShape.secondVariant = z4;
                    break;
            }
            ChartBase = ChartBase2;
            ShapeRoot = StockShape;
        } else if (ChartBase2 instanceof BubbleChart) {
            BubbleShape BubbleShape = new BubbleShape(EngineObject);
            BubbleShape.is3D = (((BubbleChart) ChartBase2).bubble3D != null && ((BubbleChart) ChartBase2).bubble3D.value ? true : z2);
            if (((BubbleChart) ChartBase2).bubble3D != null && ((BubbleChart) ChartBase2).bubble3D.value) {
                z3 = true;
            }
            BubbleShape.is3D = z3;
            ChartBase = ChartBase2;
            ShapeRoot = BubbleShape;
        } else if (ChartBase2 instanceof LineChart2) {
            ChartBase = ChartBase2;
            ShapeRoot = new ToggleShape(EngineObject);
        }

        // phd2, the layout's package, is shared by the title, series, fill and visibility steps
        // that follow.
        OpcPackage phd2 = slideDecl.getLayoutRoot();
        if (ShapeRoot != null) {
            ShapeRoot.chartSpace = ChartSpace;
            applyTableStyleCell(ShapeRoot, ChartSpace, ChartBase, phd2);
            applyChartStyle(ShapeRoot, ChartSpace, ChartBase, slideDecl);
            applyChartSeries(ShapeRoot, ChartSpace, ChartBase, phd2, path, ColorScheme2);

            applyChartRefs(ShapeRoot, ChartSpace, ChartBase, slideDecl);

            applyChartSpaceFill(ShapeRoot, ChartSpace, ChartBase, phd2);

            applyCellBorderVisibility(ShapeRoot, ChartSpace, ChartBase, phd2);
        }

        if ((ChartBase2 instanceof BarChart) && ChartBase2 != ChartBase) {
            BarChart Category3D = (BarChart) ChartBase2;
            BarChart category3D2 = Category3D;

            applyChartSeries(ShapeRoot, ChartSpace, category3D2, phd2, path, ColorScheme2);

            applyCellBorderVisibility(ShapeRoot, ChartSpace, category3D2, phd2);
        }

        // The theme override found on the chart group is copied onto the returned shape.
        if (!(ShapeRoot == null || ChartBase2 == null || ChartBase2.themeOverride == null)) {
            ShapeRoot.themeOverride = ChartBase2.themeOverride;
        }

        return ShapeRoot;
    }
    // Builds shape models from drawing markup: custom geometry, placeholders, graphic frames,
    // tables and diagrams.
	public static PointFormat createShapeModel(ChartLayout model) {
		// Wraps a chart layout in a PointFormat, or returns null for a null model. With a manual
		// layout, each mode flag is true unless its mode is factor, so edge or an absent mode
		// gives true. Offsets default to x 0, y 0, w 1 and h 1 when a value is absent.
		PointFormat fmt = null;
		if (model != null) {
			fmt = new PointFormat();
			fmt.model = model;

			if (model.manualLayout != null) {
				// Without braces, only the outlined assignment depends on layoutTarget (an outer
				// target clears it). The mode flags and offsets below are set whenever a manual
				// layout exists.
				if (model.manualLayout.layoutTarget != null)
					if (ArchiveCodec.equalsText(model.manualLayout.layoutTarget.valAttr, "outer"))
						fmt.outlined = false;
					fmt.leftPoint = hasNoFactor(model.manualLayout.xMode);
					fmt.rightPoint = hasNoFactor(model.manualLayout.yMode);
					fmt.topPoint = hasNoFactor(model.manualLayout.wMode);
					fmt.bottomPoint = hasNoFactor(model.manualLayout.hMode);
					// The offsets are passed as x, y, w and h; a missing w or h counts as the full
					// size 1.0.
					fmt.setOffsets(
							model.manualLayout.x != null ? model.manualLayout.x.valAttr.toDouble() : 0.0,
									model.manualLayout.y != null ? model.manualLayout.y.valAttr.toDouble() : 0.0,
											model.manualLayout.w != null ? model.manualLayout.w.valAttr.toDouble() : 1.0,
													model.manualLayout.h != null ? model.manualLayout.h.valAttr.toDouble() : 1.0);
			}
		}

		return fmt;
	}
	/**
	 * Builds a freeform shape from spPr/a:custGeom, or returns null when the element has no spPr
	 * or no custom geometry. The spPr found, or null, is handed back through holder in every case.
	 * A shape with an a:ln gets the outlined freeform type. Each a:path in a:pathLst is replayed
	 * into the shape's path builder, with coordinates divided by the path's w and h, so a point at
	 * the path's full width maps to 1.0. Other list elements are passed over.
	 */
	public static FreeformShape createCustomGeometry(BaseValue parent, Element elem, CellHolder holder) {
		FreeformShape shape = null;
		MutableString partName = elem.getPrefix();
		Element spPr = elem.findChild(partName, "spPr", 0);
		holder.setCell(spPr);
		if (spPr != null) {
			Element custGeom = spPr.getChild("a:custGeom", 0);
			Element ln = spPr.getChild("a:ln", 0);
			if (custGeom != null) {
				if (ln == null)
					shape = new FreeformShape(parent, null);
				else
					shape = new OutlinedFreeformShape(parent, null);
				CellHolder holder3 = new CellHolder();
				NodeList nodes = custGeom.getChildren();
				int nodeCount = ArchiveCodec.countItems(nodes);
				for (int i = 0; i < nodeCount; i++) {
					Element node = (Element) ArchiveCodec.itemAt2(nodes, i);
					if (node.equalsName("a:ahLst")) {
					} else if (node.equalsName("a:avLst")) {
					} else if (node.equalsName("a:cxnLst")) {
					} else if (node.equalsName("a:gdLst")) {
					} else if (node.equalsName("a:pathLst")) {
						Element cNode = spPr.getChild("a:xfrm", 0);
						// height receives the extent's cx and width its cy. The path defaults
						// below pair them back, so a path without w uses cx and one without h uses
						// cy. Both stay 1 without a:xfrm/a:ext, which keeps the divisions below
						// defined.
						int height = 1;
						int width = 1;
						if (cNode != null) {
							cNode = cNode.getChild("a:ext", 0);
							if (cNode != null) {
								MutableString value = cNode.getAttributeValue("cx");
								MutableString value2 = cNode.getAttributeValue("cy");
								height = value.toInt();
								width = value2.toInt();
								if (value != null) value.release();
								if (value2 != null) value2.release();
							}
						}

						NodeList subNodes = node.getChildren();
						int nodeCount2 = ArchiveCodec.countItems(subNodes);
						for (int i2 = 0; i2 < nodeCount2; i2++) {
							node = (Element) ArchiveCodec.itemAt2(subNodes, i2);
							PathBuilder path = shape.getPathBuilder();

							node.readAttribute("extrusionOk", holder3);
							MutableString sval = holder3.detachAsText();
							if (sval != null) sval.release();

							node.readAttribute("fill", holder3);
							MutableString strFill = holder3.detachAsText();
							if (strFill != null) strFill.release();
							node.readAttribute("stroke", holder3);
							MutableString strStroke = holder3.detachAsText();
							if (strStroke != null) strStroke.release();

							node.readAttribute("h", holder3);
							MutableString strH = holder3.detachAsText();
							int h;
							if (strH != null)
								h = strH.toInt();
							else
								h = width;
							if (strH != null) strH.release();

							node.readAttribute("w", holder3);
							MutableString strW = holder3.detachAsText();
							int w;
							if (strW != null)
								w = strW.toInt();
							else
								w = height;
							if (strW != null) strW.release();

							NodeList cmdNodes = node.getChildren();
							int cmdCount = ArchiveCodec.countItems(cmdNodes);
							for (int j = 0; j < cmdCount; j++) {
								cNode = (Element) ArchiveCodec.itemAt2(cmdNodes, j);
								if (cNode.equalsName("a:close")) {
									// a:close ends the current subpath in the path builder.
									path.close();
								} else if (cNode.equalsName("a:arcTo")) {
									cNode.readAttribute("hR", holder3);
									MutableString strAttr = holder3.detachAsText();
									// Arc radii are relative to the path size: hR 50 with h 100
									// gives 0.5.
									double hR = (1.0 * strAttr.toInt()) / h;
									if (strAttr != null) strAttr.release();
									cNode.readAttribute("wR", holder3);
									strAttr = holder3.detachAsText();
									double wR = (1.0 * strAttr.toInt()) / w;
									if (strAttr != null) strAttr.release();
									cNode.readAttribute("stAng", holder3);
									strAttr = holder3.detachAsText();
									// Angles come in 60000ths of a degree and are divided as ints
									// before the radian conversion. stAng 5400000 gives 90, and 90
									// / 360 * 2π is about 1.5708.
									double stAng = strAttr.toInt() / 60000;
									if (strAttr != null) strAttr.release();
									stAng = stAng * 1.0 / 360.0 * 6.28318530717958;
									cNode.readAttribute("swAng", holder3);
									strAttr = holder3.detachAsText();
									double swAng = strAttr.toInt() / 60000;
									if (strAttr != null) strAttr.release();
									swAng = swAng * 1.0 / 360.0 * 6.28318530717958;
									path.arcTo(hR, wR, stAng, swAng);
								} else {
									ByteBuf x = new ByteBuf(0);
									ByteBuf y = new ByteBuf(0);
									// Every other command reads its first a:pt, and a command
									// whose first point is missing is skipped. moveTo and lnTo use
									// one point; the second and third points are read only as
									// needed for quadBezTo and cubicBezTo.
									if (readPointCoords(cNode, 0, x, y)) {
										// Point 50, 25 in a 100 by 100 path gives 0.5, 0.25.
										double xa = x.getValue() * 1.0 / w;
										double ya = y.getValue() * 1.0 / h;
										if (cNode.equalsName("a:moveTo"))
											path.moveTo(xa, ya);
										else if (cNode.equalsName("a:lnTo"))
											path.lineTo(xa, ya);
										else {
											ByteBuf xb = new ByteBuf(0);
											ByteBuf yb = new ByteBuf(0);
											if (readPointCoords(cNode, 1, xb, yb)) {
												double xc = xb.getValue() * 1.0 / w;
												double yc = yb.getValue() * 1.0 / h;
												if (cNode.equalsName("a:quadBezTo"))
													path.quadTo(xa, ya, xc, yc);
												else {
													ByteBuf xd = new ByteBuf(0);
													ByteBuf yd = new ByteBuf(0);
													if (readPointCoords(cNode, 2, xd, yd)) {
														double xe = xd.getValue() * 1.0 / w;
														double ye = yd.getValue() * 1.0 / h;
														if (cNode.equalsName("a:cubicBezTo"))
															path.cubicTo(xa, ya, xc, yc, xe, ye);
													}
												}
											}
										}
									}
								}
							}
						}
					} else if (node.equalsName("a:rect")) {

					}
				}

				if (holder3 != null) holder3.release();
			}
		}
		if (partName != null) partName.release();
		return shape;
	}
	/**
	 * Creates the shape for a preset geometry name. A non-empty name goes to EngineObject.create
	 * with the kind from getShapeKind and is returned when the result is a DiagramShape2,
	 * otherwise null. An empty name gives a plain RoundRect named rect.
	 */
	public static DiagramShape2 createPlaceholder(BaseValue parent, MutableString type) {
		DiagramShape2 rect = null;
		if (!ArchiveCodec.isEmptyString(type)) {
			EngineObject object;

			object = EngineObject.create(getShapeKind(type), type, parent);
			if (object instanceof DiagramShape2)
				return (DiagramShape2) object;
		} else {
			rect = new RoundRect(parent, new MutableString("rect"));
		}
		return rect;
	}
	/**
	 * Maps a placeholder type text to a placeholder kind: chart gives _st_org_chart, clipArt
	 * _st_clip_art, dgm _st_graph, media _st_media, obj _st_object, pic _st_picture, tbl _st_table
	 * and ctrTitle _st_center_title. Unknown or missing text gives _st_other. Without a type
	 * argument, the type attribute of the element's placeholder (AttributeUtil.findPlaceholder) is
	 * read.
	 */
	public static PlaceholderType getPlaceholderType(DiagramShape2 obj, MutableString type, Element node) {
		PlaceholderType ph = PlaceholderType._st_other;
		MutableString mstr = null;
		if (type != null)
			mstr = (MutableString) (type != null ? type.retain() : null);
		else {
			Element node2 = AttributeUtil.findPlaceholder(node);
			if (node2 != null)
				mstr = node2.getAttributeValue("type");
		}
		if (mstr != null) {
			if (ArchiveCodec.isEqualValue(mstr, new MutableString("chart")))
				ph = PlaceholderType._st_org_chart;
			else if (ArchiveCodec.isEqualValue(mstr, new MutableString("clipArt")))
				ph = PlaceholderType._st_clip_art;
			else if (ArchiveCodec.isEqualValue(mstr, new MutableString("dgm")))
				ph = PlaceholderType._st_graph;
			else if (ArchiveCodec.isEqualValue(mstr, new MutableString("media")))
				ph = PlaceholderType._st_media;
			else if (ArchiveCodec.isEqualValue(mstr, new MutableString("obj")))
				ph = PlaceholderType._st_object;
			else if (ArchiveCodec.isEqualValue(mstr, new MutableString("pic")))
				ph = PlaceholderType._st_picture;
			else if (ArchiveCodec.isEqualValue(mstr, new MutableString("tbl")))
				ph = PlaceholderType._st_table;
			else if (ArchiveCodec.isEqualValue(mstr, new MutableString("ctrTitle")))
				ph = PlaceholderType._st_center_title;
			if (mstr != null) mstr.release();
		}
		return ph;
	}
	/**
	 * Maps c:splitType's val to a size type: val, pos, percent and cust by name, and auto or
	 * anything else to _st_auto.
	 */
	public static SizeType parseSizeType(LegendElement layout) {
		SizeType sz = SizeType._st_auto;
		if (ArchiveCodec.equalsText(layout.valAttr, "val"))
			sz = SizeType._st_val;
		else if (ArchiveCodec.equalsText(layout.valAttr, "pos"))
			sz = SizeType._st_pos;
		else if (ArchiveCodec.equalsText(layout.valAttr, "percent"))
			sz = SizeType._st_percent;
		else if (ArchiveCodec.equalsText(layout.valAttr, "cust"))
			sz = SizeType._st_cust;
		else if (ArchiveCodec.equalsText(layout.valAttr, "auto"))
			sz = SizeType._st_auto;
		return sz;
	}
	/**
	 * Chooses the table style part for one cell, or null. Only the first condition that holds is
	 * tried, in the order first row, first column, last row, last column, banded rows, banded
	 * columns. If that part is missing the result is null; later parts are not tried.
	 */
	public static CellStyleBase getTableCellStyle(int rowIndex, int colIndex, int rowCount, Table3 table, TableStyle style) {
		boolean bandedCol = table.tableProperties != null ? table.tableProperties.hasBandCol() : false;
		boolean bandedRow = table.tableProperties != null ? table.tableProperties.hasBandRow() : false;
		boolean firstCol = table.tableProperties != null ? table.tableProperties.hasFirstCol() : false;
		boolean firstRow = table.tableProperties != null ? table.tableProperties.hasFirstRow() : false;
		boolean lastCol = table.tableProperties != null ? table.tableProperties.hasLastCol() : false;
		boolean lastRow = table.tableProperties != null ? table.tableProperties.hasLastRow() : false;

		if (style != null) {
			if (firstRow && rowIndex == 0) {
				if (style.firstRow != null) return style.firstRow;
			} else if (firstCol && colIndex == 0) {
				if (style.firstColumn != null) return style.firstColumn;
			} else if (lastRow && rowIndex == rowCount - 1) {
				if (style.lastRow != null) return style.lastRow;
			} else if (lastCol) {
				if (style.lastColumn != null) return style.lastColumn;
			} else if (bandedRow) {
				// With a header row, odd rows take band1H (rows 1, 3, 5) and even rows from 2 take
				// band2H. Without a header row, even rows (0, 2, ...) take band1H.
				if (rowIndex % 2 == (firstRow ? 1 : 0)) {
					if (style.band1H != null) return style.band1H;
				} else {
					if (style.band2H != null) return style.band2H;
				}
			} else if (bandedCol) {
				if (colIndex % 2 == (firstCol ? 1 : 0)) {
					if (style.band1V != null) return style.band1V;
				} else {
					if (style.band2V != null) return style.band2V;
				}
			}
		}

		return null;
	}

	/**
	 * Loads a graphic frame's content from its a:graphicData child, trying in order a table
	 * (a:tbl), a chart reference (c:chart), a diagram (dgm:relIds) and alternate content
	 * (mc:AlternateContent). The first one present decides, and each loader appends its own shapes
	 * to tree.
	 */
	public static void loadGraphicFrame(Element node, BaseValue parentCtx, NodeList tree, Bounds anchorBounds, ShapeLayout shapeLayout, NamedCellMap parent) {
		Element drawing = node.getChild("a:graphic", 0);
		if (drawing != null) {
			Element graphicData = drawing.getChild("a:graphicData", 0);
			if (graphicData != null) {
				Element element = graphicData.getChild("a:tbl", 0);
				if (element != null)
					loadTable(node, element, parentCtx, tree, anchorBounds, shapeLayout);
				else {
					element = graphicData.getChild("c:chart", 0);
					if (element != null)
						applyEmbeddedPicture(node, element, parentCtx, tree, anchorBounds, shapeLayout);
					else {
						element = graphicData.getChild("dgm:relIds", 0);
						if (element != null)
							loadDiagram(node, element, parentCtx, tree, anchorBounds, shapeLayout, parent);
						else {
							element = graphicData.getChild("mc:AlternateContent", 0);
							if (element != null)
								applyOleObjects(node, element, parentCtx, tree, anchorBounds, shapeLayout, parent);
						}
					}
				}
			}
		}
	}
	/**
	 * Reads the l, t, r and b attributes of a rectangle element such as a:fillToRect as fractions
	 * into the holders given, any of which may be null. A missing attribute is converted as
	 * toFraction converts null.
	 */
	public static void readInsets(Element node, MutableDouble l, MutableDouble t, MutableDouble r, MutableDouble b) {
		MutableString l2 = node.getAttributeValue("l");
		MutableString r2 = node.getAttributeValue("r");
		MutableString t2 = node.getAttributeValue("t");
		MutableString b2 = node.getAttributeValue("b");
		double fl = AttributeUtil.toFraction(l2);
		double fr = AttributeUtil.toFraction(r2);
		double ft = AttributeUtil.toFraction(t2);
		double fb = AttributeUtil.toFraction(b2);
		if (l2 != null) l2.release();
		if (r2 != null) r2.release();
		if (t2 != null) t2.release();
		if (b2 != null) b2.release();
		if (l != null) l.setValue(fl);
		if (r != null) r.setValue(fr);
		if (t != null) t.setValue(ft);
		if (b != null) b.setValue(fb);
	}
	/**
	 * Builds a table shape from a:tbl, appends it to parent and gives it the frame's bounds. The
	 * style named by tableStyleId is looked up in tableStyles.xml in the layout's folder first,
	 * then in DefaultTableStyles. Column widths and row heights are converted from EMU to inches
	 * and rows are laid out top to bottom. The style's background, outer borders and inner borders
	 * are applied after tbl.layoutRows.
	 */
	public static void loadTable(Element node, Element table, BaseValue context, NodeList parent, Bounds parentBounds, ShapeLayout layout) {
		OpcPackage part = layout.getLayoutRoot();
		MutableString rels = layout.getNullBody();
		TableShape tbl = new TableShape(context);
		tbl.sourceNode = node;
		tbl.sourceElement = table;
		ArchiveCodec.appendItem(parent, tbl, false);
		tbl.setBounds(parentBounds.getLeft(), parentBounds.getTop(), parentBounds.getRight(), parentBounds.getBottom());

		Table3 layout3 = Table3.parse(table, null);
		int columnCount = ArchiveCodec.countItems2((ArrayValue) layout3.grid.gridCols);
		TableStyleList2 styles = null;
		TableStyle style = null;
		// A style is looked up only when the table names one; a table without tableStyleId keeps
		// style null and gets no style background or borders.
		if (layout3.tableProperties != null && layout3.tableProperties.tableStyleId != null) {
			XmlDeclaration snode = part.loadPart(rels, new MutableString("tableStyles.xml"));
			if (snode != null) {
				styles = TableStyleList2.parse(snode, null);
				style = styles.findStyle(layout3.tableProperties.tableStyleId.formula);
			}
			if (style == null) {
				// A built-in style replaces the parsed list, so the first list is released before
				// the second parse.
				snode = DefaultTableStyles.find(layout3.tableProperties.tableStyleId.formula);
				if (snode != null) {
					if (styles != null) styles.release();
					styles = TableStyleList2.parse(snode, null);
					style = styles.findStyle(layout3.tableProperties.tableStyleId.formula);
				}
			}
		}

		Element grid = table.getChild("a:tblGrid", 0);
		if (grid != null) {
			NodeList children = grid.getChildren();
			tbl.totalSpan = ArchiveCodec.countItems2(children);
			tbl.cellWidths = new double[tbl.totalSpan];
			int itemCount = ArchiveCodec.countItems(children);
			for (int i = 0; i < itemCount; i++) {
				grid = (Element) ArchiveCodec.itemAt2(children, i);
				// A grid column width in EMU becomes inches: 914400 gives 1.0 and 1828800 gives
				// 2.0.
				double dval = AttributeUtil.getIntAttributeDefault(grid, "w");
				dval /= 914400.0;
				tbl.cellWidths[i] = dval;
			}
		}

		NodeList children = table.getChildren();
		int rowIndex = 0;
		double x = parentBounds.getLeft();
		double y = parentBounds.getTop();
		int rowCount = ArchiveCodec.countItems(children);
		for (int i = 0; i < rowCount; i++) {
			grid = (Element) ArchiveCodec.itemAt2(children, i);
			// Only a:tr children count as rows. rowIndex, not the child position, selects the
			// parsed row data, so a:tblGrid and other children do not shift it.
			if (grid.equalsName("a:tr")) {
				TableRow row = tbl.createRow();
				double dval = AttributeUtil.getIntAttributeDefault(grid, "h");
				dval /= 914400.0;
				row.height = dval;
				row.actualHeight = row.height;
				row.element = grid;
				applyTableCells(tbl, row, grid, layout3, style, rowIndex, columnCount, x, y, layout);
				// Each row starts at the previous row's bottom: rows of 0.5 and 0.4 inches
				// starting at top 1.0 put the second row at 1.5.
				y += row.height;
				rowIndex += 1;
			}
		}
		// Rows are laid out once all cells exist, before the style-level background and borders
		// are applied.
		tbl.layoutRows();

		if (style != null)
			applyShapeStyle(tbl, style.tableBackground, layout3, style, layout);
		if (style != null) {
			applyTableBorders(tbl, style, layout);
			applyStyleRefs(tbl, style, layout);
		}
		if (layout3 != null) layout3.release();
		if (styles != null) styles.release();
	}
	/**
	 * Loads a diagram frame. dgm:relIds holds four relationship ids: r:dm for the data model, r:lo
	 * for the layout, r:qs for the quick style and r:cs for the colours. Each is resolved to a
	 * part in the layout's folder and parsed into the LayoutGroup, which is appended to parent
	 * with the frame bounds. applyLayoutGroup then builds the drawn shapes.
	 */
	public static void loadDiagram(Element node, Element ctrlInfo, BaseValue context, NodeList parent, Bounds bounds, ShapeLayout layout, NamedCellMap _list) {
		OpcPackage layoutPart = layout.getLayoutRoot();
		MutableString layoutFolder = layout.getNullBody();
		LayoutGroup elem = new LayoutGroup(context);
		elem.sourceElement = node;
		ArchiveCodec.appendItem(parent, elem, false);
		elem.setBounds(bounds.getLeft(), bounds.getTop(), bounds.getRight(), bounds.getBottom());
		ColorScheme2 relInfo = layout.resolveTextBody();

		CellHolder holder = new CellHolder();
		// One holder serves all four reads; detachAsText takes each text out before the next read
		// refills the holder.
		ctrlInfo.readAttribute("r:dm", holder);
		MutableString rel_dataModel = holder.detachAsText();
		ctrlInfo.readAttribute("r:lo", holder);
		MutableString rel_layout = holder.detachAsText();
		ctrlInfo.readAttribute("r:qs", holder);
		MutableString rel_style = holder.detachAsText();
		ctrlInfo.readAttribute("r:cs", holder);
		MutableString rel_colorDef = holder.detachAsText();
		if (holder != null) holder.release();

		MutableString dm = relInfo.findTargetById(rel_dataModel);
		if (rel_dataModel != null) rel_dataModel.release();
		elem.dataModel = DataModel.load(layoutPart.loadPart(layoutFolder, dm), null);
		dm = relInfo.findTargetById(rel_layout);
		if (rel_layout != null) rel_layout.release();
		elem.layout = LayoutDefinition.load(layoutPart.loadPart(layoutFolder, dm), null);
		dm = relInfo.findTargetById(rel_style);
		if (rel_style != null) rel_style.release();
		elem.quickStyle = DiagramLayoutDef.load(layoutPart.loadPart(layoutFolder, dm), null);
		dm = relInfo.findTargetById(rel_colorDef);
		if (rel_colorDef != null) rel_colorDef.release();
		elem.colors = DiagramDefinition.load(layoutPart.loadPart(layoutFolder, dm), null);
		applyLayoutGroup(elem, bounds, layout, _list);
		if (layoutFolder != null) layoutFolder.release();
		if (relInfo != null) relInfo.release();
	}

    // Reads DrawingML elements into fills, effects, table cells, charts and diagram shapes.
	public static void applyGradient(Element gradElement, Element fillElement, Element spacing,
			Fill fill, ShapeLayout layout) {
		// Fills a gradient from a:gradFill. rotWithShape (true when absent) goes to setEnabled.
		// a:lin sets a linear spread with its angle and scaled flag. a:path sets a radial
		// (circle), rectangular (rect) or path spread with an origin from a:fillToRect. a:gsLst
		// replaces all stops. fillElement and spacing pass through to applyBlipFill as the
		// placeholder colour and the colour map of each stop.
		OpcPackage pkg = layout.getLayoutRoot();
		GradientFill gradient = fill.ensureGradient();
		MutableString rotAttr = gradElement.getAttributeValue("rotWithShape");
		boolean rotate = true;
		if (rotAttr != null) {
			rotate = AttributeUtil.isTruthyValue(rotAttr);
		}
		if (rotAttr != null) {
			rotAttr.release();
		}
		gradient.setEnabled(rotate);
		MutableString ns = gradElement.getPrefix();
		Element lin = gradElement.getChild(ns, "lin", 0);
		if (lin != null) {
			gradient.setSpread(TextEnums.GradientType._gs_linear);
			MutableString ang = lin.getAttributeValue("ang");
			double angle;
			if (ang != null) {
				// the angle is given in 60000ths of a degree
				angle = 1.0 * ang.toInt() / 60000.0;
				// For example ang 5400000 gives 90.0 and 2700000 gives 45.0.
				gradient.setAngle(angle);
				if (ang != null) {
					ang.release();
				}
			}
			MutableString scaled = lin.getAttributeValue("scaled");
			if (scaled != null) {
				boolean truthy = AttributeUtil.isTruthyValue(scaled);
				gradient.setScaled(truthy);
				if (scaled != null) {
					scaled.release();
				}
			}
		} else {
			Element path = gradElement.getChild(ns, "path", 0);
			if (path != null) {
				MutableString kind = path.getAttributeValue("path");
				TextEnums.GradientType gradientType;
				if (ArchiveCodec.equalsText(kind, "circle")) {
					gradientType = TextEnums.GradientType._gs_radial;
				} else if (ArchiveCodec.equalsText(kind, "rect")) {
					gradientType = TextEnums.GradientType._gs_rectanguar;
				} else {
					gradientType = TextEnums.GradientType._gs_path;
				}
				gradient.setSpread(gradientType);
				if (kind != null) {
					kind.release();
				}
				Element fillToRect = path.getChild(ns, "fillToRect", 0);
				if (fillToRect != null) {
					MutableDouble left = new MutableDouble(0.0);
					MutableDouble right = new MutableDouble(0.0);
					MutableDouble top = new MutableDouble(0.0);
					MutableDouble bottom = new MutableDouble(0.0);
					readInsets(fillToRect, left, right, top, bottom);
					double l = left.getValue();
					double r = right.getValue();
					double t = top.getValue();
					double b = bottom.getValue();
					// The origin stays upper-left unless the four values read from a:fillToRect
					// match one of the listed patterns exactly.
					TextEnums.GradientPosition origin = TextEnums.GradientPosition._gdt_upper_left;
					if (l == 1.0 && t == 0.0 && r == 1.0 && b == 0.0) {
						origin = TextEnums.GradientPosition._gdt_upper_left;
					} else if (l == 0.0 && t == 1.0 && r == 1.0 && b == 0.0) {
						origin = TextEnums.GradientPosition._gdt_upper_right;
					} else if (l == 1.0 && t == 0.0 && r == 0.0 && b == 1.0) {
						origin = TextEnums.GradientPosition._gdt_lower_left;
					} else if (l == 0.0 && t == 1.0 && r == 0.0 && b == 1.0) {
						origin = TextEnums.GradientPosition._gdt_lower_right;
					} else if (l == 0.5 && t == 0.5 && r == 0.5 && b == 0.5) {
						origin = TextEnums.GradientPosition._gdt_centered;
					}
					gradient.setOrigin(origin);
				}
			}
		}
		Element stops = gradElement.getChild(ns, "gsLst", 0);
		if (stops != null) {
			// Existing stops are cleared only when the list exists, so a gradient without a:gsLst
			// keeps the fill's previous stops.
			gradient.clearStops();
			NodeList children = stops.getChildren();
			int count = ArchiveCodec.countItems((ArrayValue) children);
			for (int index = 0; index < count; index++) {
				Element stop = (Element) ArchiveCodec.itemAt2(children, index);
				MutableString pos = stop.getAttributeValue("pos");
				// Stop positions become fractions along the gradient.
				double offset = AttributeUtil.toFraction(pos);
				if (pos != null) {
					pos.release();
				}
				// Each stop starts at 0xFFFFFF00, and a stop whose colour cannot be read is added
				// with that value.
				ByteBuf color = new ByteBuf(-256);
				applyBlipFill(pkg, stop, fillElement, spacing, color, layout);
				gradient.addStop(offset, color.getValue());
			}
		}
		if (ns != null) {
			ns.release();
		}
	}

	public static void applyGradient(Element gradElement, Element fillElement, Element spacing,
			FilledShape shape, ShapeLayout layout) {
		Fill fill = shape.ensureFill();
		applyGradient(gradElement, fillElement, spacing, fill, layout);
	}

	/**
	 * Reads a:blip/a:clrChange into the fill's effect. The colour in a:clrFrom becomes the start
	 * colour and the one in a:clrTo the end colour. useA turns the alpha match on unless it is
	 * explicitly false, so an absent useA counts as on.
	 */
	public static void applyColorChange(Element root, FilledShape shape, ShapeLayout layout) {
		Element blipElement = root.getChild("a:blip", 0);
		if (blipElement != null) {
			Element change = blipElement.getChild("a:clrChange", 0);
			if (change != null) {
				Fill fill = shape.ensureFill();
				ColorSink sink = fill.ensureEffect();
				Element changeFrom = change.getChild("a:clrFrom", 0);
				Element fromInner = changeFrom.getChildAt(0);
				// Each side holds one colour element as its first child, resolved with no colour
				// map.
				int fromColor = resolveColorElement(fromInner, null, layout);
				Element fromAlpha = fromInner.getChild("a:alpha", 0);
				if (fromAlpha != null) {
					// keep the upper three bytes and take the low byte from the val attribute
					char alphaChar = (char) ((fromColor >>> 8 & 255) & 255);
					char redChar = (char) ((fromColor >>> 24 & 255) & 255);
					char greenChar = (char) ((fromColor >>> 16 & 255) & 255);
					int alphaVal = fromAlpha.getAttributeIndex("val");
					char alphaByte = (char) (alphaVal & 255);
					fromColor = (alphaChar << 8) | (redChar << 24) | (greenChar << 16) | alphaByte;
				}
				Element changeTo = change.getChild("a:clrTo", 0);
				Element toInner = changeTo.getChildAt(0);
				int toColor = resolveColorElement(toInner, null, layout);
				Element toAlpha = toInner.getChild("a:alpha", 0);
				if (toAlpha != null) {
					char alphaChar2 = (char) ((toColor >>> 8 & 255) & 255);
					char redChar2 = (char) ((toColor >>> 24 & 255) & 255);
					char greenChar2 = (char) ((toColor >>> 16 & 255) & 255);
					int alphaVal2 = toAlpha.getAttributeIndex("val");
					char alphaByte2 = (char) (alphaVal2 & 255);
					toColor = (alphaChar2 << 8) | (redChar2 << 24) | (greenChar2 << 16) | alphaByte2;
				}
				XmlTypes.TriState useAlphaState = AttributeUtil.readTriState(change, "useA");
				if (XmlTypes.TriState._false == useAlphaState) {
					sink.setUseAlpha(false);
				} else {
					sink.setUseAlpha(true);
				}
				sink.setStartColor(fromColor);
				sink.setEndColor(toColor);
			}
		}
	}

	/**
	 * Enables the reflection sink when the element has a:reflection, even one without attributes,
	 * and copies the attributes present. stA becomes 1 minus its fraction and endPos is passed as
	 * the end alpha. dist and blurRad go from EMU to points, so 38100 gives 3.0. rotWithShape is
	 * true for any non-zero integer.
	 */
	public static void applyReflection(Element blip, ReflectionSink sink, ShapeLayout layout) {
		Element reflection = blip.getChild("a:reflection", 0);
		if (reflection != null) {
			sink.setEnabled(true);
			MutableString startAlpha = reflection.getAttributeValue("stA");
			MutableString endPos = reflection.getAttributeValue("endPos");
			MutableString dist = reflection.getAttributeValue("dist");
			MutableString blurRad = reflection.getAttributeValue("blurRad");
			MutableString rotWithShape = reflection.getAttributeValue("rotWithShape");
			if (startAlpha != null) {
				double fraction = AttributeUtil.toFraction(startAlpha);
				double startAlphaValue = 1.0 - fraction;
				sink.setStartAlpha(startAlphaValue);
				if (startAlpha != null) {
					startAlpha.release();
				}
			}
			if (endPos != null) {
				double endPosValue = AttributeUtil.toFraction(endPos);
				sink.setEndAlpha(endPosValue);
				if (endPos != null) {
					endPos.release();
				}
			}
			if (dist != null) {
				// EMU to points
				double distValue = dist.toDouble() / 12700.0;
				sink.setDistance(distValue);
				if (dist != null) {
					dist.release();
				}
			}
			if (blurRad != null) {
				double blurValue = blurRad.toDouble() / 12700.0;
				sink.setBlur(blurValue);
				if (blurRad != null) {
					blurRad.release();
				}
			}
			if (rotWithShape != null) {
				boolean rotateValue = rotWithShape.toInt() != 0;
				sink.setRotateWithShape(rotateValue);
				if (rotWithShape != null) {
					rotWithShape.release();
				}
			}
		}
	}

	/**
	 * Applies the table style part that fits one cell to its shape. The priority is first row,
	 * first column, last row, last column (checked against columnCount), banded rows, banded
	 * columns. wholeTable is used when none of those applied.
	 */
	public static void applyShapeOutline(RoundRect roundRect, Element element, int row, int column,
			int rowCount, int columnCount, Table3 table, TableStyle style, ShapeLayout layout) {
		if (style != null) {
			boolean band1V = false;
			// Every flag stays false when table.tableProperties is null, so only wholeTable can apply.
			if (table.tableProperties != null) {
				band1V = table.tableProperties.hasBandCol();
			}
			boolean band1H = false;
			if (table.tableProperties != null) {
				band1H = table.tableProperties.hasBandRow();
			}
			boolean firstColumn = false;
			if (table.tableProperties != null) {
				firstColumn = table.tableProperties.hasFirstCol();
			}
			boolean firstRow = false;
			if (table.tableProperties != null) {
				firstRow = table.tableProperties.hasFirstRow();
			}
			boolean lastColumn = false;
			if (table.tableProperties != null) {
				lastColumn = table.tableProperties.hasLastCol();
			}
			boolean lastRow = false;
			if (table.tableProperties != null) {
				lastRow = table.tableProperties.hasLastRow();
			}
			boolean applied;
			if (firstRow && row == 0) {
				if (style.firstRow != null) {
					applied = applyTableStylePart(roundRect, style.firstRow, table, style, layout);
				} else {
					applied = false;
				}
			} else if (firstColumn && column == 0) {
				if (style.firstColumn != null) {
					applied = applyTableStylePart(roundRect, style.firstColumn, table, style, layout);
				} else {
					applied = false;
				}
			} else if (lastRow && row == rowCount - 1) {
				if (style.lastRow != null) {
					applied = applyTableStylePart(roundRect, style.lastRow, table, style, layout);
				} else {
					applied = false;
				}
			} else if (lastColumn && column == columnCount - 1) {
				if (style.lastColumn != null) {
					applied = applyTableStylePart(roundRect, style.lastColumn, table, style, layout);
				} else {
					applied = false;
				}
			} else if (band1H) {
				// Rows are zero-based, so the second, fourth and later rows (the first band after a
				// header row) use band1H. Row 0 uses band2H when the first-row rule does not apply.
				if (row % 2 == 1) {
					if (style.band1H != null) {
						applied = applyTableStylePart(roundRect, style.band1H, table, style, layout);
					} else {
						applied = false;
					}
				} else if (style.band2H != null) {
					applied = applyTableStylePart(roundRect, style.band2H, table, style, layout);
				} else {
					applied = false;
				}
			} else if (band1V) {
				if (column % 2 == 1) {
					if (style.band1V != null) {
						applied = applyTableStylePart(roundRect, style.band1V, table, style, layout);
					} else {
						applied = false;
					}
				} else if (style.band2V != null) {
					applied = applyTableStylePart(roundRect, style.band2V, table, style, layout);
				} else {
					applied = false;
				}
			} else {
				applied = false;
			}
			// A matching part that is missing, or that has no outline, leaves applied false, so
			// wholeTable still gets its turn.
			if (!applied && style.wholeTable != null) {
				applyTableStylePart(roundRect, style.wholeTable, table, style, layout);
			}
		}
	}

	public static void applyFillNone(ExtensionHandler handler, Element ext) {
	}

	/**
	 * Table-level solidFill colours the cell first. Style fills run only when applyStyleFlags
	 * returns false and style is non-null. Nothing beyond applyStyleFlags happens when table.tableProperties
	 * is null.
	 */
	public static void applyCellFill(StyleRefs refs, int row, int column, int rowCount, int columnCount,
			Table3 table, TableStyle style, ShapeLayout layout) {
		// The six holders start false and are set by applyStyleFlags from the line properties of
		// the cell's own tcPr; applied is true only when all six were set.
		RoundRect roundRect = refs.getRoundRect();
		OpcPackage pkg = layout.getLayoutRoot();
		Element element = layout.getNullElement();
		BoolHolder top = new BoolHolder(false);
		BoolHolder left = new BoolHolder(false);
		BoolHolder bottom = new BoolHolder(false);
		BoolHolder right = new BoolHolder(false);
		BoolHolder topLeft = new BoolHolder(false);
		BoolHolder topRight = new BoolHolder(false);
		boolean applied = applyStyleFlags(top, left, bottom, right, topLeft, topRight, row, column, table, refs, layout);
		if (table.tableProperties != null) {
			Element solid = table.tableProperties.source.getChild("a:solidFill", 0);
			if (solid != null) {
				ByteBuf color = new ByteBuf(-256);
				if (applyBlipFill(pkg, solid, null, element, color, layout)) {
					roundRect.setFillColor(color.getValue());
				}
			}
			if (!applied) {
				CellStyleBase cellStyle = getTableCellStyle(row, column, rowCount, table, style);
				// These edge flags depend only on position, so every cell in row 0 counts as first
				// row whether or not the table enables a header row.
				boolean firstRow = row == 0;
				boolean lastRow = row == rowCount - 1;
				boolean firstColumn = column == 0;
				boolean lastColumn = column == columnCount - 1;
				if (style != null) {
					applyAllFills(top.getValue(), left.getValue(), bottom.getValue(), right.getValue(),
							firstRow, lastRow, firstColumn, lastColumn, refs, cellStyle, style, layout);
				}
			}
		}
	}

	/**
	 * Sets the chart title text from rich text first, then from the string reference only if rich
	 * text gave none. A bar shape, or a line shape flagged as area, that still has no title takes
	 * the first cached point of the first series' name reference.
	 */
	public static void applyTableStyleCell(ShapeRoot chart, ChartSpace space, ChartBase model, OpcPackage pkg) {
		if (space.chart.title != null) {
			chart.titleStyle = toGeometryType(space.chart.title.style);
			if (space.chart.title.text_ != null) {
				if (space.chart.title.text_.richText_ != null) {
					chart.titleText = space.chart.title.text_.richText_.getText();
				}
				if (space.chart.title.text_.stringRef_ != null) {
					if (chart.titleText == null) {
						chart.titleText = space.chart.title.text_.stringRef_.getText();
					}
				}
			}
		}
		// bar and area charts fall back to the first series name as title
		if (chart.titleText == null && (chart instanceof Bar3DShape || (chart instanceof ToggleShape && ((ToggleShape) chart).area))) {
			ChartSeries s0 = (ChartSeries) ArchiveCodec.itemAt((ArrayValue) model.series, 0);
			if (s0 != null) {
				if (s0.text != null) {
					if (s0.text.stringRef_ != null) {
						if (s0.text.stringRef_.strCache != null) {
							if (!ArchiveCodec.isEmptyElements((ArrayValue) s0.text.stringRef_.strCache.localPoints)) {
								PointElement r = (PointElement) ArchiveCodec.itemAt2(s0.text.stringRef_.strCache.localPoints, 0);
								chart.titleText = (r.value.text == null ? null : r.value.text.copy());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Copies series names and values into the chart's series nodes and points. Literal values go
	 * straight to points by their index. Referenced values are read from the live worksheet when
	 * the chart's source is a SheetHolder with sheets and the formula names a known sheet. The
	 * numeric cache is used only when that produced no points. Finally each cached value becomes
	 * the high value of the series leaf with the same index.
	 */
	public static void applyChartSeries(ShapeRoot chart, ChartSpace space, ChartBase model, OpcPackage pkg,
			MutableString partName, ColorScheme2 scheme) {
		int count = ArchiveCodec.countItems((ArrayValue) model.series);
		for (int i = 0; i < count; i++) {
			ChartSeries s = (ChartSeries) ArchiveCodec.itemAt2(model.series, i);
			// The series node is keyed by the series' c:idx value, not by its position in the
			// list.
			CompositeNode node = chart.getSeries(s.index.value);
			if (s.text != null && s.text.stringRef_ != null) {
				MutableString name = s.text.stringRef_.getText();
				node.setName(name);
				if (name != null) {
					name.release();
				}
			}
			if (s.values != null) {
				if (s.values.literalValues != null) {
					int vc = ArchiveCodec.countItems((ArrayValue) s.values.literalValues.data.points);
					for (int j = 0; j < vc; j++) {
						PointElement p = (PointElement) ArchiveCodec.itemAt2(s.values.literalValues.data.points, j);
						// Literal points are placed by their own idx.
						ChartSeriesPoint point = chart.getPoint(p.index);
						point.setLiteral(p.value.text);
					}
				} else if (s.values.referenceValues != null) {
					BaseValue source = chart.source;
					if (source instanceof SheetHolder) {
						SheetHandle sheets = (((SheetHolder) source).sheet).printer;
						if (sheets != null) {
							// A reference formula such as Sheet1!$B$2:$B$5 is parsed into a range
							// whose sheet name selects the sheet model.
							RangeRef range = RangeRef.parse(0, s.values.referenceValues.formula);
							if (range != null) {
								SheetModel sheetModel = sheets.findByName(range.getSheetName());
								if (sheetModel != null) {
									// Points are numbered in cell order across the whole range and
									// empty cells are skipped, so a range with one empty cell
									// yields one point fewer than it has cells.
									int pointIndex = 0;
									NodeList targets = ArchiveCodec.newCollection();
									ErrorState errorContext = new ErrorState();
									int row = range.getLeft();
									while (row <= range.getRight()) {
										int col = range.getTop();
										while (col <= range.getBottom()) {
											FormulaCell3 cell = sheetModel.getCell2(row, col);
											if (cell != null) {
												ChartSeriesPoint point = chart.getPoint(pointIndex++);
												Expression ast = cell.getContentNode();
												MutableString cacheValue;
												// Numeric cells are evaluated and formatted back to
												// text; other cells give their cell value text.
												if (cell.computeValueType(targets) == CellValue.CellType._ct_number) {
													double dblValue = WorksheetFunctions.doubleValueOf(ast, cell.getLocation(), targets, errorContext);
													TextBuilder tb = ArchiveCodec.newStringBuilder();
													cacheValue = tb;
													ArchiveCodec.appendNumber(tb, dblValue);
												} else {
													cacheValue = sheetModel.getCellValue2(row, col);
												}
												point.setValue(cacheValue);
												if (cacheValue != null) {
													cacheValue.release();
												}
											}
											col++;
										}
										row++;
									}
									if (errorContext != null) {
										errorContext.release();
									}
									ArchiveCodec.releaseChildren(targets);
									if (targets != null) {
										targets.release();
									}
								}
							}
							if (range != null) {
								range.release();
							}
						}
					}
					// without sheet data the cached values are used
					if (ArchiveCodec.countItems((ArrayValue) chart.points) == 0) {
						int pc = ArchiveCodec.countItems((ArrayValue) s.values.referenceValues.numCache.points);
						for (int m = 0; m < pc; m++) {
							PointElement point = (PointElement) ArchiveCodec.itemAt2(s.values.referenceValues.numCache.points, m);
							ChartSeriesPoint ap = chart.getPoint(point.index);
							double d = point.value.text.toDouble();
							TextBuilder tb = ArchiveCodec.newStringBuilder();
							ArchiveCodec.appendNumber(tb, d);
							ap.setValue(tb);
							if (tb != null) {
								tb.release();
							}
						}
					}
				}
			}
			if (s.values == null) {
				continue;
			}
			if (s.values.referenceValues == null) {
				continue;
			}
			if (s.values.referenceValues.numCache == null) {
				continue;
			}
			// Each leaf is tied to the chart point at the same index and gets the cached number as
			// its high value: a cached 12.5 at idx 3 sets leaf 3's high to 12.5.
			int k = ArchiveCodec.countItems((ArrayValue) s.values.referenceValues.numCache.points);
			for (int n = 0; n < k; n++) {
				PointElement point = (PointElement) ArchiveCodec.itemAt2(s.values.referenceValues.numCache.points, n);
				int index = point.index;
				LeafNode leaf = node.childAt(index);
				leaf.shape = (ChartSeriesPoint) ArchiveCodec.itemAt((ArrayValue) chart.points, index);
				leaf.high = point.value.text.toDouble();
			}
		}
	}

	/**
	 * Only the layout mode is taken from the chart space: the geometry of the plot area's box.
	 */
	public static void applyChartRefs(ShapeRoot chart, ChartSpace space, ChartBase model, ShapeLayout layout) {
		if (space.chart.plotArea != null) {
			chart.layoutMode = toGeometryType(space.chart.plotArea.mode);
		}
	}

	/**
	 * For each drawn diagram shape, applies cameras in three layers: the quick style's scene
	 * (applyTextStyle), then the camera of the shape's style label without its preset, then the
	 * shape's own a:scene3d with its preset. Later layers overwrite what earlier ones set, so the
	 * shape's own scene wins. Nothing happens without a quick style.
	 */
	public static void applyGroupTree(LayoutGroup group) {
		if (group.quickStyle != null) {
			ArrayValue shapes = group.strokes.getChildren();
			int count = ArchiveCodec.countItems(shapes);
			for (int index = 0; index < count; index++) {
				DiagramShape2 shape = (DiagramShape2) ArchiveCodec.itemAt2(shapes, index);
				applyTextStyle(shape, group);
				Element style = findRelatedShape(shape, group);
				if (style != null) {
					// The label's camera without its preset; the shape's own scene3d follows.
					applyCamera(shape, style, false);
				}
				Element scene = shape.shapeProperties.getChild(new MutableString("a"), "scene3d", 0);
				if (scene != null) {
					applyCamera(shape, scene, true);
				}
			}
		}
	}

	/**
	 * Builds the shapes of a diagram from its drawing part. The data model's first extension must
	 * hold dsp:dataModelExt, whose relId names the drawing part among the layout's relationships.
	 * That part's dsp:spTree is walked by applyAllChildren into group.strokes, and cameras are
	 * applied afterwards by applyGroupTree. Nothing is built without the extension, the part or
	 * its tree.
	 */
	public static void applyLayoutGroup(LayoutGroup group, Bounds bounds,
			ShapeLayout layout, NamedCellMap map) {
		if (group.dataModel.extensionList != null) {
			SeriesParser info = (SeriesParser) ArchiveCodec.itemAt((ArrayValue) group.dataModel.extensionList.extensions, 0);
			Element ext = info.source.getChild("dsp:dataModelExt", 0);
			if (ext != null) {
				OpcPackage pkg = layout.getLayoutRoot();
				ColorScheme2 scheme = layout.resolveTextBody();
				MutableString ns = layout.getNullBody();
				MutableString relId = ext.getAttributeValue("relId");
				MutableString relName = scheme.findTargetById(relId);
				if (relId != null) {
					relId.release();
				}
				group.drawingPart = pkg.loadPart(ns, relName);
				Element root = null;
				if (group != null && group.drawingPart != null && group.drawingPart.getRoot() != null) {
					root = group.drawingPart.getRoot().getChild("dsp:spTree", 0);
				}
				if (root != null) {
					NodeList shapes = group.strokes.children;
					// layout.partMap (the drawing part's name, whose relationships resolve the
					// pictures of its shapes) is set only for the tree walk below and is cleared to
					// null afterwards.
					layout.partMap = ns != null ? EntryIndex.resolvePath(ns, relName) : new MutableString(relName.toString());
					Bounds childBounds = bounds.duplicate();
					// The children are laid out in a copy of the frame bounds, reset before the
					// walk; the caller's bounds are not touched.
					childBounds.reset();
					applyAllChildren(root, group, shapes, childBounds, layout, map);
					if (childBounds != null) {
						childBounds.release();
					}
					if (layout.partMap != null) {
						layout.partMap.release();
						layout.partMap = null;
					}
					applyGroupTree(group);
				}
				if (scheme != null) {
					scheme.release();
				}
				if (ns != null) {
					ns.release();
				}
			}
		}
	}

	/**
	 * The item holds the insets as ShapeConverter.applyTextInset puts them: left in right, top in
	 * left, right in bottom and bottom in top.
	 */
	public static void applyMargins(MarginItem item, ShapeLayout layout, TextStyleChain node, InheritedShapeProps bounds) {
		double left = layout.computeInsetLeft(node, bounds);
		double top = layout.computeInsetTop(node, bounds);
		double right = layout.computeInsetRight(node, bounds);
		double bottom = layout.computeInsetBottom(node, bounds);
		item.setRight(left);
		item.setLeft(top);
		item.setBottom(right);
		item.setTop(bottom);
	}

	public static void applyWidthMargin(MarginItem item, ShapeLayout layout, ShapeNode extent, InheritedShapeProps bounds) {
		// the shape's text anchor (top when it gives none) becomes the item's state
		Constants.TextAnchor mw = layout.computeLayoutFlags(extent, bounds);
		item.setState(mw);
	}

	public static void applyPictureSource(Fill fill, Element el) {
		Element src = el.getChild("a:srcRect", 0);
		if (src != null) {
			// One holder is reused for all four reads. Each text is taken out before the next
			// readAttribute call.
			CellHolder holder = new CellHolder();
			src.readAttribute("l", holder);
			MutableString l = holder.detachAsText();
			src.readAttribute("r", holder);
			MutableString r = holder.detachAsText();
			src.readAttribute("t", holder);
			MutableString t = holder.detachAsText();
			src.readAttribute("b", holder);
			MutableString b = holder.detachAsText();
			// setInsets takes left, top, right and bottom, in a different order from the reads
			// above.
			fill.setInsets(AttributeUtil.toFraction(l), AttributeUtil.toFraction(t),
					AttributeUtil.toFraction(r), AttributeUtil.toFraction(b));
			if (l != null) {
				l.release();
			}
			if (r != null) {
				r.release();
			}
			if (t != null) {
				t.release();
			}
			if (b != null) {
				b.release();
			}
			if (holder != null) {
				holder.release();
			}
		}
	}
    // Builds presentation shapes from DrawingML elements: placeholder and
    // custom-prompt settings, preset geometry, picture crop and image sources,
    // table cell layout and borders, and the shadow, recolor and blip-related effects.
    public static void applyPlaceholderStyle(DiagramShape2 shape, Element element, BaseValue named){
        // Sets the placeholder kind of a new shape according to its owner. ShapeGroup4 and
        // ShapeFactoryBase owners use the slide mapping, and SlideContainer owners the master
        // mapping. LayoutAwareRecord owners use both in turn, and PlaceholderShape owners the
        // notes mapping. The custom prompt flag and the link to a matching parent placeholder
        // follow for every owner, and a null shape skips all of it.
        if(shape != null){
            if(named instanceof ShapeGroup4){
                applyPlaceholderType(shape, (Shape2) named, element);
            } else if(named instanceof SlideContainer){
                applyPlaceholderType(shape, element);
            } else if(named instanceof LayoutAwareRecord){
                applyPlaceholderType(shape, (Shape2) named, element);
                applyPlaceholderType(shape, element);
            } else if(named instanceof PlaceholderShape){
                applyNotesPlaceholderType(shape, (Shape2) named, element);
            } else if(named instanceof ShapeFactoryBase){
                applyPlaceholderType(shape, (Shape2) named, element);
            }

            setCustomPrompt(shape, element);
            applyPlaceholderMatch(shape, element, named);
        }
    }

    /**
     * Sets the shape's mirrored flag from the placeholder's hasCustomPrompt: true or 1 give true,
     * and any other or missing value gives false. A shape without a placeholder element is left
     * unchanged.
     */
    public static void setCustomPrompt(DiagramShape2 shape, Element element){
        Element child = AttributeUtil.findPlaceholder(element);

        if(child != null){
            MutableString str = child.getAttributeValue("hasCustomPrompt");
            boolean mirrored = false;

            if(str != null){
                if(ArchiveCodec.isEqualValue(str, new MutableString("true"))){
                    mirrored = true;
                } else if(ArchiveCodec.isEqualValue(str, new MutableString("1"))){
                    mirrored = true;
                }

                if(str != null){
                    str.release();
                }
            }

            shape.setMirrored(mirrored);
        }
    }

    /**
     * Reads preset geometry adjustments. Connectors other than straight take adj1, triangles their
     * adj ratio, and freeform shapes every named guide in a:avLst, each stored under the slot
     * ConstraintSolver.classify gives its name. Nothing is read without a shape node or
     * a:prstGeom.
     */
    public static void applyPresetGeometry(DiagramShape2 shape, ShapeNode shapeNode) {
        if(shapeNode != null){
            Element element = shapeNode.findShapeChild(new MutableString("a"), "prstGeom");

            if(element != null){
                MutableDouble adjustment = new MutableDouble(0.0d);

                if(shape instanceof LineShape){
                    if(((LineShape) shape).getConnectorType() != TextEnums.ConnectorType._ct_straight
                        && AttributeUtil.readAdjust1Default(element, adjustment)){
                        ((LineShape) shape).setAdjustment(adjustment.getValue());
                    }
                } else if(shape instanceof Triangle){
                    if(AttributeUtil.readAdjustmentDefault(element, adjustment)){
                        ((Triangle) shape).storeRatio(adjustment.getValue());
                    }
                }

                if(shape instanceof FreeformShape){
                    Element avElement = element.getChild(new MutableString("a:avLst"), 0);

                    if(avElement != null){
                        NodeList avList = avElement.getChildren();
                        int avCount = ArchiveCodec.countItems((ArrayValue) avList);

                        for(int index = 0; index < avCount; ++index){
                            MutableString avName = ((Element) ArchiveCodec.itemAt2(avList, index)).getAttributeValue("name");

                            // A guide is stored only when readAdjustment reads a value for its
                            // name from the preset geometry.
                            if(AttributeUtil.readAdjustment(element, avName, adjustment)){
                                int classify = ConstraintSolver.classify(avName);
                                ((FreeformShape) shape).storeAdjustValue(classify, adjustment.getValue());
                            }

                            if(avName != null){
                                avName.release();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads a picture's data from a relationship id. The id is resolved to a target in rels and
     * the image type is taken from that target. For a known type, the entry is found relative to
     * filePath and its bytes go to setData. An unknown type leaves the data unset.
     */
    public static void applyImageSource(PictureShape2 shape, MutableString root, ColorScheme2 rels, EntryIndex relationships, MutableString filePath) {
        MutableString relationshipTarget = rels.findTargetById(root);

        shape.picture.type = AttributeUtil.parseImageType(relationshipTarget);
        if(shape.picture.type != Constants.BlipKind._it_unknown){
            ZipEntry2 entry = relationships.findEntryRelative(filePath, relationshipTarget);

            if(entry != null){
                BytesValue entryData = ZipArchives.extractEntry(entry);
                shape.picture.setData(entryData);

                if(entryData != null){
                    entryData.release();
                }
            }
        }
    }

    /**
     * Builds the cells of one table row. Each a:tc becomes a cell with its grid span, row span and
     * merge flags. Merged continuation cells get no shape or text and do not advance x. Other
     * cells get a shape sized from the column widths they span and the row height, default text
     * settings, their text body with the tcPr direction and margins, an anchor, borders, fill and
     * background.
     */
    public static void applyTableCells(TableShape shape, TableRow model, Element tableRow, Table3 table, TableStyle styleRef, int tableRowIndex, int tableCellIndex, double x, double y, ShapeLayout layout) {
        // The parsed row at tableRowIndex supplies the cell count that the style helpers compare
        // against for last-column tests.
        TableRow3 row = (TableRow3) ArchiveCodec.itemAt2(table.rows, tableRowIndex);
        int numCells = ArchiveCodec.countItems2((ArrayValue) row.rows);
        NodeList children = tableRow.getChildren();
        CellHolder otuput = new CellHolder();
        int j = 0;
        int size = ArchiveCodec.countItems((ArrayValue) children);
        for (int i = 0; i < size; i++) {
            Element child = (Element) ArchiveCodec.itemAt2(children, i);
            if(((PathPattern) child).equalsName("a:tc")){
                int cellSpan = AttributeUtil.getIntAttribute(child, "gridSpan", 1);
                boolean hMerge = AttributeUtil.readFlag(child, "hMerge");
                int rowSpan = AttributeUtil.getIntAttribute(child, "rowSpan", 1);
                boolean vMerge = AttributeUtil.readFlag(child, "vMerge");
                StyleRefs cell = model.createCell(cellSpan, hMerge, rowSpan, vMerge);
                cell.element = child;
                if(!hMerge && !vMerge){
                    double width = 0.0d;
                    // A span that runs past the grid leaves width 0, so the cell collapses at x.
                    if(shape.totalSpan > 0 && i + cellSpan - 1 < shape.totalSpan){
                        for (int a = 0; a < cellSpan; a++) {
                            width += shape.cellWidths[i + a];
                        }
                    }
                    RoundRect shapeRef = cell.getShape();
                    shapeRef.element = child;
                    shapeRef.setBounds(x, y, x + width, y + model.height);

                    MarginItem textHolder = shapeRef.getMarginItem(true);
                    TextParagraph text = textHolder.getContent();

                    // Each cell's first section loses its indent and its font size and a style flag
                    // are reset before the cell's own text body is applied. Values from txBody
                    // then override these defaults, not the other way round.
                    text.getPage(0).setIndent(0);
                    CharacterProps charStyle = text.getCharStyle();
                    charStyle.setFontSize(0.0d, 1.0d);
                    charStyle.clearFlag(' ');

                    Element tableCellPr = child.getChild("a:tcPr", 0);
                    Element txBody = child.getChild("a:txBody", 0);

                    if(txBody != null){
                        // storeSelected(true) marks a cell shape that has a text body.
                        shapeRef.storeSelected(true);

                        InheritedShapeProps group = new InheritedShapeProps(null);
                        // The text body is read with a fresh style context that is released
                        // straight after.
                        layout.applyParagraph(textHolder.getOrCreateContent(), group, txBody, null, null);
                        if(group != null){
                            group.release();
                        }

                        TextBodyProperties textBodyProps = shapeRef.ensureTextBodyProperties();

                        if(tableCellPr != null){
                            if(tableCellPr.readAttribute("vert" ,otuput)){
                                MutableString textDir = otuput.getAsText();
                                textBodyProps.applyTextDirection(textDir);
                                if(textDir != null){
                                    textDir.release();
                                }
                            }
                            if(tableCellPr.readAttribute("marL", otuput)){
                                MutableString leftMargin = otuput.getAsText();
                                // Cell margins are in EMU and become inches: marL 91440 gives 0.1.
                                textBodyProps.setLeftMargin(leftMargin.toInt() / 914400.0d);
                                if(leftMargin != null){
                                    leftMargin.release();
                                }
                            }
                            if(tableCellPr.readAttribute("marT", otuput)){
                                MutableString topMargin = otuput.getAsText();
                                textBodyProps.setTopMargin(topMargin.toInt() / 914400.0d);
                                if(topMargin != null){
                                    topMargin.release();
                                }
                            }
                            if(tableCellPr.readAttribute("marR", otuput)){
                                MutableString rightMargin = otuput.getAsText();
                                textBodyProps.setRightMargin(rightMargin.toInt() / 914400.0d);
                                if(rightMargin != null){
                                    rightMargin.release();
                                }
                            }
                            if(tableCellPr.readAttribute("marB", otuput)){
                                MutableString bottomMargin = otuput.getAsText();
                                textBodyProps.setBottomMargin(bottomMargin.toInt() / 914400.0d);
                                if(bottomMargin != null){
                                    bottomMargin.release();
                                }
                            }
                        }

                        // Style borders are applied only to cells that have a text body, and
                        // before the anchor is read.
                        applyShapeOutline(shapeRef, tableCellPr, tableRowIndex, j, tableCellIndex, numCells, table, styleRef, layout);
                    }

                    if(tableCellPr != null){
                        Constants.TextAnchor top = Constants.TextAnchor._etat_top;
                        boolean anchorCenteredAttr = AttributeUtil.readFlag(tableCellPr, "anchorCtr");
                        tableCellPr.readAttribute("anchor", otuput);
                        MutableString anchor = otuput.getAsText();

                        // An empty anchor or t gives top, ctr middle and b bottom, each in its
                        // centred form when anchorCtr is set; dist and just keep top.
                        if(ArchiveCodec.isEmptyString(anchor ) || ArchiveCodec.equalsText(anchor, "t")){
                            top = anchorCenteredAttr ? Constants.TextAnchor._etat_top_centered : Constants.TextAnchor._etat_top;
                        } else if(ArchiveCodec.equalsText(anchor, "ctr")){
                            top = anchorCenteredAttr ? Constants.TextAnchor._etat_middle_centered : Constants.TextAnchor._etat_middle;
                        } else if(ArchiveCodec.equalsText(anchor, "b")){
                            top = anchorCenteredAttr ? Constants.TextAnchor._etat_bottom_centered : Constants.TextAnchor._etat_bottom;
                        } else if(ArchiveCodec.equalsText(anchor, "dist")){

                        } else if(ArchiveCodec.equalsText(anchor, "just")){

                        }
                        if(anchor != null){
                            anchor.release();
                        }
                        textHolder.setState(top);
                    }

                    // Fill runs in two steps: applyShapeFillStyle applies the cell's own, the
                    // table's or the style's fill, then applyCellFill applies the table-level
                    // solid fill and the border lines.
                    applyShapeFillStyle(shapeRef, tableCellPr, tableRowIndex, j, tableCellIndex, numCells, table, styleRef, layout);
                    applyCellFill(cell, tableRowIndex, j, tableCellIndex, numCells, table, styleRef, layout);

                    // x advances by the cell width, so the next cell starts at this cell's right
                    // edge.
                    x += width;

                    if(textHolder != null){
                        textHolder.release();
                    }
                }

                // j advances for every a:tc, merged or not, and is the column index given to the
                // style helpers.
                j++;
            }
        }

        if(otuput != null){
            otuput.release();
        }

    }

    /**
     * Copies the wholeTable style's outer border lines onto the table's left, right, top and
     * bottom borders; each missing side is left as it is.
     */
    public static void applyTableBorders(TableShape shape, TableStyle style, ShapeLayout layout) {
        if(style.wholeTable != null){
            CellStyle3 destination = style.wholeTable.tcStyle;

            if(destination != null){
                CellBorders3 fill = destination.cellBorders;

                if(fill != null){
                    LeftBorder leftBorder = fill.left;
                    RightBorder rightBorder = fill.right;
                    TopBorder topBorder = fill.top;
                    BottomBorder bottomBorder = fill.bottom;

                    if(leftBorder != null){
                        applyLineFormat(shape.getLeftBorder(), leftBorder, layout);
                    }

                    if(rightBorder != null){
                        applyLineFormat(shape.getRightBorder(), rightBorder, layout);
                    }

                    if(topBorder != null){
                        applyLineFormat(shape.getTopBorder(), topBorder, layout);
                    }

                    if(bottomBorder != null){
                        applyLineFormat(shape.getBottomBorder(), bottomBorder, layout);
                    }
                }
            }
        }
    }

    /**
     * Reads a glow (effect) and a soft edge (defelement) into one scaled item. The glow radius in
     * points goes to setScale, the glow colour's alpha fraction to setOffsetX when there is one,
     * and the glow colour to setColor. The soft-edge radius in points goes to setOffsetY. rad
     * 63500 EMU gives 5.0 points.
     */
    public static void applyGeometryEffect(OpcPackage layoutRoot, Element effect, Element defelement, ScaledItem value, ShapeLayout shapeLayout){
        if(effect != null){
            MutableString radAttr = effect.getAttributeValue("rad");

            if(radAttr != null){
                value.setScale(radAttr.toInt() / 12700.0d);
                if(radAttr != null){
                    radAttr.release();
                }
            }

            double opacity = getOpacity(effect);
            // getOpacity returns -1.0 when the colour has no alpha, which this test filters out.
            if(opacity >= 0.0f){
                value.setOffsetX(opacity);
            }

            ColorValue style = buildFillValue(layoutRoot, effect, shapeLayout);

            if(style != null){
                value.setColor(style);
                if(style != null){
                    style.release();
                }
            }
        }

        if(defelement != null){
            MutableString radAttr2 = defelement.getAttributeValue("rad");

            if(radAttr2 != null){
                value.setOffsetY(radAttr2.toInt() / 12700.0d);

                if(radAttr2 != null){
                    radAttr2.release();
                }
            }
        }
    }

    /**
     * Reads the first shadow of an effect list, preferring a:outerShdw, then a:innerShdw, then
     * a:prstShdw (treated as outer). It copies the shadow's geometry, alpha and colour to value,
     * setting only the attributes present. With no shadow, the target is neither enabled nor
     * changed.
     */
    public static void applyShadowEffect(OpcPackage layoutRoot, Element child, EffectTarget value, ShapeLayout shapeLayout){
        Element shadowElement = child.getChild("a:outerShdw", 0);
        if(shadowElement == null){
            shadowElement = child.getChild("a:innerShdw", 0);

            if(shadowElement == null){
                shadowElement = child.getChild("a:prstShdw", 0);

                if(shadowElement != null){
                    value.setShadowKind(Constants.ShadowKind._ss_outer);
                }
            } else {
                value.setShadowKind(Constants.ShadowKind._ss_inner);
            }
        } else {
            value.setShadowKind(Constants.ShadowKind._ss_outer);
        }

        if(shadowElement != null){
            value.setEnabled(true);

            MutableString dirAttr = shadowElement.getAttributeValue("dir");
            MutableString distAttr = shadowElement.getAttributeValue("dist");
            MutableString blurRadAttr = shadowElement.getAttributeValue("blurRad");
            MutableString sxAttr = shadowElement.getAttributeValue("sx");
            MutableString syAttr = shadowElement.getAttributeValue("sy");
            MutableString kxAttr = shadowElement.getAttributeValue("kx");
            MutableString kyAttr = shadowElement.getAttributeValue("ky");

            if(distAttr != null){
                // dist is converted from EMU to points: 38100 gives 3.0.
                value.setDistance(distAttr.toInt() / 12700.0d);

                if(distAttr != null){
                    distAttr.release();
                }
            }
            if(dirAttr != null){
                // Directions are mirrored, so a direction of 45 degrees is stored as 315.
                value.setDirection(360.0d - AttributeUtil.toRotationDegrees(dirAttr));

                if(dirAttr != null){
                    dirAttr.release();
                }
            }
            if(blurRadAttr != null){
                value.setBlur(blurRadAttr.toInt() / 12700.0d);

                if(blurRadAttr != null){
                    blurRadAttr.release();
                }
            }
            if(sxAttr != null){
                value.setSx(AttributeUtil.toFraction(sxAttr));

                if(sxAttr != null){
                    sxAttr.release();
                }
            }
            if(syAttr != null){
                value.setSy(AttributeUtil.toFraction(syAttr));

                if(syAttr != null){
                    syAttr.release();
                }
            }
            if(kxAttr != null ){
                value.setKx(360.0d - AttributeUtil.toRotationDegrees(kxAttr));

                if(kxAttr != null){
                    kxAttr.release();
                }
            }
            if(kyAttr != null){
                value.setKy(360.0d - AttributeUtil.toRotationDegrees(kyAttr));

                if(kyAttr != null){
                    kyAttr.release();
                }
            }

            // The alpha is -1.0 when the shadow colour has no a:alpha.
            value.setAlpha(getOpacity(shadowElement));
            ColorValue offset = buildFillValue(layoutRoot, shadowElement, shapeLayout);
            value.setOffset(offset);

            if(offset != null){
                offset.release();
            }
        }
    }

    /**
     * Sets the recolour mode of a blip fill: a:duotone gives two colours, a:biLevel a
     * black-and-white threshold, a:grayscl greyscale, and none of them no recolour. a:lum
     * brightness and contrast are applied separately from the mode when either attribute is
     * present.
     */
    public static void applyColorRecolor(OpcPackage layoutRoot, Element effect, ShapeLayout shapeLayout, BlipFill shapeEffect, Element blip){
        Element child6 = blip.getChild("a:duotone", 0);

        if(child6 != null){
            Element colorElem = child6.getChildAt(0);
            Element colorElem2 = child6.getChildAt(1);
            MutableString fillElemName = child6.getPrefix();

            // A temporary element named prefix:wrapper (a:wrapper for prefix a) is built so that
            // each duotone colour can be read as the only child of a fill-like parent, the form
            // readSolidColor reads.
            TextBuilder builder = ArchiveCodec.newStringBuilder();
            if(builder == null){
                builder = new TextBuilder();
            }

            ArchiveCodec.appendIfNotNull(builder, fillElemName);
            if(builder == null){
                builder = new TextBuilder();
            }

            ArchiveCodec.appendIfNotNull(builder, new MutableString(":wrapper"));
            char[] charBuffer = new char[ArchiveCodec.lengthOf2((MutableString) builder)];
            builder.getChars(charBuffer);

            Element wrappedColor = new Element(charBuffer, 0, ArchiveCodec.lengthOf2((MutableString) builder), false, false);

            if(builder != null){
                builder.release();
            }

            if(fillElemName != null){
                fillElemName.release();
            }

            ByteBuf color1 = new ByteBuf(-256);
            ByteBuf colorArgb2 = new ByteBuf(-256);

            wrappedColor.appendChild(colorElem, false);
            readSolidColor(wrappedColor, color1, effect, shapeLayout);
            // The children are cleared between the reads, so the second read sees only the second
            // colour.
            wrappedColor.clearChildren();

            wrappedColor.appendChild(colorElem2, false);
            readSolidColor(wrappedColor, colorArgb2, effect, shapeLayout);

            if(wrappedColor != null){
                wrappedColor.release();
            }

            ColorValue color2Choice = new ColorValue();
            ColorValue color1Choice = new ColorValue();

            // The first duotone colour becomes the start colour and the second the end colour.
            color2Choice.setArgb(color1.getValue());
            color1Choice.setArgb(colorArgb2.getValue());

            shapeEffect.setStartColor(color2Choice);
            shapeEffect.setEndColor(color1Choice);
            shapeEffect.setRecolorKind(Constants.RecolorKind._rt_duotone);

            if(color2Choice != null){
                color2Choice.release();
            }

            if(color1Choice != null){
                color1Choice.release();
            }

        } else {
            Element child7 = blip.getChild("a:biLevel", 0);
            if(child7 != null){
                MutableString threshold = child7.getAttributeValue("thresh");

                if(threshold != null){
                    // Only the thresholds 25000, 50000 and 75000 select a mode; any other value
                    // leaves the current mode unchanged.
                    switch(threshold.toInt()){
                        case 25000:
                            shapeEffect.setRecolorKind(Constants.RecolorKind._rt_bw_25_pct);
                            break;
                        case 50000:
                            shapeEffect.setRecolorKind(Constants.RecolorKind._rt_bw_50_pct);
                            break;
                        case 75000:
                            shapeEffect.setRecolorKind(Constants.RecolorKind._rt_bw_75_pct);
                            break;
                    }
                }
                if(threshold != null){
                    threshold.release();
                }
            } else if(blip.getChild("a:grayscl", 0) != null){
                shapeEffect.setRecolorKind(Constants.RecolorKind._rt_greyscale);
            } else {
                shapeEffect.setRecolorKind(Constants.RecolorKind._rt_no_recolor);
            }
        }

        Element child8 = blip.getChild("a:lum", 0);
        if(child8 != null){
            // Brightness and contrast are set together, and a missing one is converted as
            // toFraction converts null.
            MutableString brightAttr = child8.getAttributeValue("bright");
            MutableString contrastAttr = child8.getAttributeValue("contrast");
            if(brightAttr != null || contrastAttr != null){
                shapeEffect.setRecolorEnabled(true);
                double brightness = AttributeUtil.toFraction(brightAttr);
                double contrast = AttributeUtil.toFraction(contrastAttr);

                shapeEffect.setBrightness(brightness);
                shapeEffect.setContrast(contrast);
                if(brightAttr != null){
                    brightAttr.release();
                }
                if(contrastAttr != null){
                    contrastAttr.release();
                }
            }
        }
    }

    /**
     * Sets a slide shape's placeholder kind. The type attribute is used when present. Otherwise
     * the idx attribute is resolved to a type through resolveShapeName, which falls back to obj.
     * Types with a slide-level kind map directly and the rest go through getPlaceholderType, so an
     * unmatched idx ends as obj and then _st_object.
     */
    public static void applyPlaceholderType(DiagramShape2 shape, Shape2 shape2, Element element){
        Element child = AttributeUtil.findPlaceholder(element);

        if(child != null){
            MutableString type = child.getAttributeValue("type");

            if(type == null){
                type = child.getAttributeValue("idx");

                if(type != null){
                    MutableString shapeName = resolveShapeName(shape, type, shape2);

                    if(type != null){
                        type.release();
                    }
                    type = shapeName;
                }
            }

            if(type != null){
                TextEnums.PlaceholderType _st_other = TextEnums.PlaceholderType._st_other;

                if(ArchiveCodec.isEqualValue(type, new MutableString("body"))){
                    _st_other = TextEnums.PlaceholderType._st_body;
                } else if(ArchiveCodec.isEqualValue(type, new MutableString("dt"))){
                    _st_other = TextEnums.PlaceholderType._st_master_date;
                } else if(ArchiveCodec.isEqualValue(type, new MutableString("ftr"))){
                    _st_other = TextEnums.PlaceholderType._st_master_footer;
                } else if(ArchiveCodec.isEqualValue(type, new MutableString("hdr"))){
                    _st_other = TextEnums.PlaceholderType._st_master_header;
                } else if(ArchiveCodec.isEqualValue(type, new MutableString("sldNum"))){
                    _st_other = TextEnums.PlaceholderType._st_slide_number;
                } else if(ArchiveCodec.isEqualValue(type, new MutableString("subTitle"))){
                    _st_other  = TextEnums.PlaceholderType._st_sub_title;
                } else if(ArchiveCodec.isEqualValue(type, new MutableString("title"))){
                   _st_other = TextEnums.PlaceholderType._st_title;
                } else {
                    _st_other = getPlaceholderType(shape, type, element);
                }

                shape.setShapeType(_st_other);

                if(type != null){
                    type.release();
                }
            }
        }
    }

    /**
     * Sets a solid background colour from a fill choice unless it is a:noFill; a colour that
     * cannot be read leaves the fill as it was.
     */
    public static void applyBackgroundFill(DiagramShape2 shape, ColorChoice colorChoice, Table3 table, TableStyle style, ShapeLayout shapeLayout){
        if (!((PathPattern) colorChoice.source).equalsName("a:noFill")) {
            OpcPackage layoutRoot = shapeLayout.getLayoutRoot();

            Element nullElement = shapeLayout.getNullElement();
            ByteBuf value2 = new ByteBuf(-256);
            if(applyBlipFill(layoutRoot, colorChoice.source, null, nullElement, value2, shapeLayout)){
                shape.setFillColor(value2.getValue());
            }
        }
    }

    /**
     * Copies the crop fractions of a:srcRect into the picture; without a:srcRect the crop is left
     * unchanged.
     */
    public static void applyCropRect(PictureShape2 shape, Element element){
        Element srcRect = element.getChild("a:srcRect", 0);
        if(srcRect != null){
            CellHolder value = new CellHolder();
            srcRect.readAttribute("l", value);
            MutableString leftAttr = value.getAsText();
            srcRect.readAttribute("r", value);
            MutableString rightAttr = value.getAsText();
            srcRect.readAttribute("t", value);
            MutableString topAttr = value.getAsText();
            srcRect.readAttribute("b", value);
            MutableString bottomAttr = value.getAsText();

            shape.cropLeft = AttributeUtil.toFraction(leftAttr);
            shape.cropRight = AttributeUtil.toFraction(rightAttr);
            shape.cropTop = AttributeUtil.toFraction(topAttr);
            shape.cropBottom = AttributeUtil.toFraction(bottomAttr);

            if(leftAttr != null){
                leftAttr.release();
            }

            if(rightAttr != null){
                rightAttr.release();
            }

            if(topAttr != null){
                topAttr.release();
            }

            if(bottomAttr != null){
                bottomAttr.release();
            }

            if(value != null){
                value.release();
            }
        }
    }

    /**
     * Reads a VML picture's image id from v:shape/v:imagedata r:id and loads it as
     * applyImageSource does; an empty id is ignored.
     */
    public static void applyVmlImage(PictureShape2 shape, Element element, ColorScheme2 relationships, EntryIndex relationshipInfo, MutableString filePath){
        Element shapeElement = element.getChild("v:shape", 0);
        if(shapeElement != null){
            Element imagedataElement = shapeElement.getChild("v:imagedata", 0);

            if(imagedataElement != null){
                MutableString idAttr = imagedataElement.getAttributeValue("r:id");

                if(!ArchiveCodec.isEmptyString(idAttr)){
                    applyImageSource(shape, idAttr, relationships, relationshipInfo, filePath);
                }

                if(idAttr != null){
                    idAttr.release();
                }
            }
        }
    }

    /**
     * Reads a picture's blipFill in the element's own namespace. When its a:blip has a non-empty
     * r:embed, it loads the image and applies crop, stretch, colour change and alpha modulation.
     * An amount of exactly 1.0 leaves the fill opacity as it was.
     */
    public static void applyBlipFill(PictureShape2 shape, Element element, ColorScheme2 relationships, EntryIndex relationshipInfo, MutableString filePath, ShapeLayout shapeLayout){
        MutableString textValue = element.getPrefix();
        Element privatechild = element.getChild(textValue, "blipFill", 0);

        if(privatechild != null){
            Element child = privatechild.getChild("a:blip", 0);

            if(child != null){
                MutableString embedresourceaddress = child.getAttributeValue("r:embed");

                if(!ArchiveCodec.isEmptyString(embedresourceaddress)){
                    applyImageSource(shape, embedresourceaddress, relationships, relationshipInfo, filePath);
                    applyCropRect(shape, privatechild);
                    applyPictureStretchRect(shape, privatechild);
                    applyColorChange(privatechild, shape, shapeLayout);
                    double amt = readAlphaModulation(child);

                    if(amt != 1.0f){
                        shape.setFillOpacity(amt);
                    }
                }

                if(embedresourceaddress != null){
                    embedresourceaddress.release();
                }
            }
        }

        if(textValue != null){
            textValue.release();
        }
    }
    // Applies fill, line, effect, geometry, text run and bullet formatting to shapes, text and paragraphs.
    public static void applyFill(OpcPackage pkg, DiagramShape2 diagramShape, Element e1, Element e2, ShapeLayout layout) {

        // Applies a theme fill style: a solid fill sets the fill colour and a gradient fill sets
        // the gradient, with e2 (the style reference's colour element) standing in for phClr. A
        // solid fill whose colour cannot be read sets 0xFFFFFF00.
        if (((PathPattern)e1).equalsName("a:solidFill")) {
            ByteBuf value = new ByteBuf(-256);
            applyBlipFill(pkg, e1, e2, null, value, layout);
            diagramShape.setFillColor(value.getValue());
        }
        else if (((PathPattern)e1).equalsName("a:gradFill")) {
            applyGradient(e1, e2, null, diagramShape, layout);
        }
        else if (((PathPattern)e1).equalsName("a:blipFill")) {
        }
    }
    /**
     * Applies the shape's effects. The shadow and colour change come from the shape node's
     * a:effectLst lookup, while glow and soft edge come from e1. The scaled-item step runs only
     * when at least one of those two exists.
     */
    public static void applyEffects(OpcPackage pkg, DiagramShape2 filledShape2, Element e1, ShapeNode shapeNode, ShapeLayout layout){
        Element ea = shapeNode.findShapeChild(new MutableString("a"), "effectLst");
        applyShadowEffect(pkg, ea, filledShape2.ensureTextFormat(), layout);
        applyColorChange(ea, filledShape2.getFilledShape(), layout);
        ScaledItem scaledItem = filledShape2.ensureFillFormat();

        Element e2 = e1.getChild("a:glow", 0);
        Element e3 = e1.getChild("a:softEdge", 0);
        if ((e2 != null) || (e3 != null))
            applyGeometryEffect(pkg, e2, e3, scaledItem, layout);
    }

    /**
     * Applies the style references of a shape. lnRef idx picks a theme line style, and fillRef idx
     * picks a theme fill style (skipped under a:grpFill); each is applied with the reference's
     * first colour child standing in for phClr. Effects and 3D settings follow. For fontRef,
     * lineNode receives the theme font element and fillNode the fontRef element; without fontRef
     * both holders keep the cells they came in with.
     */
    public static void applyLineStyle(OpcPackage opcPackage
            , DiagramShape2 filledShape
            , ShapeNode shapeNode
            , CellHolder lineNode
            , CellHolder fillNode
            , ShapeLayout layout) {
        Element lineNodeValue = (Element) lineNode.getCell();
        Element fillNodeValue = (Element) fillNode.getCell();
        // a:grpFill means the fill comes from the group, so the theme fill reference is skipped.
        boolean hasGroup = shapeNode.findShapeChild(new MutableString("a"), "grpFill") != null;
        Element lineRef = shapeNode.findShapeChild(new MutableString("a"), "lnRef");

        if (lineRef != null) {
            // An lnRef idx of 0 yields no theme line; idx 2 applies the second a:ln of the theme's
            // line style list.
            MutableString mutableString = shapeNode.findShapeAttr(new MutableString("a"), "lnRef", "idx").getValue(true);
            int lnIdx = mutableString.toInt();
            if (mutableString != null)
                mutableString.release();
            Element refLineNode = copyElement(lineRef);

            Element themeElement = getThemeLine(lnIdx, layout);
            if (themeElement != null)
                applyLine(opcPackage, filledShape, themeElement, refLineNode, layout);
        }

        if (!hasGroup) {
            Element fillRef = shapeNode.findShapeChild(new MutableString("a"), "fillRef");
            if (fillRef != null) {
                MutableString mutableString = shapeNode.findShapeAttr(new MutableString("a"), "fillRef", "idx").getValue(true);
                int fillIdx = mutableString.toInt();
                if (mutableString != null)
                    mutableString.release();
                Element refNode = copyElement(fillRef);

                // fillRef idx 1 to 999 selects from a:fillStyleLst and 1001 and above from
                // a:bgFillStyleLst, as getThemeFillStyle describes.
                Element themeElement = getThemeFillStyle(fillIdx, layout);
                if (themeElement != null)
                    applyFill(opcPackage, filledShape, themeElement, refNode, layout);
            }
        }
        Element effectList = shapeNode.findShapeChild(new MutableString("a"), "effectLst");
        if (effectList != null)
            applyEffects(opcPackage, filledShape, effectList, shapeNode, layout);

        Element shape3D = shapeNode.findShapeChild(new MutableString("a"), "sp3d");
        Element scene3D = shapeNode.findShapeChild(new MutableString("a"), "scene3d");
        if ((shape3D != null) || (scene3D != null)) {
            applyShape3D(opcPackage, filledShape, shape3D, scene3D, layout);
            // A scene3d is read twice: its lighting through applyShape3D and its camera, preset
            // included, through applyCamera.
            if (scene3D != null)
                applyCamera(filledShape, scene3D, true);
        }
        Element fontRef = shapeNode.findShapeChild(new MutableString("a"), "fontRef");
        if(fontRef != null) {
            MutableString mutableString = shapeNode.findShapeAttr(new MutableString("a"), "fontRef", "idx").getValue(true);
            // The fontRef idx (major or minor) selects the theme font scheme entry.
            lineNodeValue = getThemeFont(mutableString, layout);
            if (mutableString != null) {
                mutableString.release();

            }
            fillNodeValue = fontRef;
        }

        // The holders are written once at the end, so callers read their final values only after
        // this method returns.
        lineNode.setCell(lineNodeValue);
        fillNode.setCell(fillNodeValue);
    }

    /**
     * Sets the shape bounds from a:off and a:ext in inches (914400 EMU each), then widens them for
     * a:srcRect cropping. When both l and r exist, the width is divided by 1 - (l + r) and the box
     * is shifted left by l times the new width. Width 2 with l 0.25 and r 0.25 gives width 4 and
     * d4 = -1. t and b do the same vertically.
     */
    public static void applyOffsetAndExtent(OpcPackage pkg, ShapeLayout layout, DiagramShape2 filledShape2, ShapeNode shapeNode) {
        ShapeBounds shapeBounds = filledShape2.ensureShapeBounds();
        TextValue textValue1 = shapeNode.findShapeAttr(new MutableString("a"), "off", "x");
        TextValue textValue2 = shapeNode.findShapeAttr(new MutableString("a"), "off", "y");
        if (null != textValue1) {
            MutableString mutableString = textValue1.getValue(true);
            shapeBounds.setLeft(mutableString.toInt() / 914400.0);
            if (mutableString != null)
                mutableString.release();
        }
        if (null != textValue2) {
            MutableString mutableString = textValue2.getValue(true);
            shapeBounds.setTop(mutableString.toInt() / 914400.0);
            if (mutableString != null)
                mutableString.release();
        }
        TextValue textValue3 = shapeNode.findShapeAttr(new MutableString("a"), "ext", "cx");
        TextValue textValue4 = shapeNode.findShapeAttr(new MutableString("a"), "ext", "cy");
        if (null != textValue3) {
            MutableString mutableString = textValue3.getValue(true);
            shapeBounds.setExtentX(mutableString.toInt() / 914400.0);
            if (mutableString != null)
                mutableString.release();
        }
        if (null != textValue4) {
            MutableString mutableString = textValue4.getValue(true);
            shapeBounds.setExtentY(mutableString.toInt() / 914400.0);
            if (mutableString != null)
                mutableString.release();
        }

        TextValue textValue5 = shapeNode.findShapeAttr(new MutableString("a"), "srcRect", "l");
        TextValue textValue6  = shapeNode.findShapeAttr(new MutableString("a"), "srcRect", "r");
        TextValue textValue7  = shapeNode.findShapeAttr(new MutableString("a"), "srcRect", "t");
        TextValue textValue8  = shapeNode.findShapeAttr(new MutableString("a"), "srcRect", "b");
        if (null != textValue5 && null != textValue6) {
            MutableString mutableString5 = textValue5.getValue(true);
            MutableString mutableString6 = textValue6.getValue(true);
            double d1 = AttributeUtil.toFraction(mutableString5);
            double d2 = AttributeUtil.toFraction(mutableString6);
            double d3 = shapeBounds.getWidth() / (1.0D - (d2 + d1));
            shapeBounds.setWidth(d3);
            double d4 = -d1 * d3;
            shapeBounds.setOffsetX(d4 - (shapeBounds.getWidth() - d3) * 0.5D);
            if (mutableString5 != null)
                mutableString5.release();
            if (mutableString6 != null)
                mutableString6.release();
        }
        if (null != textValue7 && null != textValue8) {
            MutableString mutableString7 = textValue7.getValue(true);
            MutableString mutableString8 = textValue8.getValue(true);
            double d1 = AttributeUtil.toFraction(mutableString7);
            double d2 = AttributeUtil.toFraction(mutableString8);
            double d3 = shapeBounds.getHeight() / (1.0D - (d2 + d1));
            shapeBounds.setHeight(d3);
            double d4 = -d1 * d3;
            shapeBounds.setOffsetY(d4 - (shapeBounds.getHeight() - d3) * 0.5D);
            if (mutableString7 != null)
                mutableString7.release();
            if (mutableString8 != null)
                mutableString8.release();
        }

    }

    /**
     * Applies a picture's a:blip. An alphaModFix amount d other than 1.0 sets transparency 1 - d,
     * so 0.6 gives 0.4. Recolouring follows. Each extension in a:extLst whose uri equals the
     * identifier in the code goes to applyFillNone.
     */
    public static void applyBlip(OpcPackage pkg, ShapeLayout layout, DiagramShape2 filledShape, ShapeNode blipFillNode, MutableString path) {
        ExtensionHandler extensionHandler = filledShape.ensureGradientFormat();
        BlipFill blipFill = filledShape.getBlipFill();
        Element blipNode = blipFillNode.findShapeChild(new MutableString("a"), "blip");

        if (null != blipNode) {
            double d = readAlphaModulation(blipNode);
            if (d != 1.0D)
                blipFill.setTransparency(1.0D - d);
            // Recolouring reads the blip itself, with no effect element.
            applyColorRecolor(pkg, null, layout, blipFill, blipNode);
            // Flags 4 are set only for the extLst lookup and reset to 0 straight after.
            blipFillNode.setFlags(4);
            Element e1 = blipFillNode.findShapeChild(new MutableString("a"), "extLst");
            blipFillNode.setFlags(0);
            if (null != e1) {
                NodeList nodeList = e1.getChildren();
                int i = ArchiveCodec.countItems((ArrayValue) nodeList);
                for (int j = 0; j < i; j++) {
                    Element e2 = (Element) ArchiveCodec.itemAt2(nodeList, j);
                    MutableString mutableString = e2.getAttributeValue("uri");
                    if (null != mutableString && ArchiveCodec.equalsString(mutableString, "{BEBA8EAE-BF5A-486C-A8C5-ECC9F3942E4B}")
                    ) {
                        Element noFill = e2;
                        applyFillNone(extensionHandler, noFill);
                    }
                    if (mutableString != null)
                        mutableString.release();
                }
            }

        }

    }

    /**
     * Writes value as the adj guide of the slide part shape's preset geometry (scaled, so 1.0 is
     * "val 100000"), which the shape factory uses to mark a path shape closed (0.0) or open (1.0).
     */
    public static void setPathFlag(Element shape, double value) {
        AttributeUtil.setAdjustValue(shape, value);
    }

    /**
     * The word reader's picture (pic:pic): its blip's transparency, recolouring and extensions go
     * onto picture as applyBlip reads them for a slide picture, with editor as the package and body
     * as the layout. prefix is the picture element's namespace prefix.
     */
    public static void applyPictureContent(DocumentEditor editor, DocumentBodyNode body, PictureShape2 picture, ShapeNode node, MutableString prefix) {
        applyBlip(editor, body, picture, node, prefix);
    }

    /**
     * The word reader's shape (wps:wsp), whose node holds its spPr: geometry adjustments, style
     * references, fill and outline go onto shape as buildShapeTree applies them to a slide shape,
     * with editor as the package and body as the layout. fillHolder and lineHolder are left as
     * applyLineStyle leaves them.
     */
    public static void applyShapeContent(DocumentEditor editor, DiagramShape2 shape, ShapeNode node,
            CellHolder fillHolder, CellHolder lineHolder, DocumentBodyNode body) {
        applyPresetGeometry(shape, node);
        applyLineStyle(editor, shape, node, fillHolder, lineHolder, body);
        applyFillProperties(node, shape, body);
        // Flags 2 let the lookup find the ln element, as in buildShapeTree.
        node.setFlags(2);
        Element lineProps = node.findShapeChild(new MutableString("a"), "ln");
        node.setFlags(0);
        if (lineProps != null)
            applyLine(editor, shape, lineProps, null, body);
    }

    /**
     * The word reader's text box (w:txbxContent) of a drawing: its paragraphs and runs go into the
     * picture's text as the body reader reads a section (ShapeConverter.convertParagraphs), over a
     * temporary Section whose element is the text box, as applyTextBoxLayout reads a VML text box.
     * Relationship ids in the text resolve against relations, and images come from the anchor
     * owner's package (body's part, whose archive is entries; base is its folder, "/word"). state
     * supplies the session's styles; the reading gets a selection state of its own.
     */
    public static void bindTextBox(PictureShape2 picture, Element txbxContent, RelationshipRegistrar relations,
            EntryIndex entries, MutableString base, DocumentBodyNode body, ShapeSelectionState state) {
        MarginItem item = picture.getDocument(true);
        TextParagraph content = item.getOrCreateContent();
        // The content flag is forced on while reading and restored afterwards.
        boolean previousFlag = content.setFlag(true);
        Section section = new Section();
        section.headerFooters = body.part;
        section.element = txbxContent;
        section.resetLayout();
        ShapeSelectionState textState = new ShapeSelectionState(body.part, state.selectionOwner);
        textState.target = state.target;
        ParagraphHolder anchor = new ParagraphHolder(section);
        anchor.reference = relations;
        textState.anchorShape = anchor;
        // Paragraph conversion starts at the content's first element.
        CellHolder page = new CellHolder(content.getElementAt(0));
        ShapeConverter.convertParagraphs(page, section, textState, false);
        content.setFlag(previousFlag);
        if (textState != null)
            textState.release();
        if (section != null)
            section.release();
        if (item != null)
            item.release();
    }

    /**
     * A drawing's DrawingML text body (txBody) into the picture's text, as the word layout reads a
     * shape's text body (DocumentBodyNode.applyParagraph, ShapeConverter.addTextBoxShape): a:p
     * paragraphs with their runs, the lstStyle levels as defaults and the autofit font scale.
     * relations, entries and base are the resources of the part the text belongs to.
     */
    public static void bindTextContent(PictureShape2 picture, Element txBody, RelationshipRegistrar relations,
            EntryIndex entries, MutableString base, DocumentBodyNode body) {
        MarginItem item = picture.getDocument(true);
        TextParagraph content = item.getOrCreateContent();
        ShapeConverter.addTextBoxShape(content, body.part, txBody, null, null, null,
                body.defaultWeight(txBody, null), body.defaultOffset(txBody, null));
        if (item != null)
            item.release();
    }

    public static void applyFillProperties(ShapeNode shapeNode, FilledShape filledShape, ShapeLayout layout) {
        //  Check if the fill is inherited from the parent shape
        if (null == shapeNode.findShapeChild(new MutableString("a"), "grpFill")) {
            // Picks the fill in the order picture, gradient, pattern, solid, then explicit noFill.
            // A picture fill goes to a PictureShape2's image data with crop and stretch, or to the
            // shape's Fill with source and stretch insets for other shapes.
            OpcPackage opcPackage = layout.getLayoutRoot();
            BoolHolder boolHolder = new BoolHolder(false);
            // The node's own blip fill is tried first; otherwise a flagged search sets boolHolder,
            // which createPictureFromBlip passes on to findOwnerShape.
            Element blipElement = shapeNode.getBlipFill();
            if (null == blipElement)
                blipElement = shapeNode.findShapeChildFlagged(new MutableString("a"), "blipFill", boolHolder);

            if (null != blipElement) {
                MutableDouble opacity = new MutableDouble(1.0);
                //  Create picture from the blip
                SheetObject sheetObject =
                        createPictureFromBlip(blipElement, opacity, boolHolder.getValue(), shapeNode, layout);
                //  Check if picture is valid
                if (null == sheetObject || sheetObject.type == Constants.BlipKind._it_unknown) {
                    //  Fall back to the alternate blip element
                    Element blipXml = shapeNode.getBlipFill();
                    if (null != blipXml) {
                        //  Retry with the fallback element
                        if (sheetObject != null)
                            sheetObject.release();
                        blipElement = blipXml;
                        sheetObject = createPictureFromBlip(blipXml,
                                opacity,
                                boolHolder.getValue(),
                                shapeNode,
                                layout);
                    }
                }
                if (null != sheetObject) {
                    MutableDouble oleft = new MutableDouble(0.0);
                    MutableDouble otop = new MutableDouble(0.0);
                    filledShape.getBounds(oleft, otop, null, null);
                    //  Store the offset in twips, rounded half away from zero
                    sheetObject.left = (short) ((oleft.getValue() * 1440.0) < 0.0 ?
                            ((oleft.getValue() * 1440.0) - 0.5) :
                            ((oleft.getValue() * 1440.0) + 0.5));
                    // The top offset uses the same rounding as the left: 1.5 inches gives 2160.5,
                    // truncated to 2160, and -0.25 gives -360.5, truncated to -360.
                    sheetObject.top  = (short) ((otop.getValue() * 1440.0) < 0.0 ?
                            ((otop.getValue() * 1440.0) - 0.5) :
                            ((otop.getValue() * 1440.0) + 0.5));
                    if (filledShape instanceof PictureShape2) {
                        ((PictureShape2) filledShape).setImageData(sheetObject);
                        //  Check whether the transparency is specified
                        if (opacity.getValue() != 1.0)
                            filledShape.setFillOpacity(opacity.getValue());

                        applyCropRect((PictureShape2) filledShape, blipElement);
                        applyPictureStretchRect((PictureShape2) filledShape, blipElement);
                    }
                    else {
                        Fill fill = filledShape.ensureFill();
                        fill.setImageData(sheetObject);
                        applyPictureSource(fill, blipElement);
                        applyStretchInsets(fill, blipElement);
                    }
                    if (null != sheetObject)
                        sheetObject.release();
                }
                // The colour change is read from the blip element that was actually used,
                // including the fallback element.
                applyColorChange(blipElement, filledShape, layout);
            }
            //  No picture fill: try gradient, pattern, then solid fill
            else {

                Element element = layout.getNullElement();
                Element gradFill = shapeNode.findShapeChild(new MutableString("a"), "gradFill");
                if (gradFill != null) {
                    applyGradient(gradFill, null, element, filledShape, layout);
                } else {
                    Element pattFill = shapeNode.findShapeChild(new MutableString("a"), "pattFill");
                    if (pattFill != null) {
                        applyGroupFillColors(pattFill, null, element, filledShape, layout);

                    } else {
                        ByteBuf byteBuf = new ByteBuf(-256);
                        // A solid colour sets the fill colour. Failing that, an explicit a:noFill
                        // empties the fill, and otherwise the fill is left alone.
                        if (readFillColorRef(opcPackage, shapeNode, null, element, byteBuf, layout))
                            filledShape.setFillColor(byteBuf.getValue());
                        else if (AttributeUtil.hasNoFill(shapeNode))
                            filledShape.ensureFill().setType(TextEnums.FillKind._ft_empty);
                    }
                }
            }
        }
    }

    /**
     * sz is in hundredths of a point: 1800 gives 18.0, passed on with the caller's scale.
     */
    public static void applyFontSize(IndentSetting indentSetting, double scale, CharacterProps charStyle) {
        MutableString mutableString = indentSetting.findBody("sz");
        if (mutableString != null)
        { charStyle.setFontSize(1.0 * mutableString.toInt() / 100.0, scale); }
        if (mutableString != null)
            mutableString.release();
    }

    /**
     * The run-property form that the sheet drawing readers call (AnchorPlacer).
     */
    public static void applyTextStyle(IndentSetting indentSetting, ShapeLayout layout, Element mastTXStyle, double scale, CharacterProps charStyle) {
        applyRunProperties(indentSetting, layout, mastTXStyle, scale, charStyle);
    }

    /**
     * Applies run properties in a fixed order: bold, italic, underline, fill, latin font, size,
     * caps, strike, baseline, effects. Each step reads only its own attribute or child and leaves
     * the format alone when that is absent.
     */
    public static void applyRunProperties(IndentSetting indentSetting, ShapeLayout layout, Element mastTXStyle, double scale, CharacterProps charStyle) {
        applyBold(indentSetting, charStyle);
        applyItalic(indentSetting, charStyle);
        applyUnderline(indentSetting, charStyle);
        applyRunFill(indentSetting, layout, mastTXStyle, charStyle);
        applyLatinFont(indentSetting, charStyle);
        applyFontSize(indentSetting, scale, charStyle);
        applyCaps(indentSetting, charStyle);
        applyStrike(indentSetting, charStyle);
        applyBaseline(indentSetting, charStyle);
        applyRunEffects(indentSetting, layout, charStyle);
    }

    /**
     * The first a:solidFill or a:gradFill of the run decides: a solid colour goes to setHighlight,
     * and a gradient goes to the run's fill, with element as the colour map.
     */
    public static void applyRunFill(IndentSetting indentSetting, ShapeLayout layout, Element element, CharacterProps charStyle) {
        Element highlight = indentSetting.findFirstMatching("a:solidFill", "a:gradFill", null, null);
        if (null != highlight)
            if (((PathPattern)highlight).equalsName("a:solidFill")) {
                ByteBuf value = new ByteBuf();
                if (applyBlipFill(layout.getLayoutRoot(), highlight, null, element, value, layout))
                    charStyle.setHighlight(value.getValue());
            }
            else if (((PathPattern)highlight).equalsName("a:gradFill"))
                applyGradient(highlight, null, element, charStyle.getFill(), layout);
    }


    public static void applyRunEffects(IndentSetting indentSetting, ShapeLayout layout, CharacterProps charStyle) {
        Element effectLst = indentSetting.findFirst("a:effectLst");
        if (effectLst != null) {
            EffectTarget effectList = charStyle.getEffectTarget();
            applyShadowEffect(layout.getLayoutRoot(), effectLst, effectList, layout);
        }
    }

    /**
     * Any b value sets the bold flag from its truthiness, so an explicit false value clears it.
     */
    public static void applyBold(IndentSetting indentSetting, CharacterProps charStyle) {
        MutableString value = indentSetting.findBody("b");
        if (null != value)
            charStyle.setBoldFlag(AttributeUtil.isTruthyValue(value));
        if (value != null)
            value.release();
    }

    /**
     * Applies paragraph properties: outline level, bullets on the paragraph's own numbering level,
     * alignment, spacing, line spacing, default tab size and direction.
     */
    public static void applyParagraphProperties(BulletDetector bulletDetector, ShapeLayout layout, double scale, Paragraph3 paragraph) {
        int level = bulletDetector.getLevel();
        paragraph.setOutlineLevel(level);
        applyBullets(bulletDetector, layout, (BulletProps2)paragraph.getOwnNumberingLevel());
        applyAlignment(bulletDetector, paragraph);
        applyParagraphSpacing(bulletDetector, paragraph);
        applyLineSpacing(bulletDetector, paragraph, scale);
        applyDefaultTabSize(bulletDetector, paragraph);
        applyRightToLeft(bulletDetector, paragraph);
    }

    /**
     * The bullet of a text box paragraph read by the word reader, which has no slide layout: the
     * paragraph's own numbering level takes it as applyBullets reads it.
     */
    public static void applyBullet(BulletDetector bulletDetector, Paragraph3 paragraph) {
        applyBullets(bulletDetector, null, (BulletProps2)paragraph.getOwnNumberingLevel());
    }

    /**
     * Reads a paragraph's bullet. When readBullet finds none, the type becomes undefined and any
     * bullet char and font are cleared. Otherwise the type starts as none. Bulleted paragraphs
     * take a picture bullet (only when a layout can load it) or a character bullet. Numbered ones
     * with a:buAutoNum take its scheme (arabicPlain when type is absent) and startAt. Font, size
     * and colour apply on top for any kind.
     */
    public static void applyBullets(BulletDetector bulletDetector, ShapeLayout layout, BulletProps2 bulletProps2) {
        AnimationTypes.BulletInfo bulletInfo = new AnimationTypes.BulletInfo();
        if (!bulletDetector.readBullet(bulletInfo)) {
            bulletProps2.setBulletType(ListStyles.BulletType._plt_undefined);
            if (null != bulletProps2.getBulletChar())
                bulletProps2.setBulletChar((MutableString)null);
            if (null != bulletProps2.getBulletFont())
                bulletProps2.setBulletFont((MutableString)null);
        }
        else {
            Element autoNum = bulletDetector.findFirst("a:buAutoNum");
            Element buChar = bulletDetector.findFirst("a:buChar");
            Element buBlip = bulletDetector.findFirst("a:buBlip");
            Element buClr = bulletDetector.findFirst("a:buClr");
            bulletDetector.findFirst("a:buClrTx");
            Element buFont = bulletDetector.findFirst("a:buFont");
            bulletDetector.findFirst("a:buFontTx");
            Element buSzPct = bulletDetector.findFirst("a:buSzPct");
            Element buSzPts = bulletDetector.findFirst("a:buSzPts");
            bulletDetector.findFirst("a:buSzTx");
            CellHolder cellHolder = new CellHolder();
            bulletProps2.setBulletType(ListStyles.BulletType._plt_none);
            if (bulletInfo.getType() == AnimationTypes.ListType._pls_none) {
                bulletProps2.setBulletType(ListStyles.BulletType._plt_none);
            }
            else if (bulletInfo.getType() == AnimationTypes.ListType._pls_bulleted) {
                if (null != buBlip && layout != null) {
                    bulletProps2.setBulletType(ListStyles.BulletType._plt_bullet);
                    SheetObject sheetObject = createPictureFromBlip(buBlip, new MutableDouble(1.0), false, null, layout);
                    if (null != sheetObject) {
                        // The picture bullet keeps its r:embed id alongside the loaded image.
                        MutableString mutableString = getBlipEmbedId(buBlip);
                        BulletPicture value = new BulletPicture(sheetObject, mutableString);
                        bulletProps2.setBulletPicture(value);
                        if (value != null)
                            value.release();
                    }
                }
                else if (null != buChar) {
                    bulletProps2.setBulletType(ListStyles.BulletType._plt_bullet);
                    if (buChar.readAttribute("char", cellHolder)) {
                        MutableString mutableString = cellHolder.detachAsText();
                        bulletProps2.setBulletChar(mutableString);
                        if (mutableString != null)
                            mutableString.release();
                    }
                }
            }
            else if (bulletInfo.getType() == AnimationTypes.ListType._pls_numbered && autoNum != null) {
                ListStyles.BulletType bulletType = ListStyles.BulletType._plt_arabicPlain;
                if (autoNum.readAttribute("type", cellHolder)) {
                    MutableString mutableString = cellHolder.detachAsText();
                    bulletType = AttributeUtil.parseNumberingScheme(mutableString);
                    if (mutableString != null)
                        mutableString.release();
                }
                bulletProps2.setBulletType(bulletType);
                // startAt is applied only when present; -1 marks it absent.
                int index = autoNum.getAttributeIndex("startAt");
                if (index != -1)
                    bulletProps2.setStartAt(index);
            }
            if (buFont != null && buFont.readAttribute("typeface", cellHolder)) {
                MutableString mutableString = cellHolder.detachAsText();
                // +mj-lt and +mn-lt refer to the theme's major and minor latin fonts and set flags
                // instead of a font name.
                if (ArchiveCodec.equalsText(mutableString, "+mj-lt"))
                    bulletProps2.setUseMajorFont(true);
                else if (ArchiveCodec.equalsText(mutableString, "+mn-lt"))
                    bulletProps2.setUseMinorFont(true);
                else
                    bulletProps2.setBulletFont(mutableString);
                if (mutableString != null)
                    mutableString.release();
            }
            if (buSzPct != null && buSzPct.readAttribute("val", cellHolder)) {
                MutableString mutableString2 = cellHolder.detachAsText();
                bulletProps2.setBulletSize(AttributeUtil.toFraction(mutableString2), true);
                if (mutableString2 != null)
                    mutableString2.release();
            }
            if (buSzPts != null && buSzPts.readAttribute("val", cellHolder)) {
                MutableString mutableString2 = cellHolder.detachAsText();
                // buSzPts is in hundredths of a point: 1400 gives 14.0.
                bulletProps2.setBulletSize(mutableString2.toInt() / 100.0, false);
                if (mutableString2 != null)
                    mutableString2.release();
            }
            // The bullet colour is read with this method's layout, which is null for text box
            // bullets from applyBullet.
            if (null != buClr) {
                ByteBuf byteBuf = new ByteBuf(-256);
                if (readSolidColor(buClr, byteBuf, null, layout))
                    bulletProps2.setBulletColor(byteBuf.getValue());
            }
            if (cellHolder != null)
                cellHolder.release();
        }
    }

    /**
     * Maps algn to a paragraph alignment: l, ctr, r, just and dist by name. An empty or missing
     * value leaves the paragraph unchanged, and an unknown value gives left.
     */
    public static void applyAlignment(BulletDetector bulletDetector, Paragraph3 paragraph) {
        MutableString value = bulletDetector.findBody("algn");
        if (!ArchiveCodec.isEmptyString(value)) {
            TextEnums.ParagraphAlignmentType alignmentType = TextEnums.ParagraphAlignmentType._ta_left;
            if (ArchiveCodec.equalsText(value, "l")) {
                alignmentType = TextEnums.ParagraphAlignmentType._ta_left;
            }
            else if (ArchiveCodec.equalsText(value, "ctr")) {
                alignmentType = TextEnums.ParagraphAlignmentType._ta_center;
            }
            else if (ArchiveCodec.equalsText(value, "r")) {
                alignmentType = TextEnums.ParagraphAlignmentType._ta_right;
            }
            else if (ArchiveCodec.isEqualValue(value, new MutableString("just"))) {
                alignmentType = TextEnums.ParagraphAlignmentType._ta_justified;
            }
            else if (ArchiveCodec.isEqualValue(value, new MutableString("dist"))) {
                alignmentType = TextEnums.ParagraphAlignmentType._ta_distributed;
            }
            paragraph.setAlignment(alignmentType);
        }
        if (value != null)
            value.release();
    }

    /**
     * Line spacing is reset to 1.0 at the caller's scale before a:lnSpc is read, so a paragraph
     * without a:lnSpc ends at 1.0. spcPct gives a fraction; spcPts gives points, so 1800 gives
     * 18.0.
     */
    public static void applyLineSpacing(BulletDetector bulletDetector, Paragraph3 paragraph, double scale) {
        ParaSpacing paraSpacing = paragraph.ensureLineSpacing();
        paraSpacing.setValues(1.0, scale);
        Element lnSpc = bulletDetector.findFirst("a:lnSpc");
        if (lnSpc != null) {
            Element spcPct = lnSpc.getChild("a:spcPct", 0);
            if (null != spcPct) {
                MutableString mutableString = spcPct.getAttributeValue("val");
                paraSpacing.setValues(AttributeUtil.toFraction(mutableString), scale);
                if (null != mutableString)
                    mutableString.release();
            }
            else {
                Element spcPts = lnSpc.getChild("a:spcPts", 0);
                if (null != spcPts)
                    paraSpacing.setLineSpacing(1.0 * AttributeUtil.getIntAttributeDefault(spcPts, "val") / 100.0, true);
            }
        }
    }

    /**
     * Applies the line properties of the cell's own tcPr (lnL, lnT, lnR, lnB and both diagonals)
     * to the style refs' line formats and reports through the holders which of them were set. The
     * result is true only when all six were set; without a tcPr the holders keep their incoming
     * values.
     */
    public static boolean applyStyleFlags(BoolHolder leftFlag, BoolHolder topFlag, BoolHolder rightFlag, BoolHolder bottomFlag, BoolHolder diagDownFlag, BoolHolder diagUpFlag, int rowIndex, int colIndex, Table3 table, StyleRefs tableStyle, ShapeLayout layout) {
        TableRow3 tableRow = (TableRow3)ArchiveCodec.itemAt2(table.rows, rowIndex);
        TableCell tableCell = (TableCell)ArchiveCodec.itemAt2(tableRow.rows, colIndex);
        if (tableCell.tcPr != null) {
            ShapeFormat lineRefer = tableStyle.getLineRef();
            ShapeFormat fillRefer = tableStyle.getFillRef();
            ShapeFormat effectRefer = tableStyle.getEffectRef();
            ShapeFormat textRefer = tableStyle.getTextRef();
            ShapeFormat downRefer = tableStyle.getOutlineRef();
            ShapeFormat upRefer = tableStyle.getShapeRef();
            boolean leftApplied = applyTextFill(lineRefer, tableCell.tcPr.lnL, tableStyle, layout);
            if (null != leftFlag)
                leftFlag.setValue(leftApplied);
            boolean topApplied = applyTextFill(effectRefer, tableCell.tcPr.lnT, tableStyle, layout);
            if (null != topFlag)
                topFlag.setValue(topApplied);
            boolean rightApplied = applyTextFill(fillRefer, tableCell.tcPr.lnR, tableStyle, layout);
            if (null != rightFlag)
                rightFlag.setValue(rightApplied);
            boolean bottomApplied = applyTextFill(textRefer, tableCell.tcPr.lnB, tableStyle, layout);
            if (null != bottomFlag)
                bottomFlag.setValue(bottomApplied);
            boolean diagDownApplied = applyTextFill(downRefer, tableCell.tcPr.lnTlToBr, tableStyle, layout);
            if (null != diagDownFlag)
                diagDownFlag.setValue(diagDownApplied);
            boolean diagUpApplied = applyTextFill(upRefer, tableCell.tcPr.lnBlToTr, tableStyle, layout);
            if (null != diagUpFlag)
                diagUpFlag.setValue(diagUpApplied);
        }
        return (leftFlag.getValue() &&
                rightFlag.getValue() &&
                topFlag.getValue() &&
                bottomFlag.getValue() &&
                diagDownFlag.getValue() &&
                diagUpFlag.getValue());
    }

	/**
	 * Reads the index-th a:pt child's x and y as ints. It reports true whenever the point exists,
	 * even if an attribute is missing, in which case that output keeps its value.
	 */
	public static boolean readPointCoords(Element parent, int index,
			ByteBuf xOut, ByteBuf yOut) {
		boolean found = false;
		Element point = parent.getChild("a:pt", index);
		
		if (point != null) {
			CellHolder holder = new CellHolder();
			point.readAttribute("x", holder);
			MutableString value = holder.takeAsText();
			
			if (value != null) {
				if (xOut != null) {
					xOut.set(value.toInt());
				}
				if (value != null)
					value.release();
			}
			point.readAttribute("y", holder);
			value = holder.takeAsText();
			
			if (value != null) {
				if (yOut != null) {
					yOut.set(value.toInt());
				}
				if (value != null)
					value.release();
			}
			found = true;
			if (holder != null)
				holder.release();
		}
		return found;
	}

	public static boolean readSolidColor(Element element, ByteBuf colorOut,
			Element styleElement, ShapeLayout layout) {
		// The layout's package and colour map resolve scheme colours.
		return applyBlipFill(layout != null ? layout.getLayoutRoot() : null, element, styleElement,
				layout != null ? layout.getNullElement() : null, colorOut, layout);
	}

	/** The colour a style reference element (fontRef, fillRef, ...) holds, as readColor reads it. */
	public static boolean readColorRef(OpcPackage pkg, Element element, Element styleElement,
			Element colorMap, ByteBuf colorOut, ShapeLayout layout) {
		return readColor(pkg, element, styleElement, colorMap, colorOut, layout);
	}

	/** The colour of a fill element, as applyBlipFill reads it. */
	public static boolean readColor(OpcPackage pkg, Element element, Element styleElement,
			Element colorMap, ByteBuf colorOut, ShapeLayout layout) {
		return applyBlipFill(pkg, element, styleElement, colorMap, colorOut, layout);
	}

	/**
	 * Reads the colour of a fill element (a:solidFill, a:gs, a:fgClr, ...) into colorOut, with a
	 * scheme colour resolved through pkg, the placeholder colour styleElement and colorMap.
	 * Returns whether a colour was found; colorOut is left alone otherwise.
	 */
	public static boolean applyBlipFill(OpcPackage pkg, Element element, Element styleElement,
			Element colorMap, ByteBuf colorOut, ShapeLayout layout) {
		boolean found = true;
		MutableString prefix = element.getPrefix();
		CellHolder holder = new CellHolder();
		// Colour sources are tried in the order srgbClr, sysClr, prstClr, then the scheme path; a
		// system colour prefers its lastClr over val.
		Element colorElement = element.findChild(prefix, "srgbClr", 0);
		int color;
		if (colorElement != null) {
			colorElement.readAttribute("val", holder);
			MutableString value = holder.takeAsText();
			color = AttributeUtil.parseColor(value, -256);
			if (value != null) {
				value.release();
			}
		} else {
			colorElement = element.findChild(prefix, "sysClr", 0);
			if (colorElement == null)
				colorElement = element.findChild(prefix, "prstClr", 0);
			MutableString value;
			if (colorElement != null) {
				if (colorElement.readAttribute("lastClr", holder))
					value = holder.takeAsText();
				else if (colorElement.readAttribute("val", holder))
					value = holder.takeAsText();
				else
					value = null;
				if (value != null) {
					color = AttributeUtil.parseColor(value, -256);
					if (value != null) {
						value.release();
					}
				} else {
					found = false;
					color = -256;
				}
			} else if (applySchemeColor(pkg, element, styleElement, colorMap, colorOut, layout)) {
				color = colorOut.get();
			} else {
				found = false;
				color = -256;
			}
		}
		if (found) {
			if (colorElement != null) {
				color = AttributeUtil.applyColorTransforms(colorElement, color);
			}
			if (colorOut != null) {
				colorOut.set(color);
			}
		}
		if (prefix != null)
			prefix.release();
		if (holder != null)
			holder.release();
		return found;
	}

	/** Whether password opens the encrypted package; the same check as applyImageFill. */
	public static boolean checkPassword(SurfaceCache source, MutableString password) {
		return applyImageFill(source, password);
	}

	/**
	 * Checks a password against a package's encryption info. Agile info needs a known hash
	 * algorithm (id not -1) and verifies with its block and hash sizes. Standard info verifies
	 * with its key size. Missing or other info gives false.
	 */
	public static boolean applyImageFill(SurfaceCache source, MutableString password) {
		boolean verified = false;
		BaseEncryptionInfo info = OfficeCrypt.readEncryptionInfo(source);
		if (info != null) {
			// saltSize starts at 16, is passed to getSalt, and is read back afterwards as the salt
			// length.
			ByteBuf saltSize = new ByteBuf(16);
			
			byte[] salt = info.getSalt(saltSize);
			byte[] verifier = info.getVerifierHashInput();
			byte[] verifierHash = info.getVerifierHashValue();
			MutableString hashAlgorithm = info.getHashAlgorithm();
			int algorithmId = OfficeCrypt.hashAlgorithmId(hashAlgorithm);
			if (hashAlgorithm != null)
				hashAlgorithm.release();
			int keyBits = info.getKeyBits();
			if (info instanceof AgileEncryptionInfo) {
				AgileEncryptionInfo agile = (AgileEncryptionInfo) info;
				int blockSize = agile.getBlockSize();
				int hashSize = agile.getHashSize();
				agile.prepare();
				verified = algorithmId != -1
						&& OfficeCrypt.verifyStandardPassword(password, salt,
								saltSize.get(), verifier, verifierHash, algorithmId, keyBits, blockSize, hashSize);
			} else if (info instanceof StandardEncryptionInfo) {
				int keySize = OfficeCrypt.getKeySize((StandardEncryptionInfo) info);
				if (OfficeCrypt.verifyPasswordHash(password, 0, salt, saltSize.get(),
						verifier, verifierHash, keySize))
					verified = true;
			}
			if (info != null)
				info.release();
		}
		return verified;
	}

	/**
	 * Applies a table style part's outline: corner radii in points, and a line colour from its
	 * solid fill or first gradient stop. It reports true whenever the part has an outline, even
	 * when no colour was found.
	 */
	public static boolean applyTableStylePart(RoundRect shape, CellStyleBase style,
			Table3 table, TableStyle tableStyle, ShapeLayout layout) {
		boolean applied;
		if (style.outline != null) {
			if (style.outline.radiusX != null)
				shape.setRadiusX(AttributeUtil.toPointsValue(style.outline.radiusX));
			if (style.outline.radiusY != null)
				shape.setRadiusY(AttributeUtil.toPointsValue(style.outline.radiusY));
			if (style.outline.effect != null || style.outline.scene == null) {
			}
			OpcPackage pkg = layout.getLayoutRoot();
			Element colorMap = layout.getNullElement();
			int defaultColor = -256;
			ByteBuf colorOut = new ByteBuf(defaultColor);
			
			// The outline's fill is read through readFillColor with the layout's colour map.
			boolean hasColor = readFillColor(pkg, style.outline.fill, null, colorMap, colorOut,
					layout);
			
			if (hasColor)
				shape.setLineColor(colorOut.get());
			applied = true;
		} else {
			applied = false;
		}
		return applied;
	}

	/**
	 * Applies spPr/a:xfrm, in the element's own namespace, to the shape and reports whether one
	 * was found.
	 */
	public static boolean applyTransform(DiagramShape2 shape, Element element,
			Bounds bounds) {
		boolean applied = false;
		MutableString prefix = element.getPrefix();
		Element shapeProperties = element.findChild(prefix, "spPr", 0);
		if (shapeProperties != null) {
			Element transform = shapeProperties.getChild("a:xfrm", 0);
			if (transform != null) {
				applyShapeTransform(shape, transform, bounds);
				applied = true;
			}
		}
		if (prefix != null)
			prefix.release();
		return applied;
	}

	/**
	 * Copies a:camera settings from a scene element: the preset when withPreset is set (none when
	 * absent), field of view, zoom and the a:rot angles, each normalised by AngleUtils. Absent
	 * attributes leave the camera's values unchanged.
	 */
	public static boolean applyCamera(DiagramShape2 shape, Element scene,
			boolean withPreset) {
		if (scene != null) {
			Camera3DFormat camera = shape.getCamera3D();
			Element cameraElement = scene.getChild("a:camera", 0);
			if (cameraElement != null) {
				if (withPreset) {
					MutableString preset = cameraElement.getAttribute("prst");
					if (preset != null) {
						camera.setPreset(preset);
						if (preset != null)
							preset.release();
					} else
						camera.setPreset(new MutableString("none"));
				}
				MutableString value = cameraElement.getAttribute("fov");
				if (value != null) {
					camera.setFieldOfView(AttributeUtil.toRotationDegrees(value));
					if (value != null)
						value.release();
				}
				value = cameraElement.getAttribute("zoom");
				if (value != null) {
					camera.setZoom(AttributeUtil.toFraction(value));
					if (value != null)
						value.release();
				}
				Element rotation = cameraElement.getChild("a:rot", 0);
				if (rotation != null) {
					MutableString longitude = rotation.getAttribute("lon");
					MutableString latitude = rotation.getAttribute("lat");
					MutableString revolution = rotation.getAttribute("rev");
					if (longitude != null)
						camera.setLongitude(AngleUtils.normalizeDegrees(
								AttributeUtil.toRotationDegrees(longitude), true));
					if (latitude != null)
						camera.setLatitude(AngleUtils.normalizeDegrees(
								AttributeUtil.toRotationDegrees(latitude), true));
					if (revolution != null)
						camera.setRevolution(AngleUtils.normalizeDegrees(
								AttributeUtil.toRotationDegrees(revolution), true));
					if (longitude != null)
						longitude.release();
					if (latitude != null)
						latitude.release();
					if (revolution != null)
						revolution.release();
				}
			}
		}
		return false;
	}

	/**
	 * Applies the first fill of a style part's tcStyle as a background fill, and reports true only
	 * when that first fill is a colour choice.
	 */
	public static boolean applyGraphicStyle(DiagramShape2 shape,
			CellStyleBase style, Table3 table, TableStyle tableStyle,
			ShapeLayout layout) {
		if (style.tcStyle != null && style.tcStyle.fill != null) {
			BaseValue first = ArchiveCodec.itemAt(style.tcStyle.fill.fill, 0);
			if (first instanceof ColorChoice) {
				applyBackgroundFill(shape, (ColorChoice) first, table, tableStyle, layout);
				return true;
			}
		}
		return false;
	}

	/**
	 * Applies a table background. A fillRef with an idx takes the theme fill style at that index,
	 * with the reference's colour for phClr. Without an idx or a theme style, the fillRef's own
	 * colour is used. Both paths return true; false means there was no background or no fillRef.
	 */
	public static boolean applyShapeStyle(DiagramShape2 shape,
			TableBackgroundStyle background, Table3 table, TableStyle tableStyle,
			ShapeLayout layout) {
		boolean result = true;
		boolean themeApplied = false;
		if (background != null) {
			FillReference fillRef = background.fillRef;
			if (fillRef != null) {
				MutableString index = fillRef.index;
				if (!ArchiveCodec.isEmpty(index)) {
					int styleIndex = index.toInt();
					Element overrides = copyElement(fillRef.source);
					Element themeStyle = getThemeFillStyle(styleIndex, layout);
					if (themeStyle != null) {
						applyFill(layout.getLayoutRoot(), shape, themeStyle, overrides, layout);
						themeApplied = true;
					}
				}
				if (!themeApplied) {
					applyBackgroundFill(shape, fillRef, table, tableStyle, layout);
					return result;
				}
			}
		}
		result = themeApplied;
		return result;
	}

	/**
	 * Applies one border line and reports whether the line decided anything. a:ln with noFill
	 * decides invisible. a:ln with a readable solid colour decides visible, with its width (EMU to
	 * points, 12700 giving 1.0) and compound type. Otherwise an lnRef with a readable colour
	 * decides visible. On a decision, visibility and colour are written together; for noFill the
	 * colour stays 0xFFFFFF00.
	 */
	public static boolean applyLineFormat(ShapeFormat format, LineBase lineBase,
			ShapeLayout layout) {
		boolean visible = false;
		boolean applied;
		if (lineBase != null) {
			LineElement line = lineBase.ln;
			LineReference lineRef = lineBase.lnRef;
			OpcPackage pkg = layout.getLayoutRoot();
			Element colorMap = layout.getNullElement();
			int defaultColor = -256;
			ByteBuf colorOut = new ByteBuf(defaultColor);
			if (line != null) {
				ColorChoice solidFill = line.fill;
				if (line.noFill != null) {
					applied = true;
				} else if (solidFill != null && applyBlipFill(pkg, solidFill.source, null,
						colorMap, colorOut, layout)) {
					MutableString width = line.width;
					if (width != null) {
						// EMU to points
						format.setWidth(width.toDouble() / 12700.0);
					}
					visible = true;
					applied = true;
				} else {
					applied = false;
				}
				// Compound types are read only for visible lines: sng, dbl, thickThin, thinThick
				// and tri map to their kinds, and any other value is ignored.
				if (visible && line.compoundType != null) {
					if (ArchiveCodec.textEquals(line.compoundType, "sng")) {
						format.setCompoundType(Constants.CompoundType._clt_single);
					} else if (ArchiveCodec.textEquals(line.compoundType, "dbl"))
						format.setCompoundType(Constants.CompoundType._clt_double);
					else if (ArchiveCodec.textEquals(line.compoundType, "thickThin"))
						format.setCompoundType(Constants.CompoundType._clt_thick_thin);
					else if (ArchiveCodec.textEquals(line.compoundType, "thinThick"))
						format.setCompoundType(Constants.CompoundType._clt_thin_thick);
					else if (ArchiveCodec.textEquals(line.compoundType, "tri"))
						format.setCompoundType(Constants.CompoundType._clt_thin_thick_thin);
				}
			} else if (lineRef != null && applyBlipFill(pkg, lineRef.source, null, colorMap,
					colorOut, layout)) {
				visible = true;
				applied = true;
			} else {
				applied = false;
			}
			if (applied) {
				format.setVisible(visible);
				format.setColor(colorOut.get());
			}
		} else {
			applied = false;
		}
		return applied;
	}

	/**
	 * Applies a cell's own line properties to one format. noFill makes it invisible. A fill makes
	 * it visible with its colour: an scRgb colour packs its integer components, and any other
	 * colour is read by applyBlipFill, giving 0 when unreadable. A fill also turns off the style
	 * refs' automatic fill.
	 */
	public static boolean applyTextFill(ShapeFormat format,
			LineProperties properties, StyleRefs styles, ShapeLayout layout) {
		boolean applied = false;
		if (properties != null) {
			Element colorMap = layout.getNullElement();
			if (properties.noFill != null) {
				format.setVisible(false);
				applied = true;
			} else if (properties.fill != null) {
				EmptySoftEdge fill = properties.fill;
				int color;
				if (fill.scRgbColor != null) {
					// Components 255, 128 and 0 pack to 0xFF8000FF; a missing component counts as
					// 0.
					int red = fill.scRgbColor.red != null ? fill.scRgbColor.red.value
							.toInt() : 0;
					int green = fill.scRgbColor.green != null ? fill.scRgbColor.green.value
							.toInt() : 0;
					int blue = fill.scRgbColor.blue != null ? fill.scRgbColor.blue.value
							.toInt() : 0;
					// RGB in the upper bytes, opaque alpha in the lowest
					color = (red & 255) << 24 | (green & 255) << 16
							| (blue & 255) << 8 | 255;
				} else {
					OpcPackage pkg = layout.getLayoutRoot();
					Element fillElement = fill.source;
					int defaultColor = -256;
					ByteBuf colorOut = new ByteBuf(defaultColor);
					color = applyBlipFill(pkg, fillElement, null, colorMap,
							colorOut, layout) ? colorOut.get() : 0;
				}
				format.setColor(color);
				format.setVisible(true);
				styles.getFill().setAutomatic(false);
				applied = true;
			}
			// Transparency is read only for a visible solid fill, never after noFill.
			// The a:alpha under the solid fill's colour; -1.0 when it has none.
			if (applied && format.isVisible() && properties.fill != null) {
				double alpha = getOpacity(properties.fill.source);
				if (alpha != -1.0) {
					format.setTransparency(alpha);
				}
			}
		}
		return applied;
	}

	/**
	 * Applies a horizontal border, the top edge when top is true and the bottom edge otherwise.
	 * The cell style part's own border wins. Failing that, the table's top border is used on the
	 * first row's top edge, its bottom border on the last row's bottom edge, and the inside
	 * horizontal border on every other edge.
	 */
	public static boolean applyLineStyles(ShapeFormat format,
			boolean top, boolean firstRow, boolean lastRow,
			CellStyleBase style, CellBorders3 borders, ShapeLayout layout) {
		boolean applied = false;
		if (style != null && style.tcStyle != null && style.tcStyle.cellBorders != null) {
			LineBase line = top ? style.tcStyle.cellBorders.top
					: style.tcStyle.cellBorders.bottom;
			applied = applyLineFormat(format, line, layout);
		}
		if (!applied && borders != null) {
			if (top && firstRow) {
				LineBase line = borders.top;
				applied = applyLineFormat(format, line, layout);
			} else if (!top && lastRow) {
				LineBase line = borders.bottom;
				applied = applyLineFormat(format, line, layout);
			} else {
				LineBase line = borders.insideHorizontal;
				applied = applyLineFormat(format, line, layout);
			}
		}
		return applied;
	}

	/**
	 * Reads the colour of a style element's a:solidFill, or of the first stop of its a:gradFill.
	 * In the gradient case the alpha byte is forced to 0xFF, so 0x336699CC becomes 0x336699FF.
	 */
	public static boolean readFillColor(OpcPackage pkg, Element element,
			Element styleElement, Element colorMap, ByteBuf colorOut,
			ShapeLayout layout) {
		boolean found = false;
		if (element != null) {
			Element fill = element.getChild("a:solidFill", 0);
			if (fill != null) {
				found = applyBlipFill(pkg, fill, styleElement, colorMap, colorOut, layout);
			} else {
				fill = element.getChild("a:gradFill", 0);
				if (fill != null) {
					fill = fill.getChild("a:gsLst", 0);
					if (fill != null) {
						fill = fill.getChild("a:gs", 0);
						if (fill != null) {
							found = applyBlipFill(pkg, fill, styleElement, colorMap, colorOut, layout);
							int rgba = colorOut.get();
							// keep the RGB bytes, force the alpha byte to opaque
							if (colorOut != null)
								colorOut.set((rgba >>> 24 & 0xff) << 24 | (rgba >>> 16 & 0xff) << 16
										| (rgba >>> 8 & 0xff) << 8 | 0xff);
						}
					}
				}
			}
		}
		return found;
	}

	/**
	 * Same as readFillColor, but looks the fills up through the shape node's style chain; the
	 * first gradient stop is found through the node's a:gsLst.
	 */
	public static boolean readFillColorRef(OpcPackage pkg,
			ShapeNode node, Element styleElement, Element colorMap,
			ByteBuf colorOut, ShapeLayout layout) {
		boolean found = false;
		if (node != null) {
			Element fill = node.findShapeChild(new MutableString("a"), "solidFill");
			if (fill != null) {
				found = applyBlipFill(pkg, fill, styleElement, colorMap, colorOut, layout);
			} else if (node.findShapeChild(new MutableString("a"), "gradFill") != null) {
				Element stops = node.findShapeChild(new MutableString("a"), "gsLst");
				if (stops != null) {
					Element stop = stops.getChild("a:gs", 0);
					if (stop != null) {
						found = applyBlipFill(pkg, stop, styleElement, colorMap, colorOut, layout);
						int rgba = colorOut.get();
						// keep the RGB bytes, force the alpha byte to opaque
						if (colorOut != null)
							colorOut.set((rgba >>> 24 & 0xff) << 24 | (rgba >>> 16 & 0xff) << 16
									| (rgba >>> 8 & 0xff) << 8 | 0xff);
					}
				}
			}
		}
		return found;
	}

	/**
	 * Reads a colour choice. A scheme colour is resolved through the layout's theme, with
	 * styleElement standing in for phClr, and then transformed. An RGB or system colour is read by
	 * readColorValue. Only the non-scheme path can report false.
	 */
	public static boolean readLineColor(OpcPackage pkg, ColorChoice choice,
			Element styleElement, Element colorMap, ByteBuf colorOut,
			ShapeLayout layout) {
		boolean found = true;
		if (choice.schemeColor != null) {
			int color = resolveLayoutColorReference(pkg, choice.schemeColor.value, styleElement, colorMap, layout);
			color = AttributeUtil.applyColorTransforms(choice.schemeColor.source, color);
			if (colorOut != null)
				colorOut.set(color);
		} else {
			boolean hasValue = readColorValue(choice, colorOut, layout);
			if (!hasValue)
				found = false;
		}
		return found;
	}

	/** The RGB or system color of choice (readColorValue), or -256 when it has neither. */
	public static int resolveColorValue(ColorChoice choice) {
		ByteBuf colorOut = new ByteBuf(-256);
		readColorValue(choice, colorOut, null);
		return colorOut.get();
	}

	/**
	 * Reads an RGB colour, or a system colour's lastClr, and applies the choice's transforms; a
	 * system colour without lastClr counts as no colour and leaves colorOut alone.
	 */
	public static boolean readColorValue(ColorChoice choice, ByteBuf colorOut,
			ShapeLayout layout) {
		boolean found = true;
		int color;
		ColorModifiers source;
		if (choice.srgbColor != null) {
			color = choice.srgbColor.colorValue;
			source = choice.srgbColor;
		} else if (choice.sysColor != null && choice.sysColor.lastColor != null) {
			color = AttributeUtil.parseColor(choice.sysColor.lastColor, -256);
			source = choice.sysColor;
		} else {
			found = false;
			source = null;
			color = -256;
		}
		if (found) {
			if (source != null)
				color = AttributeUtil.applyColorTransforms(source.source, color);
			if (colorOut != null)
				colorOut.set(color);
		}
		return found;
	}

	/**
	 * True when the layout mode is absent or anything but factor, so edge gives true.
	 */
	public static boolean hasNoFactor(EmptyElement element) {
		return element == null || !ArchiveCodec.textMatches(element.valAttr, "factor");
	}

	/**
	 * Fills the four outer edges of a cell from the style, skipping edges already set by the
	 * cell's own lines. Top and bottom go through applyLineStyles and left and right through
	 * resolveColorRef, with the wholeTable borders as fallback. Without a wholeTable part nothing
	 * is done and the result is false; otherwise it is true only when all four edges were decided.
	 */
	public static boolean applyAllFills(boolean topDone, boolean leftDone,
			boolean bottomDone, boolean rightDone, boolean firstRow, boolean lastRow,
			boolean firstColumn, boolean lastColumn, StyleRefs styles,
			CellStyleBase style, TableStyle tableStyle, ShapeLayout layout) {
		ShapeFormat topFormat = styles.getTop();
		ShapeFormat bottomFormat = styles.getBottom();
		ShapeFormat leftFormat = styles.getLeft();
		ShapeFormat rightFormat = styles.getRight();
		CellBorders3 borders = null;
		boolean complete;
		if (tableStyle.wholeTable != null) {
			if (tableStyle.wholeTable.tcStyle != null
					&& tableStyle.wholeTable.tcStyle.cellBorders != null)
				borders = tableStyle.wholeTable.tcStyle.cellBorders;
			// An edge already decided by the cell's own lines counts as done and is not applied
			// again.
			boolean top = !topDone ? applyLineStyles(topFormat, true, firstRow, lastRow, style,
					borders, layout) : topDone;
			boolean bottom = !bottomDone ? applyLineStyles(bottomFormat, false, firstRow, lastRow, style,
					borders, layout) : bottomDone;
			boolean left = !leftDone ? resolveColorRef(leftFormat, true, firstColumn, lastColumn, style,
					borders, layout) : leftDone;
			boolean right = !rightDone ? resolveColorRef(rightFormat, false, firstColumn, lastColumn, style,
					borders, layout) : rightDone;
			complete = top && bottom && left && right;
		} else {
			complete = false;
		}
		return complete;
	}

	/**
	 * Returns the alphaModFix amount as a fraction, or 1.0 without one.
	 */
	public static double readAlphaModulation(Element element) {
		double alpha = 1.0;
		Element modulation = element.getChild("a:alphaModFix", 0);
		if (modulation != null) {
			CellHolder holder = new CellHolder();
			modulation.readAttribute("amt", holder);
			MutableString amount = holder.takeAsText();
			if (amount != null) {
				alpha = AttributeUtil.toFraction(amount);
				if (amount != null)
					amount.release();
			}
			if (holder != null)
				holder.release();
		}
		return alpha;
	}

	public static Element getThemeFillStyle(int styleIndex,
			ShapeLayout layout) {
		// Returns a theme fill style by fillRef idx, or null. idx 0 and 1000 mean no fill style,
		// and the theme is not loaded for them.
		Element style = null;
		if (styleIndex != 0 && styleIndex != 1000) {
			XmlDeclaration theme = layout.getNullNode();
			
			if (theme != null) {
				Element root = theme.standaloneAttrs;
				Element themeElements = root
						.getChild("a:themeElements", 0);
				if (themeElements != null) {
					Element formatScheme = themeElements.getChild("a:fmtScheme", 0);
					if (formatScheme != null) {
						// indices below 1000 address fillStyleLst, above 1000 bgFillStyleLst, both 1-based
						Element styleList = formatScheme.getChild(
								styleIndex < 1000 ? "a:fillStyleLst"
										: "a:bgFillStyleLst",
								0);
						if (styleList != null) {
							// idx 3 gives position 2 of fillStyleLst, and idx 1002 gives position
							// 1 of bgFillStyleLst.
							int position = styleIndex < 1000 ? styleIndex - 1
									: styleIndex - 1001;
							style = styleList.getChildAt(position);
						}
					}
				}
				if (theme != null)
					theme.release();
			}
		}
		return style;
	}

	public static void applyAllChildren(Element element,
			BaseValue parent, NodeList shapes, Bounds bounds,
			ShapeLayout layout, NamedCellMap names) {
		// Passes each child of element to buildShapeTree, so shapes are appended to shapes in
		// document order.
		NodeList children = element.getChildren();
		int count = ArchiveCodec.count((ArrayValue) children);
		int index = 0;
		while (true) {
			if (index >= count)
				break;
			{
				BaseValue item = ArchiveCodec.itemAt(children, index);
				Element child = (Element) item;
				buildShapeTree(child, parent, shapes, bounds, layout, names);
				++index;
			}
		}
	}

	public static void applyEmbeddedPicture(Element source, Element reference, 
			BaseValue parent, NodeList shapes, Bounds bounds,
			ShapeLayout layout) {
		// Loads a chart referenced by c:chart. Its r:id is resolved in the layout's relationships,
		// and the chart part and its own relationships part are loaded from the layout's folder.
		// createShape then builds the chart shape, which gets the frame element and bounds and is
		// appended to shapes. A missing target or part adds nothing.
		OpcPackage pkg = layout.getLayoutRoot();
		CellHolder holder = new CellHolder();
		reference.readAttribute("r:id", holder);
		MutableString relationId = holder.detachAsText();
		ColorScheme2 relationships = layout.resolveTextBody();
		MutableString target = relationships.findTargetById(relationId);
		if (target != null) {
			MutableString partName = layout.getNullBody();
			XmlDeclaration part = pkg.loadPart(partName, target);
			if (part != null) {
				MutableString relsPath = AttributeUtil.getRelsPath(target);
				// The chart's relationships part, found through getRelsPath, supplies the theme
				// override target that createShape looks up.
				XmlDeclaration relsPart = pkg.loadPart(partName, relsPath);
				if (relsPath != null)
					relsPath.release();
				ColorScheme2 partRelationships = pkg.parseRelationships(relsPart);
				if (relsPart != null)
					relsPart.release();
				ChartSpace chart = ChartSpace.parse(part.standaloneAttrs, null);
				ShapeRoot shape = createShape(parent, chart, partName, partRelationships, layout);
				shape.sourceElement = source;
				shape.setBounds(bounds.getX(), bounds.getY(), bounds.getWidth(),
						bounds.getHeight());
				ArchiveCodec.append(shapes, shape, false);
				if (partRelationships != null)
					partRelationships.release();
				if (part != null)
					part.release();
			}
			if (partName != null)
				partName.release();
		}
		if (relationships != null)
			relationships.release();
		if (relationId != null)
			relationId.release();
	}

    // Applies DrawingML OLE objects, fills, geometry, chart styling, placeholders,
    // text body and picture stretch settings to shapes.
    public static void applyOleObjects(Element shapeElement, Element alternateContent, BaseValue context, NodeList visibility, Bounds bounds, ShapeLayout shapeLayout, NamedCellMap cellMap) {
        // Only the mc:Fallback branch's p:oleObj is used. Each of its children is built as a shape
        // with the frame's bounds, and nothing is added without a fallback or oleObj.
        Element fallback = alternateContent.getChild("mc:Fallback", 0);
        if (fallback == null) return;
        Element oleObj = fallback.getChild("p:oleObj", 0);
        if (oleObj == null) return;
        NodeList elements = oleObj.getChildren();
        int count = ArchiveCodec.countItems((com.valroro.text.ArrayValue) elements);
        for (int i = 0; i < count; i++) {
            Element base = (Element) ArchiveCodec.itemAt2(elements, i);
            ShapeBuilder.buildShapeTree(base, context, visibility, bounds, shapeLayout, cellMap);
        }
    }

    public static void applyShapeFillColors(Element pattern, Element element, Element name, Fill container, ShapeLayout shapeLayout) {
        // Fills a pattern fill from a:pattFill: the bgClr and fgClr colours are read into two
        // buffers that start at 0xFFFFFF00, and the prst name gives the pattern type.
        OpcPackage opc = shapeLayout.getLayoutRoot();
        FillTarget2 fill = container.ensurePattern();
        MutableString ns = pattern.getPrefix();

        Element fg = pattern.getChild(ns, "fgClr", 0);
        Element bg = pattern.getChild(ns, "bgClr", 0);

        ByteBuf fgColor = new ByteBuf(0xFFFFFF00);
        ByteBuf bgColor = new ByteBuf(0xFFFFFF00);

        if (bg != null) {
            ShapeBuilder.applyBlipFill(opc, bg, element, name, fgColor, shapeLayout);
        }
        if (fg != null) {
            ShapeBuilder.applyBlipFill(opc, fg, element, name, bgColor, shapeLayout);
        }

        fill.setForeColor(fgColor.getValue());
        fill.setBackColor(bgColor.getValue());

        MutableString prst = pattern.getAttributeValue("prst");
        fill.setPatternType(AttributeUtil.parsePatternType(prst));
        if (prst != null) prst.release();
        if (ns != null) ns.release();
    }

    public static void applyGroupFillColors(Element pattern, Element element, Element name, FilledShape group, ShapeLayout shapeLayout) {
        Fill fill = group.ensureFill();
        ShapeBuilder.applyShapeFillColors(pattern, element, name, fill, shapeLayout);
    }

    /**
     * Decides a cell's fill. An explicit a:noFill empties it. Otherwise the order is a solid fill
     * on the cell's own tcPr, then one on the table properties, then the style part chosen as in
     * getTableCellStyle, with wholeTable as fallback. A solid fill that is found ends the search
     * even when its colour cannot be read.
     */
    public static void applyShapeFillStyle(RoundRect shape, Element element, int row, int col, int rowCount, int colCount, Table3 tableProps, TableStyle cells, ShapeLayout shapeLayout) {
        boolean done = false;

        // noFill check
        Element noFill = element.getChild("a:noFill", 0);
        if (noFill != null) {
            shape.setFillType(TextEnums.FillKind._ft_empty);
            return;
        }

        OpcPackage opc = shapeLayout.getLayoutRoot();
        Element empty = shapeLayout.getNullElement();

        // Try the cell's own tcPr
        TableRow3 rowStyles = (TableRow3) ArchiveCodec.itemAt2(tableProps.rows, row);
        TableCell cellProps = (TableCell) ArchiveCodec.itemAt2(rowStyles.rows, col);

        if (cellProps.tcPr != null) {
            Element solidFill = cellProps.tcPr.source.getChild("a:solidFill", 0);
            if (solidFill != null) {
                ByteBuf color = new ByteBuf(0xFFFFFF00);
                if (ShapeBuilder.applyBlipFill(opc, solidFill, null, empty, color, shapeLayout)) {
                    shape.setFillColor(color.getValue());
                }
                done = true;
            }
        }

        // Try table properties solidFill
        if (!done && tableProps.tableProperties != null) {
            Element solidFill = tableProps.tableProperties.source.getChild("a:solidFill", 0);
            if (solidFill != null) {
                ByteBuf color = new ByteBuf(0xFFFFFF00);
                if (ShapeBuilder.applyBlipFill(opc, solidFill, null, empty, color, shapeLayout)) {
                    shape.setFillColor(color.getValue());
                }
                done = true;
            }
        }

        // Fall back to the table style parts
        if (!done) {
            boolean bandCol = tableProps.tableProperties != null ? tableProps.tableProperties.hasBandCol() : false;
            boolean bandRow = tableProps.tableProperties != null ? tableProps.tableProperties.hasBandRow() : false;
            boolean firstCol = tableProps.tableProperties != null ? tableProps.tableProperties.hasFirstCol() : false;
            boolean firstRow = tableProps.tableProperties != null ? tableProps.tableProperties.hasFirstRow() : false;
            boolean lastCol = tableProps.tableProperties != null ? tableProps.tableProperties.hasLastCol() : false;
            boolean lastRow = tableProps.tableProperties != null ? tableProps.tableProperties.hasLastRow() : false;

            if (cells != null) {
                if (firstRow && row == 0) {
                    if (cells.firstRow != null) done = ShapeBuilder.applyGraphicStyle((DiagramShape2) shape, (CellStyleBase) cells.firstRow, tableProps, cells, shapeLayout);
                } else if (firstCol && col == 0) {
                    if (cells.firstColumn != null) done = ShapeBuilder.applyGraphicStyle((DiagramShape2) shape, (CellStyleBase) cells.firstColumn, tableProps, cells, shapeLayout);
                } else if (lastRow && row == rowCount - 1) {
                    if (cells.lastRow != null) done = ShapeBuilder.applyGraphicStyle((DiagramShape2) shape, (CellStyleBase) cells.lastRow, tableProps, cells, shapeLayout);
                } else if (lastCol) {
                    if (cells.lastColumn != null) done = ShapeBuilder.applyGraphicStyle((DiagramShape2) shape, (CellStyleBase) cells.lastColumn, tableProps, cells, shapeLayout);
                } else if (bandRow) {
                    if (row % 2 == (firstRow ? 1 : 0)) {
                        if (cells.band1H != null) done = ShapeBuilder.applyGraphicStyle((DiagramShape2) shape, (CellStyleBase) cells.band1H, tableProps, cells, shapeLayout);
                    } else {
                        if (cells.band2H != null) done = ShapeBuilder.applyGraphicStyle((DiagramShape2) shape, (CellStyleBase) cells.band2H, tableProps, cells, shapeLayout);
                    }
                } else if (bandCol) {
                    if (col % 2 == (firstCol ? 1 : 0)) {
                        if (cells.band1V != null) done = ShapeBuilder.applyGraphicStyle((DiagramShape2) shape, (CellStyleBase) cells.band1V, tableProps, cells, shapeLayout);
                    } else {
                        if (cells.band2V != null) done = ShapeBuilder.applyGraphicStyle((DiagramShape2) shape, (CellStyleBase) cells.band2V, tableProps, cells, shapeLayout);
                    }
                }
                if (!done && cells.wholeTable != null) {
                    ShapeBuilder.applyGraphicStyle((DiagramShape2) shape, (CellStyleBase) cells.wholeTable, tableProps, cells, shapeLayout);
                }
            }
        }
    }

    public static void applyChartSpaceFill(ShapeRoot base, ChartSpace shape, ChartBase catAxis, OpcPackage shapeLayout) {
        // A solid fill on the chart space's spPr sets the fill colour through resolveColorValue,
        // which reads RGB and system colours and gives 0xFFFFFF00 for others; any other fill
        // counts as no fill.
        if (shape.spPr.solidFill != null) {
            base.hasFill = true;
            base.fillColor = ShapeBuilder.resolveColorValue(shape.spPr.solidFill);
        } else {
            base.hasFill = false;
        }
    }

    public static void applyChartStyle(ShapeRoot base, ChartSpace shape, ChartBase catAxis, ShapeLayout shapeLayout) {
        // When no c:style is found directly, the alternate-content lookups try c14:style when an
        // mc:Choice exists and c:style when only an mc:Fallback does.
        Element clrMap = AttributeUtil.findChildOrFallback(shape.source, "c:style");
        if (clrMap == null) {
            Element altContent = AttributeUtil.findChildOrFallback(shape.source, "mc:AlternateContent");
            if (altContent != null) {
                Element choice = AttributeUtil.findChildOrFallback(shape.source, "mc:Choice");
                if (choice != null) {
                    clrMap = AttributeUtil.findChildOrFallback(shape.source, "c14:style");
                } else if (AttributeUtil.findChildOrFallback(shape.source, "mc:Fallback") != null) {
                    clrMap = AttributeUtil.findChildOrFallback(shape.source, "c:style");
                }
            }
        }
        int style = clrMap != null ? clrMap.getAttributeIndex("val") : 2;
        // Styles above 100 are reduced by 100, so 102 is coloured like 2; without a style element
        // the style is 2.
        if (style > 100) style -= 100;
        base.styleIndex = style;

        // Bar shapes colour each point and other shapes each series. The item index and count feed
        // resolveTintedColor, and the chart group's theme override, when present, replaces the
        // layout theme.
        if (base instanceof Bar3DShape) {
            // Color each data point
            int count = ArchiveCodec.countItems((com.valroro.text.ArrayValue) base.points);
            for (int i = 0; i < count; i++) {
                Object pt = ArchiveCodec.itemAt2(base.points, i);
                if (pt != null) {
                    ChartSeriesPoint pto = (ChartSeriesPoint) pt;
                    int finalStyle = style;
                    pto.colorValue = ShapeBuilder.resolveTintedColor(i, count, finalStyle, shapeLayout, catAxis.themeOverride);
                }
            }
        } else {
            int count = ArchiveCodec.countItems((com.valroro.text.ArrayValue) base.series);
            for (int i = 0; i < count; i++) {
                Object ser = ArchiveCodec.itemAt2(base.series, i);
                if (ser != null) {
                    ChartSeries so = (ChartSeries) ser;
                    int finalStyle = style;
                    so.colorValue = ShapeBuilder.resolveTintedColor(i, count, finalStyle, shapeLayout, catAxis.themeOverride);
                }
            }
        }
    }

    /**
     * Reads a:stretch/a:fillRect into the fill's edges as fractions; without either element the
     * fill is unchanged.
     */
    public static void applyStretchInsets(Fill fill, Element blipFill) {
        Element stretch = blipFill.getChild("a:stretch", 0);
        if (stretch == null) return;
        Element fillRect = stretch.getChild("a:fillRect", 0);
        if (fillRect == null) return;

        CellHolder holder = new CellHolder();

        fillRect.readAttribute("l", holder);
        MutableString l = holder.detachAsText();
        fillRect.readAttribute("r", holder);
        MutableString r = holder.detachAsText();
        fillRect.readAttribute("t", holder);
        MutableString t = holder.detachAsText();
        fillRect.readAttribute("b", holder);
        MutableString b = holder.detachAsText();

        // setEdges takes left, top, right and bottom.
        fill.setEdges(
            AttributeUtil.toFraction(l),
            AttributeUtil.toFraction(t),
            AttributeUtil.toFraction(r),
            AttributeUtil.toFraction(b)
        );

        if (l != null) l.release();
        if (r != null) r.release();
        if (t != null) t.release();
        if (b != null) b.release();
        if (holder != null) holder.release();
    }

    /**
     * Gives a shape the master form of its placeholder kind. A shape still at _st_other reads its
     * placeholder type and maps it to master kinds, with unknown types going through
     * getPlaceholderType. A shape already typed as body, centre title, slide number, subtitle or
     * title moves to the matching master kind. Other kinds are kept.
     */
    public static void applyPlaceholderType(DiagramShape2 layoutShape, Element element) {
        if (TextEnums.PlaceholderType._st_other == layoutShape.shapeType) {
            Element ph = AttributeUtil.findPlaceholder(element);
            if (ph == null) return;
            MutableString type = ph.getAttributeValue("type");
            if (type == null) return;

            // Map OOXML placeholder type to shape type
            TextEnums.PlaceholderType result = TextEnums.PlaceholderType._st_other;
            if (ArchiveCodec.isEqualValue(type, new MutableString("body"))) {
                layoutShape.setShapeType(TextEnums.PlaceholderType._st_master_body);
            } else if (ArchiveCodec.isEqualValue(type, new MutableString("ctrTitle"))) {
                layoutShape.setShapeType(TextEnums.PlaceholderType._st_master_center_title);
            } else if (ArchiveCodec.isEqualValue(type, new MutableString("dt"))) {
                layoutShape.setShapeType(TextEnums.PlaceholderType._st_master_date);
            } else if (ArchiveCodec.isEqualValue(type, new MutableString("ftr"))) {
                layoutShape.setShapeType(TextEnums.PlaceholderType._st_master_footer);
            } else if (ArchiveCodec.isEqualValue(type, new MutableString("hdr"))) {
                layoutShape.setShapeType(TextEnums.PlaceholderType._st_master_header);
            } else if (ArchiveCodec.isEqualValue(type, new MutableString("sldNum"))) {
                layoutShape.setShapeType(TextEnums.PlaceholderType._st_master_slide_number);
            } else if (ArchiveCodec.isEqualValue(type, new MutableString("subTitle"))) {
                layoutShape.setShapeType(TextEnums.PlaceholderType._st_master_sub_title);
            } else if (ArchiveCodec.isEqualValue(type, new MutableString("title"))) {
                layoutShape.setShapeType(TextEnums.PlaceholderType._st_master_title);
            } else {
                layoutShape.setShapeType(getPlaceholderType(layoutShape, type, element));
            }
            if (type != null) type.release();
        } else if (TextEnums.PlaceholderType._st_body == layoutShape.shapeType) {
            layoutShape.setShapeType(TextEnums.PlaceholderType._st_master_body);
        } else if (TextEnums.PlaceholderType._st_center_title == layoutShape.shapeType) {
            layoutShape.setShapeType(TextEnums.PlaceholderType._st_master_center_title);
        } else if (TextEnums.PlaceholderType._st_slide_number == layoutShape.shapeType) {
            layoutShape.setShapeType(TextEnums.PlaceholderType._st_master_slide_number);
        } else if (TextEnums.PlaceholderType._st_sub_title == layoutShape.shapeType) {
            layoutShape.setShapeType(TextEnums.PlaceholderType._st_master_sub_title);
        } else if (TextEnums.PlaceholderType._st_title == layoutShape.shapeType) {
            layoutShape.setShapeType(TextEnums.PlaceholderType._st_master_title);
        }
    }

    /**
     * Links a placeholder shape to its counterpart among its owner's parent's children. A
     * candidate with an idx matches when it equals this shape's idx, or its type when it has no
     * idx. A candidate without an idx matches by type. title and ctrTitle are also accepted for
     * each other, in one direction, depending on whether the owner's parent or the owner is a
     * layout record. The loop stops once a parent is set.
     */
    public static void applyPlaceholderMatch(DiagramShape2 shape, Element element, BaseValue base) {
        if (!shape.isPlaceholder()) return;
        if (base instanceof MasterSlide || base instanceof LayoutAwareRecord) {
            Shape2 parent = (Shape2) base;
            Element ph = AttributeUtil.findPlaceholder(element);
            // The shape's own idx is the key; without one, its type is used.
            MutableString idx = ph.getAttributeValue("idx");
            if (idx == null) {
                idx = ph.getAttributeValue("type");
            }

            int count = ArchiveCodec.countItems((com.valroro.text.ArrayValue) parent.parent.children.children);
            for (int i = 0; i < count; i++) {
                Object child = ArchiveCodec.itemAt2(parent.parent.children.children, i);
                EngineObject eo = (EngineObject) child;

                if (eo.isPlaceholder() && eo instanceof DiagramShape2) {
                    DiagramShape2 ds = (DiagramShape2) eo;

                    Element shapePh = AttributeUtil.findPlaceholder(ds.customShape);
                    if (shapePh == null) continue;

                    MutableString shapeIdx = shapePh.getAttributeValue("idx");
                    if (shapeIdx == null) {
                        MutableString targetType = ph.getAttributeValue("type");
                        if (targetType != null) {
                            shapeIdx = shapePh.getAttributeValue("type");
                            if (ArchiveCodec.isEqualValue(targetType, shapeIdx)) {
                                shape.setParent(ds);
                            } else if (parent.parent instanceof LayoutAwareRecord) {
                                if (ArchiveCodec.equalsText(targetType, "title")) {
                                    if (ArchiveCodec.equalsText(shapeIdx, "ctrTitle")) {
                                        shape.setParent(ds);
                                    }
                                }
                            } else if (parent instanceof LayoutAwareRecord) {
                                if (ArchiveCodec.equalsText(targetType, "ctrTitle")) {
                                    if (ArchiveCodec.equalsText(shapeIdx, "title")) {
                                        shape.setParent(ds);
                                    }
                                }
                            }
                            if (targetType != null) targetType.release();
                        }
                    } else {
                        if (ArchiveCodec.isEqualValue(idx, shapeIdx)) {
                            shape.setParent(ds);
                        }
                    }
                    if (shapeIdx != null) shapeIdx.release();

                    if (shape.getParent() != null) {
                        break;
                    }
                }
            }
            if (idx != null) idx.release();
        }
    }

    /**
     * Applies a:xfrm: rot to radians, flipH to setIgnoreSnap, flipV to setEnabled, and the box
     * from a:off and a:ext in inches. An offset of 914400, 457200 with an extent of 1828800 by
     * 914400 gives the box 1.0, 0.5 to 3.0, 1.5.
     */
    public static void applyShapeTransform(DiagramShape2 shape, Element xfrm, Bounds bounds) {
        MutableString rot = xfrm.getAttributeValue("rot");
        if (rot != null) {
            // A rotation of 90 degrees becomes about 1.5708 radians.
            shape.setRotation(AttributeUtil.toRotationDegrees(rot) * 1.0 / 360.0 * 6.28318530717958);
        }
        if (rot != null) rot.release();

        MutableString flipH = xfrm.getAttributeValue("flipH");
        if (flipH != null) {
            boolean b = AttributeUtil.isTruthyValue(flipH);
            shape.setIgnoreSnap(b);
        }
        if (flipH != null) flipH.release();

        MutableString flipV = xfrm.getAttributeValue("flipV");
        if (flipV != null) {
            boolean v = AttributeUtil.isTruthyValue(flipV);
            shape.setEnabled(v);
        }
        if (flipV != null) flipV.release();

        Element off = xfrm.getChild("a:off", 0);
        Element ext = xfrm.getChild("a:ext", 0);

        double l = 0;
        double t = 0;
        if (off != null) {
            MutableString x = off.getAttributeValue("x");
            MutableString y = off.getAttributeValue("y");
            l = x.toInt() / 914400.0;
            t = y.toInt() / 914400.0;
            if (x != null) x.release();
            if (y != null) y.release();
        }

        // Without an extent the shape collapses to its offset
        double r = l;
        double b = t;
        if (ext != null) {
            MutableString cx = ext.getAttributeValue("cx");
            MutableString cy = ext.getAttributeValue("cy");
            double w = cx.toInt() / 914400.0;
            double h = cy.toInt() / 914400.0;
            r = l + w;
            b = t + h;
            if (cx != null) cx.release();
            if (cy != null) cy.release();
        }

        shape.setBoundsAndRefresh(l, t, r, b);
    }

    /**
     * Applies the quick style's scene camera, preset included, when the quick style has a scene3d
     * with a source element.
     */
    public static void applyTextStyle(DiagramShape2 shape, LayoutGroup group) {
        if (group.quickStyle.scene3d != null) {
            SceneProperties scene = group.quickStyle.scene3d;
            if (scene.source != null) {
                applyCamera(shape, scene.source, true);
            }
        }
    }

    /**
     * Reads a:bodyPr through a copy of the shape node's style chain into the text body properties.
     * It sets the direction, the anchor, the insets (EMU to inches, so 91440 gives 0.1), wrap none
     * to turn off shape fitting, and the autofit kind.
     */
    public static void applyBodyProperties(DiagramShape2 shape, ShapeNode sceneProperties) {
        TextBodyProperties props = shape.ensureTextBodyProperties();
        TextStyleChain chain = sceneProperties.copyNode();
        Element bodyPr = chain.findChildElement(new MutableString("a"), "bodyPr");

        if (bodyPr != null) {
            TextValue vert = chain.findAttrValue(new MutableString("a"), "bodyPr", "vert");
            TextValue anchor = chain.findAttrValue(new MutableString("a"), "bodyPr", "anchor");
            TextValue lIns = chain.findAttrValue(new MutableString("a"), "bodyPr", "lIns");
            TextValue rIns = chain.findAttrValue(new MutableString("a"), "bodyPr", "rIns");
            TextValue tIns = chain.findAttrValue(new MutableString("a"), "bodyPr", "tIns");
            TextValue bIns = chain.findAttrValue(new MutableString("a"), "bodyPr", "bIns");
            TextValue wrap = chain.findAttrValue(new MutableString("a"), "bodyPr", "wrap");

            if (vert != null) {
                MutableString v = vert.getValue(true);
                props.applyTextDirection(v);
                if (v != null) v.release();
            }
            if (anchor != null) {
                MutableString v = anchor.getValue(true);
                props.applyAnchor(v);
                if (v != null) v.release();
            }
            if (lIns != null) {
                MutableString v = lIns.getValue(true);
                props.setLeftMargin(v.toInt() / 914400.0);
                if (v != null) v.release();
            }
            if (rIns != null) {
                MutableString v = rIns.getValue(true);
                props.setRightMargin(v.toInt() / 914400.0);
                if (v != null) v.release();
            }
            if (tIns != null) {
                MutableString v = tIns.getValue(true);
                props.setTopMargin(v.toInt() / 914400.0);
                if (v != null) v.release();
            }
            if (bIns != null) {
                MutableString v = bIns.getValue(true);
                props.setBottomMargin(v.toInt() / 914400.0);
                if (v != null) v.release();
            }
            if (wrap != null) {
                MutableString v = wrap.getValue(true);
                if (ArchiveCodec.equalsString(v, "none")) {
                    // Only wrap none changes fitting; square or an absent value leaves it.
                    props.setFitShape(false);
                }
                if (v != null) v.release();
            }

            // Check autofit
            if (bodyPr.getChild(new MutableString("a"), "noAutofit", 0) != null) {
                props.setAutoFitType(Constants.AutoFitType._tat_none);
            } else if (bodyPr.getChild(new MutableString("a"), "normAutofit", 0) != null) {
                props.setAutoFitType(Constants.AutoFitType._tat_resize_text);
            } else if (bodyPr.getChild(new MutableString("a"), "spAutoFit", 0) != null) {
                props.setAutoFitType(Constants.AutoFitType._tat_resize_shape);
            }
        }
        if (chain != null) chain.release();
    }

    /**
     * Sets the placeholder kind for a notes shape from its type, or from its idx resolved through
     * resolveShapeName. body and sldImg get notes kinds, the other named types slide or master
     * kinds, and the rest go through getPlaceholderType. Nothing changes without a placeholder or
     * type.
     */
    public static void applyNotesPlaceholderType(DiagramShape2 shape, Shape2 layoutShape, Element element) {
        Element ph = AttributeUtil.findPlaceholder(element);
        if (ph == null) return;

        MutableString type = ph.getAttributeValue("type");
        if (type == null) {
            type = ph.getAttributeValue("idx");
            if (type != null) {
                MutableString resolved = ShapeBuilder.resolveShapeName(shape, type, layoutShape);
                if (type != null) type.release();
                type = resolved;
            }
        }
        if (type == null) return;

        TextEnums.PlaceholderType result = TextEnums.PlaceholderType._st_other;
        if (ArchiveCodec.isEqualValue(type, new MutableString("body"))) {
            shape.setShapeType(TextEnums.PlaceholderType._st_notes_body);
        } else if (ArchiveCodec.isEqualValue(type, new MutableString("dt"))) {
            shape.setShapeType(TextEnums.PlaceholderType._st_master_date);
        } else if (ArchiveCodec.isEqualValue(type, new MutableString("ftr"))) {
            shape.setShapeType(TextEnums.PlaceholderType._st_master_footer);
        } else if (ArchiveCodec.isEqualValue(type, new MutableString("hdr"))) {
            shape.setShapeType(TextEnums.PlaceholderType._st_master_header);
        } else if (ArchiveCodec.isEqualValue(type, new MutableString("sldImg"))) {
            shape.setShapeType(TextEnums.PlaceholderType._st_notes_slide_image);
        } else if (ArchiveCodec.isEqualValue(type, new MutableString("sldNum"))) {
            shape.setShapeType(TextEnums.PlaceholderType._st_slide_number);
        } else if (ArchiveCodec.isEqualValue(type, new MutableString("subTitle"))) {
            shape.setShapeType(TextEnums.PlaceholderType._st_sub_title);
        } else if (ArchiveCodec.isEqualValue(type, new MutableString("title"))) {
            shape.setShapeType(TextEnums.PlaceholderType._st_title);
        } else {
            shape.setShapeType(getPlaceholderType(shape, type, element));
        }
        if (type != null) type.release();
    }

    /**
     * Reads a:stretch/a:fillRect into the picture's stretch fractions; without either element the
     * picture is unchanged.
     */
    public static void applyPictureStretchRect(PictureShape2 shape, Element blipFill) {
        Element stretch = blipFill.getChild("a:stretch", 0);
        if (stretch == null) return;
        Element fillRect = stretch.getChild("a:fillRect", 0);
        if (fillRect == null) return;

        CellHolder holder = new CellHolder();
        fillRect.readAttribute("l", holder);
        MutableString l = holder.detachAsText();
        fillRect.readAttribute("r", holder);
        MutableString r = holder.detachAsText();
        fillRect.readAttribute("t", holder);
        MutableString t = holder.detachAsText();
        fillRect.readAttribute("b", holder);
        MutableString b = holder.detachAsText();

        shape.stretchLeft = AttributeUtil.toFraction(l);
        shape.stretchRight = AttributeUtil.toFraction(r);
        shape.stretchTop = AttributeUtil.toFraction(t);
        shape.stretchBottom = AttributeUtil.toFraction(b);

        if (l != null) l.release();
        if (r != null) r.release();
        if (t != null) t.release();
        if (b != null) b.release();
        if (holder != null) holder.release();
    }

    /*
     * Constructs drawing shapes by processing shape XML element trees.
     *
     * <p>This class traverses XML shape trees (sp, cxnSp, pic, grpSp, graphicFrame)
     * and creates corresponding shape objects, applying properties, geometry,
     * formatting, text, and styles along the way.</p>
     */
    public static void applyStyleRefs(TableShape shape, TableStyle tableStyle, ShapeLayout ctx) {
        // Copies the wholeTable style's inside borders onto the table: the inside horizontal line
        // to getDiagonalBorder and the inside vertical line to getInnerBorder.
        if (tableStyle.wholeTable == null) {
            return;
        }
        CellStyle3 cellStyle3 = tableStyle.wholeTable.tcStyle;
        if (cellStyle3 == null || cellStyle3.cellBorders == null) {
            return;
        }
        CellBorders3 borders3d = cellStyle3.cellBorders;
        InsideHorizontalBorder insideH = borders3d.insideHorizontal;
        InsideVerticalBorder insideV = borders3d.insideVertical;
        if (insideH != null) {
            applyLineFormat(shape.getDiagonalBorder(), insideH, ctx);
        }
        if (insideV != null) {
            applyLineFormat(shape.getInnerBorder(), insideV, ctx);
        }
    }

    public static void applyShape3D(OpcPackage context, DiagramShape2 shape, Element shapeElem,
                                    Element sp3d, ShapeLayout ctx) {
        // Applies 3D settings. From the scene element (the sp3d parameter here) come the light rig
        // and its rotation, stored as 360 minus the rev degrees. From the shape element come its
        // material, extrusion height and contour width in points, top and bottom bevels, and the
        // extrusion and contour colours.
        Shape3DSettings shape3d = shape.getShape3D();
        if (sp3d != null) {
            Element lightRig = sp3d.getChild("a:lightRig", 0);
            if (lightRig != null) {
                MutableString rig = lightRig.getAttributeValue("rig");
                if (rig != null) {
                    shape3d.setLightRig(rig);
                }
                if (rig != null) {
                    rig.release();
                }
                Element rot = lightRig.getChild("a:rot", 0);
                if (rot != null) {
                    MutableString rev = rot.getAttributeValue("rev");
                    if (rev != null) {
                        // A light rig rev of 90 degrees is stored as 270.
                        shape3d.setLightRotation(360.0 - AttributeUtil.toRotationDegrees(rev));
                    }
                    if (rev != null) {
                        rev.release();
                    }
                }
            }
        }
        if (shapeElem != null) {
            MutableString presetMaterial = shapeElem.getAttributeValue("prstMaterial");
            if (presetMaterial != null) {
                shape3d.setMaterialPreset(presetMaterial);
            }
            if (presetMaterial != null) {
                presetMaterial.release();
            }
            MutableString extrusionHeight = shapeElem.getAttributeValue("extrusionH");
            if (extrusionHeight != null) {
                // extrusionH 25400 EMU gives 2.0 points.
                shape3d.setExtrusionHeight(extrusionHeight.toInt() / 12700.0);
            }
            if (extrusionHeight != null) {
                extrusionHeight.release();
            }
            MutableString contourWidth = shapeElem.getAttributeValue("contourW");
            if (contourWidth != null) {
                shape3d.setContourWidth(contourWidth.toInt() / 12700.0);
            }
            if (contourWidth != null) {
                contourWidth.release();
            }
            Element bevelT = shapeElem.getChild("a:bevelT", 0);
            if (bevelT != null) {
                MutableString bevW = bevelT.getAttributeValue("w");
                MutableString bevH = bevelT.getAttributeValue("h");
                MutableString bevPreset = bevelT.getAttributeValue("prst");
                // A bevel without w or h uses 76200 EMU, which is 6.0 points, and a missing preset
                // gives the circle bevel.
                double bevelWidth = (bevW != null ? bevW.toInt() : 76200) / 12700.0;
                double bevelHeight = (bevH != null ? bevH.toInt() : 76200) / 12700.0;
                shape3d.setBevelTopWidth(bevelWidth);
                shape3d.setBevelTopHeight(bevelHeight);
                if (bevPreset != null) {
                    shape3d.setBevelPreset(bevPreset, true);
                } else {
                    shape3d.setBevelTopPreset(Constants.BevelPreset._bs_circle);
                }
                if (bevW != null) {
                    bevW.release();
                }
                if (bevH != null) {
                    bevH.release();
                }
                if (bevPreset != null) {
                    bevPreset.release();
                }
            }
            Element bevelB = shapeElem.getChild("a:bevelB", 0);
            if (bevelB != null) {
                MutableString bevW = bevelB.getAttributeValue("w");
                MutableString bevH = bevelB.getAttributeValue("h");
                MutableString bevPreset = bevelB.getAttributeValue("prst");
                double bevelWidth = (bevW != null ? bevW.toInt() : 76200) / 12700.0;
                double bevelHeight = (bevH != null ? bevH.toInt() : 76200) / 12700.0;
                shape3d.setBevelBottomWidth(bevelWidth);
                shape3d.setBevelBottomHeight(bevelHeight);
                if (bevPreset != null) {
                    shape3d.setBevelPreset(bevPreset, false);
                } else {
                    shape3d.setBevelBottomPreset(Constants.BevelPreset._bs_circle);
                }
                if (bevW != null) {
                    bevW.release();
                }
                if (bevH != null) {
                    bevH.release();
                }
                if (bevPreset != null) {
                    bevPreset.release();
                }
            }
            Element extrusionClr = shapeElem.getChild("a:extrusionClr", 0);
            if (extrusionClr != null) {
                ColorValue extrusionColor = buildFillValue(context, extrusionClr, ctx);
                shape3d.setExtrusionColor(extrusionColor);
                if (extrusionColor != null) {
                    extrusionColor.release();
                }
            }
            Element contourClr = shapeElem.getChild("a:contourClr", 0);
            if (contourClr != null) {
                ColorValue contourColor = buildFillValue(context, contourClr, ctx);
                shape3d.setContourColor(contourColor);
                if (contourColor != null) {
                    contourColor.release();
                }
            }
        }
    }

    public static void applyItalic(IndentSetting indentSettings, CharacterProps charProps) {
        MutableString italic = indentSettings.findBody("i");
        if (italic != null) {
            charProps.setItalic(AttributeUtil.isTruthyValue(italic));
        }
        if (italic != null) {
            italic.release();
        }
    }

    /**
     * Reads indent and margins in EMU and the space before and after. indent 457200 gives 0.5.
     * a:spcPts counts hundredths of a point and is divided again by 72, so 1200 (12 points) gives
     * about 0.1667.
     */
    public static void applyParagraphSpacing(BulletDetector bulletDetector, Paragraph3 paragraph) {
        ParagraphSpacing paraSpacing = paragraph.ensureIndentation();
        // indexOfAttr's -1 marks an absent attribute and leaves that setting unchanged.
        int indent = bulletDetector.indexOfAttr("indent");
        if (indent != -1) {
            paragraph.setMargin(indent / 914400.0);
        }
        int marginLeft = bulletDetector.indexOfAttr("marL");
        if (marginLeft != -1) {
            paraSpacing.setSpaceBeforePoints(marginLeft / 914400.0);
        }
        int marginRight = bulletDetector.indexOfAttr("marR");
        if (marginRight != -1) {
            paraSpacing.setSpaceAfterPoints(marginRight / 914400.0);
        }
        Element spcBef = bulletDetector.findFirst("a:spcBef");
        if (spcBef != null) {
            Element spcPct = spcBef.getChild("a:spcPct", 0);
            if (spcPct != null) {
                MutableString percent = spcPct.getAttributeValue("val");
                paraSpacing.setSpaceBeforePercent(AttributeUtil.toFraction(percent));
                if (percent != null) {
                    percent.release();
                }
            } else {
                Element spcPts = spcBef.getChild("a:spcPts", 0);
                if (spcPts != null) {
                    int pts = AttributeUtil.getIntAttributeDefault(spcPts, "val");
                    paraSpacing.setSpaceBeforeLines((pts * 1.0 / 100.0) / 72.0);
                }
            }
        }
        Element spcAft = bulletDetector.findFirst("a:spcAft");
        if (spcAft != null) {
            Element spcPct = spcAft.getChild("a:spcPct", 0);
            if (spcPct != null) {
                MutableString percent = spcPct.getAttributeValue("val");
                paraSpacing.setSpaceAfterPercent(AttributeUtil.toFraction(percent));
                if (percent != null) {
                    percent.release();
                }
            } else {
                Element spcPts = spcAft.getChild("a:spcPts", 0);
                if (spcPts != null) {
                    int pts = AttributeUtil.getIntAttributeDefault(spcPts, "val");
                    paraSpacing.setSpaceAfterLines((pts * 1.0 / 100.0) / 72.0);
                }
            }
        }
    }

    /**
     * The vertical-edge counterpart of applyLineStyles. With useRight true the cell style's left
     * border is tried first, otherwise its right border. Failing that, the table's left border is
     * used on the first column's left edge, its right border on the last column's right edge, and
     * the inside vertical border elsewhere.
     */
    public static boolean resolveColorRef(ShapeFormat shapeFormat, boolean useRight, boolean isLeftCell,
                                          boolean isRightCell, CellStyleBase cellStyleBase,
                                          CellBorders3 cellBorders, ShapeLayout ctx) {
        boolean hasRef = false;
        if (cellStyleBase != null && cellStyleBase.tcStyle != null && cellStyleBase.tcStyle.cellBorders != null) {
            hasRef = applyLineFormat(shapeFormat,
                    useRight ? cellStyleBase.tcStyle.cellBorders.left : cellStyleBase.tcStyle.cellBorders.right, ctx);
        }
        if (!hasRef && cellBorders != null) {
            if (useRight && isLeftCell) {
                hasRef = applyLineFormat(shapeFormat, cellBorders.left, ctx);
            } else if (!useRight && isRightCell) {
                hasRef = applyLineFormat(shapeFormat, cellBorders.right, ctx);
            } else {
                hasRef = applyLineFormat(shapeFormat, cellBorders.insideVertical, ctx);
            }
        }
        return hasRef;
    }

    public static boolean applySchemeColor(OpcPackage context, Element sourceElem, Element clrMapOvr,
                                           Element colorMapOverride, ByteBuf colorRef, ShapeLayout ctx) {
        boolean found = false;
        Element schemeClr = sourceElem.getChild("a:schemeClr", 0);
        if (schemeClr != null) {
            MutableString colorId = schemeClr.getAttributeValue("val");
            int color = resolveLayoutColorReference(context, colorId, clrMapOvr, colorMapOverride, ctx);
            if (colorId != null) {
                colorId.release();
            }
            int resolvedColor = AttributeUtil.applyColorTransforms(schemeClr, color);
            if (colorRef != null) {
                colorRef.setValue(resolvedColor);
            }
            found = true;
        }
        return found;
    }

    // Returns the first color child (hslClr, prstClr, schemeClr, scrgbClr, srgbClr or sysClr), or null.
    public static Element copyElement(Element element) {
        MutableString elemName = element.getPrefix();
        NodeList children = element.getChildren();
        int childCount = ArchiveCodec.countItems((ArrayValue) children);
        Element result = null;
        for (int i = 0; i < childCount; i++) {
            Element child = (Element) ArchiveCodec.itemAt2(children, i);
            if (((PathPattern) child).matchesPath(elemName, "hslClr") ||
                    ((PathPattern) child).matchesPath(elemName, "prstClr") ||
                    ((PathPattern) child).matchesPath(elemName, "schemeClr") ||
                    ((PathPattern) child).matchesPath(elemName, "scrgbClr") ||
                    ((PathPattern) child).matchesPath(elemName, "srgbClr") ||
                    ((PathPattern) child).matchesPath(elemName, "sysClr")) {
                result = child;
                break;
            }
        }
        if (elemName != null) {
            elemName.release();
        }
        return result;
    }

    /** Builds one shape and appends it to parentChildList, as buildShapeTree does. */
    public static DiagramShape2 buildShape(Element shapeElem, BaseValue parentFactory,
                                           NodeList parentChildList, Bounds bounds,
                                           ShapeLayout ctx, NamedCellMap nvPrMap) {
        return buildShapeTree(shapeElem, parentFactory, parentChildList, bounds, ctx, nvPrMap);
    }

    public static DiagramShape2 buildShapeTree(Element shapeElem, BaseValue parentFactory,
                                               NodeList parentChildList, Bounds bounds,
                                               ShapeLayout ctx, NamedCellMap nvPrMap) {
        // Builds the shape for one drawing element, appends it to parentChildList and returns it.
        // The result is null for other elements, for graphic frames that added nothing, and for
        // shapes that could not be created. ctx.applyCellValue first turns the element into a
        // ShapeNode that carries its style chain. sp, cxnSp and pic share one path covering
        // geometry, id registration, properties, style references, fill, line, placeholders and,
        // for sp, text. grpSp builds a group and recurses; graphicFrame delegates to
        // loadGraphicFrame.
        DiagramShape2 resultShape = null;
        OpcPackage context = ctx.getLayoutRoot();
        MutableString elemName = shapeElem.getPrefix();
        // parsedBounds starts as a copy of the caller's bounds. Groups and graphic frames
        // overwrite it from their own a:xfrm, and it is released at the end.
        Bounds parsedBounds = new Bounds(bounds);
        CellHolder shapeHolder = new CellHolder();
        InheritedShapeProps shapeStyle = new InheritedShapeProps(shapeElem);
        ctx.applyCellValue(shapeElem, shapeStyle, shapeHolder);
        ShapeNode shape = (ShapeNode) shapeHolder.detachCell();
        if (shapeHolder != null) {
            shapeHolder.release();
        }
        boolean isRegularShape = ((PathPattern) shapeElem).matchesPath(elemName, "sp");
        boolean isConnector = ((PathPattern) shapeElem).matchesPath(elemName, "cxnSp");
        boolean isPicture = ((PathPattern) shapeElem).matchesPath(elemName, "pic");

        if (isRegularShape || isConnector || isPicture) {
            boolean prevStrict = context.strict;
            // Strict mode is forced on for the whole shape build and restored to the caller's
            // value afterwards.
            context.strict = true;
            CellHolder geomHolder = new CellHolder();
            // Custom geometry is tried first, and geomHolder returns the spPr it looked at.
            resultShape = createCustomGeometry(parentFactory, shapeElem, geomHolder);
            Element customGeomElem;
            if (resultShape != null) {
                customGeomElem = (Element) geomHolder.detachCell();
            } else {
                TextValue prstGeomNode = shape.findShapeAttr(new MutableString("a"), "prstGeom", "prst");
                MutableString geomType;
                if (prstGeomNode != null) {
                    geomType = prstGeomNode.getValue(true);
                } else {
                    geomType = null;
                }
                // Non-picture shapes without custom geometry come from the preset name. Pictures
                // get a PictureShape2 with their preset, or rect without one.
                if (!isPicture) {
                    resultShape = createPlaceholder(parentFactory, geomType);
                } else if (!ArchiveCodec.isEmptyString(geomType)) {
                    resultShape = new PictureShape2(parentFactory, geomType);
                } else {
                    resultShape = new PictureShape2(parentFactory, new MutableString("rect"));
                }
                if (geomType != null) {
                    geomType.release();
                }
            }
            if (resultShape != null) {
                // Ids are registered only when a map is given and the owner is one of the four
                // listed kinds; the alt text is read from the same cNvPr.
                if (nvPrMap != null && (parentFactory instanceof ShapeGroup4 || parentFactory instanceof ShapeFactoryBase
                        || parentFactory instanceof SlideContainer || parentFactory instanceof PlaceholderShape)) {
                    Element nvSpPrChild = getNonVisualDrawingProps(shapeElem);
                    if (nvSpPrChild != null) {
                        MutableString nvPrId = nvSpPrChild.getAttributeValue("id");
                        if (nvPrId != null) {
                            nvPrMap.putByName(nvPrId, resultShape);
                            if (nvPrId != null) {
                                nvPrId.release();
                            }
                        }
                        applyDescription(resultShape, nvSpPrChild);
                    }
                }
                // customShape links the model to its element; applyPlaceholderMatch later reads
                // candidates' placeholders through it.
                resultShape.customShape = shapeElem;
                ArchiveCodec.appendItem(parentChildList, resultShape, false);
                applyTextBoxFlag(resultShape, shapeElem);
                applyHidden(resultShape, shapeElem);
                ctx.applyShapeContext(resultShape, shapeElem, shapeStyle, bounds);
                applyPresetGeometry(resultShape, shape);
                CellHolder fillHolder = new CellHolder();
                CellHolder lineHolder = new CellHolder();
                if (elemName != null) {
                    elemName.release();
                }
                elemName = shapeElem.getPrefix();
                applyLineStyle(context, resultShape, shape, fillHolder, lineHolder, ctx);
                Element lineProps = (Element) lineHolder.takeCell();
                Element fillProps = (Element) fillHolder.takeCell();
                applyFillProperties(shape, resultShape, ctx);
                // Flags 2 are set only for the a:ln lookup and reset to 0 straight after.
                shape.setFlags(2);
                Element lineEquation = shape.findShapeChild(new MutableString("a"), "ln");
                shape.setFlags(0);
                if (lineEquation != null) {
                    applyLine(context, resultShape, lineEquation, null, ctx);
                }
                applyPlaceholderStyle(resultShape, shapeElem, parentFactory);
                Element nvPrNode = AttributeUtil.findCNvPr(shapeElem);
                if (nvPrNode != null) {
                    ctx.applyShape(resultShape, nvPrNode);
                }
                if (isRegularShape) {
                    Element txBodyNode = shape.getTxBody();
                    if (txBodyNode != null) {
                        MarginItem marginItem = resultShape.getMarginItem();
                        TextParagraph textBody = marginItem.getOrCreateContent();
                        applyWidthMargin(marginItem, ctx, shape, shapeStyle);
                        TextStyleChain textStyleHolder = shape.copyNode();
                        applyMargins(marginItem, ctx, textStyleHolder, shapeStyle);
                        // Only placeholder shapes set the body's placeholder flag; other bodies
                        // keep the flag they were created with.
                        boolean isPlaceholderShape = AttributeUtil.findPlaceholder(shapeElem) != null;
                        if (isPlaceholderShape) {
                            textBody.getBody().setPlaceholderFlag(isPlaceholderShape);
                        }
                        // fillProps and lineProps hold what applyLineStyle left for fontRef: the
                        // theme font element and the fontRef element, or null for both without
                        // fontRef.
                        ctx.applyParagraph(textBody, shapeStyle, txBodyNode, fillProps, lineProps);
                        ctx.applyColumns(textBody, textStyleHolder, shapeStyle);
                        if (textStyleHolder != null) {
                            textStyleHolder.release();
                        }
                        Element txXfrmNode = shape.getTxXfrm();
                        if (txXfrmNode != null) {
                            // updateBounds refreshes the shape's box before the text box transform
                            // is measured against it.
                            resultShape.updateBounds();
                            MutableDouble x = new MutableDouble(0.0);
                            MutableDouble y = new MutableDouble(0.0);
                            MutableDouble cx = new MutableDouble(0.0);
                            MutableDouble cy = new MutableDouble(0.0);
                            resultShape.getBounds(x, y, cx, cy);
                            double shapeHeight = cy.get() - y.get();
                            double shapeWidth = cx.get() - x.get();
                            Element offElem = txXfrmNode.getChild(new MutableString("a"), "off", 0);
                            if (offElem != null) {
                                int offX = offElem.getAttributeIndex("x");
                                int offY = offElem.getAttributeIndex("y");
                                // Text box offsets become fractions of the shape size: a shape at
                                // left 1.0 with width 2.0 and an off x of 1.5 inches gives 0.25. A
                                // zero size gives 0.
                                double offsetX = offX / 914400.0 - x.get();
                                double offsetY = offY / 914400.0 - y.get();
                                resultShape.setSizeOverride((shapeWidth != 0.0) ? offsetX / shapeWidth : 0.0,
                                        (shapeHeight != 0.0) ? offsetY / shapeHeight : 0.0);
                            }
                            Element extElem = txXfrmNode.getChild(new MutableString("a"), "ext", 0);
                            if (extElem != null) {
                                int extCx = extElem.getAttributeIndex("cx");
                                double extCy = extElem.getAttributeIndex("cy") / 914400.0;
                                // Text box extents become ratios: a cx of one inch on a
                                // 2.0-inch-wide shape gives 0.5.
                                resultShape.setScaleOverride((shapeWidth > 0.0) ? (extCx / 914400.0) / shapeWidth : 0.0,
                                        (shapeHeight > 0.0) ? (extCy / shapeHeight) : 0.0);
                            }
                            MutableString rotAttr = txXfrmNode.getAttributeValue("rot");
                            if (rotAttr != null) {
                                double rotDegrees = AttributeUtil.toRotationDegrees(rotAttr);
                                resultShape.setRotation(((rotDegrees * 1.0) / 360.0) * 6.28318530717958);
                                if (rotAttr != null) {
                                    rotAttr.release();
                                }
                            }
                        }
                        applyBodyProperties(resultShape, shape);
                        if (marginItem != null) {
                            marginItem.release();
                        }
                    }
                }
            }
            // Pictures also get their blip effects and srcRect-adjusted bounds after the common
            // steps.
            if (isPicture) {
                applyBlip(context, ctx, resultShape, shape, new MutableString("p"));
                applyOffsetAndExtent(context, ctx, resultShape, shape);
            }
            if (geomHolder != null) {
                geomHolder.release();
            }
            // The caller's strict setting is restored once the shape is complete.
            context.strict = prevStrict;
        } else if (((PathPattern) shapeElem).matchesPath(elemName, "grpSp")) {
            // A group becomes a ConnectorShape whose box comes from the group's a:xfrm. Its fill
            // and style references are read only when it has grpSpPr.
            ConnectorShape groupShape = new ConnectorShape(parentFactory, false);
            Element groupProps = shapeElem.getChild(elemName, "grpSpPr", 0);
            if (groupProps != null) {
                applyFillProperties(shape, groupShape, ctx);
                CellHolder groupToRels = new CellHolder();
                CellHolder groupFromRels = new CellHolder();
                applyLineStyle(context, groupShape, shape, groupToRels, groupFromRels, ctx);
                if (groupToRels != null) {
                    groupToRels.release();
                }
                if (groupFromRels != null) {
                    groupFromRels.release();
                }
                Element xfrmElem = groupProps.getChild("a:xfrm", 0);
                if (xfrmElem != null) {
                    AttributeUtil.readTransform(xfrmElem, parsedBounds);
                    // readTransform fills parsedBounds. The group's outer box runs from left, top
                    // to left + width, top + height, and its offset box starts at offsetX, offsetY
                    // and spans baseWidth by baseHeight.
                    groupShape.setTopLeft(parsedBounds.left, parsedBounds.top);
                    groupShape.setBottomRight(parsedBounds.left + parsedBounds.width,
                            parsedBounds.height + parsedBounds.top);
                    groupShape.setAnchorStart(parsedBounds.offsetX, parsedBounds.offsetY);
                    groupShape.setOffsetBounds(parsedBounds.offsetX + parsedBounds.baseWidth,
                            parsedBounds.offsetY + parsedBounds.baseHeight);
                    // parsedBounds.scale is converted from degrees to radians here: 30 gives about
                    // 0.5236.
                    groupShape.setGroupRotation((1.0 * parsedBounds.scale / 360.0) * 6.28318530717958);
                    groupShape.setDirty(parsedBounds.dirty);
                    groupShape.setSelected(parsedBounds.selected);
                }
            }
            applyHidden(groupShape, shapeElem);
            groupShape.customShape = shapeElem;
            ArchiveCodec.appendItem(parentChildList, groupShape, false);
            NodeList groupChildList = groupShape.getChildren();
            if (nvPrMap != null) {
                Element nvPrElem = shapeElem.getChild(elemName, "nvGrpSpPr", 0);
                if (nvPrElem != null) {
                    Element cNvPrElem = nvPrElem.getChild(elemName, "cNvPr", 0);
                    if (cNvPrElem != null) {
                        MutableString nvPrId = cNvPrElem.getAttributeValue("id");
                        if (nvPrId != null) {
                            nvPrMap.putByName(nvPrId, groupShape);
                            if (nvPrId != null) {
                                nvPrId.release();
                            }
                        }
                    }
                }
            }
            // Children are built into the group's own list, with the group's parsed bounds as
            // their bounds.
            applyAllChildren(shapeElem, groupShape, groupChildList, parsedBounds, ctx, nvPrMap);
        } else if (((PathPattern) shapeElem).matchesPath(elemName, "graphicFrame")) {
            Element xfrmElem = shapeElem.getChild(elemName, "xfrm", 0);
            if (xfrmElem != null) {
                AttributeUtil.readTransform(xfrmElem, parsedBounds);
            }
            // The child count is compared before and after because loadGraphicFrame returns
            // nothing; the last entry is the frame's new shape only if the count grew.
            int childCountBefore = ArchiveCodec.countItems2(parentChildList);
            loadGraphicFrame(shapeElem, parentFactory, parentChildList, parsedBounds, ctx, nvPrMap);
            int childCountAfter = ArchiveCodec.countItems2(parentChildList);
            if (childCountBefore < childCountAfter) {
                resultShape = (DiagramShape2) ArchiveCodec.lastEntry(parentChildList);
                applyHidden(resultShape, shapeElem);
            }
            // Placeholder styling runs even when no frame shape was produced;
            // applyPlaceholderStyle ignores a null shape.
            applyPlaceholderStyle(resultShape, shapeElem, parentFactory);
            Element nvPrNode = AttributeUtil.findCNvPr(shapeElem);
            if (nvPrNode != null) {
                ctx.applyShape(resultShape, nvPrNode);
            }
        }
        if (shapeStyle != null) {
            shapeStyle.release();
        }
        if (shape != null) {
            shape.release();
        }
        if (parsedBounds != null) {
            parsedBounds.release();
        }
        if (elemName != null) {
            elemName.release();
        }
        return resultShape;
    }

    /**
     * Walks every series in psca.series. A marker symbol of 0 (none) hides the series, and an "a:ln"
     * with "a:noFill" disables it.
     */
    public static void applyCellBorderVisibility(ShapeRoot psr, ChartSpace chartSpace, ChartBase psca,
                                                 OpcPackage context) {
        int numSeries = ArchiveCodec.countItems((ArrayValue) psca.series);
        for (int i = 0; i < numSeries; i++) {
            SeriesBase sers = (SeriesBase) ArchiveCodec.itemAt2(psca.series, i);
            CompositeNode pcn = psr.getSeries(sers.index.value);
            if (sers.marker != null && sers.marker.symbol != null && sers.marker.symbol.symbol_ == 0) {
                pcn.visible = false;
            }
            if (sers.source != null) {
                Element ser = sers.source;
                Element spPr = ser.getChild("a:ln", 0);
                if (spPr != null) {
                    Element noFill = spPr.getChild("a:noFill", 0);
                    if (noFill != null) {
                        pcn.enabled = false;
                    }
                }
            }
        }
    }

    /**
     * Sets a master placeholder kind from the placeholder type, with body and sldImg taking the
     * master notes kinds; other named types map to master kinds and the rest go through
     * getPlaceholderType. Shapes without a placeholder or type are left unchanged.
     */
    public static void applyEffectList(DiagramShape2 psl, Element spElem) {
        Element sp = AttributeUtil.findPlaceholder(spElem);
        if (sp != null) {
            MutableString txt2 = sp.getAttributeValue("type");
            if (txt2 != null) {
                TextEnums.PlaceholderType pt = TextEnums.PlaceholderType._st_other;
                psl.setShapeType(ArchiveCodec.isEqualValue(txt2, new MutableString("body"))
                        ? TextEnums.PlaceholderType._st_master_notes_body
                        : ArchiveCodec.isEqualValue(txt2, new MutableString("ctrTitle"))
                        ? TextEnums.PlaceholderType._st_master_center_title
                        : ArchiveCodec.isEqualValue(txt2, new MutableString("dt"))
                        ? TextEnums.PlaceholderType._st_master_date
                        : ArchiveCodec.isEqualValue(txt2, new MutableString("ftr"))
                        ? TextEnums.PlaceholderType._st_master_footer
                        : ArchiveCodec.isEqualValue(txt2, new MutableString("hdr"))
                        ? TextEnums.PlaceholderType._st_master_header
                        : ArchiveCodec.isEqualValue(txt2, new MutableString("sldImg"))
                        ? TextEnums.PlaceholderType._st_master_notes_slide_image
                        : ArchiveCodec.isEqualValue(txt2, new MutableString("sldNum"))
                        ? TextEnums.PlaceholderType._st_master_slide_number
                        : ArchiveCodec.isEqualValue(txt2, new MutableString("subTitle"))
                        ? TextEnums.PlaceholderType._st_master_sub_title
                        : ArchiveCodec.isEqualValue(txt2, new MutableString("title"))
                        ? TextEnums.PlaceholderType._st_master_title
                        : getPlaceholderType(psl, txt2, spElem));
                if (txt2 != null) {
                    txt2.release();
                }
            }
        }
    }

    // Applies outline, line-end, text run, paragraph and shape-kind settings read from DrawingML elements.
    public static void applyLine(OpcPackage context, DiagramShape2 shape, Element lineProps, Element style, ShapeLayout styleContext) {
        // Applies an a:ln element. noFill turns the stroke off. Otherwise the width is read (EMU
        // to points, 12700 giving 1.0, ignored when 0 or less), followed by gradient, colour, dash
        // and line ends. style is the style reference whose colour replaces phClr, with the
        // layout's current style as fallback.
        boolean stroked;
        if (lineProps.getChild("a:noFill", 0) == null) {
            stroked = true;
        } else {
            stroked = false;
        }
        // The stroke state before this call is kept, to decide below what happens when no colour
        // resolves.
        boolean wasStroked = shape.getOutline().isEnabled();
        shape.setStroked(stroked);
        if (stroked) {
            CellHolder holder = new CellHolder();
            lineProps.readAttribute("w", holder);
            MutableString width = holder.detachAsText();
            if (width != null) {
                int widthEmu = width.toInt();
                if (widthEmu > 0) {
                    // EMU to points
                    shape.setLineWidth(widthEmu / 12700.0);
                }
            }
            // The colour buffer starts at 0xFF and changes only when a colour resolves.
            ByteBuf color = new ByteBuf(255);
            Element lineStyle = styleContext.getCurrentStyle();
            Element gradFill = lineProps.getChild("a:gradFill", 0);
            if (gradFill != null) {
                // The gradient goes into the outline's fill. It does not decide whether a
                // solid line colour is set below.
                applyGradient(gradFill, null, lineStyle, shape.getOutline().ensureFill(), styleContext);
            }
            // Without a colour, a shape that was not stroked before this call is set back to
            // unstroked with zero width; a shape already stroked keeps its earlier colour.
            if (resolveColor(context, lineProps, style, lineStyle, color, styleContext)) {
                shape.setLineColor(color.get());
            } else if (!wasStroked) {
                shape.setStroked(false);
                shape.setLineWidth(0.0);
            }
            if (width != null) {
                width.release();
            }
            Element prstDash = lineProps.getChild("a:prstDash", 0);
            if (prstDash != null) {
                prstDash.readAttribute("val", holder);
                MutableString dash = holder.detachAsText();
                shape.setLineDash(AttributeUtil.parseLineStyle(dash));
                if (dash != null) {
                    dash.release();
                }
            }
            applyLineEnds(shape, lineProps);
            if (holder != null) {
                holder.release();
            }
        }
    }

    /**
     * Any u value except none turns underline on; none leaves the current setting rather than
     * clearing it.
     */
    public static void applyUnderline(IndentSetting runProps, CharacterProps format) {
        MutableString underline = runProps.findBody("u");
        if (underline != null && !ArchiveCodec.equalsText(underline, "none")) {
            format.setUnderline(true);
        }
        if (underline != null) {
            underline.release();
        }
    }

    public static void applyDefaultTabSize(BulletDetector paragraphProps, Paragraph3 format) {
        int tabSize = paragraphProps.indexOfAttr("defTabSz");
        // -1 marks an absent defTabSz and leaves the format unchanged. For example, 457200 /
        // 914400 = 0.5 inch.
        if (tabSize != -1) {
            // EMU to inches
            format.setDefaultTabSize(tabSize / 914400.0);
        }
    }

    public static boolean resolveColor(OpcPackage context, Element element, Element style,
            Element lineStyle, ByteBuf color, ShapeLayout styleContext) {
        // The style reference is tried first. The colour of the element's a:solidFill is read only
        // when the reference resolved nothing, and the result is true if either path produced a
        // colour.
        boolean resolved = resolveReferencedColor(context, element, style, lineStyle, color, styleContext);
        Element solidFill = element.getChild("a:solidFill", 0);
        return !resolved && solidFill != null && readSolidColor(solidFill, color, null, styleContext) ? true : resolved;
    }

    /**
     * The colour of element's a:solidFill with the style reference (an a:lnRef, ...) standing in for
     * its placeholder colour phClr: style when given, otherwise the layout's current style
     * lineStyle. False when there is no reference, no solid fill or no colour in it.
     */
    public static boolean resolveReferencedColor(OpcPackage context, Element element, Element style,
            Element lineStyle, ByteBuf color, ShapeLayout styleContext) {
        Element reference = style != null ? style : lineStyle;
        Element solidFill = element.getChild("a:solidFill", 0);
        if (reference == null || solidFill == null)
            return false;
        return applyBlipFill(context, solidFill, reference,
                styleContext != null ? styleContext.getNullElement() : null, color, styleContext);
    }

    /**
     * Returns the blip's r:embed id, or null without a blip or id.
     */
    public static MutableString getBlipEmbedId(Element blipFill) {
        Element blip = blipFill.getChild("a:blip", 0);
        return blip != null ? blip.getAttributeValue("r:embed") : null;
    }

    /**
     * Copies descr and title from cNvPr into the shape's alt text, passing null for an absent
     * attribute.
     */
    public static void applyDescription(DiagramShape2 shape, Element nonVisualProps) {
        AltText altText = shape.getAltText();
        MutableString description = nonVisualProps.getAttributeValue("descr");
        MutableString title = nonVisualProps.getAttributeValue("title");
        altText.setDescription(description);
        altText.setTitle(title);
        if (description != null) {
            description.release();
        }
        if (title != null) {
            title.release();
        }
    }

    /**
     * +mj-lt and +mn-lt select the theme's major and minor latin fonts by flag; any other typeface
     * is stored by name.
     */
    public static void applyLatinFont(IndentSetting runProps, CharacterProps format) {
        Element latin = runProps.findFirstMatching("a:latin", null, null, null);
        if (latin != null) {
            MutableString typeface = latin.getAttributeValue("typeface");
            if (typeface != null) {
                if (ArchiveCodec.equalsText(typeface, "+mj-lt")) {
                    format.setMajorFont(true);
                } else if (ArchiveCodec.equalsText(typeface, "+mn-lt")) {
                    format.setMinorFont(true);
                } else {
                    format.setFont(typeface);
                }
                if (typeface != null) {
                    typeface.release();
                }
            }
        }
    }

    public static void applyRightToLeft(BulletDetector paragraphProps, Paragraph3 format) {
        Constants.TriState rtl = paragraphProps.getBoolValue("rtl");
        // _invalid_bool means rtl was absent or unreadable, so the format keeps its direction. Any
        // other value sets it, including an explicit false.
        if (rtl != Constants.TriState._invalid_bool) {
            format.setRightToLeft(rtl == Constants.TriState._true);
        }
    }

    /**
     * Returns 1 minus the a:alpha fraction of the fill's colour, so an alpha of 0.25 returns 0.75;
     * -1.0 means no colour or no alpha.
     */
    public static double getTransparency(Element fill) {
        double transparency = -1.0;
        Element colorElement = copyElement(fill);
        if (colorElement != null) {
            Element alpha = colorElement.getChild("a:alpha", 0);
            if (alpha != null) {
                MutableString value = alpha.getAttributeValue("val");
                transparency = 1.0 - AttributeUtil.toFraction(value);
                if (value != null) {
                    value.release();
                }
            }
        }
        return transparency;
    }

    /**
     * The a:alpha of the effect's colour as a fraction; -1.0 when the effect has no colour or its
     * colour no a:alpha, so callers keep their value.
     */
    public static double getOpacity(Element effect) {
        double opacity = -1.0;
        Element colorElement = copyElement(effect);
        if (colorElement != null) {
            Element alpha = colorElement.getChild("a:alpha", 0);
            if (alpha != null) {
                MutableString value = alpha.getAttributeValue("val");
                opacity = AttributeUtil.toFraction(value);
                if (value != null) {
                    value.release();
                }
            }
        }
        return opacity;
    }

    /**
     * The element's "val" as a fraction (a scale); 1.0 when it has no "val", so callers leave the
     * scale untouched.
     */
    public static double readMeasure(Element element) {
        double measure = 1.0;
        MutableString value = element.getAttributeValue("val");
        if (value != null) {
            measure = AttributeUtil.toFraction(value);
            value.release();
        }
        return measure;
    }

    /**
     * Reads a:headEnd and a:tailEnd of a line shape into the head and tail type, width and length;
     * other shapes are skipped. length is cleared after the head's release, so the shared release
     * below frees only the tail's.
     */
    public static void applyLineEnds(DiagramShape2 shape, Element lineProps) {
        if (shape instanceof LineShape) {
            CellHolder holder = new CellHolder();
            Element headEnd = lineProps.getChild("a:headEnd", 0);
            MutableString length;
            if (headEnd != null) {
                headEnd.readAttribute("type", holder);
                MutableString type = holder.detachAsText();
                SimpleTypes.LineEndType endType = DrawingValues.parseLineEndType(type);
                ((LineShape) shape).setHeadType(endType);
                if (type != null) {
                    type.release();
                }
                headEnd.readAttribute("w", holder);
                MutableString width = holder.detachAsText();
                double headWidth = AttributeUtil.parseSizeFactor(width);
                ((LineShape) shape).setHeadWidth(headWidth);
                if (width != null) {
                    width.release();
                }
                headEnd.readAttribute("len", holder);
                length = holder.detachAsText();
                double headLength = AttributeUtil.parseSizeFactor(length);
                ((LineShape) shape).setHeadLength(headLength);
                if (length != null) {
                    length.release();
                    length = null;
                }
            } else {
                length = null;
            }
            Element tailEnd = lineProps.getChild("a:tailEnd", 0);
            if (tailEnd != null) {
                tailEnd.readAttribute("type", holder);
                MutableString type = holder.detachAsText();
                SimpleTypes.LineEndType endType = DrawingValues.parseLineEndType(type);
                ((LineShape) shape).setTailType(endType);
                if (type != null) {
                    type.release();
                }
                tailEnd.readAttribute("w", holder);
                MutableString width = holder.detachAsText();
                double tailWidth = AttributeUtil.parseSizeFactor(width);
                ((LineShape) shape).setTailWidth(tailWidth);
                if (width != null) {
                    width.release();
                }
                tailEnd.readAttribute("len", holder);
                length = holder.detachAsText();
                double tailLength = AttributeUtil.parseSizeFactor(length);
                ((LineShape) shape).setTailLength(tailLength);
            }
            if (length != null) {
                length.release();
            }
            if (holder != null) {
                holder.release();
            }
        }
    }

    /**
     * dblStrike gives a double strike and sngStrike a single one; noStrike or another value leaves
     * the setting.
     */
    public static void applyStrike(IndentSetting runProps, CharacterProps format) {
        MutableString strike = runProps.findBody("strike");
        if (strike != null) {
            if (ArchiveCodec.equalsText(strike, "dblStrike")) {
                format.setStrike(AnimationTypes.LineStyle._dss_double);
            } else if (ArchiveCodec.equalsText(strike, "sngStrike")) {
                format.setStrike(true);
            }
        }
        if (strike != null) {
            strike.release();
        }
    }

    /**
     * For auto shapes, reads nvSpPr/cNvSpPr txBox into the text box flag; a missing element leaves
     * the flag.
     */
    public static void applyTextBoxFlag(DiagramShape2 shape, Element shapeElement) {
        if (shape instanceof AutoShape) {
            MutableString prefix = shapeElement.getPrefix();
            Element nvSpPr = shapeElement.getChild(prefix, "nvSpPr", 0);
            if (nvSpPr != null) {
                Element cNvSpPr = nvSpPr.getChild(prefix, "cNvSpPr", 0);
                if (cNvSpPr != null) {
                    boolean textBox = AttributeUtil.readFlag(cNvSpPr, "txBox");
                    ((AutoShape) shape).setTextBox(textBox);
                }
            }
            if (prefix != null) {
                prefix.release();
            }
        }
    }

    /**
     * Stores the baseline shift as a fraction when baseline is present.
     */
    public static void applyBaseline(IndentSetting runProps, CharacterProps format) {
        MutableString baseline = runProps.findBody("baseline");
        if (baseline != null) {
            format.setBaseline(AttributeUtil.toFraction(baseline));
        }
        if (baseline != null) {
            baseline.release();
        }
    }

    /**
     * Sets hidden from the non-visual properties' hidden attribute; a shape without them is left
     * unchanged.
     */
    public static void applyHidden(DiagramShape2 shape, Element shapeElement) {
        Element nonVisualProps = getNonVisualDrawingProps(shapeElement);
        if (nonVisualProps != null) {
            shape.setHidden(AttributeUtil.readFlag(nonVisualProps, "hidden"));
        }
    }

    /**
     * cap maps all to all caps, small to small caps and none to normal; other values leave the
     * setting.
     */
    public static void applyCaps(IndentSetting runProps, CharacterProps format) {
        MutableString cap = runProps.findBody("cap");
        if (cap != null) {
            if (ArchiveCodec.equalsText(cap, "all")) {
                format.setCapsMode(CharTypes.CapsMode._dcs_all_caps);
            } else if (ArchiveCodec.equalsText(cap, "none")) {
                format.setCapsMode(CharTypes.CapsMode._dcs_normal);
            } else if (ArchiveCodec.equalsText(cap, "small")) {
                format.setCapsMode(CharTypes.CapsMode._dcs_small_caps);
            }
        }
        if (cap != null) {
            cap.release();
        }
    }

    /**
     * Maps a preset name back to a connector type for the names connectorShapeName produces;
     * unknown names give straight.
     */
    public static ShapeTypes.ConnectorType getConnectorType(MutableString preset) {
        ShapeTypes.ConnectorType connectorType = ShapeTypes.ConnectorType._ct_straight;
        if (ArchiveCodec.equalsText(preset, "line")) {
            connectorType = ShapeTypes.ConnectorType._ct_straight;
        } else if (ArchiveCodec.equalsText(preset, "straightConnector1")) {
            connectorType = ShapeTypes.ConnectorType._ct_connector_1;
        } else if (ArchiveCodec.equalsText(preset, "curvedConnector2")) {
            connectorType = ShapeTypes.ConnectorType._ct_curved_2;
        } else if (ArchiveCodec.equalsText(preset, "curvedConnector3")) {
            connectorType = ShapeTypes.ConnectorType._ct_curved_3;
        } else if (ArchiveCodec.equalsText(preset, "curvedConnector4")) {
            connectorType = ShapeTypes.ConnectorType._ct_curved_4;
        } else if (ArchiveCodec.equalsText(preset, "curvedConnector5")) {
            connectorType = ShapeTypes.ConnectorType._ct_curved_5;
        } else if (ArchiveCodec.equalsText(preset, "bentConnector2")) {
            connectorType = ShapeTypes.ConnectorType._ct_bent_2;
        } else if (ArchiveCodec.equalsText(preset, "bentConnector3")) {
            connectorType = ShapeTypes.ConnectorType._ct_bent_3;
        } else if (ArchiveCodec.equalsText(preset, "bentConnector4")) {
            connectorType = ShapeTypes.ConnectorType._ct_bent_4;
        } else if (ArchiveCodec.equalsText(preset, "bentConnector5")) {
            connectorType = ShapeTypes.ConnectorType._ct_bent_5;
        }
        return connectorType;
    }

    /** The shape kind of a preset geometry name (getShapeKind). */
    public static int stockStyleCode(LineChart2 stockChart) {
        // 1 for high-low-close (no c:upDownBars), 2 for open-high-low-close (with them).
        return stockChart.upDownBars != null ? 2 : 1;
    }

    /**
     * c:radarStyle as the codes createShape's switch reads: standard 1, marker 2, filled 3 (lines
     * off, so the renderer fills the series); without a val, the schema's default marker; 0 for an
     * unknown value.
     */
    public static int radarStyleCode(PlainElement radarStyle) {
        MutableString style = radarStyle != null ? radarStyle.getValAttr() : null;
        if (style == null)
            return 2;
        if (ArchiveCodec.equalsText(style, "standard"))
            return 1;
        if (ArchiveCodec.equalsText(style, "marker"))
            return 2;
        if (ArchiveCodec.equalsText(style, "filled"))
            return 3;
        return 0;
    }

    public static ShapeTypes.ShapeKind toGeometryType(MutableString preset) {
        return getShapeKind(preset);
    }

    public static ShapeTypes.ShapeKind getShapeKind(MutableString preset) {
        // Maps a preset geometry name to a shape kind. rect and roundRect give rectangle, line and
        // straightConnector1 line, the bent connectors elbow, the curved connectors curved
        // connector, and triangle and rtTriangle triangle. The other listed names give one kind
        // each, and names not listed give st_complex_shape.
        ShapeTypes.ShapeKind shapeKind = ShapeTypes.ShapeKind.st_complex_shape;
        if (!ArchiveCodec.equalsText(preset, "rect")
                && !ArchiveCodec.equalsText(preset, "roundRect")) {
            if (ArchiveCodec.equalsText(preset, "frame")) {
                shapeKind = ShapeTypes.ShapeKind.st_picture_frame;
            } else if (!ArchiveCodec.equalsText(preset, "line")
                    && !ArchiveCodec.equalsText(preset, "straightConnector1")) {
                if (!ArchiveCodec.equalsText(preset, "bentConnector2")
                        && !ArchiveCodec.equalsText(preset, "bentConnector3")
                        && !ArchiveCodec.equalsText(preset, "bentConnector4")
                        && !ArchiveCodec.equalsText(preset, "bentConnector5")) {
                    if (!ArchiveCodec.equalsText(preset, "curvedConnector2")
                            && !ArchiveCodec.equalsText(preset, "curvedConnector3")
                            && !ArchiveCodec.equalsText(preset, "curvedConnector4")
                            && !ArchiveCodec.equalsText(preset, "curvedConnector5")) {
                        if (ArchiveCodec.equalsText(preset, "ellipse")) {
                            shapeKind = ShapeTypes.ShapeKind.st_ellipse;
                        } else if (!ArchiveCodec.equalsText(preset, "triangle")
                                && !ArchiveCodec.equalsText(preset, "rtTriangle")) {
                            if (ArchiveCodec.equalsText(preset, "parallelogram")) {
                                shapeKind = ShapeTypes.ShapeKind.st_parallelogram;
                            } else if (ArchiveCodec.equalsText(preset, "diamond")) {
                                shapeKind = ShapeTypes.ShapeKind.st_diamond;
                            } else if (ArchiveCodec.equalsText(preset, "pentagon")) {
                                shapeKind = ShapeTypes.ShapeKind.st_pentagon;
                            } else if (ArchiveCodec.equalsText(preset, "hexagon")) {
                                shapeKind = ShapeTypes.ShapeKind.st_hexagon;
                            } else if (ArchiveCodec.equalsText(preset, "octagon")) {
                                shapeKind = ShapeTypes.ShapeKind.st_octagon;
                            } else if (ArchiveCodec.equalsText(preset, "rightArrow")) {
                                shapeKind = ShapeTypes.ShapeKind.st_right_arrow;
                            } else if (ArchiveCodec.equalsText(preset, "upArrow")) {
                                shapeKind = ShapeTypes.ShapeKind.st_up_arrow;
                            } else if (ArchiveCodec.equalsText(preset, "leftRightArrow")) {
                                shapeKind = ShapeTypes.ShapeKind.st_lr_arrow;
                            } else if (ArchiveCodec.equalsText(preset, "curvedLeftArrow")) {
                                shapeKind = ShapeTypes.ShapeKind.st_curved_left_arrow;
                            } else if (ArchiveCodec.equalsText(preset, "curvedRightArrow")) {
                                shapeKind = ShapeTypes.ShapeKind.st_curved_right_arrow;
                            } else if (ArchiveCodec.equalsText(preset, "chevron")) {
                                shapeKind = ShapeTypes.ShapeKind.st_chevron;
                            } else if (ArchiveCodec.equalsText(preset, "leftArrowCallout")) {
                                shapeKind = ShapeTypes.ShapeKind.st_block_arrow_left;
                            } else if (ArchiveCodec.equalsText(preset, "notchedRightArrow")) {
                                shapeKind = ShapeTypes.ShapeKind.st_right_chiseled_arrow;
                            } else if (ArchiveCodec.equalsText(preset, "upArrowCallout")) {
                                shapeKind = ShapeTypes.ShapeKind.st_block_arrow_up;
                            } else if (ArchiveCodec.equalsText(preset, "wedgeEllipseCallout")) {
                                shapeKind = ShapeTypes.ShapeKind.st_callout_elipse;
                            } else if (ArchiveCodec.equalsText(preset, "lightningBolt")) {
                                shapeKind = ShapeTypes.ShapeKind.st_lightning;
                            } else if (ArchiveCodec.equalsText(preset, "sun")) {
                                shapeKind = ShapeTypes.ShapeKind.st_sun;
                            } else if (ArchiveCodec.equalsText(preset, "donut")) {
                                shapeKind = ShapeTypes.ShapeKind.st_donut;
                            } else if (ArchiveCodec.equalsText(preset, "parallelogram")) {
                                shapeKind = ShapeTypes.ShapeKind.st_parallelogram;
                            } else if (ArchiveCodec.equalsText(preset, "plus")) {
                                shapeKind = ShapeTypes.ShapeKind.st_plus;
                            } else if (ArchiveCodec.equalsText(preset, "leftArrow")) {
                                shapeKind = ShapeTypes.ShapeKind.st_left_arrow;
                            } else if (ArchiveCodec.equalsText(preset, "downArrow")) {
                                shapeKind = ShapeTypes.ShapeKind.st_down_arrow;
                            } else if (ArchiveCodec.equalsText(preset, "upDownArrow")) {
                                shapeKind = ShapeTypes.ShapeKind.st_up_down_arrow;
                            } else if (ArchiveCodec.equalsText(preset, "bentArrow")) {
                                shapeKind = ShapeTypes.ShapeKind.st_bent_arrow;
                            } else if (ArchiveCodec.equalsText(preset, "stripedRightArrow")) {
                                shapeKind = ShapeTypes.ShapeKind.st_striped_right_arrow;
                            } else if (ArchiveCodec.equalsText(preset, "uturnArrow")) {
                                shapeKind = ShapeTypes.ShapeKind.st_u_turn_arrow;
                            } else if (ArchiveCodec.equalsText(preset, "flowChartDecision")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_decision;
                            } else if (ArchiveCodec.equalsText(preset, "flowChartInputOutput")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_input_output;
                            } else if (ArchiveCodec.equalsText(preset, "flowChartPredefinedProcess")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_predefined_process;
                            } else if (ArchiveCodec.equalsText(preset, "flowChartDocument")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_document;
                            } else if (ArchiveCodec.equalsText(preset, "flowChartMultidocument")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_multidocument;
                            } else if (ArchiveCodec.equalsText(preset, "flowChartPreparation")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_preparation;
                            } else if (ArchiveCodec.equalsText(preset, "flowChartManualInput")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_manual_input;
                            } else if (ArchiveCodec.equalsText(preset, "flowChartPunchedCard")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_punched_card;
                            } else if (ArchiveCodec.equalsText(preset, "flowChartPunchedTape")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_punched_tape;
                            } else if (ArchiveCodec.equalsText(preset, "flowChartOnlineStorage")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_online_storage;
                            } else if (ArchiveCodec.equalsText(preset, "flowChartMagneticTape")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_magnetic_tape;
                            } else if (ArchiveCodec.equalsText(preset, "flowChartMagneticDisk")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_magnetic_disk;
                            } else if (ArchiveCodec.equalsText(preset, "flowChartDisplay")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_display;
                            } else if (ArchiveCodec.equalsText(preset, "flowChartDelay")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_delay;
                            } else if (ArchiveCodec.equalsText(preset, "flowChartProcess")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_process;
                            } else if (ArchiveCodec.equalsText(preset, "flowChartOffpageConnector")) {
                                shapeKind = ShapeTypes.ShapeKind.st_flow_chart_offpage_connector;
                            } else if (ArchiveCodec.equalsText(preset, "borderCallout1")) {
                                shapeKind = ShapeTypes.ShapeKind.st_border_callout_1;
                            } else if (ArchiveCodec.equalsText(preset, "borderCallout2")) {
                                shapeKind = ShapeTypes.ShapeKind.st_border_callout_2;
                            } else if (ArchiveCodec.equalsText(preset, "borderCallout3")) {
                                shapeKind = ShapeTypes.ShapeKind.st_border_callout_3;
                            } else if (ArchiveCodec.equalsText(preset, "accentBorderCallout1")) {
                                shapeKind = ShapeTypes.ShapeKind.st_accent_border_callout_1;
                            } else if (ArchiveCodec.equalsText(preset, "accentBorderCallout2")) {
                                shapeKind = ShapeTypes.ShapeKind.st_accent_border_callout_2;
                            } else if (ArchiveCodec.equalsText(preset, "accentBorderCallout3")) {
                                shapeKind = ShapeTypes.ShapeKind.st_accent_border_callout_3;
                            } else if (ArchiveCodec.equalsText(preset, "accentCallout1")) {
                                shapeKind = ShapeTypes.ShapeKind.st_accent_callout_1;
                            } else if (ArchiveCodec.equalsText(preset, "accentCallout2")) {
                                shapeKind = ShapeTypes.ShapeKind.st_accent_callout_2;
                            } else if (ArchiveCodec.equalsText(preset, "accentCallout3")) {
                                shapeKind = ShapeTypes.ShapeKind.st_accent_callout_3;
                            } else if (ArchiveCodec.equalsText(preset, "callout1")) {
                                shapeKind = ShapeTypes.ShapeKind.st_callout_1;
                            } else if (ArchiveCodec.equalsText(preset, "callout2")) {
                                shapeKind = ShapeTypes.ShapeKind.st_callout_2;
                            } else if (ArchiveCodec.equalsText(preset, "callout3")) {
                                shapeKind = ShapeTypes.ShapeKind.st_callout_3;
                            }
                        } else {
                            shapeKind = ShapeTypes.ShapeKind.st_triangle;
                        }
                    } else {
                        shapeKind = ShapeTypes.ShapeKind.st_curved_connector;
                    }
                } else {
                    shapeKind = ShapeTypes.ShapeKind.st_elbow_connector;
                }
            } else {
                shapeKind = ShapeTypes.ShapeKind.st_line;
            }
        } else {
            shapeKind = ShapeTypes.ShapeKind.st_rectangle;
        }
        return shapeKind;
    }
}
