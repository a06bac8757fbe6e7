/*
 * Plays a list of metafile records onto a Graphics canvas. playMetafileRecords walks the record
 * buffer once, in order, and keeps its drawing state in local variables: the current position,
 * text color, font, text alignment, fill mode, selected brush, the window and viewport mapping,
 * and the last bitmap returned. Object-creation records are stored in a PageList table, and
 * selection records look them up there again by index. Drawing records become paths, lines, text
 * runs or bitmaps through the static helpers, which write straight to the canvas. renderDibBits
 * turns palette-based and 24-bit DIB data into a pixel buffer, and its return value is passed to
 * the next bitmap call as a mask.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.ArrayValue;
import com.valroro.text.StringEncoding;
import com.valroro.o2.formula.Geometry.Bitmap2;
import com.valroro.o2.formula.Geometry.Color2;
import com.valroro.o2.formula.Geometry.Graphics;
import com.valroro.o2.formula.Geometry.Metrics;
import com.valroro.o2.formula.Geometry.Path2;
import com.valroro.o2.formula.Geometry.Point2;
import com.valroro.o2.formula.Geometry.Rect2;
import com.valroro.o2.formula.Geometry.Size;
import com.valroro.o2.formula.Geometry.Transform;
import com.valroro.o2.formula.LineStyles.PatternDrawMode;
import com.valroro.o2.formula.MetafileRecords.MetaRecordType;
import com.valroro.o2.formula.RecordTypes2.BitmapRecord;
import com.valroro.o2.formula.RecordTypes2.ByteQuadRecord;
import com.valroro.o2.formula.RecordTypes2.ChannelHeader;
import com.valroro.o2.formula.RecordTypes2.ChannelRecord;
import com.valroro.o2.formula.RecordTypes2.ComponentRecord;
import com.valroro.o2.formula.RecordTypes2.CwRecordHolder;
import com.valroro.o2.formula.RecordTypes2.DeleteObjectRecord;
import com.valroro.o2.formula.RecordTypes2.DibBitBltRecord;
import com.valroro.o2.formula.RecordTypes2.DibStretchBltRecord;
import com.valroro.o2.formula.RecordTypes2.EllipseRecord;
import com.valroro.o2.formula.RecordTypes2.ExtTextOutRecord;
import com.valroro.o2.formula.RecordTypes2.ExtentRecord;
import com.valroro.o2.formula.RecordTypes2.FixedRecord;
import com.valroro.o2.formula.RecordTypes2.HeaderInfo;
import com.valroro.o2.formula.RecordTypes2.HeaderRecord;
import com.valroro.o2.formula.RecordTypes2.ImageInfo;
import com.valroro.o2.formula.RecordTypes2.LineToRecord;
import com.valroro.o2.formula.RecordTypes2.ListRecord;
import com.valroro.o2.formula.RecordTypes2.ListRecordB;
import com.valroro.o2.formula.RecordTypes2.MoveToRecord;
import com.valroro.o2.formula.RecordTypes2.NameRecord;
import com.valroro.o2.formula.RecordTypes2.PatBltRecord;
import com.valroro.o2.formula.RecordTypes2.PayloadRecord;
import com.valroro.o2.formula.RecordTypes2.PenRecord;
import com.valroro.o2.formula.RecordTypes2.PieRecord;
import com.valroro.o2.formula.RecordTypes2.PolyPolygonRecord;
import com.valroro.o2.formula.RecordTypes2.BaseRecord;
import com.valroro.o2.formula.RecordTypes2.RectangleRecord;
import com.valroro.o2.formula.RecordTypes2.RestoreDcRecord;
import com.valroro.o2.formula.RecordTypes2.RoundRectRecord;
import com.valroro.o2.formula.RecordTypes2.ScaleViewportExtRecord;
import com.valroro.o2.formula.RecordTypes2.SelectClipRegionRecord;
import com.valroro.o2.formula.RecordTypes2.SelectObjectRecord;
import com.valroro.o2.formula.RecordTypes2.SelectPaletteRecord;
import com.valroro.o2.formula.RecordTypes2.SetLayoutRecord;
import com.valroro.o2.formula.RecordTypes2.SetPolyFillModeRecord;
import com.valroro.o2.formula.RecordTypes2.SetTextAlignRecord;
import com.valroro.o2.formula.RecordTypes2.ShortPairRecord;
import com.valroro.o2.formula.RecordTypes2.ShortQuadRecord;
import com.valroro.o2.formula.RecordTypes2.SizedByteRecord;
import com.valroro.o2.formula.RecordTypes2.SetTextColorRecord;
import com.valroro.o2.formula.RecordTypes2.StretchDibRecord;
import com.valroro.o2.formula.RecordTypes2.TextualRecord;
import com.valroro.o2.formula.RecordTypes2.SetWindowExtRecord;
import com.valroro.o2.formula.RecordTypes2.SetWindowOrgRecord;
import com.valroro.datetime.ArchiveCodec;

/// Renders the records of a `MetafileContainer` to a canvas.
public class MetafileRenderer extends BaseValue {

    /// Draws the device independent bitmap for the SRCCOPY and SRCAND raster operations.
    /// A SRCPAINT image is handed back so that it can serve as the mask of the next call.
    public static BitmapRecord renderDibBits(Graphics canvas, boolean noRop, int ropVal, short imageHeightVal, short imageWidthVal, short destHeight, short destWidth, short destX, short destY, BitmapRecord image, BitmapRecord imageMask) {
        // bps, bpp, bpr, streamLength and options stay zero unless a depth branch below converts
        // the pixels, so for unconverted depths createBitmap gets the raw bytes with zero layout
        // values.
        int bps = 0;
        int bpp = 0;
        int options = 0;
        int bpr = 0;
        int streamLength = 0;
        int decoded = 0;
        byte[] data = null;
        // imageRef is what the caller receives as the next imageMask; each branch below either
        // clears it or leaves the incoming image in place.
        BitmapRecord imageRef = image;
        // 13369376 = SRCCOPY, 8913094 = SRCAND
        if (!noRop && (ropVal == 13369376 || ropVal == 8913094)) {
            // Conversion runs only for an ImageInfo header and non-negative width and height;
            // otherwise data becomes null, but a bitmap is still created and drawn further down.
            if (image.header instanceof ImageInfo && imageWidthVal >= 0 && imageHeightVal >= 0) {
                data = image.bytes;
                ImageInfo info = (ImageInfo) image.header;
                // Only depths 1, 8 and 24 are converted; 0, 4, 16 and any other value keep data as
                // image.bytes with every layout value at zero.
                switch (info.bitsPerPixel) {
                    case 0:
                        break;
                    case 1: {
                        // Monochrome pixels are expanded to 4 bytes each, e.g. width 10 and height
                        // 2 give bpr 40 and a 80-byte buffer.
                        bpr = imageWidthVal * 4;
                        streamLength = imageWidthVal * imageHeightVal * 4;
                        data = new byte[streamLength];
                        // Bytes per source row are the usable byte count divided evenly by the row
                        // count, e.g. extraBytes 8 over 2 rows gives 4 bytes (32 bits) per row, of
                        // which only the first imageWidthVal bits are used; zero height yields 0
                        // and no rows are read.
                        int rowBytes = imageHeightVal > 0 ? Math.min(image.extraBytes, image.bytes.length) / imageHeightVal : 0;
                        int str = 0;
                        for (int y = 0; y < imageHeightVal; y += 1) {
                            int x = 0;
                            for (int byteIndex = 0; byteIndex < rowBytes; byteIndex += 1) {
                                int b = image.bytes[y * rowBytes + byteIndex] & 255;
                                for (int bit = 0; bit < 8 && x < imageWidthVal; bit += 1) {
                                    int entry;
                                    // Bits are read most significant first, so bit 7 of each byte
                                    // is the leftmost pixel.
                                    if ((1 << 7 - bit & b) > 0) {
                                        entry = 1;
                                    } else {
                                        entry = 0;
                                    }
                                    // An index at or past colorCount writes nothing and does not
                                    // advance x or str, so the next set bit fills that pixel slot
                                    // instead.
                                    if (entry < image.colorCount) {
                                        int color = ColorUtil.toArgb((ByteQuadRecord) ArchiveCodec.itemAt(image.palette, entry));
                                        // The packed colour from ColorUtil.toArgb is stored lowest
                                        // byte first, four bytes per pixel.
                                        data[str] = (byte) (color & 255);
                                        data[str + 1] = (byte) ((color & 65280) >>> 8);
                                        data[str + 2] = (byte) ((color & 16711680) >>> 16);
                                        data[str + 3] = (byte) ((color & 0xFF000000) >>> 24);
                                        str += 4;
                                        x += 1;
                                    }
                                }
                            }
                        }
                        options = 8194;
                        decoded = 1;
                        bpp = 32;
                        bps = 8;
                        break;
                    }
                    case 4:
                        break;
                    case 8: {
                        // Each 8-bit index expands to three bytes, so bpr is the expanded size
                        // split over info.height rows, e.g. extraBytes 40 and height 4 give 120
                        // bytes and bpr 30.
                        bpr = image.extraBytes * 3 / info.height;
                        data = new byte[image.extraBytes * 3];
                        streamLength = image.extraBytes * 3;
                        for (int idx = 0; idx < image.extraBytes && idx < image.bytes.length; idx += 1) {
                            int entry = image.bytes[idx] & 255;
                            // Out-of-range palette indexes leave their three bytes at zero because
                            // the new array starts zeroed.
                            if (entry < image.colorCount) {
                                ByteQuadRecord color = (ByteQuadRecord) ArchiveCodec.itemAt(image.palette, entry);
                                // The palette entry's first three bytes are copied in their stored
                                // order.
                                data[idx * 3] = color.value1;
                                data[idx * 3 + 1] = color.value2;
                                data[idx * 3 + 2] = color.value3;
                            }
                        }
                        options = 0;
                        decoded = 1;
                        bpp = 24;
                        bps = 8;
                        break;
                    }
                    case 16:
                        break;
                    case 24: {
                        ImageInfo alphaInfo;
                        boolean found;
                        // The mask path needs a SRCAND operation and a two-colour ImageInfo mask
                        // whose width and height match the image; anything else falls through to
                        // the plain 24-bit copy.
                        if (ropVal == 8913094 && imageMask != null && imageMask.header != null && imageMask.header instanceof ImageInfo
                                && (alphaInfo = (ImageInfo) imageMask.header).width == info.width && alphaInfo.height == info.height
                                && imageMask.colorCount == 2) {
                            // width here is the number of source bytes per row, not pixels, e.g.
                            // extraBytes 600 over 10 rows gives 200.
                            int width = image.extraBytes / info.height;
                            bpr = imageWidthVal * 4;
                            streamLength = bpr * info.height;
                            data = new byte[streamLength];
                            int maskIdx = 0;
                            int bit = 7;
                            // Each source pixel (b0, b1, b2) becomes four output bytes (alpha, b2,
                            // b1, b0): at str%3==0 the alpha and b2 are written and sos skips one
                            // extra slot, at 1 b1 is copied, and at 2 b0 is taken from two bytes
                            // back.
                            for (int dom = 0; dom < imageHeightVal && dom < info.height; dom += 1) {
                                int str = 0;
                                int sos = 0;
                                while (str < width) {
                                    int eos = str % 3;
                                    int pos = dom * bpr + sos;
                                    // Rows stop early once the write position reaches the end of
                                    // the buffer, and an alpha step also needs room for its second
                                    // byte.
                                    if (pos >= streamLength || eos == 0 && pos + 1 >= streamLength) {
                                        break;
                                    }
                                    if (eos == 2) {
                                        data[dom * bpr + sos] = image.bytes[dom * width + str - 2];
                                    } else if (eos == 1) {
                                        data[dom * bpr + sos] = image.bytes[dom * width + str];
                                    } else if (dom * width + str + 2 < image.extraBytes && maskIdx < imageMask.bytes.length) {
                                        int next = sos + 1;
                                        // one mask bit per pixel selects the alpha from the mask's two-entry palette
                                        data[dom * bpr + sos] = ((ByteQuadRecord) imageMask.palette.get(imageMask.bytes[maskIdx] >> bit & 1)).value1;
                                        // The mask bit cursor steps from bit 7 down to 0 and then
                                        // moves to the next mask byte; it is not reset per row, so
                                        // mask bits are consumed as one continuous stream.
                                        bit -= 1;
                                        if (bit < 0) {
                                            bit = 7;
                                            maskIdx += 1;
                                        }
                                        data[dom * bpr + next] = image.bytes[dom * width + str + 2];
                                        sos = next;
                                    }
                                    str += 1;
                                    sos += 1;
                                }
                            }
                            options = 16388;
                            decoded = 1;
                            found = true;
                            bps = 8;
                            bpp = 32;
                        } else {
                            found = false;
                        }
                        if (!found) {
                            // Plain 24-bit copy: str is the source bytes per row, and each pixel's
                            // three bytes are written in reverse order.
                            int str = image.extraBytes / info.height;
                            bpr = imageWidthVal * 3;
                            bps = 8;
                            bpp = 24;
                            decoded = 1;
                            streamLength = bpr * info.height;
                            data = new byte[streamLength];
                            options = 0;
                            for (int dom = 0; dom < imageHeightVal && dom < info.height; dom += 1) {
                                for (int dos = 0; dos < bpr; dos += 3) {
                                    int os = dom * bpr + dos;
                                    int ros = dom * str + dos;
                                    // Output pixels beyond the source row are filled with 0xFF
                                    // bytes, e.g. a 4-pixel output row (bpr 12) over a 9-byte
                                    // source row fills only the last pixel that way.
                                    if (dos + 2 < str) {
                                        data[os + 0] = image.bytes[ros + 2];
                                        data[os + 1] = image.bytes[ros + 1];
                                        data[os + 2] = image.bytes[ros];
                                    } else {
                                        data[os + 0] = -1;
                                        data[os + 1] = -1;
                                        data[os + 2] = -1;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            } else {
                if (image.header instanceof HeaderInfo) {
                }
                data = null;
            }
            // Drawing happens for every SRCCOPY or SRCAND call, including those whose data was
            // left raw or null above.
            Bitmap2 bitmap = canvas.createBitmap(imageWidthVal, imageHeightVal, bps, bpp, bpr, options, data, 0, streamLength);
            canvas.drawBitmapInRect(new Rect2(destX, destY, destWidth, destHeight), bitmap);
            // A drawn image never becomes the mask for the next call.
            imageRef = null;
        } else if (noRop || ropVal != 15597702) {
            // only a SRCPAINT (15597702) image is kept
            imageRef = null;
        }
        return imageRef;
    }

    /// Angle in radians of the vector (a, b).
    public static float polarAngle(float a, float b) {
        // Unlike a two-argument arctangent taking (y, x), this one takes the x component first and
        // builds the quadrant from atan of |b/a|.
        float angle;
        // A zero x component gives ±π/2 by the sign of b, so (0, 0) returns -π/2.
        if (a == 0.0F) {
            angle = (float) (b > 0.0F ? 1.5707963267949 : -1.5707963267949);
        } else {
            angle = (float) MathUtil.atan(Math.abs(b / a));
            // Example: a = -1, b = 1 gives atan(1) = π/4, then π - π/4 = 3π/4, and b > 0 keeps it
            // positive; results lie in (-π, π].
            if (a < 0.0F) {
                angle = (float) (3.14159265358979 - angle);
            }
            if (b < 0.0F) {
                angle = -angle;
            }
        }
        return angle;
    }

    /**
     * Draws a text string at (x, y), rotated by the font's escapement, and returns the pen x after
     * per-character advances; it returns 0 when there is no font or no kerning array, and it draws
     * nothing without a font.
     */
    public static short drawTextRun(Graphics canvas, PayloadRecord font, byte[] text, char total, Color2 penColor, HeaderRecord background, short x, short y, char textAlignment, char stride, ShortQuadRecord area, char[] kerning) {
        short offset;
        if (font != null) {
            canvas.restore();
            // the escapement is given in tenths of a degree
            float pi = (float) -(font.value3 * 3.14159265358979 / 1800.0);
            // The point is rotated by the negated escapement, e.g. value3 900 gives -π/2, so (x,
            // y) = (10, 20) becomes offset -20 and y 10.
            offset = (short) (int) (x * MathUtil.cos(pi) + y * MathUtil.sin(pi));
            y = (short) (int) (y * MathUtil.cos(pi) - x * MathUtil.sin(pi));
            Transform blank = canvas.getTransform();
            canvas.setLineWidth(pi);
            if (!blank.isIdentity()) {
                canvas.moveTo(offset, y);
                canvas.lineTo(1.0F, -1.0F);
                canvas.moveTo(-offset, -y);
            }
            // With an advance array, each character is drawn on its own, and offset moves by that
            // character's advance, e.g. advances {7, 8} from offset 0 place characters at 0 and 7
            // and return 15.
            if (kerning != null) {
                // The loop stops at the shorter of the character count and the advance array, so
                // extra characters without an advance are not drawn.
                for (int idx = 0; idx < total && idx < kerning.length; idx += 1) {
                    drawTextString(canvas, font, text, (char) idx, (char) 1, penColor, background, offset, y, textAlignment);
                    offset = (short) ((short) kerning[idx] + offset);
                }
            } else {
                // Without advances, the whole run is drawn in one call and the returned offset is
                // 0.
                drawTextString(canvas, font, text, (char) 0, total, penColor, background, offset, y, textAlignment);
                offset = 0;
            }
            canvas.clear();
        } else {
            offset = 0;
        }
        return offset;
    }

    /**
     * Rebuilds the window-to-device mapping: the scale is device size times viewport factor over
     * window extent, e.g. width 200, vw.x 1 and ext.x 1000 give 0.2; then the translation by org
     * (the negated window origin) is applied.
     */
    public static void applyViewportMapping(Graphics canvas, int width, int height, Point2 ext, Size org, Point2 vw) {
        // ext must be non-zero on both axes; the callers only store a non-zero window extent, but
        // the initial extent is the device size itself.
        float sx = width * vw.getX() / ext.getX();
        float sxy = height * vw.getY() / ext.getY();
        Transform scale = canvas.scale(sx, sxy);
        canvas.setTransform(scale);
        Transform translate = canvas.translate(org.getWidth(), org.getHeight());
        canvas.setTransform(translate);
    }

    /**
     * Draws part of a byte string with the font named in font.payload, using the given colour and
     * adjusting for the vertical alignment bits; afterwards it selects the background brush again
     * when one is given.
     */
    public static void drawTextString(Graphics canvas, PayloadRecord font, byte[] ansiSource, char offset, char length, Color2 textColor, HeaderRecord background, short x, short y, char textAlignment) {
        MutableString name = ArchiveCodec.decodeUtf8(font.payload, ArchiveCodec.byteStringLength(font.payload));
        // Only the face name "Symbol" selects the symbol encoding; every other face decodes the
        // bytes as code page 1253.
        StringEncoding enc = ArchiveCodec.equalsText(name, "Symbol") ? StringEncoding.NSSymbolStringEncoding : StringEncoding.NSWindowsCP1253StringEncoding;
        MutableString str = ArchiveCodec.decodeBytes(ansiSource, offset, length, enc);
        // Style traits are packed as bit 1 for a weight of 600 or more and bit 0 for flag1, e.g.
        // weight 700 with flag1 set gives 3.
        int traits = (font.value5 >= 600 ? 2 : 0) | (font.flag1 ? 1 : 0);
        // A negative font height is used by its absolute value.
        Metrics fnt = canvas.getFontMetrics(name, MathUtil.abs(font.value1), traits);
        canvas.setStrokeColor(textColor);
        // When either alignment bit 8 or 16 is set, y is moved up by the font ascent before
        // drawing.
        if ((textAlignment & 24) != 0) {
            y -= (short) fnt.getAscent();
        }
        canvas.drawText(str, new Size(x, y), fnt);
        if (background != null) {
            MetafileRenderer.applyBrushObject(canvas, background);
        }
    }

    /**
     * Applies a pen record: its width becomes the canvas opacity, and its colour the fill colour
     * at full alpha.
     */
    public static void applyBrushColor(Graphics canvas, NameRecord style) {
        // A width of 0 is treated as 1.
        canvas.setOpacity((float) (style.pair.first == 0 ? (short) 1 : style.pair.first));
        // Only style 5 may come without a colour, and then setAlpha(-256) is used instead; any
        // other style needs a non-null colour.
        if (style.value == 5) {
            if (style.color == null) {
                canvas.setAlpha(-256);
            } else {
                canvas.setRgba(style.color.value1, style.color.value2, style.color.value3, (byte) 255);
            }
        } else {
            canvas.setRgba(style.color.value1, style.color.value2, style.color.value3, (byte) 255);
        }
    }

    /**
     * Applies a brush record: value1 0 sets the stroke colour from the brush colour at full alpha,
     * 1 calls setLineCap(-256), and any other value changes nothing.
     */
    public static void applyBackgroundColor(Graphics canvas, ChannelHeader swatch) {
        switch (swatch.value1) {
            case 0:
                canvas.setStrokeRgba(swatch.color.value1, swatch.color.value2, swatch.color.value3, (byte) 255);
                break;
            case 1:
                canvas.setLineCap(-256);
                break;
            default:
                break;
        }
    }

    /**
     * Unwraps a brush object to the header that applyBackgroundColor reads.
     */
    public static void applyBrushObject(Graphics canvas, HeaderRecord brush) {
        applyBackgroundColor(canvas, brush.header);
    }

    /**
     * Unwraps a pen object to its style record.
     */
    public static void applyPenObject(Graphics canvas, PenRecord pen) {
        applyBrushColor(canvas, pen.penStyle);
    }

    /**
     * Plays every record of the metafile's buffer onto the canvas in order; size is the device
     * size in pixels that the window extent is mapped onto, and nothing is drawn when
     * metafile.metafile is null.
     */
    public static void playMetafileRecords(MetafileContainer metafile, Graphics canvas, Point2 size) {
        if (metafile.metafile != null) {
            int width = (int) size.getX();
            int height = (int) size.getY();
            Color2 textColor = null;
            PayloadRecord font = null;
            char textAlignment = 0;
            // The transform captured here is the base that every mapping change rebuilds from, so
            // window and viewport changes replace the mapping instead of piling onto it.
            Transform blankTransform = canvas.getTransform();
            // org holds the negated window origin, ext the window extent (starting at the device
            // size, so the first mapping is 1:1), and vw the viewport scale factors.
            Size org = new Size(0.0F, 0.0F);
            Point2 ext = new Point2(width, height);
            Point2 vw = new Point2(1.0F, 1.0F);
            // last is the current position, stored as a Size whose width is x and height is y; it
            // is used by lineto and by text drawn with the update-position alignment bit.
            Size last = new Size(0.0F, 0.0F);
            int idx = 0;
            // lastBitmap carries a SRCPAINT image from one bitmap record to the next, where
            // renderDibBits may use it as the mask.
            BitmapRecord lastBitmap = null;
            BaseValue firstItem = ArchiveCodec.itemAt(metafile.buffer, 0);
            char type;
            // When the buffer starts with a FixedRecord, that record supplies the value for the
            // object table and is skipped during playback; otherwise metafile.metafile, which must
            // then be a FixedRecord, supplies it and playback starts at index 0.
            if (firstItem instanceof FixedRecord) {
                type = ((FixedRecord) firstItem).value6;
                idx = 1;
            } else {
                type = ((FixedRecord) metafile.metafile).value6;
            }
            PageList cache = new PageList(type);
            // alloc saves and restores canvas state for the savedc and restoredc records.
            StateStack alloc = new StateStack(canvas);
            int total = ArchiveCodec.countItems2((ArrayValue) metafile.buffer);
            // Fill mode starts as even-odd and only changes with a setpolyfillmode record.
            PatternDrawMode mode = PatternDrawMode._o2canvas_pdm_eo_fill_stroke;
            HeaderRecord background = null;
            canvas.setLineCap(-1);
            for (int i = idx; i < total; i += 1) {
                BaseRecord item = (BaseRecord) ArchiveCodec.itemAt(metafile.buffer, i);
                switch (MetaRecordType.fromValue(item.flags)) {
                    // Record types handled with a bare break change no state and draw nothing.
                    case _meta_eof:
                        break;
                    case _meta_realizepalette:
                        break;
                    case _meta_setpalentries:
                        break;
                    case _meta_setbkmode:
                        break;
                    case _meta_setmapmode:
                        break;
                    case _meta_setrop2:
                        break;
                    case _meta_setrelabs:
                        break;
                    case _meta_setpolyfillmode:
                        // Mode 1 selects even-odd filling; every other value selects the non-zero
                        // fill-and-stroke mode.
                        if (((SetPolyFillModeRecord) item).mode == 1) {
                            mode = PatternDrawMode._o2canvas_pdm_eo_fill_stroke;
                        } else {
                            mode = PatternDrawMode._o2canvas_pdm_fill_stroke;
                        }
                        break;
                    case _meta_setstretchbltmode:
                        break;
                    case _meta_settextcharextra:
                        break;
                    case _meta_restoredc:
                        // The index from the record is passed to StateStack as is, so its meaning
                        // (absolute or relative) is decided there.
                        alloc.restore(((RestoreDcRecord) item).dcIndex);
                        break;
                    case _meta_resizepalette:
                        break;
                    case _meta_dibcreatepatternbrush:
                        // Every create record and the pattern brush record is appended to the
                        // object table, which selectobject, selectpalette, selectclipregion and
                        // deleteobject address by index.
                        cache.addItem((TextualRecord) item);
                        break;
                    case _meta_setlayout:
                        if (((SetLayoutRecord) item).mode == 1) {
                        }
                        break;
                    case _meta_setbkcolor:
                        break;
                    case _meta_settextcolor: {
                        SetTextColorRecord textColorRecord = (SetTextColorRecord) item;
                        // Text colour is stored at full alpha and applied only when text is drawn.
                        textColor = canvas.createColor(textColorRecord.color.value1, textColorRecord.color.value2, textColorRecord.color.value3, (byte) 255);
                        break;
                    }
                    case _meta_offsetviewportorg:
                        break;
                    case _meta_lineto: {
                        LineToRecord ellipseCmd = (LineToRecord) item;
                        float lx = ellipseCmd.x;
                        float ly = ellipseCmd.y;
                        // A line runs from the current position to the record's point, which then
                        // becomes the new current position.
                        canvas.drawLine(new Point2(last.getWidth(), last.getHeight()), new Point2(lx, ly));
                        last = new Size(lx, ly);
                        break;
                    }
                    case _meta_moveto: {
                        MoveToRecord penObject = (MoveToRecord) item;
                        last = new Size(penObject.x, penObject.y);
                        break;
                    }
                    case _meta_offsetcliprgn:
                        break;
                    case _meta_fillregion:
                        break;
                    case _meta_setmapperflags:
                        break;
                    case _meta_selectpalette:
                        if (cache.getItem(((SelectPaletteRecord) item).index) instanceof ChannelRecord) {
                        }
                        break;
                    case _meta_polygon: {
                        ListRecordB lineTo = (ListRecordB) item;
                        boolean addFirst = true;
                        Path2 gCanvas = canvas.getPath();
                        // Polygon points are joined from the first point, the path is closed, and
                        // it is drawn with the current fill mode.
                        int total_ = ArchiveCodec.countItems((ArrayValue) lineTo.items);
                        for (int idx_ = 0; idx_ < total_; idx_ += 1) {
                            ShortPairRecord pt = (ShortPairRecord) ArchiveCodec.itemAt(lineTo.items, idx_);
                            float x__ = pt.first;
                            float y__ = pt.second;
                            if (addFirst) {
                                addFirst = false;
                                gCanvas.moveTo(x__, y__);
                            } else {
                                gCanvas.lineTo(x__, y__);
                            }
                        }
                        gCanvas.close();
                        canvas.drawPath(gCanvas, mode);
                        break;
                    }
                    case _meta_polyline: {
                        ListRecord region = (ListRecord) item;
                        Path2 gCanvas_ = canvas.getPath();
                        boolean addLast = true;
                        // Polyline points form an open path, which is passed to fillPath rather
                        // than drawPath.
                        int total__ = ArchiveCodec.countItems((ArrayValue) region.items);
                        for (int idx__ = 0; idx__ < total__; idx__ += 1) {
                            ShortPairRecord pt = (ShortPairRecord) ArchiveCodec.itemAt(region.items, idx__);
                            float x__ = pt.first;
                            float y__ = pt.second;
                            if (addLast) {
                                addLast = false;
                                gCanvas_.moveTo(x__, y__);
                            } else {
                                gCanvas_.lineTo(x__, y__);
                            }
                        }
                        canvas.fillPath(gCanvas_);
                        break;
                    }
                    case _meta_settextjustification:
                        break;
                    case _meta_setwindoworg: {
                        SetWindowOrgRecord org_ = (SetWindowOrgRecord) item;
                        // The origin is negated so the translation in applyViewportMapping moves
                        // the window origin to the device origin, e.g. origin (100, 50) gives a
                        // translation of (-100, -50).
                        org.setWidth(-org_.x);
                        org.setHeight(-org_.y);
                        // The current transform is replaced by the one captured before playback
                        // before the mapping is applied again.
                        canvas.setTransform(canvas.getTransform().invert());
                        canvas.setTransform(blankTransform);
                        MetafileRenderer.applyViewportMapping(canvas, width, height, ext, org, vw);
                        break;
                    }
                    case _meta_setwindowext: {
                        SetWindowExtRecord org__ = (SetWindowExtRecord) item;
                        // A zero width or height is ignored, because applyViewportMapping divides
                        // by the extent.
                        if (org__.width != 0 && org__.height != 0) {
                            ext.setX(org__.width);
                            ext.setY(org__.height);
                            canvas.setTransform(canvas.getTransform().invert());
                            canvas.setTransform(blankTransform);
                            MetafileRenderer.applyViewportMapping(canvas, width, height, ext, org, vw);
                        }
                        break;
                    }
                    case _meta_setviewportorg:
                        break;
                    case _meta_setviewportext:
                        break;
                    case _meta_offsetwindoworg:
                        break;
                    case _meta_scalewindowext:
                        break;
                    case _meta_scaleviewportext: {
                        ScaleViewportExtRecord polypolygon = (ScaleViewportExtRecord) item;
                        // The division is done in float, so a zero denominator gives infinity or
                        // NaN instead of throwing.
                        vw.setX((float) polypolygon.xNum / polypolygon.xDen);
                        vw.setY((float) polypolygon.yNum / polypolygon.yDen);
                        canvas.setTransform(canvas.getTransform().invert());
                        canvas.setTransform(blankTransform);
                        MetafileRenderer.applyViewportMapping(canvas, width, height, ext, org, vw);
                        break;
                    }
                    case _meta_excludecliprect:
                        break;
                    case _meta_intersectcliprect:
                        break;
                    case _meta_ellipse: {
                        EllipseRecord ellipse = (EllipseRecord) item;
                        // Bounds are turned into origin plus size, e.g. left 10, right 50 gives x
                        // 10 and width 40.
                        Rect2 ellipseRect = new Rect2(ellipse.left, ellipse.top, ellipse.right - ellipse.left, ellipse.bottom - ellipse.top);
                        Path2 ellipsePoints = canvas.getPath();
                        ellipsePoints.addOval(ellipseRect, true);
                        canvas.drawPath(ellipsePoints, mode);
                        break;
                    }
                    case _meta_floodfill:
                        break;
                    case _meta_frameregion:
                        break;
                    case _meta_animatepalette:
                        break;
                    case _meta_textout: {
                        SizedByteRecord textOutPolygon = (SizedByteRecord) item;
                        // bit 0 of the alignment (TA_UPDATECP) draws at the current position
                        short offset = (short) ((textAlignment & 1) != 0 ? last.getWidth() : textOutPolygon.value2);
                        short constant = (short) ((textAlignment & 1) != 0 ? last.getHeight() : textOutPolygon.value1);
                        drawTextRun(canvas, font, textOutPolygon.data, (char) textOutPolygon.size, textColor, background, offset, constant, textAlignment, (char) 0, null, null);
                        break;
                    }
                    case _meta_polypolygon: {
                        PolyPolygonRecord dibPatternBrush = (PolyPolygonRecord) item;
                        int count = 0;
                        float px = 0.0F;
                        Path2 gCanvas__ = canvas.getPath();
                        // Groups are read until the group count or the size array runs out,
                        // whichever comes first.
                        for (int polyCount = 0; polyCount < dibPatternBrush.points.groupCount && polyCount < dibPatternBrush.points.groupSizes.length; polyCount += 1) {
                            boolean addFirstLast = true;
                            // Each point takes two values, so a group of n points spans 2n
                            // entries, e.g. sizes {3, 4} use entries 0 to 5 and then 6 to 13.
                            int stop = dibPatternBrush.points.groupSizes[polyCount] * 2 + count;
                            while (count < stop && count < dibPatternBrush.points.points.length) {
                                // Coordinates are stored as chars and cast back to short, so
                                // negative values keep their sign; even entries are x and odd
                                // entries are y.
                                char point = dibPatternBrush.points.points[count];
                                if (count % 2 == 0) {
                                    px = (short) point;
                                } else {
                                    float py = (short) point;
                                    if (addFirstLast) {
                                        addFirstLast = false;
                                        gCanvas__.moveTo(px, py);
                                    } else {
                                        gCanvas__.lineTo(px, py);
                                    }
                                }
                                count += 1;
                            }
                            // Every group is closed into its own subpath, and all of them are
                            // drawn once with the current fill mode so overlapping groups follow
                            // even-odd or non-zero rules together.
                            gCanvas__.close();
                        }
                        canvas.drawPath(gCanvas__, mode);
                        break;
                    }
                    case _meta_extfloodfill:
                        break;
                    case _meta_rectangle: {
                        RectangleRecord rectangle = (RectangleRecord) item;
                        Rect2 rect = new Rect2(rectangle.left, rectangle.top, rectangle.right - rectangle.left, rectangle.bottom - rectangle.top);
                        Path2 path = canvas.getPath();
                        path.addRect(rect, true);
                        canvas.drawPath(path, mode);
                        break;
                    }
                    case _meta_setpixel:
                        break;
                    case _meta_roundrect: {
                        RoundRectRecord polyline = (RoundRectRecord) item;
                        Path2 path_ = canvas.getPath();
                        // Each corner is a quadratic curve with its control point at the corner
                        // and its ends half an ellipse size away, e.g. left 0, top 0, ellipseWidth
                        // 20 and ellipseHeight 10 start at (0, 5) and curve to (10, 0).
                        path_.moveTo(polyline.left, (float) (polyline.top + polyline.ellipseHeight / 2.0));
                        path_.quadTo(polyline.left, polyline.top, (float) (polyline.left + polyline.ellipseWidth / 2.0), polyline.top);
                        path_.lineTo((float) (polyline.right - polyline.ellipseWidth / 2.0), polyline.top);
                        path_.quadTo(polyline.right, polyline.top, polyline.right, (float) (polyline.top + polyline.ellipseHeight / 2.0));
                        path_.lineTo(polyline.right, (float) (polyline.bottom - polyline.ellipseHeight / 2.0));
                        path_.quadTo(polyline.right, polyline.bottom, (float) (polyline.right - polyline.ellipseWidth / 2.0), polyline.bottom);
                        path_.lineTo((float) (polyline.left + polyline.ellipseWidth / 2.0), polyline.bottom);
                        path_.quadTo(polyline.left, polyline.bottom, polyline.left, (float) (polyline.bottom - polyline.ellipseHeight / 2.0));
                        path_.close();
                        canvas.drawPath(path_, mode);
                        break;
                    }
                    case _meta_patblt: {
                        PatBltRecord floodFill = (PatBltRecord) item;
                        // 15728673 = PATCOPY
                        if (floodFill.rop == 15728673) {
                            // The rectangle is built from right and bottom as given, not from
                            // their differences with left and top.
                            Rect2 rect_ = new Rect2(floodFill.left, floodFill.top, floodFill.right, floodFill.bottom);
                            Path2 path_ = canvas.getPath();
                            path_.addRect(rect_, true);
                            canvas.drawPath(path_, mode);
                        }
                        break;
                    }
                    case _meta_savedc:
                        alloc.save();
                        break;
                    case _meta_pie: {
                        PieRecord path__ = (PieRecord) item;
                        // A pie whose bounds have zero width or height is skipped, which also
                        // avoids dividing by zero below.
                        if (path__.right - path__.left != 0 && path__.bottom - path__.top != 0) {
                            canvas.restore();
                            // chord is the height-to-width ratio; the y coordinates below are
                            // divided by it so the ellipse is handled as a circle, e.g. bounds
                            // 0..100 by 0..50 give chord 0.5, centre x 50 and scaled centre y 50.
                            float chord = (float) (path__.bottom - path__.top) / (path__.right - path__.left);
                            canvas.lineTo(1.0F, chord);
                            float base = (float) ((path__.left + path__.right) / 2.0);
                            float centerY = (float) ((path__.top + path__.bottom) / (2.0 * chord));
                            float l1 = MetafileRenderer.polarAngle(path__.startX - base, path__.startY / chord - centerY);
                            float l2 = MetafileRenderer.polarAngle(path__.endX - base, path__.endY / chord - centerY);
                            float s1 = MetafileRenderer.hypotenuse(path__.startX - base, path__.startY / chord - centerY);
                            float s2 = MetafileRenderer.hypotenuse(path__.endX - base, path__.endY / chord - centerY);
                            // The radius is the mean distance from the centre to the start and end
                            // points.
                            float range = (s2 + s1) / 2.0F;
                            // A negative end angle is moved into [0, 2π), and the sweep is then
                            // forced to be zero or negative, e.g. start 0 and end π/2 give π/2,
                            // which becomes -3π/2.
                            float sweepAngle = l2 < 0.0F ? 6.2831855F + l2 : l2;
                            float startAngle = l1;
                            float stop = sweepAngle - startAngle;
                            if (stop > 6.28318530717958) {
                                stop -= 6.2831855F;
                            }
                            if (stop > 0.0F) {
                                stop -= 6.2831855F;
                            }
                            Path2 pts = canvas.getPath();
                            // The arc runs from the start angle, a line goes back to the centre,
                            // and a second line returns to the arc's start point before the path
                            // is closed.
                            pts.arcTo(base, centerY, range, l1, stop);
                            pts.lineTo(base, centerY);
                            pts.lineTo((float) (base + range * MathUtil.cos(l1)), (float) (centerY + range * MathUtil.sin(l1)));
                            pts.close();
                            canvas.drawPath(pts, mode);
                            canvas.clear();
                        }
                        break;
                    }
                    case _meta_stretchblt:
                        break;
                    case _meta_escape:
                        break;
                    case _meta_invertregion:
                        break;
                    case _meta_paintregion:
                        break;
                    case _meta_selectclipregion:
                        if (cache.getItem(((SelectClipRegionRecord) item).index) instanceof CwRecordHolder) {
                        }
                        break;
                    case _meta_selectobject: {
                        // The looked-up object decides the action: a pen or brush is applied at
                        // once, a brush is also kept as the background for text, a font record's
                        // payload becomes the current font, and any other type is ignored.
                        BaseRecord path_obj = cache.getItem(((SelectObjectRecord) item).index);
                        if (path_obj instanceof PenRecord) {
                            MetafileRenderer.applyPenObject(canvas, (PenRecord) path_obj);
                            break;
                        }
                        if (path_obj instanceof HeaderRecord) {
                            background = (HeaderRecord) path_obj;
                            MetafileRenderer.applyBrushObject(canvas, (HeaderRecord) path_obj);
                            break;
                        }
                        if (path_obj instanceof ExtentRecord) {
                            font = ((ExtentRecord) path_obj).payload;
                            break;
                        }
                        if (path_obj instanceof ComponentRecord) {
                            break;
                        }
                        if (path_obj instanceof TextualRecord) {
                        }
                        break;
                    }
                    case _meta_settextalign:
                        // The alignment is kept for later text records: bit 0 draws at the current
                        // position, and bits 8 and 16 shift the baseline.
                        textAlignment = ((SetTextAlignRecord) item).align;
                        break;
                    case _meta_arc:
                        break;
                    case _meta_chord:
                        break;
                    case _meta_bitblt:
                        break;
                    case _meta_exttextout: {
                        ExtTextOutRecord moveTo = (ExtTextOutRecord) item;
                        // Text position comes from the current position when the update-position
                        // bit is set, otherwise from the record.
                        short sx = (short) ((textAlignment & 1) != 0 ? last.getWidth() : moveTo.x);
                        short sy = (short) ((textAlignment & 1) != 0 ? last.getHeight() : moveTo.y);
                        short advance = MetafileRenderer.drawTextRun(canvas, font, moveTo.text, (char) moveTo.count, textColor, background, sx, sy, textAlignment, moveTo.options, moveTo.quad, moveTo.dx);
                        // Only x of the current position is advanced, and only when per-character
                        // advances were supplied; with no advances drawTextRun returns 0, so x is
                        // left alone.
                        if ((textAlignment & 1) != 0 && moveTo.dx != null) {
                            last.setWidth(advance);
                        }
                        break;
                    }
                    case _meta_setdibtodev:
                        break;
                    case _meta_dibbitblt: {
                        DibBitBltRecord dib = (DibBitBltRecord) item;
                        // A plain DIB copy draws at the source size, so the same height and width
                        // serve as both source and destination.
                        lastBitmap = MetafileRenderer.renderDibBits(canvas, dib.flag, dib.rop, dib.height, dib.width, dib.height, dib.width, dib.left, dib.top, dib.bitmap, lastBitmap);
                        break;
                    }
                    case _meta_dibstretchblt: {
                        DibStretchBltRecord banana = (DibStretchBltRecord) item;
                        // The stretch variants pass right and bottom as the destination width and
                        // height.
                        lastBitmap = MetafileRenderer.renderDibBits(canvas, banana.flag, banana.rop, banana.height, banana.width, banana.bottom, banana.right, banana.left, banana.top, banana.bitmap, lastBitmap);
                        break;
                    }
                    case _meta_stretchdib: {
                        StretchDibRecord stretchDib = (StretchDibRecord) item;
                        lastBitmap = MetafileRenderer.renderDibBits(canvas, false, stretchDib.rop, stretchDib.height, stretchDib.width, stretchDib.bottom, stretchDib.right, stretchDib.left, stretchDib.top, stretchDib.bitmap, lastBitmap);
                        break;
                    }
                    case _meta_deleteobject:
                        // Deleting releases the table slot at the record's index.
                        cache.removeItem(((DeleteObjectRecord) item).index);
                        break;
                    case _meta_createpalette:
                        cache.addItem((ChannelRecord) item);
                        break;
                    case _meta_createpatternbrush:
                        cache.addItem((ComponentRecord) item);
                        break;
                    case _meta_createpenindirect:
                        cache.addItem((PenRecord) item);
                        break;
                    case _meta_createfontindirect:
                        cache.addItem((ExtentRecord) item);
                        break;
                    case _meta_createbrushindirect:
                        cache.addItem((HeaderRecord) item);
                        break;
                    case _meta_createregion:
                        cache.addItem((CwRecordHolder) item);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Length of the vector (a, b), e.g. (3, 4) gives 5; the pie code uses it for the distance from
     * a point to the centre.
     */
    public static float hypotenuse(float a, float b) {
        return (float) MathUtil.sqrt(MathUtil.pow(a, 2.0) + MathUtil.pow(b, 2.0));
    }
}
