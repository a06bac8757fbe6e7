/*
 * Holds a document's summary properties, such as title, author, timestamps, counts and thumbnail,
 * and serializes them into a property record identified by a fixed format id. serialize copies
 * each field under its numeric property id into an ArrayFormulaRecord, writes that record through
 * a BufferWriter and returns the resulting bytes. release disposes and clears every object-valued
 * field. The primitive fields, including codePage and the count flags, are not touched by it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.BufferWriter;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;

class SummaryInformation extends BaseValue {

    public short codePage;
    public MutableString title;
    public MutableString subject;
    public MutableString author;
    public MutableString keywords;
    public MutableString comments;
    public MutableString template;
    public MutableString lastAuthor;
    public MutableString revisionNumber;
    public IntRangeFilter lastPrinted;
    public IntRangeFilter createdTime;
    public IntRangeFilter lastSavedTime;
    public IntRangeFilter editTime;
    /**
     * Each has* flag says whether the count after it is present. This lets a real count of 0 be
     * told apart from a count that was never set; serialize writes a count only when its flag is
     * true.
     */
    public boolean hasPageCount;
    public int pageCount;
    public boolean hasWordCount;
    public int wordCount;
    public boolean hasCharCount;
    public int charCount;
    public PaddedStringRecord thumbnail;
    public MutableString applicationName;
    public boolean hasSecurity;
    public int security;

    /**
     * All fields end as null, false or 0, except codePage, which ends as 1252 because the second
     * block of assignments overrides the first.
     */
    public SummaryInformation() {
        codePage = 0;
        title = null;
        subject = null;
        author = null;
        keywords = null;
        comments = null;
        template = null;
        lastAuthor = null;
        revisionNumber = null;
        lastPrinted = null;
        createdTime = null;
        lastSavedTime = null;
        editTime = null;
        hasPageCount = false;
        pageCount = 0;
        hasWordCount = false;
        wordCount = 0;
        hasCharCount = false;
        charCount = 0;
        thumbnail = null;
        applicationName = null;
        hasSecurity = false;
        security = 0;
        codePage = 1252;
        title = null;
        subject = null;
        author = null;
        keywords = null;
        comments = null;
        template = null;
        lastAuthor = null;
        revisionNumber = null;
        lastPrinted = null;
        createdTime = null;
        lastSavedTime = null;
        editTime = null;
        hasPageCount = false;
        pageCount = 0;
        hasWordCount = false;
        wordCount = 0;
        hasCharCount = false;
        charCount = 0;
        thumbnail = null;
        applicationName = null;
        hasSecurity = false;
        security = 0;
    }

    /**
     * Serializes the properties and returns a new array whose length is buf.size(). Enough bytes
     * must be available to copy that many.
     */
    public byte[] serialize(ByteBuf buf) {
        ArrayFormulaRecord record = new ArrayFormulaRecord();
        record.rowIndex = 131078;
        record.formulaType = 1;
        // format id of the property set
        record.secondExpression.set(-224426528, '\u4ff9', '\u1068', (byte)-85, (byte)-111, (byte)8, (byte)0, (byte)43, (byte)39, (byte)-77, (byte)-39);
        // Property ids used here are 1 for code page, 2 to 9 for the text properties, 10 to 13 for
        // the times, 14 to 16 for the counts, 17 for the thumbnail, 18 for the application name
        // and 19 for security.
        record.setShortValue(1, codePage);
        record.setStringValue(2, title);
        record.setStringValue(3, subject);
        record.setStringValue(4, author);
        record.setStringValue(5, keywords);
        record.setStringValue(6, comments);
        record.setStringValue(7, template);
        record.setStringValue(8, lastAuthor);
        record.setStringValue(9, revisionNumber);
        record.setStringValue(18, applicationName);
        record.setTimeValue(11, lastPrinted);
        record.setTimeValue(12, createdTime);
        record.setTimeValue(13, lastSavedTime);
        record.setTimeValue(10, editTime);
        // The counts and security value are written only when their flag is set. The text, time
        // and thumbnail setters are called for every field, even null ones.
        if (hasPageCount) {
            record.setIntValue(14, pageCount);
        }
        if (hasWordCount) {
            record.setIntValue(15, wordCount);
        }
        if (hasCharCount) {
            record.setIntValue(16, charCount);
        }
        record.setClipboardValue(17, thumbnail);
        if (hasSecurity) {
            record.setIntValue(19, security);
        }
        // The record is handed the writer, and the bytes it produced are then taken with buf as
        // the size holder.
        BufferWriter writer = new BufferWriter(1024);
        record.readFrom(writer);
        byte[] data = writer.takeBytes(buf);
        // The result is copied into an array of exactly buf.size() bytes, so the caller gets only
        // the written length.
        byte[] out = new byte[buf.size()];
        ByteArrays.copyBytes(out, data, buf.size());
        // Writer and record are disposed only after the copy, because data came from the writer.
        if (writer != null) {
            writer.dispose();
        }
        if (record != null) {
            record.dispose();
        }
        return out;
    }

    @Override
    public void release() {
        if (title != null) {
            title.dispose();
            title = null;
        }
        if (subject != null) {
            subject.dispose();
            subject = null;
        }
        if (author != null) {
            author.dispose();
            author = null;
        }
        if (keywords != null) {
            keywords.dispose();
            keywords = null;
        }
        if (comments != null) {
            comments.dispose();
            comments = null;
        }
        if (template != null) {
            template.dispose();
            template = null;
        }
        if (lastAuthor != null) {
            lastAuthor.dispose();
            lastAuthor = null;
        }
        if (revisionNumber != null) {
            revisionNumber.dispose();
            revisionNumber = null;
        }
        if (lastPrinted != null) {
            lastPrinted.dispose();
            lastPrinted = null;
        }
        if (createdTime != null) {
            createdTime.dispose();
            createdTime = null;
        }
        if (lastSavedTime != null) {
            lastSavedTime.dispose();
            lastSavedTime = null;
        }
        if (editTime != null) {
            editTime.dispose();
            editTime = null;
        }
        if (thumbnail != null) {
            thumbnail.dispose();
            thumbnail = null;
        }
        if (applicationName != null) {
            applicationName.dispose();
            applicationName = null;
        }
    }

}
