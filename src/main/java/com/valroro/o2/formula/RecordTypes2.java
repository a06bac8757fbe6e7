/*
 * Reads a family of binary records from a RecordReader, one field at a time through ArchiveCodec
 * helpers, and reports each record's encoded size through byteSize. Each read consumes its fields
 * in stream order and returns a success flag. Composite records call the read of each nested
 * record in turn, so a single call walks a whole tree of sub-records and leaves the reader just
 * past them. Most records start with the 6-byte BaseRecord header: a 32-bit length that the code
 * doubles to get the record's extent in bytes, then a 16-bit flags value. Several records use that
 * length to decide whether optional trailing fields are present or where the record ends. The
 * named WMF classes at the end reuse the generic layouts and copy the values they read into named
 * fields; nested objects are created in constructors or during read and are dropped again in
 * release.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MathUtil;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.RecordReader;

public class RecordTypes2 {
    /**
     * Builds the top-level record: readRecord picks TypedRecord or FixedRecord, lets it parse, and
     * returns it or null. It extends BaseRecord, but neither of those two subclasses calls the
     * BaseRecord header read; each parses its own fixed layout from the first byte.
     */
    public static class RecordFactory extends BaseRecord {
        /**
         * Peeks at the leading 32-bit value to choose a layout, then rewinds so the chosen record
         * reads those same bytes again as its own first field or fields. If read reports failure,
         * the partly filled record is disposed and null is returned, so callers must check the
         * result for null before use.
         */
        public static RecordFactory readRecord(RecordReader reader) {
            int signature = ArchiveCodec.getHeaderCount(reader);
            // Seeks to absolute offset 0 rather than back to the position before the peek, so this
            // expects the record to begin at the very start of the reader.
            reader.seek(0L);

            // The leading signature decides which header layout follows
            RecordFactory recordFactory;
            // Only this exact signature value selects TypedRecord. Every other value, whatever it
            // is, falls through to FixedRecord, which has no signature check of its own.
            if (signature == -1698247209) {
                recordFactory = new TypedRecord();
            } else {
                recordFactory = new FixedRecord();
            }

            // On a false result the instance is released through dispose and replaced by null, so
            // no caller ever receives a record that failed to parse.
            if (!recordFactory.read(reader)) {
                if (recordFactory != null) {
                    recordFactory.dispose();
                }
                recordFactory = null;
            }
            return recordFactory;
        }

        @Override public void release() {}
    }

    /**
     * Six-byte prefix shared by most records below: a 32-bit length read by getHeaderCount, then a
     * 16-bit flags value read by readChar2. Subclasses call super.read first and then add their
     * own fields, and their byteSize adds its widths on top of this 6.
     */
    public static class BaseRecord extends BaseValue {
        /**
         * Record extent in 16-bit units, measured from the record's first header byte.
         * NameRecordHolder, SkipRecord, VariableRecord, CharPaddedRecord and
         * CharTrailingShortRecord multiply it by 2 to get bytes: a value of 5 means 10 bytes. The
         * CharOptionalShort records compare it with 5 directly.
         */
        public int length = 0;
        /**
         * The OptionalInfo records compare its high byte, flags >> 8, with length to detect their
         * compact layout; the other records store it without using it.
         */
        public char flags = 0;

        /**
         * Always returns true, so whenever a subclass reports failure, the cause lies in its own
         * nested reads and never in this header.
         */
        public boolean read(RecordReader reader) {
            int unk1 = ArchiveCodec.getHeaderCount(reader);
            length = unk1;
            char unk2 = ArchiveCodec.readChar2(reader);
            flags = unk2;
            return true;
        }

        /**
         * Subclasses add their own field widths to this 6 so that byteSize mirrors what read
         * consumed.
         */
        public int byteSize() {
            // Flags is char(2byte) and length is int(4byte)
            return 6;
        }

        @Override public void release() {}

        public BaseRecord() {
            length = 0;
            flags = 0;
        }
    }

    /**
     * Base of the OptionalInfo family and of CharBitmapRecord. It adds nothing to BaseRecord
     * except an empty release, so the 6-byte header read and size come from BaseRecord.
     */
    public static class ExtendedRecordBase extends BaseRecord {
        @Override public void release() {

        }
    }

    /**
     * Header, a 32-bit value, two shorts, a 2-byte gap present only in the compact form, four
     * shorts, and then either nothing (compact) or a TileRecord. The compact form is detected when
     * length equals the flags high byte plus 3; for example, flags 0x0900 with length 12 select
     * it, while the same flags with length 20 do not.
     */
    public static class OptionalInfoD extends ExtendedRecordBase {
        /**
         * Holds the compact test result from read. byteSize relies on it to decide whether to
         * count the 2-byte gap or the tile, so it must not be changed between read and byteSize.
         */
        public boolean flag = false;
        public int value1 = 0;
        public short value2 = 0;
        public short value3 = 0;
        public short value4 = 0;
        public short value5 = 0;
        public short value6 = 0;
        public short value7 = 0;
        /**
         * Created only by read in the non-compact form and null otherwise; byteSize touches it
         * only when flag is false.
         */
        public TileRecord tile = null;

        @Override
        public boolean read(RecordReader reader) {
            boolean result;
            result = true;

            // The header result is kept but not acted on yet. The remaining fixed fields are read
            // regardless, so the reader always moves past them.
            boolean has_read = super.read(reader);
            var expectedLength = (flags >> 8);
            // flags is a char, so the shift yields 0..255 with no sign extension; adding 3 gives
            // the length in 16-bit units that marks the compact form.
            boolean isCompact = length == expectedLength + 3;
            flag = isCompact;
            int separateLongValue = ArchiveCodec.getHeaderCount(reader);
            value1 = separateLongValue;
            short shortValue2 = ArchiveCodec.shortOf(reader);
            value2 = shortValue2;
            short shortValue3 = ArchiveCodec.shortOf(reader);
            value3 = shortValue3;
            if (isCompact) {
                // Compact records carry an extra value that is skipped
                ArchiveCodec.readChar2(reader);
            }
            short shortValue5 = ArchiveCodec.shortOf(reader);
            value4 = shortValue5;
            short shortValue6 = ArchiveCodec.shortOf(reader);
            value5 = shortValue6;
            short shortValue7 = ArchiveCodec.shortOf(reader);
            value6 = shortValue7;
            short shortValue8 = ArchiveCodec.shortOf(reader);
            value7 = shortValue8;
            // Only the non-compact form carries a tile. Because of the short-circuit, a failed
            // header skips tile.read entirely, which leaves an empty TileRecord in place and the
            // reader in front of the tile bytes.
            if (!isCompact) {
                tile = new TileRecord();
                if (!has_read || !tile.read(reader)) {
                    result = false;
                }
            } else {
                // Compact records end after value7, so the result is the header's result alone.
                result = has_read;
            }
            return result;
        }

        /**
         * Mirrors read: 6 header bytes, 4 + 2 + 2 for value1 to value3, 2 for the gap in the
         * compact form, then 2 + 6 for value4 to value7. Compact gives 6 + 8 + 2 + 8 = 24;
         * non-compact gives 22 plus the tile size. read must run first: with the default flag
         * false and tile still null, tile.byteSize() throws a NullPointerException.
         */
        @Override public int byteSize() {
            int value = super.byteSize();
            var ret = value + 4 + 2 + 2;
            if (flag) {
                ret += 2;
            }
            ret += 2;
            ret += 2 + 2 + 2;
            if (!flag) {
                ret += tile.byteSize();
            }
            return ret;
        }

        /**
         * Disposes the tile and clears the reference, so calling release a second time finds null
         * and does nothing.
         */
        @Override
        public void release() {
            if (tile != null) {
                tile.dispose();
                tile = null;
            }
        }
    }

    /**
     * Same layout and compact test as OptionalInfoD, except that the non-compact form ends with a
     * BitmapRecord instead of a TileRecord. DibBitBltRecord builds its named fields on top of
     * this.
     */
    public static class OptionalInfoC extends ExtendedRecordBase {
        public boolean flag = false;
        public int value1 = 0;
        public short value2 = 0;
        public short value3 = 0;
        public short value4 = 0;
        public short value5 = 0;
        public short value6 = 0;
        public short value7 = 0;
        public BitmapRecord bitmap = null;

        @Override
        public boolean read(RecordReader reader) {
            boolean baseReadSuccess = super.read(reader);
            // Compact when length equals the flags high byte plus 3, the same test as in
            // OptionalInfoD.
            var isConditionalValid = length == (flags >> 8) + 3;
            flag = isConditionalValid;

            int unk1 = ArchiveCodec.getHeaderCount(reader);
            value1 = unk1;
            short unk2 = ArchiveCodec.shortOf(reader);
            value2 = unk2;
            short unk3 = ArchiveCodec.shortOf(reader);
            value3 = unk3;

            // Compact form only: a 2-byte value sits between value3 and value4. It is read only to
            // keep the following fields aligned and is not stored.
            if (isConditionalValid) {
                char unk0 = ArchiveCodec.readChar2(reader);
            }

            short unk4 = ArchiveCodec.shortOf(reader);
            value4 = unk4;
            short unk5 = ArchiveCodec.shortOf(reader);
            value5 = unk5;
            short unk6 = ArchiveCodec.shortOf(reader);
            value6 = unk6;
            short unk7 = ArchiveCodec.shortOf(reader);
            value7 = unk7;

            boolean baseRetExpr;
            // The bitmap exists only in the non-compact form. It is created before the header
            // result is checked, but its read is skipped when the header failed.
            if (!isConditionalValid) {
                bitmap = new BitmapRecord();
                if (!baseReadSuccess || !bitmap.read(reader)) {
                    baseRetExpr = false;
                } else {
                    baseRetExpr = true;
                }
            } else {
                baseRetExpr = baseReadSuccess;
            }
            return baseRetExpr;
        }

        /**
         * Same arithmetic as OptionalInfoD, with bitmap.byteSize() in place of the tile: 24 bytes
         * for the compact form, 22 plus the bitmap otherwise. Call it only after read, because
         * bitmap is null until read creates it.
         */
        @Override
        public int byteSize() {
            int value = super.byteSize();
            var ret = value + 4 + 2 + 2;
            if (flag) {
                ret += 2;
            }
            ret += 2;
            ret += 2 + 2 + 2;
            if (!flag) {
                ret += bitmap.byteSize();
            }
            return ret;
        }

        @Override
        public void release() {
            if (bitmap != null) {
                bitmap.dispose();
                bitmap = null;
            }
        }
    }

    /**
     * Variant with four shorts before the optional 2-byte gap: a 32-bit value, value2 to value5,
     * the gap in the compact form, value6 to value9, and a BitmapRecord in the non-compact form.
     * DibStretchBltRecord maps these values to names.
     */
    public static class OptionalInfoB extends ExtendedRecordBase {
        public boolean flag = false;
        public int value1 = 0;
        public short value2 = 0;
        public short value3 = 0;
        public short value4 = 0;
        public short value5 = 0;
        public short value6 = 0;
        public short value7 = 0;
        public short value8 = 0;
        public short value9 = 0;
        public BitmapRecord bitmap = null;

        @Override
        public boolean read(RecordReader reader) {
            boolean baseReadSuccess = super.read(reader);
            // Compact when length equals the flags high byte plus 3, as in the other OptionalInfo
            // records.
            var isConditionalValid = length == (flags >> 8) + 3;
            flag = isConditionalValid;

            int unk1 = ArchiveCodec.getHeaderCount(reader);
            value1 = unk1;
            short unk2 = ArchiveCodec.shortOf(reader);
            value2 = unk2;
            short unk3 = ArchiveCodec.shortOf(reader);
            value3 = unk3;
            short unk4 = ArchiveCodec.shortOf(reader);
            value4 = unk4;
            short unk5 = ArchiveCodec.shortOf(reader);
            value5 = unk5;
            // The compact gap here follows value5 rather than value3; moving it would shift every
            // later field by 2 bytes.
            if (isConditionalValid) {
                char unk0 = ArchiveCodec.readChar2(reader);
            }
            short unk6 = ArchiveCodec.shortOf(reader);
            value6 = unk6;
            short unk7 = ArchiveCodec.shortOf(reader);
            value7 = unk7;
            short unk8 = ArchiveCodec.shortOf(reader);
            value8 = unk8;
            short unk9 = ArchiveCodec.shortOf(reader);
            value9 = unk9;

            boolean baseRetExpr;
            // Non-compact records create and read the bitmap, and fail if either the header or the
            // bitmap read failed.
            if (!isConditionalValid) {
                bitmap = new BitmapRecord();
                if (!baseReadSuccess || !bitmap.read(reader)) {
                    baseRetExpr = false;
                } else {
                    baseRetExpr = true;
                }
            } else {
                baseRetExpr = baseReadSuccess;
            }
            return baseRetExpr;
        }

        /**
         * 6 + 4 + 8 for the header and value1 to value5, 2 for the gap when compact, then 2 + 6
         * for value6 to value9. That is 28 bytes compact, or 26 plus the bitmap otherwise.
         */
        @Override
        public int byteSize() {
            int value = super.byteSize();
            var ret = value + 4 + 2 + 2 + 2 + 2;
            if (flag) {
                ret += 2;
            }
            ret += 2;
            ret += 2 + 2 + 2;
            if (!flag) {
                ret += bitmap.byteSize();
            }
            return ret;
        }

        @Override
        public void release() {
            if (bitmap != null) {
                bitmap.dispose();
                bitmap = null;
            }
        }
    }

    /**
     * Same field layout as OptionalInfoB but ends in a TileRecord in the non-compact form, and
     * reads the compact gap with shortOf instead of readChar2; byteSize counts both as 2 bytes.
     */
    public static class OptionalInfoE extends ExtendedRecordBase {
        public boolean flag = false;
        public int value1 = 0;
        public short value2 = 0;
        public short value3 = 0;
        public short value4 = 0;
        public short value5 = 0;
        public short value6 = 0;
        public short value7 = 0;
        public short value8 = 0;
        public short value9 = 0;
        public TileRecord tile = null;

        @Override
        public boolean read(RecordReader reader) {
            boolean result = true;
            boolean baseReadSuccess = super.read(reader);
            // Compact test identical to the other OptionalInfo records: length equals the flags
            // high byte plus 3.
            var isConditionalValid = length == (flags >> 8) + 3;
            flag = isConditionalValid;

            int unk1 = ArchiveCodec.getHeaderCount(reader);
            value1 = unk1;
            short unk2 = ArchiveCodec.shortOf(reader);
            value2 = unk2;
            short unk3 = ArchiveCodec.shortOf(reader);
            value3 = unk3;
            short unk4 = ArchiveCodec.shortOf(reader);
            value4 = unk4;
            short unk5 = ArchiveCodec.shortOf(reader);
            value5 = unk5;
            // The gap follows value5, as in OptionalInfoB, and its value is discarded.
            if (isConditionalValid) {
                ArchiveCodec.shortOf(reader);
            }
            short unk6 = ArchiveCodec.shortOf(reader);
            value6 = unk6;
            short unk7 = ArchiveCodec.shortOf(reader);
            value7 = unk7;
            short unk8 = ArchiveCodec.shortOf(reader);
            value8 = unk8;
            short unk9 = ArchiveCodec.shortOf(reader);
            value9 = unk9;

            // The tile is read only in the non-compact form and only after a successful header;
            // otherwise it stays empty.
            if (!isConditionalValid) {
                tile = new TileRecord();
                if (!baseReadSuccess || !tile.read(reader)) {
                    result = false;
                }
            } else {
                result = baseReadSuccess;
            }
            return result;
        }

        /**
         * Same totals as OptionalInfoB: 28 compact, or 26 plus the tile otherwise. The tile exists
         * only after a non-compact read, so byteSize must follow read.
         */
        @Override
        public int byteSize() {
            int value = super.byteSize();
            var ret = value + 4 + 2 + 2 + 2 + 2;
            if (flag) {
                ret += 2;
            }
            ret += 2;
            ret += 2 + 2 + 2;
            if (!flag) {
                ret += tile.byteSize();
            }
            return ret;
        }

        @Override
        public void release() {
            if (tile != null) {
                tile.dispose();
                tile = null;
            }
        }

        /**
         * Resets every field, including tile, to its empty state, so byteSize on a new instance
         * needs a read first.
         */
        public OptionalInfoE() {
            this.flag = false;
            this.value1 = 0;
            this.value2 = 0;
            this.value3 = 0;
            this.value4 = 0;
            this.value5 = 0;
            this.value6 = 0;
            this.value7 = 0;
            this.value8 = 0;
            this.value9 = 0;
            this.tile = null;
        }
    }

    /**
     * Header, nine 16-bit values read with charOf, then a BitmapRecord. Unlike the OptionalInfo
     * records, the bitmap is always present and is created in the constructor, so the object is
     * never left without one. MetaRecord reuses this layout unchanged.
     */
    public static class CharBitmapRecord extends ExtendedRecordBase {
        public char value1 = '\0';
        public char value2 = '\0';
        public char value3 = '\0';
        public char value4 = '\0';
        public char value5 = '\0';
        public char value6 = '\0';
        public char value7 = '\0';
        public char value8 = '\0';
        public char value9 = '\0';
        public BitmapRecord bitmap = null;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            value1 = ArchiveCodec.charOf(reader);
            value2 = ArchiveCodec.charOf(reader);
            value3 = ArchiveCodec.charOf(reader);
            value4 = ArchiveCodec.charOf(reader);
            value5 = ArchiveCodec.charOf(reader);
            value6 = ArchiveCodec.charOf(reader);
            value7 = ArchiveCodec.charOf(reader);
            value8 = ArchiveCodec.charOf(reader);
            value9 = ArchiveCodec.charOf(reader);

            // The bitmap is read only when the header read succeeded. BaseRecord.read always
            // reports success, so in practice the bitmap's own read decides the result.
            return has_read && bitmap.read(reader);
        }

        @Override
        public int byteSize() {
            // 6 + 9 × 2 = 24 bytes of fixed fields, plus the bitmap's own size, which depends on
            // the header and palette that the bitmap's read found.
            return super.byteSize() + 2 + 2 + 2 + 2 + 2 + 2 + 2 + 2 + 2 + bitmap.byteSize();
        }

        @Override
        public void release() {
            if (bitmap != null) {
                bitmap.dispose();
                bitmap = null;
            }
        }

        public CharBitmapRecord() {
            this.value1 = '\0';
            this.value2 = '\0';
            this.value3 = '\0';
            this.value4 = '\0';
            this.value5 = '\0';
            this.value6 = '\0';
            this.value7 = '\0';
            this.value8 = '\0';
            this.value9 = '\0';
            this.bitmap = new BitmapRecord();
        }
    }

    /**
     * Layout that readRecord selects for the signature value. It never reads the BaseRecord
     * header. Instead value1 reads the 32-bit signature again, followed by a char, an 8-byte
     * ShortQuadRecord, a char, a 32-bit value and a char.
     */
    public static class TypedRecord extends RecordFactory {
        public int value1 = 0;
        public char value2 = 0;
        public ShortQuadRecord quad = null;
        public char value3 = 0;
        public int int1 = 0;
        public char value4 = 0;

        @Override
        public boolean read(RecordReader reader) {
            this.value1 = ArchiveCodec.getHeaderCount((reader));
            this.value2 = ArchiveCodec.charOf(reader);
            // The quad sits between value2 and value3, so it must be read at this point for the
            // later fields to line up. Its result becomes the record's result.
            boolean retValue = this.quad.read(reader);
            this.value3 = ArchiveCodec.charOf(reader);
            this.int1 = ArchiveCodec.getHeaderCount(reader);
            this.value4 = ArchiveCodec.charOf(reader);
            return retValue;
        }

        @Override
        public int byteSize() {
            // 6 for value1 and value2, 8 for the quad, then 2 + 4 + 2, giving 22 bytes in total.
            // The 6 here is not the BaseRecord header, which this layout never reads.
            return this.quad.byteSize() + 6 + 2 + 4 + 2;
        }

        @Override
        public void release() {
            // Drops the quad that the constructor created; byteSize cannot be used after release
            // because quad is then null.
            if (this.quad != null) {
                this.quad.dispose();
                this.quad = null;
            }
        }

        public TypedRecord() {
            this.value1 = 0;
            this.value2 = 0;
            this.quad = new ShortQuadRecord();
            this.value3 = 0;
            this.int1 = 0;
            this.value4 = 0;
        }
    }

    /**
     * Layout that readRecord uses for every other signature: six 16-bit values, a 32-bit value and
     * one more 16-bit value, 18 bytes in all. Like TypedRecord it skips the BaseRecord header, so
     * the four bytes that readRecord peeked at are read again here as value1 and value2.
     */
    public static class FixedRecord extends RecordFactory {
        public char value1 = '\0';
        public char value2 = '\0';
        public char value3 = '\0';
        public char value4 = '\0';
        public char value5 = '\0';
        public char value6 = '\0';
        public int value7 = 0;
        public char value8 = '\0';

        @Override
        public boolean read(RecordReader reader) {
            value1 = ArchiveCodec.charOf(reader);
            value2 = ArchiveCodec.charOf(reader);
            value3 = ArchiveCodec.charOf(reader);
            value4 = ArchiveCodec.charOf(reader);
            value5 = ArchiveCodec.charOf(reader);
            value6 = ArchiveCodec.charOf(reader);
            value7 = ArchiveCodec.getHeaderCount(reader);
            value8 = ArchiveCodec.charOf(reader);
            // Never fails, so readRecord never returns null when it picks this layout.
            return true;
        }

        @Override
        public int byteSize() {
            return 2 + 2 + 2 + 2 + 2 + 2 + 4 + 2;
        }

        @Override public void release() {

        }
    }

    /**
     * Adds nothing to RecordFactory, so its read and byteSize are BaseRecord's: the 6-byte header
     * only.
     */
    public static class EmptyFactoryRecord extends RecordFactory {
        @Override
        public void release() {}
    }

    /**
     * Four shorts and two bytes, followed by a pixel block whose rows are padded to 16-bit
     * boundaries. The block size is not stored; it is computed from width, bitCount and height,
     * both in read and in byteSize.
     */
    public static class TileRecord extends BaseValue {
        public short value1 = 0;
        public short width = 0;
        public short height = 0;
        public short value4 = 0;
        public byte value5 = 0;
        public byte bitCount = 0;
        public byte[] data = null;

        public boolean read(RecordReader reader) {
            // shortOf's result is widened to int for the local and narrowed back for the field, so
            // each field keeps the raw signed 16-bit value, negatives included.
            int value1 = ArchiveCodec.shortOf(reader);
            this.value1 = (short)value1;
            int width = ArchiveCodec.shortOf(reader);
            this.width = (short)width;
            int height = ArchiveCodec.shortOf(reader);
            this.height = (short)height;
            int value4 = ArchiveCodec.shortOf(reader);
            this.value4 = (short)value4;
            byte value5 = ArchiveCodec.readByte(reader);
            this.value5 = value5;
            byte bitCount = ArchiveCodec.readByte(reader);
            this.bitCount = bitCount;
            // Bits per row, rounded up to whole 16-bit units: (width × bitCount + 15) >> 4. For
            // example, width 10 and bitCount 1 give (10 + 15) >> 4 = 1 unit.
            int value = (width * bitCount + 0xf) >> 4;
            // Rows are padded to a multiple of two bytes
            int calcRes = (value << 1) * height;
            // width, height and bitCount are all signed, so the product can be negative; it is
            // rejected here before it sizes an array. Continuing the example, 1 unit << 1 = 2
            // bytes per row, and height 8 gives a 16-byte block.
            if (calcRes < 0) {
                return false;
            }
            data = new byte[calcRes];
            ArchiveCodec.readBytesRange(reader, data, 0, calcRes, true);
            return true;
        }

        /**
         * Recomputes the pixel block with the same formula as read and adds 10 for the four shorts
         * and two bytes. Width 10, bitCount 1 and height 8 give 2 × 8 + 10 = 26.
         */
        public int byteSize() {
            var ret = width * bitCount + 15;
            var retShift = ret >> 4 << 1;
            return retShift * height + 10;
        }

        @Override
        public void release() {
            this.data = null;
        }

        public TileRecord() {
            this.value1 = 0;
            this.width = 0;
            this.height = 0;
            this.value4 = 0;
            this.value5 = 0;
            this.bitCount = 0;
            this.data = null;
        }
    }

    /**
     * Fixed part of five shorts, three flags, four bytes and a PackedByteRecord, followed by a
     * payload whose length the caller supplies. ExtentRecord derives that length from its record
     * length.
     */
    public static class PayloadRecord extends BaseValue {
        public short value1 = 0;
        public short value2 = 0;
        public short value3 = 0;
        public short value4 = 0;
        public short value5 = 0;
        public boolean flag1 = false;
        public boolean flag2 = false;
        public boolean flag3 = false;
        public byte value6 = 0;
        public byte value7 = 0;
        public byte value8 = 0;
        public byte value9 = 0;
        /**
         * Created by the constructor and read after the four single bytes. Its one byte is counted
         * in byteSize.
         */
        public PackedByteRecord packed = null;
        /**
         * Allocated with 32 bytes by the constructor and filled by readWithLength. byteSize always
         * counts those 32 bytes, whatever length was actually read.
         */
        public byte[] payload = null;

        /**
         * Reads the fixed fields in stream order, then length bytes into payload. The returned
         * value comes from packed.read, the only nested read here that returns a result.
         */
        public boolean readWithLength(RecordReader reader, int length) {
            int value1 = ArchiveCodec.shortOf(reader);
            this.value1 = (short)value1;
            int value2 = ArchiveCodec.shortOf(reader);
            this.value2 = (short)value2;
            int value3 = ArchiveCodec.shortOf(reader);
            this.value3 = (short)value3;
            int value4 = ArchiveCodec.shortOf(reader);
            this.value4 = (short)value4;
            int value5 = ArchiveCodec.shortOf(reader);
            this.value5 = (short)value5;
            // byteSize counts each of the three flags as one byte.
            boolean flag1 = ArchiveCodec.hasFlag(reader);
            this.flag1 = flag1;
            boolean flag2 = ArchiveCodec.hasFlag(reader);
            this.flag2 = flag2;
            boolean flag3 = ArchiveCodec.hasFlag(reader);
            this.flag3 = flag3;
            byte value6 = ArchiveCodec.readByte(reader);
            this.value6 = value6;
            byte value7 = ArchiveCodec.readByte(reader);
            this.value7 = value7;
            byte value8 = ArchiveCodec.readByte(reader);
            this.value8 = value8;
            byte value9 = ArchiveCodec.readByte(reader);
            this.value9 = value9;
            boolean success = packed.read(reader);

            ArchiveCodec.readBytesLoop(reader, payload, length, true);

            return success;
        }

        /**
         * 1 for the packed byte, plus 17 for the fixed fields (5 × 2 + 3 × 1 + 4 × 1), plus 32 for
         * the preallocated payload array: 50 bytes, independent of the length passed to
         * readWithLength.
         */
        public int byteSize() {
            return packed.byteSize() + 17 + 32;
        }

        @Override
        public void release() {
            // Disposes the packed byte record and drops the payload array; a second call finds
            // packed already null.
            if (packed != null) {
                packed.dispose();
                packed = null;
            }

            payload = null;
        }

        public PayloadRecord() {
            this.value1 = 0;
            this.value2 = 0;
            this.value3 = 0;
            this.value4 = 0;
            this.value5 = 0;
            this.flag1 = false;
            this.flag2 = false;
            this.flag3 = false;
            this.value6 = 0;
            this.value7 = 0;
            this.value8 = 0;
            this.value9 = 0;
            this.packed = new PackedByteRecord();
            this.payload = new byte[32];
        }
    }

    /**
     * Bitmap block: a header whose type is chosen by its leading 32-bit size, a colour table read
     * either as 16-bit values or as 4-byte entries, and a pixel block whose size is derived from
     * the header. maxColors and colorCount are inputs as well as outputs. TextualRecord sets
     * maxColors before read, and a colorCount that is already nonzero is not replaced by the
     * header's colorsUsed.
     */
    public static class BitmapRecord extends BaseValue {
        /**
         * Defaults to 65535. read consults it only for 1-bit images, where a value of 0 lets
         * colorCount default to 2.
         */
        public int maxColors = 0;
        /**
         * Pixel block size in bytes, computed by read from the header. It sizes the bytes array
         * and is added into byteSize.
         */
        public int extraBytes = 0;
        /**
         * Number of colour-table entries to read; 0 means the table is empty.
         */
        public int colorCount = 0;
        /**
         * Starts true. If it is still true after the bit-count switch in read, the colour table is
         * read as colorCount 16-bit values instead of 4-byte ByteQuadRecord entries, and byteSize
         * counts 2 bytes per entry instead of 4.
         */
        public boolean useChars = false;
        /**
         * Set only on the ImageInfo path. byteSize uses it to decide which header type to cast
         * header to.
         */
        public boolean indexed = false;
        public BaseValue header = null;
        public NodeList palette = null;
        public char[] chars = null;
        public byte[] bytes = null;

        public boolean read(RecordReader reader) {
            boolean success;
            char bitCount;
            int compression;
            // Peeks at the 32-bit header size and rewinds, so the chosen header class reads that
            // value again as its own first field.
            int currentMarker = reader.position();
            int headerSize = ArchiveCodec.getHeaderCount(reader);
            reader.seek((long)currentMarker);

            // A size of 12 matches HeaderInfo's 4 + 2 + 2 + 2 + 2 layout; any other value is
            // parsed as the 40-byte ImageInfo.
            if (headerSize == 0xc) {
                this.header = new HeaderInfo();
                success = ((HeaderInfo) this.header).read(reader);
                bitCount = ((HeaderInfo) this.header).format;
                long widthTimesDepth = (long) ((HeaderInfo) this.header).width * ((HeaderInfo) this.header).depth;
                // Row size in bytes, padded to a multiple of 4: format times width × depth gives
                // the bits, adding 31 and masking with ~31 rounds up to whole 32-bit units, and
                // dividing by 8 converts to bytes. For example, width 10, depth 1 and format 24
                // give 240 bits, 271 masked to 256, so 32 bytes per row.
                long rowSize = ((((HeaderInfo) this.header).format * widthTimesDepth + 0x1f) & ~0x1fL) / 8;
                long dataSize = ((HeaderInfo) this.header).height * rowSize;
                // The size is computed in long so that large header values cannot wrap. A block
                // that is negative or does not fit an int is rejected before extraBytes and the
                // byte array use it.
                if (dataSize < 0 || dataSize > Integer.MAX_VALUE) {
                    return false;
                }
                this.extraBytes = (int) dataSize;
                // This header has no compression field, so the colour-table switch below sees 0
                // and, for 16 or 32 bits, chooses no table.
                compression = 0;
            } else {
                this.header = new ImageInfo();
                success = ((ImageInfo) this.header).read(reader);
                bitCount = ((ImageInfo) this.header).bitsPerPixel;
                compression = ((ImageInfo) this.header).compression;
                // colorsUsed is adopted only when no count was set beforehand; a fresh record has
                // colorCount 0 at this point.
                if (this.colorCount == 0) {
                    int colorsUsed = ((ImageInfo) this.header).colorsUsed;
                    this.colorCount = colorsUsed;
                }

                this.indexed = true;
                long imageDataSize;
                // For compression values other than 0, 3 and 0xb, the header's imageSize is taken
                // as the block size. For those three values the size is computed from the
                // dimensions instead.
                if ((compression != 0) && (compression != 3) && (compression != 0xb)) {
                    imageDataSize = ((ImageInfo) this.header).imageSize;
                } else {
                    long width = ((ImageInfo) this.header).width;
                    long planes = ((ImageInfo) this.header).planes;
                    long widthTimesPlanes = width * planes;
                    // width, planes and bitsPerPixel are multiplied in long. For example, 24 bits
                    // × width 3 × planes 1 is 72 bits; (72 + 31) & ~31 is 96, and 96 / 8 gives 12
                    // bytes per row.
                    long bitsPerRow = ((ImageInfo) this.header).bitsPerPixel * widthTimesPlanes;
                    long rowSize = ((bitsPerRow + 0x1f) & ~0x1fL) / 8; // Row byte size, 4-byte aligned
                    if (rowSize < 0 || rowSize > Integer.MAX_VALUE) {
                        return false;
                    }
                    // Height can be negative, so its absolute value gives the row count; with
                    // height -5 and 12-byte rows the block is 60 bytes.
                    long rows = MathUtil.abs(((ImageInfo) this.header).height);
                    imageDataSize = rows * rowSize;
                }

                // imageSize comes from the header as a signed int and can be negative. A negative
                // value and a computed size beyond int range are both rejected here.
                if (imageDataSize < 0 || imageDataSize > Integer.MAX_VALUE) {
                    return false;
                }
                this.extraBytes = (int) imageDataSize;
            }

            // Chooses the colour-table size from the bit count. 0 clears it. 1, 4 and 8 bits give
            // 2, 16 and 256 entries unless a count is already set (for 1 bit the default applies
            // only when maxColors is 0), and each of them selects 4-byte entries. 16 and 32 bits
            // give 3 entries only with compression 3, and none otherwise. Any other bit count
            // leaves colorCount and useChars unchanged.
            if (bitCount == 0) {
                this.colorCount = 0;
            } else if (bitCount == 1) {
                this.useChars = false;
                if (this.maxColors == 0) {
                    this.colorCount = 2;
                }
            } else if (bitCount == 4) {
                if (this.colorCount == 0) {
                    this.colorCount = 16;
                }
                this.useChars = false;
            } else if (bitCount == 8) {
                if (this.colorCount == 0) {
                    this.colorCount = 256;
                }

                this.useChars = false;
            } else if ((bitCount == 0x10) || (bitCount == 0x20)) {
                if (compression == 3) {
                    this.colorCount = 3;
                    this.useChars = false;
                } else {
                    this.colorCount = 0;
                }
            }

            // colorsUsed is a signed 32-bit value, so a negative count from the header is rejected
            // before it sizes an array or a loop.
            if (this.colorCount < 0) {
                return false;
            }

            // Palette section
            if (this.useChars) {
                // 16-bit form: all colorCount values are read into one array in a single call.
                this.chars = new char[this.colorCount];
                ArchiveCodec.readChars(reader, this.chars, this.colorCount, true);
            } else {
                // 4-byte form: each entry is a new ByteQuadRecord appended to palette. Once
                // success is false, && skips the reads of the remaining entries, but each entry is
                // still appended.
                for (int i = 0; i < this.colorCount; i = i + 1) {
                    ByteQuadRecord color = new ByteQuadRecord();
                    success = success && color.read(reader);
                    NodeList nodeList = this.palette;
                    ArchiveCodec.appendItem(nodeList, color, false);
                }
            }

            // The pixel block is read last, sized by extraBytes from whichever header branch ran;
            // a size of 0 gives an empty array and reads nothing.
            this.bytes = new byte[this.extraBytes];
            ArchiveCodec.readBytesRange(reader, this.bytes, 0, this.extraBytes, true);
            return success;
        }

        /**
         * Header size (12 for HeaderInfo, 40 for ImageInfo), plus the colour table at 2 or 4 bytes
         * per entry depending on useChars, plus the pixel block. For example, an ImageInfo header,
         * 16 four-byte entries and 60 pixel bytes give 40 + 64 + 60 = 164. Call it only after
         * read, because header is null until then.
         */
        public int byteSize() {
            int primaryValue;
            int nextValue;
            int valueForChecks;

            if (!indexed) {
                primaryValue = ((HeaderInfo)header).byteSize();
            } else {
                primaryValue = ((ImageInfo) header).byteSize();
            }

            if (useChars) {
                nextValue = colorCount * 2;
            } else {
                nextValue = colorCount * 4;
            }

            valueForChecks = primaryValue + nextValue + extraBytes;
            return valueForChecks;
        }

        @Override
        public void release() {
            // Releases the header, then the palette's children before the list itself, and finally
            // drops both arrays. Each reference is nulled, so a repeated release skips what is
            // already gone.
            if (header != null) {
                header.dispose();
                header = null;
            }
            ArchiveCodec.releaseChildren(palette);
            NodeList nodeList = this.palette;
            if (nodeList != null) {
                nodeList.dispose();
                this.palette = null;
            }
            chars = null;
            bytes = null;
        }

        public BitmapRecord() {
            // maxColors starts at 65535, so a 1-bit image gets no default 2-entry table unless a
            // caller first sets it to 0. useChars starts true, and palette starts as an empty list
            // ready for read to append to.
            this.maxColors = 65535;
            this.extraBytes = 0;
            this.colorCount = 0;
            this.useChars = true;
            this.indexed = false;
            this.header = null;
            this.palette = new NodeList();
            this.chars = null;
            this.bytes = null;
        }
    }

    /**
     * Two signed 16-bit values, 4 bytes. read never fails, so the holders that chain these reads
     * only stop early when some other part fails.
     */
    public static class ShortPairRecord extends BaseValue {
        public short first = 0;
        public short second = 0;

        public boolean read(RecordReader reader) {
            int value1 = ArchiveCodec.shortOf(reader);
            this.first = (short)value1;
            int value2 = ArchiveCodec.shortOf(reader);
            this.second = (short)value2;
            return true;
        }

        public int byteSize() {
            return 4;
        }

        @Override
        public void release() {}

        public ShortPairRecord() {
            this.first = 0;
            this.second = 0;
        }
    }

    /**
     * Three 32-bit values read by getHeaderCount, two read by getDepth, a ChannelSet, three
     * ShortPairRecords, and then a zero-terminated run of bytes whose length is found by scanning
     * ahead.
     */
    public static class RasterRecord extends BaseValue {
        public int count = 0;
        public int value1 = 0;
        public int value2 = 0;
        public int value3 = 0;
        public int value4 = 0;
        public int value5 = 0;
        public ChannelSet channels = null;
        public ShortPairRecord first = null;
        public ShortPairRecord second = null;
        public ShortPairRecord third = null;
        public byte[] bytes = null;

        public boolean read(RecordReader reader) {
            boolean success;
            boolean partRead;
            success = true;

            int value1 = ArchiveCodec.getHeaderCount(reader);
            this.value1 = value1;
            int value2 = ArchiveCodec.getHeaderCount(reader);
            this.value2 = value2;
            int value3 = ArchiveCodec.getHeaderCount(reader);
            this.value3 = value3;
            int value4 = ArchiveCodec.getDepth(reader);
            this.value4 = value4;
            int value5 = ArchiveCodec.getDepth(reader);
            this.value5 = value5;

            // The nested parts are read as a chain in which each runs only if all before it
            // succeeded. A failure stops the chain, and the byte scan below then starts wherever
            // the reader stopped.
            partRead = channels.read(reader);
            success = partRead;
            if (success) {
                success = first.read(reader);
                if (success) {
                    success = second.read(reader);
                    if (success) {
                        partRead = third.read(reader);
                        success = partRead;
                    }
                }
            }

            // Count the zero-terminated bytes, then rewind and read them
            int currentPosition = reader.position();
            // count is incremented from its current value, which is 0 on a fresh record. The scan
            // reads the terminating zero, but after the rewind the final read does not, so the
            // reader ends just before it. For example, bytes 0x41 0x42 0x00 give count 2.
            byte value = ArchiveCodec.readByte(reader);
            boolean imageValid = value != 0;
            while (imageValid) {
                this.count = this.count + 1;
                value = ArchiveCodec.readByte(reader);
                imageValid = value != 0;
            }

            reader.seek((long)currentPosition);
            this.bytes = new byte[this.count];

            // The bytes are consumed only when every nested part succeeded. Otherwise the array
            // stays zero-filled and the reader stays at the start of the run.
            if (success) {
                partRead = ArchiveCodec.readBytesLoop(reader, this.bytes, this.count, true);
                success = partRead;
            }
            return success;
        }

        /**
         * 36 bytes of ChannelSet (3 triples × 3 pairs × 4 bytes), 20 for the five 32-bit values,
         * 12 for the three pairs, and count bytes for the run; the terminator is not counted.
         */
        public int byteSize() {
            return channels.byteSize() + 20 + first.byteSize() + second.byteSize() + third.byteSize()
                    + count * 1;
        }

        @Override
        public void release() {
            // Disposes each nested record that is still present and drops the byte array; every
            // reference ends as null.
            if (channels != null) {
                channels.dispose();
                channels = null;
            }

            if (first != null) {
                first.dispose();
                first = null;
            }

            if (second != null) {
                second.dispose();
                second = null;
            }

            if (third != null) {
                third.dispose();
                third = null;
            }

            bytes = null;
        }

        public RasterRecord() {
            this.count = 0;
            this.value1 = 0;
            this.value2 = 0;
            this.value3 = 0;
            this.value4 = 0;
            this.value5 = 0;
            this.channels = new ChannelSet();
            this.first = new ShortPairRecord();
            this.second = new ShortPairRecord();
            this.third = new ShortPairRecord();
            this.bytes = null;
        }
    }

    /**
     * Same layout as RasterRecord, except that the trailing run is made of 16-bit values ended by
     * a zero value, so byteSize counts 2 bytes per value.
     */
    public static class RasterRecordB extends BaseValue {
        public int count = 0;
        public int value1 = 0;
        public int value2 = 0;
        public int value3 = 0;
        public int value4 = 0;
        public int value5 = 0;
        public ChannelSet channels = null;
        public ShortPairRecord first = null;
        public ShortPairRecord second = null;
        public ShortPairRecord third = null;
        public char[] chars = null;

        public boolean read(RecordReader reader) {
            boolean success;
            boolean partRead;
            char current;
            success = true;

            int value1 = ArchiveCodec.getHeaderCount(reader);
            this.value1 = value1;
            int value2 = ArchiveCodec.getHeaderCount(reader);
            this.value2 = value2;
            int value3 = ArchiveCodec.getHeaderCount(reader);
            this.value3 = value3;
            int value4 = ArchiveCodec.getDepth(reader);
            this.value4 = value4;
            int value5 = ArchiveCodec.getDepth(reader);
            this.value5 = value5;

            // The same chain as in RasterRecord: each part is read only while every earlier part
            // has succeeded.
            partRead = channels.read(reader);
            success = partRead;
            if (success) {
                success = first.read(reader);
                if (success) {
                    success = second.read(reader);
                    if (success) {
                        partRead = third.read(reader);
                        success = partRead;
                    }
                }
            }

            // Count the zero-terminated chars, then rewind and read them
            int currentPosition = reader.position();
            // Same scan as in RasterRecord, using readChar. After the rewind, the zero value that
            // ended the scan is left unread.
            current = ArchiveCodec.readChar(reader);
            boolean imageValid = current != 0;
            while (imageValid) {
                this.count = this.count + 1;
                current = ArchiveCodec.readChar(reader);
                imageValid = current != 0;
            }

            reader.seek((long)currentPosition);
            this.chars = new char[this.count];

            // The values are read only when the nested parts all succeeded; otherwise chars stays
            // zero-filled at the scanned length.
            if (success) {
                partRead = ArchiveCodec.readCharsLoop(reader, this.chars, this.count, true);
                success = partRead;
            }
            return success;
        }

        /**
         * 36 + 20 + 12 + 2 × count; for example, count 5 gives 78.
         */
        public int byteSize() {
            return channels.byteSize() + 20 + first.byteSize() + second.byteSize() + third.byteSize()
                    + count * 2;
        }

        @Override
        public void release() {
            if (channels != null) {
                channels.dispose();
                channels = null;
            }

            if (first != null) {
                first.dispose();
                first = null;
            }

            if (second != null) {
                second.dispose();
                second = null;
            }

            if (third != null) {
                third.dispose();
                third = null;
            }

            chars = null;
        }

        public RasterRecordB() {
            this.count = 0;
            this.value1 = 0;
            this.value2 = 0;
            this.value3 = 0;
            this.value4 = 0;
            this.value5 = 0;
            this.channels = new ChannelSet();
            this.first = new ShortPairRecord();
            this.second = new ShortPairRecord();
            this.third = new ShortPairRecord();
            this.chars = null;
        }
    }

    /**
     * Three ChannelTriples read in order, 12 bytes each, 36 bytes in total. Reading stops at the
     * first triple that fails.
     */
    public static class ChannelSet extends BaseValue {
        public ChannelTriple red = null;
        public ChannelTriple green = null;
        public ChannelTriple blue = null;

        public boolean read(RecordReader reader) {
            boolean success;

            success = red.read(reader);
            // The assignment inside the condition keeps green's result, so a failure there is
            // returned without reading blue.
            if (success && (success = green.read(reader))) {
                success = blue.read(reader);
            }

            return success;
        }

        public int byteSize() {
            // Each triple contributes 12 bytes, so the sum is always 36 while all three are
            // present.
            return 0 + red.byteSize() + green.byteSize() + blue.byteSize();
        }

        @Override
        public void release() {
            if (red != null) {
                red.dispose();
                red = null;
            }

            if (green != null) {
                green.dispose();
                green = null;
            }

            if (blue != null) {
                blue.dispose();
                blue = null;
            }
        }

        public ChannelSet() {
            red = new ChannelTriple();
            green = new ChannelTriple();
            blue = new ChannelTriple();
        }
    }

    /**
     * A 16-bit value, a ShortPairRecord and a 4-byte ColorRecord: 10 bytes in total. PenRecord
     * exposes it through NameRecordHolder.
     */
    public static class NameRecord extends BaseValue {
        public char value = '\0';
        public ShortPairRecord pair = null;
        public ColorRecord color = null;

        public boolean read(RecordReader reader) {
            boolean success;

            char charValue = ArchiveCodec.charOf(reader);
            this.value = charValue;
            success = pair.read(reader);
            // The colour is read only when the pair succeeded; a failure leaves it at its zeroed
            // defaults.
            if (success) {
                success = color.read(reader);
            }

            return success;
        }

        public int byteSize() {
            return pair.byteSize() + 2 + color.byteSize();
        }

        @Override
        public void release() {
            if (pair != null) {
                pair.dispose();
                pair = null;
            }

            if (color != null) {
                color.dispose();
                color = null;
            }
        }

        public NameRecord() {
            this.value = '\0';
            this.pair = new ShortPairRecord();
            this.color = new ColorRecord();
        }
    }

    /**
     * Header followed by a GroupRecord; the group is read only after a successful header.
     */
    public static class ChannelRecord extends ExtendedRecord {
        public GroupRecord group = null;

        public boolean read(RecordReader reader) {
            boolean success;

            success = super.read(reader);
            if (success) {
                success = group.read(reader);
            }

            return success;
        }

        public int byteSize() {
            // 6 header bytes plus the group, whose size depends on how many entries were appended
            // to it.
            return super.byteSize() + group.byteSize();
        }

        @Override
        public void release() {
            if (group != null) {
                group.dispose();
                group = null;
            }
        }

        public ChannelRecord() {
            this.group = new GroupRecord();
        }
    }

    /**
     * Two 16-bit values, the second of which is a count, followed by that many 4-byte
     * ByteQuadRecordB entries that are appended to items.
     */
    public static class GroupRecord extends BaseValue {
        public char value1 = '\0';
        /**
         * Unsigned 16-bit, so the loop below runs between 0 and 65535 times.
         */
        public char count = '\0';
        public NodeList items = null;

        public boolean read(RecordReader reader) {
            boolean success;

            char firstValue = ArchiveCodec.charOf(reader);
            this.value1 = firstValue;
            char countValue = ArchiveCodec.charOf(reader);
            this.count = countValue;

            success = true;
            // Each entry is created, read and appended in stream order. The entries stay in items
            // until release disposes them.
            for (int i = 0; i < this.count; i = i + 1) {
                ByteQuadRecordB record = new ByteQuadRecordB();
                success = success && record.read(reader);
                ArchiveCodec.appendItem(items, record, false);
            }

            return true;
        }

        /**
         * Counts the entries actually stored in items rather than using count: 4 + 4 × n, so 3
         * entries give 16.
         */
        public int byteSize() {
            int n = ArchiveCodec.countItems((ArrayValue) items);
            int byteValue = 4; // Two chars (2+2)
            for (int i = 0; i < n; i++) {
                ByteQuadRecordB record = (ByteQuadRecordB)ArchiveCodec.itemAt2(items, i);
                byteValue += record.byteSize();
            }

            return byteValue;
        }

        @Override
        public void release() {
            // Releases the appended entries before disposing the list itself, and nulls items so a
            // repeated release skips it.
            ArchiveCodec.releaseChildren(items);

            if (items != null) {
                items.dispose();
                items = null;
            }
        }

        public GroupRecord() {
            this.value1 = '\0';
            this.count = '\0';
            // items comes from ArchiveCodec.getDefaultState(); read appends to it and release
            // disposes it.
            this.items = ArchiveCodec.getDefaultState();
        }
    }

    /**
     * Base of the holder records; it overrides only release, with an empty body, so the header
     * read and size are BaseRecord's.
     */
    public static class ExtendedRecord extends BaseRecord {
        @Override
        public void release() {}
    }

    /**
     * Header followed by a NameRecord, after which the reader is moved to the end of the record
     * given by length, so any bytes beyond the name are skipped. PenRecord is built on this.
     */
    public static class NameRecordHolder extends ExtendedRecord {
        public NameRecord name = null;

        @Override
        public boolean read(RecordReader reader) {
            boolean baseReadSuccess;
            boolean nameReadSuccess;
            boolean success;
            // Captured before the header so that the jump is measured from the record's first
            // byte. For example, length 9 puts the reader 18 bytes after this position, however
            // much the name read consumed. The jump happens even when a read failed.
            int currentPosition = reader.position();

            baseReadSuccess = super.read(reader);
            success = baseReadSuccess;
            if (baseReadSuccess) {
                nameReadSuccess = name.read(reader);
                success = nameReadSuccess;
            }

            // Jump to the end of the record
            reader.seek((long)(currentPosition + (length << 1)));
            return success;
        }

        /**
         * Counts only the 6-byte header and the 10-byte name, 16 bytes, not any tail skipped by
         * the jump.
         */
        @Override
        public int byteSize() {
            return super.byteSize() + name.byteSize();
        }

        @Override
        public void release() {
            if (name != null) {
                name.dispose();
                name = null;
            }
        }

        public NameRecordHolder() {
            this.name = new NameRecord();
        }
    }

    /**
     * Header, TileRecord, an 18-byte gap, then a second pixel block sized from the tile's width,
     * bitCount and height with the same 16-bit row padding that TileRecord uses.
     */
    public static class TileRecordHolder extends ExtendedRecord {
        public int dataSize = 0;
        public TileRecord tile = null;
        public byte[] data = null;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read;

            // The tile is read only if the header read succeeded; otherwise it keeps zero
            // dimensions and the block below is empty.
            has_read = super.read(reader) && tile.read(reader);
            // 18 bytes lie between the tile and the trailing data
            reader.seek((long)(reader.position() + 18));
            // Same formula as TileRecord: (width × bitCount + 15) >> 4 << 1 bytes per row, times
            // height. >> binds more loosely than +, so 15 is added before the shift. Width 10,
            // bitCount 1 and height 8 again give 16 bytes.
            dataSize = (tile.width * tile.bitCount + 15 >> 4 << 1) * tile.height;
            // A negative size, possible with signed dimensions, returns false before anything is
            // allocated.
            if (dataSize < 0) {
                return false;
            }
            data = new byte[dataSize];
            ArchiveCodec.readBytesRange(reader, data, 0, dataSize, true);

            return has_read;
        }

        /**
         * 6 + the tile's size + 18 + dataSize. dataSize is known only after read, so a fresh
         * instance counts 0 for the block.
         */
        @Override
        public int byteSize() {
            return super.byteSize() + tile.byteSize() + 18 + dataSize;
        }

        @Override
        public void release() {
            if (tile != null) {
                tile.dispose();
                tile = null;
            }
            data = null;
        }

        public TileRecordHolder() {
            this.dataSize = 0;
            this.tile = new TileRecord();
            this.data = null;
        }
    }

    /**
     * Header, two shorts, a signed count, a flags value, an optional ShortQuadRecord, count bytes
     * padded to even length, and an optional array of count 16-bit values that is present only
     * when the record's length leaves room for it. ExtTextOutRecord builds on this.
     */
    public static class VariableRecord extends ShortRecordBase {
        public short value1 = 0;
        public short value2 = 0;
        public short count = 0;
        public char flag = 0;
        /**
         * Only read when flag 2 or flag 4 is set
         */
        public ShortQuadRecord quad = null;
        public byte[] bytes = null;
        public char[] chars = null;

        public boolean read(RecordReader reader) {
            int endOffset;
            boolean result;
            int startOffset;

            // Taken before the header, so that the room check below compares against the record's
            // full extent.
            startOffset = reader.position();
            boolean superReadSuccess = super.read(reader);
            short value1 = ArchiveCodec.shortOf(reader);
            this.value1 = value1;
            short value2 = ArchiveCodec.shortOf(reader);
            this.value2 = value2;
            short count = ArchiveCodec.shortOf(reader);
            this.count = count;
            char flag = ArchiveCodec.charOf(reader);
            this.flag = flag;
            // With neither bit set, the result is the header's. If either bit is set, the quad
            // must also read successfully.
            if (((flag & 2) == 0) && ((flag & 4) == 0)) {
                result = superReadSuccess;
            } else {
                if (superReadSuccess && quad.read(reader)) {
                    result = true;
                } else {
                    result = false;
                }
            }

            // A negative count is rejected before it sizes the array. This check comes after the
            // optional quad, so by now the reader has already moved past it.
            if (count < 0) {
                return false;
            }
            bytes = new byte[count];
            ArchiveCodec.readBytesLoop(reader, bytes, count, true);

            // An odd count is followed by one pad byte; for example, count 5 reads 5 bytes and
            // skips 1.
            if ((count & 1) != 0) {
                reader.skip(1);
            }

            // The char array is only present when the record has room left for it
            endOffset = reader.position();
            // For example, length 10 means 20 bytes. If the fields read so far end exactly there,
            // no array follows; otherwise count 16-bit values are read, and chars stays null when
            // they are absent.
            if (endOffset - startOffset != length * 2) {
                chars = new char[count];
                ArchiveCodec.readChars(reader, chars, count, true);
            }
            return result;
        }

        /**
         * 6 + 8 for the four scalar fields, + 8 for the quad, + count rounded up to even, + 2 ×
         * count. For count 5 that is 6 + 8 + 8 + 6 + 10 = 38. The quad and the trailing array are
         * always counted.
         */
        public int byteSize() {
            return super.byteSize() + 2 + 2 + 2 + 2 + quad.byteSize() + ((count + 1) >> 1 << 1) + (count * 2);
        }

        @Override
        public void release() {
            if (quad != null) {
                quad.dispose();
                quad = null;
            }
            bytes = null;
            chars = null;
        }

        public VariableRecord() {
            value1 = 0;
            value2 = 0;
            count = 0;
            flag = 0;
            quad = new ShortQuadRecord();
            bytes = null;
            chars = null;
        }
    }

    /**
     * Bare ShortRecord: the 6-byte header and nothing else. RealizePaletteRecord uses it.
     */
    public static class FixedRecordA extends ShortRecord {

        @Override
        public void release() {

        }
    }

    /**
     * Same bare header layout as FixedRecordA; SaveDcRecord uses it.
     */
    public static class FixedRecordB extends ShortRecord {

        @Override
        public void release() {

        }
    }

    /**
     * Reads the header and then jumps to the end of the record given by length, skipping any body
     * without parsing it. EofRecord uses it.
     */
    public static class SkipRecord extends ShortRecord {

        /**
         * Counts only the 6-byte header, not the body that read skipped.
         */
        @Override
        public int byteSize() {
            return super.byteSize();
        }

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read;
            // For example, length 3 moves the reader to 6 bytes past this start, exactly the end
            // of the header, while a larger length skips a body.
            int startOffset = reader.position();

            has_read = super.read(reader);
            // Jump to the end of the record
            reader.seek((long)(startOffset + (length << 1)));

            return has_read;
        }

        @Override
        public void release() {

        }
    }

    /**
     * Header followed by a ChannelHeader (a char, a 4-byte colour and a char, 8 bytes); the
     * ChannelHeader is read only after a successful header.
     */
    public static class HeaderRecord extends ExtendedRecord {
        public ChannelHeader header = null;

        public boolean read(RecordReader reader) {
            boolean success;

            success = super.read(reader);
            if (success) {
                success = header.read(reader);
            }

            return success;
        }

        public int byteSize() {
            return super.byteSize() + header.byteSize();
        }

        @Override
        public void release() {
            if (header != null) {
                header.dispose();
                header = null;
            }
        }

        public HeaderRecord() {
            this.header = new ChannelHeader();
        }
    }

    /**
     * A 16-bit value, a ColorRecord and another 16-bit value, 8 bytes in all.
     */
    public static class ChannelHeader extends BaseValue {
        public char value1 = '\0';
        public ColorRecord color = null;
        public char value2 = '\0';

        public boolean read(RecordReader reader) {
            boolean has_read;

            value1 = ArchiveCodec.charOf(reader);
            has_read = color.read(reader);
            // Read even when the colour failed, so the reader always passes all 8 bytes.
            value2 = ArchiveCodec.charOf(reader);

            return has_read;
        }

        public int byteSize() {
            return color.byteSize() + 2 + 2;
        }

        @Override
        public void release() {
            if (color != null) {
                color.dispose();
                color = null;
            }
        }

        public ChannelHeader() {
            this.value1 = '\0';
            this.color = new ColorRecord();
            this.value2 = '\0';
        }
    }

    /**
     * Header plus a 4-byte ColorRecord, 10 bytes; the colour is read only after a successful
     * header. SetBkColorRecord uses it.
     */
    public static class ColorRecordHolderA extends ShortRecord {
        public ColorRecord color = null;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            if (has_read) {
                has_read = color.read(reader);
            }

            return has_read;
        }

        @Override
        public int byteSize() {
            return super.byteSize() + color.byteSize();
        }

        @Override
        public void release() {
            if (color != null) {
                color.dispose();
                color = null;
            }
        }

        public ColorRecordHolderA() {
            this.color = new ColorRecord();
        }
    }

    /**
     * Base of the small fixed-size records. It adds only an empty release to BaseRecord, so each
     * subclass's size is 6 plus its own fields.
     */
    public static class ShortRecord extends BaseRecord {
        @Override
        public void release() {}
    }

    /**
     * Same layout as ColorRecordHolderA: a header and a 4-byte colour, 10 bytes.
     * SetTextColorRecord uses it.
     */
    public static class ColorRecordHolderB extends ShortRecord {
        public ColorRecord color = null;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            if (has_read) {
                has_read = color.read(reader);
            }

            return has_read;
        }

        @Override
        public int byteSize() {
            return super.byteSize() + color.byteSize();
        }

        @Override
        public void release() {
            if (color != null) {
                color.dispose();
                color = null;
            }
        }

        public ColorRecordHolderB() {
            this.color = new ColorRecord();
        }
    }

    /**
     * Header, ColorRecord and two shorts, 14 bytes. The two shorts are read whatever the colour
     * result, so the reader always ends past them. SetPixelRecord uses it.
     */
    public static class ColorRecordHolderC extends ShortRecordBase {
        public ColorRecord color = null;
        public short value1 = 0;
        public short value2 = 0;

        public boolean read(RecordReader reader) {
            boolean success;

            success = super.read(reader);
            if (success) {
                success = color.read(reader);
            }

            // value1 takes shortOf's short directly, while value2 goes through an int and a cast;
            // both hold the same signed 16-bit value.
            value1 = ArchiveCodec.shortOf(reader);
            int value2 = ArchiveCodec.shortOf(reader);
            this.value2 = (short)value2;

            return success;
        }

        public int byteSize() {
            return super.byteSize() + color.byteSize() + 2 + 2;
        }

        @Override
        public void release() {
            if (color != null) {
                color.dispose();
                color = null;
            }
        }

        public ColorRecordHolderC() {
            this.color = new ColorRecord();
            this.value1 = 0;
            this.value2 = 0;
        }
    }

    /**
     * Same 14-byte layout as ColorRecordHolderC; FloodFillRecord uses it.
     */
    public static class ColorRecordHolderD extends ShortRecordBase {
        public ColorRecord color = null;
        public short value1 = 0;
        public short value2 = 0;

        public boolean read(RecordReader reader) {
            boolean success;

            success = super.read(reader);
            if (success) {
                success = color.read(reader);
            }

            value1 = ArchiveCodec.shortOf(reader);
            int value2 = ArchiveCodec.shortOf(reader);
            this.value2 = (short)value2;

            return success;
        }

        public int byteSize() {
            return super.byteSize() + color.byteSize() + 2 + 2;
        }

        @Override
        public void release() {
            if (color != null) {
                color.dispose();
                color = null;
            }
        }

        public ColorRecordHolderD() {
            this.color = new ColorRecord();
            this.value1 = 0;
            this.value2 = 0;
        }
    }

    /**
     * Header, two 16-bit values and a BitmapRecord. The second value is also handed to the bitmap
     * as maxColors before the bitmap reads.
     */
    public static class TextualRecord extends ExtendedRecord {
        public char value1 = 0;
        public char value2 = 0;
        public BitmapRecord bitmap = null;

        public boolean read(RecordReader reader) {
            boolean success;

            success = super.read(reader);
            int value1 = ArchiveCodec.charOf(reader);
            this.value1 = (char)value1;
            int value2 = ArchiveCodec.charOf(reader);
            this.value2 = (char)value2;
            // This must come before bitmap.read, because maxColors is consulted only during that
            // read, where a value of 0 lets a 1-bit image default to 2 colour entries.
            bitmap.maxColors = value2;
            if (success) {
                success = bitmap.read(reader);
            }

            return success;
        }

        @Override
        public int byteSize() {
            // 6 + 2 + 2 + the bitmap's size. read must come first, because the bitmap's header is
            // null until then.
            return super.byteSize() + 2 + 2 + bitmap.byteSize();
        }

        @Override
        public void release() {
            if (bitmap != null) {
                bitmap.dispose();
                bitmap = null;
            }
        }

        public TextualRecord() {
            value1 = 0;
            value2 = 0;
            bitmap = new BitmapRecord();
        }
    }

    /**
     * Header plus a PointGroupRecord, read only after a successful header. PolyPolygonRecord uses
     * it.
     */
    public static class PointGroupHolder extends ShortRecordBase {
        public PointGroupRecord points = null;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            if (has_read) {
                has_read = points.read(reader);
            }

            return has_read;
        }

        @Override
        public int byteSize() {
            return super.byteSize() + points.byteSize();
        }

        @Override
        public void release() {
            if (points != null) {
                points.dispose();
                points = null;
            }
        }

        public PointGroupHolder() {
            this.points = new PointGroupRecord();
        }
    }

    /**
     * A group count, that many 16-bit group sizes, and then two 16-bit values per point for the
     * total of all sizes.
     */
    public static class PointGroupRecord extends BaseValue {
        public int pointCount = 0;
        public char groupCount = '\0';
        public char[] groupSizes = null;
        public char[] points = null;

        public boolean read(RecordReader reader) {
            this.groupCount = ArchiveCodec.charOf(reader);
            // Sum up the group sizes first, then rewind and read them as an array
            int currentPosition = reader.position();
            // This first pass only sums the sizes, adding to pointCount, which starts at 0 on a
            // fresh record. For example, two groups of 3 and 4 give pointCount 7.
            for (int i = 0; i < this.groupCount; i++) {
                pointCount += ArchiveCodec.charOf(reader);
            }
            // Rewinds so that the same sizes are read again, this time into groupSizes.
            reader.seek((long)currentPosition);
            groupSizes = new char[this.groupCount];
            ArchiveCodec.readChars(reader, groupSizes, this.groupCount, true);
            // Two values per point, so the example reads 14 values. groupCount is unsigned, so the
            // arrays are never given a negative size from it.
            points = new char[pointCount * 2];
            ArchiveCodec.readChars(reader, points, pointCount * 2, true);
            return true;
        }

        /**
         * 2 for the group count, 2 per group size and 4 per point; the example gives 2 + 4 + 28 =
         * 34.
         */
        public int byteSize() {
            return groupCount * 2 + 2 + pointCount * 2 * 2;
        }

        @Override
        public void release() {
            groupSizes = null;
            points = null;
        }

        public PointGroupRecord() {
            this.pointCount = 0;
            this.groupCount = '\0';
            this.groupSizes = null;
            this.points = null;
        }
    }

    /**
     * Header, a signed 16-bit count and that many 4-byte ShortPairRecords appended to items. A
     * negative or zero count reads no entries.
     */
    public static class ListRecord extends ShortRecordBase {
        public short count = 0;
        public NodeList items = null;

        public boolean read(RecordReader reader) {
            boolean has_read;
            ShortPairRecord internedEntry;

            has_read = super.read(reader);
            int value = ArchiveCodec.shortOf(reader);
            count = (short)value;

            internedEntry = null;
            for (int i = 0; i < count; i = i + 1) {
                internedEntry = new ShortPairRecord();
                // && stops the entry reads after the first failure, but every entry is still
                // created and appended.
                has_read = has_read && internedEntry.read(reader);
                ArchiveCodec.appendItem(items, internedEntry, false);
            }

            return has_read;
        }

        /**
         * Counts the entries actually stored in items: 6 + 2 + 4 × n, so 3 entries give 20.
         */
        public int byteSize() {
            int n;
            int byteValue;
            int i;

            byteValue = super.byteSize() + 2;
            n = ArchiveCodec.countItems((ArrayValue) items);
            for (i = 0; i < n; i = i + 1) {
                ShortPairRecord internedEntry = (ShortPairRecord)ArchiveCodec.itemAt2(items, i);
                byteValue += internedEntry.byteSize();
            }

            return byteValue;
        }

        @Override
        public void release() {
            // Releases the entries before disposing the list, then nulls items.
            ArchiveCodec.releaseChildren(items);
            if (items != null) {
                items.dispose();
                items = null;
            }
        }

        public ListRecord() {
            this.count = 0;
            this.items = ArchiveCodec.getDefaultState();
        }
    }

    /**
     * Same layout and sizes as ListRecord, as a separate type.
     */
    public static class ListRecordB extends ShortRecordBase {
        public short count = 0;
        public NodeList items = null;

        public boolean read(RecordReader reader) {
            boolean has_read;
            ShortPairRecord internedEntry;
            int i;

            has_read = super.read(reader);
            int value = ArchiveCodec.shortOf(reader);
            count = (short)value;

            internedEntry = null;
            for (i = 0; i < count; i = i + 1) {
                internedEntry = new ShortPairRecord();
                // Reads stop after the first failure, as in ListRecord, while the appends
                // continue.
                has_read = has_read && internedEntry.read(reader);
                ArchiveCodec.appendItem(items, internedEntry, false);
            }

            return has_read;
        }

        public int byteSize() {
            int n;
            int byteValue;
            int i;

            byteValue = super.byteSize() + 2;
            n = ArchiveCodec.countItems((ArrayValue) items);
            for (i = 0; i < n; i = i + 1) {
                ShortPairRecord internedEntry = (ShortPairRecord)ArchiveCodec.itemAt2(items, i);
                byteValue += internedEntry.byteSize();
            }

            return byteValue;
        }

        @Override
        public void release() {
            ArchiveCodec.releaseChildren(items);
            if (items != null) {
                items.dispose();
                items = null;
            }
        }

        public ListRecordB() {
            this.count = 0;
            this.items = ArchiveCodec.getDefaultState();
        }
    }

    /**
     * Three ShortPairRecords, 12 bytes, read in order until one fails. ChannelSet holds three of
     * these.
     */
    public static class ChannelTriple extends BaseValue {
        public ShortPairRecord first = null;
        public ShortPairRecord second = null;
        public ShortPairRecord third = null;

        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = first.read(reader);
            // The assignment inside the condition keeps second's result, so a failure there is
            // returned without reading third.
            if (has_read && (has_read = second.read(reader))) {
                has_read = third.read(reader);
            }

            return has_read;
        }

        public int byteSize() {
            return 0 + first.byteSize() + second.byteSize() + third.byteSize();
        }

        @Override
        public void release() {
            if (first != null) {
                first.dispose();
                first = null;
            }

            if (second != null) {
                second.dispose();
                second = null;
            }

            if (third != null) {
                third.dispose();
                third = null;
            }
        }

        public ChannelTriple() {
            first = new ShortPairRecord();
            second = new ShortPairRecord();
            third = new ShortPairRecord();
        }
    }

    /**
     * Header, a signed 16-bit size, size bytes padded to even length, then two shorts.
     */
    public static class SizedByteRecord extends ShortRecordBase {
        public short size = 0;
        public byte[] data = null;
        public short value1 = 0;
        public short value2 = 0;

        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int size = ArchiveCodec.shortOf(reader);
            this.size = (short)size;

            // A negative size is rejected before it sizes the array; the header has already been
            // read at this point.
            if (size < 0) {
                return false;
            }
            data = new byte[size];
            ArchiveCodec.readBytesLoop(reader, data, size, true);

            if ((size & 1) != 0) {
                // Data is padded to an even length
                reader.skip(1);
            }

            int value1 = ArchiveCodec.shortOf(reader);
            this.value1 = (short)value1;
            int value2 = ArchiveCodec.shortOf(reader);
            this.value2 = (short)value2;

            return has_read;
        }

        public int byteSize() {
            // For size 3 the data takes (3 + 1 >> 1) << 1 = 4 bytes, so the total is 6 + 2 + 4 + 4
            // = 16.
            return super.byteSize() + 2 + ((size + 1 >> 1) << 1) + 2 + 2;
        }

        @Override
        public void release() {
            data = null;
        }

        public SizedByteRecord() {
            size = 0;
            data = null;
            value1 = 0;
            value2 = 0;
        }
    }

    /**
     * Header plus a LayerRecord, read only after a successful header. CwRecordHolder uses it.
     */
    public static class LayerRecordHolder extends ExtendedRecord {
        public LayerRecord layer = null;

        public boolean read(RecordReader reader) {
            boolean success;

            success = super.read(reader);
            if (success) {
                success = layer.read(reader);
            }

            return success;
        }

        public int byteSize() {
            return super.byteSize() + layer.byteSize();
        }

        @Override
        public void release() {
            if (layer != null) {
                layer.dispose();
                layer = null;
            }
        }

        public LayerRecordHolder() {
            this.layer = new LayerRecord();
        }
    }

    /**
     * Two shorts, a 32-bit value, three shorts, a ShortQuadRecord, and a sequence of
     * CharArrayRecords whose counts together cover value5.
     */
    public static class LayerRecord extends BaseValue {
        public short value1 = 0;
        public short value2 = 0;
        public int value3 = 0;
        public short value4 = 0;
        public short value5 = 0;
        public short value6 = 0;
        public ShortQuadRecord quad = null;
        public NodeList items = null;

        public boolean read(RecordReader reader) {
            boolean has_read;
            CharArrayRecord internedArray;
            int remaining;

            int value1 = ArchiveCodec.shortOf(reader);
            this.value1 = (short)value1;
            int value2 = ArchiveCodec.shortOf(reader);
            this.value2 = (short)value2;
            int value3 = ArchiveCodec.getDepth(reader);
            this.value3 = value3;
            int value4 = ArchiveCodec.shortOf(reader);
            this.value4 = (short)value4;
            int value5 = ArchiveCodec.shortOf(reader);
            this.value5 = (short)value5;
            int value6 = ArchiveCodec.shortOf(reader);
            this.value6 = (short)value6;
            has_read = quad.read(reader);
            // For example, value5 10 with arrays of 6 and 4 values stops after two arrays, because
            // remaining falls to 0. A value5 of 0 or less reads no arrays.
            internedArray = null;
            // value5 is the total char count spread over the following arrays
            for (remaining = this.value5; remaining > 0; remaining -= (int)internedArray.count) {
                internedArray = new CharArrayRecord();
                // Once has_read is false, the new array is not read, its count stays 0, and the
                // check below ends the loop.
                has_read = has_read && internedArray.read(reader);
                ArchiveCodec.appendItem(items, internedArray, false);
                // An array with count 0 would never reduce remaining, so it ends the loop; without
                // this the loop would never terminate.
                if (internedArray.count == 0) {
                    break;
                }
            }

            return has_read;
        }

        public int byteSize() {
            int n;
            int byteValue;

            // 14 = 2 + 2 + 4 + 2 + 2 + 2 for the scalar fields, plus 8 for the quad and each
            // appended array's own size.
            byteValue = quad.byteSize() + 0xe;
            n = ArchiveCodec.countItems((ArrayValue) items);
            for (int i = 0; i < n; i = i + 1) {
                byteValue = ((CharArrayRecord)(ArchiveCodec.itemAt2(items, i))).byteSize() + byteValue;
            }

            return byteValue;
        }

        @Override
        public void release() {
            if (quad != null) {
                quad.dispose();
                quad = null;
            }
            // Releases the appended arrays before disposing the list; the quad is released first
            // and nulled.
            ArchiveCodec.releaseChildren(items);
            if (items != null) {
                items.dispose();
                items = null;
            }
        }

        public LayerRecord() {
            this.value1 = 0;
            this.value2 = 0;
            this.value3 = 0;
            this.value4 = 0;
            this.value5 = 0;
            this.value6 = 0;
            this.quad = new ShortQuadRecord();
            this.items = ArchiveCodec.getDefaultState();
        }
    }

    /**
     * Header plus four shorts, 14 bytes; RectangleRecord maps them to names.
     */
    public static class FourShortRecordF extends ShortRecordBase {
        public short value1 = 0;
        public short value2 = 0;
        public short value3 = 0;
        public short value4 = 0;

        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value1 = ArchiveCodec.shortOf(reader);
            this.value1 = (short)value1;
            int value2 = ArchiveCodec.shortOf(reader);
            this.value2 = (short)value2;
            int value3 = ArchiveCodec.shortOf(reader);
            this.value3 = (short)value3;
            int value4 = ArchiveCodec.shortOf(reader);
            this.value4 = (short)value4;

            return has_read;
        }

        public int byteSize() {
            return super.byteSize() + 2 + 2 + 2 + 2;
        }

        @Override
        public void release() {

        }

        public FourShortRecordF() {
            this.value1 = 0;
            this.value2 = 0;
            this.value3 = 0;
            this.value4 = 0;
        }
    }

    /**
     * Header plus four shorts, 14 bytes; ScaleWindowExtRecord uses it unchanged.
     */
    public static class FourShortRecordA extends ShortRecord {
        public short value1 = 0;
        public short value2 = 0;
        public short value3 = 0;
        public short value4 = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value1 = ArchiveCodec.shortOf(reader);
            this.value1 = (short)value1;
            int value2 = ArchiveCodec.shortOf(reader);
            this.value2 = (short)value2;
            int value3 = ArchiveCodec.shortOf(reader);
            this.value3 = (short)value3;
            int value4 = ArchiveCodec.shortOf(reader);
            this.value4 = (short)value4;

            return has_read;
        }

        @Override
        public int byteSize() {
            return super.byteSize() + 2 + 2 + 2 + 2;
        }

        @Override
        public void release() {

        }

        public FourShortRecordA() {
            this.value1 = 0;
            this.value2 = 0;
            this.value3 = 0;
            this.value4 = 0;
        }
    }

    /**
     * Header plus four shorts, 14 bytes; ScaleViewportExtRecord maps them to names.
     */
    public static class FourShortRecordB extends ShortRecord {
        public short value1 = 0;
        public short value2 = 0;
        public short value3 = 0;
        public short value4 = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value1 = ArchiveCodec.shortOf(reader);
            this.value1 = (short)value1;
            int value2 = ArchiveCodec.shortOf(reader);
            this.value2 = (short)value2;
            int value3 = ArchiveCodec.shortOf(reader);
            this.value3 = (short)value3;
            int value4 = ArchiveCodec.shortOf(reader);
            this.value4 = (short)value4;

            return has_read;
        }

        @Override
        public int byteSize() {
            return super.byteSize() + 2 + 2 + 2 + 2;
        }

        @Override
        public void release() {

        }

        public FourShortRecordB() {
            this.value1 = 0;
            this.value2 = 0;
            this.value3 = 0;
            this.value4 = 0;
        }
    }

    /**
     * Header plus four shorts, 14 bytes; ExcludeClipRectRecord uses it unchanged.
     */
    public static class FourShortRecordC extends ShortRecord {
        public short value1 = 0;
        public short value2 = 0;
        public short value3 = 0;
        public short value4 = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value1 = ArchiveCodec.shortOf(reader);
            this.value1 = (short)value1;
            int value2 = ArchiveCodec.shortOf(reader);
            this.value2 = (short)value2;
            int value3 = ArchiveCodec.shortOf(reader);
            this.value3 = (short)value3;
            int value4 = ArchiveCodec.shortOf(reader);
            this.value4 = (short)value4;

            return has_read;
        }

        @Override
        public int byteSize() {
            return super.byteSize() + 2 + 2 + 2 + 2;
        }

        @Override
        public void release() {

        }

        public FourShortRecordC() {
            this.value1 = 0;
            this.value2 = 0;
            this.value3 = 0;
            this.value4 = 0;
        }
    }

    /**
     * Header plus four shorts, 14 bytes; IntersectClipRectRecord uses it unchanged.
     */
    public static class FourShortRecordD extends ShortRecord {
        public short value1 = 0;
        public short value2 = 0;
        public short value3 = 0;
        public short value4 = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value1 = ArchiveCodec.shortOf(reader);
            this.value1 = (short)value1;
            int value2 = ArchiveCodec.shortOf(reader);
            this.value2 = (short)value2;
            int value3 = ArchiveCodec.shortOf(reader);
            this.value3 = (short)value3;
            int value4 = ArchiveCodec.shortOf(reader);
            this.value4 = (short)value4;

            return has_read;
        }

        @Override
        public int byteSize() {
            return super.byteSize() + 2 + 2 + 2 + 2;
        }

        @Override
        public void release() {

        }

        public FourShortRecordD() {
            this.value1 = 0;
            this.value2 = 0;
            this.value3 = 0;
            this.value4 = 0;
        }
    }

    /**
     * Header plus one signed short, 8 bytes; RestoreDcRecord copies it into dcIndex.
     */
    public static class ShortValueRecordA extends ShortRecord {
        public short value = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value = ArchiveCodec.shortOf(reader);
            this.value = (short)value;

            return has_read;
        }

        @Override
        public int byteSize() {
            return super.byteSize() + 2;
        }

        @Override
        public void release() {

        }

        public ShortValueRecordA() {
            this.value = 0;
        }
    }

    /**
     * Header plus one signed short, 8 bytes; InvertRegionRecord uses it unchanged.
     */
    public static class ShortValueRecordB extends ShortRecord {
        public short value = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value = ArchiveCodec.shortOf(reader);
            this.value = (short)value;

            return has_read;
        }

        @Override
        public int byteSize() {
            return super.byteSize() + 2;
        }

        @Override
        public void release() {

        }

        public ShortValueRecordB() {
            this.value = 0;
        }
    }

    /**
     * Header plus eight shorts, 22 bytes; PieRecord maps them to names.
     */
    public static class EightShortRecord extends ShortRecordBase {
        public short value1 = 0;
        public short value2 = 0;
        public short value3 = 0;
        public short value4 = 0;
        public short value5 = 0;
        public short value6 = 0;
        public short value7 = 0;
        public short value8 = 0;

        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value1 = ArchiveCodec.shortOf(reader);
            this.value1 = (short)value1;
            int value2 = ArchiveCodec.shortOf(reader);
            this.value2 = (short)value2;
            int value3 = ArchiveCodec.shortOf(reader);
            this.value3 = (short)value3;
            int value4 = ArchiveCodec.shortOf(reader);
            this.value4 = (short)value4;
            int value5 = ArchiveCodec.shortOf(reader);
            this.value5 = (short)value5;
            int value6 = ArchiveCodec.shortOf(reader);
            this.value6 = (short)value6;
            int value7 = ArchiveCodec.shortOf(reader);
            this.value7 = (short)value7;
            int value8 = ArchiveCodec.shortOf(reader);
            this.value8 = (short)value8;

            return has_read;
        }

        public int byteSize() {
            return super.byteSize() + 2 + 2 + 2 + 2
                    + 2 + 2 + 2 + 2;
        }

        @Override
        public void release() {

        }

        public EightShortRecord() {
            this.value1 = 0;
            this.value2 = 0;
            this.value3 = 0;
            this.value4 = 0;
            this.value5 = 0;
            this.value6 = 0;
            this.value7 = 0;
            this.value8 = 0;
        }
    }

    /**
     * Header plus six shorts, 18 bytes; RoundRectRecord maps them to names.
     */
    public static class SixShortRecord extends ShortRecordBase {
        public short value1 = 0;
        public short value2 = 0;
        public short value3 = 0;
        public short value4 = 0;
        public short value5 = 0;
        public short value6 = 0;

        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value1 = ArchiveCodec.shortOf(reader);
            this.value1 = (short)value1;
            int value2 = ArchiveCodec.shortOf(reader);
            this.value2 = (short)value2;
            int value3 = ArchiveCodec.shortOf(reader);
            this.value3 = (short)value3;
            int value4 = ArchiveCodec.shortOf(reader);
            this.value4 = (short)value4;
            int value5 = ArchiveCodec.shortOf(reader);
            this.value5 = (short)value5;
            int value6 = ArchiveCodec.shortOf(reader);
            this.value6 = (short)value6;

            return has_read;
        }

        public int byteSize() {
            return super.byteSize() + 2 + 2 + 2 + 2 + 2 + 2;
        }

        @Override
        public void release() {

        }

        public SixShortRecord() {
            this.value1 = 0;
            this.value2 = 0;
            this.value3 = 0;
            this.value4 = 0;
            this.value5 = 0;
            this.value6 = 0;
        }
    }

    /**
     * Header, a 32-bit value and four shorts: 6 + 4 + 8 = 18 bytes. PatBltRecord maps them to
     * names.
     */
    public static class IntFourShortRecord extends ShortRecordBase {
        public int value1 = 0;
        public short value2 = 0;
        public short value3 = 0;
        public short value4 = 0;
        public short value5 = 0;

        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value1 = ArchiveCodec.getHeaderCount(reader);
            this.value1 = value1;
            int value2 = ArchiveCodec.shortOf(reader);
            this.value2 = (short)value2;
            int value3 = ArchiveCodec.shortOf(reader);
            this.value3 = (short)value3;
            int value4 = ArchiveCodec.shortOf(reader);
            this.value4 = (short)value4;
            int value5 = ArchiveCodec.shortOf(reader);
            this.value5 = (short)value5;

            return has_read;
        }

        public int byteSize() {
            return super.byteSize() + 4 + 2 + 2 + 2 + 2;
        }

        @Override
        public void release() {

        }

        public IntFourShortRecord() {
            this.value1 = 0;
            this.value2 = 0;
            this.value3 = 0;
            this.value4 = 0;
            this.value5 = 0;
        }
    }

    /**
     * Header, a 32-bit value, a 16-bit value, eight shorts and a BitmapRecord. There is no compact
     * form: the bitmap is always present and is created in the constructor. StretchDibRecord maps
     * the values to names.
     */
    public static class OptionalInfo extends ExtendedRecordBase {
        public int value1 = 0;
        public char value2 = 0;
        public short value3 = 0;
        public short value4 = 0;
        public short value5 = 0;
        public short value6 = 0;
        public short value7 = 0;
        public short value8 = 0;
        public short value9 = 0;
        public short value10 = 0;
        public BitmapRecord bitmap = null;

        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value1 = ArchiveCodec.getHeaderCount(reader);
            this.value1 = value1;
            int value2 = ArchiveCodec.charOf(reader);
            this.value2 = (char)value2;
            int value3 = ArchiveCodec.shortOf(reader);
            this.value3 = (short)value3;
            int value4 = ArchiveCodec.shortOf(reader);
            this.value4 = (short)value4;
            int value5 = ArchiveCodec.shortOf(reader);
            this.value5 = (short)value5;
            int value6 = ArchiveCodec.shortOf(reader);
            this.value6 = (short)value6;
            int value7 = ArchiveCodec.shortOf(reader);
            this.value7 = (short)value7;
            int value8 = ArchiveCodec.shortOf(reader);
            this.value8 = (short)value8;
            int value9 = ArchiveCodec.shortOf(reader);
            this.value9 = (short)value9;
            int value10 = ArchiveCodec.shortOf(reader);
            this.value10 = (short)value10;
            // The bitmap is read only after a successful header.
            has_read = has_read && bitmap.read(reader);

            return has_read;
        }

        /**
         * 4 for value1 plus nine 2-byte values is 22; with the 6-byte header that makes 28 plus
         * the bitmap.
         */
        public int byteSize() {
            return super.byteSize() + 4 + 2 + 2 + 2 + 2 + 2 + 2 + 2 + 2
                    + 2 + bitmap.byteSize();
        }

        @Override
        public void release() {
            if (bitmap != null) {
                bitmap.dispose();
                bitmap = null;
            }
        }

        public OptionalInfo() {
            this.value1 = 0;
            this.value2 = 0;
            this.value3 = 0;
            this.value4 = 0;
            this.value5 = 0;
            this.value6 = 0;
            this.value7 = 0;
            this.value8 = 0;
            this.value9 = 0;
            this.value10 = 0;
            this.bitmap = new BitmapRecord();
        }
    }

    /**
     * Another base with only an empty release; layouts built on it read the same 6-byte header as
     * ShortRecord.
     */
    public static class ShortRecordBase extends BaseRecord {
        @Override
        public void release() {

        }
    }

    /**
     * Header plus one 16-bit value, 8 bytes; SetMapModeRecord uses it.
     */
    public static class CharRecordA extends ShortRecordBase {
        public char value = '\0';

        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value = ArchiveCodec.charOf(reader);
            this.value = (char)value;

            return has_read;
        }

        public int byteSize() {
            return super.byteSize() + 2;
        }

        @Override
        public void release() {

        }

        public CharRecordA() {
            this.value = '\0';
        }
    }

    /**
     * Header plus one 16-bit value, 8 bytes; SetTextCharExtraRecord uses it.
     */
    public static class CharRecordB extends ShortRecord {
        public char value = '\0';

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value = ArchiveCodec.charOf(reader);
            this.value = (char)value;

            return has_read;
        }

        @Override
        public int byteSize() {
            return super.byteSize() + 2;
        }

        @Override
        public void release() {

        }

        public CharRecordB() {
            this.value = '\0';
        }
    }

    /**
     * Header, one 16-bit value and one short, always 10 bytes; SetRop2Record uses it.
     */
    public static class CharShortRecord extends ShortRecord {
        public char value = '\0';
        public short extra = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value = ArchiveCodec.charOf(reader);
            this.value = (char)value;
            int extra = ArchiveCodec.shortOf(reader);
            this.extra = (short)extra;

            return has_read;
        }

        @Override
        public int byteSize() {
            return super.byteSize() + 2 + 2;
        }

        @Override
        public void release() {

        }

        public CharShortRecord() {
            this.value = '\0';
            this.extra = 0;
        }
    }

    /**
     * Header and one 16-bit value, followed by a short that is read and discarded when the
     * record's length says more bytes follow.
     */
    public static class CharPaddedRecord extends ShortRecord {
        public char value = '\0';

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read;
            // For example, length 4 (8 bytes) ends right after the value, so nothing more is read;
            // length 5 (10 bytes) leaves 2 bytes, which are consumed.
            int startOffset = reader.position();

            has_read = super.read(reader);
            int value = ArchiveCodec.charOf(reader);
            this.value = (char)value;
            if (reader.position() - startOffset != length << 1) {
                // A trailing value is present but not kept
                ArchiveCodec.shortOf(reader);
            }

            return has_read;
        }

        /**
         * Always counts the optional short, 10 bytes, whether or not it was present.
         */
        @Override
        public int byteSize() {
            return super.byteSize() + 2 + 2;
        }

        @Override
        public void release() {

        }

        public CharPaddedRecord() {
            this.value = '\0';
        }
    }

    /**
     * Same room test as CharPaddedRecord, but the optional short is kept in extra, which stays 0
     * when absent. SetTextAlignRecord uses it.
     */
    public static class CharTrailingShortRecord extends ShortRecord {
        public char value = '\0';
        public short extra = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read;
            int startOffset = reader.position();

            has_read = super.read(reader);
            int value = ArchiveCodec.charOf(reader);
            this.value = (char)value;
            // The extra value is only present when the record has room left for it
            if (reader.position() - startOffset != length << 1) {
                int extra = ArchiveCodec.shortOf(reader);
                this.extra = (short)extra;
            }

            return has_read;
        }

        /**
         * Counts 10 bytes regardless of whether extra was present.
         */
        @Override
        public int byteSize() {
            return super.byteSize() + 2 + 2;
        }

        @Override
        public void release() {

        }

        public CharTrailingShortRecord() {
            this.value = '\0';
            this.extra = 0;
        }
    }

    /**
     * Header plus two signed shorts, 10 bytes. This and the lettered variants below share one
     * layout as separate types for the WMF classes.
     */
    public static class TwoShortRecordA extends ShortRecord {
        public short value1 = 0;
        public short value2 = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value1 = ArchiveCodec.shortOf(reader);
            this.value1 = (short)value1;
            int value2 = ArchiveCodec.shortOf(reader);
            this.value2 = (short)value2;

            return has_read;
        }

        @Override
        public int byteSize() {
            return super.byteSize() + 2 + 2;
        }

        @Override
        public void release() {

        }

        public TwoShortRecordA() {
            this.value1 = 0;
            this.value2 = 0;
        }
    }

    /**
     * Same 10-byte two-short layout; SetWindowExtRecord maps the values to height and width.
     */
    public static class TwoShortRecordB extends ShortRecord {
        public short value1 = 0;
        public short value2 = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value1 = ArchiveCodec.shortOf(reader);
            this.value1 = (short)value1;
            int value2 = ArchiveCodec.shortOf(reader);
            this.value2 = (short)value2;

            return has_read;
        }

        @Override
        public int byteSize() {
            return super.byteSize() + 2 + 2;
        }

        @Override
        public void release() {

        }

        public TwoShortRecordB() {
            this.value1 = 0;
            this.value2 = 0;
        }
    }

    /**
     * Same 10-byte two-short layout; SetViewportOrgRecord uses it unchanged.
     */
    public static class TwoShortRecordC extends ShortRecord {
        public short value1 = 0;
        public short value2 = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value1 = ArchiveCodec.shortOf(reader);
            this.value1 = (short)value1;
            int value2 = ArchiveCodec.shortOf(reader);
            this.value2 = (short)value2;

            return has_read;
        }

        @Override
        public int byteSize() {
            return super.byteSize() + 2 + 2;
        }

        @Override
        public void release() {

        }

        public TwoShortRecordC() {
            this.value1 = 0;
            this.value2 = 0;
        }
    }

    /**
     * Same 10-byte two-short layout; SetViewportExtRecord uses it unchanged.
     */
    public static class TwoShortRecordD extends ShortRecord {
        public short value1 = 0;
        public short value2 = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value1 = ArchiveCodec.shortOf(reader);
            this.value1 = (short)value1;
            int value2 = ArchiveCodec.shortOf(reader);
            this.value2 = (short)value2;

            return has_read;
        }

        @Override
        public int byteSize() {
            return super.byteSize() + 2 + 2;
        }

        @Override
        public void release() {

        }

        public TwoShortRecordD() {
            this.value1 = 0;
            this.value2 = 0;
        }
    }

    /**
     * Same 10-byte two-short layout; OffsetWindowOrgRecord uses it unchanged.
     */
    public static class TwoShortRecordE extends ShortRecord {
        public short value1 = 0;
        public short value2 = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value1 = ArchiveCodec.shortOf(reader);
            this.value1 = (short)value1;
            int value2 = ArchiveCodec.shortOf(reader);
            this.value2 = (short)value2;

            return has_read;
        }

        @Override
        public int byteSize() {
            return super.byteSize() + 2 + 2;
        }

        @Override
        public void release() {

        }

        public TwoShortRecordE() {
            this.value1 = 0;
            this.value2 = 0;
        }
    }

    /**
     * Same 10-byte two-short layout; OffsetViewportOrgRecord uses it unchanged.
     */
    public static class TwoShortRecordF extends ShortRecord {
        public short value1 = 0;
        public short value2 = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value1 = ArchiveCodec.shortOf(reader);
            this.value1 = (short)value1;
            int value2 = ArchiveCodec.shortOf(reader);
            this.value2 = (short)value2;

            return has_read;
        }

        @Override
        public int byteSize() {
            return super.byteSize() + 2 + 2;
        }

        @Override
        public void release() {

        }

        public TwoShortRecordF() {
            this.value1 = 0;
            this.value2 = 0;
        }
    }

    /**
     * Same 10-byte two-short layout; OffsetClipRgnRecord uses it unchanged.
     */
    public static class TwoShortRecordG extends ShortRecord {
        public short value1 = 0;
        public short value2 = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value1 = ArchiveCodec.shortOf(reader);
            this.value1 = (short)value1;
            int value2 = ArchiveCodec.shortOf(reader);
            this.value2 = (short)value2;

            return has_read;
        }

        @Override
        public int byteSize() {
            return super.byteSize() + 2 + 2;
        }

        @Override
        public void release() {

        }

        public TwoShortRecordG() {
            this.value1 = 0;
            this.value2 = 0;
        }
    }

    /**
     * Same 10-byte two-short layout; MoveToRecord maps the values to names.
     */
    public static class TwoShortRecordH extends ShortRecord {
        public short value1 = 0;
        public short value2 = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value1 = ArchiveCodec.shortOf(reader);
            this.value1 = (short)value1;
            int value2 = ArchiveCodec.shortOf(reader);
            this.value2 = (short)value2;

            return has_read;
        }

        @Override
        public int byteSize() {
            return super.byteSize() + 2 + 2;
        }

        @Override
        public void release() {

        }

        public TwoShortRecordH() {
            this.value1 = 0;
            this.value2 = 0;
        }
    }

    /**
     * Header plus two unsigned 16-bit values, 10 bytes; FillRegionRecord uses it.
     */
    public static class TwoCharRecordA extends ShortRecord {
        public char value1 = '\0';
        public char value2 = '\0';

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value1 = ArchiveCodec.charOf(reader);
            this.value1 = (char)value1;
            int value2 = ArchiveCodec.charOf(reader);
            this.value2 = (char)value2;

            return has_read;
        }

        @Override
        public int byteSize() {
            return super.byteSize() + 2 + 2;
        }

        @Override
        public void release() {

        }

        public TwoCharRecordA() {
            this.value1 = '\0';
            this.value2 = '\0';
        }
    }

    /**
     * Two unsigned 16-bit values on ShortRecordBase, 10 bytes; SetTextJustificationRecord uses it.
     */
    public static class TwoCharRecordB extends ShortRecordBase {
        public char value1 = '\0';
        public char value2 = '\0';

        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value1 = ArchiveCodec.charOf(reader);
            this.value1 = (char)value1;
            int value2 = ArchiveCodec.charOf(reader);
            this.value2 = (char)value2;

            return has_read;
        }

        public int byteSize() {
            return super.byteSize() + 2 + 2;
        }

        @Override
        public void release() {

        }

        public TwoCharRecordB() {
            this.value1 = '\0';
            this.value2 = '\0';
        }
    }

    /**
     * Two unsigned 16-bit values and two signed shorts, 14 bytes; FrameRegionRecord uses it.
     */
    public static class TwoCharTwoShortRecord extends ShortRecordBase {
        public char value1 = '\0';
        public char value2 = '\0';
        public short value3 = 0;
        public short value4 = 0;

        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value1 = ArchiveCodec.charOf(reader);
            this.value1 = (char)value1;
            int value2 = ArchiveCodec.charOf(reader);
            this.value2 = (char)value2;
            int value3 = ArchiveCodec.shortOf(reader);
            this.value3 = (short)value3;
            int value4 = ArchiveCodec.shortOf(reader);
            this.value4 = (short)value4;

            return has_read;
        }

        public int byteSize() {
            return super.byteSize() + 2 + 2 + 2 + 2;
        }

        @Override
        public void release() {

        }

        public TwoCharTwoShortRecord() {
            this.value1 = '\0';
            this.value2 = '\0';
            this.value3 = 0;
            this.value4 = 0;
        }
    }

    /**
     * Header plus four shorts, 14 bytes; EllipseRecord maps them to names.
     */
    public static class FourShortRecordE extends ShortRecordBase {
        public short value1 = 0;
        public short value2 = 0;
        public short value3 = 0;
        public short value4 = 0;

        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value1 = ArchiveCodec.shortOf(reader);
            this.value1 = (short)value1;
            int value2 = ArchiveCodec.shortOf(reader);
            this.value2 = (short)value2;
            int value3 = ArchiveCodec.shortOf(reader);
            this.value3 = (short)value3;
            int value4 = ArchiveCodec.shortOf(reader);
            this.value4 = (short)value4;

            return has_read;
        }

        public int byteSize() {
            return super.byteSize() + 2 + 2 + 2 + 2;
        }

        @Override
        public void release() {

        }

        public FourShortRecordE() {
            this.value1 = 0;
            this.value2 = 0;
            this.value3 = 0;
            this.value4 = 0;
        }
    }

    /**
     * Header plus two signed shorts, 10 bytes; LineToRecord maps them to names.
     */
    public static class TwoShortRecordI extends ShortRecordBase {
        public short value1 = 0;
        public short value2 = 0;

        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value1 = ArchiveCodec.shortOf(reader);
            this.value1 = (short)value1;
            int value2 = ArchiveCodec.shortOf(reader);
            this.value2 = (short)value2;

            return has_read;
        }

        public int byteSize() {
            return super.byteSize() + 2 + 2;
        }

        @Override
        public void release() {

        }

        public TwoShortRecordI() {
            this.value1 = 0;
            this.value2 = 0;
        }
    }

    /**
     * Header plus one 16-bit value, 8 bytes; ResizePaletteRecord uses it.
     */
    public static class CharRecordC extends ShortRecordBase {
        public char value = '\0';

        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value = ArchiveCodec.charOf(reader);
            this.value = (char)value;

            return has_read;
        }

        public int byteSize() {
            return super.byteSize() + 2;
        }

        @Override
        public void release() {

        }

        public CharRecordC() {
            this.value = '\0';
        }
    }

    /**
     * Header plus one 16-bit value, 8 bytes; PaintRegionRecord uses it.
     */
    public static class CharExtendedRecordE extends ShortRecord {
        public char value = '\0';

        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value = ArchiveCodec.charOf(reader);
            this.value = (char)value;

            return has_read;
        }

        public int byteSize() {
            return super.byteSize() + 2;
        }

        @Override
        public void release() {

        }

        public CharExtendedRecordE() {
            this.value = '\0';
        }
    }

    /**
     * Header plus one 16-bit value on ExtendedRecord, 8 bytes; SetLayoutRecord copies the value
     * into mode.
     */
    public static class CharExtendedRecordD extends ExtendedRecord {
        public char value = '\0';

        public boolean read(RecordReader reader) {
            boolean record_read;

            record_read = super.read(reader);
            int value = ArchiveCodec.charOf(reader);
            this.value = (char)value;

            return record_read;
        }

        public int byteSize() {
            return super.byteSize() + 2;
        }

        @Override
        public void release() {

        }

        public CharExtendedRecordD() {
            this.value = '\0';
        }
    }

    /**
     * Same 8-byte layout; SelectPaletteRecord copies the value into index.
     */
    public static class CharExtendedRecordC extends ExtendedRecord {
        public char value = '\0';

        public boolean read(RecordReader reader) {
            boolean record_read;

            record_read = super.read(reader);
            int value = ArchiveCodec.charOf(reader);
            this.value = (char)value;

            return record_read;
        }

        public int byteSize() {
            return super.byteSize() + 2;
        }

        @Override
        public void release() {

        }

        public CharExtendedRecordC() {
            this.value = '\0';
        }
    }

    /**
     * Same 8-byte layout; DeleteObjectRecord copies the value into index.
     */
    public static class CharExtendedRecordB extends ExtendedRecord {
        public char value = '\0';

        public boolean read(RecordReader reader) {
            boolean record_read;

            record_read = super.read(reader);
            int value = ArchiveCodec.charOf(reader);
            this.value = (char)value;

            return record_read;
        }

        public int byteSize() {
            return super.byteSize() + 2;
        }

        @Override
        public void release() {

        }

        public CharExtendedRecordB() {
            this.value = '\0';
        }
    }

    /**
     * Same 8-byte layout; SelectObjectRecord copies the value into index.
     */
    public static class CharExtendedRecordA extends ExtendedRecord {
        public char value = '\0';

        public boolean read(RecordReader reader) {
            boolean record_read;

            record_read = super.read(reader);
            int value = ArchiveCodec.charOf(reader);
            this.value = (char)value;

            return record_read;
        }

        public int byteSize() {
            return super.byteSize() + 2;
        }

        @Override
        public void release() {

        }

        public CharExtendedRecordA() {
            this.value = '\0';
        }
    }

    /**
     * Header and a 16-bit value, plus a short that exists only when length is exactly 5, that is
     * 10 bytes: 6 for the header, 2 for the value and 2 for the extra. Any other length leaves
     * extra at 0, and byteSize reports 8.
     */
    public static class CharOptionalShortRecordA extends ShortRecord {
        public char value = '\0';
        public short extra = 0;

        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value = ArchiveCodec.charOf(reader);
            this.value = (char)value;
            // The same length test decides both what read consumes and what byteSize counts, so
            // the two stay consistent.
            if (this.length == 5) {
                int counter = ArchiveCodec.shortOf(reader);
                this.extra = (short)counter;
            }

            return has_read;
        }

        public int byteSize() {
            int byteValue;

            byteValue = super.byteSize() + 2;
            if (this.length == 5) {
                byteValue += 2;
            }

            return byteValue;
        }

        @Override
        public void release() {

        }

        public CharOptionalShortRecordA() {
            this.value = '\0';
            this.extra = 0;
        }
    }

    /**
     * Same optional-short layout as CharOptionalShortRecordA; SetPolyFillModeRecord uses it.
     */
    public static class CharOptionalShortRecordB extends ShortRecord {
        public char value = '\0';
        public short extra = 0;

        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value = ArchiveCodec.charOf(reader);
            this.value = (char)value;
            if (this.length == 5) {
                int counter = ArchiveCodec.shortOf(reader);
                this.extra = (short)counter;
            }

            return has_read;
        }

        public int byteSize() {
            int byteValue;

            byteValue = super.byteSize() + 2;
            if (this.length == 5) {
                byteValue += 2;
            }

            return byteValue;
        }

        @Override
        public void release() {

        }

        public CharOptionalShortRecordB() {
            this.value = '\0';
            this.extra = 0;
        }
    }

    /**
     * Same optional-short layout as CharOptionalShortRecordA; SetStretchBltModeRecord uses it.
     */
    public static class CharOptionalShortRecordC extends ShortRecord {
        public char value = '\0';
        public short extra = 0;

        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value = ArchiveCodec.charOf(reader);
            this.value = (char)value;
            if (this.length == 5) {
                int counter2 = ArchiveCodec.shortOf(reader);
                this.extra = (short)counter2;
            }

            return has_read;
        }

        public int byteSize() {
            int byteValue;

            byteValue = super.byteSize() + 2;
            if (this.length == 5) {
                byteValue += 2;
            }

            return byteValue;
        }

        @Override
        public void release() {

        }

        public CharOptionalShortRecordC() {
            this.value = '\0';
            this.extra = 0;
        }
    }

    /**
     * Reads the BaseRecord header, then a second 32-bit length and 16-bit flags that overwrite the
     * first pair, followed by eight shorts; byteSize counts all 28 bytes.
     */
    public static class LongHeader extends ShortRecordBase {
        public short value1 = 0;
        public short value2 = 0;
        public short value3 = 0;
        public short value4 = 0;
        public short value5 = 0;
        public short value6 = 0;
        public short value7 = 0;
        public short value8 = 0;

        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            // These replace the length and flags just read by super.read, so only the second pair
            // is kept.
            int value = ArchiveCodec.getHeaderCount(reader);
            this.length = value;
            char flag_value1 = ArchiveCodec.readChar2(reader);
            this.flags = flag_value1;
            int value1 = ArchiveCodec.shortOf(reader);
            this.value1 = (short)value1;
            int value2 = ArchiveCodec.shortOf(reader);
            this.value2 = (short)value2;
            int value3 = ArchiveCodec.shortOf(reader);
            this.value3 = (short)value3;
            int value4 = ArchiveCodec.shortOf(reader);
            this.value4 = (short)value4;
            int value5 = ArchiveCodec.shortOf(reader);
            this.value5 = (short)value5;
            int value6 = ArchiveCodec.shortOf(reader);
            this.value6 = (short)value6;
            int value7 = ArchiveCodec.shortOf(reader);
            this.value7 = (short)value7;
            int value8 = ArchiveCodec.shortOf(reader);
            this.value8 = (short)value8;

            return has_read;
        }

        public int byteSize() {
            return super.byteSize() + 4 + 2 + 2 + 2
                    + 2 + 2 + 2 + 2
                    + 2 + 2;
        }

        @Override
        public void release() {

        }

        public LongHeader() {
            this.length = 0;
            this.flags = '\0';
            this.value1 = 0;
            this.value2 = 0;
            this.value3 = 0;
            this.value4 = 0;
            this.value5 = 0;
            this.value6 = 0;
            this.value7 = 0;
            this.value8 = 0;
        }
    }

    /**
     * Header plus eight shorts, 22 bytes; unlike LongHeader it reads the header only once.
     */
    public static class ShortHeader extends ShortRecordBase {
        public short value1 = 0;
        public short value2 = 0;
        public short value3 = 0;
        public short value4 = 0;
        public short value5 = 0;
        public short value6 = 0;
        public short value7 = 0;
        public short value8 = 0;

        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value1 = ArchiveCodec.shortOf(reader);
            this.value1 = (short)value1;
            int value2 = ArchiveCodec.shortOf(reader);
            this.value2 = (short)value2;
            int value3 = ArchiveCodec.shortOf(reader);
            this.value3 = (short)value3;
            int value4 = ArchiveCodec.shortOf(reader);
            this.value4 = (short)value4;
            int value5 = ArchiveCodec.shortOf(reader);
            this.value5 = (short)value5;
            int value6 = ArchiveCodec.shortOf(reader);
            this.value6 = (short)value6;
            int value7 = ArchiveCodec.shortOf(reader);
            this.value7 = (short)value7;
            int value8 = ArchiveCodec.shortOf(reader);
            this.value8 = (short)value8;

            return has_read;
        }

        public int byteSize() {
            return super.byteSize() + 2 + 2 + 2 + 2
                    + 2 + 2 + 2 + 2;
        }

        @Override
        public void release() {

        }

        public ShortHeader() {
            this.value1 = 0;
            this.value2 = 0;
            this.value3 = 0;
            this.value4 = 0;
            this.value5 = 0;
            this.value6 = 0;
            this.value7 = 0;
            this.value8 = 0;
        }
    }

    /**
     * Header plus a GroupRecord, read only after a successful header. SetPalEntriesRecord uses it.
     */
    public static class GroupRecordHolderA extends ShortRecord {
        public GroupRecord group = null;

        @Override
        public boolean read(RecordReader reader) {
            boolean success;

            success = super.read(reader);
            if (success) {
                success = group.read(reader);
            }

            return success;
        }

        @Override
        public int byteSize() {
            return super.byteSize() + group.byteSize();
        }

        @Override
        public void release() {
            if (group != null) {
                group.dispose();
                group = null;
            }
        }

        public GroupRecordHolderA() {
            this.group = new GroupRecord();
        }
    }

    /**
     * Same layout as GroupRecordHolderA; AnimatePaletteRecord uses it.
     */
    public static class GroupRecordHolderB extends ShortRecord {
        public GroupRecord group = null;

        @Override
        public boolean read(RecordReader reader) {
            boolean success;

            success = super.read(reader);
            if (success) {
                success = group.read(reader);
            }

            return success;
        }

        @Override
        public int byteSize() {
            return super.byteSize() + group.byteSize();
        }

        @Override
        public void release() {
            if (group != null) {
                group.dispose();
                group = null;
            }
        }

        public GroupRecordHolderB() {
            this.group = new GroupRecord();
        }
    }

    /**
     * Header followed by a PayloadRecord whose payload length is derived from the record's length.
     */
    public static class ExtentRecord extends ExtendedRecord {
        public PayloadRecord payload = null;

        @Override
        public boolean read(RecordReader reader) {
            int value;
            boolean success;

            // The payload length is length × 2 bytes minus the 6-byte header and the 18 fixed
            // payload bytes; the + 32 cancels the 32 that payload.byteSize() counts for its array.
            // For example, length 30 gives 60 + 32 - 6 - 50 = 36.
            success = super.read(reader);
            // Remaining payload length within the record
            value = (length * 2) + 32 - super.byteSize() - payload.byteSize();
            if (success) {
                success = payload.readWithLength(reader, value);
            }

            return success;
        }

        @Override
        public int byteSize() {
            // 6 + 50, independent of the payload length that read actually used.
            return super.byteSize() + payload.byteSize();
        }

        @Override
        public void release() {
            if (payload != null) {
                payload.dispose();
                payload = null;
            }
        }

        public ExtentRecord() {
            this.payload = new PayloadRecord();
        }
    }

    /**
     * Header, a 16-bit value, a ColorRecord and two shorts: 6 + 2 + 4 + 2 + 2 = 16 bytes. The two
     * shorts are read whatever the colour result.
     */
    public static class ReferenceRecord extends ShortRecordBase {
        public char value = '\0';
        public ColorRecord color = null;
        public short value1 = 0;
        public short value2 = 0;

        public boolean read(RecordReader reader) {
            boolean baseReadSuccess;

            baseReadSuccess = super.read(reader);
            int value1 = ArchiveCodec.charOf(reader);
            this.value = (char)value1;
            baseReadSuccess = baseReadSuccess && color.read(reader);

            int value2 = ArchiveCodec.shortOf(reader);
            this.value1 = (short)value2;
            int value3 = ArchiveCodec.shortOf(reader);
            this.value2 = (short)value3;

            return baseReadSuccess;
        }

        public int byteSize() {
            return super.byteSize() + 2 + color.byteSize() + 2 + 2;
        }

        @Override
        public void release() {
            if (color != null) {
                color.dispose();
                color = null;
            }
        }

        public ReferenceRecord() {
            this.value = '\0';
            this.color = new ColorRecord();
            this.value1 = 0;
            this.value2 = 0;
        }
    }

    /**
     * Header plus a 32-bit value, 10 bytes; SetMapperFlagsRecord uses it.
     */
    public static class IntRecord extends ShortRecord {
        public int value = 0;

        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            int value = ArchiveCodec.getHeaderCount(reader);
            this.value = value;

            return has_read;
        }

        public int byteSize() {
            return super.byteSize() + 4;
        }

        @Override
        public void release() {

        }

        public IntRecord() {
            this.value = 0;
        }
    }

    /**
     * Header, a 16-bit value, and an unsigned 16-bit data length that DataRecord uses to size its
     * payload; 10 bytes.
     */
    public static class DataRecordBase extends BaseRecord {
        public char value = '\0';
        public char dataLength = '\0';

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            value = ArchiveCodec.charOf(reader);
            dataLength = ArchiveCodec.charOf(reader);

            return has_read;
        }

        @Override
        public int byteSize() {
            return super.byteSize() + 2 + 2;
        }

        @Override
        public void release() {

        }

        public DataRecordBase() {
            this.value = '\0';
            this.dataLength = '\0';
        }
    }

    /**
     * Reads dataLength bytes after the base fields, then one pad byte when the length is odd.
     * dataLength is a char, so the array size is never negative and at most 65535.
     */
    public static class DataRecord extends DataRecordBase {
        public byte[] data = null;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read;

            has_read = super.read(reader);
            data = new byte[dataLength];
            ArchiveCodec.readBytesRange(reader, data, 0, dataLength, true);
            if (dataLength % 2 != 0) {
                // Data is padded to an even length
                ArchiveCodec.readByte(reader);
            }

            return has_read;
        }

        @Override
        public int byteSize() {
            // 10 + dataLength; the pad byte for an odd length is not counted.
            return super.byteSize() + dataLength;
        }

        @Override
        public void release() {
            data = null;
        }

        public DataRecord() {
            this.data = null;
        }
    }

    /**
     * Forty-byte header of eleven fields read in stream order: width, height and the two
     * resolution values through getDepth, the 16-bit planes and bitsPerPixel through charOf, and
     * the rest through getHeaderCount. read never fails; BitmapRecord checks the derived sizes
     * afterwards.
     */
    public static class ImageInfo extends BaseValue {
        public int headerSize = 0;
        public int width = 0;
        public int height = 0;
        public char planes = 0;
        public char bitsPerPixel = 0;
        public int compression = 0;
        public int imageSize = 0;
        public int xPixelsPerMeter = 0;
        public int yPixelsPerMeter = 0;
        public int colorsUsed = 0;
        public int colorsImportant = 0;

        public boolean read(RecordReader reader) {
            boolean has_read;
            int headerSize;

            headerSize = ArchiveCodec.getHeaderCount(reader);
            this.headerSize = headerSize;
            int width = ArchiveCodec.getDepth(reader);
            this.width = width;
            int height = ArchiveCodec.getDepth(reader);
            this.height = height;
            char planes = ArchiveCodec.charOf(reader);
            this.planes = planes;
            char bitsPerPixel = ArchiveCodec.charOf(reader);
            this.bitsPerPixel = bitsPerPixel;
            int compression = ArchiveCodec.getHeaderCount(reader);
            this.compression = compression;
            int imageSize = ArchiveCodec.getHeaderCount(reader);
            this.imageSize = imageSize;
            int xPixelsPerMeter = ArchiveCodec.getDepth(reader);
            this.xPixelsPerMeter = xPixelsPerMeter;
            int yPixelsPerMeter = ArchiveCodec.getDepth(reader);
            this.yPixelsPerMeter = yPixelsPerMeter;
            int colorsUsed = ArchiveCodec.getHeaderCount(reader);
            this.colorsUsed = colorsUsed;
            int colorsImportant = ArchiveCodec.getHeaderCount(reader);
            this.colorsImportant = colorsImportant;

            has_read = true;
            return has_read;
        }

        /**
         * 4 × 9 + 2 × 2 = 40, matching the eleven fields read.
         */
        public int byteSize() {
            return 40;
        }

        @Override
        public void release() {}

        public ImageInfo() {
            this.headerSize = 0;
            this.width = 0;
            this.height = 0;
            this.planes = 0;
            this.bitsPerPixel = 0;
            this.compression = 0;
            this.imageSize = 0;
            this.xPixelsPerMeter = 0;
            this.yPixelsPerMeter = 0;
            this.colorsUsed = 0;
            this.colorsImportant = 0;
        }
    }

    /**
     * Twelve-byte header: a 32-bit size and four 16-bit values. BitmapRecord multiplies width by
     * depth and format to get the row size and uses height as the row count.
     */
    public static class HeaderInfo extends BaseValue {
        public int size = 0;
        public char width = 0;
        public char height = 0;
        public char depth = 0;
        public char format = 0;

        public boolean read(RecordReader reader) {
            boolean has_read;
            int size;

            size = ArchiveCodec.getHeaderCount(reader);
            this.size = size;
            char width = ArchiveCodec.charOf(reader);
            this.width = width;
            char height = ArchiveCodec.charOf(reader);
            this.height = height;
            char depth = ArchiveCodec.charOf(reader);
            this.depth = depth;
            char format = ArchiveCodec.charOf(reader);
            this.format = format;

            has_read = true;
            return has_read;
        }

        public int byteSize() {
            return 4 + 2 + 2 + 2 + 2;
        }

        @Override
        public void release() {}

        public HeaderInfo() {
            this.size = 0;
            this.width = 0;
            this.height = 0;
            this.depth = 0;
            this.format = 0;
        }
    }

    /**
     * Four raw bytes. readFrom fills them from an array, and read fills them from the stream.
     */
    public static class ByteQuadRecord extends BaseValue {
        public byte value1 = 0;
        public byte value2 = 0;
        public byte value3 = 0;
        public byte value4 = 0;

        /**
         * The caller must ensure that offset + 3 lies inside the array, or an
         * ArrayIndexOutOfBoundsException is thrown. offset is a local copy, so incrementing it
         * does not affect the caller.
         */
        public void readFrom(byte[] bytes, int offset) {
            this.value1 = bytes[offset];
            offset++;
            this.value2 = bytes[offset];
            offset++;
            this.value3 = bytes[offset];
            offset++;
            this.value4 = bytes[offset];
            offset++;
        }

        public boolean read(RecordReader reader) {
            boolean has_read;

            byte byteValue1 = ArchiveCodec.readByte(reader);
            this.value1 = byteValue1;
            byte byteValue2 = ArchiveCodec.readByte(reader);
            this.value2 = byteValue2;
            byte byteValue3 = ArchiveCodec.readByte(reader);
            this.value3 = byteValue3;
            byte byteValue4 = ArchiveCodec.readByte(reader);
            this.value4 = byteValue4;

            has_read = true;
            return has_read;
        }

        public int byteSize() {
            return 4;
        }

        @Override
        public void release() {}

        public ByteQuadRecord() {
            this.value1 = 0;
            this.value2 = 0;
            this.value3 = 0;
            this.value4 = 0;
        }
    }

    /**
     * Same four-byte layout as ByteQuadRecord without the array reader; GroupRecord stores its
     * entries as this type.
     */
    public static class ByteQuadRecordB extends BaseValue {
        public byte value1 = 0;
        public byte value2 = 0;
        public byte value3 = 0;
        public byte value4 = 0;

        public boolean read(RecordReader reader) {
            this.value1 = ArchiveCodec.readByte(reader);
            this.value2 = ArchiveCodec.readByte(reader);
            this.value3 = ArchiveCodec.readByte(reader);
            this.value4 = ArchiveCodec.readByte(reader);
            return true;
        }

        public int byteSize() {
            return 4;
        }

        @Override
        public void release() {}

        public ByteQuadRecordB() {
            this.value1 = 0;
            this.value2 = 0;
            this.value3 = 0;
            this.value4 = 0;
        }
    }

    /**
     * Three stored bytes plus a fourth that is consumed but not kept, so byteSize still reports 4
     * and the reader stays aligned.
     */
    public static class ColorRecord extends BaseValue {
        public byte value1 = 0;
        public byte value2 = 0;
        public byte value3 = 0;

        public boolean read(RecordReader reader) {
            this.value1 = ArchiveCodec.readByte(reader);
            this.value2 = ArchiveCodec.readByte(reader);
            this.value3 = ArchiveCodec.readByte(reader);
            // Fourth byte is padding
            ArchiveCodec.readByte(reader);
            return true;
        }

        public int byteSize() {
            return 4;
        }

        @Override
        public void release() {}

        public ColorRecord() {
            this.value1 = 0;
            this.value2 = 0;
            this.value3 = 0;
        }
    }

    /**
     * Splits one byte into its top two bits (high) and its low six bits (low).
     */
    public static class PackedByteRecord extends BaseValue {
        public byte low = 0;
        public byte high = 0;

        public boolean read(RecordReader reader) {
            // The & 0xff in the next step keeps a negative byte from sign-extending, so high is
            // always 0 to 3.
            byte packed = ArchiveCodec.readByte(reader);
            // Top two bits and the remaining six bits
            this.high = (byte)((packed & 0xff) >> 6);
            // Clearing the top two bits leaves the low six: for 0xC5, high is 3, ~(byte)(3 << 6)
            // is 0x3F, and low becomes 0x05.
            this.low = (byte)(packed & ~(byte)(this.high << 6));
            return true;
        }

        public int byteSize() {
            return 1;
        }

        @Override
        public void release() {}

        public PackedByteRecord() {
            this.low = 0;
            this.high = 0;
        }
    }

    /**
     * Four signed shorts, 8 bytes; read never fails.
     */
    public static class ShortQuadRecord extends BaseValue {
        public short value1 = 0;
        public short value2 = 0;
        public short value3 = 0;
        public short value4 = 0;

        public boolean read(RecordReader reader) {
            this.value1 = ArchiveCodec.shortOf(reader);
            this.value2 = ArchiveCodec.shortOf(reader);
            this.value3 = ArchiveCodec.shortOf(reader);
            this.value4 = ArchiveCodec.shortOf(reader);
            return true;
        }

        public int byteSize() {
            return 8;
        }

        @Override
        public void release() {}

        public ShortQuadRecord() {
            this.value1 = 0;
            this.value2 = 0;
            this.value3 = 0;
            this.value4 = 0;
        }
    }

    /**
     * A count, two 16-bit values, count values, and one trailing 16-bit value that is read and
     * discarded. LayerRecord reads these until its total is covered.
     */
    public static class CharArrayRecord extends BaseValue {
        public char count = 0;
        public char value1 = 0;
        public char value2 = 0;
        public char[] chars = null;

        public boolean read(RecordReader reader) {
            boolean has_read;
            char count;
            char value;

            count = ArchiveCodec.charOf(reader);
            this.count = count;
            value = ArchiveCodec.charOf(reader);
            this.value1 = value;
            value = ArchiveCodec.charOf(reader);
            this.value2 = value;

            // count is unsigned, so the array size is never negative and is at most 65535.
            chars = new char[count];
            ArchiveCodec.readChars(reader, chars, count, true);

            // Trailing value is not kept
            value = ArchiveCodec.charOf(reader);
            has_read = true;

            return has_read;
        }

        public int byteSize() {
            // Three leading values, the array and the trailing value: 8 + 2 × count.
            return 2 + 2 + 2 + count * 2 + 2;
        }

        @Override
        public void release() {
            chars = null;
        }

        public CharArrayRecord() {
            this.count = 0;
            this.value1 = 0;
            this.value2 = 0;
            this.chars = null;
        }
    }

    /**
     * Two 32-bit values read by getDepth, 8 bytes; read never fails.
     */
    public static class IntPairRecord extends BaseValue {
        public int value1 = 0;
        public int value2 = 0;

        public boolean read(RecordReader reader) {
            boolean has_read;
            int value;

            value = ArchiveCodec.getDepth(reader);
            this.value1 = value;
            value = ArchiveCodec.getDepth(reader);
            this.value2 = value;

            has_read = true;
            return has_read;
        }

        public int byteSize() {
            return 8;
        }

        @Override
        public void release() {}

        public IntPairRecord() {
            this.value1 = 0;
            this.value2 = 0;
        }
    }

    /**
     * Two 32-bit values read by getHeaderCount, 8 bytes; read never fails.
     */
    public static class IntPairRecordB extends BaseValue {
        public int value1 = 0;
        public int value2 = 0;

        public boolean read(RecordReader reader) {
            this.value1 = ArchiveCodec.getHeaderCount(reader);
            this.value2 = ArchiveCodec.getHeaderCount(reader);
            return true;
        }

        public int byteSize() {
            return 8;
        }

        @Override
        public void release() {}

        public IntPairRecordB() {
            this.value1 = 0;
            this.value2 = 0;
        }
    }

    /**
     * Four 32-bit values read by getDepth, 16 bytes; read never fails.
     */
    public static class IntQuadRecord extends BaseValue {
        public int value1 = 0;
        public int value2 = 0;
        public int value3 = 0;
        public int value4 = 0;

        public boolean read(RecordReader reader) {
            boolean has_read;
            int value;

            has_read = true;
            value = ArchiveCodec.getDepth(reader);
            value1 = value;
            value = ArchiveCodec.getDepth(reader);
            value2 = value;
            value = ArchiveCodec.getDepth(reader);
            value3 = value;
            value = ArchiveCodec.getDepth(reader);
            value4 = value;

            return has_read;
        }

        public int byteSize() {
            return 16;
        }

        @Override
        public void release() {}

        public IntQuadRecord() {
            value1 = 0;
            value2 = 0;
            value3 = 0;
            value4 = 0;
        }
    }
    /** EMF POINTL: two 32-bit coordinates. */
    public static class PointL extends BaseValue {
        /**
         * These holder types have no read or byteSize of their own; their fields are set directly
         * by code that uses them.
         */
        public int x = 0;
        public int y = 0;
    }

    /** EMF POINTS: two 16-bit coordinates. */
    public static class PointS extends BaseValue {
        public short x = 0;
        public short y = 0;
    }

    /** EMF RECTL: inclusive-exclusive box in 32-bit logical units. */
    public static class RectL extends BaseValue {
        public int left = 0;
        public int top = 0;
        public int right = 0;
        public int bottom = 0;
    }

    /** COLORREF: red, green and blue bytes in that order, then a reserved byte. */
    public static class RgbColor extends BaseValue {
        public byte red = 0;
        public byte green = 0;
        public byte blue = 0;
        public byte reserved = 0;
    }

    /** RGBQUAD palette entry: blue, green, red, then a reserved byte. */
    public static class RgbQuad extends BaseValue {
        public byte blue = 0;
        public byte green = 0;
        public byte red = 0;
        public byte reserved = 0;

        /**
         * Copies four bytes in stored order. An offset closer than 4 bytes to the end of the array
         * throws an ArrayIndexOutOfBoundsException.
         */
        public void read(byte[] bytes, int offset) {
            this.blue = bytes[offset];
            this.green = bytes[offset + 1];
            this.red = bytes[offset + 2];
            this.reserved = bytes[offset + 3];
        }

        public int size() {
            return 4;
        }
    }

    /** BITMAPINFOHEADER of a device-independent bitmap; the colour table follows the header. */
    public static class BitmapInfoHeader extends BaseValue {
        public int headerSize = 0;
        public int width = 0;
        public int height = 0;
        public char planes = 0;
        public char bitCount = 0;
        public int compression = 0;
        public int imageSize = 0;
        public int xPelsPerMeter = 0;
        public int yPelsPerMeter = 0;
        public int colorsUsed = 0;
        public int colorsImportant = 0;

        /** Offset of the colour table from the start of the header. */
        public int paletteOffset() {
            return headerSize;
        }
    }

    // -------------------------------------------------------------------------
    // WMF records by name. Each one is read by the generic record of its layout;
    // the parameters of a WMF record are stored in reverse order of the call
    // (MS-WMF), so the named fields are taken from the generic values after reading.
    // -------------------------------------------------------------------------

    public static class SetBkColorRecord extends ColorRecordHolderA {}
    /**
     * These subclasses add nothing: read, byteSize and the field names all come from the generic
     * layout they extend.
     */
    public static class SetTextColorRecord extends ColorRecordHolderB {}
    public static class SetPixelRecord extends ColorRecordHolderC {}
    public static class FloodFillRecord extends ColorRecordHolderD {}

    /**
     * SetBkModeRecord and SetStretchBltModeRecord keep the trailing short only for a 5-unit
     * record, SetRop2Record always reads it, and SetRelAbsRecord reads it only when the length
     * leaves room and then discards it.
     */
    public static class SetBkModeRecord extends CharOptionalShortRecordA {}
    public static class SetRop2Record extends CharShortRecord {}
    public static class SetRelAbsRecord extends CharPaddedRecord {}
    public static class SetStretchBltModeRecord extends CharOptionalShortRecordC {}

    public static class SetPolyFillModeRecord extends CharOptionalShortRecordB {
        /**
         * Copied from value after super.read, which also happens when the read returned false.
         */
        public char mode = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read = super.read(reader);
            mode = value;
            return has_read;
        }
    }

    public static class SetTextAlignRecord extends CharTrailingShortRecord {
        /**
         * Copied from value after super.read; the optional trailing short stays in extra.
         */
        public char align = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read = super.read(reader);
            align = value;
            return has_read;
        }
    }

    /**
     * Single-value records: the value stays in the inherited value field, unsigned for the char
     * layouts and signed for InvertRegionRecord.
     */
    public static class SetMapModeRecord extends CharRecordA {}
    public static class SetTextCharExtraRecord extends CharRecordB {}
    public static class ResizePaletteRecord extends CharRecordC {}
    public static class InvertRegionRecord extends ShortValueRecordB {}
    public static class PaintRegionRecord extends CharExtendedRecordE {}
    public static class SetMapperFlagsRecord extends IntRecord {}

    public static class RestoreDcRecord extends ShortValueRecordA {
        /**
         * Copied from the inherited signed short, so negative values are kept.
         */
        public short dcIndex = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read = super.read(reader);
            dcIndex = value;
            return has_read;
        }
    }

    public static class SetLayoutRecord extends CharExtendedRecordD {
        /**
         * Copied from the inherited value after super.read.
         */
        public char mode = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read = super.read(reader);
            mode = value;
            return has_read;
        }
    }

    /** META_SELECTOBJECT: the index of the object in the object table. */
    public static class SelectObjectRecord extends CharExtendedRecordA {
        /**
         * Copied from the inherited value after super.read; as a char it is unsigned, 0 to 65535.
         */
        public char index = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read = super.read(reader);
            index = value;
            return has_read;
        }
    }

    public static class DeleteObjectRecord extends CharExtendedRecordB {
        /**
         * Copied from the inherited value after super.read; unsigned 16-bit.
         */
        public char index = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read = super.read(reader);
            index = value;
            return has_read;
        }
    }

    public static class SelectPaletteRecord extends CharExtendedRecordC {
        /**
         * Copied from the inherited value after super.read; unsigned 16-bit.
         */
        public char index = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read = super.read(reader);
            index = value;
            return has_read;
        }
    }

    public static class SelectClipRegionRecord extends CharPaddedRecord {
        /**
         * Copied from the value read by CharPaddedRecord; the optional trailing short, if present,
         * is discarded there.
         */
        public char index = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read = super.read(reader);
            index = value;
            return has_read;
        }
    }

    /**
     * FillRegionRecord keeps two unsigned values; FrameRegionRecord adds two signed shorts after
     * them.
     */
    public static class FillRegionRecord extends TwoCharRecordA {}
    public static class FrameRegionRecord extends TwoCharTwoShortRecord {}

    /**
     * Header-only records: RealizePaletteRecord and SaveDcRecord read 6 bytes, and EofRecord jumps
     * to the end given by length.
     */
    public static class RealizePaletteRecord extends FixedRecordA {}
    public static class SaveDcRecord extends FixedRecordB {}
    public static class EofRecord extends SkipRecord {}

    /**
     * Both palette records read a GroupRecord of 4-byte entries after the header.
     */
    public static class SetPalEntriesRecord extends GroupRecordHolderA {}
    public static class AnimatePaletteRecord extends GroupRecordHolderB {}

    /** META_SETWINDOWORG: y, x. */
    public static class SetWindowOrgRecord extends TwoShortRecordA {
        public short x = 0;
        public short y = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read = super.read(reader);
            // value1 is the first value in the stream, so it goes to y and value2 to x.
            y = value1;
            x = value2;
            return has_read;
        }
    }

    /** META_SETWINDOWEXT: height, width. */
    public static class SetWindowExtRecord extends TwoShortRecordB {
        public short width = 0;
        public short height = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read = super.read(reader);
            // The first value in the stream goes to height and the second to width.
            height = value1;
            width = value2;
            return has_read;
        }
    }

    /**
     * Two-short records kept under their generic names value1 and value2, in stream order.
     */
    public static class SetViewportOrgRecord extends TwoShortRecordC {}
    public static class SetViewportExtRecord extends TwoShortRecordD {}
    public static class OffsetWindowOrgRecord extends TwoShortRecordE {}
    public static class OffsetViewportOrgRecord extends TwoShortRecordF {}
    public static class OffsetClipRgnRecord extends TwoShortRecordG {}
    public static class SetTextJustificationRecord extends TwoCharRecordB {}

    /** META_MOVETO: y, x. */
    public static class MoveToRecord extends TwoShortRecordH {
        public short x = 0;
        public short y = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read = super.read(reader);
            // The first value read goes to y and the second to x, the same order as
            // SetWindowOrgRecord.
            y = value1;
            x = value2;
            return has_read;
        }
    }

    /** META_LINETO: y, x. */
    public static class LineToRecord extends TwoShortRecordI {
        public short x = 0;
        public short y = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read = super.read(reader);
            // LineToRecord uses the TwoShortRecordI layout but the same y-then-x mapping as
            // MoveToRecord.
            y = value1;
            x = value2;
            return has_read;
        }
    }

    /**
     * Four shorts left under their generic names, in stream order.
     */
    public static class ScaleWindowExtRecord extends FourShortRecordA {}

    /** META_SCALEVIEWPORTEXT: yDenom, yNum, xDenom, xNum. */
    public static class ScaleViewportExtRecord extends FourShortRecordB {
        public short xNum = 0;
        public short xDen = 0;
        public short yNum = 0;
        public short yDen = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read = super.read(reader);
            // value1 to value4 are mapped in reverse, so the last value read becomes xNum.
            yDen = value1;
            yNum = value2;
            xDen = value3;
            xNum = value4;
            return has_read;
        }
    }

    /**
     * Both clip records keep their four shorts under the generic names.
     */
    public static class ExcludeClipRectRecord extends FourShortRecordC {}
    public static class IntersectClipRectRecord extends FourShortRecordD {}

    /** META_ELLIPSE: bottom, right, top, left. */
    public static class EllipseRecord extends FourShortRecordE {
        public short left = 0;
        public short top = 0;
        public short right = 0;
        public short bottom = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read = super.read(reader);
            // The four values are mapped in reverse of their field order: the first read becomes
            // bottom and the last becomes left.
            bottom = value1;
            right = value2;
            top = value3;
            left = value4;
            return has_read;
        }
    }

    /** META_RECTANGLE: bottom, right, top, left. */
    public static class RectangleRecord extends FourShortRecordF {
        public short left = 0;
        public short top = 0;
        public short right = 0;
        public short bottom = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read = super.read(reader);
            // Same reverse mapping as EllipseRecord, on the FourShortRecordF layout.
            bottom = value1;
            right = value2;
            top = value3;
            left = value4;
            return has_read;
        }
    }

    /** META_ROUNDRECT: height and width of the corner ellipse, bottom, right, top, left. */
    public static class RoundRectRecord extends SixShortRecord {
        public short ellipseHeight = 0;
        public short ellipseWidth = 0;
        public short left = 0;
        public short top = 0;
        public short right = 0;
        public short bottom = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read = super.read(reader);
            // The two corner-ellipse values come first; the rectangle follows in the same reverse
            // order as RectangleRecord.
            ellipseHeight = value1;
            ellipseWidth = value2;
            bottom = value3;
            right = value4;
            top = value5;
            left = value6;
            return has_read;
        }
    }

    /** META_PIE: end point, start point, bottom, right, top, left. */
    public static class PieRecord extends EightShortRecord {
        public short endY = 0;
        public short endX = 0;
        public short startY = 0;
        public short startX = 0;
        public short left = 0;
        public short top = 0;
        public short right = 0;
        public short bottom = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read = super.read(reader);
            // The end and start points come first, each as y then x; the rectangle follows in
            // reverse order, ending with left.
            endY = value1;
            endX = value2;
            startY = value3;
            startX = value4;
            bottom = value5;
            right = value6;
            top = value7;
            left = value8;
            return has_read;
        }
    }

    /** META_PATBLT: raster operation, height, width, top, left. */
    public static class PatBltRecord extends IntFourShortRecord {
        public int rop = 0;
        public short left = 0;
        public short top = 0;
        public short right = 0;
        public short bottom = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read = super.read(reader);
            // rop takes the 32-bit value read by getHeaderCount; the four shorts follow in reverse
            // order.
            rop = value1;
            // The renderer takes right and bottom as the width and height of the rectangle
            bottom = value2;
            right = value3;
            top = value4;
            left = value5;
            return has_read;
        }
    }

    /**
     * Reads a header and a PointGroupRecord with its group sizes and point values.
     */
    public static class PolyPolygonRecord extends PointGroupHolder {}

    /** META_CREATEPENINDIRECT: the pen object (style, width, color). */
    public static class PenRecord extends NameRecordHolder {
        public NameRecord penStyle = null;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read = super.read(reader);
            // penStyle refers to the same NameRecord object as name. release disposes that object
            // and nulls name, but penStyle still points to it afterwards.
            penStyle = name;
            return has_read;
        }
    }

    /**
     * These reuse their layouts as they are: ComponentRecord reads a tile and a pixel block,
     * CwRecordHolder a LayerRecord, ByteDataRecord a sized byte block, and MetaRecord nine values
     * and a bitmap.
     */
    public static class ComponentRecord extends TileRecordHolder {}
    public static class CwRecordHolder extends LayerRecordHolder {}
    public static class ByteDataRecord extends DataRecord {}
    public static class MetaRecord extends CharBitmapRecord {}

    /** META_EXTTEXTOUT: y, x, string length, options, optional rectangle, string, optional dx. */
    public static class ExtTextOutRecord extends VariableRecord {
        public short x = 0;
        public short y = 0;
        public char options = 0;
        public byte[] text = null;
        public char[] dx = null;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read = super.read(reader);
            y = value1;
            x = value2;
            options = flag;
            // text and dx share the inherited bytes and chars arrays rather than copying them. dx
            // is null when the record had no room for the trailing array.
            text = bytes;
            dx = chars;
            return has_read;
        }
    }

    /** META_DIBBITBLT: raster operation, source y, x, height, width, destination y, x, bitmap. */
    public static class DibBitBltRecord extends OptionalInfoC {
        public int rop = 0;
        public short height = 0;
        public short width = 0;
        public short top = 0;
        public short left = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read = super.read(reader);
            // value2 and value3, the source position in the order above, stay only in the
            // inherited fields. The compact gap value was already discarded by OptionalInfoC.
            rop = value1;
            height = value4;
            width = value5;
            top = value6;
            left = value7;
            return has_read;
        }
    }

    /**
     * META_DIBSTRETCHBLT: raster operation, source height, width, y, x, destination height,
     * width, y, x, bitmap.
     */
    public static class DibStretchBltRecord extends OptionalInfoB {
        public int rop = 0;
        public short height = 0;
        public short width = 0;
        public short bottom = 0;
        public short right = 0;
        public short top = 0;
        public short left = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read = super.read(reader);
            // The source position, value4 and value5, stays only in the inherited fields.
            // Following the order above, bottom and right receive the destination height and width
            // values.
            rop = value1;
            height = value2;
            width = value3;
            bottom = value6;
            right = value7;
            top = value8;
            left = value9;
            return has_read;
        }
    }

    /**
     * META_STRETCHDIB: raster operation, color usage, source height, width, y, x, destination
     * height, width, y, x, bitmap.
     */
    public static class StretchDibRecord extends OptionalInfo {
        public int rop = 0;
        public short height = 0;
        public short width = 0;
        public short bottom = 0;
        public short right = 0;
        public short top = 0;
        public short left = 0;

        @Override
        public boolean read(RecordReader reader) {
            boolean has_read = super.read(reader);
            // value2, the colour usage, and value5 and value6, the source position, stay only in
            // the inherited fields. As in DibStretchBltRecord, bottom and right receive the
            // destination height and width.
            rop = value1;
            height = value3;
            width = value4;
            bottom = value7;
            right = value8;
            top = value9;
            left = value10;
            return has_read;
        }
    }
}
