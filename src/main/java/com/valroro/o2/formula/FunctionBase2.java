package com.valroro.o2.formula;

import static com.valroro.datetime.ArchiveCodec.*;

import com.valroro.datetime.Constants.TriState;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

/**
 * Base for function ptgs; builds the text of a function call.
 */
class FunctionBase2 extends FormulaNode
{
	public FunctionBase2(int ptg)
	{
		super(ptg);
	}

	/**
	 * Pops argCount operands from line and renders "name(args)". Returns null when line holds
	 * fewer than argCount outputs.
	 */
	public MutableString buildCall(BorderWalker line, MutableString name, int argCount)
	{
		MutableString ret = null;
		if (line.outputCount() >= argCount)
		{
			TextBuilder valBuff = newStringBuilder();
			// With NAMED.FUNCTION one more entry holds the actual function
			// name, so it is not counted as an argument
			boolean isNamedFunc = equalsText(name, "NAMED.FUNCTION");
			// For NAMED.FUNCTION the count includes the name entry, which is popped after the
			// arguments.
			if (isNamedFunc) argCount--;
			MutableString tmp = null;
			for (int i = 0; i < argCount; i++)
			{
				if (i > 0)
				{
					if (valBuff == null) valBuff = new TextBuilder();
					appendChar2(valBuff, ',');
				}
				// Operands come off last-first, and each one is prefixed, so the operand popped
				// last ends up leftmost.
				tmp = line.pop();
				if (valBuff == null) valBuff = new TextBuilder();
				prefixWith(valBuff, tmp);
				
				if (tmp != null) tmp.release();
			}

			if (isNamedFunc)
			{
				tmp = line.pop();
				if (tmp != null)
				{
					// Extract the function name now
					ret = FormulaFunctionTable.stripXlfnPrefix(tmp);
					
					if (tmp != null) tmp.release();
					// Replace the function name
					name = ret;
				}
			}
			
			// Apply any pending operand formatting to the name and the parentheses
			MutableString op1f = copyOrDefault(name, false, TriState._invalid_bool);
			MutableString op2f = wrapString("(", false, TriState._invalid_bool);
			MutableString op3f = wrapString(")", false, TriState._invalid_bool);
			PendingOperator cmp = null;
			// Drains every pending item. Types 0, 1 and 6 go to the name, 2 and 3 to "(", 4 and 5
			// to ")". Other types are dropped.
			while (line.hasPending())
			{
				cmp = line.takePending();
				switch (cmp.kind)
				{
					case 0:
					case 1:
					case 6:
					{
						op1f = cmp.apply(op1f);
						break;
					}
					
					case 2:
					case 3:
					{
						op2f = cmp.apply(op2f);
						break;
					}
					
					case 4:
					case 5:
					{
						op3f = cmp.apply(op3f);
						break;
					}
					
					default:
					{
						break;
					}
				}

				if (cmp != null) cmp.release();
			}
			
			if (valBuff == null) valBuff = new TextBuilder();
			// The order matters: ")" is placed first, then "(" and the name are prefixed, giving
			// name, "(", args, ")".
			appendIfNotNull(valBuff, op3f);
	
			if (valBuff == null) valBuff = new TextBuilder();
			prefixWith(valBuff, op2f);

			if (valBuff == null) valBuff = new TextBuilder();
			prefixWith(valBuff, op1f);
			
			// Get rid of any objects allocated locally
			if (op3f != null) op3f.release();
			if (op2f != null) op2f.release();
			if (op1f != null) op1f.release();
			if (ret != null) ret.release();
			
			// Only valBuff survives; the name parts and the stripped name are released above.
			ret = valBuff;
		}
		
		return ret;
	}

	public void release()
	{
	}
}
