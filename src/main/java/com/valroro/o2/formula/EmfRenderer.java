package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.datetime.CellMap;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.StringEncoding;

public class EmfRenderer extends BaseValue {

    public static float applyPenStyle(Geometry.Graphics graphics, int penStyle, int penWidth, RecordTypes2.RgbColor color) {
        float actualWidth;
        // geometric pens carry their own width, cosmetic pens are one unit wide
        if ((0x10000 & penStyle) != 0) {
            actualWidth = penWidth;
        } else {
            actualWidth = 1.0F;
        }
        graphics.setOpacity(actualWidth);
        if (penStyle == 5) {
            if (color == null) {
                graphics.setAlpha(-256);
            } else {
                graphics.setStrokeRgba(color.red, color.green, color.blue, (byte) 0);
            }
        } else if (color != null) {
            graphics.setStrokeRgba(color.red, color.green, color.blue, (byte) -1);
        }
        return actualWidth;
    }

    public static int toArgb(RecordTypes2.RgbQuad byteQuad) {
        return 0xff000000 | byteQuad.red << 16 & 0xff0000 | byteQuad.green << 8 & 0xff00 | byteQuad.blue & 0xff;
    }

    public static MutableString mapFontName(MutableString fontName) {
        MutableString name = new MutableString("ArialMT");
        if (ArchiveCodec.matches(fontName, "arial bold")) {
            name = new MutableString("ArialMT-Bold");
        }
        return name;
    }

    public static DibParams createDibParams(EmfRecords.RecordWithBounds rec) {
        DibParams bitParams = new DibParams();
        bitParams.length = rec.bitmapWidth * rec.bitmapHeight * 4;
        bitParams.bitsPerComponent = 8;
        bitParams.bitsPerPixel = bitParams.bitsPerComponent * 4;
        bitParams.bytesPerRow = 4 * rec.bitmapWidth;
        bitParams.bitmapInfo = 8194;
        return bitParams;
    }

    /** The raw 16-bit (5-5-5) pixels of a record whose bits are used as they are. */
    public static DibParams createDib16Params(EmfRecords.RecordWithBounds rec) {
        DibParams bitParams = new DibParams();
        bitParams.length = rec.bitmapWidth * rec.bitmapHeight * 2;
        bitParams.bitsPerComponent = 5;
        bitParams.bitsPerPixel = 16;
        bitParams.bytesPerRow = rec.bitmapHeight != 0 ? rec.bitsSize / rec.bitmapHeight : 0;
        bitParams.bitmapInfo = 4102;
        return bitParams;
    }

    public static RecordTypes2.BitmapInfoHeader readBitmapInfoHeader(byte[] bytes, int offset) {
        RecordTypes2.BitmapInfoHeader info = new RecordTypes2.BitmapInfoHeader();
        if (bytes != null && bytes.length >= 40) {
            info.headerSize = (bytes[0] & 0xff) + ((bytes[1] & 0xff) << 8) + ((bytes[2] & 0xff) << 16) + ((bytes[3] & 0xff) << 24);
            info.width = (bytes[4] & 0xff) + ((bytes[5] & 0xff) << 8) + ((bytes[6] & 0xff) << 16) + ((bytes[7] & 0xff) << 24);
            info.height = (bytes[8] & 0xff) + ((bytes[9] & 0xff) << 8) + ((bytes[10] & 0xff) << 16) + ((bytes[11] & 0xff) << 24);
            info.planes = (char) ((bytes[12] & 0xff) + ((bytes[13] & 0xff) << 8));
            info.bitCount = (char) ((bytes[14] & 0xff) + ((bytes[15] & 0xff) << 8));
            info.compression = (bytes[16] & 0xff) + ((bytes[17] & 0xff) << 8) + ((bytes[18] & 0xff) << 16) + ((bytes[19] & 0xff) << 24);
            info.imageSize = (bytes[20] & 0xff) + ((bytes[21] & 0xff) << 8) + ((bytes[22] & 0xff) << 16) + ((bytes[23] & 0xff) << 24);
            info.xPelsPerMeter = (bytes[24] & 0xff) + ((bytes[25] & 0xff) << 8) + ((bytes[26] & 0xff) << 16) + ((bytes[27] & 0xff) << 24);
            info.yPelsPerMeter = (bytes[28] & 0xff) + ((bytes[29] & 0xff) << 8) + ((bytes[30] & 0xff) << 16) + ((bytes[31] & 0xff) << 24);
            info.colorsUsed = (bytes[32] & 0xff) + ((bytes[33] & 0xff) << 8) + ((bytes[34] & 0xff) << 16) + ((bytes[35] & 0xff) << 24);
            info.colorsImportant = (bytes[36] & 0xff) + ((bytes[37] & 0xff) << 8) + ((bytes[38] & 0xff) << 16) + ((bytes[39] & 0xff) << 24);
        } else {
            info.headerSize = 0;
            info.width = 0;
            info.height = 0;
            info.planes = '\0';
            info.bitCount = '\0';
            info.compression = 0;
            info.imageSize = 0;
            info.xPelsPerMeter = 0;
            info.yPelsPerMeter = 0;
            info.colorsUsed = 0;
            info.colorsImportant = 0;
        }
        return info;
    }

    public static RecordTypes2.RgbColor makeColor(byte red, byte green, byte blue) {
        RecordTypes2.RgbColor color = new RecordTypes2.RgbColor();
        color.red = red;
        color.green = green;
        color.blue = blue;
        return color;
    }

    public static void popStates(int count, NodeList state) {
        do {
            ArchiveCodec.pop(state, true);
        } while (++count < 0);
    }

    public static void pushState(NodeList state) {
        if (ArchiveCodec.count((ArrayValue) state) == 0) {
            ArchiveCodec.push(state, new FlagHolder(false), false);
        } else {
            ArchiveCodec.push(state, ArchiveCodec.get(state, 0), true);
        }
    }

    /**
     * Calls Graphics by the names its renderer implements them under, as MetafileRenderer does:
     * restore() saves and clear() restores the state, moveTo/lineTo translate/scale the canvas,
     * setTransform concatenates, getPath makes a path, setOpacity sets the line width, setLineWidth
     * rotates, setStrokeRgba(int)/setAlpha set the fill/stroke RGBA, drawImage draws text.
     */
    public static void render(Metafile metafile, Geometry.Graphics graphics, Geometry.Point2 viewport) {
        if (metafile.header != null) {
            NodeList savedState = ArchiveCodec.newList();
            RecordTypes2.RectL bounds = metafile.header.info.bounds;
            int width = bounds.right - bounds.left;
            int height = bounds.bottom - bounds.top;
            int flags = metafile.header.info.flags;
            int recordCount = 1;
            graphics.lineTo(viewport.getX() / width, viewport.getY() / height);
            if (metafile.header instanceof EmfRecords.SmallBitmapInfoRecord || !(metafile.header instanceof EmfRecords.SmallBitmapRecord)) {
            }
            Geometry.Point2 viewExtent = new Geometry.Point2(0.0F, 0.0F);
            int textAlign = 0;
            boolean useScale = false;
            Geometry.Transform defaultTransform = graphics.getTransform();
            byte[] bitsBuf = null;
            int bitsLen = 0;
            int bitsWidth = 0;
            CellHolder pathHolder = new CellHolder();
            CellHolder bitmapHolder = new CellHolder();
            BoolHolder clipFlag = new BoolHolder(false);
            clipFlag.set(false);
            new Geometry.Rect2(0.0F, 0.0F, 0.0F, 0.0F);
            LineStyles.PatternDrawMode patternMode = LineStyles.PatternDrawMode._o2canvas_pdm_eo_fill_stroke;
            Geometry.Color2 strokeColor = null;
            int pathDepth = 0;
            int arcDir = 1;
            CellMap objectTable = new CellMap();
            EmfRecords.LogFontRecordBase curFont = null;
            EmfRecords.LogFontRecordBase altFont = null;
            EmfRecords.RegionDataRecord penState = new EmfRecords.RegionDataRecord();
            float woX = 0.0F;
            float woY = 0.0F;
            float weX = 1.0F;
            float weY = 1.0F;
            float vpX = 0.0F;
            float vpY = 0.0F;
            int restoreA = 0;
            int restoreB = 0;
            boolean worldSet = false;
            byte[] fillBytes = null;
            Geometry.Point2 currentPos = new Geometry.Point2(0.0F, 0.0F);
            int icmMode = 0;
            RecordTypes2.RgbColor defaultColor = makeColor((byte) -1, (byte) -1, (byte) -1);
            setBrush(penState, 0, defaultColor, 0);
            if (defaultColor != null) {
                defaultColor.release();
            }
            graphics.setStrokeRgba(-256);
            graphics.moveTo(-bounds.left, -bounds.top);
            Geometry.Transform baseTransform = graphics.getTransform();
            int length = ArchiveCodec.count((ArrayValue) metafile.records);
            for (int index = 0; index < length; index++) {
                EmfRecords.Record rec = (EmfRecords.Record) ArchiveCodec.get(metafile.records, index);
                recordCount++;
                switch (RecordTypes.RecordType.fromValue(rec.type)) {
                    case _emr_polybezier:
                        drawPolyBezier(graphics, (EmfRecords.PolyRecord) rec, patternMode, false, false, pathDepth, pathHolder);
                        break;
                    case _emr_polygon:
                        drawPoly(graphics, (EmfRecords.PolyRecord) rec, patternMode, true, pathDepth, pathHolder);
                        break;
                    case _emr_polyline:
                        drawPoly(graphics, (EmfRecords.PolyRecord) rec, patternMode, false, pathDepth, pathHolder);
                        break;
                    case _emr_polybezierto:
                        drawPolyBezier(graphics, (EmfRecords.PolyRecord) rec, patternMode, true, false, pathDepth, pathHolder);
                        break;
                    case _emr_polylineto: {
                        EmfRecords.PolylineToRecord lineToRec = (EmfRecords.PolylineToRecord) rec;
                        if (pathHolder.isEmpty()) {
                            Geometry.Path2 linePath = graphics.getPath();
                            pathHolder.setCell(linePath == null ? null : linePath.copy());
                            ((Geometry.Path2) pathHolder.getCell()).moveTo(currentPos.getX(), currentPos.getY());
                        }
                        int pointCount = ArchiveCodec.count((ArrayValue) lineToRec.points);
                        for (int count = 0; count < pointCount; count++) {
                            RecordTypes2.PointL point = (RecordTypes2.PointL) ArchiveCodec.get(lineToRec.points, count);
                            float px = point.x;
                            float py = point.y;
                            ((Geometry.Path2) pathHolder.getCell()).lineTo(px, py);
                        }
                        finishPath(graphics, patternMode, false, pathDepth, pathHolder);
                        break;
                    }
                    case _emr_polypolyline:
                        drawPolyPoly(graphics, (EmfRecords.PolyPolyRecord) rec, patternMode, false, false, pathDepth, pathHolder);
                        break;
                    case _emr_polypolygon:
                        drawPolyPoly(graphics, (EmfRecords.PolyPolyRecord) rec, patternMode, true, false, pathDepth, pathHolder);
                        break;
                    case _emr_setwindowextex: {
                        EmfRecords.SetWindowExtRecord windowExt = (EmfRecords.SetWindowExtRecord) rec;
                        float extX = windowExt.extent.x;
                        float extY = windowExt.extent.y;
                        graphics.setTransform(graphics.getTransform().invert());
                        graphics.setTransform(defaultTransform);
                        float scaleX = width / extX;
                        float scaleY = height / extY;
                        graphics.moveTo(-scaleX * woX, -scaleY * woY);
                        graphics.lineTo(scaleX, scaleY);
                        markTransformChanged(savedState);
                        weX = extX;
                        weY = extY;
                        break;
                    }
                    case _emr_setwindoworgex: {
                        EmfRecords.SetWindowOrgRecord windowOrg = (EmfRecords.SetWindowOrgRecord) rec;
                        woX = windowOrg.origin.x;
                        woY = windowOrg.origin.y;
                        break;
                    }
                    case _emr_setviewportextex: {
                        EmfRecords.SetViewportExtRecord viewportExt = (EmfRecords.SetViewportExtRecord) rec;
                        float vpExtX = viewportExt.extent.x;
                        float vpExtY = viewportExt.extent.y;
                        Geometry.Point2 extentPoint = new Geometry.Point2(vpExtX, vpExtY);
                        graphics.setTransform(graphics.getTransform().invert());
                        graphics.setTransform(defaultTransform);
                        graphics.moveTo(vpX - bounds.left, vpY - bounds.top);
                        graphics.lineTo(vpExtX / weX, vpExtY / weY);
                        graphics.moveTo(-woX, -woY);
                        markTransformChanged(savedState);
                        viewExtent = extentPoint;
                        useScale = true;
                        break;
                    }
                    case _emr_setviewportorgex: {
                        EmfRecords.SetViewportOrgRecord viewportOrg = (EmfRecords.SetViewportOrgRecord) rec;
                        float orgX = viewportOrg.origin.x;
                        float orgY = viewportOrg.origin.y;
                        if (restoreA == 1) {
                            restoreB = 1;
                        }
                        vpX = orgX;
                        vpY = orgY;
                        break;
                    }
                    case _emr_setbrushorgex:
                        break;
                    case _emr_eof:
                        break;
                    case _emr_setpixelv:
                        break;
                    case _emr_setmapperflags:
                        break;
                    case _emr_setmapmode:
                        break;
                    case _emr_setbkmode:
                        break;
                    case _emr_setpolyfillmode: {
                        if (((EmfRecords.SetPolyFillModeRecord) rec).mode == RecordTypes.PolyFillMode._alternate) {
                            patternMode = LineStyles.PatternDrawMode._o2canvas_pdm_eo_fill_stroke;
                        } else {
                            patternMode = LineStyles.PatternDrawMode._o2canvas_pdm_fill_stroke;
                        }
                        break;
                    }
                    case _emr_setrop2:
                        break;
                    case _emr_setstretchbltmode:
                        break;
                    case _emr_settextalign:
                        textAlign = ((EmfRecords.SetTextAlignRecord) rec).align;
                        break;
                    case _emr_setcoloradjustment:
                        break;
                    case _emr_settextcolor: {
                        EmfRecords.SetTextColorRecord textColorRec = (EmfRecords.SetTextColorRecord) rec;
                        strokeColor = graphics.createColor(textColorRec.color.red, textColorRec.color.green, textColorRec.color.blue, (byte) -1);
                        break;
                    }
                    case _emr_setbkcolor:
                        break;
                    case _emr_offsetcliprgn:
                        break;
                    case _emr_movetoex: {
                        EmfRecords.MoveToRecord moveTo = (EmfRecords.MoveToRecord) rec;
                        currentPos.setX(moveTo.point.x);
                        currentPos.setY(moveTo.point.y);
                        if (pathDepth != 0) {
                            ((Geometry.Path2) pathHolder.getCell()).moveTo(currentPos.getX(), currentPos.getY());
                        }
                        break;
                    }
                    case _emr_setmetargn:
                        break;
                    case _emr_excludecliprect:
                        break;
                    case _emr_intersectcliprect:
                        break;
                    case _emr_scaleviewportextex:
                        break;
                    case _emr_scalewindowextex:
                        break;
                    case _emr_savedc: {
                        int savedRestore = restoreB == 0 ? 1 : restoreA;
                        graphics.restore();
                        pushState(savedState);
                        restoreA = savedRestore;
                        break;
                    }
                    case _emr_restoredc: {
                        EmfRecords.RestoreDcRecord restoreRec = (EmfRecords.RestoreDcRecord) rec;
                        Geometry.Transform savedTransform = graphics.getTransform();
                        int count = restoreRec.savedDc;
                        do {
                            graphics.clear();
                        } while (++count < 0);
                        popStates(restoreRec.savedDc, savedState);
                        if (restoreA == 1 && restoreB == 1) {
                            graphics.setTransform(graphics.getTransform().invert());
                            graphics.setTransform(savedTransform);
                            restoreA = 0;
                        }
                        break;
                    }
                    case _emr_setworldtransform: {
                        EmfRecords.SetWorldTransformRecord worldRec = (EmfRecords.SetWorldTransformRecord) rec;
                        graphics.setTransform(graphics.getTransform().invert());
                        graphics.setTransform(baseTransform);
                        graphics.setTransform(graphics.createTransform(worldRec.xform.m11, worldRec.xform.m12, worldRec.xform.m21, worldRec.xform.m22, worldRec.xform.dx, worldRec.xform.dy));
                        worldSet = true;
                        break;
                    }
                    case _emr_modifyworldtransform: {
                        EmfRecords.ModifyWorldTransformRecord modifyRec = (EmfRecords.ModifyWorldTransformRecord) rec;
                        graphics.setTransform(graphics.getTransform().invert());
                        graphics.setTransform(baseTransform);
                        graphics.setTransform(graphics.createTransform(modifyRec.xform.m11, modifyRec.xform.m12, modifyRec.xform.m21, modifyRec.xform.m22, modifyRec.xform.dx, modifyRec.xform.dy));
                        break;
                    }
                    case _emr_selectobject: {
                        EmfRecords.SelectObjectRecord selectRec = (EmfRecords.SelectObjectRecord) rec;
                        // handles with the high bit set refer to stock objects
                        if ((selectRec.handle & 0x80000000) != 0) {
                            RecordTypes2.RgbColor stockColor;
                            EmfRecords.LogFontRecordBase stockFontA;
                            EmfRecords.LogFontRecordBase stockFontB;
                            switch (selectRec.handle) {
                                case -2147483648:
                                case -2147483642:
                                    stockColor = makeColor((byte) -1, (byte) -1, (byte) -1);
                                    stockFontA = curFont;
                                    stockFontB = altFont;
                                    break;
                                case -2147483647:
                                    stockColor = makeColor((byte) -64, (byte) -64, (byte) -64);
                                    stockFontA = curFont;
                                    stockFontB = altFont;
                                    break;
                                case -2147483646:
                                    stockColor = makeColor((byte) -128, (byte) -128, (byte) -128);
                                    stockFontA = curFont;
                                    stockFontB = altFont;
                                    break;
                                case -2147483645:
                                    stockColor = makeColor((byte) 64, (byte) 64, (byte) 64);
                                    stockFontA = curFont;
                                    stockFontB = altFont;
                                    break;
                                case -2147483644:
                                case -2147483641:
                                    stockColor = makeColor((byte) 0, (byte) 0, (byte) 0);
                                    stockFontA = curFont;
                                    stockFontB = altFont;
                                    break;
                                case -2147483638:
                                case -2147483637:
                                case -2147483636:
                                case -2147483635:
                                case -2147483634:
                                case -2147483632:
                                case -2147483631:
                                    if (altFont == null) {
                                        altFont = new EmfRecords.LogFontRecordBase();
                                    }
                                    stockColor = null;
                                    stockFontA = altFont;
                                    stockFontB = altFont;
                                    break;
                                default:
                                    stockColor = null;
                                    stockFontA = curFont;
                                    stockFontB = altFont;
                                    break;
                            }
                            switch (selectRec.handle) {
                                case -2147483648:
                                case -2147483647:
                                case -2147483646:
                                case -2147483645:
                                case -2147483644:
                                    setBrush(penState, 0, stockColor, 0);
                                    applyBrush(graphics, penState);
                                    break;
                                case -2147483643:
                                    setBrush(penState, 1, stockColor, 0);
                                    applyBrush(graphics, penState);
                                    break;
                                case -2147483642:
                                case -2147483641:
                                    applyPenStyle(graphics, 0, 1, stockColor);
                                    break;
                                case -2147483640:
                                    applyPenStyle(graphics, 5, 1, stockColor);
                                    break;
                                case -2147483638:
                                    stockFontB.charSet = -1;
                                    stockFontB.pitchAndFamily = 1;
                                    break;
                                case -2147483637:
                                case -2147483634:
                                case -2147483632:
                                case -2147483631:
                                    stockFontB.charSet = 0;
                                    stockFontB.pitchAndFamily = 1;
                                    break;
                                case -2147483636:
                                case -2147483635:
                                    stockFontB.charSet = 0;
                                    stockFontB.pitchAndFamily = 2;
                                    break;
                                default:
                                    break;
                            }
                            if (stockColor != null) {
                                stockColor.release();
                            }
                            altFont = stockFontB;
                            curFont = stockFontA;
                        } else {
                            BaseValue selected = objectTable.getCell(selectRec.handle);
                            if (selected instanceof EmfRecords.CreatePenRecord) {
                                selectPen(graphics, (EmfRecords.CreatePenRecord) selected);
                            } else if (selected instanceof EmfRecords.CreateBrushRecord) {
                                EmfRecords.CreateBrushRecord brushRec = (EmfRecords.CreateBrushRecord) selected;
                                selectBrush(graphics, brushRec);
                                setBrush(penState, brushRec.logBrush.style, brushRec.logBrush.color, brushRec.logBrush.hatch);
                            } else if (selected instanceof EmfRecords.ExtCreatePenRecord) {
                                selectExtPen(graphics, (EmfRecords.ExtCreatePenRecord) selected);
                            } else if (selected instanceof EmfRecords.ExtCreateFontRecord) {
                                curFont = ((EmfRecords.ExtCreateFontRecord) selected).logFont;
                            } else if (selected instanceof EmfRecords.CreateDibPatternBrushRecord) {
                                EmfRecords.CreateDibPatternBrushRecord pattern = (EmfRecords.CreateDibPatternBrushRecord) selected;
                                RecordTypes2.BitmapInfoHeader patternInfo = readBitmapInfoHeader(pattern.data, pattern.bitsOffset);
                                byte[] patternBits = convertToArgb(patternInfo, pattern.bitsOffset, pattern.bitsSize, patternInfo.width, patternInfo.height, pattern.data);
                                DibParams patternParams = new DibParams();
                                patternParams.length = patternInfo.width * patternInfo.height * 4;
                                patternParams.bitsPerComponent = 8;
                                patternParams.bitsPerPixel = patternParams.bitsPerComponent * 4;
                                patternParams.bytesPerRow = 4 * patternInfo.width;
                                patternParams.bitmapInfo = 8194;
                                graphics.drawBitmap(graphics.createBitmap(patternInfo.width, patternInfo.height, patternParams.bitsPerComponent, patternParams.bitsPerPixel, patternParams.bytesPerRow, patternParams.bitmapInfo, patternBits, 0, patternParams.length));
                                if (patternParams != null) {
                                    patternParams.release();
                                }
                                if (patternInfo != null) {
                                    patternInfo.release();
                                }
                                fillBytes = patternBits;
                            }
                        }
                        break;
                    }
                    case _emr_createpen: {
                        EmfRecords.CreatePenRecord penRec = (EmfRecords.CreatePenRecord) rec;
                        objectTable.putCell(penRec.handle, penRec);
                        break;
                    }
                    case _emr_createbrushindirect: {
                        EmfRecords.CreateBrushRecord brushRec = (EmfRecords.CreateBrushRecord) rec;
                        setBrush(penState, brushRec.logBrush.style, brushRec.logBrush.color, brushRec.logBrush.hatch);
                        objectTable.putCell(brushRec.handle, brushRec);
                        break;
                    }
                    case _emr_deleteobject:
                        objectTable.removeCell(((EmfRecords.DeleteObjectRecord) rec).handle);
                        break;
                    case _emr_anglearc: {
                        EmfRecords.AngleArcRecord arc = (EmfRecords.AngleArcRecord) rec;
                        ((Geometry.Path2) pathHolder.getCell()).addArc(arc.center.x, arc.center.y, arc.radius, (float) (3.14159265358979 * arc.startAngle / 180.0),
                                (float) (arc.sweepAngle * 3.14159265358979 / 180.0));
                        break;
                    }
                    case _emr_ellipse: {
                        EmfRecords.EllipseRecord ellipse = (EmfRecords.EllipseRecord) rec;
                        Geometry.Rect2 ellipseRect = new Geometry.Rect2(ellipse.box.left, ellipse.box.top, ellipse.box.right - ellipse.box.left, ellipse.box.bottom - ellipse.box.top);
                        Geometry.Path2 ellipsePath = graphics.getPath();
                        ellipsePath.addOval(ellipseRect, true);
                        graphics.drawPath(ellipsePath, patternMode);
                        break;
                    }
                    case _emr_rectangle: {
                        EmfRecords.RectangleRecord rect = (EmfRecords.RectangleRecord) rec;
                        Geometry.Rect2 rectBounds = new Geometry.Rect2(rect.box.left, rect.box.top, rect.box.right - rect.box.left, rect.box.bottom - rect.box.top);
                        Geometry.Path2 rectPath = graphics.getPath();
                        rectPath.addRect(rectBounds, true);
                        graphics.drawPath(rectPath, patternMode);
                        break;
                    }
                    case _emr_roundrect: {
                        EmfRecords.RoundRectRecord round = (EmfRecords.RoundRectRecord) rec;
                        Geometry.Path2 roundPath = graphics.getPath();
                        roundPath.moveTo(round.box.left, (float) (round.box.top + round.corner.y / 2.0));
                        roundPath.quadTo(round.box.left, round.box.top, (float) (round.box.left + round.corner.x / 2.0), round.box.top);
                        roundPath.lineTo((float) (round.box.right - round.corner.x / 2.0), round.box.top);
                        roundPath.quadTo(round.box.right, round.box.top, round.box.right, (float) (round.box.top + round.corner.y / 2.0));
                        roundPath.lineTo(round.box.right, (float) (round.box.bottom - round.corner.y / 2.0));
                        roundPath.quadTo(round.box.right, round.box.bottom, (float) (round.box.right - round.corner.x / 2.0), round.box.bottom);
                        roundPath.lineTo((float) (round.box.left + round.corner.x / 2.0), round.box.bottom);
                        roundPath.quadTo(round.box.left, round.box.bottom, round.box.left, (float) (round.box.bottom - round.corner.y / 2.0));
                        roundPath.close();
                        graphics.drawPath(roundPath, patternMode);
                        break;
                    }
                    case _emr_arc: {
                        EmfRecords.ArcRecord arcRec = (EmfRecords.ArcRecord) rec;
                        Geometry.Path2 arcPath = graphics.getPath();
                        arcPath.moveTo(arcRec.start.x, arcRec.start.y);
                        addArc(arcPath, arcRec.box, arcRec.start, arcRec.end);
                        graphics.drawPath(arcPath, patternMode);
                        break;
                    }
                    case _emr_chord:
                        break;
                    case _emr_pie: {
                        EmfRecords.PieRecord pie = (EmfRecords.PieRecord) rec;
                        if (pie.box.right - pie.box.left != 0 && pie.box.bottom - pie.box.top != 0) {
                            graphics.restore();
                            float aspect = (float) (pie.box.bottom - pie.box.top) / (pie.box.right - pie.box.left);
                            graphics.lineTo(1.0F, aspect);
                            float centerX = (float) ((pie.box.left + pie.box.right) / 2.0);
                            float centerY = (float) ((pie.box.top + pie.box.bottom) / (2.0 * aspect));
                            float startAngle = MetafileRenderer.polarAngle(pie.start.x - centerX, pie.start.y / aspect - centerY);
                            float endAngle = MetafileRenderer.polarAngle(pie.end.x - centerX, pie.end.y / aspect - centerY);
                            float startRadius = MetafileRenderer.hypotenuse(pie.start.x - centerX, pie.start.y / aspect - centerY);
                            float radius = (MetafileRenderer.hypotenuse(pie.end.x - centerX, pie.end.y / aspect - centerY) + startRadius) / 2.0F;
                            float sweep = (endAngle < 0.0F ? 6.2831855F + endAngle : endAngle) - startAngle;
                            if (sweep > 6.28318530717958) {
                                sweep -= 6.2831855F;
                            }
                            if (arcDir == 2 && sweep > 0.0F) {
                                sweep -= 6.2831855F;
                            } else if (sweep < 0.0F) {
                                sweep += 6.2831855F;
                            }
                            Geometry.Path2 piePath = graphics.getPath();
                            piePath.addArc(centerX, centerY, radius, startAngle, sweep);
                            piePath.lineTo(centerX, centerY);
                            piePath.lineTo((float) (centerX + radius * MathUtil.cos(startAngle)),
                                    (float) (centerY + MathUtil.sin(startAngle) * radius));
                            piePath.close();
                            graphics.drawPath(piePath, patternMode);
                            graphics.clear();
                        }
                        break;
                    }
                    case _emr_selectpalette:
                        break;
                    case _emr_createpalette:
                        break;
                    case _emr_setpaletteentries:
                        break;
                    case _emr_resizepalette:
                        break;
                    case _emr_realizepalette:
                        break;
                    case _emr_extfloodfill:
                        break;
                    case _emr_lineto: {
                        EmfRecords.LineToRecord lineTo = (EmfRecords.LineToRecord) rec;
                        float lineX = lineTo.point.x;
                        float lineY = lineTo.point.y;
                        if (pathDepth == 0) {
                            graphics.resize(new Geometry.Size(currentPos.getX(), currentPos.getY()), new Geometry.Size(lineX, lineY));
                            currentPos.setX(lineX);
                            currentPos.setY(lineY);
                        } else {
                            ((Geometry.Path2) pathHolder.getCell()).lineTo(lineX, lineY);
                        }
                        break;
                    }
                    case _emr_arcto: {
                        EmfRecords.ArcToRecord arcTo = (EmfRecords.ArcToRecord) rec;
                        ((Geometry.Path2) pathHolder.getCell()).lineTo(arcTo.start.x, arcTo.start.y);
                        addArc((Geometry.Path2) pathHolder.getCell(), arcTo.box, arcTo.start, arcTo.end);
                        break;
                    }
                    case _emr_polydraw:
                        break;
                    case _emr_setarcdirection:
                        arcDir = ((EmfRecords.SetArcDirectionRecord) rec).direction;
                        break;
                    case _emr_setmiterlimit:
                        break;
                    case _emr_beginpath: {
                        pathDepth++;
                        Geometry.Path2 beginPath = graphics.getPath();
                        pathHolder.replaceCell(beginPath == null ? null : beginPath.copy());
                        break;
                    }
                    case _emr_endpath:
                        pathDepth--;
                        break;
                    case _emr_closefigure:
                        ((Geometry.Path2) pathHolder.getCell()).close();
                        break;
                    case _emr_fillpath:
                        if (!((Geometry.Path2) pathHolder.getCell()).isEmpty()) {
                            ((Geometry.Path2) pathHolder.getCell()).close();
                            graphics.drawPath((Geometry.Path2) pathHolder.getCell(),
                                    patternMode == LineStyles.PatternDrawMode._o2canvas_pdm_eo_fill_stroke ? LineStyles.PatternDrawMode._o2canvas_pdm_eo_fill
                                    : LineStyles.PatternDrawMode._o2canvas_pdm_fill);
                        }
                        pathHolder.clear();
                        clipFlag.set(false);
                        break;
                    case _emr_strokeandfillpath:
                        if (!((Geometry.Path2) pathHolder.getCell()).isEmpty()) {
                            ((Geometry.Path2) pathHolder.getCell()).close();
                            graphics.drawPath((Geometry.Path2) pathHolder.getCell(), patternMode);
                        }
                        pathHolder.clear();
                        clipFlag.set(false);
                        break;
                    case _emr_strokepath:
                        if (!((Geometry.Path2) pathHolder.getCell()).isEmpty()) {
                            graphics.strokePath((Geometry.Path2) pathHolder.getCell());
                            pathHolder.clear();
                        }
                        clipFlag.set(false);
                        break;
                    case _emr_flattenpath:
                        break;
                    case _emr_widenpath:
                        break;
                    case _emr_selectclippath:
                        clipFlag.set(true);
                        graphics.clipPath((Geometry.Path2) pathHolder.getCell());
                        break;
                    case _emr_abortpath:
                        break;
                    case _emr_comment:
                        break;
                    case _emr_fillrgn:
                        break;
                    case _emr_framergn:
                        break;
                    case _emr_invertrgn:
                        break;
                    case _emr_paintrgn:
                        break;
                    case _emr_extselectcliprgn:
                        break;
                    case _emr_bitblt: {
                        EmfRecords.BitBltRecord bitBlt = (EmfRecords.BitBltRecord) rec;
                        if (bitBlt.rasterOp == 11141161) {
                            break;
                        }
                        if (bitBlt.rasterOp == 15728673) {
                            graphics.restore();
                            Geometry.Rect2 blackRect = new Geometry.Rect2((float) bitBlt.destX - (bitBlt.destWidth < 0 ? bitBlt.destWidth : 0),
                                    bitBlt.destY - (bitBlt.destHeight < 0 ? bitBlt.destHeight : 0), MathUtil.abs(bitBlt.destWidth),
                                    MathUtil.abs(bitBlt.destHeight));
                            if (!worldSet) {
                                graphics.setTransform(graphics.getTransform().invert());
                                graphics.setTransform(baseTransform);
                            }
                            Geometry.Transform blackTransform = graphics.createTransform(bitBlt.transform.m11, bitBlt.transform.m12, bitBlt.transform.m21, bitBlt.transform.m22, bitBlt.transform.dx, bitBlt.transform.dy);
                            graphics.setOpacity(0.0F);
                            Geometry.Path2 blackPath = graphics.getPath();
                            graphics.setTransform(blackTransform);
                            blackPath.addRect(blackRect, true);
                            blackPath.close();
                            graphics.drawPath(blackPath, patternMode);
                            graphics.clear();
                            break;
                        }
                        if (bitBlt.bitsOffset != 0) {
                            RecordTypes2.BitmapInfoHeader bitInfo = readBitmapInfoHeader(bitBlt.data, bitBlt.bitsOffset);
                            double scaleXd;
                            if (useScale && bitBlt.destWidth != 0) {
                                scaleXd = viewExtent.getX() / bitBlt.destWidth;
                            } else {
                                scaleXd = 1.0;
                            }
                            double scaleYd;
                            if (useScale && bitBlt.destHeight != 0) {
                                scaleYd = viewExtent.getY() / bitBlt.destHeight;
                            } else {
                                scaleYd = 1.0;
                            }
                            int converted = 1;
                            int offset = 0;
                            byte[] pixels;
                            if (bitInfo.bitCount == '\u0010') {
                                pixels = bitBlt.data;
                                offset = bitBlt.bitsOffset;
                                converted = 0;
                            } else {
                                pixels = convertRecordBits(bitInfo, bitBlt);
                            }
                            DibParams bitParams = converted == 0 ? createDib16Params(bitBlt) : createDibParams(bitBlt);
                            Geometry.Bitmap2 bitmap = graphics.createBitmap(bitBlt.bltWidth, bitBlt.bltHeight, bitParams.bitsPerComponent, bitParams.bitsPerPixel, bitParams.bytesPerRow, bitParams.bitmapInfo, pixels, offset, bitParams.length);
                            float bx = (float) (bitBlt.destX * 1.0F * scaleXd);
                            float by = (float) (bitBlt.destY * 1.0F * scaleYd);
                            float bw = (float) (bitBlt.destWidth * 1.0F * scaleXd);
                            float bh = (float) (bitBlt.destHeight * 1.0F * scaleYd);
                            if (!worldSet) {
                                graphics.setTransform(graphics.getTransform().invert());
                                graphics.setTransform(baseTransform);
                            }
                            graphics.setTransform(graphics.createTransform(bitBlt.transform.m11, bitBlt.transform.m12, bitBlt.transform.m21, bitBlt.transform.m22, bitBlt.transform.dx, bitBlt.transform.dy));
                            Geometry.Rect2 bitRect = new Geometry.Rect2(bx, by, bw, bh);
                            if (!clipFlag.get()) {
                                graphics.drawBitmapInRect(bitRect, bitmap);
                            }
                            if (bitParams != null) {
                                bitParams.release();
                            }
                            if (bitInfo != null) {
                                bitInfo.release();
                            }
                        }
                        break;
                    }
                    case _emr_stretchblt: {
                        EmfRecords.StretchBltRecord stretch = (EmfRecords.StretchBltRecord) rec;
                        RecordTypes2.BitmapInfoHeader stretchInfo = readBitmapInfoHeader(stretch.data, stretch.bitsOffset);
                        if (stretch.rasterOp != 13369376 && stretch.rasterOp != 8913094) {
                            // keep the mask bits for a following masked blit
                            if (stretch.rasterOp == 15597702) {
                                int len = stretch.bitsSize;
                                int rowLen = stretch.bitmapHeight != 0 ? len / stretch.bitmapHeight : 0;
                                int offset = stretch.bitsOffset;
                                int available = stretch.data != null && offset >= 0 && offset <= stretch.data.length ? stretch.data.length - offset : 0;
                                len = Math.max(0, Math.min(len, available));
                                byte[] maskBits = new byte[len];
                                int pos = 0;
                                while (pos < len) {
                                    maskBits[pos] = stretch.data[offset];
                                    pos++;
                                    offset++;
                                }
                                bitsWidth = rowLen;
                                bitsBuf = maskBits;
                                bitsLen = len;
                            }
                        } else {
                            int converted = 1;
                            int offset = 0;
                            byte[] pixels;
                            if (stretchInfo.bitCount == '\u0010') {
                                pixels = stretch.data;
                                offset = stretch.bitsOffset;
                                converted = 0;
                            } else {
                                pixels = convertRecordBits(stretchInfo, stretch);
                            }
                            if (bitsBuf != null && stretch.rasterOp == 8913094) {
                                if (stretchInfo.bitCount == '\u0010') {
                                    converted = 1;
                                    pixels = convertRecordBits(stretchInfo, stretch);
                                    offset = 0;
                                }
                                int pos = offset;
                                for (int row = 0; row < stretch.bitmapHeight; row++) {
                                    int col = 0;
                                    int byteIdx = 0;
                                    while (byteIdx < bitsWidth) {
                                        int maskIndex = row * bitsWidth + byteIdx;
                                        byte maskByte = maskIndex < bitsLen ? bitsBuf[maskIndex] : (byte) 0;
                                        int bit = 0;
                                        for (; bit < 8 && col < stretch.bitmapWidth; col++, bit++) {
                                            // pixels outside the mask become fully transparent
                                            if ((1 << 7 - bit & maskByte) == 0) {
                                                int pixel = (pixels[pos] & 0xff) + ((pixels[pos + 1] & 0xff) << 8)
                                                        + ((pixels[pos + 2] & 0xff) << 16)
                                                        + ((pixels[pos + 3] & 0xff) << 24) & 0xffffff;
                                                pixels[pos] = (byte) (pixel & 0xff);
                                                pixels[pos + 1] = (byte) ((0xff00 & pixel) >>> 8);
                                                pixels[pos + 2] = (byte) ((0xff0000 & pixel) >>> 16);
                                                pixels[pos + 3] = (byte) ((pixel & ~0xffffff) >>> 24);
                                            }
                                            pos += 4;
                                        }
                                        byteIdx++;
                                    }
                                }
                                bitsBuf = null;
                                bitsWidth = 0;
                            }
                            DibParams stretchParams = converted == 0 ? createDib16Params(stretch) : createDibParams(stretch);
                            Geometry.Bitmap2 stretchBitmap = graphics.createBitmap(stretch.bitmapWidth, stretch.bitmapHeight, stretchParams.bitsPerComponent, stretchParams.bitsPerPixel, stretchParams.bytesPerRow, stretchParams.bitmapInfo, pixels, offset, stretchParams.length);
                            double sxd;
                            if (useScale && stretch.destWidth != 0) {
                                sxd = viewExtent.getX() / stretch.destWidth;
                            } else {
                                sxd = 1.0;
                            }
                            double syd;
                            if (useScale && stretch.destHeight != 0) {
                                syd = viewExtent.getY() / stretch.destHeight;
                            } else {
                                syd = 1.0;
                            }
                            float sx = (float) (stretch.destX * 1.0F * sxd);
                            float sy = (float) (stretch.destY * 1.0F * syd);
                            float sw = (float) (sxd * (stretch.destWidth * 1.0F));
                            float sh = (float) (syd * (stretch.destHeight * 1.0F));
                            if (!worldSet) {
                                graphics.setTransform(graphics.getTransform().invert());
                                graphics.setTransform(baseTransform);
                            }
                            graphics.setTransform(graphics.createTransform(stretch.transform.m11, stretch.transform.m12, stretch.transform.m21, stretch.transform.m22, stretch.transform.dx, stretch.transform.dy));
                            new Geometry.Rect2(sx, sy, sw, sh);
                            if (!clipFlag.get()) {
                                graphics.drawBitmapInRect(new Geometry.Rect2(sx, sy, sw, sh), stretchBitmap);
                            }
                            if (stretchParams != null) {
                                stretchParams.release();
                            }
                        }
                        if (stretchInfo != null) {
                            stretchInfo.release();
                        }
                        break;
                    }
                    case _emr_maskblt:
                        break;
                    case _emr_plgblt:
                        break;
                    case _emr_setdibitstodevice:
                        break;
                    case _emr_stretchdibits: {
                        EmfRecords.StretchDiBitsRecord dib = (EmfRecords.StretchDiBitsRecord) rec;
                        drawDib(graphics, dib.rasterOp, dib.destX, dib.destY, dib.destWidth, dib.destHeight, dib, viewExtent, useScale, worldSet, baseTransform, icmMode, clipFlag, bitmapHolder, pathHolder);
                        if (!worldSet) {
                            graphics.setTransform(graphics.getTransform().invert());
                            graphics.setTransform(baseTransform);
                        }
                        break;
                    }
                    case _emr_extcreatefontindirectw: {
                        EmfRecords.ExtCreateFontRecord fontRec = (EmfRecords.ExtCreateFontRecord) rec;
                        objectTable.putCell(fontRec.handle, fontRec);
                        curFont = fontRec.logFont;
                        break;
                    }
                    case _emr_exttextouta:
                        break;
                    case _emr_exttextoutw: {
                        EmfRecords.ExtTextOutRecord textOut = (EmfRecords.ExtTextOutRecord) rec;
                        MutableString faceName = null;
                        float angle;
                        if (curFont != null && curFont.faceName != null) {
                            int nameLength = ArchiveCodec.length(curFont.faceName);
                            faceName = ArchiveCodec.substring(curFont.faceName, 0, nameLength);
                            // orientation is given in tenths of a degree
                            angle = (float) -(curFont.orientation * 3.14159265358979 / 1800.0);
                        } else {
                            angle = 0.0F;
                        }
                        int fontHeight;
                        if (curFont != null) {
                            fontHeight = curFont.height;
                        } else {
                            fontHeight = 0;
                        }
                        if (fontHeight < 0) {
                            fontHeight = MathUtil.abs(fontHeight);
                        }
                        float fontSize = fontHeight;
                        MutableString fontName = mapFontName(faceName);
                        MutableString text = ArchiveCodec.decodeBytes(textOut.text.chars, 0, textOut.text.charCount * 2,
                                StringEncoding.NSUnicodeStringEncoding);
                        if (textOut.graphicsMode == 1 && icmMode == 1 && !isTransformChanged(savedState)) {
                            fontSize *= 0.91F;
                            graphics.restore();
                            graphics.setTransform(graphics.getTransform().invert());
                            graphics.setTransform(baseTransform);
                        }
                        int fontStyle = (curFont != null && curFont.weight >= 600 ? 2 : 0) | (curFont != null && curFont.italic == 1 ? 1 : 0);
                        Geometry.Metrics font = graphics.getFontMetrics(fontName, (float) MathUtil.round(fontSize), fontStyle);
                        float textX = textOut.text.reference.x;
                        float textY = textOut.text.reference.y;
                        if ((textAlign & 0x18) != 0) {
                            textY -= (float) (short) (int) font.getAscent();
                        }
                        graphics.setStrokeColor(strokeColor);
                        graphics.restore();
                        graphics.moveTo(textX, textY);
                        graphics.setLineWidth(angle);
                        graphics.drawImage(text, new Geometry.Size(0.0F, 0.0F), font);
                        graphics.clear();
                        if (textOut.graphicsMode == 1 && icmMode == 1 && !isTransformChanged(savedState)) {
                            graphics.clear();
                        }
                        applyBrush(graphics, penState);
                        break;
                    }
                    case _emr_polybezier16:
                        drawPolyBezier(graphics, (EmfRecords.PolyRecord) rec, patternMode, false, true, pathDepth, pathHolder);
                        break;
                    case _emr_polygon16:
                        drawPoly(graphics, (EmfRecords.PolyRecord) rec, patternMode, true, pathDepth, pathHolder);
                        break;
                    case _emr_polyline16:
                        drawPoly(graphics, (EmfRecords.PolyRecord) rec, patternMode, false, pathDepth, pathHolder);
                        break;
                    case _emr_polybezierto16:
                        drawPolyBezier(graphics, (EmfRecords.PolyRecord) rec, patternMode, true, true, pathDepth, pathHolder);
                        break;
                    case _emr_polylineto16: {
                        EmfRecords.PolylineTo16Record lineToRec = (EmfRecords.PolylineTo16Record) rec;
                        if (pathHolder.isEmpty()) {
                            Geometry.Path2 linePath = graphics.getPath();
                            pathHolder.setCell(linePath == null ? null : linePath.copy());
                            ((Geometry.Path2) pathHolder.getCell()).moveTo(currentPos.getX(), currentPos.getY());
                        }
                        int pointCount = ArchiveCodec.count((ArrayValue) lineToRec.points);
                        for (int count = 0; count < pointCount; count++) {
                            RecordTypes2.PointS point = (RecordTypes2.PointS) ArchiveCodec.get(lineToRec.points, count);
                            float px = point.x;
                            float py = point.y;
                            ((Geometry.Path2) pathHolder.getCell()).lineTo(px, py);
                        }
                        finishPath(graphics, patternMode, false, pathDepth, pathHolder);
                        break;
                    }
                    case _emr_polypolyline16:
                        drawPolyPoly(graphics, (EmfRecords.PolyPolyRecord) rec, patternMode, false, true, pathDepth, pathHolder);
                        break;
                    case _emr_polypolygon16:
                        drawPolyPoly(graphics, (EmfRecords.PolyPolyRecord) rec, patternMode, true, true, pathDepth, pathHolder);
                        break;
                    case _emr_polydraw16:
                        break;
                    case _emr_createmonobrush:
                        break;
                    case _emr_createdibpatternbrushpt: {
                        EmfRecords.CreateDibPatternBrushRecord patternRec = (EmfRecords.CreateDibPatternBrushRecord) rec;
                        objectTable.putCell(patternRec.handle, patternRec);
                        break;
                    }
                    case _emr_extcreatepen: {
                        EmfRecords.ExtCreatePenRecord extPen = (EmfRecords.ExtCreatePenRecord) rec;
                        selectExtPen(graphics, extPen);
                        objectTable.putCell(extPen.handle, extPen);
                        break;
                    }
                    case _emr_polytextouta:
                        break;
                    case _emr_polytextoutw:
                        break;
                    case _emr_seticmmode:
                        icmMode = ((EmfRecords.SetIcmModeRecord) rec).mode;
                        break;
                    case _emr_createcolorspace:
                        break;
                    case _emr_setcolorspace:
                        break;
                    case _emr_deletecolorspace:
                        break;
                    case _emr_glsrecord:
                        break;
                    case _emr_glsboundedrecord:
                        break;
                    case _emr_pixelformat:
                        break;
                    case _emr_drawescape:
                        break;
                    case _emr_extescape:
                        break;
                    case _emr_smalltextout:
                        break;
                    case _emr_forceufimapping:
                        break;
                    case _emr_namedescape:
                        break;
                    case _emr_colorcorrectpalette:
                        break;
                    case _emr_seticmprofilea:
                        break;
                    case _emr_seticmprofilew:
                        break;
                    case _emr_alphablend: {
                        EmfRecords.AlphaBlendRecord blend = (EmfRecords.AlphaBlendRecord) rec;
                        int blendLength = blend.bitmapWidth * blend.bitmapHeight * 4;
                        int bytesPerRow = 4 * blend.bitmapWidth;
                        int offset = 0;
                        int converted = 1;
                        RecordTypes2.BitmapInfoHeader blendInfo = readBitmapInfoHeader(blend.data, blend.bitsOffset);
                        byte[] pixels;
                        if (blendInfo.bitCount != ' ') {
                            pixels = convertRecordBits(blendInfo, blend);
                        } else {
                            offset = blend.bitsOffset;
                            pixels = blend.data;
                            converted = 0;
                        }
                        Geometry.Bitmap2 blendBitmap = graphics.createBitmap(blend.bitmapWidth, blend.bitmapHeight, 8, 32, bytesPerRow, 8194, pixels, offset, blendLength);
                        float bx = blend.destX;
                        float by = blend.destY;
                        float bw = blend.destWidth;
                        float bh = blend.destHeight;
                        graphics.restore();
                        if (bh < 0.0F) {
                            graphics.setTransform(graphics.createTransform(1.0F, 0.0F, 0.0F, -1.0F, 0.0F, 2.0F * by + bh));
                        }
                        if (bw < 0.0F) {
                            graphics.setTransform(graphics.createTransform(-1.0F, 0.0F, 0.0F, 1.0F, 2.0F * bx + bw, 0.0F));
                        }
                        graphics.drawBitmapInRect(new Geometry.Rect2(bx, by, bw, bh), blendBitmap);
                        graphics.clear();
                        break;
                    }
                    case _emr_setlayout:
                        break;
                    case _emr_transparentblt:
                        break;
                    case _emr_gradientfill:
                        break;
                    case _emr_setlinkedufis:
                        break;
                    case _emr_settextjustification:
                        break;
                    case _emr_colormatchtotargetw:
                        break;
                    case _emr_createcolorspacew:
                        break;
                    default:
                        break;
                }
            }
            if (pathHolder != null) {
                pathHolder.release();
            }
            if (bitmapHolder != null) {
                bitmapHolder.release();
            }
            if (objectTable != null) {
                objectTable.release();
            }
            if (penState != null) {
                penState.release();
            }
            if (altFont != null) {
                altFont.release();
            }
            ArchiveCodec.clear(savedState);
            if (savedState != null) {
                savedState.release();
            }
        }
    }

    public static void setBrush(EmfRecords.RegionDataRecord brush, int style, RecordTypes2.RgbColor color, int hatch) {
        brush.style = style;
        if (color != null) {
            brush.color.red = color.red;
            brush.color.green = color.green;
            brush.color.blue = color.blue;
        }
        brush.hatch = hatch;
    }

    public static void drawDib(Geometry.Graphics graphics, int rasterOp, int destX, int destY, int destWidth, int destHeight, EmfRecords.RecordWithBounds record, Geometry.Point2 viewExtent, boolean useScale,
            boolean worldSet, Geometry.Transform baseTransform, int icmMode, BoolHolder clipFlag, CellHolder maskHolder,
            CellHolder pathHolder) {
        RecordTypes2.BitmapInfoHeader info = readBitmapInfoHeader(record.data, record.bitsOffset);
        if (rasterOp != 13369376 && rasterOp != 8913094) {
            // keep the mask record for a following masked blit
            if (rasterOp == 15597702) {
                maskHolder.setCell(record);
            }
        } else {
            int offset = 0;
            byte[] bits;
            int length;
            int bitsPerComponent;
            int bitsPerPixel;
            int bitmapInfo;
            int bytesPerRow;
            int converted;
            if (info.bitCount == '\u0010' && (rasterOp == 13369376 || rasterOp == 8913094 && maskHolder.isEmpty())) {
                bits = record.data;
                offset = record.bitsOffset;
                length = record.bitmapWidth * record.bitmapHeight * 2;
                bitsPerComponent = 5;
                bitsPerPixel = 16;
                bytesPerRow = record.bitmapHeight != 0 ? record.bitsSize / record.bitmapHeight : 0;
                bitmapInfo = 4102;
                converted = 0;
            } else {
                bits = convertRecordBits(info, record);
                length = record.bitmapWidth * record.bitmapHeight * 4;
                bitsPerComponent = 8;
                bitsPerPixel = 32;
                bytesPerRow = 4 * record.bitmapWidth;
                bitmapInfo = 8194;
                converted = 1;
            }
            if (rasterOp == 8913094 && maskHolder.isPresent()) {
                EmfRecords.RecordWithBounds maskRec = (EmfRecords.RecordWithBounds) maskHolder.getCell();
                byte[] maskBits = maskRec.data;
                int maskOffset = maskRec.bitsOffset;
                int maskSize = maskRec.bitsSize;
                int maskRowLen;
                if (maskRec.bitmapHeight != 0) {
                    maskRowLen = maskSize / maskRec.bitmapHeight;
                } else {
                    maskRowLen = 0;
                }
                int pixelPos = offset;
                for (int row = 0; row < record.bitmapHeight; row++) {
                    int col = 0;
                    for (int byteIdx = 0; byteIdx < maskRowLen; byteIdx++) {
                        int maskIndex = row * maskRowLen + byteIdx + maskOffset;
                        byte maskByte = maskBits != null && maskIndex >= 0 && maskIndex < maskBits.length ? maskBits[maskIndex] : (byte) 0;
                        int bitIdx = 0;
                        for (; bitIdx < 8 && col < record.bitmapWidth; col++, bitIdx++) {
                            // pixels outside the mask become fully transparent
                            if ((1 << 7 - bitIdx & maskByte) == 0) {
                                int pixel = (bits[pixelPos] & 0xff) + ((bits[pixelPos + 1] & 0xff) << 8) + ((bits[pixelPos + 2] & 0xff) << 16)
                                        + ((bits[pixelPos + 3] & 0xff) << 24) & 0xffffff;
                                bits[pixelPos] = (byte) (pixel & 0xff);
                                bits[pixelPos + 1] = (byte) ((0xff00 & pixel) >>> 8);
                                bits[pixelPos + 2] = (byte) ((0xff0000 & pixel) >>> 16);
                                bits[pixelPos + 3] = (byte) ((pixel & ~0xffffff) >>> 24);
                            }
                            pixelPos += 4;
                        }
                    }
                }
                maskHolder.setCell(null);
            }
            Geometry.Bitmap2 bitmap = graphics.createBitmap(record.bitmapWidth, record.bitmapHeight, bitsPerComponent, bitsPerPixel, bytesPerRow, bitmapInfo, bits, offset, length);
            double scaleXd;
            if (useScale && destWidth != 0) {
                scaleXd = viewExtent.getX() / destWidth;
            } else {
                scaleXd = 1.0;
            }
            double scaleYd;
            if (useScale && destHeight != 0) {
                scaleYd = viewExtent.getY() / destHeight;
            } else {
                scaleYd = 1.0;
            }
            float dx = (float) ((float) destX * scaleXd);
            float dy = (float) ((float) destY * scaleYd);
            float dw = (float) (scaleXd * (float) destWidth);
            float dh = (float) (scaleYd * (float) destHeight);
            graphics.restore();
            if (!worldSet) {
                graphics.setTransform(graphics.getTransform().invert());
                graphics.setTransform(baseTransform);
            }
            // negative extents mirror the image
            if (dh < 0.0F) {
                graphics.setTransform(graphics.createTransform(1.0F, 0.0F, 0.0F, -1.0F, 0.0F, 2.0F * dy + dh));
                dh = -dh;
                dy -= dh;
            }
            if (dw < 0.0F) {
                graphics.setTransform(graphics.createTransform(-1.0F, 0.0F, 0.0F, 1.0F, 2.0F * dx + dw, 0.0F));
                dw = -dw;
                dx -= dw;
            }
            if (icmMode == 1 && clipFlag.get()) {
                if (pathHolder.isPresent() && !((Geometry.Path2) pathHolder.getCell()).isEmpty()) {
                    graphics.clipPath((Geometry.Path2) pathHolder.getCell());
                    pathHolder.clear();
                }
                if (clipFlag != null) {
                    clipFlag.set(false);
                }
            }
            if (!clipFlag.get()) {
                graphics.drawBitmapInRect(new Geometry.Rect2(dx, dy, dw, dh), bitmap);
            }
            graphics.clear();
        }
    }

    public static void selectBrush(Geometry.Graphics graphics, EmfRecords.CreateBrushRecord brushRec) {
        applyBrush(graphics, brushRec.logBrush);
    }

    public static void selectPen(Geometry.Graphics graphics, EmfRecords.CreatePenRecord penRec) {
        applyPenStyle(graphics, penRec.logPen.style, penRec.logPen.width.x, penRec.logPen.color);
    }

    public static void selectExtPen(Geometry.Graphics graphics, EmfRecords.ExtCreatePenRecord penRec) {
        float baseWidth = applyPenStyle(graphics, penRec.logPen.style, penRec.logPen.width, penRec.logPen.color);
        graphics.setLineJoin((penRec.logPen.style & 0x1000) != 0 ? LineStyles.LineJoin._o2canvas_lj_bevel
                : (penRec.logPen.style & 0x2000) != 0 ? LineStyles.LineJoin._o2canvas_lj_miter : LineStyles.LineJoin._o2canvas_lj_round);
        graphics.setLineCap((penRec.logPen.style & 0x100) != 0 ? LineStyles.LineCap._o2canvas_lc_square
                : (penRec.logPen.style & 0x200) != 0 ? LineStyles.LineCap._o2canvas_lc_butt : LineStyles.LineCap._o2canvas_lc_round);
        // the low bits hold the dash style
        if ((penRec.logPen.style & 7) == 7) {
            int arrayLength = penRec.logPen.styleEntries != null
                    ? Math.max(0, Math.min(penRec.logPen.styleEntryCount, penRec.logPen.styleEntries.length)) : 0;
            float[] array = new float[arrayLength];
            for (int i = 0; i < arrayLength; i++) {
                array[i] = penRec.logPen.styleEntries[i];
            }
            graphics.setDashPattern(0.0F, array, arrayLength);
        } else if ((penRec.logPen.style & 7) == 5) {
            graphics.setDashPattern(1.0F, null, 0);
        } else if ((penRec.logPen.style & 7) == 4) {
            graphics.setDashPattern(0.0F, new float[]{4.0F * baseWidth, 3.0F * baseWidth, 1.0F * baseWidth, 3.0F * baseWidth, 1.0F * baseWidth, baseWidth * 3.0F}, 6);
        } else if ((penRec.logPen.style & 7) == 3) {
            graphics.setDashPattern(0.0F, new float[]{4.0F * baseWidth, 3.0F * baseWidth, 1.0F * baseWidth, baseWidth * 3.0F}, 4);
        } else if ((penRec.logPen.style & 7) == 2) {
            graphics.setDashPattern(0.0F, new float[]{1.0F * baseWidth, baseWidth * 1.0F}, 2);
        } else if ((penRec.logPen.style & 7) == 1) {
            graphics.setDashPattern(0.0F, new float[]{4.0F * baseWidth, baseWidth * 3.0F}, 2);
        }
    }

    public static void applyBrush(Geometry.Graphics graphics, EmfRecords.RegionDataRecord brush) {
        switch (brush.style) {
            case 0:
                graphics.setRgba(brush.color.red, brush.color.green, brush.color.blue, (byte) -1);
                break;
            case 1:
                graphics.setStrokeRgba(-256);
                break;
            default:
                break;
        }
    }

    public static void drawPolyPoly(Geometry.Graphics graphics, EmfRecords.PolyPolyRecord polys, LineStyles.PatternDrawMode patternMode, boolean close, boolean compact, int pathDepth, CellHolder pathHolder) {
        int[] polyCounts = polys.polyCounts;
        int countIndex = 0;
        if (pathHolder.isEmpty() || ((Geometry.Path2) pathHolder.getCell()).isEmpty()) {
            Geometry.Path2 path = graphics.getPath();
            pathHolder.setCell(path == null ? null : path.copy());
        }
        int index = 0;
        int poly = 0;
        while (poly < polys.polyCount) {
            boolean firstPoint = true;
            int nextCountIndex = countIndex + 1;
            int end = index + polyCounts[countIndex];
            for (; index < end; index++) {
                float px;
                float py;
                if (compact) {
                    RecordTypes2.PointS point = (RecordTypes2.PointS) ArchiveCodec.get(polys.points, index);
                    px = point.x;
                    py = point.y;
                } else {
                    RecordTypes2.PointL point = (RecordTypes2.PointL) ArchiveCodec.get(polys.points, index);
                    px = point.x;
                    py = point.y;
                }
                if (firstPoint) {
                    ((Geometry.Path2) pathHolder.getCell()).moveTo(px, py);
                    firstPoint = false;
                } else {
                    ((Geometry.Path2) pathHolder.getCell()).lineTo(px, py);
                }
            }
            if (close) {
                ((Geometry.Path2) pathHolder.getCell()).close();
            }
            poly++;
            countIndex = nextCountIndex;
        }
        finishPath(graphics, patternMode, close, pathDepth, pathHolder);
    }

    public static void addPoints(Geometry.Graphics graphics, EmfRecords.PolyRecord poly, Geometry.Path2 path) {
        boolean firstPoint = true;
        int pointCount = ArchiveCodec.count((ArrayValue) poly.points);
        for (int i = 0; i < pointCount; i++) {
            RecordTypes2.PointL point = (RecordTypes2.PointL) ArchiveCodec.get(poly.points, i);
            float px = point.x;
            float py = point.y;
            if (firstPoint) {
                path.moveTo(px, py);
                firstPoint = false;
            } else {
                path.lineTo(px, py);
            }
        }
    }

    public static void drawPoly(Geometry.Graphics graphics, EmfRecords.PolyRecord poly, LineStyles.PatternDrawMode patternMode, boolean close, int pathDepth, CellHolder pathHolder) {
        if (pathHolder.isEmpty() || ((Geometry.Path2) pathHolder.getCell()).isEmpty()) {
            Geometry.Path2 path = graphics.getPath();
            pathHolder.setCell(path == null ? null : path.copy());
        }
        if (poly.compact == Constants.TriState._true) {
            addPoints16(graphics, poly, (Geometry.Path2) pathHolder.getCell());
        } else {
            addPoints(graphics, poly, (Geometry.Path2) pathHolder.getCell());
        }
        finishPath(graphics, patternMode, close, pathDepth, pathHolder);
    }

    public static void drawPolyBezier(Geometry.Graphics graphics, EmfRecords.PolyRecord poly, LineStyles.PatternDrawMode patternMode, boolean fromCurrent, boolean compact, int pathDepth, CellHolder pathHolder) {
        if (pathHolder.isEmpty() || ((Geometry.Path2) pathHolder.getCell()).isEmpty()) {
            Geometry.Path2 path = graphics.getPath();
            pathHolder.setCell(path == null ? null : path.copy());
        }
        int i;
        if (!fromCurrent) {
            float sx;
            float sy;
            if (compact) {
                RecordTypes2.PointS point = (RecordTypes2.PointS) ArchiveCodec.get(poly.points, 0);
                sx = point.x;
                sy = point.y;
            } else {
                RecordTypes2.PointL point = (RecordTypes2.PointL) ArchiveCodec.get(poly.points, 0);
                sx = point.x;
                sy = point.y;
            }
            ((Geometry.Path2) pathHolder.getCell()).moveTo(sx, sy);
            i = 1;
        } else {
            i = 0;
        }
        int last;
        // each curve segment takes two control points and an end point
        for (; i < poly.count; i = last + 1) {
            float x1;
            float y1;
            float x2;
            float y2;
            float x3;
            float y3;
            if (compact) {
                RecordTypes2.PointS point1 = (RecordTypes2.PointS) ArchiveCodec.get(poly.points, i);
                x1 = point1.x;
                y1 = point1.y;
                i++;
                RecordTypes2.PointS point2 = (RecordTypes2.PointS) ArchiveCodec.get(poly.points, i);
                x2 = point2.x;
                y2 = point2.y;
                last = i + 1;
                RecordTypes2.PointS point3 = (RecordTypes2.PointS) ArchiveCodec.get(poly.points, last);
                x3 = point3.x;
                y3 = point3.y;
            } else {
                RecordTypes2.PointL point1 = (RecordTypes2.PointL) ArchiveCodec.get(poly.points, i);
                x1 = point1.x;
                y1 = point1.y;
                i++;
                RecordTypes2.PointL point2 = (RecordTypes2.PointL) ArchiveCodec.get(poly.points, i);
                x2 = point2.x;
                y2 = point2.y;
                last = i + 1;
                RecordTypes2.PointL point3 = (RecordTypes2.PointL) ArchiveCodec.get(poly.points, last);
                x3 = point3.x;
                y3 = point3.y;
            }
            ((Geometry.Path2) pathHolder.getCell()).cubicTo(x1, y1, x2, y2, x3, y3);
        }
        if (!fromCurrent && pathDepth == 0) {
            graphics.drawPath((Geometry.Path2) pathHolder.getCell(), patternMode);
            pathHolder.clear();
        }
    }

    public static void finishPath(Geometry.Graphics graphics, LineStyles.PatternDrawMode patternMode, boolean close, int pathDepth, CellHolder pathHolder) {
        if (close) {
            ((Geometry.Path2) pathHolder.getCell()).close();
        }
        // outside of a path bracket the figure is drawn right away
        if (pathDepth == 0) {
            graphics.drawPath((Geometry.Path2) pathHolder.getCell(), patternMode);
            pathHolder.clear();
        }
    }

    public static void addArc(Geometry.Path2 path, RecordTypes2.RectL box, RecordTypes2.PointL start, RecordTypes2.PointL end) {
        float cx = (float) ((box.left + box.right) / 2.0);
        float cy = (float) ((box.top + box.bottom) / 2.0);
        float m1 = (start.y - cy) / (start.x - cx);
        float b1 = -start.x - start.y * (start.y - cy) / (start.x - cx);
        float m2 = (end.y - cy) / (end.x - cx);
        float negEndX = -end.x;
        float endY = end.y;
        float b2 = negEndX - (end.y - cy) * endY / (end.x - cx);
        path.quadTo((m1 * b2 - b1 * m2) / (m2 - m1), (b1 - b2) / (m2 - m1), end.x, end.y);
    }

    public static byte[] convertToArgb(RecordTypes2.BitmapInfoHeader header, int offset, int size, int width, int height, byte[] data) {
        byte[] array = null;
        if (height != 0) {
            int paletteOffset = header.paletteOffset();
            int available = data != null && offset >= 0 && offset <= data.length ? data.length - offset : 0;
            size = Math.max(0, Math.min(size, available));
            int rowLen = size / height;
            RecordTypes2.RgbQuad byteQuad = new RecordTypes2.RgbQuad();
            int quadSize = byteQuad.size();
            int arrayLength = MathUtil.abs(width) * MathUtil.abs(height) * 4;
            array = new byte[arrayLength];
            if (array != null) {
                int out = 0;
                switch (header.bitCount) {
                    case '\u0001':
                        for (int row = 0; row < height; row++) {
                            int col = 0;
                            for (int byteIdx = 0; byteIdx < rowLen; byteIdx++) {
                                byte value = data[row * rowLen + offset + byteIdx];
                                int bit = 0;
                                for (; bit < 8 && col < width; col++, bit++) {
                                    byteQuad.read(data, ((1 << 7 - bit & value) > 0 ? 1 : 0) * quadSize + paletteOffset);
                                    int argb = toArgb(byteQuad);
                                    array[out] = (byte) (argb & 0xff);
                                    array[out + 1] = (byte) ((0xff00 & argb) >>> 8);
                                    array[out + 2] = (byte) ((0xff0000 & argb) >>> 16);
                                    array[out + 3] = (byte) ((argb & ~0xffffff) >>> 24);
                                    out += 4;
                                }
                            }
                        }
                        break;
                    case '\u0004':
                        for (int row = 0; row < height; row++) {
                            int col = 0;
                            int byteIdx = 0;
                            while (byteIdx < rowLen && col < width) {
                                byte value = data[row * rowLen + offset + byteIdx];
                                byteQuad.read(data, ((value & 0xf0) >> 4) * quadSize + paletteOffset);
                                int argb = toArgb(byteQuad);
                                array[out] = (byte) (argb & 0xff);
                                array[out + 1] = (byte) ((0xff00 & argb) >>> 8);
                                array[out + 2] = (byte) ((0xff0000 & argb) >>> 16);
                                array[out + 3] = (byte) ((argb & ~0xffffff) >>> 24);
                                out += 4;
                                if (++col >= width) {
                                    break;
                                }
                                byteQuad.read(data, (value & 0xf) * quadSize + paletteOffset);
                                int argb2 = toArgb(byteQuad);
                                array[out] = (byte) (argb2 & 0xff);
                                array[out + 1] = (byte) ((0xff00 & argb2) >>> 8);
                                array[out + 2] = (byte) ((0xff0000 & argb2) >>> 16);
                                array[out + 3] = (byte) ((argb2 & ~0xffffff) >>> 24);
                                col++;
                                byteIdx++;
                                out += 4;
                            }
                        }
                        break;
                    case '\b':
                        for (int row = 0; row < height; row++) {
                            int byteIdx = 0;
                            for (int col = 0; byteIdx < rowLen && col < width; col++, byteIdx++) {
                                byteQuad.read(data, (data[row * rowLen + offset + byteIdx] & 0xff) * quadSize + paletteOffset);
                                int argb = toArgb(byteQuad);
                                array[out] = (byte) (argb & 0xff);
                                array[out + 1] = (byte) ((0xff00 & argb) >>> 8);
                                array[out + 2] = (byte) ((0xff0000 & argb) >>> 16);
                                array[out + 3] = (byte) ((argb & ~0xffffff) >>> 24);
                                out += 4;
                            }
                        }
                        break;
                    case '\u0010': {
                        int step = header.bitCount / 8;
                        for (int row = 0; row < height; row++) {
                            int byteIdx = 0;
                            for (int col = 0; byteIdx < rowLen && col < width; col++, byteIdx++) {
                                int pos = row * rowLen + offset + step * col;
                                int value;
                                if (pos - offset < size && pos + 3 < data.length) {
                                    int low = (data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8)
                                            + ((data[pos + 2] & 0xff) << 16);
                                    pos += 3;
                                    value = ((data[pos] & 0xff) << 24) + low;
                                } else {
                                    value = 0;
                                }
                                int pixel16 = value * 1;
                                // expand the 5-5-5 channels to 8 bits each
                                int blue = (pixel16 & 0x1f) * 255 / 31;
                                int green = ((pixel16 & 0x3e0) >> 5) * 255 / 31 << 8;
                                int argb = ((pixel16 & 0x7c00) >> 10) * 255 / 31 << 16 | (blue | 0xff000000 | green);
                                array[out] = (byte) (argb & 0xff);
                                array[out + 1] = (byte) ((0xff00 & argb) >>> 8);
                                array[out + 2] = (byte) ((0xff0000 & argb) >>> 16);
                                array[out + 3] = (byte) ((argb & ~0xffffff) >>> 24);
                                out += 4;
                            }
                        }
                        break;
                    }
                    case '\u0018': {
                        int rowBytes = size / height;
                        int outRow = width * 4;
                        for (int row = 0; row < height; row++) {
                            int outCol = 0;
                            for (int byteIdx = 0; byteIdx < rowBytes; byteIdx++) {
                                int target = row * outRow + outCol;
                                if (target < arrayLength) {
                                    array[target] = data[row * rowBytes + offset + byteIdx];
                                    outCol++;
                                    // append an opaque alpha byte after every three color bytes
                                    if (byteIdx % 3 == 2) {
                                        int alphaPos = row * outRow + outCol;
                                        if (alphaPos < arrayLength) {
                                            array[alphaPos] = -1;
                                            outCol++;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case ' ': {
                        int step = header.bitCount / 8;
                        for (int row = 0; row < height; row++) {
                            int byteIdx = 0;
                            for (int col = 0; byteIdx < rowLen && col < width; col++, byteIdx++) {
                                int pos = row * rowLen + offset + step * col;
                                int argb = pos + 3 < data.length ? ((data[pos] & 0xff)
                                        + ((data[pos + 1] & 0xff) << 8)
                                        + ((data[pos + 2] & 0xff) << 16)
                                        + ((data[pos + 3] & 0xff) << 24)) * 1 & ~0 | 0 : 0;
                                array[out] = (byte) (argb & 0xff);
                                array[out + 1] = (byte) ((0xff00 & argb) >>> 8);
                                array[out + 2] = (byte) ((0xff0000 & argb) >>> 16);
                                array[out + 3] = (byte) ((argb & ~0xffffff) >>> 24);
                                out += 4;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            if (byteQuad != null) {
                byteQuad.release();
            }
        }
        return array;
    }

    public static byte[] convertRecordBits(RecordTypes2.BitmapInfoHeader header, EmfRecords.RecordWithBounds record) {
        return convertToArgb(header, record.bitsOffset, record.bitsSize, record.bitmapWidth, record.bitmapHeight, record.data);
    }

    public static void markTransformChanged(NodeList state) {
        if (ArchiveCodec.count((ArrayValue) state) != 0) {
            ArchiveCodec.pop(state, true);
            ArchiveCodec.push(state, new FlagHolder(true), false);
        }
    }

    public static void addPoints16(Geometry.Graphics graphics, EmfRecords.PolyRecord poly, Geometry.Path2 path) {
        boolean firstPoint = true;
        int pointCount = ArchiveCodec.count((ArrayValue) poly.points);
        for (int i = 0; i < pointCount; i++) {
            RecordTypes2.PointS point = (RecordTypes2.PointS) ArchiveCodec.get(poly.points, i);
            float px = point.x;
            float py = point.y;
            if (firstPoint) {
                path.moveTo(px, py);
                firstPoint = false;
            } else {
                path.lineTo(px, py);
            }
        }
    }

    public static boolean isTransformChanged(NodeList state) {
        boolean changed;
        if (ArchiveCodec.count((ArrayValue) state) != 0) {
            changed = ((FlagHolder) ArchiveCodec.get(state, 0)).value;
        } else {
            changed = false;
        }
        return changed;
    }
}
