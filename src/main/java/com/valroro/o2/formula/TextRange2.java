package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteSink;
import com.valroro.text.MutableString;

/** A rectangular range in the sheet together with the shift applied to coordinates inside it. */
class TextRange2 extends BaseValue {
    protected XlsEnums.XlsActionType context;
    /** Offset value. */
    protected int offset;
    /** Marker character. */
    protected char marker;
    /** X1 value. */
    protected char left;
    /** Y1 value. */
    protected char top;
    /** X2 value. */
    protected char right;
    /// Y2 value.
    protected char bottom;
    /// Horizontal shift.
    protected int dx;
    /// Vertical shift.
    protected int dy;
    /** Is toggle/condition active. */
    protected boolean enabled;
    /** Attribute associated with this range. */
    protected CellStore attribute;
    /** Modification flag. */
    protected boolean dirty;

    /**
     * Owned by this range. setPrefix releases the held string before storing a new one, and
     * cleanup releases it and leaves the field null.
     */
    protected MutableString prefix;

    /**
     * Owned by this range, with the same release rules as prefix through setSuffix and cleanup.
     */
    protected MutableString suffix;

    protected boolean wrapped;



    public TextRange2(final XlsEnums.XlsActionType context) {
        super();
        this.context = context;
        // All bounds and both shifts start at zero. With dx and dy both zero, every intersects,
        // contains and span test returns false, so a fresh range moves nothing.
        offset = 0;
        marker = '\0';
        left = '\0';
        top = '\0';
        right = '\0';
        bottom = '\0';
        dx = 0;
        dy = 0;
        enabled = false;
        attribute = null;
        dirty = false;
        prefix = new MutableString("");
        suffix = new MutableString("");
        wrapped = false;
    }

    /**
     * Getter for context.
     *
     * @return the context
     */
    public XlsEnums.XlsActionType getContext() {
        return context;
    }

    /**
     * Setter for marker.
     *
     * @param pmarker
     *            the marker to set
     */
    public void setMarker(final char pmarker) {
        marker = pmarker;
    }

    /**
     * Setter for offset.
     *
     * @param poffset
     *            the offset to set
     */
    public void setOffset(final int poffset) {
        offset = poffset;
    }

    /**
     * Setter for prefix.
     *
     * @param pprefix
     *            the prefix to set
     */
    public void setPrefix(final MutableString pprefix) {
        // The held string is released before the new one is stored. A string obtained earlier from
        // getPrefix must not be used after this call.
        if (prefix != null) {
            prefix.release();
            prefix = null;
        }

        prefix = ArchiveCodec.copyOrDefault(pprefix, true, Constants.TriState._invalid_bool);
    }


    /**
     * Setter for attribute.
     *
     * @param pattribute
     *            the attribute to set
     */
    public void setAttribute(final CellStore pattribute)
    {
        // Stored by reference only. cleanup does not release it.
        attribute = pattribute;
    }


    /**
     * Setter for enabled.
     *
     * @param penabled
     *            the enabled to set
     */
    public void setEnabled(final boolean penabled)
    {
        enabled = penabled;
    }


    /**
     * Checks if the shift invalidates the given cell.
     *
     * @param x
     *            value
     * @param y
     *            value
     *
     * @return
     */
    public boolean overlaps(final char x, final char y)
    {
        // A single cell is checked as a one-cell region.
        return overlapsRegion(x, y, x, y);
    }


    /**
     * Checks if the shift invalidates the given region.
     *
     * @param x1
     *            value
     * @param y1
     *            value
     * @param x2
     *            value
     * @param y2
     *            value
     *
     * @return
     */
    public boolean overlapsRegion(final char x1, final char y1, final char x2, final char y2)
    {
        // The shift invalidates the region in three cases. An upward shift of full-width rows
        // overwrites rows t+dy..t-1, and the region reaches into them. A leftward shift of
        // full-height columns does the same with columns l+dx..l-1. Or the region lies wholly
        // inside and its shifted extent leaves the sheet, which has columns 0..255 and rows
        // 0..65535. Example: t=10 and dy=-3 overwrite rows 7..9, so y1=5, y2=8 overlaps.
        final char l = getLeft();
        final char t = getTop();
        final int dx = getDx();
        final int dy = getDy();

        // A contained region counts only if its far edge also leaves the sheet. Example: dy=-5
        // with y2=3 gives -2, which is out. With y2=7 it gives 2, so part stays on the sheet.
        return isTopUnbounded() && t + dy <= y2 && y1 < t || isLeftUnbounded() && l + dx <= x2 && x1 < l
        || contains(x1, y1, x2, y2) && (dy + y2 < 0 || dy + y1 > 65535 || dx + x2 < 0 || dx + x1 > 255);
    }


    /**
     * Flagged variant of overlapsRegion.
     *
     * @param x1
     *            value
     * @param y1
     *            value
     * @param x2
     *            value
     * @param y2
     *            value
     * @param fX1
     *            flag
     * @param fY1
     *            flag
     * @param fX2
     *            flag
     * @param fY2
     *            flag
     *
     * @return
     */
    public boolean overlapsRegionFlagged(final char x1, final char y1, final char x2, final char y2, final boolean fX1, final boolean fY1, final boolean fX2, final boolean fY2)
    {
        // Works as overlapsRegion, except that in the contained case only flagged corners can push
        // out. A flagged x1 or y1 counts past column 255 or row 65535, and a flagged x2 or y2
        // counts below 0. The two unbounded cases ignore the flags.
        final char l = getLeft();
        final char t = getTop();
        final int dx = getDx();
        final int dy = getDy();

        return isTopUnbounded() && t + dy <= y2 && y1 < t || isLeftUnbounded() && l + dx <= x2 && x1 < l
        || containsFlagged(x1, y1, x2, y2, fX1, fY1, fX2, fY2)
                && (fX1 && (dx + x1 > 255) || fY1 && (dy + y1 > 65535) || fX2 && (dx + x2 < 0) || fY2 && (dy + y2 < 0));
    }


    /**
     * Flagged variant of overlaps.
     *
     * @param x1
     *            value
     * @param y1
     *            value
     * @param fX
     *            flag
     * @param fY
     *            flag
     *
     * @return
     */
    public boolean overlapsFlagged(final char x1, final char y1, final boolean fX, final boolean fY)
    {
        // The one cell serves as both corners, with the same flags for each.
        return overlapsRegionFlagged(x1, y1, x1, y1, fX, fY, fX, fY);
    }


    /**
     * Shifts the given row if it lies in the vertical span.
     *
     * @param y
     *            value
     *
     * @return
     */
    public boolean shiftY(final ByteSink y)
    {
        // Only the row is tested, against top..bottom, and the columns are ignored. The sum is
        // cast to char, so a negative result wraps: row 2 with dy=-3 becomes 65535. A miss leaves
        // the dirty flag as it was.
        final boolean b = inVerticalSpan(y.get());

        if (b)
        {
            if (y != null)
            {
                y.set((char) (y.get() + getDy()));
            }

            setDirty(true);
        }

        return b;
    }


    /**
     * Shifts two coordinates simultaneously.
     *
     * @param x
     *            value
     * @param y
     *            value
     *
     * @return
     */
    public boolean shiftBoth(final ByteSink x, final ByteSink y)
    {
        // The cell moves only when it lies inside the rectangle and some shift is set. Both
        // coordinates move together, each wrapping through the char cast.
        final boolean b = intersects(x.get(), y.get());

        if (b)
        {
            if (x != null)
            {
                x.set((char) (x.get() + getDx()));
            }

            if (y != null)
            {
                y.set((char) (y.get() + getDy()));
            }

            setDirty(true);
        }

        return b;
    }


    /**
     * Shifts the corners of the given region.
     *
     * @param x1
     *            value
     * @param y1
     *            value
     * @param x2
     *            value
     * @param y2
     *            value
     *
     * @return
     */
    public boolean shiftCorners(final ByteSink x1, final ByteSink y1, final ByteSink x2, final ByteSink y2)
    {
        // Returns true if any corner moved, and only then is the range marked dirty.
        boolean b = false;

        final int dx = getDx();
        final int dy = getDy();
        final char l = getLeft();
        final char t = getTop();
        final char r = getRight();
        final char bl = getBottom();
        final boolean leftUnbounded = isLeftUnbounded();
        final boolean topUnbounded = isTopUnbounded();

        // Here only part of the rows or columns shift. A region wholly inside moves as a whole.
        // Otherwise, for a single-axis shift, only the corner on the edge facing the shift moves,
        // which stretches or shrinks the region.
        if (isConstrained())
        {
            if (contains(x1.get(), y1.get(), x2.get(), y2.get()))
            {
                if (x1 != null)
                {
                    x1.set((char) (x1.get() + dx));
                }
                if (y1 != null)
                {
                    y1.set((char) (y1.get() + dy));
                }
                if (x2 != null)
                {
                    x2.set((char) (x2.get() + dx));
                }
                if (y2 != null)
                {
                    y2.set((char) (y2.get() + dy));
                }

                b = true;
            } else if (dx == 0 && dy < 0 && l <= x1.get() && x2.get() <= r && t <= y1.get() && y1.get() <= bl)
            {
                // Upward shift, with the region's columns inside l..r and its top row inside
                // t..bl, so only y1 moves. Example: t=10, bl=20, dy=-2 turns rows 12..30 into
                // 10..30.
                if (y1 != null)
                {
                    y1.set((char) (y1.get() + dy));
                }
                b = true;
            } else if (dx == 0 && dy > 0 && l <= x1.get() && x2.get() <= r && t <= y2.get() && y2.get() <= bl)
            {
                if (y2 != null)
                {
                    y2.set((char) (y2.get() + dy));
                }
                b = true;
            } else if (dy == 0 && dx < 0 && t <= y1.get() && y2.get() <= bl && l <= x1.get() && x1.get() <= r)
            {
                if (x1 != null)
                {
                    x1.set((char) (x1.get() + dx));
                }
                b = true;
            } else if (dy == 0 && dx > 0 && t <= y1.get() && y2.get() <= bl && l <= x2.get() && x2.get() <= r)
            {
                if (x2 != null)
                {
                    x2.set((char) (x2.get() + dx));
                }
                b = true;
            }
        } else
        {
            // Here whole rows or columns shift. A corner inside the columns l+dx..l-1 (or rows
            // t+dy..t-1) that a leftward (or upward) shift overwrites is clamped. The first corner
            // goes to the start of that gap, and the second corner goes to the cell just before
            // it. Example: l=10, dx=-3 turns x1=8 into 7 and x2=8 into 6.
            if (leftUnbounded && l + dx <= x1.get() && x1.get() < l)
            {
                if (x1 != null)
                {
                    x1.set((char) (l + dx));
                }
                b = true;
            }
            if (topUnbounded && t + dy <= y1.get() && y1.get() < t)
            {
                if (y1 != null)
                {
                    y1.set((char) (t + dy));
                }
                b = true;
            }
            // A clamped x1 or y1 now lies below l or t, so this test cannot move it a second time.
            if (intersects(x1.get(), y1.get()))
            {
                if (x1 != null)
                {
                    x1.set((char) (x1.get() + dx));
                }
                if (y1 != null)
                {
                    y1.set((char) (y1.get() + dy));
                }
                b = true;
            }
            if (leftUnbounded && l + dx <= x2.get() && x2.get() < l)
            {
                if (x2 != null)
                {
                    // When l+dx is 0 or less there is no column before the gap, so 0 is used. The
                    // row case below follows the same rule.
                    x2.set((char) (l + dx > 0 ? l + dx - 1 : 0));
                }
                b = true;
            }
            if (topUnbounded && t + dy <= y2.get() && y2.get() < t)
            {
                if (y2 != null)
                {
                    y2.set((char) (t + dy > 0 ? t + dy - 1 : 0));
                }
                b = true;
            }
            if (intersects(x2.get(), y2.get()))
            {
                if (x2 != null)
                {
                    x2.set((char) (x2.get() + dx));
                }
                if (y2 != null)
                {
                    y2.set((char) (y2.get() + dy));
                }
                b = true;
            }
        }

        if (b)
        {
            setDirty(true);
        }

        return b;
    }


    /**
     * Shifts range corners depending on flags.
     *
     * @param x1
     *            value
     * @param y1
     *            value
     * @param x2
     *            value
     * @param y2
     *            value
     * @param fX1
     *            flag
     * @param fY1
     *            flag
     * @param fX2
     *            flag
     * @param fY2
     *            flag
     *
     * @return
     */
    public boolean shiftCornersFlagged(final ByteSink x1, final ByteSink y1, final ByteSink x2, final ByteSink y2, final boolean fX1, final boolean fY1, final boolean fX2, final boolean fY2)
    {
        // Works as shiftCorners, but only flagged corners take the shift, while clamping into the
        // gap ignores the flags. In the constrained case there are no single-edge moves: the
        // region moves only when wholly inside.
        boolean b = false;

        final int dx = getDx();
        final int dy = getDy();
        final char l = getLeft();
        final char t = getTop();
        final boolean leftUnbounded = isLeftUnbounded();
        final boolean topUnbounded = isTopUnbounded();

        if (isConstrained())
        {
            if (containsFlagged(x1.get(), y1.get(), x2.get(), y2.get(), fX1, fY1, fX2, fY2))
            {
                if (fX1 && x1 != null)
                {
                    x1.set((char) (x1.get() + dx));
                }
                if (fY1 && y1 != null)
                {
                    y1.set((char) (y1.get() + dy));
                }
                if (fX2 && x2 != null)
                {
                    x2.set((char) (x2.get() + dx));
                }
                if (fY2 && y2 != null)
                {
                    y2.set((char) (y2.get() + dy));
                }

                b = true;
            }
        } else
        {
            if (leftUnbounded && l + dx <= x1.get() && x1.get() < l)
            {
                if (x1 != null)
                {
                    x1.set((char) (l + dx));
                }
                b = true;
            }
            if (topUnbounded && t + dy <= y1.get() && y1.get() < t)
            {
                if (y1 != null)
                {
                    y1.set((char) (t + dy));
                }
                b = true;
            }
            if (intersectsFlagged(x1.get(), y1.get(), fX1, fY1))
            {
                if (fX1 && x1 != null)
                {
                    x1.set((char) (x1.get() + dx));
                }
                if (fY1 && y1 != null)
                {
                    y1.set((char) (y1.get() + dy));
                }
                b = true;
            }
            if (leftUnbounded && l + dx <= x2.get() && x2.get() < l)
            {
                if (x2 != null)
                {
                    x2.set((char) (l + dx > 0 ? l + dx - 1 : 0));
                }
                b = true;
            }
            if (topUnbounded && t + dy <= y2.get() && y2.get() < t)
            {
                if (y2 != null)
                {
                    y2.set(t + dy > 0 ? (char) (t + dy - 1) : (char) 0);
                }
                b = true;
            }
            if (intersectsFlagged(x2.get(), y2.get(), fX2, fY2))
            {
                if (fX2 && x2 != null)
                {
                    x2.set((char) (x2.get() + dx));
                }
                if (fY2 && y2 != null)
                {
                    y2.set((char) (y2.get() + dy));
                }
                b = true;
            }
        }

        if (b)
        {
            // Moving only some corners can make them cross, and swapping restores x1<=x2 and
            // y1<=y2. Example: flagged x1=3 with dx=5 becomes 8 while unflagged x2=6 stays, so the
            // result is 6..8.
            if (x1.get() > x2.get())
            {
                final char tmp = x1.get();
                if (x1 != null)
                {
                    x1.set(x2.get());
                }
                if (x2 != null)
                {
                    x2.set(tmp);
                }
            }
            if (y1.get() > y2.get())
            {
                final char tmp = y1.get();
                if (y1 != null)
                {
                    y1.set(y2.get());
                }
                if (y2 != null)
                {
                    y2.set(tmp);
                }
            }
            setDirty(true);
        }

        return b;
    }


    /**
     * Getter for offset.
     *
     * @return the offset
     */
    public int getOffset()
    {
        return offset;
    }


    /**
     * Setter for left.
     *
     * @param pleft
     *            the left to set
     */
    public void setLeft(final char pleft)
    {
        left = pleft;
    }


    /**
     * Checks if range intersects one x1,y1 coordinate.
     *
     * @param x1
     *            value
     * @param y1
     *            value
     *
     * @return
     */
    public boolean intersects(final char x1, final char y1)
    {
        // Point test. It is false whenever both shifts are zero.
        return intersectsRegion(x1, y1, x1, y1);
    }


    /**
     * Checks if range intersects one x1,y1 coordinate with flags.
     *
     * @param x1
     *            value
     * @param y1
     *            value
     * @param fX
     *            flag
     * @param fY
     *            flag
     *
     * @return
     */
    public boolean intersectsFlagged(final char x1, final char y1, final boolean fX, final boolean fY)
    {
        return intersectsRegionFlagged(x1, y1, x1, y1, fX, fY, fX, fY);
    }


    /**
     * Checks if range intersects the given coordinate region.
     *
     * @param x1
     *            value
     * @param y1
     *            value
     * @param x2
     *            value
     * @param y2
     *            value
     *
     * @return
     */
    public boolean intersectsRegion(final char x1, final char y1, final char x2, final char y2)
    {
        // Plain rectangle overlap, inclusive at all four edges, gated on some shift being set. It
        // does not check which axis that shift is on.
        final char l = getLeft();
        final char t = getTop();
        final char r = getRight();
        final char bl = getBottom();
        final int dx = getDx();
        final int dy = getDy();

        return (dx != 0 || dy != 0) && x1 <= r && x2 >= l && y1 <= bl && y2 >= t;
    }


    /**
     * Checks if range intersects the given region matching flags.
     *
     * @param x1
     *            value
     * @param y1
     *            value
     * @param x2
     *            value
     * @param y2
     *            value
     * @param fX1
     *            flag
     * @param fY1
     *            flag
     * @param fX2
     *            flag
     * @param fY2
     *            flag
     *
     * @return
     */
    public boolean intersectsRegionFlagged(final char x1, final char y1, final char x2, final char y2, final boolean fX1, final boolean fY1, final boolean fX2, final boolean fY2)
    {
        // Overlap counts only when an axis with a nonzero shift has a flagged corner on it. If dx
        // is set but no x flag is, the y axis is still tried. Example: dx=2, dy=0 with both x
        // flags false gives false.
        boolean b = false;

        final char l = getLeft();
        final char t = getTop();
        final char r = getRight();
        final char bl = getBottom();
        final int dx = getDx();
        final int dy = getDy();

        if (x1 <= r && x2 >= l && y1 <= bl && y2 >= t)
        {
            if (dx != 0 && (fX1 || fX2))
            {
                b = true;
            } else if (dy != 0 && (fY1 || fY2))
            {
                b = true;
            }
        }

        return b;
    }


    /**
     * Shifts the given column if it lies in the horizontal span.
     *
     * @param x
     *            value
     *
     * @return
     */
    public boolean shiftX(final ByteSink x)
    {
        boolean b;

        b = inHorizontalSpan(x.get());

        if (b)
        {
            if (x != null)
            {
                x.set((char) (x.get() + getDx()));
            }

            setDirty(true);
        }

        return b;
    }


    /**
     * Setter for top.
     *
     * @param ptop
     *            the top to set
     */
    public void setTop(final char ptop)
    {
        top = ptop;
    }


    /**
     * Checks if the shift invalidates both given cells.
     *
     * @param x1
     *            value
     * @param y1
     *            value
     * @param x2
     *            value
     * @param y2
     *            value
     *
     * @return
     */
    public boolean overlapsBoth(final char x1, final char y1, final char x2, final char y2)
    {
        return overlaps(x1, y1) && overlaps(x2, y2);
    }


    /**
     * Flagged variant of overlapsBoth.
     *
     * @param x1
     *            value
     * @param y1
     *            value
     * @param x2
     *            value
     * @param y2
     *            value
     * @param fX1
     *            flag
     * @param fY1
     *            flag
     * @param fX2
     *            flag
     * @param fY2
     *            flag
     *
     * @return
     */
    public boolean overlapsBothFlagged(final char x1, final char y1, final char x2, final char y2, final boolean fX1, final boolean fY1, final boolean fX2, final boolean fY2)
    {
        return overlapsFlagged(x1, y1, fX1, fY1) && overlapsFlagged(x2, y2, fX2, fY2);
    }


    /**
     * Setter for dy.
     *
     * @param pdy
     *            the dy to set
     */
    public void setDy(final int pdy)
    {
        dy = pdy;
    }


    /**
     * Getter for marker.
     *
     * @return the marker
     */
    public char getMarker()
    {
        return marker;
    }


    /**
     * Setter for right.
     *
     * @param pright
     *            the right to set
     */
    public void setRight(final char pright)
    {
        right = pright;
    }


    /**
     * Checks if range entirely wraps the given coordinates.
     *
     * @param x1
     *            value
     * @param y1
     *            value
     * @param x2
     *            value
     * @param y2
     *            value
     *
     * @return
     */
    public boolean contains(final char x1, final char y1, final char x2, final char y2)
    {
        // The whole region must lie within the range, edges inclusive, and some shift must be set.
        final char l = getLeft();
        final char t = getTop();
        final char r = getRight();
        final char bl = getBottom();
        final int dx = getDx();
        final int dy = getDy();

        return (dx != 0 || dy != 0) && l <= x1 && x2 <= r && t <= y1 && y2 <= bl;
    }


    /**
     * Checks for contain status of entire range.
     *
     * @param x1
     *            value
     * @param y1
     *            value
     * @param x2
     *            value
     * @param y2
     *            value
     * @param fX1
     *            flag
     * @param fY1
     *            flag
     * @param fX2
     *            flag
     * @param fY2
     *            flag
     *
     * @return
     */
    public boolean containsFlagged(final char x1, final char y1, final char x2, final char y2, final boolean fX1, final boolean fY1, final boolean fX2, final boolean fY2)
    {
        // Uses the same flag rule as intersectsRegionFlagged, but the region must lie wholly
        // inside.
        boolean b = false;

        final char l = getLeft();
        final char t = getTop();
        final char r = getRight();
        final char bl = getBottom();
        final int dx = getDx();
        final int dy = getDy();

        if (l <= x1 && x2 <= r && t <= y1 && y2 <= bl)
        {
            if (dx != 0 && (fX1 || fX2))
            {
                b = true;
            } else if (dy != 0 && (fY1 || fY2))
            {
                b = true;
            }
        }

        return b;
    }


    /**
     * Getter for left.
     *
     * @return the left
     */
    public char getLeft()
    {
        return left;
    }


    /**
     * Setter for bottom.
     *
     * @param pbottom
     *            the bottom to set
     */
    public void setBottom(final char pbottom)
    {
        bottom = pbottom;
    }


    /**
     * Getter for top.
     *
     * @return the top
     */
    public char getTop()
    {
        return top;
    }


    /**
     * Checks if range crosses a top border coordinate.
     *
     * @param y1
     *            value
     *
     * @return
     */
    public boolean crossesTop(final char y1)
    {
        // True for rows that an upward shift overwrites: t=10, dy=-3 gives rows 7, 8 and 9. A zero
        // or downward shift never crosses.
        final char t = getTop();
        final int dy = getDy();

        return dy < 0 && dy + t <= y1 && y1 < t;
    }


    /**
     * Getter for right.
     *
     * @return the right
     */
    public char getRight()
    {
        return right;
    }


    /**
     * Checks if range spans vertical position.
     *
     * @param y1
     *            value
     *
     * @return true if Y span
     */
    public boolean inVerticalSpan(final char y1)
    {
        // Only rows are tested. The column bounds are not consulted.
        final char t = getTop();
        final char bl = getBottom();

        return getDy() != 0 && t <= y1 && y1 <= bl;
    }


    /**
     * Getter for bottom.
     *
     * @return the bottom
     */
    public char getBottom()
    {
        return bottom;
    }


    /**
     * Checks if range crosses a left border coordinate.
     *
     * @param x1
     *            value
     *
     * @return
     */
    public boolean crossesLeft(final char x1)
    {
        // Column counterpart of crossesTop: l=5, dx=-2 gives columns 3 and 4.
        final char l = getLeft();
        final int dx = getDx();

        return dx < 0 && dx + l <= x1 && x1 < l;
    }


    /**
     * Getter for dx.
     *
     * @return the dx
     */
    public int getDx()
    {
        return dx;
    }


    /**
     * Checks if range spans horizontal position.
     *
     * @param x1
     *            value
     *
     * @return true if X span
     */
    public boolean inHorizontalSpan(final char x1)
    {
        // Only columns are tested. The row bounds are not consulted.
        final char l = getLeft();
        final char r = getRight();

        return getDx() != 0 && l <= x1 && x1 <= r;
    }


    /**
     * Getter for dy.
     *
     * @return the dy
     */
    public int getDy()
    {
        return dy;
    }


    /**
     * Getter for enabled.
     *
     * @return the enabled
     */
    public boolean getEnabled()
    {
        return enabled;
    }


    /*
     * (non-Javadoc)
     *
     * @see com.valroro.text.BaseValue#onRelease()
     */
    @Override
    public void onRelease()
    {
        // Releases both owned strings and nulls them, so a repeated cleanup does nothing and the
        // getters then return null. The attribute is left alone.
        if (prefix != null)
        {
            prefix.release();
            prefix = null;
        }

        if (suffix != null)
        {
            suffix.release();
            suffix = null;
        }
    }


    /**
     * Getter for attribute.
     *
     * @return the attribute
     */
    public CellStore getAttribute()
    {
        return attribute;
    }


    /**
     * Getter for dirty.
     *
     * @return the dirty
     */
    public boolean getDirty()
    {
        return dirty;
    }


    /**
     * Getter for prefix.
     *
     * @return the prefix
     */
    public MutableString getPrefix()
    {
        return prefix;
    }


    /**
     * Getter for suffix.
     *
     * @return the suffix
     */
    public MutableString getSuffix()
    {
        return suffix;
    }


    /** Same as getWrapped. */
    public boolean isWrapped()
    {
        return wrapped;
    }

    /**
     * Getter for wrapped.
     *
     * @return the wrapped
     */
    public boolean getWrapped()
    {
        return wrapped;
    }


    /**
     * Checks if the range spans all rows and shifts to the left.
     *
     * @return true if so
     */
    public boolean isLeftUnbounded()
    {
        // A leftward shift of columns that span every row, meaning top is 0 and bottom is exactly
        // 0xFFFF.
        return getDx() < 0 && getTop() == 0 && getBottom() == 0xFFFF;
    }


    /**
     * Checks if the range spans all columns and shifts upwards.
     *
     * @return true if so
     */
    public boolean isTopUnbounded()
    {
        // An upward shift of rows that span every column, meaning left is 0 and right is exactly
        // 0xFFFF.
        return getDy() < 0 && getLeft() == 0 && getRight() == 0xFFFF;
    }


    /**
     * Checks if the range is shifted without spanning whole rows or columns.
     *
     * @return true if constrained
     */
    public boolean isConstrained()
    {
        // True when a shift runs along an axis whose range does not cover the whole other axis.
        // With both shifts zero it is false. shiftCorners then takes the unbounded branch, where
        // nothing matches.
        return getDy() != 0 && (getLeft() != 0 || getRight() != 0xFFFF) || getDx() != 0 && (getTop() != 0 || getBottom() != 0xFFFF);
    }


    /**
     * Setter for suffix.
     * @param psuffix the suffix to set
     */
    public void setSuffix(final MutableString psuffix)
    {
        // Uses the same release-then-store order as setPrefix.
        if (suffix != null)
        {
            suffix.release();
            suffix = null;
        }

        suffix = ArchiveCodec.copyOrDefault(psuffix, true, Constants.TriState._invalid_bool);
    }

    /**
     * Setter for dx.
     *
     * @param pdx
     *            the dx to set
     */
    public void setDx(final int pdx)
    {
        dx = pdx;
    }

    /**
     * Setter for dirty.
     *
     * @param pdirty
     *            the dirty to set
     */
    public void setDirty(final boolean pdirty)
    {
        dirty = pdirty;
    }

    public void setWrapped(boolean wrapped)
    {
        this.wrapped = wrapped;
    }
}
