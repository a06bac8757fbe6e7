package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.o2.formula.model.ElementNode;
import com.valroro.datetime.SheetObject;
import com.valroro.o2.formula.model.ShapeTypes.ArrowType;
import com.valroro.o2.formula.model.ShapeTypes.LineStyle;
import com.valroro.o2.formula.model.ShapeTypes.TextAnchor;
import com.valroro.text.ArrayValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.BytesValue;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

/**
 * Editor for the body part of a word-processing package. Every shape setter finds the run at a
 * paragraph offset and returns without change when there is no run or no shape there.
 */
class DocumentEditor extends OpcPackage
{
	public Section bodyPart = null;
	public RelationshipRegistrar cursor = null;
	public ElementHolder numbering = null;

	public void
	setHorizontalPosition(Paragraph paragraph, int offset0, final double hedEMU, final LayoutEnums.HorizontalAnchor anchor)
	{
		final ByteBuf runStart = new ByteBuf(0);
		final Run run = paragraph.findRun(offset0, runStart);
		if (run == null) return;

		final ByteBuf childStart = new ByteBuf(0);
		final ElementCursor cursor = run.getCursor(offset0 - runStart.get(), childStart);
		if (cursor.hasShape() == false) return;

		Element drawingElement = DrawingXmlUtil.resolveElement(cursor.shape);

		// This test still sees the element as found. The resolved element from above is stored
		// only after this DrawingML branch, and the w:pict test below runs against it.
		if (((ElementNode) cursor.shape.element).hasName("w:drawing"))
		{
			Element anchorElement = cursor.shape.getAnchorElement();
			if (anchorElement != null)
				DrawingXmlUtil.setHorizontalOffset(anchorElement, (int) (914400.0 * hedEMU < 0.0 ? 914400.0 * hedEMU - 0.5 : 914400.0 * hedEMU + 0.5), anchor);
		}

		cursor.shape.element = drawingElement;

		if (((ElementNode) cursor.shape.element).hasName("w:pict"))
		{
			Element shapeElement = DrawingXmlUtil.getVmlShape(cursor.shape);
			if (shapeElement != null)
			{
				final MutableString style = shapeElement.getAttributeValue("style");
				if (style != null)
				{
					// Converts to twips (1440 per inch) and then to points. For example, 0.5 gives
					// 720 twips, which is 36.0pt. The short cast keeps only 16 bits, so only
					// values within ±32767 twips, about ±22.7 inches, survive unchanged.
					final double twips = (short) (int) (1440.0 * hedEMU < 0.0 ? 1440.0 * hedEMU - 0.5 : 1440.0 * hedEMU + 0.5) / 20.0;

					MutableString horzpos2 = new MutableString().setFormat(new MutableString("%fpt"), twips);

					// Returns a new style string. The original is released only after setAttribute
					// has consumed its replacement.
					final MutableString style2 = replaceStyleEntry(style, new MutableString("margin-left"), horzpos2);

					MutableString horzrel2 = DrawingXmlUtil.horizontalRelativeName(anchor);

					if (horzrel2 != null)
					{
						// Built from style2 before style2 is released, so style2 must not be
						// released any earlier.
						final MutableString style3 = replaceStyleEntry(style2, new MutableString("mso-position-horizontal-relative"), horzrel2);
						if (style2 != null) style2.release();

						shapeElement.setAttribute("style", style3);
						if (style != null) style.release();
						if (style3 != null) style3.release();
					}
					else
					{
						// With no relative-position name, only the margin entry changes and any
						// existing relative entry stays as it was.
						shapeElement.setAttribute("style", style2);
						if (style != null) style.release();
						if (style2 != null) style2.release();
					}
					if (horzpos2 != null) horzpos2.release();
				}
			}
		}
	}

	public void
	setHorizontalExtent(Paragraph paragraph, int offset0, final double left, final LayoutEnums.HorizontalAnchor anchor, final double widthEMU)
	{
		final ByteBuf runStart = new ByteBuf(0);
		final Run run = paragraph.findRun(offset0, runStart);
		if (run == null) return;

		final ByteBuf childStart = new ByteBuf(0);
		final ElementCursor cursor = run.getCursor(offset0 - runStart.get(), childStart);
		if (cursor.hasShape() == false) return;

		Element drawingElement = DrawingXmlUtil.resolveElement(cursor.shape);

		if (((ElementNode) cursor.shape.element).hasName("w:drawing"))
		{
			Element anchorElement = cursor.shape.getAnchorElement();
			if (anchorElement != null)
				DrawingXmlUtil.setHorizontalPlacement(anchorElement, left, anchor, (int) (914400.0 * widthEMU < 0.0 ? 914400.0 * widthEMU - 0.5 : 914400.0 * widthEMU + 0.5));
		}

		cursor.shape.element = drawingElement;
	}

	public void
	setVerticalPosition(Paragraph paragraph, int offset0, final double vedEMU, final LayoutEnums.VerticalAnchor anchor)
	{
		final ByteBuf runStart = new ByteBuf(0);
		final Run run = paragraph.findRun(offset0, runStart);
		if (run == null) return;

		final ByteBuf childStart = new ByteBuf(0);
		final ElementCursor cursor = run.getCursor(offset0 - runStart.get(), childStart);
		if (cursor.hasShape() == false) return;

		Element drawingElement = DrawingXmlUtil.resolveElement(cursor.shape);

		if (((ElementNode) cursor.shape.element).hasName("w:drawing"))
		{
			Element anchorElement = cursor.shape.getAnchorElement();
			if (anchorElement != null)
				DrawingXmlUtil.setVerticalOffset(anchorElement, (int) (914400.0 * vedEMU < 0.0 ? 914400.0 * vedEMU - 0.5 : 914400.0 * vedEMU + 0.5), anchor);
		}

		cursor.shape.element = drawingElement;

		if (((ElementNode) cursor.shape.element).hasName("w:pict"))
		{
			Element shapeElement = DrawingXmlUtil.getVmlShape(cursor.shape);
			if (shapeElement != null)
			{
				final MutableString style = shapeElement.getAttributeValue("style");
				if (style != null)
				{
					// Same conversion as the horizontal case: 0.5 gives 720 twips, which is
					// 36.0pt, with the same 16-bit range.
					final double twips = (short) (int) (1440.0 * vedEMU < 0.0 ? 1440.0 * vedEMU - 0.5 : 1440.0 * vedEMU + 0.5) / 20.0;

					MutableString vertpos2 = new MutableString().setFormat(new MutableString("%fpt"), twips);

					final MutableString style2 = replaceStyleEntry(style, new MutableString("margin-top"), vertpos2);

					MutableString vertrel2 = DrawingXmlUtil.verticalRelativeName(anchor);

					if (vertrel2 != null)
					{
						final MutableString style3 = replaceStyleEntry(style2, new MutableString("mso-position-vertical-relative"), vertrel2);
						// Released after style3 has been built from it.
						if (style2 != null) style2.release();

						shapeElement.setAttribute("style", style3);
						if (style != null) style.release();
						if (style3 != null) style3.release();
					}
					else
					{
						shapeElement.setAttribute("style", style2);
						if (style != null) style.release();
						if (style2 != null) style2.release();
					}
					if (vertpos2 != null) vertpos2.release();
				}
			}
		}
	}

	public void
	setVerticalExtent(Paragraph paragraph, int offset0, final double top, final LayoutEnums.VerticalAnchor anchor, final double heightEMU)
	{
		final ByteBuf runStart = new ByteBuf(0);
		final Run run = paragraph.findRun(offset0, runStart);
		if (run == null) return;

		final ByteBuf childStart = new ByteBuf(0);
		final ElementCursor cursor = run.getCursor(offset0 - runStart.get(), childStart);
		if (cursor.hasShape() == false) return;

		Element drawingElement = DrawingXmlUtil.resolveElement(cursor.shape);

		if (((ElementNode) cursor.shape.element).hasName("w:drawing"))
		{
			Element anchorElement = cursor.shape.getAnchorElement();
			if (anchorElement != null)
				DrawingXmlUtil.setVerticalPlacement(anchorElement, top, anchor, (int) (914400.0 * heightEMU < 0.0 ? 914400.0 * heightEMU - 0.5 : 914400.0 * heightEMU + 0.5));
		}

		cursor.shape.element = drawingElement;
	}

	public void
	setFillColor(final Paragraph paragraph, final int offset0, final int fillColor)
	{
		Element shapeElement = getShapeElement(paragraph, offset0);
		if (shapeElement != null)
		{
			MutableString fillcolor2 = DrawingXmlUtil.formatColor(fillColor);
			// The VML attribute is written before the run lookup below. If that lookup fails, the
			// VML fill is still changed.
			shapeElement.setAttribute("fillcolor", fillcolor2);
			if (fillcolor2 != null) fillcolor2.release();

			// Drops any v:fill child so the fillcolor attribute alone describes the fill.
			shapeElement.removeChild("v:fill");

			final ByteBuf runStart = new ByteBuf(0);
			final Run run = paragraph.findRun(offset0, runStart);
			if (run == null) return;

			final ByteBuf childStart = new ByteBuf(0);
			final ElementCursor cursor = run.getCursor(offset0 - runStart.get(), childStart);
			if (cursor.hasShape() == false) return;

			if (cursor.shape.drawingElement != null)
			{
				Element drawingElement = cursor.shape.drawingElement.getChild("w:drawing", 0);
				Element anchorElement = null;

				if (drawingElement != null)
					anchorElement = drawingElement.getChild("wp:anchor", 0);

				if (anchorElement != null)
				{
					Element graphicElement = anchorElement.getChild("a:graphic", 0);
					if (graphicElement != null)
					{
						Element graphicDataElement = graphicElement.getChild("a:graphicData", 0);
						if (graphicDataElement != null)
						{
							Element shape_wsp = graphicDataElement.getChild("wps:wsp", 0);
							if (shape_wsp != null)
							{
								Element shape_spPr = shape_wsp.getChild("wps:spPr", 0);
								if (shape_spPr != null)
								{
									// Gradient and pattern fills are removed so that the solid
									// fill added next is the only fill kind.
									shape_spPr.removeChild("a:gradFill");
									shape_spPr.removeChild("a:pattFill");

									Element shape_solidFill = shape_spPr.getOrAddChild("a:solidFill", false, 2);

									Element shape_srgbClr = shape_solidFill.getOrAddChild("a:srgbClr", false);

									MutableString val = AttributeUtil.resolveColor(
										fillColor, ListStyles.ColorSource._ncs_none, true, false, false);

									shape_srgbClr.setAttribute("val", val);
									if (val != null) val.release();

									// Leaves a:srgbClr as the only colour child of the solid fill.
									shape_solidFill.removeChild("a:hslClr");
									shape_solidFill.removeChild("a:prstClr");
									shape_solidFill.removeChild("a:schemeClr");
									shape_solidFill.removeChild("a:scrgbClr");
									shape_solidFill.removeChild("a:sysClr");
								}
							}
						}
					}
				}
			}
		}
	}

	public void
	setStrokeStyle(final Paragraph paragraph, final int offset0, final int color, final double describedWidth, final LineStyle style, final double opacity)
	{
		final ByteBuf runStart = new ByteBuf(0);
		final Run run = paragraph.findRun(offset0, runStart);
		if (run == null) return;

		final ByteBuf childStart = new ByteBuf(0);
		final ElementCursor cursor = run.getCursor(offset0 - runStart.get(), childStart);
		if (cursor.hasShape() == false) return;

		// A DrawingML picture gets its line style in pic:spPr. A VML shape gets stroke attributes,
		// plus the wps:spPr of a DrawingML alternative when one is present.
		if (((ElementNode) cursor.shape.element).hasName("w:drawing"))
		{
			// DrawingML picture
			Element anchor = cursor.shape.element.getChild("wp:anchor", 0);
			if (anchor != null)
			{
				Element graphic = anchor.getChild("a:graphic", 0);
				if (graphic != null)
				{
					Element graphicData = graphic.getChild("a:graphicData", 0);
					if (graphicData != null)
					{
						Element pic = graphicData.getChild("pic:pic", 0);
						if (pic != null)
						{
							Element pic_spPr = pic.getChild("pic:spPr", 0);
							if (pic_spPr != null)
							{
								writeLineStyle(pic_spPr, color, describedWidth, style, opacity);
							}
						}
					}
				}
			}
		}
		else
		{
			// VML shape
			Element shapeElement = DrawingXmlUtil.getShapeElement(cursor);
			// Falls back to a shape nested under the element when the cursor gives none directly.
			if (shapeElement == null && DrawingXmlUtil.hasShapeChild(cursor.shape.element))
				shapeElement = DrawingXmlUtil.findShapeChild(cursor.shape.element);

			if (shapeElement != null)
			{
				MutableString xlColor = AttributeUtil.resolveColor(color, ListStyles.ColorSource._ncs_none, true, true, false);

				MutableString xlWidth = new MutableString().setFormat(new MutableString("%fpt"), describedWidth);

				shapeElement.setAttribute("strokecolor", xlColor);
				shapeElement.setAttribute("strokeweight", xlWidth);
				if (xlColor != null) xlColor.release();
				if (xlWidth != null) xlWidth.release();

				// Removing stroked lets the default apply, so a stroke that was previously turned
				// off shows with the new settings.
				shapeElement.removeAttribute("stroked");

				Element strokeElement = shapeElement.getOrAddChild("v:stroke", false);

				MutableString opac = ShapeWrapper.formatDouble(opacity);

				strokeElement.setAttribute("opacity", opac);
				if (opac != null) opac.release();

				MutableString xlDashStyle = null;
				MutableString xlEndCap = null;

				switch (style)
				{
					case _ls_dotted:
						xlDashStyle = new MutableString("dot");
						break;

					case _ls_dashed:
						xlDashStyle = new MutableString("dash");
						break;

					case _ls_dashed_long:
						xlDashStyle = new MutableString("lgDash");
						break;

					case _ls_dotted_round:
						// A custom dash pattern with round end caps. Every other style leaves
						// endcap null.
						xlDashStyle = new MutableString("1 1");
						xlEndCap = new MutableString("round");
						break;

					case _ls_solid:
						xlDashStyle = new MutableString("solid");
						break;

					// Styles not listed pass null for both dashstyle and endcap.
					default:
						break;
				}

				strokeElement.setAttribute("dashstyle", xlDashStyle);
				strokeElement.setAttribute("endcap", xlEndCap);

				// also apply DrawingML style settings if necessary
				if (cursor.shape != null)
				{
				if (cursor.shape.drawingElement != null)
				{
					Element drawingElement2 = null;
					Element drawingElement = cursor.shape.drawingElement.getChild("w:drawing", 0);
					if (drawingElement != null)
						drawingElement2 = drawingElement.getChild("wp:anchor", 0);

					if (drawingElement2 != null)
					{
						Element dom = drawingElement2.getChild("a:graphic", 0);
						if (dom != null)
						{
							Element dom2 = dom.getChild("a:graphicData", 0);
							if (dom2 != null)
							{
								Element dom3 = dom2.getChild("wps:wsp", 0);
								if (dom3 != null)
								{
									Element dom4 = dom3.getChild("wps:spPr", 0);
									if (dom4 != null)
									{
										writeLineStyle(dom4, color, describedWidth, style, opacity);
									}
								}
							}
						}
					}
				}
				}
			}
		}
	}

	public void
	setRangeFlag(Paragraph paragraph, int offset1, int offset2, boolean unicode)
	{
		// The else branch runs only when both offsets are 0 and the paragraph has no children.
		if (offset1 != 0 || offset2 != 0 || !ArchiveCodec.isZero((ArrayValue) paragraph.children))
		{
			Run first = paragraph.getRunAt(offset1, true, true);
			Run last = paragraph.getRunAt(offset2, true, false);

			// A missing first run starts at index 0. A missing last run extends to the run count.
			// The last run itself is excluded, because the range is half-open.
			int idx = first != null ? paragraph.indexOfRun(first) : 0;
			int idx0 = last != null ? paragraph.indexOfRun(last) : paragraph.getRunLength();

			for (int i = idx; i < idx0; i++)
			{
				Run otherRun = paragraph.getRunAtIndex(i);
				if (otherRun != null)
				{
					otherRun.getProperties().setUnicode(unicode);
				}
			}
		}
		else
		{
			// if this paragraph is totally empty
			// then create a new empty run

			Run newRun = paragraph.createRun(0);

			newRun.setStyleName((MutableString) null);
			newRun.getProperties().setUnicode(unicode);
		}
	}

	public void
	setConnectorType(final Paragraph paragraph, int offset0, final MutableString connectorType)
	{
		Element shapeElement = getShapeElement(paragraph, offset0);
		if (shapeElement != null)
		{
			shapeElement.setAttribute("o:connectortype", connectorType);
		}
	}

	public void
	setTextWrap(Paragraph paragraph, int offset0, MutableString wrapType, MutableString side)
	{
		final ByteBuf runStart = new ByteBuf(0);
		final Run run = paragraph.findRun(offset0, runStart);
		if (run == null) return;

		final ByteBuf childStart = new ByteBuf(0);
		final ElementCursor cursor = run.getCursor(offset0 - runStart.get(), childStart);
		if (cursor.hasShape() == false) return;

		if (((ElementNode) cursor.shape.element).hasName("w:drawing"))
		{
			Element anchorElement = cursor.shape.element.getChild("wp:anchor", 0);
			if (anchorElement != null)
			{
				// Each call returns the removed child's position, or -1 when that child was
				// absent. All five wrap kinds are removed so only one remains.
				int offset = anchorElement.removeChild("wp:wrapNone");
				int offset3 = anchorElement.removeChild("wp:wrapSquare");
				int offset4 = anchorElement.removeChild("wp:wrapTopAndBottom");
				int offset5 = anchorElement.removeChild("wp:wrapThrough");
				int offset6 = anchorElement.removeChild("wp:wrapTight");

				// The new wrap element takes the slot of the first removed one, checked in this
				// order, so it keeps its place among the anchor's children. If none existed, -1 is
				// passed on.
				if (offset == -1)
				{
					if (offset3 != -1) offset = offset3;
					else if (offset4 != -1) offset = offset4;
					else if (offset5 != -1) offset = offset5;
					else offset = offset6;
				}

				Element wrapElement = anchorElement.getOrAddChild(wrapType, false, offset);
				if (side != null)
				{
					wrapElement.addAttribute("wrapText", side);
				}
			}
		}
		else
		{
			Element shapeElement = DrawingXmlUtil.getShapeElement(cursor);
			if (shapeElement != null)
			{
				// A null wrap type removes VML wrapping. For DrawingML it is passed on to
				// getOrAddChild as is.
				if (wrapType == null)
				{
					// remove current wrap style
					shapeElement.removeChild("w10:wrap");
				}
				else
				{
					// modify current wrap style
					Element wrap = shapeElement.getOrAddChild("w10:wrap", false);
					wrap.setAttribute("type", wrapType);
				}
			}
		}
	}

	public void
	setArrowHeads(Paragraph paragraph, final int offset0, final ArrowType startArrow, final double describedStartLength, final double describedStartWidth, final ArrowType endArrow, final double describedEndLength, final double describedEndWidth)
	{
		Element shapeElement = getShapeElement(paragraph, offset0);
		if (shapeElement != null)
		{
			Element strokeElement = shapeElement.getOrAddChild("v:stroke", false);

			writeArrowStyle(strokeElement, startArrow, describedStartLength, describedStartWidth, new MutableString("start"));

			writeArrowStyle(strokeElement, endArrow, describedEndLength, describedEndWidth, new MutableString("end"));
		}
	}

	public void
	setTextAnchor(Paragraph paragraph, int offset0, TextAnchor anchor)
	{
		final ByteBuf runStart = new ByteBuf(0);
		final Run run = paragraph.findRun(offset0, runStart);
		if (run == null) return;

		final ByteBuf childStart = new ByteBuf(0);
		final ElementCursor cursor = run.getCursor(offset0 - runStart.get(), childStart);
		if (cursor == null) return;

		if (cursor.hasShape() == false) return;

		// Only VML shapes carry a v-text-anchor style. DrawingML shapes are left unchanged.
		if (((ElementNode) cursor.shape.element).hasName("w:drawing") == false)
		{
			MutableString anchor2 = DrawingXmlUtil.textAnchorName(anchor);
			applyStyleValue(cursor, new MutableString("v-text-anchor"), anchor2);
		}
	}

	public void
	insertImage(Paragraph paragraph, int offset0, final SheetObject data)
	{
		Run after = paragraph.getRunAt(offset0, true, true);

		// The same id names the image file and the drawing element, so both stay paired.
		int elementId = nextId();

		MutableString imgType = AttributeUtil.intToValue(data.type);
		MutableString fileName = null;
		// Without a known image type, fileName stays null and the part path below becomes just
		// "word/".
		if (imgType != null)
			fileName = ArchiveCodec.sliceValue(imgType, elementId);
		MutableString relationshipId = this.cursor.addRelationship(new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/image"), fileName);

		// The new run goes before the run at the offset, or at the end when no run is found there.
		Run run = paragraph.createRun(after != null ? ArchiveCodec.indexOfObject(paragraph.children, after) : ArchiveCodec.countItems((ArrayValue) paragraph.children));
		ElementCursor cursor = new ElementCursor(run);

		cursor.shape = new ShapeWrapper(cursor, true);
		cursor.embedded = true;

		run.ensureContent();
		ArchiveCodec.addItem(run.cursors, cursor, false);

		short width = data.getWidth();
		short height = data.getHeight();

		// the actual drawing element

		cursor.shape.element = DrawingXmlUtil.createDrawingElement(this, run, elementId, relationshipId, data.type, DrawingXmlUtil.toEmu(data.left), DrawingXmlUtil.toEmu(data.top), DrawingXmlUtil.toEmu(width), DrawingXmlUtil.toEmu(height));

		cursor.element = cursor.shape.element;

		TextBuilder filePath = ArchiveCodec.makeKeyOrNull(fileName, false);
		if (filePath == null) filePath = new TextBuilder();

		// The relationship target is relative to the document part, but the package part name
		// needs the word/ folder in front.
		ArchiveCodec.prefixWith(filePath, new MutableString("word/"));

		BytesValue tmpData = data.getFormula();
		addPart(filePath, (byte[]) tmpData.getData(), ArchiveCodec.countElements(tmpData), PartWriteMode.DEFAULT, false);

		if (fileName != null) fileName.release();
		if (filePath != null) filePath.release();
		// Released only after the relationship, the drawing and the part have all been written.
		if (relationshipId != null) relationshipId.release();
	}

	public void
	copyRange(Paragraph paragraph, int offsetStart, Paragraph paragraphEnd, int offset, int flags, CharacterProps properties, boolean use, boolean preserveMask)
	{
		if (paragraph == paragraphEnd)
		{
			paragraph.applyRunProperty(offsetStart, offset, properties, use, preserveMask);
		}
		else
		{
			Paragraph p = paragraph;
	
			// Flags counts the characters still to format across paragraphs. The loop stops when
			// it reaches zero or there are no more paragraphs.
			while (p != null && flags > 0)
			{
				final int depthToEnd = p.getDepth();
				// Clamps the end to the paragraph depth. With offsetStart 3, depth 10 and flags
				// 20, end is 10 and flags drops to 13.
				int end = (depthToEnd - offsetStart) > flags ? (offsetStart + flags) : depthToEnd;
				p.applyRunProperty(offsetStart, end, properties, use, preserveMask);
				flags -= end - offsetStart;
	
				if (flags > 0)
				{
					final ByteBuf length = new ByteBuf(0);
					p = p.splitAtStart(length);
	
					// The length reported by splitAtStart is also consumed, and flags stops at 0
					// rather than going negative. From 13 with a length of 1, 12 remain.
					flags = flags <= length.get() ? 0 : flags - length.get();
	
					// Following paragraphs are formatted from their start.
					offsetStart = 0;
				}
			}
		}
	}
}
