package com.valroro.o2.formula;

/**
 * Static helpers for reading presentation parts: date and time fields,
 * slide layouts, time node lists and animation behaviours.
 */
public class AnimationPresetParser extends ShapeBuilder {

    public static SlideMaster2 readSlideFromStream(com.valroro.text.BytesValue bufferValue,
                                                   com.valroro.datetime.CellValue bpValue,
                                                   SlideOptions bnyValue) {
        SlideMaster2 resultPres = null;
        boolean success = false;
        PresentationDocument styleDoc = null;
        try {
            // The do/while(false) is a block that break can leave; it runs once. A failed load or
            // a null build leaves the result null.
            do {
                styleDoc = new PresentationDocument();
                success = styleDoc.loadFromStream(bufferValue);
                if (!success) {
                    break;
                }
                resultPres = buildSlideFromDocument(styleDoc);
                if (resultPres == null) {
                    break;
                }
                resultPres.master = new SlideTextWriter(bnyValue);
                // styles takes styleDoc.toValue() before styleDoc is released below.
                resultPres.styles = (styleDoc != null) ? (PresentationDocument) (styleDoc.toValue()) : null;
                resultPres.markLoaded(true);
            } while (false);
        } catch (Exception main) {
            // An exception returns whatever was built up to that point, which may be null or a
            // result not yet marked as loaded, and the release below is not reached.
            return resultPres;
        }

        if (styleDoc != null) {
            try {
                styleDoc.release();
            } catch (Exception lv3) {

            }
        }
        return resultPres;
    }

    public static SlideMaster2 readSlideFromSource(com.valroro.datetime.RecordReader bqPtr,
                                                   com.valroro.datetime.CellValue bpValue,
                                                   SlideOptions bnyValue) {
        SlideMaster2 resultPres = null;
        boolean success = false;
        PresentationDocument styleDoc = null;
        try {
            // This follows the same steps as readSlideFromStream, but the package is loaded from a
            // RecordReader.
            do {
                styleDoc = new PresentationDocument();
                success = styleDoc.loadPackage(bqPtr);
                if (!success) {
                    break;
                }
                resultPres = buildSlideFromDocument(styleDoc);
                if (resultPres == null) {
                    break;
                }
                resultPres.master = new SlideTextWriter(bnyValue);
                resultPres.styles = (styleDoc != null) ? (PresentationDocument) (styleDoc.toValue()) : null;
                resultPres.markLoaded(true);
            } while (false);
        } catch (Exception main) {
            // An exception returns whatever was built up to that point, and the release below is
            // not reached.
            return resultPres;
        }

        if (styleDoc != null) {
            try {
                styleDoc.release();
            } catch (Exception lv3) {

            }
        }
        return resultPres;
    }

    public static void bindSequenceTarget(ShapeGroup4 grPtr, Slide blPtr) {
    }

    public static com.valroro.text.MutableString formatDateTimeField(PlaceholderTypes.PlaceholderType typeEval) {
        // All date and time fields are read before pDateTime is released below; a field read after
        // the release would use a released value.
        com.valroro.text.DateTimeValue pDateTime = com.valroro.datetime.ArchiveCodec.getEpochDate();
        int iDate = com.valroro.datetime.ArchiveCodec.countFields(pDateTime, false);
        int iMonth = com.valroro.datetime.ArchiveCodec.measureLength(pDateTime, false);
        int iYear = com.valroro.datetime.ArchiveCodec.toSerialDay(pDateTime, false);
        int iDayOfWeek = com.valroro.datetime.ArchiveCodec.getRecordSize(pDateTime, false);
        int iHour = com.valroro.datetime.ArchiveCodec.countParts(pDateTime, false);
        int iMin = com.valroro.datetime.ArchiveCodec.countDaysSince(pDateTime, false);
        int iSec = com.valroro.datetime.ArchiveCodec.countDaysLong(pDateTime, false);
        if (pDateTime != null) {
            pDateTime.release();
        }

        com.valroro.o2.formula.datetime.TextBuffer pBuilder = new com.valroro.o2.formula.datetime.TextBuffer();
        switch (typeEval) {
            case _pft_datetime:
            case _pft_datetime1:
                writeDate(pBuilder, iMonth, iDate, iYear);
                break;
            case _pft_datetime2:
                appendWeekdayDate(pBuilder, iDayOfWeek, iMonth, iDate, iYear);
                break;
            case _pft_datetime3:
                // day, month name and year
            {
                com.valroro.text.MutableString pDate = com.valroro.datetime.ArchiveCodec.fromRange(iDate, 0);
                com.valroro.text.MutableString pMonth = com.valroro.datetime.ArchiveCodec.monthName(iMonth);
                com.valroro.text.MutableString pYear = com.valroro.datetime.ArchiveCodec.fromRange(iYear, 0);
                pBuilder.appendText(pDate);
                pBuilder.appendChar(' ');
                pBuilder.appendText(pMonth);
                pBuilder.appendString(", ");
                pBuilder.appendText(pYear);
                if (pDate != null) {
                    pDate.release();
                }
                if (pMonth != null) {
                    pMonth.release();
                }
                if (pYear != null) {
                    pYear.release();
                }
                break;
            }

            case _pft_datetime4:
                // d Month yyyy
            {
                appendShortDate(pBuilder, iDate, iMonth, iYear, true);
                break;
            }

            case _pft_datetime5:
                // d-Mon-yy
            {
                appendNumericDate(pBuilder, iDate, iMonth, iYear, true);
                break;
            }

            case _pft_datetime6:
                // Month yy
            {
                appendShortDate(pBuilder, iDate, iMonth, iYear, false);
                break;
            }

            case _pft_datetime7:
                // Mon-yy
            {
                appendNumericDate(pBuilder, iDate, iMonth, iYear, false);
                break;
            }

            case _pft_datetime8:
            case _pft_datetime9:
                // date followed by time
            {
                writeDate(pBuilder, iMonth, iDate, iYear);
                pBuilder.appendChar(' ');
                // datetime9 adds seconds and datetime8 does not; the same odd/even split holds for
                // 10/11 and 12/13.
                appendTime(pBuilder, iHour, iMin, iSec, typeEval == PlaceholderTypes.PlaceholderType._pft_datetime9, true);
                break;
            }
            case _pft_datetime10:
            case _pft_datetime11:
            {
                appendTime(pBuilder, iHour, iMin, iSec, typeEval == PlaceholderTypes.PlaceholderType._pft_datetime11, true);
                break;
            }
            case _pft_datetime12:
            case _pft_datetime13:
            {
                writeTime(pBuilder, iHour, iMin, iSec, typeEval == PlaceholderTypes.PlaceholderType._pft_datetime13, true);
                break;
            }

            default:
                break;
        }

        //convert buffer to text
        com.valroro.text.TextBuilder pOutString = null;
        // An empty buffer gives null, not an empty string. That happens for every type without a
        // case here, such as _pft_slidenum and _pft_empty.
        if (pBuilder.length() > 0) {
            pOutString = com.valroro.datetime.ArchiveCodec.newStringBuilder();
            com.valroro.datetime.ArchiveCodec.writeValue(pOutString, pBuilder.toText(false));
        }
        if (pBuilder != null) {
            pBuilder.release();
        }

        return pOutString;
    }

    public static PlaceholderTypes.PlaceholderType parseDateTimeFieldType(com.valroro.text.MutableString typeStr) {
        PlaceholderTypes.PlaceholderType typeEval = PlaceholderTypes.PlaceholderType._pft_empty;
        // Each test compares the whole string, so "datetime1" does not catch "datetime10", and the
        // order of the tests does not matter. Unmatched text gives _pft_empty.
        if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "slidenum") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_slidenum;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "datetime") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_datetime;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "datetime1") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_datetime1;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "datetime2") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_datetime2;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "datetime3") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_datetime3;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "datetime4") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_datetime4;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "datetime5") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_datetime5;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "datetime6") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_datetime6;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "datetime7") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_datetime7;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "datetime8") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_datetime8;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "datetime9") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_datetime9;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "datetime10") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_datetime10;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "datetime11") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_datetime11;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "datetime12") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_datetime12;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(typeStr, "datetime13") == true) {
            typeEval =  PlaceholderTypes.PlaceholderType._pft_datetime13;
        }
        return typeEval;
    }

    public static void appendNumericDate(com.valroro.o2.formula.datetime.TextBuffer pBuilder, int iDay, int iMonth, int iYear, boolean useDay) {
      com.valroro.text.MutableString pMonth = com.valroro.datetime.ArchiveCodec.monthAbbrev(iMonth);
      // Only the last two digits of the year are kept, so 2024 is written as 24. With useDay the
      // result reads like "7-Mar-24", and without it "Mar-24".
      com.valroro.text.MutableString pYear = com.valroro.datetime.ArchiveCodec.fromRange(iYear % 100, 0);
      if (useDay) {
          com.valroro.text.MutableString pDate = com.valroro.datetime.ArchiveCodec.fromRange(iDay, 0);
          pBuilder.appendText(pDate);
          pBuilder.appendChar('-');
          if (pDate != null) {
              pDate.release();
          }
      }
      pBuilder.appendText(pMonth);
      pBuilder.appendChar('-');
      pBuilder.appendText(pYear);
      if (pMonth != null) {
          pMonth.release();
      }
      if (pYear != null) {
          pYear.release();
      }
    }

    public static void appendTime(com.valroro.o2.formula.datetime.TextBuffer pBuilder, int iHour, int iMin, int iSec, boolean useSec, boolean use24) {
        //h:mm, optionally followed by :ss
        com.valroro.text.MutableString pHour = null;
        // use24 only decides whether the hour is padded to two digits; iHour is written as given
        // in both branches. With padding, 9:05:07 and seconds gives "09:05:07".
        if (use24) {
            pHour = com.valroro.datetime.ArchiveCodec.fromRange(iHour, 2/*pad count*/);
        } else {
            pHour = com.valroro.datetime.ArchiveCodec.fromRange(iHour, 0);
        }
        com.valroro.text.MutableString pMin = com.valroro.datetime.ArchiveCodec.fromRange(iMin, 2/*pad count*/);

        pBuilder.appendText(pHour);
        pBuilder.appendChar(':');
        pBuilder.appendText(pMin);
        if (useSec) {
            com.valroro.text.MutableString pSec = com.valroro.datetime.ArchiveCodec.fromRange(iSec, 2/*pad count*/);
            pBuilder.appendChar(':');
            pBuilder.appendText(pSec);
            if (pSec != null) {
                pSec.release();
            }
        }
        if (pHour != null) {
            pHour.release();
        }
        if (pMin != null) {
            pMin.release();
        }
    }

    /**
     * The arguments come month before date, but the output puts the date first, as in "Tuesday, 5
     * March 2024".
     */
    public static void appendWeekdayDate(com.valroro.o2.formula.datetime.TextBuffer pBuilder, int iDayOfWeek, int iMonth, int iDate, int iYear) {
        com.valroro.text.MutableString pWeekday = com.valroro.datetime.ArchiveCodec.longDayName(iDayOfWeek);
        com.valroro.text.MutableString pMonth = com.valroro.datetime.ArchiveCodec.monthName(iMonth);
        com.valroro.text.MutableString pDate = com.valroro.datetime.ArchiveCodec.fromRange(iDate, 0);
        com.valroro.text.MutableString pYear = com.valroro.datetime.ArchiveCodec.fromRange(iYear, 0);

        pBuilder.appendText(pWeekday);
        pBuilder.appendString(", ");
        pBuilder.appendText(pDate);
        pBuilder.appendChar(' ');
        pBuilder.appendText(pMonth);
        pBuilder.appendChar(' ');
        pBuilder.appendText(pYear);

        if (pWeekday != null) {
            pWeekday.release();
        }
        if (pDate != null) {
            pDate.release();
        }
        if (pMonth != null) {
            pMonth.release();
        }
        if (pYear != null) {
            pYear.release();
        }
    }

    /**
     * With useDay the result reads like "5 March 2024"; without it iDay is ignored and the result
     * reads like "March 24".
     */
    public static void appendShortDate(com.valroro.o2.formula.datetime.TextBuffer pBuilder, int iDay, int iMonth, int iYear, boolean useDay) {
        //with the day the year is written in full, without it only its last two digits
        if (useDay) {
            com.valroro.text.MutableString pDay = com.valroro.datetime.ArchiveCodec.fromRange(iDay, 0);
            pBuilder.appendText(pDay);
            pBuilder.appendChar(' ');
            if (pDay != null) {
                pDay.release();
            }
        }
        com.valroro.text.MutableString pMonth = com.valroro.datetime.ArchiveCodec.monthName(iMonth);
        pBuilder.appendText(pMonth);
        pBuilder.appendChar(' ');
        com.valroro.text.MutableString pYear = com.valroro.datetime.ArchiveCodec.fromRange(useDay ? iYear : iYear % 100, 0);
        pBuilder.appendText(pYear);

        if (pMonth != null) {
            pMonth.release();
        }
        if (pYear != null) {
            pYear.release();
        }

    }

    public static void bindTimingNode(Shape2 tnParent, SlidePart slidePart) {
        // The slide is set on the node before any of the steps below run.
        tnParent.slide = slidePart;

        applyShowMasterShapes(tnParent, slidePart);
        // When the node is a ShapeGroup4, slidePart must be a Slide; otherwise the cast throws a
        // ClassCastException.
        if (tnParent instanceof ShapeGroup4) {
            ShapeGroup4 grPtr = (ShapeGroup4) tnParent;
            Slide blPtr = (Slide) slidePart;
            applyVisibility(grPtr, blPtr);
            applyInheritedBackground(grPtr, blPtr);
        }
        com.valroro.datetime.NamedCellMap pSymbolTable = new com.valroro.datetime.NamedCellMap();
        // The symbol table is filled during conversion and then read by applyAnimations, so this
        // call has to come first.
        convertShapeTree(tnParent, slidePart, pSymbolTable);
        if (tnParent instanceof ShapeGroup4) {
            ShapeGroup4 grPtr = (ShapeGroup4) tnParent;
            Slide blPtr = (Slide) slidePart;
            attachShape(blPtr.xmlDocument.content, grPtr);
            applyAnimations(blPtr, grPtr, pSymbolTable);
            attachChildShape(blPtr, grPtr);
        }

        //cleanup
        if (pSymbolTable != null) {
            pSymbolTable.release();
        }
    }

    public static com.valroro.text.BaseValue buildChildTimeNodes(AnimationBase root, com.valroro.datetime.Element pElement, com.valroro.datetime.NamedCellMap pSymbolTable) {
        // Only the first p:subTnLst child is used. Without one the result is null.
        com.valroro.datetime.Element node = pElement.getChild("p:subTnLst", 0);
        if (node != null) {
            return buildAnimationNode(root, node, pSymbolTable);
        } else {
            return null;
        }
    }

    public static void applyChildTimeNodes(com.valroro.datetime.Element pTnParent, Shape2 tnParent, com.valroro.datetime.NamedCellMap t1AnimDictionary) {
        // Without a p:childTnLst child, nothing is applied.
        com.valroro.datetime.Element node = pTnParent.getChild("p:childTnLst", 0);
        if (node != null) {
            applyTiming(node, tnParent, t1AnimDictionary);
        }
    }

    public static void applyTimeNodeList(com.valroro.datetime.Element pTnParent, Shape2 tnParent, com.valroro.datetime.NamedCellMap t1AnimDictionary) {
        // Without a p:tnLst child, nothing is applied.
        com.valroro.datetime.Element node = pTnParent.getChild("p:tnLst", 0);
        if (node != null) {
            applyTiming(node, tnParent, t1AnimDictionary);
        }
    }

    public static ScaleEffect readScaleBehavior(com.valroro.datetime.Element pBehavior, TimeNode parentNode) {
        double toY = 0.0;
        boolean zoomContents = false;
        // A missing by, from or to element leaves both of its values at 0.0, not 1.0.
        com.valroro.datetime.Element pBy = pBehavior.getChild("p:by", 0);
        double byX;
        double byY;
        if (pBy != null) {
            com.valroro.text.MutableString pX = pBy.getAttribute("x").getValue(false);
            byX = ValueParser.parseDouble(pX);
            if (pX != null) {
                pX.release();
            }
            com.valroro.text.MutableString pY = pBy.getAttribute("y").getValue(false);
            byY = ValueParser.parseDouble(pY);
            if (pY != null) {
                pY.release();
            }
        } else {
            byY = 0.0;
            byX = 0.0;
        }
        com.valroro.datetime.Element pFrom = pBehavior.getChild("p:from", 0);
        double fromX;
        double fromY;
        if (pFrom != null) {
            com.valroro.text.MutableString pX = pFrom.getAttribute("x").getValue(false);
            fromX = ValueParser.parseDouble(pX);
            if (pX != null) {
                pX.release();
            }
            com.valroro.text.MutableString pY = pFrom.getAttribute("y").getValue(false);
            fromY = ValueParser.parseDouble(pY);
            if (pY != null) {
                pY.release();
            }
        } else {
            fromY = 0.0;
            fromX = 0.0;
        }
        com.valroro.datetime.Element pTo = pBehavior.getChild("p:to", 0);
        double toX;
        if (pTo != null) {
            com.valroro.text.MutableString pX = pTo.getAttribute("x").getValue(false);
            toX = ValueParser.parseDouble(pX);
            if (pX != null) {
                pX.release();
            }
            com.valroro.text.MutableString pY = pTo.getAttribute("y").getValue(false);
            toY = ValueParser.parseDouble(pY);
            if (pY != null) {
                pY.release();
            }
        } else {
            toX = 0.0;
        }
        // zoomContents stays false unless the attribute is present.
        com.valroro.o2.formula.datetime.XmlAttribute pZoomContents = pBehavior.getAttribute("zoomContents");
        if (pZoomContents != null) {
            com.valroro.text.MutableString pValue = pZoomContents.getValue(false);
            zoomContents = ValueParser.parseBoolean(pValue);
            if (pValue != null) {
                pValue.release();
            }
        }
        ScaleEffect pEffect = new ScaleEffect(parentNode);
        pEffect.setByX(byX);
        pEffect.setByY(byY);
        pEffect.setFromX(fromX);
        pEffect.setFromY(fromY);
        pEffect.setToX(toX);
        pEffect.setToY(toY);
        pEffect.setZoomContents(zoomContents);
        return pEffect;
    }

    public static FilterEffect readFilterEffect(com.valroro.datetime.Element pBehavior, TimeNode parentNode) {
        double opacity = 0.0;
        com.valroro.o2.formula.datetime.XmlAttribute pFilterAttribute = pBehavior.getAttribute("filter");
        if (pFilterAttribute != null) {
            com.valroro.text.MutableString pFilter = pFilterAttribute.getValue(false);
            if (com.valroro.datetime.ArchiveCodec.equalsText(pFilter, "image")) {
                com.valroro.o2.formula.datetime.XmlAttribute pPropertyListAttribute = pBehavior.getAttribute("prLst");
                if (pPropertyListAttribute != null) {
                    com.valroro.text.MutableString pPropertyList = pPropertyListAttribute.getValue(false);
                    //the value is read from after the "opacity:" prefix and the character that follows it
                    if (com.valroro.datetime.ArchiveCodec.equalsText(pPropertyList.left(8), "opacity:")) {
                        // For "opacity: 0.5", index 9 skips the prefix and the space, leaving
                        // "0.5". The opacity stays 0.0 unless the filter is exactly "image" and
                        // prLst starts with "opacity:".
                        opacity = pPropertyList.substringFrom(9).toDouble();
                    }
                    if (pPropertyList != null) {
                        pPropertyList.release();
                    }
                }
            }
            if (pFilter != null) {
                pFilter.release();
            }
        }
        FilterEffect pEffect = new FilterEffect(parentNode);
        pEffect.setOpacity(opacity);
        return pEffect;
    }

    public static void readSlideShape(SlidePart slidePart, DrawingObject drawingObject, com.valroro.datetime.Element pElement, ShapeStyle shapeStyle, ParseContext context) {
        //what the shared reader does not handle is read as a presentation shape
        if (!ShapeBuilder.readShape(drawingObject, pElement, context)) {
            readPresentationShape(slidePart, drawingObject, pElement, shapeStyle, context);
        }
    }

    public static void addSlideLayouts(SlideContainer container) {
        com.valroro.text.MutableString slideLayoutUri = new com.valroro.text.MutableString("slideLayouts/");
        SlideLayout clPtr = (SlideLayout) container.part;

        //find slide layout list
        com.valroro.datetime.Element pSlideLayoutIdList = clPtr.xmlDocument.getRoot().findChild(new com.valroro.text.MutableString("p:sldLayoutIdLst"), 0);
        com.valroro.text.NodeList pLayoutEntries = null;
        if (pSlideLayoutIdList != null) {
            pLayoutEntries = pSlideLayoutIdList.getAttributes();
        }

        com.valroro.datetime.Element pSlideLayoutId = null;
        int iLayoutCount = com.valroro.datetime.ArchiveCodec.countItems((com.valroro.text.ArrayValue)clPtr.relsPart.elements);
        LayoutRelation pLayoutRel;
        for ( int iSlide = 0; iSlide < iLayoutCount; iSlide++ ) {
            pLayoutRel = (LayoutRelation)com.valroro.datetime.ArchiveCodec.itemAt2(clPtr.relsPart.elements, iSlide);
            // Only relations whose target contains "slideLayouts/" are handled; any other relation
            // of the part is skipped.
            if (-1 != com.valroro.datetime.ArchiveCodec.lastIndexOfString(pLayoutRel.target, slideLayoutUri)) {
                //look up relation id in layout list
                com.valroro.text.MutableString pRId = pLayoutRel.relationshipId;
                pSlideLayoutId = null;
                int iLayoutId = 0;
                int iLayoutIdCount = com.valroro.datetime.ArchiveCodec.countItems((com.valroro.text.ArrayValue)pLayoutEntries);
                // pSlideLayoutId is cleared at the end of each pass and kept only on a break, so
                // after the loop it is either the entry whose r:id matches the relation id or
                // null.
                for ( iLayoutId = 0; iLayoutId < iLayoutIdCount; iLayoutId++ ) {
                    pSlideLayoutId = (com.valroro.datetime.Element)com.valroro.datetime.ArchiveCodec.itemAt2(pLayoutEntries, iLayoutId);
                    com.valroro.text.MutableString pAttId = pSlideLayoutId.findAttribute("r:id");

                    if (com.valroro.datetime.ArchiveCodec.isEqualValue(pRId, pAttId)) {
                        if (pAttId != null) {
                            pAttId.release();
                        }
                        break;
                    }
                    if (pAttId != null) {
                        pAttId.release();
                    }

                    pSlideLayoutId = null;
                }

                //resolve relative path to resolved path
                com.valroro.text.MutableString pThemePath = pLayoutRel.target;
                com.valroro.text.TextBuilder pMergeString = null;
                pMergeString = com.valroro.datetime.ArchiveCodec.makeKeyOrNull(pThemePath, false);
                // Every "../" becomes "/ppt/", so "../slideLayouts/slideLayout1.xml" is looked up
                // as "/ppt/slideLayouts/slideLayout1.xml".
                com.valroro.datetime.ArchiveCodec.applyValues(pMergeString, new com.valroro.text.MutableString("../"), new com.valroro.text.MutableString("/ppt/"), true/*all occurrences*/);

                com.valroro.datetime.XmlDeclaration pXmlThemeFormatDecl = clPtr.owner.opc.getPartByName(
                        pMergeString);

                SlideMaster pFormatPart = new SlideMaster(clPtr.owner);
                pFormatPart.partName = pMergeString;
                pFormatPart.xmlDocument = pXmlThemeFormatDecl;
                pFormatPart.loadFromXml(pSlideLayoutId);
                clPtr.addSlide(pFormatPart);
                //create the layout slide for the part
                LayoutAwareRecord pLayoutSlide = new LayoutAwareRecord(container.document);
                // enableUndo returns the previous setting, which is put back once the layout slide
                // is configured, so the caller's undo state outlasts this setup.
                boolean bEnableUndo = pLayoutSlide.enableUndo(true);
                com.valroro.text.MutableString pLayoutName = getLayoutName(pFormatPart.xmlDocument);
                pLayoutSlide.setName(pLayoutName);
                // The layout name must still be alive here, so it is released only after the type
                // has been resolved from it.
                PlaceholderTypes.SlideLayoutType nLayoutType = resolveLayoutType(pFormatPart, pLayoutName);
                if (pLayoutName != null) {
                    pLayoutName.release();
                }
                pLayoutSlide.setLayoutMode(nLayoutType);
                pFormatPart.layout = (clPtr);
                pLayoutSlide.parent = (container);
                configureLayoutSlide(pLayoutSlide, pFormatPart);
                pLayoutSlide.enableUndo(bEnableUndo);
                container.addLayoutShape(pLayoutSlide);
                if (pLayoutSlide != null) {
                    pLayoutSlide.release();
                }
                // The part is released only after addSlide, the layout wiring and
                // configureLayoutSlide have all used it.
                if (pFormatPart != null) {
                    pFormatPart.release();
                }
            }
        }
    }

    public static com.valroro.datetime.Constants.LanguageCode parseLanguageCode(com.valroro.text.MutableString languageName) {
        com.valroro.datetime.Constants.LanguageCode typeEval = com.valroro.datetime.Constants.LanguageCode._lc_invalid;
         // The match is exact and covers only these two tags; anything else gives _lc_invalid.
         if (com.valroro.datetime.ArchiveCodec.equalsText(languageName, "en-US")) {
             typeEval = com.valroro.datetime.Constants.LanguageCode._lc_us;
        } else if (com.valroro.datetime.ArchiveCodec.equalsText(languageName, "en-GB")) {
             typeEval = com.valroro.datetime.Constants.LanguageCode._lc_uk;
        }
       return typeEval;
    }

    public static SlideMaster2 readSlideFromRelation(com.valroro.datetime.RecordReader bqPtr,
                                                     com.valroro.datetime.CellValue bpValue,
                                                     SlideOptions bnyValue) {
        SlideMaster2 resultPres = null;
        com.valroro.datetime.SurfaceCache ndPtr = null;
        com.valroro.text.BytesValue bufferValue = null;
        try {
            do {
                // Null options and an empty file path both set error code 32768. bpValue must
                // therefore be non-null on these paths.
                if (bnyValue != null) {
                    if (com.valroro.datetime.ArchiveCodec.isZeroLength(bnyValue.getFilePath())) {
                        bpValue.setErrorCode(32768);
                        break;
                    }

                    com.valroro.text.MutableString filePath = bnyValue.getFilePath();
                    ndPtr = com.valroro.datetime.CompoundDocumentCodec.readDocument(bqPtr, bpValue);
                    // A null document ends the method without setting an error code here.
                    if (ndPtr == null) {
                        break;
                    }
                    // The file path is checked against the document before decryption is
                    // attempted; a false result sets error code 32770.
                    boolean isVerified = ShapeBuilder.applyImageFill(
                            ndPtr, filePath);
                    if (!isVerified) {
                        bpValue.setErrorCode(32770);
                        break;
                    }
                    bufferValue = OfficeCrypt.decryptPackage(
                            ndPtr, filePath);
                    if (bufferValue == null) {
                        break;
                    }

                    //load the decrypted package
                    resultPres = readSlideFromStream(bufferValue, bpValue, bnyValue);
                    if (resultPres == null) {
                        break;
                    }
                    // The cache takes ndPtr.toValue() before ndPtr is released at the end of this
                    // method.
                    resultPres.styles.cache = (ndPtr != null) ? (com.valroro.datetime.SurfaceCache)(ndPtr.toValue()) : null;
                } else {
                    bpValue.setErrorCode(32768);
                    break;
                }

            } while (false);
        } catch (Exception main) {
            // An exception returns the result so far, and neither buffer nor document is released.
            return resultPres;
        }

        if (bufferValue != null) {
            try {
                bufferValue.release();
            } catch (Exception lv3) {
                // If releasing the buffer throws, the method returns at once and ndPtr is not
                // released.
                return resultPres;
            }
        }

        if (ndPtr != null) {
            try {
                ndPtr.release();
            } catch (Exception lv3) {

            }
        }
        return resultPres;
    }
}
