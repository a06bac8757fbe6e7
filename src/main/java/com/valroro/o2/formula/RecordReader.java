/*
 * Decodes a byte span into a list of formula token nodes, then checks any remaining bytes against
 * that list. readRecords reads a record type, which is one byte or two bytes for ids 24 and 25,
 * and creates the matching FormulaNode subclass. The node reads its own payload through readState
 * and is appended to a NodeList. An unknown type or a failed read stops parsing, closes what was
 * gathered, and yields null. readRecordsRange parses the first length bytes. If totalLength leaves
 * bytes after them, matchRecords walks the parsed nodes in order and calls writeState on a reader
 * over that remainder. The sequence is kept only if every step succeeds.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrayReader;

class RecordReader extends BaseValue {
	/**
	 * length is a char, so the parsed span runs from 0 to 65535 bytes. The result wraps every
	 * parsed node, or is null after any failure. If hasMore reports nothing to read, the loop
	 * never runs, ok stays true, and an empty sequence comes back.
	 */
	public static SequenceNode readRecords(byte[] data, int offset, char length) {
		boolean ok = true;
		NodeList nodes = ArchiveCodec.getDefaultState();
		ByteArrayReader reader = new ByteArrayReader(data, offset, length);
		BoolHolder first = new BoolHolder(false);
		while (reader.hasMore(first)) {
			// The second byte is ORed into the low eight bits, so id 24 followed by 0x0d gives (24
			// << 8) | 0x0d = 0x180d, and id 25 followed by 0x40 gives 0x1940.
			byte id = ArchiveCodec.readByte(reader);
			// Ids 24 and 25 are followed by a second byte that completes the record type
			int recordType = (id != 24 && id != 25) ?  id : ((id << 8) | ArchiveCodec.readByte(reader));
			FormulaNode node = null;
			// Groups such as 0x20, 0x40 and 0x60 share one class but pass the exact recordType, so
			// the node keeps the variant it came from. Types with no case, for example 0x1a or
			// 0x1805, leave node null.
			switch (recordType) {
				case 0x01:
					node = new MoveAwareOperator(recordType);
					break;
				case 0x02:
					node = new CellRangeToken(recordType);
					break;
				case 0x03:
					node = new AdditionOperator(recordType);
					break;
				case 0x04:
					node = new HyphenSeparator(recordType);
					break;
				case 0x05:
					node = new MultiplyNode(recordType);
					break;
				case 0x06:
					node = new DivideOperator(recordType);
					break;
				case 0x07:
					node = new PowerNode(recordType);
					break;
				case 0x08:
					node = new Record8(recordType);
					break;
				case 0x09:
					node = new LessThanOp(recordType);
					break;
				case 0x0a:
					node = new LessEqualOp(recordType);
					break;
				case 0x0b:
					node = new EqualsOperator(recordType);
					break;
				case 0x0c:
					node = new GreaterEqualOp(recordType);
					break;
				case 0x0d:
					node = new GreaterThanOp(recordType);
					break;
				case 0x0e:
					node = new NotEqualNode(recordType);
					break;
				case 0x0f:
					node = new IntersectionOp(recordType);
					break;
				case 0x10:
					node = new CommaSeparator(recordType);
					break;
				case 0x11:
					node = new RangeNode(recordType);
					break;
				case 0x12:
					node = new PlusOperator(recordType);
					break;
				case 0x13:
					node = new MinusOperator(recordType);
					break;
				case 0x14:
					node = new PercentNode(recordType);
					break;
				case 0x15:
					node = new ArgListNode(recordType);
					break;
				case 0x16:
					node = new ErrorNode(recordType);
					break;
				case 0x17:
					node = new QuotedTextToken(recordType);
					break;
				case 0x1c:
					node = new ErrorCodeOperator(recordType);
					break;
				case 0x1d:
					node = new Record29(recordType);
					break;
				case 0x1e:
					node = new CharValuePtg(recordType);
					break;
				case 0x1f:
					node = new NumberNode(recordType);
					break;
				case 0x20:
				case 0x40:
				case 0x60:
					node = new Record32(recordType);
					break;
				case 0x21:
				case 0x41:
				case 0x61:
					node = new IndexedFunction(recordType);
					break;
				case 0x22:
				case 0x42:
				case 0x62:
					node = new AttrFunction(recordType);
					break;
				case 0x23:
				case 0x43:
				case 0x63:
					node = new NameRefNode(recordType);
					break;
				case 0x24:
				case 0x44:
				case 0x64:
					node = new SheetRefNode(recordType);
					break;
				case 0x25:
				case 0x45:
				case 0x65:
					node = new RangeRefToken(recordType);
					break;
				case 0x26:
				case 0x46:
				case 0x66:
					node = new RangeRefPtg(recordType);
					break;
				case 0x27:
				case 0x47:
				case 0x67:
					node = new AreaPtg(recordType);
					break;
				case 0x28:
				case 0x48:
				case 0x68:
					node = new CellRef(recordType);
					break;
				case 0x29:
				case 0x49:
				case 0x69:
					node = new RefPtg(recordType);
					break;
				case 0x2a:
				case 0x4a:
				case 0x6a:
					node = new RangeRefNode(recordType);
					break;
				case 0x2b:
				case 0x4b:
				case 0x6b:
					node = new AreaRefToken(recordType);
					break;
				case 0x2c:
				case 0x4c:
				case 0x6c:
					node = new AreaNode(recordType);
					break;
				case 0x2d:
				case 0x4d:
				case 0x6d:
					node = new NameRefToken(recordType);
					break;
				case 0x39:
				case 0x59:
				case 0x79:
					node = new CellRangeNode(recordType);
					break;
				case 0x3a:
				case 0x5a:
				case 0x7a:
					node = new SheetQualifiedNode(recordType);
					break;
				case 0x3b:
				case 0x5b:
				case 0x7b:
					node = new SheetNameToken(recordType);
					break;
				case 0x3c:
				case 0x5c:
				case 0x7c:
					node = new Area3DRefNode(recordType);
					break;
				case 0x3d:
				case 0x5d:
				case 0x7d:
					node = new AreaRefExtToken(recordType);
					break;
				case 0x1801:
					node = new ColumnSpanOperator(recordType);
					break;
				case 0x1802:
					node = new RowEndOperator(recordType);
					break;
				case 0x1803:
					node = new RowRangeOperator(recordType);
					break;
				case 0x1806:
					node = new ColumnEndOperator(recordType);
					break;
				case 0x1807:
					node = new ColumnRangeOperator(recordType);
					break;
				case 0x180a:
					node = new NullRangeOperator(recordType);
					break;
				case 0x180b:
					node = new EmptyArrayOperator(recordType);
					break;
				case 0x180d:
					node = new LastRowOperator(recordType);
					break;
				case 0x180f:
					node = new LastColumnOperator(recordType);
					break;
				case 0x1810:
					node = new RowSpanOperator(recordType);
					break;
				case 0x181d:
					node = new CellRangeNode(recordType);
					break;
				case 0x1901:
					node = new Record6401(recordType);
					break;
				case 0x1902:
					node = new Record6402(recordType);
					break;
				case 0x1904:
					node = new Record6404(recordType);
					break;
				case 0x1908:
					node = new Record6408(recordType);
					break;
				case 0x1910:
					node = new Record6416(recordType);
					break;
				case 0x1920:
				case 0x1921:
					node = new Record6432(recordType);
					break;
				case 0x1940:
					node = new Record6464(recordType);
					break;
				case 0x1941:
					node = new Record6465(recordType);
					break;

			}
			// A null node counts as failure through the short-circuit, so readState is only called
			// for a recognised type.
			ok = node != null && node.readState(reader);
			if (ok) {
				ArchiveCodec.appendItem(nodes, node, false);
				continue;
			}
			// The node that failed never joined the list, so it is closed here. Nodes already in
			// the list are released later with the list itself.
			if (node != null) {
				node.close();
			}
			// Parsing stops at the first failure, and ok stays false for the cleanup below.
			break;
		}
		if (reader != null) {
			reader.close();
		}
		SequenceNode sequence = null;
		// On failure the partial list is closed and null is returned, so a caller never receives
		// half-parsed records.
		if (!ok) {
			if (nodes != null) {
				nodes.close();
			}
		} else {
			sequence = new SequenceNode(nodes);
		}
		return sequence;
	}

	/**
	 * The first length bytes hold records, and any bytes up to totalLength must match them. For
	 * example, totalLength 40 and length 30 parse bytes offset to offset+29 and then check the 10
	 * bytes from offset+30. When length is at least totalLength, the check is skipped.
	 */
	public static SequenceNode readRecordsRange(byte[] data, int offset, int totalLength, char length) {
		SequenceNode state = RecordReader.readRecords(data, offset, length);
		if (state != null && length < totalLength && !RecordReader.matchRecords(data, offset + length, totalLength - length, state)) {
			// The parsed sequence is released before null is returned, because a failed trailing
			// check makes it unusable.
			if (state != null) state.close();
			state = null;
		}
		return state;
	}

	/**
	 * Every node shares one reader, so each continues where the previous one stopped. The method
	 * returns false at the first failing node and true for an empty list. state must be non-null,
	 * since getSource is called on it directly.
	 */
	public static boolean matchRecords(byte[] data, int offset, int remainingSize, SequenceNode state) {
		ByteArrayReader reader = new ByteArrayReader(data, offset, remainingSize);
		NodeList nodes = state.getSource();
		int size = ArchiveCodec.countItems((ArrayValue) nodes);
		boolean ok = true;
		for (int i = 0; i < size; ++i) {
			// The cast holds for sequences built by readRecords, which appends only FormulaNode
			// instances.
			FormulaNode node = (FormulaNode) ArchiveCodec.itemAt2(nodes, i);
			ok = node.writeState(reader);
			if (!ok) {
				break;
			}
		}
		if (reader != null) {
			reader.close();
		}
		return ok;
	}

}
