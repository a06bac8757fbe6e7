/*
 * Gathers, for one paragraph, the border frame, spacing and shading that a painter needs, judged
 * against the previous and next paragraphs in the same container. The constructor reads the
 * properties of all three paragraphs and decides whether the start or the end is hidden. When the
 * paragraph has an effective frame, it also builds a BorderSource, which decides whether that
 * frame joins either neighbour. The getters derive side frames and widths in points from those
 * joins and hidden flags, and none of them changes state after construction.
 */
package com.valroro.wordprocessor.border;

import com.valroro.iphone.EngineUtil;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.o2.formula.Border;
import com.valroro.o2.formula.CellBorders;
import com.valroro.o2.formula.CellRecord3;
import com.valroro.o2.formula.DataCell;
import com.valroro.o2.formula.DualChildNode;
import com.valroro.o2.formula.LayoutNode2;
import com.valroro.o2.formula.MasterRecord;
import com.valroro.o2.formula.Paragraph3;
import com.valroro.o2.formula.SectionPage;
import com.valroro.wordprocessor.DocumentLayoutPolicy;

public final class BorderInfo {
	/**
	 * Leading refers to the previous paragraph and trailing to the next, as the constructor passes
	 * them.
	 */
	private static final class BorderSource {
		final DualChildNode cellStyle;
		final DualChildNode leadingStyle;
		final DualChildNode trailingStyle;
		final Paragraph3 ownBorder;
		final Paragraph3 leadingBorder;
		final Paragraph3 trailingBorder;

		public BorderSource(
			DualChildNode style, DualChildNode left, DualChildNode right,
			Paragraph3 ownBorder,
			Paragraph3 leftBorder,
			Paragraph3 rightBorder) {
			cellStyle = style;
			leadingStyle = left;
			trailingStyle = right;
			this.ownBorder = ownBorder;
			leadingBorder = leftBorder;
			trailingBorder = rightBorder;
		}
		
		/**
		 * True when both are null, or when both are present and all four sides match by sameCell;
		 * one null against one present never matches.
		 */
		static boolean sameStyle(DualChildNode a, DualChildNode b) {
			return !(((a == null) && (b != null)) || ((a != null) && (b == null)) || (b != null)
					&& (a != null) && (!sameCell(a.getLeft(), b.getLeft())
					|| !sameCell(a.getTop(), b.getTop())
					|| !sameCell(a.getRight(), b.getRight()) || !sameCell(a
					.getBottom(), b.getBottom())));
		}
		
		/**
		 * Frames join only when their styles match and two derived values agree exactly: the
		 * margin plus any negative right margin, and the object height. For margin 0.5 and right
		 * margin -0.2 the first value is 0.3, while a positive right margin leaves it at 0.5. A
		 * null paragraph counts as 0 for both values.
		 */
		static boolean sameBorder(
			DualChildNode a, DualChildNode b, Paragraph3 borderA, Paragraph3 borderB
		) {
			if (sameStyle(a, b)) {
				float bA = 0f, bB = 0f, hA = 0f, hB = 0f;
				if (borderA != null) {
					float mar = (float) borderA.getEffectiveMargin();
					bA = Math.min((float) borderA.getEffectiveRightMargin()
						+ mar, mar);
					hA = (float) EngineUtil.getObjectHeight(borderA);
				}
				if (borderB != null) {
					float mar = (float) borderB.getEffectiveMargin();
					bB = Math.min((float) borderB.getEffectiveRightMargin()
						+ mar, mar);
					hB = (float) EngineUtil.getObjectHeight(borderB);
				}
				return (bA == bB) && (hA == hB);
			}
			return false;
		}

		static boolean sameCell(Border a, Border b) {
			return ((a == null) && (b == null)) || ((a != null) && (b != null) && a.sameAs(b));
		}

		public Border getLeadingCell() {
			return cellStyle.getLeft();
		}
		
		public Border getTrailingCell() {
			Border r = cellStyle.getRight();
			if (r == null) {
				r = null;
			} else if (r.getShadow()) {
				r = cellStyle.getLeft();
			}
			return r;
		}
		
		/**
		 * Yields no top border while the frame joins the previous paragraph.
		 */
		public Border getInnerCell() {
			return isRightJoined() ? null : cellStyle.getTop();
		}

		/**
		 * Yields no bottom border while the frame joins the next paragraph; a shadowed bottom is
		 * replaced by the top.
		 */
		public Border getOuterCell() {
			Border r = cellStyle.getBottom();
			return (r == null || isLeftJoined()) ? null : (r.getShadow() ? cellStyle.getTop() : r);
		}

		/**
		 * The edge shared with the next paragraph comes from this frame; getRightJoin takes the
		 * edge shared with the previous paragraph from that paragraph's frame.
		 */
		public Border getLeftJoin() {
			return isLeftJoined() ? (cellStyle != null ? cellStyle.resolveRight() : null) : null;
		}

		public Border getRightJoin() {
			return isRightJoined() ? (leadingStyle != null ? leadingStyle.resolveRight() : null) : null;
		}
		
		public boolean isLeftJoined() {
			return sameBorder(cellStyle, trailingStyle, ownBorder, trailingBorder);
		}

		public boolean isRightJoined() {
			return sameBorder(cellStyle, leadingStyle, ownBorder, leadingBorder);
		}
	}
	
	public final DataCell element;
	public final DocumentLayoutPolicy section;
    private final Paragraph3 ownBorder;
    private final Paragraph3 nextBorder;
    private final Paragraph3 prevBorder;
    private boolean rightHidden;
    private boolean leftHidden;
    private final boolean inlineBox;
    private final boolean inlineWrapped;
    private BorderSource borderSides;
    
	public BorderInfo(
        DataCell element,
        DocumentLayoutPolicy section
    ) {
        this.element = element;
        this.section = section;
        this.ownBorder = (element != null)
        	? element.getParaProps() : null;
        Paragraph3 prevBorder = null;
        Paragraph3 nextBorder = null;
        boolean inlineWrapped = false;
        if (element != null) {
            LayoutNode2 owner = element.getContainer();
            DataCell prev = element.getPreviousParagraph();
            // A missing previous paragraph counts as a different owner too, and that is what marks
            // the paragraph as opening its box.
            boolean diffOwner = !(prev != null && prev.getContainer() == owner);
			if (!diffOwner) {
                prevBorder = prev.getParaProps();
            }
            DataCell next = element.getNextParagraph();
            if (next != null && next.getContainer() == owner) {
                nextBorder = next.getParaProps();
            }
            inlineWrapped = diffOwner;
        }
        this.nextBorder = nextBorder;
        this.prevBorder = prevBorder;
        this.inlineBox = (element != null) && (element.getContainer() instanceof SectionPage);
        // Only a paragraph directly inside a SectionPage can be wrapped or have its end hidden by
        // the policy flags; section is read only on those paths here.
        this.inlineWrapped = isInlineBox() && inlineWrapped;
		this.leftHidden = this.inlineWrapped
			&& !section.spaceBeforeAtStart;
        this.rightHidden = isInlineBox()
			&& !section.spaceAfterAtEnd
			&& element.getNextParagraph() == null;
		// A neighbour outside this paragraph's list also hides that end, in addition to the box
		// rules above.
		if (ownBorder != null) {
            if (!leftHidden) {
                leftHidden = (prevBorder != null) && !ownBorder.sameListAs(prevBorder);
            }
            if (!rightHidden) {
                rightHidden = (nextBorder != null) && !ownBorder.sameListAs(nextBorder);
            }
            DualChildNode style = ownBorder.getEffectiveFrame();
            // Without an effective frame no BorderSource exists, so hasSides is false and every
            // frame getter returns null.
            if (style != null) {
				DualChildNode left = (prevBorder != null)
					? prevBorder.getEffectiveFrame() : null;
				DualChildNode right = (nextBorder != null)
					? nextBorder.getEffectiveFrame() : null;
                this.borderSides = new BorderSource(
					style, left, right, ownBorder, prevBorder, nextBorder
				);
            }
        }
    }
    
    /**
     * Total width of the right frame, or 0 when there are no sides.
     */
    private float getBottomOffset() {
        return hasSides()
			? BorderSpec.fromSpec(getRightFrame()).getTotalWidth() : 0f;
    }
    
    /**
     * Width of the edge joined with the next paragraph, counted only while that join holds.
     */
    private float getTopOffset() {
        float r = 0f;
        if (hasSides()) {
            BorderSpec localRef = BorderSpec.fromSpec(getLeftInnerFrame());
			if (borderSides.isLeftJoined()) {
				r = localRef.getTotalWidth();
			}
        }
        return r;
    }
    
    /**
     * Keeps only a negative right margin, converted to points; zero or positive margins give 0.
     * getTopOverhang negates this, so a right margin of -0.25 inch yields an overhang equal to
     * 0.25 inch in points.
     */
    private static float getBorderWidth(Paragraph3 re) {
        double r = (re != null) ? re.getEffectiveRightMargin() : 0;
        r = GraphicsUtils.inchesToPointsF((float) (r < 0 ? r : 0f));
        return (float) r;
    }

	/**
	 * Walks owners from prev itself upward and returns the first MasterRecord, or null when the
	 * chain ends first; findCell and findBox follow the same walk.
	 */
	public static MasterRecord findPage(LayoutNode2 prev) {
		while ((prev != null) && !(prev instanceof MasterRecord)) {
			prev = prev.getOwner();
		}
		return (MasterRecord) prev;
	}

    public static CellRecord3 findCell(LayoutNode2 prev) {
        while ((prev != null) && !(prev instanceof CellRecord3)) {
        	prev = prev.getOwner();
        }
        return (CellRecord3) prev;
    }

    public static SectionPage findBox(LayoutNode2 prev) {
        while (prev != null && !(prev instanceof SectionPage)) {
        	prev = prev.getOwner();
        }
        return (SectionPage) prev;
	}
    
    public Paragraph3 getOwnBorder() {
    	return ownBorder;
    }
    
    public boolean isInlineBox() {
        return inlineBox;
    }
    
    public boolean isWrapped() {
    	return inlineWrapped;
    }

    /**
     * The paragraph opens its box (no previous paragraph in the same container) and the layout
     * policy keeps the space before there, so it stays at the top of a page too.
     */
    public boolean keepsSpaceAtTop() {
    	return inlineWrapped && !leftHidden;
    }

    public float getLeftWidth() {
        return getLeftOffset() + getLeftBorderWidth();
    }
    
    public float getRightWidth() {
        return getRightOffset() + getRightBorderWidth();
    }
    
    /**
     * Adds the overhang, the top thickness and the full width of the left frame.
     */
    public float getTopSpace() {
        return getTopOverhang()
        	+ getTopThickness()
            + getLeftInset();
    }
    
    public float getBottomSpace() {
        return getBottomThickness() + getBottomOffset();
    }
    
    public boolean hasSides() {
        return borderSides != null;
    }
    
    public float getLeftBorderWidth() {
        float r;
        if (!leftHidden && ownBorder != null) {
			// Converts this paragraph's getObjectRotation to points. The result never drops below
			// 0, so with collapsing, 0.3 inch against a previous 0.5 inch gives 0. A hidden start
			// or missing properties also give 0.
			r = (float) GraphicsUtils.inchesToPoints(
				EngineUtil.getObjectRotation(ownBorder));
			// the previous paragraph's trailing space is taken off this one's
			if (section.collapseSpacing && prevBorder != null) {
				r -= (float) GraphicsUtils
					.inchesToPoints(EngineUtil.getObjectWidth(prevBorder));
			}
		} else {
			r = 0f;
		}
		return (r > 0f) ? r : 0f;
    }
    
    public float getRightBorderWidth() {
        // The paragraph's getObjectWidth in points, or 0 when the end is hidden, properties are
        // missing, or the value is not positive.
        float r = (rightHidden || ownBorder == null)
			? 0f
			: (float) GraphicsUtils.inchesToPoints(
				EngineUtil.getObjectWidth(ownBorder));
		return (r > 0f) ? r : 0f;
    }

    public float getTopThickness() {
        return (ownBorder != null)
			? (float) GraphicsUtils.inchesToPoints(ownBorder.getEffectiveMargin())
			: 0f;
    }

    public float getBottomThickness() {
        return (ownBorder != null)
			? (float) GraphicsUtils.inchesToPoints(
				EngineUtil.getObjectHeight(ownBorder))
			: 0f;
    }
    
    public float getTopOverhang() {
        float rawWidth = getBorderWidth(ownBorder);
        return rawWidth < 0f ? -rawWidth : 0f;
    }

    public CellBorders getBackground() {
    	return  (ownBorder != null) ? ownBorder.getShading() : null;
    }
    
    public Border getLeftFrame() {
        return hasSides() ? borderSides.getLeadingCell() : null;
    }
    
    public Border getRightFrame() {
        return hasSides() ? borderSides.getTrailingCell() : null;
    }
    
    public Border getTopFrame() {
        return hasSides() ? borderSides.getInnerCell() : null;
    }
    
    public Border getBottomFrame() {
    	return hasSides() ? borderSides.getOuterCell() : null;
    }
    
    public Border getLeftInnerFrame() {
        return hasSides() ? borderSides.getLeftJoin() : null;
    }
    
    public Border getRightInnerFrame() {
        return hasSides() ? borderSides.getRightJoin() : null;
    }

    public boolean isLeftActive() {
        return hasSides() && borderSides.isLeftJoined();
    }

    public boolean isRightActive() {
        return hasSides() && borderSides.isRightJoined();
    }
    
    /**
     * Width of the top frame, counted only while the frame does not join the previous paragraph.
     */
    private float getLeftOffset() {
        float r = 0f;
        if (hasSides()) {
            BorderSpec localRef = BorderSpec.fromSpec(getTopFrame());
            if (!borderSides.isRightJoined()) {
            	r = localRef.getTotalWidth();
            }
        }
        return r;
    }
    
    /**
     * While the frame joins the next paragraph, this is the joined edge's width; otherwise it is
     * the bottom frame's width plus its gap width.
     */
    private float getRightOffset() {
        float r = 0f;
        if (hasSides()) {
            if (borderSides.isLeftJoined()) {
                r = getTopOffset();
            } else {
                BorderSpec localRef = BorderSpec.fromSpec(getBottomFrame());
                if (!borderSides.isLeftJoined()) {
                	r = localRef.getTotalWidth() + getRightInset();
                }
            }
        }
        return r;
    }

    private float getRightInset() {
        float r = 0f;
        if (hasSides()) {
            BorderSpec localRef = BorderSpec.fromSpec(getBottomFrame());
            if (!borderSides.isLeftJoined()) {
            	r = localRef.getGapWidth();
            }
        }
        return r;
    }

    private float getLeftInset() {
    	return hasSides()
        	? BorderSpec.fromSpec(getLeftFrame()).getTotalWidth() : 0f;
    }
}
