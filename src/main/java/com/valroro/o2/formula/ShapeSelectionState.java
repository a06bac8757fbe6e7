/*
 * Conversion state shared across shapes: the owning editor, an optional anchor shape, node lists,
 * master records, open complex fields and registered shape types. The three lookup methods answer
 * from the anchor owner's document when an anchor with a reference is set, and from the given
 * package otherwise.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class ShapeSelectionState extends StyleHolder {
    public DocumentEditor2 selectionOwner = null;
    public ParagraphHolder anchorShape = null;
    public NodeList nodes = null;
    public MasterRecord leftMaster = null;
    public MasterRecord rightMaster = null;
    public MasterRecord topMaster = null;
    public MasterRecord bottomMaster = null;
    public MasterRecord sourceMaster = null;
    public MasterRecord targetMaster = null;
    public NodeList rowNodes = null;
    public NodeList columnNodes = null;
    /** Complex fields (w:fldChar) begun and not yet ended. */
    public NodeList fieldStack = null;
    /** The paragraph holder whose paragraphs convert now (see ShapeConverter.convertWithContext); null otherwise. */
    public ParagraphHolder holder = null;
    /** The v:shapetype elements registered so far; shapes look their type up here. */
    public ArrayValue shapeTypes = null;

    /**
     * The five lists start from ArchiveCodec.getDefaultState. The anchor, holder and master
     * records start null and are filled in by whoever uses this state.
     */
    public ShapeSelectionState(DocumentEditor doc, DocumentEditor2 session) {
        super(doc);
        selectionOwner = session;
        anchorShape = null;
        nodes = ArchiveCodec.getDefaultState();
        leftMaster = null;
        rightMaster = null;
        topMaster = null;
        bottomMaster = null;
        sourceMaster = null;
        targetMaster = null;
        rowNodes = ArchiveCodec.getDefaultState();
        columnNodes = ArchiveCodec.getDefaultState();
        fieldStack = ArchiveCodec.getDefaultState();
        shapeTypes = ArchiveCodec.getDefaultState();
    }

    /**
     * pkg must be a DocumentEditor because of the cast. The cell receives the anchor's reference,
     * or else the document's cursor, and true is returned in both cases.
     */
    public boolean writeSourceId(OpcPackage pkg, CellHolder cell) {
        boolean result = true;
        boolean ok = false;
        DocumentEditor doc = (DocumentEditor) pkg;
        if (anchorShape != null && anchorShape.reference != null) {
            cell.setCell(anchorShape.reference);
            ok = true;
        }
        if (!ok) {
            cell.setCell(doc.cursor);
        } else {
            result = ok;
        }
        return result;
    }

    /**
     * Puts the archive index that images are read from into cell: the anchor owner's document
     * when there is an anchor, otherwise this document. False when that package has no archive.
     */
    public boolean findEntryIndex(OpcPackage pkg, CellHolder cell) {
        DocumentEditor doc = (DocumentEditor) pkg;
        // Uses the same anchor test as writeSourceId and writeTargetId, but switches to the anchor
        // owner's headerFooters document.
        if (anchorShape != null && anchorShape.reference != null) {
            doc = anchorShape.owner.headerFooters;
        }
        cell.setCell(doc.partPackage);
        return doc.partPackage != null;
    }

    /**
     * The cell receives the end cursor of the anchor owner's headerFooters document, or else of
     * pkg. True is returned in both cases.
     */
    public boolean writeTargetId(OpcPackage pkg, CellHolder cell) {
        boolean result = true;
        boolean ok = false;
        DocumentEditor doc = (DocumentEditor) pkg;
        if (anchorShape != null && anchorShape.reference != null) {
            cell.setCell(anchorShape.owner.headerFooters.endCursor);
            ok = true;
        }
        if (!ok) {
            cell.setCell(doc.endCursor);
        } else {
            result = ok;
        }
        return result;
    }

    /**
     * rowNodes, columnNodes and fieldStack have their elements released before the list. nodes and
     * shapeTypes release only the list. The anchor, holder, owner and master records are not
     * released here.
     */
    @Override
    public void dispose() {
        if (nodes != null) {
            nodes.release();
            nodes = null;
        }
        ArchiveCodec.releaseChildren(rowNodes);
        if (rowNodes != null) {
            rowNodes.release();
            rowNodes = null;
        }
        ArchiveCodec.releaseChildren(columnNodes);
        if (columnNodes != null) {
            columnNodes.release();
            columnNodes = null;
        }
        if (shapeTypes != null) {
            shapeTypes.release();
            shapeTypes = null;
        }
        ArchiveCodec.releaseChildren(fieldStack);
        if (fieldStack != null) {
            fieldStack.release();
            fieldStack = null;
        }
    }

}
