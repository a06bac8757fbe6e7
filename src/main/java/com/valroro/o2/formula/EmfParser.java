package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.CellValue;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;

// -----------------------------------------------------------------------------
//
// Emf Parser
//
// -----------------------------------------------------------------------------

public class EmfParser extends BaseValue
{
    // -------------------------------------------------------------------------
    // static public methods
    // -------------------------------------------------------------------------

    public static Metafile parse(RecordReader reader, CellValue advance)
    {
        // Parses records one by one until the end-of-file record, a record whose size cannot
        // advance, or a record whose own read fails. A failed read releases the metafile and
        // returns null. An exception returns whatever was parsed so far.
        Metafile result = null;
        int rec = 1;
        Metafile metafile = new Metafile();
        boolean cont_parse = true;

        try
        {
            // The file header is read before the loop. If it comes back null, no records are read
            // and an empty metafile with no header is still returned.
            metafile.header = EmfRecords.FileHeaderRecord.read(reader);
            if (metafile.header != null )
            {
                // cont_parse is tested only at the bottom, so the record that clears it is still
                // read and appended before the loop ends.
                do
                {
                    rec += 1;
                    int rec_size = 0;
                    int rec_type = 0;
                    EmfRecords.Record rec_item = null;
                    RecordTypes.RecordType rec_enum = null;

                    // This is never set to true, so appendItem always receives false.
                    boolean free_item = false;

                    // Save position of the record start
                    int record_start = reader.getPosition();

                    // Read record type
                    rec_type = ArchiveCodec.getRowCount(reader);

                    // Map record type
                    rec_enum = RecordTypes.RecordType.fromValue(rec_type);

                    // Mark item as null
                    rec_item = null;

                    // Instantiate correct record type object
                    switch (rec_enum)
                    {
                        // A header record inside the stream gets no item. It goes to the
                        // size-based skip below.
                        case _emr_header:
                        {
                            break;
                        }
                        // Several record types share one record class here. The type read from the
                        // record is what tells them apart.
                        case _emr_abortpath:
                        case _emr_beginpath:
                        case _emr_endpath:
                        case _emr_closefigure:
                        case _emr_flattenpath:
                        case _emr_widenpath:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_fillpath:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_strokeandfillpath:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_strokepath:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_selectclippath:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        // The end-of-file record is still read and appended. Clearing cont_parse
                        // only stops the loop after this pass.
                        case _emr_eof:
                        {
                            free_item = false;
                            rec_item = new EmfRecords.Record();
                            cont_parse = false;
                            break;
                        }
                        case _emr_setpixelv:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_setpolyfillmode:
                        {
                            rec_item = new EmfRecords.SetPolyFillModeRecord();
                            break;
                        }
                        case _emr_setbkmode:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_setmapmode:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }

                        case _emr_setbkcolor:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_settextcolor:
                        {
                            rec_item = new EmfRecords.SetTextColorRecord();
                            break;
                        }
                        case _emr_offsetcliprgn:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_movetoex:
                        {
                            rec_item = new EmfRecords.MoveToRecord();
                            break;
                        }
                        case _emr_setmetargn:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_excludecliprect:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }

                        case _emr_intersectcliprect:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_scaleviewportextex:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_scalewindowextex:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_savedc:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_restoredc:
                        {
                            rec_item = new EmfRecords.RestoreDcRecord();
                            break;
                        }
                        case _emr_setworldtransform:
                        {
                            rec_item = new EmfRecords.SetWorldTransformRecord();
                            break;
                        }
                        case _emr_modifyworldtransform:
                        {
                            rec_item = new EmfRecords.ModifyWorldTransformRecord();
                            break;
                        }
                        case _emr_selectobject:
                        {
                            rec_item = new EmfRecords.SelectObjectRecord();
                            break;
                        }
                        case _emr_createpen:
                        {
                            rec_item = new EmfRecords.CreatePenRecord();
                            break;
                        }
                        case _emr_createbrushindirect:
                        {
                            rec_item = new EmfRecords.CreateBrushRecord();
                            break;
                        }
                        case _emr_deleteobject:
                        {
                            rec_item = new EmfRecords.DeleteObjectRecord();
                            break;
                        }
                        case _emr_anglearc:
                        {
                            rec_item = new EmfRecords.AngleArcRecord();
                            break;
                        }
                        case _emr_ellipse:
                        {
                            rec_item = new EmfRecords.EllipseRecord();
                            break;
                        }
                        case _emr_rectangle:
                        {
                            rec_item = new EmfRecords.RectangleRecord();
                            break;
                        }
                        case _emr_roundrect:
                        {
                            rec_item = new EmfRecords.RoundRectRecord();
                            break;
                        }
                        case _emr_arc:
                        {
                            rec_item = new EmfRecords.ArcRecord();
                            break;
                        }
                        case _emr_chord:
                        {
                            rec_item = new EmfRecords.ArcRecord();
                            break;
                        }
                        case _emr_pie:
                        {
                            rec_item = new EmfRecords.PieRecord();
                            break;
                        }
                        case _emr_selectpalette:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_createpalette:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_setpaletteentries:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_resizepalette:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_setarcdirection:
                        {
                            rec_item = new EmfRecords.SetArcDirectionRecord();
                            break;
                        }
                        case _emr_setmiterlimit:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_setstretchbltmode:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_settextalign:
                        {
                            rec_item = new EmfRecords.SetTextAlignRecord();
                            break;
                        }
                        case _emr_setviewportextex:
                        {
                            rec_item = new EmfRecords.SetViewportExtRecord();
                            break;
                        }
                        case _emr_setviewportorgex:
                        {
                            rec_item = new EmfRecords.SetViewportOrgRecord();
                            break;
                        }
                        case _emr_setbrushorgex:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_setrop2:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_setcoloradjustment:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_setwindowextex:
                        {
                            rec_item = new EmfRecords.SetWindowExtRecord();
                            break;
                        }
                        case _emr_setwindoworgex:
                        {
                            rec_item = new EmfRecords.SetWindowOrgRecord();
                            break;
                        }
                        case _emr_setmapperflags:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_polybezier:
                        {
                            rec_item = new EmfRecords.PolyRecord();
                            break;
                        }
                        case _emr_polygon:
                        {
                            rec_item = new EmfRecords.PolyRecord();
                            break;
                        }
                        case _emr_polyline:
                        {
                            rec_item = new EmfRecords.PolyRecord();
                            break;
                        }
                        case _emr_polybezierto:
                        {
                            rec_item = new EmfRecords.PolyRecord();
                            break;
                        }
                        case _emr_polylineto:
                        {
                            rec_item = new EmfRecords.PolylineToRecord();
                            break;
                        }
                        case _emr_polypolyline:
                        {
                            rec_item = new EmfRecords.PolyPolyRecord();
                            break;
                        }

                        case _emr_polypolygon:
                        {
                            rec_item = new EmfRecords.PolyPolyRecord();
                            break;
                        }
                        case _emr_extselectcliprgn:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_bitblt:
                        {
                            rec_item = new EmfRecords.BitBltRecord();
                            break;
                        }
                        case _emr_stretchblt:
                        {
                            rec_item = new EmfRecords.StretchBltRecord();
                            break;
                        }
                        case _emr_maskblt:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_plgblt:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_setdibitstodevice:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_stretchdibits:
                        {
                            rec_item = new EmfRecords.StretchDiBitsRecord();
                            break;
                        }

                        case _emr_extcreatefontindirectw:
                        {
                            rec_item = new EmfRecords.ExtCreateFontRecord();
                            break;
                        }
                        case _emr_exttextouta:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_exttextoutw:
                        {
                            rec_item = new EmfRecords.ExtTextOutRecord();
                            break;
                        }

                        case _emr_polybezierto16:
                        {
                            rec_item = new EmfRecords.PolyRecord();
                            break;
                        }
                        case _emr_polylineto16:
                        {
                            rec_item = new EmfRecords.PolylineTo16Record();
                            break;
                        }
                        case _emr_polygon16:
                        {
                            rec_item = new EmfRecords.PolyRecord();
                            break;
                        }
                        case _emr_polyline16:
                        {
                            rec_item = new EmfRecords.PolyRecord();
                            break;
                        }
                        case _emr_polybezier16:
                        {
                            rec_item = new EmfRecords.PolyRecord();
                            break;
                        }
                        case _emr_polydraw16:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_polypolyline16:
                        {
                            rec_item = new EmfRecords.PolyPolyRecord();
                            break;
                        }
                        case _emr_polypolygon16:
                        {
                            rec_item = new EmfRecords.PolyPolyRecord();
                            break;
                        }

                        case _emr_createmonobrush:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_createdibpatternbrushpt:
                        {
                            rec_item = new EmfRecords.CreateDibPatternBrushRecord();
                            break;
                        }
                        case _emr_extcreatepen:
                        {
                            rec_item = new EmfRecords.ExtCreatePenRecord();
                            break;
                        }

                        case _emr_polytextouta:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_polytextoutw:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_seticmmode:
                        {
                            rec_item = new EmfRecords.SetIcmModeRecord();
                            break;
                        }

                        case _emr_setlayout:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }

                        case _emr_smalltextout:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_forceufimapping:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_namedescape:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_colorcorrectpalette:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_seticmprofilea:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_seticmprofilew:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_alphablend:
                        {
                            rec_item = new EmfRecords.AlphaBlendRecord();
                            break;
                        }
                        case _emr_transparentblt:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_gradientfill:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }

                        case _emr_createcolorspace:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_setcolorspace:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_deletecolorspace:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_pixelformat:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_drawescape:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_extescape:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_setlinkedufis:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_settextjustification:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_colormatchtotargetw:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_createcolorspacew:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }

                        case _emr_comment:
                        {
                            // A comment record must declare at least 16 bytes (type, size, data
                            // size, comment type) before its comment type is read. Otherwise it
                            // falls back to PrintHeaderRecord. Example: a record starting at
                            // offset 200 has its comment type read from offset 212.
                            rec_item = null;

                            // Check for EMF+ stuff
                            if (ArchiveCodec.getHeaderCount(reader) >= 4 * 4)
                            {
                                // Skip record type, size and data size
                                reader.seek(record_start + 3 * 4);

                                // Read comment record type
                                int comment_type = ArchiveCodec.getHeaderCount(reader);

                                // Special comments
                                if (comment_type == 0)
                                {
                                    rec_item = new EmfRecords.Record();
                                }
                                else if (comment_type == 726027589)
                                {
                                    rec_item = new EmfRecords.Record();
                                }
                                else if (comment_type == 1128875079)
                                {
                                    // This word follows the comment type. Only the four values
                                    // listed get a class.
                                    int pic_type = ArchiveCodec.getHeaderCount(reader);
                                    switch (pic_type)
                                    {
                                        case -2147483647:
                                        {
                                            rec_item = new EmfRecords.Record();
                                            break;
                                        }
                                        case 2:
                                        {
                                            rec_item = new EmfRecords.Record();
                                            break;
                                        }
                                        case 3:
                                        {
                                            rec_item = new EmfRecords.Record();
                                            break;
                                        }
                                        case 1073741828:
                                        {
                                            rec_item = new EmfRecords.Record();
                                            break;
                                        }
                                        // Any other value leaves rec_item null, so no item is
                                        // created for this comment.
                                        default:
                                        {
                                            break;
                                        }
                                    }
                                }
                                else
                                {
                                    // Every comment type not tested above gets the generic comment
                                    // class.
                                    rec_item = new EmfRecords.Record();
                                }
                            }
                            else
                            {
                                // The record is too short to hold a comment type. The item read
                                // below restarts from record_start anyway, so it does not matter
                                // where the reader is left.
                                rec_item = new EmfRecords.Record();
                            }

                            break;
                        }

                        case _emr_fillrgn:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_framergn:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_invertrgn:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_paintrgn:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_arcto:
                        {
                            rec_item = new EmfRecords.ArcToRecord();
                            break;
                        }
                        case _emr_polydraw:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_glsrecord:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_glsboundedrecord:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_realizepalette:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_extfloodfill:
                        {
                            rec_item = new EmfRecords.Record();
                            break;
                        }
                        case _emr_lineto:
                        {
                            rec_item = new EmfRecords.LineToRecord();
                            break;
                        }

                        // Unmapped record types produce no item and are skipped by their declared
                        // size.
                        default:
                        {
                            break;
                        }
                    }

                    // The type, and for comments more fields, were already consumed to choose the
                    // class. Each item's read expects the reader at the start of the whole record,
                    // so it seeks back first.
                    if (rec_item != null)
                    {
                        // Move back to start of record
                        reader.seek(record_start);

                        // Read the record item
                        if (rec_item.read(reader) ==false)
                        {
                            // Release the partial metafile and quit
                            if (metafile != null)
                            {
                                // A record that fails to read discards everything parsed so far.
                                // result is still null here, so the caller gets null.
                                metafile.release();
                                return result;
                            }
                            break;
                        }

                        // Append record
                        ArchiveCodec.appendItem(metafile.records, rec_item, free_item);
                    }
                    else
                    {
                        // Get record size
                        rec_size = ArchiveCodec.getHeaderCount(reader);

                        // Stop if the size does not advance to a following record
                        if (rec_size <= 0 || rec_size > Integer.MAX_VALUE - record_start)
                        {
                            // A size of zero or less would never move past this record. A size
                            // above Integer.MAX_VALUE - record_start would wrap the seek target
                            // negative. Example: at record_start 100, sizes 1 to Integer.MAX_VALUE
                            // - 100 are accepted. Stopping here keeps the records read so far.
                            break;
                        }

                        // Seek to the next record
                        reader.seek(record_start + rec_size);
                    }
                } while (cont_parse);
            }
            // This is reached on a normal end, on a size stop, and when the header was null.
            result = metafile;
        }

        catch(Exception e)
        {
            // An exception while parsing is not propagated. The partly filled metafile is
            // returned, unreleased.
            result = metafile;
        }

        return result;
    }

    /**
     * Wraps data starting at data_start and releases the reader after parsing. The other overload
     * catches exceptions, so the release is always reached on a normal return.
     */
    public static Metafile parse(byte[] data, int data_start, CellValue advance)
    {
        Metafile result;

        ByteArrayReader reader = new ByteArrayReader(data, data_start);
        result = parse(reader, advance);
        if (reader != null)
        {
            reader.release();
        }

        return result;
    }
}
