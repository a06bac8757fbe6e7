package com.valroro.o2.formula;

import com.valroro.o2.formula.TextEnums.PlaceholderType;
import com.valroro.o2.formula.DrawingTypes.SizeType;
import com.valroro.datetime.CellHolder;
import com.valroro.o2.formula.datetime.CommonUtil;
import com.valroro.o2.formula.datetime.CtrlInfo;
import com.valroro.datetime.Element;
import com.valroro.datetime.NamedCellMap;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableInt;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

// Builds shape models from drawing markup: custom geometry, placeholders, graphic frames,
// tables and diagrams.
public class ShapeBuilder extends BaseValue {
	/**
	 * Returns null for a null model. Offsets default to 0 and the base width and height to 1 when
	 * their elements are absent.
	 */
	public static PointFormat createShapeModel(ShapeModel model) {
		PointFormat fmt = null;
		if (model != null) {
			fmt = new PointFormat();
			fmt.model = model;

			if (model.layout != null) {
				// Without braces this if only guards the "outer" check. The four points and the
				// offsets below are read whenever layout is non-null, whatever the outline.
				if (model.layout.outline != null)
					if (CommonUtil.equalsText(model.layout.outline.valAttr, "outer"))
						fmt.outlined = false;
					fmt.leftPoint = readPointFormat(model.layout.leftRef);
					fmt.rightPoint = readPointFormat(model.layout.rightRef);
					fmt.topPoint = readPointFormat(model.layout.topRef);
					fmt.bottomPoint = readPointFormat(model.layout.bottomRef);
					fmt.setOffsets(
							model.layout.offsetX != null ? model.layout.offsetX.valAttr.toDouble() : 0.0,
									model.layout.offsetY != null ? model.layout.offsetY.valAttr.toDouble() : 0.0,
											model.layout.baseWidth != null ? model.layout.baseWidth.valAttr.toDouble() : 1.0,
													model.layout.baseHeight != null ? model.layout.baseHeight.valAttr.toDouble() : 1.0);
			}
		}

		return fmt;
	}
	public static FreeformShape createCustomGeometry(BaseValue parent, Element elem, CellHolder holder) {
		FreeformShape shape = null;
		MutableString partName = elem.getPartName();
		Element spPr = elem.findChild(partName, "spPr", 0);
		// The holder gets spPr before the null check, so it holds null when the element has no
		// spPr.
		holder.setCell(spPr);
		if (spPr != null) {
			Element custGeom = spPr.getChild("a:custGeom", 0);
			Element ln = spPr.getChild("a:ln", 0);
			if (custGeom != null) {
				// A line element (a:ln) picks the outlined subclass. Geometry is built the same
				// way for both.
				if (ln == null)
					shape = new FreeformShape(parent, null);
				else
					shape = new OutlinedFreeformShape(parent, null);
				CellHolder holder3 = new CellHolder();
				NodeList nodes = custGeom.getChildren();
				int nodeCount = CommonUtil.countItems(nodes);
				for (int i = 0; i < nodeCount; i++) {
					Element node = (Element) CommonUtil.itemAt2(nodes, i);
					// The guide, handle, connection and rect lists are matched only to be skipped.
					// Only a:pathLst produces geometry.
					if (node.equalsName("a:ahLst")) {
					} else if (node.equalsName("a:avLst")) {
					} else if (node.equalsName("a:cxnLst")) {
					} else if (node.equalsName("a:gdLst")) {
					} else if (node.equalsName("a:pathLst")) {
						// The extent defaults to 1 so that a path without its own w or h still
						// divides by a nonzero size.
						Element cNode = spPr.getChild("a:xfrm", 0);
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
						int nodeCount2 = CommonUtil.countItems(subNodes);
						for (int i2 = 0; i2 < nodeCount2; i2++) {
							node = (Element) CommonUtil.itemAt2(subNodes, i2);
							// Every path in the list appends to the same geometry of the one
							// shape.
							PathBuilder path = shape.getGeometry();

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
							int cmdCount = CommonUtil.countItems(cmdNodes);
							for (int j = 0; j < cmdCount; j++) {
								cNode = (Element) CommonUtil.itemAt2(cmdNodes, j);
								if (cNode.equalsName("a:close")) {
									path.close();
								} else if (cNode.equalsName("a:arcTo")) {
									cNode.readAttribute("hR", holder3);
									MutableString strAttr = holder3.detachAsText();
									// Arc radii are scaled by the path size like point
									// coordinates. For example, hR 50 with h 100 gives 0.5.
									double hR = (1.0 * strAttr.toInt()) / h;
									if (strAttr != null) strAttr.release();
									cNode.readAttribute("wR", holder3);
									strAttr = holder3.detachAsText();
									double wR = (1.0 * strAttr.toInt()) / w;
									if (strAttr != null) strAttr.release();
									cNode.readAttribute("stAng", holder3);
									strAttr = holder3.detachAsText();
									// DrawingML angles are in 60000ths of a degree. Here 5400000 /
									// 60000 = 90 degrees, and 90 / 360 * 2π ≈ 1.5708 radians.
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
									// The remaining commands need one point (moveTo, lnTo), two
									// (quadBezTo) or three (cubicBezTo), read by index. A command
									// whose points cannot all be read adds nothing.
									MutableInt x = new MutableInt(0);
									MutableInt y = new MutableInt(0);
									if (readPointCoords(cNode, 0, x, y)) {
										// Coordinates become fractions of the path size. For
										// example, x 250 with w 1000 gives 0.25.
										double xa = x.getValue() * 1.0 / w;
										double ya = y.getValue() * 1.0 / h;
										if (cNode.equalsName("a:moveTo"))
											path.moveTo(xa, ya);
										else if (cNode.equalsName("a:lnTo"))
											path.lineTo(xa, ya);
										else {
											MutableInt xb = new MutableInt(0);
											MutableInt yb = new MutableInt(0);
											if (readPointCoords(cNode, 1, xb, yb)) {
												double xc = xb.getValue() * 1.0 / w;
												double yc = yb.getValue() * 1.0 / h;
												if (cNode.equalsName("a:quadBezTo"))
													path.quadTo(xa, ya, xc, yc);
												else {
													MutableInt xd = new MutableInt(0);
													MutableInt yd = new MutableInt(0);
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

				// One holder serves every attribute read in all paths and is released once at the
				// end.
				if (holder3 != null) holder3.release();
			}
		}
		// Released whether or not any geometry was found.
		if (partName != null) partName.release();
		return shape;
	}
	/**
	 * An empty type yields a plain "rect" shape. Otherwise the engine creates the object, and null
	 * is returned if it is not a DiagramShape2.
	 */
	public static DiagramShape2 createPlaceholder(BaseValue parent, MutableString type) {
		DiagramShape2 rect = null;
		if (!CommonUtil.isEmptyString(type)) {
			EngineObject object;

			object = EngineObject.create(getSizeOf(type), type, parent);
			if (object instanceof DiagramShape2)
				return (DiagramShape2) object;
		} else {
			rect = new RoundRect(parent, new MutableString("rect"));
		}
		return rect;
	}
	/**
	 * An explicit type wins over the placeholder found under node. It is retained, so the single
	 * release below balances either source. Unmatched or missing values give _st_other.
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
			if (CommonUtil.isEqualValue(mstr, new MutableString("chart")))
				ph = PlaceholderType._st_org_chart;
			else if (CommonUtil.isEqualValue(mstr, new MutableString("clipArt")))
				ph = PlaceholderType._st_clip_art;
			else if (CommonUtil.isEqualValue(mstr, new MutableString("dgm")))
				ph = PlaceholderType._st_graph;
			else if (CommonUtil.isEqualValue(mstr, new MutableString("media")))
				ph = PlaceholderType._st_media;
			else if (CommonUtil.isEqualValue(mstr, new MutableString("obj")))
				ph = PlaceholderType._st_object;
			else if (CommonUtil.isEqualValue(mstr, new MutableString("pic")))
				ph = PlaceholderType._st_picture;
			else if (CommonUtil.isEqualValue(mstr, new MutableString("tbl")))
				ph = PlaceholderType._st_table;
			else if (CommonUtil.isEqualValue(mstr, new MutableString("ctrTitle")))
				ph = PlaceholderType._st_center_title;
			if (mstr != null) mstr.release();
		}
		return ph;
	}
	/**
	 * layout must be non-null. Missing or unrecognised values give _st_auto.
	 */
	public static SizeType parseSizeType(LegendElement layout) {
		SizeType sz = SizeType._st_auto;
		if (CommonUtil.equalsText(layout.valAttr, "val"))
			sz = SizeType._st_val;
		else if (CommonUtil.equalsText(layout.valAttr, "pos"))
			sz = SizeType._st_pos;
		else if (CommonUtil.equalsText(layout.valAttr, "percent"))
			sz = SizeType._st_percent;
		else if (CommonUtil.equalsText(layout.valAttr, "cust"))
			sz = SizeType._st_cust;
		else if (CommonUtil.equalsText(layout.valAttr, "auto"))
			sz = SizeType._st_auto;
		return sz;
	}
	/**
	 * Flags are checked in a fixed order: first row, first column, last row, last column, banded
	 * rows, banded columns. Only the first matching branch is tried, so a null style part there
	 * returns null rather than falling through to a later one.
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
				// With a header row on, banding starts after it: rows 1 and 3 take band1H, rows 2
				// and 4 take band2H. Without a header, row 0 takes band1H.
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
	 * The first kind found wins, in this order: table, chart, diagram, alternate content. A frame
	 * with none of them adds nothing.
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
	 * Any output may be null and is then skipped. Strings are converted before they are released.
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
	public static void loadTable(Element node, Element table, BaseValue context, NodeList parent, Bounds parentBounds, ShapeLayout layout) {
		PackageReader part = layout.getLayoutRoot();
		MutableString rels = layout.getNullBody();
		TableShape tbl = new TableShape(context);
		tbl.sourceNode = node;
		tbl.sourceElement = table;
		// The table is added to the tree and given the anchor bounds before its rows are built.
		CommonUtil.appendItem(parent, tbl, false);
		tbl.setBounds(parentBounds.getLeft(), parentBounds.getTop(), parentBounds.getRight(), parentBounds.getBottom());

		Table3 layout3 = Table3.parse(table, null);
		int columnCount = CommonUtil.countItems2(layout3.grid);
		TableStyleList2 styles = null;
		TableStyle style = null;
		if (layout3.tableProperties != null && layout3.tableProperties.styleId != null) {
			// The package's tableStyles.xml is tried first. The built-in defaults are consulted by
			// the same id only if no style is found there.
			CtrlInfo snode = part.resolveTextBody(rels, new MutableString("tableStyles.xml"));
			if (snode != null) {
				styles = TableStyleList2.parse(snode, null);
				style = styles.findStyle(layout3.tableProperties.styleId.val);
			}
			if (style == null) {
				snode = DefaultTableStyles.find(layout3.tableProperties.styleId.val);
				if (snode != null) {
					// The first parsed list is released before it is replaced, so only one list
					// stays live.
					if (styles != null) styles.release();
					styles = TableStyleList2.parse(snode, null);
					style = styles.findStyle(layout3.tableProperties.styleId.val);
				}
			}
		}

		Element grid = table.getChild("a:tblGrid", 0);
		if (grid != null) {
			NodeList children = grid.getChildren();
			tbl.columnCount = CommonUtil.countItems2(children);
			tbl.cellWidths = new double[tbl.columnCount];
			int itemCount = CommonUtil.countItems(children);
			for (int i = 0; i < itemCount; i++) {
				grid = (Element) CommonUtil.itemAt2(children, i);
				double dval = AttributeUtil.getIntAttributeDefault(grid, "w");
				// Widths and heights are in EMUs, 914400 per inch. For example, 457200 gives 0.5.
				dval /= 914400.0;
				tbl.cellWidths[i] = dval;
			}
		}

		NodeList children = table.getChildren();
		int rowIndex = 0;
		double x = parentBounds.getLeft();
		double y = parentBounds.getTop();
		int rowCount = CommonUtil.countItems(children);
		// Only a:tr children become rows, and rowIndex counts rows alone. The banding and
		// first/last checks therefore ignore grid and property elements.
		for (int i = 0; i < rowCount; i++) {
			grid = (Element) CommonUtil.itemAt2(children, i);
			if (grid.equalsName("a:tr")) {
				TableRow row = tbl.createRow();
				double dval = AttributeUtil.getIntAttributeDefault(grid, "h");
				dval /= 914400.0;
				row.height = dval;
				// The actual height starts as the declared one. Each next row starts y lower by
				// the declared height.
				row.actualHeight = row.height;
				row.element = grid;
				applyTableCells(tbl, row, grid, layout3, style, rowIndex, columnCount, x, y, layout);
				y += row.height;
				rowIndex += 1;
			}
		}
		// Rows are laid out once, after all of them exist.
		tbl.layoutRows();

		// The background goes first, then borders, then style references, each only when a style
		// was resolved.
		if (style != null)
			applyTableBackground(tbl, style.tableBackground, layout3, style, layout);
		if (style != null) {
			applyTableBorders(tbl, style, layout);
			applyStyleRefs(tbl, style, layout);
		}
		if (layout3 != null) layout3.release();
		if (styles != null) styles.release();
	}
	/**
	 * The four relationship ids (data model, layout, quick style, colors) are resolved through the
	 * relations to parts in the layout folder. The extended data model is applied only after all
	 * four are parsed.
	 */
	public static void loadDiagram(Element node, Element ctrlInfo, BaseValue context, NodeList parent, Bounds bounds, ShapeLayout layout, NamedCellMap _list) {
		PackageReader layoutPart = layout.getLayoutRoot();
		MutableString layoutFolder = layout.getNullElement();
		LayoutGroup elem = new LayoutGroup(context);
		elem.sourceElement = node;
		CommonUtil.appendItem(parent, elem, false);
		elem.setBounds(bounds.getLeft(), bounds.getTop(), bounds.getRight(), bounds.getBottom());
		ColorScheme2 relInfo = layout.getRelations();

		CellHolder holder = new CellHolder();
		ctrlInfo.readAttribute("r:dm", holder);
		MutableString rel_dataModel = holder.detachAsText();
		ctrlInfo.readAttribute("r:lo", holder);
		MutableString rel_layout = holder.detachAsText();
		ctrlInfo.readAttribute("r:qs", holder);
		MutableString rel_style = holder.detachAsText();
		ctrlInfo.readAttribute("r:cs", holder);
		MutableString rel_colorDef = holder.detachAsText();
		if (holder != null) holder.release();

		MutableString dm = relInfo.getTargetName(rel_dataModel);
		if (rel_dataModel != null) rel_dataModel.release();
		elem.dataModel = DataModel.parse(layoutPart.resolveTextBody(layoutFolder, dm), null);
		dm = relInfo.getTargetName(rel_layout);
		if (rel_layout != null) rel_layout.release();
		elem.layoutDef = LayoutDefinition.parse(layoutPart.resolveTextBody(layoutFolder, dm), null);
		dm = relInfo.getTargetName(rel_style);
		if (rel_style != null) rel_style.release();
		elem.styleDef = DiagramLayoutDef.parse(layoutPart.resolveTextBody(layoutFolder, dm), null);
		dm = relInfo.getTargetName(rel_colorDef);
		if (rel_colorDef != null) rel_colorDef.release();
		elem.colorDef = DiagramDefinition.parse(layoutPart.resolveTextBody(layoutFolder, dm), null);
		applyDataModelExt(elem, bounds, layout, _list);
		if (layoutFolder != null) layoutFolder.release();
		if (relInfo != null) relInfo.release();
	}}
