package com.valroro.o2.formula;

import com.valroro.o2.formula.datetime.ListUtil;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Evaluates items in order and keeps non-blank results in outputs. Queued operators are applied to
 * the next entry emitted.
 */
class BorderWalker extends BaseValue {
	public int index = 0;

	public NodeList items = null;

	public NodeList outputs = null;

	public NodeList pending = null;

	public BorderWalker(NodeList inputList) {
		this.index = 0;
		this.items = inputList;
		this.outputs = ListUtil.newList();

		this.pending = ListUtil.newList();
	}

	/**
	 * Returns a retained node, which the caller releases. It does so only if no step failed and
	 * exactly one output remains; otherwise it returns null. Nodes with flags 1 or 2 stop
	 * evaluation.
	 */
	public MutableString run(Worksheet2 ctx, char rc, char cc) {
		boolean bOk = true;
		while ((bOk) && (hasMore())) {
			FormulaNode nd = (FormulaNode) ListUtil.get(items,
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
			else if (ListUtil.isBlank(e.node)) {
				// Blank results are released without being emitted, so pending operators wait for
				// the next result.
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
		if ((bOk) && (ListUtil.size((ArrayValue) outputs) == 1)) {
			BorderEntry e = (BorderEntry) ListUtil.top(outputs);
			res = e.node;
			if ((res != null))
				res.retain();
		}
		return res;
	}

	public void addPending(PendingOperator nd) {
		ListUtil.add(pending, nd, true);
	}

	/**
	 * Each pending operator replaces the entry's node before the entry is stored.
	 */
	public void emit(BorderEntry e) {
		while (hasPending()) {
			PendingOperator nd = takePending();
			e.node = nd.apply(e.node);
			if ((nd != null)) {
				nd.release();
			}
		}
		ListUtil.add(outputs, e, false);
	}

	public boolean hasMore() {
		return this.index < ListUtil.size((ArrayValue) this.items);
	}

	public int outputCount() {
		return ListUtil.size((ArrayValue) this.outputs);
	}

	/**
	 * The node is retained before the entry is released, because releasing the entry releases its
	 * node.
	 */
	public MutableString pop() {
		BorderEntry e = (BorderEntry) ListUtil.pop(this.outputs);

		MutableString res = e.node;

		if ((res != null))
			res.retain();
		if ((e != null))
			e.release();
		return res;
	}

	public BorderEntry peek() {
		return (BorderEntry) ListUtil.pop(this.outputs);
	}

	public boolean hasPending() {
		return !ListUtil.isEmpty((ArrayValue) this.pending);
	}

	public PendingOperator takePending() {
		return (PendingOperator) ListUtil.pop(this.pending);
	}

	/**
	 * Only outputs and pending are released; items is left as given.
	 */
	@Override
	public void dispose() {
		ListUtil.releaseAll(this.outputs);
		if ((this.outputs != null)) {
			this.outputs.release();
			this.outputs = null;
		}
		ListUtil.releaseAll(this.pending);
		if ((this.pending != null)) {
			this.pending.release();
			this.pending = null;
		}
	}

}
