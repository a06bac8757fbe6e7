package com.valroro.o2.formula;

import com.valroro.datetime.AngleUtils;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.datetime.NamedCellMap;
import com.valroro.o2.formula.datetime.NodeUtils;
import com.valroro.datetime.SurfaceCache;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class ShapeBuilder extends BaseValue {

	public static boolean readPointCoords(Element parent, int index,
			ByteBuf xOut, ByteBuf yOut) {
		// The result is true whenever the point exists, even if x or y is missing. A missing
		// coordinate leaves its output untouched.
		boolean found = false;
		Element point = parent.getChild("a:pt", index);
		
		if (point != null) {
			CellHolder holder = new CellHolder();
			point.readAttribute("x", holder);
			MutableString value = holder.takeString();
			
			if (value != null) {
				if (xOut != null) {
					xOut.set(value.toInt());
				}
				if (value != null)
					value.release();
			}
			// The same holder is reused for y, after the x string has been taken from it.
			point.readAttribute("y", holder);
			value = holder.takeString();
			
			if (value != null) {
				if (yOut != null) {
					yOut.set(value.toInt());
				}
				if (value != null)
					value.release();
			}
			found = true;
			if (holder != null)
				holder.release();
		}
		return found;
	}

	public static boolean readSolidColor(Element element, ByteBuf colorOut,
			Element styleElement, ShapeLayout layout) {
		// Sources are tried in order: srgbClr, then sysClr, then prstClr, then the scheme color
		// via applySchemeColor.
		boolean found = true;
		MutableString prefix = element.getPrefix();
		CellHolder holder = new CellHolder();
		Element colorElement = element.findChild(prefix, "srgbClr", 0);
		int color;
		if (colorElement != null) {
			colorElement.readAttribute("val", holder);
			MutableString value = holder.takeString();
			color = AttributeUtil.parseColor(value, -256);
			if (value != null) {
				value.release();
			}
		} else {
			colorElement = element.findChild(prefix, "sysClr", 0);
			if (colorElement == null)
				colorElement = element.findChild(prefix, "prstClr", 0);
			MutableString value;
			if (colorElement != null) {
				// lastClr is preferred over val when both are present.
				if (colorElement.readAttribute("lastClr", holder))
					value = holder.takeString();
				else if (colorElement.readAttribute("val", holder))
					value = holder.takeString();
				else
					value = null;
				if (value != null) {
					color = AttributeUtil.parseColor(value, -256);
					if (value != null) {
						value.release();
					}
				} else {
					found = false;
					color = -256;
				}
			} else if (applySchemeColor(layout.getPackage(), element, styleElement,
					layout.getColorMap(), colorOut, layout)) {
				color = colorOut.get();
			} else {
				found = false;
				color = -256;
			}
		}
		// Color transforms run only for a directly found color element. In the scheme path
		// colorElement is null, so no transforms are applied there.
		if (found) {
			if (colorElement != null) {
				color = AttributeUtil.applyColorTransforms(colorElement, color);
			}
			if (colorOut != null) {
				colorOut.set(color);
			}
		}
		if (prefix != null)
			prefix.release();
		if (holder != null)
			holder.release();
		return found;
	}

	public static boolean applyImageFill(SurfaceCache source, MutableString password) {
		boolean verified = false;
		AbstractEncryptionHolder info = OfficeCrypt.readEncryptionInfo(source);
		if (info != null) {
			ByteBuf saltSize = new ByteBuf(16);
			
			// saltSize is passed to getSalt, and its value afterwards is used as the salt length
			// below.
			byte[] salt = info.getSalt(saltSize);
			byte[] verifier = info.getVerifier();
			byte[] verifierHash = info.getVerifierHash();
			MutableString hashAlgorithm = info.getHashAlgorithm();
			int algorithmId = OfficeCrypt.hashAlgorithmId(hashAlgorithm);
			if (hashAlgorithm != null)
				hashAlgorithm.release();
			int keyBits = info.getKeyBits();
			if (info instanceof AgileEncryptionInfo) {
				AgileEncryptionInfo agile = (AgileEncryptionInfo) info;
				int blockSize = agile.getBlockSize();
				int hashSize = agile.getHashSize();
				agile.prepare();
				// An algorithm id of -1 means the hash algorithm was not recognised, so agile
				// verification fails without attempting it.
				verified = algorithmId != -1
						&& OfficeCrypt.verifyStandardPassword(password, salt,
								saltSize.get(), verifier, verifierHash, algorithmId, keyBits, blockSize, hashSize);
			} else if (info instanceof StandardEncryptionInfo) {
				int keySize = OfficeCrypt.getKeySize((StandardEncryptionInfo) info);
				if (OfficeCrypt.verifyPasswordHash(password, 0, salt, saltSize.get(),
						verifier, verifierHash, keySize))
					verified = true;
			}
			if (info != null)
				info.release();
		}
		// The result is false when the source has no encryption info or uses neither known info
		// type.
		return verified;
	}

	public static boolean applyShapeOutline(RoundRect shape, CellStyleBase style,
			Table3 table, TableStyle tableStyle, ShapeLayout layout) {
		boolean applied;
		if (style.outline != null) {
			if (style.outline.radiusX != null)
				shape.setRadiusX(AttributeUtil.toSize(style.outline.radiusX));
			if (style.outline.radiusY != null)
				shape.setRadiusY(AttributeUtil.toSize(style.outline.radiusY));
			if (style.outline.effect != null || style.outline.scene == null) {
			}
			OpcPackage pkg = layout.getPackage();
			Element colorMap = layout.getColorMap();
			int defaultColor = -256;
			ByteBuf colorOut = new ByteBuf(defaultColor);
			
			boolean hasColor = readFillColor(pkg, style.outline, null, colorMap, colorOut,
					layout);
			
			if (hasColor)
				shape.setColor(colorOut.get(), false);
			// The result is true whenever an outline exists, even if no color was read from it.
			applied = true;
		} else {
			applied = false;
		}
		return applied;
	}

	public static boolean applyTransform(DiagramShape2 shape, Element element,
			Bounds bounds) {
		boolean applied = false;
		MutableString prefix = element.getPrefix();
		Element shapeProperties = element.findChild(prefix, "spPr", 0);
		if (shapeProperties != null) {
			Element transform = shapeProperties.getChild("a:xfrm", 0);
			if (transform != null) {
				applyTransformElement(shape, transform, bounds);
				applied = true;
			}
		}
		if (prefix != null)
			prefix.release();
		return applied;
	}

	public static boolean applyCamera(DiagramShape2 shape, Element scene,
			boolean withPreset) {
		if (scene != null) {
			CameraSettings camera = shape.getCamera();
			Element cameraElement = scene.getChild("a:camera", 0);
			if (cameraElement != null) {
				// If no prst attribute is present, the preset is set to "none" only when a preset
				// is requested.
				if (withPreset) {
					MutableString preset = cameraElement.getAttribute("prst");
					if (preset != null) {
						camera.setPreset(preset);
						if (preset != null)
							preset.release();
					} else
						camera.setPreset(new MutableString("none"));
				}
				MutableString value = cameraElement.getAttribute("fov");
				if (value != null) {
					camera.setFieldOfView(AttributeUtil.parseAngle(value));
					if (value != null)
						value.release();
				}
				value = cameraElement.getAttribute("zoom");
				if (value != null) {
					camera.setZoom(AttributeUtil.parsePercent(value));
					if (value != null)
						value.release();
				}
				Element rotation = cameraElement.getChild("a:rot", 0);
				if (rotation != null) {
					MutableString longitude = rotation.getAttribute("lon");
					MutableString latitude = rotation.getAttribute("lat");
					MutableString revolution = rotation.getAttribute("rev");
					// All three rotation angles are normalised through AngleUtils before being
					// stored.
					if (longitude != null)
						camera.setLongitude(AngleUtils.normalize(
								AttributeUtil.parseAngle(longitude), true));
					if (latitude != null)
						camera.setLatitude(AngleUtils.normalize(
								AttributeUtil.parseAngle(latitude), true));
					if (revolution != null)
						camera.setRevolution(AngleUtils.normalize(
								AttributeUtil.parseAngle(revolution), true));
					if (longitude != null)
						longitude.release();
					if (latitude != null)
						latitude.release();
					if (revolution != null)
						revolution.release();
				}
			}
		}
		// The result is always false, whatever settings were applied.
		return false;
	}

	public static boolean applyGraphicStyle(DiagramShape2 shape,
			CellStyleBase style, Table3 table, TableStyle tableStyle,
			ShapeLayout layout) {
		if (style.cellStyle != null && style.cellStyle.fill != null) {
			// Only the first fill choice is considered, and only when it is a ColorChoice.
			BaseValue first = NodeUtils.itemAt(style.cellStyle.fill.choices, 0);
			if (first instanceof ColorChoice) {
				applyBackgroundFill(shape, (ColorChoice) first, table, tableStyle, layout);
				return true;
			}
		}
		return false;
	}

	public static boolean applyShapeStyle(DiagramShape2 shape,
			TableBackgroundStyle background, Table3 table, TableStyle tableStyle,
			ShapeLayout layout) {
		boolean result = true;
		boolean themeApplied = false;
		if (background != null) {
			FillReference fillRef = background.fillRef;
			if (fillRef != null) {
				MutableString index = fillRef.index;
				if (!NodeUtils.isEmpty(index)) {
					int styleIndex = index.toInt();
					Element overrides = resolveElement(fillRef.element);
					Element themeStyle = getThemeFillStyle(styleIndex, layout);
					if (themeStyle != null) {
						applyFill(layout.getPackage(), shape, themeStyle, overrides, layout);
						themeApplied = true;
					}
				}
				// An index that is empty, or that has no theme style, falls back to the fill
				// reference itself. That path returns true while result is still true.
				if (!themeApplied) {
					applyFillReference(shape, fillRef, table, tableStyle, layout);
					return result;
				}
			}
		}
		// This is reached only without a background or fillRef, or after a theme style was
		// applied.
		result = themeApplied;
		return result;
	}

	public static boolean applyLineFormat(ShapeFormat format, LineBase lineBase,
			ShapeLayout layout) {
		boolean visible = false;
		boolean applied;
		if (lineBase != null) {
			LineElement line = lineBase.line;
			LineReference lineRef = lineBase.lineRef;
			OpcPackage pkg = layout.getPackage();
			Element colorMap = layout.getColorMap();
			int defaultColor = -256;
			ByteBuf colorOut = new ByteBuf(defaultColor);
			if (line != null) {
				ColorChoice solidFill = line.solidFill;
				if (line.noFill != null) {
					// A noFill line counts as applied but stays invisible. Line 332 then writes
					// the untouched default from colorOut.
					applied = true;
				} else if (solidFill != null && applyBlipFill(pkg, solidFill.element, null,
						colorMap, colorOut, layout)) {
					MutableString width = line.width;
					if (width != null) {
						// EMU to points
						format.setWidth(width.toDouble() / 12700.0);
					}
					visible = true;
					applied = true;
				} else {
					applied = false;
				}
				// The compound type is set only for a visible solid line. An unrecognised value
				// leaves the type as it was.
				if (visible && line.compound != null) {
					if (NodeUtils.textEquals(line.compound, "sng")) {
						format.setCompoundType(Constants.CompoundType._clt_single);
					} else if (NodeUtils.textEquals(line.compound, "dbl"))
						format.setCompoundType(Constants.CompoundType._clt_double);
					else if (NodeUtils.textEquals(line.compound, "thickThin"))
						format.setCompoundType(Constants.CompoundType._clt_thick_thin);
					else if (NodeUtils.textEquals(line.compound, "thinThick"))
						format.setCompoundType(Constants.CompoundType._clt_thin_thick);
					else if (NodeUtils.textEquals(line.compound, "tri"))
						format.setCompoundType(Constants.CompoundType._clt_thin_thick_thin);
				}
			} else if (lineRef != null && readFillColorRef(pkg, lineRef, null, colorMap,
					colorOut, layout)) {
				visible = true;
				applied = true;
			} else {
				applied = false;
			}
			if (applied) {
				format.setVisible(visible);
				format.setColor(colorOut.get());
			}
		} else {
			applied = false;
		}
		return applied;
	}

	public static boolean applyTextFill(ShapeFormat format,
			LineProperties properties, StyleRefs styles, ShapeLayout layout) {
		boolean applied = false;
		if (properties != null) {
			Element colorMap = layout.getColorMap();
			if (properties.noFill != null) {
				format.setVisible(false);
				applied = true;
			} else if (properties.solidFill != null) {
				EmptySoftEdge fill = properties.solidFill;
				int color;
				if (fill.rgb != null) {
					int red = fill.rgb.red != null ? fill.rgb.red.value
							.toInt() : 0;
					int green = fill.rgb.green != null ? fill.rgb.green.value
							.toInt() : 0;
					int blue = fill.rgb.blue != null ? fill.rgb.blue.value
							.toInt() : 0;
					// RGB in the upper bytes, opaque alpha in the lowest
					color = (red & 255) << 24 | (green & 255) << 16
							| (blue & 255) << 8 | 255;
				} else {
					OpcPackage pkg = layout.getPackage();
					Element fillElement = fill.element;
					int defaultColor = -256;
					ByteBuf colorOut = new ByteBuf(defaultColor);
					color = applyBlipFill(pkg, fillElement, null, colorMap,
							colorOut, layout) ? colorOut.get() : 0;
				}
				format.setColor(color);
				format.setVisible(true);
				// Any solid fill turns off the automatic fill in styles.
				styles.getFill().setAutomatic(false);
				applied = true;
			}
			// Transparency is read only for a visible solid fill, never after noFill.
			if (applied && format.isVisible() && properties.alpha != null) {
				MutableString alpha = properties.alpha.getText();
				if (!NodeUtils.isEmpty(alpha)) {
					format.setTransparency(AttributeUtil.parseFraction(alpha));
				}
			}
		}
		return applied;
	}

	public static boolean applyLineStyles(ShapeFormat format,
			boolean top, boolean firstRow, boolean lastRow,
			CellStyleBase style, CellBorders3 borders, ShapeLayout layout) {
		boolean applied = false;
		if (style != null && style.cellStyle != null && style.cellStyle.borders != null) {
			LineBase line = top ? style.cellStyle.borders.top
					: style.cellStyle.borders.bottom;
			applied = applyLineFormat(format, line, layout);
		}
		// The cell style's own border wins. Table borders are used only when the cell style
		// supplies none or it could not be applied.
		if (!applied && borders != null) {
			// For table borders, the first row takes the table's top edge and the last row its
			// bottom edge. Every other horizontal edge uses the inside border.
			if (top && firstRow) {
				LineBase line = borders.top;
				applied = applyLineFormat(format, line, layout);
			} else if (!top && lastRow) {
				LineBase line = borders.bottom;
				applied = applyLineFormat(format, line, layout);
			} else {
				LineBase line = borders.inside;
				applied = applyLineFormat(format, line, layout);
			}
		}
		return applied;
	}

	public static boolean readFillColor(OpcPackage pkg, Element element,
			Element styleElement, Element colorMap, ByteBuf colorOut,
			ShapeLayout layout) {
		boolean found = false;
		if (element != null) {
			// The solid fill takes precedence over a gradient fill.
			Element fill = element.getChild("a:solidFill", 0);
			if (fill != null) {
				found = applyBlipFill(pkg, fill, styleElement, colorMap, colorOut, layout);
			} else {
				fill = element.getChild("a:gradFill", 0);
				if (fill != null) {
					fill = fill.getChild("a:gsLst", 0);
					if (fill != null) {
						fill = fill.getChild("a:gs", 0);
						if (fill != null) {
							found = applyBlipFill(pkg, fill, styleElement, colorMap, colorOut, layout);
							// The opaque alpha is forced even when applyBlipFill found no color,
							// so colorOut then holds its earlier value with the lowest byte set to
							// 0xff. For example, 0x11223344 becomes 0x112233FF.
							int rgba = colorOut.get();
							// keep the RGB bytes, force the alpha byte to opaque
							if (colorOut != null)
								colorOut.set((rgba >>> 24 & 0xff) << 24 | (rgba >>> 16 & 0xff) << 16
										| (rgba >>> 8 & 0xff) << 8 | 0xff);
						}
					}
				}
			}
		}
		return found;
	}

	public static boolean readFillColorRef(OpcPackage pkg,
			ShapeNode node, Element styleElement, Element colorMap,
			ByteBuf colorOut, ShapeLayout layout) {
		boolean found = false;
		if (node != null) {
			// The solid fill takes precedence over a gradient fill.
			Element fill = node.findChild(new MutableString("a"), "solidFill");
			if (fill != null) {
				found = applyBlipFill(pkg, fill, styleElement, colorMap, colorOut, layout);
			} else if (node.findChild(new MutableString("a"), "gradFill") != null) {
				Element stops = node.findChild(new MutableString("a"), "gsLst");
				if (stops != null) {
					Element stop = stops.getChild("a:gs", 0);
					if (stop != null) {
						found = applyBlipFill(pkg, stop, styleElement, colorMap, colorOut, layout);
						// Only the first gradient stop is used. Its alpha byte is replaced with
						// opaque whether or not a color was found.
						int rgba = colorOut.get();
						// keep the RGB bytes, force the alpha byte to opaque
						if (colorOut != null)
							colorOut.set((rgba >>> 24 & 0xff) << 24 | (rgba >>> 16 & 0xff) << 16
									| (rgba >>> 8 & 0xff) << 8 | 0xff);
					}
				}
			}
		}
		return found;
	}

	public static boolean readLineColor(OpcPackage pkg, ColorChoice choice,
			Element styleElement, Element colorMap, ByteBuf colorOut,
			ShapeLayout layout) {
		boolean found = true;
		// A scheme color takes precedence over direct RGB or system values. Its modifiers are
		// applied after resolution.
		if (choice.schemeColor != null) {
			int color = resolveColorElement(pkg, choice.schemeColor.value, styleElement, colorMap, layout);
			color = AttributeUtil.applyColorModifiers(choice.schemeColor, color);
			if (colorOut != null)
				colorOut.set(color);
		} else {
			boolean hasValue = readColorValue(choice, colorOut, layout);
			if (!hasValue)
				found = false;
		}
		return found;
	}

	public static boolean readColorValue(ColorChoice choice, ByteBuf colorOut,
			ShapeLayout layout) {
		boolean found = true;
		int color;
		ColorElement source;
		// An RGB color wins over a system color. A system color counts only when it carries
		// lastColor.
		if (choice.rgbColor != null) {
			color = AttributeUtil.parseColor(choice.rgbColor.value, -256);
			source = choice.rgbColor;
		} else if (choice.systemColor != null && choice.systemColor.lastColor != null) {
			color = AttributeUtil.parseColor(choice.systemColor.lastColor, -256);
			source = choice.systemColor;
		} else {
			found = false;
			source = null;
			color = -256;
		}
		if (found) {
			if (source != null)
				color = AttributeUtil.applyColorModifiers(source, color);
			if (colorOut != null)
				colorOut.set(color);
		}
		return found;
	}

	public static boolean hasNoFactor(EmptyElement element) {
		// A null element counts as having no factor.
		return element == null || !NodeUtils.textMatches(element.value, "factor");
	}

	public static boolean applyAllFills(boolean topDone, boolean leftDone,
			boolean bottomDone, boolean rightDone, boolean firstRow, boolean lastRow,
			boolean firstColumn, boolean lastColumn, StyleRefs styles,
			CellStyleBase style, TableStyle tableStyle, ShapeLayout layout) {
		ShapeFormat topFormat = styles.getTop();
		ShapeFormat bottomFormat = styles.getBottom();
		ShapeFormat leftFormat = styles.getLeft();
		ShapeFormat rightFormat = styles.getRight();
		CellBorders3 borders = null;
		boolean complete;
		if (tableStyle.wholeTable != null) {
			if (tableStyle.wholeTable.cellStyle != null
					&& tableStyle.wholeTable.cellStyle.borders != null)
				borders = tableStyle.wholeTable.cellStyle.borders;
			// Sides already done are not recomputed and count as applied. Left and right go
			// through resolveColorRef instead of applyLineStyles.
			boolean top = !topDone ? applyLineStyles(topFormat, true, firstRow, lastRow, style,
					borders, layout) : topDone;
			boolean bottom = !bottomDone ? applyLineStyles(bottomFormat, false, firstRow, lastRow, style,
					borders, layout) : bottomDone;
			boolean left = !leftDone ? resolveColorRef(leftFormat, true, firstColumn, lastColumn, style,
					borders, layout) : leftDone;
			boolean right = !rightDone ? resolveColorRef(rightFormat, false, firstColumn, lastColumn, style,
					borders, layout) : rightDone;
			// The result is true only when all four sides are resolved. Without wholeTable nothing
			// is applied and the result is false.
			complete = top && bottom && left && right;
		} else {
			complete = false;
		}
		return complete;
	}

	public static double readAlphaModulation(Element element) {
		// Without an alphaModFix child the alpha is fully opaque (1.0).
		double alpha = 1.0;
		Element modulation = element.getChild("a:alphaModFix", 0);
		if (modulation != null) {
			CellHolder holder = new CellHolder();
			modulation.readAttribute("amt", holder);
			MutableString amount = holder.takeString();
			if (amount != null) {
				alpha = AttributeUtil.parsePercent(amount);
				if (amount != null)
					amount.release();
			}
			if (holder != null)
				holder.release();
		}
		return alpha;
	}

	public static Element getThemeFillStyle(int styleIndex,
			ShapeLayout layout) {
		Element style = null;
		// Style indices 0 and 1000 select no style and return null.
		if (styleIndex != 0 && styleIndex != 1000) {
			XmlDeclaration theme = layout.getTheme();
			
			if (theme != null) {
				Element root = theme.root;
				Element themeElements = root
						.getChild("a:themeElements", 0);
				if (themeElements != null) {
					Element formatScheme = themeElements.getChild("a:fmtScheme", 0);
					if (formatScheme != null) {
						// indices below 1000 address fillStyleLst, above 1000 bgFillStyleLst, both 1-based
						Element styleList = formatScheme.getChild(
								styleIndex < 1000 ? "a:fillStyleLst"
										: "a:bgFillStyleLst",
								0);
						if (styleList != null) {
							// Both lists are 1-based. Index 3 maps to fillStyleLst position 2, and
							// index 1002 maps to bgFillStyleLst position 1.
							int position = styleIndex < 1000 ? styleIndex - 1
									: styleIndex - 1001;
							style = styleList.getChildAt(position);
						}
					}
				}
				if (theme != null)
					theme.release();
			}
		}
		return style;
	}

	public static void applyAllChildren(Element element,
			BaseValue parent, NodeList shapes, Bounds bounds,
			ShapeLayout layout, NamedCellMap names) {
		NodeList children = element.getChildren();
		int count = NodeUtils.count((ArrayValue) children);
		int index = 0;
		while (true) {
			if (index >= count)
				break;
			{
				// Every child is assumed to be an Element. Each is built with the same bounds and
				// target list.
				BaseValue item = NodeUtils.itemAt(children, index);
				Element child = (Element) item;
				buildShapeTree(child, parent, shapes, bounds, layout, names);
				++index;
			}
		}
	}

	public static void applyEmbeddedPicture(Element source, Element reference, 
			BaseValue parent, NodeList shapes, Bounds bounds,
			ShapeLayout layout) {
		OpcPackage pkg = layout.getPackage();
		CellHolder holder = new CellHolder();
		reference.readAttribute("r:id", holder);
		MutableString relationId = (MutableString) holder.getValue();
		PartRelationships relationships = layout.getRelationships();
		// The r:id is resolved through the current part's relationships. If there is no target,
		// nothing is appended.
		MutableString target = relationships.resolveTarget(relationId);
		if (target != null) {
			MutableString partName = layout.getPartName();
			XmlDeclaration part = pkg.getPart(partName, target);
			if (part != null) {
				// The target part's own relationships are loaded so the chart can resolve its
				// references.
				MutableString relsPath = AttributeUtil.getRelsPath(target);
				XmlDeclaration relsPart = pkg.getPart(partName, relsPath);
				if (relsPath != null)
					relsPath.release();
				PartRelationships partRelationships = pkg.getRelationships(relsPart);
				if (relsPart != null)
					relsPart.release();
				// The referenced part is parsed as a chart space. The built shape keeps the source
				// element and takes the given bounds.
				ChartSpace chart = ChartSpace.parse(part.root, null);
				ShapeRoot shape = createShape(parent, chart, partName, partRelationships, layout);
				shape.sourceElement = source;
				shape.setBounds(bounds.getX(), bounds.getY(), bounds.getWidth(),
						bounds.getHeight());
				NodeUtils.append(shapes, shape, false);
				if (partRelationships != null)
					partRelationships.release();
				if (part != null)
					part.release();
			}
			if (partName != null)
				partName.release();
		}
		if (relationships != null)
			relationships.release();
		if (relationId != null)
			relationId.release();
	}
}
