/*
 * Edits FontFormat fields through setters whose names differ from the fields they write:
 * setNumValue sets fontSize, setKind underline, setVisible bold, setIndex2 textColor, setEnabled
 * italic and setLocked strikethrough, and setText replaces fontName.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.SheetTypes.UnderlineType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants.TriState;
import com.valroro.text.MutableString;

class SeriesProperties
extends FontFormat
{
	public SeriesProperties()                               // construct
		/*------------------*/
	{

		super();
	}

	public SeriesProperties
		(FontFormat fmt)
		/*--------------------*/
	{

		super(fmt);
		reset();
	}

	public void setNumValue
		(double param)
		/*----------------------------*/
	{
		this.fontSize = param;
	}

	public void setText
		(MutableString param)
		/*---------------------------*/
	{
		if (this.fontName != null)
		{
			this.fontName.release();
			this.fontName = null;
		}
		// The old name is released first and replaced by a copy made through
		// ArchiveCodec.copyOrDefault. Both font-source flags are then cleared, whatever param is.
		this.fontName = ArchiveCodec.copyOrDefault
						(param,false,TriState._invalid_bool);
		this.fontFromDefault = false;
		this.fontFromAlternate = false;
	}

	public void setKind
		(UnderlineType param)
		/*----------------------------*/
	{
		this.underline = param;
	}

	public void setVisible
		(boolean param)
		/*---------------------------*/
	{
		this.bold = param;
	}

	public void setIndex2
		(int param)
		/*--------------------------*/
	{
		this.textColor = param;
	}

	public void setEnabled
		(boolean param)
		/*---------------------------*/
	{
		this.italic = param;
	}

	public void setLocked
		(boolean param)
		/*---------------------------*/
	{
		this.strikethrough = param;
	}

	@Override
	public void dispose()                                      // destruct
		 /*------------------*/
	{
	}
}
