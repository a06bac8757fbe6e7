/*
 * Reads a headers/footers container. It holds a required HeadersFootersAtom, then an optional
 * CString with instance 0 kept as footerString, then an optional CString with instance 2 kept as
 * dateTimeString, in that order. A lookahead header decides which strings are present. After the
 * last lookahead the reader is moved back by one header size, so the record that ended the
 * sequence can be read again by the caller. Writing emits the atom, then each string that is
 * non-null.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class HeadersFootersContainer3 extends GroupShape {

    public HeadersFootersAtom headerFooterAtom;
    public ZeroLengthRecord footerString;
    public DefaultRecordBase dateTimeString;

    public HeadersFootersContainer3() {
        super((byte) 15, (char) 3, (char) PptConstants.RecordType.RT_HeadersFooters.getCode());
        // The atom always exists. The two strings stay null until they are read.
        headerFooterAtom = new HeadersFootersAtom();
        footerString = null;
        dateTimeString = null;
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter context) {
        boolean rv;

        // Any context that is not a ShapeContext makes this cast throw ClassCastException.
        ShapeContext sContext = (ShapeContext) context;

        rv = headerFooterAtom.readAtomChecked(reader, sContext);

        BlankRecord hr = new BlankRecord();

        rv = rv && hr.read(reader);

        // The footer is tested before the date/time string. A footer placed after the date/time
        // string is therefore not taken here and is left to the caller after the rewind.
        if (hr.recordType == (char) PptConstants.RecordType.RT_CString.getCode()) {
            if (hr.instance == 0x00000000) {
                footerString = new ZeroLengthRecord();
                footerString.setContext(hr);

                rv = rv && footerString.readAtom(reader, sContext);

                // Reading the next header lets the instance 2 test below look at the record that
                // follows the footer.
                rv = rv && hr.read(reader);
            }
        }

        if (hr.recordType == (char) PptConstants.RecordType.RT_CString.getCode()) {
            if (hr.instance == 0x00000002) {
                dateTimeString = new DefaultRecordBase();
                dateTimeString.setContext(hr);
                // The result of reading the date/time string is combined into rv.
                rv = rv && dateTimeString.readAtom(reader, sContext);

                rv = rv && hr.read(reader);
            }
        }

        // This moves the reader back to the start of the header that no branch took.
        reader.rewind(BlankRecord.headerSize());

        hr.dispose();

        return rv;
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter context) {
        boolean rv;

        rv = headerFooterAtom.writeAtomOptional(writer, context);

        // Strings are written only when present, in the same order as they are read.
        if (footerString != null) {
            rv = rv && footerString.writeAtomOptional(writer, context);
        }

        if (dateTimeString != null) {
            rv = rv && dateTimeString.writeAtomOptional(writer, context);
        }

        return rv;
    }

    @Override
    public void disposeMembers() {
        if (headerFooterAtom != null) {
            headerFooterAtom.dispose();
            headerFooterAtom = null;
        }
        if (footerString != null) {
            footerString.dispose();
            footerString = null;
        }
        if (dateTimeString != null) {
            dateTimeString.dispose();
            dateTimeString = null;
        }
    }
}
