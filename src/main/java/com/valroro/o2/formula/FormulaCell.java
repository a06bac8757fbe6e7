package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.ByteSink;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * In-memory representation of a cell containing a formula.
 *
 * @see FormulaRecord2
 *
 */
class FormulaCell extends BaseValue {
    /** Cell formula record — row/col coordinates plus formatting. */
    public FormulaRecord2 cellCoord;

    /** Raw array formula data (from CellRecord4), or null. */
    public CellRecord4 arrayData;

    /** Whether the formula has been parsed and the result extracted. */
    public boolean computed;

    /** Extracted formula result, or null. */
    public NameDefinition result;

    /** Parsed main formula tree, or null if not yet parsed. */
    public SequenceNode parsedFormula;

    /** Parsed array formula tree, or null if not yet parsed. */
    public SequenceNode arrayParsedFormula;

    /** Cached string result read along with the formula, or null. */
    public MutableString cachedValue;

    /** Raw data table formula data (from TableCellFormat2), or null. */
    public TableCellFormat2 dataTableData;

    /** Revision counter for detecting changes since last evaluation. */
    public int revision;

    /**
     * Initializes a new empty formula cell with no data or results.
     */
    public FormulaCell() {
        cellCoord = new FormulaRecord2();
        cachedValue = null;
        arrayData = null;
        dataTableData = null;
        computed = false;
        result = null;
        parsedFormula = null;
        arrayParsedFormula = null;
        revision = 1;
    }

    /**
     * Evaluates a formula at the given position.
     *
     * @param currentFormula
     * @param cps
     * @return result or null
     */
    public MutableString evaluateAt(
            SequenceNode currentFormula,
            Worksheet2 cps
    ) {
        return currentFormula.evaluate(
                cps,
                this.cellCoord.getRow(),
                this.cellCoord.getCol()
        );
    }

    /**
     * Returns the cell formula record.
     *
     * @return cell formula record
     */
    public FormulaRecord2 getCellCoord() {
        return this.cellCoord;
    }

    /**
     * Builds the evaluated result of this cell once and caches it.
     *
     * @param cps
     * @return result or null
     */
    public NameDefinition computeResult(Worksheet2 cps) {
        boolean isShared = false;
        MutableString strFormula = null;
        SequenceNode parsedFormula = null;

        if (!computed) {
            // Make a formula.
            result = new NameDefinition(this);

            // Pick up the formula type.
            ValueTypes.FormulaType formType = getFormulaType();
            result.setFormulaType(formType);

            // Pick up column and row coordinates.
            char uRow = this.cellCoord.getRow();
            char uCol = this.cellCoord.getCol();

            // Prepare variables for the representation of 'shrFmla' and 'array'
            // formulas.
            if (formType == ValueTypes.FormulaType._formula_type_shared) {
                // ... Get the upper-left cell of the pattern cell range.
                ByteSink firstRow = new ByteSink('\0');
                ByteSink firstCol = new ByteSink('\0');

                if (this.getParsedFormula().readLeafRange(firstRow, firstCol)) {
                    result.setRowIndex(firstRow.getValue());
                    result.setOrder(firstCol.getValue());

                    // .. Check whether the pattern is anchored at another cell
                    isShared = (firstRow.getValue() != uRow || firstCol.getValue() != uCol);
                }
                // ... regular or error shared formula
                if (!isShared) {
                    // Make a string formula.
                    // findRange takes the column first, as updateFormulaStates calls it.
                    ShapeNode2 fec = cps.findRange(uCol, uRow);
                    strFormula = BuiltinNumberFormats.ratioFormat(
                            fec.getFirstRow(),
                            fec.getFirstCol(),
                            fec.getLastRow(),
                            fec.getLastCol()
                    );

                    parsedFormula = fec.getGraphic();
                }
            } else if (formType == ValueTypes.FormulaType._formula_type_array) {
                // Make a string formula.
                strFormula = BuiltinNumberFormats.ratioFormat(
                        this.arrayData.getKeyChar(),
                        this.arrayData.getKeyType(),
                        this.arrayData.getValueChar(),
                        this.arrayData.getValueType()
                );

                // Switch to array formula handler.
                parsedFormula = this.getArrayParsedFormula();
            } else if (formType == ValueTypes.FormulaType._formula_type_data_table) {
                // Make a string formula.
                strFormula = BuiltinNumberFormats.ratioFormat(
                        this.dataTableData.getFirstRow(),
                        this.dataTableData.getFirstCol(),
                        this.dataTableData.getLastRow(),
                        this.dataTableData.getLastCol()
                );

                // Item formula is not important.
                parsedFormula = null;
            } else {
                // Normal formula.
                parsedFormula = this.getParsedFormula();

                // ... Get the upper-left cell of the pattern cell range.
                ByteSink firstRow = new ByteSink('\0');
                ByteSink firstCol = new ByteSink('\0');

                if (this.getParsedFormula().readLeafRange(firstRow, firstCol)) {
                    result.setFormulaType(ValueTypes.FormulaType._formula_type_array);
                    result.setVisible(false);
                    result.setRowIndex(firstRow.getValue());
                    result.setOrder(firstCol.getValue());

                    NameDefinition f = cps.getCellData((int) firstRow.getValue(), (int) firstCol.getValue());
                    result.setNext(f);

                    isShared = true;
                }
            }

            result.setFormulaText(strFormula);

            // Zap the string expression.
            if (strFormula != null) {
                strFormula.dispose();
            }

            // ... evaluate only when the formula is not anchored elsewhere.
            if (!isShared) {
                // Pick up value.
                MutableString str;

                // May not have a item -- as array entries
                //
                if (parsedFormula != null) {
                    // Get the string value.
                    str = this.evaluateAt(
                            parsedFormula,
                            cps
                    );
                } else // unless its a blank table...
                {
                    if (formType == ValueTypes.FormulaType._formula_type_data_table) {
                        str = ArchiveCodec.getScratchBuffer();
                    } else {
                        // or some bad?
                        str = null;
                    }
                }

                // ... no value -- drop the result.
                if (str == null) {
                    if (result != null) {
                        result.dispose();
                        result = null;
                    }
                } else {
                    result.setLabelText(str);

                    // Zap the fec eval.
                    if (str != null) {
                        str.dispose();
                    }
                }
            }

            computed = true;
        }

        return this.result;
    }

    /**
     * Reports the range of an array or data table formula; for other types
     * the holders are left untouched.
     *
     * @param firstCol
     * @param firstRow
     * @param lastCol
     * @param lastRow
     */
    public void getRange(
            ByteSink firstCol,
            ByteSink firstRow,
            ByteSink lastCol,
            ByteSink lastRow
    ) {
        ValueTypes.FormulaType formType = getFormulaType();
        if (formType == ValueTypes.FormulaType._formula_type_array) {
            if (firstCol != null) {
                firstCol.setValue((char) this.arrayData.getKeyType());
            }
            if (firstRow != null) {
                firstRow.setValue(this.arrayData.getKeyChar());
            }
            if (lastCol != null) {
                lastCol.setValue((char) this.arrayData.getValueType());
            }
            if (lastRow != null) {
                lastRow.setValue(this.arrayData.getValueChar());
            }
        } else if (formType == ValueTypes.FormulaType._formula_type_data_table) {
            if (firstCol != null) {
                firstCol.setValue((char) this.dataTableData.getFirstCol());
            }
            if (firstRow != null) {
                firstRow.setValue(this.dataTableData.getFirstRow());
            }
            if (lastCol != null) {
                lastCol.setValue((char) this.dataTableData.getLastCol());
            }
            if (lastRow != null) {
                lastRow.setValue(this.dataTableData.getLastRow());
            }
        }
    }

    /**
     * Replaces this cell's formula with the one parsed from the given
     * definition; only normal formulas are taken.
     *
     * @param cps
     * @param formula
     * @return true if handled
     */
    public boolean loadFormulaResult(
            Worksheet2 cps,
            NameDefinition formula
    ) {
        // Remember semantics of function
        boolean result = false;

        // Token list for the parse tree.
        NodeList dload = new NodeList();

        // Check the parse was okay
        //
        if (formula.getFormulaType() == ValueTypes.FormulaType._formula_type_normal
                && FormulaParser.parse(
                formula.getLabelText(),
                cps,
                dload
        )) {
            // Blow away any current data.
            if (this.arrayData != null) {
                this.arrayData.dispose();
                this.arrayData = null;
            }

            if (this.dataTableData != null) {
                this.dataTableData.dispose();
                this.dataTableData = null;
            }

            if (this.parsedFormula != null) {
                this.parsedFormula.dispose();
                this.parsedFormula = null;
            }

            if (this.arrayParsedFormula != null) {
                this.arrayParsedFormula.dispose();
                this.arrayParsedFormula = null;
            }

            // Remember this is not a shared formula
            this.cellCoord.setFlag(
                    '\b',
                    false
            );

            // Capture formula.
            switch (formula.getFormulaType()) {
                case _formula_type_normal:
                    this.parsedFormula = new SequenceNode(dload);
                    result = true;
                    break;
                default:
                    break;
            }
        }

        // Clear all memoized materials.
        if (result) {
            this.reset();
            this.revision = 1;
        } else {
            // Release all supplied.
            ArchiveCodec.releaseChildren(dload);
            if (dload != null) {
                dload.dispose();
            }
        }

        // Semantics on worked.
        return result;
    }

    /**
     * Helper to parse a record.
     *
     * @param sheet
     * @param zval
     * @param rec
     * @param recz
     * @return True if we handled it.
     */
    public boolean parseRecord(
            Worksheet2 sheet,
            CharValue zval,
            RecordReader rec,
            int recz
    ) {
        // Defaults.
        boolean result = false;

        // Get the cell formula record.
        result = cellCoord.matchStreamLength(
                zval,
                rec,
                recz
        );

        // peek at the following record id.
        char recId = ErrorValues.readChar(rec);

        // array formula record.
        if (recId == '\u0221') {
            this.arrayData = new CellRecord4();
            result = this.arrayData.matchStream(
                    zval,
                    rec
            );
        }

        // data table record.
        if (recId == '\u0236') {
            dataTableData = new TableCellFormat2();
            result = dataTableData.matchStream(
                    zval,
                    rec
            );
        }

        // shared formula records.
        if (recId == '\u00bc' || recId == '\u04bc') {
            result = sheet.readMergedRange(
                    zval,
                    rec
            );
        }

        // cached string record.
        if (cellCoord.getSymbol() == 0xFFFF && cellCoord.getFontIndex() == 0) {
            if (ErrorValues.readChar(rec) == '\u0207') {
                this.cachedValue = ErrorValues.readContinuedString(rec);
            }
        }

        return result;
    }

    /**
     * Emit current formula cell.
     *
     * @param cps
     * @param zval
     * @param file
     * @return true if success
     */
    public boolean writeTo(
            Worksheet2 cps,
            CharValue zval,
            BiffWriter file
    ) {
        // Get the current item formula.
        boolean result = true;
        if (this.parsedFormula != null) {
            // Make a sparse stream.
            BufferWriter sparse = new BufferWriter(100);
            result = this.parsedFormula.encode(sparse);

            // Dump the sparse stream into the packer.
            if (result) {
                // gather bytes out of the current memory stream.
                ByteBuf size = new ByteBuf(0);
                byte[] data = sparse.getBuffer(size);
                // add them to our formula.
                this.cellCoord.readPayload(data, size.getValue());
            }

            // clean up
            sparse.dispose();
        }

        // write out the top part.
        if (result) {
            result = this.cellCoord.matchSequence(
                    '\u0006',
                    zval,
                    file
            );
        }

        // ok. if we have a array item, then do that.
        if (result) {
            if (this.arrayData != null) {
                // Get the current item formula.
                if (this.arrayParsedFormula != null) {
                    // Make a sparse stream.
                    BufferWriter sparse = new BufferWriter(100);
                    result = this.arrayParsedFormula.encode(sparse);

                    // Dump the sparse stream into the packer.
                    if (result) {
                        // gather bytes out of the current memory stream.
                        ByteBuf size = new ByteBuf(0);
                        byte[] data = sparse.getBuffer(size);

                        // add them to our formula.
                        this.arrayData.loadData(
                                data,
                                size.getValue()
                        );
                    }

                    // clean up
                    sparse.dispose();
                }

                // write out the top part.
                if (result) {
                    result = this.arrayData.matchSequence(
                            '\u0221',
                            zval,
                            file
                    );
                }
            }
        }

        if (result) {
            if (this.dataTableData != null) {
                result = this.dataTableData.matchSequence(
                        '\u0236',
                        zval,
                        file
                );
            }
        }

        // Write the shared formula record once.
        if (result) {
            if (this.cellCoord.hasFlag((char) 0x08)) {
                // get cell at formula.
                char lx = this.cellCoord.getCol();
                ShapeNode2 cell = cps.findRange(
                        lx,
                        this.cellCoord.getRow()
                );

                // has not been used.
                if (cell != null
                        && !cell.isLocked()) {
                    // write shared formula record.
                    result = cell.matchSequence(
                            '\u04bc',
                            zval,
                            file
                    );

                    // mark it used.
                    cell.setLocked(true);
                }
            } // else do nothing
        }

        // See if we have a cached string to dump.
        if (result) {
            if (this.cachedValue != null) {
                result = ErrorValues.writeString(
                        file,
                        this.cachedValue
                );
            }
        }

        // work over.
        return result;
    }

    /**
     * Shifts the array formula range and its parse tree.
     *
     * @param uh
     */
    public void shiftArray(TextRange2 uh) {
        // cache some items about the array clause off the range.
        char uKey = this.arrayData.getKeyChar();
        char colKey = this.arrayData.getValueChar();

        byte sKey = this.arrayData.getKeyType();
        byte eKey = this.arrayData.getValueType();

        int yOffset = uh.getDy();
        int xOffset = uh.getDx();

        // does the move break us?
        if (!uh.overlapsRegion(
                (char) sKey,
                uKey,
                (char) eKey,
                colKey
        )) {
            // start col and row.
            if (uh.intersects(
                    (char) sKey,
                    uKey
            )) {
                this.arrayData.setKeyChar((char) (uKey + yOffset));
                this.arrayData.setKeyType((byte) (sKey + xOffset));
            }

            // end col and row.
            if (uh.intersects(
                    (char) eKey,
                    colKey
            )) {
                this.arrayData.setValueChar((char) (colKey + yOffset));
                this.arrayData.setValueType((byte) (eKey + xOffset));
            }
        }

        // Shift the array formula -- if we need to.
        SequenceNode uFormula = this.getArrayParsedFormula();
        if (uFormula != null) {
            char col = this.cellCoord.getCol();
            uFormula.applyChildren(
                    uh,
                    this.cellCoord.getRow(),
                    col
            );
        }
    }

    /**
     * Shift a data table by a given amount.
     *
     * @param uh
     */
    public void shiftDataTable(TextRange2 uh) {
        // cache some items about the cell being added from the current range.
        char i16iRow = this.dataTableData.getFirstRow();
        char colKey = this.dataTableData.getLastRow();

        byte sKey = this.dataTableData.getFirstCol();
        byte eKey = this.dataTableData.getLastCol();

        char rowCell1 = this.dataTableData.getRowInputRow();
        short rowCell2 = this.dataTableData.getRowInputCol();
        char colCell1 = this.dataTableData.getColInputRow();
        short colCell2 = this.dataTableData.getColInputCol();

        int yOffset = uh.getDy();
        int xOffset = uh.getDx();

        // does the move break us?
        if (!uh.overlapsRegion(
                (char) sKey,
                i16iRow,
                (char) eKey,
                colKey
        )) {
            // start col and row.
            if (uh.intersects(
                    (char) sKey,
                    i16iRow
            )) {
                this.dataTableData.setFirstRow((char) (i16iRow + yOffset));
                this.dataTableData.setFirstCol((byte) (sKey + xOffset));
            }

            // end col and row.
            if (uh.intersects(
                    (char) eKey,
                    colKey
            )) {
                this.dataTableData.setLastRow((char) (colKey + yOffset));
                this.dataTableData.setLastCol((byte) (eKey + xOffset));
            }
        }

        // row input cell, unless already invalidated.
        if (!this.dataTableData.hasFlag((char) 0x10)) {
            if (uh.overlaps(
                    (char) rowCell2,
                    rowCell1
            )) {
                this.dataTableData.setFlag(
                        (char) 0x10,
                        true
                );
                this.dataTableData.setRowInputRow((char) 0xFFFF);
                this.dataTableData.setRowInputCol((short) 0xFFFF);
            } else {
                if (uh.intersects(
                        (char) rowCell2,
                        rowCell1
                )) {
                    this.dataTableData.setRowInputRow((char) (rowCell1 + yOffset));
                    this.dataTableData.setRowInputCol((short) (rowCell2 + xOffset));
                }
            }
        }

        if (this.dataTableData.hasFlag((char) 0x08)
                && !this.dataTableData.hasFlag(' ')) {
            if (uh.overlaps(
                    (char) colCell2,
                    colCell1
            )) {
                this.dataTableData.setFlag(
                        ' ',
                        true
                );
                this.dataTableData.setColInputRow((char) 0xFFFF);
                this.dataTableData.setColInputCol((short) 0xFFFF);
            } else {
                if (uh.intersects(
                        (char) colCell2,
                        colCell1
                )) {
                    this.dataTableData.setColInputRow((char) (colCell1 + yOffset));
                    this.dataTableData.setColInputCol((short) (colCell2 + xOffset));
                }
            }
        }
    }

    /**
     * Shifts the parse trees and ranges by the given move; resets the cell
     * for a new recalc when the move dirtied it.
     *
     * @param uh
     */
    public void applyShift(TextRange2 uh) {
        uh.setDirty(false);

        SequenceNode uFormula = this.getParsedFormula();

        if (uFormula != null) {
            char col = this.cellCoord.getCol();
            uFormula.applyChildren(
                    uh,
                    this.cellCoord.getRow(),
                    col
            );
        }

        // check if range will survive move
        if (uh.getEnabled()) {
            // shift any array cell.
            if (this.arrayData != null) {
                this.shiftArray(uh);
            }

            if (this.dataTableData != null) {
                this.shiftDataTable(uh);
            }
        }

        // See if we re-dirtied.
        if (uh.getDirty()) {
            this.reset();
        }
    }

    /**
     * Returns the current formula, reconstructing it if needed.
     *
     * @return parsed formula
     */
    public SequenceNode getParsedFormula() {
        if (parsedFormula == null) {
            byte[] data = cellCoord.getPayload();
            parsedFormula = com.valroro.o2.formula.RecordReader.readRecordsRange(
                    data,
                    2,
                    cellCoord.getPayloadLength() - 2,
                    (char) ((data[0] & 0xFF) | ((data[1] & 0xFF) << 8))
            );
        }

        return parsedFormula;
    }

    /**
     * Returns the current array formula tree. Reconstructs if needed.
     *
     * @return array parsed formula
     */
    public SequenceNode getArrayParsedFormula() {
        if (this.arrayData != null && this.arrayParsedFormula == null) {
            byte[] data = this.arrayData.getData();
            this.arrayParsedFormula = com.valroro.o2.formula.RecordReader.readRecordsRange(
                    data,
                    2,
                    this.arrayData.getDataLength() - 2,
                    (char) ((data[0] & 0xFF) | ((data[1] & 0xFF) << 8))
            );
        }

        return this.arrayParsedFormula;
    }

    /**
     * Returns the current revision associated with this memoized item.
     *
     * @return Revision ordinal.
     */
    public int getRevision() {
        return this.revision;
    }

    /**
     * Resets and makes ready for recalculation. Will zap any cachedValue string
     * data.
     *
     */
    public void reset() {
        // Remove all evaluated memo data.
        this.computed = false;

        // Zap the value.
        if (this.result != null) {
            this.result.dispose();
            this.result = null;
        }

        // Zap any cached item.
        if (this.cachedValue != null) {
            this.cachedValue.dispose();
            this.cachedValue = null;
        }

        // blank the style index.
        this.cellCoord.setFontIndex(
                (byte) 0
        );
        this.cellCoord.setFormatIndex(
                (byte) 0
        );
        this.cellCoord.setAlignment(
                (byte) 0
        );
        this.cellCoord.setRotation(
                (byte) 0
        );
        this.cellCoord.setIndentLevel(
                (byte) 0
        );
        this.cellCoord.setProtection(
                (byte) 0
        );
        this.cellCoord.setSymbol(
                '\0'
        );

        // increase our item number.
        ++this.revision;
    }

    /**
     * Returns the source formula cell's type.
     *
     * @return source formula cell type
     */
    public ValueTypes.FormulaType getFormulaType() {
        // normally this.
        ValueTypes.FormulaType rc = ValueTypes.FormulaType._formula_type_normal;

        //
        // Shared takes precedence over array, array over data table.
        //
        if (this.cellCoord.hasFlag((char) 0x08)) {
            rc = ValueTypes.FormulaType._formula_type_shared;
        } else if (this.arrayData != null) {
            rc = ValueTypes.FormulaType._formula_type_array;
        } else if (this.dataTableData != null) {
            rc = ValueTypes.FormulaType._formula_type_data_table;
        }

        return rc;
    }

    /**
     * Release any circular references so that we can be correctly disposed.
     *
     */
    @Override
    public void release() {
        // zap any formula cell
        if (this.cellCoord != null) {
            this.cellCoord.dispose();
            this.cellCoord = null;
        }

        // zap any evaluated result
        if (this.result != null) {
            this.result.dispose();
            this.result = null;
        }

        // zap any cached item
        if (this.cachedValue != null) {
            this.cachedValue.dispose();
            this.cachedValue = null;
        }

        // zap any array data
        if (this.arrayData != null) {
            this.arrayData.dispose();
            this.arrayData = null;
        }

        // zap any data table data.
        if (this.dataTableData != null) {
            this.dataTableData.dispose();
            this.dataTableData = null;
        }

        if (this.parsedFormula != null) {
            // dispose the parse tree
            this.parsedFormula.dispose();
            this.parsedFormula = null;
        }

        if (this.arrayParsedFormula != null) {
            // dispose the array parse tree
            this.arrayParsedFormula.dispose();
            this.arrayParsedFormula = null;
        }
    }
}
