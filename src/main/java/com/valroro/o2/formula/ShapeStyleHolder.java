package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class ShapeStyleHolder extends BaseValue
{
    public Point3D primary;
    public Point3D secondary;
    public Point3D tertiary;
    public Point3D quaternary;
    public Point3D extra;
    public Point3D footer;
    public Point3D start;
    public Point3D end;
    public ChartLineFormat style;
    public Point2D fill;
    public boolean dirty;
    public boolean locked;
    public boolean linked;
    public boolean enabled;
    public float scale;
    public int index;

    public ShapeStyleHolder()
    {
        primary = null;
        secondary = null;
        tertiary = null;
        quaternary = null;
        extra = null;
        footer = null;
        start = null;
        end = null;
        style = null;
        fill = null;
        dirty = false;
        locked = false;
        linked = false;
        enabled = false;
        scale = 0.0f;
        index = 0;
    }

    public Point3D getPrimary()
    {
        return primary;
    }

    public void setPrimary(Point3D point_)
    {
        if ((point_ != primary))
        {
            if (primary != null)
            {
                primary.release();
                primary = null;
            }
            primary = (point_ != null ? (Point3D)point_.retain() : (Point3D)null);
        }
    }

    public void setStartAndEnd(Point3D start_, Point3D end_)
    {
        if ((start_ != start))
        {
            if (start != null)
            {
                start.release();
                start = null;
            }
            start = (start_ == null ? (Point3D)null : (Point3D)start_.retain());
        }
        if ((end_ != end))
        {
            if (end != null)
            {
                end.release();
                end = null;
            }
            end = (end_ == null ? (Point3D)null : (Point3D)end_.retain());
        }
    }

    public void setStyle(ChartLineFormat style_)
    {
        if ((style_ != style))
        {
            if (style != null)
            {
                style.release();
                style = null;
            }
            style = (style_ != null ? (ChartLineFormat)style_.retain() : (ChartLineFormat)null);
        }
    }

    public void setLocked(boolean fLocked)
    {
        locked = fLocked;
    }

    public Point3D getSecondary()
    {
        return secondary;
    }

    public void setSecondary(Point3D point_)
    {
        if ((point_ != secondary))
        {
            if (secondary != null)
            {
                secondary.release();
                secondary = null;
            }
            secondary = (point_ != null ? (Point3D)point_.retain() : (Point3D)null);
        }
    }

    public void setEnabled(boolean fEnabled)
    {
        enabled = fEnabled;
    }

    public void setTertiary(Point3D point_)
    {
        if ((point_ != tertiary))
        {
            if (tertiary != null)
            {
                tertiary.release();
                tertiary = null;
            }
            tertiary = (point_ != null ? (Point3D)point_.retain() : (Point3D)null);
        }
    }

    public Point3D getTertiary()
    {
        return tertiary;
    }

    public void setQuaternary(Point3D point_)
    {
        if ((point_ != quaternary))
        {
            if (quaternary != null)
            {
                quaternary.release();
                quaternary = null;
            }
            quaternary = (point_ != null ? (Point3D)point_.retain() : (Point3D)null);
        }
    }

    public Point3D getQuaternary()
    {
        return quaternary;
    }

    public void setExtra(Point3D point_)
    {
        if ((point_ != extra))
        {
            if (extra != null)
            {
                extra.release();
                extra = null;
            }
            extra = (point_ != null ? (Point3D)point_.retain() : (Point3D)null);
        }
    }

    public Point3D getStart()
    {
        return start;
    }

    public void setFooter(Point3D point_)
    {
        if ((point_ != footer))
        {
            if (footer != null)
            {
                footer.release();
                footer = null;
            }
            footer = (point_ != null ? (Point3D)point_.retain() : (Point3D)null);
        }
    }

    public Point3D getEnd()
    {
        return end;
    }

    public Point3D getExtra()
    {
        return extra;
    }

    public Point3D getFooter()
    {
        return footer;
    }

    public boolean isLocked()
    {
        return locked;
    }

    public boolean isLinked()
    {
        return linked;
    }

    public void dispose()
    {
        if (primary != null)
        {
            primary.release();
            primary = null;
        }
        if (secondary != null)
        {
            secondary.release();
            secondary = null;
        }
        if (tertiary != null)
        {
            tertiary.release();
            tertiary = null;
        }
        if (quaternary != null)
        {
            quaternary.release();
            quaternary = null;
        }
        if (start != null)
        {
            start.release();
            start = null;
        }
        if (end != null)
        {
            end.release();
            end = null;
        }
        if (extra != null)
        {
            extra.release();
            extra = null;
        }
        if (footer != null)
        {
            footer.release();
            footer = null;
        }
        if (style != null)
        {
            style.release();
            style = null;
        }
        if (fill != null)
        {
            fill.release();
            fill = null;
        }
    }

    public boolean isEnabled()
    {
        return enabled;
    }


}
