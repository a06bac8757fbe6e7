package com.valroro.o2.formula;

/**
 * The rotation of a PPTX p:animRot behaviour: the by, from and to angles in degrees and the
 * direction, which a negative by or to angle makes counter-clockwise. It is the spin behaviour of
 * the PPTX loader, so its amount is the by angle.
 */
public class ScaleValues extends SpinBehavior
{
    public double byAngle = 0.0;
    public double fromAngle = 0.0;
    public double toAngle = 0.0;

    public ScaleValues(AnimationEffect parentEffect)
    {
        super(parentEffect);
    }

    public void setByAngle(double angle)
    {
        this.byAngle = angle;
    }

    public void setFromAngle(double angle)
    {
        this.fromAngle = angle;
    }

    public void setToAngle(double angle)
    {
        this.toAngle = angle;
    }

    /** The by angle in radians, negative when counter-clockwise. */
    @Override
    public double getAmount()
    {
        double radians = Math.toRadians(byAngle);
        return clockwise ? radians : -radians;
    }
}
