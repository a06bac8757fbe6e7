/*
 * Reads and writes a slide container on top of SlideContainerBase. After the base reads its
 * SlideAtom, a lookahead header drives a fixed sequence: optional slide show info, headers/footers
 * and slide sync; then the required timeline and prog-tags reference held by the base; then an
 * optional CString with instance 3, optional prog tags, and any run of the listed RoundTrip atoms
 * collected into childRecords. The last header is rewound, and readRange handles the rest of the
 * record from the start position. visit and writeAtom walk the members in the same order as read,
 * so a new record must be added to all three and to disposeMembers.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

// SlideContainer record of the PowerPoint binary file format.
class SlideContainer3 extends SlideContainerBase {

    /**
     * Optional members stay null unless their record appears. Each one is visited, written and
     * disposed only when non-null.
     */
    public SlideShowSlideInfoAtom slideInfo;

    public HeadersFootersContainer2 headersFooters;

    /**
     * Only a slide-sync record that directly follows the headers/footers position lands here.
     * Later ones of the same type are collected into childRecords by the RoundTrip loop.
     */
    public SlideSyncInfoAtom roundTripSlideSync;

    // CString record with instance 3.
    public PlaceholderRecord cStringRecord;

    public ProgTagsContainer progTags;

    // RoundTrip records that have no field of their own.
    public NodeList childRecords;

    public SlideContainer3() {
        super((char) PptConstants.RecordType.RT_Slide.getCode());
        slideInfo = null;
        headersFooters = null;
        roundTripSlideSync = null;
        cStringRecord = null;
        progTags = null;
        childRecords = ArchiveCodec.getDefaultState();
    }

    @Override
    public void visit(ShapeContainer visitor) {
        // The base visits the SlideAtom first, and then the members follow in read order.
        super.visit(visitor);

        if (slideInfo != null) {
            slideInfo.acceptVisitor(visitor);
        }

        if (headersFooters != null) {
            headersFooters.acceptVisitor(visitor);
        }

        if (roundTripSlideSync != null) {
            roundTripSlideSync.acceptVisitor(visitor);

        }
        // slideTimeline and slideProgTagsRef are visited without a null check, so this must not
        // run after disposeMembers has cleared them.
        slideTimeline.acceptVisitor(visitor);

        slideProgTagsRef.acceptVisitor(visitor);

        if (cStringRecord != null) {
            cStringRecord.acceptVisitor(visitor);
        }

        if (progTags != null) {
            progTags.acceptVisitor(visitor);
        }

        // The RoundTrip records are visited in the order they were read.
        int n = ArchiveCodec.countItems((ArrayValue) childRecords);

        for (int i = 0; i < n; i++) {
            NotesAtomFactory bmp = (NotesAtomFactory) ArchiveCodec.itemAt(childRecords, i);
            bmp.acceptVisitor(visitor);
        }
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter context) {
        boolean rv;

        // The position is taken before the base read so that readRange can measure the whole
        // record against shapeProps.length.
        int startPosition = reader.position();
        ShapeContext sContext = (ShapeContext) context;

        rv = super.readAtom(reader, sContext);

        BlankRecord hr = new BlankRecord();

        // This first lookahead header is shared by all the optional branches. Each branch that
        // matches reads the next header into it.
        rv = rv && hr.read(reader);

        if (hr.recordType == (char) PptConstants.RecordType.RT_SlideShowSlideInfoAtom.getCode()) {
            slideInfo = new SlideShowSlideInfoAtom();
            slideInfo.setContext(hr);

            rv = rv && slideInfo.readAtom(reader, sContext);

            rv = rv && hr.read(reader);
        }

        if (hr.recordType == (char) PptConstants.RecordType.RT_HeadersFooters.getCode()) {
            headersFooters = new HeadersFootersContainer2();
            headersFooters.setContext(hr);

            rv = rv && headersFooters.readAtom(reader, sContext);

            rv = rv && hr.read(reader);
        }

        if (hr.recordType == (char) PptConstants.RecordType.RT_RoundTripSlideSyncInfo12.getCode()) {
            roundTripSlideSync = new SlideSyncInfoAtom();
            roundTripSlideSync.setContext(hr);

            rv = rv && roundTripSlideSync.readAtom(reader, sContext);

            rv = rv && hr.read(reader);
        }

        // The timeline takes the current lookahead header instead of reading its own.
        // slideProgTagsRef then reads its header itself through readAtomChecked.
        slideTimeline.setContext(hr);

        rv = rv && slideTimeline.readAtom(reader, sContext);

        rv = rv && slideProgTagsRef.readAtomChecked(reader, sContext);

        // This new lookahead after the prog-tags reference drives the CString, prog tags and
        // RoundTrip checks.
        rv = rv && hr.read(reader);

        if (hr.recordType == (char) PptConstants.RecordType.RT_CString.getCode()) {
            // Only instance 3 is taken. A CString with another instance leaves hr unchanged, so
            // the later checks also fail on it and it is rewound for readRange.
            if (hr.instance == 0x0003) {
                cStringRecord = new PlaceholderRecord();
                cStringRecord.setContext(hr);

                rv = rv && cStringRecord.readAtom(reader, sContext);

                rv = rv && hr.read(reader);
            }
        }

        if (hr.recordType == (char) PptConstants.RecordType.RT_ProgTags.getCode()) {
            progTags = new ProgTagsContainer();
            progTags.setContext(hr);

            rv = rv && progTags.readAtom(reader, sContext);

            rv = rv && hr.read(reader);
        }

        // Collect the RoundTrip records that follow.
        while (hr.recordType == (char) PptConstants.RecordType.RT_RoundTripCompositeMasterId12Atom.getCode()
                || hr.recordType == (char) PptConstants.RecordType.RT_RoundTripTheme12Atom.getCode()
                || hr.recordType == (char) PptConstants.RecordType.RT_RoundTripColorMapping12Atom.getCode()
                || hr.recordType == (char) PptConstants.RecordType.RT_RoundTripAnimationHashAtom12Atom.getCode()
                || hr.recordType == (char) PptConstants.RecordType.RT_RoundTripAnimationAtom12Atom.getCode()
                || hr.recordType == (char) PptConstants.RecordType.RT_RoundTripContentMasterId12Atom.getCode()
                || hr.recordType == (char) PptConstants.RecordType.RT_RoundTripSlideSyncInfo12.getCode()) {

            // Each RoundTrip record is appended before it is read, so one that fails stays in the
            // list.
            NotesAtomFactory bmp = new NotesAtomFactory();
            ArchiveCodec.appendItem(childRecords, bmp, false);

            bmp.setContext(hr);

            rv = rv && bmp.readAtom(reader, (IdCounter) sContext);

            rv = rv && hr.read(reader);

            // The loop stops at the first failure, or else at the first header whose type is not
            // in the list.
            if (!rv) {
                break;
            }
        }

        // This puts the reader back at the start of the record that ended the sequence.
        reader.rewind(BlankRecord.headerSize());

        hr.dispose();

        // readRange receives the start position and record length to handle whatever follows the
        // known records.
        rv = rv && readRange(reader, sContext, startPosition, shapeProps.length);

        return rv;
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter context) {
        boolean rv;

        // The base writes the GroupShape part and the SlideAtom first.
        rv = super.writeAtom(writer, context);

        if (slideInfo != null) {
            rv = rv && slideInfo.writeAtomOptional(writer, context);
        }

        if (headersFooters != null) {
            rv = rv && headersFooters.writeAtomOptional(writer, context);
        }

        if (roundTripSlideSync != null) {
            rv = rv && roundTripSlideSync.writeAtomOptional(writer, context);
        }

        rv = rv && slideTimeline.writeAtomOptional(writer, context);

        rv = rv && slideProgTagsRef.writeAtomOptional(writer, context);

        if (cStringRecord != null) {
            rv = rv && cStringRecord.writeAtomOptional(writer, context);
        }

        if (progTags != null) {
            rv = rv && progTags.writeAtomOptional(writer, context);
        }

        int n = ArchiveCodec.countItems((ArrayValue) childRecords);

        for (int i = 0; i < n; i++) {
            NotesAtomFactory bmp = (NotesAtomFactory) ArchiveCodec.itemAt(childRecords, i);

            rv = rv && bmp.writeAtomOptional(writer, context);
        }

        // needsWrite runs last, matching readRange as the final read step.
        rv = rv && needsWrite(writer, context);

        return rv;
    }

    @Override
    public void disposeMembers() {
        // Each optional member is disposed and set to null. The list's children are released
        // before the list itself.
        if (slideInfo != null) {
            slideInfo.dispose();
            slideInfo = null;
        }
        if (headersFooters != null) {
            headersFooters.dispose();
            headersFooters = null;
        }
        if (roundTripSlideSync != null) {
            roundTripSlideSync.dispose();
            roundTripSlideSync = null;
        }
        if (cStringRecord != null) {
            cStringRecord.dispose();
            cStringRecord = null;
        }
        if (progTags != null) {
            progTags.dispose();
            progTags = null;
        }
        ArchiveCodec.releaseChildren(childRecords);
        if (childRecords != null) {
            childRecords.dispose();
            childRecords = null;
        }
    }
}
