/*
 * Changes slides by swapping two image overlays. The outgoing bitmap slides and fades out, while
 * the incoming bitmap slides in from the other side, pauses, and fades in. start hides the slide
 * view, adds both images to the texture view's parent at the slide frame, and runs a three-phase
 * AnimatorSet. When the last phase ends, onFinished shows the slide view again and passes the
 * result on to the listener. stop takes both images out of the parent before the base stop runs.
 */
package com.valroro.presentation.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class SplitImageTransition extends TextureTransition
{
    private ImageView frontImage;
    private ImageView backImage;
    
    @Override
    public void start()
    {
        FrameLayout parent = (FrameLayout)textureView.getParent();
        
        frame = slideView.getFrame();
        
        // The live slide is hidden while the overlays stand in for it. onFinished shows it again.
        slideView.setVisibility(View.INVISIBLE);
        
        int x = (int)frame.left;
        int y = (int)frame.top;
        int right = (int)frame.right;
        int bottom = (int)frame.bottom;
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)frame.width(), (int)frame.height()); 
        
        // The back image is added first, so the front image, added after it, draws above it.
        backImage = new ImageView(slideView.getContext());
        backImage.setLayoutParams(params);
        parent.addView(backImage);
        backImage.setImageBitmap(toBitmap);

        backImage.setX(x);
        backImage.setY(y);
        backImage.setBackgroundColor(0);
        // The incoming image starts hidden and only fades in during the last phase.
        backImage.setAlpha(0.0f);

        frontImage = new ImageView(slideView.getContext());
        frontImage.setLayoutParams(params);
        parent.addView(frontImage);
        frontImage.setImageBitmap(fromBitmap);
        
        frontImage.setX(x);
        frontImage.setY(y);
        frontImage.setBackgroundColor(0);
        frontImage.setAlpha(1.0f);

        
        // Bit 1 selects the direction; the mask from getFlagMask includes it.
        boolean reverse = ((getFlags() & 1) != 0);
        
        // The unit of movement is the display density, so each step is 20 density-independent
        // pixels. Going forward negates it, so the front image moves left.
        float amount = parent.getContext().getResources().getDisplayMetrics().density;
        
        if (reverse == false)
        {
            amount = -amount;
        }
        
        // The phases take 45%, 10% and 45% of the duration, for example 450, 100 and 450 ms for a
        // duration of 1000.
        float duration1 = getDuration() * 0.45f;
        float duration2 = getDuration() * 0.10f;
        
        // Front image positions
        float x1 = x;
        // Example with x 100, density 2, going forward (amount -2): the front goes from 100 to 60
        // to 20, and the back goes from 20 to 60 to 100. Because x6 equals x7, the back rests at x
        // during the last phase.
        float x2 = 20 * amount + x1;
        float x3 = 20 * amount + x2;
        
        // Back image positions
        float x4 = x + 2 * amount * 20;
        float x5 = x4 - 20 * amount;
        float x6 = x5 - amount * 20;
        float x7 = x;
        
        // Front Image
        ObjectAnimator frontImgScaleX1 = 
            ObjectAnimator.ofFloat(frontImage, "scaleX", 1.0f, 1.04f);
        frontImgScaleX1.setDuration((long)duration1);
        
        ObjectAnimator frontImgScaleY1 = 
            ObjectAnimator.ofFloat(frontImage, "scaleY", 1.0f, 1.04f);
        frontImgScaleY1.setDuration((long)duration1);
        
        ObjectAnimator frontImgFadeAnim1 = 
            ObjectAnimator.ofFloat(frontImage, "alpha", 1.0f, 0.0f);
        frontImgFadeAnim1.setDuration((long)duration1);
        
        ObjectAnimator frontImgPosXAnim1 = 
            ObjectAnimator.ofFloat(frontImage, "X", x1, x2);
        frontImgPosXAnim1.setDuration((long)duration1);

        // Keeps the front image transparent during the middle phase while it goes on moving.
        ObjectAnimator frontImgFadeAnim2 = 
            ObjectAnimator.ofFloat(frontImage, "alpha", 0.0f, 0.0f);
        frontImgFadeAnim2.setDuration((long)duration2);
        
        ObjectAnimator frontImgPosXAnim2 = 
            ObjectAnimator.ofFloat(frontImage, "X", x2, x3);
        frontImgPosXAnim2.setDuration((long)duration2);
        
        // Back Image
        ObjectAnimator backImgScaleX1 = 
            ObjectAnimator.ofFloat(backImage, "scaleX", 1.0f, 1.04f);
        backImgScaleX1.setDuration((long)duration1);
        
        ObjectAnimator backImgScaleY1 = 
            ObjectAnimator.ofFloat(backImage, "scaleY", 1.0f, 1.04f);
        backImgScaleY1.setDuration((long)duration1);
        
        ObjectAnimator backImgPosXAnim1 = 
            ObjectAnimator.ofFloat(backImage, "X", x4, x5);
        backImgPosXAnim1.setDuration((long)duration1);
  
        // Keeps the back image at 104% scale during the middle phase.
        ObjectAnimator backImgScaleX2 = 
            ObjectAnimator.ofFloat(backImage, "scaleX", 1.04f, 1.04f);
        backImgScaleX2.setDuration((long)duration2);
        
        ObjectAnimator backImgScaleY2 = 
            ObjectAnimator.ofFloat(backImage, "scaleY", 1.04f, 1.04f);
        backImgScaleY2.setDuration((long)duration2);
        
        ObjectAnimator backImgPosXAnim2 = 
            ObjectAnimator.ofFloat(backImage, "X", x5, x6);
        backImgPosXAnim2.setDuration((long)duration2);

        // The back image stays transparent until the last phase.
        ObjectAnimator backImgFadeAnim1 = 
            ObjectAnimator.ofFloat(backImage, "alpha", 0.0f, 0.0f);
        backImgFadeAnim1.setDuration((long)duration2);

        ObjectAnimator backImgScaleX3 = 
            ObjectAnimator.ofFloat(backImage, "scaleX", 1.04f, 1.0f);
        backImgScaleX3.setDuration((long)duration1);
        
        ObjectAnimator backImgScaleY3 = 
            ObjectAnimator.ofFloat(backImage, "scaleY", 1.04f, 1.0f);
        backImgScaleY3.setDuration((long)duration1);
        
        ObjectAnimator backImgFadeAnim2 = 
            ObjectAnimator.ofFloat(backImage, "alpha", 0.0f, 1.0f);
        backImgFadeAnim2.setDuration((long)duration1);
        
        ObjectAnimator backImgPosXAnim3 = 
            ObjectAnimator.ofFloat(backImage, "X", x6, x7);
        backImgPosXAnim3.setDuration((long)duration1);
        
        // Only the last phase's scaleY animator reports completion. All animators in that phase
        // have the same duration, so the others end with it.
        backImgScaleY3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                onFinished(SplitImageTransition.this, true);
            }
        });
        
        AnimatorSet set = new AnimatorSet();

        // Phase one fades the front image out while moving it, and moves the back image at the
        // same time, with both scaling to 104%.
        set.play(frontImgScaleX1).with(frontImgScaleY1).with(frontImgFadeAnim1).with(frontImgPosXAnim1);
        set.play(backImgScaleX1).with(backImgScaleY1).with(backImgPosXAnim1);
        // Phase two starts when backImgPosXAnim1 ends, which is the end of phase one.
        set.play(backImgScaleX2).with(backImgScaleY2).with(backImgPosXAnim2).with(backImgFadeAnim1).with(frontImgPosXAnim2).with(frontImgFadeAnim2).after(backImgPosXAnim1);
        // Phase three starts after backImgPosXAnim2, which is the end of phase two.
        set.play(backImgScaleX3).with(backImgScaleY3).with(backImgPosXAnim3).with(backImgFadeAnim2).after(backImgPosXAnim2);
        
        set.start();
    }

    @Override
    public int getFlagMask()
    {
        // The mask includes bit 1, which start reads as reverse.
        return (517);
    }
    
    @Override
    public void onFinished(
        ViewAnimation animation,
        boolean notify)
    {
        // Shows the slide again before notifying the listener.
        slideView.setVisibility(View.VISIBLE);
        
        listener.onFinished(animation, notify);
    }

    @Override
    public int getExtraFlags()
    {
        return (0);
    }
    
    @Override
    public void stop()
    {
        // Removes the two images that start added to this parent, then runs the base stop.
        FrameLayout parent = (FrameLayout)textureView.getParent();
        
        frontImage.setVisibility(View.INVISIBLE);
        backImage.setVisibility(View.INVISIBLE);
        
        parent.removeView(frontImage);
        parent.removeView(backImage);
        
        super.stop();
    }
}
