package com.valroro.o2.formula;

import com.valroro.datetime.Constants;

/**
 * A shape whose line ends can carry arrow heads: the head (start) and tail (end) arrow type with
 * its width and length.
 */
public interface ArrowedShape
{
	void setHeadArrow(Constants.ArrowType type);

	void setHeadArrowWidth(double width);

	void setHeadArrowLength(double length);

	void setTailArrow(Constants.ArrowType type);

	void setTailArrowWidth(double width);

	void setTailArrowLength(double length);
}
