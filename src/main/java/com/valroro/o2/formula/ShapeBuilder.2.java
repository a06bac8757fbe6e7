package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.o2.formula.datetime.FillValue;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.SheetObject;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.datetime.ZipArchives;
import com.valroro.datetime.ZipEntry2;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.IntHolder;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.Range;
import com.valroro.text.TextBuilder;

/**
 * Static helpers that turn DrawingML elements of a presentation package into geometry names, theme
 * lookups, pictures, fills and chart shapes.
 */
public class ShapeBuilder extends BaseValue {

    /**
     * Maps a shape kind to its DrawingML preset geometry name, as used by the prst attribute of
     * a:prstGeom. st_unknown, document objects, object groups, images and any kind not listed
     * return null, so callers must handle null. Each call returns a new string. Curved and elbow
     * connectors map to the three-segment presets.
     */
    public static MutableString presetGeometryName(DrawingTypes.ShapeKind shape_type) {
        MutableString result;

        if (shape_type != DrawingTypes.ShapeKind.st_unknown && shape_type != DrawingTypes.ShapeKind.st_documentobject
                && shape_type != DrawingTypes.ShapeKind.st_objectgroup && shape_type != DrawingTypes.ShapeKind.st_image) {
            switch (shape_type) {
                case st_picture_frame:
                    result = new MutableString("frame");
                    break;
                case st_parallelogram:
                    result = new MutableString("parallelogram");
                    break;
                case st_diamond:
                    result = new MutableString("diamond");
                    break;
                case st_flow_chart_preparation:
                    result = new MutableString("flowChartPreparation");
                    break;
                case st_flow_chart_manual_input:
                    result = new MutableString("flowChartManualInput");
                    break;
                case st_flow_chart_punched_tape:
                    result = new MutableString("flowChartPunchedTape");
                    break;
                case st_flow_chart_magnetic_disk:
                    result = new MutableString("flowChartMagneticDisk");
                    break;
                case st_flow_chart_display:
                    result = new MutableString("flowChartDisplay");
                    break;
                case st_flow_chart_delay:
                    result = new MutableString("flowChartDelay");
                    break;
                case st_flow_chart_input_output:
                    result = new MutableString("flowChartInputOutput");
                    break;
                case st_flow_chart_punched_card:
                    result = new MutableString("flowChartPunchedCard");
                    break;
                case st_flow_chart_online_storage:
                    result = new MutableString("flowChartOnlineStorage");
                    break;
                case st_flow_chart_magnetic_tape:
                    result = new MutableString("flowChartMagneticTape");
                    break;
                case st_flow_chart_process:
                    result = new MutableString("flowChartProcess");
                    break;
                case st_flow_chart_decision:
                    result = new MutableString("flowChartDecision");
                    break;
                case st_flow_chart_offpage_connector:
                    result = new MutableString("flowChartOffpageConnector");
                    break;
                case st_flow_chart_predefined_process:
                    result = new MutableString("flowChartPredefinedProcess");
                    break;
                case st_flow_chart_document:
                    result = new MutableString("flowChartDocument");
                    break;
                case st_flow_chart_multidocument:
                    result = new MutableString("flowChartMultidocument");
                    break;
                case st_u_turn_arrow:
                    result = new MutableString("uturnArrow");
                    break;
                case st_striped_right_arrow:
                    result = new MutableString("stripedRightArrow");
                    break;
                case st_bent_arrow:
                    result = new MutableString("bentArrow");
                    break;
                case st_up_down_arrow:
                    result = new MutableString("upDownArrow");
                    break;
                case st_down_arrow:
                    result = new MutableString("downArrow");
                    break;
                case st_left_arrow:
                    result = new MutableString("leftArrow");
                    break;
                case st_plus:
                    result = new MutableString("plus");
                    break;
                case st_donut:
                    result = new MutableString("donut");
                    break;
                case st_sun:
                    result = new MutableString("sun");
                    break;
                case st_lightning:
                    result = new MutableString("lightningBolt");
                    break;
                case st_callout_elipse:
                    result = new MutableString("wedgeEllipseCallout");
                    break;
                case st_block_arrow_up:
                    result = new MutableString("upArrowCallout");
                    break;
                case st_right_chiseled_arrow:
                    result = new MutableString("notchedRightArrow");
                    break;
                case st_block_arrow_left:
                    result = new MutableString("leftArrowCallout");
                    break;
                case st_chevron:
                    result = new MutableString("chevron");
                    break;
                case st_curved_right_arrow:
                    result = new MutableString("curvedRightArrow");
                    break;
                case st_curved_left_arrow:
                    result = new MutableString("curvedLeftArrow");
                    break;
                case st_lr_arrow:
                    result = new MutableString("leftRightArrow");
                    break;
                case st_up_arrow:
                    result = new MutableString("upArrow");
                    break;
                case st_right_arrow:
                    result = new MutableString("rightArrow");
                    break;
                case st_octagon:
                    result = new MutableString("octagon");
                    break;
                case st_hexagon:
                    result = new MutableString("hexagon");
                    break;
                case st_pentagon:
                    result = new MutableString("pentagon");
                    break;
                case st_rectangle:
                    result = new MutableString("rect");
                    break;
                case st_triangle:
                    result = new MutableString("triangle");
                    break;
                case st_ellipse:
                    result = new MutableString("ellipse");
                    break;
                case st_curved_connector:
                    result = new MutableString("curvedConnector3");
                    break;
                case st_elbow_connector:
                    result = new MutableString("bentConnector3");
                    break;
                case st_line:
                    result = new MutableString("line");
                    break;
                default:
                    result = null;
                    break;
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * i is a one-based index into the theme's line style list: 1 selects the first a:ln, 2 the
     * second. 0 means no theme line and returns null without loading the theme. A missing
     * themeElements, fmtScheme or lnStyleLst level also gives null.
     */
    public static Element getThemeLine(int i, ShapeLayout slideDecl) {
        Element ChildElement = null;
        if (i != 0) {
            XmlDeclaration element = slideDecl.getTheme();
            if (element != null) {
                Element themeElements = element.root.getChild("a:themeElements", 0);
                if (themeElements != null) {
                    Element lst = themeElements.getChild("a:fmtScheme", 0);

                    if (lst != null) {
                        Element lst2 = lst.getChild("a:lnStyleLst", 0);

                        if (lst2 != null) {
                            ChildElement = lst2.getChild("a:ln", i - 1);
                        }
                    }
                }

                // The theme declaration is released before returning, whether or not a line was
                // found.
                if (element != null) {
                    element.release();
                }
            }
        }
        return ChildElement;
    }

    /**
     * The scheme name is substituted into "a:{0}Font", so "major" looks up a:majorFont under
     * a:fontScheme. Null results when the theme or any level on the way is absent.
     */
    public static Element getThemeFont(MutableString mstring, ShapeLayout slideDecl) {
        Element ChildElement = null;
        XmlDeclaration element = slideDecl.getTheme();
        if (element != null) {
            Element themeElements = element.root.getChild("a:themeElements", 0);
            if (themeElements != null) {
                Element fontScheme = themeElements.getChild("a:fontScheme", 0);
                if (fontScheme != null) {
                    MutableString mstring2 = ArchiveCodec.applyValues(new MutableString("a:{0}Font"), new MutableString("{0}"), mstring, false);
                    ChildElement = fontScheme.getChildByName(mstring2, 0);
                    if (mstring2 != null) {
                        mstring2.release();
                    }
                }
            }
            if (element != null) {
                element.release();
            }
        }
        return ChildElement;
    }

    /**
     * The non-visual container depends on the element kind, matched under the element's own
     * prefix. Group, picture, connector and graphic frame each have their own container, and any
     * other element falls back to nvSpPr. cNvPr is then looked up with the same prefix, giving
     * null when the container is absent. The element must be a PathPattern for the casts to hold.
     */
    public static Element getNonVisualDrawingProps(Element element) {
        Element ChildElement = null;
        MutableString rootName = element.getPrefix();
        Element ChildElement2;
        if (((PathPattern) element).matchesPath(rootName, "grpSp")) {
            ChildElement2 = element.getQualifiedChild(rootName, "nvGrpSpPr", 0);
        } else if (((PathPattern) element).matchesPath(rootName, "pic")) {
            ChildElement2 = element.getQualifiedChild(rootName, "nvPicPr", 0);
        } else if (((PathPattern) element).matchesPath(rootName, "cxnSp")) {
            ChildElement2 = element.getQualifiedChild(rootName, "nvCxnSpPr", 0);
        } else if (((PathPattern) element).matchesPath(rootName, "graphicFrame")) {
            ChildElement2 = element.getQualifiedChild(rootName, "nvGraphicFramePr", 0);
        } else {
            ChildElement2 = element.getQualifiedChild(rootName, "nvSpPr", 0);
        }

        if (ChildElement2 != null) {
            ChildElement = ChildElement2.getQualifiedChild(rootName, "cNvPr", 0);
        }

        if (rootName != null) {
            rootName.release();
        }
        return ChildElement;
    }

    /**
     * Follows two links. First, the custom shape's modelId leads to the first data model point
     * with the same id. Then that point's linkedModelId leads to a drawing shape with the same id,
     * whose shape properties are returned. Null results when the attribute is missing, no point
     * matches, the point has no link, or the linked shape has no properties.
     */
    public static Element findRelatedShape(DiagramShape2 DiagramShape2, LayoutGroup LayoutGroup) {
        Element rspr = null;
        MutableString mstring = DiagramShape2.customShape.getAttributeValue("modelId");
        if (mstring != null) {
            int countItems = ArchiveCodec.countItems((ArrayValue) LayoutGroup.dataModel.points.items);
            int i = 0;
            // Only the first model entry with a matching id is considered
            while (i < countItems) {
                ModelEntry ModelEntry = (ModelEntry) (ModelEntry) ArchiveCodec.itemAt2(LayoutGroup.dataModel.points.items, i);
                if (!ArchiveCodec.isEqualValue(ModelEntry.modelId, mstring)) {
                    i++;
                    continue;
                }
                if (ModelEntry.properties != null && ModelEntry.properties.linkedModelId != null) {
                    int countItems2 = ArchiveCodec.countItems((ArrayValue) LayoutGroup.drawing.shapes);
                    int i4 = 0;
                    // Only the first drawing shape with the linked id is checked. If it has no
                    // shape properties, the result is null even if a later shape would qualify.
                    // Null is also the result when no shape matches.
                    while (true) {
                        if (i4 < countItems2) {
                            DiagramShape DiagramShape = (DiagramShape) (DiagramShape) ArchiveCodec.itemAt2(LayoutGroup.drawing.shapes, i4);
                            if (!ArchiveCodec.isEqualValue(DiagramShape.modelId, ModelEntry.properties.linkedModelId)) {
                                i4++;
                                continue;
                            }
                            if (DiagramShape.properties != null && DiagramShape.properties.shapeProperties != null) {
                                rspr = DiagramShape.properties.shapeProperties;
                                break;
                            }
                        }
                        rspr = null;
                        break;
                    }
                }
                // Stops after the first matching point, whether or not it led to a shape.
                break;
            }
            if (mstring != null) {
                mstring.release();
            }
        }
        return rspr;
    }

    /**
     * Loads the image referenced by the a:blip child, resolving its path against the slide's part
     * name. Returns null when there is no blip, no image path, or no package entry at that path.
     */
    public static SheetObject createPictureFromBlip(Element relationshipMapping, MutableDouble outRatio, boolean z, ShapeNode ShapeNode, ShapeLayout slideDecl) {
        SheetObject CharacterProperties = null;
        BaseValue DateTimeHelper = null;

        Element ChildElement = relationshipMapping.getChild("a:blip", 0);

        if (ChildElement != null) {
            MutableString mstring = slideDecl.getImagePath(relationshipMapping, z);
            if (mstring != null) {
                OpcPackage phd = slideDecl.getPackage();
                MutableString mstring2 = slideDecl.getPartName();
                ZipEntry2 sstZipEntry2 = phd.archive.findEntry(mstring2, mstring);
                if (sstZipEntry2 != null) {
                    CharacterProperties = new SheetObject();
                    // The type is derived from the path alone, not from the image bytes.
                    CharacterProperties.imageType = FormatHelper.imageTypeOf(mstring);

                    ByteBuf byteBuf = ZipArchives.extractEntry(sstZipEntry2);
                    CharacterProperties.setData(byteBuf);

                    if (byteBuf != null) {
                        byteBuf.release();
                    }

                    // The picture is named after the last path segment
                    Range range = mstring.rangeOf(new MutableString("/"), 4);
                    MutableString fileName;
                    // A start of Integer.MAX_VALUE means no separator was found, so the whole path
                    // becomes the name.
                    if (range.start == Integer.MAX_VALUE) {
                        fileName = mstring;
                    } else {
                        fileName = mstring.substringFrom(range.start + 1);
                    }
                    if (fileName != null) {
                        DateTimeHelper = fileName.copy();
                    }
                    CharacterProperties.setValue((MutableString) DateTimeHelper);
                    DateTimeHelper = CharacterProperties;
                }

                if (mstring2 != null) {
                    mstring2.release();
                }
                if (mstring != null) {
                    mstring.release();
                }
            }

            // The ratio is written whenever a blip exists, even when the image itself was not
            // found.
            if (outRatio != null) {
                outRatio.set(readAlphaModulation(ChildElement));
            }
        }

        if (DateTimeHelper != null) {
            if (relationshipMapping.getChild("a:srcRect", 0) != null) {

            }
        }

        return CharacterProperties;
    }

    /**
     * The holder starts at -256, and the fill takes whatever value applyBlipFill leaves in it. If
     * nothing is set, -256 comes through unchanged. Returns null when copyElement yields null.
     * applyBlipFill receives both the original element and its copy.
     */
    public static FillValue buildFillValue(OpcPackage phd, Element relationshipMapping, ShapeLayout slideDecl) {
        FillValue FillValue = null;
        Element cp = copyElement(relationshipMapping);

        if (cp != null) {
            IntHolder holder = new IntHolder(-256);
            applyBlipFill(phd, relationshipMapping, cp, null, holder, slideDecl);
            FillValue = new FillValue();
            FillValue.setValue(holder.get());
        }

        return FillValue;
    }

    public static ChartShape createShape(BaseValue EngineObject, ChartSpace ChartSpace, MutableString path, ColorScheme2 ColorScheme2, ShapeLayout slideDecl) {
        ShapeGroup4 ShapeGroup4;
        ChartShape ShapeRoot = null;
        ChartBase ChartBase = null;
        boolean z2 = false;
        boolean z3 = false;
        boolean z4 = true;
        ShapeGroup4 = null;
        ChartBase ChartBase2 = (ChartBase) ArchiveCodec.itemAt((ArrayValue) ChartSpace.chart.plotArea.chartGroups, 0);
        // Only the first group of the plot area is ever examined. When there is no group, no shape
        // is built and the method returns null. The theme override lookup also needs a color
        // scheme.
        if (ChartBase2 != null && ColorScheme2 != null) {
            if (EngineObject instanceof ShapeGroup4) {
                ShapeGroup4 = (ShapeGroup4) EngineObject;
            } else if (EngineObject instanceof EngineObject) {
                EngineObject EngineObject2 = (EngineObject) EngineObject;
                // Climbs while the parent is still an EngineObject. The override is looked up only
                // when the topmost such object's parent is a ShapeGroup4.
                while (EngineObject2.parent instanceof EngineObject) {
                    EngineObject2 = (EngineObject) EngineObject2.parent;
                }
                if (EngineObject2.parent instanceof ShapeGroup4) {
                    ShapeGroup4 = (ShapeGroup4) EngineObject2.parent;
                }
            }

            if (ShapeGroup4 != null) {
                MutableString mstring3 = ColorScheme2.getRelationshipTarget(new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/themeOverride"));
                if (!ArchiveCodec.isEmptyValue(mstring3)) {
                    TextBuilder sbcb = ArchiveCodec.toBuilder(mstring3, true);
                    // Relationship targets are relative to the chart part, while package part
                    // paths are absolute, so every "../" becomes "/ppt/" before the comparison
                    // below. For example, "../theme/themeOverride1.xml" becomes
                    // "/ppt/theme/themeOverride1.xml".
                    ArchiveCodec.replaceAll(sbcb, new MutableString("../"), new MutableString("/ppt/"), true);

                    if (ShapeGroup4.owner != null && ShapeGroup4.owner.document != null && ShapeGroup4.owner.document.opcPackage != null) {
                        OpcPackage phd = ShapeGroup4.owner.document.opcPackage;

                        // Load the theme override part whose path matches the chart's relationship target
                        OverrideEntry colorMappingOverride = phd.getPartEntry(0);
                        int i = 0;
                        // The loop index and the entry share position i, so loadPart(i) loads
                        // exactly the entry whose path matched. Each entry is released before
                        // moving on or breaking. The search stops at the first match, and with no
                        // match the chart group keeps no override.
                        while (colorMappingOverride != null) {
                            if (ArchiveCodec.isEqualValue(colorMappingOverride.path, sbcb)) {
                                XmlDeclaration b2 = phd.loadPart(i);
                                if (b2 != null) {
                                    ChartBase2.themeOverride = b2;
                                    if (b2 != null) {
                                        b2.release();
                                    }
                                }
                                if (colorMappingOverride != null) {
                                    colorMappingOverride.release();
                                }
                                break;
                            } else {
                                if (colorMappingOverride != null) {
                                    colorMappingOverride.release();
                                }
                                i++;
                                colorMappingOverride = phd.getPartEntry(i);
                            }
                        }
                    }

                    if (sbcb != null) {
                        sbcb.release();
                    }
                }
            }

        }

        if ((ChartBase2 instanceof Category3D) || (ChartBase2 instanceof Bar3DChart)) {

            Bar3DShape Bar3DShape = new Bar3DShape(EngineObject);
            Bar3DShape.is3D = ChartBase2 instanceof Bar3DChart;

            Bar3DData Bar3DData = (Bar3DData) ChartBase2;
            // Negates the direction flag, so a true bar direction gives a non-vertical shape.
            Bar3DShape.vertical = Bar3DData.barDirection.value ^ true;
            Bar3DShape.clustered = Bar3DData.grouping.clustered;
            Bar3DShape.stacked = Bar3DData.grouping.stacked;
            Bar3DShape.percentStacked = Bar3DData.grouping.percentStacked;

            Bar3DShape.shadow = false;
            if (Bar3DShape.is3D) {
                // Codes 1 and 2 both give cones, and 4 and 5 both give pyramids. Any code outside
                // 0 to 5 leaves the shape's default bar shape.
                switch (((Bar3DChart) ChartBase2).shape.value) {
                    case 0:
                        Bar3DShape.barShape = DrawingTypes.BarShapeType._bt_bar;
                        break;
                    case 1:
                    case 2:
                        Bar3DShape.barShape = DrawingTypes.BarShapeType._bt_cone;
                        break;
                    case 3:
                        Bar3DShape.barShape = DrawingTypes.BarShapeType._bt_cylinder;
                        break;
                    case 4:
                    case 5:
                        Bar3DShape.barShape = DrawingTypes.BarShapeType._bt_pyramid;
                        break;
                }

            }
            ChartBase = ChartBase2;
            ShapeRoot = Bar3DShape;
        } else if ((ChartBase2 instanceof DonutChart) || (ChartBase2 instanceof Doughnut3DChart)) {
            ToggleShape ToggleShape = new ToggleShape(EngineObject);
            ToggleShape.is3D = ChartBase2 instanceof Doughnut3DChart;
            RangeChart RangeChart = (RangeChart) ChartBase2;
            ToggleShape.stacked = RangeChart.grouping.stacked;
            ToggleShape.percentStacked = RangeChart.grouping.percentStacked;
            // Marker and smooth are read through a DonutChart cast, so they are taken only when
            // the group is not 3D.
            if (!ToggleShape.is3D) {
                if (((DonutChart) ChartBase2).marker != null) {
                    ToggleShape.markers = ((DonutChart) ChartBase2).marker.value;
                }
                if (((DonutChart) ChartBase2).smooth != null) {
                    ToggleShape.smooth = ((DonutChart) ChartBase2).smooth.value;
                }
            }
            ChartBase = ChartBase2;
            ShapeRoot = ToggleShape;
        } else if ((ChartBase2 instanceof LineChart) || (ChartBase2 instanceof AreaChart)) {
            ToggleShape ToggleShape2 = new ToggleShape(EngineObject);
            ToggleShape2.area = z4;
            // Only an AreaChart group can make this true here, because the branch admits line and
            // area groups alone.
            ToggleShape2.is3D = (ChartBase2 instanceof Doughnut3DChart) || (ChartBase2 instanceof AreaChart);
            ChartGroupingBase ChartGroupingBase = (ChartGroupingBase) ChartBase2;
            ToggleShape2.stacked = ChartGroupingBase.grouping.stacked;
            ToggleShape2.percentStacked = ChartGroupingBase.grouping.percentStacked;
            ChartBase = ChartBase2;
            ShapeRoot = ToggleShape2;
        } else if ((ChartBase2 instanceof PieChart) || (ChartBase2 instanceof Pie3DChart)) {
            BarChart BarChart = new BarChart(EngineObject);
            BarChart.is3D = ChartBase2 instanceof Pie3DChart;
            VaryColors VaryColors = (VaryColors) ArchiveCodec.itemAt((ArrayValue) ChartBase2.settings, 0);
            if (VaryColors != null) {
                // Vary colors is turned on only by a present setting above zero. Without a
                // VaryColors entry, the shape keeps its default.
                z3 = VaryColors.setting != null && VaryColors.setting.value > 0 ? true : false;
                BarChart.varyColors = z3;
            }
            ChartBase = ChartBase2;
            ShapeRoot = BarChart;
        } else if (ChartBase2 instanceof OfPieChart) {
            PieChartShape PieChartShape = new PieChartShape(EngineObject);
            OfPieChart OfPieChart = (OfPieChart) ChartBase2;
            if (OfPieChart.customSplit != null) {
            }
            VaryColors VaryColors2 = (VaryColors) ArchiveCodec.itemAt((ArrayValue) ChartBase2.settings, 0);
            PieChartShape.pieType = OfPieChart.pieType.value;
            if (VaryColors2 != null) {
                z2 = VaryColors2.setting != null && VaryColors2.setting.value > 0 ? true : false;
                PieChartShape.varyColors = z2;
            }
            if (OfPieChart.splitType != null) {
                PieChartShape.splitType = parseSizeType(OfPieChart.splitType);
            }
            if (OfPieChart.customSplit != null) {
                PieChartShape.customSplit = FormatHelper.fromLong(OfPieChart.customSplit.rawValue);
            }
            // gapWidth and secondSize are read without a null check, so an of-pie group must carry
            // both.
            PieChartShape.gapWidth = OfPieChart.gapWidth.value;
            PieChartShape.secondSize = OfPieChart.secondSize.value;
            ChartBase = ChartBase2;
            ShapeRoot = PieChartShape;
        } else if (ChartBase2 instanceof BarChartData) {
            BarChart BarChart2 = new BarChart(EngineObject);
            BarChart2.doughnut = z4;
            VaryColors VaryColors3 = (VaryColors) ArchiveCodec.itemAt((ArrayValue) ChartBase2.settings, 0);
            // z4 starts true and this is the only branch that lowers it, so every other branch
            // reading it sees true. Here vary colors stays true only when the setting exists with
            // a value above zero.
            if (VaryColors3 != null) {
                if (VaryColors3.setting == null || VaryColors3.setting.value <= 0) {
                    z4 = false;
                }
                BarChart2.varyColors = z4;
            }
            if (((BarChartData) ChartBase2).holeSize != null) {
                // Hole size is a percentage, so 50 gives a ratio of 0.5.
                BarChart2.holeRatio = ((double) ((BarChartData) ChartBase2).holeSize.value) / 100.0d;
            }
            ChartBase = ChartBase2;
            ShapeRoot = BarChart2;
        } else if (ChartBase2 instanceof RadarChart) {
            RadarShape RadarShape = new RadarShape(EngineObject);
            // 1 gives plain lines, 2 lines with markers, 3 markers only, 4 smooth lines and 5
            // smooth lines with markers. Other codes keep the shape's defaults.
            switch (((RadarChart) ChartBase2).style.value) {
                case 1:
                    RadarShape.lines = true;
                    RadarShape.smooth = false;
                    break;
                case 2:
                    RadarShape.lines = true;
                    RadarShape.smooth = false;
                    RadarShape.markers = true;
                    break;
                case 3:
                    RadarShape.lines = false;
                    RadarShape.markers = true;
                    break;
                case 4:
                    RadarShape.lines = true;
                    RadarShape.smooth = true;
                    break;
                case 5:
                    RadarShape.lines = true;
                    RadarShape.smooth = true;
                    RadarShape.markers = true;
                    break;
            }
            ChartBase = ChartBase2;
            ShapeRoot = RadarShape;
        } else if ((ChartBase2 instanceof Surface3DChart) || (ChartBase2 instanceof SurfaceChart)) {
            SurfaceShape SurfaceShape = new SurfaceShape(EngineObject);
            SurfaceShape.is3D = ChartBase2 instanceof SurfaceChart;
            ChartGroupBase ChartGroupBase = (ChartGroupBase) ChartBase2;
            // z2 is still false when this branch runs, because the branches are exclusive.
            // Wireframe is therefore true only when the element is present and set.
            if (!(ChartGroupBase.wireframe == null || !ChartGroupBase.wireframe.value)) {
                z2 = true;
            }
            SurfaceShape.wireframe = z2;
            ChartBase = ChartBase2;
            ShapeRoot = SurfaceShape;
        } else if (ChartBase2 instanceof StockChart) {
            StockShape StockShape = new StockShape(EngineObject);
            // Only styles 1 and 2 set a variant flag; any other style leaves both unset.
            switch (((StockChart) ChartBase2).style.value) {
                case 1:
                    StockShape.firstVariant = z4;
                    break;
                case 2:
                    StockShape.secondVariant = z4;
                    break;
            }
            ChartBase = ChartBase2;
            ShapeRoot = StockShape;
        } else if (ChartBase2 instanceof BubbleChart) {
            BubbleShape BubbleShape = new BubbleShape(EngineObject);
            BubbleShape.is3D = (((BubbleChart) ChartBase2).bubble3D != null && ((BubbleChart) ChartBase2).bubble3D.value ? true : z2);
            // This overwrites the assignment above, so is3D ends up true only when bubble3D is
            // present and true.
            if (((BubbleChart) ChartBase2).bubble3D != null && ((BubbleChart) ChartBase2).bubble3D.value) {
                z3 = true;
            }
            BubbleShape.is3D = z3;
            ChartBase = ChartBase2;
            ShapeRoot = BubbleShape;
        } else if (ChartBase2 instanceof LineChart2) {
            ChartBase = ChartBase2;
            ShapeRoot = new LineShape(EngineObject);
        }

        OpcPackage phd2 = slideDecl.getPackage();
        // Chart group types not handled above leave ShapeRoot null. They skip every styling step,
        // and the method returns null.
        if (ShapeRoot != null) {
            ShapeRoot.chartSpace = ChartSpace;
            applyStyleReference(ShapeRoot, ChartSpace, ChartBase, phd2);
            applyChartStyle(ShapeRoot, ChartSpace, ChartBase, phd2);
            applyChartSeriesData(ShapeRoot, ChartSpace, ChartBase, phd2, path, ColorScheme2);

            applyTextStyle(ShapeRoot, ChartSpace, ChartBase, slideDecl);

            applyShapeStyle(ShapeRoot, ChartSpace, ChartBase, slideDecl);

            applyCellBorderVisibility(ShapeRoot, ChartSpace, ChartBase, phd2);
        }

        if ((ChartBase2 instanceof Category3D) && ChartBase2 != ChartBase) {
            Category3D Category3D = (Category3D) ChartBase2;
            Category3D category3D2 = Category3D;

            applyChartSeriesData(ShapeRoot, ChartSpace, category3D2, phd2, path, ColorScheme2);

            applyCellBorderVisibility(ShapeRoot, ChartSpace, category3D2, phd2);
        }

        // The override loaded earlier sits on the chart group. It reaches the shape only when one
        // was loaded and a shape was built.
        if (!(ShapeRoot == null || ChartBase2 == null || ChartBase2.themeOverride == null)) {
            ShapeRoot.themeOverride = ChartBase2.themeOverride;
        }

        return ShapeRoot;
    }

}
