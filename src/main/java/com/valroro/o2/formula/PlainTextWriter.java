package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.MutableString;

class PlainTextWriter extends SelectionFilter
{

	public boolean unicode = false;
	public byte[] buffer = null;
	public int position = 0;
	public boolean crlf = false;

	public PlainTextWriter(boolean unicode, byte[] buffer)
	{
		this.unicode = unicode;
		this.buffer = buffer;
	    this.position = 0;
		this.crlf = false;
	}

	// low byte first, high byte only in unicode mode
	public void writeChar(char c)
	{
		this.buffer[this.position++] = (byte)( ( c ) & 0x000000FF );
		if (this.unicode)
		{
			this.buffer[this.position++] = (byte)( ( c & 0x0000FF00 ) >>> 8 );
		}
	}

	@Override
	public void onLineStart(ShapeContainer2 rNode, int depth)
	{
		if( (rNode instanceof TextRunBase) )
		{
			MutableString text = ((TextRunBase)rNode).getText();
			int len = ArchiveCodec.lengthOf2( text );
			if (len > 0)
			{
				for ( int i = 0; i < len; ++i )
				{
					writeChar( ArchiveCodec.charAt2( text, i ) );
				}
			}
		}

		else if( (rNode instanceof PictureShape) )
		{
			writeChar( (char)0x1 );
		}

		else if( (rNode instanceof NumberedField) )
		{
			writeChar( (char)0x8 );
		}

		else if ( (rNode instanceof ComplexField) )
		{
			ComplexField pComplexField = (ComplexField)rNode;
			writeChar( (char)0x13 );
			if( pComplexField.codeRun != null )
			{
				pComplexField.codeRun.traverse( depth + 1, 0, 1, this );
			}
			writeChar( (char)0x14 );
			if( pComplexField.resultRun != null )
			{
				pComplexField.resultRun.traverse( depth + 1, 0, 1, this );
			}
			writeChar( (char)0x15 );
		}

		else if( (rNode instanceof ChildRecordContainer ) )
		{
			writeChar( (char)0xe );
		}

		else if( (rNode instanceof ListItemHandler ) )
		{
			writeChar( (char)0xc );
		}

		else if( (rNode instanceof StubContainer ) )
		{
		}

		else if( (rNode instanceof MarkerNode ) )
		{
		}

		else if( (rNode instanceof ComplexField ))
		{
		}
	}

	@Override
	public void onRunEnd(LayoutNode2 rNode, int rType, int num, int minCapacity)
	{
		char EOL = (char)0x7;

		if( (rNode instanceof TableRow2 ) )
		{
			if (rType == 3)
			{
				if (this.crlf)
				{
					EOL = (char)0xd;
				}
			}
			else
			{
				EOL = (char)0xd;
			}
		}

		else if( (rNode instanceof CellRecord3) )
		{
			if (rType != 4 && !this.crlf)
			{
				EOL = (char)0xd;
			}
		}

		else if( (rNode instanceof DataCell) && num < minCapacity - 1 )
		{
			EOL = (char)0xd;
		}

		else if( (rNode instanceof SectionPage ) && num < minCapacity - 1 )
		{
			EOL = (char)0xd;
		}

		else if( (rNode instanceof DocumentEditor3 ) )
		{
			EOL = (char)0xd;
		}

		else
		{
			EOL = '\u0000';
		}

		if( EOL != '\u0000' )
		{
			writeChar( EOL );
			if( this.crlf && EOL == (char)0xD )
			{
				writeChar( '\n' );
			}
		}
	}
}
