package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.CellValue;
import com.valroro.datetime.ColorMath;
import com.valroro.datetime.CompoundDocumentCodec;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.datetime.NamedCellMap;
import com.valroro.o2.formula.datetime.TextBuilder;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.BaseValue;
import com.valroro.text.BytesValue;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuffer;
import com.valroro.text.ValueList;

public class AnimationPresetParser extends ShapeBuilder
{
	public static double resolveFontSize(SlidePart slidePart, InheritedShapeProps shapeProps, double fontSize)
	{
		// When either argument is null, or any of the master, text style, defPPr, defRPr or sz is
		// missing, the caller's fontSize comes back unchanged.
		if (slidePart != null && shapeProps != null)
		{
			SlidePart part;
			if (slidePart == null)
			{
				part = null;
			}
			else
			{
				part = (SlidePart)slidePart.retain();
			}
			
			// Walk up to the slide master
			while (part != null && !(part instanceof SlideMaster))
			{
				// The parent is fetched before the current part is released, because that release
				// may drop the only reference to the child.
				SlidePart parent = part.getParentPart();
				if (part != null)
				{
					part.release();
					part = null;
				}
				part = parent;
			}
			
			if (part != null)
			{
				Element textStyle = TextStyleLookup.findTextStyle(part, shapeProps, true);
				if (textStyle != null)
				{
					Element defaultParagraph = textStyle.getChild("a:defPPr", 0);
					if (defaultParagraph != null)
					{
						Element defaultRun = defaultParagraph.getChild("a:defRPr", 0);
						if (defaultRun != null)
						{
							// Get font size, stored in hundredths
							MutableString size = defaultRun.getAttributeValue("sz");
							if (size != null)
							{
								// The sz value is in hundredths of a point, so sz="1800" gives
								// 18.0.
								fontSize = size.toInt() / 100.0;
							}
							
							// Release the value
							if (size != null)
							{
								size.release();
								size = null;
							}
						}
					}
				}
			}
			
			// Release the part
			if (part != null)
			{
				part.release();
				part = null;
			}
		}
		
		return fontSize;
	}
	
	public static int resolveColor(SlidePart slidePart, Element colorElement)
	{
		// The scheme colour is tried first, then p:rgb, then p:hsl. If none is present, 0 is
		// returned.
		int color = 0;
		Element schemeColor = colorElement.getChild("a:schemeClr", 0);
		if (schemeColor != null)
		{
			MutableString name = schemeColor.findAttribute("val").getValue(false);
			ColorContext context = new ColorContext(slidePart);
			color = ShapeBuilder.resolveColorReference(context.getTheme(), name, null, context.getColorMap(), context);
			
			// Release the name
			if (name != null)
			{
				name.release();
				name = null;
			}
			
			// Release the context
			if (context != null)
			{
				context.release();
				context = null;
			}
		}
		else
		{
			Element rgb = colorElement.getChild("p:rgb", 0);
			if (rgb != null)
			{
				MutableString red = rgb.findAttribute("r").getValue(false);
				MutableString green = rgb.findAttribute("g").getValue(false);
				MutableString blue = rgb.findAttribute("b").getValue(false);
				
				// Red, green and blue in the high bytes, an opaque alpha in the low byte
				color = ((char)red.toInt() & 0xff) << 24 | ((char)green.toInt() & 0xff) << 16
					| ((char)blue.toInt() & 0xff) << 8 | 0xff;
				
				// Release named values
				if (red != null)
				{
					red.release();
					red = null;
				}
				
				if (green != null)
				{
					green.release();
					green = null;
				}
				
				if (blue != null)
				{
					blue.release();
					blue = null;
				}
			}
			else
			{
				Element hsl = colorElement.getChild("p:hsl", 0);
				if (hsl != null)
				{
					MutableString hue = hsl.findAttribute("h").getValue(false);
					double hueValue = AttributeUtil.toFraction(hue);
					MutableString lightness = hsl.findAttribute("l").getValue(false);
					double lightnessValue = AttributeUtil.toFraction(lightness);
					MutableString saturation = hsl.findAttribute("s").getValue(false);
					double saturationValue = AttributeUtil.toFraction(saturation);
					color = ColorMath.hslToArgb(hueValue, lightnessValue, saturationValue);
					
					// Release named values
					if (hue != null)
					{
						hue.release();
						hue = null;
					}
					
					if (lightness != null)
					{
						lightness.release();
						lightness = null;
					}
					
					if (saturation != null)
					{
						saturation.release();
						saturation = null;
					}
				}
			}
		}
		
		return color;
	}
	
	/**
	 * Counts the shapes in the shape tree of the slide's layout, leaving out
	 * placeholders unless they are to be included.
	 */
	public static int countShapes(SlidePart slidePart, boolean includePlaceholders)
	{
		int count = 0;
		// This checks that the given part has p:cSld, but the shapes counted come from its layout.
		// Parts that are not a Slide, or have no layout, count 0.
		if (slidePart.xmlDocument.root.findChild(new MutableString("p:cSld"), 0) != null)
		{
			SlideLayout layout = null;
			if (slidePart instanceof Slide)
			{
				layout = ((Slide)slidePart).getLayout();
			}
			else
			{
				layout = null;
			}
			
			if (layout != null)
			{
				Element commonSlideData = layout.xmlDocument.root.findChild(new MutableString("p:cSld"), 0);
				if (commonSlideData != null)
				{
					Element shapeTree = commonSlideData.findChild(new MutableString("p:spTree"), 0);
					if (shapeTree != null)
					{
						NodeList children = shapeTree.getChildren();
						int childCount = ArchiveCodec.countItems((ValueList)children);
						for (int index = 0; index < childCount; index++)
						{
							Element child = (Element)ArchiveCodec.itemAt(children, index);
							
							// The group's own non-visual and shape properties head the shape tree
							// and are not shapes, so they are skipped.
							if (child.equalsName("p:nvGrpSpPr") ||
								child.equalsName("p:grpSpPr"))
								continue;
							
							// Every shape is counted first. A placeholder is taken back off when
							// placeholders are excluded, so it adds nothing to the total.
							count++;
							
							// Ignore placeholder shapes
							if (!includePlaceholders)
							{
								Element placeholder = AttributeUtil.findPlaceholder(child);
								if (placeholder != null)
								{
									count--;
								}
							}
						}
					}
				}
				
				// Release the slide layout
				if (layout != null)
				{
					layout.release();
					layout = null;
				}
			}
		}
		
		return count;
	}
	
	public static BytesValue loadSlideData(SlideMaster2 presentation,
		CellValue documentValue, SlideOptions options)
	{
		BytesValue result = null;
		
		try
		{
			BytesValue encryptionInfo = presentation.styles.getEncryptionInfo();
			MutableString password = options.getPassword();
			// The verifier is computed and the document read only after the standard package has
			// decrypted with the given password. Otherwise the result stays null.
			if (OfficeCrypt.decryptStandardPackage(presentation.styles.compoundFile,
				encryptionInfo, password))
			{
				OfficeCrypt.computeStandardVerifier(presentation.styles.compoundFile, password);
				
				result = CompoundDocumentCodec.readDocument(
					presentation.styles.compoundFile, documentValue);
			}
			
			// Release the bytes
			if (encryptionInfo != null)
			{
				encryptionInfo.release();
				encryptionInfo = null;
			}
		}
		catch (Exception exp)
		{
			// Intentionally ignored
		}
		
		return result;
	}
	
	public static BaseValue createChildTimeNodes(AnimationContext context,
		Element element, NamedCellMap map)
	{
		return AnimationPresetParser.buildChildTimeNodes(context, element, map);
	}
	
	public static MutableString findPlaceholderType(MutableString index,
		NodeList shapes)
	{
		MutableString type = null;
		
		int count = ArchiveCodec.countItems((ValueList)shapes);
		for (int shapeIndex = 0; shapeIndex < count; shapeIndex++)
		{
			EngineObject item = (EngineObject)ArchiveCodec.itemAt(shapes, shapeIndex);
			// Only placeholder shapes of type DiagramShape2 are looked at. Shapes with no
			// placeholder element or no idx are passed over.
			if (!item.isPlaceholder() ||
				!(item instanceof DiagramShape2))
				continue;
			
			// Load the placeholder
			DiagramShape2 shape = (DiagramShape2)item;
			Element placeholder = AttributeUtil.findPlaceholder(
				shape.customShape);
			if (placeholder == null)
				continue;
			
			// Load the placeholder index
			MutableString placeholderIndex = placeholder.getAttributeValue("idx");
			if (placeholderIndex == null)
				continue;
			
			// Check for an index match
			if (ArchiveCodec.isEqualValue(index, placeholderIndex))
			{
				// Skip date, footer and slide number placeholders
				MutableString placeholderType = placeholder.getAttributeValue("type");
				// A shape whose idx matches but whose type is dt, ftr or sldNum does not end the
				// search. The loop goes on looking for a later match.
				if (!ArchiveCodec.equalsText(placeholderType, "dt") &&
					!ArchiveCodec.equalsText(placeholderType, "ftr") &&
					!ArchiveCodec.equalsText(placeholderType, "sldNum"))
				{
					// The type is read again here so that the value returned is not the one
					// released just below. A matching placeholder with no type attribute leaves
					// the result null, and the search goes on.
					type = placeholder.getAttributeValue("type");
				}
				
				// Release the type
				if (placeholderType != null)
				{
					placeholderType.release();
					placeholderType = null;
				}
			}
			
			// Release the index
			if (placeholderIndex != null)
			{
				placeholderIndex.release();
				placeholderIndex = null;
			}
			
			// The first qualifying match wins.
			if (type != null)
				break;
		}
		
		return type;
	}
	
	/** Gets the name of a slide layout, or a default name if it has none. */
	public static MutableString getLayoutName(XmlDeclaration document)
	{
		MutableString name = null;
		Element commonSlideData = document.root.findChild(
			new MutableString("p:cSld"), 0);
		if (commonSlideData != null)
		{
			CellHolder holder = new CellHolder();
			
			// Find the name
			boolean found = commonSlideData.readAttribute("name", holder);
			// When p:cSld has no name attribute, "Custom Layout" is returned. When there is no
			// p:cSld at all, the result is null.
			if (found)
			{
				name = holder.detachAsText();
			}
			else
			{
				MutableString defaultName = ArchiveCodec.wrapString("Custom Layout",
					false, Constants.TriState._invalid_bool);
				name = defaultName;
			}
			
			// Release the attribute
			if (holder != null)
			{
				holder.release();
				holder = null;
			}
		}
		
		return name;
	}
	
	public static MutableString connectorShapeName(
		PlaceholderTypes.PlaceholderType fieldType)
	{
		DateTimeValue date = ArchiveCodec.getEpochDate();
		int day = ArchiveCodec.countFields(date, false);
		int month = ArchiveCodec.measureLength(date, false);
		int year = ArchiveCodec.toSerialDay(date, false);
		int weekday = ArchiveCodec.getRecordSize(date, false);
		int hour = ArchiveCodec.countParts(date, false);
		int minute = ArchiveCodec.countDaysSince(date, false);
		int second = ArchiveCodec.countDaysLong(date, false);
		if (date != null)
		{
			date.release();
			date = null;
		}
		
		// Convert to the format
		TextBuilder builder = new TextBuilder();
		// Cases that share a branch differ only in the flag passed to the time writer. For
		// example, 9, 11 and 13 pass true where 8, 10 and 12 pass false.
		switch (fieldType)
		{
			case _pft_datetime:
			case _pft_datetime1:
				AnimationPresetParser.writeDateWithFlag(builder,
					month, day, year, true);
				break;
			case _pft_datetime2:
				AnimationPresetParser.writeColorValues(builder,
					weekday, month, day, year);
				break;
			case _pft_datetime3:
				AnimationPresetParser.appendShortDate(builder,
					day, month, year, true);
				break;
			case _pft_datetime4:
				MutableString monthText = ArchiveCodec.monthName(month);
				MutableString dayText = ArchiveCodec.fromRange(day, 0);
				MutableString yearText = ArchiveCodec.fromRange(year, 0);
				
				builder.appendText(monthText);
				builder.appendChar(' ');
				builder.appendText(dayText);
				builder.appendString(", ");
				builder.appendText(yearText);
				
				// Release strings
				if (monthText != null)
				{
					monthText.release();
					monthText = null;
				}
				
				if (dayText != null)
				{
					dayText.release();
					dayText = null;
				}
				
				if (yearText != null)
				{
					yearText.release();
					yearText = null;
				}
				
				break;
			case _pft_datetime5:
				AnimationPresetParser.appendNumericDate(builder,
					day, month, year, true);
				break;
			case _pft_datetime6:
				AnimationPresetParser.appendShortDate(builder,
					day, month, year, false);
				break;
			case _pft_datetime7:
				AnimationPresetParser.appendNumericDate(builder,
					day, month, year, false);
				break;
			case _pft_datetime8:
			case _pft_datetime9:
				AnimationPresetParser.writeDateWithFlag(builder,
					month, day, year, true);
				builder.appendChar(' ');
				AnimationPresetParser.writeTime(builder,
					hour, minute, second, fieldType == PlaceholderTypes.PlaceholderType._pft_datetime9, false);
				break;
			case _pft_datetime10:
			case _pft_datetime11:
				AnimationPresetParser.appendTime(builder,
					hour, minute, second, fieldType == PlaceholderTypes.PlaceholderType._pft_datetime11, true);
				break;
			case _pft_datetime12:
			case _pft_datetime13:
				AnimationPresetParser.writeTime(builder,
					hour, minute, second, fieldType == PlaceholderTypes.PlaceholderType._pft_datetime13, false);
				break;
			default:
				break;
		}
		
		// Convert to text
		TextBuffer text = null;
		// Field types outside the switch leave the builder empty, and then null is returned.
		if (builder.length() > 0)
		{
			text = ArchiveCodec.newStringBuilder();
			ArchiveCodec.writeText(text, builder.toText(false));
		}
		else
		{
			text = null;
		}
		
		// Release the text builder
		if (builder != null)
		{
			builder.release();
			builder = null;
		}
		
		return text;
	}
	
	public static MutableString formatDateLocalized(
		PlaceholderTypes.PlaceholderType fieldType, Constants.LanguageCode language)
	{
		MutableString text = null;
		
		// Generate date format
		switch (language)
		{
			case _lc_us: // United States
				text = AnimationPresetParser.connectorShapeName(fieldType);
				break;
			case _lc_uk: // United Kingdom
				text = AnimationPresetParser.formatDateTimeField(fieldType);
				break;
			default:
				break;
		}
		
		return text;
	}
	
	/**
	 * Creates a new layout of the given type in a slide master.
	 */
	public static LayoutAwareRecord createLayoutShape(
		LayoutList layouts, SlideContainer master,
		PlaceholderTypes.SlideLayoutType layoutType)
	{
		// Set the layout type
		LayoutAwareRecord layout = master.createLayout();
		// The mode must be set before the template lookup below, because that lookup reads it back
		// through getLayoutMode.
		layout.setLayoutMode(layoutType);
		
		MutableString name = LayoutNameResolver.getLayoutName(layoutType);
		layout.setName(name);
		
		if (name != null)
		{
			name.release();
			name = null;
		}
		
		applyLayoutTemplate(layout, layouts.findTemplate((SlideMaster)master.masterPart, layout.getLayoutMode()));
		return layout;
	}
	
	public static LayoutAwareRecord findMatchingShape(
		Slide slide, SlideMaster2 presentation)
	{
		LayoutAwareRecord match = null;
		SlideLayout layout = slide.getLayout();
		
		ValueList items = presentation.getItems();
		for (int index = 0,
			count = ArchiveCodec.countItems(items); index < count; index++)
		{
			ShapeBase item = (ShapeBase)ArchiveCodec.itemAt(items, index);
			if (!(item instanceof SlideContainer))
				continue;
			
			SlideContainer master = (SlideContainer)item;
			for (int layoutIndex = 0,
				layoutCount = master.getLayoutCount(); layoutCount > layoutIndex; layoutIndex++)
			{
				LayoutAwareRecord candidate = master.getLayout(layoutIndex);
				// A layout matches only when both its part name and its part folder equal the
				// slide's layout.
				if (ArchiveCodec.isEqualValue(candidate.layoutPart.partName, layout.partName) &&
					ArchiveCodec.isEqualValue(candidate.layoutPart.partFolder, layout.partFolder))
				{
					// Keep the first matching layout
					match = (LayoutAwareRecord)(
						candidate == null ? null : candidate.retain());
					
					// Break from loop
					layoutIndex = layoutCount;
				}
			}
			
			if (match != null)
			{
				break;
			}
		}
		
		// Release the layout
		if (layout != null)
		{
			layout.release();
			layout = null;
		}
		
		return match;
	}
	
	public static AnimationSequence buildAnimationSequence(Slide slide,
		DiagramShape2 shape, DocumentEditor2 editor)
	{
		ListPairTable levels = new ListPairTable(true, false);
		ParagraphStyles paragraphStyles = new ParagraphStyles();
		TextBodyStyles textStyles = new TextBodyStyles();
		InheritedShapeProps shapeProps = new InheritedShapeProps(shape.customShape);
		
		Element bodyStyle = TextStyleLookup.findBodyStyle(slide);
		
		// Load the formats
		for (int level = 0; level <= 8; level++)
		{
			// Check if the level is valid
			if (!paragraphStyles.loadLevel(slide, shapeProps, level))
			{
				break;
			}
			
			CheckboxControl paragraphFormat = new CheckboxControl(editor);
			// Paragraph formats here get 0.0 and run formats get 1.0 for the value the styled
			// variant takes as a parameter.
			AnimationPresetParser.applyParagraphStyles(slide, paragraphStyles, 0.0, paragraphFormat);
			
			textStyles.loadLevel(slide, shapeProps, level);
			
			CharacterProps charFormat = new CharacterProps(editor);
			AnimationPresetParser.applyTextBodyStyles(slide, textStyles, bodyStyle, 1.0, charFormat);
			
			// Add format to the level
			levels.setLevel(level, charFormat, paragraphFormat);
			
			// Release the styles
			if (paragraphFormat != null)
			{
				paragraphFormat.release();
				paragraphFormat = null;
			}
			
			if (charFormat != null)
			{
				charFormat.release();
				charFormat = null;
			}
		}
		
		// Release the context
		if (shapeProps != null)
		{
			shapeProps.release();
			shapeProps = null;
		}
		
		if (paragraphStyles != null)
		{
			paragraphStyles.release();
			paragraphStyles = null;
		}
		
		if (textStyles != null)
		{
			textStyles.release();
			textStyles = null;
		}
		
		return levels;
	}
	
	public static AnimationSequence buildAnimationSequenceStyled(
		SlidePart slidePart, InheritedShapeProps shapeProps, Element listStyle,
		Element bodyStyle, DocumentEditor2 editor, double runValue, double paragraphValue)
	{
		ListPairTable levels = new ListPairTable(true, false);
		ParagraphStyles paragraphStyles = new ParagraphStyles();
		TextBodyStyles textStyles = new TextBodyStyles();
		
		// Load the formats
		for (int level = 0; level <= 8; level++)
		{
			// Check if the level is valid
			if (!paragraphStyles.applyRunPropertiesCheck(slidePart, shapeProps, listStyle, level))
			{
				break;
			}
			
			CheckboxControl paragraphFormat = new CheckboxControl(editor);
			AnimationPresetParser.applyParagraphStyles(slidePart, paragraphStyles, paragraphValue, paragraphFormat);
			
			textStyles.loadLevelFromList(slidePart, shapeProps, listStyle, level);
			
			CharacterProps charFormat = new CharacterProps(editor);
			AnimationPresetParser.applyTextBodyStyles(slidePart, textStyles, bodyStyle, runValue, charFormat);
			
			// Add format to the level
			levels.setLevel(level, charFormat, paragraphFormat);
			
			// Release the styles
			if (paragraphFormat != null)
			{
				paragraphFormat.release();
				paragraphFormat = null;
			}
			
			if (charFormat != null)
			{
				charFormat.release();
				charFormat = null;
			}
		}
		
		// Release the context
		if (paragraphStyles != null)
		{
			paragraphStyles.release();
			paragraphStyles = null;
		}
		
		if (textStyles != null)
		{
			textStyles.release();
			textStyles = null;
		}
		
		// Check if there is no level format
		if (levels.levelCount() == 0)
		{
			AnimationPresetParser.applyBullets(levels, editor, slidePart, shapeProps);
		}
		
		return levels;
	}
	
	public static Hyperlink createHyperlink(SlideMaster2 presentation,
		SlidePart slidePart, Element hyperlinkElement)
	{
		SlideAction link = null;
		PresentationRels rels = slidePart.getRelsPart();
		MutableString relationId = hyperlinkElement.getAttributeValue("r:id");
		MutableString action = hyperlinkElement.getAttributeValue("action");
		
		// Check for a URI link
		if (ArchiveCodec.isEmptyString(action) ||
			ArchiveCodec.equalsText(action, "ppaction://hlinkfile"))
		{
			MutableString target = rels.getTarget(relationId);
			if (!ArchiveCodec.isEmptyString(target))
			{
				link = new SlideAction();
				link.setLinkType(TextEnums.LinkType._hyperlink_url);
				link.setUrl(target);
			}
		}
		else if (ArchiveCodec.equalsText(action, "ppaction://hlinkshowjump?jump=firstslide"))
		{	
			link = new SlideAction();
			link.setLinkType(TextEnums.LinkType._hyperlink_first_slide);
		}
		else if (ArchiveCodec.equalsText(action, "ppaction://hlinkshowjump?jump=lastslide"))
		{	
			link = new SlideAction();
			link.setLinkType(TextEnums.LinkType._hyperlink_last_slide);
		}
		else if (ArchiveCodec.equalsText(action, "ppaction://hlinkshowjump?jump=nextslide"))
		{	
			link = new SlideAction();
			link.setLinkType(TextEnums.LinkType._hyperlink_next_slide);
		}
		else if (ArchiveCodec.equalsText(action, "ppaction://hlinkshowjump?jump=previousslide"))
		{	
			link = new SlideAction();
			link.setLinkType(TextEnums.LinkType._hyperlink_previous_slide);
		}
		else if (ArchiveCodec.equalsText(action, "ppaction://hlinksldjump"))
		{
			// Load the slide index
			MutableString target = rels.getTarget(relationId);
			if (!ArchiveCodec.isEmptyString(target))
			{
				int slideIndex = slidePart.owner.indexOfSlide(target);
				if (slideIndex != -1)
				{
					// Get the slide
					ShapeGroup4 targetSlide = presentation.getSlide(slideIndex);
					if (targetSlide != null)
					{
						link = new SlideAction();
						link.setLinkType(TextEnums.LinkType._hyperlink_specific_slide);
						link.setSlideId(targetSlide.getSlideId());
					}
				}
			}
		}
		
		// Check for a hyperlink action
		if (link != null)
		{
			// Load the relation identifier
			link.setRelationId(relationId);
			
			// Load the tooltip
			MutableString tooltip = hyperlinkElement.getAttributeValue("tooltip");
			if (!ArchiveCodec.isEmptyString(tooltip))
			{
				link.setTooltip(tooltip);
			}
			
			// Release the tooltip
			if (tooltip != null)
			{
				tooltip.release();
				tooltip = null;
			}
		}
		
		// Release the relation identifier
		if (relationId != null)
		{
			relationId.release();
			relationId = null;
		}
		
		// Release the action
		if (action != null)
		{
			action.release();
			action = null;
		}
		
		// Release the relations
		if (rels != null)
		{
			rels.release();
			rels = null;
		}
		
		return link;
	}
	
	/**
	 * Creates a slide at the given index that uses the given layout.
	 */
	public static Slide createSlideShape(int index,
		LayoutAwareRecord layout, boolean flag)
	{
		Slide slide = layout.container.presentation.slideList.createSlide(index, (SlideLayout)layout.layoutPart, flag);
		
		// Set the parent layout
		SlideLayout layoutPart = (SlideLayout)layout.layoutPart;
		// The slide keeps its own retained reference to the layout part.
		SlideLayout retainedLayout = (SlideLayout)(layoutPart == null ? null : layoutPart.retain());
		slide.layoutSlide = retainedLayout;
		
		return slide;
	}
	
	/**
	 * Resolves the slide layout type from the slide layout name.
	 *
	 * @param layoutName The layout name.
	 *
	 * @return The slide layout type.
	 */
	public static PlaceholderTypes.SlideLayoutType resolveLayoutType(
		MutableString layoutName)
	{
		PlaceholderTypes.SlideLayoutType layoutType = PlaceholderTypes.SlideLayoutType.SL_LayoutNone;
		
		// Names are tested in this order and the first match wins. Some are compared with a lookup
		// of a key, others with a literal name. Names that match nothing give SL_LayoutNone.
		if (ArchiveCodec.equalsValue(layoutName,
			ByteArrays.lookup(new MutableString("Layout_Blank"), null)))
		{
			layoutType = PlaceholderTypes.SlideLayoutType.SL_LayoutBlank;
		}
		else if (ArchiveCodec.equalsString(layoutName,
			"Dual column_2x2"))
		{
			layoutType = PlaceholderTypes.SlideLayoutType.SL_LayoutFourObjects;
		}
		else if (ArchiveCodec.equalsValue(layoutName,
			ByteArrays.lookup(new MutableString("Layout_TitleAndContent"), null)))
		{
			layoutType = PlaceholderTypes.SlideLayoutType.SL_LayoutTitleAndObject;
		}
		else if (ArchiveCodec.equalsString(layoutName,
			"Text and Content"))
		{
			layoutType = PlaceholderTypes.SlideLayoutType.SL_LayoutTitleAndObject;
		}
		else if (ArchiveCodec.equalsString(layoutName,
			"Content with Caption"))
		{
			layoutType = PlaceholderTypes.SlideLayoutType.SL_LayoutTitleObjectAndCaption;
		}
		else if (ArchiveCodec.equalsString(layoutName,
			"Picture with Caption"))
		{
			layoutType = PlaceholderTypes.SlideLayoutType.SL_LayoutPictureAndCaption;
		}
		else if (ArchiveCodec.equalsString(layoutName,
			"Section Header"))
		{
			layoutType = PlaceholderTypes.SlideLayoutType.SL_LayoutSectionHeader;
		}
		else if (ArchiveCodec.equalsValue(layoutName,
			ByteArrays.lookup(new MutableString("Layout_TitleSlide"), null)))
		{
			layoutType = PlaceholderTypes.SlideLayoutType.SL_LayoutTitle;
		}
		else if (ArchiveCodec.equalsString(layoutName,
			"Title And Subtitle"))
		{
			layoutType = PlaceholderTypes.SlideLayoutType.SL_LayoutTitle;
		}
		else if (ArchiveCodec.equalsString(layoutName,
			"Title Only"))
		{
			layoutType = PlaceholderTypes.SlideLayoutType.SL_LayoutTitleOnly;
		}
		else if (ArchiveCodec.equalsValue(layoutName,
			ByteArrays.lookup(new MutableString("Layout_TwoContent"), null)))
		{
			layoutType = PlaceholderTypes.SlideLayoutType.SL_LayoutTwoObjects;
		}
		else if (ArchiveCodec.equalsString(layoutName,
			"Dual column"))
		{
			layoutType = PlaceholderTypes.SlideLayoutType.SL_LayoutTwoObjects;
		}
		else if (ArchiveCodec.equalsString(layoutName,
			"Dual column_left header"))
		{
			layoutType = PlaceholderTypes.SlideLayoutType.SL_LayoutTwoObjects;
		}
		else if (ArchiveCodec.equalsString(layoutName,
			"Comparison"))
		{
			layoutType = PlaceholderTypes.SlideLayoutType.SL_LayoutTwoTextAndTwoObjects;
		}
		else if (ArchiveCodec.equalsString(layoutName,
			"Text and Content"))
		{
			layoutType = PlaceholderTypes.SlideLayoutType.SL_LayoutText;
		}
		else if (ArchiveCodec.equalsString(layoutName,
			"Text, subtitle and content"))
		{
			layoutType = PlaceholderTypes.SlideLayoutType.SL_LayoutTextOverObject;
		}
		else if (ArchiveCodec.equalsString(layoutName,
			"Vertical Title and Text"))
		{
			layoutType = PlaceholderTypes.SlideLayoutType.SL_LayoutVerticalTitleAndTextOverChart;
		}
		else if (ArchiveCodec.equalsString(layoutName,
			"Title and Vertical Text"))
		{
			layoutType = PlaceholderTypes.SlideLayoutType.SL_LayoutVerticalText;
		}
		
		return layoutType;
	}
	
}
