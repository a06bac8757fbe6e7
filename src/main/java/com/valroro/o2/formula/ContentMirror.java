package com.valroro.o2.formula;

import com.valroro.datetime.SheetObject;
import com.valroro.datetime.SurfaceCache;
import com.valroro.text.BaseValue;

/**
 * Keeps a word document's saved copy (ContentHolder.content, the package exportBytes writes) in
 * step with the edits, in the editor's text, table, shape and table-layout roles (see attachTo). Any change it is told
 * of drops the copy, so that exportBytes builds it anew from the edited document (its lazy path,
 * ShapeConverter.load; a DOC's DocumentContent, DocumentBuilder.saveDocument). A copy that keeps an
 * encrypted source file (sourceDocument, saved through loadPicture) is built anew at once, with that source.
 */
public class ContentMirror implements TextMirror, TableMirror, ShapeMirror, LayoutEngine2 {
    private final DocumentEditor2 document;

    public ContentMirror(DocumentEditor2 document) {
        this.document = document;
    }

    /** Sets this mirror in the document's text, table, shape and table-layout roles; set once the document is opened or created. */
    public void attachTo() {
        document.textBridge = this;
        document.lineBuilder = this;
        document.rangeOps = this;
        document.owner = this;
        document.cursorTracker = this;
        document.layout = this;
        document.pageLayout = this;
        document.rowListener = this;
        document.observer = this;
        document.formatSink = this;
        document.layoutState = this;
        document.shapes = this;
        document.imageRenderer = this;
        document.shapeManager = this;
        document.layoutEngine = this;
    }

    /** The document changed: its saved copy no longer holds it. */
    public void changed() {
        ContentHolder holder = (ContentHolder) document.contentHolder;
        SurfaceCache source = holder.content != null ? holder.content.sourceDocument : null;
        holder.releaseChildren();
        // a DOC's model (DocumentBuilder.saveDocument) is built anew from the edited document too
        document.content = null;
        if (source != null) {
            holder.content = ShapeConverter.load(document);
            holder.content.sourceDocument = source;
        }
    }

    // TextMirror

    public void textInserted(int position, int length) {
        changed();
    }

    public void textRemoved(int position, int length) {
        changed();
    }

    public void removeSpan(BaseValue item, int offset, int span) {
        changed();
    }

    public void applyRange(int offset, int span, CharacterProps style, boolean extend) {
        changed();
    }

    /** The copy is built from the document itself, so no value of its own stands for the paragraph. */
    public BaseValue createValue(DataCell paragraph, TextCursor cursor, boolean numbered) {
        return null;
    }

    public BaseValue createValueAt(TextCursor cursor) {
        return null;
    }

    public void insertValue(DataCell paragraph, BaseValue value, TextCursor end, int index, boolean replace) {
        changed();
    }

    public void applyParagraphRange(TextCursor start, TextCursor end, Paragraph3 props, LayoutEnums.Stepper stepper) {
        changed();
    }

    public BaseValue applyTo(TextRun2 run, TextCursor cursor, BaseValue text) {
        changed();
        return null;
    }

    public void applyStyle(CharacterProps style, TextCursor start, TextCursor end, boolean extend, boolean notify) {
        changed();
    }

    public void refresh(TextRun2 run, int start, int length) {
        changed();
    }

    public void attach(TextCursor cursor) {
        changed();
    }

    public void track(TextCursor cursor) {
        changed();
    }

    // TableMirror

    public void placeCell(int sheetIndex, int columnStart, int row, int column) {
        changed();
    }

    public void applyCellBorders(int index, int span, boolean active) {
        changed();
    }

    public void applyRowBorders(int index, int span, boolean active) {
        changed();
    }

    public void applyColumnBorders(int index, int depth, int count, boolean active) {
        changed();
    }

    public void notifyRowProperties(TableRow2 row, boolean repeatHeader, double preferredWidth, boolean keepTogether) {
        changed();
    }

    public void onCellProperties(CellRecord3 cell, boolean override, boolean locked, int dayMinutes, double fraction) {
        changed();
    }

    public void notifyCellRemoval(TableRow2 row, int columnIndex) {
        changed();
    }

    public void notifySpan(CellRecord3 cell, int span) {
        changed();
    }

    public void notifySpanIndex(CellRecord3 cell, int index) {
        changed();
    }

    public void notifyState(CellRecord3 cell, boolean explicit, boolean locked, int dayMinutes, double fraction) {
        changed();
    }

    public void applyCellFormat(int rowBase, int columnBase, int row, int column, CellBorders style) {
        changed();
    }

    // ShapeMirror

    public void insertPicture(TextCursor cursor, SheetObject picture) {
        changed();
    }

    public void insertShapeAt(DiagramShape2 shape, TextCursor cursor, ShapeTypes.ShapeKind kind, double width, double height) {
        changed();
    }

    public void addShape(PictureShape shape) {
        changed();
    }

    public void placePicture(PictureShape2 shape, TextCursor cursor, double x, double y, double width, double height, SheetObject picture) {
        changed();
    }

    public void placeShape(DiagramShape2 shape, ShapeTypes.ShapeKind kind, TextCursor cursor, double x, double y, double width, double height) {
        changed();
    }

    public void syncDrawing(EngineObject source, int index, DrawingProps drawing, boolean recursive) {
        changed();
    }

    // LayoutEngine2: a table's columns and rows changed; the copy keeps no layout data of its own

    public void notifyDayResized(Schedule table, int column, int minutes) {
        changed();
    }

    public void notifyDayRemoved(Schedule table, int column) {
        changed();
    }

    public void notifyRowRemoved(Schedule table, int row) {
        changed();
    }

    public BaseValue attachRowCells(Schedule table, int row, int count) {
        changed();
        return null;
    }

    public BaseValue buildLayoutData(Schedule table, BaseValue context, int cellCount, int rowCount) {
        return null;
    }

    public void applyLayoutData(Schedule table, BaseValue layoutData, BaseValue previous) {
    }
}
