package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.o2.formula.xml.ShapeStyles;
import com.valroro.datetime.SheetObject;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.ArrayValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.Range;
import com.valroro.text.TextBuilder;

public class ShapeConverter extends ShapeBuilder {
	
	public static void addTextBoxShape(TextParagraph paragraph, DocumentEditor pptx, Element spPr, Element txBody, 
			Element style, Element xfrm, double slideWidth, double slideHeight) {
		DocumentBodyNode body = new DocumentBodyNode(pptx);
		// The scope flag is forced on only for the duration of addShape and then restored to its
		// previous value, so callers with an active scope keep it.
		boolean scopeWasActive = paragraph.setScopeActive(true);
		addShape(pptx, body, (SectionPage) paragraph.pages.get(0), spPr, spPr.findChild("a:lstStyle", 0), null,
				style, xfrm, slideWidth);
		paragraph.setScopeActive(scopeWasActive);
		if (body != null)
			body.release();
	}
	
	public static void applyShapePositioning(DrawingProps defaults, ShapeWrapper shape, ShapeSelectionState state) {
		MutableDouble left = new MutableDouble(0.0), top = new MutableDouble(0.0);
		// The setters start at the invalid values so that anything readPosition does not set
		// reaches the defaults as invalid rather than as a guessed value.
		DrawingLayout.XCoordSetter xCoordSetter = new DrawingLayout.XCoordSetter(
				DrawingLayout.HorizontalAlign._dha_invalid);
		DrawingLayout.YCoordSetter yCoordSetter = new DrawingLayout.YCoordSetter(
				DrawingLayout.VerticalAlign._dva_invalid);
		DrawingLayout.WidthSetter widthSetter = new DrawingLayout.WidthSetter(
				DrawingLayout.HorizontalRelTo._dhrt_invalid);
		DrawingLayout.HeightSetter heightSetter = new DrawingLayout.HeightSetter(
				DrawingLayout.VerticalRelTo._dvrt_invalid);
		shape.readPosition(left, top, xCoordSetter, yCoordSetter, widthSetter, heightSetter);
		defaults.setLeft(left.get());
		defaults.setTop(top.get());
		defaults.setHorizontalAlign(xCoordSetter.get());
		defaults.setVerticalAlign(yCoordSetter.get());
		defaults.setHorizontalRelTo(widthSetter.get());
		defaults.setVerticalRelTo(heightSetter.get());
		MutableDouble width = new MutableDouble(0.0), height = new MutableDouble(0.0);
		DrawingLayout.PointXSetter pointXSetter = new DrawingLayout.PointXSetter(DrawingLayout.WidthType._dwt_absolute);
		DrawingLayout.PointYSetter pointYSetter = new DrawingLayout.PointYSetter(DrawingLayout.HeightType._dht_absolute);
		// New setters are created for the size pass so that relative-to values read for the
		// position cannot carry over into the size.
		widthSetter = new DrawingLayout.WidthSetter(DrawingLayout.HorizontalRelTo._dhrt_invalid);
		heightSetter = new DrawingLayout.HeightSetter(DrawingLayout.VerticalRelTo._dvrt_invalid);
		shape.readSize(width, height, pointXSetter, pointYSetter, widthSetter, heightSetter);
		defaults.setWidth(width.get());
		defaults.setHeight(height.get());
		defaults.setWidthType(pointXSetter.get());
		defaults.setHeightType(pointYSetter.get());
		defaults.setWidthRelTo(widthSetter.get());
		defaults.setHeightRelTo(heightSetter.get());
		// Wrapping defaults to none, with no text wrap and anchor-only off, when the shape does
		// not specify it.
		ShapeEnums.WrapHolder wrapHolder = new ShapeEnums.WrapHolder(ShapeEnums.WrapType._wt_none);
		DrawingLayout.WrapTextSetter wrapTextSetter = new DrawingLayout.WrapTextSetter(
				DrawingLayout.WrapTextType._dwtt_none);
		BoolHolder wrapAnchorOnly = new BoolHolder(false);
		readWrapping(shape, wrapHolder, wrapTextSetter, wrapAnchorOnly);
		defaults.setWrapType(wrapHolder.get());
		defaults.setWrapText(wrapTextSetter.get());
		defaults.setWrapAnchorOnly(wrapAnchorOnly.get());
	}

	public static void applyTextStyle(FillKindHolder fk, TextBodyProperties body, MarginItem box, ShapeWrapper shape, 
			Element shapetype, ShapeSelectionState state) {
		// Without a fill holder this default is kept as the text colour. With a non-solid fill,
		// only its low byte is replaced by the opacity. For example, a solid 0x11223344 at opacity
		// 0.5 becomes 0x1122337f.
		int color = 255;
		if (fk != null) {
			if (fk.getType() == ShapeEnums.FillKind._ft_solid)
				color = fk.getColor();
			// The fill is used up here: the shape's own fill becomes empty at full opacity, and
			// its colour and opacity move to the text.
			fk.setType(ShapeEnums.FillKind._ft_empty);
			// keep the three colour bytes and put the fill opacity into the low byte as alpha
			color = ((color >>> 24 & 0xff) << 24) | ((color >>> 16 & 0xff) << 16) | ((color >>> 8 & 0xff) << 8)
					| ((int) (fk.getOpacity() * 255.0) & 0xff);
			fk.setOpacity(1.0);
		}
		MutableString text = shapetype.getAttribute("string");
		if (!ArchiveCodec.isEmpty(text)) {
			TextRun2 firstRun = ((SectionPage) box
							.getParagraph().pages.get(0))
					.paragraphAt(Integer.MAX_VALUE, false)
					.runAt(Integer.MAX_VALUE);
			((TextRunBase) firstRun).setText(text);
			CharacterProps charProps = new CharacterProps();
			charProps.setColor(color);
			
			MutableString styleAttr = shapetype.getAttribute("style");
			if (!ArchiveCodec.isEmpty(styleAttr)) {
				NodeList tokens = ArchiveCodec.newList();
				ArchiveCodec.split(styleAttr, ';', tokens);
				int numTokens = ArchiveCodec.size((ArrayValue) tokens);
				for (int iToken = 0; iToken < numTokens; iToken++) {
					MutableString prop = (MutableString) ArchiveCodec.get(tokens, iToken);
					int colon = ArchiveCodec.indexOf(prop, ':');
					if (colon == -1)
						continue;
					// The split uses the first colon only, so a value may itself contain colons.
					MutableString key = prop.head(colon);
					prop = prop.tail(colon + 1);
					if (ArchiveCodec.isEmpty(key) || ArchiveCodec.isEmpty(prop))
						continue;
					if (ArchiveCodec.textEquals(key, "font-family")) {
						int length = ArchiveCodec.textLength(prop);
						// drop the quotes around a quoted family name
						if ((ArchiveCodec.charAt(prop, 0) == '"') &&
								(ArchiveCodec.charAt(prop, length - 1) == '"'))
							prop = prop.slice(new Range(1, length - 2));
						charProps.setFontName(prop);
					} else if (ArchiveCodec.textEquals(key, "font-size")) {
						double size;
						size = TextParser.parsePoints(prop);
						// A parsed font-size of exactly 1.0 is not applied as a size; it switches
						// the body to resize-text auto fit instead.
						if (size == 1.0)
							body.setAutoFit(ShapeStyles.AutoFitType._tat_resize_text);
						else charProps.setFontSize(size, 1.0);
					} else if (ArchiveCodec.textEquals(key, "font-weight") && ArchiveCodec
							.textEquals(prop, "bold"))
						charProps.setBold(true);
					else if (ArchiveCodec.textEquals(key, "font-style") && ArchiveCodec.textEquals(prop, "italic"))
						charProps.setItalic(true);
				}

				ArchiveCodec.clear(tokens);
				if (tokens != null)
					tokens.release();
			}
			if (styleAttr != null)
				styleAttr.release();
			firstRun.setFormat(charProps);
			// The anchor is centred only when the shape carries text.
			box.setTextAnchor(ShapeStyles.TextAnchor._etat_middle_centered);
		}
		if (text != null)
			text.release();
	}
	
	public static void buildRectangleShape(NumberedField field, ElementCursor cursor, 
			ShapeSelectionState state) {
		field.drawing = new DrawingProps(field);
		ShapeWrapper shape = cursor.shape;
		applyShapePositioning(field.drawing, shape, state);
		PictureShape2 picture = new PictureShape2(field.drawing, new MutableString("rect"));
		field.drawing.setShape(picture);
		applyFieldLayout(shape, field);
		applyShapeEffects(picture, shape);
		ByteBuf fillAlpha = new ByteBuf(255);
		MutableDouble strokeWidth = new MutableDouble(0.0);
		ShapeStyles.LineStyleHolder strokeStyle = new ShapeStyles.LineStyleHolder(ShapeStyles.LineStyle._ls_solid);
		MutableDouble strokeLimit = new MutableDouble(1.0);
		Section section = cursor.owner.sectionRef.get();
		// Only _true copies the stroke values read here; _false turns stroking off, and any other
		// result leaves the picture's own stroke settings in place.
		ShapeStyles.TriState lineState = shape.readStroke(section, fillAlpha, strokeWidth, strokeStyle, strokeLimit);
		if (lineState == ShapeStyles.TriState._false)
			picture.setStroked(false);
		else if (lineState == ShapeStyles.TriState._true) {
			picture.setStroked(true);
			picture.setStrokeColor(fillAlpha.get());
			picture.setStrokeWidth(strokeWidth.get());
			picture.setLineStyle(strokeStyle.get());
			picture.setStrokeLimit(strokeLimit.get());
		}
		Element textBox = shape.getTextBox();
		Element textBody = shape.getTextContent();
		if ((textBox != null) || (textBody != null)) {
			RelationshipRegistrar relations = section.document.relationships;
			// Relations from the active holder, set by convertWithContext, take precedence over
			// the document's own relationships.
			if ((state.holder != null) &&
					(state.holder.relations != null))
				relations = state.holder.relations;
			// When both a text box and text content exist, the text box is used and the content is
			// ignored.
			if (textBox != null) {
				DocumentBodyNode body = new DocumentBodyNode(section.document);
				ShapeBuilder.bindTextBox(picture, textBox, relations,
						section.document.resources, new MutableString("/word"), body);
				if (body != null)
					body.release();
			} else ShapeBuilder.bindTextContent(picture, textBody, relations,
					section.document.resources, new MutableString("/word"));
			if (picture instanceof DiagramShape2)
				convertShape((DiagramShape2) picture, shape, state);
		}
		if (picture != null)
			picture.release();
	}

	public static void loadComment(ConversionContext ctx, DocumentEditor document, Comment2 target, 
			int commentId) {
		TextEditor editor = target.editor.textEditor();
		NodeList commentRecords = document.comments.items.getAll();
		CellHolder commentsHolder = new CellHolder();
		int commentCount = ArchiveCodec.size((ArrayValue) commentRecords);
		// The scan stops at the first w:comment whose w:id matches. If none matches, target is
		// left unchanged.
		for (int iComment = 0; iComment < commentCount; iComment++) {
			Element annotation = (Element) ArchiveCodec.get(commentRecords, iComment);
			if (!((PathPattern) annotation).isNamed("w:comment"))
				continue;
			annotation.readAttribute("w:id", commentsHolder);
			MutableString idValue = commentsHolder.getText();
			if (idValue.toInt() != commentId) {
				if (idValue != null)
					idValue.release();
				continue;
			}
			if (idValue != null)
				idValue.release();
			
			annotation.readAttribute("w:author", commentsHolder);
			MutableString author = commentsHolder.getText();
			target.author = target.editor.registerAuthor(author);
			if (author != null)
				author.release();
			
			annotation.readAttribute("w:date", commentsHolder);
			MutableString dateText = commentsHolder.getText();
			// The date is parsed only when the attribute is present.
			if (dateText != null) {
				target.date = TextParser.parseDate(dateText);
				if (dateText != null)
					dateText.release();
			}
			target.body = new ProxyRecord();
			target.body.setEditor(editor);
			ContextHolder context = new ContextHolder(document);
			context.owner = annotation;
			CellHolder h = new CellHolder(target.body);
			ShapeSelectionState state = new ShapeSelectionState(document, ctx);
			convertParagraphs(h, context, state, false);
			// The body is read back from the holder because conversion may have replaced the
			// record it started with.
			target.body = (ProxyRecord) h.get();
			if (context != null)
				context.release();
			if (state != null)
				state.release();
			target.source = annotation;
			break;
		}
		if (commentsHolder != null)
			commentsHolder.release();
	}

	public static void attachCommentRangeMarkers(ConversionContext ctx, DocumentEditor document, 
			BlockWriter table, NodeList commentRangeMarkers, NodeList commentBodies, Run paragraphRunStyle,
			int paragraphStartOffset) {
		ArrayValue cursorRanges = paragraphRunStyle.getCursors();
		int cursorRangeCount = ArchiveCodec.size(cursorRanges);
		for (int iCursor = 0; iCursor < cursorRangeCount; iCursor++) {
			ElementCursor cursorRange = 
					(ElementCursor) ArchiveCodec.get(cursorRanges, iCursor);
			if (!cursorRange.isMarked())
				continue;
			int markerCount = ArchiveCodec.size((ArrayValue) commentRangeMarkers);
			Comment2 comment = null;
			for (int iMarker = 0; iMarker < markerCount; iMarker++) {
				OffsetMarker marker = (OffsetMarker) 
				ArchiveCodec.get(commentRangeMarkers, iMarker);
				// Markers and comment bodies are parallel lists: the marker's index selects the
				// comment at the same index in commentBodies.
				if (cursorRange.cursorRange.getId() == marker.offset) {
					comment = (Comment2) ArchiveCodec.get(commentBodies, 
							iMarker);
					break;
				}
			}
			// When no pre-built comment matches, a new comment is created with start and end
			// cursors at the same paragraph offset, so it spans zero length until its range is
			// filled in.
			if (comment == null) {
				TextCursor start = ctx.editor.cursorAt(paragraphStartOffset);
				comment = new Comment2(ctx, start);
				loadComment(ctx, document, comment, 
						cursorRange.cursorRange.getId());
				ctx.editor.addComment(comment);
				comment.endCursor = ctx.editor.cursorAt(paragraphStartOffset);
				if (start != null)
					start.release();
			}
			int childCount = table.childCount();
			// Only the first child that shares this run style and is not a HeaderFooterHolder
			// becomes the comment's anchor.
			for (int iChild = 0; iChild < childCount; iChild++) {
				BaseChild child = (BaseChild) table.getChildAt(iChild);
				if ((child.getStyleRef() != paragraphRunStyle) ||
						((child instanceof HeaderFooterHolder)))
					continue;
				StubContainer parent = (StubContainer) child;
				parent.container = comment;
				comment.anchor = parent;
				break;
			}
			comment.run = paragraphRunStyle;
		}
	}

	public static void attachCommentsInBlocks(ConversionContext ctx, DocumentEditor document,
			Schedule blocks, NodeList commentRangeMarkers, NodeList commentBodies) {
		int rowCount = blocks.rowCount();
		// Cells are visited row by row, so comments are attached in document order.
		for (int iRow = 0; iRow < rowCount; iRow++) {
			TableRow2 row = (TableRow2) blocks.getRow(iRow);
			int cellCount = row.cellCount();
			for (int iCell = 0; iCell < cellCount; iCell++) {
				CellRecord3 cell = (CellRecord3) row
						.getCell(iCell);
				attachCommentsInCell(ctx, document, cell, commentRangeMarkers, 
						commentBodies);
			}
		}
	}
	
	public static void applyShapeFrame(PictureShape pictureShape, ElementCursor cursor, ShapeSelectionState state) {
		PictureShape2 image = (PictureShape2) pictureShape.getPicture();
		SheetObject object = image.frame;
		ByteBuf widthPoints = new ByteBuf(0), heightPoints = new ByteBuf(0);
		cursor.shape.readExtent(widthPoints, heightPoints);
		object.left = DrawingXmlUtil.toTwips(widthPoints.get());
		object.top = DrawingXmlUtil.toTwips(heightPoints.get());
		ByteBuf targetWidth = new ByteBuf(0), targetHeight = new ByteBuf(0);
		cursor.shape.readExtent(targetWidth, targetHeight);
		// The ratio of the two extents is scaled by 1000 and truncated to a char, so it must fall
		// within 0 to 65535. For example, a target of 50 over a source of 100 gives 500.
		object.widthUnits = ((char) (targetWidth.get() * 1000.0 / widthPoints.get()));
		object.heightUnits = ((char) (targetHeight.get() * 1000.0 / heightPoints.get()));
		// toTwips results are divided by 1440 twips per inch, so the bounds are in inches. For
		// example, 2880 twips gives 2.0.
		image.setBounds(0.0, 0.0, DrawingXmlUtil.toTwips(targetWidth.get()) / 1440.0,
				DrawingXmlUtil.toTwips(targetHeight.get()) / 1440.0);
		applyShapeStyle(image, cursor.shape);
		applyShapeFill(image, cursor.shape, state);
		applyShapeOutline(image, cursor.shape);
		MutableString relationshipId = cursor.shape.getImageRelationId();
		// The picture relation is applied only when the shape names an image relationship.
		if (relationshipId != null) {
			applyPictureRelation(object, relationshipId, cursor.owner.sectionRef.get(), state);
			if (relationshipId != null)
				relationshipId.release();
		}
	}

	public static void convertShapePath(FreeformShape freeform, ShapeWrapper shapeWrapper) {
		// The element may be the v:shape itself or may contain it as its first v:shape child.
		if (DrawingXmlUtil.isPresent(shapeWrapper.element)) {
			Element shapeElement = ((PathPattern) shapeWrapper.element).isNamed("v:shape") ? shapeWrapper.element
					: shapeWrapper.element.findChild("v:shape", 0);
			if (shapeElement != null) {
				CellHolder pathHolder = new CellHolder();
				shapeElement.readAttribute("path", pathHolder);
				MutableString path = (MutableString) pathHolder.get();
				if (!ArchiveCodec.isEmpty(path)) {
					MutableDouble coordWidth = new MutableDouble(0.0);
					MutableDouble coordHeight = new MutableDouble(0.0);
					MutableDouble frameWidth = new MutableDouble(0.0);
					MutableDouble frameHeight = new MutableDouble(0.0);
					shapeWrapper.readCoordSpace(coordWidth, coordHeight, frameWidth, frameHeight);
					// A missing or zero coordsize falls back to a 1000-unit space, which keeps the
					// later divisions by width and height away from zero.
					if (0.0 == coordWidth.get())
						coordWidth.set(1000.0);
					if (0.0 == coordHeight.get())
						coordHeight.set(1000.0);
					readPathData(freeform, path, coordWidth.get(), 
							coordHeight.get(), frameWidth.get(), frameHeight.get());
					applyTextBoxRect(freeform, shapeWrapper, coordWidth.get(), coordHeight.get());
				}
				if (path != null)
					path.release();
			}
		}
	}
	
	/**
	 * pathWidth and pathHeight divide every rectangle coordinate, so they must be non-zero.
	 * convertShapePath ensures this by defaulting zero sizes to 1000.
	 */
	public static void applyTextBoxRect(FreeformShape freeform, ShapeWrapper shapeWrapper, 
			double pathWidth, double pathHeight) {
		if (DrawingXmlUtil.isPresent(shapeWrapper.element)) {
			Element shapeElement = ((PathPattern) shapeWrapper.element).isNamed("v:shape") ? shapeWrapper.element
					: shapeWrapper.element.findChild("v:shape", 0);
			if (shapeElement != null) {
				Element pathElement = shapeElement.findChild("v:path", 0);
				if (pathElement != null) {
					MutableString textBoxRect = pathElement
							.getAttribute("textboxrect");
					if (!ArchiveCodec.isEmpty(textBoxRect)) {
						NodeList coords = ArchiveCodec.newList();
						ArchiveCodec.split(textBoxRect, ',', coords);
						// The rectangle is applied only when it has exactly four comma-separated
						// values; any other count leaves the freeform's text box untouched.
						if (ArchiveCodec.length((ArrayValue) coords) == 4) {
							double left = ((MutableString) (MutableString) ArchiveCodec
									.get(coords, 0)).toDouble();
							double top = ((MutableString) (MutableString) ArchiveCodec
									.get(coords, 1)).toDouble();
							double right = ((MutableString) (MutableString) ArchiveCodec
									.get(coords, 2)).toDouble();
							double bottom = ((MutableString) (MutableString) ArchiveCodec
									.get(coords, 3)).toDouble();
							// Offset and size are fractions of the path coordinate space. With a
							// coordsize of 1000 and textboxrect "100,200,600,700", the offset is
							// 0.1, 0.2 and the size is 0.5, 0.5.
							freeform.setTextBoxOffset(left / pathWidth,
									top / pathHeight);
							freeform.setTextBoxSize((right - left) / pathWidth,
									(bottom - top) / pathHeight);
						}
						ArchiveCodec.clear(coords);
						if (coords != null)
							coords.release();
					}
					if (textBoxRect != null)
						textBoxRect.release();
				}
			}
		}
	}
	
	public static void readCommentInfo(ConversionContext ctx, ListLevelState state, RevisionGroup attrs) {
		CellHolder holder = new CellHolder();
		attrs.element.readAttribute("w:id", holder);
		MutableString idText = holder.getText();
		// The id is set only when present and non-empty. The single holder is reused for all three
		// attributes.
		if (!ArchiveCodec.isEmpty(idText))
			state.setId(ctx, idText.toInt());
		if (idText != null)
			idText.release();
		attrs.element.readAttribute("w:author", holder);
		MutableString author = holder.getText();
		if (author != null) {
			state.author = ctx.registerAuthor(author);
			if (author != null)
				author.release();
		}
		attrs.element.readAttribute("w:date", holder);
		MutableString date = holder.getText();
		if (date != null) {
			state.date = TextParser.parseDate(date);
			if (date != null)
				date.release();
		}
		if (holder != null)
			holder.release();
	}
	
	public static void convertContent(ConversionConfig cfg, ParagraphContainer context, Element txBody, 
			ShapeSelectionState state) {
		MutableString pTag = txBody.getPrefix();
		NodeList content = txBody.getChildren();
		int iChild;
		int numChildren = ArchiveCodec.size((ArrayValue) content);
		for (iChild = 0; iChild < numChildren; iChild++) {
			Element element = (Element) ArchiveCodec.get(content, iChild);
			// Only children with txBody's prefix named p or sdt are converted, and every other
			// child is skipped. Each paragraph gets its own new block.
			if (((PathPattern) element).isNamedIn(pTag, "p")) {
				BlockWriter blockWriter = cfg.newBlock(true);
				Paragraph paragraph = new Paragraph(context);
				paragraph.element = element;
				convertParagraph(blockWriter, paragraph, state, false);
				blockWriter.addParagraph(paragraph);
				if (paragraph != null)
					paragraph.release();
			} else if (((PathPattern) element).isNamedIn(pTag, "sdt")) {
				// Content controls are flattened: paragraphs inside sdtContent go into the same
				// container, in document order.
				Element sdtContent = element.findChildNs(pTag, "sdtContent", 0);
				if (sdtContent != null)
					convertContent(cfg, context, sdtContent, state);
			}
		}
		if (pTag != null)
			pTag.release();
	}
	
	public static void convertContent(ConversionConfig cfg, ParagraphContainer literalParent, 
			ShapeSelectionState state) {
		Element txBody = literalParent.body;
		convertContent(cfg, literalParent, txBody, state);
	}

	public static void loadImageRelationship(MasterRecord image, MutableString target,
			ShapeSelectionState state) {
		DocumentEditor pptx = (DocumentEditor) state.document;
		MutableString imageRelationship = pptx.relationships.getTarget(target);
		if (imageRelationship != null) {
			TextBuilder referenceBuilder = ArchiveCodec.toBuilder(imageRelationship, false);
			if (referenceBuilder == null)
				referenceBuilder = new TextBuilder();
			// The relationship target is prefixed with "word/" so that the part and its
			// relationships are looked up from the package root.
			ArchiveCodec.prependPath(referenceBuilder, new MutableString("word/"));
			RelationshipRegistrar relations = pptx.relationshipsFor(referenceBuilder);
			XmlDeclaration slide = pptx.partFor(referenceBuilder);
			// If no part exists for the resolved path, nothing is converted.
			if (slide != null) {
				ParagraphHolder context = pptx.holderFor(slide);
				context.path = ((MutableString) (referenceBuilder == null ? null : referenceBuilder.retain()));
				context.relations = ((RelationshipRegistrar) (relations == null ? null : relations.retain()));
				convertWithContext(image, context, state);
				if (context != null)
					context.release();
			}
			if (relations != null)
				relations.release();
			if (referenceBuilder != null)
				referenceBuilder.release();
		}
	}

	public static void convertWithContext(MasterRecord master, ParagraphHolder ctx,
			ShapeSelectionState state) {
		// state.holder is set only while the paragraphs convert, so nested shapes resolve
		// relationships against this part, and it is cleared afterwards.
		state.holder = ctx;
		master.sourceHolder = (ParagraphHolder) (ctx == null ? null : ctx.retain());
		CellHolder h = new CellHolder(master);
		convertParagraphs(h, ctx, state, false);
		state.holder = null;
		if (h != null)
			h.release();
	}

}
