/*
 * Parses a metafile stream into a MetafileContainer. The factory reads a leading record, and a
 * FixedRecord follows it when that record is a TypedRecord. After that comes a run of records,
 * each built from its function code and appended to the container's buffer in stream order. For
 * each record, parse peeks at the size and function fields, picks a record class, rewinds to the
 * record's first byte and lets the record read itself. A failed record read disposes the container
 * and returns null, while an exception keeps what was parsed so far. parseBytes wraps a byte array
 * in a reader, parses, and disposes the reader.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.MetafileRecords.MetaRecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.CellValue;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;

/**
 * Holds no state of its own; both entry points are static and each call builds and returns its own
 * container.
 */
public class MetafileParser extends BaseValue {
    /**
     * Attempts to extract and parse Windows Metafile records from a binary stream.
     * @param reader The input stream positioned at the start of the metafile data.
     * @param cellValue Parsing context.
     * @return The parsed container, or null when a record fails to read.
     */
    public static MetafileContainer parse(RecordReader reader, CellValue cellValue) {
        // Owned by this call until it is returned; both failure paths that return null dispose it
        // first.
        MetafileContainer metafile = new MetafileContainer();
        // Stays null until the end, so each early return reports failure to the caller as null.
        MetafileContainer result = null;

        // Any exception thrown while reading or building records is caught below and becomes a
        // partial result instead of propagating.
        try {
            // Read the leading record of the metafile
            metafile.metafile = RecordTypes2.RecordFactory.readRecord(reader);
            // A null leading record skips the record loop entirely, and the container is returned
            // with no metafile record and nothing appended.
            if (metafile.metafile != null) {
                // Only a TypedRecord leading record is followed by a FixedRecord in the stream; it
                // is read before the loop, so it becomes the first buffered item.
                if (metafile.metafile instanceof RecordTypes2.TypedRecord) {
                    RecordTypes2.BaseRecord eofData = new RecordTypes2.FixedRecord();

                    // If this record fails to read, the whole parse is abandoned: the container is
                    // disposed and null is returned, with no partial result.
                    if (!eofData.read(reader)) {
                        if (metafile != null) {
                            metafile.dispose();
                            metafile = null;
                        }
                        return result;
                    }
                    ArchiveCodec.appendItem(metafile.buffer, eofData, false);
                }

                // Only the end-of-file case reassigns this. Records keep being read until an
                // end-of-file record is met and hasMore reports false, a record read fails, or an
                // exception leaves the loop.
                boolean success = true; 
                // Handed to hasMore when an end-of-file record is met; this method does not read
                // it afterwards.
                BoolHolder eof = new BoolHolder(false);

                // Each pass handles one record: peek at its header, choose a class, rewind, read
                // it fully and append it.
                do {
                    // Saved so the chosen record can read from its own first byte. For example, a
                    // record starting at offset 18 has its size and function fields consumed by
                    // the peek below, and is then rewound to 18.
                    int recordStart = reader.position();
                    // The record size field is read and not used
                    ArchiveCodec.getHeaderCount(reader);
                    // The function code is read as a char and mapped to a MetaRecordType; the
                    // switch below keys on that value alone.
                    MetaRecordType type = MetaRecordType.fromValue(ArchiveCodec.charOf(reader));

                    RecordTypes2.BaseRecord record = null;
                    // Each case creates an empty record of the class matching the function. After
                    // the rewind below, that record's own read consumes both the header and the
                    // body.
                    switch (type) {
                        case _meta_setbkcolor:
                            record = new RecordTypes2.SetBkColorRecord();
                            break;
                        case _meta_settextcolor:
                            record = new RecordTypes2.SetTextColorRecord();
                            break;
                        case _meta_setbkmode:
                            record = new RecordTypes2.SetBkModeRecord();
                            break;
                        case _meta_setrop2:
                            record = new RecordTypes2.SetRop2Record();
                            break;
                        case _meta_setrelabs:
                            record = new RecordTypes2.SetRelAbsRecord();
                            break;
                        case _meta_setpolyfillmode:
                            record = new RecordTypes2.SetPolyFillModeRecord();
                            break;
                        case _meta_setstretchbltmode:
                            record = new RecordTypes2.SetStretchBltModeRecord();
                            break;
                        case _meta_settextcharextra:
                            record = new RecordTypes2.SetTextCharExtraRecord();
                            break;
                        case _meta_setmapmode:
                            record = new RecordTypes2.SetMapModeRecord();
                            break;
                        case _meta_setwindoworg:
                            record = new RecordTypes2.SetWindowOrgRecord();
                            break;
                        case _meta_setwindowext:
                            record = new RecordTypes2.SetWindowExtRecord();
                            break;
                        case _meta_setviewportorg:
                            record = new RecordTypes2.SetViewportOrgRecord();
                            break;
                        case _meta_setviewportext:
                            record = new RecordTypes2.SetViewportExtRecord();
                            break;
                        case _meta_offsetwindoworg:
                            record = new RecordTypes2.OffsetWindowOrgRecord();
                            break;
                        case _meta_scalewindowext:
                            record = new RecordTypes2.ScaleWindowExtRecord();
                            break;
                        case _meta_offsetviewportorg:
                            record = new RecordTypes2.OffsetViewportOrgRecord();
                            break;
                        case _meta_scaleviewportext:
                            record = new RecordTypes2.ScaleViewportExtRecord();
                            break;
                        case _meta_restoredc:
                            record = new RecordTypes2.RestoreDcRecord();
                            break;
                        case _meta_selectobject:
                            record = new RecordTypes2.SelectObjectRecord();
                            break;
                        case _meta_deleteobject:
                            record = new RecordTypes2.DeleteObjectRecord();
                            break;
                        case _meta_selectpalette:
                            record = new RecordTypes2.SelectPaletteRecord();
                            break;
                        case _meta_realizepalette:
                            record = new RecordTypes2.RealizePaletteRecord();
                            break;
                        case _meta_createpalette:
                            record = new RecordTypes2.ChannelRecord();
                            break;
                        case _meta_createbrushindirect:
                            record = new RecordTypes2.HeaderRecord();
                            break;
                        case _meta_createpatternbrush:
                            record = new RecordTypes2.ComponentRecord();
                            break;
                        case _meta_createpenindirect:
                            record = new RecordTypes2.PenRecord();
                            break;
                        case _meta_createfontindirect:
                            record = new RecordTypes2.ExtentRecord();
                            break;
                        case _meta_createregion:
                            record = new RecordTypes2.CwRecordHolder();
                            break;
                        case _meta_eof:
                            record = new RecordTypes2.EofRecord();
                            // The end-of-file record is still read and appended below. Only this
                            // call's result decides whether another pass follows, so bytes after
                            // it are parsed only while hasMore returns true.
                            success = reader.hasMore(eof);
                            break;
                        case _meta_settextalign:
                            record = new RecordTypes2.SetTextAlignRecord();
                            break;
                        case _meta_resizepalette:
                            record = new RecordTypes2.ResizePaletteRecord();
                            break;
                        case _meta_settextjustification:
                            record = new RecordTypes2.SetTextJustificationRecord();
                            break;
                        case _meta_dibbitblt:
                            record = new RecordTypes2.DibBitBltRecord();
                            break;
                        case _meta_dibstretchblt:
                            record = new RecordTypes2.DibStretchBltRecord();
                            break;
                        case _meta_exttextout:
                            record = new RecordTypes2.ExtTextOutRecord();
                            break;
                        case _meta_escape:
                            record = new RecordTypes2.ByteDataRecord();
                            break;
                        case _meta_dibcreatepatternbrush:
                            record = new RecordTypes2.TextualRecord();
                            break;
                        case _meta_setlayout:
                            record = new RecordTypes2.SetLayoutRecord();
                            break;
                        case _meta_excludecliprect:
                            record = new RecordTypes2.ExcludeClipRectRecord();
                            break;
                        case _meta_intersectcliprect:
                            record = new RecordTypes2.IntersectClipRectRecord();
                            break;
                        case _meta_setdibtodev:
                            record = new RecordTypes2.MetaRecord();
                            break;
                        case _meta_bitblt:
                            record = new RecordTypes2.OptionalInfoD();
                            break;
                        case _meta_stretchblt:
                            record = new RecordTypes2.ExtendedRecordBase();
                            break;
                        case _meta_setpixel:
                            record = new RecordTypes2.SetPixelRecord();
                            break;
                        case _meta_polypolygon:
                            record = new RecordTypes2.PolyPolygonRecord();
                            break;
                        case _meta_roundrect:
                            record = new RecordTypes2.RoundRectRecord();
                            break;
                        case _meta_patblt:
                            record = new RecordTypes2.PatBltRecord();
                            break;
                        case _meta_frameregion:
                            record = new RecordTypes2.FrameRegionRecord();
                            break;
                        case _meta_invertregion:
                            record = new RecordTypes2.InvertRegionRecord();
                            break;
                        case _meta_paintregion:
                            record = new RecordTypes2.PaintRegionRecord();
                            break;
                        case _meta_selectclipregion:
                            record = new RecordTypes2.SelectClipRegionRecord();
                            break;
                        case _meta_stretchdib:
                            record = new RecordTypes2.StretchDibRecord();
                            break;
                        case _meta_setmapperflags:
                            record = new RecordTypes2.SetMapperFlagsRecord();
                            break;
                        case _meta_extfloodfill:
                            record = new RecordTypes2.ReferenceRecord();
                            break;
                        case _meta_ellipse:
                            record = new RecordTypes2.EllipseRecord();
                            break;
                        case _meta_floodfill:
                            record = new RecordTypes2.FloodFillRecord();
                            break;
                        case _meta_polyline:
                            record = new RecordTypes2.ListRecord();
                            break;
                        case _meta_polygon:
                            record = new RecordTypes2.ListRecordB();
                            break;
                        case _meta_rectangle:
                            record = new RecordTypes2.RectangleRecord();
                            break;
                        case _meta_animatepalette:
                            record = new RecordTypes2.AnimatePaletteRecord();
                            break;
                        case _meta_arc:
                            record = new RecordTypes2.ShortHeader();
                            break;
                        case _meta_chord:
                            record = new RecordTypes2.LongHeader();
                            break;
                        case _meta_setpalentries:
                            record = new RecordTypes2.SetPalEntriesRecord();
                            break;
                        case _meta_pie:
                            record = new RecordTypes2.PieRecord();
                            break;
                        case _meta_offsetcliprgn:
                            record = new RecordTypes2.OffsetClipRgnRecord();
                            break;
                        case _meta_textout:
                            record = new RecordTypes2.SizedByteRecord();
                            break;
                        case _meta_moveto:
                            record = new RecordTypes2.MoveToRecord();
                            break;
                        case _meta_fillregion:
                            record = new RecordTypes2.FillRegionRecord();
                            break;
                        case _meta_lineto:
                            record = new RecordTypes2.LineToRecord();
                            break;
                        case _meta_savedc:
                            record = new RecordTypes2.SaveDcRecord();
                            break;
                        // For a type with no case here, nothing is appended and no seek happens,
                        // so the next pass begins right after the size and function fields just
                        // peeked.
                        default:
                            record = null;
                    }

                    // Unknown record types are skipped
                    if (record != null) {
                        // Rewind reader to the start of the current record being processed 
                        reader.seek(recordStart);
                        // Attempt to read the full record
                        if (!record.read(reader)) {
                            // A record that fails to read throws away every record parsed so far:
                            // the container is disposed and null is returned rather than a partial
                            // result.
                            if (metafile != null) {
                                metafile.dispose();
                                return result;
                            }
                            break;
                        }
                        // Add the successfully parsed record to the buffer
                        ArchiveCodec.appendItem(metafile.buffer, record, false);
                    }
                    // The end-of-file record decides whether the loop continues
                } while (success);
            }
            // Reached when the loop ends normally, or straight away when the leading record was
            // null; the container holds every record read.
            result = metafile;
        } catch (Exception e) {
            // Records parsed so far are kept
            result = metafile;
        }
        // Null only after a failed record read; otherwise the container, which is partial if an
        // exception cut the loop short.
        return result;
    }
    /**
     * Converts the raw byte data into a ByteArrayReader and calls parse().
     */
    public static MetafileContainer parseBytes(byte[] data, int length, CellValue cellValue) {
        // Wraps the caller's bytes with the given length; cellValue is passed on to parse
        // unchanged.
        ByteArrayReader reader = new ByteArrayReader(data, length);
        MetafileContainer result = parse(reader, cellValue);
        // The reader is disposed whether parse returned a container or null.
        if (reader != null) {
            reader.dispose();
            reader = null;
        }
        return result;
    }
}
