package com.valroro.o2.formula;

/**
 * The motion-path behaviour of an animation (a PPTX p:animMotion or a PPT motion behaviour): the
 * preset effect and direction it was made for, the path, whether the path is relative to the
 * parent (origin="parent", the PPTX default) or to the layout, and the by, from and to points.
 * The points are 0 until set. The PPT loader names the from point start, the to point end and
 * the by point origin, and sets animateBuild (on unless the behaviour gives an origin other
 * than the layout).
 */
public class MotionPathBehavior extends AnimationBase
{
    public PresentationTypes.AnimationEffect presetEffect;
    public PresentationTypes.EntryDirection direction;
    /** The parsed path; owned. */
    public PathBuilder path = null;
    public boolean originParent = true;
    public float byX = 0.0f;
    public float byY = 0.0f;
    public float fromX = 0.0f;
    public float fromY = 0.0f;
    public float toX = 0.0f;
    public float toY = 0.0f;
    public boolean animateBuild = false;

    public MotionPathBehavior(AnimationEffect parentEffect, PresentationTypes.AnimationEffect presetEffect,
            PresentationTypes.EntryDirection direction)
    {
        super(parentEffect);
        this.presetEffect = presetEffect;
        this.direction = direction;
    }

    public PathBuilder getPath()
    {
        return path;
    }

    /** Takes over path, releasing the one held before. */
    public void setPath(PathBuilder path)
    {
        if (this.path != null && this.path != path)
            this.path.release();
        this.path = path;
    }

    public void setOriginParent(boolean originParent)
    {
        this.originParent = originParent;
    }

    public void setByX(float value)
    {
        this.byX = value;
    }

    public void setByY(float value)
    {
        this.byY = value;
    }

    public void setFromX(float value)
    {
        this.fromX = value;
    }

    public void setFromY(float value)
    {
        this.fromY = value;
    }

    public void setToX(float value)
    {
        this.toX = value;
    }

    public void setToY(float value)
    {
        this.toY = value;
    }

    public void setAnimateBuild(boolean animateBuild)
    {
        this.animateBuild = animateBuild;
    }

    public void setStartX(float value)
    {
        setFromX(value);
    }

    public void setStartY(float value)
    {
        setFromY(value);
    }

    public void setEndX(float value)
    {
        setToX(value);
    }

    public void setEndY(float value)
    {
        setToY(value);
    }

    public void setOriginX(float value)
    {
        setByX(value);
    }

    public void setOriginY(float value)
    {
        setByY(value);
    }

    @Override
    public void release()
    {
        if (path != null) {
            path.release();
            path = null;
        }
    }
}
