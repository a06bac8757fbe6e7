/*
 * Holds an OpcPackage reference that the constructor stores without retaining it and that dispose
 * does not release.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class StyleHolder extends BaseValue
{
    public StyleHolder(OpcPackage target)
    {
        this.target = target;
    }

    public OpcPackage target = null;

    @Override
    public void dispose()
    {
        // empty
    }
    
}
