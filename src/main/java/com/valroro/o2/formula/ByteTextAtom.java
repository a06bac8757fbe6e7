/*
 * Text atom whose bytes are decoded as single-byte characters. When visited, it appends a centered
 * paragraph holding that text to the end of the first content element of the renderer's shape
 * document.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.ArchiveCodec;

class ByteTextAtom extends BinaryDataRecord2
{

	public ByteTextAtom()
	{
		super((byte)0, (char)0, (char)PptConstants.RecordType.RT_TextBytesAtom.getCode());
	}

	@Override
	public void visit(ShapeContainer rShapeHandler)
	{
		DiagramShape2 shape = ((DocumentTextRenderer)rShapeHandler).getShape();

		// A renderer without a shape gets nothing added.
		if ( shape == null )
			return;

		MarginItem document = shape.getDocument(true);
		MutableString text = this.getAsciiString();

		// get the first slide...
		DataCell slide = document.getContent().getElementAt(0).insertAt(Integer.MAX_VALUE);
	
		slide.getOrCreateParaProps().setAlignment(TextEnums.ParagraphAlignmentType._ta_center);	// center align text

		// create a text line...
		TextRunBase text_line = (TextRunBase)(slide).newLineAt(Integer.MAX_VALUE);
		text_line.setText( ArchiveCodec.makeKeyOrNull(text, true) );

		// The decoded text and the document obtained above are released after use.
		if (text != null)
			text.release();
		if (document != null)
			document.release();
	}

	@Override
	public void dispose()
	{
	}

	/**
	 * The atom's text, decoded from its bytes.
	 */
	public MutableString getText()
	{
		return getAsciiString();
	}
}
