package com.valroro.o2.formula;

/**
 * One point of a shape path: its kind and coordinates, as fractions of the path's frame. A move,
 * line or arc ends at (x1, y1); a quadratic curve has the control point (x1, y1) and ends at
 * (x2, y2); a cubic curve has the control points (x1, y1) and (x2, y2) and ends at (x3, y3).
 * The animation paths read the first point as (x, y), so it is held under both names. An arc
 * also has its radii and its start and sweep angles.
 */
public class PathElement
{
	public EngineTypes.PathPointType type = EngineTypes.PathPointType._ppt_path_point_invalid;
	public double x = 0.0d;
	public double y = 0.0d;
	public double x1 = 0.0d;
	public double y1 = 0.0d;
	public double x2 = 0.0d;
	public double y2 = 0.0d;
	public double x3 = 0.0d;
	public double y3 = 0.0d;
	public double radiusX = 0.0d;
	public double radiusY = 0.0d;
	public double startAngle = 0.0d;
	public double sweepAngle = 0.0d;
}
