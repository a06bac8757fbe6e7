package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * The records of an EMF metafile.
 */
public class EmfRecords {

    /**
     * The EMR_HEADER record that starts an EMF metafile: its type (1), its byte size and the
     * bounds of the picture, followed by the rest of the header object.
     */
    public static class FileHeaderRecord extends BaseValue {
        public int type = 0;
        public int size = 0;
        public HeaderInfo info = new HeaderInfo();

        /**
         * Reads the header record at the reader's position and leaves the reader at the record
         * that follows it. Returns null when the record there is not a header or is too short to
         * hold one (88 bytes).
         */
        public static FileHeaderRecord read(RecordReader reader) {
            int start = reader.getPosition();
            int type = ArchiveCodec.getRowCount(reader);
            int size = ArchiveCodec.getHeaderCount(reader);
            if (type != 1 || size < 88) {
                return null;
            }
            // Headers of 100 and 108 bytes or more carry the first and second header extension
            FileHeaderRecord header = size >= 108 ? new SmallBitmapInfoRecord() : size >= 100 ? new SmallBitmapRecord() : new FileHeaderRecord();
            header.type = type;
            header.size = size;
            header.info.bounds.left = ArchiveCodec.getDepth(reader);
            header.info.bounds.top = ArchiveCodec.getDepth(reader);
            header.info.bounds.right = ArchiveCodec.getDepth(reader);
            header.info.bounds.bottom = ArchiveCodec.getDepth(reader);
            reader.seek(start + header.size);
            return header;
        }

        @Override
        public void onRelease() {
            if (info != null) {
                info.release();
                info = null;
            }
        }
    }

    /** An EMR_HEADER with the first extension (the pixel format and OpenGL fields). */
    public static class SmallBitmapRecord extends FileHeaderRecord {}

    /** An EMR_HEADER with both extensions (the second gives the size in micrometers). */
    public static class SmallBitmapInfoRecord extends SmallBitmapRecord {}

    /** The header object of an EMR_HEADER record: the bounds of the picture in device units. */
    public static class HeaderInfo extends BaseValue {
        public RecordTypes2.RectL bounds = new RecordTypes2.RectL();
        /** Rendering flags of the picture; the header record carries none, so read leaves 0. */
        public int flags = 0;
    }
    /**
     * The start of every EMF record: its type and its byte size. read leaves the reader at the
     * record that follows, whatever the body held.
     */
    public static class Record extends BaseValue {
        public int type = 0;
        public int size = 0;
        /** Where the record starts in the stream, for the offsets its body gives. */
        protected int start = 0;

        public boolean read(RecordReader reader) {
            start = reader.getPosition();
            type = ArchiveCodec.getRowCount(reader);
            size = ArchiveCodec.getHeaderCount(reader);
            if (size < 8) {
                return false;
            }
            boolean has_read = readBody(reader);
            reader.seek(start + size);
            return has_read;
        }

        /** Reads what follows the type and size. */
        protected boolean readBody(RecordReader reader) {
            return true;
        }
    }

    static RecordTypes2.PointL readPointL(RecordReader reader) {
        RecordTypes2.PointL point = new RecordTypes2.PointL();
        point.x = ArchiveCodec.getDepth(reader);
        point.y = ArchiveCodec.getDepth(reader);
        return point;
    }

    static RecordTypes2.PointS readPointS(RecordReader reader) {
        RecordTypes2.PointS point = new RecordTypes2.PointS();
        point.x = ArchiveCodec.shortOf(reader);
        point.y = ArchiveCodec.shortOf(reader);
        return point;
    }

    static RecordTypes2.RectL readRectL(RecordReader reader) {
        RecordTypes2.RectL rect = new RecordTypes2.RectL();
        rect.left = ArchiveCodec.getDepth(reader);
        rect.top = ArchiveCodec.getDepth(reader);
        rect.right = ArchiveCodec.getDepth(reader);
        rect.bottom = ArchiveCodec.getDepth(reader);
        return rect;
    }

    /** A COLORREF: red, green, blue and a reserved byte. */
    static RecordTypes2.RgbColor readColor(RecordReader reader) {
        RecordTypes2.RgbColor color = new RecordTypes2.RgbColor();
        color.red = ArchiveCodec.readByte(reader);
        color.green = ArchiveCodec.readByte(reader);
        color.blue = ArchiveCodec.readByte(reader);
        color.reserved = ArchiveCodec.readByte(reader);
        return color;
    }

    /** Records of a single point: EMR_MOVETOEX, EMR_LINETO. */
    public static class PointRecordBase extends Record {
        public RecordTypes2.PointL point = null;

        @Override
        protected boolean readBody(RecordReader reader) {
            point = readPointL(reader);
            return true;
        }
    }

    public static class MoveToRecord extends PointRecordBase {}
    public static class LineToRecord extends PointRecordBase {}

    /** EMR_SETWINDOWORGEX, EMR_SETVIEWPORTORGEX: the origin. */
    public static class OriginRecord extends Record {
        public RecordTypes2.PointL origin = null;

        @Override
        protected boolean readBody(RecordReader reader) {
            origin = readPointL(reader);
            return true;
        }
    }

    public static class SetWindowOrgRecord extends OriginRecord {}
    public static class SetViewportOrgRecord extends OriginRecord {}

    /** EMR_SETWINDOWEXTEX, EMR_SETVIEWPORTEXTEX: the extent (cx, cy). */
    public static class ExtentRecordBase extends Record {
        public RecordTypes2.PointL extent = null;

        @Override
        protected boolean readBody(RecordReader reader) {
            extent = readPointL(reader);
            return true;
        }
    }

    public static class SetWindowExtRecord extends ExtentRecordBase {}
    public static class SetViewportExtRecord extends ExtentRecordBase {}

    /** EMR_SETPOLYFILLMODE: ALTERNATE (1) or WINDING (2). */
    public static class SetPolyFillModeRecord extends Record {
        public RecordTypes.PolyFillMode mode = null;

        @Override
        protected boolean readBody(RecordReader reader) {
            mode = ArchiveCodec.getDepth(reader) == 1 ? RecordTypes.PolyFillMode._alternate : null;
            return true;
        }
    }

    public static class SetTextAlignRecord extends Record {
        public int align = 0;

        @Override
        protected boolean readBody(RecordReader reader) {
            align = ArchiveCodec.getDepth(reader);
            return true;
        }
    }

    public static class SetArcDirectionRecord extends Record {
        public int direction = 0;

        @Override
        protected boolean readBody(RecordReader reader) {
            direction = ArchiveCodec.getDepth(reader);
            return true;
        }
    }

    public static class SetIcmModeRecord extends Record {
        public int mode = 0;

        @Override
        protected boolean readBody(RecordReader reader) {
            mode = ArchiveCodec.getDepth(reader);
            return true;
        }
    }

    public static class SetTextColorRecord extends Record {
        public RecordTypes2.RgbColor color = null;

        @Override
        protected boolean readBody(RecordReader reader) {
            color = readColor(reader);
            return true;
        }
    }

    /** EMR_RESTOREDC: a negative number counts back from the last saved state. */
    public static class RestoreDcRecord extends Record {
        public int savedDc = 0;

        @Override
        protected boolean readBody(RecordReader reader) {
            savedDc = ArchiveCodec.getDepth(reader);
            return true;
        }
    }

    /** An XFORM: the 2x2 matrix and the translation. */
    public static class XForm extends BaseValue {
        public float m11 = 0;
        public float m12 = 0;
        public float m21 = 0;
        public float m22 = 0;
        public float dx = 0;
        public float dy = 0;

        public void read(RecordReader reader) {
            m11 = ArchiveCodec.readFloat(reader);
            m12 = ArchiveCodec.readFloat(reader);
            m21 = ArchiveCodec.readFloat(reader);
            m22 = ArchiveCodec.readFloat(reader);
            dx = ArchiveCodec.readFloat(reader);
            dy = ArchiveCodec.readFloat(reader);
        }
    }

    public static class SetWorldTransformRecord extends Record {
        public XForm xform = new XForm();

        @Override
        protected boolean readBody(RecordReader reader) {
            xform.read(reader);
            return true;
        }
    }

    /** EMR_MODIFYWORLDTRANSFORM: the transform and how it combines with the current one. */
    public static class ModifyWorldTransformRecord extends Record {
        public XForm xform = new XForm();
        public int mode = 0;

        @Override
        protected boolean readBody(RecordReader reader) {
            xform.read(reader);
            mode = ArchiveCodec.getDepth(reader);
            return true;
        }
    }

    /** Records that name an object of the object table: EMR_SELECTOBJECT, EMR_DELETEOBJECT. */
    public static class HandleRecord extends Record {
        public int handle = 0;

        @Override
        protected boolean readBody(RecordReader reader) {
            handle = ArchiveCodec.getDepth(reader);
            return true;
        }
    }

    public static class SelectObjectRecord extends HandleRecord {}
    public static class DeleteObjectRecord extends HandleRecord {}

    /** A LOGPEN: style, width (x of a point) and color. */
    public static class LogPen extends BaseValue {
        public int style = 0;
        public RecordTypes2.PointL width = null;
        public RecordTypes2.RgbColor color = null;
    }

    public static class CreatePenRecord extends HandleRecord {
        public LogPen logPen = new LogPen();

        @Override
        protected boolean readBody(RecordReader reader) {
            super.readBody(reader);
            logPen.style = ArchiveCodec.getDepth(reader);
            logPen.width = readPointL(reader);
            logPen.color = readColor(reader);
            return true;
        }
    }

    /** A LOGBRUSH: style, color and hatch. The renderer keeps its current brush in one too. */
    public static class RegionDataRecord extends BaseValue {
        public int style = 0;
        public RecordTypes2.RgbColor color = new RecordTypes2.RgbColor();
        public int hatch = 0;
    }

    public static class CreateBrushRecord extends HandleRecord {
        public RegionDataRecord logBrush = new RegionDataRecord();

        @Override
        protected boolean readBody(RecordReader reader) {
            super.readBody(reader);
            logBrush.style = ArchiveCodec.getDepth(reader);
            logBrush.color = readColor(reader);
            logBrush.hatch = ArchiveCodec.getDepth(reader);
            return true;
        }
    }

    /** EMR_ANGLEARC: center, radius, start and sweep angles in degrees. */
    public static class AngleArcRecord extends Record {
        public RecordTypes2.PointL center = null;
        public int radius = 0;
        public float startAngle = 0;
        public float sweepAngle = 0;

        @Override
        protected boolean readBody(RecordReader reader) {
            center = readPointL(reader);
            radius = ArchiveCodec.getDepth(reader);
            startAngle = ArchiveCodec.readFloat(reader);
            sweepAngle = ArchiveCodec.readFloat(reader);
            return true;
        }
    }

    /** Records of a box: EMR_ELLIPSE, EMR_RECTANGLE. */
    public static class BoxRecord extends Record {
        public RecordTypes2.RectL box = null;

        @Override
        protected boolean readBody(RecordReader reader) {
            box = readRectL(reader);
            return true;
        }
    }

    public static class EllipseRecord extends BoxRecord {}
    public static class RectangleRecord extends BoxRecord {}

    /** EMR_ROUNDRECT: the box and the size of the corner ellipse. */
    public static class RoundRectRecord extends BoxRecord {
        public RecordTypes2.PointL corner = null;

        @Override
        protected boolean readBody(RecordReader reader) {
            super.readBody(reader);
            corner = readPointL(reader);
            return true;
        }
    }

    /** EMR_ARC, EMR_ARCTO, EMR_CHORD, EMR_PIE: the box and the start and end radials. */
    public static class ArcRecord extends BoxRecord {
        public RecordTypes2.PointL start = null;
        public RecordTypes2.PointL end = null;

        @Override
        protected boolean readBody(RecordReader reader) {
            super.readBody(reader);
            start = readPointL(reader);
            end = readPointL(reader);
            return true;
        }
    }

    public static class ArcToRecord extends ArcRecord {}
    public static class PieRecord extends ArcRecord {}

    /**
     * EMR_POLYBEZIER, EMR_POLYGON, EMR_POLYLINE, EMR_POLYBEZIERTO, EMR_POLYLINETO and their 16-bit
     * forms: bounds, point count, points (PointL, or PointS in the 16-bit forms).
     */
    public static class PolyRecord extends Record {
        public RecordTypes2.RectL bounds = null;
        public int count = 0;
        public NodeList points = ArchiveCodec.newList();
        /** _true when the points are PointS. */
        public com.valroro.datetime.Constants.TriState compact = com.valroro.datetime.Constants.TriState._invalid_bool;

        @Override
        protected boolean readBody(RecordReader reader) {
            bounds = readRectL(reader);
            count = ArchiveCodec.getDepth(reader);
            // The 16-bit forms (EMR_POLYBEZIER16 to EMR_POLYPOLYGON16, types 85 to 91) hold PointS
            boolean small = type >= 85 && type <= 91;
            if (count < 0 || count > (size - 28) / (small ? 4 : 8)) {
                return false;
            }
            compact = small ? com.valroro.datetime.Constants.TriState._true : com.valroro.datetime.Constants.TriState._false;
            for (int i = 0; i < count; i++) {
                ArchiveCodec.appendItem(points, small ? readPointS(reader) : readPointL(reader), false);
            }
            return true;
        }

        @Override
        public void onRelease() {
            ArchiveCodec.releaseChildren(points);
            if (points != null) {
                points.release();
                points = null;
            }
        }
    }

    public static class PolylineToRecord extends PolyRecord {}
    public static class PolylineTo16Record extends PolyRecord {}

    /**
     * EMR_POLYPOLYLINE, EMR_POLYPOLYGON and their 16-bit forms: bounds, number of polygons, total
     * point count, the point count of each polygon, the points.
     */
    public static class PolyPolyRecord extends Record {
        public RecordTypes2.RectL bounds = null;
        public int polyCount = 0;
        public int count = 0;
        public int[] polyCounts = null;
        public NodeList points = ArchiveCodec.newList();

        @Override
        protected boolean readBody(RecordReader reader) {
            bounds = readRectL(reader);
            polyCount = ArchiveCodec.getDepth(reader);
            count = ArchiveCodec.getDepth(reader);
            if (polyCount < 0 || count < 0 || polyCount > (size - 32) / 4 || count > (size - 32 - polyCount * 4) / (type >= 85 && type <= 91 ? 4 : 8)) {
                return false;
            }
            polyCounts = new int[polyCount];
            for (int i = 0; i < polyCount; i++) {
                polyCounts[i] = ArchiveCodec.getDepth(reader);
            }
            boolean compact = type >= 85 && type <= 91;
            for (int i = 0; i < count; i++) {
                ArchiveCodec.appendItem(points, compact ? readPointS(reader) : readPointL(reader), false);
            }
            return true;
        }

        @Override
        public void onRelease() {
            ArchiveCodec.releaseChildren(points);
            if (points != null) {
                points.release();
                points = null;
            }
        }
    }

    /**
     * The bitmap of a bitmap record. data holds the record's bytes from its BITMAPINFO on, so the
     * info header starts at 0 and the bits at bitsOffset; bitmapWidth and bitmapHeight are taken
     * from the info header.
     */
    public static class RecordWithBounds extends Record {
        public RecordTypes2.RectL bounds = null;
        public int bitmapWidth = 0;
        public int bitmapHeight = 0;
        public int bitsOffset = 0;
        public int bitsSize = 0;
        public byte[] data = null;

        /**
         * Reads the bitmap given by the offsets and sizes of its BITMAPINFO and bits, counted from
         * the start of the record, and returns the reader to where it was.
         */
        protected boolean readBitmap(RecordReader reader, int offBmi, int cbBmi, int offBits, int cbBits) {
            if (cbBmi < 40 || offBmi < 8 || offBits < offBmi || offBits - offBmi < 12 || cbBits < 0 || cbBits > size - offBits) {
                return cbBmi == 0;
            }
            int position = reader.getPosition();
            data = new byte[offBits + cbBits - offBmi];
            reader.seek(start + offBmi);
            ArchiveCodec.readBytesRange(reader, data, 0, data.length, true);
            reader.seek(position);
            bitsOffset = offBits - offBmi;
            bitsSize = cbBits;
            bitmapWidth = (data[4] & 0xff) | (data[5] & 0xff) << 8 | (data[6] & 0xff) << 16 | (data[7] & 0xff) << 24;
            bitmapHeight = (data[8] & 0xff) | (data[9] & 0xff) << 8 | (data[10] & 0xff) << 16 | (data[11] & 0xff) << 24;
            return true;
        }
    }

    /** EMR_BITBLT. */
    public static class BitBltRecord extends RecordWithBounds {
        public int destX = 0;
        public int destY = 0;
        public int destWidth = 0;
        public int destHeight = 0;
        public int rasterOp = 0;
        public int srcX = 0;
        public int srcY = 0;
        public XForm transform = new XForm();
        public RecordTypes2.RgbColor bkColor = null;
        public int usage = 0;
        public int bltWidth = 0;
        public int bltHeight = 0;

        @Override
        protected boolean readBody(RecordReader reader) {
            bounds = readRectL(reader);
            destX = ArchiveCodec.getDepth(reader);
            destY = ArchiveCodec.getDepth(reader);
            destWidth = ArchiveCodec.getDepth(reader);
            destHeight = ArchiveCodec.getDepth(reader);
            rasterOp = ArchiveCodec.getDepth(reader);
            srcX = ArchiveCodec.getDepth(reader);
            srcY = ArchiveCodec.getDepth(reader);
            transform.read(reader);
            bkColor = readColor(reader);
            usage = ArchiveCodec.getDepth(reader);
            int offBmi = ArchiveCodec.getDepth(reader);
            int cbBmi = ArchiveCodec.getDepth(reader);
            int offBits = ArchiveCodec.getDepth(reader);
            int cbBits = ArchiveCodec.getDepth(reader);
            boolean has_read = readSource(reader);
            has_read = readBitmap(reader, offBmi, cbBmi, offBits, cbBits) && has_read;
            // The bitmap is made at the size its info header gives
            bltWidth = bitmapWidth;
            bltHeight = bitmapHeight;
            return has_read;
        }

        /** The fields that follow the bitmap offsets in the longer blit records. */
        protected boolean readSource(RecordReader reader) {
            return true;
        }
    }

    /** EMR_STRETCHBLT: an EMR_BITBLT followed by the source width and height. */
    public static class StretchBltRecord extends BitBltRecord {
        public int srcWidth = 0;
        public int srcHeight = 0;

        @Override
        protected boolean readSource(RecordReader reader) {
            srcWidth = ArchiveCodec.getDepth(reader);
            srcHeight = ArchiveCodec.getDepth(reader);
            return true;
        }
    }

    /**
     * EMR_ALPHABLEND: laid out as EMR_STRETCHBLT, with the blend function where the raster
     * operation is.
     */
    public static class AlphaBlendRecord extends StretchBltRecord {}

    /** EMR_STRETCHDIBITS. */
    public static class StretchDiBitsRecord extends RecordWithBounds {
        public int destX = 0;
        public int destY = 0;
        public int srcX = 0;
        public int srcY = 0;
        public int srcWidth = 0;
        public int srcHeight = 0;
        public int usage = 0;
        public int rasterOp = 0;
        public int destWidth = 0;
        public int destHeight = 0;

        @Override
        protected boolean readBody(RecordReader reader) {
            bounds = readRectL(reader);
            destX = ArchiveCodec.getDepth(reader);
            destY = ArchiveCodec.getDepth(reader);
            srcX = ArchiveCodec.getDepth(reader);
            srcY = ArchiveCodec.getDepth(reader);
            srcWidth = ArchiveCodec.getDepth(reader);
            srcHeight = ArchiveCodec.getDepth(reader);
            int offBmi = ArchiveCodec.getDepth(reader);
            int cbBmi = ArchiveCodec.getDepth(reader);
            int offBits = ArchiveCodec.getDepth(reader);
            int cbBits = ArchiveCodec.getDepth(reader);
            usage = ArchiveCodec.getDepth(reader);
            rasterOp = ArchiveCodec.getDepth(reader);
            destWidth = ArchiveCodec.getDepth(reader);
            destHeight = ArchiveCodec.getDepth(reader);
            return readBitmap(reader, offBmi, cbBmi, offBits, cbBits);
        }
    }

    /** EMR_CREATEDIBPATTERNBRUSHPT: the brush's handle and its bitmap. */
    public static class CreateDibPatternBrushRecord extends RecordWithBounds {
        public int handle = 0;
        public int usage = 0;

        @Override
        protected boolean readBody(RecordReader reader) {
            handle = ArchiveCodec.getDepth(reader);
            usage = ArchiveCodec.getDepth(reader);
            int offBmi = ArchiveCodec.getDepth(reader);
            int cbBmi = ArchiveCodec.getDepth(reader);
            int offBits = ArchiveCodec.getDepth(reader);
            int cbBits = ArchiveCodec.getDepth(reader);
            return readBitmap(reader, offBmi, cbBmi, offBits, cbBits);
        }
    }

    /** A LOGPEN_EX: style, width, brush, color, hatch and the user dash lengths. */
    public static class LogPenEx extends BaseValue {
        public int style = 0;
        public int width = 0;
        public int brushStyle = 0;
        public RecordTypes2.RgbColor color = null;
        public int hatch = 0;
        public int styleEntryCount = 0;
        public int[] styleEntries = null;
    }

    /** EMR_EXTCREATEPEN: the pen's handle, its brush bitmap's place and the LOGPEN_EX. */
    public static class ExtCreatePenRecord extends HandleRecord {
        public LogPenEx logPen = new LogPenEx();

        @Override
        protected boolean readBody(RecordReader reader) {
            super.readBody(reader);
            // offBmi, cbBmi, offBits, cbBits of a pattern brush are not kept
            for (int i = 0; i < 4; i++) {
                ArchiveCodec.getDepth(reader);
            }
            logPen.style = ArchiveCodec.getDepth(reader);
            logPen.width = ArchiveCodec.getDepth(reader);
            logPen.brushStyle = ArchiveCodec.getDepth(reader);
            logPen.color = readColor(reader);
            logPen.hatch = ArchiveCodec.getDepth(reader);
            logPen.styleEntryCount = ArchiveCodec.getDepth(reader);
            if (logPen.styleEntryCount < 0 || logPen.styleEntryCount > (size - 52) / 4) {
                return false;
            }
            logPen.styleEntries = new int[logPen.styleEntryCount];
            for (int i = 0; i < logPen.styleEntryCount; i++) {
                logPen.styleEntries[i] = ArchiveCodec.getDepth(reader);
            }
            return true;
        }
    }

    /** A LOGFONT with its face name of up to 32 UTF-16 characters. */
    public static class LogFontRecordBase extends BaseValue {
        public int height = 0;
        public int width = 0;
        public int escapement = 0;
        public int orientation = 0;
        public int weight = 0;
        public int italic = 0;
        public int underline = 0;
        public int strikeOut = 0;
        public int charSet = 0;
        public int outPrecision = 0;
        public int clipPrecision = 0;
        public int quality = 0;
        public int pitchAndFamily = 0;
        public MutableString faceName = null;

        public void read(RecordReader reader) {
            height = ArchiveCodec.getDepth(reader);
            width = ArchiveCodec.getDepth(reader);
            escapement = ArchiveCodec.getDepth(reader);
            orientation = ArchiveCodec.getDepth(reader);
            weight = ArchiveCodec.getDepth(reader);
            italic = ArchiveCodec.readByte(reader);
            underline = ArchiveCodec.readByte(reader);
            strikeOut = ArchiveCodec.readByte(reader);
            charSet = ArchiveCodec.readByte(reader);
            outPrecision = ArchiveCodec.readByte(reader);
            clipPrecision = ArchiveCodec.readByte(reader);
            quality = ArchiveCodec.readByte(reader);
            pitchAndFamily = ArchiveCodec.readByte(reader);
            StringBuilder name = new StringBuilder();
            boolean ended = false;
            for (int i = 0; i < 32; i++) {
                char c = ArchiveCodec.charOf(reader);
                if (c == 0) {
                    ended = true;
                } else if (!ended) {
                    name.append(c);
                }
            }
            faceName = new MutableString(name.toString());
        }
    }

    /** EMR_EXTCREATEFONTINDIRECTW: the font's handle and its LOGFONT. */
    public static class ExtCreateFontRecord extends HandleRecord {
        public LogFontRecordBase logFont = new LogFontRecordBase();

        @Override
        protected boolean readBody(RecordReader reader) {
            super.readBody(reader);
            if (size < 104) {
                return false;
            }
            logFont.read(reader);
            return true;
        }
    }

    /**
     * An EMRTEXT: where the string starts, its length, options and clip rectangle, and the
     * string's UTF-16 bytes.
     */
    public static class TextRecord extends BaseValue {
        public RecordTypes2.PointL reference = null;
        public int charCount = 0;
        public int options = 0;
        public RecordTypes2.RectL rectangle = null;
        public byte[] chars = null;
    }

    /** EMR_EXTTEXTOUTW: bounds, graphics mode, scales and the EMRTEXT. */
    public static class ExtTextOutRecord extends Record {
        public RecordTypes2.RectL bounds = null;
        public int graphicsMode = 0;
        public float exScale = 0;
        public float eyScale = 0;
        public TextRecord text = new TextRecord();

        @Override
        protected boolean readBody(RecordReader reader) {
            bounds = readRectL(reader);
            graphicsMode = ArchiveCodec.getDepth(reader);
            exScale = ArchiveCodec.readFloat(reader);
            eyScale = ArchiveCodec.readFloat(reader);
            text.reference = readPointL(reader);
            text.charCount = ArchiveCodec.getDepth(reader);
            int offString = ArchiveCodec.getDepth(reader);
            text.options = ArchiveCodec.getDepth(reader);
            text.rectangle = readRectL(reader);
            if (text.charCount < 0 || offString < 0 || offString > size || text.charCount > (size - offString) / 2) {
                return false;
            }
            text.chars = new byte[text.charCount * 2];
            reader.seek(start + offString);
            ArchiveCodec.readBytesRange(reader, text.chars, 0, text.chars.length, true);
            return true;
        }
    }
}
