/*
 * Extends an argument list with two optional expressions, primary and secondary, that dispose
 * releases and sets to null; count starts at 1.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;

public class NotesHolder extends ArgList
{
	public Expression primary = null;
	public Expression secondary = null;
	public int count = 0;
	public NotesHolder (FunctionBase base, ArrayValue args)
	{
		super(base, args);
	    primary = null;
        secondary = null;
		count = 1;
	}

	@Override
	public void dispose ()
	{
        if (primary != null)
        {
            primary.release ();
            primary = null;
        }
        if (secondary != null)
        {
            secondary.release ();
            secondary = null;
        }
	}

}
