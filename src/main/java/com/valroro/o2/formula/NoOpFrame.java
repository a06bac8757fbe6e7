package com.valroro.o2.formula;

import com.valroro.datetime.XmlDeclaration;

class NoOpFrame extends ThemeFonts
{
	public			NoOpFrame ( XmlDeclaration 	document  )
	{
		super ( document );
	}
	
	/**
	 * Releases nothing of its own and does not call the ThemeFonts dispose.
	 */
	@Override
	public void				dispose ( )
	{
	};	
}
