/*
 * Draws a fixed-height strip with two labelled halves (ok on the left, cancel on the right) and
 * paints a red fill over whichever half is being touched. The constructor loads both labels from
 * string resources and installs the touch listener. The listener sets or clears the leftPressed
 * and rightPressed flags and calls invalidate, so onDraw repaints from those flags. onMeasure
 * keeps the parent's width but forces the height to buttonHeight.
 */
package com.valroro.iphone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valroro.o2.api.R;

public class DialogButtons extends View {
        /**
         * Read only by onMeasure, which truncates it to an int pixel height.
         */
        public float buttonHeight = 50;
        boolean leftPressed = false;
        boolean rightPressed = false;
        
        private String okText;
        private String cancelText;
        
        protected void onDraw(Canvas canvas) {
        	super.onDraw(canvas);
        	
        	int width = this.getWidth();
        	int height = this.getHeight();
        	Paint paint = new Paint();
        	paint.setColor(Color.LTGRAY);
        	paint.setStrokeWidth(1);
        	paint.setStyle(Paint.Style.STROKE);
        	// A light-gray line at y=1 above a white line at y=2, each inset 2 pixels from both
        	// sides, forms the top edge.
        	canvas.drawLine(2, 1, width - 2, 1, paint);
        	paint.setColor(Color.WHITE);
        	canvas.drawLine(2, 2, width - 2, 2, paint);
        	
        	//draw divider between buttons
        	canvas.drawLine(width / 2 + 1, 5, width / 2 + 1, height - 5, paint);
        	// The gray line at width/2 sits next to the white one just drawn at width/2+1, forming
        	// the divider.
        	paint.setColor(Color.LTGRAY);
        	canvas.drawLine(width / 2, 5, width / 2, height - 5, paint);
        	
        	//render ok and cancel buttons
        	Rect okButtonRect = new Rect(5, 5, width / 2 - 2, height - 3);
        	// The two button rectangles meet at the centre with a 2-pixel gap on each side of the
        	// divider.
        	Rect cancelButtonRect = new Rect(width / 2 + 2, 5, width - 2, height - 3);
        	
        	paint.setAntiAlias(true);
        	paint.setColor(Color.BLACK);
        	paint.setStyle(Paint.Style.FILL);

        	paint.setTextSize(16);
        	
        	Rect okBounds = new Rect();
			Rect cancelBounds = new Rect();
        	paint.getTextBounds(okText, 0, okText.length(), okBounds);
			paint.getTextBounds(cancelText, 0, cancelText.length(), cancelBounds);
			
			// Each label is centred in its rectangle using integer maths: x =
			// (left+right-textWidth)/2 and baseline y = (top+bottom+textHeight)/2. For width 320
			// and height 50, the ok rectangle is 5..158 by 5..47, so a 20x12 label is drawn at
			// (71, 32).
			canvas.drawText(okText, (okButtonRect.left + okButtonRect.right - okBounds.width()) / 2, (okButtonRect.top + okButtonRect.bottom + okBounds.height()) / 2, paint);
			canvas.drawText(cancelText, (cancelButtonRect.left + cancelButtonRect.right - cancelBounds.width()) / 2, (cancelButtonRect.top + cancelButtonRect.bottom + cancelBounds.height()) / 2, paint);
			
			if (leftPressed)
			{
	        	paint.setColor(Color.RED);
	        	canvas.drawRect(okButtonRect, paint);				
			}
			
			if (rightPressed)
			{
	        	paint.setColor(Color.RED);
	        	canvas.drawRect(cancelButtonRect, paint);				
			}

        }
        
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(getMeasuredWidth(), (int)buttonHeight);
        }
		
        public DialogButtons(Context context, AttributeSet attrs) {
            super(context, attrs);
            
            okText = this.getResources().getString(R.string.o2__okButton);
    		cancelText = this.getResources().getString(R.string.o2__cancelButton);

    		this.setOnTouchListener(touchListener);
        }

        private OnTouchListener touchListener = new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Lifting the finger clears both highlights and redraws, but the event is reported
				// as not consumed.
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					leftPressed = false;
					rightPressed = false;
					invalidate();
				}
				else if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					int x = (int)event.getX();
					int y = (int)event.getY();
	
					// A touch exactly on the centre column presses neither button. The view
					// redraws at once so the highlight shows while the button is held.
					leftPressed = x < getWidth() / 2;
					rightPressed = x > getWidth() / 2;
					invalidate();
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_MOVE)
				{
					int x = (int)event.getX();
					int y = (int)event.getY();
					// A move keeps the pressed state set on the down event and only redraws.
					invalidate();
					return true;
				}
				return false;
			}
        };

        /**
         * This constructor sets neither label, yet onDraw reads both labels' lengths, so drawing
         * needs the two-argument constructor.
         */
        public DialogButtons(Context context) {
            super(context);
        }
}
