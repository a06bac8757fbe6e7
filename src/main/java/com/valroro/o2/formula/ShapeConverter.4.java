package com.valroro.o2.formula;

import com.valroro.o2.formula.DrawingTypes.FlowSettings;
import com.valroro.o2.formula.DrawingTypes.TextWrapSide;
import com.valroro.o2.formula.ShapeTypes.ConnectorType;
import com.valroro.o2.formula.ShapeTypes.FillKind;
import com.valroro.o2.formula.ShapeTypes.GradientPosition;
import com.valroro.o2.formula.ShapeTypes.GradientType;
import com.valroro.o2.formula.ShapeTypes.WrapSettings;
import com.valroro.o2.formula.ShapeTypes.WrapType;
import com.valroro.datetime.AngleUtils;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.datetime.SheetObject;
import com.valroro.o2.formula.datetime.StringTools;
import com.valroro.o2.formula.datetime.XmlNode;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextValue;

/**
 * Converts DrawingML and VML objects into document model objects.
 *
 */
public class ShapeConverter extends ShapeBuilder
{

	/* ========================================================================
	 * Z-order and positioning
	 */

	/**
	 * Sets the z-order of a DrawingML or VML object.
	 *
	 * @param element The XML element (drawing or VML).
	 * @param zorder The z-order settings object.
	 */
	public static void setZOrder(ShapeWrapper element, NumberedField zorder)
	{
		if (element.element != null) {
			// Cell holder for property lookups.
			CellHolder lookup = new CellHolder();

			// Find parent element of element.
			Element oParent = DrawingXmlUtil.getElementOf(element);

			// Get z-order value and behind document flag.
			boolean behindDoc = false;
			int nZOrder = 0;
			// DrawingML keeps its order and behind flag on the anchor, while VML keeps its order
			// in the style attribute's z-index.
			if (((XmlNode) element.element).equalsName("w:drawing")) {
				// Properties are on the inner anchor element.
				if (element.getAnchorElement() != null) {
					// Get behind document attribute.
					Element anchor = element.getAnchorElement();
					if (anchor != null) {
						// Read the behind document attribute.
						anchor.readAttribute("behindDoc", lookup);
						MutableString current = lookup.detachAsText();
						behindDoc = current.toInt() != 0;
						if (current != null) current.release();

						// Read the z-order attribute.
						anchor.readAttribute("relativeHeight", lookup);
						current = lookup.detachAsText();
						nZOrder = current.toInt();
						if (current != null) current.release();
					}
				}
			} else {
				// Retrieve the shape type element.
				Element oShape = DrawingXmlUtil.getShapeElement(element);
				if (oShape != null) {
					// Get z-index style property from style attribute.
					oShape.readAttribute("style", lookup);
					MutableString style = lookup.detachAsText();
					if (style != null) {
						MutableString key = new MutableString("z-index");
						MutableString zIndex = DrawingXmlUtil.findStyleProperty(key, style);
						// A missing z-index or "auto" leaves the order at 0.
						if (zIndex != null && !StringTools.equalsText(zIndex, "auto")) {
							nZOrder = zIndex.toInt();
							if (nZOrder < 0) {
								// A negative VML z-index marks the shape as behind the text and is
								// shifted up by 0x7fffffff so the stored order stays non-negative.
								// For example, -5 becomes 2147483642, which still ranks below
								// shapes shifted from larger negative values in the same way.
								nZOrder += 0x7fffffff;
								behindDoc = true;
							}
						}
						if (zIndex != null) zIndex.release();
						if (style != null) style.release();
					}
				}
			}

			// Get drawing element and set the value to there.
			DrawingProps props = zorder.getNumbering();
			EngineObject drawing = props.getShape();
			drawing.setZOrderIndex(nZOrder);
			// The shape and the numbering field receive the same order value. The behind flag is
			// only ever set to true here, never cleared.
			zorder.setNumber(nZOrder);
			if (behindDoc) {
				drawing.setBehindDoc(true);
				props.setBehindFlag(true);
			}

			if (lookup != null) lookup.release();
			// The wrapper is moved to the parent found before any attribute was read. Callers see
			// the wrapper pointing one level up after this call, so the lookup of the parent must
			// stay ahead of this assignment.
			element.element = oParent;
		}
	}

	/**
	 * Sets the endpoints of a straight connector shape.
	 *
	 * @param oData The XML data wrapper.
	 * @param line The shape to set endpoints on.
	 */
	public static void setLineEndpoints(ShapeWrapper oData, LineShape line)
	{
		if (oData.element != null) {
			// Get shape element and check its type.
			Element oShape = DrawingXmlUtil.getShapeElement(oData);
			if (oShape != null && ConnectorType._ct_straight == line.getConnectorType()) {
				// Get values for the shape in points.
				PathBuilder oPath = line.copyPoints();

				// Check for 'from' attribute.
				MutableString coord;
				double sx = 0.0;
				double sy = 0.0;
				MutableString sX = oShape.getAttributeValue("from");
				// One list is reused for both attributes. It is cleared after the from values are
				// read, and whatever is left is released at the end.
				NodeList coords = StringTools.getDefaultState();
				if (sX != null) {
					StringTools.splitByDelimiter(sX, ',', coords);

					// Read first coordinate (X).
					coord = (MutableString) StringTools.elementAt(coords, 0);
					if (coord != null) sx = AttributeUtil.toPoints(coord);
					if (coord != null) coord.release();

					// Read second coordinate (Y).
					coord = (MutableString) StringTools.elementAt(coords, 1);
					if (coord != null) sy = AttributeUtil.toPoints(coord);
					if (coord != null) coord.release();

					if (sX != null) sX.release();
					coords.clear();
				}

				// Check for 'to' attribute.
				double ex = 0.0;
				double ey = 0.0;
				MutableString eX = oShape.getAttributeValue("to");
				if (eX != null) {
					StringTools.splitByDelimiter(eX, ',', coords);

					// Read first coordinate (X).
					coord = (MutableString) StringTools.elementAt(coords, 0);
					if (coord != null) ex = AttributeUtil.toPoints(coord);

					// Read second coordinate (Y).
					coord = (MutableString) StringTools.elementAt(coords, 1);
					if (coord != null) ey = AttributeUtil.toPoints(coord);

					if (eX != null) eX.release();
				}

				// Convert into inches.
				sx /= 72.0;
				sy /= 72.0;
				ex /= 72.0;
				ey /= 72.0;

				double x1 = sx;
				double y1 = sy;
				double x2 = ex;
				double y2 = ey;

				// This connector has the from/to notation. Find bounds of the
				// shape first.
				double w = line.getWidth();
				double h = line.getHeight();
				// With no size known, the bounds are taken from the endpoints, shifted by the
				// containing shape's upper left corner, and the size is read again afterwards.
				if (0.0 == w && 0.0 == h) {
					// Sizes are missing. Offset coordinates for the correct
					// position.
					double x = 0.0;
					double y = 0.0;
					BaseValue oValue = line.getBaseValue();
					if (oValue instanceof ConnectorShape) {
						// Add upper left corner position of the containing
						// shape.
						ConnectorShape cell = (ConnectorShape) oValue;
						Point2 loc = cell.getPoint();
						x = loc.getX();
						y = loc.getY();
					}

					// Set bounds and retrieve size.
					line.setBounds(x1 + x, y1 + y, x2 + x, y2 + y);
					w = line.getWidth();
					h = line.getHeight();
				}

				// Set relative start and end coordinates.
				double dx = 0.0 < w ? x1 / w : 0.0;
				double dy = 0.0 < h ? y1 / h : 0.0;
				oPath.setStart(dx, dy);

				dx = 0.0 < w ? x2 / w : 0.0;
				dy = 0.0 < h ? y2 / h : 0.0;
				oPath.setEnd(dx, dy);

				StringTools.releaseChildren(coords);
				if (coords != null) coords.release();
			}
		}
	}

	/**
	 * Sets the bounds of a shape from the wrapper's coordinates.
	 *
	 * @param oData The XML object wrapper.
	 * @param shape The shape to set bounds on.
	 */
	public static void setShapeBounds(ShapeWrapper oData, ConnectorShape shape)
	{
		// Check element type.
		if (!applyTransform(shape, oData)) {
			// Get shape parameters.
			MutableDouble mcx = new MutableDouble(0.0);
			MutableDouble mcy = new MutableDouble(0.0);
			MutableDouble mx = new MutableDouble(0.0);
			MutableDouble my = new MutableDouble(0.0);
			oData.readCoordinates(mcx, mcy, mx, my);
			// Zero extents are replaced by 1000 EMU so the shape never collapses to a point.
			if (0.0 == mcx.getValue()) mcx.setValue(1000.0);
			if (0.0 == mcy.getValue()) mcy.setValue(1000.0);

			// Get shape dimensions in EMU (English Metric Units).
			double x = mx.getValue();
			double y = my.getValue();
			double cx = mcx.getValue();
			double cy = mcy.getValue();

			// Set shape bounds in inches.
			shape.setOrigin(x / 914400.0, y / 914400.0);
			shape.setCorner((x + cx) / 914400.0, (cy + y) / 914400.0);
		}
	}

	/* ========================================================================
	 * Text wrapping
	 */

	/**
	 * Read text wrapping data from an XML element.
	 *
	 * @param oData The XML object wrapper.
	 * @param outWrap The text wrap settings interface (can be null).
	 * @param outFlow The text flow settings interface (can be null).
	 * @param outBehind The behind document flag interface (can be null).
	 */
	public static void readWrapping(ShapeWrapper oData, WrapSettings outWrap, FlowSettings outFlow, BoolHolder outBehind)
	{
		// Initialize variables to store results.
		boolean behind = false;
		WrapType wrap = WrapType._wt_none;
		TextWrapSide flow = TextWrapSide._dwtt_none;

		// Check if element is valid.
		if (oData.element != null) {
			// Cell holder for lookups.
			CellHolder lookup = new CellHolder();

			// Check element types.
			if (((XmlNode) oData.element).equalsName("w:drawing")) {
				// Get inner anchor node.
				Element oAnchor = oData.getAnchorElement();
				if (oAnchor != null) {
					// Get behind document flag.
					oAnchor.readAttribute("behindDoc", lookup);
					MutableString current = lookup.detachAsText();
					behind = current.toInt() != 0;
					if (current != null) current.release();

					// Check for text wrapping type.
					Element wrapElement = oAnchor.getChild("wp:wrapTopAndBottom", 0);
					if (wrapElement != null) {
						// A top-and-bottom wrap never reads the wrapText side, so flow stays none,
						// matching the VML branch below.
						wrap = WrapType._wt_above_below;
					} else {
						wrapElement = oAnchor.getChild("wp:wrapSquare", 0);
						if (wrapElement != null) {
							wrap = WrapType._wt_wrap_square;
						} else {
							wrapElement = oAnchor.getChild("wp:wrapTight", 0);
							if (wrapElement != null) {
								wrap = WrapType._wt_wrap_tight;
							} else {
								wrapElement = oAnchor.getChild("wp:wrapThrough", 0);
								if (wrapElement != null) {
									wrap = WrapType._wt_wrap_through;
								}
							}
						}

						// Check for by-side wrapping flag.
						if (wrapElement != null) {
							// Parse text wrapping attribute.
							wrapElement.readAttribute("wrapText", lookup);
							current = lookup.detachAsText();
							flow = parseTextWrapSide(current);
							if (current != null) current.release();
						}
					}
				}
			} else {
				// Get shape element to read position/wrapping data from.
				Element oShape = DrawingXmlUtil.getShapeElement(oData);
				if (oShape != null) {
					// Parse positioning style attribute.
					oShape.readAttribute("style", lookup);
					MutableString style = lookup.detachAsText();
					if (style != null) {
						MutableString key = new MutableString("z-index");
						MutableString zOrder = DrawingXmlUtil.findStyleProperty(key, style);
						if (zOrder != null && !StringTools.equalsText(zOrder, "auto")) {
							// Behind is true only for a negative z-index. A missing z-index or
							// "auto" keeps it false.
							behind = zOrder.toInt() < 0;
						}
						if (zOrder != null) zOrder.release();
						if (style != null) style.release();
					}

					// Check text wrapping information.
					Element oWrap = oShape.getChild("w10:wrap", 0);
					if (oWrap != null) {
						// Get anchor type.
						oWrap.readAttribute("type", lookup);
						MutableString current = lookup.detachAsText();
						// Unrecognised type values leave the wrap as none, but the side is still
						// read.
						if (StringTools.equalsText(current, "square")) {
							wrap = WrapType._wt_wrap_square;
						} else if (StringTools.equalsText(current, "tight")) {
							wrap = WrapType._wt_wrap_tight;
						} else if (StringTools.equalsText(current, "through")) {
							wrap = WrapType._wt_wrap_through;
						} else if (StringTools.equalsText(current, "topAndBottom")) {
							wrap = WrapType._wt_above_below;
						}
						if (current != null) current.release();

						// Get text flow side mode.
						if (wrap != WrapType._wt_above_below) {
							oWrap.readAttribute("side", lookup);
							current = lookup.detachAsText();
							flow = parseTextWrapSide(current);
							if (current != null) current.release();
						}
					}
				}
			}

			if (lookup != null) lookup.release();
		}

		// Save options to flags.
		if (outWrap != null) {
			outWrap.setWrapType(wrap);
		}
		if (outFlow != null) {
			outFlow.setSide(flow);
		}
		if (outBehind != null) {
			outBehind.setValue(behind);
		}
	}

	/**
	 * Reads fill settings from a VML shape element.
	 *
	 * @param rels The XML relations.
	 * @param fill The shape fill.
	 * @param oData The XML object data.
	 * @param shdContext The shading context.
	 */
	public static void applyFill(AttributeSection rels, FillTarget2Shape fill, ShapeWrapper oData, ShapeSelectionState shdContext)
	{
		// Check if drawing is a valid object.
		if (oData.element != null) {
			// Check element type. Drawing has different rules to evaluate its
			// fill settings.
			if (((XmlNode) oData.element).equalsName("w:drawing")) {
				// DrawingML objects are returned from untouched, so no fill is created for them
				// here.
				return;
			}

			// Check if fill is disabled.
			int nStatus = 0;
			boolean noFill = readNoFill(fill, oData);

			// Check for (automatic) shape fill.
			boolean fillSet = readShapeFill(rels, fill, oData);
			// A status of 1 means the fill is already decided, which suppresses the image and fill
			// color fallbacks below.
			if (fillSet) nStatus = 1;

			// Get shape element to read the fill settings from.
			Element oShape = DrawingXmlUtil.getShapeElement(oData);
			if (oShape != null) {
				Fill setter = null;

				// Check element fill attribute.
				MutableString fillColor = oShape.getAttributeValue("fillcolor");
				MutableString filled = oShape.getAttributeValue("filled");

				// Check for explicit fill node.
				Element oFill = oShape.getChild("v:fill", 0);

				// Check fill color attribute.
				if (!noFill) {
					if (fillColor != null || filled != null || oFill != null) {
						setter = fill.ensureFill();
					}

					// Check for fill node to receive fill settings from.
					if (oFill != null) {
						// Read attributes.
						MutableString type = oFill.getAttributeValue("type");
						MutableString color1 = oFill.getAttributeValue("color");
						MutableString color2 = oFill.getAttributeValue("color2");
						MutableString colors = oFill.getAttributeValue("colors");
						MutableString opacity1 = oFill.getAttributeValue("opacity");
						MutableString opacity2 = oFill.getAttributeValue("opacity2");
						MutableString alpha = oFill.getAttributeValue("angle");
						MutableString focus = oFill.getAttributeValue("focus");
						MutableString angle = oFill.getAttributeValue("rotate");
						MutableString pattern = oFill.getAttributeValue("r:id");
						MutableString focusPosition = oFill.getAttributeValue("focusposition");

						int col = 0xffffff00;
						if (null == color1) {
							// The fill element's own color wins over the shape's fill color
							// attribute. If both are missing, parseColor falls back to 0xffffff00.
							col = AttributeUtil.parseColor(fillColor, col);
						} else {
							col = AttributeUtil.parseColor(color1, col);
						}
						int col2 = AttributeUtil.parseColor(color2, 0xffffff00);
						if (StringTools.equalsText(type, "solid")) {
							// Solid color fill.
							nStatus = 1;
							setter.setType(FillKind._ft_solid);
							setter.setColor(col);
						} else if (StringTools.equalsText(type, "gradient") || StringTools.equalsText(type, "gradientRadial")) {
							// Gradient fill.
							if (!fillSet) {
								nStatus = 1;
								setter.setType(FillKind._ft_gradient);
								GradientFill gradient = setter.ensureGradient();

								// Set gradient type and angle.
								double dAngle;
								if (StringTools.equalsText(type, "gradient")) {
									GradientType spread = GradientType._gs_linear;
									gradient.setSpread(spread);

									// Set angle.
									if (null == alpha) {
										dAngle = -180.0;
									} else {
										dAngle = alpha.toDouble();
									}
									// Reading 1.0 from the focus attribute offsets the negated
									// angle by 90 degrees, and every other value by 270. A missing
									// angle starts from -180.
									if (!StringTools.isEmptyString(focus) && 1.0 == readMeasure(focus)) {
										dAngle = AngleUtils.offsetDegrees(-dAngle, 90.0, false);
									} else {
										dAngle = AngleUtils.offsetDegrees(-dAngle, 270.0, false);
									}
									gradient.setAngle(dAngle);
								} else {
									GradientType spread = GradientType._gs_radial;
									gradient.setSpread(spread);
									
									// Get fill type element info for
									// additional settings.
									Element oInfo = oFill.getChild("o:fill", 0);
									
									// Use type attribute for additional settings.
									if (oInfo != null) {
										MutableString text = oInfo.getAttributeValue("type");
										if (StringTools.equalsText(text, "gradientCenter")) {
											// An o:fill type of gradientCenter turns the radial
											// spread into a rectangular one.
											spread = GradientType._gs_rectanguar;
											gradient.setSpread(spread);
										}
										if (text != null) text.release();
									}
								}
								
								// Add gradient colors and check for the colors attribute.
								gradient.addStop(0.0, col);
								gradient.addStop(1.0, col2);
								if (!StringTools.isEmptyString(colors)) {
									applyGradientColors(gradient, colors);
								}
								
								// Check for gradient origin.
								GradientPosition origin = GradientPosition._gdt_lower_right;
								if (!StringTools.isEmptyString(focusPosition)) {
									double dx = 0.0;
									double dy = 0.0;
									MutableDouble mtx = new MutableDouble(dx);
									MutableDouble mty = new MutableDouble(dy);
									readPathCoordinatePair(focusPosition, mtx, mty);
									dx = mtx.getValue();
									dy = mty.getValue();

									// Select origin by coordinate value.
									if (1.0 == dx && 1.0 == dy) {
										origin = GradientPosition._gdt_upper_left;
									} else if (0.0 == dx && 1.0 == dy) {
										origin = GradientPosition._gdt_upper_right;
									} else if (1.0 == dx && 0.0 == dy) {
										origin = GradientPosition._gdt_lower_left;
									} else if (0.0 == dx && 0.0 == dy) {
										origin = GradientPosition._gdt_lower_right;
									} else if (0.5 == dx && 0.5 == dy) {
										origin = GradientPosition._gdt_centered;
									}
								}
								gradient.setOrigin(origin);
							}
						} else if (StringTools.equalsText(type, "pattern")) {
							// Pattern fill.
							if (!fillSet) {
								nStatus = 1;
								setter.setType(FillKind._ft_pattern);
								FillTarget2 patternFill = setter.ensurePattern();
								patternFill.setForegroundColor(col);
								patternFill.setBackgroundColor(col2);

								// Check for a pattern image.
								if (!StringTools.isEmptyString(pattern)) {
									// Add image to the fill.
									SheetObject oImage = new SheetObject();
									setPictureRelation(oImage, pattern, rels, shdContext);
									patternFill.setPatternImage(oImage);
									if (oImage != null) oImage.release();
								}
							}
						} else {
							// A fill element without a type only counts as solid when the shape
							// has a fill color attribute. Unknown types leave the status at 0 so
							// the image and attribute fallbacks still run.
							if (null == type) {
								// Fill has no type.
								if (null != fillColor) {
									// Consider solid color only.
									nStatus = 1;
									setter.setType(FillKind._ft_solid);
									setter.setColor(col);
								}
							}
						}

						if (type != null) type.release();
						if (color1 != null) color1.release();
						if (color2 != null) color2.release();
						if (colors != null) colors.release();
						if (opacity1 != null) opacity1.release();
						if (opacity2 != null) opacity2.release();
						if (alpha != null) alpha.release();
						if (focus != null) focus.release();
						if (angle != null) angle.release();
						if (pattern != null) pattern.release();
						if (focusPosition != null) focusPosition.release();
					}
				}

				// Check for auto shape BLIP fill.
				if (0 == nStatus) {
					// Check for fill image element.
					Element oImage = oShape.getChild("v:imagedata", 0);
					if (oImage != null) {
						// The status is set as soon as an image element exists, even without a
						// relation id. A bare image element therefore still blocks the fill color
						// fallback below.
						nStatus = 1;

						// Check for the image relation.
						MutableString pattern = oImage.getAttributeValue("r:id");
						if (!StringTools.isEmptyString(pattern)) {
							// Add image to the fill.
							SheetObject oImageId = new SheetObject();
							setPictureRelation(oImageId, pattern, rels, shdContext);

							// Register image as fill texture.
							if (null == setter) {
								setter = fill.ensureFill();
							}
							setter.setImageData(oImageId);
							if (oImageId != null) oImageId.release();
							if (pattern != null) pattern.release();

							// Check for the gain and black level preset.
							MutableString gain = oImage.getAttributeValue("gain");
							MutableString blacklevel = oImage.getAttributeValue("blacklevel");
							// Only this exact pair of gain and black level strings turns on the
							// fixed brightness and contrast adjustment. Any other values, or
							// either one missing, leave the picture settings unchanged.
							if (StringTools.equalsText(gain, "19661f") && StringTools.equalsText(blacklevel, "22938f")) {
								// Apply the matching picture adjustment.
								BlipFill blip = fill.getBlipFill();
								blip.setEnabled(true);
								blip.setBrightness(0.83);
								blip.setContrast(-0.84);
							}
							if (gain != null) gain.release();
							if (blacklevel != null) blacklevel.release();
						}
					}
				}

				// Check for a fill attribute.
				if (!noFill) {
					// This fallback runs only when nothing above decided the fill. Only the first
					// space-separated token is parsed as the color, and the second token is
					// released unused.
					if (0 == nStatus && null != fillColor) {
						CellHolder fillComponent1 = new CellHolder();
						CellHolder fillComponent2 = new CellHolder();
						StringTools.splitAtChar(fillColor, ' ', fillComponent1, fillComponent2);
						TextValue value1 = (TextValue) fillComponent1.takeCell();
						TextValue value2 = (TextValue) fillComponent2.takeCell();

						// Parse background color using first string.
						int col = AttributeUtil.parseColor(value1, 0xffffff00);

						if (value1 != null) value1.release();
						if (value2 != null) value2.release();

						// Set solid color.
						fill.setSolidColor(col);
					}
				}

				// Check the filled attribute.
				if (!StringTools.equalsText(filled, "f") && setter != null) {
					FillKind type = setter.getFillType();
					if (FillKind._ft_empty == type) {
						fill.setSolidColor(0xffffffff);
					}
				}

				// Clean up temporary strings.
				if (fillColor != null) fillColor.release();
				if (filled != null) filled.release();
			}
		}
	}

	/* ========================================================================
	 * Group content
	 */

	/**
	 * Reads the group content into a new level state of the holder.
	 *
	 * @param oDrawGroup The group to read.
	 * @param header The holder to receive the new state.
	 */
	public static void setGroupChild(RevisionGroup oDrawGroup, HeaderFooterHolder header)
	{
		// Get document object.
		DocumentEditor2 generator = header.getEditor();
		if (generator != null) {
			ListLevelState headerState;

			// Create the state of the holder.
			header.listState = headerState = new ListLevelState();

			// Convert content.
			readCommentInfo((DocumentContext) generator, headerState, oDrawGroup);
		}
	}

	/**
	 * Reads the group content into a new level state of the container.
	 *
	 * @param oDrawGroup The group to read.
	 * @param oFooter The container to receive the new state.
	 */
	public static void setGroupChild(RevisionGroup oDrawGroup, ShapeContainer2 oFooter)
	{
		// Get document object.
		DocumentEditor2 generator = oFooter.getEditor();
		if (generator != null) {
			ListLevelState footerState;

			// Create the state of the container.
			oFooter.bottomBorder = footerState = new ListLevelState();

			// Convert content.
			readCommentInfo((DocumentContext) generator, footerState, oDrawGroup);
		}
	}

	/* ========================================================================
	 * Run properties
	 */

	/**
	 * Applies run properties from a formatting record.
	 *
	 * @param oCursor The element cursor to read run properties from.
	 * @param oStyle The style object to write properties to.
	 */
	public static void applyNestedShape(ElementCursor oCursor, CharacterProps oStyle)
	{
		// A null cursor or missing run properties leaves the style unchanged.
		if (oCursor != null) {
			// Get run properties object.
			RunProperties oProperties = oCursor.container.getRunProperties();
			if (oProperties != null) {
				// Set run properties using extracted run property object.
				applyRunProperties(oProperties, oStyle);
			}
		}
	}

}
