/*
 * Formula node that surrounds the top operand with "(" and ")". Pending operators are drained from
 * the walker first: kinds 2 and 3 are applied to the left delimiter, kinds 4 and 5 to the right
 * delimiter, and other kinds are taken and discarded.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.MutableString;

class ArgListNode extends FormulaNode {

	public ArgListNode(int flags) {
		super(flags);
	}

	@Override
	public MutableString evaluate(BorderWalker walker, Worksheet2 sheet,
			char row, char column) {
		MutableString lDelim = ArchiveCodec.wrapString("(", false, Constants.TriState._invalid_bool);
		MutableString rDelim = ArchiveCodec.wrapString(")", false, Constants.TriState._invalid_bool);
		
		// Set delims
		while (walker.hasPending()) {
			// Taking every pending operator empties the walker's pending queue, including kinds
			// that this node ignores.
			PendingOperator delim = walker.takePending();
			switch (delim.kind) {
			case 2:
			case 3:
				lDelim = delim.apply(lDelim);
				break;
			case 4:
			case 5:
				rDelim = delim.apply(rDelim);
				break;
			default:
				break;
			}
			if(delim != null) {
				delim.discard();
			}
		}
		
		// evaluateBinary pops one operand and joins left delimiter, operand and right delimiter.
		// It returns null when the walker has no operand.
		MutableString expr = evaluateBinary(walker, lDelim, rDelim);
		
		if(lDelim != null) {
			lDelim.discard();
		}
		if(rDelim != null) {
			rDelim.discard();
		}
		
		return expr;
	}

	@Override
	public void release() {
	}

}
