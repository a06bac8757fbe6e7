/*
 * Turns a gradient fill description into Android shaders and draws it on a Canvas. createShader
 * returns a Shader for a bounds rectangle. drawFilledPath, drawStyledPath and drawStyledRect each
 * reduce the gradient angle to 0..359 and pass it to drawGradient. drawGradient maps the origin to
 * a relative centre, builds colour and position arrays from the stops, and paints a linear shader,
 * a radial shader or, for rectangular spread, four edge triangles.
 */
package com.valroro.iphone;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.valroro.notes.ShapeRenderer;
import com.valroro.o2.formula.Fill;
import com.valroro.o2.formula.EngineObject;
import com.valroro.o2.formula.GradientFill;
import com.valroro.o2.formula.GradientStop;
import com.valroro.o2.formula.ShapeTypes.GradientPosition;
import com.valroro.o2.formula.ShapeTypes.GradientType;
import com.valroro.datetime.AngleUtils;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;

public class GradientUtils {
	/**
	 * For non-square bounds and an angle that is not a multiple of 90, the direction (angle+90
	 * degrees) is scaled by width on cos and height on sin, then converted back. For 200x100
	 * bounds and 45 degrees: 135 degrees gives dx=-141.4 and dy=70.7, atan2 gives 153.43, and
	 * minus 90 returns 63.43.
	 */
	public static double adjustAngle(ExtRectF bounds, int angle)
	{
		double result = angle;
		
		float w = bounds.width();
		float h = bounds.height();
		  if ((w != h) && ((angle % 90) != 0))
		  {
			  result = (angle + 90) / 180.0 * Math.PI;
			  double dx = Math.cos(result);
			  double dy = Math.sin(result);
			  
			  dy *= h;
			  dx *= w;
			  result = (Math.atan2(dy, dx) * 180.0 / Math.PI) - 90.0;
		  }
		  
		  return result;
	}
	
	/**
	 * The start is a corner of bounds. The end is where the line through the start at the given
	 * angle meets the perpendicular through the opposite corner, so the whole colour ramp spans
	 * the rectangle.
	 */
	private static Shader createLinearShader(int angle, ExtRectF bounds, int[] colors, float[] positions) {
		OffsetPoint startPoint = null;
		OffsetPoint endPoint = null;
		
		// The corners run counter-clockwise from bottom-left. angle/90 picks the start corner, and
		// (angle+180)/90 picks the corner two places on, which is the opposite one.
		OffsetPoint[] points = { //
		OffsetPoint.create(bounds.left, bounds.bottom), //
				OffsetPoint.create(bounds.right, bounds.bottom), //
				OffsetPoint.create(bounds.right, bounds.top), //
				OffsetPoint.create(bounds.left, bounds.top), //
		};
		
		// Brings angles from -360 upward into 0..359.
		angle = (angle + 360) % 360;
		
		// Angles along the rectangle's edges
		if (angle == 0) {
			startPoint = points[0];
			endPoint = points[1];
		} else if (angle == 90) {
			startPoint = points[0];
			endPoint = points[3];
		} else if (angle == 180) {
			startPoint = points[1];
			endPoint = points[0];
		} else if (angle == 270) {
			startPoint = points[3];
			endPoint = points[0];
		} else {
			int startPos = (angle / 90);
			int endPos = ((angle + 180)
					% 360 / 90);

			startPoint = points[startPos];
			OffsetPoint finalPoint = points[endPos];

			// Gradient direction and its perpendicular
			double m1 = Math.tan(Math.toRadians(angle));
			double m2 = -1 / m1;

			// Base the line on point startPoint, in coordinates relative to it
			double c1 = 0.0;
			// c2 is the intercept of the perpendicular through the far corner, relative to the
			// start. y is negated because screen y grows downward.
			double c2 = -m2 * (finalPoint.x - startPoint.x) + -1 * (finalPoint.y - startPoint.y);

			float rayX = (float) ((c1 - c2) / (m2 - m1));
			float rayY = (float) ((m1 * rayX - c1));

			// Worked example for 100x100 at the origin and angle 45. The start is (0,100) and the
			// far corner is (100,0), with m1=1, m2=-1 and c2=200. That gives rayX=100 and
			// rayY=100, so the end is (100,0).
			endPoint = OffsetPoint.create(rayX + startPoint.x, rayY * -1 + startPoint.y);
		}
		
		return new LinearGradient(startPoint.x, startPoint.y, endPoint.x,
				endPoint.y, colors, positions,
				Shader.TileMode.CLAMP);
	}
	
	/**
	 * Returns null for a null gradient. The stored angle is negated into 0..359, so 30 becomes
	 * 330.
	 */
	public static Shader createShader(GradientFill gradient, ExtRectF bounds) {
		Shader result = null;
		
		if (gradient != null) {
			Shader shader;
			GradientType spread = gradient.getSpread();
	
			GradientPosition origin = gradient.getOrigin();
			
			ArrayValue stops = gradient.getStops();
			
			int angle = (0 - (int) gradient.getAngle() + 360) % 360;
			// Mirrored linear gradients are corrected for the aspect ratio of the bounds
			if ((gradient.isMirrored()) && (gradient.getSpread() == GradientType._gs_linear))
				angle = (int) adjustAngle(bounds, angle);
	
			float relX = 1;
			float relY = 1;
	
			// upper_left puts the centre at the bottom-right (1,1), lower_right at the top-left
			// (0,0), and centred at the middle; any other origin keeps (1,1).
			switch (origin) {
			case _gdt_upper_left:
				relX = 1;
				relY = 1;
				break;
			case _gdt_upper_right:
				relX = 0;
				relY = 1;
				break;
			case _gdt_lower_left:
				relX = 1;
				relY = 0;
				break;
			case _gdt_lower_right:
				relX = 0;
				relY = 0;
				break;
			case _gdt_centered:
				relX = 0.5f;
				relY = 0.5f;
			}
	
			int count = stops.size();
			int[] colors = new int[count];
			float[] positions = new float[count];
			for (int index = 0; index < count; index++) {
				GradientStop currentStop = (GradientStop) stops.get(index);
				// Stops are copied in list order; here shadeColor gets 0, while drawGradient
				// passes its alpha.
				colors[index] = ShapeRenderer.shadeColor(currentStop.getColorValue(), 0);
				positions[index] = (float) currentStop.getPosition();
			}
	
			switch (spread) {
			case _gs_rectanguar:
				result = new RectShader(gradient, bounds);
				break;
			case _gs_radial:
			case _gs_path:
				float cx = bounds.width();
				float cy = bounds.height();
				// The radius is the bounds' diagonal, halved for a centred origin: 300x400 gives
				// 500, or 250 when centred.
				float width = (float) Math.sqrt(cx * cx + cy * cy);
				
				if (origin == GradientPosition._gdt_centered)
					width /= 2;
	
				shader = new RadialGradient(bounds.left + relX * cx, bounds.top + relY * cy, width, 
						colors, positions, Shader.TileMode.CLAMP);
	
				result = shader;
				break;
			default:
				result = createLinearShader(angle, bounds, colors, positions);
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Swaps each corner with its diagonal opposite; centred or other values come back unchanged.
	 */
	public static GradientPosition mirrorPosition(GradientPosition origin) {
		switch (origin) {
		case _gdt_upper_left:
			origin = GradientPosition._gdt_lower_right;
			break;
		case _gdt_upper_right:
			origin = GradientPosition._gdt_lower_left;
			break;
		case _gdt_lower_left:
			origin = GradientPosition._gdt_upper_right;
			break;
		case _gdt_lower_right:
			origin = GradientPosition._gdt_upper_left;
			break;
		}
		return origin;
	}
	
	/**
	 * Splits bounds into four triangles meeting at the relative centre, each filled with a linear
	 * gradient from the centre toward its edge. A side is skipped when the centre lies on it:
	 * relativeY 0 puts the centre on the top edge, so no top triangle is drawn. The caller's clip
	 * bounds the result.
	 */
	private static void drawEdgeGradients(Canvas canvas, Paint paint,
			ExtRectF bounds, float relativeX, float relativeY, 
			int[] colors, float[] positions) {
		
		float centerX = (bounds.left + relativeX * bounds.width());
		float centerY = (bounds.top + relativeY * bounds.height());
		
		Path sidePath = new Path();	
		
//		top
		if (relativeY > 0)
		{
			paint.setShader(new LinearGradient(0, centerY, 0, bounds.top, colors, positions, Shader.TileMode.CLAMP));
			// The top and bottom triangles reach 5 pixels past the sides and past the centre,
			// overlapping their neighbours. The left and right triangles are drawn over them
			// afterwards.
			sidePath.moveTo(bounds.left - 5, bounds.top);
			sidePath.lineTo(bounds.right + 5, bounds.top);
			sidePath.lineTo(centerX, centerY+5);
			sidePath.close();
			canvas.drawPath(sidePath, paint);
		}

//		bottom
		if (relativeY < 1)
		{
			paint.setShader(new LinearGradient(0, centerY, 0, bounds.bottom,  colors, positions, Shader.TileMode.CLAMP));
			sidePath.reset();
			sidePath.moveTo(centerX, centerY-5);
			sidePath.lineTo(bounds.right + 5, bounds.bottom);
			sidePath.lineTo(bounds.left - 5, bounds.bottom);
			sidePath.close();
			canvas.drawPath(sidePath, paint);
		}

//		left
		if (relativeX > 0)
		{
			paint.setShader(new LinearGradient(centerX, 0, bounds.left, 0, colors, positions, Shader.TileMode.CLAMP));	
			sidePath.reset();
			sidePath.moveTo(bounds.left, bounds.top);
			sidePath.lineTo(centerX, centerY);
			sidePath.lineTo(bounds.left, bounds.bottom);
			sidePath.close();
			canvas.drawPath(sidePath, paint);
		}

//		right
		if (relativeX < 1)
		{
			paint.setShader(new LinearGradient(centerX, 0, bounds.right, 0, colors, positions, Shader.TileMode.CLAMP));	
			sidePath.reset();
			sidePath.moveTo(centerX, centerY);
			sidePath.lineTo(bounds.right, bounds.top);
			sidePath.lineTo(bounds.right, bounds.bottom);
			sidePath.close();
			canvas.drawPath(sidePath, paint);
		}
	}
	
	/**
	 * The fill must carry a gradient. The angle starts as 360 minus the stored angle and is
	 * corrected for aspect ratio only when the gradient is mirrored and linear.
	 */
	public static void drawFilledPath(Canvas canvas, Fill fillInfo,
			Path fillPath, ExtRectF filledRect, float alpha) {
		GradientFill gradient = fillInfo.getGradient();
		GradientType spread = gradient.getSpread();

		GradientPosition position = gradient.getOrigin();
		ArrayValue stops = gradient.getStops();

		int angle = 360 - (int) gradient.getAngle();
		if ((gradient.isMirrored())
				&& (spread == GradientType._gs_linear))
			angle = (int) adjustAngle(filledRect, angle);

		BaseValue basefill = fillInfo.getOwner();
		if (basefill instanceof EngineObject) {
			EngineObject objectfill = (EngineObject) basefill;

			// With an EngineObject owner, an enabled gradient reflects the angle for flips:
			// horizontal gives 180 minus angle, and vertical negates it. Otherwise the angle is
			// offset by the rotation, so 330 with a 90-degree rotation becomes 330-(360-90) = 60.
			if (gradient.isEnabled()) {
				if (objectfill.isFlippedHorizontally())
					angle = 180 - angle;
				if (objectfill.isFlippedVertically())
					angle = 0 - angle;
			} else
				angle -= 360 - (int) AngleUtils.toDegrees((float) objectfill.getRotation());
		}

		// Folds any int into 0..359, so -30 becomes (-30+360)%360 = 330.
		angle = (angle % 360 + 360 /* just in case */) % 360;

		drawGradient(canvas, spread, position, angle, stops, fillPath,
				filledRect, alpha);
	}
	
	public static void drawStyledPath(Canvas canvas, GradientFill gradient,
			Path fillPath, ExtRectF filledRect, float alpha) {
		// Unlike the other entry points, linear angles are adjusted whether or not the gradient is
		// mirrored. Path spread is drawn as rectangular, and a rectangular origin is mirrored.
		GradientType spread = gradient.getSpread();
		GradientPosition position = gradient.getOrigin();
		ArrayValue stops = gradient.getStops();
		
		if (spread == GradientType._gs_path)
			spread = GradientType._gs_rectanguar;
			
		int angle = 360 - (int) gradient.getAngle();
		if (gradient.getSpread() == GradientType._gs_linear)
			angle = (int) adjustAngle(filledRect, angle);
		
		angle = (angle % 360 + 360) % 360;
		if (spread == GradientType._gs_rectanguar)
			position = mirrorPosition(position);
		
		drawGradient(canvas, spread, position, angle, stops, fillPath, filledRect, alpha);
	}

	public static void drawStyledRect(Canvas canvas, GradientFill gradient,
			ExtRectF filledRect, float alpha) {
		GradientType spread = gradient.getSpread();
		GradientPosition position = gradient.getOrigin();
		ArrayValue stops = gradient.getStops();
		
		int angle = 360 - (int) gradient.getAngle();
		if ((gradient.isMirrored()) && (spread == GradientType._gs_linear))
			angle = (int) adjustAngle(filledRect, angle);
		
		angle = (angle % 360 + 360) % 360;
		
		Path fillPath = new Path();
		fillPath.addRect(filledRect, Path.Direction.CCW);
		
		drawGradient(canvas, spread, position, angle, stops, fillPath, filledRect, alpha);
	}

	/**
	 * Paints fillPath with stop colours shaded by alpha, using the same origin mapping as
	 * createShader.
	 */
	public static void drawGradient(Canvas canvas, GradientType spread,
			GradientPosition position, int angle, ArrayValue stops, Path fillPath,
			ExtRectF filledRect, float alpha) {
		Paint paint = new Paint();
		Shader shader;
		
		float relX = 1;
		float relY = 1;

		switch (position) {
		case _gdt_upper_left:
			relX = 1;
			relY = 1;
			break;
		case _gdt_upper_right:
			relX = 0;
			relY = 1;
			break;
		case _gdt_lower_left:
			relX = 1;
			relY = 0;
			break;
		case _gdt_lower_right:
			relX = 0;
			relY = 0;
			break;
		case _gdt_centered:
			relX = 0.5f;
			relY = 0.5f;
		}
		

		int count = stops.size();
		int[] colors = new int[count];
		float[] positions = new float[count];
		for (int index = 0; index < count; index++) {
			GradientStop currentStop = (GradientStop) stops.get(index);
			colors[index] = ShapeRenderer.shadeColor(currentStop.getColorValue(),
					alpha);
			positions[index] = (float) currentStop.getPosition();
		}

		switch (spread) {
		default:
			shader = createLinearShader(angle, filledRect, colors, positions);
			paint.setShader(shader);
			canvas.drawPath(fillPath, paint);
			break;
		case _gs_rectanguar:
			// The path is clipped and flooded with the last stop's colour before the edge
			// triangles are drawn, so at least one stop is required. restore removes the clip
			// afterwards.
			canvas.save(Canvas.CLIP_SAVE_FLAG);
			canvas.clipPath(fillPath);
			canvas.drawColor(colors[count - 1]);
			drawEdgeGradients(canvas, paint, filledRect, relX, relY, colors, positions);
			
			canvas.restore();
			break;
		case _gs_radial:
		case _gs_path:
			float cx = filledRect.width();
			float cy = filledRect.height();
			float width = (float) Math.sqrt(cx * cx + cy * cy);
			
			if (position == GradientPosition._gdt_centered)
				width /= 2;

			shader = new RadialGradient(filledRect.left + relX
					* cx, filledRect.top + relY * cy, width, colors,
					positions, Shader.TileMode.CLAMP);

			paint.setShader(shader);
			canvas.drawPath(fillPath, paint);
			break;
		}
	}
	
}
