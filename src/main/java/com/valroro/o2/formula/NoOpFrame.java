package com.valroro.o2.formula;

import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.MutableString;

class NoOpFrame extends ThemeFonts
{
	public			NoOpFrame ( XmlDeclaration 	document  )
	{
		super ( document );
	}

	/** Reads the theme's major and minor latin faces (loadFaces). */
	public void				load ( )
	{
		loadFaces ( );
	}

	/** The major (heading) face of the theme; null until load has found one. */
	public MutableString		getTop ( )
	{
		return getMajorFace ( );
	}

	/** The minor (body) face of the theme; null until load has found one. */
	public MutableString		getRight ( )
	{
		return getMinorFace ( );
	}
	
	/**
	 * Releases nothing of its own and does not call the ThemeFonts dispose.
	 */
	@Override
	public void				dispose ( )
	{
	};	
}
