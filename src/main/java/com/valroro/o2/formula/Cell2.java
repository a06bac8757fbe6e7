/*
 * Wraps one worksheet cell element, writing typed values into its "v" child and "t" attribute and
 * lazily reading its "f" child into a NameDefinition held in formula. The formula's label text is
 * split into reference segments (cellNodes), so row and column edits can rewrite each reference in
 * place through setValueAt, which rebuilds the text and moves the offsets of later segments.
 * usedCount starts unknown at -1, is derived from whether an "f" child exists, and is raised
 * whenever a reference is rewritten or a shared range covers the cell. Each value setter calls
 * reset first, which strips the "v", "is" and "f" children and drops cached formula state.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.CellEnums.FormulaType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

class Cell2 extends BaseValue {

    /**
     * Owning row; getRowCount reads this cell's row from it, and getFormula refreshes it before
     * the first load.
     */
    public SheetRows sheet = null;
    public Element element = null;
    /**
     * The constructor sets -1, meaning not yet parsed; getColumn then reads it once from the "r"
     * attribute.
     */
    public int columnIndex = 0;
    /**
     * The cell's "f" child once found; kept apart from formula so a found element can still be
     * parsed later by loadFormula.
     */
    public Element formulaElement = null;
    public NameDefinition formula = null;
    /**
     * Reference segments of the formula label text, built by getCellNodes; each is a TextSegment2
     * with a start offset and a length.
     */
    public NodeList cellNodes = null;
    /**
     * -1 means unknown; getTypeCode fills it from the "t" attribute and setType keeps it in step
     * with what it writes.
     */
    public int typeCode = -1;
    /**
     * -1 means unknown; getUsedCount and loadFormula derive 0 or 1 from the presence of a formula.
     */
    public int usedCount = -1;
    /**
     * True once the search for the "f" child has been made, so a cell without one is not searched
     * again until reset.
     */
    public boolean loaded = false;

    public Cell2(SheetRows sheet) {
        this.sheet = sheet;

        this.element = null;
        this.columnIndex = -1;
        this.formulaElement = null;
        this.loaded = false;
        this.formula = null;
        this.cellNodes = null;
        this.typeCode = -1;
        this.usedCount = -1;
    }

    public SheetRows getSheet() {
        return sheet;
    }

    /**
     * Code 0 has no case in setType, so "t" is written with null text, which getTypeCode reads
     * back as 0 just like "n"; setType writes nothing if the cached code is already 0. The number
     * is formatted by ArchiveCodec.writeDouble into a builder that is released once the value is
     * set.
     */
    public void setNumber(double value) {
        reset();
        setType(0);

        Element number = (element).getOrAddChild("v", false);
        TextBuilder builder = ArchiveCodec.newStringBuilder();
        ArchiveCodec.writeDouble(builder, value, false);
        number.setValue(builder);
        if (builder != null) builder.release();
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    /**
     * Moves every reference without a sheet name by colDelta columns and rowDelta rows, rewriting
     * the formula text through setValueAt for each one that changed.
     */
    public void removeMatchingCells(int colDelta, int rowDelta) {
        // Builds the segment list on first use; the field is then read directly.
        getCellNodes();
        int count = ArchiveCodec.countItems((ArrayValue) cellNodes);
        if (count > 0) {
            // Walks from the last segment down, so removing segment count cannot shift the index
            // of a segment still to be visited.
            while (true) {
                count--;
                if (count < 0) break;

                RangeRef cell = ((TextSegment2) ArchiveCodec.itemAt2(cellNodes, count)).getStyle();
                // References qualified with a sheet name are left alone.
                if (cell.isValid() && (cell.getSheetName() == null)) {
                    boolean modified = false;
                    if (colDelta != 0) {
                        if (cell.offsetColumns(colDelta)) modified = true;
                    }
                    if (rowDelta != 0) {
                        if (cell.offsetRows(rowDelta)) modified = true;
                    }
                    if (modified) {
                        MutableString ref = cell.format();
                        setValueAt(count, ref);
                        if (ref != null) ref.release();
                        // The text has already been rewritten with the formatted invalid
                        // reference; the segment is only dropped from the list, so later edits no
                        // longer see it.
                        if (!cell.isValid()) ArchiveCodec.removeAt(cellNodes, count, true);
                    }
                } /* end if */
            } /* end while */
        }
    }

    /**
     * Only data-table formulas are changed: their "ref", "r1" and "r2" ranges are shifted for an
     * edit of the given rectangle, and each changed range is written both to formula and to the
     * matching attribute of formulaElement.
     */
    public void applyRangeEdit(int startColumn, int startRow, int endColumn, int endRow, int horizontalDelta, int verticalDelta) {
        getFormula();
        if ((formula != null) && (formula.getFormulaType() == FormulaType._formula_type_data_table)) {
            MutableString refText = formula.getFormulaText();
            if (!ArchiveCodec.isEmptyString(refText)) {
                RangeRef range = RangeRef.parse(0, refText);
                if (range != null) {
                    // shift returns true only if the range changed, so an unchanged range causes
                    // no writes; the "ref" range is rewritten even when it has become invalid.
                    if (range.shift(startColumn, startRow, endColumn, endRow, horizontalDelta, verticalDelta)) {
                        MutableString ref = range.format();
                        formula.setFormulaText(ref);
                        (formulaElement).setAttribute("ref", ref);
                        if (ref != null) ref.release();
                    } /* end if */

                    if (range != null) range.release();
                }
            } /* end if */

            // Once hasLoop is set, the "r1" range is treated as deleted and is no longer shifted.
            if (!formula.hasLoop()) {
                MutableString r1Text = formula.getNameText();
                if (!ArchiveCodec.isEmptyString(r1Text)) {
                    RangeRef range = RangeRef.parse(0, r1Text);
                    if (range != null) {
                        if (range.shift(startColumn, startRow, endColumn, endRow, horizontalDelta, verticalDelta)) {
                            if (range.isValid()) {
                                MutableString ref = range.format();
                                formula.setNameText(ref);
                                (formulaElement).setAttribute("r1", ref);
                                if (ref != null) ref.release();
                            } else {
                                // A shift that invalidates "r1" keeps the old text and instead
                                // marks it deleted through hasLoop and the "del1" attribute.
                                formula.setHasLoop(true);
                                AttributeUtil.setBooleanAttribute(formulaElement, "del1", true);
                            }
                        } /* end if */

                        if (range != null) range.release();
                    }
                } /* end if */
            } /* end if */

            // isVolatile plays for "r2" the same deleted role that hasLoop plays for "r1", with
            // the "del2" attribute.
            if (!formula.isVolatile()) {
                MutableString r2Text = formula.getResultText();
                if (!ArchiveCodec.isEmptyString(r2Text)) {
                    RangeRef range = RangeRef.parse(0, r2Text);
                    if (range != null) {
                        if (range.shift(startColumn, startRow, endColumn, endRow, horizontalDelta, verticalDelta)) {
                            if (range.isValid()) {
                                MutableString ref = range.format();
                                formula.setResultText(ref);
                                (formulaElement).setAttribute("r2", ref);
                                if (ref != null) ref.release();
                            } else {
                                formula.setVolatile(true);
                                AttributeUtil.setBooleanAttribute(formulaElement, "del2", true);
                            }
                        } /* end if */

                        if (range != null) range.release();
                    }
                } /* end if */
            } /* end if */
        } /* end if */
    }

    /**
     * Shifts references for an edit of the given rectangle, touching only references that name
     * workbookName or, when sharedSheet is true, carry no sheet name. A shared-formula master then
     * shifts its "ref" range and raises the used count of covered cells, while a cell with no
     * reference segments that belongs to a shared group adjusts its own count and moves the anchor
     * stored in its formula.
     */
    public void applyConditionalRangeEdit(int startColumn, int startRow, int endColumn, int endRow, int horizontalDelta, int verticalDelta, boolean sharedSheet, MutableString workbookName) {
        getCellNodes();
        NameDefinition formula = getFormula();
        int count = ArchiveCodec.countItems((ArrayValue) cellNodes);
        if (count > 0) {
            while (true) {
                count--;
                if (count < 0) break;

                RangeRef cell = ((TextSegment2) ArchiveCodec.itemAt2(cellNodes, count)).getStyle();
                if (cell.isValid()) {
                    MutableString sheetName = cell.getSheetName();
                    // Unqualified references qualify only when sharedSheet is set; qualified ones
                    // must equal workbookName.
                    if ((sheetName == null && sharedSheet) || ArchiveCodec.isEqualValue(sheetName, workbookName)) {
                        if (cell.shift(startColumn, startRow, endColumn, endRow, horizontalDelta, verticalDelta)) {
                            MutableString ref = cell.format();
                            setValueAt(count, ref);
                            if (ref != null) ref.release();
                            if (!cell.isValid()) ArchiveCodec.removeAt(cellNodes, count, true);
                        }
                    }
                } /* end if */
            } /* end while */

            // A non-empty "ref" marks the master of a shared group; its range lists the cells that
            // share the formula.
            if (formula.getFormulaType() == FormulaType._formula_type_shared) {
                if (!ArchiveCodec.isEmptyString(formula.getFormulaText())) {
                    RangeRef range = new RangeRef(0);
                    boolean shiftedRange = range.parseAll(formula.getFormulaText());
                    if (shiftedRange) {
                        if (range.shift(startColumn, startRow, endColumn, endRow, horizontalDelta, verticalDelta)) {
                            MutableString ref = null;
                            if (range.isValid()) ref = range.format();
                            // An invalid shifted range writes null text, both into formula and
                            // into the "ref" attribute.
                            formula.setFormulaText(ref);
                            (formulaElement).setAttribute("ref", ref);
                            if (ref != null) ref.release();
                        }
                        // The range, shifted or not, is walked cell by cell; count is reused as
                        // the column counter after the segment loop has ended at -1.
                        if (range.isValid()) {
                            WorksheetPart sheet = (this.sheet).getSheet();
                            int left = range.getLeft();
                            int top = range.getTop();
                            int right = range.getRight();
                            int bottom = range.getBottom();
                            for (int row = top; row <= bottom; row++) {
                                for (count = left; count <= right; count++) {
                                    Cell2 cell2 = sheet.getCell(count, row);
                                    // Cells whose used count is zero or below are skipped.
                                    if ((cell2 != null) && (cell2.getUsedCount() > 0)) cell2.incrementUsedCount();
                                }
                            }
                        }
                    }
                    if (range != null) range.release();
                }
            }
        } else if ((formula != null) && (formula.getFormulaType() == FormulaType._formula_type_shared) && ArchiveCodec.isEmptyString(formula.getFormulaText())) {
            // The count rises when the edit point is at or before this cell's column; for a
            // deletion the point is moved back first, e.g. startColumn 5 with horizontalDelta -2
            // compares 3 against the column. Rows follow the same rule.
            if (horizontalDelta > 0) {
                if (startColumn <= getColumn()) incrementUsedCount();
            } else if (horizontalDelta < 0) {
                if ((startColumn + horizontalDelta) <= getColumn()) incrementUsedCount();
            }
            if (verticalDelta > 0) {
                if (startRow <= getRowCount()) {
                    incrementUsedCount();
                }
            } else if (verticalDelta < 0) {
                if ((startRow + verticalDelta) <= getRowCount()) {
                    incrementUsedCount();
                }
            }
            // loadFormula stores the anchor column in rowIndex and its row in order, so they are
            // loaded as a cell position, shifted, and read back from the range's left and top.
            RangeRef range = new RangeRef(0);
            range.setCell(formula.getRowIndex(), formula.getOrder());
            range.shift(startColumn, startRow, endColumn, endRow, horizontalDelta, verticalDelta);
            formula.setRowIndex(range.getLeft());
            formula.setOrder(range.getTop());
            if (range != null) range.release();
        } /* end if */
    }

    /**
     * Replaces reference segment index with ref inside the formula label text, stores the new text
     * in formula and formulaElement, and updates every segment to match.
     */
    public void setValueAt(int index, MutableString ref) {
        MutableString labelText = formula.getLabelText();
        TextSegment2 cell = (TextSegment2) ArchiveCodec.itemAt2(cellNodes, index);
        int previousLength = cell.length;

        TextBuilder builder;
        // The new text is assembled from the label text before cell.start, then ref, then the
        // label text after the old segment end; a segment at start 0 begins directly with ref.
        if (cell.start > 0) {
            builder = ArchiveCodec.groupSubstring(labelText, cell.start);
            if (builder == null) builder = new TextBuilder();
            ArchiveCodec.appendIfNotNull(builder, ref);
        } else {
            builder = ArchiveCodec.makeKeyOrNull(ref, false);
        }
        // The tail is appended only if the old segment did not end the text; a builder is created
        // here if the earlier step yielded none.
        if ((cell.start + cell.length) < ArchiveCodec.lengthOf(labelText)) {
            MutableString suffix = ArchiveCodec.charValueAt(labelText, (cell.start + cell.length));
            if (builder == null) builder = new TextBuilder();
            ArchiveCodec.appendIfNotNull(builder, suffix);
            if (suffix != null) suffix.release();
        }
        formula.setLabelText(builder);
        (formulaElement).setValue(builder);

        // setRef updates cell.length, so the difference from the old length is how far later
        // segments move; e.g. replacing "A1" with "AA10" gives 4 - 2 = 2, and a later segment at
        // start 10 moves to 12.
        cell.setRef(ref);
        int characterDelta = cell.length - previousLength;
        int count = ArchiveCodec.countItems((ArrayValue) cellNodes);
        for (int i = 0; i < count; i++) {
            TextSegment2 cell2 = (TextSegment2) ArchiveCodec.itemAt2(cellNodes, i);
            // Every segment takes the new text, but only those after index change start, since
            // earlier ones lie before the edit.
            cell2.setText(builder);
            if (i > index) cell2.start += characterDelta;
        } /* next */
        if (builder != null) builder.release();
        // Each rewritten reference raises the used count by one.
        incrementUsedCount();
    }

    /**
     * Writes the value into the "v" child after reset, with type code 3.
     */
    public void setInlineString(MutableString value) {
        reset();
        setType(3);

        Element valueElement = (element).getOrAddChild("v", false);
        valueElement.setValue(value);
    }

    public void setElement(Element element) {
        this.element = element;
    }

    /**
     * Takes a retained reference to value and links it back to this cell; passing null leaves the
     * cell reset with no formula.
     */
    public void setFormula(NameDefinition value) {
        reset();
        this.formula = value;
        if (formula == null) return;
        formula.retain();
        formula.parent = this;

        MutableString typeText = null;
        // Only a visible formula is written to the element: the "f" child gets the label text and
        // the "t", "ref", "r1" and "r2" attributes, where null text is passed for a normal type or
        // an empty range.
        if (formula.isVisible()) {
            (element).removeChild("v");

            formulaElement = (element).getOrAddChild("f", false);
            loaded = true;
            (formulaElement).setValue(formula.getLabelText());

            switch (formula.getFormulaType()) {
                case _formula_type_normal:
                    typeText = null;
                    break;

                case _formula_type_array:
                    typeText = new MutableString("array");
                    break;

                case _formula_type_data_table:
                    typeText = new MutableString("dataTable");
                    break;

                case _formula_type_shared:
                    typeText = new MutableString("shared");
                    break;

            }
            (formulaElement).setAttribute("t", typeText);

            if (!ArchiveCodec.isEmptyString(formula.getFormulaText())) typeText = formula.getFormulaText(); // "ref"
            else typeText = null;
            (formulaElement).setAttribute("ref", typeText);

            if (!ArchiveCodec.isEmptyString(formula.getNameText())) typeText = formula.getNameText(); // "r1"
            else typeText = null;
            (formulaElement).setAttribute("r1", typeText);

            if (!ArchiveCodec.isEmptyString(formula.getResultText())) typeText = formula.getResultText(); // "r2"
            else typeText = null;
            (formulaElement).setAttribute("r2", typeText);

            if (formula.hasLoop()) AttributeUtil.setBooleanAttribute(formulaElement, "del1", true);

            if (formula.isVolatile()) AttributeUtil.setBooleanAttribute(formulaElement, "del2", true);
        }
        // The count is 1 whether or not the formula was written to the element.
        setUsedCount(1);
    }

    public void setSheet(SheetRows sheet) {
        this.sheet = sheet;
    }

    public void setBoolean(boolean value) {
        reset();
        setType(1);

        (element).getOrAddChild("v", false).setValue(AttributeUtil.booleanValue(value));
    }

    /**
     * Returns the "si" index read by loadFormula, or -1 when there is no formula or when
     * requireText is set and the "ref" text is null; an empty but non-null text still passes.
     */
    public int getFormulaIndex(boolean requireText) {
        loadFormula();
        if ((formula != null) && (!requireText || (formula.getFormulaText() != null))) return formula.getSheetIndex();
        else return -1;
    }

    public Element getElement() {
        return element;
    }

    /**
     * Positive indices are written to "s"; zero or negative removes the attribute.
     */
    public void setSharedIndex(int index) {
        if (index > 0) AttributeUtil.setIntAttribute(element, "s", index);
        else (element).removeAttribute("s");
    }

    /**
     * The text is looked up through the owning sheet's findSheetIndex, and the lookup result, not
     * the text itself, is stored in "v".
     */
    public void setSharedString(MutableString value) {
        reset();
        setType(5);
        Element valueElement = (element).getOrAddChild("v", false);
        MutableString sharedCell = sheet.getSheet().findSheetIndex(value);
        valueElement.setValue(sharedCell);
        if (sharedCell != null) sharedCell.release();
    }

    /**
     * Maps codes 1 to 6 to their "t" text; 0, -1 and any other code write null. The element is
     * touched only when the code differs from getTypeCode, which may read "t" first.
     */
    public void setType(int value) {
        if (value != getTypeCode()) {
            MutableString typeText = null;
            switch (value) {
                case 1:
                    typeText = new MutableString("b");
                    break;
                case 2:
                    typeText = new MutableString("d");
                    break;
                case 3:
                    typeText = new MutableString("e");
                    break;
                case 4:
                    typeText = new MutableString("inlineStr");
                    break;
                case 5:
                    typeText = new MutableString("s");
                    break;
                case 6:
                    typeText = new MutableString("str");
                    break;
            }
            (element).setAttribute("t", typeText);
            // Caching the written code avoids re-reading "t"; clear stores -1 here, so the next
            // getTypeCode reads the element again.
            typeCode = value;
        }
    }

    /**
     * Unlike loadFormula, this refreshes the owning sheet before the first load.
     */
    public NameDefinition getFormula() {
        NameDefinition result = formula;
        if (result == null) {
            if (sheet != null)
                sheet.refresh();
            result = loadFormula();
        }
        return result;
    }

    public void setUsedCount(int value) {
        usedCount = value;
    }

    /**
     * Parses the "f" child into formula while none is cached, returning null when there is no
     * child or when a shared formula's anchor cannot be found.
     */
    public NameDefinition loadFormula() {
        if (formula == null) {
            // Either loaded or an already known formulaElement means the search was made before.
            if (!loaded && (formulaElement == null)) {
                loaded = true;
                MutableString cellName = (element).getName();
                formulaElement = (element).getChild(cellName, "f", 0);
                if (cellName != null) cellName.release();
            }
            if (formulaElement != null) {
                formula = new NameDefinition(this);
                MutableString typeText = (formulaElement).getAttributeValue("t");
                // A missing or unrecognised "t" gives a normal formula.
                FormulaType formulaType = FormulaType._formula_type_normal;
                if (ArchiveCodec.equalsText(typeText, "array")) {
                    formulaType = FormulaType._formula_type_array;
                } else if (ArchiveCodec.equalsText(typeText, "dataTable")) {
                    formulaType = FormulaType._formula_type_data_table;
                } else if (ArchiveCodec.equalsText(typeText, "shared")) {
                    formulaType = FormulaType._formula_type_shared;
                }
                formula.setFormulaType(formulaType);
                if (typeText != null) typeText.release();

                MutableString formulaText = (formulaElement).getAttributeValue("ref");
                formula.setFormulaText(formulaText);
                if (formulaText != null) formulaText.release();

                int sheetIndex = (formulaElement).getAttributeIndex("si");
                formula.setSheetIndex(sheetIndex);
                // "r1", "r2" and the deleted flags are read only for data tables, matching what
                // applyRangeEdit edits.
                if (formulaType == FormulaType._formula_type_data_table) {
                    MutableString formulaName1 = (formulaElement).getAttributeValue("r1");
                    formula.setNameText(formulaName1);
                    if (formulaName1 != null) formulaName1.release();

                    boolean loop = AttributeUtil.readFlag(formulaElement, "del1");
                    formula.setHasLoop(loop);

                    MutableString formulaName2 = (formulaElement).getAttributeValue("r2");
                    formula.setResultText(formulaName2);
                    if (formulaName2 != null) formulaName2.release();

                    boolean isVolatile = AttributeUtil.readFlag(formulaElement, "del2");
                    formula.setVolatile(isVolatile);
                } /* end if */

                MutableString labelText = (formulaElement).getValue(true);
                formula.setLabelText(labelText);
                if (labelText != null) labelText.release();

                // A shared cell with its own label text is the anchor and stores its own column
                // and row; one with empty text finds its anchor through the "si" index.
                // getFormulaIndex re-enters this method but returns at once, as formula is already
                // set.
                if (formulaType == FormulaType._formula_type_shared) {
                    if (!ArchiveCodec.isEmptyString(formula.getLabelText())) {
                        formula.setRowIndex(getColumn());
                        formula.setOrder(sheet.getRowIndex());
                    } else {
                        ByteBuf row = new ByteBuf(0);
                        ByteBuf column = new ByteBuf(0);
                        if ((sheet.getSheet()).findCellByStyle(getFormulaIndex(false), row, column)) {
                            formula.setRowIndex(row.getValue());
                            formula.setOrder(column.getValue());
                        } else {
                            // Without an anchor the shared formula is released and the cell is
                            // treated as having none.
                            if (formula != null) formula.release();
                            formula = null;
                        }
                    } /* end if */
                } /* end if */
            } /* end if */
            // Set only if still unknown, so counts raised by edits are kept; a dropped shared
            // formula gives 0.
            if (usedCount == -1) usedCount = ((formula == null) ? 0 : 1);
        } /* end if */
        return formula;
    }

    /**
     * Builds the segment list on the first call; it stays empty when there is no formula or its
     * label text is empty.
     */
    public ArrayValue getCellNodes() {
        if (cellNodes == null) {
            cellNodes = ArchiveCodec.getDefaultState();
            NameDefinition formula = getFormula();
            if ((formula != null) && !ArchiveCodec.isEmptyString(formula.getLabelText()))
                TextSegment2.parseInto(formula.getLabelText(), cellNodes);
        } /* end if */
        return cellNodes;
    }

    /**
     * Parses the column from the "r" attribute once and caches it; the row part parsed alongside
     * is discarded.
     */
    public int getColumn() {
        if (columnIndex == -1) {
            MutableString cellName = (element).getAttributeValue("r");
            ByteBuf column = new ByteBuf(0);
            BuiltinNumberFormats.parseCellReference(cellName, column, new ByteBuf(0));
            columnIndex = column.getValue();
            if (cellName != null) cellName.release();
        }
        return columnIndex;
    }

    /**
     * Returns the owning row's index, which the shift logic compares with startRow as this cell's
     * row.
     */
    public int getRowCount() {
        return sheet.getRowIndex();
    }

    /**
     * Missing, empty or "n" text is 0, and "b", "d", "e", "inlineStr", "s", "str" are 1 to 6;
     * unrecognised text leaves -1, so the attribute is read again on the next call.
     */
    public int getTypeCode() {
        if (typeCode == -1) {
            MutableString typeText = (element).getAttributeValue("t");
            if (ArchiveCodec.isEmptyString(typeText) || ArchiveCodec.equalsText(typeText, "n")) {
                typeCode = 0;
            } else if (ArchiveCodec.equalsText(typeText, "b")) {
                typeCode = 1;
            } else if (ArchiveCodec.equalsText(typeText, "d")) {
                typeCode = 2;
            } else if (ArchiveCodec.equalsText(typeText, "e")) {
                typeCode = 3;
            } else if (ArchiveCodec.equalsText(typeText, "inlineStr")) {
                typeCode = 4;
            } else if (ArchiveCodec.equalsText(typeText, "s")) {
                typeCode = 5;
            } else if (ArchiveCodec.equalsText(typeText, "str")) {
                typeCode = 6;
            }
            if (typeText != null) typeText.release();
        }
        return typeCode;
    }

    /**
     * Resets, forgets the type code and removes every child of the element, returning this cell.
     */
    public BaseValue clear() {
        reset();
        setType(-1);
        (element).clearChildren();
        return this;
    }

    /**
     * Setting usedCount to 0 rather than -1 keeps getUsedCount from re-deriving it, and clearing
     * loaded lets loadFormula search again.
     */
    public void reset() {
        (element).removeChild("v");
        (element).removeChild("is");
        (element).removeChild("f");
        if (formula != null) {
            formula.release();
            formula = null;
        }
        ArchiveCodec.releaseChildren(cellNodes);
        if (cellNodes != null) {
            cellNodes.release();
            cellNodes = null;
        }
        formulaElement = null;
        loaded = false;
        setUsedCount(0);
    }

    /**
     * Releases the formula and segments this cell holds; the element itself is left as it is.
     */
    @Override
    public void dispose() {
        if (formula != null) {
            formula.release();
            formula = null;
        }
        ArchiveCodec.releaseChildren(cellNodes);
        if (cellNodes != null) {
            cellNodes.release();
            cellNodes = null;
        }
    }

    /**
     * Derives the count from the presence of an "f" child without building the formula, and marks
     * the search as done.
     */
    public int getUsedCount() {
        if (usedCount == -1) {
            if (!loaded && (formulaElement == null)) {
                loaded = true;
                formulaElement = (element).getChild("f", 0);
            }
            usedCount = ((formulaElement == null) ? 0 : 1);
        }
        return usedCount;
    }

    public void incrementUsedCount() {
        usedCount++;
    }
}
