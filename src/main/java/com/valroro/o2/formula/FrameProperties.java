/*
 * Holds a paragraph's frame attributes as text values read from a w:framePr element and offers
 * typed getters over them. read fills each field through one reusable holder, passes the owner's
 * getValue as the attribute name argument, and keeps the element as parent. When a value is about
 * to be set and no element is attached, onBeforeSet prepares the owner and adds a new w:framePr
 * child under the owner's element. Numeric getters convert the stored text with toInt and fall
 * back to a fixed default when the attribute is absent; dispose releases every stored text.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;
import com.valroro.text.ShortHolder;

public class FrameProperties extends BidiProperty
{
	/**
	 * Owner object; it supplies getValue for attribute lookups and the element under which
	 * onBeforeSet creates w:framePr.
	 */
	protected		NumberingDoc		parent3;
	protected		boolean				anchorLock;
	/**
	 * Each text field is null before read and after dispose, and the getters below treat null as
	 * not set.
	 */
	protected		MutableString		dropCap;
	protected		MutableString		height;
	protected		MutableString		horizontalAnchor;
	protected		MutableString		heightRule;
	protected		MutableString		horizontalSpace;
	protected		MutableString		lines;
	protected		MutableString		verticalAnchor;
	protected		MutableString		verticalSpace;
	protected		MutableString		width;
	protected		MutableString		wrap;
	protected		MutableString		xPosition;
	protected		MutableString		xAlignment;
	protected		MutableString		yPosition;
	protected		MutableString		yAlignment;

	public			FrameProperties ( NumberingDoc 	parent )
	{
		parent3 = parent;

		anchorLock = false;
		dropCap = null;
		height = null;
		horizontalAnchor = null;
		heightRule = null;
		horizontalSpace = null;
		lines = null;
		verticalAnchor = null;
		verticalSpace = null;
		width = null;
		wrap = null;
		xPosition = null;
		xAlignment = null;
		yPosition = null;
		yAlignment = null;
	}

	/**
	 * Returns the owner's value rather than one held by this object.
	 */
	@Override
	public MutableString		getValue ( )
	{
		return parent3.getValue ( );
	}

	public void			read ( Element 	element )
	{	
		// One holder is refilled for every attribute and released once at the end of read.
		CellHolder		temp = new CellHolder ( );
		MutableString   attrName = getValue ( );

		// w:anchorLock is read by its full name and defaults to false; every other attribute is
		// looked up with attrName plus a short name.
		anchorLock = element.getBooleanAttribute ( "w:anchorLock", false );

		element.readAttribute ( attrName, "dropCap", temp );
		dropCap = temp.detachAsText ( );

		element.readAttribute ( attrName, "h", temp );
		height = temp.detachAsText ();

		element.readAttribute ( attrName, "hAnchor", temp );
		horizontalAnchor = temp.detachAsText ();

		element.readAttribute ( attrName, "hRule", temp );
		heightRule = temp.detachAsText ();

		element.readAttribute ( attrName, "hSpace", temp );
		horizontalSpace = temp.detachAsText ();

		element.readAttribute ( attrName, "lines", temp );
		lines = temp.detachAsText ();

		element.readAttribute ( attrName, "vAnchor", temp );
		verticalAnchor = temp.detachAsText ();

		element.readAttribute ( attrName, "vSpace", temp );
		verticalSpace = temp.detachAsText ();

		element.readAttribute ( attrName, "w", temp );
		width = temp.detachAsText ();

		element.readAttribute ( attrName, "wrap", temp );
		wrap = temp.detachAsText ();

		element.readAttribute ( attrName, "x", temp );
		xPosition = temp.detachAsText ();

		element.readAttribute ( attrName, "xAlign", temp );
		xAlignment = temp.detachAsText ();

		element.readAttribute ( attrName, "y", temp );
		yPosition = temp.detachAsText ();

		element.readAttribute ( attrName, "yAlign", temp );
		yAlignment = temp.detachAsText ();

		// With an element attached, onBeforeSet no longer creates a new w:framePr.
		parent = element;

		if ( temp != null )
		{
			temp.release ( );
		}
	}

	/**
	 * Reports whether a width was read. When it was and memo is given, the width is stored in memo
	 * as a short, so a toInt result of 40000 wraps to -25536. memo is left unchanged when there is
	 * no width.
	 */
	public boolean			writeWidth ( ShortHolder 	memo )
	{
		boolean 		result = false;

		if ( width != null )
		{
			if ( memo != null )
				memo.setValue ( ( short )width.toInt ( ) );

			result = true;
		}

		return result;
	}

	public boolean			isAnchorLock ( )
	{
		return anchorLock;
	}

	public MutableString	getDropCap ( )
	{
		return dropCap;
	}

	/**
	 * Like the other numeric getters, returns 0 when the attribute is absent and narrows the
	 * parsed value to short.
	 */
	public short			getHeight ( )
	{
		return height!=null?( short )height.toInt ( ):( short )0;
	}

	public MutableString	getHorizontalAnchor ( )
	{
		return horizontalAnchor;
	}

	public MutableString	getHeightRule ( )
	{
		return heightRule;
	}

	public short			getHorizontalSpace ( )
	{
		return horizontalSpace!=null?( short )horizontalSpace.toInt ( ):( short )0;
	}

	/**
	 * Acts only while no element is attached. The owner's onBeforeSet runs before the owner's
	 * parent is used to add w:framePr, and the new child becomes this object's element, so later
	 * calls do nothing.
	 */
	@Override
	public void			onBeforeSet ( )
	{
		if  ( parent == null )
		{
			parent3.onBeforeSet ( );
			parent = parent3.parent.addChild ( "w:framePr", false );
		}
	}

	/**
	 * Defaults to 1, not 0, when the attribute is absent.
	 */
	public int	 		getLines ( )
	{
		return lines != null ? lines.toInt ( ) : 1;
	}

	/**
	 * Each text is released and then set to null, so a second dispose finds nothing left to
	 * release.
	 */
	@Override
	public void				dispose ( )
	{
		if ( dropCap != null )
		{
			dropCap.release ( );
			dropCap = null;
		}

		if ( height != null )
		{
			height.release ( );
			height = null;
		}

		if ( horizontalAnchor != null )
		{
			horizontalAnchor.release ( );
			horizontalAnchor = null;
		}

		if ( heightRule != null )
		{
			heightRule.release ( );
			heightRule = null;
		}

		if ( horizontalSpace != null )
		{
			horizontalSpace.release ( );
			horizontalSpace = null;
		}

		if ( lines != null )
		{
			lines.release ( );
			lines = null;
		}

		if ( verticalAnchor != null )
		{
			verticalAnchor.release ( );
			verticalAnchor = null;
		}

		if ( verticalSpace != null )
		{
			verticalSpace.release ( );
			verticalSpace = null;
		}

		if ( width != null )
		{
			width.release ( );
			width = null;
		}

		if ( wrap != null )
		{
			wrap.release ( );
			wrap = null;
		}

		if ( xPosition != null )
		{
			xPosition.release ( );
			xPosition = null;
		}

		if ( xAlignment != null )
		{
			xAlignment.release ( );
			xAlignment = null;
		}

		if ( yPosition != null )
		{
			yPosition.release ( );
			yPosition = null;
		}

		if ( yAlignment != null )
		{
			yAlignment.release ( );
			yAlignment = null;
		}	
	};

	public MutableString	getVerticalAnchor ( )
	{
		return verticalAnchor;
	}

	public short			getVerticalSpace ( )
	{
		return verticalSpace!=null?( short )verticalSpace.toInt ( ):( short )0;
	}

	public MutableString	getWrap ( )
	{
		return wrap;
	}

	public short			getXPosition ( )
	{
		return xPosition!=null?( short )xPosition.toInt ( ):( short )0;
	}

	public MutableString	getXAlignment ( )
	{
		return xAlignment;
	}

	/** The frame's w:xAlign as a position; none when the frame has no horizontal alignment. */
	public LayoutEnums.HorizontalPosition	getHorizontalPosition ( )
	{
		if ( xAlignment==null )
			return LayoutEnums.HorizontalPosition._dtp_horz_position_none;
		// String.equals is case-sensitive, so a value such as Center falls through to none.
		String	align	= xAlignment.toString ( );
		if ( align.equals ( "center" ) )
			return LayoutEnums.HorizontalPosition._dtp_horz_position_center;
		if ( align.equals ( "inside" ) )
			return LayoutEnums.HorizontalPosition._dtp_horz_position_inside;
		if ( align.equals ( "left" ) )
			return LayoutEnums.HorizontalPosition._dtp_horz_position_left;
		if ( align.equals ( "outside" ) )
			return LayoutEnums.HorizontalPosition._dtp_horz_position_outside;
		if ( align.equals ( "right" ) )
			return LayoutEnums.HorizontalPosition._dtp_horz_position_right;
		return LayoutEnums.HorizontalPosition._dtp_horz_position_none;
	}

	public short			getYPosition ( )
	{
		return yPosition!=null?( short )yPosition.toInt ( ):( short )0;
	}

	public MutableString	getYAlignment ( )
	{
		return yAlignment;
	}

}
