package com.valroro.presentation.slidepool;

import com.valroro.o2.formula.LayoutAwareRecord;
import com.valroro.o2.formula.SlideContainer;
import com.valroro.o2.formula.SlideMaster2;

/**
 * The slide layouts a new slide can be made from.
 */
public class SlidePool {

    /**
     * The layout a first slide gets: the first layout of the first master. The presentation must
     * have a master with at least one layout.
     */
    public static LayoutAwareRecord defaultLayout(SlideMaster2 presentation) {
        SlideContainer master = presentation.getLayout(0);
        return master.getLayout(0);
    }
}
