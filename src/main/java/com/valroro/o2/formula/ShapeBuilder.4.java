package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.o2.formula.datetime.Holder;
import com.valroro.datetime.NamedCellMap;
import com.valroro.o2.formula.datetime.PartResolver;
import com.valroro.o2.formula.datetime.XmlTypes;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

// Reads DrawingML elements into fills, effects, table cells, charts and diagram shapes.
public class ShapeBuilder extends BaseValue {

	/**
	 * Sets the gradient type, angle or origin, and stops from a gradFill-style element.
	 * rotWithShape defaults to true when absent. A lin child takes precedence, and path is read
	 * only when lin is missing.
	 */
	public static void applyGradient(Element gradElement, Element fillElement, Element spacing,
			Fill fill, ShapeLayout layout) {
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
		MutableString ns = gradElement.getNamespace();
		Element lin = gradElement.getChild(ns, "lin", 0);
		if (lin != null) {
			gradient.setSpread(TextEnums.GradientType._gs_linear);
			MutableString ang = lin.getAttributeValue("ang");
			double angle;
			// An absent ang leaves the gradient's angle unchanged. ang=5400000 gives 90.0 degrees.
			if (ang != null) {
				// the angle is given in 60000ths of a degree
				angle = 1.0 * ang.toInt() / 60000.0;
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
				// Any path value other than circle or rect becomes a path gradient.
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
					// All four insets start at 0.0 before readInsets fills them.
					MutableDouble left = new MutableDouble(0.0);
					MutableDouble right = new MutableDouble(0.0);
					MutableDouble top = new MutableDouble(0.0);
					MutableDouble bottom = new MutableDouble(0.0);
					readInsets(fillToRect, left, right, top, bottom);
					double l = left.getValue();
					double r = right.getValue();
					double t = top.getValue();
					double b = bottom.getValue();
					// Exact double comparison. Any combination not listed, such as l=0.4 with the
					// rest 0.5, keeps the upper-left default.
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
			// Existing stops are replaced only when gsLst is present; otherwise they are kept.
			gradient.clearStops();
			NodeList children = stops.getChildren();
			int count = ArchiveCodec.countItems((ArrayValue) children);
			for (int index = 0; index < count; index++) {
				Element stop = (Element) ArchiveCodec.itemAt2(children, index);
				MutableString pos = stop.getAttributeValue("pos");
				double offset = AttributeUtil.toFraction(pos);
				if (pos != null) {
					pos.release();
				}
				// The return value of resolveColorRef is ignored, so every gsLst child adds
				// exactly one stop.
				ByteBuf color = new ByteBuf(-256);
				resolveColorRef(pkg, stop, fillElement, spacing, color, layout);
				gradient.addStop(offset, color.getValue());
			}
		}
		// ns is held for all the child lookups above and released only at the end.
		if (ns != null) {
			ns.release();
		}
	}

	/**
	 * Creates the shape's fill if needed and delegates.
	 */
	public static void applyGradient(Element gradElement, Element fillElement, Element spacing,
			FilledShape shape, ShapeLayout layout) {
		Fill fill = shape.ensureFill();
		applyGradient(gradElement, fillElement, spacing, fill, layout);
	}

	public static void applyColorChange(Element root, FilledShape shape, ShapeLayout layout) {
		Element blipElement = root.getChild("a:blip", 0);
		if (blipElement != null) {
			Element change = blipElement.getChild("a:clrChange", 0);
			if (change != null) {
				Fill fill = shape.ensureFill();
				ColorSink sink = fill.ensureEffect();
				Element changeFrom = change.getChild("a:clrFrom", 0);
				Element fromInner = changeFrom.getChildAt(0);
				int fromColor = resolveColorElement(fromInner, null, layout);
				Element fromAlpha = fromInner.getChild("a:alpha", 0);
				if (fromAlpha != null) {
					// keep the upper three bytes and take the low byte from the val attribute
					char alphaChar = (char) ((fromColor >>> 8 & 255) & 255);
					char redChar = (char) ((fromColor >>> 24 & 255) & 255);
					char greenChar = (char) ((fromColor >>> 16 & 255) & 255);
					int alphaVal = fromAlpha.getAttributeIndex("val");
					char alphaByte = (char) (alphaVal & 255);
					// Example: fromColor 0x11223344 with val 0x1FF gives 0x112233FF. Only the low
					// 8 bits of val survive.
					fromColor = (alphaChar << 8) | (redChar << 24) | (greenChar << 16) | alphaByte;
				}
				Element changeTo = change.getChild("a:clrTo", 0);
				Element toInner = changeTo.getChildAt(0);
				int toColor = resolveColorElement(toInner, null, layout);
				Element toAlpha = toInner.getChild("a:alpha", 0);
				// Same byte packing as for clrFrom.
				if (toAlpha != null) {
					char alphaChar2 = (char) ((toColor >>> 8 & 255) & 255);
					char redChar2 = (char) ((toColor >>> 24 & 255) & 255);
					char greenChar2 = (char) ((toColor >>> 16 & 255) & 255);
					int alphaVal2 = toAlpha.getAttributeIndex("val");
					char alphaByte2 = (char) (alphaVal2 & 255);
					toColor = (alphaChar2 << 8) | (redChar2 << 24) | (greenChar2 << 16) | alphaByte2;
				}
				// Only an explicit false disables alpha; an absent or true useA enables it.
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

	public static void applyReflection(Element blip, ReflectionSink sink, ShapeLayout layout) {
		Element reflection = blip.getChild("a:reflection", 0);
		// Only attributes present on the element are written to the sink. Absent ones leave the
		// sink's current values.
		if (reflection != null) {
			sink.setEnabled(true);
			MutableString startAlpha = reflection.getAttributeValue("stA");
			MutableString endPos = reflection.getAttributeValue("endPos");
			MutableString dist = reflection.getAttributeValue("dist");
			MutableString blurRad = reflection.getAttributeValue("blurRad");
			MutableString rotWithShape = reflection.getAttributeValue("rotWithShape");
			if (startAlpha != null) {
				double fraction = AttributeUtil.toFraction(startAlpha);
				// stA is stored inverted: a fraction of 0.25 becomes 0.75.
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
			// 12700 EMU is one point, so dist=25400 gives 2.0. The same divisor applies to
			// blurRad.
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
				// This is an integer test, unlike the gradient's isTruthyValue: "0" is false and
				// any other number is true.
				boolean rotateValue = rotWithShape.toInt() != 0;
				sink.setRotateWithShape(rotateValue);
				if (rotWithShape != null) {
					rotWithShape.release();
				}
			}
		}
	}

	/**
	 * Picks at most one table style part per cell. The order is first row, first column, last row,
	 * last column, horizontal bands, then vertical bands. A cell that matches an earlier rule
	 * never reaches a later one, even when that part is missing from the style.
	 */
	public static void applyShapeOutline(RoundRect roundRect, Element element, int row, int column,
			int rowCount, int columnCount, Table3 table, TableStyle style, ShapeLayout layout) {
		if (style != null) {
			boolean band1V = false;
			// Every flag stays false when table.props is null, so only wholeTable can apply.
			if (table.props != null) {
				band1V = table.props.isBand1V();
			}
			boolean band1H = false;
			if (table.props != null) {
				band1H = table.props.isBand1H();
			}
			boolean firstColumn = false;
			if (table.props != null) {
				firstColumn = table.props.isFirstColumn();
			}
			boolean firstRow = false;
			if (table.props != null) {
				firstRow = table.props.isFirstRow();
			}
			boolean lastColumn = false;
			if (table.props != null) {
				lastColumn = table.props.isLastColumn();
			}
			boolean lastRow = false;
			if (table.props != null) {
				lastRow = table.props.isLastRow();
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
				// Rows are zero-based, so the second, fourth and later rows use oddRowBand. Row 0
				// uses evenRowBand when the first-row rule does not apply.
				if (row % 2 == 1) {
					if (style.oddRowBand != null) {
						applied = applyTableStylePart(roundRect, style.oddRowBand, table, style, layout);
					} else {
						applied = false;
					}
				} else if (style.evenRowBand != null) {
					applied = applyTableStylePart(roundRect, style.evenRowBand, table, style, layout);
				} else {
					applied = false;
				}
			} else if (band1V) {
				if (column % 2 == 1) {
					if (style.oddColumnBand != null) {
						applied = applyTableStylePart(roundRect, style.oddColumnBand, table, style, layout);
					} else {
						applied = false;
					}
				} else if (style.evenColumnBand != null) {
					applied = applyTableStylePart(roundRect, style.evenColumnBand, table, style, layout);
				} else {
					applied = false;
				}
			} else {
				applied = false;
			}
			// wholeTable is the fallback when no part matched, the matched part is null, or
			// applyTableStylePart returned false.
			if (!applied && style.wholeTable != null) {
				applyTableStylePart(roundRect, style.wholeTable, table, style, layout);
			}
		}
	}

	public static void applyFillNone(ExtensionHandler handler, Element ext) {
	}

	/**
	 * Table-level solidFill colours the cell first. Style fills run only when applyStyleFlags
	 * returns false and style is non-null. Nothing beyond applyStyleFlags happens when table.props
	 * is null.
	 */
	public static void applyCellFill(StyleRefs refs, int row, int column, int rowCount, int columnCount,
			Table3 table, TableStyle style, ShapeLayout layout) {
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
		if (table.props != null) {
			Element solid = table.props.props.getChild("a:solidFill", 0);
			if (solid != null) {
				ByteBuf color = new ByteBuf(-256);
				// The colour is set only when resolveColorRef reports success.
				if (resolveColorRef(pkg, solid, null, element, color, layout)) {
					roundRect.setColor(color.getValue());
				}
			}
			if (!applied) {
				TableStyleCell cellStyle = getTableCellStyle(row, column, rowCount, table, style);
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
	 * Builds the chart title. Rich text overwrites any title already set, and the reference text
	 * is used only when no title has been set yet.
	 */
	public static void applyTableStyleCell(ChartBase chart, ChartSpace space, ChartModel model, OpcPackage pkg) {
		if (space.chart.title != null) {
			chart.titleStyle = toGeometryType(space.chart.title.style);
			if (space.chart.title.text != null) {
				if (space.chart.title.text.rich != null) {
					chart.titleText = space.chart.title.text.rich.getText();
				}
				if (space.chart.title.text.reference != null) {
					if (chart.titleText == null) {
						chart.titleText = space.chart.title.text.reference.getText();
					}
				}
			}
		}
		// bar and area charts fall back to the first series name as title
		if (chart.titleText == null && (chart instanceof BarChart || chart instanceof AreaChart)) {
			// The fallback title is a copy of the first cached point of the first series' name
			// reference. Without such a point the title stays null.
			ChartSeries s0 = (ChartSeries) ArchiveCodec.itemAt((ArrayValue) model.series, 0);
			if (s0 != null) {
				if (s0.text != null) {
					if (s0.text.reference != null) {
						if (s0.text.reference.cache != null) {
							if (!ArchiveCodec.isEmptyElements((ArrayValue) s0.text.reference.cache.points)) {
								TextRun r = (TextRun) ArchiveCodec.itemAt2(s0.text.reference.cache.points, 0);
								chart.titleText = (MutableString) (r.value.text == null ? null : r.value.text.copy());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * For each series, this sets the name, then the values from literal data, sheet cells or the
	 * cache, then secondary values onto the series node's leaves.
	 */
	public static void applyChartSeries(ChartBase chart, ChartSpace space, ChartModel model, OpcPackage pkg,
			MutableString partName, ColorScheme2 scheme) {
		int count = ArchiveCodec.countItems((ArrayValue) model.series);
		for (int i = 0; i < count; i++) {
			ChartSeries s = (ChartSeries) ArchiveCodec.itemAt2(model.series, i);
			CompositeNode node = chart.getSeries(s.index.value);
			if (s.text != null && s.text.reference != null) {
				MutableString name = s.text.reference.getText();
				node.setName(name);
				if (name != null) {
					name.release();
				}
			}
			if (s.values != null) {
				if (s.values.literal != null) {
					int vc = ArchiveCodec.countItems((ArrayValue) s.values.literal.data.points);
					for (int j = 0; j < vc; j++) {
						TextRun p = (TextRun) ArchiveCodec.itemAt2(s.values.literal.data.points, j);
						ChartSeriesPoint point = chart.getPoint(p.index);
						point.setLiteral(p.value.text);
					}
				} else if (s.values.reference != null) {
					BaseValue source = chart.source;
					if (source instanceof SheetHolder) {
						SheetHandle sheets = ((SheetModel) ((SheetHolder) source).sheet).printer;
						if (sheets != null) {
							RangeRef range = RangeRef.parse(0, s.values.reference.formula.text);
							if (range != null) {
								SheetModel sheetModel = sheets.findByName(range.getSheetName());
								if (sheetModel != null) {
									// pointIndex advances only for non-null cells, so empty cells
									// leave no gap. The range is walked row by row, each row
									// column by column.
									int pointIndex = 0;
									NodeList targets = ArchiveCodec.newCollection();
									// One targets list and one ErrorState serve every cell in the
									// range. Both are released once, after the walk.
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
												// Numeric cells are evaluated and reformatted
												// through appendNumber. Other cells use the sheet's
												// stored cell text.
												if (cell.computeValueType(targets) == CellValue.CellType._ct_number) {
													double dblValue = FormulaEvaluator.doubleValueOf(ast, cell.getLocation(), targets, errorContext);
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
						int pc = ArchiveCodec.countItems((ArrayValue) s.values.reference.cache.points);
						for (int m = 0; m < pc; m++) {
							PointValue point = (PointValue) ArchiveCodec.itemAt2(s.values.reference.cache.points, m);
							ChartSeriesPoint ap = chart.getPoint(point.index);
							// Cached text is parsed and reformatted, so values pass through the
							// same number formatting as evaluated cells.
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
			// A series without a secondary reference cache skips the rest of the loop.
			if (s.secondary == null) {
				continue;
			}
			if (s.secondary.reference == null) {
				continue;
			}
			if (s.secondary.reference.cache == null) {
				continue;
			}
			int k = ArchiveCodec.countItems((ArrayValue) s.secondary.reference.cache.points);
			for (int n = 0; n < k; n++) {
				PointValue point = (PointValue) ArchiveCodec.itemAt2(s.secondary.reference.cache.points, n);
				int index = point.index;
				LeafNode leaf = node.childAt(index);
				// Each leaf is linked to the chart point with the same index as its cached value.
				leaf.shape = (ChartSeriesPoint) ArchiveCodec.itemAt((ArrayValue) chart.points, index);
				leaf.high = point.value.text.toDouble();
			}
		}
	}

	/**
	 * Only the layout mode is taken from the chart space.
	 */
	public static void applyChartRefs(ChartBase chart, ChartSpace space, ChartModel model, ShapeLayout layout) {
		if (space.chart.layout != null) {
			chart.layoutMode = toGeometryType(space.chart.layout.mode);
		}
	}

	/**
	 * Runs only when the model has styles. A shape with both a style element and scene3d has both
	 * applied, scene3d last.
	 */
	public static void applyGroupTree(LayoutGroup group) {
		if (group.model.styles != null) {
			ArrayValue shapes = group.shapeTree.getItems();
			int count = ArchiveCodec.countItems(shapes);
			for (int index = 0; index < count; index++) {
				DiagramShape2 shape = (DiagramShape2) ArchiveCodec.itemAt2(shapes, index);
				applyTextStyle(shape, group);
				Element style = getChildOf(shape, group);
				if (style != null) {
					applyPresetFill(shape, style, false);
				}
				Element scene = shape.shapeProperties.getChild(new MutableString("a"), "scene3d", 0);
				if (scene != null) {
					applyPresetFill(shape, scene, true);
				}
			}
		}
	}

	/**
	 * Only the first extension is consulted. The drawing part is found by resolving relId through
	 * the scheme's relations.
	 */
	public static void applyDataModel(LayoutGroup group, Bounds bounds,
			ShapeLayout layout, NamedCellMap map) {
		if (group.model.extensionList != null) {
			DrawingExtension info = (DrawingExtension) ArchiveCodec.itemAt((ArrayValue) group.model.extensionList.extensions, 0);
			Element ext = info.props.getChild("dsp:dataModelExt", 0);
			if (ext != null) {
				OpcPackage pkg = layout.getLayoutRoot();
				ColorScheme2 scheme = layout.getTypefaceName2();
				MutableString ns = layout.getNamespace2();
				MutableString relId = ext.getAttributeValue("relId");
				MutableString relName = scheme.resolveRelation(relId);
				if (relId != null) {
					relId.release();
				}
				group.drawingPart = pkg.getPartByName(ns, relName);
				Element root = null;
				if (group != null && group.drawingPart != null && group.drawingPart.content != null) {
					root = group.drawingPart.content.getChild("dsp:spTree", 0);
				}
				if (root != null) {
					NodeList shapes = group.shapeTree.children;
					// layout.partMap is set only for the tree walk below and is cleared to null
					// afterwards.
					layout.partMap = PartResolver.putByName(ns, relName);
					Bounds childBounds = bounds.copy();
					// Children are laid out against a reset Bounds obtained from copy(), which is
					// released after the walk.
					childBounds.reset();
					applyGroupTree(root, group, shapes, childBounds, layout, map);
					if (childBounds != null) {
						childBounds.release();
					}
					if (layout.partMap != null) {
						layout.partMap.release();
						layout.partMap = null;
					}
					// Styles are applied only after the shape tree has been built from spTree.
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
	 * Each computed inset is written to the opposite side of item: left to right, top to bottom,
	 * and the reverse.
	 */
	public static void applyMargins(MarginItem item, ShapeLayout layout, ShapeNode node, LayoutBounds bounds) {
		double left = layout.computeInsetLeft(node, bounds);
		double top = layout.computeInsetTop(node, bounds);
		double right = layout.computeInsetRight(node, bounds);
		double bottom = layout.computeInsetBottom(node, bounds);
		item.setRight(left);
		item.setBottom(top);
		item.setLeft(right);
		item.setTop(bottom);
	}

	public static void applyWidthMargin(MarginItem item, ShapeLayout layout, ShapeExtent extent, LayoutBounds bounds) {
		double mw = layout.computeLayoutFlags(extent, bounds);
		item.setTop(mw);
	}

	public static void applyPictureSource(Fill fill, Element el) {
		Element src = el.getChild("a:srcRect", 0);
		if (src != null) {
			// One Holder is reused for all four reads. Each text is taken out before the next
			// getAttribute call.
			Holder holder = new Holder();
			src.getAttribute("l", holder);
			MutableString l = holder.getText();
			src.getAttribute("r", holder);
			MutableString r = holder.getText();
			src.getAttribute("t", holder);
			MutableString t = holder.getText();
			src.getAttribute("b", holder);
			MutableString b = holder.getText();
			// The insets are passed in the order left, top, right, bottom, unlike the order they
			// were read.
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

}
