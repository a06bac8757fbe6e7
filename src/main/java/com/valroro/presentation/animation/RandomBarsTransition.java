package com.valroro.presentation.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

import com.valroro.presentation.SingleSlideView;
import com.valroro.presentation.effects.TransitionEffect;

import java.util.HashMap;

/**
 * Hides the view behind a TextureView that holds a snapshot of it and of the parent area beneath
 * it. OverlayTransition animates that overlay in place of the view.
 */
public class RandomBarsTransition extends OverlayTransition
{
    private class BarsEntry 
    {
        public View original;
        public SingleSlideView parent;
        public TextureView textureView;
    }
    
    /**
     * Keyed by the original view, which removeAnimation is given.
     */
    private HashMap<View, BarsEntry> entries = new HashMap<View, BarsEntry>();

    public RandomBarsTransition()
    {
    }
    
    @Override
    public int getFlagMask()
    {
        return (0xC0000000);
    }
    
    @Override
    protected ViewPropertyAnimator animateView(
        View view)
    {
        Log.d("ViewAnimation", "RandomBars Animation");
        
        ViewPropertyAnimator animator = null;

        // Assumes the view sits directly in a SingleSlideView. With no parent, nothing is animated
        // and null is returned.
        SingleSlideView parent = (SingleSlideView)view.getParent();
        
        final View originalView = view;
        
        if (parent != null)
        {
            // Create a bitmap of the view
            Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            
            // Draw the view to the bitmap using a canvas
            view.draw(new Canvas(bmp));
            
            // Only the overlay shows from here on. When the effect finishes, the top flag bit
            // decides whether the original stays hidden.
            view.setVisibility(View.INVISIBLE);
            
            // Get the view rotation
            float rot = view.getRotation();
            
            // Create a rotation transform
            Matrix mtx = new Matrix();
            // Rotates about the top-left corner. createBitmap with this matrix sizes the result to
            // the rotated bounds, so a 100x50 view turned 90 degrees gives 50x100.
            mtx.setRotate(rot, 0, 0);

            // Apply the rotation transform to the bitmap
            bmp = Bitmap.createBitmap(bmp, 0, 0, view.getWidth(), view.getHeight(), mtx, true);
            
            // Get the rotated size
            int bmpWidth = bmp.getWidth();
            int bmpHeight = bmp.getHeight();

            // Get a bitmap of the parent view
            Bitmap parentBitmap = Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888);
            // The parent is drawn after the view was hidden, so the crop holds only what lies
            // behind the view. Any part of the crop outside the parent bitmap stays transparent.
            parent.draw(new Canvas(parentBitmap));
            
            // Crop the parent bitmap to match the rotated view area, centred on the view's own
            // bounds
            final int overlayLeft = view.getLeft() + (view.getWidth() - bmpWidth) / 2;
            final int overlayTop = view.getTop() + (view.getHeight() - bmpHeight) / 2;
            Bitmap subBitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
            new Canvas(subBitmap).drawBitmap(parentBitmap, -overlayLeft, -overlayTop, null);
            
            // Create a texture view and set its layout
            TextureView textureView = new TextureView(view.getContext());
            textureView.setLayoutParams(new FrameLayout.LayoutParams(bmpWidth, bmpHeight));
            textureView.setOpaque(false);
            parent.addView(textureView);
            
            // The texture view is added on top of the parent view,
            // sized to the rotated bitmap and placed over the
            // original view
            textureView.layout(
                overlayLeft, overlayTop,
                overlayLeft + bmpWidth, overlayTop + bmpHeight);
            
            BarsEntry entry = new BarsEntry();
            entry.original = originalView;
            entry.textureView = textureView;
            entry.parent = parent;
            
            entries.put(originalView, entry);
            
            initialize(
                textureView, this, subBitmap, bmp, requestedFlags, 
                getDelay(), getDuration(), getCount());
            
            view = textureView;
            
            // OverlayTransition receives the TextureView as the view to animate.
            animator = super.animateView(view);
        }
        
        return (animator);
    }

    @Override
    public void removeAnimation(
        final View view)
    {
        // View changes are posted to the main looper, because Android requires the view hierarchy
        // to be changed there. When called on the main thread, this runs after
        // super.removeAnimation returns.
        final Handler handler = new Handler(Looper.getMainLooper());
        
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                BarsEntry entry = entries.remove(view);
                    
                // The default flags 0xC0000000 include this bit, so by default the original stays
                // hidden after the effect.
                boolean isfrozen = ((getFlags() & 0x80000000) != 0);

                if (isfrozen == true)
                {
                    view.setVisibility(View.INVISIBLE);
                }
                else
                {
                    view.setVisibility(View.VISIBLE);
                }
                
                // Removes the overlay, so the original view or the parent behind it shows again. A
                // second call for the view finds no entry left.
                if (entry != null)
                    entry.parent.removeView(entry.textureView);
            }
        });
        
        super.removeAnimation(view);
        
    }

    @Override
    public TransitionEffect.EffectType getEffectType()
    {
        return (TransitionEffect.EffectType.kRandomBarsEffect);
    }
}
