/*
 * Splits a horizontal band into pieces that avoid floated rectangles, and supplies a comparator
 * for ordering rectangles. Both work on BoundedRect edges only.
 */
package com.valroro.layout;

import com.valroro.iphone.BoundedRect;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Utility functions for dealing with rectangles
 */
public class RectUtils
{
    /**
     * Sorts by descending top, then by descending left; rectangles with equal top and left compare
     * as 0.
     */
    static Comparator<BoundedRect> rectOrder = new Comparator() {
        public int compareRects(final BoundedRect r1, final BoundedRect r2) {
            if (r1.top < r2.top) {
                return 1;
            }
            if (r1.top > r2.top) {
                return -1;
            }
            if (r1.left < r2.left) {
                return 1;
            }
            if (r1.left > r2.left) {
                return -1;
            }
            return 0;
        }
        
        @Override
        public int compare(final Object o1, final Object o2) {
            return this.compareRects((BoundedRect)o1, (BoundedRect)o2);
        }
    };
    
    /**
     * Fills result with the parts of boundaryRect left after cutting out each floated rect's
     * horizontal extent; pieces keep the boundary's vertical extent. Example: a boundary from x 0
     * to 100 and a float from 30 to 50 leave pieces 0..30 and 50..100.
     */
    public static void subtractRects(final ArrayList<BoundedRect> result, final BoundedRect boundaryRect, final ArrayList<BoundedRect> floatedRects) {
        result.clear();
        result.add(boundaryRect);
        final int floatedCount = floatedRects.size();
        for (int floatedIdx = 0; floatedIdx < floatedCount; ++floatedIdx) {
            final BoundedRect floatedRect = floatedRects.get(floatedIdx);
            // Floats that only touch or miss the boundary vertically are skipped; the test uses
            // the boundary's edges, not the piece's.
            if (floatedRect.top >= boundaryRect.bottom || floatedRect.bottom <= boundaryRect.top) {
                continue;
            }
            for (int splitIdx = 0; splitIdx < result.size(); ++splitIdx) {
                final BoundedRect splitRect = result.get(splitIdx);
                
                // Does the floater rect intersect with split rect? if so split the split rect
                final float intersectLeft = (floatedRect.left > splitRect.left) ? floatedRect.left : splitRect.left;
                final float intersectRight = (floatedRect.right > splitRect.right) ? splitRect.right : floatedRect.right;
                if (intersectLeft < intersectRight) {
                    result.remove(splitIdx);
                    if (splitRect.left < intersectLeft) {
                        final BoundedRect leftSplitRect = splitRect.copy3();
                        leftSplitRect.right = intersectLeft;
                        // The post-increment puts the right piece after the left one and moves the
                        // index onto the left piece, so the loop's increment steps past both new
                        // pieces.
                        result.add(splitIdx++, leftSplitRect);
                    }
                    if (splitRect.right > intersectRight) {
                        final BoundedRect rightSplitRect = splitRect.copy3();
                        rightSplitRect.left = intersectRight;
                        result.add(splitIdx, rightSplitRect);
                    } else {
                        // The element after the removed one now sits at splitIdx; offset the loop increment
                        --splitIdx;
                    }
                }
            }
        }
    }
}
