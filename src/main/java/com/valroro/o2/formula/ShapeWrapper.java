/*
 * Wraps one drawing node of a word-processing document and answers questions about it for
 * conversion code: size, offset, stroke, fill opacity, arrows, text anchor, wrapping, text box,
 * image relationship id, and whether it holds a chart or diagram. Each query branches on the
 * wrapped element. When it is named w:drawing, the DrawingML tree is walked: placement,
 * a:graphicData, the shape picked by groupIndex, then its spPr and xfrm. Otherwise
 * DrawingXmlUtil.resolveVmlShape yields a VML shape whose attributes, children and style string
 * are read. Most lookups are cached in the public fields on their first non-null result, while
 * findDrawingShape and its callers re-walk on every call. Readers write into caller-supplied
 * mutable holders, any of which may be null, and release the attribute strings they fetch once
 * these are used.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.o2.formula.DrawingTypes.StrokeStyle;
import com.valroro.datetime.Constants.TextBodyProps;
import com.valroro.datetime.Constants.TextVerticalAnchor;
import com.valroro.datetime.Constants.VerticalTextAnchor;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.datetime.Constants.LineStyle;
import com.valroro.datetime.Constants.TextAnchor;
import com.valroro.datetime.Constants.TriState;

/**
 * The Element fields act as lazy caches. Null means either "not looked up yet" or "absent", so a
 * failed lookup is retried on the next call rather than remembered.
 */
class ShapeWrapper extends BaseValue {
   public ElementCursor container;
   /**
    * The wrapped node. Its name picks the path that readers take: w:drawing for DrawingML, w:pict
    * for isPicture, w:object for getObjectElement, v:roundrect for readRoundRectRadius, and
    * anything else is handed to resolveVmlShape.
    */
   public Element element;
   /**
    * Filled by getInlineShape from a wp:inline child. It is released and cleared in
    * releaseMembers.
    */
   public InlineShape inlineShape;
   
   /**
    * Filled by getAnchorShape from a direct wp:anchor child of element. It is released and cleared
    * in releaseMembers.
    */
   public AnchorShape anchorShape;
   public Element graphicData;
   /**
    * Two writers share this field. getPicElement caches the first pic:pic of graphicData, while
    * findDrawingShape clears it and then sets it only when the shape selected by groupIndex is a
    * pic:pic.
    */
   public Element picElement;
   public Element blipFill;
   public Element blipElement;
   /**
    * Not a lasting cache: getShapeProperties clears and recomputes it on every call, and
    * findDrawingShape also resets it.
    */
   public Element shapeProperties;
   /**
    * Overwritten by each getShapeStyle call; null when no DrawingML shape is selected.
    */
   public Element styleElement;
   /**
    * When set, its w:drawing child takes the place of element in findDrawingShape, and its
    * wp:inline grandchild is the fallback in getInlineShape.
    */
   public Element drawingElement;
   /**
    * Cached on its first non-null lookup through getShapeProperties, so it keeps the shape that
    * groupIndex selected at that moment; setGroupIndex does not clear it.
    */
   public Element transformElement;
   public Element extentElement;
   public Element chartElement;
   public Element relIdsElement;
   /** The w:txbxContent last found by getTextBox; null when the shape has no text box. */
   public Element textBoxElement;
   public boolean inDocument;
   /**
    * Zero-based position, in document order, of the shape or group to select under a:graphicData.
    * Groups and their nested shapes share a single running count.
    */
   public int groupIndex;

   /**
    * Every cache starts null and groupIndex starts at 0, so the first counted child of graphicData
    * is selected until setGroupIndex is called. With element still null, most readers return their
    * defaults or false.
    */
   public ShapeWrapper(ElementCursor container, boolean inDocument) {
      this.container = null;
      this.element = null;
      this.inlineShape = null;
      this.anchorShape = null;
      this.graphicData = null;
      this.picElement = null;
      this.blipFill = null;
      this.blipElement = null;
      this.shapeProperties = null;
      this.styleElement = null;
      this.drawingElement = null;
      this.transformElement = null;
      this.extentElement = null;
      this.chartElement = null;
      this.relIdsElement = null;
      this.inDocument = false;
      this.groupIndex = 0;
      this.inDocument = inDocument;
      this.container = container;
      this.element = null;
      this.styleElement = null;
      this.drawingElement = null;
      this.inlineShape = null;
      this.anchorShape = null;
      this.graphicData = null;
      this.picElement = null;
      this.blipFill = null;
      this.blipElement = null;
      this.shapeProperties = null;
      this.transformElement = null;
      this.extentElement = null;
      this.chartElement = null;
      this.relIdsElement = null;
      this.textBoxElement = null;
      this.groupIndex = 0;
   }

   // Values ending in 'f' are 1/65536 units, values ending in '%' are percentages.
   public static double readDouble(MutableString value) {
      // The last character chooses the unit. A value of 32768 with suffix f gives 32768 / 65536 =
      // 0.5, a value of 50 with suffix % gives 50 / 100 = 0.5, and any other ending is parsed as a
      // plain double.
      char suffix = ArchiveCodec.charAt(value, ArchiveCodec.lengthOf(value) - 1);
      return suffix == 'f' 
         ? (double)value.toInt() * 1.0D / 65536.0D
         : (suffix == '%' 
         ? (double)value.toInt() * 1.0D / 100.0D : value.toDouble());
   }

   public static MutableString formatDouble(double value) {
      Object[] args = new Object[]{value};
      return (new MutableString()).setFormat(new MutableString("%f"), args);
   }

   /**
    * Only the VML w:pict container counts as a picture here; a DrawingML picture inside w:drawing
    * does not.
    */
   public boolean isPicture() {
      return this.element != null && ((PathPattern)this.element).equalsName("w:pict");
   }

   public boolean hasChart() {
      return this.getChartElement() != null;
   }

   /**
    * A diagram is recognised by a dgm:relIds child of graphicData, which is cached in
    * relIdsElement.
    */
   public boolean hasDiagram() {
      return this.getDiagramElement() != null;
   }

   /**
    * The DrawingML image id (r:embed on a:blip, reached through pic:pic and pic:blipFill) is
    * preferred. Only when no blip exists is the VML v:imagedata r:id tried. The returned string is
    * not released here, and the result is null when neither is found.
    */
   public MutableString getImageRelId() {
      MutableString relId = null;
      Element blip = this.getBlip();
      if (blip != null) {
         CellHolder holder = new CellHolder();
         blip.readAttribute("r:embed", holder);
         relId = (MutableString)holder.takeCell();
      } else if (this.element != null) {
         Element shape = DrawingXmlUtil.resolveVmlShape(this);
         if (shape != null) {
            Element imageData = shape.getChild("v:imagedata", 0);
            if (imageData != null) {
               relId = imageData.getAttributeValue("r:id");
            }
         }
      }

      return relId;
   }

   /**
    * Defaults to wrapped. Only a VML shape whose style holds mso-wrap-style:none reports false, so
    * any w:drawing element, or an element without a resolvable shape, is always treated as
    * wrapped.
    */
   public boolean isTextWrapped() {
      boolean wrapped = true;
      if (this.element != null && !((PathPattern)this.element).equalsName("w:drawing")) {
         Element shape = DrawingXmlUtil.resolveVmlShape(this);
         if (shape != null) {
            MutableString style = shape.getAttributeValue("style");
            MutableString wrapStyle = DrawingXmlUtil.findStyleValue(new MutableString("mso-wrap-style"), style);
            if (ArchiveCodec.equalsText(wrapStyle, "none")) {
               wrapped = false;
            }

            if (style != null) {
               style.release();
            }

            if (wrapStyle != null) {
               wrapStyle.release();
            }
         }
      }

      return wrapped;
   }

   /**
    * True only for a VML drawing container with a direct v:group child. DrawingML groups (wpg:wgp
    * or wpg:grpSp) never make this true.
    */
   public boolean isGroupShape() {
      boolean isGroup;
      if (this.element != null && !((PathPattern)this.element).equalsName("w:drawing") && DrawingXmlUtil.isDrawingContainer(this.element)) {
         Element group = this.element.getChild("v:group", 0);
         isGroup = group != null;
      } else {
         isGroup = false;
      }

      return isGroup;
   }

   /**
    * For w:drawing, takes the first wps:wsp of graphicData, else its first pic:pic, without regard
    * to groupIndex. Anything else goes through resolveVmlShape.
    */
   public Element getShapeElement() {
      Element shape = null;
      if (this.element != null) {
         if (((PathPattern)this.element).equalsName("w:drawing")) {
            Element data = this.getGraphicData();
            if (data != null) {
               shape = data.getChild("wps:wsp", 0);
               if (shape == null) {
                  shape = data.getChild("pic:pic", 0);
               }
            }
         } else {
            shape = DrawingXmlUtil.resolveVmlShape(this);
         }
      }

      return shape;
   }

   /**
    * The names list is passed through unchanged to DrawingXmlUtil.vmlShape together with whichever
    * shape getShapeElement found. The result is null when there is no shape.
    */
   public MutableString getShapeProperty(ArrayValue names) {
      MutableString value = null;
      Element shape = this.getShapeElement();
      if (shape != null) {
         value = DrawingXmlUtil.vmlShape(shape, names);
      }

      return value;
   }

   // Counts shapes and groups in document order, descending into groups, until groupIndex is reached.
   public Element findChildByIndex(Element parent, ByteBuf counter) {
      Element found = null;
      int count = parent.getChildCount();
      int index = counter.getValue();

      // Only four shape kinds (wps:wsp, pic:pic, graphicFrame, w14:contentPart) and the two group
      // kinds advance the count. Any other child, such as group properties, is skipped without
      // using an index.
      for(int i = 0; count > i; ++i) {
         Element child = parent.getChildAt(i);
         if (!((PathPattern)child).equalsName("wps:wsp") && !((PathPattern)child).equalsName("pic:pic") && !((PathPattern)child).equalsName("graphicFrame") && !((PathPattern)child).equalsName("w14:contentPart")) {
            // A group takes one index for itself before its descendants are counted. Example:
            // children [wsp A, grpSp G {wsp B, wsp C}, wsp D] are numbered A=0, G=1, B=2, C=3,
            // D=4.
            if (((PathPattern)child).equalsName("wpg:wgp") || ((PathPattern)child).equalsName("wpg:grpSp")) {
               if (index == this.groupIndex) {
                  found = child;
                  break;
               }

               ++index;
               // A fresh counter carries the running index into the recursion. Its final value is
               // read back so that counting resumes after the group's descendants.
               ByteBuf nestedCounter = new ByteBuf(index);
               Element nestedFound = this.findChildByIndex(child, nestedCounter);
               if (nestedFound != null) {
                  found = nestedFound;
                  break;
               }

               index = nestedCounter.getValue();
            }
         } else {
            if (index == this.groupIndex) {
               found = child;
               break;
            }

            ++index;
         }
      }

      // Writing the index back lets the caller continue numbering from where this subtree ended.
      if (counter != null) {
         counter.setValue(index);
      }

      return found;
   }

   /**
    * Returns _invalid_bool when nothing is learned, _true when line data was read, and _false when
    * a VML stroked attribute is present but not truthy. For w:drawing, only a pic:pic is
    * consulted. Otherwise ShapeConverter.readShapeLine is tried first, and the VML attributes are
    * read only when it fails.
    */
   public TriState applyStrokeStyle(Section section, ByteBuf color, MutableDouble weight, StrokeStyle lineStyle, MutableDouble opacity) {
      TriState result = TriState._invalid_bool;
      if (this.element != null) {
         if (((PathPattern)this.element).equalsName("w:drawing")) {
            Element pic;
            if ((pic = this.getPicElement()) != null && ShapeConverter.readLineStyle(section, pic, color, weight, lineStyle, opacity)) {
               result = TriState._true;
            }
         } else if (ShapeConverter.readShapeLine(section, this, color, weight, lineStyle, opacity)) {
            result = TriState._true;
         } else {
            Element shape;
            if ((shape = DrawingXmlUtil.resolveVmlShape(this)) != null) {
               CellHolder holder = new CellHolder();
               MutableString stroked = shape.getAttributeValue("stroked");
               // The second test is the exact negation of the first, so exactly one of the two
               // branches runs for any stroked value.
               if (!ArchiveCodec.isEmptyString(stroked) && !AttributeUtil.isTruthyValue(stroked)) {
                  result = TriState._false;
               } else if (ArchiveCodec.isEmptyString(stroked) || AttributeUtil.isTruthyValue(stroked)) {
                  MutableString strokeColor = shape.getAttributeValue("strokecolor");
                  MutableString strokeWeight = shape.getAttributeValue("strokeweight");
                  // A missing strokecolor resets color to 255 and a missing strokeweight resets
                  // weight to 1.0, even though the result may stay undetermined.
                  if (strokeColor == null) {
                     if (color != null) {
                        color.setValue(255);
                     }
                  } else if (color != null) {
                     color.setValue(AttributeUtil.parseColor(strokeColor, color.getValue()));
                  }

                  if (strokeWeight == null) {
                     if (weight != null) {
                        weight.setValue(1.0D);
                     }
                  } else if (weight != null) {
                     weight.setValue(AttributeUtil.toPointsValue(strokeWeight));
                  }

                  // Any one of the three attributes being present is enough to report a stroke.
                  // With none of them, the result stays _invalid_bool unless a v:stroke child
                  // follows.
                  if (stroked != null || strokeColor != null || strokeWeight != null) {
                     result = TriState._true;
                  }

                  if (strokeColor != null) {
                     strokeColor.release();
                  }

                  if (strokeWeight != null) {
                     strokeWeight.release();
                  }
               }

               if (stroked != null) {
                  stroked.release();
               }

               // An explicitly unstroked shape skips v:stroke entirely, so dash style and opacity
               // are never changed for it.
               if (result != TriState._false) {
                  Element stroke = shape.getChild("v:stroke", 0);
                  if (stroke != null) {
                     stroke.readAttribute("dashstyle", holder);
                     MutableString dashStyle = holder.detachAsText();
                     stroke.readAttribute("endcap", holder);
                     MutableString endCap = holder.detachAsText();
                     stroke.readAttribute("opacity", holder);
                     MutableString strokeOpacity = holder.detachAsText();
                     // Mapping: dot gives dotted, dash gives dashed, lgDash gives long dashes, "1
                     // 1" gives round dots with endcap round and plain dots otherwise. Any other
                     // value, or none at all, gives solid.
                     if (ArchiveCodec.equalsText(dashStyle, "dot")) {
                        if (lineStyle != null) {
                           lineStyle.set(LineStyle._ls_dotted);
                        }
                     } else if (ArchiveCodec.equalsText(dashStyle, "dash")) {
                        if (lineStyle != null) {
                           lineStyle.set(LineStyle._ls_dashed);
                        }
                     } else if (ArchiveCodec.equalsText(dashStyle, "lgDash")) {
                        if (lineStyle != null) {
                           lineStyle.set(LineStyle._ls_dashed_long);
                        }
                     } else if (ArchiveCodec.equalsText(dashStyle, "1 1")) {
                        if (ArchiveCodec.equalsText(endCap, "round")) {
                           if (lineStyle != null) {
                              lineStyle.set(LineStyle._ls_dotted_round);
                           }
                        } else if (lineStyle != null) {
                           lineStyle.set(LineStyle._ls_dotted);
                        }
                     } else if (lineStyle != null) {
                        lineStyle.set(LineStyle._ls_solid);
                     }

                     if (strokeOpacity != null && opacity != null) {
                        opacity.setValue(readDouble(strokeOpacity));
                     }

                     // Any v:stroke child reports a stroke, even one that carries none of the
                     // three attributes.
                     result = TriState._true;
                     if (dashStyle != null) {
                        dashStyle.release();
                     }

                     if (endCap != null) {
                        endCap.release();
                     }

                     if (strokeOpacity != null) {
                        strokeOpacity.release();
                     }
                  }
               }

               if (holder != null) {
                  holder.release();
               }
            }
         }
      }

      return result;
   }

   /**
    * Looks first for wp:inline directly under element, then under drawingElement's w:drawing. A
    * miss is not cached, so later calls search again.
    */
   public InlineShape getInlineShape() {
      if (this.inlineShape != null) {
         return this.inlineShape;
      } else {
         if (this.element != null) {
            Element inline = this.element.getChild("wp:inline", 0);
            if (inline != null) {
               this.inlineShape = InlineShape.fromElement(inline, null);
            } else if (this.drawingElement != null) {
               Element drawing = this.drawingElement.getChild("w:drawing", 0);
               if (drawing != null) {
                  inline = drawing.getChild("wp:inline", 0);
                  if (inline != null) {
                     this.inlineShape = InlineShape.fromElement(inline, null);
                  }
               }
            }
         }

         return this.inlineShape;
      }
   }

   /**
    * Changes the selection for findDrawingShape and everything that re-walks through it. Values
    * already cached in transformElement and extentElement are kept.
    */
   public void setGroupIndex(int groupIndex) {
      this.groupIndex = groupIndex;
   }

   /**
    * All four outputs are zeroed first, so a missing shape or attribute leaves 0. Example:
    * coordsize "21600,21600" gives width 21600 and height 21600, and coordorigin "-100,0" gives
    * originX -100 and originY 0. A missing second part reads as 0.
    */
   public void readCoordinates(MutableDouble width, MutableDouble height, MutableDouble originX, MutableDouble originY) {
      if (width != null) {
         width.setValue(0.0D);
      }

      if (height != null) {
         height.setValue(0.0D);
      }

      if (originX != null) {
         originX.setValue(0.0D);
      }

      if (originY != null) {
         originY.setValue(0.0D);
      }

      if (this.element != null) {
         Element shape;
         if ((shape = DrawingXmlUtil.resolveVmlShape(this)) != null) {
            MutableString coordSize = shape.getAttributeValue("coordsize");
            NodeList parts = ArchiveCodec.newList();
            if (coordSize != null) {
               ArchiveCodec.split(coordSize, ',', parts);
               MutableString first = (MutableString)ArchiveCodec.elementAt(parts, 0);
               MutableString second = (MutableString)ArchiveCodec.elementAt(parts, 1);
               double firstValue = 0.0D;
               double secondValue = 0.0D;
               if (first != null) {
                  firstValue = first.toDouble();
               }

               if (second != null) {
                  secondValue = second.toDouble();
               }

               if (width != null) {
                  width.setValue(firstValue);
               }

               if (height != null) {
                  height.setValue(secondValue);
               }

               if (first != null) {
                  first.release();
               }

               if (second != null) {
                  second.release();
               }

               if (coordSize != null) {
                  coordSize.release();
               }
            }

            // The two coordsize pieces were released above, so the list is emptied before the same
            // list is reused for coordorigin.
            parts.clear();
            MutableString coordOrigin = shape.getAttributeValue("coordorigin");
            if (coordOrigin != null) {
               ArchiveCodec.split(coordOrigin, ',', parts);
               MutableString first = (MutableString)ArchiveCodec.elementAt(parts, 0);
               MutableString second = (MutableString)ArchiveCodec.elementAt(parts, 1);
               double firstValue = 0.0D;
               double secondValue = 0.0D;
               if (first != null) {
                  firstValue = first.toDouble();
               }

               if (second != null) {
                  secondValue = second.toDouble();
               }

               if (originX != null) {
                  originX.setValue(firstValue);
               }

               if (originY != null) {
                  originY.setValue(secondValue);
               }

               if (coordOrigin != null) {
                  coordOrigin.release();
               }
            }

            // The coordorigin pieces are freed here, together with the list itself.
            ArchiveCodec.releaseItems(parts);
            if (parts != null) {
               parts.release();
            }
         }
      }

   }

   /**
    * The anchor position is preferred. readShapePosition runs only when readAnchorPosition returns
    * false.
    */
   public void applyPathCoords(MutableDouble width, MutableDouble height, DrawingLayout.HorizontalAlignSetter xSetter, DrawingLayout.VerticalAlignSetter ySetter, DrawingLayout.HorizontalRelativeSetter widthSetter, DrawingLayout.VerticalRelativeSetter heightSetter) {
      if (!DrawingXmlUtil.readAnchorPosition(width, height, xSetter, ySetter, widthSetter, heightSetter, this)) {
         DrawingXmlUtil.readShapePosition(width, height, xSetter, ySetter, widthSetter, heightSetter, this);
      }

   }

   /**
    * Same fallback order as applyPathCoords, but for size: readShapeSize runs only when
    * readAnchorSize returns false.
    */
   public void applyPathCoordsAlt(MutableDouble width, MutableDouble height, DrawingLayout.WidthTypeSetter xSetter, DrawingLayout.HeightTypeSetter ySetter, DrawingLayout.HorizontalRelativeSetter widthSetter, DrawingLayout.VerticalRelativeSetter heightSetter) {
      if (!DrawingXmlUtil.readAnchorSize(width, height, xSetter, ySetter, widthSetter, heightSetter, this)) {
         DrawingXmlUtil.readShapeSize(width, height, xSetter, ySetter, widthSetter, heightSetter, this);
      }

   }

   // Positions are converted from points to EMUs (12700 per point), rounded half away from zero.
   public void readOffset(ByteBuf left, ByteBuf top) {
      // Both outputs are zeroed first, so a missing shape, style or offset leaves 0.
      if (left != null) {
         left.setValue(0);
      }

      if (top != null) {
         top.setValue(0);
      }

      if (this.element != null) {
         Element shape;
         if ((shape = DrawingXmlUtil.resolveVmlShape(this)) != null) {
            // Both branches require resolveVmlShape to succeed. The w:drawing branch then reads
            // a:off from the selected shape's spPr, or from grpSpPr in the resolved shape's own
            // prefix.
            if (((PathPattern)this.element).equalsName("w:drawing")) {
               Element properties = this.getShapeProperties();
               if (properties == null) {
                  properties = shape.findChild(shape.getPrefix(), "grpSpPr", 0);
               }

               Element transform = properties != null ? properties.getChild("a:xfrm", 0) : null;
               Element offset = transform != null ? transform.getChild("a:off", 0) : null;
               MutableString xValue = offset != null ? offset.getAttributeValue("x") : null;
               MutableString yValue = offset != null ? offset.getAttributeValue("y") : null;
               double x = 0.0D;
               double y = 0.0D;
               if (xValue != null) {
                  x = AttributeUtil.toPointsValue(xValue);
               }

               if (yValue != null) {
                  y = AttributeUtil.toPointsValue(yValue);
               }

               if (left != null) {
                  int emuX = (int)(12700.0D * x + 0.5D);
                  // Negative products are rounded away from zero. A product of -2.5 becomes
                  // (int)(-3.0) = -3, where adding 0.5 would give -2. A product beyond the int
                  // range saturates under Java's double-to-int cast.
                  if (12700.0D * x < 0.0D) {
                     emuX = (int)(12700.0D * x - 0.5D);
                  }

                  left.setValue(emuX);
               }

               if (top != null) {
                  int emuY = (int)(12700.0D * y + 0.5D);
                  if (12700.0D * y < 0.0D) {
                     emuY = (int)(12700.0D * y - 0.5D);
                  }

                  top.setValue(emuY);
               }

               if (xValue != null) {
                  xValue.release();
               }

               if (yValue != null) {
                  yValue.release();
               }
            } else {
               // The VML branch reads left and top from the style string. A shape without a style
               // keeps both outputs at 0.
               MutableString style = shape.getAttributeValue("style");
               if (style != null) {
                  MutableString leftValue = DrawingXmlUtil.findStyleValue(new MutableString("left"), style);
                  MutableString topValue = DrawingXmlUtil.findStyleValue(new MutableString("top"), style);
                  double x = 0.0D;
                  double y = 0.0D;
                  if (leftValue != null) {
                     x = AttributeUtil.toPointsValue(leftValue);
                  }

                  if (topValue != null) {
                     y = AttributeUtil.toPointsValue(topValue);
                  }

                  if (left != null) {
                     int emuX = (int)(12700.0D * x + 0.5D);
                     if (12700.0D * x < 0.0D) {
                        emuX = (int)(12700.0D * x - 0.5D);
                     }

                     left.setValue(emuX);
                  }

                  if (top != null) {
                     int emuY = (int)(12700.0D * y + 0.5D);
                     if (12700.0D * y < 0.0D) {
                        emuY = (int)(12700.0D * y - 0.5D);
                     }

                     top.setValue(emuY);
                  }

                  if (leftValue != null) {
                     leftValue.release();
                  }

                  if (topValue != null) {
                     topValue.release();
                  }

                  if (style != null) {
                     style.release();
                  }
               }
            }
         }

      }
   }

   /**
    * Both outputs default to top. Only a VML shape's style v-text-anchor changes them, so
    * w:drawing always leaves top.
    */
   public void readTextAnchor(VerticalTextAnchor verticalAnchor, TextBodyProps textAnchor) {
      if (verticalAnchor != null) {
         verticalAnchor.set(TextVerticalAnchor._tvat_top);
      }

      if (textAnchor != null) {
         textAnchor.setAnchor(TextAnchor._etat_top);
      }

      if (this.element != null && !((PathPattern)this.element).equalsName("w:drawing")) {
         Element shape;
         if ((shape = DrawingXmlUtil.resolveVmlShape(this)) != null) {
            MutableString style = shape.getAttributeValue("style");
            MutableString anchor = DrawingXmlUtil.findStyleValue(new MutableString("v-text-anchor"), style);
            if (style != null) {
               style.release();
            }

            if (anchor != null) {
               if (verticalAnchor != null) {
                  verticalAnchor.set(DrawingXmlUtil.parseVerticalPosition(anchor));
               }

               if (textAnchor != null) {
                  textAnchor.setAnchor(DrawingXmlUtil.parseVerticalAnchor(anchor));
               }

               if (anchor != null) {
                  anchor.release();
               }
            }

         }
      }
   }

   /**
    * DrawingML shapes return false at once. For VML, the result is true whenever v:fill carries an
    * opacity attribute, even when no holder is given; e.g. 32768 with suffix f yields 0.5.
    */
   public boolean readFillOpacity(MutableDouble opacity) {
      boolean found = false;
      if (this.element != null) {
         if (((PathPattern)this.element).equalsName("w:drawing")) {
            return false;
         }

         Element shape;
         if ((shape = DrawingXmlUtil.resolveVmlShape(this)) != null) {
            Element fill = shape.getChild("v:fill", 0);
            if (fill != null) {
               CellHolder holder = new CellHolder();
               fill.readAttribute("opacity", holder);
               MutableString value = (MutableString)holder.takeCell();
               if (value != null) {
                  if (opacity != null) {
                     opacity.setValue(readDouble(value));
                  }

                  found = true;
               }

               if (value != null) {
                  value.release();
               }
            }
         }
      }

      return found;
   }

   // Adjust values are in 1/21600 of the shape size; falls back to the shape type's value.
   public boolean readAdjust(MutableDouble adjust, ArrayValue shapeTypes) {
      boolean found = false;
      if (this.element != null) {
         Element shape;
         if ((shape = DrawingXmlUtil.resolveVmlShape(this)) != null) {
            MutableString adj = shape.getAttributeValue("adj");
            // Example: adj="10800" gives 10800 / 21600 = 0.5. An empty or missing adj falls
            // through to the shape type lookup below.
            if (!ArchiveCodec.isEmptyString(adj)) {
               int raw = adj.toInt();
               if (adjust != null) {
                  adjust.setValue((double)raw * 1.0D / 21600.0D);
               }

               found = true;
            }

            if (adj != null) {
               adj.release();
            }

            if (!found) {
               // The shape's type attribute is matched through shapeTypes by findShapeTypeById.
               // That shape type's own adj is used with the same 1/21600 scaling.
               MutableString type = shape.getAttributeValue("type");
               if (type != null) {
                  Element shapeType;
                  if ((shapeType = DrawingXmlUtil.findShapeTypeById(type, shapeTypes)) != null) {
                     MutableString typeAdj = shapeType.getAttributeValue("adj");
                     if (!ArchiveCodec.isEmptyString(typeAdj)) {
                        int raw = typeAdj.toInt();
                        if (adjust != null) {
                           adjust.setValue((double)raw * 1.0D / 21600.0D);
                        }

                        found = true;
                     }

                     if (typeAdj != null) {
                        typeAdj.release();
                     }
                  }

                  if (type != null) {
                     type.release();
                  }
               }
            }

         }
      }
      return found;
   }

   /**
    * Only VML shapes are read. The result is true only when v:stroke has a startarrow attribute.
    * Length and width are still converted when their attributes are missing, with the missing
    * string passed to the parsers as is.
    */
   public boolean readStartArrow(ArrowSpec arrow, MutableDouble length, MutableDouble width) {
      boolean found = false;
      if (this.element != null && !((PathPattern)this.element).equalsName("w:drawing")) {
         Element shape;
         if ((shape = DrawingXmlUtil.resolveVmlShape(this)) != null) {
            Element stroke = shape.getChild("v:stroke", 0);
            if (stroke != null) {
               CellHolder holder = new CellHolder();
               stroke.readAttribute("startarrow", holder);
               MutableString arrowType = holder.detachAsText();
               stroke.readAttribute("startarrowlength", holder);
               MutableString arrowLength = holder.detachAsText();
               stroke.readAttribute("startarrowwidth", holder);
               MutableString arrowWidth = holder.detachAsText();
               if (arrowType != null) {
                  if (arrow != null) {
                     arrow.set(DrawingXmlUtil.parseArrowStyle(arrowType));
                  }

                  if (length != null) {
                     length.setValue(DrawingXmlUtil.lengthFromPreset(arrowLength));
                  }

                  if (width != null) {
                     width.setValue(DrawingXmlUtil.parseBorderWidth(arrowWidth));
                  }

                  found = true;
               }

               if (arrowType != null) {
                  arrowType.release();
               }

               if (arrowLength != null) {
                  arrowLength.release();
               }

               if (arrowWidth != null) {
                  arrowWidth.release();
               }

               if (holder != null) {
                  holder.release();
               }
            }
         }
      }

      return found;
   }

   /**
    * Unlike getInlineShape, only a direct wp:anchor child of element is tried; drawingElement is
    * not searched.
    */
   public AnchorShape getAnchorShape() {
      if (this.anchorShape != null) {
         return this.anchorShape;
      } else {
         if (this.element != null) {
            Element anchor = this.element.getChild("wp:anchor", 0);
            if (anchor != null) {
               this.anchorShape = AnchorShape.fromElement(anchor, null);
            }
         }

         return this.anchorShape;
      }
   }

   /**
    * Tried in order: the cached extent element (a:ext or wp:extent), whose cx and cy are copied as
    * integers; then the VML style width and height, converted from points to EMUs with the same
    * rounding as readOffset. When nothing is found, the outputs are left untouched.
    */
   public void readSize(ByteBuf width, ByteBuf height) {
      Element extent;
      if ((extent = this.getExtentElement()) != null) {
         CellHolder holder = new CellHolder();
         extent.readAttribute("cx", holder);
         MutableString cx = holder.detachAsText();
         extent.readAttribute("cy", holder);
         MutableString cy = holder.detachAsText();
         if (width != null) {
            width.setValue(cx.toInt());
         }

         if (height != null) {
            height.setValue(cy.toInt());
         }

         if (cx != null) {
            cx.release();
         }

         if (cy != null) {
            cy.release();
         }

         if (holder != null) {
            holder.release();
         }
      } else if (this.element != null) {
         Element shape;
         if ((shape = DrawingXmlUtil.resolveVmlShape(this)) != null) {
            MutableString style = shape.getAttributeValue("style");
            if (style != null) {
               MutableString widthValue = DrawingXmlUtil.findStyleValue(new MutableString("width"), style);
               MutableString heightValue = DrawingXmlUtil.findStyleValue(new MutableString("height"), style);
               double w = 0.0D;
               double h = 0.0D;
               if (widthValue != null) {
                  w = AttributeUtil.toPointsValue(widthValue);
               }

               if (heightValue != null) {
                  h = AttributeUtil.toPointsValue(heightValue);
               }

               if (width != null) {
                  int emuWidth = (int)(12700.0D * w + 0.5D);
                  if (12700.0D * w < 0.0D) {
                     emuWidth = (int)(12700.0D * w - 0.5D);
                  }

                  width.setValue(emuWidth);
               }

               if (height != null) {
                  int emuHeight = (int)(12700.0D * h + 0.5D);
                  if (12700.0D * h < 0.0D) {
                     emuHeight = (int)(12700.0D * h - 0.5D);
                  }

                  height.setValue(emuHeight);
               }

               if (widthValue != null) {
                  widthValue.release();
               }

               if (heightValue != null) {
                  heightValue.release();
               }

               if (style != null) {
                  style.release();
               }
            }
         } else if (this.element != null) {
            Element anchor = this.element.getChild("wp:anchor", 0);
            if (anchor != null) {
               Element anchorExtent = anchor.getChild("wp:extent", 0);
               if (anchorExtent != null) {
                  int cx = anchorExtent.getAttributeIndex("cx");
                  int cy = anchorExtent.getAttributeIndex("cy");
                  if (width != null) {
                     width.setValue(cx);
                  }

                  if (height != null) {
                     height.setValue(cy);
                  }
               }
            }
         }
      }

   }

   /**
    * The element itself or its first v:roundrect child is used. The result is true whenever such a
    * node exists, even without arcsize, in which case radius is left unchanged. An arcsize of 6554
    * with suffix f gives about 0.1.
    */
   public boolean readRoundRectRadius(MutableDouble radius) {
      boolean found = false;
      if (this.element != null) {
         Element roundRect;
         if (((PathPattern)this.element).equalsName("v:roundrect")) {
            roundRect = this.element;
         } else {
            roundRect = this.element.getChild("v:roundrect", 0);
         }

         if (roundRect != null) {
            CellHolder holder = new CellHolder();
            roundRect.readAttribute("arcsize", holder);
            MutableString arcSize = (MutableString)holder.takeCell();
            if (!ArchiveCodec.isEmptyString(arcSize) && radius != null) {
               radius.setValue(readDouble(arcSize));
            }

            if (arcSize != null) {
               arcSize.release();
            }

            found = true;
         }
      }

      return found;
   }

   /**
    * Mirrors readStartArrow with the endarrow, endarrowlength and endarrowwidth attributes of
    * v:stroke.
    */
   public boolean readEndArrow(ArrowSpec arrow, MutableDouble length, MutableDouble width) {
      boolean found = false;
      if (this.element != null && !((PathPattern)this.element).equalsName("w:drawing")) {
         Element shape;
         if ((shape = DrawingXmlUtil.resolveVmlShape(this)) != null) {
            Element stroke = shape.getChild("v:stroke", 0);
            if (stroke != null) {
               CellHolder holder = new CellHolder();
               stroke.readAttribute("endarrow", holder);
               MutableString arrowType = holder.detachAsText();
               stroke.readAttribute("endarrowlength", holder);
               MutableString arrowLength = holder.detachAsText();
               stroke.readAttribute("endarrowwidth", holder);
               MutableString arrowWidth = holder.detachAsText();
               if (arrowType != null) {
                  if (arrow != null) {
                     arrow.set(DrawingXmlUtil.parseArrowStyle(arrowType));
                  }

                  if (length != null) {
                     length.setValue(DrawingXmlUtil.lengthFromPreset(arrowLength));
                  }

                  if (width != null) {
                     width.setValue(DrawingXmlUtil.parseBorderWidth(arrowWidth));
                  }

                  found = true;
               }

               if (arrowType != null) {
                  arrowType.release();
               }

               if (arrowLength != null) {
                  arrowLength.release();
               }

               if (arrowWidth != null) {
                  arrowWidth.release();
               }

               if (holder != null) {
                  holder.release();
               }
            }
         }
      }

      return found;
   }

   public Element getDrawingElement() {
      return this.drawingElement;
   }

   /**
    * Goes through getInlineShape, so it shares its cache and its fallback to drawingElement.
    */
   public Element getInlineElement() {
      InlineShape inline = this.getInlineShape();
      return inline != null ? inline.node : null;
   }

   public Element getObjectElement() {
      return this.element != null && ((PathPattern)this.element).equalsName("w:object") ? this.element : null;
   }

   public Element getAnchorElement() {
      AnchorShape anchor = this.getAnchorShape();
      return anchor != null ? anchor.node : null;
   }

   /**
    * An inline placement wins. The anchor's wrap type is used only when there is no inline shape.
    */
   public WrapType getWrapping() {
      WrapType wrapping = null;
      InlineShape inline = this.getInlineShape();
      if (inline != null) {
         wrapping = inline.wrapType;
      } else {
         AnchorShape anchor = this.getAnchorShape();
         if (anchor != null) {
            wrapping = anchor.wrapType;
         }
      }

      return wrapping;
   }

   public int getGroupIndex() {
      return this.groupIndex;
   }

   /**
    * Inline again takes precedence over anchor. The transform's node is where getGraphicData looks
    * for a:graphicData.
    */
   public ShapeTransform getShapeTransform() {
      ShapeTransform transform = null;
      InlineShape inline = this.getInlineShape();
      if (inline != null) {
         transform = inline.transform;
      } else {
         AnchorShape anchor = this.getAnchorShape();
         if (anchor != null) {
            transform = anchor.transform;
         }
      }

      return transform;
   }

   /**
    * graphicData does not depend on groupIndex, so once found it stays valid for every selection.
    */
   public Element getGraphicData() {
      if (this.graphicData != null) {
         return this.graphicData;
      } else {
         DrawingNode transform = this.getShapeTransform();
         if (transform != null) {
            this.graphicData = transform.node.getChild("a:graphicData", 0);
         }

         return this.graphicData;
      }
   }

   /**
    * Returns the first pic:pic, unless findDrawingShape has already stored the selected picture,
    * or cleared the field so that a later call re-reads the first one.
    */
   public Element getPicElement() {
      if (this.picElement != null) {
         return this.picElement;
      } else {
         Element data = this.getGraphicData();
         if (data != null) {
            this.picElement = data.getChild("pic:pic", 0);
         }

         return this.picElement;
      }
   }

   @Override
   public void releaseMembers() {
      if (this.inlineShape != null) {
         this.inlineShape.release();
         this.inlineShape = null;
      }

      if (this.anchorShape != null) {
         this.anchorShape.release();
         this.anchorShape = null;
      }

   }

   /**
    * The first c:chart under graphicData; cached once found.
    */
   public Element getChartElement() {
      if (this.chartElement != null) {
         return this.chartElement;
      } else {
         Element data = this.getGraphicData();
         if (data != null) {
            this.chartElement = data.getChild("c:chart", 0);
         }

         return this.chartElement;
      }
   }

   public Element getDiagramElement() {
      if (this.relIdsElement != null) {
         return this.relIdsElement;
      } else {
         Element data = this.getGraphicData();
         if (data != null) {
            this.relIdsElement = data.getChild("dgm:relIds", 0);
         }

         return this.relIdsElement;
      }
   }

   /**
    * The chain pic:pic, then pic:blipFill, then a:blip: each step caches its own result. getBlip
    * depends on getBlipFill, which depends on getPicElement.
    */
   public Element getBlipFill() {
      if (this.blipFill != null) {
         return this.blipFill;
      } else {
         Element pic = this.getPicElement();
         if (pic != null) {
            this.blipFill = pic.getChild("pic:blipFill", 0);
         }

         return this.blipFill;
      }
   }

   public Element getBlip() {
      if (this.blipElement != null) {
         return this.blipElement;
      } else {
         Element fill = this.getBlipFill();
         if (fill != null) {
            this.blipElement = fill.getChild("a:blip", 0);
         }

         return this.blipElement;
      }
   }

   // Walks the drawing's graphic data to the shape or group selected by groupIndex.
   public Element findDrawingShape() {
      Element shape = null;
      // Both caches are reset first, so they follow this walk's selection rather than an earlier
      // one.
      this.picElement = null;
      this.shapeProperties = null;
      Element drawing;
      // drawingElement's w:drawing child is preferred. Otherwise element itself is treated as the
      // drawing.
      if (this.drawingElement != null) {
         drawing = this.drawingElement.findChild(new MutableString("w:drawing"), 0);
      } else if (this.element != null) {
         drawing = this.element;
      } else {
         drawing = null;
      }

      Element graphic;
      if (drawing != null) {
         // wp:anchor is tried before wp:inline. Without either placement, or without a:graphic
         // under it, the result is null.
         Element placement = drawing.findChild(new MutableString("wp:anchor"), 0);
         if (placement == null) {
            placement = drawing.findChild(new MutableString("wp:inline"), 0);
         }

         if (placement != null) {
            graphic = placement.findChild(new MutableString("a:graphic"), 0);
         } else {
            graphic = null;
         }
      } else  {
         graphic = null;
      }

      if (graphic != null) {
         shape = graphic.findChild(new MutableString("a:graphicData"), 0);
         if (shape != null) {
            int count = shape.getChildCount();
            int index = 0;

            // Same numbering as findChildByIndex, starting at 0 for the first counted child of
            // a:graphicData.
            for(int i = 0; count > i; ++i) {
               Element child = shape.getChildAt(i);
               if (!((PathPattern)child).equalsName("wps:wsp") && !((PathPattern)child).equalsName("pic:pic") && !((PathPattern)child).equalsName("graphicFrame") && !((PathPattern)child).equalsName("w14:contentPart")) {
                  if (((PathPattern)child).equalsName("wpg:wgp") || ((PathPattern)child).equalsName("wpg:grpSp")) {
                     if (index == this.groupIndex) {
                        shape = child;
                        break;
                     }

                     ++index;
                     ByteBuf nestedCounter = new ByteBuf(index);
                     shape = this.findChildByIndex(child, nestedCounter);
                     if (shape != null) {
                        break;
                     }

                     index = nestedCounter.getValue();
                  }
               } else {
                  if (index == this.groupIndex) {
                     shape = child;
                     break;
                  }

                  ++index;
               }
            }

            // Recording the selected picture lets getBlipFill and getBlip follow the picture
            // chosen by groupIndex.
            if (shape != null && ((PathPattern)shape).equalsName("pic:pic")) {
               this.picElement = shape;
            }

            return shape;
         }
      }

      return shape;
   }

   /**
    * Walks the shape on every call and overwrites textBoxElement: the w:txbxContent of a DrawingML
    * wps:txbx, or of the VML shape's v:textbox. Null when the shape holds no text box.
    */
   public Element getTextBox() {
      Element box = null;
      if (this.element != null) {
         if (((PathPattern)this.element).equalsName("w:drawing")) {
            Element shape = this.findDrawingShape();
            box = shape != null ? shape.getChild("wps:txbx", 0) : null;
         } else {
            Element shape = DrawingXmlUtil.resolveVmlShape(this);
            box = shape != null ? shape.getChild("v:textbox", 0) : null;
         }
      }
      // The field is overwritten even with null, so a text box found earlier does not survive a
      // call that finds none.
      this.textBoxElement = box != null ? box.getChild("w:txbxContent", 0) : null;
      return this.textBoxElement;
   }

   /**
    * The DrawingML text body (txBody, in the selected shape's own prefix) of a w:drawing shape;
    * null for VML and for shapes without one.
    */
   public Element getTextContent() {
      Element shape = (this.element != null && ((PathPattern)this.element).equalsName("w:drawing")) ? this.findDrawingShape() : null;
      return shape != null ? shape.getChild(shape.getPrefix(), "txBody", 0) : null;
   }

   /**
    * Re-walks the selection on every call and overwrites styleElement with the shape's wps:style,
    * or null.
    */
   public Element getShapeStyle() {
      Element shape = this.findDrawingShape();
      this.styleElement = shape != null ? shape.findChild(new MutableString("wps:style"), 0) : shape;
      return this.styleElement;
   }

   public Element getShapeProperties() {
      // Clearing first means the check below always passes, so every call re-walks through
      // findDrawingShape, which also resets picElement.
      this.shapeProperties = null;
      if (this.shapeProperties == null) {
         Element shape = this.findDrawingShape();
         if (shape != null) {
            // Pictures use pic:spPr. Other shapes use wps:spPr, and groups, which have no
            // wps:spPr, fall back to wpg:grpSpPr.
            if (((PathPattern)shape).equalsName("pic:pic")) {
               this.shapeProperties = shape.getChild("pic:spPr", 0);
            } else {
               this.shapeProperties = shape.findChild(new MutableString("wps:spPr"), 0);
               if (this.shapeProperties == null) {
                  this.shapeProperties = shape.findChild(new MutableString("wpg:grpSpPr"), 0);
               }
            }
         }
      }

      return this.shapeProperties;
   }

   /**
    * The a:alpha of the outline colour (spPr/a:ln/a:solidFill/colour), whose val is the outline
    * opacity a picture keeps as its scale (PictureShape.getScale, ShapeConverter.readLineStyle);
    * null when the shape has none.
    */
   public Element getScaleElement() {
      Element properties = this.getShapeProperties();
      Element line = properties != null ? properties.getChild("a:ln", 0) : null;
      Element fill = line != null ? line.getChild("a:solidFill", 0) : null;
      // The first child of a:solidFill is taken as the colour whatever its element name.
      Element color = fill != null && fill.getChildCount() > 0 ? fill.getChild(0) : null;
      return color != null ? color.getChild("a:alpha", 0) : null;
   }

   /**
    * Derived from the currently selected shape's properties, then cached, so a later setGroupIndex
    * still returns this a:xfrm.
    */
   public Element getTransformElement() {
      if (this.transformElement != null) {
         return this.transformElement;
      } else {
         Element properties = this.getShapeProperties();
         if (properties != null) {
            this.transformElement = properties.getChild("a:xfrm", 0);
         }

         return this.transformElement;
      }
   }

   /**
    * Prefers a:ext from the selected shape's transform, then wp:extent of an inline or anchored
    * placement. A null result is not cached.
    */
   public Element getExtentElement() {
      if (this.extentElement != null) {
         return this.extentElement;
      } else {
         Element transform = this.getTransformElement();
         if (transform == null) {
            // When the shape has no a:xfrm, the inline placement is used before the anchored one.
            Element inline = this.getInlineElement() != null ? this.getInlineElement() : this.getAnchorElement();
            if (inline == null) {
               return this.extentElement;
            } else {
               this.extentElement = inline.getChild("wp:extent", 0);
               return this.extentElement;
            }
         } else {
            this.extentElement = transform.getChild("a:ext", 0);
            return this.extentElement;
         }
      }
   }

   public boolean isFloating() {
      boolean floating = false;
      // For VML containers and w:object, floating depends on the resolved shape's z-index. For all
      // other elements, it is true exactly when an inline placement exists.
      if (this.element != null && (DrawingXmlUtil.isDrawingContainer(this.element) || ((PathPattern)this.element).equalsName("w:object"))) {
         Element shape;
         if ((shape = DrawingXmlUtil.resolveVmlShape(this)) != null) {
            MutableString style = shape.getAttributeValue("style");
            MutableString zIndex = DrawingXmlUtil.findStyleValue(new MutableString("z-index"), style);
            if (style != null) {
               style.release();
            }

            if (((PathPattern)shape).equalsName("v:group")) {
               // && binds tighter than ||. A v:group floats when it is at groupIndex 0 with no
               // z-index, or when its z-index is 0. Example: a group at groupIndex 2 without
               // z-index is not floating.
               if (this.groupIndex == 0 && zIndex == null || zIndex != null && zIndex.toInt() == 0) {
                  floating = true;
               }
            } else {
               // Non-group VML shapes float only when their style has no z-index at all.
               if (zIndex == null) {
                  floating = true;
               }
            }

            if (zIndex != null) {
               zIndex.release();
            }
         }
      } else {
         floating = this.getInlineElement() != null;
      }

      return floating;
   }
}
