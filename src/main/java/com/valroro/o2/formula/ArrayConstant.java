package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

// represents an array literal in the form {1;2;3,...}.
class ArrayConstant extends Node
{

	// fields
	// last column index.
	public byte maxColumn = 0;
	// last row index.
	public char maxRow = 0;
	// rows of columns...
	public NodeList cells = null;

	// constructors
	public ArrayConstant()
	{
		super();
		this.maxColumn = 0;
		this.maxRow = 0;
		this.cells = null;
	}

	/**
	 * Builds text like "{1,2;3,4}": commas between columns, semicolons between rows. Any cell
	 * without text makes the result null, and partial text is released.
	 */
	public MutableString toText(BorderWalker borderWalker)
	{
		boolean bf1 = true;
		int rowIndex = 0;
		NodeList rowList = null;
		char colIndex = 0;
		MutableString value = null;
		TextBuilder textBuilder = ArchiveCodec.newStringBuilder();
		MutableString comma = new MutableString(",");
		MutableString semiColon = new MutableString(";");
		MutableString result = null;

		// append columns first by default
		rowIndex = 0;
		// only totally success printing arrays can be formulized...
		while (bf1 && rowIndex <= maxRow)
		{
			// Separators go before every row but the first, so three rows give two semicolons.
			if (rowIndex > 0)
			{
				if (textBuilder == null)
					textBuilder = new TextBuilder();
				ArchiveCodec.appendIfNotNull(textBuilder, semiColon);
			}

			// maxRow and maxColumn are inclusive last indexes: maxRow 1 with maxColumn 2 means 2
			// rows of 3 cells.
			rowList = (NodeList) ArchiveCodec.itemAt(cells, rowIndex);
			colIndex = 0;
			while (bf1 && colIndex <= maxColumn)
			{
				if (colIndex > 0)
				{
					if (textBuilder == null)
						textBuilder = new TextBuilder();
					ArchiveCodec.appendIfNotNull(textBuilder, comma);
				}

				// retrieves right col, row
				value = ((Term) ArchiveCodec.itemAt(rowList, colIndex)).toCell();
				// A cell with no text stops both loops and fails the whole text.
				bf1 = value != null;

				if (bf1)
				{
					if (textBuilder == null)
						textBuilder = new TextBuilder();
					// add each entry to the column.
					ArchiveCodec.appendIfNotNull(textBuilder, value);
					if (value != null)
						value.release();
				}
				colIndex++;
			}
			rowIndex++;
		}

		if (bf1)
		{
			if (textBuilder == null)
				textBuilder = new TextBuilder();
			// Braces are added only once every cell has printed.
			ArchiveCodec.prefixWith(textBuilder, new MutableString("{"));
			if (textBuilder == null)
				textBuilder = new TextBuilder();
			ArchiveCodec.appendIfNotNull(textBuilder, new MutableString("}"));
		}
		else
		{
			// never got entire text so must clear prev work (if any) and fail
			if (textBuilder != null)
			{
				textBuilder.release();
				textBuilder = null;
			}
		}

		result = textBuilder;

		return result;
	}

	public boolean readFrom(RecordReader bq)
	{
		boolean bf1 = true;
		boolean bf2 = true;
		Term item = null;
		int rowIndex = 0;
		char colIndex = 0;
		int nodeType = 0;
		NodeList rowList = null;

		// The header is one byte for the last column, then a char for the last row; validate
		// writes them in the same order.
		this.maxColumn = ArchiveCodec.readByte(bq);
		this.maxRow = ArchiveCodec.charOf(bq);

		// prepare the array to receive a count number of ranges
		this.cells = ArchiveCodec.getDefaultState();

		// read in the arrayitems from the buffer
		rowIndex = 0;
		bf1 = true;
		bf2 = true;
		while (bf1 && rowIndex <= maxRow)
		{
			// create a list to hold this rows colitems
			rowList = ArchiveCodec.getDefaultState();
			// The row list joins cells before its items are read, so a failed read leaves a
			// partial row attached.
			ArchiveCodec.appendItem(cells, rowList, false);
			colIndex = 0;
			while (bf1 && colIndex <= maxColumn)
			{
				// get the type of node
				nodeType = ArchiveCodec.readByte(bq);

				// instantiate the node
				switch (nodeType)
				{
					case 0:
						item = new IntTerm();
						break;
					case 1:
						item = new DoubleTerm();
						break;
					case 2:
						item = new StringTerm();
						break;
					case 4:
						item = new BoolTerm();
						break;
					case 16:
						item = new ErrorTerm();
						break;
					default:
						bf1 = false;
						item = null;
						break;
				}

				if (bf1)
				{
					bf2 = item.readFrom(bq);
					bf1 = bf2;

					// Only a fully read term is appended; the local reference is released whether
					// or not it was appended.
					if (bf2)
						ArchiveCodec.appendItem(rowList, item, true);
					if (item != null)
						item.release();
				}
				colIndex++;
			}
			rowIndex++;
		}

		return bf1;
	}

	public boolean validate(BiffWriter br)
	{
		boolean bf1 = true;
		boolean bf2 = true;
		Term item = null;
		int rowIndex = 0;
		char colIndex = 0;
		NodeList rowList = null;

		// The header must be written before any cell; the first failing cell stops the rest.
		bf1 = ArchiveCodec.writeByte(br, this.maxColumn) && ArchiveCodec.writeCharPair(br, this.maxRow);
		bf2 = bf1;

		// recursively write/validate entire node tree
		rowIndex = 0;
		while (bf1 && rowIndex <= maxRow)
		{
			rowList = (NodeList) ArchiveCodec.itemAt(this.cells, rowIndex);

			colIndex = 0;
			while (bf1 && colIndex <= maxColumn)
			{
				// Expects every row and column up to the maxima to be present, as a successful
				// readFrom builds them.
				item = (Term) ArchiveCodec.itemAt(rowList, colIndex);

				bf2 = item.checkTypeAndValidate(br);
				bf1 = bf2;
				colIndex++;
			}
			rowIndex++;
		}

		return bf1;
	}

	@Override
	public void dispose()
	{
		// The tree contents are deleted before the list itself is released.
		ArchiveCodec.deleteTree(this.cells);
		if (this.cells != null)
		{
			this.cells.release();
			this.cells = null;
		}
	}
}
