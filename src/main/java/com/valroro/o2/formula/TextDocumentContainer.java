/*
 * Container that reads typed child records up to the byte length in its header and files each by
 * record type. Text runs, external hyperlinks and broadcast document infos collect in lists, while
 * every other known type fills a single field. getSize, writeRecord and dispose walk the fields in
 * the same fixed order, so a new child type must be added to all three as well as to the dispatch
 * in readRecord.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class TextDocumentContainer extends StringRecord2 {
    /**
     * The three NodeList fields hold the repeatable children; the other fields each hold at most
     * one child and stay null until a matching record is read.
     */
    public NodeList textRuns = null;
    public BlipCollection blipCollection = null;
    public TextDefaults9Atom textDefaults = null;
    public KinsokuAtom kinsoku = null;
    public NodeList hyperlinks = null;
    public PresentationAdvisorFlagsRecord presentationAdvisor = null;
    public EnvelopeData9Container envelopeData = null;
    public EnvelopeFlagsAtom envelopeFlags = null;
    public HtmlDocInfoAtom htmlDocInfo = null;
    public HtmlPublishInfoContainer htmlPublishInfo = null;
    public NodeList broadcastInfos = null;
    public OutlineTextProps9Container outlineTextProps = null;

    public TextDocumentContainer() {
        // The repeatable children start from ArchiveCodec.getDefaultState(), while every
        // single-valued child starts null and is created only by readRecord.
        this.textRuns = ArchiveCodec.getDefaultState();
        this.blipCollection = null;
        this.textDefaults = null;
        this.kinsoku = null;
        this.hyperlinks = ArchiveCodec.getDefaultState();
        this.presentationAdvisor = null;
        this.envelopeData = null;
        this.envelopeFlags = null;
        this.htmlDocInfo = null;
        this.htmlPublishInfo = null;
        this.broadcastInfos = ArchiveCodec.getDefaultState();
        this.outlineTextProps = null;
    }

    @Override
    public int getSize() {
        // The total follows the write order: text runs, blip collection, text defaults, kinsoku,
        // hyperlinks, advisor flags, envelope data, envelope flags, HTML doc info, HTML publish
        // info, broadcast infos, then outline props. super.getSize() is not added. For example,
        // text runs of 20 and 30 bytes plus a kinsoku of 12 give 62. i3 and then i5 carry the
        // running total, and i is used only as the broadcast-info index.
        int i = 0;
        int countItems = ArchiveCodec.countItems((ArrayValue) this.textRuns);
        int i2 = 0;
        int i3 = 0;
        while (i2 < countItems) {
            int size = ((TextMasterStyle9Atom) ArchiveCodec.itemAt2(this.textRuns, i2)).getSize() + i3;
            i2++;
            i3 = size;
        }
        // Absent single children add nothing.
        if (this.blipCollection != null) {
            i3 += this.blipCollection.getSize();
        }
        if (this.textDefaults != null) {
            i3 += this.textDefaults.getSize();
        }
        if (this.kinsoku != null) {
            i3 += this.kinsoku.getSize();
        }
        int countItems2 = ArchiveCodec.countItems((ArrayValue) this.hyperlinks);
        int i4 = 0;
        while (i4 < countItems2) {
            int size2 = ((ExternalHyperlink9Container) ArchiveCodec.itemAt2(this.hyperlinks, i4)).getSize() + i3;
            i4++;
            i3 = size2;
        }
        if (this.presentationAdvisor != null) {
            i3 += this.presentationAdvisor.getSize();
        }
        if (this.envelopeData != null) {
            i3 += this.envelopeData.getSize();
        }
        if (this.envelopeFlags != null) {
            i3 += this.envelopeFlags.getSize();
        }
        if (this.htmlDocInfo != null) {
            i3 += this.htmlDocInfo.getSize();
        }
        if (this.htmlPublishInfo != null) {
            i3 += this.htmlPublishInfo.getSize();
        }
        int countItems3 = ArchiveCodec.countItems((ArrayValue) this.broadcastInfos);
        int i5 = i3;
        while (i < countItems3) {
            int size3 = ((DocumentInfoContainer) ArchiveCodec.itemAt2(this.broadcastInfos, i)).getSize() + i5;
            i++;
            i5 = size3;
        }
        return this.outlineTextProps != null ? i5 + this.outlineTextProps.getSize() : i5;
    }

    @Override
    public boolean readRecord(ByteArrayReader reader, IdCounter context) {
        reader.position();
        ShapeContext shapeContext = (ShapeContext) context;
        boolean z = super.readRecord(reader, shapeContext) && this.header.read(reader);
        // position marks the end of this container's header, and the loop runs while the bytes
        // consumed since then are fewer than header.length. With header.length 100 and children of
        // 30 and 70 bytes, the check sees 0, 30, then 100 and stops.
        int position = reader.position();
        // One BlankRecord is reused for every child header and handed to each new child through
        // setContext or init before that child reads; it is disposed once the loop ends.
        BlankRecord childHeader = new BlankRecord();
        while (reader.position() - position < this.header.length) {
            // nothing more is read once a record failed, so the position would never advance
            if (!z) {
                break;
            }
            // Reads the next child's header, whose recordType picks the branch below.
            z = z && childHeader.read(reader);
            if (childHeader.recordType == (char) PptConstants.RecordType.RT_TextMasterStyle9Atom.getCode()) {
                TextMasterStyle9Atom textRun = new TextMasterStyle9Atom();
                textRun.setContext(childHeader);
                // A text run is appended after its read attempt, whether or not that read
                // succeeded.
                z = z && textRun.readAtomChecked(reader, shapeContext);
                ArchiveCodec.appendItem(this.textRuns, textRun, false);
            } else if (childHeader.recordType == (char) PptConstants.RecordType.RT_BlipCollection9.getCode()) {
                // A repeated single-valued type replaces the earlier instance, so only the last
                // one read is kept; the same holds for every other single field.
                this.blipCollection = new BlipCollection();
                this.blipCollection.setContext(childHeader);
                z = z && this.blipCollection.readAtomChecked(reader, shapeContext);
            } else if (childHeader.recordType == (char) PptConstants.RecordType.RT_TextDefaults9Atom.getCode()) {
                this.textDefaults = new TextDefaults9Atom();
                this.textDefaults.setContext(childHeader);
                z = z && this.textDefaults.readAtomChecked(reader, shapeContext);
            } else if (childHeader.recordType == (char) PptConstants.RecordType.RT_Kinsoku.getCode()) {
                this.kinsoku = new KinsokuAtom();
                // Kinsoku, like broadcast infos, is set up with init and read through readRecord
                // rather than setContext and readAtomChecked.
                this.kinsoku.init(childHeader);
                z = z && this.kinsoku.readRecord(reader, shapeContext);
            } else if (childHeader.recordType == (char) PptConstants.RecordType.RT_ExternalHyperlink9.getCode()) {
                ExternalHyperlink9Container hyperlink = new ExternalHyperlink9Container();
                // Hyperlinks and broadcast infos are appended before reading, so one that fails to
                // read still stays in its list.
                ArchiveCodec.appendItem(this.hyperlinks, hyperlink, false);
                hyperlink.setContext(childHeader);
                z = z && hyperlink.readAtomChecked(reader, shapeContext);
            } else if (childHeader.recordType == (char) PptConstants.RecordType.RT_PresentationAdvisorFlags9Atom.getCode()) {
                this.presentationAdvisor = new PresentationAdvisorFlagsRecord();
                this.presentationAdvisor.setContext(childHeader);
                z = z && this.presentationAdvisor.readAtomChecked(reader, shapeContext);
            } else if (childHeader.recordType == (char) PptConstants.RecordType.RT_EnvelopeData9Atom.getCode()) {
                this.envelopeData = new EnvelopeData9Container();
                this.envelopeData.setContext(childHeader);
                z = z && this.envelopeData.readAtomChecked(reader, shapeContext);
            } else if (childHeader.recordType == (char) PptConstants.RecordType.RT_EnvelopeFlags9Atom.getCode()) {
                this.envelopeFlags = new EnvelopeFlagsAtom();
                this.envelopeFlags.setContext(childHeader);
                z = z && this.envelopeFlags.readAtomChecked(reader, shapeContext);
            } else if (childHeader.recordType == (char) PptConstants.RecordType.RT_HtmlDocInfo9Atom.getCode()) {
                this.htmlDocInfo = new HtmlDocInfoAtom();
                this.htmlDocInfo.setContext(childHeader);
                z = z && this.htmlDocInfo.readAtomChecked(reader, shapeContext);
            } else if (childHeader.recordType == (char) PptConstants.RecordType.RT_HtmlPublishInfo9.getCode()) {
                this.htmlPublishInfo = new HtmlPublishInfoContainer();
                this.htmlPublishInfo.setContext(childHeader);
                z = z && this.htmlPublishInfo.readAtomChecked(reader, shapeContext);
            } else if (childHeader.recordType == (char) PptConstants.RecordType.RT_BroadcastDocInfo9.getCode()) {
                DocumentInfoContainer broadcastInfo = new DocumentInfoContainer();
                ArchiveCodec.appendItem(this.broadcastInfos, broadcastInfo, false);
                broadcastInfo.init(childHeader);
                z = z && broadcastInfo.readRecord(reader, shapeContext);
            } else if (childHeader.recordType == (char) PptConstants.RecordType.RT_OutlineTextProps9.getCode()) {
                this.outlineTextProps = new OutlineTextProps9Container();
                this.outlineTextProps.setContext(childHeader);
                z = z && this.outlineTextProps.readAtomChecked(reader, shapeContext);
            }
        }
        if (childHeader != null) {
            childHeader.dispose();
        }
        // False if the base record, the header, any child header or any child body failed to read.
        return z;
    }

    @Override
    public boolean writeRecord(BufferWriter writer, ShapeContext context) {
        // Children are written grouped by field in the order getSize sums them, not in the order
        // they were read, so interleaved types come out regrouped.
        boolean z;
        int countItems = ArchiveCodec.countItems((ArrayValue) this.textRuns);
        boolean z2 = true;
        for (int i = 0; i < countItems; i++) {
            TextMasterStyle9Atom textRun = (TextMasterStyle9Atom) ArchiveCodec.itemAt2(this.textRuns, i);
            // Once z2 is false, the short-circuit skips every remaining write, though the loops
            // still run to their ends.
            z2 = z2 && textRun.writeAtomOptional(writer, context);
        }
        if (this.blipCollection != null) {
            z2 = z2 && this.blipCollection.writeAtomOptional(writer, context);
        }
        if (this.textDefaults != null) {
            z2 = z2 && this.textDefaults.writeAtomOptional(writer, context);
        }
        if (this.kinsoku != null) {
            z2 = z2 && this.kinsoku.writeRecord(writer, context);
        }
        int countItems2 = ArchiveCodec.countItems((ArrayValue) this.hyperlinks);
        for (int i2 = 0; i2 < countItems2; i2++) {
            ExternalHyperlink9Container hyperlink = (ExternalHyperlink9Container) ArchiveCodec.itemAt2(this.hyperlinks, i2);
            z2 = z2 && hyperlink.writeAtomOptional(writer, context);
        }
        if (this.presentationAdvisor != null) {
            z2 = z2 && this.presentationAdvisor.writeAtomOptional(writer, context);
        }
        if (this.envelopeData != null) {
            z2 = z2 && this.envelopeData.writeAtomOptional(writer, context);
        }
        if (this.envelopeFlags != null) {
            z2 = z2 && this.envelopeFlags.writeAtomOptional(writer, context);
        }
        if (this.htmlDocInfo != null) {
            z2 = z2 && this.htmlDocInfo.writeAtomOptional(writer, context);
        }
        if (this.htmlPublishInfo != null) {
            z2 = z2 && this.htmlPublishInfo.writeAtomOptional(writer, context);
        }
        int countItems3 = ArchiveCodec.countItems((ArrayValue) this.broadcastInfos);
        for (int i3 = 0; i3 < countItems3; i3++) {
            DocumentInfoContainer broadcastInfo = (DocumentInfoContainer) ArchiveCodec.itemAt2(this.broadcastInfos, i3);
            z2 = z2 && broadcastInfo.writeRecord(writer, context);
        }
        if (this.outlineTextProps != null) {
            // The outline props are written only if everything before them succeeded.
            if (z2 && this.outlineTextProps.writeAtomOptional(writer, context)) {
                z = true;
            } else {
                z = false;
            }
        } else {
            z = z2;
        }
        return z;
    }

    @Override
    public void dispose() {
        // Each list's items are released through releaseChildren before the list itself is
        // disposed and set to null.
        ArchiveCodec.releaseChildren(this.textRuns);
        if (this.textRuns != null) {
            this.textRuns.dispose();
            this.textRuns = null;
        }
        // Single fields are disposed and nulled in the same field order used for sizing and
        // writing.
        if (this.blipCollection != null) {
            this.blipCollection.dispose();
            this.blipCollection = null;
        }
        if (this.textDefaults != null) {
            this.textDefaults.dispose();
            this.textDefaults = null;
        }
        if (this.kinsoku != null) {
            this.kinsoku.dispose();
            this.kinsoku = null;
        }
        ArchiveCodec.releaseChildren(this.hyperlinks);
        if (this.hyperlinks != null) {
            this.hyperlinks.dispose();
            this.hyperlinks = null;
        }
        if (this.presentationAdvisor != null) {
            this.presentationAdvisor.dispose();
            this.presentationAdvisor = null;
        }
        if (this.envelopeData != null) {
            this.envelopeData.dispose();
            this.envelopeData = null;
        }
        if (this.envelopeFlags != null) {
            this.envelopeFlags.dispose();
            this.envelopeFlags = null;
        }
        if (this.htmlDocInfo != null) {
            this.htmlDocInfo.dispose();
            this.htmlDocInfo = null;
        }
        if (this.htmlPublishInfo != null) {
            this.htmlPublishInfo.dispose();
            this.htmlPublishInfo = null;
        }
        ArchiveCodec.releaseChildren(this.broadcastInfos);
        if (this.broadcastInfos != null) {
            this.broadcastInfos.dispose();
            this.broadcastInfos = null;
        }
        if (this.outlineTextProps != null) {
            this.outlineTextProps.dispose();
            this.outlineTextProps = null;
        }
    }
}
