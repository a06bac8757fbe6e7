/*
 * Stores a cell fill: background and foreground colors, a pattern type, an optional gradient and
 * an optional extra range. While a gradient is set, the color and pattern getters mask the stored
 * values, colors reading -256 and the pattern solid, but the stored fields stay and the index
 * getters still convert them. The constructors store copy() results of the gradient and range, and
 * dispose releases both.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ColorMath;

public class FillFormat2 extends IndexedRecord2
{
    protected int backgroundColor = 0;
    protected int foregroundColor = 0;
    protected ValueTypes.FillPattern patternType = ValueTypes.FillPattern._spt_solid; // Reported as solid while a gradient is set
    protected GradientFill gradient = null;
        
    protected RangeReference extraFill = null;
    
    /**
     * Defaults: background 255, foreground -256 and a solid pattern without gradient, the same
     * values FormatBase's fill getters return when a format has no fill at all.
     */
    public FillFormat2 () {
        backgroundColor = 255;
        foregroundColor = -256; 
        patternType = ValueTypes.FillPattern._spt_solid;
        gradient = null;
        
        extraFill = null;
    }
    
    /**
     * The gradient and extra range are stored as the results of copy() rather than as the objects
     * passed in; colors and pattern are stored as given.
     */
    public FillFormat2 (int inBg,
                        int inFg,
                        ValueTypes.FillPattern pt,
                        GradientFill inGradientFill,
                        RangeReference xlsAdornment) {
        
        backgroundColor = inBg;
        foregroundColor = inFg;
        patternType = pt;
        gradient = (GradientFill)(inGradientFill == null ? null : inGradientFill.copy());
        
        extraFill = (RangeReference)(xlsAdornment == null ? null : xlsAdornment.copy());
    }   
    
    
    public FillFormat2(FillFormat2 other) {
        super(other);
        
        backgroundColor = other.backgroundColor;
        foregroundColor = other.foregroundColor;
        patternType = other.patternType;
        gradient = (GradientFill)(other.gradient == null ? null : other.gradient.copy());
        
        extraFill = (RangeReference)(other.extraFill == null ? null : other.extraFill.copy());
    }

    
    public int getBackgroundColor()
    {
        // While a gradient is set the stored color is masked and -256 is returned;
        // getBackgroundIndex still converts the stored color.
        return (gradient == null ? backgroundColor : -256);
    }

    /**
     * Compares the stored colors and pattern, not the masked getter values, so two gradient fills
     * with different stored colors do not match. The gradients must be both null or both set, and
     * only then does isSameAs run, so it never runs on a null receiver.
     */
    public boolean matches(FillFormat2 other) {
        boolean isEquivalent = (backgroundColor == other.backgroundColor);
        isEquivalent = isEquivalent && (foregroundColor == other.foregroundColor);
        isEquivalent = isEquivalent && (patternType == other.patternType);
        isEquivalent = isEquivalent && (gradient == null) == (other.gradient == null);
        if (isEquivalent && gradient != null) {
            isEquivalent = gradient.isSameAs(other.gradient);
        }
        
        return isEquivalent;
    }
    
    public int getForegroundColor()
    {
        return (gradient == null ? foregroundColor : -256);
    }
    
    public ValueTypes.FillPattern getPatternType()
    {
        return (gradient == null ? patternType : ValueTypes.FillPattern._spt_solid);
    }

    /**
     * Converts the stored color with ColorMath.toPlatformOrder, whether or not a gradient is set.
     */
    public int getBackgroundIndex()
    {
        return ColorMath.toPlatformOrder(backgroundColor);
    }
    
    public int getForegroundIndex()
    {
        return ColorMath.toPlatformOrder(foregroundColor);
    }
    
    public GradientFill getGradient()
    {
        return gradient;
    }
    
    /**
     * Releases and clears the gradient and extra range; a second call finds both null and does
     * nothing.
     */
    @Override
    public void dispose() {
        if (gradient != null) {
            gradient.release();
            gradient = null;
        }
        if (extraFill != null)
        {
            extraFill.release();
            extraFill = null;
        }
    }
}
