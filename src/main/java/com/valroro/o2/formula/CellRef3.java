/*
 * Holds a cell reference: an optional sheet, a column and a row, an absolute flag for each axis, a
 * relative-mode flag and a validity flag. Every position getter goes through computeRow or
 * computeCol. These return the stored coordinate unless the axis is relative, relativeMode is on
 * and the context reaches a sheet printer. In that case they add the context's position and wrap
 * the sum. The setters replace state in place without checks, so validity changes only through the
 * constructors or setValid.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

public class CellRef3 extends Expression
{


	/*
	 * implementation/attributes
	 */
    protected boolean valid = false;
    protected SheetModel sheet = null;
    protected boolean sheetQualified = false;
    protected int row = 0;
    protected int col = 0;
    protected boolean rowAbsolute = false;
    protected boolean colAbsolute = false;
    protected boolean relativeMode = false;


	/*
	 * methods
	 */

    /** Constructor. */
    public CellRef3(BaseValue owner, SheetModel sheet, boolean sheetQualified, int col, int row, 
        boolean colAbsolute, boolean rowAbsolute, boolean relativeMode) {
        super(owner);
        // Minus one in either coordinate marks the reference invalid from the start; any other
        // value, even a negative one, counts as valid.
        valid = (row != -1 && col != -1);
        this.sheet = sheet;
        this.sheetQualified = sheetQualified;
        this.row = row;
        this.col = col;
        this.colAbsolute = colAbsolute;
        this.rowAbsolute = rowAbsolute;
        this.relativeMode = relativeMode;
    }
    /** Constructor. */
    public CellRef3(BaseValue owner, CellRef3 other) {
        // A null source gives a valid reference with no sheet, row and column -1, and every flag
        // false.
        super(owner, other);
        valid = (other != null)?other.valid:true;
        sheet = (other != null)?other.sheet:null;
        sheetQualified = (other != null)?other.sheetQualified:false;
        row = (other != null)?other.row:-1;
        col = (other != null)?other.col:-1;
        colAbsolute = (other != null)?other.colAbsolute:false;
        rowAbsolute = (other != null)?other.rowAbsolute:false;
        relativeMode = (other != null)?other.relativeMode:false;
    }

  /* definitions from Expression */
   public boolean isVolatile() { return true; }

    /**
	 * initialization
	 */
    public void setSheet(SheetModel sheet, boolean sheetQualified) {
        this.sheet = sheet;
        this.sheetQualified = sheetQualified;
    }
    public void setPosition(int col, int row, boolean colAbsolute, boolean rowAbsolute) {
        this.col = col;
        this.row = row;
        this.colAbsolute = colAbsolute;
        this.rowAbsolute = rowAbsolute;
    }
    public void setValid(boolean valid) {
        this.valid = valid;
    }

	/**
	 * position computation
	 */
    public int getRow(EvalContext ctx) {
        // getRow and getRowWithContext both return computeRow, just as the column pair both return
        // computeCol.
        return computeRow(ctx);
    }
    public int getRowWithContext(EvalContext ctx) {
        return computeRow(ctx);
    }
    public int getCol(EvalContext ctx) {
        return computeCol(ctx);
    }
    public int getColWithContext(EvalContext ctx) {
        return computeCol(ctx);
    }
    /**
     * The wrap size is 0x10000 when the printer's format type is 6 and 0x100000 otherwise. Under
     * format type 6, stored row 5 at context row 65534 gives 65539 % 65536 = 3. Java's % keeps the
     * sign of the dividend, so a negative sum stays negative. A null context, sheet or printer
     * leaves the stored row as it is.
     */
    public int computeRow(EvalContext ctx) {
        int row0 = row;

        // adapt to current position
        if (!rowAbsolute && relativeMode && ctx != null && ctx.sheet != null && ctx.sheet.printer != null) {
            int mask = (ctx.sheet.printer.getFormatType() == 6)?0x00010000:0x00100000;
            row0 = (row0 + ctx.row) % mask;
        }
        
        return row0;
    }
    /**
     * Columns follow the same rule with wrap sizes 0x100 and 0x4000. Stored column 3 at context
     * column 254 under format type 6 gives 257 % 256 = 1.
     */
    public int computeCol(EvalContext ctx) {
        int col0 = col;

        // adapt to current position
        if (!colAbsolute && relativeMode && ctx != null && ctx.sheet != null && ctx.sheet.printer != null) {
            int mask = (ctx.sheet.printer.getFormatType() == 6)?0x00000100:0x00004000;
            col0 = (col0 + ctx.col) % mask;
        }
        
        return col0;
    }

    /**
	 * query info
	 */
    public boolean isValid() {
        return valid;
    }
    /**
     * getSheet, getSheet2 and getSheetModel all return the same field.
     */
    public SheetModel getSheet() {
        return sheet;
    }
    public SheetModel getSheet2() {
        return sheet;
    }
    public SheetModel getSheetModel() {
        return sheet;
    }
    public boolean isSheetQualified() {
        return sheetQualified;
    }
    public boolean getRowAbsolute() {
        return rowAbsolute;
    }
    public boolean getColAbsolute() {
        return colAbsolute;
    }


}
