/*
 * Holds a 16-bit count followed by that many CharToken items. readAndMatch fills the list from the
 * count it reads, and matchText writes the stored count and then every item in the list, so the
 * count and the list size are kept as two separate values. measure adds 2 to the sum of the item
 * lengths, and canAttach compares the counts and then the items pairwise.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class CountedListRecord extends Node {
	public CountedListRecord() {
		super();
		this.count = 0x0000;
		this.items = ArchiveCodec.getDefaultState();
	}

	@Override
	public int measure(CharValue anchor) {
		int chg = ArchiveCodec.getItemCount((ArrayValue) this.items);
		int result = 2;
		for (int i = 0; i < chg; i++) {
			result += ((CharToken) ArchiveCodec.itemAt(this.items, i)).getLength();
		}
		return result;
	}

	@Override
	public void onAttached(Node model) {
		super.onAttached(model);
		CountedListRecord graph = (CountedListRecord) model;
		this.count = graph.count;
		// Copies are appended after any items already in this list.
		int chg = ArchiveCodec.getItemCount((ArrayValue) graph.items);
		for (int i = 0; i < chg; i++) {
			CharToken element = (CharToken) ((CharToken) ArchiveCodec.itemAt(graph.items, i)).copy();
			ArchiveCodec.appendItem(this.items, element, false);
		}
	}

	@Override
	public boolean readAndMatch(CharValue owner, RecordReader data, int id) {
		boolean result = true;
		// A count with the high bit set is negative as a short, so the loop reads no items.
		this.count = ArchiveCodec.shortOf(data);
		for (char i = 0x0000; i < this.count; i++) {
			CharToken element = new CharToken();
			// Each token joins the list before it is read; after one read fails, the remaining
			// tokens are still appended but left unread.
			ArchiveCodec.appendItem(this.items, element, false);
			result = result && element.readFrom(data);
		}
		return result;
	}

	@Override
	public boolean matchText(CharValue owner, BiffWriter data) {
		boolean result = true;
		result = result && ArchiveCodec.writeShort(data, this.count);
		int chg = ArchiveCodec.getItemCount((ArrayValue) this.items);
		for (int i = 0; i < chg; i++) {
			CharToken element = (CharToken) ArchiveCodec.itemAt(this.items, i);
			result = result && element.write(data);
		}
		return result;
	}


	@Override
	public boolean canAttach(Node graph) {
		boolean result = super.canAttach(graph);
		CountedListRecord element = (CountedListRecord) graph;
		result = result && this.count == element.count;
		if (result) {
			// Indexes both lists up to this.count, so each must hold at least count items.
			for (char i = 0x0000; i < this.count; i++) {
				CharToken expected = (CharToken) ArchiveCodec.itemAt(this.items, i);
				CharToken model = (CharToken) ArchiveCodec.itemAt(element.items, i);
				result = result && expected.canAttach(model);
			}
		}
		return result;
	}

	@Override
	public Node newInstance() {
		return new CountedListRecord();
	}

	@Override
	public void dispose() {
		ArchiveCodec.releaseChildren(this.items);
		if (this.items != null) {
			this.items.dispose();
			this.items = null;
		}
	}

	public short count;
	public NodeList items;
}
