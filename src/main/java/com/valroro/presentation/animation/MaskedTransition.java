/*
 * Reveals or hides a view through an animated shape mask. animateView takes a snapshot of the
 * view, hides the view, and places a MaskedImageView showing the rotated snapshot in the same
 * parent. A ShapeMaskAnimation then redraws that overlay's mask on every frame. Each overlay, its
 * bitmaps and its animation are kept in entries under the original view. This lets cancelAnimation
 * stop the animation, and lets removeAnimation, which runs when the animation ends, take the
 * overlay out, release it and recycle its bitmaps. Nothing is built when the view has no parent.
 */
package com.valroro.presentation.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.valroro.iphone.GraphicsUtils;
import com.valroro.notes.ShapeFrameView;
import com.valroro.presentation.SingleSlideView;
import com.valroro.utils.BitmapUtils;
import com.valroro.utils.MaskedImageView;

import java.util.HashMap;

public class MaskedTransition extends EffectAnimation
{
	/**
	 * These fields are overwritten on every animateView call. Each entry keeps its own references,
	 * so cleanup recycles the bitmaps that belong to the matching view.
	 */
	private Bitmap snapshot;
	private Bitmap maskBitmap;
	
    private class MaskEntry 
    {
        public MaskedImageView view;
        public SingleSlideView parent;
        public Bitmap overlayBitmap;
        public Bitmap snapshot;
        public ShapeMaskAnimation animation;
    }
    
    private HashMap<View, MaskEntry> entries = new HashMap<View, MaskEntry>();

    public MaskedTransition()
    {
    }
    
    @Override
    public int getFlagMask()
    {
        // The mask includes bit 0x80000000 (final visibility), bits 0x3000000 (mask shape) and bit
        // 0x80 (invert), all of which are read below.
        return (0xC30000C0);
    }
    
    @Override
    protected ViewPropertyAnimator animateView(
    	final View view)
    {
    	SingleSlideView parent = (SingleSlideView)view.getParent();
    	
    	if (parent != null)
    	{
    		// The snapshot is drawn before the view is hidden, so the overlay shows what the view
    		// looked like.
    		snapshot = BitmapUtils.createBitmap(null, view.getWidth(), view.getHeight());
    		
    		view.draw(new Canvas(snapshot));
    		
    		view.setVisibility(View.INVISIBLE);
    		
    		float rotation = view.getRotation();
    		
    		Matrix matrix = new Matrix();
    		matrix.setRotate(rotation, 0, 0);
    		
    		// Rotating with a matrix gives the bounding box of the rotated image, so bitmapWidth
    		// and bitmapHeight can be larger than the view.
    		Bitmap rotatedBitmap = Bitmap.createBitmap(
    			snapshot, 0, 0, view.getWidth(), view.getHeight(), matrix, true);
    		
    		int bitmapWidth = rotatedBitmap.getWidth();
    		int bitmapHeight = rotatedBitmap.getHeight();
    		
    		Paint paint = GraphicsUtils.getBitmapPaint();

    		// The mask starts as one rectangle covering the whole rotated image, drawn with the
    		// shared bitmap paint.
    		maskBitmap = BitmapUtils.createBitmap(null, bitmapWidth, bitmapHeight);
			new Canvas(maskBitmap).drawRect(0, 0, bitmapWidth, bitmapHeight, paint);
    		
    		MaskedImageView maskedView = new MaskedImageView(view.getContext());
    		maskedView.setBackgroundColor(0);
    		maskedView.setMaskConfig(
    			maskBitmap, 0, 0, bitmapWidth, bitmapHeight, false, false, null);
    		maskedView.setLayoutParams(new FrameLayout.LayoutParams(bitmapWidth, bitmapHeight));
    		parent.addView(maskedView);

    		// The overlay is laid out at the original view's bounds.
    		maskedView.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    		maskedView.setImageBitmap(rotatedBitmap);
    		

    		// The shape bits choose how ShapeMaskAnimation draws the mask: 0x1000000 gives a
    		// rectangle, 0x2000000 a diamond, and any other value an oval.
    		int shape = getFlags() & 0x3000000;
    		// invert is passed as ShapeMaskAnimation's fadeOut. That makes the shape grow from
    		// zero instead of shrinking from full size.
    		boolean invert = (getFlags() & 0x80) != 0;

    		// vertical is always true here, so diamonds and ovals follow the full height instead
    		// of staying square or round.
    		ShapeMaskAnimation maskAnimation = new ShapeMaskAnimation(maskedView, invert, shape, true);
    		maskAnimation.setDuration((long)getDuration());
    		maskAnimation.setStartOffset((long)getDelay());
    		
    		maskAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation)
				{
				}
				
				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}
				
				@Override
				public void onAnimationEnd(Animation animation)
				{
		    		// Cleanup is looked up by the original view, not by the overlay.
		    		removeAnimation(view);
				}
			});
    		
    		MaskEntry entry = new MaskEntry();
    		entry.view = maskedView;
    		entry.parent = parent;
    		entry.overlayBitmap = maskBitmap;
    		entry.snapshot = snapshot;
    		entry.animation = maskAnimation;
    		
    		// Keyed by the original view, which the listener passes to removeAnimation.
    		entries.put(view, entry);
    		
    		maskedView.startAnimation(maskAnimation);
    	}
    	
        return (null);
    }
    
    @Override
    void cancelAnimation(ShapeFrameView canvasShape, boolean finishAnimation,
    	boolean willContinue)
    {
        super.cancelAnimation(canvasShape, finishAnimation, willContinue);
        // Clears the shape's own animation, then cancels the stored mask animation if there is
        // one. The entry stays until removeAnimation.
        canvasShape.clearAnimation();
        
        if (entries.containsKey(canvasShape))
        {
        	MaskEntry entry = entries.get(canvasShape);
        	if (entry.animation != null)
        	{
        		entry.animation.cancel();
        	}
        }
    }
    
    @Override
    public int getExtraFlags()
    {
        return (0);
    }
    
    @Override
    public void removeAnimation(
        final View view)
    {
        int visibility = View.VISIBLE;
        
        if ((getFlags() & 0x80000000) != 0)
        {
            visibility = View.INVISIBLE;
        }
        
        // The view's own visibility is set even when no entry exists.
        view.setVisibility(visibility);
        
        MaskEntry entry = entries.get(view);
        
        if (entry != null)
        {
        	if (entry.parent != null)
        	{
        		entry.parent.removeView(entry.view);
        	}
        	// Releases the overlay and recycles both bitmaps it used, then drops the entry. A
        	// second call then does nothing beyond setting visibility and calling the base method.
        	entry.view.release();
        	entry.view = null;
			BitmapUtils.recycle(entry.overlayBitmap);
			BitmapUtils.recycle(entry.snapshot);
        	entries.remove(view);
        }

        super.removeAnimation(view);
    }
}
