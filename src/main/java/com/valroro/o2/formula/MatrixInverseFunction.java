/*
 * Evaluates MINVERSE for one argument. A cell range or array literal must be square and all
 * numeric, a single cell reference or a number is inverted as a scalar, and anything else gives an
 * invalid-value error. Matrix input is loaded row by row into a nested NodeList and reduced by
 * Gauss-Jordan elimination, while a flat identity array receives the same row operations; the
 * inverse is then written back into that list. Only one element is returned, chosen by the
 * context's row and column offset, and any error recorded in the shared ErrorState becomes an
 * ErrorValueCell result.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class MatrixInverseFunction extends FunctionBase
{
	public MatrixInverseFunction()
	{
		super(FunctionEnums.FunctionGroup._fng_mathematics, FunctionEnums.FunctionId._fn_minverse, new MutableString("MINVERSE"), 
			ValueTypes.CellType._ct_number,ValueTypes.DataType._dt_general,1,1, new MutableString("The MINVERSE() returns the inverse matrix for the matrix stored in an array."));
		this.argMatch = FunctionEnums.ArgMatch._faes_use;
	}

	/*
	*	FunctionBase * MatrixInverseFunction::newInstance
	*/
	@Override
	public FunctionBase newInstance()
	{
		return new MatrixInverseFunction();
	}


	/**
	 * Sets result to the reciprocal of a numeric argument, so 4 gives 0.25. A value of exactly 0
	 * records an invalid-number error and leaves result untouched. The argument is cast to
	 * NumericFormat, and both callers reach it only after isNumericValue has accepted the
	 * argument.
	 */
	public void invertScalar(Expression arg, ErrorState errorState)
	{
		double d = ((NumericFormat)arg).getValue();
		if (d == 0)
		{
			errorState.setInvalidNumber();
		}
		else
		{
			result = new NumericFormat(null, 1 / d, false);
		}
	}

	/*
	*	void MatrixInverseFunction::evaluate
	*/
	@Override
	public void evaluate(EvalContext ctx, ArrayValue args, NodeList nodeList)
	{
		NumericFormat val;
		NodeList matrix;
		ErrorState errorState = new ErrorState();
		Expression arg = null;
		int lastRow = 0;
		int lastCol = 0;
		// Exactly one argument is accepted; any other count fails with an invalid value.
		if (ArchiveCodec.countItems(args) != 1)
		{
			errorState.setInvalidValue();
		}
		else
		{
			arg = (com.valroro.o2.formula.Expression)ArchiveCodec.itemAt2(args,0);
			// A range must be square, with its last row equal to its last column, and every cell
			// must exist and hold numeric content.
			if (arg instanceof RangeReference )
			{
				RangeReference range = (RangeReference)arg;
				lastRow = range.getLastRow();
				lastCol = range.getLastColumn();
				if (lastRow != lastCol)
				{
					errorState.setInvalidValue();
				}
				else
				{
					// Lookup errors from getCellEntry go to this separate state and are released
					// unread, so only a missing cell or non-numeric content fails the check.
					ErrorState errorState2 = new ErrorState();
					FormulaCell3 cell = null;
					// The outer loop stops once an error is set; the break below leaves only the
					// inner loop.
					for (int i = 0; i < lastRow && !errorState.hasError(); i++)
					{
						for (int j = 0; j < lastCol; j++)
						{
							cell = range.getCellEntry(j, i, ctx, errorState2);
							if (cell == null || !WorksheetFunctions.isNumericValue(cell.getContentNode(), ctx, nodeList, errorState))
							{
								errorState.setInvalidValue();
								break;
							}
						}
					}

					if (errorState2 != null)
						errorState2.release();
				}
			}
			else if (arg instanceof ArrayOperand )
			{
				// An array literal is square when each row array holds as many items as there are
				// rows. A row of the wrong length stops the scan, but a non-numeric item sets the
				// error and the scan of that row continues.
				ArrayValue array = ((ArrayOperand)arg).getArray();
				lastRow = ArchiveCodec.countItems(array);
				ArrayValue subArray = null;
				for (int k = 0; k < lastRow; k++)
				{
					subArray = (com.valroro.text.ArrayValue)ArchiveCodec.itemAt2(array,k);
					if (ArchiveCodec.countItems(subArray) != lastRow)
					{
						errorState.setInvalidValue();
						break;
					}
					int count = ArchiveCodec.countItems(subArray);
					for (int l = 0; l < count; l++)
					{
						if (!WorksheetFunctions.isNumericValue((Expression)ArchiveCodec.itemAt2(subArray,l), ctx, nodeList, errorState))
						{
							errorState.setInvalidValue();
						}
					}

				}

			}
			else if (arg instanceof CellRefEval )
			{
				// A single cell's content is inverted as a scalar.
				CellRefEval cref = (CellRefEval)arg;
				Expression node2 = cref.findTarget(ctx, errorState).getContentNode();
				if (!WorksheetFunctions.isNumericValue(node2,ctx,nodeList,errorState))
				{
					errorState.setInvalidValue();
				}
				else
				{
					invertScalar(node2, errorState);
				}
			}
			else if (WorksheetFunctions.isNumericValue(arg, ctx, nodeList, errorState))
			{
				invertScalar(arg, errorState);
			}
			else
			{
				errorState.setInvalidValue();
			}
		}
		
		if (errorState.hasError())
		{
			this.result = new ErrorValueCell(null, errorState.getError());
		}
		else if (!((arg instanceof CellRefEval) || (arg instanceof NumericFormat)))
		{
			// Cell references and NumericFormat arguments already got their result from
			// invertScalar, so they skip this block. matrix holds one NodeList per row;
			// elimination changes those values in place, and at the end they are overwritten with
			// the inverse.
			matrix = ArchiveCodec.getDefaultState();
			int count2 = 0;
			if (arg instanceof RangeReference )
			{
				RangeReference range = (RangeReference)arg;
				count2 = range.getLastRow();
				SheetModel model = range.getSheetModel();
				// Elements are read through the sheet model from the range's row and column in
				// this context, offset by i rows and j columns.
				int row = range.getRow(ctx);
				int col = range.getCol(ctx);
				for (int i = 0; i < count2; i++)
				{
					NodeList itemList = ArchiveCodec.getDefaultState();
					for (int j = 0; j < count2; j++)
					{
						val = (NumericFormat)model.getCell2(col + j, row + i).getContentNode();
						val.normalize();
						ArchiveCodec.appendItem(itemList, val.newInstance(), false);
					}
					ArchiveCodec.appendItem(matrix,(BaseValue) itemList, false);
				}
			}
			else if (arg instanceof ArrayOperand )
			{
				ArrayOperand operand = (ArrayOperand)arg;
				NodeList valList = operand.getArray();
				count2 = ArchiveCodec.countItems(valList);
				for (int k = 0; k < count2; k++)
				{
					NodeList itemList = ArchiveCodec.getDefaultState();
					for (int l = 0; l < count2; l++)
					{
						val = (NumericFormat)ArchiveCodec.itemAt2((ArrayValue)ArchiveCodec.itemAt2(valList, k), l);
						val.normalize();
						ArchiveCodec.appendItem(itemList, val.newInstance(), false);
					}
					ArchiveCodec.appendItem(matrix,(BaseValue) itemList, false);
				}
			}
			// Flat row-major n×n identity with element (i, j) at i * n + j; for n = 2 it starts as
			// [1, 0, 0, 1].
			double identity[] = new double[count2 * count2];
			for (int i = 0; i < count2; i++)
			{
				for (int j = 0; j < count2; j++)
				{
					identity[i * count2 + j] = i != j ? 0.0D : 1.0D;
				}
			}

			// Gauss-Jordan elimination; the same row operations turn the identity matrix into the inverse
			for (int pivot = 0; pivot < count2; pivot++)
			{
				// Each pass scales the pivot row so the pivot is 1, then clears the pivot column
				// from every other row.
				val = (NumericFormat)ArchiveCodec.itemAt2((ArrayValue)ArchiveCodec.itemAt2(matrix, pivot), pivot);
				double d1 = val.getValue();
				// Only an exact 0.0 pivot starts a search below it for a row with a nonzero entry
				// in this column; d1 keeps that entry as the new pivot value.
				if (d1 == 0.0D)
				{
					int swapRow;
					for (swapRow = pivot + 1; swapRow < count2; swapRow++)
					{
						Expression item = (Expression)ArchiveCodec.itemAt2((ArrayValue)ArchiveCodec.itemAt2(matrix, swapRow), pivot);
						d1 = ((NumericFormat)item).getValue();
						if (d1 != 0.0D)
							break;
					}

					// If no such row exists the matrix is singular, and elimination stops with an
					// invalid value. For example, [[1, 2], [2, 4]] becomes [[1, 2], [0, 0]] after
					// its first pass, and pivot 1 finds no row below.
					if (swapRow == count2)
					{
						errorState.setInvalidValue();
						break;
					}
					
					// subArray keeps the pivot row while padWithNulls is given swapRow's row at
					// index pivot and then subArray at index swapRow; the matching identity rows
					// are exchanged in the loop below.
					ArrayValue subArray = (ArrayValue)ArchiveCodec.itemAt2(matrix,pivot);
					ArchiveCodec.padWithNulls(matrix, pivot,(ArrayValue) ArchiveCodec.itemAt2(matrix, swapRow));
					ArchiveCodec.padWithNulls(matrix, swapRow,subArray);
					for (int j = 0; j < count2; j++)
					{
						double d2 = identity[pivot * count2 + j];
						identity[pivot * count2 + j] = identity[swapRow * count2 + j];
						identity[swapRow * count2 + j] = d2;
					}

					// val must be read again because a different row now sits at pivot.
					val = (NumericFormat)ArchiveCodec.itemAt2((ArrayValue)ArchiveCodec.itemAt2(matrix, pivot), pivot);
				}
				// The pivot is set to exactly 1 rather than divided. Columns left of the pivot are
				// already 0 from earlier passes, so only the columns after it are scaled.
				val.setValue(1.0D);
				for (int j = pivot + 1; j < count2; j++)
				{
					val = (NumericFormat)ArchiveCodec.itemAt2((ArrayValue)ArchiveCodec.itemAt2(matrix, pivot), j);
					val.setValue(val.getValue() / d1);
				}

				for (int j = 0; j < count2; j++)
				{
					identity[pivot * count2 + j] /= d1;
				}

				// Subtracting d1 times the pivot row clears the pivot column; a pivot row of [1,
				// 0.5] and a row of [3, 4] give d1 = 3 and [0, 2.5]. Rows that already hold 0
				// there are skipped, and the update starts at the pivot column because the pivot
				// row is 0 before it.
				for (int row = 0; row < count2; row++)
				{
					if (row == pivot)
						continue;
					
					d1 = ((NumericFormat)ArchiveCodec.itemAt2((ArrayValue)ArchiveCodec.itemAt2(matrix, row), pivot)).getValue();
					if (d1 == 0.0D)
						continue;
					
					for (int j = pivot; j < count2; j++)
					{
						val = (NumericFormat)ArchiveCodec.itemAt2((ArrayValue)ArchiveCodec.itemAt2(matrix, row), j);
						val.setValue(val.getValue() - ((NumericFormat)ArchiveCodec.itemAt2((ArrayValue)ArchiveCodec.itemAt2(matrix, pivot), j)).getValue() * d1);
					}

					// The identity rows get the same operation over all columns, because their
					// left part is not zero.
					for (int j = 0; j < count2; j++)
					{
						double d3 = identity[pivot * count2 + j];
						identity[row * count2 + j] -= d3 * d1;
					}

				}

			}

			// The identity array now holds the inverse and replaces the reduced values in matrix;
			// [[2, 0], [0, 4]] gives [[0.5, 0], [0, 0.25]].
			if (!errorState.hasError())
			{
				for (int i = 0; i < count2; i++)
				{
					for (int j = 0; j < count2; j++)
					{
						val = (NumericFormat)ArchiveCodec.itemAt2((ArrayValue)ArchiveCodec.itemAt2(matrix, i), j);
						val.setValue(identity[i * count2 + j]);
					}

				}

				// The offsets pick which element this cell shows. An offset at or past n falls
				// back to 0, so on a 2×2 result a row offset of 3 reads row 0.
				int offsetCol = ctx.getOffsetCol();
				int offsetRow = ctx.getOffsetRow();
				if (offsetCol >= count2)
					offsetCol = 0;
				
				if (offsetRow >= count2)
					offsetRow = 0;
				
				val = (NumericFormat)ArchiveCodec.itemAt2((ArrayValue)ArchiveCodec.itemAt2(matrix, offsetRow), offsetCol);
				// The chosen element is duplicated before the matrix tree is deleted and released.
				result = (val != null ? (com.valroro.o2.formula.NumericFormat)val.duplicate() : null);
				ArchiveCodec.deleteTree(matrix);
				if (matrix != null)
					matrix.release();
			}
			else
			{
				// The elimination error becomes the result, and the matrix is freed the same way.
				result = new ErrorValueCell(null, errorState.getError());
				ArchiveCodec.deleteTree(matrix);
				if (matrix != null)
					matrix.release();
			}
		}

		if (errorState != null)
			errorState.release();
	}
}
