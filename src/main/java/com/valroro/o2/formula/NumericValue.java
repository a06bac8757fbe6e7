/*
 * Stores range data (minimum, maximum, step, scale, offset, a count and an index), an optional
 * sample array and a NodeList of values. A second set of getters exposes the same fields under
 * gradient names, so one setter serves both views: setCount also changes getType, and setMaxValue
 * also changes getSpread.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

class NumericValue extends BaseValue
{
    protected double minValue = 0.0;
    protected double maxValue = 0.0;
    protected double step = 0.0;
    protected double scale = 0.0;
    protected double offset = 0.0;
    protected int count = 0;
    /**
     * index has a setter but no getter here.
     */
    protected int index = 0;
    /**
     * samples is only referenced; release drops it without other handling.
     */
    protected double[] samples = null;
    /**
     * values is disposed by release together with its children.
     */
    protected NodeList values = null;
    
    public NumericValue()
    {
        super();
        this.minValue = 0.0;
        this.maxValue = 0.0;
        this.step = 0.0;
        this.scale = 0.0;
        this.offset = 0.0;
        this.count = 0;
        this.index = 0;
        this.samples = null;
        this.values = null;
    }
    
    public double getMinValue()
    {
        return this.minValue;
    }
    
    public void setMinValue(double value)
    {
        this.minValue = value;
    }
    
    public void setCount(int value)
    {
        this.count = value;
    }
    
    public void setValues(NodeList value)
    {
        this.values = value;
    }
    
    public void setSamples(double[] value)
    {
        this.samples = value;
    }
    
    public double getMaxValue()
    {
        return this.maxValue;
    }
    
    public void setMaxValue(double value)
    {
        this.maxValue = value;
    }
    
    public void setIndex(int value)
    {
        this.index = value;
    }
    
    public void setStep(double value)
    {
        this.step = value;
    }
    
    public double getStep()
    {
        return this.step;
    }
    
    public void setScale(double value)
    {
        this.scale = value;
    }
    
    public double getScale()
    {
        return this.scale;
    }
    
    public void setOffset(double value)
    {
        this.offset = value;
    }
    
    public double getOffset()
    {
        return this.offset;
    }
    
    public int getCount()
    {
        return this.count;
    }
    
    public double[] getSamples()
    {
        return this.samples;
    }
    
    public NodeList getValues()
    {
        return this.values;
    }

    /*
     * Read as a gradient (EnumMapper.toFontXml): bottom is kept in minValue, degree in maxValue,
     * left in step, right in scale, top in offset, the type in count and the stop colours in values.
     */
    public int getType()
    {
        // Example: after setCount(2), getType() returns 2.
        return this.count;
    }

    public double getSpread()
    {
        return this.maxValue;
    }

    public double getLeft()
    {
        return this.step;
    }

    public double getRight()
    {
        return this.scale;
    }

    public double getTop()
    {
        return this.offset;
    }

    public double getBottom()
    {
        return this.minValue;
    }

    public NodeList getStops()
    {
        return this.values;
    }
    
    @Override
    public void release()
    {
        {
            // The sample array is dropped before the values list is released and disposed.
            this.samples = null;
        }
        {
            ArchiveCodec.releaseChildren(this.values);
            if( this.values != null )
                {
                    this.values.dispose();
                    this.values = null;
                }
        }
    }
}
