package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * OFFSET takes 3 to 5 arguments. It yields an array of copies of the referenced cells' nodes, or
 * an error value.
 */
public class OffsetFunction extends FunctionBase
{
  public OffsetFunction()
  {
    super( FunctionEnums.FunctionGroup._fng_lookup_and_reference, FunctionEnums.FunctionId._fn_offset, new MutableString("OFFSET"), ValueTypes.CellType._ct_text, ValueTypes.DataType._dt_general, 3, 5, new MutableString("The OFFSET() returns a reference to a range that is a given number of rows and columns from a given reference."));
    
    // Volatile, so the result is recalculated on every evaluation rather than cached by
    // dependency.
    super.volatileFlag = true;
    super.setVolatile(true);
    super.argMatch = FunctionEnums.ArgMatch._faes_use;
  }
    
  @Override
  public FunctionBase copy()
  {
    return new OffsetFunction();
  }
  
  @Override
  public void evaluate( EvalContext ctx, ArrayValue args, NodeList _this )
  {
    ErrorState error = new ErrorState();
    resultType = ValueTypes.CellType._ct_text;
    
    int nWidth = 1;
    int nHeight = 1;
    int nRowOffset = 0;
    int nColOffset = 0;
    int nRow = 0;
    int nCol = 0;
    
    int nOffset = 0;
    
    SheetModel oSheet = null;
      
    int nCount = ArchiveCodec.countItems(args);
    
    for ( int i = 0; i < nCount; ++i )
    {
      Expression oExpr = (Expression) ArchiveCodec.itemAt2(args, i);
      
      //  check upper-left reference first
      if ( 0 == i )
      {
        // The first argument must be a range or a single cell. For a single cell, width and height
        // stay at their default of 1.
        if ( null != oExpr && oExpr instanceof RangeReference )
        {
          RangeReference oRange = (RangeReference) oExpr;
          //  resolve the range reference to a specific position on the current sheet
          nRow = oRange.getRow(ctx);
          nCol = oRange.getCol(ctx);
      
          nWidth = oRange.getWidth(ctx);
          nHeight = oRange.getHeight(ctx);
          
          oSheet = oRange.getSheet();
        
        
        }
        else if ( null != oExpr && oExpr instanceof CellRefEval )
        {
          CellRefEval oCell = (CellRefEval) oExpr;
          //  resolve the cell reference to a specific position on the current sheet
          nRow = oCell.getRow(ctx);
          nCol = oCell.getCol(ctx);
          
          oSheet = oCell.getSheet();
        }
        else
        {
          //  reference is not valid
          error.setInvalidValue();
          break;
        }
      }
      else
      {
        //  check if the argument has array reference / range
        if ( WorksheetFunctions.isArrayRange(oExpr, ctx) )
        {
          //  value is invalid, ignores remaining part of expression
          error.setInvalidValue();
          break;
        }
        
        //  get current type
        ValueTypes.CellType nType = WorksheetFunctions.typeOfValue(oExpr, ctx, _this);
        
        double dValue = 0;
        
        //  check if it is logical value, they are also signed in current implementation
        if ( nType == ValueTypes.CellType._ct_text && WorksheetFunctions.evaluateBoolean(oExpr, ctx, true, _this, error) )
          nType = ValueTypes.CellType._ct_number;
        
        //  a non-numeric argument keeps the previous offset value
        if ( nType == ValueTypes.CellType._ct_number )
        {
          // Truncation drops the fraction, so 2.9 becomes 2.
          dValue = oExpr.getNumericValue( ctx, _this, error );
        
          //  convert to integer
          nOffset = (int) MathUtil.truncate( dValue );
        }
        
        // Arguments 1 to 4 set row offset, column offset, width and height in that order. A
        // non-numeric argument reuses the last number, so text given as width after a row offset
        // of 2 gives a width of 2.
        switch ( i )
        {
        case 1:
          //  row offset
          nRowOffset = nOffset;
          break;
        case 2:
          //  column offset
          nColOffset = nOffset;
          break;
        case 3:
          //  width
          nWidth = nOffset;
          break;
        case 4:
          //  height
          nHeight = nOffset;
          break;
        }
      } 
    }
    
    // The self-reference check runs only when no error has occurred yet and a sheet was resolved.
    if ( !error.hasError() && null != oSheet )
    {
      MutableString sz1 = oSheet.getName();
      MutableString sz2 = ctx.sheet.getName();
      
      //  on the same sheet, the current cell must not lie inside the target range
      if ( ArchiveCodec.isEqualValue( sz1, sz2  ) )
      {
        if ( ( ctx.col >= nCol + nColOffset && ctx.col < nCol + nColOffset + nHeight ) &&
             ( ctx.row >= nRow + nRowOffset && ctx.row < nRow + nRowOffset + nWidth ) )
        {
          error.setCircular();
        }
      }
      
      // Both sheet names are freed once they have been compared.
      if ( null != sz1 )
        sz1.free();
      sz1 = null;
      
      if ( null != sz2 )
        sz2.free();
      sz2 = null;
    }
    
    // All cells go into one inner list. Empty cells and cells without a node add nothing, so the
    // list can be shorter than width times height. A zero or negative width or height gives an
    // empty array.
    if ( !error.hasError() )
    {
      //  create a copy of all cells in the referenced range, and wrap that in an array node
      NodeList oList = ArchiveCodec.getDefaultState();
      NodeList oEntry = ArchiveCodec.getDefaultState();
      ArchiveCodec.appendItem(oList, oEntry, false);
      
      for ( int j=0; j < nHeight; ++j )
      {
        for ( int i=0; i < nWidth; ++i )
        {
          FormulaCell3 oCell = null;
          
          if ( null != oSheet )
            oCell = oSheet.getCell2((nCol + nColOffset) + j, (nRow + nRowOffset) + i );
          
          //  get the node, if it exists
          if ( null != oCell )
          {
            Expression oInner = oCell.getNode(_this);
            
            //  if we have a node, copy it
            if ( null != oInner )
            {
              ArchiveCodec.appendItem(oEntry, oInner.newInstance(), false);
            }
          }
        }
      }
      result = new ArrayOperand( null, oList, true );
    }
    // Any error replaces the array with an error value.
    if ( error.hasError() )
      result = new ErrorValueCell( null, error.getError() );

    if ( null != error )
      error.free();
    error = null;
  }
  
}
