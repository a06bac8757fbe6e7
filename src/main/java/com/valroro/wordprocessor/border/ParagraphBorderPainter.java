/*
 * Draws paragraph borders through one shared painter. drawBorders loads a BorderInfo for the
 * paragraph and maps its frames and joins onto the base painter's sides and flags. It configures
 * and draws only when a border or fill exists, and always resets afterwards. A join with a
 * neighbouring paragraph turns the top or bottom side off in favour of the joined edge.
 */
package com.valroro.wordprocessor.border;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.valroro.iphone.BoundedRect;
import com.valroro.o2.formula.CellBorders;
import com.valroro.o2.formula.DataCell;
import com.valroro.wordprocessor.DocumentLayoutPolicy;

public final class ParagraphBorderPainter extends AbstractBorderPainter {
	/**
	 * Created lazily and reused, and it holds all per-call state, so calls to drawBorders must not
	 * overlap.
	 */
	private static ParagraphBorderPainter instance = null;
	private BorderInfo info;

	public static void drawBorders(
		Canvas canvas, Paint paint,
		DataCell cell,
		DocumentLayoutPolicy wrapper,
		BoundedRect bounds,
		float scale
	) {
		ParagraphBorderPainter painter = getInstance();
		painter.load(cell, wrapper);
		if (painter.needsDrawing()) {
			painter.configure(bounds, scale);
			painter.draw(canvas, paint);
		}
		painter.reset();
	}

	private void load(DataCell cell, DocumentLayoutPolicy wrapper) {
		this.info = new BorderInfo(cell, wrapper);
		// When the paragraph has no sides, the flags and paddings keep earlier values.
		// hasBorderData is then false, so configure and draw never read them.
		if (info.hasSides()) {
			BorderSpec defaultSpec = BorderSpec.getDefault();
			leftSide = BorderSpec.resolveSpec(info.getLeftFrame(),
				false, defaultSpec);
			topSide = BorderSpec.resolveSpec(info.getTopFrame(),
				false, defaultSpec);
			rightSide = BorderSpec.resolveSpec(info.getRightFrame(),
				true, defaultSpec);
			bottomSide = BorderSpec.resolveSpec(info.getBottomFrame(),
				true, defaultSpec);
			innerLeftSide = BorderSpec.resolveSpec(info.getLeftInnerFrame(),
				true, defaultSpec);
			innerTopSide = BorderSpec.resolveSpec(info.getRightInnerFrame(),
				true, defaultSpec);
			leftEnabled = hasSide(leftSide);
			topEnabled = hasSide(topSide);
			rightEnabled = hasSide(rightSide);
			bottomEnabled = hasSide(bottomSide);
			topAltEnabled = hasSide(innerTopSide);
			leftAltEnabled = hasSide(innerLeftSide);
			innerLeftEnabled = hasCorner(leftSide, topSide);
			innerRightEnabled = hasCorner(topSide, rightSide);
			innerBottomEnabled = hasCorner(rightSide, bottomSide);
			outerBottomEnabled = hasCorner(bottomSide, leftSide);
			outerRightEnabled = hasCorner(innerLeftSide, leftSide);
			topCornerEnabled = hasCorner(innerLeftSide, rightSide);
			leftCornerEnabled = hasCorner(innerTopSide, leftSide);
			bottomCornerEnabled = hasCorner(innerTopSide, rightSide);
			topPadding = info.getLeftBorderWidth();
			bottomPadding = info.getRightBorderWidth();
			leftPadding = info.getTopThickness();
			rightPadding = info.getBottomThickness();
		}
	}

	private static ParagraphBorderPainter getInstance() {
		if (instance == null) {
			instance = new ParagraphBorderPainter();
		}
		return instance;
	}

	@Override
	protected void reset() {
		super.reset();
		info = null;
	}

	@Override
	protected float getOverhang() {
		return info.getTopOverhang();
	}

	@Override
	protected boolean hasBorderData() {
		return info.hasSides();
	}
	
	@Override
	protected boolean hasTopPadding() {
    	// Top padding applies only while the paragraph joins its previous paragraph; bottom
    	// padding applies likewise with the next.
    	return info.isRightActive();
    }
    
    @Override
    protected boolean hasBottomPadding() {
    	return info.isLeftActive();
    }

    @Override
    protected boolean hasLeftAlt() {
        return super.hasLeftAlt() && info.isLeftActive();
    }

    @Override
    protected boolean hasTopAlt() {
        return super.hasTopAlt() && info.isRightActive();
    }

    @Override
    protected boolean hasBottomSide() {
        return super.hasBottomSide() && !info.isLeftActive();
    }

    /**
     * While joined with the previous paragraph the top side is off, and outsetBounds uses the
     * inner-top edge instead. hasBottomSide does the same with the next paragraph and the
     * inner-left edge.
     */
    @Override
    protected boolean hasTopSide() {
        return super.hasTopSide() && !info.isRightActive();
    }

	@Override
	protected CellBorders getBackground() {
		return info.getBackground();
	}
}
