package com.valroro.o2.formula;

import com.valroro.o2.formula.XlsEnums.ExtendedFormatType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;

/**
 * One extended-format property: a 16-bit type and index, then a payload chosen by type. It is a
 * color or gradient child, a one-byte font scheme or a two-byte indent. Other types have no
 * payload.
 */
class  StyleProperty extends Node
{
	protected ExtendedFormatType	 attrType      = ExtendedFormatType.xfextRGBForeColor;
	protected char 					 attrIndex     = 0;
	protected BaseValue				 child         = null;
	protected char 					 extra         = 0;	//	Used by the font scheme and indent properties

	public StyleProperty()
	{

	}

	/** Get the attribute type from a style property. */
	public ExtendedFormatType getType(){ return attrType; }
	/** Set the attribute index. */
	public void setIndex( char index){   attrIndex = index; }

	/** Copies the existing data from the Node. */
	@Override
	public void onAttached( Node theNode)
	{
		super.onAttached( theNode );
		// theNode must be a StyleProperty, or the cast throws. Font scheme and indent keep their
		// payload in extra; every other type keeps it in the child.
		StyleProperty other = (StyleProperty)theNode;

		setType( other.getType() );
		setIndex( other.getIndex() );

		if ( getType() == ExtendedFormatType.xfextFontScheme || getType() == ExtendedFormatType.xfextIndent )
			setExtra( other.getExtra() );
		else
			setChild( other.getChild() == null ? null : other.getChild().copy() );
	}

	/** Set the attribute type of a style property. */
	public void setType( ExtendedFormatType attrType){  this.attrType = attrType; }
	/** Fill out the style property with data from the reader. */
	public boolean read(com.valroro.datetime.RecordReader reader)
	{
		// Read order must match validate: type, index, then payload.
		setType( ExtendedFormatType.fromValue(ArchiveCodec.charOf(reader)));
		setIndex( ArchiveCodec.charOf(reader));

		switch( getType() )
		{
			case xfextForeColor:			//	FALLTHROUGH
			case xfextBackColor:			//	FALLTHROUGH
			case xfextBorderColorTop:		//	FALLTHROUGH
			case xfextBorderColorBottom:	//	FALLTHROUGH
			case xfextBorderColorLeft:		//	FALLTHROUGH
			case xfextBorderColorRight:		//	FALLTHROUGH
			case xfextBorderColorDiag:		//	FALLTHROUGH
			case xfextTextColor:
				setChild( new ColorValue());
				((ColorValue)getChild()).read( reader );
				break;

			case xfextGradientTint:
				setChild( new GroupNode2() );
				((GroupNode2)getChild()).readFrom( reader );
				break;

			case xfextFontScheme:
				// Only one byte is read for the font scheme, widened to char; indent reads a full
				// 16-bit value.
				setExtra( (char)ArchiveCodec.readByte( reader ) );
				break;

			case xfextIndent:
				setExtra( ArchiveCodec.charOf( reader ) );
				break;

			// Unknown types read no payload, so the reader stops right after the 4 header bytes.
			default:
				break;
		};

		// Always true if we made it here!
		return true;
	}

	/** Writes the property; returns false if any part fails. */
	public boolean validate(com.valroro.datetime.BiffWriter writer)
	{
		// Because of the &&, nothing more is written after the first failed write.
		boolean valid = true;
		valid = valid && ArchiveCodec.writeCharPair( writer, (char)getType().getValue() );
		valid = valid && ArchiveCodec.writeCharPair( writer, getIndex() );

		switch( getType() )
		{
		case xfextForeColor:			//	FALLTHROUGH
		case xfextBackColor:			//	FALLTHROUGH
		case xfextBorderColorTop:		//	FALLTHROUGH
		case xfextBorderColorBottom:	//	FALLTHROUGH
		case xfextBorderColorLeft:		//	FALLTHROUGH
		case xfextBorderColorRight:		//	FALLTHROUGH
		case xfextBorderColorDiag:		//	FALLTHROUGH
		case xfextTextColor:
			valid = valid && ((ColorValue)getChild()).validate( writer );
			break;

		case xfextGradientTint:
			valid = valid && ((GroupNode2)getChild()).isValid( writer );
			break;

		case xfextFontScheme:
			// Only the low byte of extra is written, matching the single byte read.
			valid = valid && ArchiveCodec.writeByte( writer, (byte)getExtra() );
			break;

		case xfextIndent:
			valid = valid && ArchiveCodec.writeCharPair( writer, getExtra() );
			break;

		default:
			break;
		};

		return ( valid );
	}

	public char getIndex(){ return attrIndex; }

	@Override
	public boolean canAttach(Node theNode)
	{
		boolean canAttach = true;
		StyleProperty other = (StyleProperty)theNode;

		// Properties attach only with the same type, index and payload.
		canAttach = canAttach && (getType() == other.getType());
		canAttach = canAttach && (getIndex() == other.getIndex());
		if ( getType() == ExtendedFormatType.xfextFontScheme || getType() == ExtendedFormatType.xfextIndent )
			canAttach = canAttach && getExtra() == other.getExtra();
		else
			canAttach = canAttach && ( getChild() == null ? other.getChild() == null : getChild() instanceof ColorValue
				? ((ColorValue)getChild()).isSameAs( (ColorValue)other.getChild() )
				: ((Node)getChild()).canAttach( (Node)other.getChild() ) );

		return ( canAttach );
	}

	/** For the extra checks on the font scheme etc. */
	public void setExtra( char extra){  this.extra = extra; }

	public void setChild( BaseValue child){  this.child = child; }
	/** The child node for storing the pointer to the derived element. */
	public BaseValue getChild(){ return child; }
	public void clearChild(){  child = null; }

	@Override
	public Node newInstance()
	{
		return new StyleProperty();
	}

	@Override
	public int getLength()
	{
		int theLength = 0;	// Type and index are 16b values
		switch( getType() )
		{
		case xfextForeColor:			//	FALLTHROUGH
		case xfextBackColor:			//	FALLTHROUGH
		case xfextBorderColorTop:		//	FALLTHROUGH
		case xfextBorderColorBottom:	//	FALLTHROUGH
		case xfextBorderColorLeft:		//	FALLTHROUGH
		case xfextBorderColorRight:		//	FALLTHROUGH
		case xfextBorderColorDiag:		//	FALLTHROUGH
		case xfextTextColor:
			theLength += ((ColorValue)getChild()).getLength();
			break;

		case xfextGradientTint:
			theLength += ((GroupNode2)getChild()).getLength();
			break;

		case xfextFontScheme:
			theLength += 1;
			break;

		case xfextIndent:
			theLength += 2;
			break;

		default:
			break;
		};
		// Adds the 4 header bytes. Indent gives 2 + 4 = 6 bytes, font scheme 1 + 4 = 5, and an
		// unknown type 4.
		return ( theLength + 4 );
	}

	/** For the extra checks on the font scheme etc. */
	public char getExtra(){ return extra; }
	@Override
	public void release()
	{
		// Only drops the reference; the child is not disposed here.
		clearChild();
	}
}
