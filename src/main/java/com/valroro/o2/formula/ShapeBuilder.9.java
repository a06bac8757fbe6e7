package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.o2.formula.datetime.ColorValue;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.datetime.NamedCellMap;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Constructs drawing shapes by processing shape XML element trees.
 *
 * <p>This class traverses XML shape trees (sp, cxnSp, pic, grpSp, graphicFrame)
 * and creates corresponding shape objects, applying properties, geometry,
 * formatting, text, and styles along the way.</p>
 */
public class ShapeBuilder extends BaseValue {

    /**
     * Does nothing unless the wholeTable part has 3D cell borders. Each inside border is applied
     * only when present.
     */
    public static void applyStyleRefs(TableShape shape, TableStyle tableStyle, ShapeLayout ctx) {
        if (tableStyle.wholeTable == null) {
            return;
        }
        CellStyle3 cellStyle3 = tableStyle.wholeTable.cell3D;
        if (cellStyle3 == null || cellStyle3.cellBorders == null) {
            return;
        }
        CellBorders3 borders3d = cellStyle3.cellBorders;
        InsideHorizontalBorder insideH = borders3d.insideHorizontal;
        InsideVerticalBorder insideV = borders3d.insideVertical;
        if (insideH != null) {
            applyBorder(shape.getDiagonalBorder(), insideH, ctx);
        }
        if (insideV != null) {
            applyBorder(shape.getInnerBorder(), insideV, ctx);
        }
    }

    /**
     * Fills the shape's 3D settings: light rig from sp3d, then material, extrusion, contour,
     * bevels and colors from shapeElem. Each attribute is applied only when present.
     */
    public static void applyShape3D(OpcPackage context, DiagramShape2 shape, Element shapeElem,
                                    Element sp3d, ShapeLayout ctx) {
        Shape3D shape3d = shape.getShape3D();
        if (sp3d != null) {
            Element lightRig = sp3d.getChild("a:lightRig", 0);
            if (lightRig != null) {
                MutableString rig = lightRig.getAttributeValue("rig");
                if (rig != null) {
                    shape3d.setLightRig(rig);
                }
                if (rig != null) {
                    rig.release();
                }
                Element rot = lightRig.getChild("a:rot", 0);
                if (rot != null) {
                    MutableString rev = rot.getAttributeValue("rev");
                    if (rev != null) {
                        // The light rotation is stored mirrored: a rev of 90 degrees becomes 270.
                        shape3d.setLightRotation(360.0 - AttributeUtil.toRotationDegrees(rev));
                    }
                    if (rev != null) {
                        rev.release();
                    }
                }
            }
        }
        if (shapeElem != null) {
            MutableString presetMaterial = shapeElem.getAttributeValue("prstMaterial");
            if (presetMaterial != null) {
                shape3d.setMaterialPreset(presetMaterial);
            }
            if (presetMaterial != null) {
                presetMaterial.release();
            }
            MutableString extrusionHeight = shapeElem.getAttributeValue("extrusionH");
            if (extrusionHeight != null) {
                // EMU to points (12700 per point): 25400 gives 2.
                shape3d.setExtrusionHeight(extrusionHeight.toInt() / 12700.0);
            }
            if (extrusionHeight != null) {
                extrusionHeight.release();
            }
            MutableString contourWidth = shapeElem.getAttributeValue("contourW");
            if (contourWidth != null) {
                shape3d.setContourWidth(contourWidth.toInt() / 12700.0);
            }
            if (contourWidth != null) {
                contourWidth.release();
            }
            Element bevelT = shapeElem.getChild("a:bevelT", 0);
            if (bevelT != null) {
                MutableString bevW = bevelT.getAttributeValue("w");
                MutableString bevH = bevelT.getAttributeValue("h");
                MutableString bevPreset = bevelT.getAttributeValue("prst");
                // A missing w or h defaults to 76200 EMU, which is 6 points.
                double bevelWidth = (bevW != null ? bevW.toInt() : 76200) / 12700.0;
                double bevelHeight = (bevH != null ? bevH.toInt() : 76200) / 12700.0;
                shape3d.setBevelTopWidth(bevelWidth);
                shape3d.setBevelTopHeight(bevelHeight);
                if (bevPreset != null) {
                    shape3d.setBevelPreset(bevPreset, true);
                } else {
                    // Without prst the top bevel is set to the circle preset; the bottom bevel
                    // does the same below.
                    shape3d.setBevelTopPreset(Constants.BevelPreset._bs_circle);
                }
                if (bevW != null) {
                    bevW.release();
                }
                if (bevH != null) {
                    bevH.release();
                }
                if (bevPreset != null) {
                    bevPreset.release();
                }
            }
            Element bevelB = shapeElem.getChild("a:bevelB", 0);
            if (bevelB != null) {
                MutableString bevW = bevelB.getAttributeValue("w");
                MutableString bevH = bevelB.getAttributeValue("h");
                MutableString bevPreset = bevelB.getAttributeValue("prst");
                double bevelWidth = (bevW != null ? bevW.toInt() : 76200) / 12700.0;
                double bevelHeight = (bevH != null ? bevH.toInt() : 76200) / 12700.0;
                shape3d.setBevelBottomWidth(bevelWidth);
                shape3d.setBevelBottomHeight(bevelHeight);
                if (bevPreset != null) {
                    shape3d.setBevelPreset(bevPreset, false);
                } else {
                    shape3d.setBevelBottomPreset(Constants.BevelPreset._bs_circle);
                }
                if (bevW != null) {
                    bevW.release();
                }
                if (bevH != null) {
                    bevH.release();
                }
                if (bevPreset != null) {
                    bevPreset.release();
                }
            }
            Element extrusionClr = shapeElem.getChild("a:extrusionClr", 0);
            if (extrusionClr != null) {
                // The setter is called even when the color is null. This method drops its own
                // reference right after the call.
                ColorValue extrusionColor = buildShapeStyle(context, extrusionClr, ctx);
                shape3d.setExtrusionColor(extrusionColor);
                if (extrusionColor != null) {
                    extrusionColor.release();
                }
            }
            Element contourClr = shapeElem.getChild("a:contourClr", 0);
            if (contourClr != null) {
                ColorValue contourColor = buildShapeStyle(context, contourClr, ctx);
                shape3d.setContourColor(contourColor);
                if (contourColor != null) {
                    contourColor.release();
                }
            }
        }
    }

    /**
     * A missing "i" attribute leaves the italic setting unchanged.
     */
    public static void applyItalic(IndentSetting indentSettings, CharacterProps charProps) {
        MutableString italic = indentSettings.getAttribute("i");
        if (italic != null) {
            charProps.setItalic(AttributeUtil.isTruthyValue(italic));
        }
        if (italic != null) {
            italic.release();
        }
    }

    /**
     * Reads indent and margins in EMU and converts them to inches. The value −1 means absent, so
     * an explicit −1 is ignored too.
     */
    public static void applyParagraphSpacing(BulletDetector bulletDetector, Paragraph3 paragraph) {
        ParagraphSpacing paraSpacing = paragraph.ensureIndentation();
        int indent = bulletDetector.getIntAttribute("indent");
        if (indent != -1) {
            // For example an indent of 457200 EMU gives 0.5.
            paragraph.setMargin(indent / 914400.0);
        }
        int marginLeft = bulletDetector.getIntAttribute("marL");
        if (marginLeft != -1) {
            paraSpacing.setSpaceBeforePoints(marginLeft / 914400.0);
        }
        int marginRight = bulletDetector.getIntAttribute("marR");
        if (marginRight != -1) {
            paraSpacing.setSpaceAfterPoints(marginRight / 914400.0);
        }
        Element spcBef = bulletDetector.findChild("a:spcBef");
        if (spcBef != null) {
            // A percentage child takes precedence; spcPts is read only when spcPct is missing.
            Element spcPct = spcBef.getChild("a:spcPct", 0);
            if (spcPct != null) {
                MutableString percent = spcPct.getAttributeValue("val");
                paraSpacing.setSpaceBeforePercent(AttributeUtil.toFraction(percent));
                if (percent != null) {
                    percent.release();
                }
            } else {
                Element spcPts = spcBef.getChild("a:spcPts", 0);
                if (spcPts != null) {
                    int pts = AttributeUtil.getIntAttributeDefault(spcPts, "val");
                    // The value is in hundredths of a point; points divided by 72 give inches. So
                    // 1200 gives 12 points, which is about 0.1667.
                    paraSpacing.setSpaceBeforeLines((pts * 1.0 / 100.0) / 72.0);
                }
            }
        }
        Element spcAft = bulletDetector.findChild("a:spcAft");
        if (spcAft != null) {
            Element spcPct = spcAft.getChild("a:spcPct", 0);
            if (spcPct != null) {
                MutableString percent = spcPct.getAttributeValue("val");
                paraSpacing.setSpaceAfterPercent(AttributeUtil.toFraction(percent));
                if (percent != null) {
                    percent.release();
                }
            } else {
                Element spcPts = spcAft.getChild("a:spcPts", 0);
                if (spcPts != null) {
                    int pts = AttributeUtil.getIntAttributeDefault(spcPts, "val");
                    paraSpacing.setSpaceAfterLines((pts * 1.0 / 100.0) / 72.0);
                }
            }
        }
    }

    /**
     * The cell style's own borders are tried first. The table borders are used only if that yields
     * no reference: edge cells take the left or right border, and other cells take insideVertical.
     */
    public static boolean resolveColorRef(ShapeFormat shapeFormat, boolean useRight, boolean isLeftCell,
                                          boolean isRightCell, CellStyleBase cellStyleBase,
                                          CellBorders3 cellBorders, ShapeLayout ctx) {
        boolean hasRef = false;
        if (cellStyleBase != null && cellStyleBase.tcStyle != null && cellStyleBase.tcStyle.cellBorders != null) {
            hasRef = applyLineFormat(shapeFormat,
                    useRight ? cellStyleBase.tcStyle.cellBorders.left : cellStyleBase.tcStyle.cellBorders.right, ctx);
        }
        if (!hasRef && cellBorders != null) {
            if (useRight && isLeftCell) {
                hasRef = applyLineFormat(shapeFormat, cellBorders.left, ctx);
            } else if (!useRight && isRightCell) {
                hasRef = applyLineFormat(shapeFormat, cellBorders.right, ctx);
            } else {
                hasRef = applyLineFormat(shapeFormat, cellBorders.insideVertical, ctx);
            }
        }
        return hasRef;
    }

    /**
     * Returns true whenever a schemeClr child exists, even when colorRef is null and nothing is
     * written.
     */
    public static boolean applySchemeColor(OpcPackage context, Element sourceElem, Element clrMapOvr,
                                           Element colorMapOverride, ByteBuf colorRef, ShapeLayout ctx) {
        boolean found = false;
        Element schemeClr = sourceElem.getChild("a:schemeClr", 0);
        if (schemeClr != null) {
            MutableString colorId = schemeClr.getAttributeValue("val");
            int color = resolveColorReference(context, colorId, clrMapOvr, colorMapOverride, ctx);
            if (colorId != null) {
                colorId.release();
            }
            // Transforms on the schemeClr element are applied after the scheme color has been
            // resolved.
            int resolvedColor = AttributeUtil.applyColorTransforms(schemeClr, color);
            if (colorRef != null) {
                colorRef.setValue(resolvedColor);
            }
            found = true;
        }
        return found;
    }

    // Returns the first color child (hslClr, prstClr, schemeClr, scrgbClr, srgbClr or sysClr), or null.
    public static Element copyElement(Element element) {
        MutableString elemName = element.getName();
        NodeList children = element.getChildren();
        int childCount = ArchiveCodec.countItems((ArrayValue) children);
        Element result = null;
        for (int i = 0; i < childCount; i++) {
            Element child = (Element) ArchiveCodec.itemAt2(children, i);
            if (((PathPattern) child).matchesPath(elemName, "hslClr") ||
                    ((PathPattern) child).matchesPath(elemName, "prstClr") ||
                    ((PathPattern) child).matchesPath(elemName, "schemeClr") ||
                    ((PathPattern) child).matchesPath(elemName, "scrgbClr") ||
                    ((PathPattern) child).matchesPath(elemName, "srgbClr") ||
                    ((PathPattern) child).matchesPath(elemName, "sysClr")) {
                // The first match wins; any later color children are ignored.
                result = child;
                break;
            }
        }
        if (elemName != null) {
            elemName.release();
        }
        return result;
    }

    /**
     * Builds one shape from an sp, cxnSp, pic, grpSp or graphicFrame element and appends it to
     * parentChildList; groups recurse into their children. Any other element name adds nothing and
     * returns null.
     */
    public static DiagramShape2 buildShapeTree(Element shapeElem, BaseValue parentFactory,
                                               NodeList parentChildList, Bounds bounds,
                                               ShapeLayout ctx, NamedCellMap nvPrMap) {
        DiagramShape2 resultShape = null;
        OpcPackage context = ctx.getLayoutRoot();
        MutableString elemName = shapeElem.getName();
        // parsedBounds is a new object, so group and graphicFrame transforms are written into it
        // while the caller's bounds stays as passed to applyLayoutProps. It is released at the
        // end.
        Bounds parsedBounds = new Bounds(bounds);
        CellHolder shapeHolder = new CellHolder();
        InheritedShapeProps shapeStyle = new InheritedShapeProps(shapeElem);
        ctx.resolveProps(shapeElem, shapeStyle, shapeHolder);
        // The detached ShapeNode is owned here from now on and released at the end of the method.
        ShapeNode shape = (ShapeNode) shapeHolder.detachCell();
        if (shapeHolder != null) {
            shapeHolder.release();
        }
        boolean isRegularShape = ((PathPattern) shapeElem).matchesPath(elemName, "sp");
        boolean isConnector = ((PathPattern) shapeElem).matchesPath(elemName, "cxnSp");
        boolean isPicture = ((PathPattern) shapeElem).matchesPath(elemName, "pic");

        if (isRegularShape || isConnector || isPicture) {
            // Strict mode is on only while an sp, cxnSp or pic is built; the previous value is put
            // back after the picture steps.
            boolean prevStrict = context.strict;
            context.strict = true;
            CellHolder geomHolder = new CellHolder();
            // Custom geometry wins. Preset geometry from prstGeom is read only when it yields no
            // shape.
            resultShape = createCustomGeometry(parentFactory, shapeElem, geomHolder);
            Element customGeomElem;
            if (resultShape != null) {
                customGeomElem = (Element) geomHolder.detachCell();
            } else {
                TextValue prstGeomNode = shape.findShapeAttr(new MutableString("a"), "prstGeom", "prst");
                MutableString geomType;
                if (prstGeomNode != null) {
                    geomType = prstGeomNode.getValue(true);
                } else {
                    geomType = null;
                }
                // A non-picture gets a placeholder shape even when geomType is null. A picture
                // with a missing or empty prst falls back to "rect".
                if (!isPicture) {
                    resultShape = createPlaceholder(parentFactory, geomType);
                } else if (!ArchiveCodec.isEmptyString(geomType)) {
                    resultShape = new PictureShape2(parentFactory, geomType);
                } else {
                    resultShape = new PictureShape2(parentFactory, new MutableString("rect"));
                }
                if (geomType != null) {
                    geomType.release();
                }
            }
            if (resultShape != null) {
                // Ids are registered only under these parent types. Group ids below are registered
                // under any parent.
                if (nvPrMap != null && (parentFactory instanceof ShapeGroup4 || parentFactory instanceof ShapeFactoryBase
                        || parentFactory instanceof SlideContainer || parentFactory instanceof PlaceholderShape)) {
                    Element nvSpPrChild = getNonVisualDrawingProps(shapeElem);
                    if (nvSpPrChild != null) {
                        MutableString nvPrId = nvSpPrChild.getAttributeValue("id");
                        if (nvPrId != null) {
                            nvPrMap.putByName(nvPrId, resultShape);
                            if (nvPrId != null) {
                                nvPrId.release();
                            }
                        }
                        applyDescriptionAndTitle(resultShape, nvSpPrChild);
                    }
                }
                resultShape.customShape = shapeElem;
                // The shape joins the parent list before its properties are applied, so it is
                // already listed while they are filled in.
                ArchiveCodec.appendItem(parentChildList, resultShape, false);
                applyTextBox(resultShape, shapeElem);
                applyHidden(resultShape, shapeElem);
                ctx.applyLayoutProps(resultShape, shapeElem, shapeStyle, bounds);
                applyPresetGeometry(resultShape, shape);
                CellHolder fillHolder = new CellHolder();
                CellHolder lineHolder = new CellHolder();
                // The name is released and fetched again so that the release at the end still has
                // a name of its own to release.
                if (elemName != null) {
                    elemName.release();
                }
                elemName = shapeElem.getName();
                applyLineStyle(context, resultShape, shape, fillHolder, lineHolder, ctx);
                Element lineProps = (Element) lineHolder.takeCell();
                Element fillProps = (Element) fillHolder.takeCell();
                applyNodeProps(shape, resultShape, ctx);
                // Flags 2 apply only to this "ln" lookup; they are reset to 0 at once, so later
                // lookups on shape run with flags 0.
                shape.setFlags(2);
                Element lineEquation = shape.findShapeChild(new MutableString("a"), "ln");
                shape.setFlags(0);
                if (lineEquation != null) {
                    applyFillProperties(context, resultShape, lineEquation, null, ctx);
                }
                applyPlaceholderStyle(resultShape, shapeElem, parentFactory);
                Element nvPrNode = AttributeUtil.findCNvPr(shapeElem);
                if (nvPrNode != null) {
                    ctx.setCustomPrompt(resultShape, nvPrNode);
                }
                if (isRegularShape) {
                    Element txBodyNode = shape.getTxBody();
                    if (txBodyNode != null) {
                        MarginItem marginItem = resultShape.getMarginItem();
                        TextParagraph textBody = marginItem.getOrCreateContent();
                        applyWidth(marginItem, ctx, shape, shapeStyle);
                        TextStyleChain textStyleHolder = shape.copyNode();
                        applyBounds(marginItem, ctx, textStyleHolder, shapeStyle);
                        boolean isPlaceholderShape = AttributeUtil.findPlaceholder(shapeElem) != null;
                        if (isPlaceholderShape) {
                            textBody.getBody().setPlaceholderFlag(isPlaceholderShape);
                        }
                        ctx.applyTextBody(textBody, shapeStyle, txBodyNode, fillProps, lineProps);
                        ctx.applyInsets(textBody, textStyleHolder, shapeStyle);
                        if (textStyleHolder != null) {
                            textStyleHolder.release();
                        }
                        Element txXfrmNode = shape.getTxXfrm();
                        if (txXfrmNode != null) {
                            resultShape.updateBounds();
                            MutableDouble x = new MutableDouble(0.0);
                            MutableDouble y = new MutableDouble(0.0);
                            MutableDouble cx = new MutableDouble(0.0);
                            MutableDouble cy = new MutableDouble(0.0);
                            resultShape.getBounds(x, y, cx, cy);
                            // getBounds fills right and bottom edges into cx and cy, so size is
                            // edge minus origin. For example x = 1, cx = 4 gives a width of 3.
                            double shapeHeight = cy.get() - y.get();
                            double shapeWidth = cx.get() - x.get();
                            Element offElem = txXfrmNode.getChild(new MutableString("a"), "off", 0);
                            if (offElem != null) {
                                int offX = offElem.getAttributeIndex("x");
                                int offY = offElem.getAttributeIndex("y");
                                // The text offset becomes a fraction of the shape size, in inches
                                // (914400 EMU per inch). With x = 1 in, width 2 in and off x =
                                // 1828800, this gives (2 − 1) / 2 = 0.5. A zero size gives 0.
                                double offsetX = offX / 914400.0 - x.get();
                                double offsetY = offY / 914400.0 - y.get();
                                resultShape.setSizeOverride((shapeWidth != 0.0) ? offsetX / shapeWidth : 0.0,
                                        (shapeHeight != 0.0) ? offsetY / shapeHeight : 0.0);
                            }
                            Element extElem = txXfrmNode.getChild(new MutableString("a"), "ext", 0);
                            if (extElem != null) {
                                int extCx = extElem.getAttributeIndex("cx");
                                double extCy = extElem.getAttributeIndex("cy") / 914400.0;
                                // Text extent as a fraction of shape size: cx = 914400 on a 2 in
                                // wide shape gives 0.5. The offset above tests for a nonzero size,
                                // while this tests for a positive one, so a negative size yields 0
                                // here.
                                resultShape.setScaleOverride((shapeWidth > 0.0) ? (extCx / 914400.0) / shapeWidth : 0.0,
                                        (shapeHeight > 0.0) ? (extCy / shapeHeight) : 0.0);
                            }
                            MutableString rotAttr = txXfrmNode.getAttributeValue("rot");
                            if (rotAttr != null) {
                                double rotDegrees = AttributeUtil.toRotationDegrees(rotAttr);
                                // Degrees to radians (2π per turn): 90 gives about 1.5708.
                                resultShape.setRotation(((rotDegrees * 1.0) / 360.0) * 6.28318530717958);
                                if (rotAttr != null) {
                                    rotAttr.release();
                                }
                            }
                        }
                        applyBodyProperties(resultShape, shape);
                        if (marginItem != null) {
                            marginItem.release();
                        }
                    }
                }
            }
            if (isPicture) {
                applyBlip(context, ctx, resultShape, shape, new MutableString("p"));
                applyOffsetAndExtent(context, ctx, resultShape, shape);
            }
            if (geomHolder != null) {
                geomHolder.release();
            }
            // Back to the caller's strict setting, so nested or later shapes are not affected.
            context.strict = prevStrict;
        } else if (((PathPattern) shapeElem).matchesPath(elemName, "grpSp")) {
            ConnectorShape groupShape = new ConnectorShape(parentFactory, false);
            Element groupProps = shapeElem.getChild(elemName, "grpSpPr", 0);
            if (groupProps != null) {
                applyNodeProps(shape, groupShape, ctx);
                CellHolder groupToRels = new CellHolder();
                CellHolder groupFromRels = new CellHolder();
                resolveGroupBounds(context, groupShape, shape, groupToRels, groupFromRels, ctx);
                if (groupToRels != null) {
                    groupToRels.release();
                }
                if (groupFromRels != null) {
                    groupFromRels.release();
                }
                Element xfrmElem = groupProps.getChild("a:xfrm", 0);
                if (xfrmElem != null) {
                    // The group transform lands in parsedBounds. That same object is handed to the
                    // children below, so they are placed within this group.
                    AttributeUtil.readTransform(xfrmElem, parsedBounds);
                    groupShape.setTopLeft(parsedBounds.left, parsedBounds.top);
                    // The right edge is left + width and the bottom is top + height. For example
                    // left 1, width 3 gives 4.
                    groupShape.setBottomRight(parsedBounds.left + parsedBounds.width,
                            parsedBounds.height + parsedBounds.top);
                    groupShape.setOffset(parsedBounds.offsetX, parsedBounds.offsetY);
                    groupShape.setOffsetBounds(parsedBounds.offsetX + parsedBounds.baseWidth,
                            parsedBounds.offsetY + parsedBounds.baseHeight);
                    // This value is taken as degrees and turned into radians, as for text
                    // rotation.
                    groupShape.setGroupRotation((1.0 * parsedBounds.scale / 360.0) * 6.28318530717958);
                    groupShape.setDirty(parsedBounds.dirty);
                    groupShape.setSelected(parsedBounds.selected);
                }
            }
            applyHidden(groupShape, shapeElem);
            groupShape.customShape = shapeElem;
            ArchiveCodec.appendItem(parentChildList, groupShape, false);
            NodeList groupChildList = groupShape.getChildren();
            if (nvPrMap != null) {
                Element nvPrElem = shapeElem.getChild(elemName, "nvGrpSpPr", 0);
                if (nvPrElem != null) {
                    Element cNvPrElem = nvPrElem.getChild(elemName, "cNvPr", 0);
                    if (cNvPrElem != null) {
                        MutableString nvPrId = cNvPrElem.getAttributeValue("id");
                        if (nvPrId != null) {
                            nvPrMap.putByName(nvPrId, groupShape);
                            if (nvPrId != null) {
                                nvPrId.release();
                            }
                        }
                    }
                }
            }
            // Recursion: depth follows the nesting depth of grpSp elements.
            applyAllChildren(shapeElem, groupShape, groupChildList, parsedBounds, ctx, nvPrMap);
        } else if (((PathPattern) shapeElem).matchesPath(elemName, "graphicFrame")) {
            Element xfrmElem = shapeElem.getChild(elemName, "xfrm", 0);
            if (xfrmElem != null) {
                // The frame transform is written into parsedBounds before loading, so the frame
                // content is placed with it.
                AttributeUtil.writeTransform(xfrmElem, parsedBounds);
            }
            int childCountBefore = ArchiveCodec.countItems2(parentChildList);
            loadGraphicFrame(shapeElem, parentFactory, parentChildList, parsedBounds, ctx, nvPrMap);
            int childCountAfter = ArchiveCodec.countItems2(parentChildList);
            // loadGraphicFrame may add nothing. The last list entry is taken only when the count
            // grew; otherwise resultShape stays null and is still passed on below.
            if (childCountBefore < childCountAfter) {
                resultShape = (DiagramShape2) ArchiveCodec.lastEntry(parentChildList);
                applyHidden(resultShape, shapeElem);
            }
            applyPlaceholderStyle(resultShape, shapeElem, parentFactory);
            Element nvPrNode = AttributeUtil.findCNvPr(shapeElem);
            if (nvPrNode != null) {
                ctx.setCustomPrompt(resultShape, nvPrNode);
            }
        }
        if (shapeStyle != null) {
            shapeStyle.release();
        }
        if (shape != null) {
            shape.release();
        }
        if (parsedBounds != null) {
            parsedBounds.release();
        }
        if (elemName != null) {
            elemName.release();
        }
        return resultShape;
    }

    /**
     * Walks every series in psca.labels. A label format value of 0 hides the series, and an "a:ln"
     * with "a:noFill" disables it.
     */
    public static void applyCellBorderVisibility(ShapeRoot psr, ChartSpace chartSpace, ChartBase psca,
                                                 OpcPackage context) {
        int numSeries = ArchiveCodec.countItems((ArrayValue) psca.labels);
        for (int i = 0; i < numSeries; i++) {
            SeriesBase sers = (SeriesBase) ArchiveCodec.itemAt2(psca.labels, i);
            CompositeNode pcn = psr.getSeries(sers.seriesKey.index);
            if (sers.label != null && sers.label.format != null && sers.label.format.value == 0) {
                pcn.visible = false;
            }
            if (sers.parser != null) {
                Element ser = sers.parser.source;
                Element spPr = ser.getChild("a:ln", 0);
                if (spPr != null) {
                    Element noFill = spPr.getChild("a:noFill", 0);
                    if (noFill != null) {
                        pcn.enabled = false;
                    }
                }
            }
        }
    }

    /**
     * Maps the placeholder "type" attribute to a placeholder type. Names not listed fall through
     * to getPlaceholderType, and without a "type" attribute nothing is set.
     */
    public static void applyEffectList(DiagramShape2 psl, Element spElem) {
        Element sp = AttributeUtil.findPlaceholder(spElem);
        if (sp != null) {
            MutableString txt2 = sp.getAttributeValue("type");
            if (txt2 != null) {
                TextEnums.PlaceholderType pt = TextEnums.PlaceholderType._st_other;
                // "body" maps to the notes-body type here, not to a slide body type.
                psl.setPlaceholderType(ArchiveCodec.isEqualValue(txt2, new MutableString("body"))
                        ? TextEnums.PlaceholderType._st_master_notes_body
                        : ArchiveCodec.isEqualValue(txt2, new MutableString("ctrTitle"))
                        ? TextEnums.PlaceholderType._st_master_center_title
                        : ArchiveCodec.isEqualValue(txt2, new MutableString("dt"))
                        ? TextEnums.PlaceholderType._st_master_date
                        : ArchiveCodec.isEqualValue(txt2, new MutableString("ftr"))
                        ? TextEnums.PlaceholderType._st_master_footer
                        : ArchiveCodec.isEqualValue(txt2, new MutableString("hdr"))
                        ? TextEnums.PlaceholderType._st_master_header
                        : ArchiveCodec.isEqualValue(txt2, new MutableString("sldImg"))
                        ? TextEnums.PlaceholderType._st_master_notes_slide_image
                        : ArchiveCodec.isEqualValue(txt2, new MutableString("sldNum"))
                        ? TextEnums.PlaceholderType._st_master_slide_number
                        : ArchiveCodec.isEqualValue(txt2, new MutableString("subTitle"))
                        ? TextEnums.PlaceholderType._st_master_sub_title
                        : ArchiveCodec.isEqualValue(txt2, new MutableString("title"))
                        ? TextEnums.PlaceholderType._st_master_title
                        : getPlaceholderType(psl, txt2, spElem));
                if (txt2 != null) {
                    txt2.release();
                }
            }
        }
    }

}
