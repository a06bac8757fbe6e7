/*
 * Animates the mask bitmap of a MaskedImageView. On every frame it paints a new full-size white
 * mask, draws a centred shape into it through a blend mode, and hands the result to the view. The
 * shape shrinks from full size to nothing, or, with the fadeOut flag, grows from nothing to full
 * size. initialize must run before any frame, because it stores the size each mask is drawn at.
 */
package com.valroro.presentation.animation;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.valroro.utils.BlendModes;
import com.valroro.utils.MaskedImageView;

public class ShapeMaskAnimation extends Animation
{
	private MaskedImageView target;
	private float width;
	private float height;
	private boolean invert;
	private int shape;
	private boolean vertical;

	public ShapeMaskAnimation(MaskedImageView imageView, boolean fadeOut, int shape, boolean vertical)
	{
		target = imageView;
		invert = fadeOut;
		this.shape = shape;
		this.vertical = vertical;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation)
	{
		// A new bitmap is allocated on every frame, at the size stored by initialize.
		Bitmap maskBitmap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(maskBitmap);
		Paint p = new Paint();

		// At the end, the mask is fully opaque white, or fully transparent when inverted.
		if (interpolatedTime >= 1)
		{
			p.setColor((invert == false) ? 0xFFFFFFFF : 0x00000000);
			canvas.drawRect(0, 0, width, height, p);
		}
		else
		{
			p.setColor(0xFFFFFFFF);
			canvas.drawRect(0, 0, width, height, p);

			// At time 0 the mask is only the white fill.
			if (interpolatedTime > 0)
			{
				p.setColor(0xFFFFFFFF);
				p.setStyle(Paint.Style.FILL);
				p.setAntiAlias(true);

				float d0, d1;
				float equivD0, equivD1;
				float delta;

				d0 = (invert == false) ? width : 0;
				d1 = (invert == false) ? height : 0;

				equivD0 = (invert == false) ? 0 : width;
				equivD1 = (invert == false) ? 0 : height;

				// Interpolates linearly between the start and end sizes. Example: with width 200,
				// height 100, not inverted and t 0.25, w is 150 and h is 75, which gives a rect
				// from (25, 12.5) to (175, 87.5).
				delta = d0 + (equivD0 - d0) * interpolatedTime;
				float w = delta;

				delta = d1 + (equivD1 - d1) * interpolatedTime;
				float h = delta;

				float centerX = (width / 2.0f);
				float centerY = (height / 2.0f);
				float x = centerX - (w / 2.0f);
				float y = centerY - (h / 2.0f);

				RectF rect = new RectF(x, y, x + w, y + h);

				p.setXfermode(BlendModes.blend);

				// The blur radius is 1% of the mask width, which softens the shape's edge.
				float filterR = 0.01f * width;
				p.setMaskFilter(new BlurMaskFilter(filterR, BlurMaskFilter.Blur.NORMAL));

				switch (shape)
				{
				// Rectangle
				case 0x1000000:
					canvas.drawRect(rect, p);
					break;
				// Diamond
				case 0x2000000:
					Path path = new Path();
					// A vertical diamond spans w across and h tall. Otherwise both axes use w,
					// which gives a square diamond.
					if (vertical == true)
					{
						path.moveTo(centerX - w / 2, centerY);
						path.lineTo(centerX, centerY - h / 2);
						path.lineTo(centerX + w / 2, centerY);
						path.lineTo(centerX, centerY + h / 2);
					}
					else
					{
						path.moveTo(centerX - w / 2, centerY);
						path.lineTo(centerX, centerY - w / 2);
						path.lineTo(centerX + w / 2, centerY);
						path.lineTo(centerX, centerY + w / 2);
					}
					path.close();
					canvas.drawPath(path, p);
					break;
				default:
					{
						// A vertical oval fills the rect. Otherwise a circle with diameter w is
						// drawn.
						if (vertical == true)
						{
							canvas.drawOval(rect, p);
						}
						else
						{
							canvas.drawCircle(centerX, centerY, w / 2.0f, p);
						}
					}
				}
			}
		}

		target.setMaskBitmap(maskBitmap);
	}

	@Override
	public void initialize(
		int width,
		int height,
		int parentWidth,
		int parentHeight)
	{
		// The sizes are kept for applyTransformation before the base initialisation runs.
		this.width = width;
		this.height = height;

		super.initialize(width, height, parentWidth, parentHeight);
	}
}
