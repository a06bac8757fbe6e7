package com.valroro.notes;

import android.content.Context;

/**
 * Frame view drawn with a dotted frame.
 */
public class DottedFrameView extends TextShapeView {

    public DottedFrameView(Context context) {
		super(context);
        frameType = ShapeFrameView.FrameType._ft_dotted;
        // A ViewGroup skips its own drawing unless this is cleared, so the dotted frame would not
        // be painted.
        setWillNotDraw(false);
	}

}
