/*
 * Reads and writes a container record whose content is a ShortIntRecord, then optional nested
 * records matched by type code in a set order, a list of ShapeStyle entries and an optional
 * trailer. readContent picks the field for each nested record by looking at the header it has just
 * read. getContentSize, visitChildren, writeContent and release walk the same fields in the same
 * order, so a new field has to be added to each of them. The constructor creates styleInfo, and
 * those methods use it without a null check.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.NodeList;

class ContainerNode2 extends EscherRecord
{
	public ShortIntRecord styleInfo = null;
	public CharPairListRecord lineStyle = null;
	public ShapeGroup3 fillStyle = null;
	public EscherSpContainer colorStyle = null;
	public NodeList records = null;
	public EscherDgContainer trailer = null;

	public ContainerNode2()
	{
		// Fixes this record's header, with 0xF002 as its type code.
		initHeader((byte) 0x0F, (char) 0, (char) 0xF002);
		styleInfo = new ShortIntRecord();
		lineStyle = null;
		fillStyle = null;
		colorStyle = null;
		records = ArchiveCodec.getDefaultState();
		trailer = null;
	}

	@Override
	public int getContentSize()
	{
		int result = super.getContentSize();
		result += styleInfo.getSize();
		if(lineStyle != null)
			result += lineStyle.getSize();
		if(fillStyle != null)
			result += fillStyle.getSize();
		if(colorStyle != null)
			result += colorStyle.getSize();
		// Every entry in records is cast to ShapeStyle, the type readContent stores there.
		int count = ArchiveCodec.countItems((ArrayValue) records);
		for(int i = 0; i < count; i++)
		{
			ShapeStyle style = (ShapeStyle) ArchiveCodec.itemAt2(records, i);
			result += style.getSize();
		}
		if(trailer != null)
			result += trailer.getSize();
		return result;
	}

	/**
	 * Creates colorStyle on first use and reports through create whether this call made it; a null
	 * holder just skips the report.
	 */
	public EscherSpContainer ensureColorStyleFor(BoolHolder create)
	{
		boolean created = false;
		if(colorStyle == null)
		{
			colorStyle = new EscherSpContainer();
			created = true;
		}
		if(create != null)
			create.set(created);
		return colorStyle;
	}

	@Override
	public void visitChildren(ShapeContainer visitor)
	{
		styleInfo.accept(visitor);
		if(lineStyle != null)
			lineStyle.accept(visitor);
		if(fillStyle != null)
			fillStyle.accept(visitor);
		if(colorStyle != null)
			colorStyle.accept(visitor);
		int count = ArchiveCodec.countItems((ArrayValue) records);
		for(int i = 0; i < count; i++)
		{
			ShapeStyle style = (ShapeStyle) ArchiveCodec.itemAt2(records, i);
			style.accept(visitor);
		}
		if(trailer != null)
			trailer.accept(visitor);
	}

	@Override
	public boolean readContent(ByteArrayReader reader)
	{
		boolean result = super.readContent(reader);
		result = result && styleInfo.read(reader);
		// One header object is reused: each branch reads a record's body and then the next header,
		// so after every step header describes the record not yet consumed.
		EscherRecordHeader header = new EscherRecordHeader();
		result = (result && header.read(reader));
		// The optional records are only matched in this order; for example, headers 0xF003 then
		// 0xF118 fill fillStyle, after which 0xF118 matches no later check and ends the sequence.
		if(header.recordType == (char) 0xF118)
		{
			lineStyle = new CharPairListRecord();
			lineStyle.initFromHeader(header);
			result = (result && lineStyle.readContent(reader));
			result = (result && header.read(reader));
		}
		if(header.recordType == (char) 0xF003)
		{
			fillStyle = ensureFillStyle();
			fillStyle.initFromHeader(header);
			result = (result && fillStyle.readContent(reader));
			result = (result && header.read(reader));
		}
		if(header.recordType == (char) 0xF004)
		{
			colorStyle = ensureColorStyle();
			colorStyle.initFromHeader(header);
			result = (result && colorStyle.readContent(reader));
			result = (result && header.read(reader));
		}
		// Further 0xF003 or 0xF004 records become ShapeStyle entries; headers 0xF003, 0xF004,
		// 0xF003 fill fillStyle, then colorStyle, then add one ShapeStyle.
		while(result && ((header.recordType == (char) 0xF003) || (header.recordType == (char) 0xF004)))
		{
			ShapeStyle style = new ShapeStyle();
			style.initFromHeader(header);
			result = result && style.readContent(reader);
			ArchiveCodec.appendItem(records, style, false);
			result = (result && header.read(reader));
		}
		if(header.recordType == (char) 0xF005)
		{
			trailer = new EscherDgContainer();
			trailer.initFromHeader(header);
			result = (result && trailer.readContent(reader));
			result = (result && header.read(reader));
		}
		// The header that ended the sequence is not kept; the reader steps back over it so the
		// next reader sees it.
		reader.rewind(EscherRecordHeader.headerSize());
		if(header != null)
			header.dispose();
		return result;
	}

	@Override
	public boolean writeContent(BufferWriter writer)
	{
		// Fields are written in the order readContent checks for them.
		boolean result = super.writeContent(writer);
		result = result && styleInfo.write(writer);
		if(lineStyle != null)
			result = result && lineStyle.write(writer);
		if(fillStyle != null)
			result = result && fillStyle.write(writer);
		if(colorStyle != null)
			result = result && colorStyle.write(writer);
		int count = ArchiveCodec.countItems((ArrayValue) records);
		for(int i = 0; i < count; i++)
		{
			ShapeStyle style = (ShapeStyle) ArchiveCodec.itemAt2(records, i);
			result = result && style.write(writer);
		}
		if(trailer != null)
			result = result && trailer.write(writer);
		return result;
	}

	/**
	 * readContent goes through this, so an existing fillStyle is reused and reloaded rather than
	 * replaced.
	 */
	public ShapeGroup3 ensureFillStyle()
	{
		if(fillStyle == null)
		{
			fillStyle = new ShapeGroup3();
		}
		return fillStyle;
	}

	public EscherSpContainer ensureColorStyle()
	{
		if(colorStyle == null)
			colorStyle = new EscherSpContainer();
		return colorStyle;
	}

	/**
	 * Each owned record is disposed and its field cleared; ArchiveCodec.releaseChildren is called
	 * on records before the list itself is disposed.
	 */
	@Override
	public void release()
	{
		if(styleInfo != null)
		{
			styleInfo.dispose();
			styleInfo = null;
		}
		if(lineStyle != null)
		{
			lineStyle.dispose();
			lineStyle = null;
		}
		if(fillStyle != null)
		{
			fillStyle.dispose();
			fillStyle = null;
		}
		if(colorStyle != null)
		{
			colorStyle.dispose();
			colorStyle = null;
		}

		ArchiveCodec.releaseChildren(records);
		if(records != null)
		{
			records.dispose();
			records = null;
		}

		if(trailer != null)
		{
			trailer.dispose();
			trailer = null;
		}
	}
}
