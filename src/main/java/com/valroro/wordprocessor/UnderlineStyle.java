package com.valroro.wordprocessor;

/**
 * How a {@link ShapeStyle} overlay marks its range: no line, a line under it (solid, dashed or
 * dotted), a line through it, or an outline round it.
 */
public enum UnderlineStyle {
	_pvus_none,
	_pvus_solid_under,
	_pvus_dashed,
	_pvus_dotted,
	_pvus_solid_strikethrough,
	_pvus_solid_outline
}
