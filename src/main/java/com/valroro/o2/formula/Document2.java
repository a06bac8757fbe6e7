/*
 * Models a block of paragraph-like children that, while autoInsert is on, is never seen empty:
 * child count and child access first insert a main DataCell when there are no children. It builds
 * plain paragraphs through insertChild, insertAt and paragraphAt. It also builds a table-holding
 * Schedule whose six border slots each get a coloured run. Range edits go only to DataCell
 * children that overlap the range. The properties container is owned and released with the
 * children.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

public class Document2 extends LayoutNode2 {
    @Override
    public BaseValue getHost() {
        // Hands out a copy so the caller owns it, or null when no properties are held.
        return this.properties == null ? null : this.properties.copy();
    }

    public void ensureNonEmpty() {
        this.ensureInserted(true);
    }

    @Override
    public int getChildCount() {
        this.ensureNonEmpty();
        return super.getChildCount();
    }

    public DataCell insertChild(int index, boolean main) {
        // The reference taken at construction is released once the cell is inserted, so the
        // returned cell is not retained for the caller.
        DataCell d = new DataCell(main);
        this.insertChild(d, index);
        if (d != null) {
            d.release();
        }
        return d;
    }

    /** A new paragraph put in at index (Integer.MAX_VALUE appends), as insertChild(int, boolean) makes it. */
    public DataCell paragraphAt(int index, boolean main) {
        return insertChild(index, main);
    }

    @Override
    public LayoutNode2 getChildAt(int index) {
        this.ensureNonEmpty();
        return super.getChildAt(index);
    }

    public void ensureInserted(boolean main) {
        // This runs on every getChildCount and getChildAt call, so merely reading an empty block
        // with autoInsert on inserts a paragraph.
        if (this.autoInsert && (ArchiveCodec.countItems((ArrayValue) this.children) == 0)) {
            this.insertChild(0, main);
        }
    }

    public Border createRun(TwoSlotNode cell) {
        // Each run gets its own ColorValue set to 255; the local colour reference is released
        // after storeColor.
        Border run = new Border(cell);
        ColorValue color = new ColorValue();
        color.setRgb(255);
        run.storeColor(color);
        if (color != null) {
            color.release();
        }
        return run;
    }

    public Schedule buildParagraph(int position) {
        // Fills all six slots of a fresh TwoSlotNode with runs, each released after being set. The
        // node becomes the borders of a TableWriter, and that writer becomes the Schedule's root.
        // The autoreleased Schedule is then inserted at position.
        Schedule p = new Schedule();
        TwoSlotNode cell = new TwoSlotNode();
        Border run = null;
        run = this.createRun(cell);
        cell.setTopLeft(run);
        if (run != null) {
            run.release();
        }
        run = this.createRun(cell);
        cell.setTopRight(run);
        if (run != null) {
            run.release();
        }
        run = this.createRun(cell);
        cell.setBottomLeft(run);
        if (run != null) {
            run.release();
        }
        run = this.createRun(cell);
        cell.setBottomRight(run);
        if (run != null) {
            run.release();
        }
        run = this.createRun(cell);
        cell.setLeftChild(run);
        if (run != null) {
            run.release();
        }
        run = this.createRun(cell);
        cell.setRightChild(run);
        if (run != null) {
            run.release();
        }
        TableWriter table = new TableWriter();
        table.setBorders(cell);
        p.setRoot(table);
        table.release();
        LayoutNode2 cImpl = (LayoutNode2) p.autorelease();
        this.insertChild(cImpl, position);
        return p;
    }

    @Override
    public int applyChildRange(int start, int len, NodeList formulas) {
        // Children are taken in order. Those ending at or before start are skipped, and the walk
        // stops at the first child starting at or after start + len, or once modified reaches len.
        // Example: start 10, len 5 gives lastPos 15; a child at 0 of length 10 is skipped, one at
        // 10 of length 8 is forwarded, one at 18 ends the walk.
        int modified = 0;
        int lastPos = start + len;
        int count = this.getChildCount();
        for (int index = 0; (index < count) && (modified < len); index++) {
            Paragraph2 p = (Paragraph2) this.getChild(index);
            int currentPos = p.getStart();
            if (p.getLength() + currentPos > start) {
                if (currentPos >= lastPos) {
                    break;
                }
                if (p instanceof DataCell) {
                    modified += p.applyChildRange(start, len, formulas);
                }
            }
        }
        return modified;
    }

    /** A full copy of one of the block's paragraphs, content and formatting (see cloneWith); not inserted. */
    public Paragraph2 cloneParagraph(Paragraph2 para) {
        return (Paragraph2) para.cloneWith(null);
    }

    public DataCell insertAt(int position) {
        return this.insertChild(position, true);
    }

    @Override
    public void releaseChildren() {
        if (this.properties != null) {
            this.properties.release();
            this.properties = null;
        }
    }

    /** Where the block's text starts and how long it is (see SectionPage). */
    public int getStartOffset() {
        return getStart();
    }

    public int getExtent() {
        return getLength();
    }

    public Document2() {
        // Every constructed block starts with autoInsert on, unlike the field default.
        this.autoInsert = true;
        this.properties = null;
    }

    public boolean autoInsert = false;
    public ParagraphContainer properties = null;
}
