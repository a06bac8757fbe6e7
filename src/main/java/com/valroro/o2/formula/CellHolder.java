/*
 * Represents one worksheet cell as a record id plus one payload object. In every switch, the id
 * held in type decides which of six payload fields is read, written, parsed or serialized, and the
 * formula payload keeps its flags, value and extra on its cell-coordinate object. Payloads start
 * null; initCell, readRecord, setBlank or setRk create them, and setCellType rebuilds them, which
 * the typed setters call before storing their data. The label and formula paths use sheet to reach
 * the owning sheet's string table and formula evaluation. Accessors dereference the active payload
 * without a null check, so a payload must exist first.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class CellHolder extends BaseValue
{
    /**
     * Owner sheet; setLabel, getLabel, setFormula and getFormula reach the sheet's data through
     * it.
     */
    public Worksheet2 sheet = null;
    /**
     * The record id that every switch tests; the constructor and setCellType set it together with
     * cellType so that both describe the same kind of cell.
     */
    public char type = '\0';
    /**
     * The accessors use only the payload that matches type, but release and setCellType dispose
     * every payload field that is non-null.
     */
    public RgbRecord blankCell = null;
    public ShapeFlagsRecord boolErrCell = null;
    public ReferenceFunction labelCell = null;
    public NumericArgument numberCell = null;
    public TripleValueRecord rkCell = null;
    public FormulaCell formulaCell = null;
    public XlsTypes.CellType cellType = XlsTypes.CellType._xls_cell_blank;

    /**
     * An id outside the six listed still gets the blank cellType but keeps its own value in type.
     * Every switch then takes its default branch: getters return 0, setters do nothing, and
     * readRecord and writeRecord return false.
     */
    public CellHolder(Worksheet2 owner, char recordType)
    {
        sheet = owner;
        type = recordType;
        switch (type)
        {
        default:
            cellType = XlsTypes.CellType._xls_cell_blank;
            break;

        case 513: // '\u0201'
            cellType = XlsTypes.CellType._xls_cell_blank;
            break;

        case 515: // '\u0203'
            cellType = XlsTypes.CellType._xls_cell_number;
            break;

        case 517: // '\u0205'
            cellType = XlsTypes.CellType._xls_cell_boolerr;
            break;

        case 638: 
            cellType = XlsTypes.CellType._xls_cell_rk;
            break;

        case 253: // 'ý'
            cellType = XlsTypes.CellType._xls_cell_label;
            break;

        case 6: // '\006'
            cellType = XlsTypes.CellType._xls_cell_formula;
            break;
        }
        // No payload exists yet; initCell or readRecord must run before the value, flag or extra
        // accessors, which otherwise throw NullPointerException.
        blankCell = null;
        boolErrCell = null;
        labelCell = null;
        numberCell = null;
        rkCell = null;
        formulaCell = null;
    }

    /**
     * The value comes from the payload chosen by type; a formula cell answers from its
     * cell-coordinate object, not from formulaCell itself.
     */
    public char getValue()
    {
        char value = '\0';
        switch (type)
        {
        default:
            break;

        case 513: // '\u0201'
            value = blankCell.getValue();
            break;

        case 515: // '\u0203'
            value = numberCell.getValue();
            break;

        case 517: // '\u0205'
            value = boolErrCell.getValue();
            break;

        case 638: 
            value = rkCell.getValue();
            break;

        case 253: // 'ý'
            value = labelCell.getValue();
            break;

        case 6: // '\006'
            value = formulaCell.getCellCoord().getValue();
            break;
        }
        return value;
    }

    public void setValue(char value)
    {
        switch (type)
        {
        default:
            break;

        case 513: // '\u0201'
            blankCell.setValue(value);
            break;

        case 515: // '\u0203'
            numberCell.setValue(value);
            break;

        case 517: // '\u0205'
            boolErrCell.setValue(value);
            break;

        case 638: 
            rkCell.setValue(value);
            break;

        case 253: // 'ý'
            labelCell.setValue(value);
            break;

        case 6: // '\006'
            formulaCell.getCellCoord().setValue(value);
            break;
        }
    }

    /**
     * Assigns a new payload object to the field for the current type and gives it the three
     * attributes. An unlisted type creates nothing, and the attributes are then dropped.
     */
    public void initCell(char flags, char value, char extra)
    {
        CellAttributes attributes = null;
        switch (type)
        {
        default:
            break;

        case 513: // '\u0201'
            blankCell = new RgbRecord();
            attributes = blankCell;
            break;

        case 515: // '\u0203'
            numberCell = new NumericArgument();
            attributes = numberCell;
            break;

        case 517: // '\u0205'
            boolErrCell = new ShapeFlagsRecord();
            attributes = boolErrCell;
            break;

        case 638: 
            rkCell = new TripleValueRecord();
            attributes = rkCell;
            break;

        case 253: // 'ý'
            labelCell = new ReferenceFunction();
            attributes = labelCell;
            break;

        case 6: // '\006'
            formulaCell = new FormulaCell();
            attributes = formulaCell.getCellCoord();
            break;
        }
        if (attributes != null)
        {
            attributes.setFlags(flags);
            attributes.setValue(value);
            attributes.setExtra(extra);
        }
    }

    /**
     * Creates a new payload on every call before parsing, so the result is the parse result of
     * that fresh object; formula records parse through parseRecord with the owner sheet.
     */
    public boolean readRecord(Worksheet2 owner, CharValue charValue, RecordReader reader, int i)
    {
        boolean result = false;
        switch (type)
        {
        default:
            break;

        case 513: // '\u0201'
            blankCell = new RgbRecord();
            result = blankCell.readAndMatch(charValue, reader, i);
            break;

        case 515: // '\u0203'
            numberCell = new NumericArgument();
            result = numberCell.readAndMatch(charValue, reader, i);
            break;

        case 517: // '\u0205'
            boolErrCell = new ShapeFlagsRecord();
            result = boolErrCell.readAndMatch(charValue, reader, i);
            break;

        case 638: 
            rkCell = new TripleValueRecord();
            result = rkCell.readAndMatch(charValue, reader, i);
            break;

        case 253: // 'ý'
            labelCell = new ReferenceFunction();
            result = labelCell.readAndMatch(charValue, reader, i);
            break;

        case 6: // '\006'
            formulaCell = new FormulaCell();
            result = formulaCell.parseRecord(owner, charValue, reader, i);
            break;
        }
        return result;
    }

    /**
     * The record id in type is passed to each payload's matchSequence, and the payload for that
     * type must already exist.
     */
    public boolean writeRecord(Worksheet2 owner, CharValue charValue, BiffWriter writer)
    {
        boolean result = false;
        switch (type)
        {
        default:
            break;

        case 513: // '\u0201'
            result = blankCell.matchSequence(type, charValue, writer);
            break;

        case 515: // '\u0203'
            result = numberCell.matchSequence(type, charValue, writer);
            break;

        case 517: // '\u0205'
            result = boolErrCell.matchSequence(type, charValue, writer);
            break;

        case 638: 
            result = rkCell.matchSequence(type, charValue, writer);
            break;

        case 253: // 'ý'
            result = labelCell.matchSequence(type, charValue, writer);
            break;

        case 6: // '\006'
            result = formulaCell.writeTo(owner, charValue, writer);
            break;
        }
        return result;
    }

    /**
     * If the cell is already a number, setCellType does nothing and the existing numberCell takes
     * the value. Otherwise a new one is built that carries the old flags, value and extra.
     */
    public void setNumber(double number)
    {
        setCellType(XlsTypes.CellType._xls_cell_number);
        numberCell.setNumber(number);
    }

    public void setLabel(MutableString label)
    {
        setCellType(XlsTypes.CellType._xls_cell_label);
        // The label is stored as the index that indexOfName returns; getLabel turns it back into
        // text with getString on the same sheet.
        int index = sheet.getSheet().indexOfName(label);
        labelCell.setArgCount(index);
    }

    /**
     * Only blankCell is set; type and cellType stay unchanged, so the accessors use this payload
     * only when type is already the blank id. The column is the range's first column plus offset:
     * first column 3 with offset 2 gives column 5.
     */
    public void setBlank(RowRangeRecord range, char offset)
    {
        char row = range.getRowIndex();
        char column = (char)(range.getFirstCol() + offset);
        char value = range.getValue(offset);
        blankCell = new RgbRecord();
        blankCell.setRgb(row, column, value);
    }

    /** Builds the blank holder for one cell at row and column with XF index xf, as setBlank above does. */
    public void setBlank(char row, char column, char xf)
    {
        blankCell = new RgbRecord();
        blankCell.setRgb(row, column, xf);
    }

    /**
     * Uses the same addressing as setBlank and adds the RK number for that column; type is left
     * unchanged here as well.
     */
    public void setRk(MultiRecordRange range, char offset)
    {
        char row = range.getRowIndex();
        char column = (char)(range.getFirstCol() + offset);
        char value = range.getValue(offset);
        RkNumber rk = range.getRecord(offset);
        rkCell = new TripleValueRecord();
        rkCell.setFields(row, column, value, rk);
    }

    public void setBoolean(boolean value)
    {
        setCellType(XlsTypes.CellType._xls_cell_boolerr);
        boolErrCell.setEnabled(value);
    }

    /**
     * When the formula result cannot be loaded, the cell falls back to a label holding the
     * formula's label text and false is returned. setLabel then switches type again and disposes
     * the formula payload.
     */
    public boolean setFormula(NameDefinition formula)
    {
        setCellType(XlsTypes.CellType._xls_cell_formula);
        boolean loaded = formulaCell.loadFormulaResult(sheet, formula);
        if (!loaded)
            setLabel(formula.getLabelText());
        return loaded;
    }

    public void setBoolErr(XlsTypes.BoolErrorValue value)
    {
        setCellType(XlsTypes.CellType._xls_cell_boolerr);
        boolErrCell.setMode(value);
    }

    /**
     * Flags, value and extra use the same dispatch as getValue, including the cell-coordinate
     * indirection for formulas.
     */
    public char getFlags()
    {
        char flags = '\0';
        switch (type)
        {
        default:
            break;

        case 513: // '\u0201'
            flags = blankCell.getFlags();
            break;

        case 515: // '\u0203'
            flags = numberCell.getFlags();
            break;

        case 517: // '\u0205'
            flags = boolErrCell.getFlags();
            break;

        case 638: 
            flags = rkCell.getFlags();
            break;

        case 253: // 'ý'
            flags = labelCell.getFlags();
            break;

        case 6: // '\006'
            flags = formulaCell.getCellCoord().getFlags();
            break;
        }
        return flags;
    }

    public void setFlags(char flags)
    {
        switch (type)
        {
        default:
            break;

        case 513: // '\u0201'
            blankCell.setFlags(flags);
            break;

        case 515: // '\u0203'
            numberCell.setFlags(flags);
            break;

        case 517: // '\u0205'
            boolErrCell.setFlags(flags);
            break;

        case 638: 
            rkCell.setFlags(flags);
            break;

        case 253: // 'ý'
            labelCell.setFlags(flags);
            break;

        case 6: // '\006'
            formulaCell.getCellCoord().setFlags(flags);
            break;
        }
    }

    public void setExtra(char extra)
    {
        switch (type)
        {
        default:
            break;

        case 513: // '\u0201'
            blankCell.setExtra(extra);
            break;

        case 515: // '\u0203'
            numberCell.setExtra(extra);
            break;

        case 517: // '\u0205'
            boolErrCell.setExtra(extra);
            break;

        case 638: 
            rkCell.setExtra(extra);
            break;

        case 253: // 'ý'
            labelCell.setExtra(extra);
            break;

        case 6: // '\006'
            formulaCell.getCellCoord().setExtra(extra);
            break;
        }
    }

    /** The cell's XF (style) index, kept in the extra field (setBlank: row, column, xf). */
    public void setStyleIndex(char xf)
    {
        setExtra(xf);
    }

    public char getExtra()
    {
        char extra = '\0';
        switch (type)
        {
        default:
            break;

        case 513: // '\u0201'
            extra = blankCell.getExtra();
            break;

        case 515: // '\u0203'
            extra = numberCell.getExtra();
            break;

        case 517: // '\u0205'
            extra = boolErrCell.getExtra();
            break;

        case 638: 
            extra = rkCell.getExtra();
            break;

        case 253: // 'ý'
            extra = labelCell.getExtra();
            break;

        case 6: // '\006'
            extra = formulaCell.getCellCoord().getExtra();
            break;
        }
        return extra;
    }

    /**
     * Any type other than the number id reads rkCell, so calling this on a label cell, for
     * example, requires rkCell to be non-null.
     */
    public double getNumber()
    {
        double number = 0.0D;
        if (type == 515)
            number = numberCell.getNumber();
        else
            number = rkCell.getNumber();
        return number;
    }

    public MutableString getLabel()
    {
        return sheet.getSheet().getString(labelCell.getArgCount());
    }

    /**
     * These three methods read boolErrCell directly whatever type is, so boolErrCell must exist.
     */
    public boolean isBoolean()
    {
        return boolErrCell.isVisible();
    }

    public boolean isError()
    {
        return boolErrCell.isActive();
    }

    public XlsTypes.BoolErrorValue getBoolErr()
    {
        return boolErrCell.getMode();
    }

    /**
     * A cell that is already blank keeps its payload unchanged.
     */
    public void resetToBlank()
    {
        setCellType(XlsTypes.CellType._xls_cell_blank);
    }

    public char getType()
    {
        return type;
    }

    /**
     * Disposes every payload that is set, not just the active one, and nulls each field so that a
     * second call does nothing.
     */
    @Override
    public void release()
    {
        if (blankCell != null)
        {
            blankCell.dispose();
            blankCell = null;
        }
        if (boolErrCell != null)
        {
            boolErrCell.dispose();
            boolErrCell = null;
        }
        if (labelCell != null)
        {
            labelCell.dispose();
            labelCell = null;
        }
        if (numberCell != null)
        {
            numberCell.dispose();
            numberCell = null;
        }
        if (rkCell != null)
        {
            rkCell.dispose();
            rkCell = null;
        }
        if (formulaCell != null)
        {
            formulaCell.dispose();
            formulaCell = null;
        }
    }

    public FormulaCell getFormulaCell()
    {
        return formulaCell;
    }

    /**
     * Returns null, and getFormulaIndex returns 0, when the cell has no formula payload.
     */
    public NameDefinition getFormula()
    {
        NameDefinition formula = null;
        if (formulaCell != null)
            formula = formulaCell.computeResult(sheet);
        return formula;
    }

    public int getFormulaIndex()
    {
        int index = 0;
        if (formulaCell != null)
            index = formulaCell.getRevision();
        return index;
    }

    public void resetFormula()
    {
        if (formulaCell != null)
            formulaCell.reset();
    }

    public XlsTypes.CellType getCellType()
    {
        return cellType;
    }

    /**
     * Does nothing when newType equals cellType. Otherwise the cell keeps its flags, value and
     * extra across the change, every old payload is disposed, and one payload for the new type is
     * created.
     */
    public void setCellType(XlsTypes.CellType newType)
    {
        if (newType != cellType)
        {
            cellType = newType;
            // These reads must come before the disposals. They dispatch on type, which still holds
            // the old id, so they read the old payload; that payload must therefore exist unless
            // type is unlisted.
            char flags = getFlags();
            char value = getValue();
            char extra = getExtra();
            if (blankCell != null)
            {
                blankCell.dispose();
                blankCell = null;
            }
            if (boolErrCell != null)
            {
                boolErrCell.dispose();
                boolErrCell = null;
            }
            if (labelCell != null)
            {
                labelCell.dispose();
                labelCell = null;
            }
            if (numberCell != null)
            {
                numberCell.dispose();
                numberCell = null;
            }
            if (rkCell != null)
            {
                rkCell.dispose();
                rkCell = null;
            }
            if (formulaCell != null)
            {
                formulaCell.dispose();
                formulaCell = null;
            }
            // Reverses the constructor's mapping. An enum value not listed here leaves type at its
            // old id, and initCell then rebuilds that old kind of payload.
            switch (newType)
            {
            case _xls_cell_blank:
                type = 513; // '\u0201'
                break;

            case _xls_cell_label:
                type = 253; // 'ý'
                break;

            case _xls_cell_number:
                type = 515; // '\u0203'
                break;

            case _xls_cell_boolerr:
                type = 517; // '\u0205'
                break;

            case _xls_cell_rk:
                type = 638; // '\u027E'
                break;

            case _xls_cell_formula:
                type = 6; // '\006'
                break;

            default:
                break;
            }
            // Example: turning a number cell into a label disposes its NumericArgument and creates
            // a new ReferenceFunction with the same flags, value and extra.
            initCell(flags, value, extra);
        }
    }
}
