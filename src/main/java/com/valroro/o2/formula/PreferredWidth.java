/*
 * Preferred width taken from an element: getWidthType maps the w:type text to a WidthMode,
 * getWidthValue takes w:w, and toPreferredWidth combines both into a BorderSpec.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class PreferredWidth extends BaseValue
{
	public	Element 		element;
	public  int				widthValue;
	public  MutableString	typeString;
	
	public					PreferredWidth ( )
	{
		element = null;
		widthValue = 0;
		typeString = null;
	}

	public LayoutEnums.WidthMode	getWidthType ( )
	{
		LayoutEnums.WidthMode		result = LayoutEnums.WidthMode._dtp_width_none;
		MutableString   value = null;

		if ( element != null )
		{
			value = element.getAttributeValue ( "w:type" );

			// dxa maps to inches, pct to percentage and auto to auto; nil, any other text or no
			// text leaves none.
			if ( ArchiveCodec.equalsText ( value, "dxa" ))		
				result = LayoutEnums.WidthMode._dtp_width_inches;
			else if ( ArchiveCodec.equalsText ( value, "pct" )) 
				result = LayoutEnums.WidthMode._dtp_width_percentage;
			else if (ArchiveCodec.equalsText( value, "auto" )) 
				result = LayoutEnums.WidthMode._dtp_width_auto;
			else if (ArchiveCodec.equalsText( value, "nil" )) 
				result = LayoutEnums.WidthMode._dtp_width_none;



			// Release the value text.
			if ( value != null )
			{
				value.release ( );
			}
		}

		return result;
	}


	public int		getWidthValue ( )
	{
		// -1 means that no element is attached.
		int			result = -1;

		if ( element != null )
			result = element.getAttributeIndex ( "w:w" );

		return result;
	}


	public BorderSpec	toPreferredWidth ( )
	{
		BorderSpec		result = new BorderSpec ( );

		result.setWidth (  getWidthType () );

		int		value = getWidthValue ( );

		// The short cast applies before the division, so a w:w of 2880 gives setTop 2.0. For pct,
		// 5000 gives setBottom 100.0, and any other mode sets neither.
		if (  getWidthType () == LayoutEnums.WidthMode._dtp_width_inches )
			result.setTop( ( short ) value / 1440.0  );
		else
			if (  getWidthType () == LayoutEnums.WidthMode._dtp_width_percentage )
				result.setBottom (value / 50.0);

		return result;
	}

	@Override
	public void			dispose ( )
	{
		if ( typeString != null )
		{
			typeString.release ( );
			typeString = null;
		}
	}
}
