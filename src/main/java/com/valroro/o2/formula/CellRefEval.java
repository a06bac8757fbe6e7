/*
 * Evaluates a cell reference by resolving it through findTarget to a FormulaCell3 in its sheet,
 * then handing the text, number, logical, type and error queries to that cell. Validity and
 * position come from CellRef3, and an invalid reference answers with a reference error instead.
 * computeValue renders the reference as formula text, prefixed by a quoted sheet name when the
 * reference is sheet-qualified. visit rewrites the stored position after cells are copied, moved,
 * inserted or deleted. attachSheet clears the sheet and invalidates the reference when given the
 * same sheet instance or one with an equal name.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.FunctionEnums.StructureType;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;

public class CellRefEval extends CellRef3
{
    public CellRefEval(BaseValue owner, SheetModel sheet, boolean sheetQualified, int col, int row, 
        boolean colAbsolute, boolean rowAbsolute, boolean relativeMode)
    {
    	super(owner, sheet, sheetQualified, col, row, colAbsolute, rowAbsolute, relativeMode);
    }
    public CellRefEval(BaseValue owner, CellRefEval other)
    {
        super(owner, other);
    }
    

  /* definitions from Expression */
	public MutableString evaluateBase(EvalContext ctx, NodeList roots, ErrorState errState)
	{
		// There are three outcomes. A found cell evaluates itself against roots. A valid reference
		// with no cell, or with no sheet (findTarget then also flags errState), gives
		// ArchiveCodec.copyOrDefault of null. An invalid reference flags errState directly and
		// returns its error value, so errState must be non-null on that path.
		MutableString res = null;

        // check validity
        if (isValid())
        {
            // get cell
            FormulaCell3 cell = findTarget(ctx, errState);
            
            if (cell != null)
            {
                res = cell.evaluateIn(roots, errState);
            }
            else res = ArchiveCodec.copyOrDefault((MutableString)null, true, Constants.TriState._invalid_bool);
        }
        else {
            errState.setInvalidRef();
            
            res = errState.getErrorValue();
        }
                
		return res;
	}
	public MutableString computeValue(boolean asFormula)
	{
        CellHolder res = new CellHolder();
        int col, row;
        
        // check validity
        if (isValid())
        {
            // A null context is passed, so the text shows the stored coordinates without any
            // relative-mode shift.
            col = computeCol(null);
            row = computeRow(null);
            
            // style flags
            boolean colAbsolute = getColAbsolute();
            boolean rowAbsolute = getRowAbsolute();
        
            // format
            res.setCell(BuiltinNumberFormats.currencyFormat(row, col, rowAbsolute, colAbsolute));
        }
        else {
            // An invalid reference renders as the reference-error key instead of coordinates.
            res.setCell(ArchiveCodec.makeKey(ErrorState.refError()));
        }

        // sheet 
        SheetModel sh = getSheet();
        // Only a sheet-qualified reference that has a sheet gets a prefix. Both steps prepend, so
        // '!' goes in first and the name lands before it: for sheet Data the text becomes Data!
        // followed by the reference.
        if (sh != null && isSheetQualified())
        {
            // attach formula
            res.setCell(ArchiveCodec.makeKey(res.detachAsText()));
        
            // attach name
            MutableString sheetName = WorksheetFunctions.quoteIfNeeded(sh.getName());
            ArchiveCodec.prependCellChar(res, '!');
            ArchiveCodec.prependCellText(res, sheetName);
            
            // The quoted name's reference is dropped once its text has been prepended.
            if (sheetName != null) sheetName.decRef();
        }

                
		return (MutableString)res.takeCell();
	}
	public CellType detectType(EvalContext ctx, NodeList roots)
	{
        CellType res = CellType._ct_invalid;
        
        // get cell
        if (isValid())
        {
            // A valid reference defaults to empty when no cell exists at the target. findTarget
            // gets no ErrorState here, so type detection flags nothing.
            res = CellType._ct_empty;
            FormulaCell3 cell = findTarget(ctx, null);
            
            if (cell != null)
            {
                res = cell.computeValueType(roots);
            }
        }
        else
        {
            res = CellType._ct_error_value;
        }
        
        
		return res;
	}
	public Expression newInstance()
	{
		// Copies this reference, with a null owner, through the copy constructor.
		return new CellRefEval(null, this);
	}
	
	public Expression getCellAt(int row, int col, EvalContext ctx, ErrorState errState)
	{
		// A single cell answers only offset (0,0); any other offset flags an invalid reference
		// when errState is given and returns null. Validity is checked inside findTarget.
		Expression res = null;

        // check ranges
        if (row == 0 && col == 0) {
            // get cell
            FormulaCell3 cell = findTarget(ctx, errState);
            if (cell != null) {
                res = cell.getContentNode();
            }
        } else if (errState != null) {
            errState.setInvalidRef();
        }
		
		return res;
	}
    
	public CopyableValue getTypedCell(int row, int col, EvalContext ctx, NodeList roots, ErrorState errState) {
        CopyableValue res = null;

        // check ranges
        if (row == 0 && col == 0) {
            // get cell
            FormulaCell3 cell = findTarget(ctx, errState);
            if (cell != null) {
                res = cell.getNode(roots);
            }
        } else if (errState != null) {
            errState.setInvalidRef();
        }
		
		// The returned node carries an added reference owned by the caller.
		return ((FormatNode) (res == null ? null : res.addRef()));
	}
  
  
  
	public void collect(NodeList roots, EvalContext ctx, NodeList location, ErrorState errState) {
        // The target cell itself is appended to roots through ArchiveCodec.appendFormattedNumber;
        // a missing cell adds nothing.
        FormulaCell3 cell = findTarget(ctx, errState);
        if (cell != null) {
            // get cell content expression
		    ArchiveCodec.appendFormattedNumber(roots, cell, false); 
        }
    }
    
    /* "visitorial" methods */
    public void visit(CellBounds bounds) {
        // Positions are read without a context, so the stored coordinates are what gets adjusted.
        // An invalid reference is left untouched. The final position is written back even when
        // this pass invalidates the reference.
        if (isValid()) { 
            // get positions
            SheetModel targetSh = getSheet();
            int c = computeCol(null);
            int r = computeRow(null);
            
            // style flags
            boolean targetColAbs = getColAbsolute();
            boolean targetRowAbs = getRowAbsolute();
        
            // get old positions
            int left = bounds.computeLeft();
            int top = bounds.computeTop();
            int right = bounds.computeRight();
            int bot = bounds.computeBottom();
            
            // get table info
            int deltaCol = bounds.getOffsetX();
            int deltaRow = bounds.getOffsetY();
            StructureType stateHint = bounds.getStatus();
            
            // first check for out-of-range destinations
            switch (stateHint) 
            {
            // For copies, only the relative axes move by the offset, and landing on a negative row
            // or column invalidates the reference. Each case falls through to the default break,
            // and the shifted values carry into the later steps.
            case _st_copy_cells:
            case _st_copy_rows:
            case _st_copy_cols:
                // fix start point according to absolute position
                r += (targetRowAbs?0:deltaRow);
                c += (targetColAbs?0:deltaCol);
                if (r < 0 || c < 0) setValid(false);         
            default: break;
            }
            
            // Moves, inserts and deletes change the reference only when it points at the bounds'
            // start sheet.
            if (targetSh == bounds.getStartLine()) {
                switch (stateHint) 
                {
                case _st_move_cells:
                case _st_move_rows:
                case _st_move_cols:
                {
                    // Inside the affected block the reference follows the data by the full offset;
                    // references outside it keep their coordinates.
                    if (WorksheetFunctions.inRange(r, c, left, top, right, bot)) {
                        // data has moved
                        r += deltaRow;
                        c += deltaCol;
                    } 
                    break;
                }
                case _st_insert_rows:
                case _st_insert_cols:
                {
                    if (WorksheetFunctions.inRange(r, c, left, top, right, bot)) {
                        // data has moved
                        r += deltaRow;
                        c += deltaCol;
                    }
                    break;
                }
                case _st_delete_rows:
                {
                    // For deletions the offset is negative. First row 5 with offset -3 gives
                    // lastRow 5 + 3 - 1 = 7. A reference inside the checked block is invalidated,
                    // and one at row 9 moves up to 6.
                    int firstRow = bounds.getLeft();
                    int lastRow = firstRow - deltaRow - 1;
                    if (WorksheetFunctions.inRange(r, c, firstRow, lastRow, right, bot)) {
                        // killed. The cell is in deleted range
                        setValid(false);
                    } else if (r > lastRow) {
                        r += deltaRow;
                    }
                    break;
                }
                case _st_delete_cols:
                {
                    // Columns mirror rows, starting from bounds.getRight(). First column 2 with
                    // offset -2 gives lastCol 3, and a reference at column 6 becomes column 4.
                    int firstCol = bounds.getRight();
                    int lastCol = firstCol - deltaCol - 1;
                    if (WorksheetFunctions.inRange(r, c, left, top, firstCol, lastCol)) {
                        // killed. The cell is in deleted range
                        setValid(false);
                    } else if (c > lastCol) {
                        c += deltaCol;
                    }
                    break;
                }
                default:break;
                }
            }
            
            // update sheet if required 
            if (!isSheetQualified() && targetSh == bounds.getStartLine() && bounds.getEndLine() != null) 
            {
                // Only a reference without an explicit sheet follows its sheet to the bounds' end
                // sheet; qualified references keep their sheet.
                setSheet(bounds.getEndLine(), false);
            }
            
            // finally update pos
            setPosition(c, r, targetColAbs, targetRowAbs);
        }
    }
    public void attachSheet(SheetModel sh) {
        SheetModel sh0 = getSheet();
        
        // Matching by instance or by equal name both invalidate the reference and clear its sheet,
        // so later lookups find no target. Both names fetched for the comparison are released
        // afterwards.
        if (sh0 == sh) {
            setValid(false);
            setSheet(null, false);
        }
        else if (sh0 != null && sh != null) {
            MutableString sh0Name = sh0.getName();
            MutableString shName = sh.getName();
            
            if (ArchiveCodec.isEqualValue(sh0Name, shName)) {
                setValid(false);
                setSheet(null, false);
            }
            
            if (sh0Name != null) {
                sh0Name.decRef();
            }
            if (shName != null) {
                shName.decRef();
            }
        }
    }

    
	public double computeNumber(EvalContext ctx, NodeList roots, ErrorState errState)
	{
		// A missing cell yields 0. An invalid reference flags errState directly, so errState must
		// be non-null on that path.
		double res = 0;

        // check validity
        if (isValid()) {
            // get cell
            FormulaCell3 cell = findTarget(ctx, errState);
            if (cell != null)
            {
                res = cell.evaluateDoubleIn(roots, errState);
            }
        }
        else {
            errState.setInvalidRef();
        }
        
		return res;
	}

	public int getIndex()
	{
		return 1;
	}

	public WseResult computeError(EvalContext ctx, NodeList roots)
	{
        // A valid reference with no cell reports no error; only invalidity gives the
        // invalid-reference result. Lookup failures are not recorded, because findTarget gets no
        // ErrorState.
        WseResult res = WseResult._wse_no_error;
        
        // check validity
        if (isValid())
        {
            // get cell
            FormulaCell3 cell = findTarget(ctx, null);
            
            if (cell != null)
            {
                res = cell.getErrorIn(roots);
            }
        }
        else {
            res = WseResult._wse_invalid_ref;
        }
        
		return res;
	}
    
    public CopyableValue computeRefs(EvalContext ctx, NodeList roots, FunctionContext fctx) {
        CopyableValue res = null;
        
        // No validity check is made beyond findTarget's. The node returned carries an added
        // reference owned by the caller.
        FormulaCell3 cell = findTarget(ctx, (ErrorState)null);
        if (cell != null) {
            res = cell.getNode(roots); 
        }
        
        
        return ((CopyableValue) (res != null ? res.addRef() : null));
    }
    
    public FormatSpec getSheetRange(EvalContext ctx) {
        FormatSpec fmt = null;
        
        // get target
        FormulaCell3 cell = findTarget(ctx, (ErrorState)null);
        if (cell != null) {
            // check format
            CellFormat7 r = cell.getCellSource();
            fmt = (r != null)?r.getNumberFormat():null;
            
            // Only a non-general number format is returned, as a new FormatSpec copy. A general or
            // absent format, or a missing cell, gives null.
            DataType dt = (fmt != null)?fmt.getType():DataType._dt_general;
            if (dt != DataType._dt_general) {
                fmt = new FormatSpec(fmt);
            } else 
            {
                fmt = null;
            }
        }
        
        return fmt;
    }
    
    public boolean computeLogical(EvalContext ctx, NodeList roots, ErrorState errState) {
        boolean res = false;

        // check validity
        if (isValid()) {
            // get cell
            FormulaCell3 cell = findTarget(ctx, errState);
            if (cell != null)
            {
                res = cell.evaluateBoolIn(roots, errState);
            }
        }
        else {
            errState.setInvalidRef();
        }
        
        return res;
    }

    public Expression resolveCopy(EvalContext ctx, NodeList roots)
    {
        Expression expr = null;
        FormulaCell3 cell = findTarget(ctx, (ErrorState)null);
        
        // The content is resolved at the target cell's own location, so relative references inside
        // it count from that cell rather than from ctx.
        if (cell != null) {
            // get flat content
            expr = cell.getContentNode();
            // get cell position to resolve relative refs
            EvalContext cellPosCtx = cell.getLocation();
            
            // return flat form
            expr = (expr != null)?expr.resolveCopy(cellPosCtx, roots):null;
        }
        
        return expr;
    }
    
    public FormulaCell3 findTarget(EvalContext ctx, ErrorState errState)
    {
        int r, c;
        FormulaCell3 dest = null;

        // check ranges
        SheetModel sh = getSheet();
        // Relative coordinates are resolved against ctx here, so the same reference can reach
        // different cells in different contexts; getCell2 takes the column first. Without validity
        // or a sheet, errState is flagged when given and null is returned.
        if (isValid() && sh != null) {
            // compute absolute position
            r = computeRow(ctx);
            c = computeCol(ctx);
        
            dest = sh.getCell2(c, r);
        }
        else if (errState != null) {
            errState.setInvalidRef();
        }
             
        return dest;
    }
}
