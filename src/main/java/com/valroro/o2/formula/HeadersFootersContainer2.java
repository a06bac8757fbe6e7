/*
 * Reads and writes a headers/footers record made of a fixed headers-footers atom followed by up to
 * two optional RT_CString records. A version of 0 marks the header string and a version of 2 marks
 * the footer string. readAtom peeks at each following record header, consumes a string only when
 * it matches, and then rewinds by one header size. This leaves the reader on the first record that
 * was not consumed. writeAtom emits the atom first and then whichever strings are present, in the
 * same order that readAtom expects.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class HeadersFootersContainer2 extends GroupShape {
    public HeadersFootersAtom headersFootersAtom = null;
    public ZeroLengthRecord headerString = null;
    public DefaultRecordBase footerString = null;
    
    public HeadersFootersContainer2()
    {
        // The atom is created up front because readAtom and writeAtom always use it; the two
        // strings exist only once they have been read or assigned.
        super((byte)0xf, (char)0, (char)PptConstants.RecordType.RT_HeadersFooters.getCode());
        this.headersFootersAtom = new HeadersFootersAtom();
        this.headerString = null;
        this.footerString = null;
    }

    @Override
    public boolean readAtom(ByteArrayReader source, IdCounter atoms)
    {
        // readAtom assumes that the counter passed in is a ShapeContext; the cast fails for any
        // other IdCounter.
        ShapeContext atoms2 = (ShapeContext)atoms;
        boolean normal = true;
        normal = this.headersFootersAtom.readAtomChecked(source, atoms2);
        // One header object is reused to peek at each record that follows the atom.
        BlankRecord defaultElement = new BlankRecord();
        normal = (normal)&&(defaultElement.read(source));
        // After the header string is consumed, the next header is read, so the footer check below
        // looks at the record that follows it.
        if ((defaultElement.recordType == (char)PptConstants.RecordType.RT_CString.getCode()) && (defaultElement.version == (char)0))
        {
            this.headerString = new ZeroLengthRecord();
            this.headerString.setContext(defaultElement);
            normal = (normal)&&(this.headerString.readAtom(source, atoms2));
            normal = (normal)&&(defaultElement.read(source));
        }
        // This check runs on whatever header is current, so a footer with no header string is
        // still recognised. A version-2 string that appears before a version-0 one ends the scan,
        // and the header string after it is not read.
        if ((defaultElement.recordType == (char)PptConstants.RecordType.RT_CString.getCode()) && (defaultElement.version == (char)2))
        {
            this.footerString = new DefaultRecordBase();
            this.footerString.setContext(defaultElement);
            normal = (normal)&&(this.footerString.readAtom(source, atoms2));
            normal = (normal)&&(defaultElement.read(source));
        }
        // Moves the reader back by one record-header size once the optional strings have been
        // handled.
        source.skip(-BlankRecord.headerSize());
        // The rewind happens before the header object is released, and it runs whether or not any
        // string matched.
        if (null != defaultElement)
        {
            defaultElement.release();
        }
        return (normal);
    }

    @Override
    public boolean writeAtom(BufferWriter destination, IdCounter atoms)
    {
        boolean normal = true;
        // The atom is written unconditionally and first; the strings follow only when non-null,
        // keeping the header-then-footer order that readAtom checks for.
        normal = this.headersFootersAtom.writeAtomOptional(destination, atoms);
        if (null != this.headerString)
        {
            normal = (normal)&&(this.headerString.writeAtomOptional(destination, atoms));
        }
        if (null != this.footerString)
        {
            normal = (normal)&&(this.footerString.writeAtomOptional(destination, atoms));
        }
        return (normal);
    }

    /**
     * 析构函数，执行最后的清理工作
     */
    @Override
    public void dispose()
    {
        // Releases the atom and both optional strings; fields left null by readAtom are skipped.
        if (null != this.headersFootersAtom)
        {
            this.headersFootersAtom.release();
            this.headersFootersAtom = null;
        }
        if (null != this.headerString)
        {
            this.headerString.release();
            this.headerString = null;
        }
        if (null != this.footerString)
        {
            this.footerString.release();
            this.footerString = null;
        }
    }
}
