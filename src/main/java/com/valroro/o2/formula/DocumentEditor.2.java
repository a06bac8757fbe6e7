package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.o2.document.xml.Code;
import com.valroro.datetime.Element;
import com.valroro.o2.document.xml.ImageData;
import com.valroro.o2.document.xml.NamedNode;
import com.valroro.o2.document.xml.XmlDocument;
import com.valroro.datetime.ArrowType;
import com.valroro.datetime.LineStyle;
import com.valroro.text.BaseList;
import com.valroro.text.BaseValue;
import com.valroro.text.IntRef;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

class
DocumentEditor extends OpcPackage
{
	public
	Section bodyPart = null;
	public
	RelationshipRegistrar cursor = null;
	public
	RelationshipRegistrar footerPart = null;
	public
	ElementHolder numbering = null;
	public
	RelationshipRegistrar endnotes = null;
	public
	NodeList defaultSettings = null;

	
	/**
	 * Makes targetRun sit alone in its own revision group: split before it if it is not first,
	 * then split off whatever follows it. The returned group holds targetRun as its only run.
	 */
	public
	RevisionGroup attachRun(RevisionGroup targetGroup, Run targetRun)
	{
		if (Code.countItems2((BaseList) targetGroup.children) > 1)
		{
			var targetParagraph = targetGroup.getParagraph();

			if ((ContentNode) Code.itemAt2(targetGroup.children, 0) != targetRun)
				targetGroup = targetParagraph.splitInsertionAt(targetGroup, targetRun);

			if (Code.countItems2((BaseList) targetGroup.children) > 1)
			{
				// Split off whatever follows the first run
				ContentNode tailRun = (ContentNode) Code.itemAt2(targetGroup.children, 1);

				// A nested group cannot be a split point, so its first run is used instead.
				if (tailRun instanceof Run)
				{
					targetParagraph.splitInsertionAt(targetGroup, (Run) tailRun);
				}
				else
				{
					targetParagraph.splitInsertionAt(targetGroup, (Run) Code.itemAt2(((RevisionGroup) tailRun).children, 0));
				}
			}
		}

		return targetGroup;
	}

	/**
	 * Same isolation as attachRun, for a cursor inside a run: the returned run keeps targetCursor
	 * as its only child.
	 */
	public
	Run attachParagraph(Run targetParent, ElementCursor targetCursor)
	{
		if (Code.countItems2((BaseList) targetParent.children) > 1)
		{
			var parentPara = targetParent.getParagraph();

			if ((ElementCursor) Code.itemAt2(targetParent.children, 0) != targetCursor)
				targetParent = parentPara.splitParagraphAt(targetParent, targetCursor);

			if (Code.countItems2((BaseList) targetParent.children) > 1)
			{
				// Split off whatever follows the first cursor
				var tail = (ElementCursor) Code.itemAt2(targetParent.children, 1);

				parentPara.splitParagraphAt(targetParent, tail);
			}
		}

		return targetParent;
	}

	public
	StylesPart createStyles(XmlDocument sourceXml)
	{
		var result = new StylesPart(this);
		var prefix = this.getRelationshipPrefix();
		var children = sourceXml.root.getChildren();

		var holder = new CellHolder();

		// Only docDefaults and style children are read. Any other child is skipped without error.
		for (int i1 = 0, length = Code.countItems((BaseList) children); i1 < length; ++i1)
		{
			var node = (Element) Code.itemAt2(children, i1);

			if (((NamedNode) node).matchesPath(prefix, "docDefaults"))
			{
				result.docDefaults = new DefaultStyles(node);
			}
			else if (((NamedNode) node).matchesPath(prefix, "style"))
			{
				result.addStyle(node);
			}
			else if (((NamedNode) node).matchesPath(prefix, "latentStyles"))
			{
				// latent styles are not read
			}
		}

		result.source = sourceXml;

		if (holder != null)
			holder.release();

		return result;
	}

	public
	Table insertTable(NodeAdapter typelessDest, int pos, int width, int hPadding)
	{
		NodeAdapter dest = typelessDest;

		// Splitting first lets the table land between the two halves. With pos 0 the table goes
		// before the whole paragraph.
		if (dest instanceof Paragraph && pos > 0)
			dest = ((Paragraph) dest).splitAt(pos, true);

		// Index of the second half, so the table is inserted just ahead of it.
		int index = dest.parent.indexOf(dest);

		Table dest2 = dest.parent.insertTable(index);

		for (int i1 = 0; i1 < hPadding; ++i1)
		{
			dest2.addColumn(i1, true);
		}

		// Only column 0 gets the width. Added columns keep their defaults.
		dest2.setColumnWidth(0, width, true);

		return dest2;
	}

	@Override
	public
	void notifyIndex(int ofsDelta)
	{
		DrawingXmlUtil.refresh(this);
	}

	public
	void replaceCell(BaseValue baseSource, BaseValue target)
	{
		// Compares by identity, so every holder pointing at baseSource is redirected, not just the
		// first.
		for (int i1 = 0, length = Code.countItems((BaseList) this.defaultSettings); i1 < length; ++i1)
		{
			var holder = (CellHolder) Code.itemAt2(this.defaultSettings, i1);

			if (baseSource == holder.getCell())
				holder.setCell(target);
		}
	}

	/**
	 * Each style is created only when its id is missing, so an existing style of the same id is
	 * left untouched.
	 */
	public
	void ensureDefaultStyles(MutableString normalId, MutableString normalName, MutableString fontId, MutableString fontName, MutableString superscriptId, MutableString superscriptName)
	{
		var styles = this.getStylesPart();

		if (styles.getStyle(normalId) == null)
		{
			var style = (StyleDefinition) styles.createParagraphStyle(normalId, normalName, new MutableString("Normal"), fontId, true);
			var props = style.root.addChild("w:rPr", false);

			// w:sz is in half-points, so 20 is a 10 pt font.
			props.addChildAttribute("w:sz", "w:val", new MutableString("20"));
			props.addChildAttribute("w:szCs", "w:val", new MutableString("20"));

			if (style != null)
				style.release();
		}

		if (styles.getStyle(fontId) == null)
		{
			var style = (StyleDefinition) styles.createCharacterStyle(fontId, fontName, new MutableString("DefaultParagraphFont"), normalId, true);
			var props = style.root.addChild("w:rPr", false);

			props.addChildAttribute("w:sz", "w:val", new MutableString("20"));
			props.addChildAttribute("w:szCs", "w:val", new MutableString("20"));

			if (style != null)
				style.release();
		}

		if (styles.getStyle(superscriptId) == null)
		{
			// Based on no style, unlike the font style, which is based on the normal style.
			var style = (StyleDefinition) styles.createCharacterStyle(superscriptId, superscriptName, new MutableString("DefaultParagraphFont"), null, true);
			var props = style.root.addChild("w:rPr", false);

			props.addChildAttribute("w:vertAlign", "w:val", new MutableString("superscript"));

			if (style != null)
				style.release();
		}
	}

	public
	void setLineProperties(Element element, int color, double width, LineStyle lineStyle, double alpha)
	{
		var ln = element.getOrAddChild("a:ln", false);
		MutableString line;

		// width is given in points, 12700 EMU per point
		if (width == 0.0)
		{
			line = null;
		}
		else
		{
			// Rounds half away from zero, e.g. 1.5 pt gives 19050 EMU. A zero width passes null
			// instead.
			line = Code.formatInt((int) (12700.0 * width < 0.0 ? 12700.0 * width - 0.5 : 12700.0 * width + 0.5), 0);
		}

		ln.setAttribute("w", line);

		if (line != null)
			line.release();

		// Position 0 puts the fill ahead of any dash or arrow children already in a:ln.
		var fill = ln.getOrAddChildAt("a:solidFill", false, 0);
		var srgbClr = fill.getOrAddChild("a:srgbClr", false);
		var v1 = AttributeUtil.resolveColor(color, ColorSettings.ColorSource._ncs_none, true, false, false);

		srgbClr.setAttribute("val", v1);

		if (v1 != null)
			v1.release();

		// Only one colour choice may stay in the fill, so every kind other than srgbClr is
		// dropped.
		fill.removeChild("a:hslClr");
		fill.removeChild("a:prstClr");
		fill.removeChild("a:schemeClr");
		fill.removeChild("a:scrgbClr");
		fill.removeChild("a:sysClr");

		var dash = ln.getOrAddChild("a:prstDash", false);
		var v3 = new MutableString("solid");

		// Any line style not listed here is written as solid.
		switch (lineStyle)
		{
		case _ls_dotted: v3 = new MutableString("dot"); break;
		case _ls_dashed: v3 = new MutableString("dash"); break;
		case _ls_dashed_long: v3 = new MutableString("lgDash"); break;
		case _ls_dotted_round: v3 = new MutableString("sysDot"); break;
		default: break;
		}

		dash.setAttribute("val", v3);

		var alphaEl = srgbClr.getOrAddChild("a:alpha", false);
		var v4 = AttributeUtil.toPercentValue(alpha);

		alphaEl.setAttribute("val", v4);

		if (v4 != null)
			v4.release();
	}

	public
	void writeArrowStyle(Element element, ArrowType arrowType, double length, double width, MutableString prefix)
	{
		String s1 = null;
		var typeName = Code.newStringBuilder();
		var widthName = Code.newStringBuilder();
		var heightName = Code.newStringBuilder();

		if (typeName == null)
			typeName = new TextBuilder();
		Code.appendIfNotNull(typeName, new MutableString("arrow"));

		if (widthName == null)
			widthName = new TextBuilder();
		Code.appendIfNotNull(widthName, new MutableString("arrowlength"));

		if (heightName == null)
			heightName = new TextBuilder();
		Code.appendIfNotNull(heightName, new MutableString("arrowwidth"));

		if (typeName == null)
			typeName = new TextBuilder();
		// All three attribute names take the given prefix before they are looked up or written.
		Code.prefixWith(typeName, prefix);
		if (widthName == null)
			widthName = new TextBuilder();
		Code.prefixWith(widthName, prefix);
		if (heightName == null)
			heightName = new TextBuilder();
		Code.prefixWith(heightName, prefix);

		// No arrow means the attributes are removed, not written with an empty value.
		if (arrowType == ArrowType._as_none)
		{
			element.removeAttribute(typeName == null ? null : typeName.toString());
			element.removeAttribute(widthName == null ? null : widthName.toString());
			element.removeAttribute(heightName != null ? heightName.toString() : s1);
		}
		else
		{
			var arrowTypeValue = DrawingXmlUtil.arrowTypeValue(arrowType);
			element.setAttribute(typeName == null ? null : typeName.toString(), arrowTypeValue);
			var arrowLength = DrawingXmlUtil.arrowLength(length);
			element.setAttribute(widthName == null ? null : widthName.toString(), arrowLength);
			var arrowWidth = DrawingXmlUtil.arrowWidth(width);
			element.setAttribute(heightName != null ? heightName.toString() : s1, arrowWidth);
		}

		if (typeName != null)
			typeName.release();
		if (widthName != null)
			widthName.release();
		if (heightName != null)
			heightName.release();
	}

	public
	void registerCellHolder(CellHolder newPtr)
	{
		// Keeps the list free of duplicates, which replaceCell relies on when it walks every
		// holder.
		if (Code.indexOfObject(this.defaultSettings, newPtr) == -1)
			Code.appendItem(this.defaultSettings, newPtr, true);
	}

	public
	void addFootnote(RunContainer container, int ofs, MutableString text)
	{
		var targetRun = (Paragraph) container;
		var sibling = targetRun.getRunAt(ofs, true, true);

		int attachPosition;

		if (sibling != null)
			attachPosition = Code.indexOfObject(targetRun.children, sibling);
		else
			attachPosition = -1;

		// With no run at ofs the reference run is appended at the end of the paragraph.
		var run = targetRun.createRun(attachPosition == -1 ? Integer.MAX_VALUE : attachPosition);
		var note = run.newCursor();

		note.referenceId = this.createFootnote(text);
		note.isNote = true;
		note.isSet = true;

		var props = run.element.addChild("w:rPr", false);
		props.addChildAttribute("w:rStyle", "w:val", new MutableString("FootnoteReference"));

		// The id is held by the cursor and also handed to the new attribute, so it takes one extra
		// reference.
		if (note.referenceId != null)
			note.referenceId.retain();

		note.cell = run.element.addChildAttribute("w:footnoteReference", "w:id", note.referenceId);

		this.addFootnoteStyles();
	}

	public
	void moveRange(RunContainer fromEl, int fromOffset, RunContainer toEl, int toOffset, int charCount)
	{
		((Paragraph) toEl).styleRef.items = ((Paragraph) toEl).styleRef.items == null ? new NodeList() : ((Paragraph) toEl).styleRef.items;

		((Paragraph) fromEl).getRunAt(fromOffset, true, true);
		((Paragraph) fromEl).getRunAt(fromOffset + charCount, true, true);
		((Paragraph) toEl).getRunAt(toOffset, true, true);

		// A run longer than what is left drives charCount below zero and ends the loop.
		for (; charCount > 0;)
		{
			var node = new IntRef(0);
			ContentNode srcNode = ((Paragraph) fromEl).findRun(fromOffset, node);

			int srcLength = srcNode.getLength();
			srcNode.detach();

			charCount -= srcLength;

			int dstOffset;

			if (fromEl == toEl)
			{
				if (fromOffset < toOffset)
				{
					// the removed node lay before the destination
					dstOffset = toOffset - srcLength;
				}
				else
				{
					dstOffset = toOffset;
					fromOffset += srcLength;
				}
			}
			else
			{
				dstOffset = toOffset;
			}

			var node2 = new IntRef(0);
			ContentNode targetElement = ((Paragraph) toEl).findRun(dstOffset, node2);
			int insertPos;
			RunContainer parent;

			if (targetElement != null)
			{
				parent = targetElement.container;
				insertPos = parent.findPosition(targetElement);
			}
			else
			{
				insertPos = Integer.MAX_VALUE;
				parent = toEl;
			}

			parent.insertAt(srcNode, insertPos);
		}
	}

	public
	void removeRange(NodeAdapter startNode, int startOffset, NodeAdapter endNode, int endOffset, int charCount)
	{
		BlockContainer elems = startNode.parent;
		int childCount = Code.countItems2((BaseList) elems.children);
		int index = Code.indexOfObject(elems.children, startNode);

		if (index != -1)
		{
			boolean startRemoved = false;
			boolean endReached = false;
			NodeAdapter first = startNode;

			// After a removal the index is stepped back, so the child that slid into the slot is
			// still visited.
			for (; index < childCount && !endReached; ++index)
			{
				var currentChild = (NodeAdapter) Code.itemAt2(elems.children, index);

				if (startRemoved)
				{
					startRemoved = false;
					first = currentChild;
				}

				if (currentChild == endNode)
					endReached = true;

				// Tables in the range are removed whole
				if (currentChild instanceof Table && (currentChild != endNode || endOffset > 0))
				{
					int currentChildLength = currentChild.getLength();

					elems.removeChild(currentChild);
					--childCount;
					charCount -= currentChildLength;
					// If the removed table was the start, the next child becomes the start for the
					// text pass.
					startRemoved = currentChild == first;

					--index;
				}
			}

			if (charCount > 0)
			{
				var paragraph = (Paragraph) first;

				while (charCount > 0 && paragraph != null)
				{
					int currentChildLength = paragraph.getLength();

					// At the paragraph mark, one character is taken by merging with the next
					// paragraph.
					if (startOffset == currentChildLength - 1 && paragraph.parent.mergeNextParagraph(this, paragraph, true))
					{
						--charCount;
						continue;
					}

					Paragraph next;

					// A paragraph holding only its mark is removed whole.
					if (currentChildLength == 1)
					{
						next = paragraph.getNextParagraph();
						paragraph.parent.removeChild(paragraph);
						--charCount;
					}
					else if (charCount > 0)
					{
						// Leaves the paragraph mark out of the deletion. E.g. length 10, start 3,
						// count 20: deletes 3 to 9, count drops to 14, then the merge branch takes
						// over.
						currentChildLength--;

						int removeEnd = MathUtil.min(startOffset + charCount, currentChildLength);

						paragraph.deleteText(startOffset, removeEnd);

						charCount -= removeEnd - startOffset;
						next = paragraph;
					}
					else
					{
						next = paragraph;
					}

					paragraph = next;
				}
			}
		}
	}

	/**
	 * Moves the section properties of the paragraph into its properties
	 * and merges the paragraph with the next one.
	 **/
	public
	void removeSectionBreak(Paragraph targetElement)
	{
		var paraProperties = targetElement.getProperties();

		if (paraProperties.isSpecified())
		{
			var sprop = paraProperties.getSectionProperties();

			if (sprop.isSpecified())
			{
				// The section attributes are merged before sprop is released and cleared.
				paraProperties.attributes.merge(sprop.attributes);

				if (sprop != null)
					sprop.release();

				paraProperties.setSectionProperties((SectionProperties) null);

				targetElement.parent.mergeNextParagraph(this, targetElement, false);
			}
		}
	}

	public
	void addPageBreak(Paragraph targetElement, int offset)
	{
		var targetRun = targetElement.getRunAt(offset, true, true);
		int attachPosition;

		if (targetRun != null)
			attachPosition = Code.indexOfObject(targetElement.children, targetRun);
		else
			attachPosition = -1;

		var run = targetElement.createRun(attachPosition == -1 ? Integer.MAX_VALUE : attachPosition);

		run.newCursor().cell = run.element.addChildAttribute("w:br", "w:type", new MutableString("page"));
	}

	public
	void setDrawingWidth(Paragraph targetElement, int offset, double width)
	{
		var targetSlot = new IntRef(0);
		var targetRun = targetElement.findRun(offset, targetSlot);

		if (targetRun != null)
		{
			var slot = new IntRef(0);
			var position = targetRun.findCursor(offset - targetSlot.get(), slot);

			if (position.hasShape())
			{
				var oldEl = DrawingXmlUtil.createElement(position.shape);

				if (((NamedNode) position.shape.element).equalsName("w:drawing"))
				{
					var inline = position.shape.getInlineElement();

					if (inline != null)
					{
						var extent = inline.getOrAddChild("wp:extent", false);

						// 914400 EMU per inch
						extent.setIntAttribute("cx", (int) (914400.0 * width < 0.0 ? 914400.0 * width - 0.5 : 914400.0 * width + 0.5));

						var xfrm = position.shape.getTransformElement();

						if (xfrm != null)
						{
							var xfrmExtent = xfrm.getOrAddChild("a:ext", false);
							// 72 points times 12700 EMU is the same 914400 per inch as cx above.
							var s1 = Code.formatInt((int) (72.0 * width * 12700.0 < 0.0
									? 72.0 * width * 12700.0 - 0.5 : 72.0 * width * 12700.0 + 0.5), 0);

							xfrmExtent.setAttribute("cx", s1);

							if (s1 != null)
								s1.release();
						}

						inline.removeChild("wp14:sizeRelH");
					}
				}

				// oldEl is taken before the DrawingML edit and put back after it.
				position.shape.element = oldEl;

				if (((NamedNode) position.shape.element).equalsName("w:pict"))
				{
					Element shapeEl = null;

					var shapeTypeEl = position.shape.element.getChild("v:shapetype", 0);

					// A shapetype carrying w14:anchorId sends the search to the anchored shape.
					// Otherwise, or if none is found, the shape itself is looked up.
					if (shapeTypeEl != null && shapeTypeEl.hasAttribute("w14:anchorId"))
						shapeEl = DrawingXmlUtil.findAnchorShape(position.shape.element);

					if (shapeEl == null)
						shapeEl = DrawingXmlUtil.findShapeElement(position.shape);

					if (shapeEl != null)
					{
						var styleStr = shapeEl.getAttributeValue("style");

						if (styleStr != null)
						{
							// width in points, via twips
							var newDims = (short) (int) (1440.0 * width < 0.0 ? 1440.0 * width - 0.5 : 1440.0 * width + 0.5) / 20.0;
							var newStyle = new MutableString().setFormat(new MutableString("%fpt"), new Object[]{Double.valueOf(newDims)});
							// Only the width entry of the style string changes.
							var updatedStyle = replaceStyleEntry(styleStr, new MutableString("width"), newStyle);

							shapeEl.setAttribute("style", updatedStyle);

							if (styleStr != null)
								styleStr.release();
							if (updatedStyle != null)
								updatedStyle.release();
							if (newStyle != null)
								newStyle.release();
						}
					}
				}
			}
		}
	}

	public
	void addImage(Paragraph targetElement, int position, double _width, double _height, ImageData image)
	{
		var attachPoint = targetElement.findChildAt(position);

		int id = this.nextId();

		var srcFile = AttributeUtil.intToValue(image.format);
		MutableString fileName;

		if (srcFile != null)
			fileName = Code.withIndex(srcFile, id);
		else
			fileName = null;

		var partRelKey = this.cursor.addImageRelationship(new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/image"), fileName);

		int fallbackNodePos = Integer.MAX_VALUE;

		// With no child at position the run is appended at the end.
		if (attachPoint != null && targetElement.children != null)
			fallbackNodePos = Code.indexOfObject(targetElement.children, attachPoint);

		var run = targetElement.createRun(fallbackNodePos);
		var drawable = new ElementCursor(run);

		run.ensureCursor();
		Code.appendItem(run.children, drawable, false);

		drawable.shape = new ShapeWrapper(drawable, false);
		drawable.isSet = true;

		// sizes in twips, 1440 per inch
		short imgWidth = (short) (int) (1440.0 * _width < 0.0 ? 1440.0 * _width - 0.5 : 1440.0 * _width + 0.5);
		short imgHeight = (short) (int) (1440.0 * _height < 0.0 ? 1440.0 * _height - 0.5 : 1440.0 * _height + 0.5);
		short imgWidthOrg = (short) (int) (1.0 * image.scaleX * image.width / 1000.0);
		short imgHeightOrg = (short) (int) (1.0 * image.scaleY * image.height / 1000.0);

		drawable.shape.element = DrawingXmlUtil.insertImageElement(this, run, id, partRelKey, image.format, DrawingXmlUtil.toSize(imgWidth), DrawingXmlUtil.toSize(imgHeight), DrawingXmlUtil.toSize(image.width), DrawingXmlUtil.toSize(image.height), DrawingXmlUtil.toSize(imgWidthOrg), DrawingXmlUtil.toSize(imgHeightOrg));
		drawable.cell = drawable.shape.element;

		var baseFileName = Code.toBuilder(fileName, false);

		if (baseFileName == null)
			baseFileName = new TextBuilder();

		// Stored under word/, while the relationship uses the name without that prefix.
		Code.prefixWith(baseFileName, new MutableString("word/"));

		var imageData = image.getBytes();
		this.writeBytes(baseFileName, (byte[]) imageData.getData(), Code.countElements(imageData), ByteBuf.EMPTY, false);

		if (fileName != null)
			fileName.release();

		if (baseFileName != null)
			baseFileName.release();

		if (partRelKey != null)
			partRelKey.release();
	}
}
