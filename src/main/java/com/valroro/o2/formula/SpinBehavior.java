package com.valroro.o2.formula;

/**
 * The spin and teeter emphasis of an animation: the rotation about each axis, in radians, and its
 * direction. The angles are 0.0 and the direction clockwise until set.
 */
public class SpinBehavior extends AnimationBase
{
    public double angleX = 0.0;
    public double angleY = 0.0;
    public double angleZ = 0.0;
    public boolean clockwise = true;

    public SpinBehavior(AnimationEffect parentEffect)
    {
        super(parentEffect);
    }

    public void setAngleX(double angle)
    {
        this.angleX = angle;
    }

    public void setAngleY(double angle)
    {
        this.angleY = angle;
    }

    public void setAngleZ(double angle)
    {
        this.angleZ = angle;
    }

    public void setClockwise(boolean clockwise)
    {
        this.clockwise = clockwise;
    }

    /** The turn in the slide's plane in radians, negative when counter-clockwise. */
    public double getAmount()
    {
        return clockwise ? angleZ : -angleZ;
    }

    @Override
    public void release()
    {
    }
}
