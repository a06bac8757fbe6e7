/*
 * Evaluates a list of formula nodes in order, pushing each non-empty BorderEntry onto an output
 * stack after applying any queued PendingOperator objects to its string. Nodes get the walker
 * itself in evaluateResult, so the pending queue and the output stack are state shared between run
 * and the nodes. run yields a string only when no node stopped it and exactly one output remains.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class BorderWalker extends BaseValue {
	/**
	 * Position of the next node in items; run advances it and hasMore compares it with the list
	 * size.
	 */
	public int index = 0;

	public NodeList items = null;

	public NodeList outputs = null;

	public NodeList pending = null;

	public BorderWalker(NodeList inputList) {
		this.index = 0;
		this.items = inputList;
		this.outputs = ArchiveCodec.getDefaultState();

		this.pending = ArchiveCodec.getDefaultState();
	}

	public MutableString run(Worksheet2 ctx, char rc, char cc) {
		boolean bOk = true;
		// A node flagged 1 or 2, or one whose evaluation returns null, ends the loop with no
		// result.
		while ((bOk) && (hasMore())) {
			FormulaNode nd = (FormulaNode) ArchiveCodec.get(items,
					(index++));
			if ((nd.getFlags() == 1) || (nd.getFlags() == 2)) {
				// stopping here leaves no result
				bOk = false;
				break;
			}
			BorderEntry e = nd.evaluateResult(this, ctx, rc, cc);
			if (e == null) {
				bOk = false;
			}
			else if (ArchiveCodec.isNullOrEmpty(e.node)) {
				// An empty result is released and dropped, so it never counts toward the single
				// expected output.
				if ((e.node != null)) {
					e.node.release();
					e.node = null;
				}
				if ((e != null))
					e.release();
			} else {
				emit(e);
			}
		}
		MutableString res = null;
		// The string is retained for the caller, while its entry stays in outputs until dispose.
		if ((bOk) && (ArchiveCodec.size((ArrayValue) outputs) == 1)) {
			BorderEntry e = (BorderEntry) ArchiveCodec.lastEntry(outputs);
			res = e.node;
			if ((res != null))
				res.retain();
		}
		return res;
	}

	public void addPending(PendingOperator nd) {
		ArchiveCodec.appendItem(pending, nd, true);
	}

	/**
	 * Pending operators are taken from the end, the last one added first; each wraps the string
	 * the previous one returned, and the queue is empty when the entry is pushed.
	 */
	public void emit(BorderEntry e) {
		while (hasPending()) {
			PendingOperator nd = takePending();
			e.node = nd.apply(e.node);
			if ((nd != null)) {
				nd.release();
			}
		}
		ArchiveCodec.appendItem(outputs, e, false);
	}

	public boolean hasMore() {
		return this.index < ArchiveCodec.size((ArrayValue) this.items);
	}

	public int outputCount() {
		return ArchiveCodec.size((ArrayValue) this.outputs);
	}

	/**
	 * The string is retained before its entry is released, so it outlives the entry.
	 */
	public MutableString pop() {
		BorderEntry e = (BorderEntry) ArchiveCodec.removeLast(this.outputs, false);

		MutableString res = e.node;

		if ((res != null))
			res.retain();
		if ((e != null))
			e.release();
		return res;
	}

	public BorderEntry peek() {
		return (BorderEntry) ArchiveCodec.removeLast(this.outputs, false);
	}

	public boolean hasPending() {
		return !ArchiveCodec.isEmptyElements((ArrayValue) this.pending);
	}

	public PendingOperator takePending() {
		return (PendingOperator) ArchiveCodec.removeLast(this.pending, false);
	}

	/**
	 * Children are released before each list; items is left alone here.
	 */
	@Override
	public void dispose() {
		ArchiveCodec.releaseChildren(this.outputs);
		if ((this.outputs != null)) {
			this.outputs.release();
			this.outputs = null;
		}
		ArchiveCodec.releaseChildren(this.pending);
		if ((this.pending != null)) {
			this.pending.release();
			this.pending = null;
		}
	}

}
