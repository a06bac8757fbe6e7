/*
 * Group record that reads and writes a block of six fixed fields followed by a header entry, a
 * counted list of entries, a footer and a trailer, all RoutingSlipEntry objects. readAtom fills
 * the fields and entries from the stream, and writeAtom emits them in the same order.
 * getRecordVersion adds their sizes to the base value. The constructor creates the header, footer,
 * trailer and list up front, and dispose releases them, including the list's children.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.NodeList;

class RoutingSlipContainer extends GroupShape 
{
    /**
     * Value from the first stream field; readAtom also uses it to work out how many trailing bytes
     * to skip.
     */
    public int recordLength = 0;
    public int childCount = 0;
    public int mode = 0;

    public boolean firstFlag = false;
    public boolean secondFlag = false;
    public boolean thirdFlag = false;
    public boolean fourthFlag = false;
    public boolean fifthFlag = false;
    /**
     * Six flags unpacked from bits 0x1 to 0x20 of one flags field; any other bits of that field
     * are dropped.
     */
    public boolean sixthFlag = false;

    public RoutingSlipEntry header = null;
    public NodeList entries = null;
    public RoutingSlipEntry footer = null;
    public RoutingSlipEntry trailer = null;
    
    @Override
    public void dispose()
    {
        if(header != null)
        {
            header.release();
            header = null;
        }

        ArchiveCodec.releaseChildren(entries);
        if(entries != null)
        {
            entries.release();
            entries = null;
        }

        if(footer != null)
        {
            footer.release();
            footer = null;
        }

        if(trailer != null)
        {
            trailer.release();
            trailer = null;
        }
    } 

    @Override
    public int getRecordVersion() 
    {
        int sz = super.getRecordVersion();

        // 4 * 6 covers the six fixed fields; for a header, footer and trailer of size 6 each and
        // no entries, this method adds 24 + 18 = 42 to the base value.
        sz += (4 * 6); // fixed fields
        sz += (
            header.size());

        int nChildren = 
            ArchiveCodec.countItems(entries);
        for(int i = 0; i < nChildren; i++)
        {
            sz += ((RoutingSlipEntry)ArchiveCodec.itemAt2(
                entries, i)).size();
        }

        sz += footer.size();
        sz += trailer.size();

        return sz;
    }

    @Override
    public boolean readAtom(
        ByteArrayReader src,
        IdCounter ctr
        ) 
    {
        ShapeContext ctx = 
            (ShapeContext)ctr;

        recordLength = 
            ArchiveCodec.getRowCount(src);        
        // The second and sixth fields are skipped on read, and writeAtom writes them back as 0.
        src.skip(4);
        childCount = 
            ArchiveCodec.getRowCount(src);
        mode =
            ArchiveCodec.getRowCount(src);

        int flags = 
            ArchiveCodec.getRowCount(src);

        // For example, flags 0x5 sets firstFlag and thirdFlag and clears the other four.
        firstFlag = (flags & 0x1) != 0;
        secondFlag = (flags & 0x2) != 0;
        thirdFlag = (flags & 0x4) != 0;
        fourthFlag = (flags & 0x8) != 0;
        fifthFlag = (flags & 0x10) != 0;
        sixthFlag = (flags & 0x20) != 0;

        src.skip(4);

        boolean ok = header.read(
            src, ctx);

        for(int i = 0; ok && i < childCount; i++)
        {
            // Each entry is appended before it is read, so an entry that fails to read stays in
            // the list; the loop stops at the first failure.
            RoutingSlipEntry child =
                new RoutingSlipEntry();
            ArchiveCodec.appendItem(entries, child,
               false);

            boolean childOk = ok;
            ok = (childOk && 
                child.read(
                    src, ctx)) ? true : false;
        }

        ok = ok && 
            footer.read(
                src, ctx);

        ok = ok &&
            trailer.read(
                src, ctx);

        // Skips the rest of the record: with a shapeProps.length of 100 and a recordLength of 90,
        // it skips 18, and it skips nothing when the result is zero or negative.
        int remaining = shapeProps.length + 8 - recordLength;
        if(remaining > 0)
            src.skip(remaining); // skip whatever remains of the record

        return ok;
    }

    @Override
    public boolean writeAtom(
        BufferWriter dst,
        IdCounter ctr
        ) 
    {
        ShapeContext ctx = 
            (ShapeContext)ctr;

        boolean ok = ArchiveCodec.groupSubstring(
            dst, recordLength);
        ok = ok && ArchiveCodec.groupSubstring(
            dst, 0);
        ok = ok && ArchiveCodec.groupSubstring(
            dst, childCount);
        ok = ok && ArchiveCodec.groupSubstring(
            dst, mode);

        int flags = 0;
        flags |= firstFlag ? 1 : 0;
        flags |= secondFlag ? 2 : 0;
        flags |= thirdFlag ? 4 : 0;
        flags |= fourthFlag ? 8 : 0;
        flags |= fifthFlag ? 0x10 : 0;
        flags |= sixthFlag ? 0x20 : 0;
        ok = ok && ArchiveCodec.groupSubstring(
            dst, flags);
        ok = ok && ArchiveCodec.groupSubstring(
            dst, 0);
            
        ok = ok &&
            header.matches(dst, ctx);

        int nChildren =
            ArchiveCodec.countItems(
                entries);
        // The number of entries written comes from the list's size, while the count field written
        // above comes from childCount.
        for(int i = 0; i < nChildren; i++)
        {
            RoutingSlipEntry child =
                (RoutingSlipEntry)ArchiveCodec.itemAt2(
                    entries,
                    i);
            ok = ok &&
                child.matches(dst, ctx);
        }

        ok = ok && 
            footer.matches(dst, ctx);

        ok = ok &&
            trailer.matches(dst, ctx);

        return ok;
    }

    public RoutingSlipContainer()
    {
        super (
            (byte)1,
            (char)0,
            (char)PptConstants.RecordType.RT_DocRoutingSlipAtom.getCode()
            ); 

        recordLength = 0;
        childCount = 0;
        mode = 0;

        firstFlag = false;
        secondFlag = false;
        thirdFlag = false;
        fourthFlag = false;
        fifthFlag = false;
        sixthFlag = false;

        header =
            new RoutingSlipEntry();
        entries = 
            ArchiveCodec.getDefaultState(); 
        footer = 
            new RoutingSlipEntry();
        trailer = 
            new RoutingSlipEntry();
    }
}
