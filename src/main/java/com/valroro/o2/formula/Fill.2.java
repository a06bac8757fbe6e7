package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * Fill with no fields of its own; colour parsing is left to ColorChoice.
 */
class Fill extends ColorChoice
{

    public Fill( Element filter )
    {
        super( filter );
    }

    public static Fill create( Element filter, StyleHolder owner )
    {
        Fill result;

        result = new Fill( filter );
        result.internalParse( owner );
        return result;
    }

    /**
     * There is nothing to free.
     */
    @Override
    public void release()
    {
    }
}
