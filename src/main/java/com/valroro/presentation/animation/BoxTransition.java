package com.valroro.presentation.animation;

/**
 * Box: the slides turn about the box's axis as two of its faces seen from inside, so the faces
 * fold the other way than FlipTransition's cube and the box keeps its full depth.
 */
public class BoxTransition extends FlipTransition {

    @Override
    public int getExtraFlags() {
        // 0x200 without the 0x80 that FlipTransition adds, so FlipAnimation runs unreversed.
        return 512;
    }
}
