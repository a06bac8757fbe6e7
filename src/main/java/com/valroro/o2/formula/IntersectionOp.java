package com.valroro.o2.formula;

import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.ByteBuf;

/**
 * Ptg representation defines an intersection operation
 *
 *  The intersection of two ranges is a single reference
 *  if the ranges overlap.
 */
class IntersectionOp extends FormulaNode
{
	public IntersectionOp(int ptg)
	{
		super(ptg);
	}

	/**
	 * Intersect the two topmost ranges, or join them with a space if
	 * they are not both resolved.
	 */
	public MutableString evaluate(BorderWalker line, Worksheet2 parent, char row, char col)
	{
		MutableString ret = null;
		if (line.outputCount() >= 2)
		{
			// arg1 is taken first. The fallback path re-emits arg2 and then arg1, which keeps the
			// original order.
			BorderEntry arg1 = line.peek();
			BorderEntry arg2 = line.peek();
			
			if (arg2.done && arg1.done)
			{
				// Check if these ranges overlap or not
				ByteBuf firstCol1 = new ByteBuf(), firstRow1 = new ByteBuf(), lastCol1 = new ByteBuf(), lastRow1 = new ByteBuf();
				ByteBuf firstCol2 = new ByteBuf(), firstRow2 = new ByteBuf(), lastCol2 = new ByteBuf(), lastRow2 = new ByteBuf();
				// arg2 is treated as the first range of the pair.
				if (BuiltinNumberFormats.parseCellRange(arg2.node, firstCol1, firstRow1, lastCol1, lastRow1) &&
						BuiltinNumberFormats.parseCellRange(arg1.node, firstCol2, firstRow2, lastCol2, lastRow2))
				{
					// Intersect the rows and cols
					int firstCol = MathUtil.max(firstCol1.getPosition(), firstCol2.getPosition());
					int lastCol = MathUtil.min(lastCol1.getPosition(), lastCol2.getPosition());
					int firstRow = MathUtil.max(firstRow1.getPosition(), firstRow2.getPosition());
					int lastRow = MathUtil.min(lastRow1.getPosition(), lastRow2.getPosition());
					
					// Without an overlap, ret stays null, and both entries are still released.
					if (firstCol <= lastCol && firstRow <= lastRow)
					{
						// We have a match
						ret = BuiltinNumberFormats.currencyFormat(firstRow, firstCol);
					}
				}
				
				if (arg2 != null) arg2.release();
				if (arg1 != null) arg1.release();
			}
			else
			{
				// We had outstanding refs, put this back on top
				line.emit(arg2);
				line.emit(arg1);
				// It is a non-intersection condition, just evaluate it as a list
				ret = evaluateUnary(line, new MutableString(" "));
			}
		}
		
		return ret;
	}

	/**
	 * @see com.valroro.o2.formula.FormulaNode#release()
	 */
	public void release()
	{
	}
}
