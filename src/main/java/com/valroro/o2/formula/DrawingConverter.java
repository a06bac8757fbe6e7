/*
 * Static helpers that turn editor model values (section breaks, alignments, shape kinds, list
 * formats, tab stops, character properties, comments and tracked changes) into WordprocessingML
 * elements. Most of them keep two trees in step: the paragraph's model children (runs, revision
 * groups, markers) and the matching XML element children, inserting or removing at paired indices.
 * Lengths given in inches are turned into twips by multiplying by 1440, rounding half away from
 * zero and narrowing to short. Temporary MutableString values are released once they have been
 * written into attributes. The revision helpers move runs out of a paragraph into w:del or w:ins
 * wrappers and collect the moved nodes in a list.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.datetime.PathPattern;

/**
 * Declares no fields and every method is static, so each call works only on the editor, paragraphs
 * and elements passed in.
 */
public class DrawingConverter extends BaseValue {

	/**
	 * Any break type without its own case, including any value added to the enum later, falls to
	 * "continuous"; a null argument makes the enum switch throw NullPointerException.
	 */
	public static MutableString sectionTypeValue(final TextEnums.BreakType breakType) {
		switch (breakType) {
		case _sbt_new_column:
			return new MutableString("nextColumn");
		case _sbt_new_page:
			return new MutableString("nextPage");
		case _sbt_even_page:
			return new MutableString("evenPage");
		case _sbt_odd_page:
			return new MutableString("oddPage");
		default:
			return new MutableString("continuous");
		}
	}

	/**
	 * Returns null for left alignment and for any value without a case, so callers such as
	 * copyAlignedContent can pass a null value on; justified maps to "both", not "justify".
	 */
	public static MutableString alignmentValue(final TextEnums.ParagraphAlignmentType alignment) {
		MutableString val = null;
		switch (alignment) {
		case _ta_center:
			val = new MutableString("center");
			break;
		case _ta_right:
			val = new MutableString("right");
			break;
		case _ta_justified:
			val = new MutableString("both");
		}
		return val;
	}

	/**
	 * Adds a w:pict under container, writes the VML shape type definition matching shapeKind, then
	 * always appends the VML shape itself. The fill argument is the id handed to the type writer,
	 * and addShapeToRun supplies it from the editor's shape type id. Kinds without a case write no
	 * type definition but still get the shape. The four coordinates are expected already in twips.
	 */
	public static Element createShapePict(final Element container, final TextEnums.ShapeKind shapeKind,
			final MutableString fill, final MutableString stroke, final boolean behindText, final short left,
			final short top, final short right, final short bottom) {
		Element pict = container.addChild("w:pict", false);
		switch (shapeKind) {
		case st_right_arrow:
			DrawingXmlUtil.writeShapeType(pict, fill);
			break;
		case st_up_arrow:
			DrawingXmlUtil.writeShapeTypeRect(pict, fill);
			break;
		case st_lr_arrow:
			DrawingXmlUtil.writeShapeTypeAlt(pict, fill);
			break;
		case st_curved_left_arrow:
			DrawingXmlUtil.addShapeTypeDefinition(pict, fill);
			break;
		case st_curved_right_arrow:
			DrawingXmlUtil.writeRoundedShapeType(pict, fill);
			break;
		case st_chevron:
			DrawingXmlUtil.writeTriangleShapeType(pict, fill);
			break;
		case st_block_arrow_left:
			DrawingXmlUtil.writeCornerShapeType2(pict, fill);
			break;
		case st_right_chiseled_arrow:
			DrawingXmlUtil.writeArcShapeType2(pict, fill);
			break;
		case st_block_arrow_up:
			DrawingXmlUtil.writeBevelShapeType2(pict, fill);
			break;
		case st_callout_elipse:
			DrawingXmlUtil.writeRoundRectShapeType(pict, fill);
			break;
		case st_lightning:
			DrawingXmlUtil.writeStarShapeType(pict, fill);
			break;
		case st_sun:
			DrawingXmlUtil.setStar8Type(pict, fill);
			break;
		case st_donut:
			DrawingXmlUtil.setDonutType(pict, fill);
			break;
		case st_parallelogram:
			DrawingXmlUtil.setTrapezoidType(pict, fill);
			break;
		case st_plus:
			DrawingXmlUtil.setFrameType(pict, fill);
			break;
		case st_left_arrow:
			DrawingXmlUtil.setCornerType(pict, fill);
			break;
		case st_down_arrow:
			DrawingXmlUtil.setSnipType(pict, fill);
			break;
		case st_up_down_arrow:
			DrawingXmlUtil.setOctagonType(pict, fill);
			break;
		case st_bent_arrow:
			DrawingXmlUtil.setScrollType(pict, fill);
			break;
		case st_striped_right_arrow:
			DrawingXmlUtil.writeShapeTypeSpt93(pict, fill);
			break;
		case st_u_turn_arrow:
			DrawingXmlUtil.writeShapeTypeSpt101(pict, fill);
			break;
		case st_flow_chart_decision:
			DrawingXmlUtil.writeShapeTypeSpt110(pict, fill);
			break;
		case st_flow_chart_predefined_process:
			DrawingXmlUtil.writeShapeTypeSpt112(pict, fill);
			break;
		case st_flow_chart_document:
			DrawingXmlUtil.writeShapeTypeSpt114(pict, fill);
			break;
		case st_flow_chart_multidocument:
			DrawingXmlUtil.writeShapeTypeSpt115(pict, fill);
			break;
		case st_flow_chart_preparation:
			DrawingXmlUtil.writeShapeTypeSpt117(pict, fill);
			break;
		case st_flow_chart_manual_input:
			DrawingXmlUtil.writeTrapezoidShapeType(pict, fill);
			break;
		case st_flow_chart_punched_tape:
			DrawingXmlUtil.writeDocumentShapeType(pict, fill);
			break;
		case st_flow_chart_magnetic_disk:
			DrawingXmlUtil.writeCanShapeType(pict, fill);
			break;
		case st_flow_chart_display:
			DrawingXmlUtil.writeBevelShapeType(pict, fill);
			break;
		case st_flow_chart_delay:
			DrawingXmlUtil.writeFrameShapeType(pict, fill);
			break;
		case st_flow_chart_input_output:
			DrawingXmlUtil.writeParallelogramShapeType(pict, fill);
			break;
		case st_flow_chart_punched_card:
			DrawingXmlUtil.writeCornerShapeType(pict, fill);
			break;
		case st_flow_chart_online_storage:
			DrawingXmlUtil.writeScrollShapeType(pict, fill);
			break;
		case st_flow_chart_magnetic_tape:
			DrawingXmlUtil.writeArcShapeType(pict, fill);
			break;
		case st_flow_chart_process:
			DrawingXmlUtil.writeRectangleShapeType(pict, fill);
			break;
		case st_flow_chart_offpage_connector:
			DrawingXmlUtil.writePentagonShapeType(pict, fill);
			break;
		case st_picture_frame:
			ShapeWriter.addPictureFrame(pict, fill);
			break;
		default:
			break;
		}
		// Runs for every kind, including the default case, so the returned pict always holds a
		// shape even when no type definition precedes it.
		DrawingXmlUtil.addVmlShape(pict, stroke, fill, behindText, left, top, right, bottom);
		return pict;
	}

	/**
	 * Marks the run as holding a drawing before building it, takes a fresh shape type id and shape
	 * id from the editor, builds the pict inside the run's own element and releases both ids once
	 * createShapePict has written them into attributes.
	 */
	public static Element addShapeToRun(final DocumentEditor documentEditor, final Run run,
			final TextEnums.ShapeKind shapeKind, final boolean behindText, final short left, final short top,
			final short right, final short bottom) {
		run.getProperties().setHasDrawing(true);
		final MutableString fill = documentEditor.getShapeTypeId();
		final MutableString stroke = documentEditor.getShapeId();
		final Element shape = createShapePict(run.element, shapeKind, fill, stroke, behindText, left, top, right, bottom);
		if (fill != null) {
			fill.release();
		}
		if (stroke != null) {
			stroke.release();
		}
		return shape;
	}

	/**
	 * Allocates the next abstract id and num id from the numbering document and registers a new
	 * NumberingLevel there. It writes a w:abstractNum holding nsid, multiLevelType, tmpl and one
	 * w:lvl per list level, then a w:num that points at it. The NumberingDefinition is recorded
	 * only after all XML is built, and the level is returned for the caller to reference.
	 */
	public static NumberingLevel createNumbering(final DocumentEditor documentEditor, final ListFormat listFormat) {
		final Document document = documentEditor.getNumbering();
		final int abstractNumId = document.nextAbstractId();
		final int numId = document.nextNumId();
		final NumberingLevel numberingLevel = new NumberingLevel(document);
		final MutableString abstractNumIdValue = ArchiveCodec.fromRange(abstractNumId, 0);
		final MutableString numIdValue = ArchiveCodec.fromRange(numId, 0);
		numberingLevel.setStartValue(abstractNumIdValue);
		numberingLevel.setFormat(numIdValue);
		document.setNumbering(numberingLevel);
		final NumberingDefinition numberingDefinition = new NumberingDefinition();
		numberingDefinition.setAbstractNumId(abstractNumIdValue);
		// 0x80000000 is an int literal equal to Integer.MIN_VALUE, so the sum sets the top bit of
		// the id: abstract id 3 gives the bits 0x80000003, which are then passed with the %08x
		// pattern.
		final MutableString tmplAbstract = ArchiveCodec.sliceValue(new MutableString("%08x"), 0x80000000 + abstractNumId);
		// The template value uses the abstract id plus one with the same pattern, so abstract id 3
		// gives 4.
		final MutableString tmplNum = ArchiveCodec.sliceValue(new MutableString("%08x"), abstractNumId + 1);
		final XmlDeclaration numDoc = document.xml;
		final Element firstNum = numDoc.standaloneAttrs.getChild("w:num", 0);
		// With no w:num in the numbering root, the index stays 0 and the abstract definition
		// becomes its first child; otherwise it goes just ahead of the first w:num.
		int insertIdx = 0;
		if (firstNum != null) {
			insertIdx = numDoc.standaloneAttrs.indexOfChild(firstNum);
		}
		// abstract definitions must precede the first w:num entry
		final Element abstractElement = numDoc.standaloneAttrs.addChild("w:abstractNum", false, insertIdx);
		abstractElement.addAttribute("w:abstractNumId", abstractNumIdValue);
		abstractElement.addChild("w:nsid", false).addAttribute("w:val", tmplAbstract);
		abstractElement.addChild("w:multiLevelType", false).addAttribute("w:val", new MutableString("hybridMultilevel"));
		abstractElement.addChild("w:tmpl", false).addAttribute("w:val", tmplNum);
		TextRun levels = listFormat.getLevels();
		int levelCount = levels.getLength();
		// The levels object is cast to ListLevels, so a list format whose levels are of another
		// type fails here with ClassCastException; w:ilvl is simply the loop index, starting at 0.
		for (int i = 0; i < levelCount; ++i) {
			final ParagraphProperties2 para = ((ListLevels) levels).getLevel(i);
			final Element lvl = abstractElement.addChild("w:lvl", false);
			lvl.setAttribute("w:ilvl", i);
			final int startAt = para.getStartValue();
			// A start of zero or below writes no w:start element at all.
			if (startAt > 0) {
				lvl.addChild("w:start", false).setAttribute("w:val", startAt);
			}
			final AnimationTypes.NumberFormat2 listType = para.getListType();
			lvl.addChild("w:numFmt", false).addAttribute("w:val", ShapeConverter.numberFormatName(listType));
			lvl.addChild("w:lvlText", false).addAttribute("w:val", para.getLevelText());
			lvl.addChild("w:lvlJc", false).addAttribute("w:val", ShapeConverter.alignmentName(para.getAlignment()));
			final Element levelProps = lvl.addChild("w:pPr", false);
			final Element indEl = levelProps.addChild("w:ind", false);
			// A zero left indent writes no w:left; 0.5 inches becomes 720.5 before truncation and
			// is stored as 720.
			double indent = para.getLeftIndent();
			if (indent != 0.0) {
				// inches to twips, rounded half away from zero
				indEl.setAttribute("w:left", (short) (int) (1440.0 * indent < 0.0 ? indent * 1440.0 - 0.5
						: indent * 1440.0 + 0.5));
			}
			// The hanging value is negated after the cast: 0.25 inches gives 360.5, truncates to
			// 360 and is written as -360, while a negative hanging of -0.25 ends up as +360.
			indent = para.getHanging();
			if (indent != 0.0) {
				indEl.setAttribute("w:hanging", -(short) (int) (1440.0 * indent < 0.0 ? indent * 1440.0 - 0.5
						: indent * 1440.0 + 0.5));
			}
			// Only a positive restart level writes w:lvlRestart; its temporary string is released
			// straight after use.
			final int restartAt = para.getRestartLevel();
			if (restartAt > 0) {
				final Element lvlRestart = lvl.addChild("w:lvlRestart", false);
				final MutableString restartValue = ArchiveCodec.fromRange(restartAt, 0);
				lvlRestart.addAttribute("w:val", restartValue);
				if (restartValue != null) {
					restartValue.release();
				}
			}
			final NumericSeries2 tabStops = para.getTabs();
			// Only the stop at index 0 of the series is written, as a single "num" tab, and only
			// when the series exists and reports at least one active stop; 1.5 inches gives a
			// position of 2160.
			if (tabStops != null && tabStops.countActive() > 0) {
				final Element tabs = levelProps.addChild("w:tabs", false);
				final Element tab = tabs.addChild("w:tab", false);
				tab.addAttribute("w:val", new MutableString("num"));
				final MutableString pos = ArchiveCodec.fromRange((short) (int) (tabStops.findByIndex(0).getValue()
						* 1440.0 < 0.0 ? tabStops.findByIndex(0).getValue() * 1440.0 - 0.5
						: tabStops.findByIndex(0).getValue() * 1440.0 + 0.5), 0);
				tab.addAttribute("w:pos", pos);
				if (pos != null) {
					pos.release();
				}
			}
			// A legal-style level gets an empty w:isLgl marker child.
			if (para.isLegal()) {
				lvl.addChild("w:isLgl", false);
			}
			// Run properties for the level go through applyCharFormat with skipProps true, which
			// adds w:hint="default" to w:rFonts whenever fonts are written.
			final CharacterProps charProps = para.getRunProperties((CharacterProps) null);
			if (charProps != null) {
				applyCharFormat(charProps, lvl.addChild("w:rPr", false), true);
				charProps.release();
			}
		}
		// The w:num is appended at the end of the root, after the abstract definition inserted
		// earlier, and its w:abstractNumId child carries the same value as the definition's
		// w:abstractNumId attribute.
		final Element numElement = numDoc.standaloneAttrs.addChild("w:num", false);
		numElement.addAttribute("w:numId", numIdValue);
		final Element abstractRef = numElement.addChild("w:abstractNumId", false);
		abstractRef.addAttribute("w:val", abstractNumIdValue);
		numberingDefinition.setElement(abstractElement);
		numberingLevel.setNode(numElement);
		if (abstractNumIdValue != null) {
			abstractNumIdValue.release();
		}
		if (numIdValue != null) {
			numIdValue.release();
		}
		if (tmplAbstract != null) {
			tmplAbstract.release();
		}
		if (tmplNum != null) {
			tmplNum.release();
		}
		// The definition is added to the document's list only after the abstract and num elements
		// are both in place.
		ArchiveCodec.appendItem(document.definitions, numberingDefinition, false);
		return numberingLevel;
	}

	/**
	 * Inserts the new RevisionGroup into the model children at index, then creates its w:del
	 * element at childIdx inside container, so the caller must pass matching positions for the two
	 * trees.
	 */
	public static RevisionGroup createRevisionRun(final DocumentEditor documentEditor, final StyleEntry style,
			final boolean isDirect, final NodeList children, final int index, final Element container,
			final int childIdx, final ChangeTracker revisionInfo, final MutableString author) {
		final RevisionGroup revisionGroup = new RevisionGroup(style, isDirect);
		ArchiveCodec.insertAllAt(children, revisionGroup, index, false);
		initRevisionRun(documentEditor, revisionGroup, container, childIdx, revisionInfo, author);
		return revisionGroup;
	}

	/**
	 * Picks the wrapper for the text box: with addAfterGroup a wps:txbx is fetched or added at the
	 * index of wps:bodyPr when that child exists, or appended otherwise; without it a v:textbox is
	 * appended. The text is loaded into a separate editor, and the children of its w:body are
	 * moved into w:txbxContent.
	 */
	public static void fillTextbox(final DocumentEditor documentEditor, final Element container,
			final TextParagraph textParagraph, final boolean addAfterGroup) {
		Element tbxContainer = null;
		if (addAfterGroup) {
			final int styleIdx = container.indexOfChild("wps:bodyPr", 0);
			tbxContainer = (styleIdx == -1) ? container.addChild("wps:txbx", false) : container.getOrAddChild("wps:txbx",
					false, styleIdx);
		} else {
			tbxContainer = container.addChild("v:textbox", false);
		}
		final Element textboxContent = tbxContainer.addChild("w:txbxContent", false);
		final DocumentEditor source = ShapeConverter.load(textParagraph);
		final Element bodyElement = source.bodyPart.properties.standaloneAttrs.getChild("w:body", 0);
		// The content element may start without a child list, so one is created before the body
		// children are appended into it.
		if (textboxContent.children == null) {
			textboxContent.children = new NodeList();
		}
		// After the body children have been appended to the text box content, the source body's
		// child list and then the temporary editor are released.
		ArchiveCodec.appendAll(textboxContent.children, bodyElement.children, true);
		ArchiveCodec.releaseChildren(bodyElement.children);
		if (source != null) {
			source.release();
		}
	}

	/**
	 * Works on both shape forms at the position: a VML shape gets its v:textbox replaced and a
	 * DrawingML group gets its wps:txbx replaced. Either, both or neither may exist, and a missing
	 * one is skipped without error.
	 */
	public static void setTextboxContent(final DocumentEditor documentEditor, final Paragraph paragraph,
			final int position, final TextParagraph textParagraph) {
		final Element shape = documentEditor.getShapeElement(paragraph, position);
		if (shape != null) {
			shape.removeChild("v:textbox");
			fillTextbox(documentEditor, shape, textParagraph, false);
		}
		final Element group = documentEditor.getGroupElement(paragraph, position);
		if (group != null) {
			group.removeChild("wps:txbx");
			fillTextbox(documentEditor, group, textParagraph, true);
		}
	}

	/**
	 * Maps the connector type to its shape name through ShapeBuilder and lets the editor set it on
	 * the shape at the position.
	 */
	public static void setTextDirection(final DocumentEditor documentEditor, final Paragraph paragraph,
			final int position, final TextEnums.ConnectorType values) {
		final MutableString type = ShapeBuilder.connectorShapeName(values);
		documentEditor.setConnectorType(paragraph, position, type);
	}

	/**
	 * Places the shape with its top-left at 0,0 and width and height given as the right and bottom
	 * values, with legacy set to true.
	 */
	public static void addShapeDefault(final DocumentEditor documentEditor, final Paragraph paragraph,
			final int position, final TextEnums.ShapeKind shapeKind, final double width, final double height) {
		addShapeOfType(documentEditor, paragraph, position, shapeKind, true, 0.0, 0.0, width, height);
	}

	/**
	 * Lines, the two connectors, ellipses, triangles and the five basic polygons go to dedicated
	 * editor inserts. Every listed arrow, flowchart, star and picture frame kind goes through
	 * addShapeAtIndex, which builds a VML pict, and any other kind adds nothing. For that path the
	 * legacy flag is passed on as the behindText argument.
	 */
	public static void addShapeOfType(final DocumentEditor documentEditor, final Paragraph paragraph,
			final int position, final TextEnums.ShapeKind shapeKind, final boolean legacy, final double left,
			final double top, final double right, final double bottom) {
		switch (shapeKind) {
		case st_line:
			documentEditor.insertFloatingShape(paragraph, position, legacy, left, top, right, bottom);
			break;
		case st_elbow_connector:
			documentEditor.insertElbowConnector(paragraph, position, legacy, left, top, right, bottom);
			break;
		case st_curved_connector:
			documentEditor.insertCurvedConnector(paragraph, position, legacy, left, top, right, bottom);
			break;
		case st_ellipse:
			documentEditor.insertEllipse(paragraph, position, legacy, left, top, right, bottom);
			break;
		case st_triangle:
			documentEditor.insertTriangleShape(paragraph, position, legacy, left, top, right, bottom);
			break;
		case st_rectangle:
			documentEditor.addSquareFloat(paragraph, position, legacy, left, top, right, bottom);
			break;
		case st_diamond:
			documentEditor.addTopBottomFloat(paragraph, position, legacy, left, top, right, bottom);
			break;
		case st_pentagon:
			documentEditor.addTightFloat(paragraph, position, legacy, left, top, right, bottom);
			break;
		case st_hexagon:
			documentEditor.addBehindTextFloat(paragraph, position, legacy, left, top, right, bottom);
			break;
		case st_octagon:
			documentEditor.addInFrontFloat(paragraph, position, legacy, left, top, right, bottom);
			break;
		case st_complex_shape:
		case st_right_arrow:
		case st_up_arrow:
		case st_lr_arrow:
		case st_curved_left_arrow:
		case st_curved_right_arrow:
		case st_chevron:
		case st_block_arrow_left:
		case st_right_chiseled_arrow:
		case st_block_arrow_up:
		case st_callout_elipse:
		case st_lightning:
		case st_sun:
		case st_donut:
		case st_parallelogram:
		case st_plus:
		case st_left_arrow:
		case st_down_arrow:
		case st_up_down_arrow:
		case st_bent_arrow:
		case st_striped_right_arrow:
		case st_u_turn_arrow:
		case st_flow_chart_decision:
		case st_flow_chart_predefined_process:
		case st_flow_chart_document:
		case st_flow_chart_multidocument:
		case st_flow_chart_preparation:
		case st_flow_chart_manual_input:
		case st_flow_chart_punched_tape:
		case st_flow_chart_magnetic_disk:
		case st_flow_chart_display:
		case st_flow_chart_delay:
		case st_flow_chart_input_output:
		case st_flow_chart_punched_card:
		case st_flow_chart_online_storage:
		case st_flow_chart_magnetic_tape:
		case st_flow_chart_process:
		case st_flow_chart_offpage_connector:
		case st_picture_frame:
			addShapeAtIndex(documentEditor, paragraph, shapeKind, position, legacy, left, top, right, bottom);
			break;
		default:
			break;
		}
	}

	/**
	 * Finds the run at anchor and the cursor inside it. If the cursor sits on a w:drawing,
	 * DrawingML wrap element names are used, with bothSides for square, tight and through and
	 * wp:wrapNone for any other type. Otherwise VML wrap values are used and any other type leaves
	 * the value null. When no run is found or the cursor is invalid, the editor is not called.
	 */
	public static void setTextWrap(final DocumentEditor documentEditor, final Paragraph p, final int anchor,
			final TextEnums.WrapType type) {
		MutableString value = null;
		MutableString side = null;
		// findRunAt fills this buffer, and its value is subtracted from anchor to give the
		// position passed to findCursor inside the run.
		final ByteBuf offset = new ByteBuf(0);
		final Run run = p.findRunAt(anchor, offset);
		if (run != null) {
			final ElementCursor cursor = run.findCursor(anchor - offset.getValue(), new ByteBuf(0));
			if (cursor.isValid()) {
				if (((PathPattern) cursor.element).equalsName("w:drawing")) {
					switch (type) {
					case _wt_above_below:
						value = new MutableString("wp:wrapTopAndBottom");
						break;
					case _wt_wrap_square:
						value = new MutableString("wp:wrapSquare");
						side = new MutableString("bothSides");
						break;
					case _wt_wrap_tight:
						value = new MutableString("wp:wrapTight");
						side = new MutableString("bothSides");
						break;
					case _wt_wrap_through:
						value = new MutableString("wp:wrapThrough");
						side = new MutableString("bothSides");
						break;
					default:
						value = new MutableString("wp:wrapNone");
						break;
					}
				} else {
					if (type == TextEnums.WrapType._wt_above_below) {
						value = new MutableString("topAndBottom");
					} else if (type == TextEnums.WrapType._wt_wrap_square) {
						value = new MutableString("square");
					} else if (type == TextEnums.WrapType._wt_wrap_through) {
						value = new MutableString("through");
					} else if (type == TextEnums.WrapType._wt_wrap_tight) {
						value = new MutableString("tight");
					}
				}
				documentEditor.setTextWrap(p, anchor, value, side);
			}
		}
	}

	/**
	 * Ensures w:pPr exists as the first child of the paragraph and w:tabs exists inside it, clears
	 * the tabs and writes one w:tab per stop. A removed stop becomes a "clear" tab with only a
	 * position. Any other stop writes its alignment, a leader unless the leader is none or the
	 * stop is a bar tab, and its position in twips.
	 */
	public static void setTabStops(final DocumentEditor documentEditor, final Paragraph paragraph,
			final ArrayValue stops) {
		final NumberingDoc properties = paragraph.getProperties();
		// The properties object is re-pointed at the paragraph's w:pPr before its tabs element is
		// set, so later reads of the tabs element go through this same pPr.
		properties.parent = paragraph.element.getOrAddChild("w:pPr", false, 0);
		properties.setTabsElement(properties.parent.getOrAddChild("w:tabs", false));
		final Element tabs = properties.getTabsElement();
		// Clearing first means the new list replaces the old one completely: a stop left out of
		// the array is dropped, not written as a "clear" tab.
		tabs.clearChildren();
		for (int i = 0, count = ArchiveCodec.countItems(stops); i < count; ++i) {
			final SeriesPoint tabStop = (SeriesPoint) ArchiveCodec.itemAt2(stops, i);
			if (tabStop.removed) {
				final Element tab = tabs.addChild("w:tab", false);
				tab.setAttribute("w:val", new MutableString("clear"));
				// A cleared stop at 1.25 inches gives 1800.5, truncated to 1800 twips.
				final MutableString pos = ArchiveCodec.fromRange((short) (int) (tabStop.value * 1440.0 < 0.0
						? tabStop.value * 1440.0 - 0.5 : tabStop.value * 1440.0 + 0.5), 0);
				tab.setAttribute("w:pos", pos);
				if (pos != null) {
					pos.release();
				}
			} else {
				final Element tab = tabs.addChild("w:tab", false);
				MutableString hAlign = null;
				// An alignment without a case leaves hAlign null, and that null is still passed to
				// setAttribute.
				switch (tabStop.horizontalAlign) {
				case _tst_bar:
					hAlign = new MutableString("bar");
					break;
				case _tst_left:
					hAlign = new MutableString("left");
					break;
				case _tst_center:
					hAlign = new MutableString("center");
					break;
				case _tst_right:
					hAlign = new MutableString("right");
					break;
				case _tst_decimal:
					hAlign = new MutableString("decimal");
				}
				tab.setAttribute("w:val", hAlign);
				if (tabStop.labelPosition != TextEnums.TabLeaderType._tslt_none
						&& tabStop.horizontalAlign != TextEnums.TabStopType._tst_bar) {
					MutableString vAlign = null;
					// A leader value without a case leaves vAlign null, and that null is still
					// written as w:leader.
					switch (tabStop.labelPosition) {
					case _tslt_dots:
						vAlign = new MutableString("dot");
						break;
					case _tslt_dashes:
						vAlign = new MutableString("hyphen");
						break;
					case _tslt_line:
						vAlign = new MutableString("underscore");
						break;
					}
					tab.setAttribute("w:leader", vAlign);
				}
				final MutableString pos = ArchiveCodec.fromRange((short) (int) (tabStop.value * 1440.0 < 0.0
						? tabStop.value * 1440.0 - 0.5 : tabStop.value * 1440.0 + 0.5), 0);
				tab.setAttribute("w:pos", pos);
				if (pos != null) {
					pos.release();
				}
			}
		}
	}

	/**
	 * Hands the paragraph range and the level straight to the editor's setRangeLevel.
	 */
	public static void copyContent(final DocumentEditor documentEditor, final Paragraph paragraph,
			final Paragraph endParagraph, final boolean isDirect, final int level) {
		documentEditor.setRangeLevel(paragraph, endParagraph, isDirect, level);
	}

	/**
	 * Reuses the NumberingReference cached as the parent of the list's levels. Only when none is
	 * cached does it build new numbering XML through createNumbering and cache a reference to it,
	 * so repeated calls with the same list format share one w:num. The reference's start value is
	 * then applied to the paragraph range.
	 */
	public static void copyNumberedContent(final DocumentEditor documentEditor, final Paragraph paragraph,
			final Paragraph endParagraph, final boolean isDirect, final ListFormat listFormat) {
		documentEditor.getNumbering();
		final TextRun levels = listFormat.getLevels();
		NumberingReference numberingReference = (NumberingReference) levels.getParent();
		if (numberingReference == null) {
			final NumberingLevel numberingLevel = createNumbering(documentEditor, listFormat);
			numberingReference = new NumberingReference(numberingLevel);
			levels.setParent(numberingReference);
			if (numberingReference != null) {
				numberingReference.release();
			}
		}
		documentEditor.setRangeValue(paragraph, endParagraph, isDirect, numberingReference.startValue);
	}

	/**
	 * Left alignment yields null from alignmentValue, and that null is passed on to applyToRange.
	 */
	public static void copyAlignedContent(final DocumentEditor documentEditor, final Paragraph paragraph,
			final Paragraph endParagraph, final boolean isDirect, final TextEnums.ParagraphAlignmentType alignment) {
		final MutableString propertyValue = alignmentValue(alignment);
		documentEditor.applyToRange(paragraph, endParagraph, isDirect, propertyValue);
	}

	/**
	 * Creates a new run just before the run found at index, or at the end of the paragraph's
	 * children when no run is found. The run gets an ElementCursor carrying a ShapeWrapper, which
	 * is marked as inserted. Coordinates in inches become twips before the pict is built, and the
	 * cursor's element is pointed at the resulting pict.
	 */
	public static void addShapeAtIndex(final DocumentEditor documentEditor, final Paragraph paragraph,
			final TextEnums.ShapeKind shapeKind, final int index, final boolean behindText, final double left,
			final double top, final double right, final double bottom) {
		final Run run = paragraph.findRun(index, true, true);
		final Run newRun = paragraph.createRun((run == null) ? ArchiveCodec.countItems2((ArrayValue) paragraph.children)
				: ArchiveCodec.indexOfObject(paragraph.children, run));
		final ElementCursor cell = new ElementCursor(newRun);
		newRun.ensureProperties();
		ArchiveCodec.appendItem(newRun.children, cell, false);
		cell.shape = new ShapeWrapper(cell, behindText);
		cell.inserted = true;
		// inches to twips, rounded half away from zero
		final short left2 = (short) (int) (1440.0 * left < 0.0 ? 1440.0 * left - 0.5 : 1440.0 * left + 0.5);
		final short top2 = (short) (int) (1440.0 * top < 0.0 ? 1440.0 * top - 0.5 : 1440.0 * top + 0.5);
		final short right2 = (short) (int) (1440.0 * right < 0.0 ? 1440.0 * right - 0.5 : 1440.0 * right + 0.5);
		final short bottom2 = (short) (int) (1440.0 * bottom < 0.0 ? 1440.0 * bottom - 0.5 : 1440.0 * bottom + 0.5);
		cell.shape.element = addShapeToRun(documentEditor, newRun, shapeKind, behindText, left2, top2, right2, bottom2);
		cell.element = cell.shape.element;
	}

	/**
	 * Inserts a w:del at index within element and gives it a child list if it has none, so runs
	 * can be appended later. It copies the tracker's id and date and the author into attributes,
	 * releases the temporary id and date strings and flags the group as deleted.
	 */
	public static void initRevisionRun(final DocumentEditor documentEditor, final RevisionGroup revisionGroup,
			final Element element, final int index, final ChangeTracker revisionInfo, final MutableString author) {
		revisionGroup.element = element.addChild("w:del", false, index);
		if (revisionGroup.element.children == null) {
			revisionGroup.element.children = new NodeList();
		}
		final MutableString id = ArchiveCodec.fromRange(revisionInfo.id, 0);
		final MutableString date = AttributeUtil.fromDate(revisionInfo.date);
		revisionGroup.element.setAttribute("w:id", id);
		revisionGroup.element.setAttribute("w:author", author);
		revisionGroup.element.setAttribute("w:date", date);
		if (id != null) {
			id.release();
		}
		if (date != null) {
			date.release();
		}
		revisionGroup.deleted = true;
	}

	/**
	 * Splits the revision run at offset, when that is above zero, and at offset plus length. It
	 * then nests a new w:del, partRun, at element index 0 of the run's element and moves plain
	 * children into it until length is used up. Nested revision groups are skipped. Children are
	 * moved only on the offset-0 path, which is the one trackDeletionWithRuns uses.
	 */
	public static void splitRevisionRun(final DocumentEditor documentEditor, final RevisionGroup revisionRun,
			final int offset, final int length, final ChangeTracker revisionInfo, final MutableString author,
			final NodeList deletedRuns) {
		if (offset > 0) {
			revisionRun.splitAt(offset);
		}
		revisionRun.splitAt(offset + length);
		boolean isPartAdded = false;
		final RevisionGroup partRun = new RevisionGroup(revisionRun, true);
		initRevisionRun(documentEditor, partRun, revisionRun.element, 0, revisionInfo, author);
		// The loop ends when all children have been seen or the remaining length has reached zero
		// or below, so a node longer than what is left is still moved whole.
		for (int i = 0, count = ArchiveCodec.countItems2((ArrayValue) revisionRun.children), remainingLength = length; i < count
				&& remainingLength > 0; ++i) {
			final ContentNode node = (ContentNode) ArchiveCodec.itemAt2(revisionRun.children, i);
			if (!(node instanceof RevisionGroup)) {
				final int nodeLength = node.getLength();
				if (0 == offset) {
					// partRun is inserted into the model list just before the first moved child; i
					// and count both go up by one so the child being moved still sits at i.
					if (!isPartAdded) {
						ArchiveCodec.insertAllAt(revisionRun.children, partRun, i, false);
						isPartAdded = true;
						++i;
						++count;
					}
					// Removing at i and then decrementing i makes the next pass look at the same
					// index, which now holds the following child, and count drops to match. For
					// example, length 5 with children of length 3 and 4 moves both and stops at
					// -2.
					ArchiveCodec.removeAt(revisionRun.children, i--, false);
					partRun.addChild(node);
					// The node's XML element is moved separately from the model node, from the
					// run's element list into partRun's w:del, keeping both trees aligned.
					final int childIndex = ArchiveCodec.indexOfObject(revisionRun.element.children, node.element);
					ArchiveCodec.removeAt(revisionRun.element.children, childIndex, false);
					ArchiveCodec.appendItem(partRun.element.children, node.element, false);
					if (node instanceof Run) {
						DrawingXmlUtil.markChildRunsDeleted((Run) node);
					}
					ArchiveCodec.appendItem(deletedRuns, node, false);
					remainingLength -= nodeLength;
					--count;
				}
			}
		}
	}

	/**
	 * Forwards the range to the editor's applyRunRange with false and no second paragraph.
	 */
	public static void trackDeletion(final DocumentEditor documentEditor, final ChangeTracker revisionInfo,
			final Paragraph paragraph, final int start, final int len) {
		documentEditor.applyRunRange(false, paragraph, null, start, len);
	}

	/**
	 * Does nothing when the range is already covered by revision groups carrying the tracker's id.
	 * Otherwise it detaches each run covering the range from both trees and wraps them all in one
	 * new w:ins carrying the tracker's id and date and the given author. The group is placed at
	 * the model and element positions of the last run removed.
	 */
	public static void trackDeletionWithAuthor(final DocumentEditor documentEditor, final ChangeTracker revisionInfo,
			final Paragraph paragraph, final int start, final int len, final MutableString author) {
		int tmp = -1;
		if (!isRevisionRange(paragraph, start, len, revisionInfo)) {
			paragraph.findRun(start, true, true);
			paragraph.findRun(start + len, true, false);
			final NodeList deletedRuns = ArchiveCodec.getDefaultState();
			int index = -1;
			int slen;
			// start is not advanced: each pass removes the run it found, so the next lookup at the
			// same offset reaches the following run, and done grows by each run's length until it
			// reaches len.
			for (int done = 0; done < len; done += slen) {
				final Run run = paragraph.findRunAt(start, new ByteBuf(0));
				run.findCursor(0, new ByteBuf(0));
				slen = run.getLength();
				final CellHolder holder = new CellHolder(null);
				tmp = paragraph.findRunIn(run, holder);
				// Stops collecting as soon as the run found is held by something other than this
				// paragraph, such as an existing group.
				if ((StyleEntry) holder.takeCell() != paragraph) {
					break;
				}
				// tmp and index keep the positions of the latest removal, and those are where the
				// w:ins group is inserted afterwards.
				ArchiveCodec.appendItem(deletedRuns, run, true);
				ArchiveCodec.removeAt(paragraph.children, tmp, true);
				index = paragraph.element.indexOfChild(run.element);
				ArchiveCodec.removeAt(paragraph.element.children, index, false);
			}
			// No group is created when no run was collected, but the local list is still released.
			if (!ArchiveCodec.isEmptyElements((ArrayValue) deletedRuns)) {
				final RevisionGroup revisionGroup = new RevisionGroup(paragraph, false);
				ArchiveCodec.insertAllAt(paragraph.children, revisionGroup, tmp, false);
				revisionGroup.element = paragraph.element.addChild("w:ins", false, index);
				if (revisionGroup.element.children == null) {
					revisionGroup.element.children = new NodeList();
				}
				for (int i = 0, count = ArchiveCodec.countItems((ArrayValue) deletedRuns); i < count; ++i) {
					final Run run = (Run) ArchiveCodec.itemAt2(deletedRuns, i);
					revisionGroup.addChild(run);
					ArchiveCodec.appendItem(revisionGroup.element.children, run.element, false);
				}
				final MutableString id = ArchiveCodec.fromRange(revisionInfo.id, 0);
				final MutableString date = AttributeUtil.fromDate(revisionInfo.date);
				revisionGroup.element.setAttribute("w:id", id);
				revisionGroup.element.setAttribute("w:author", author);
				revisionGroup.element.setAttribute("w:date", date);
				if (id != null) {
					id.release();
				}
				if (date != null) {
					date.release();
				}
			}
			ArchiveCodec.releaseChildren(deletedRuns);
			if (deletedRuns != null) {
				deletedRuns.release();
			}
		}
	}

	/**
	 * Walks the nodes from start until len is used up. Plain runs are split to fit, detached, and
	 * gathered into one w:del per unbroken stretch. A revision group by the same author is taken
	 * into deletedRuns whole, or partly through removeRange. A group by another author gets a
	 * nested deletion through splitRevisionRun. previous tells findChildAfter where to resume.
	 */
	public static void trackDeletionWithRuns(final DocumentEditor documentEditor, final ChangeTracker repairInfo,
			final Paragraph paragraph, final int start, int len, final MutableString author,
			final NodeList deletedRuns) {
		paragraph.findRun(start, true, true);
		paragraph.findRun(start + len, true, false);
		// Both ends of the range are split before the walk, so runs that straddle start or start
		// plus len do not cross the range edge.
		paragraph.getSplitRun(start);
		paragraph.getSplitRun(start + len);
		RevisionGroup current = null;
		ContentNode previous = null;
		while (len > 0) {
			final ByteBuf pindex = new ByteBuf(0);
			final ContentNode node = paragraph.findChildAfter(start, pindex, previous, true);
			int slen = node.getLength();
			final int index = ArchiveCodec.indexOfObject(paragraph.children, node);
			if (paragraph.element != null) {
				if (node != null) {
					if (node.element != null) {
						final int elIndex = paragraph.element.indexOfChild(node.element);
						if (node instanceof RevisionGroup) {
							final RevisionGroup runRevision = (RevisionGroup) node;
							// Meeting any revision group ends the current stretch, so plain runs
							// after it open a new w:del.
							if (current != null) {
								current = null;
							}
							// A group whose children are already loaded is only stepped over: len
							// is not reduced and the walk resumes after it.
							if (!runRevision.childrenLoaded) {
								// min is how much of this group falls inside the remaining range;
								// for example, a group of length 6 with 4 left gives 4.
								final int min = MathUtil.min(slen, len);
								final MutableString auth = runRevision.getAuthor();
								if (ArchiveCodec.equalsValue(author, auth)) {
									// When the whole group fits, it leaves the paragraph in both
									// trees and goes to deletedRuns; otherwise only the part
									// starting at the range's offset inside the group is removed.
									if (min == slen) {
										ArchiveCodec.appendItem(deletedRuns, runRevision, true);
										ArchiveCodec.removeAt(paragraph.children, index, true);
										paragraph.element.removeChild(node.element);
									} else {
										runRevision.removeRange(start - pindex.getValue(), min, deletedRuns);
										previous = runRevision;
									}
								} else {
									if (min > 0) {
										splitRevisionRun(documentEditor, runRevision, 0, min, repairInfo, author,
												deletedRuns);
									}
									current = null;
									previous = runRevision;
								}
								len -= min;
								if (auth != null) {
									auth.release();
								}
							} else {
								previous = node;
							}
						} else {
							// A run longer than what is left is split so only its first len units
							// are deleted; for example, len 3 and a run of 8 split at 3, and slen
							// becomes 3.
							if (len < slen) {
								paragraph.splitRun((Run) node, len, true, true);
								slen = len;
							}
							ArchiveCodec.removeAt(paragraph.children, index, false);
							ArchiveCodec.removeAt(paragraph.element.children, elIndex, false);
							// The first plain run of a stretch creates the w:del at the run's old
							// position in both trees; later runs in the stretch are appended to
							// it.
							if (current == null) {
								current = createRevisionRun(documentEditor, paragraph, true, paragraph.children, index,
										paragraph.element, elIndex, repairInfo, author);
								previous = current;
							}
							current.addChild(node);
							ArchiveCodec.appendItem(current.element.children, node.element, false);
							if (node instanceof Run) {
								DrawingXmlUtil.markChildRunsDeleted((Run) node);
							}
							ArchiveCodec.appendItem(deletedRuns, node, true);
							if (node != null) {
								node.release();
							}
							len -= slen;
						}
					}
				}
			}
		}
	}

	/**
	 * Appends a w:comment to the comments part and takes its id from the editor's nestingDepth
	 * counter, which is post-incremented, so the comment gets the current value and the counter
	 * moves on. After writing id, author, date and text, it places commentRangeStart before the
	 * start run, commentRangeEnd before the end run (or at the end), and a CommentReference run
	 * right after the end marker, in both trees.
	 */
	public static void addComment(final DocumentEditor documentEditor, final Comment2 comment) {
		comment.element = documentEditor.getOrCreateCommentsPart().standaloneAttrs.addChild("w:comment", false);
		final int newIndex = documentEditor.nestingDepth++;
		final MutableString id = ArchiveCodec.fromRange(newIndex, 0);
		final MutableString author = comment.getAuthor();
		final MutableString date = AttributeUtil.fromDate(comment.date);
		comment.element.setAttribute("w:id", id);
		comment.element.setAttribute("w:author", author);
		comment.element.setAttribute("w:date", date);
		if (date != null) {
			date.release();
		}
		// Integer.MAX_VALUE as the limit asks for the comment's whole text.
		final MutableString text = comment.getText(Integer.MAX_VALUE);
		addCommentText(documentEditor, comment, text);
		if (text != null) {
			text.release();
		}
		final DataCell startCell = comment.cursor.getParagraph();
		final DataCell endCell = comment.endCursor.getParagraph();
		// Cursor positions are made paragraph-relative: a cursor at 57 in a paragraph starting at
		// 50 gives offset 7.
		final int startCellOffset = startCell.getStart();
		final int startOffset = comment.cursor.getPosition() - startCellOffset;
		final int endCellOffset = endCell.getStart();
		final int endOffset = comment.endCursor.getPosition() - endCellOffset;
		final Run startRun = ((Paragraph) startCell.style).findRun(startOffset, true, true);
		final Run endRun = ((Paragraph) endCell.style).findRun(endOffset, true, false);
		final int startIdx = ((Paragraph) startCell.style).findRunIn(startRun, (CellHolder) null);
		int endIdx;
		// When no run exists at the end offset, the end marker and reference run go after the
		// paragraph's last child.
		if (endRun != null) {
			endIdx = ((Paragraph) endCell.style).findRunIn(endRun, (CellHolder) null);
		} else {
			endIdx = ArchiveCodec.countItems2((ArrayValue) ((Paragraph) endCell.style).children);
		}
		final int srIdx = ArchiveCodec.indexOfObject(startCell.style.element.children, startRun.element);
		int erPos;
		if (endRun != null) {
			erPos = ArchiveCodec.indexOfObject(endCell.style.element.children, endRun.element);
		} else {
			erPos = ArchiveCodec.countItems2((ArrayValue) endCell.style.element.children);
		}
		// The start marker's offset holds the comment id, so it can be matched with its end marker
		// and comment.
		comment.rangeStart = new OffsetMarker((Paragraph) startCell.style, true);
		comment.rangeStart.offset = newIndex;
		ArchiveCodec.insertAllAt(((Paragraph) startCell.style).children, comment.rangeStart, startIdx, false);
		comment.rangeStart.element = startCell.style.element.addChild("w:commentRangeStart", false, srIdx);
		comment.rangeStart.element.setAttribute("w:id", id);
		// the range start was just inserted ahead of the end position in the same paragraph
		if (startCell.style == endCell.style) {
			endIdx++;
			erPos++;
		}
		// For example, with both ends in one paragraph and the end run at model index 2, the start
		// marker takes index 2, the end marker goes to 3 and the reference run to 4.
		comment.rangeEnd = new OffsetMarker((Paragraph) endCell.style, false);
		comment.rangeEnd.offset = newIndex;
		ArchiveCodec.insertAllAt(((Paragraph) endCell.style).children, comment.rangeEnd, endIdx, false);
		comment.rangeEnd.element = endCell.style.element.addChild("w:commentRangeEnd", false, erPos);
		comment.rangeEnd.element.setAttribute("w:id", id);
		// The reference run is placed one past the end marker in both trees, styled
		// CommentReference, and carries the same id as the markers.
		comment.refRun = new Run(endCell.style);
		ArchiveCodec.insertAllAt(((Paragraph) endCell.style).children, comment.refRun, endIdx + 1, false);
		comment.refRun.element = endCell.style.element.addChild("w:r", false, erPos + 1);
		comment.refRun.element.addChild("w:rPr", false).addChild("w:rStyle", "w:val",
				new MutableString("CommentReference"));
		comment.refRun.element.addChild("w:commentReference", false).setAttribute("w:id", id);
		if (id != null) {
			id.release();
		}
	}

	/**
	 * Appends one paragraph styled CommentText to the comment element, which must already exist.
	 * It holds a run with the annotation reference mark followed by a run whose w:t holds the
	 * content.
	 */
	public static void addCommentText(final DocumentEditor documentEditor, final Comment2 comment,
			final MutableString content) {
		final Element para = comment.element.addChild("w:p", false);
		final Element pProps = para.addChild("w:pPr", false);
		pProps.addChild("w:pStyle", "w:val", new MutableString("CommentText"));
		final Element run1 = para.addChild("w:r", false);
		run1.addChild("w:rPr", false).addChild("w:rStyle", "w:val", new MutableString("CommentReference"));
		run1.addChild("w:annotationRef", false);
		final Element run2 = para.addChild("w:r", false);
		run2.addChild("w:t", false).setValue(content);
	}

	/**
	 * Each bit of the property mask controls one group of run properties. A set bit writes the
	 * elements, and a clear bit removes any existing ones, so the same element can be rewritten
	 * safely. Bits 0x40 cover fonts, 0x20 size, 0x08 colour, 0x10 highlight, 0x01 bold, 0x02
	 * italic, 0x04 and 0x200 underline style and colour, 0x80 strike, 0x400 caps and 0x800 vanish.
	 * skipProps adds only the w:hint attribute.
	 */
	public static void applyCharFormat(final CharacterProps properties, final Element element, final boolean skipProps) {
		final char mask = properties.getFlagBits();
		if ((mask & 0x40) == 0x0) {
			element.removeChild("w:rFonts");
		} else {
			final Element rFonts = element.addChild("w:rFonts", false);
			// When isMinorFont is set, the minor theme font is referenced. Otherwise, when
			// isMajorFont is set, the major theme font is used. Only when neither applies is the
			// literal font name written.
			if (properties.isMinorFont()) {
				final MutableString minorHAnsi = new MutableString("minorHAnsi");
				rFonts.addAttribute("w:asciiTheme", minorHAnsi);
				rFonts.addAttribute("w:hAnsiTheme", minorHAnsi);
			} else if (properties.isMajorFont()) {
				final MutableString majorHAnsi = new MutableString("majorHAnsi");
				rFonts.addAttribute("w:asciiTheme", majorHAnsi);
				rFonts.addAttribute("w:hAnsiTheme", majorHAnsi);
			} else {
				final MutableString font = properties.getFontRaw();
				rFonts.addAttribute("w:ascii", font);
				rFonts.addAttribute("w:hAnsi", font);
			}
			if (skipProps) {
				rFonts.addAttribute("w:hint", new MutableString("default"));
			}
		}

		if ((mask & 0x20) == 0x0) {
			element.removeChild("w:sz");
			element.removeChild("w:szCs");
		} else {
			// The size is written doubled, so 11 becomes 22 for both w:sz and w:szCs.
			final double fontScale = properties.getFontScale();
			final Element sz = element.addChild("w:sz", false);
			AttributeUtil.setNumericAttribute(sz, "w:val", fontScale * 2.0);
			final Element szCs = element.addChild("w:szCs", false);
			AttributeUtil.setNumericAttribute(szCs, "w:val", fontScale * 2.0);
		}
		if ((mask & 0x8) == 0x0) {
			element.removeChild("w:color");
		} else {
			final Element color = element.getOrAddChild("w:color", false);
			final MutableString c = AttributeUtil.resolveColor(properties.getFillRgb(),
					ListStyles.ColorSource._ncs_none, true, false, false);
			color.setAttribute("w:val", c);
			if (c != null) {
				c.release();
			}
		}
		if ((mask & 0x10) == 0x0) {
			element.removeChild("w:highlight");
		} else {
			final Element highlight = element.getOrAddChild("w:highlight", false);
			final MutableString c2 = AttributeUtil.resolveColorWithHex(properties.getSpacing(),
					ListStyles.ColorSource._ncs_highlight_color, true, false, false, true);
			highlight.setAttribute("w:val", c2);
			if (c2 != null) {
				c2.release();
			}
		}
		if ((mask & 0x1) == 0x0) {
			element.removeChild("w:b");
			element.removeChild("w:bCs");
		} else {
			AttributeUtil.setValAttribute(element, "w:b", properties.isBold());
			AttributeUtil.setValAttribute(element, "w:bCs", properties.isBold());
		}
		if ((mask & 0x2) == 0x0) {
			element.removeChild("w:i");
			element.removeChild("w:iCs");
		} else {
			AttributeUtil.setValAttribute(element, "w:i", properties.isItalicValue());
			AttributeUtil.setValAttribute(element, "w:iCs", properties.isItalicValue());
		}
		// w:u is kept when either the style bit 0x4 or the colour bit 0x200 is set: a mask with
		// only 0x200 writes w:u with a colour and removes any w:val.
		if ((mask & 0x204) == 0x0) {
			element.removeChild("w:u");
		} else {
			final Element underline = element.getOrAddChild("w:u", false);
			if ((mask & 0x4) == 0x0) {
				underline.removeAttribute("w:val");
			} else {
				underline.setAttribute("w:val",
						DrawingXmlUtil.toUnderlineValue(ShapeConverter.underlineStyleFromCode(properties.getUnderlineValue())));
			}
			if ((mask & 0x200) == 0x0) {
				underline.removeAttribute("w:color");
			} else {
				final MutableString c3 = AttributeUtil.resolveColor(properties.getColorRaw().getValue(),
						ListStyles.ColorSource._ncs_none, true, false, false);
				underline.setAttribute("w:color", c3);
				if (c3 != null) {
					c3.release();
				}
			}
		}
		// Both strike elements are written together under bit 0x80, each from its own property
		// getter.
		if ((mask & 0x80) == 0x0) {
			element.removeChild("w:strike");
			element.removeChild("w:dstrike");
		} else {
			AttributeUtil.setValAttribute(element, "w:strike", properties.isSingleUnderline());
			AttributeUtil.setValAttribute(element, "w:dstrike", properties.isDoubleUnderline());
		}
		// Both caps elements are written together under bit 0x400, each from its own getter.
		if ((mask & 0x400) == 0x0) {
			element.removeChild("w:caps");
			element.removeChild("w:smallCaps");
		} else {
			AttributeUtil.setValAttribute(element, "w:caps", properties.isAllCaps());
			AttributeUtil.setValAttribute(element, "w:smallCaps", properties.isSmallCaps());
		}
		if ((mask & 0x800) == 0x0) {
			element.removeChild("w:vanish");
		} else {
			AttributeUtil.setValAttribute(element, "w:vanish", properties.isShadow());
		}
	}

	/**
	 * Returns true only if, from offset up to offset plus len, every node found is a RevisionGroup
	 * whose id equals the tracker's id; any other node ends the walk with false. Each step moves
	 * forward by the text length of the run at the current offset. A len of zero or below returns
	 * true without any lookup.
	 */
	public static boolean isRevisionRange(final Paragraph src, int offset, final int len, final ChangeTracker info) {
		boolean matching = true;
		final int end = offset + len;
		while (matching && offset < end) {
			final ContentNode node = src.findChild(offset, new ByteBuf(0));
			final Run start = src.findRunAt(offset, new ByteBuf(0));
			if (node instanceof RevisionGroup) {
				if (((RevisionGroup) node).getId() == info.id) {
					offset = start.getTextLength() + offset;
				} else {
					matching = false;
				}
			} else {
				matching = false;
			}
		}
		return matching;
	}

	/**
	 * Forwards the range to the editor's removeElements with false and no second paragraph.
	 */
	public static void removeTrackedRange(final DocumentEditor documentEditor, final ChangeTracker repairInfo,
			final Paragraph src, final int offset, final int len) {
		documentEditor.removeElements(false, src, null, offset, len);
	}
}
