/*
 * Evaluates MMULT for exactly two arguments, each a cell range, array literal, single cell
 * reference or number, and checks that all of their values are numeric. A validation loop records
 * the rows and columns of both arguments and requires the first's column count to equal the
 * second's row count. Every product element is then computed through elementValue, which reads one
 * value from any of those argument kinds. Only the element at the context's row and column offset
 * is returned, and errors end as an ErrorValueCell.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class MatrixMultiplyFunction extends FunctionBase
{
	public MatrixMultiplyFunction()
	{
		super(FunctionEnums.FunctionGroup._fng_mathematics, FunctionEnums.FunctionId._fn_mmult, new MutableString("MMULT") ,ValueTypes.CellType._ct_number,
			  ValueTypes.DataType._dt_general, 2 ,2 ,new MutableString("The MMULT() returns the matrix product of two arrays. The result is an array with the same number of rows as array1 and the same number of columns as array2."));
		this.argMatch =  FunctionEnums.ArgMatch._faes_use;
	}
	
	/*
	*	double MatrixMultiplyFunction::elementValue
	*/
	public double elementValue(EvalContext ctx, NodeList nodeList, ErrorState errorState, Expression arg, int row, int col)
	{
		// Reads one numeric value from an argument. col chooses the row array and row chooses the
		// position inside it, as evaluate passes them, so first[r][k] is read with row = k and col
		// = r. Range lookup errors are released unread, a cell reference or plain number ignores
		// both indices, and a null node counts as 0.0.
		Expression node = null;
		if (arg instanceof RangeReference )
		{
			RangeReference range = (RangeReference)arg;
			ErrorState tmp = new ErrorState();
			FormulaCell3 result2 = range.getCellEntry(row, col, ctx, tmp);
			if (tmp != null)
				tmp.release();
			node = result2.getContentNode();
		}
		else if (arg instanceof ArrayOperand )
		{
			ArrayOperand cOper = (ArrayOperand)arg;
			ArrayValue valArray = cOper.getArray();
			ArrayValue subArray = (ArrayValue)ArchiveCodec.itemAt2(valArray,col);
			node = (Expression)ArchiveCodec.itemAt2(subArray,row);
		}
		else if (arg instanceof CellRefEval )
		{
			CellRefEval cref = (CellRefEval)arg;
			ErrorState tmp = new ErrorState();
			FormulaCell3 result2 = cref.findTarget(ctx, tmp);
			if (tmp != null)
				tmp.release();
			node = result2.getContentNode();
		}
		else
		{
			node = arg;
		}
		
		return node == null ? 0.0D : node.getNumericValue(ctx, nodeList, errorState);
	}
	
	/*
	*	FunctionBase * MatrixMultiplyFunction::newInstance
	*/
	@Override
	public FunctionBase newInstance()
	{
		return new MatrixMultiplyFunction();
	}
	
	/*
	*	void MatrixMultiplyFunction::evaluate
	*/
	@Override
	public void evaluate(EvalContext ctx, ArrayValue args, NodeList nodeList)
	{

		ErrorState errorState = new ErrorState();
		int count = 0;
		int row2 = 0;
		int col = 0;
		int col2 = 0;
		int lastRow = 0;
		int lastCol;
		// Any argument count other than two is an invalid value.
		if ((ArchiveCodec.countItems(args) < 2) || (ArchiveCodec.countItems(args) > 2))
		{
			errorState.setInvalidValue();
			lastRow = 0;
			lastCol = 0;
			count = 0;
		}
		else
		{
			int i = 0;
			int argCount = ArchiveCodec.countItems(args);
			// After the first argument, its rows go to count and its columns to row2, while col2
			// and col stay 0. After the second argument, col2 and col take its rows and columns,
			// which become lastRow and lastCol when the loop ends.
			do
			{
				if (i >= argCount)
				{
					lastRow = col2;
					lastCol = col;
					break;
				}
				Expression item = (Expression)ArchiveCodec.itemAt2(args,i);
				lastCol = 0;
				if (item instanceof RangeReference )
				{
					RangeReference range = (RangeReference)item;
					lastRow = range.getLastRow();
					lastCol = range.getLastColumn();
					ErrorState err = new ErrorState();
					FormulaCell3 cell = null;
					for (int j = 0; j < lastRow && !errorState.hasError(); j++)
					{
						for (int k = 0; k < lastCol; k++)
						{
							cell = range.getCellEntry(k, j, ctx, err);
							if (cell == null || !WorksheetFunctions.isNumericValue(cell.getContentNode(), ctx, nodeList, errorState))
							{
								errorState.setInvalidValue();
								break;
							}
						}
					}
					if (err != null)
						err.release();
				}
				else if (item instanceof ArrayOperand )
				{
					ArrayValue array = ((ArrayOperand)item).getArray();
					lastRow = ArchiveCodec.countItems(array);
					int rowCount = ArchiveCodec.countItems(array);
					ArrayValue subArray = null;
					for (int l = 0; l < rowCount && !errorState.hasError(); l++)
					{
						subArray = (com.valroro.text.ArrayValue)ArchiveCodec.itemAt2(array,l);
						// An array literal's column count comes from its first row array only.
						if (l == 0)
							lastCol = ArchiveCodec.countItems(subArray);
						
						int count2 = ArchiveCodec.countItems(subArray);
						for (int j = 0; j < count2; j++)
						{
							if (!WorksheetFunctions.isNumericValue((Expression)ArchiveCodec.itemAt2(subArray,j), ctx, nodeList, errorState))
							{
								errorState.setInvalidValue();
								break;
							}
						}

					}

				}
				else if (item instanceof CellRefEval )
				{
					CellRefEval cref = (CellRefEval)item;
					FormulaCell3 p = cref.findTarget(ctx, errorState);
					if (p == null || !WorksheetFunctions.isNumericValue(p.getContentNode(),ctx,nodeList,errorState))
					{
						errorState.setInvalidValue();
						lastRow = col2;
						lastCol = col;
						break;
					}
					// A single cell or a number counts as a 1×1 matrix.
					lastRow = 1;
					lastCol = 1;
				}
				else if (WorksheetFunctions.isNumericValue(item, ctx, nodeList, errorState))
				{
					lastRow = 1;
					lastCol = 1;
				}
				else
				{
					errorState.setInvalidValue();
					lastRow = 0;
					lastCol = 0;
				}
				// The second argument's row count must equal row2, the first argument's column
				// count. A 2×3 times a 3×2 passes and gives a 2×2 result, while a 2×3 times a 2×2
				// fails.
				if (i == 0)
				{
					count = lastRow;
					lastRow = col2;
					row2 = lastCol;
					lastCol = col;
				}
				else if (row2 != lastRow)
				{
					errorState.setInvalidValue();
				}
				if (errorState.hasError())
					break;
				
				i++;
				col2 = lastRow;
				col = lastCol;
			} while (true);
		}
		
		if (errorState.hasError())
		{
			this.result = new ErrorValueCell(null, errorState.getError());
		}
		else
		{
			Expression val1 = (Expression)ArchiveCodec.itemAt2(args,0);
			Expression val2 = (Expression)ArchiveCodec.itemAt2(args,1);
			NodeList values = ArchiveCodec.getDefaultState();
			// Element (r, c) sums first[r][k] * second[k][c] for each k below lastRow, which
			// equals the first argument's column count.
			for (int r = 0; r < count; r++)
			{
				NodeList subList = ArchiveCodec.getDefaultState();
				for (int c = 0; c < lastCol; c++)
				{
					double d = 0D;
					for (int k = 0; k < lastRow; k++)
					{
						d += elementValue(ctx, nodeList, errorState, val2, c, k) *
							 elementValue(ctx, nodeList, errorState, val1, k, r);
					}
					
					ArchiveCodec.appendItem(subList,new NumericFormat(null, d, false), false);
				}

				ArchiveCodec.appendItem(values,(BaseValue) subList, false);
			}

			// An offset at or past the product's column or row count falls back to 0.
			int x = ctx.getOffsetCol();
			int y = ctx.getOffsetRow();
			if (x >= lastCol)
				x = 0;
			
			if (y >= count)
				y = 0;
			
			NumericFormat val;
			Expression node = (Expression)ArchiveCodec.itemAt2(((ArrayValue)ArchiveCodec.itemAt2(values, y)), x);
			if (node == null)
					val = null;
			else
					val = (NumericFormat)node.duplicate();
			
			// The chosen element is duplicated before the values tree is deleted and released.
			NumericFormat cellResult = val;
			result = cellResult;
			ArchiveCodec.deleteTree(values);
			if (values != null)
				values.release();
		}
		
		if (errorState != null)
			errorState.release();
	}
}
