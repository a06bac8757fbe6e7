package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

class DocumentEditor extends OpcPackage {
	public Section bodyPart = null;
	public Document numbering2 = null;

	public void setDrawingWrap(
			Paragraph paragraph,
			int index,
			LayoutEnums.WrapType wrapType,
			LayoutEnums.WrapSide wrapSide) {
		ByteBuf offsetBuf = new ByteBuf(0);
		Run run = paragraph.findRun(index, offsetBuf);
		if (run != null) {
			ByteBuf innerBuf = new ByteBuf(0);
			// findRun stores the run's start offset in offsetBuf, so subtracting it gives the
			// index within the run.
			ElementCursor cursor = run.itemAt(index - offsetBuf.getValue(), innerBuf);
			// Only shapes wrapped in w:drawing are changed. VML-only shapes are left as they are.
			if (cursor.hasShape()
					&& ((PathPattern) cursor.shapeWrapper.element).hasName("w:drawing")) {
				Element shape = getDrawingElement(paragraph, index);
				if (shape != null) {
					DrawingXmlUtil.setWrap(shape, wrapType, wrapSide);
				}
			}
		}
	}

	public void setDrawingPosition(
			Paragraph paragraph,
			int index,
			LayoutEnums.HorizontalAnchor horizontal,
			LayoutEnums.VerticalAnchor vertical) {
		ByteBuf offsetBuf = new ByteBuf(0);
		Run run = paragraph.findRun(index, offsetBuf);
		if (run != null) {
			ByteBuf innerBuf = new ByteBuf(0);
			// findRun stores the run's start offset in offsetBuf, so subtracting it gives the
			// index within the run. Only w:drawing shapes go on to be repositioned.
			ElementCursor cursor = run.itemAt(index - offsetBuf.getValue(), innerBuf);
			if (cursor.hasShape()
					&& ((PathPattern) cursor.shapeWrapper.element).hasName("w:drawing")) {
				Element shape = getDrawingElement(paragraph, index);
				if (shape != null) {
					DrawingXmlUtil.setPosition(shape, horizontal, vertical);
				}
			}
		}
	}

	public void writeGradientFill(Paragraph paragraph, int index, GradientFill gradient) {
		// An existing v:fill is reused rather than duplicated. Nothing is written when no shape is
		// found at the index.
		Element shape = getShapeElement(paragraph, index);
		if (shape != null) {
			Element fill = shape.getOrAddChild("v:fill", false);
			// Build VML colors/positions string
			TextBuilder colors = ArchiveCodec.newStringBuilder();
			int stopCount = ArchiveCodec.countItems(gradient.getStops());
			for (int i = 0; i < stopCount; i++) {
				GradientStop stop = (GradientStop)
						(GradientStop) ArchiveCodec.itemAt2(gradient.getStops(), i);
				if (stop.getPosition() == 0.0) {
					ArchiveCodec.writeText(colors, "0 ");
				} else if (stop.getPosition() == 1.0) {
					ArchiveCodec.writeText(colors, "1 ");
				} else {
					// VML stop offsets are fixed-point fractions scaled by 65536 and suffixed with
					// "f"; for example, 0.25 becomes "16384f". Exact 0 and 1 are written plainly
					// and skip the rounding.
					MutableString positionText =
							ArchiveCodec.fromRange(
									(int) MathUtil.round(65536.0 * stop.getPosition()),
									0);
					ArchiveCodec.appendIfNotNull(colors, positionText);
					ArchiveCodec.writeText(colors, "f ");
					if (positionText != null) {
						positionText.release();
					}
				}
				MutableString color =
						AttributeUtil.resolveColor(
								stop.getAlpha(),
								ListStyles.ColorSource._ncs_color_type,
								true,
								true,
								false);
				ArchiveCodec.appendIfNotNull(colors, color);
				// The last stop goes to colors2 and the first to fillcolor. A ";" follows every
				// stop except the last. With a single stop, that stop is both first and last, so
				// only colors2 is set and fillcolor stays unchanged.
				if (i == ArchiveCodec.countItems2(gradient.getStops()) - 1) {
					fill.setAttribute("colors2", color);
				} else {
					if (i == 0) {
						shape.setAttribute("fillcolor", color);
					}
					ArchiveCodec.writeText(colors, ";");
				}
				// The color is released only after both attribute targets above have been given
				// it, so this must stay after them.
				if (color != null) {
					color.release();
				}
			}
			if (gradient.isEnabled()) {
				fill.setAttribute("rotate", new MutableString("t"));
			}
			// A focus position is written only for non-linear gradients. Origins not listed leave
			// it unset.
			if (gradient.getSpread() != TextEnums.GradientType._gs_linear) {
				switch (gradient.getOrigin()) {
					case _gdt_upper_left:
						fill.setAttribute("focusposition", new MutableString("0,0"));
						break;
					case _gdt_upper_right:
						fill.setAttribute("focusposition", new MutableString("1,0"));
						break;
					case _gdt_centered:
						fill.setAttribute("focusposition", new MutableString(".5,.5"));
						break;
					case _gdt_lower_left:
						fill.setAttribute("focusposition", new MutableString("0,1"));
						break;
					case _gdt_lower_right:
						fill.setAttribute("focusposition", new MutableString("1,1"));
						break;
					default:
						break;
				}
				fill.setAttribute("focussize", new MutableString(""));
			}
			// The colors string is complete only after the stop loop, so it is set here and then
			// released.
			fill.setAttribute("colors", colors);
			if (colors != null) {
				colors.release();
			}
			fill.setAttribute("focus", new MutableString("100%"));
			MutableString type;
			if (gradient.getSpread() == TextEnums.GradientType._gs_linear) {
				type = ArchiveCodec.wrapString("gradient", false, Constants.TriState._invalid_bool);
			} else {
				type = ArchiveCodec.wrapString("gradientradial", false, Constants.TriState._invalid_bool);
			}
			fill.setAttribute("type", type);
			if (type != null) {
				type.release();
			}
			// A rectangular spread also gets an o:fill extension with gradientCenter. The type
			// attribute above still says gradientradial.
			if (gradient.getSpread() == TextEnums.GradientType._gs_rectanguar) {
				Element fillExt = fill.addChild(new MutableString("o:fill"), false);
				fillExt.setAttribute("v:ext", new MutableString("view"));
				fillExt.setAttribute("type", new MutableString("gradientCenter"));
			}
			// Also write into DrawingML for DOCX
			ByteBuf offsetBuf = new ByteBuf(0);
			Run run = paragraph.findRun(index, offsetBuf);
			if (run != null) {
				ByteBuf innerBuf = new ByteBuf(0);
				ElementCursor cursor = run.itemAt(index - offsetBuf.getValue(), innerBuf);
				// Only anchored (wp:anchor) DrawingML shapes reached through a drawing container
				// are updated here. Inline drawings and shapes without a container keep only the
				// VML fill written above.
				if (cursor.hasShape() && cursor.shapeWrapper.drawingContainer != null) {
					Element drawing = cursor.shapeWrapper.drawingContainer.findChild("w:drawing", 0);
					Element anchor = null;
					if (drawing != null) {
						anchor = drawing.findChild("wp:anchor", 0);
					}
					if (anchor != null) {
						Element graphic = anchor.findChild("a:graphic", 0);
						if (graphic != null) {
							Element graphicData = graphic.findChild("a:graphicData", 0);
							if (graphicData != null) {
								Element wsp = graphicData.findChild("wps:wsp", 0);
								if (wsp != null) {
									Element spPr = wsp.findChild("wps:spPr", 0);
									if (spPr != null) {
										// The solid fill is removed first so spPr does not carry
										// both a solid fill and the new gradient fill.
										spPr.removeChild("a:solidFill");
										Element gradFill = spPr.getOrAddChild("a:gradFill", false, 2);
										Element gsList = gradFill.addChild(new MutableString("a:gsLst"), false);
										int stopCount2 = ArchiveCodec.countItems(gradient.getStops());
										for (int i = 0; i < stopCount2; i++) {
											GradientStop stop = (GradientStop)
													(GradientStop) ArchiveCodec.itemAt2(gradient.getStops(), i);
											Element gs = gsList.addChild(new MutableString("a:gs"), false);
											// DrawingML stop positions are thousandths of a
											// percent and are truncated, not rounded; for example,
											// 0.25 becomes 25000 and 0.3333 becomes 33330.
											MutableString pos = ArchiveCodec.fromRange(
													(int) (100000.0 * stop.getPosition()),
													0);
											gs.setAttribute("pos", pos);
											if (pos != null) {
												pos.release();
											}
											Element srgb = gs.getOrAddChild("a:srgbClr", false);
											MutableString stopColor =
													AttributeUtil.resolveColor(
															stop.getAlpha(),
															ListStyles.ColorSource._ncs_none,
															true,
															false,
															false);
											srgb.setAttribute("val", stopColor);
											if (stopColor != null) {
												stopColor.release();
											}
										}
										if (gradient.getSpread() == TextEnums.GradientType._gs_linear) {
											Element lin = gradFill.addChild(new MutableString("a:lin"), false);
											// The angle is stored in 60000ths of a degree, so 45
											// degrees becomes 2700000. The cast truncates any
											// fraction.
											MutableString angle = ArchiveCodec.fromRange(
													(int) (60000.0 * gradient.getAngle()),
													0);
											lin.setAttribute("ang", angle);
											if (angle != null) {
												angle.release();
											}
											lin.setAttribute("scaled", gradient.isMirrored() ? 1 : 0);
										} else {
											Element path = gradFill.addChild(new MutableString("a:path"), false);
											MutableString pathValue = null;
											switch (gradient.getSpread()) {
												case _gs_radial:
													pathValue = ArchiveCodec.wrapString(
															"circle",
															false,
															Constants.TriState._invalid_bool);
													break;
												case _gs_rectanguar:
													pathValue = ArchiveCodec.wrapString(
															"rect",
															false,
															Constants.TriState._invalid_bool);
													break;
												case _gs_path:
													pathValue = ArchiveCodec.wrapString(
															"shape",
															false,
															Constants.TriState._invalid_bool);
													break;
												default:
													break;
											}
											path.setAttribute("path", pathValue);
											if (pathValue != null) {
												pathValue.release();
											}
											// Both rectangles use thousandths of a percent of the
											// shape box, where 100000 is the full extent. Centered
											// puts 50000 on all four sides of fillToRect. Each
											// corner origin collapses fillToRect toward that
											// corner and pushes tileRect outward on the opposite
											// sides.
											Element tileRect = gradFill.addChild(new MutableString("a:tileRect"), false);
											Element fillToRect = path.addChild(new MutableString("a:fillToRect"), false);
											switch (gradient.getOrigin()) {
												case _gdt_upper_left:
													tileRect.setAttribute("l", new MutableString("-100000"));
													tileRect.setAttribute("t", new MutableString("-100000"));
													fillToRect.setAttribute("r", new MutableString("100000"));
													fillToRect.setAttribute("b", new MutableString("100000"));
													break;
												case _gdt_upper_right:
													fillToRect.setAttribute("l", new MutableString("100000"));
													tileRect.setAttribute("t", new MutableString("-100000"));
													tileRect.setAttribute("r", new MutableString("-100000"));
													fillToRect.setAttribute("b", new MutableString("100000"));
													break;
												case _gdt_centered:
													fillToRect.setAttribute("l", new MutableString("50000"));
													fillToRect.setAttribute("t", new MutableString("50000"));
													fillToRect.setAttribute("r", new MutableString("50000"));
													fillToRect.setAttribute("b", new MutableString("50000"));
													break;
												case _gdt_lower_left:
													tileRect.setAttribute("l", new MutableString("-100000"));
													fillToRect.setAttribute("t", new MutableString("100000"));
													fillToRect.setAttribute("r", new MutableString("100000"));
													tileRect.setAttribute("b", new MutableString("-100000"));
													break;
												case _gdt_lower_right:
													fillToRect.setAttribute("l", new MutableString("100000"));
													fillToRect.setAttribute("t", new MutableString("100000"));
													tileRect.setAttribute("r", new MutableString("-100000"));
													tileRect.setAttribute("b", new MutableString("-100000"));
													break;
												default:
													break;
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
	}

	public void writePatternFill(Paragraph paragraph, int index, FillTarget2 pattern) {
		Element shape = getShapeElement(paragraph, index);
		if (shape != null) {
			// An existing v:fill is reused rather than duplicated. The foreground color goes on
			// the shape, and the background color goes on the fill as colors2.
			Element fill = shape.getOrAddChild("v:fill", false);
			MutableString fgColor =
					AttributeUtil.resolveColor(
							pattern.getForegroundColor(),
							ListStyles.ColorSource._ncs_color_type,
							true,
							true,
							false);
			shape.setAttribute("fillcolor", fgColor);
			if (fgColor != null) {
				fgColor.release();
			}
			MutableString bgColor =
					AttributeUtil.resolveColor(
							pattern.getBackgroundColor(),
							ListStyles.ColorSource._ncs_color_type,
							true,
							true,
							false);
			fill.setAttribute("colors2", bgColor);
			if (bgColor != null) {
				bgColor.release();
			}
			fill.setAttribute("type", new MutableString("pattern"));
			// Also write into DrawingML for DOCX
			ByteBuf offsetBuf = new ByteBuf(0);
			Run run = paragraph.findRun(index, offsetBuf);
			if (run != null) {
				ByteBuf innerBuf = new ByteBuf(0);
				ElementCursor cursor = run.itemAt(index - offsetBuf.getValue(), innerBuf);
				// Only anchored (wp:anchor) DrawingML shapes reached through a drawing container
				// are updated here. Otherwise only the VML fill above is written.
				if (cursor.hasShape() && cursor.shapeWrapper.drawingContainer != null) {
					Element drawing = cursor.shapeWrapper.drawingContainer.findChild("w:drawing", 0);
					Element anchor = null;
					if (drawing != null) {
						anchor = drawing.findChild("wp:anchor", 0);
					}
					if (anchor != null) {
						Element graphic = anchor.findChild("a:graphic", 0);
						if (graphic != null) {
							Element graphicData = graphic.findChild("a:graphicData", 0);
							if (graphicData != null) {
								Element wsp = graphicData.findChild("wps:wsp", 0);
								if (wsp != null) {
									Element spPr = wsp.findChild("wps:spPr", 0);
									if (spPr != null) {
										spPr.removeChild("a:solidFill");
										// The solid fill is removed first so spPr does not carry
										// both a solid fill and the pattern fill.
										Element pattFill = spPr.getOrAddChild("a:pattFill", false, 2);
										pattFill.setAttribute(
												"prst",
												AttributeUtil.patternTypeName(pattern.getPatternType()));
										Element fgClr =
												pattFill.addChild(new MutableString("a:fgClr"), false)
														.getOrAddChild("a:srgbClr", false);
										MutableString fgValue =
												AttributeUtil.resolveColor(
														pattern.getForegroundColor(),
														ListStyles.ColorSource._ncs_none,
														true,
														false,
														false);
										fgClr.setAttribute("val", fgValue);
										if (fgValue != null) {
											fgValue.release();
										}
										Element bgClr =
												pattFill.addChild(new MutableString("a:bgClr"), false)
														.getOrAddChild("a:srgbClr", false);
										MutableString bgValue =
												AttributeUtil.resolveColor(
														pattern.getBackgroundColor(),
														ListStyles.ColorSource._ncs_none,
														true,
														false,
														false);
										bgClr.setAttribute("val", bgValue);
										if (bgValue != null) {
											bgValue.release();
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

	public void setBehindText(Paragraph paragraph, int index, boolean behind) {
		ByteBuf offsetBuf = new ByteBuf(0);
		Run run = paragraph.findRun(index, offsetBuf);
		if (run != null) {
			ByteBuf innerBuf = new ByteBuf(0);
			ElementCursor cursor = run.itemAt(index - offsetBuf.getValue(), innerBuf);
			if (cursor.hasShape()) {
				// DrawingML anchors carry a behindDoc flag. VML shapes have no such flag, so
				// stacking is driven by the sign of the z-index: negative puts the shape behind
				// the text, positive in front.
				if (((PathPattern) cursor.shapeWrapper.element).hasName("w:drawing")) {
					Element anchor = cursor.shapeWrapper.element.findChild("wp:anchor", 0);
					if (anchor != null) {
						anchor.setAttribute(
								"behindDoc",
								behind
										? ArchiveCodec.getConstantString(2)
										: ArchiveCodec.getConstantString(1));
					}
				} else {
					// A VML shape without a style is left unchanged.
					if (DrawingXmlUtil.getShapeStyle(cursor) != null) {
						MutableString zIndex =
								ArchiveCodec.fromRange(
										behind ? -251658240 : 251658240,
										0);
						applyStyleValue(cursor, new MutableString("z-index"), zIndex);
						if (zIndex != null) {
							zIndex.release();
						}
					}
				}
			}
		}
	}

	/**
	 * The element is renamed between v:roundrect and v:rect. arcsize is set only for rounded
	 * corners; otherwise null is passed unchanged.
	 */
	public void setCornerRadius(Paragraph paragraph, int index, boolean rounded, double radius) {
		Element shape = getShapeElement(paragraph, index);
		if (shape != null) {
			MutableString shapeType =
					rounded
							? new MutableString("v:roundrect")
							: new MutableString("v:rect");
			MutableString arcSize = null;
			if (rounded) {
				arcSize = ShapeWrapper.formatDouble(radius);
			}
			((PathPattern) shape).setName(shapeType);
			shape.setAttribute("arcsize", arcSize);
			if (arcSize != null) {
				arcSize.release();
			}
		}
	}

	public void insertFloatingShape(
			Paragraph paragraph,
			int index,
			boolean behind,
			double distanceLeft,
			double distanceTop,
			double distanceRight,
			double distanceBottom) {
		// The new run takes the found run's position. When no run is found, it is appended after
		// all of the paragraph's children.
		Run run = paragraph.getRunAt(index, true, true);
		Run newRun =
				paragraph.createRun(
						run == null
								? ArchiveCodec.countItems2((ArrayValue) paragraph.children)
								: ArchiveCodec.indexOf(paragraph.children, run));
		ElementCursor cursor = new ElementCursor(newRun);
		// The run is prepared before the cursor is added to its items. The cursor is marked as a
		// shape before the element is built.
		newRun.prepare();
		ArchiveCodec.addItem(newRun.items, cursor, false);
		cursor.shapeWrapper = new ShapeWrapper(cursor, false);
		cursor.isShape = true;
		// Inches to twips, rounded half away from zero
		short twipsLeft = (short) (int) (
				(1440.0 * distanceLeft < 0.0)
						? ((1440.0 * distanceLeft) - 0.5)
						: ((1440.0 * distanceLeft) + 0.5));
		short twipsTop = (short) (int) (
				(1440.0 * distanceTop < 0.0)
						? ((1440.0 * distanceTop) - 0.5)
						: ((1440.0 * distanceTop) + 0.5));
		short twipsRight = (short) (int) (
				(1440.0 * distanceRight < 0.0)
						? ((1440.0 * distanceRight) - 0.5)
						: ((1440.0 * distanceRight) + 0.5));
		short twipsBottom = (short) (int) (
				(1440.0 * distanceBottom < 0.0)
						? ((1440.0 * distanceBottom) - 0.5)
						: ((1440.0 * distanceBottom) + 0.5));
		cursor.shapeWrapper.element =
				DrawingXmlUtil.createFloatingShape(
						this,
						newRun,
						behind,
						twipsLeft,
						twipsTop,
						twipsRight,
						twipsBottom);
		// The cursor's node points at the same element as its shape wrapper, so both refer to the
		// newly created shape.
		cursor.node = cursor.shapeWrapper.element;
	}

	public void applyRunProperties(Paragraph paragraph, Constants.TriState property) {
		// This scans forward from the paragraph for the first paragraph carrying section
		// properties, which is the one that closes the paragraph's section. If none is found, the
		// body's last section properties are changed instead.
		int start = ArchiveCodec.indexOf(bodyPart.nodes, paragraph);
		int end = bodyPart.size();
		boolean found = false;
		for (int i = start; i < end; i++) {
			NodeAdapter node = bodyPart.get(i);
			if (node instanceof Paragraph) {
				NumberingDoc props = ((Paragraph) node).getProperties();
				if (props.exists()) {
					SectionProperties sectionProps = props.getSectionProperties();
					if (sectionProps.exists()) {
						sectionProps.applyState(property);
						found = true;
						break;
					}
				}
			}
		}
		if (!found) {
			bodyPart.getLastSectionProperties().applyState(property);
		}
	}

	public void removeElementsBetween(Paragraph paragraph, Paragraph other, boolean inclusive) {
		int startIndex = bodyPart.indexOf(paragraph);
		int endIndex;
		if (other != null) {
			endIndex = bodyPart.indexOf(other);
		} else {
			endIndex = ArchiveCodec.countItems2((ArrayValue) bodyPart.nodes);
		}
		if (startIndex != -1 && endIndex != -1) {
			// The range starts at paragraph and stops before other, or includes it when inclusive.
			// When other is null the range runs to the end of the body. If either paragraph is not
			// in the body, nothing is removed.
			for (int i = startIndex; i < (inclusive ? 1 : 0) + endIndex; i++) {
				NodeAdapter node = bodyPart.get(i);
				if (node instanceof Paragraph) {
					((Paragraph) node).removeContent();
				} else if (node instanceof Table) {
					((Table) node).removeContent();
				}
			}
		}
	}

	public void setLineSpacing(
			Paragraph paragraph,
			Paragraph other,
			boolean inclusive,
			double amount,
			LayoutEnums.SpacingUnit spacingUnit) {
		// A multiplier is scaled by 240 per line, so 1.5 lines becomes 360. Exact and at-least
		// amounts are used as given. Either way the value is rounded half away from zero before
		// the cast.
		int spacing =
				(int) (
						((spacingUnit == LayoutEnums.SpacingUnit._line_spacing_multiplier
								? amount * 240.0
								: amount) < 0.0)
								? ((spacingUnit == LayoutEnums.SpacingUnit._line_spacing_multiplier
										? amount * 240.0
										: amount) - 0.5)
								: ((spacingUnit == LayoutEnums.SpacingUnit._line_spacing_multiplier
										? amount * 240.0
										: amount) + 0.5));
		int startIndex = bodyPart.indexOf(paragraph);
		int endIndex;
		if (other != null) {
			endIndex = bodyPart.indexOf(other);
		} else {
			endIndex = ArchiveCodec.countItems2((ArrayValue) bodyPart.nodes);
		}
		if (startIndex != -1 && endIndex != -1) {
			// The range starts at paragraph and stops before other, or includes it when inclusive.
			// Only paragraphs are changed; tables and other nodes are skipped.
			for (int i = startIndex; i < (inclusive ? 1 : 0) + endIndex; i++) {
				NodeAdapter node = bodyPart.get(i);
				if (node instanceof Paragraph) {
					// Each unit maps to a line rule: multiplier to auto, exact to exact, at-least
					// to at-least. Any other unit leaves the paragraph unchanged.
					switch (spacingUnit) {
						case _line_spacing_multiplier:
							((Paragraph) node).applyLineSpacing(
									spacing,
									StyleEnums.LineRule._dlrt_auto);
							break;
						case _line_spacing_exact:
							((Paragraph) node).applyLineSpacing(
									spacing,
									StyleEnums.LineRule._dlrt_exact);
							break;
						case _line_spacing_at_least:
							((Paragraph) node).applyLineSpacing(
									spacing,
									StyleEnums.LineRule._dlrt_atleast);
							break;
						default:
							break;
					}
				}
			}
		}
	}
}
