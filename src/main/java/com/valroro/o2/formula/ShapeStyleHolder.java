/*
 * Holds a set of reference-counted style values for a shape: eight Vector3 points, a
 * ChartLineFormat and a FloatPointRecord, plus plain flags, a scale and an index. Each setter
 * releases the value it replaces and retains the new one, so the holder owns one retain on every
 * non-null reference. dispose releases all ten references once and nulls them.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class ShapeStyleHolder extends BaseValue
{
    /**
     * Point slots start as null and are owned by this holder once set; getters hand them out
     * without retaining.
     */
    public Vector3 primary;
    public Vector3 secondary;
    public Vector3 tertiary;
    public Vector3 quaternary;
    public Vector3 extra;
    public Vector3 footer;
    public Vector3 start;
    public Vector3 end;
    /**
     * Line style, held with the same retain/release ownership as the points.
     */
    public ChartLineFormat style;
    /**
     * Released in dispose like the other references, though no shown method assigns it.
     */
    public FloatPointRecord fill;
    public boolean dirty;
    public boolean locked;
    public boolean linked;
    public boolean enabled;
    public float scale;
    public int index;

    /**
     * Everything starts empty or false, so a new holder owns no references until a setter runs.
     */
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

    /**
     * Returns the held point without retaining it, so a caller that keeps it past this holder's
     * lifetime must retain it.
     */
    public Vector3 getPrimary()
    {
        return primary;
    }

    /**
     * The identity check matters: if point_ were the current value, releasing first could free it
     * before the retain.
     */
    public void setPrimary(Vector3 point_)
    {
        if ((point_ != primary))
        {
            if (primary != null)
            {
                primary.release();
                primary = null;
            }
            // Retains the new point so it stays alive while held; null simply clears the slot.
            primary = (point_ != null ? (Vector3)point_.retain() : (Vector3)null);
        }
    }

    /**
     * Each end is compared and replaced on its own, so passing the current value for one side
     * leaves that side untouched.
     */
    public void setStartAndEnd(Vector3 start_, Vector3 end_)
    {
        if ((start_ != start))
        {
            if (start != null)
            {
                start.release();
                start = null;
            }
            start = (start_ == null ? (Vector3)null : (Vector3)start_.retain());
        }
        if ((end_ != end))
        {
            if (end != null)
            {
                end.release();
                end = null;
            }
            end = (end_ == null ? (Vector3)null : (Vector3)end_.retain());
        }
    }

    /**
     * Same release-then-retain rule as the point setters, guarded by an identity check against
     * releasing the value being set.
     */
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

    /**
     * Plain flag with no reference counting.
     */
    public void setLocked(boolean fLocked)
    {
        locked = fLocked;
    }

    public Vector3 getSecondary()
    {
        return secondary;
    }

    /**
     * Same ownership rule as setPrimary: skip when unchanged, release the old point, retain the
     * new one.
     */
    public void setSecondary(Vector3 point_)
    {
        if ((point_ != secondary))
        {
            if (secondary != null)
            {
                secondary.release();
                secondary = null;
            }
            secondary = (point_ != null ? (Vector3)point_.retain() : (Vector3)null);
        }
    }

    public void setEnabled(boolean fEnabled)
    {
        enabled = fEnabled;
    }

    /**
     * Same identity-guarded release and retain as the other point setters.
     */
    public void setTertiary(Vector3 point_)
    {
        if ((point_ != tertiary))
        {
            if (tertiary != null)
            {
                tertiary.release();
                tertiary = null;
            }
            tertiary = (point_ != null ? (Vector3)point_.retain() : (Vector3)null);
        }
    }

    public Vector3 getTertiary()
    {
        return tertiary;
    }

    /**
     * Same identity-guarded release and retain as the other point setters.
     */
    public void setQuaternary(Vector3 point_)
    {
        if ((point_ != quaternary))
        {
            if (quaternary != null)
            {
                quaternary.release();
                quaternary = null;
            }
            quaternary = (point_ != null ? (Vector3)point_.retain() : (Vector3)null);
        }
    }

    public Vector3 getQuaternary()
    {
        return quaternary;
    }

    /**
     * Same identity-guarded release and retain as the other point setters.
     */
    public void setExtra(Vector3 point_)
    {
        if ((point_ != extra))
        {
            if (extra != null)
            {
                extra.release();
                extra = null;
            }
            extra = (point_ != null ? (Vector3)point_.retain() : (Vector3)null);
        }
    }

    public Vector3 getStart()
    {
        return start;
    }

    /**
     * Same identity-guarded release and retain as the other point setters.
     */
    public void setFooter(Vector3 point_)
    {
        if ((point_ != footer))
        {
            if (footer != null)
            {
                footer.release();
                footer = null;
            }
            footer = (point_ != null ? (Vector3)point_.retain() : (Vector3)null);
        }
    }

    public Vector3 getEnd()
    {
        return end;
    }

    public Vector3 getExtra()
    {
        return extra;
    }

    public Vector3 getFooter()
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

    /**
     * Nulling each field after its release means a second dispose finds nothing to release.
     */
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
