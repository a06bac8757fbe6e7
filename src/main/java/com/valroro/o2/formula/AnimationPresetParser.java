/*
 * Reads presentation packages into the SlideMaster2 model and writes the text of date-time fields,
 * all through static methods that share no state. Loading runs loadSlideFromPart, then
 * loadSlideFromNode, then one of two readers. A password-protected compound file goes to
 * readSlideFromRelation, which decrypts it and comes back through readSlideFromStream; a plain
 * package goes to readSlideFromSource. Both end in buildSlideFromDocument, which reads each master
 * with its layouts and shapes before the slides. Each slide is bound by bindTimingNode, which
 * converts the shape tree into a symbol table keyed by shape id before reading the transition and
 * p:timing, because animation targets are looked up in that table; time nodes become effects
 * through buildEffectNode, resolveEffect, applyPresetDirection and createAnimationBehavior.
 */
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
import com.valroro.text.TextBuilder;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.BaseValue;
import com.valroro.text.BytesValue;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.ArrayValue;
import com.valroro.o2.formula.PlaceholderTypes.SlideLayoutType;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.TextBuilder;
import com.valroro.datetime.TextValue;
import com.valroro.o2.formula.xml.XmlTypes;
import com.valroro.text.ArrayValue;
import com.valroro.text.MathUtil;

public class AnimationPresetParser extends ShapeBuilder
{
	/**
	 * Returns the default run size of the master text style that matches the shape. The given
	 * fontSize comes back unchanged when either argument is null, when no slide master is reached
	 * up the parent chain, or when the style lacks a:defPPr, a:defRPr or its sz attribute.
	 */
	public static double resolveFontSize(SlidePart slidePart, InheritedShapeProps shapeProps, double fontSize)
	{
		if (slidePart != null && shapeProps != null)
		{
			SlidePart part;
			if (slidePart == null)
			{
				part = null;
			}
			else
			{
				// The part is retained here so the walk can release every part it leaves behind
				// without touching the caller's own reference to slidePart.
				part = (SlidePart)slidePart.retain();
			}
			
			// Walk up to the slide master
			while (part != null && !(part instanceof SlideMaster))
			{
				// The parent is fetched before the current part is released, because the current
				// part is the only way to reach it.
				SlidePart parent = part.getParentPart();
				if (part != null)
				{
					part.release();
					part = null;
				}
				part = parent;
			}
			
			// After the loop, part is either null, when the chain ran out first, or a SlideMaster;
			// only the SlideMaster case looks up text styles.
			if (part != null)
			{
				Element textStyle = ShapeLookup.findTextStyles(part, shapeProps, true);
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
								// sz holds hundredths, so sz="1800" gives 18.0; dividing by 100.0
								// rather than 100 keeps the fraction, so 1850 gives 18.5 instead
								// of 18.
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
	
	/**
	 * Reads one colour child of colorElement: a:schemeClr is resolved through the part's theme and
	 * colour map, otherwise p:rgb is packed directly, otherwise p:hsl is converted by ColorMath.
	 * With none of the three the result is 0.
	 */
	public static int resolveColor(SlidePart slidePart, Element colorElement)
	{
		int color = 0;
		Element schemeColor = colorElement.getChild("a:schemeClr", 0);
		if (schemeColor != null)
		{
			MutableString name = schemeColor.findAttribute("val").getValue(false);
			// The context supplies the theme and colour map of slidePart and is also passed on as
			// the last argument; it is released once the colour is resolved.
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
				// All three values come from findAttribute(...).getValue, so p:rgb is expected to
				// carry r, g and b. The char cast and mask keep only the low byte of each: r=255,
				// g=128, b=0 gives 0xFF8000FF, and a value of 300 would contribute 44.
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
					// toFraction turns each attribute text into the fraction ColorMath.hslToArgb
					// takes; hue, lightness and saturation are passed in that order.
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
		// Returns 0 when slidePart has no p:cSld, is not a Slide, or has no layout. The slide's
		// own p:cSld only gates the count; the shapes counted are those of the layout's shape
		// tree.
		int count = 0;
		if (slidePart.xmlDocument.standaloneAttrs.findChild(new MutableString("p:cSld"), 0) != null)
		{
			SlideMaster layout = null;
			if (slidePart instanceof Slide)
			{
				// getLayout hands back a reference that this method releases after counting.
				layout = ((Slide)slidePart).getLayout();
			}
			else
			{
				layout = null;
			}
			
			if (layout != null)
			{
				Element commonSlideData = layout.xmlDocument.standaloneAttrs.findChild(new MutableString("p:cSld"), 0);
				if (commonSlideData != null)
				{
					Element shapeTree = commonSlideData.findChild(new MutableString("p:spTree"), 0);
					if (shapeTree != null)
					{
						NodeList children = shapeTree.getChildren();
						int childCount = ArchiveCodec.countItems((ArrayValue)children);
						for (int index = 0; index < childCount; index++)
						{
							Element child = (Element)ArchiveCodec.itemAt(children, index);
							
							// The group's own non-visual and shape properties sit in p:spTree
							// beside the shapes and are not counted. Example: nvGrpSpPr, grpSpPr
							// and three shapes, two of them placeholders, count 3 with
							// placeholders included and 1 without.
							if (child.equalsName("p:nvGrpSpPr") ||
								child.equalsName("p:grpSpPr"))
								continue;
							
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
	
	/**
	 * Saves the presentation (DataFragment): the package as the edits left it, written through
	 * its compound file (loadSlideData) when the presentation was opened encrypted.
	 */
	public static BytesValue getPresentation(SlideMaster2 presentation,
		CellValue documentValue, SlideOptions options)
	{
		if (presentation.styles.compoundFile != null)
			return loadSlideData(presentation, documentValue, options);
		return presentation.styles.toBytes();
	}

	public static BytesValue loadSlideData(SlideMaster2 presentation,
		CellValue documentValue, SlideOptions options)
	{
		BytesValue result = null;
		
		// Every exception from the crypt calls or the codec is swallowed, so a null result is the
		// only failure signal callers get.
		try
		{
			BytesValue encryptionInfo = presentation.styles.getEncryptionInfo();
			MutableString password = options.getPassword();
			if (OfficeCrypt.decryptStandardPackage(presentation.styles.compoundFile,
				encryptionInfo, password))
			{
				OfficeCrypt.computeStandardVerifier(presentation.styles.compoundFile, password);
				
				result = CompoundDocumentCodec.toDocument(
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
	
	/**
	 * Same result as buildChildTimeNodes: the target of the first behaviour found under the
	 * element's p:subTnLst, or null without one.
	 */
	public static BaseValue createChildTimeNodes(AnimationBase context,
		Element element, NamedCellMap map)
	{
		return AnimationPresetParser.buildChildTimeNodes(context, element, map);
	}
	
	/**
	 * Returns the type attribute of the first placeholder shape whose idx equals index, skipping
	 * date, footer and slide-number placeholders. Returns null when nothing matches or the
	 * matching placeholder has no type.
	 */
	public static MutableString findPlaceholderType(MutableString index,
		NodeList shapes)
	{
		MutableString type = null;
		
		int count = ArchiveCodec.countItems((ArrayValue)shapes);
		for (int shapeIndex = 0; shapeIndex < count; shapeIndex++)
		{
			EngineObject item = (EngineObject)ArchiveCodec.itemAt(shapes, shapeIndex);
			// Only DiagramShape2 shapes that report isPlaceholder are examined; their customShape
			// holds the markup in which the p:ph element is looked for.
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
				if (!ArchiveCodec.equalsText(placeholderType, "dt") &&
					!ArchiveCodec.equalsText(placeholderType, "ftr") &&
					!ArchiveCodec.equalsText(placeholderType, "sldNum"))
				{
					// type is read again rather than reusing placeholderType, because
					// placeholderType is released just below and the returned value has to outlive
					// it.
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
			
			// A skipped dt, ftr or sldNum match leaves type null, so the search goes on to later
			// shapes that may carry the same idx.
			if (type != null)
				break;
		}
		
		return type;
	}
	
	/** Gets the name of a slide layout, or a default name if it has none. */
	public static MutableString getLayoutName(XmlDeclaration document)
	{
		// Returns null when the document has no p:cSld; otherwise the name attribute of p:cSld, or
		// the text "Custom Layout" when that attribute is absent.
		MutableString name = null;
		Element commonSlideData = document.standaloneAttrs.findChild(
			new MutableString("p:cSld"), 0);
		if (commonSlideData != null)
		{
			CellHolder holder = new CellHolder();
			
			// Find the name
			boolean found = commonSlideData.readAttribute("name", holder);
			if (found)
			{
				// detachAsText moves the text out of the holder, so it survives the holder's
				// release below and the caller owns it.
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
	
	/**
	 * Formats the current date and time as date-time field text, one layout per field type, for US
	 * English through formatDateLocalized. Types without a case here give null.
	 */
	public static MutableString connectorShapeName(
		PlaceholderTypes.PlaceholderType fieldType)
	{
		// All seven parts are taken from one DateTimeValue before it is released, so the date and
		// the time come from the same instant.
		DateTimeValue date = ArchiveCodec.currentDate();
		int day = ArchiveCodec.dayOf(date, false);
		// measureLength is the call that supplies the month number here; its result is passed
		// wherever a month is taken below.
		int month = ArchiveCodec.measureLength(date, false);
		int year = ArchiveCodec.yearOf(date, false);
		int weekday = ArchiveCodec.weekdayOf(date, false);
		int hour = ArchiveCodec.hourOf(date, false);
		int minute = ArchiveCodec.minuteOf(date, false);
		int second = ArchiveCodec.secondOf(date, false);
		if (date != null)
		{
			date.release();
			date = null;
		}
		
		// Convert to the format
		TextBuilder builder = new TextBuilder();
		// Pairs of field types differ by one flag: datetime9, datetime11 and datetime13 add
		// seconds to datetime8, datetime10 and datetime12. datetime3 and datetime6 switch the day
		// on and off with a full or two-digit year, as do datetime5 and datetime7.
		switch (fieldType)
		{
			case _pft_datetime:
			case _pft_datetime1:
				// writeDateWithFlag writes its first argument first, so the month leads and the
				// year is cut to two digits: 5 March 2024 gives 3, 5 and 24 joined by slashes.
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
				// Builds "<month name> d, yyyy" inline, so 5 March 2024 gives the month name
				// followed by "5, 2024"; the three strings are released after appending.
				MutableString monthText = ArchiveCodec.monthName(month);
				MutableString dayText = ArchiveCodec.fromRange(day, 0);
				MutableString yearText = ArchiveCodec.fromRange(year, 0);
				
				builder.append(monthText);
				builder.append(" ");
				builder.append(dayText);
				builder.append(", ");
				builder.append(yearText);
				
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
				builder.append(" ");
				// writeTime gives a 12-hour clock with an AM or PM suffix; the flag adds seconds
				// only for datetime9.
				AnimationPresetParser.writeTime(builder,
					hour, minute, second, fieldType == PlaceholderTypes.PlaceholderType._pft_datetime9, false);
				break;
			case _pft_datetime10:
			case _pft_datetime11:
				// appendTime with use24 true pads the hour to two digits and adds no marker, so
				// 9:05 becomes 09:05, with :ss added for datetime11.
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
		TextBuilder text = null;
		// An empty builder means the field type had no case, and null is returned instead of empty
		// text.
		if (builder.length() > 0)
		{
			// The text is copied into a new builder so the working builder can be released here;
			// the caller owns the returned object.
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
	
	/**
	 * Picks the date layout by language: US English uses connectorShapeName, UK English uses
	 * formatDateTimeField, and any other code gives null.
	 */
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
		// The mode is set before the template is looked up, because findTemplate is given
		// layout.getLayoutMode().
		layout.setLayoutMode(layoutType);
		
		// The name comes from the layout type, not from markup, and is released once setName has
		// been given it.
		MutableString name = LayoutNameResolver.getLayoutName(layoutType);
		layout.setName(name);
		
		if (name != null)
		{
			name.release();
			name = null;
		}
		
		// findTemplate picks the layout part from the master's part for that layout type;
		// applyLayoutTemplate then ties the new record to that part and reads its shapes.
		applyLayoutTemplate(layout, layouts.findTemplate((SlideLayout)master.customShape, layout.getLayoutMode()));
		return layout;
	}
	
	/**
	 * Finds the layout record whose part is the slide's layout part, comparing part name and root
	 * path across every master of the presentation. The record is returned retained, so the caller
	 * owns one reference; null when nothing matches.
	 */
	public static LayoutAwareRecord attachChildShape(
		Slide slide, SlideMaster2 presentation)
	{
		LayoutAwareRecord match = null;
		SlideMaster layout = slide.getLayout();
		
		ArrayValue items = presentation.getLayouts();
		for (int index = 0,
			count = ArchiveCodec.countItems(items); index < count; index++)
		{
			BaseValue item = ArchiveCodec.itemAt(items, index);
			// Entries of getLayouts that are not SlideContainer masters are skipped.
			if (!(item instanceof SlideContainer))
				continue;
			
			SlideContainer master = (SlideContainer)item;
			for (int layoutIndex = 0,
				layoutCount = master.countAttachedLayouts(); layoutCount > layoutIndex; layoutIndex++)
			{
				LayoutAwareRecord candidate = master.getLayout(layoutIndex);
				// A layout matches only when both its part name and its part folder (the root path
				// its name is resolved against) equal the slide's layout.
				if (ArchiveCodec.isEqualValue(candidate.customShape.partName, layout.partName) &&
					ArchiveCodec.isEqualValue(candidate.customShape.getRootPath(), layout.getRootPath()))
				{
					// Keep the first matching layout
					match = (LayoutAwareRecord)(
						candidate == null ? null : candidate.retain());
					
					// Break from loop
					layoutIndex = layoutCount;
				}
			}
			
			// The outer loop stops at the first master that held a match, so the earliest master
			// wins when two of them list the same part.
			if (match != null)
			{
				break;
			}
		}
		
		// Release the layout
		if (layout != null)
		{
			// The layout reference from getLayout is released whether or not a match was found.
			layout.release();
			layout = null;
		}
		
		return match;
	}
	
	/**
	 * Applies a level's paragraph properties (bullets, alignment, spacing) to the format, with the
	 * part's colour context; value is the line spacing reduction (0.0 for none).
	 */
	public static void applyParagraphStyles(SlidePart slidePart, ParagraphStyles paragraphStyles,
		double value, CheckboxControl paragraphFormat)
	{
		ColorContext context = new ColorContext(slidePart);
		applyParagraphProperties(paragraphStyles, context, value, paragraphFormat);
		context.release();
	}
	
	/**
	 * Applies a level's run properties to the format, with the part's colour context; colorMap
	 * resolves scheme colours and value is the font scale (1.0 for none).
	 */
	public static void applyTextBodyStyles(SlidePart slidePart, TextBodyStyles textStyles,
		Element colorMap, double value, CharacterProps charFormat)
	{
		ColorContext context = new ColorContext(slidePart);
		applyRunProperties(textStyles, context, colorMap, value, charFormat);
		context.release();
	}
	
	/**
	 * Builds the paragraph and character formats of list levels 0 to 8 for a shape on a slide,
	 * inherited through its placeholder and the slide's masters, keyed by level in the returned
	 * table. It stops at the first level applyWithLevel rejects, so no level after that one is
	 * read.
	 */
	public static ListPairTable buildAnimationSequence(Slide slide,
		DiagramShape2 shape, DocumentEditor2 editor)
	{
		ListPairTable levels = new ListPairTable(true, false);
		ParagraphStyles paragraphStyles = new ParagraphStyles();
		TextBodyStyles textStyles = new TextBodyStyles();
		// shapeProps wraps the shape's markup so each level lookup can follow its placeholder
		// inheritance; it is released after the loop.
		InheritedShapeProps shapeProps = new InheritedShapeProps(shape.customShape);
		
		// The colour map the run colours resolve through (applyRunProperties takes it so).
		Element bodyStyle = slide.getColorMap();
		
		// Load the formats
		for (int level = 0; level <= 8; level++)
		{
			// Check if the level is valid
			if (!paragraphStyles.applyWithLevel(slide, shapeProps, level))
			{
				break;
			}
			
			CheckboxControl paragraphFormat = new CheckboxControl(editor);
			// 0.0 means no line-spacing reduction and the 1.0 below means no font scaling, so the
			// formats come out as stored in the styles.
			AnimationPresetParser.applyParagraphStyles(slide, paragraphStyles, 0.0, paragraphFormat);
			
			textStyles.loadLevel(slide, shapeProps, level);
			
			CharacterProps charFormat = new CharacterProps(editor);
			AnimationPresetParser.applyTextBodyStyles(slide, textStyles, bodyStyle, 1.0, charFormat);
			
			// Add format to the level
			levels.putPair(level, charFormat, paragraphFormat);
			
			// Release the styles
			if (paragraphFormat != null)
			{
				// Each pass creates fresh format objects and releases the local references once
				// putPair has them.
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
	
	/**
	 * Same per-level build as buildAnimationSequence, but levels come from an explicit list style,
	 * run colours resolve through bodyStyle, and the caller sets the font scale (runValue) and the
	 * spacing reduction (paragraphValue).
	 */
	public static ListPairTable buildAnimationSequenceStyled(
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
			levels.putPair(level, charFormat, paragraphFormat);
			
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
		if (levels.getLength() == 0)
		{
			// When level 0 is already rejected the table is empty, and PptFormat's default timing
			// table is returned in its place.
			levels = (ListPairTable) PptFormat.createDefaultTimingTable(editor);
		}
		
		return levels;
	}
	
	/**
	 * Turns a hyperlink element into a SlideAction. An empty action or hlinkfile becomes a URL
	 * from the relationship target; the four show-jump actions become first, last, next and
	 * previous slide links; hlinksldjump links to the slide the relationship points at. Any other
	 * action, or an unresolved target, returns null.
	 */
	public static HyperlinkBase createHyperlink(SlideMaster2 presentation,
		SlidePart slidePart, Element hyperlinkElement)
	{
		SlideAction link = null;
		ColorScheme2 rels = slidePart.getRelsPart();
		MutableString relationId = hyperlinkElement.getAttributeValue("r:id");
		MutableString action = hyperlinkElement.getAttributeValue("action");
		
		// Check for a URI link
		if (ArchiveCodec.isEmptyString(action) ||
			ArchiveCodec.equalsText(action, "ppaction://hlinkfile"))
		{
			// The URL is the raw target of the r:id relationship in the slide part's
			// relationships; an empty or missing target makes no link.
			MutableString target = rels.findTargetById(relationId);
			if (!ArchiveCodec.isEmptyString(target))
			{
				link = new SlideAction();
				link.setLinkType(TextEnums.LinkType._hyperlink_url);
				link.setLinkAddress(target);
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
			MutableString target = rels.findTargetById(relationId);
			if (!ArchiveCodec.isEmptyString(target))
			{
				// indexOfSlide maps the relationship target to a slide position; -1 means the
				// target is not a slide of this presentation, and no link is made.
				int slideIndex = slidePart.owner.indexOfSlide(target);
				if (slideIndex != -1)
				{
					// Get the slide
					ShapeGroup4 targetSlide = presentation.getSlide(slideIndex);
					if (targetSlide != null)
					{
						link = new SlideAction();
						link.setLinkType(TextEnums.LinkType._hyperlink_specific_slide);
						// The link takes the target slide's drawing context from the slide node at
						// that index in the presentation.
						link.setActionCopy(targetSlide.getDrawingContext());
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
				link.setLinkTooltip(tooltip);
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
			// relationId, action and the relations part are released whether or not a link was
			// made; the relation id and tooltip are set on the link only when one exists.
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
		// The slide is made by the presentation model reached through the layout's container, at
		// index, with flag passed through unchanged.
		Slide slide = layout.container.sheet.styles.model.createSlide(index, (SlideMaster)layout.customShape, flag);
		
		// Set the parent layout
		SlideMaster layoutPart = (SlideMaster)layout.customShape;
		// layoutSlide gets its own retained reference, so the slide's hold on the layout part does
		// not depend on the caller's handle.
		SlideMaster retainedLayout = (SlideMaster)(layoutPart == null ? null : layoutPart.retain());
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
		// Compares the name, top to bottom, with fixed texts and with the texts ByteArrays.lookup
		// gives for the Layout_* keys; the first match wins. Several names share a type, for
		// example "Dual column" and "Dual column_left header" both give SL_LayoutTwoObjects; any
		// other name gives SL_LayoutNone.
		PlaceholderTypes.SlideLayoutType layoutType = PlaceholderTypes.SlideLayoutType.SL_LayoutNone;
		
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
	


    // Reads slide layout types and builds presentations from document parts.
	public static SlideLayoutType resolveLayoutType(SlideMaster slideMaster, MutableString layoutName) {
		// The type attribute on the layout's root decides first; only when it is absent does
		// layoutName decide, through the name mapping above. A type value not in this list gives
		// SL_LayoutNone without consulting the name.
		SlideLayoutType layoutType = SlideLayoutType.SL_LayoutNone;
		
		CellHolder value = new CellHolder();
		if (slideMaster.xmlDocument.standaloneAttrs.readAttribute("type", value)) {
			MutableString layoutTypeString = value.detachAsText();
			
			if (ArchiveCodec.equalsText(layoutTypeString, "blank")) {
				layoutType = SlideLayoutType.SL_LayoutBlank;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "chart")) {
				layoutType = SlideLayoutType.SL_LayoutChart;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "chartAndTx")) {
				layoutType = SlideLayoutType.SL_LayoutChartAndText;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "clipArtAndTx")) {
				layoutType = SlideLayoutType.SL_LayoutClipArtAndText;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "clipArtAndVertTx")) {
				layoutType = SlideLayoutType.SL_LayoutClipArtAndVerticalText;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "cust")) {
				layoutType = SlideLayoutType.SL_LayoutCustom;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "dgm")) {
				layoutType = SlideLayoutType.SL_LayoutDiagram;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "fourObj")) {
				layoutType = SlideLayoutType.SL_LayoutFourObjects;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "mediaAndTx")) {
				layoutType = SlideLayoutType.SL_LayoutMediaAndText;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "obj")) {
				layoutType = SlideLayoutType.SL_LayoutTitleAndObject;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "objAndTwoObj")) {
				layoutType = SlideLayoutType.SL_LayoutObjectAndTwoObject;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "objAndTx")) {
				layoutType = SlideLayoutType.SL_LayoutObjectAndText;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "objOnly")) {
				layoutType = SlideLayoutType.SL_LayoutObject;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "objOverTx")) {
				layoutType = SlideLayoutType.SL_LayoutObjectOverText;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "objTx")) {
				layoutType = SlideLayoutType.SL_LayoutTitleObjectAndCaption;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "picTx")) {
				layoutType = SlideLayoutType.SL_LayoutPictureAndCaption;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "secHead")) {
				layoutType = SlideLayoutType.SL_LayoutSectionHeader;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "tbl")) {
				layoutType = SlideLayoutType.SL_LayoutTable;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "title")) {
				layoutType = SlideLayoutType.SL_LayoutTitle;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "titleOnly")) {
				layoutType = SlideLayoutType.SL_LayoutTitleOnly;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "twoColTx")) {
				layoutType = SlideLayoutType.SL_LayoutTwoColumnText;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "twoObj")) {
				layoutType = SlideLayoutType.SL_LayoutTwoObjects;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "twoObjAndObj")) {
				layoutType = SlideLayoutType.SL_LayoutTwoObjectsAndObject;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "twoObjAndTx")) {
				layoutType = SlideLayoutType.SL_LayoutTwoObjectsAndText;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "twoObjOverTx")) {
				layoutType = SlideLayoutType.SL_LayoutTwoObjectsOverText;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "twoTxTwoObj")) {
				layoutType = SlideLayoutType.SL_LayoutTwoTextAndTwoObjects;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "tx")) {
				layoutType = SlideLayoutType.SL_LayoutText;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "txAndChart")) {
				layoutType = SlideLayoutType.SL_LayoutTextAndChart;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "txAndClipArt")) {
				layoutType = SlideLayoutType.SL_LayoutTextAndClipArt;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "txAndMedia")) {
				layoutType = SlideLayoutType.SL_LayoutTextAndMedia;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "txAndObj")) {
				layoutType = SlideLayoutType.SL_LayoutTextAndObject;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "txAndTwoObj")) {
				layoutType = SlideLayoutType.SL_LayoutTextAndTwoObjects;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "txOverObj")) {
				layoutType = SlideLayoutType.SL_LayoutTextOverObject;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "vertTitleAndTx")) {
				layoutType = SlideLayoutType.SL_LayoutVerticalTitleAndText;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "vertTitleAndTxOverChart")) {
				layoutType = SlideLayoutType.SL_LayoutVerticalTitleAndTextOverChart;
			} else if (ArchiveCodec.equalsText(layoutTypeString, "vertTx")) {
				layoutType = SlideLayoutType.SL_LayoutVerticalText;
			}
			
			// The detached text is owned here and released once compared; the holder itself is
			// released at the end.
			if (layoutTypeString != null) {
				layoutTypeString.release();
			}
		} else if (layoutName != null) {
			layoutType = AnimationPresetParser.resolveLayoutType(layoutName);
		}
		
		if (value != null) {
			value.release();
		}
		
		return layoutType;
	}
	
	/**
	 * Builds a new presentation from PresentationDefaults: one master tied to the model's first
	 * layout part, four layout records (title, title and content, two content, blank) and one
	 * slide on the title layout. The updating flag is on for the whole build.
	 */
	public static SlideMaster2 createDefaultSlide() {
		SlideMaster2 presentation = new SlideMaster2();

		presentation.setUpdating(true);
		presentation.master = new SlideTextWriter(null);
		presentation.styles = new PresentationDocument();
		PresentationDefaults.populate(presentation.styles);

		// The master must be tied to its part before createLayoutShape, which looks each template
		// up through master.customShape.
		SlideContainer master = presentation.addContainer();
		SlideLayout firstLayout = (SlideLayout)ArchiveCodec.elementAt(presentation.styles.model.layouts, 0);
		AnimationPresetParser.applyLayout(master, firstLayout);

		LayoutAwareRecord title = AnimationPresetParser.createLayoutShape(
				presentation.styles.model,
				master,
				SlideLayoutType.SL_LayoutTitle);
		AnimationPresetParser.createLayoutShape(
				presentation.styles.model,
				master,
				SlideLayoutType.SL_LayoutTitleAndObject);
		AnimationPresetParser.createLayoutShape(
				presentation.styles.model,
				master,
				SlideLayoutType.SL_LayoutTwoObjects);
		AnimationPresetParser.createLayoutShape(
				presentation.styles.model,
				master,
				SlideLayoutType.SL_LayoutBlank);
		// Only the title layout's record is kept, to put slide 0 on it; the handle addShape
		// returns is not used further and is disposed.
		ShapeGroup4 firstSlide = presentation.addShape(0, title);
		if (firstSlide != null) {
			firstSlide.dispose();
		}

		presentation.setUpdating(false);

		return presentation;
	}
	
	/**
	 * Entry point for bytes: a non-empty buffer is wrapped in a ByteArrayReader of countElements
	 * bytes and handed to loadSlideFromNode. An empty buffer, or any exception, gives null.
	 */
	public static SlideMaster2 loadSlideFromPart(
			BytesValue parts,
			CellValue entry,
			SlideOptions options) {
		SlideMaster2 presentation = null;
		try {
			int resultCode = ArchiveCodec.countElements(parts);
			if (resultCode > 0) {
				byte[] buffer = parts.getData();
				ByteArrayReader parser = new ByteArrayReader(buffer, resultCode);
				presentation = AnimationPresetParser.loadSlideFromNode(parser, entry, options);
				if (parser != null) {
					parser.release();
				}
			} else {
				presentation = null;
			}
		} catch (Exception ex) {
		}
	
		return presentation;
	}

	/**
	 * An OLE compound file is taken as the password-protected form and read through
	 * readSlideFromRelation; anything else is read as a package by readSlideFromSource. Exceptions
	 * give null.
	 */
	public static SlideMaster2 loadSlideFromNode(
			RecordReader root,
			CellValue entry,
			SlideOptions options) {
		SlideMaster2 presentation = null;
		try {
			if (AttributeUtil.isOleCompoundFile(root, entry)) {
				presentation = AnimationPresetParser.readSlideFromRelation(root, entry, options);
			} else {
				presentation = AnimationPresetParser.readSlideFromSource(root, entry, options);
			}
		} catch (Exception ex) {
		}

		return presentation;
	}
	
	/**
	 * Builds the presentation model from a loaded document in a fixed order: slide size, theme
	 * fonts, each master with its layouts and shapes, then the slides. Updating stays on for the
	 * whole build.
	 */
	public static SlideMaster2 buildSlideFromDocument(PresentationDocument doc) {
		SlideMaster2 presentation = new SlideMaster2();
		presentation.setUpdating(true);
		presentation.setAppVersion(doc.getAppVersion());
		
		// Without p:sldSz, width and height keep whatever SlideMaster2 starts with.
		Element sizeElement = doc.model.source.standaloneAttrs.getChild("p:sldSz", 0);
		if (sizeElement != null) {
			CellHolder value = new CellHolder();
			sizeElement.readAttribute("cx", value);

			// The same CellHolder is reused for cx, cy and type. Each text must be taken before the
			// next readAttribute call refills it.
			MutableString xStr = value.detachAsText();
			sizeElement.readAttribute("cy", value);

			MutableString yStr = value.detachAsText();
			sizeElement.readAttribute("type", value);

			MutableString slideSize = value.detachAsText();
			// Sizes are stored in EMUs; 914400 EMUs make one inch.
			double x = xStr.toInt() / 914400.0;
			double y = yStr.toInt() / 914400.0;

			// For cx=9144000 and cy=6858000 the slide is set to 10 by 7.5 inches.
			presentation.setWidth(x);
			presentation.setHeight(y);

			if (xStr != null) {
				xStr.release();
			}
			if (yStr != null) {
				yStr.release();
			}
			if (slideSize != null) {
				slideSize.release();
			}
			if (value != null) {
				value.release();
			}
		}
		AnimationPresetParser.applyPresentationVersion(presentation, doc);

		// Each master needs applyLayout before addSlideLayouts, which reads its document and
		// relationships straight from the part; the master's own shapes are read last by
		// applyDocumentVersion, after its layouts.
		int lCount = doc.model.countLayouts();
		for (int k=0; k<lCount; k++) {
			SlideLayout inputLayout = doc.model.getLayout(k);
			SlideContainer layout = presentation.addContainer();
			AnimationPresetParser.applyLayout(layout, inputLayout);
			
			AnimationPresetParser.addSlideLayouts(layout);
			AnimationPresetParser.applyDocumentVersion(layout);
		}

		// Layout titles are applied from the first master, container 0.
		SlideHelper.applyLayoutTitles(presentation.getContainer(0), presentation);
		ArrayValue shapeParent = presentation.getLayouts();
		
		// Every slide node is created before any is bound, so while slide k is read the nodes of
		// all slides already exist.
		int sCount = doc.model.getSlideCount();
		for (int k=0; k<sCount; k++) {
			Slide slide = doc.model.getSlideAt(k);
			presentation.newShape().customShape = slide;
		}

		for (int k=0; k<sCount; k++) {
			ShapeGroup4 slide = presentation.getShape(k);
			Slide partDoc = (Slide)slide.customShape;

			// SlideHelper.LoadNotesShape is called for a slide node that has no parent yet, with
			// the presentation's list of masters.
			if (slide.parent == null) {
				SlideHelper.LoadNotesShape(slide, shapeParent);
			}
			// bindTimingNode reads the slide's shapes, transition and animations, and sets the
			// node's parent to its layout record.
			AnimationPresetParser.bindTimingNode((Shape2)slide, (SlidePart)partDoc);
		}

		presentation.setUpdating(false);
		return presentation;
	}
/**
 * Maps a presetID within a preset class to an effect and, for some IDs, a default direction
 * written into directionRef when it is not null. Unlisted IDs and the verb class keep AE_Appear;
 * applyPresetDirection may change the direction later from presetSubtype. Example: entrance 2
 * gives AE_Fly_In with AED_Top, exit 2 gives AE_Fly_Out with AED_Bottom.
 */
public static PresentationTypes.AnimationEffect resolveEffect
    (
    int nPresetType,
    PresentationTypes.PresetClass presetClass,
    PresentationTypes.DirectionRef directionRef
    )
{
PresentationTypes.AnimationEffect effect = PresentationTypes.AnimationEffect.AE_Appear;

if (PresentationTypes.PresetClass.APC_Entrance == presetClass) {
    if (1 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Appear;
    } else if (2 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Fly_In;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Top);
    } else if (3 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Blinds;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Horizontal);
    } else if (5 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Checkerboard;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Across);
    } else if (6 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Circle;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_In);
    } else if (8 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Diamond;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_In);
    } else if (9 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Dissolve;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_In);
    } else if (10 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Fade;
    } else if (12 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Peek_In;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Top);
    } else if (14 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Random_Bars;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Horizontal);
    } else if (15 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Spiral;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_In);
    } else if (16 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Split;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_VerticalIn);
    } else if (18 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Strips;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_TopRight);
    } else if (19 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Swivel;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Horizontal);
    } else if (20 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Wedge;
    } else if (21 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Wheel;
    } else if (22 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Wipe;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Top);
    } else if (23 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Zoom;
    } else if (25 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Boomerang;
    } else if (26 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Bounce;
    } else if (27 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Peek_In;
    } else if (28 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Credits;
    } else if (30 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Float;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_In);
    } else if (31 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Grow_and_Turn;
    } else if (35 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Pinwheel;
    } else if (37 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Rise_Up;
    } else if (38 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Drop;
    } else if (42 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Float_In_Out;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Top);
    } else if (43 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Revolve;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Center);
    } else if (45 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Faded_Swivel;
    } else if (47 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Float_In_Out;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Bottom);
    } else if (49 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Spinner;
    } else if (52 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Curve;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Top);
    } else if (53 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Faded_Zoom;
    } else if (55 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Expand;
    } else if (56 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Flip;
    }
} else if (PresentationTypes.PresetClass.APC_Emphasis == presetClass) {
    // Emphasis, motion-path and media-call ID 0 give AE_Custom; entrance and exit have no ID 0
    // case and keep AE_Appear.
    if(nPresetType == 0) {
        effect = PresentationTypes.AnimationEffect.AE_Custom;
    } else if (1 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Change_Fill_Color;
    } else if (2 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Change_Font;
    } else if (3 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Change_Font_Color;
    } else if (4 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Change_Font_Size;
    } else if (5 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Change_Font_Style;
    } else if (6 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Grow_Shrink;
    } else if (7 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Change_Line_Color;
    } else if (8 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Spin;
    } else if (9 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Transparency;
    } else if (10 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Bold_Flash;
    } else if (14 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Blast;
    } else if (15 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Bold_Reveal;
    } else if (16 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Brush_On_Color;
    } else if (18 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Brush_On_Underline;
    } else if (19 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Color_Blend;
    } else if (20 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Color_Wave;
    } else if (21 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Complementary_Color;
    } else if (22 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Complementary_Color_2;
    } else if (23 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Contrasting_Color;
    } else if (24 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Darken;
    } else if (25 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Desaturate;
    } else if (26 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Flash_Bulb;
    } else if (27 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Flicker;
    } else if (28 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Grow_With_Color;
    } else if (30 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Lighten;
    } else if (31 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Style_Emphasis;
    } else if (32 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Teeter;
    } else if (33 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Grow;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Vertical);
    } else if (34 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Wave;
    } else if (35 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Blink;
    } else if (36 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Shimmer;
    }
} else if (PresentationTypes.PresetClass.APC_Exit == presetClass) {
    if (1 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Disappear;
    } else if (2 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Fly_Out;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Bottom);
    } else if (3 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Blinds;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Horizontal);
    } else if (5 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Checkerboard;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Across);
    } else if (6 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Circle;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Out);
    } else if (9 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Dissolve;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Out);
    } else if (10 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Fade;
    } else if (12 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Peek_Out;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Bottom);
    } else if (14 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Random_Bars;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Horizontal);
    } else if (15 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Spiral;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Out);
    } else if (16 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Split;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_VerticalIn);
    } else if (18 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Strips;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_BottomLeft);
    } else if (19 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Swivel;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Horizontal);
    } else if (20 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Wedge;
    } else if (21 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Wheel;
    } else if (22 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Wipe;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Top);
    } else if (23 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Zoom;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Out);
    } else if (25 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Boomerang;
    } else if (26 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Bounce;
    } else if (28 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Credits;
    } else if (30 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Float;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Out);
    } else if (31 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Grow_and_Turn;
    } else if (35 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Pinwheel;
    } else if (37 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Sink_Down;
    } else if (38 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Drop;
    } else if (41 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Grow_and_Turn;
    } else if (42 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Float_In_Out;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Top);
    } else if (43 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Revolve;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Center);
    } else if (45 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Faded_Swivel;
    } else if (47 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Float_In_Out;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Bottom);
    } else if (49 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Spinner;
    } else if (52 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Curve;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Bottom);
    } else if (53 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Faded_Zoom;
    } else if (55 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Contract;
    } else if (56 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Flip;
    }
} else if (PresentationTypes.PresetClass.APC_MotionPath == presetClass) {
    // Several path IDs share one effect and differ only in direction: AE_Path_Line is 35 (left),
    // 42 (top), 63 (right) and 64 (bottom); AE_Figure_8 is 22, 26 and 28.
    if (nPresetType == 0) {
        effect = PresentationTypes.AnimationEffect.AE_Custom;
    } else if (1 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Circle;
    } else if (2 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Triangle;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Right);
    } else if (3 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Diamond;
    } else if (4 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Hexagon;
    } else if (5 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_5_Point_Star;
    } else if (6 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Crescent_Moon;
    } else if (7 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Square;
    } else if (8 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Trapezoid;
    } else if (9 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Heart;
    } else if (10 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Octagon;
    } else if (11 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_6_Point_Star;
    } else if (12 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Football;
    } else if (13 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Equal_Triangle;
    } else if (14 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Parallelogram;
    } else if (15 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Pentagon;
    } else if (16 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_4_Point_Star;
    } else if (17 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_8_Point_Star;
    } else if (18 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Teardrop;
    } else if (19 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Pointy_Star;
    } else if (20 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Curved_Square;
    } else if (21 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Curved_X;
    } else if (22 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Figure_8;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Vertical);
    } else if (23 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Curvy_Star;
    } else if (24 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Loop_The_Loop;
    } else if (25 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Buzz_Saw;
    } else if (26 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Figure_8;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Horizontal);
    } else if (27 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Peanut;
    } else if (28 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Figure_8;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Four);
    } else if (29 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Neutron;
    } else if (30 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Swoosh;
    } else if (31 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Bean;
    } else if (32 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Plus;
    } else if (33 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Inverted_Triangle;
    } else if (34 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Inverted_Square;
    } else if (35 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Path_Line;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Left);
    } else if (36 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Turn;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Right);
    } else if (37 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Arc;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Bottom);
    } else if (38 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Zigzag;
    } else if (39 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_S_Curve;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Two);
    } else if (40 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Sine_Wave;
    } else if (41 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Bounced;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Left);
    } else if (42 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Path_Line;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Top);
    } else if (43 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Turn;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Top);
    } else if (44 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Arc;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Top);
    } else if (45 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Heart_Beat;
    } else if (46 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Spiral;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Right);
    } else if (47 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Wave;
    } else if (48 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Curvy;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Left);
    } else if (49 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Diagonal;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_TopRight);
    } else if (50 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Turn;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Bottom);
    } else if (51 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Arc;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Left);
    } else if (52 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Funnel;
    } else if (53 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Spring;
    } else if (54 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Bounce;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Right);
    } else if (55 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Spiral;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Left);
    } else if (56 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Diagonal;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_TopRight);
    } else if (57 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Turn;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_TopRight);
    } else if (58 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Arc;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Right);
    } else if (59 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_S_Curve;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_One);
    } else if (60 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Decaying_Wave;
    } else if (61 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Curvy;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Right);
    } else if (62 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Stairs;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Bottom);
    } else if (63 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Path_Line;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Right);
    } else if (64 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Path_Line;
        if (directionRef != null) directionRef.setDirection(PresentationTypes.EntryDirection.AED_Bottom);
    }
} else if (PresentationTypes.PresetClass.APC_MediaCall == presetClass) {
    if (nPresetType == 0) {
        effect = PresentationTypes.AnimationEffect.AE_Custom;
    } else if (1 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Play;
    } else if (2 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Pause;
    } else if (3 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Stop;
    }
} else if (PresentationTypes.PresetClass.APC_Verb == presetClass) {
}

return (effect);
}

    /*
     * Converts presentation transition markup into SlideTransition values through the static
     * parseTransition.
     */
	// Reads a slide transition from the given element and builds the matching SlideTransition.
	public static SlideTransition parseTransition(Element e, MutableString ns) {
		// Defaults are no effect and no direction, fast speed, zero duration and advance time,
		// advance on click, and no black pass, bounce or horizontal flag; each is changed only
		// when its attribute or effect says so.
		PresentationTypes.TransitionEffect effect = PresentationTypes.TransitionEffect.TE_None;
		PresentationTypes.TransitionDirection direction = PresentationTypes.TransitionDirection.TEO_None;
		PresentationTypes.TransitionSpeed speed = PresentationTypes.TransitionSpeed.TS_Fast;
		int duration = 0;
		int time = 0;
		boolean advanceOnClick = true;
		boolean thruBlack = false;
		boolean hasBounce = false;
		boolean horizontal = false;
		int spokes = 0;

		// One holder serves every attribute read in this method, so each value is detached before
		// the next read.
		CellHolder tempHolder = new CellHolder();
		 e.readAttribute("spd", tempHolder);
		MutableString T = tempHolder.detachAsText();
		if (T != null) {
			// A speed text other than slow, med or fast keeps TS_Fast.
			if (ArchiveCodec.equalsText(T, "slow"))
				speed = PresentationTypes.TransitionSpeed.TS_Slow;
			else if (ArchiveCodec.equalsText(T, "med"))
				speed = PresentationTypes.TransitionSpeed.TS_Medium;
			else if (ArchiveCodec.equalsText(T, "fast"))
				speed = PresentationTypes.TransitionSpeed.TS_Fast;

			if (T != null) {

				T.release();
				T = null;
			}
		}

		// With a namespace taken from mc:Choice Requires, dur is looked for in that namespace
		// first; when the holder is still empty, p:dur is read instead.
		if (ns != null)
			e.readAttribute(ns, "dur", tempHolder);

		if (tempHolder.isEmpty())
			e.readAttribute("p:dur", tempHolder);

		T = tempHolder.detachAsText();
		if (T != null) {
			duration = AttributeUtil.toIntValue(T);
			if (T != null) {

				T.release();
				T = null;
			}
		}

		 e.readAttribute("advTm", tempHolder);
		T = tempHolder.detachAsText();
		if (T != null) {
			time = AttributeUtil.toIntValue(T);
			if (T != null) {

				T.release();
				T = null;
			}
		}

		 e.readAttribute("advClick", tempHolder);
		T = tempHolder.detachAsText();
		if (T != null) {
			// advClick stays true when the attribute is absent; when present, isTruthyValue
			// decides.
			advanceOnClick = AttributeUtil.isTruthyValue(T);
			if (T != null) {

				T.release();
				T = null;
			}
		}


		// Only the first child element names the effect; an unknown name keeps TE_None, but its
		// spokes and dir are still read below.
		Element cl = e.getChild(0);
		if (cl != null) {
			// Each name is matched through matchesPath with ns and as the p:-prefixed name, so
			// elements in the Requires namespace and plain ones both count. Some effects also set
			// a default direction or the horizontal flag, which dir can override later.
			if (cl.matchesPath(ns, "blinds") || cl.equalsName("p:blinds")) {
				effect = PresentationTypes.TransitionEffect.TE_Blinds;
				horizontal = true;
			} else if (cl.matchesPath(ns, "checker") || cl.equalsName("p:checker")) {
				effect = PresentationTypes.TransitionEffect.TE_Checkerboard;
				direction = PresentationTypes.TransitionDirection.TEO_Right;
			} else if (cl.matchesPath(ns, "circle") || cl.equalsName("p:circle")) {
				effect = PresentationTypes.TransitionEffect.TE_Shape_Circle;
			} else if (cl.matchesPath(ns, "comb") || cl.equalsName("p:comb")) {
				effect = PresentationTypes.TransitionEffect.TE_Comb;
			} else if (cl.matchesPath(ns, "conveyor") || cl.equalsName("p:conveyor")) {
				effect = PresentationTypes.TransitionEffect.TE_Conveyor;
			} else if (cl.matchesPath(ns, "cover") || cl.equalsName("p:cover")) {
				effect = PresentationTypes.TransitionEffect.TE_Cover;
				direction = PresentationTypes.TransitionDirection.TEO_Left;
			} else if (cl.matchesPath(ns, "cut") || cl.equalsName("p:cut")) {
				effect = PresentationTypes.TransitionEffect.TE_Cut;
			} else if (cl.matchesPath(ns, "doors") || cl.equalsName("p:doors")) {
				effect = PresentationTypes.TransitionEffect.TE_Doors;
				horizontal = true;
			} else if (cl.matchesPath(ns, "diamond") || cl.equalsName("p:diamond")) {
				effect = PresentationTypes.TransitionEffect.TE_Shape_Diamond;
			} else if (cl.matchesPath(ns, "dissolve") || cl.equalsName("p:dissolve")) {
				effect = PresentationTypes.TransitionEffect.TE_Dissolve;
			} else if (cl.matchesPath(ns, "fade") || cl.equalsName("p:fade")) {
				effect = PresentationTypes.TransitionEffect.TE_Fade;
			} else if (cl.matchesPath(ns, "ferris") || cl.equalsName("p:ferris")) {
				effect = PresentationTypes.TransitionEffect.TE_FerrisWheel;
			} else if (cl.matchesPath(ns, "flash") || cl.equalsName("p:flash")) {
				effect = PresentationTypes.TransitionEffect.TE_Flash;
			} else if (cl.matchesPath(ns, "flip") || cl.equalsName("p:flip")) {
				effect = PresentationTypes.TransitionEffect.TE_Flip;
			} else if (cl.matchesPath(ns, "flythrough") || cl.equalsName("p:flythrough")) {
				effect = PresentationTypes.TransitionEffect.TE_FlyThrough;
				direction = PresentationTypes.TransitionDirection.TEO_In;
			} else if (cl.matchesPath(ns, "gallery") || cl.equalsName("p:gallery")) {
				effect = PresentationTypes.TransitionEffect.TE_Gallery;
			} else if (cl.matchesPath(ns, "glitter") || cl.equalsName("p:glitter")) {
				effect = PresentationTypes.TransitionEffect.TE_Glitter_Diamonds;
				direction = PresentationTypes.TransitionDirection.TEO_Left;
			} else if (cl.matchesPath(ns, "honeycomb") || cl.equalsName("p:honeycomb")) {
				effect = PresentationTypes.TransitionEffect.TE_Honeycomb;
				direction = PresentationTypes.TransitionDirection.TEO_RightDown;
			} else if (cl.matchesPath(ns, "newsflash") || cl.equalsName("p:newsflash")) {
				effect = PresentationTypes.TransitionEffect.TE_NewsFlash;
			} else if (cl.matchesPath(ns, "pan") || cl.equalsName("p:pan")) {
				effect = PresentationTypes.TransitionEffect.TE_Pan;
				direction = PresentationTypes.TransitionDirection.TEO_Left;
			} else if (cl.matchesPath(ns, "plus") || cl.equalsName("p:plus")) {
				effect = PresentationTypes.TransitionEffect.TE_Shape_Plus;
			} else if (cl.matchesPath(ns, "prism") || cl.equalsName("p:prism")) {
				// prism starts as TE_Cube; the isInverted and isContent attributes read below
				// refine it.
				effect = PresentationTypes.TransitionEffect.TE_Cube;
				direction = PresentationTypes.TransitionDirection.TEO_Left;
			} else if (cl.matchesPath(ns, "pull") || cl.equalsName("p:pull")) {
				effect = PresentationTypes.TransitionEffect.TE_Uncover;
				direction = PresentationTypes.TransitionDirection.TEO_Left;
			} else if (cl.matchesPath(ns, "push") || cl.equalsName("p:push")) {
				effect = PresentationTypes.TransitionEffect.TE_Push;
				direction = PresentationTypes.TransitionDirection.TEO_Left;
			} else if (cl.matchesPath(ns, "random") || cl.equalsName("p:random")) {
				effect = PresentationTypes.TransitionEffect.TE_Random;
			} else if (cl.matchesPath(ns, "randomBar") || cl.equalsName("p:randomBar")) {
				effect = PresentationTypes.TransitionEffect.TE_RandomBars;
				horizontal = true;
			} else if (cl.matchesPath(ns, "reveal") || cl.equalsName("p:reveal")) {
				effect = PresentationTypes.TransitionEffect.TE_Reveal;
				direction = PresentationTypes.TransitionDirection.TEO_Left;
			} else if (cl.matchesPath(ns, "ripple") || cl.equalsName("p:ripple")) {
				effect = PresentationTypes.TransitionEffect.TE_Ripple;
				direction = PresentationTypes.TransitionDirection.TEO_Center;
			} else if (cl.matchesPath(ns, "shred") || cl.equalsName("p:shred")) {
				effect = PresentationTypes.TransitionEffect.TE_Shred_Strips;
				direction = PresentationTypes.TransitionDirection.TEO_In;
			} else if (cl.matchesPath(ns, "split") || cl.equalsName("p:split")) {
				effect = PresentationTypes.TransitionEffect.TE_Split;
				direction = PresentationTypes.TransitionDirection.TEO_Out;
				horizontal = true;
			} else if (cl.matchesPath(ns, "strips") || cl.equalsName("p:strips")) {
				effect = PresentationTypes.TransitionEffect.TE_Strips;
				direction = PresentationTypes.TransitionDirection.TEO_LeftUp;
			} else if (cl.matchesPath(ns, "warp") || cl.equalsName("p:warp")) {
				// warp and zoom both give TE_Zoom with TEO_Out.
				effect = PresentationTypes.TransitionEffect.TE_Zoom;
				direction = PresentationTypes.TransitionDirection.TEO_Out;
			} else if (cl.matchesPath(ns, "wedge") || cl.equalsName("p:wedge")) {
				effect = PresentationTypes.TransitionEffect.TE_Clock_Wedge;
			} else if (cl.matchesPath(ns, "wheel") || cl.equalsName("p:wheel")) {
				effect = PresentationTypes.TransitionEffect.TE_Clock_Clockwise;
			} else if (cl.matchesPath(ns, "wheelReverse") || cl.equalsName("p:wheelReverse")) {
				effect = PresentationTypes.TransitionEffect.TE_Clock_CounterClockwise;
			} else if (cl.matchesPath(ns, "window") || cl.equalsName("p:window")) {
				effect = PresentationTypes.TransitionEffect.TE_Window;
				horizontal = true;
			} else if (cl.matchesPath(ns, "wipe") || cl.equalsName("p:wipe")) {
				effect = PresentationTypes.TransitionEffect.TE_Wipe;
				direction = PresentationTypes.TransitionDirection.TEO_Left;
			} else if (cl.matchesPath(ns, "switch") || cl.equalsName("p:switch")) {
				effect = PresentationTypes.TransitionEffect.TE_Switch;
			} else if (cl.matchesPath(ns, "vortex") || cl.equalsName("p:vortex")) {
				effect = PresentationTypes.TransitionEffect.TE_Vortex;
				direction = PresentationTypes.TransitionDirection.TEO_Left;
			} else if (cl.matchesPath(ns, "zoom") || cl.equalsName("p:zoom")) {
				effect = PresentationTypes.TransitionEffect.TE_Zoom;
				direction = PresentationTypes.TransitionDirection.TEO_Out;
			}

			// Effect-specific attributes are read into T; branches that do not release T
			// themselves leave it for the release after the chain.
			if (PresentationTypes.TransitionEffect.TE_Reveal == effect) {
				 cl.readAttribute("thruBlk", tempHolder);
				T = tempHolder.detachAsText();
				if (T != null && ArchiveCodec.equalsText(T, "1")) {
					thruBlack = true;
				}
			} else if (PresentationTypes.TransitionEffect.TE_Split == effect) {
				 cl.readAttribute("orient", tempHolder);
				T = tempHolder.detachAsText();
				if (T != null && ArchiveCodec.equalsText(T, "vert")) {
					horizontal = false;
					thruBlack = false;
				}
			} else if (PresentationTypes.TransitionEffect.TE_Fly == effect) {
				 cl.readAttribute("hasBounce", tempHolder);
				T = tempHolder.detachAsText();
				if (T != null && ArchiveCodec.equalsText(T, "1")) {
					hasBounce = true;
					thruBlack = false;
				}
			} else if (PresentationTypes.TransitionEffect.TE_Glitter_Diamonds == effect) {
				 cl.readAttribute("pattern", tempHolder);
				T = tempHolder.detachAsText();
				if (T != null && ArchiveCodec.equalsText(T, "hexagon")) {
					// pattern="hexagon" turns diamonds into hexagons; any other pattern keeps
					// TE_Glitter_Diamonds.
					effect = PresentationTypes.TransitionEffect.TE_Glitter_Hexagons;
					thruBlack = false;
				}
			} else if (PresentationTypes.TransitionEffect.TE_Shred_Strips == effect) {
				 cl.readAttribute("pattern", tempHolder);
				T = tempHolder.detachAsText();
				if (T != null && ArchiveCodec.equalsText(T, "rectangle")) {
					effect = PresentationTypes.TransitionEffect.TE_Shred_Particles;
					thruBlack = false;
				}
			} else if (PresentationTypes.TransitionEffect.TE_Cube == effect) {
				boolean inverted = false;
				boolean content = false;
				 cl.readAttribute("isInverted", tempHolder);
				T = tempHolder.detachAsText();
				if (T != null) {
					if (ArchiveCodec.equalsText(T, "1")) {
						inverted = true;
					}
					if (T != null) {

						T.release();
					}
				}

				 cl.readAttribute("isContent", tempHolder);
				T = tempHolder.detachAsText();
				if (T != null) {
					if (ArchiveCodec.equalsText(T, "1")) {
						content = true;
					}
					if (T != null) {

						T.release();
						T = null;
					}
				}

				// Both flags give TE_Orbit, only isInverted gives TE_Box, only isContent gives
				// TE_Rotate, and neither keeps TE_Cube.
				if (inverted && content) {
					effect = PresentationTypes.TransitionEffect.TE_Orbit;
				} else if (inverted) {
					effect = PresentationTypes.TransitionEffect.TE_Box;
				} else if (content) {
					effect = PresentationTypes.TransitionEffect.TE_Rotate;
				}
				thruBlack = false;
			} else if (PresentationTypes.TransitionEffect.TE_Cut == effect || PresentationTypes.TransitionEffect.TE_Fade == effect) {
				 // For cut and fade, thruBlk is read through isTruthyValue, so its accepted
				 // spellings decide the black pass.
				 cl.readAttribute("thruBlk", tempHolder);
				T = tempHolder.detachAsText();
				if (T != null) {
					thruBlack = AttributeUtil.isTruthyValue(T);
					if (T != null) {

						T.release();
						T = null;
					}
				}
			} else if (PresentationTypes.TransitionEffect.TE_FlyThrough == effect) {
				 cl.readAttribute("hasBounce", tempHolder);
				T = tempHolder.detachAsText();
				if (T != null) {
					hasBounce = true;
					if (T != null) {

						T.release();
					}
				} else {
					hasBounce = false;
				}

				 cl.readAttribute("dir", tempHolder);
				T = tempHolder.detachAsText();
				if (T != null) {
					if (ArchiveCodec.equalsText(T, "out")) {
						direction = PresentationTypes.TransitionDirection.TEO_Out;
					}
					if (T != null) {

						T.release();
						T = null;
						thruBlack = false;
					} else {
						thruBlack = false;
					}
				} else {
					thruBlack = false;
				}
			}

			if (T != null) {

				T.release();
				T = null;
			}

			 // spokes is read for every effect; an absent attribute leaves 0.
			 cl.readAttribute("spokes", tempHolder);
			T = tempHolder.detachAsText();
			if (T != null) {
				spokes = T.toInt();
				if (T != null) {

					T.release();
					T = null;
				}
			}

			 // dir is read last, so it overrides the default direction set per effect: <p:push
			 // dir="u"/> gives TE_Push with TEO_Up instead of TEO_Left. horz and vert set the
			 // horizontal flag instead of a direction.
			 cl.readAttribute("dir", tempHolder);
			T = tempHolder.detachAsText();
			if (T != null) {
				if (ArchiveCodec.equalsText(T, "l")) {
					direction = PresentationTypes.TransitionDirection.TEO_Left;
				} else if (ArchiveCodec.equalsText(T, "r")) {
					direction = PresentationTypes.TransitionDirection.TEO_Right;
				} else if (ArchiveCodec.equalsText(T, "t")) {
					direction = PresentationTypes.TransitionDirection.TEO_Top;
				} else if (ArchiveCodec.equalsText(T, "b")) {
					direction = PresentationTypes.TransitionDirection.TEO_Bottom;
				} else if (ArchiveCodec.equalsText(T, "horz")) {
					horizontal = true;
				} else if (ArchiveCodec.equalsText(T, "vert")) {
					horizontal = false;
				} else if (ArchiveCodec.equalsText(T, "out")) {
					direction = PresentationTypes.TransitionDirection.TEO_Out;
				} else if (ArchiveCodec.equalsText(T, "in")) {
					direction = PresentationTypes.TransitionDirection.TEO_In;
				} else if (ArchiveCodec.equalsText(T, "u")) {
					direction = PresentationTypes.TransitionDirection.TEO_Up;
				} else if (ArchiveCodec.equalsText(T, "d")) {
					direction = PresentationTypes.TransitionDirection.TEO_Down;
				} else if (ArchiveCodec.equalsText(T, "lu")) {
					direction = PresentationTypes.TransitionDirection.TEO_LeftUp;
				} else if (ArchiveCodec.equalsText(T, "ld")) {
					direction = PresentationTypes.TransitionDirection.TEO_LeftDown;
				} else if (ArchiveCodec.equalsText(T, "ru")) {
					direction = PresentationTypes.TransitionDirection.TEO_RightUp;
				} else if (ArchiveCodec.equalsText(T, "rd")) {
					direction = PresentationTypes.TransitionDirection.TEO_RightDown;
				} else if (ArchiveCodec.equalsText(T, "center")) {
					direction = PresentationTypes.TransitionDirection.TEO_Center;
				}

				if (T != null) {

					T.release();
				}
			}
		}

		if (tempHolder != null) {

			tempHolder.release();
			tempHolder = null;
		}

		// The transition is built only after every read, with all ten fields set; applyTransition
		// releases its reference after setLink.
		SlideTransition transition = new SlideTransition();
		transition.setEffect(effect);
		transition.setDirection(direction);
		transition.setSpeed(speed);
		transition.setAdvanceOnClick(advanceOnClick);
		transition.setAdvanceTime(time);
		transition.setDuration(duration);
		transition.setThruBlack(thruBlack);
		transition.setHasBounce(hasBounce);
		transition.setSpokes(spokes);
		transition.setHorizontal(horizontal);

		return transition;
	}

    // Reads animation behaviors, preset directions and slide transitions from slide markup,
    // and writes formatted date and time text.
	public static OpaqueColorPair buildTimeRange(SlidePart slidePart, Element element, AnimationEffect effect)
	{
		// The p:by child, when parseColor turns it into a pair, gives the pair object; otherwise a
		// plain OpaqueColorPair is made. Colour A comes from p:from and colour B from p:to, each 0
		// when absent.
		Element byElm = null;
		OpaqueColorPair tempRange = null;
		byElm = element.getChild("p:by", 0);
		if (null != byElm)
		{
			tempRange = parseColor(byElm, effect);
		}
		if (null == tempRange)
		{
			tempRange = new OpaqueColorPair(effect);
		}
		int fromClr = 0;
		Element fromElm = null;
		fromElm = element.getChild("p:from", 0);
		if (null != fromElm)
		{
			fromClr = resolveColor(slidePart, fromElm);
		}
		Element toElm = null;
		toElm = element.getChild("p:to", 0);
		int toClr = 0;
		if (null != toElm)
		{
			toClr = resolveColor(slidePart, toElm);
		}
		tempRange.setColorA(fromClr);
		tempRange.setColorB(toClr);
		return tempRange;
	}

	/**
	 * Reads the by, from and to angles of a rotation; each is parsed, converted by
	 * AngleUtils.toDegrees, and left at 0.0 when its attribute is absent.
	 */
	public static ScaleValues buildScaleValues(Element element, AnimationEffect effect)
	{
		ScaleValues retVal = null;
		double byAngle = 0.0;
		double fromAngle = 0.0;
		double toAngle = 0.0;
		com.valroro.datetime.TextValue xattr = null;
		com.valroro.text.MutableString attrValue = null;
		xattr = element.findAttribute("by");
		if (null != xattr)
		{
			attrValue = xattr.getValue(false);
			byAngle = com.valroro.datetime.AngleUtils.toDegrees(AttributeValues.parseAngle(attrValue));
			if (null != attrValue)
			{
				attrValue.release();

				attrValue = null;
			}
			xattr = null;
		}
		xattr = element.findAttribute("from");
		if (null != xattr)
		{
			attrValue = xattr.getValue(false);
			fromAngle = com.valroro.datetime.AngleUtils.toDegrees(AttributeValues.parseAngle(attrValue));
			if (null != attrValue)
			{
				attrValue.release();

				attrValue = null;
			}
			xattr = null;
		}
		xattr = element.findAttribute("to");
		if (null != xattr)
		{
			attrValue = xattr.getValue(false);
			toAngle = com.valroro.datetime.AngleUtils.toDegrees(AttributeValues.parseAngle(attrValue));
			if (null != attrValue)
			{
				attrValue.release();

				attrValue = null;
			}
			xattr = null;
		}
		// A negative "by" or "to" angle turns the rotation counter-clockwise.
		boolean clockwise = true;
		if (0.0 > byAngle)
		{
			byAngle = byAngle * -1.0;
			clockwise = false;
		}
		// from keeps its sign, while by and to are stored as magnitudes. If by converts to -90.0,
		// byAngle becomes 90.0 and clockwise false; a negative to alone also turns clockwise off.
		if (0.0 > toAngle)
		{
			clockwise = false;
			toAngle = toAngle * -1.0;
		}

		retVal = new ScaleValues(effect);
		// Non-zero angles are rounded to six decimal places, so 89.99999999 becomes 90.0; zero
		// skips the call.
		byAngle = ((byAngle != 0.0) ? com.valroro.datetime.ArchiveCodec.round(byAngle, 6) : byAngle);
		fromAngle = ((fromAngle != 0.0) ? com.valroro.datetime.ArchiveCodec.round(fromAngle, 6) : fromAngle);
		toAngle = ((toAngle != 0.0) ? com.valroro.datetime.ArchiveCodec.round(toAngle, 6) : toAngle);
		retVal.setByAngle(byAngle);
		retVal.setFromAngle(fromAngle);
		retVal.setToAngle(toAngle);
		retVal.setClockwise(clockwise);
		return retVal;
	}

	/**
	 * Makes the effect object for a preset class and attaches the behaviour its effect needs, read
	 * from the matching child of nodeElement: rotation, colour range, scaling, transparency filter
	 * or motion path. Entrance and exit effects are PlaceholderContainer objects; emphasis and
	 * motion paths are plain AnimationEffect objects; media call and verb get a plain
	 * AnimationEffect with no behaviour.
	 */
	public static AnimationEffect createAnimationBehavior(SlidePart slidePart, Element nodeElement,
														PresentationTypes.PresetClass animClass,
														PresentationTypes.AnimationEffect animEffect,
														PresentationTypes.EntryDirection effectDir)
	{
		Element xelm = null;
		AnimationBase behavior = null;
		AnimationEffect effect = null;
		if (PresentationTypes.PresetClass.APC_Entrance == animClass)
		{
			// Among entrance effects only AE_Flip reads a behaviour; every other entrance effect
			// keeps behavior null.
			effect = new PlaceholderContainer();
			if (PresentationTypes.AnimationEffect.AE_Flip == animEffect)
			{
				xelm = nodeElement.getChild("p:animRot", 0);
				behavior = buildScaleValues(xelm, effect);
			}
		}
		else if (PresentationTypes.PresetClass.APC_Emphasis == animClass)
		{
			effect = new AnimationEffect();
			if ((((((PresentationTypes.AnimationEffect.AE_Change_Fill_Color == animEffect) ||
					(PresentationTypes.AnimationEffect.AE_Change_Line_Color == animEffect)) ||
					(PresentationTypes.AnimationEffect.AE_Color_Blend == animEffect)) ||
					(PresentationTypes.AnimationEffect.AE_Flicker == animEffect)) ||
					(PresentationTypes.AnimationEffect.AE_Change_Font_Color == animEffect)))
			{
				xelm = nodeElement.getChild("p:animClr", 0);
				behavior = buildTimeRange(slidePart, xelm, effect);
			}
			else if (PresentationTypes.AnimationEffect.AE_Grow_Shrink == animEffect)
			{
				xelm = nodeElement.getChild("p:animScale", 0);
				behavior = readScaleBehavior(xelm, effect);
			}
			else if ((PresentationTypes.AnimationEffect.AE_Spin == animEffect) ||
					(PresentationTypes.AnimationEffect.AE_Teeter == animEffect))
			{
				xelm = nodeElement.getChild("p:animRot", 0);
				behavior = buildScaleValues(xelm, effect);
			}
			else if (PresentationTypes.AnimationEffect.AE_Transparency == animEffect)
			{
				xelm = nodeElement.getChild("p:animEffect", 0);
				behavior = readFilterEffect(xelm, effect);
			}
		}
		else if ((PresentationTypes.PresetClass.APC_Exit) == animClass)
		{
			effect = new PlaceholderContainer();
			if (PresentationTypes.AnimationEffect.AE_Flip == animEffect)
			{
				xelm = nodeElement.getChild("p:animRot", 0);
				behavior = buildScaleValues(xelm, effect);
			}
		}
		else if (PresentationTypes.PresetClass.APC_MotionPath == animClass)
		{
			effect = new AnimationEffect();
			// The motion behaviour is made with the effect and direction already resolved, then
			// filled from p:animMotion, which this branch expects nodeElement to contain.
			MotionPathBehavior motion = new MotionPathBehavior(effect, animEffect, effectDir);
			com.valroro.text.MutableString pathNodesValue = null;
			com.valroro.datetime.TextValue xattr = null;
			xelm = nodeElement.getChild("p:animMotion", 0);
			xattr = xelm.findAttribute("path");
			if (null != xattr)
			{
				pathNodesValue = xattr.getValue(false);
				motion.setPath(ShapeUtils2.parsePath(pathNodesValue));
				if (null != pathNodesValue)
				{
					pathNodesValue.release();

					pathNodesValue = null;
				}
			}
			xattr = null;
			com.valroro.text.MutableString aliasValue = null;
			xattr = xelm.findAttribute("origin");
			if (null != xattr)
			{
				aliasValue = xattr.getValue(false);
				// Any origin other than layout sets originParent true; an absent origin leaves
				// MotionPathBehavior's own default.
				boolean originParent = !com.valroro.datetime.ArchiveCodec.equalsText(aliasValue, "layout");
				motion.setOriginParent(originParent);
				if (null != aliasValue)
				{
					aliasValue.release();

					aliasValue = null;
				}
			}
			xattr = null;
			Element byElement = xelm.getChild("p:by", 0);
			if (null != byElement)
			{
				xattr = null;
				xattr = byElement.findAttribute("x");
				// p:by, p:from and p:to are each read for x and y through
				// findAttribute(...).getValue, so an element that is present is expected to carry
				// both; the values are narrowed to float.
				float sofByX = (float) AttributeUtil.toDoubleValue(xattr.getValue(false));
				motion.setByX(sofByX);
				xattr = null;
				xattr = byElement.findAttribute("y");
				float sofByY = (float) AttributeUtil.toDoubleValue(xattr.getValue(false));
				motion.setByY(sofByY);
			}
			Element fromElement = xelm.getChild("p:from", 0);
			if (null != fromElement)
			{
				xattr = null;
				xattr = fromElement.findAttribute("x");
				float xFromX = (float) AttributeUtil.toDoubleValue(xattr.getValue(false));
				motion.setFromX(xFromX);
				xattr = null;
				xattr = fromElement.findAttribute("y");
				float sofFromY = (float) AttributeUtil.toDoubleValue(xattr.getValue(false));
				motion.setFromY(sofFromY);
			}
			Element toElement = xelm.getChild("p:to", 0);
			if (null != toElement)
			{
				xattr = null;
				xattr = toElement.findAttribute("x");
				float sofToX = (float) AttributeUtil.toDoubleValue(xattr.getValue(false));
				motion.setToX(sofToX);
				xattr = null;
				xattr = toElement.findAttribute("y");
				float sofToY = (float) AttributeUtil.toDoubleValue(xattr.getValue(false));
				motion.setToY(sofToY);
			}
			behavior = motion;
		}
		else if (PresentationTypes.PresetClass.APC_MediaCall == animClass)
		{
		}
		else if (PresentationTypes.PresetClass.APC_Verb == animClass)
		{
		}
		// A computed duration of 1 is stored as 0.
		int duration = computeDuration(nodeElement);
		if (1 == duration)
		{
			duration = 0;
		}
		// Media call and verb leave effect null until here, so every class returns an effect with
		// its duration and behaviour set; -1 from computeDuration, meaning indefinite, is kept.
		if (null == effect)
		{
			effect = new AnimationEffect();
		}
		effect.setDuration(duration);
		effect.setBehavior(behavior);
		return effect;
	}

	/**
	 * Refines the direction from presetSubtype. Entrance fly-in and wipe map 8, 2, 4 and 1 to
	 * right, left, top and bottom, and 12, 6, 9 and 3 to the corners; split maps 26, 42, 21 and 37
	 * for both entrance and exit; entrance strips 12 gives bottom-left. Without presetSubtype, or
	 * with an unlisted value, the direction stays as resolveEffect left it.
	 */
	public static void applyPresetDirection(Element element, PresentationTypes.AnimationEffect effect,
											PresentationTypes.PresetClass presetClass,
											PresentationTypes.DirectionRef effectDir)
	{
		com.valroro.text.MutableString aliasValue = null;
		com.valroro.datetime.TextValue xattr = null;
		xattr = element.findAttribute("presetSubtype");
		if (null != xattr)
		{
			aliasValue = xattr.getValue(false);
			int presetSubType = AttributeUtil.toIntValue(aliasValue);
			if (PresentationTypes.PresetClass.APC_Entrance == presetClass)
			{
				if (((PresentationTypes.AnimationEffect.AE_Fly_In == effect) ||
					(PresentationTypes.AnimationEffect.AE_Wipe == effect)))
				{
					if ((8 == presetSubType))
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_Right);
						}
					}
					else if (2 == presetSubType)
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_Left);
						}
					}
					else if (4 == presetSubType)
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_Top);
						}
					}
					else if (1 == presetSubType)
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_Bottom);
						}
					}
					else if (12 == presetSubType)
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_TopRight);
						}
					}
					else if (6 == presetSubType)
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_TopLeft);
						}
					}
					else if (9 == presetSubType)
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_BottomRight);
						}
					}
					else if (3 == presetSubType)
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_BottomLeft);
						}
					}
				}
				else if (PresentationTypes.AnimationEffect.AE_Split == effect)
				{
					if ((26 == presetSubType))
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_HorizontalIn);
						}
					}
					else if ((42 == presetSubType))
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_HorizontalOut);
						}
					}
					else if ((21 == presetSubType))
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_VerticalIn);
						}
					}
					else if ((37 == presetSubType))
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_VerticalOut);
						}
					}
				}
				else if ((PresentationTypes.AnimationEffect.AE_Strips == effect) &&
					(presetSubType == 12))
				{
					if (null != effectDir)
					{
						effectDir.setDirection(PresentationTypes.EntryDirection.AED_BottomLeft);
					}
				}
			}
			else if (PresentationTypes.PresetClass.APC_Emphasis == presetClass)
			{
			}
			else if (PresentationTypes.PresetClass.APC_Exit == presetClass)
			{
				if (PresentationTypes.AnimationEffect.AE_Split == effect)
				{
					if ((26 == presetSubType))
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_HorizontalIn);
						}
					}
					else if ((42 == presetSubType))
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_HorizontalOut);
						}
					}
					else if ((21 == presetSubType))
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_VerticalIn);
						}
					}
					else if ((37 == presetSubType))
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_VerticalOut);
						}
					}
				}
			}
			else if (PresentationTypes.PresetClass.APC_MotionPath == presetClass)
			{
				// A straight path line flips between top and bottom.
				if (((PresentationTypes.AnimationEffect.AE_Path_Line == effect) &&
					(presetSubType == 0) && (null != effectDir)))
				{
					// Subtype 0 swaps top and bottom: resolveEffect gives ID 42 AED_Top, which
					// becomes AED_Bottom here, and ID 64 goes the other way; left and right are
					// kept.
					if (effectDir.getDirection() == PresentationTypes.EntryDirection.AED_Top)
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_Bottom);
						}
					}
					else if (effectDir.getDirection() == PresentationTypes.EntryDirection.AED_Bottom)
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_Top);
						}
					}
				}
			}
			else if (PresentationTypes.PresetClass.APC_MediaCall == presetClass)
			{
			}
			else if (PresentationTypes.PresetClass.APC_Verb == presetClass)
			{
			}
			if (null != aliasValue)
			{
				aliasValue.release();

				aliasValue = null;
			}
		}
	}

	// Reads the slide transition, looking inside markup-compatibility content when it is not a direct child.
	public static void applyTransition(Element slideElement, ShapeGroup4 master)
	{
		// A direct p:transition wins; otherwise mc:Choice is tried before mc:Fallback. Only the
		// Choice path supplies a Requires value, which parseTransition uses as the namespace for
		// effect names and dur.
		Element transitionElement = slideElement.getChild("p:transition", 0);
		com.valroro.text.MutableString requiresValue = null;
		if (null == transitionElement)
		{
			Element alternateElement = slideElement.getChild("mc:AlternateContent", 0);
			if (null != alternateElement)
			{
				Element requiresElement = alternateElement.getChild("mc:Choice", 0);
				if (null != requiresElement)
				{
					Element firstTransitionElement = requiresElement.getChild("p:transition", 0);
					if (null != firstTransitionElement)
					{
						transitionElement = firstTransitionElement;
						com.valroro.datetime.TextValue requiresAttribute = requiresElement.findAttribute("Requires");
						// Requires is read through findAttribute(...).getValue, so a Choice that
						// holds a transition is expected to carry it.
						requiresValue = requiresAttribute.getValue(false);
					}
				}
				if (null == transitionElement)
				{
					Element fallbackElement = alternateElement.getChild("mc:Fallback", 0);
					if (null != fallbackElement)
					{
						transitionElement = fallbackElement.getChild("p:transition", 0);
					}
				}
			}
		}
		// A transition element with no children list is not parsed, and the master keeps whatever
		// link it had.
		if ((null != transitionElement) && (transitionElement.children != null))
		{
			SlideTransition transition = parseTransition(transitionElement, requiresValue);
			// setLink receives the new transition, and the local reference is released right
			// after.
			master.setLink(transition);
			if (null != transition)
			{
				transition.release();

				transition = null;
			}
		}
		if (null != requiresValue)
		{
			requiresValue.release();

			requiresValue = null;
		}
	}

	/**
	 * Every p:par child is applied before any p:seq child, whatever their order in the document;
	 * each adds its effects to animElement's timeline.
	 */
	public static void applyTiming(Element slideElement, Shape2 animElement,
								   com.valroro.datetime.NamedCellMap timingAnim)
	{
		applyParallelGroup(slideElement, animElement, timingAnim);
		applySequenceGroup(slideElement, animElement, timingAnim);
	}

	/**
	 * Writes the month parameter, then the day parameter, then the year, joined by slashes;
	 * formatInt gets 2 for month and day and 0 for the year.
	 */
	public static void writeDate(TextBuilder textBuilder, int day, int month, int year)
	{
		com.valroro.text.MutableString monthBuffer = null;
		com.valroro.text.MutableString dayBuffer = null;
		com.valroro.text.MutableString yearBuffer = null;
		monthBuffer = com.valroro.datetime.ArchiveCodec.formatInt(month, 2);
		dayBuffer = com.valroro.datetime.ArchiveCodec.formatInt(day, 2);
		yearBuffer = com.valroro.datetime.ArchiveCodec.formatInt(year, 0);
		textBuilder.append(monthBuffer);
		textBuilder.append("/");
		textBuilder.append(dayBuffer);
		textBuilder.append("/");
		textBuilder.append(yearBuffer);
		if (null != monthBuffer)
		{
			monthBuffer.release();

			monthBuffer = null;
		}
		if (null != dayBuffer)
		{
			dayBuffer.release();

			dayBuffer = null;
		}
		if (null != yearBuffer)
		{
			yearBuffer.release();

			yearBuffer = null;
		}
	}

	/**
	 * Writes "<weekday name>, <month name> d, yyyy": weekday, then month name, then day and year,
	 * with commas after the weekday and the day.
	 */
	public static void writeColorValues(TextBuilder textBuilder, int weekday, int month, int day, int year)
	{
		com.valroro.text.MutableString weekdayBuffer = null;
		com.valroro.text.MutableString monthBuffer = null;
		com.valroro.text.MutableString dayBuffer = null;
		weekdayBuffer = com.valroro.datetime.ArchiveCodec.weekdayName(weekday);
		monthBuffer = com.valroro.datetime.ArchiveCodec.monthName(month);
		dayBuffer = com.valroro.datetime.ArchiveCodec.formatInt(day, 0);
		com.valroro.text.MutableString yearBuffer = com.valroro.datetime.ArchiveCodec.formatInt(year, 0);
		textBuilder.append(weekdayBuffer);
		textBuilder.append(", ");
		textBuilder.append(monthBuffer);
		textBuilder.append(" ");
		textBuilder.append(dayBuffer);
		textBuilder.append(", ");
		textBuilder.append(yearBuffer);
		if (null != weekdayBuffer)
		{
			weekdayBuffer.release();

			weekdayBuffer = null;
		}
		if (null != dayBuffer)
		{
			dayBuffer.release();

			dayBuffer = null;
		}
		if (null != monthBuffer)
		{
			monthBuffer.release();

			monthBuffer = null;
		}
		if (null != yearBuffer)
		{
			yearBuffer.release();

			yearBuffer = null;
		}
	}

	/**
	 * Writes the first three arguments in order, joined by slashes; with truncate the year is
	 * taken modulo 100, so 2024 is written as 24.
	 */
	public static void writeDateWithFlag(TextBuilder textBuilder, int day, int month, int year, boolean truncate)
	{
		int adjustedYear = (true == truncate) ? (year % 100) : (year);
		com.valroro.text.MutableString dayBuffer = com.valroro.datetime.ArchiveCodec.formatInt(day, 0);
		com.valroro.text.MutableString monthBuffer = null;
		com.valroro.text.MutableString yearBuffer = null;
		monthBuffer = com.valroro.datetime.ArchiveCodec.formatInt(month, 0);
		yearBuffer = com.valroro.datetime.ArchiveCodec.formatInt(adjustedYear, 0);
		textBuilder.append(dayBuffer);
		textBuilder.append("/");
		textBuilder.append(monthBuffer);
		textBuilder.append("/");
		textBuilder.append(yearBuffer);
		if (null != monthBuffer)
		{
			monthBuffer.release();

			monthBuffer = null;
		}
		if (null != dayBuffer)
		{
			dayBuffer.release();

			dayBuffer = null;
		}
		if (null != yearBuffer)
		{
			yearBuffer.release();

			yearBuffer = null;
		}
	}

	/**
	 * 12-hour clock: hour 0 becomes 12 AM, 12 stays 12 PM, 13 becomes 1 PM, because the marker is
	 * chosen from the unconverted hour. Minutes, and seconds when shown, get formatInt with 2.
	 */
	public static void writeTime(TextBuilder textBuilder, int hour, int minute, int second, boolean showSeconds, boolean lowercaseMarker)
	{
		int adjustedHour = hour % 12;
		if (0 == adjustedHour)
		{
			adjustedHour = 12;
		}
		com.valroro.text.MutableString hourBuffer = com.valroro.datetime.ArchiveCodec.formatInt(adjustedHour, 0);
		com.valroro.text.MutableString minuteBuffer = com.valroro.datetime.ArchiveCodec.formatInt(minute, 2);
		textBuilder.append(hourBuffer);
		textBuilder.append(":");
		textBuilder.append(minuteBuffer);
		if (showSeconds)
		{
			com.valroro.text.MutableString secondBuffer = com.valroro.datetime.ArchiveCodec.formatInt(second, 2);
			textBuilder.append(":");
			textBuilder.append(secondBuffer);
			if (null != secondBuffer)
			{
				secondBuffer.release();

				secondBuffer = null;
			}
		}
		if (lowercaseMarker)
		{
			if (hour < 12)
			{
				textBuilder.append(" a.m.");
			}
			else
			{
				textBuilder.append(" p.m.");
			}
		}
		else if (hour < 12)
		{
			textBuilder.append(" AM");
		}
		else
		{
			textBuilder.append(" PM");
		}
		if (null != hourBuffer)
		{
			hourBuffer.release();

			hourBuffer = null;
		}
		if (null != minuteBuffer)
		{
			minuteBuffer.release();

			minuteBuffer = null;
		}
	}

    /*
     * Static helpers for reading presentation parts: date and time fields,
     * slide layouts, time node lists and animation behaviours.
     */
    public static SlideMaster2 readSlideFromStream(com.valroro.text.BytesValue bufferValue,
                                                   com.valroro.datetime.CellValue bpValue,
                                                   SlideOptions bnyValue) {
        // Loads a package from bytes, the path taken by decrypted content from
        // readSlideFromRelation, and builds the presentation from it; null when the package does
        // not load.
        SlideMaster2 resultPres = null;
        boolean success = false;
        PresentationDocument styleDoc = null;
        try {
            // The do/while(false) lets each failed step break out to the shared release below.
            do {
                styleDoc = new PresentationDocument();
                success = styleDoc.loadFromStream(bufferValue);
                if (!success) {
                    break;
                }
                resultPres = buildSlideFromDocument(styleDoc);
                if (resultPres == null) {
                    break;
                }
                // master and styles are set only after the model is built; styles takes
                // styleDoc.toValue() before the local styleDoc is released below, and
                // setSaved(true) marks the result as saved.
                resultPres.master = new SlideTextWriter(bnyValue);
                resultPres.styles = (styleDoc != null) ? (PresentationDocument) (styleDoc.toValue()) : null;
                resultPres.setSaved(true);
            } while (false);
        } catch (Exception main) {
            // An exception returns whatever was built up to that point, which may be null or a
            // result not yet marked as loaded, and the document is released here.
            if (styleDoc != null) {
                try {
                    styleDoc.release();
                } catch (Exception lv3) {

                }
            }
            return resultPres;
        }

        if (styleDoc != null) {
            try {
                styleDoc.release();
            } catch (Exception lv3) {

            }
        }
        return resultPres;
    }

    public static SlideMaster2 readSlideFromSource(com.valroro.datetime.RecordReader bqPtr,
                                                   com.valroro.datetime.CellValue bpValue,
                                                   SlideOptions bnyValue) {
        // Same steps as readSlideFromStream, reading the package from a RecordReader instead of a
        // byte buffer.
        SlideMaster2 resultPres = null;
        boolean success = false;
        PresentationDocument styleDoc = null;
        try {
            do {
                styleDoc = new PresentationDocument();
                success = styleDoc.loadPackage(bqPtr);
                if (!success) {
                    break;
                }
                resultPres = buildSlideFromDocument(styleDoc);
                if (resultPres == null) {
                    break;
                }
                resultPres.master = new SlideTextWriter(bnyValue);
                resultPres.styles = (styleDoc != null) ? (PresentationDocument) (styleDoc.toValue()) : null;
                resultPres.setSaved(true);
            } while (false);
        } catch (Exception main) {
            return resultPres;
        }

        if (styleDoc != null) {
            try {
                styleDoc.release();
            } catch (Exception lv3) {

            }
        }
        return resultPres;
    }

    public static void bindSequenceTarget(ShapeGroup4 grPtr, Slide blPtr) {
    }

    /** Applies the slide's {@code show} flag: a slide whose show is false is hidden (suppressed). */
    public static void applyVisibility(ShapeGroup4 grPtr, Slide blPtr) {
        if (blPtr.xmlDocument != null) {
            com.valroro.text.MutableString attr = blPtr.xmlDocument.standaloneAttrs.getAttributeValue("show");
            // A missing attribute leaves the slide shown.
            if (attr != null) {
                grPtr.setSuppressed(!AttributeUtil.isTruthyValue(attr));
                attr.release();
            }
        }
    }

    /** Applies the time node list of the slide's {@code <p:timing>}, which adds its effects to the group. */
    public static void applyAnimations(Slide blPtr, ShapeGroup4 grPtr, com.valroro.datetime.NamedCellMap pSymbolTable) {
        // The timing is taken from the root of the slide document; a slide without p:timing adds
        // no effects.
        com.valroro.datetime.Element timing = blPtr.xmlDocument.root.getChild("p:timing", 0);
        if (timing != null) {
            applyTimeNodeList(timing, grPtr, pSymbolTable);
        }
    }

    /**
     * UK English layout of a date-time field from the current date, the counterpart of
     * connectorShapeName; field types without a case give null. Times use the 24-hour appendTime
     * for datetime8 to datetime11 and writeTime with lower-case a.m. and p.m. for datetime12 and
     * datetime13.
     */
    public static com.valroro.text.MutableString formatDateTimeField(PlaceholderTypes.PlaceholderType typeEval) {
        com.valroro.text.DateTimeValue pDateTime = com.valroro.datetime.ArchiveCodec.currentDate();
        int iDate = com.valroro.datetime.ArchiveCodec.dayOf(pDateTime, false);
        int iMonth = com.valroro.datetime.ArchiveCodec.measureLength(pDateTime, false);
        int iYear = com.valroro.datetime.ArchiveCodec.yearOf(pDateTime, false);
        int iDayOfWeek = com.valroro.datetime.ArchiveCodec.weekdayOf(pDateTime, false);
        int iHour = com.valroro.datetime.ArchiveCodec.hourOf(pDateTime, false);
        int iMin = com.valroro.datetime.ArchiveCodec.minuteOf(pDateTime, false);
        int iSec = com.valroro.datetime.ArchiveCodec.secondOf(pDateTime, false);
        if (pDateTime != null) {
            pDateTime.release();
        }

        TextBuilder pBuilder = new TextBuilder();
        switch (typeEval) {
            case _pft_datetime:
            case _pft_datetime1:
                // iMonth goes into writeDate's day position and iDate into its month position, and
                // writeDate writes its month parameter first, so the day leads: 5 March 2024 gives
                // 5, 3 and 2024 in that order, joined by slashes.
                writeDate(pBuilder, iMonth, iDate, iYear);
                break;
            case _pft_datetime2:
                appendWeekdayDate(pBuilder, iDayOfWeek, iMonth, iDate, iYear);
                break;
            case _pft_datetime3:
                // day, month name and year
            {
                com.valroro.text.MutableString pDate = com.valroro.datetime.ArchiveCodec.fromRange(iDate, 0);
                com.valroro.text.MutableString pMonth = com.valroro.datetime.ArchiveCodec.monthName(iMonth);
                com.valroro.text.MutableString pYear = com.valroro.datetime.ArchiveCodec.fromRange(iYear, 0);
                pBuilder.append(pDate);
                pBuilder.append(" ");
                pBuilder.append(pMonth);
                pBuilder.append(", ");
                pBuilder.append(pYear);
                if (pDate != null) {
                    pDate.release();
                }
                if (pMonth != null) {
                    pMonth.release();
                }
                if (pYear != null) {
                    pYear.release();
                }
                break;
            }

            case _pft_datetime4:
                // d Month yyyy
            {
                appendShortDate(pBuilder, iDate, iMonth, iYear, true);
                break;
            }

            case _pft_datetime5:
                // d-Mon-yy
            {
                appendNumericDate(pBuilder, iDate, iMonth, iYear, true);
                break;
            }

            case _pft_datetime6:
                // Month yy
            {
                appendShortDate(pBuilder, iDate, iMonth, iYear, false);
                break;
            }

            case _pft_datetime7:
                // Mon-yy
            {
                appendNumericDate(pBuilder, iDate, iMonth, iYear, false);
                break;
            }

            case _pft_datetime8:
            case _pft_datetime9:
                // date followed by time
            {
                writeDate(pBuilder, iMonth, iDate, iYear);
                pBuilder.append(" ");
                // The time after the date uses appendTime with its padded hour, with seconds for
                // datetime9.
                appendTime(pBuilder, iHour, iMin, iSec, typeEval == PlaceholderTypes.PlaceholderType._pft_datetime9, true);
                break;
            }
            case _pft_datetime10:
            case _pft_datetime11:
            {
                appendTime(pBuilder, iHour, iMin, iSec, typeEval == PlaceholderTypes.PlaceholderType._pft_datetime11, true);
                break;
            }
            case _pft_datetime12:
            case _pft_datetime13:
            {
                writeTime(pBuilder, iHour, iMin, iSec, typeEval == PlaceholderTypes.PlaceholderType._pft_datetime13, true);
                break;
            }

            default:
                break;
        }

        //convert buffer to text
        com.valroro.text.TextBuilder pOutString = null;
        // As in connectorShapeName, an empty builder gives null, and the text is copied with
        // writeValue into a new builder the caller owns.
        if (pBuilder.length() > 0) {
            pOutString = com.valroro.datetime.ArchiveCodec.newStringBuilder();
            com.valroro.datetime.ArchiveCodec.writeValue(pOutString, pBuilder.toText(false));
        }
        if (pBuilder != null) {
            pBuilder.release();
        }

        return pOutString;
    }

    /**
     * Maps a field type text to its PlaceholderType; any text other than slidenum, datetime or
     * datetime1 to datetime13 gives _pft_empty.
     */
    public static PlaceholderTypes.PlaceholderType parseDateTimeFieldType(com.valroro.text.MutableString typeStr) {
        PlaceholderTypes.PlaceholderType typeEval = PlaceholderTypes.PlaceholderType._pft_empty;
        if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "slidenum") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_slidenum;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "datetime") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_datetime;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "datetime1") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_datetime1;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "datetime2") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_datetime2;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "datetime3") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_datetime3;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "datetime4") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_datetime4;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "datetime5") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_datetime5;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "datetime6") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_datetime6;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "datetime7") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_datetime7;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "datetime8") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_datetime8;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "datetime9") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_datetime9;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "datetime10") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_datetime10;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "datetime11") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_datetime11;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "datetime12") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_datetime12;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "datetime13") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_datetime13;
        }
        return typeEval;
    }

    /**
     * Writes "d-Mon-yy" with useDay or "Mon-yy" without, using monthAbbrev and the year modulo
     * 100: 5 March 2024 gives 5, the abbreviation and 24 joined by hyphens.
     */
    public static void appendNumericDate(TextBuilder pBuilder, int iDay, int iMonth, int iYear, boolean useDay) {
      com.valroro.text.MutableString pMonth = com.valroro.datetime.ArchiveCodec.monthAbbrev(iMonth);
      com.valroro.text.MutableString pYear = com.valroro.datetime.ArchiveCodec.fromRange(iYear % 100, 0);
      if (useDay) {
          com.valroro.text.MutableString pDate = com.valroro.datetime.ArchiveCodec.fromRange(iDay, 0);
          pBuilder.append(pDate);
          pBuilder.append("-");
          if (pDate != null) {
              pDate.release();
          }
      }
      pBuilder.append(pMonth);
      pBuilder.append("-");
      pBuilder.append(pYear);
      if (pMonth != null) {
          pMonth.release();
      }
      if (pYear != null) {
          pYear.release();
      }
    }

    /**
     * The hour is written as given, with no 12-hour conversion and no marker; use24 only pads it
     * to two digits. 9:05:07 gives 09:05:07 with seconds and use24, and 9:05 without either.
     */
    public static void appendTime(TextBuilder pBuilder, int iHour, int iMin, int iSec, boolean useSec, boolean use24) {
        //h:mm, optionally followed by :ss
        com.valroro.text.MutableString pHour = null;
        if (use24) {
            pHour = com.valroro.datetime.ArchiveCodec.fromRange(iHour, 2/*pad count*/);
        } else {
            pHour = com.valroro.datetime.ArchiveCodec.fromRange(iHour, 0);
        }
        com.valroro.text.MutableString pMin = com.valroro.datetime.ArchiveCodec.fromRange(iMin, 2/*pad count*/);

        pBuilder.append(pHour);
        pBuilder.append(":");
        pBuilder.append(pMin);
        if (useSec) {
            com.valroro.text.MutableString pSec = com.valroro.datetime.ArchiveCodec.fromRange(iSec, 2/*pad count*/);
            pBuilder.append(":");
            pBuilder.append(pSec);
            if (pSec != null) {
                pSec.release();
            }
        }
        if (pHour != null) {
            pHour.release();
        }
        if (pMin != null) {
            pMin.release();
        }
    }

    /**
     * Writes "<long weekday>, d <month name> yyyy", day before month, unlike writeColorValues.
     */
    public static void appendWeekdayDate(TextBuilder pBuilder, int iDayOfWeek, int iMonth, int iDate, int iYear) {
        com.valroro.text.MutableString pWeekday = com.valroro.datetime.ArchiveCodec.longDayName(iDayOfWeek);
        com.valroro.text.MutableString pMonth = com.valroro.datetime.ArchiveCodec.monthName(iMonth);
        com.valroro.text.MutableString pDate = com.valroro.datetime.ArchiveCodec.fromRange(iDate, 0);
        com.valroro.text.MutableString pYear = com.valroro.datetime.ArchiveCodec.fromRange(iYear, 0);

        pBuilder.append(pWeekday);
        pBuilder.append(", ");
        pBuilder.append(pDate);
        pBuilder.append(" ");
        pBuilder.append(pMonth);
        pBuilder.append(" ");
        pBuilder.append(pYear);

        if (pWeekday != null) {
            pWeekday.release();
        }
        if (pDate != null) {
            pDate.release();
        }
        if (pMonth != null) {
            pMonth.release();
        }
        if (pYear != null) {
            pYear.release();
        }
    }

    public static void appendShortDate(TextBuilder pBuilder, int iDay, int iMonth, int iYear, boolean useDay) {
        //with the day the year is written in full, without it only its last two digits
        if (useDay) {
            com.valroro.text.MutableString pDay = com.valroro.datetime.ArchiveCodec.fromRange(iDay, 0);
            pBuilder.append(pDay);
            pBuilder.append(" ");
            if (pDay != null) {
                pDay.release();
            }
        }
        com.valroro.text.MutableString pMonth = com.valroro.datetime.ArchiveCodec.monthName(iMonth);
        pBuilder.append(pMonth);
        pBuilder.append(" ");
        // 5 March 2024 gives "5 <month name> 2024" with useDay and "<month name> 24" without.
        com.valroro.text.MutableString pYear = com.valroro.datetime.ArchiveCodec.fromRange(useDay ? iYear : iYear % 100, 0);
        pBuilder.append(pYear);

        if (pMonth != null) {
            pMonth.release();
        }
        if (pYear != null) {
            pYear.release();
        }

    }

    /**
     * Reads a slide part into its node. The shape tree fills the symbol table before the
     * transition and animations are read, because animation targets are looked up there by shape
     * id. The slide-only steps run when the node is a ShapeGroup4, and the part is then cast to
     * Slide.
     */
    public static void bindTimingNode(Shape2 tnParent, SlidePart slidePart) {
        tnParent.customShape = slidePart;

        applyShowMasterShapes(tnParent, slidePart);
        if (tnParent instanceof ShapeGroup4) {
            ShapeGroup4 grPtr = (ShapeGroup4) tnParent;
            Slide blPtr = (Slide) slidePart;
            applyVisibility(grPtr, blPtr);
            applyInheritedBackground(grPtr, blPtr);
        }
        com.valroro.datetime.NamedCellMap pSymbolTable = new com.valroro.datetime.NamedCellMap();
        convertShapeTree(tnParent, slidePart, pSymbolTable);
        if (tnParent instanceof ShapeGroup4) {
            ShapeGroup4 grPtr = (ShapeGroup4) tnParent;
            Slide blPtr = (Slide) slidePart;
            applyTransition(blPtr.xmlDocument.root, grPtr);
            applyAnimations(blPtr, grPtr, pSymbolTable);
            // The node's parent becomes the layout record of the slide's layout, found across the
            // presentation's masters; null when none matches.
            grPtr.parent = attachChildShape(blPtr, grPtr.sheet);
        }

        //cleanup
        if (pSymbolTable != null) {
            pSymbolTable.release();
        }
    }

    /** The target of the first behaviour under the element's p:childTnLst; null without one. */
    public static BaseValue buildTextBody(AnimationBase root, Element pElement, NamedCellMap pSymbolTable) {
        Element node = pElement.getChild("p:childTnLst", 0);
        return node != null ? buildAnimationNode(root, node, pSymbolTable) : null;
    }

    /**
     * The target found in a p:par or p:seq element: under its p:cTn, the child time nodes first,
     * then the sub time nodes (the order applyTimeNode applies them in); null without a p:cTn.
     */
    public static BaseValue readSubTimeNodeList(AnimationBase root, Element pElement, NamedCellMap pSymbolTable) {
        Element node = pElement.getChild("p:cTn", 0);
        if (node == null) {
            return null;
        }
        BaseValue result = buildTextBody(root, node, pSymbolTable);
        if (result == null) {
            result = buildChildTimeNodes(root, node, pSymbolTable);
        }
        return result;
    }

    /**
     * Target of the first behaviour under the element's p:subTnLst, or null without one.
     */
    public static com.valroro.text.BaseValue buildChildTimeNodes(AnimationBase root, com.valroro.datetime.Element pElement, com.valroro.datetime.NamedCellMap pSymbolTable) {
        com.valroro.datetime.Element node = pElement.getChild("p:subTnLst", 0);
        if (node != null) {
            return buildAnimationNode(root, node, pSymbolTable);
        } else {
            return null;
        }
    }

    /**
     * Applies the timing of the p:childTnLst child, so nested time nodes add their effects to
     * tnParent's timeline.
     */
    public static void applyChildTimeNodes(com.valroro.datetime.Element pTnParent, Shape2 tnParent, com.valroro.datetime.NamedCellMap t1AnimDictionary) {
        com.valroro.datetime.Element node = pTnParent.getChild("p:childTnLst", 0);
        if (node != null) {
            applyTiming(node, tnParent, t1AnimDictionary);
        }
    }

    /**
     * Entry for a slide's p:timing: its p:tnLst holds the root time nodes, which are applied par
     * groups first, then seq groups.
     */
    public static void applyTimeNodeList(com.valroro.datetime.Element pTnParent, Shape2 tnParent, com.valroro.datetime.NamedCellMap t1AnimDictionary) {
        com.valroro.datetime.Element node = pTnParent.getChild("p:tnLst", 0);
        if (node != null) {
            applyTiming(node, tnParent, t1AnimDictionary);
        }
    }

    public static ToggleNode readScaleBehavior(com.valroro.datetime.Element pBehavior, AnimationEffect parentNode) {
        // Each of p:by, p:from and p:to is read for x and y, both expected when the element is
        // present; a missing element leaves its pair at 0.0. Example: <p:by x="150000"
        // y="150000"/> stores 1.5 in both scale fields.
        double toY = 0.0;
        boolean zoomContents = false;
        com.valroro.datetime.Element pBy = pBehavior.getChild("p:by", 0);
        double byX;
        double byY;
        if (pBy != null) {
            com.valroro.text.MutableString pX = pBy.findAttribute("x").getValue(false);
            byX = AttributeUtil.toDoubleValue(pX);
            if (pX != null) {
                pX.release();
            }
            com.valroro.text.MutableString pY = pBy.findAttribute("y").getValue(false);
            byY = AttributeUtil.toDoubleValue(pY);
            if (pY != null) {
                pY.release();
            }
        } else {
            byY = 0.0;
            byX = 0.0;
        }
        com.valroro.datetime.Element pFrom = pBehavior.getChild("p:from", 0);
        double fromX;
        double fromY;
        if (pFrom != null) {
            com.valroro.text.MutableString pX = pFrom.findAttribute("x").getValue(false);
            fromX = AttributeUtil.toDoubleValue(pX);
            if (pX != null) {
                pX.release();
            }
            com.valroro.text.MutableString pY = pFrom.findAttribute("y").getValue(false);
            fromY = AttributeUtil.toDoubleValue(pY);
            if (pY != null) {
                pY.release();
            }
        } else {
            fromY = 0.0;
            fromX = 0.0;
        }
        com.valroro.datetime.Element pTo = pBehavior.getChild("p:to", 0);
        double toX;
        if (pTo != null) {
            com.valroro.text.MutableString pX = pTo.findAttribute("x").getValue(false);
            toX = AttributeUtil.toDoubleValue(pX);
            if (pX != null) {
                pX.release();
            }
            com.valroro.text.MutableString pY = pTo.findAttribute("y").getValue(false);
            toY = AttributeUtil.toDoubleValue(pY);
            if (pY != null) {
                pY.release();
            }
        } else {
            toX = 0.0;
        }
        com.valroro.datetime.TextValue pZoomContents = pBehavior.findAttribute("zoomContents");
        if (pZoomContents != null) {
            com.valroro.text.MutableString pValue = pZoomContents.getValue(false);
            zoomContents = AttributeUtil.isTruthyValue(pValue);
            if (pValue != null) {
                pValue.release();
            }
        }
        // The grow/shrink behaviour of the PPT loader (PptFormat): by x/y, from x/y, to x/y and
        // zoomContents in its fields, as factors (the PPTX values are thousandths of a percent).
        ToggleNode pEffect = new ToggleNode(parentNode);
        pEffect.setScaleX((float)(byX / 100000.0));
        pEffect.setScaleY((float)(byY / 100000.0));
        pEffect.setScaleZ((float)(fromX / 100000.0));
        pEffect.setOriginX((float)(fromY / 100000.0));
        pEffect.setOriginY((float)(toX / 100000.0));
        pEffect.setOriginZ((float)(toY / 100000.0));
        pEffect.setEasing(zoomContents);
        return pEffect;
    }

    /**
     * Only filter="image" with a prLst beginning opacity: sets the amount; any other filter, a
     * missing prLst or another list leaves 0.0. "opacity: 0.5" gives 0.5, since the text is read
     * from its tenth character.
     */
    public static ScalarEffect readFilterEffect(com.valroro.datetime.Element pBehavior, AnimationEffect parentNode) {
        double opacity = 0.0;
        com.valroro.datetime.TextValue pFilterAttribute = pBehavior.findAttribute("filter");
        if (pFilterAttribute != null) {
            com.valroro.text.MutableString pFilter = pFilterAttribute.getValue(false);
            if (com.valroro.datetime.ArchiveCodec.equalsText(pFilter, "image")) {
                com.valroro.datetime.TextValue pPropertyListAttribute = pBehavior.findAttribute("prLst");
                if (pPropertyListAttribute != null) {
                    com.valroro.text.MutableString pPropertyList = pPropertyListAttribute.getValue(false);
                    //the value is read from after the "opacity:" prefix and the character that follows it
                    if (com.valroro.datetime.ArchiveCodec.equalsText(pPropertyList.head(8), "opacity:")) {
                        opacity = pPropertyList.substringFrom(9).toDouble();
                    }
                    if (pPropertyList != null) {
                        pPropertyList.release();
                    }
                }
            }
            if (pFilter != null) {
                pFilter.release();
            }
        }
        // The transparency behaviour of the PPT loader holds the opacity as its amount.
        ScalarEffect pEffect = new ScalarEffect(parentNode);
        pEffect.setAmount(opacity);
        return pEffect;
    }

    public static void readSlideShape(SlidePart slidePart, DiagramShape2 drawingObject, com.valroro.datetime.Element pElement, InheritedShapeProps shapeStyle, Bounds context) {
        //what the shared reader does not handle is read as a presentation shape
        if (!ShapeBuilder.applyTransform(drawingObject, pElement, context)) {
            readPresentationShape(slidePart, drawingObject, pElement, shapeStyle, context);
        }
    }

    /**
     * A slide shape without a transform of its own (a placeholder) takes the one of the matching
     * placeholder on its layout, else on its master, nearest first, as its text styles are
     * inherited (ParagraphStyles.applyInheritedStyle). A part without a parent has none to give.
     */
    public static void readPresentationShape(SlidePart slidePart, DiagramShape2 drawingObject, com.valroro.datetime.Element pElement, InheritedShapeProps shapeStyle, Bounds context) {
        // getParentPart gives a counted reference, released with unref at the end; the recursion
        // walks from slide to layout to master until a part holds the placeholder's shape or the
        // chain ends.
        SlidePart masterPart = slidePart.getParentPart();
        if (masterPart == null) {
            return;
        }
        com.valroro.datetime.Element shape = masterPart.findShapeFor(shapeStyle.getPlaceholder());
        if (shape == null) {
            // No matching shape on this parent, so the search moves one level up with the same
            // shape properties.
            readPresentationShape(masterPart, drawingObject, pElement, shapeStyle, context);
        } else {
            // The found shape's properties are layered over the caller's, and readSlideShape on
            // that shape may recurse again when it has no transform of its own.
            InheritedShapeProps newShapeProps = new InheritedShapeProps(shape, shapeStyle);
            readSlideShape(masterPart, drawingObject, shape, newShapeProps, context);
            newShapeProps.unref();
        }
        masterPart.unref();
    }

    /**
     * Ties a new layout of a master (createLayoutShape) to its layout part and reads the part into
     * it, as addSlideLayouts does for a layout read from the file.
     */
    public static void applyLayoutTemplate(LayoutAwareRecord layout, SlideMaster part) {
        // The layout's parent is its own container, the master, as addSlideLayouts sets it for
        // layouts read from the file.
        layout.parent = layout.container;
        configureLayoutSlide(layout, part);
    }

    /** Ties the master to its part: the part the master's layouts and shapes are read from. */
    public static void applyLayout(SlideContainer master, SlideLayout part) {
        master.customShape = part;
        // addSlideLayouts reads the master's document and relationships straight from the part.
        part.loadXmlDocument();
        // Relationships are loaded once; a part that already has them keeps them.
        if (part.relsPart == null)
            part.loadRels();
    }

    /**
     * The presentation's theme fonts: the latin typefaces of the major and minor fonts of the
     * theme's font scheme. A document without a theme part, or a theme without a face, keeps the
     * default "Calibri" for that font.
     */
    public static void applyPresentationVersion(SlideMaster2 presentation, PresentationDocument doc) {
        // Without a theme part the presentation's fonts are left untouched; the theme part is
        // released once ThemeFonts has been built from it.
        XmlDeclaration themePart = doc.getThemePart();
        if (themePart == null) {
            return;
        }
        ThemeFonts fonts = new ThemeFonts(themePart);
        themePart.release();
        fonts.loadFaces();
        // the faces belong to fonts and are freed with it
        if (!ArchiveCodec.isEmptyString(fonts.getMajorFace())) {
            presentation.setMajorFont(new MutableString(fonts.getMajorFace().toString()));
        }
        if (!ArchiveCodec.isEmptyString(fonts.getMinorFace())) {
            presentation.setMinorFont(new MutableString(fonts.getMinorFace().toString()));
        }
        fonts.release();
    }

    /**
     * Reads the master's own part into it once its layouts are read, as configureLayoutSlide reads
     * a layout: its background and its shape tree. The master's shapes are the ones the slides
     * show behind their own (their parent is the master).
     */
    public static void applyDocumentVersion(SlideContainer master) {
        // A master without a part, or whose part yields no document, is left unread.
        SlidePart part = master.customShape;
        if (part == null) {
            return;
        }
        part.loadXmlDocument();
        if (part.xmlDocument == null) {
            return;
        }
        applyInheritedBackground(master, part);
        NamedCellMap pSymbolTable = new NamedCellMap();
        convertShapeTree(master, part, pSymbolTable);
        pSymbolTable.release();
    }

    /**
     * Ties a layout slide to its part and reads it as bindTimingNode reads a slide: the master
     * shapes flag, the background and the shape tree.
     */
    public static void configureLayoutSlide(LayoutAwareRecord layoutSlide, SlideMaster part) {
        layoutSlide.customShape = part;
        applyShowMasterShapes(layoutSlide, part);
        applyInheritedBackground(layoutSlide, part);
        // The symbol table is local to this layout, so layout shapes are not in the table a slide
        // builds for its own animations.
        com.valroro.datetime.NamedCellMap pSymbolTable = new com.valroro.datetime.NamedCellMap();
        convertShapeTree(layoutSlide, part, pSymbolTable);
        pSymbolTable.release();
    }

    /**
     * Builds the shapes of the part's p:cSld/p:spTree as the node's children, through the part's
     * colour context; each shape is recorded in the symbol table by its id, where the animations
     * find their targets.
     */
    public static void convertShapeTree(Shape2 tnParent, SlidePart slidePart, com.valroro.datetime.NamedCellMap pSymbolTable) {
        // The colour context and bounds live only for this tree and are released after every child
        // is built.
        com.valroro.datetime.Element spTree = SlidePartShapes.shapeTree(slidePart);
        if (spTree != null) {
            ColorContext context = new ColorContext(slidePart);
            Bounds bounds = new Bounds();
            applyAllChildren(spTree, tnParent, tnParent.children.children, bounds, context, pSymbolTable);
            bounds.release();
            context.release();
        }
    }

    /** Reads the notes master part into the notes layout: its shape tree. */
    public static void processSlide(PlaceholderShape layout, NotesMasterEntry part) {
        com.valroro.datetime.NamedCellMap pSymbolTable = new com.valroro.datetime.NamedCellMap();
        convertShapeTree(layout, part, pSymbolTable);
        pSymbolTable.release();
    }

    /** Reads a slide's notes part into its notes: its shape tree. */
    public static void processNotes(ShapeFactoryBase notes, NotesSource part) {
        com.valroro.datetime.NamedCellMap pSymbolTable = new com.valroro.datetime.NamedCellMap();
        convertShapeTree(notes, part, pSymbolTable);
        pSymbolTable.release();
    }

    /**
     * Builds a layout record for each relationship of the master whose target contains
     * slideLayouts/, in relationship order. The master's document and relationships must already
     * be loaded, as applyLayout does.
     */
    public static void addSlideLayouts(SlideContainer container) {
        com.valroro.text.MutableString slideLayoutUri = new com.valroro.text.MutableString("slideLayouts/");
        SlideLayout clPtr = (SlideLayout) container.customShape;

        //find slide layout list
        com.valroro.datetime.Element pSlideLayoutIdList = clPtr.xmlDocument.getStandaloneAttrs().findChild(new com.valroro.text.MutableString("p:sldLayoutIdLst"), 0);
        com.valroro.text.NodeList pLayoutEntries = null;
        if (pSlideLayoutIdList != null) {
            pLayoutEntries = pSlideLayoutIdList.getChildren();
        }

        com.valroro.datetime.Element pSlideLayoutId = null;
        int iLayoutCount = com.valroro.datetime.ArchiveCodec.countItems((com.valroro.text.ArrayValue)clPtr.relsPart.relationships);
        LayoutRelation pLayoutRel;
        for ( int iSlide = 0; iSlide < iLayoutCount; iSlide++ ) {
            pLayoutRel = (LayoutRelation)com.valroro.datetime.ArchiveCodec.itemAt2(clPtr.relsPart.relationships, iSlide);
            // lastIndexOfString works as a contains test here: -1 means the target has no
            // slideLayouts/ segment, and the relationship is skipped.
            if (-1 != com.valroro.datetime.ArchiveCodec.lastIndexOfString(pLayoutRel.target, slideLayoutUri)) {
                //look up relation id in layout list
                com.valroro.text.MutableString pRId = pLayoutRel.id;
                pSlideLayoutId = null;
                int iLayoutId = 0;
                int iLayoutIdCount = com.valroro.datetime.ArchiveCodec.countItems((com.valroro.text.ArrayValue)pLayoutEntries);
                // The matching p:sldLayoutId is kept in pSlideLayoutId; when no entry carries this
                // r:id the loop leaves it null, and loadFromXml gets null.
                for ( iLayoutId = 0; iLayoutId < iLayoutIdCount; iLayoutId++ ) {
                    pSlideLayoutId = (com.valroro.datetime.Element)com.valroro.datetime.ArchiveCodec.itemAt2(pLayoutEntries, iLayoutId);
                    com.valroro.text.MutableString pAttId = pSlideLayoutId.getAttribute("r:id");

                    if (com.valroro.datetime.ArchiveCodec.isEqualValue(pRId, pAttId)) {
                        if (pAttId != null) {
                            pAttId.release();
                        }
                        break;
                    }
                    if (pAttId != null) {
                        pAttId.release();
                    }

                    pSlideLayoutId = null;
                }

                //resolve relative path to resolved path
                com.valroro.text.MutableString pThemePath = pLayoutRel.target;
                com.valroro.text.TextBuilder pMergeString = null;
                pMergeString = com.valroro.datetime.ArchiveCodec.makeKeyOrNull(pThemePath, false);
                com.valroro.datetime.ArchiveCodec.appendReplacement(pMergeString, new com.valroro.text.MutableString("../"), new com.valroro.text.MutableString("/ppt/"), true/*all occurrences*/);

                // The layout document is found by that name in the package that owns the master's
                // owner, and attached to a new layout part.
                com.valroro.datetime.XmlDeclaration pXmlThemeFormatDecl = clPtr.owner.owner.getPartByName(
                        pMergeString);

                SlideMaster pFormatPart = new SlideMaster(clPtr.owner);
                pFormatPart.partName = pMergeString;
                pFormatPart.xmlDocument = pXmlThemeFormatDecl;
                pFormatPart.loadFromXml(pSlideLayoutId);
                clPtr.addSlide(pFormatPart);
                //create the layout slide for the part
                LayoutAwareRecord pLayoutSlide = new LayoutAwareRecord(container.sheet);
                // enableUndo returns the previous setting, which is restored once the record is
                // configured, so the change lasts only while the layout is built.
                boolean bEnableUndo = pLayoutSlide.enableUndo(true);
                com.valroro.text.MutableString pLayoutName = getLayoutName(pFormatPart.xmlDocument);
                pLayoutSlide.setName(pLayoutName);
                // The layout's type attribute decides the type, with its name as the fallback.
                PlaceholderTypes.SlideLayoutType nLayoutType = resolveLayoutType(pFormatPart, pLayoutName);
                if (pLayoutName != null) {
                    pLayoutName.release();
                }
                pLayoutSlide.setLayoutMode(nLayoutType);
                pFormatPart.layout = (clPtr);
                pLayoutSlide.parent = (container);
                configureLayoutSlide(pLayoutSlide, pFormatPart);
                pLayoutSlide.enableUndo(bEnableUndo);
                container.addLayout(pLayoutSlide);
                // The local references to the record and the part are released after both have
                // been added.
                if (pLayoutSlide != null) {
                    pLayoutSlide.release();
                }
                if (pFormatPart != null) {
                    pFormatPart.release();
                }
            }
        }
    }

    /**
     * Only en-US and en-GB are recognised; any other tag gives _lc_invalid, which
     * formatDateLocalized turns into null text.
     */
    public static com.valroro.datetime.Constants.LanguageCode parseLanguageCode(com.valroro.text.MutableString languageName) {
        com.valroro.datetime.Constants.LanguageCode typeEval = com.valroro.datetime.Constants.LanguageCode._lc_invalid;
         if (com.valroro.datetime.ArchiveCodec.equalsText(languageName, "en-US")) {
             typeEval = com.valroro.datetime.Constants.LanguageCode._lc_us;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(languageName, "en-GB")) {
             typeEval = com.valroro.datetime.Constants.LanguageCode._lc_uk;
        }
       return typeEval;
    }

    public static SlideMaster2 readSlideFromRelation(com.valroro.datetime.RecordReader bqPtr,
                                                     com.valroro.datetime.CellValue bpValue,
                                                     SlideOptions bnyValue) {
        // Opens a password-protected presentation: load the compound document, check the password,
        // decrypt the package, then read it as a stream. bpValue receives a status code for a
        // missing or empty password and for a failed check.
        SlideMaster2 resultPres = null;
        com.valroro.datetime.SurfaceCache ndPtr = null;
        com.valroro.text.BytesValue bufferValue = null;
        try {
            do {
                // Null options and an empty password both set error code 32768. bpValue must
                // therefore be non-null on these paths.
                if (bnyValue != null) {
                    if (com.valroro.datetime.ArchiveCodec.isNullOrEmpty(bnyValue.getPassword())) {
                        bpValue.setStatus(32768);
                        break;
                    }

                    com.valroro.text.MutableString filePath = bnyValue.getPassword();
                    ndPtr = com.valroro.datetime.CompoundDocumentCodec.loadDocument(bqPtr, bpValue);
                    if (ndPtr == null) {
                        break;
                    }
                    // The password is checked against the document before decryption is
                    // attempted; a false result sets error code 32770.
                    boolean isVerified = ShapeBuilder.applyImageFill(
                            ndPtr, filePath);
                    if (!isVerified) {
                        bpValue.setStatus(32770);
                        break;
                    }
                    bufferValue = OfficeCrypt.decryptPackage(
                            ndPtr, filePath);
                    if (bufferValue == null) {
                        break;
                    }

                    //load the decrypted package
                    resultPres = readSlideFromStream(bufferValue, bpValue, bnyValue);
                    if (resultPres == null) {
                        break;
                    }
                    // A value of the compound document is kept in styles.cache; this method's own
                    // reference is released below.
                    resultPres.styles.cache = (ndPtr != null) ? (com.valroro.datetime.SurfaceCache)(ndPtr.toValue()) : null;
                } else {
                    bpValue.setStatus(32768);
                    break;
                }

            } while (false);
        } catch (Exception main) {
            return resultPres;
        }

        if (bufferValue != null) {
            try {
                bufferValue.release();
            } catch (Exception lv3) {
                return resultPres;
            }
        }

        if (ndPtr != null) {
            try {
                ndPtr.release();
            } catch (Exception lv3) {

            }
        }
        return resultPres;
    }

    /* Reads slide flags, backgrounds and animation timing from presentation XML. */
    /** Applies the slide's {@code showMasterSp} flag: master shapes are hidden when it is false. */
    public static void applyShowMasterShapes(Shape2 w, SlidePart t) {
        // Without the attribute the hidden state is left as it was.
        if (t.xmlDocument != null) {
            com.valroro.text.MutableString attr = t.xmlDocument.standaloneAttrs.getAttributeValue("showMasterSp");
            if (attr != null) {
                boolean truthy = AttributeUtil.isTruthyValue(attr);
                w.setHidden(!truthy);

                if (attr != null) {
                    attr.release();
                }
            }
        }
    }

    /** Returns the target of the first animation behaviour found under the element. */
    public static BaseValue buildAnimationNode(AnimationBase a, Element e, NamedCellMap n) {
        // Tries the behaviour kinds in a fixed order: p:anim, p:animClr, p:animMotion,
        // p:animEffect, p:animRot, p:animScale, then nested p:par and p:seq, which recurse through
        // their time node lists. The first non-null target wins, so an element with several
        // behaviours reports the one earliest in this order.
        BaseValue anim = buildAnimNode(a, e, n);
        if (anim == null) {
            anim = buildAnimColor(a, e, n);
        }

        if (anim == null) {
            anim = buildAnimMotion(a, e, n);
        }

        if (anim == null) {
            anim = buildAnimEffect(a, e, n);
        }

        if (anim == null) {
            anim = buildAnimRotate(a, e, n);
        }

        if (anim == null) {
            anim = buildAnimScale(a, e, n);
        }

        if (anim == null) {
            anim = buildParallelAnim(a, e, n);
        }

        if (anim == null) {
            anim = buildSequenceAnim(a, e, n);
        }

        return anim;
    }

    /** Maps a {@code nodeType} value to its {@link PresentationTypes.AnimationStartType}. */
    public static PresentationTypes.AnimationStartType parseFieldProperty(MutableString text) {
        // clickEffect and clickPar give on-click, withEffect and withGroup give with-previous,
        // afterEffect and afterGroup give after-previous; mainSeq, interactiveSeq, tmRoot, null
        // and unknown texts keep on-click.
        PresentationTypes.AnimationStartType d = PresentationTypes.AnimationStartType.AST_OnClick;
        if (text == null) {
            return d;
        }

        if (ArchiveCodec.equalsText(text, "clickEffect")) {
            d = PresentationTypes.AnimationStartType.AST_OnClick;
            return d;
        }

        if (ArchiveCodec.equalsText(text, "withEffect")) {
            d = PresentationTypes.AnimationStartType.AST_WithPrevious;
            return d;
        }

        if (ArchiveCodec.equalsText(text, "afterEffect")) {
            d = PresentationTypes.AnimationStartType.AST_AfterPrevious;
            return d;
        }

        if (ArchiveCodec.equalsText(text, "mainSeq")) {
            return d;
        }

        if (ArchiveCodec.equalsText(text, "interactiveSeq")) {
            return d;
        }

        if (ArchiveCodec.equalsText(text, "clickPar")) {
            d = PresentationTypes.AnimationStartType.AST_OnClick;
            return d;
        }

        if (ArchiveCodec.equalsText(text, "withGroup")) {
            d = PresentationTypes.AnimationStartType.AST_WithPrevious;
            return d;
        }

        if (ArchiveCodec.equalsText(text, "afterGroup")) {
            d = PresentationTypes.AnimationStartType.AST_AfterPrevious;
            return d;
        }

        if (ArchiveCodec.equalsText(text, "tmRoot")) {
            return d;
        }

        return d;
    }

    /** Parses the {@code <p:rgb>} or {@code <p:hsl>} child of the element into a colour value. */
    public static OpaqueColorPair parseColor(Element color, AnimationEffect anim) {
        // p:rgb is preferred over p:hsl; with neither the result is null, which buildTimeRange
        // replaces with a plain pair. All three attributes are expected on the chosen element.
        OpaqueColorPair parsedColor = null;
        Element node = color.getChild("p:rgb", 0);
        if (node != null) {
            MutableString r = node.findAttribute("r").getValue(false);
            MutableString g = node.findAttribute("g").getValue(false);
            MutableString b = node.findAttribute("b").getValue(false);
            int red = r.toInt();
            int green = g.toInt();
            int blue = b.toInt();
            TripleColor rgb = new TripleColor(anim);
            rgb.setRed(red);
            rgb.setGreen(green);
            rgb.setBlue(blue);
            if (r != null) {
                r.release();
            }
            if (g != null) {
                g.release();
            }
            if (b != null) {
                b.release();
            }
            parsedColor = rgb;
        } else {
            node = color.getChild("p:hsl", 0);
            if (node != null) {
                MutableString h = node.findAttribute("h").getValue(false);
                MutableString l = node.findAttribute("l").getValue(false);
                MutableString s = node.findAttribute("s").getValue(false);
                int hue = h.toInt();
                int light = l.toInt();
                int sat = s.toInt();
                // The HSL values go through setColumns, setSpacing and setRows, in the order hue,
                // lightness, saturation, as read without scaling.
                Extents hsl = new Extents(anim);
                hsl.setColumns(hue);
                hsl.setSpacing(light);
                hsl.setRows(sat);
                if (h != null) {
                    h.release();
                }
                if (l != null) {
                    l.release();
                }
                if (s != null) {
                    s.release();
                }
                parsedColor = hsl;
            }
        }

        return parsedColor;
    }

    /** Applies the timing of the {@code <p:subTnLst>} child, if any. */
    public static void applySubTimeNodes(Element e, Shape2 w, NamedCellMap n) {
        Element child = e.getChild("p:subTnLst", 0);
        if (child != null) {
            applyTiming(child, w, n);
        }
    }

    /**
     * Applies a p:bg to the shape: a solid background (p:bgPr/a:solidFill, or the colour of a
     * p:bgRef) becomes a solid fill of that colour, p:bgPr/a:noFill an empty fill; colours resolve
     * through the part's theme and colour map. Other background fills leave the shape as it is.
     */
    public static void applyBackground(SlidePart part, Shape2 shape, Element bg) {
        Element bgPr = bg.getChild("p:bgPr", 0);
        Element fill = bgPr != null ? bgPr.getChild("a:solidFill", 0) : bg.getChild("p:bgRef", 0);
        if (fill != null) {
            ColorContext context = new ColorContext(part);
            com.valroro.text.ByteBuf color = new com.valroro.text.ByteBuf(-256);
            if (applyBlipFill(context.getLayoutRoot(), fill, null, context.getColorMap(), color, context)) {
                // As FilledShape.setFillColor: the colour is RGBA, its lowest byte the opacity.
                Fill style = shape.resetStyle();
                style.setColor(color.getValue());
                style.setType(TextEnums.FillKind._ft_solid);
                // The opacity comes from the lowest byte: a colour whose low byte is 0x80 gives
                // 128 / 255, about 0.502.
                style.setOpacity((color.getValue() & 255) / 255.0);
            }
            context.release();
        } else if (bgPr != null && bgPr.getChild("a:noFill", 0) != null) {
            shape.resetStyle().setType(TextEnums.FillKind._ft_empty);
        }
    }

    /** Applies the slide's background, falling back to the layout, then the master. */
    public static void applyInheritedBackground(Shape2 shape, SlidePart pending) {
        // The first p:bg found wins. A slide looks at itself, then its layout, then the layout's
        // master; a layout part, SlideMaster here, looks at itself and then its master. Other
        // parts use only their own p:bg, and a part without p:cSld is left as it is.
        SlideMaster background = null;
        BaseValue held = null;
        Element csld = pending.xmlDocument.standaloneAttrs.getChild(new MutableString("p:cSld"), 0);
        if (csld != null) {
            Element bg = csld.getChild(new MutableString("p:bg"), 0);
            if (bg != null) {
                applyBackground(pending, shape, bg);
            } else {
                if (pending instanceof Slide) {
                    Slide slide = (Slide) pending;
                    background = slide.getLayout();
                    held = background;
                } else if (pending instanceof SlideMaster) {
                    if (pending != null) {
                        // The part is retained so the shared release at the end handles it like
                        // the layout reference getLayout returns.
                        held = pending.retain();
                    }
                    background = (SlideMaster) held;
                    held = background;
                }

                if (held != null) {
                    // For a layout part this reads its own p:cSld again, which has no p:bg, and so
                    // falls through to its master.
                    csld = background.xmlDocument.standaloneAttrs.getChild(new MutableString("p:cSld"), 0);
                    if (csld != null) {
                        bg = csld.getChild(new MutableString("p:bg"), 0);
                        if (bg != null) {
                            applyBackground(background, shape, bg);
                        } else {
                            SlideLayout layout = background.getParentLayout();
                            if (layout != null) {
                                csld = layout.xmlDocument.standaloneAttrs.getChild(new MutableString("p:cSld"), 0);
                                if (csld != null) {
                                    bg = csld.getChild(new MutableString("p:bg"), 0);
                                    if (bg != null) {
                                        applyBackground(layout, shape, bg);
                                    }
                                }

                                if (layout != null) {
                                    layout.release();
                                }
                            }
                        }
                    }

                    if (held != null) {
                        background.release();
                    }
                }
            }
        }
    }

    /** Returns the target of a {@code <p:anim>} child, if any. */
    public static BaseValue buildAnimNode(AnimationBase a, Element e, NamedCellMap n) {
        BaseValue node = null;
        Element child = e.getChild("p:anim", 0);
        if (child != null) {
            node = buildTargetAnim(a, child, n);
        }

        return node;
    }

    public static PresentationTypes.PresetClass parsePresetClass(MutableString text) {
        // An unknown or missing class text gives APC_Entrance.
        PresentationTypes.PresetClass p = PresentationTypes.PresetClass.APC_Entrance;
        if (ArchiveCodec.equalsText(text, "entr")) {
            p = PresentationTypes.PresetClass.APC_Entrance;
        } else if (ArchiveCodec.equalsText(text, "emph")) {
            p = PresentationTypes.PresetClass.APC_Emphasis;
        } else if (ArchiveCodec.equalsText(text, "exit")) {
            p = PresentationTypes.PresetClass.APC_Exit;
        } else if (ArchiveCodec.equalsText(text, "path")) {
            p = PresentationTypes.PresetClass.APC_MotionPath;
        } else if (ArchiveCodec.equalsText(text, "mediacall")) {
            p = PresentationTypes.PresetClass.APC_MediaCall;
        } else if (ArchiveCodec.equalsText(text, "verb")) {
            p = PresentationTypes.PresetClass.APC_Verb;
        }

        return p;
    }

    /** Applies every {@code <p:par>} child as a time node. */
    public static void applyParallelGroup(Element e, Shape2 w, NamedCellMap n) {
        NodeList data = ArchiveCodec.newList();
        e.extractChildren("p:par", data);
        int size = ArchiveCodec.countItems((ArrayValue) data);

        for (int i = 0; i < size; ++i) {
            Element child = (Element) ArchiveCodec.itemAt2(data, i);
            applyTimeNode(child, w, n);
        }

        ArchiveCodec.isEmptyElements(data);
        if (data != null) {
            data.release();
        }
    }

    /**
     * Returns the longest duration plus delay among the children's behaviours, or -1 when one of them
     * is indefinite.
     */
    public static int computeDuration(Element e) {
        CellHolder dur = null;
        MutableString s = null;
        NodeList data = e.getChildren();
        int size = ArchiveCodec.countItems((ArrayValue) data);
        int t = 0;
        int finite = 0;

        // Only children with p:cBhvr contribute. Example: dur 500 with delay 250, and a second
        // child with dur 1000, give max(750, 1000) = 1000; a child whose dur is indefinite returns
        // -1 at once.
        for (int i = 0; i < size; ++i) {
            Element child = (Element) ArchiveCodec.itemAt2(data, i);
            Element tn = child.getChild("p:cBhvr", 0);
            if (tn != null) {
                Element element;
                MutableString attrName;
                dur = new CellHolder();
                element = tn.getChild("p:cTn", 0);
                if (element != null) {
                    // The same holder reads dur and then delay, each detached before the next
                    // read.
                    attrName = ArchiveCodec.wrapString("dur", false, XmlTypes.TriState._invalid_bool);
                    element.readAttribute(attrName == null ? null : attrName.toString(), dur);
                    if (attrName != null) {
                        attrName.release();
                    }

                    s = dur.detachAsText();
                    if (s != null) {
                        if (ArchiveCodec.equalsText(s, "indefinite")) {
                            t = -1;
                            if (s != null) {
                                s.release();
                            }

                            if (dur != null) {
                                dur.release();
                                dur = null;
                            }

                            return t;
                        }

                        finite = AttributeUtil.toIntValue(s);
                        if (s != null) {
                            s.release();
                        }
                    }

                    element = element.getChild("p:stCondLst", 0);
                    if (element != null) {
                        element = element.getChild("p:cond", 0);
                        if (element != null) {
                            attrName = ArchiveCodec.wrapString("delay", false, XmlTypes.TriState._invalid_bool);
                            element.readAttribute(attrName == null ? null : attrName.toString(), dur);
                            if (attrName != null) {
                                attrName.release();
                            }

                            s = dur.detachAsText();
                            if (s != null) {
                                finite += AttributeUtil.toIntValue(s);
                                if (s != null) {
                                    s.release();
                                }
                            }
                        }
                    }
                }

                if (dur != null) {
                    dur.release();
                    dur = null;
                }
            }

            // finite is not reset between children, so a child without a behaviour repeats the
            // previous total, which cannot raise the maximum.
            t = MathUtil.max(t, finite);
        }

        return t;
    }

    /**
     * Target of a p:animClr child, or null without one.
     */
    public static BaseValue buildAnimColor(AnimationBase a, Element e, NamedCellMap n) {
        Element node = e.getChild("p:animClr", 0);
        return node != null ? buildTargetAnim(a, node, n) : null;
    }

    /** Applies every {@code <p:seq>} child as a time node. */
    public static void applySequenceGroup(Element e, Shape2 w, NamedCellMap n) {
        NodeList data = ArchiveCodec.newList();
        e.extractChildren("p:seq", data);
        int size = ArchiveCodec.countItems((ArrayValue) data);

        for (int i = 0; i < size; ++i) {
            Element child = (Element) ArchiveCodec.itemAt2(data, i);
            applyTimeNode(child, w, n);
        }

        ArchiveCodec.isEmptyElements(data);
        if (data != null) {
            data.release();
        }
    }

    /**
     * Target of a p:animMotion child, or null without one.
     */
    public static BaseValue buildAnimMotion(AnimationBase a, Element e, NamedCellMap n) {
        Element node = e.getChild("p:animMotion", 0);
        return node != null ? buildTargetAnim(a, node, n) : null;
    }

    /**
     * Adds the effect built from the {@code <p:cTn>} child; without one, walks its child and sub time node
     * lists instead.
     */
    public static void applyTimeNode(Element e, Shape2 w, NamedCellMap n) {
        Element node = e.getChild("p:cTn", 0);
        if (node != null) {
            AnimationEffect a = buildEffectNode(node, w, n);
            // A time node that yields an effect stops here; only a node that yields none is
            // descended into, through its child list and then its sub list.
            if (a != null) {
                w.getTimeline().addEffect(a);
            } else {
                applyChildTimeNodes(node, w, n);
                applySubTimeNodes(node, w, n);
            }
        }
    }

    public static BaseValue buildAnimEffect(AnimationBase a, Element e, NamedCellMap n) {
        Element node = e.getChild("p:animEffect", 0);
        return node != null ? buildTargetAnim(a, node, n) : null;
    }

    /**
     * Builds the effect described by a {@code <p:cTn>} element; returns null when it has no target or no
     * preset class.
     */
    public static AnimationEffect buildEffectNode(Element e, Shape2 w, NamedCellMap n) {
        AnimationEffect x = null;
        PresentationTypes.PresetClass k = PresentationTypes.PresetClass.APC_Entrance;
        PresentationTypes.AnimationEffect a = PresentationTypes.AnimationEffect.AE_Appear;
        PresentationTypes.AnimationStartType d = PresentationTypes.AnimationStartType.AST_OnClick;
        PresentationTypes.DirectionRef ref = new PresentationTypes.DirectionRef(PresentationTypes.EntryDirection.AED_None);
        AnimationEffect anim = new AnimationEffect();
        AnimationBase b = new AnimationBase(anim);
        // The target is searched first with a scratch AnimationBase b, which records any text
        // range on the target; without a target nothing else is read and null is returned.
        BaseValue target = buildTextBody(b, e, n);
        if (anim != null) {
            anim.release();
        }

        if (target != null) {
            TextValue r = e.findAttribute("presetClass");
            if (r != null) {
                MutableString s = r.getValue(false);
                k = parsePresetClass(s);
                if (s != null) {
                    s.release();
                }

                s = null;
                // presetID is read whenever presetClass is present, so the two are expected
                // together.
                r = e.findAttribute("presetID");
                s = r.getValue(false);
                int k0 = s.toInt();
                if (s != null) {
                    s.release();
                }

                s = null;
                // resolveEffect writes the default direction into ref, then applyPresetDirection
                // may replace it from presetSubtype, before the behaviour is built with that
                // direction.
                a = resolveEffect(k0, k, ref);
                applyPresetDirection(e, a, k, ref);
                Element node = e.getChild("p:childTnLst", 0);
                // The behaviour is read from this time node's p:childTnLst, and the node's part
                // supplies the colour context for colour behaviours.
                x = createAnimationBehavior(w.customShape, node, k, a, ref.getDirection());
                x.setDirection(ref.getDirection());
                Element child = e.getChild("p:stCondLst", 0);
                if (child != null) {
                    child = child.getChild("p:cond", 0);
                    if (child != null) {
                        r = child.findAttribute("delay");
                        if (r != null) {
                            s = r.getValue(false);
                            int t = AttributeUtil.toIntValue(s);
                            x.setDelay(t);
                            if (s != null) {
                                s.release();
                            }
                        }
                    }
                }

                r = e.findAttribute("nodeType");
                if (r != null) {
                    s = r.getValue(false);
                    d = parseFieldProperty(s);
                    if (s != null) {
                        s.release();
                    }
                }

                // A text range found on the target is moved onto the effect's behaviour, as a
                // paragraph or a character range, creating a plain behaviour when the effect has
                // none.
                if (b.hasTextRange()) {
                    AnimationBase inner = x.getBehavior();
                    if (inner == null) {
                        inner = new AnimationBase(x);
                        x.addBehavior(inner);
                    }

                    int st = b.getRangeStart();
                    int ed = b.getRangeEnd();
                    if (b.isParagraphRange()) {
                        inner.setParagraphRange(st, ed);
                    } else {
                        inner.setCharacterRange(st, ed);
                    }
                }

                child = e.getChild("p:iterate", 0);
                if (child != null) {
                    // The iteration type starts as element; el keeps element and lt gives letter.
                    PresentationTypes.AnimationIterateType t = PresentationTypes.AnimationIterateType.AIT_Element;
                    r = child.findAttribute("type");
                    s = r.getValue(false);
                    if (ArchiveCodec.equalsText(s, "el")) {
                        t = PresentationTypes.AnimationIterateType.AIT_Element;
                    } else if (ArchiveCodec.equalsText(s, "lt")) {
                        t = PresentationTypes.AnimationIterateType.AIT_Letter;
                    } else if (ArchiveCodec.equalsText(s, "wd")) {
                        t = PresentationTypes.AnimationIterateType.AIT_Letter;
                    }

                    if (s != null) {
                        s.release();
                    }

                    boolean reverse = child.getBooleanAttribute("backwards", false);
                    int i;
                    double f = 0.0;
                    boolean m = true;
                    // p:tmAbs gives an absolute interval in i, with indefinite stored as -1 and m
                    // true; otherwise p:tmPct gives a fraction in f, with m false and i 0.
                    node = child.getChild("p:tmAbs", 0);
                    if (node != null) {
                        r = node.findAttribute("val");
                        s = r.getValue(false);
                        if (ArchiveCodec.equalsText(s, "indefinite")) {
                            i = -1;
                        } else {
                            i = AttributeUtil.toIntValue(s);
                        }

                        if (s != null) {
                            s.release();
                        }
                    } else {
                        m = false;
                        i = 0;
                        node = child.getChild("p:tmPct", 0);
                        r = node.findAttribute("val");
                        s = r.getValue(false);
                        f = AttributeUtil.toFraction(s);
                        if (s != null) {
                            s.release();
                        }

                        s = null;
                    }

                    IterationSpec spec = new IterationSpec(reverse, m, i, f, t);
                    x.setContent(spec);
                    if (spec != null) {
                        spec.release();
                    }
                }

                // Class, trigger, effect id and target are set last, and only for a node with both
                // a target and a preset class.
                x.setPresetClass(k);
                x.setTrigger(d);
                x.setPresetId(a);
                x.setTarget((EngineObject) target);
            }
        }

        if (b != null) {
            b.release();
        }

        return x;
    }

    public static BaseValue buildAnimRotate(AnimationBase a, Element e, NamedCellMap n) {
        Element node = e.getChild("p:animRot", 0);
        return node != null ? buildTargetAnim(a, node, n) : null;
    }

    public static BaseValue buildAnimScale(AnimationBase a, Element e, NamedCellMap n) {
        Element node = e.getChild("p:animScale", 0);
        return node != null ? buildTargetAnim(a, node, n) : null;
    }

    /**
     * Searches the p:par children in order and returns the first target found through their p:cTn,
     * or null.
     */
    public static BaseValue buildParallelAnim(AnimationBase a, Element e, NamedCellMap n) {
        BaseValue result = null;
        NodeList data = ArchiveCodec.newList();
        e.extractChildren("p:par", data);
        int size = ArchiveCodec.countItems((ArrayValue) data);

        for (int i = 0; i < size; ++i) {
            Element child = (Element) ArchiveCodec.itemAt2(data, i);
            result = readSubTimeNodeList(a, child, n);

            if (result != null) {
                break;
            }
        }

        ArchiveCodec.isEmptyElements(data);
        if (data != null) {
            data.release();
        }

        return result;
    }

    /**
     * Searches the p:seq children in order and returns the first target found through their p:cTn,
     * or null.
     */
    public static BaseValue buildSequenceAnim(AnimationBase a, Element e, NamedCellMap n) {
        BaseValue result = null;
        NodeList data = ArchiveCodec.newList();
        e.extractChildren("p:seq", data);
        int size = ArchiveCodec.countItems((ArrayValue) data);

        for (int i = 0; i < size; ++i) {
            Element child = (Element) ArchiveCodec.itemAt2(data, i);
            result = readSubTimeNodeList(a, child, n);

            if (result != null) {
                break;
            }
        }

        ArchiveCodec.isEmptyElements(data);
        if (data != null) {
            data.release();
        }

        return result;
    }

    /**
     * Resolves the shape named by {@code <p:cBhvr>/<p:tgtEl>/<p:spTgt>} and records any paragraph or
     * character range of its text on the behaviour.
     */
    public static BaseValue buildTargetAnim(AnimationBase a, Element e, NamedCellMap n) {
        Element child;
        int k;
        BaseValue result = null;

        Element node = e.getChild("p:cBhvr", 0);
        if (node != null) {
            child = node.getChild("p:tgtEl", 0);
            if (child != null) {
                node = child.getChild("p:spTgt", 0);
                if (node != null) {
                    CellHolder dur = null;
                    MutableString spid = null;
                    MutableString attrName;

                    dur = new CellHolder();
                    attrName = ArchiveCodec.wrapString("spid", false, XmlTypes.TriState._invalid_bool);
                    node.readAttribute(attrName == null ? null : attrName.toString(), dur);
                    if (attrName != null) {
                        attrName.release();
                    }

                    spid = dur.detachAsText();
                    if (spid != null) {
                        // spid is looked up by name in the symbol table convertShapeTree filled
                        // with the slide's shapes; an id not there gives null, and no range is
                        // recorded.
                        result = n.getByName(spid);
                        if (spid != null) {
                            spid.release();
                        }

                        spid = null;
                        if (result != null) {
                            child = node.getChild("p:txEl", 0);
                            if (child != null) {
                                // p:pRg sets a paragraph range; otherwise p:charRg sets a
                                // character range, each from its st and end attributes.
                                node = child.getChild("p:pRg", 0);
                                if (node != null) {
                                    k = AttributeUtil.getIntAttributeDefault(node, "st");
                                    int endPara = AttributeUtil.getIntAttributeDefault(node, "end");
                                    a.setParagraphRange(k, endPara);
                                } else {
                                    node = child.getChild("p:charRg", 0);
                                    k = AttributeUtil.getIntAttributeDefault(node, "st");
                                    int endChar = AttributeUtil.getIntAttributeDefault(node, "end");
                                    a.setCharacterRange(k, endChar);
                                }

                                child = null;
                            }
                        }
                    }

                    if (dur != null) {
                        dur.release();
                        dur = null;
                    }

                    node = null;
                }
            }

            node = null;
        }

        return result;
    }
}
