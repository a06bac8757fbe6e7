package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

/**
 * Base formula token. evaluate renders text from the walker's operand stack, and checkState writes
 * the payload that follows the flag bytes.
 */
class FormulaNode extends BaseValue {
	
	protected int flags;
	
	public FormulaNode(int flags) {
		super();
		setFlags(flags);
	}
	
	// Wraps index + offset into the range 0..limit
	public static char wrapIndex(char index, short offset, char limit) {
		// The sum is taken as an int so it can fall below 0 or rise above limit before wrapping.
		// For example, index 2, offset -5 and limit 9 give -3, which wraps to 7.
		int idx = index+offset;
		while(idx < 0) {
			idx += (limit+1);
		}
		while(idx > limit) {
			idx -= (limit+1);
		}
		
		return (char)idx;
	}
	
	public boolean isVolatile() {
		return false;
	}
	
	// Takes the 0x60 bits from orig and all other bits from targ
	public int mergeFlags(int targ, int orig) {
		return (targ & (~0x60)) | (orig & (0x60));
	}
	
	/**
	 * Joins the two topmost operands as leftMost, then the operator text, then left, where left is
	 * the one on top. With fewer than two operands it returns null and leaves the stack untouched.
	 */
	public MutableString evaluateUnary(BorderWalker walker, MutableString right) {
		TextBuilder expr = null;
		
		// Make sure there operands
		if(walker.outputCount() >= 2) {
			if(right != null) {
				right.release();
			}
			
			// Get any extra operators that needed to be placed in the buffer
			if (walker.hasPending()) {
				while(walker.hasPending()) {
					PendingOperator delim = walker.takePending();
					right = delim.apply(right);
					if(delim != null) {
						delim.discard();
					}
				}
			}
			
			// Get operands
			MutableString left = walker.pop();
			MutableString leftMost = walker.pop();
			// Apply merge with the left-most operand
			expr = ArchiveCodec.makeKeyOrNull(leftMost, false);
			if(expr == null) {
				expr = new TextBuilder();
			}
			// Join
			ArchiveCodec.appendIfNotNull(expr, right);
			// Final merge
			if(expr == null) {
				expr = new TextBuilder();
			}
			ArchiveCodec.appendIfNotNull(expr, left);
			
			// Release local variables
			if(leftMost != null) {
				leftMost.discard();
			}
			if(right != null) {
				right.discard();
			}
			if(left != null) {
				left.discard();
			}
		}
		
		return expr;
	}
	
	/**
	 * Wraps the single top operand between the left and right texts, skipping either text when it
	 * is null or empty. Returns null when the stack is empty.
	 */
	public MutableString evaluateBinary(BorderWalker walker, MutableString left, MutableString right) {
		TextBuilder expr = null;
		// Make sure there near enough operands
		if(walker.outputCount() >= 1) {
			MutableString str = walker.pop();
			expr = ArchiveCodec.newStringBuilder();
			// Add pre delim
			if(!ArchiveCodec.isEmptyString(left)) {
				if(expr == null) {
					expr = new TextBuilder();
				}
				ArchiveCodec.appendIfNotNull(expr, left);
			}
			// Add
			if(expr == null) {
				expr = new TextBuilder();
			}
			ArchiveCodec.appendIfNotNull(expr, str);
			// Add post delim
			if(!ArchiveCodec.isEmptyString(right)) {
				if(expr == null) {
					expr = new TextBuilder();
				}
				ArchiveCodec.appendIfNotNull(expr, right);
			}
			
			if(str != null) {
				str.discard();
			}
		}
		
		return expr;
	}
	
	//Overridable Methods
	public MutableString evaluate(BorderWalker walker, Worksheet2 sheet, char row, char column) {
		return null;
	}
	
	public boolean readState(RecordReader reader) {
		return true;
	}
	
	public boolean checkState(BiffWriter writer) {
		return true;
	}
	
	public boolean acceptsAction(TextRange2 range, char row, char columnIdx) {
		return true;
	}
	
	/**
	 * Returns no entry when evaluate gives null; done takes its value from isVolatile, which is
	 * false unless overridden.
	 */
	public BorderEntry evaluateResult(BorderWalker walker, Worksheet2 sheet, char row, char column) {
		BorderEntry result = null;
		MutableString expr = evaluate(walker, sheet, row, column);
		if(expr != null) {
			result = new BorderEntry();
			result.node = expr;
			result.done = isVolatile();
		}
		
		return result;
	}
	
	//Convenience methods
	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	public boolean writeState(RecordReader reader) {
		return true;
	}
	
	public boolean verifyState(BiffWriter writer) {
		return true;
	}
	
	/**
	 * Writes the high byte first, then the low byte, then the subclass payload, and each step runs
	 * only if the one before succeeded. For example, 0x1234 writes 0x12 and then 0x34, while 68
	 * writes only 68.
	 */
	public boolean matchesFlags(BiffWriter writer) {
		boolean result = true;
		
		// The high byte is only present when the flags do not fit in one byte
		if(flags >= 256) {
			result = ArchiveCodec.writeByte(writer, (byte)((flags >> 8) & 0xFF));
		}
		if(result) {
			result = ArchiveCodec.writeByte(writer, (byte)(flags & 0xFF));
		}
		
		if(result) {
			result = checkState(writer);
		}
		
		return result;
	}
	
	/**
	 * The base returns null, so callers must handle nodes that cannot be copied.
	 */
	public FormulaNode copyNode() {
		return null;
	}
	
	public int getFlags() {
		return flags;
	}

	@Override
	public void release() {
		// Nothing to do
	}

}
