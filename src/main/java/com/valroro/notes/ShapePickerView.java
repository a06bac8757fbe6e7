/*
 * Shows one sample shape as a tappable cell in the shape picker and turns a tap into a new shape
 * in the owner view. onLayout sets the scale so that the view is two logical units wide. It then
 * fits the first child frame into a square sized to the smaller side, keeping the shape's original
 * aspect ratio. On ACTION_UP, activate asks the owner to create an empty view for the shape's
 * geometry and posts ShapeEvent CREATED. The view then disables itself, so later taps do nothing.
 * Selection of frames, editing and text editing are refused, and the document parent type comes
 * from the owner.
 */
package com.valroro.notes;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.valroro.eventbus.EventBus;
import com.valroro.iphone.CopyableRect;
import com.valroro.iphone.ExtRectF;
import com.valroro.o2.events.EventAction;
import com.valroro.o2.events.ShapeEvent;
import com.valroro.o2.api.R;
import com.valroro.o2.formula.AnimationTypes;
import com.valroro.o2.formula.DiagramShape2;
import com.valroro.o2.formula.EngineObject;

/**
 * Class representing a sample Object rendered in {@link ShapePickerDialog}
 * 
 *
 */
public class ShapePickerView extends ChartGroupView {
	
    /**
     * One bus instance shared by all picker views.
     */
    protected static final EventBus bus = EventBus.getInstance();
	private ChartGroupView owner = null;
    private final float padding;

    public ShapePickerView(Context context, ChartGroupView owner) {
        super(context);
        // Inset applied to the shape inside the cell, read once from resources.
        padding = context.getResources().getDimension(R.dimen.o2__shapepicker_shape_padding);
        isTopLevel = true; // presume single sample object
        this.owner = owner;
        setClipChildren(false);
	}
	
    @Override
    protected boolean activate(View cell) {
        ShapeFrameView frameView = (ShapeFrameView) cell;
		// A null cell, or a cell without a model, does nothing but still reports true.
		if (frameView != null) {
			EngineObject shape = frameView.getModel();
			if (shape != null) {
				// The model's value must be a DiagramShape2, or the cast throws.
				DiagramShape2 mask = (DiagramShape2)shape.getValue();
				mask.getPointList();
				ChartGroupView delegate = owner;
				delegate.createEmptyView(mask);
		        // Posted after the owner has created the view, so the picker dialog closes only
		        // once the shape exists.
		        bus.post(new ShapeEvent(EventAction.CREATED));
			}
		}
		return true;
	}	

	@Override
    public boolean isSelectable() {
		return true;
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public boolean canEditText() {
		return false;
	}

	@Override
	public AnimationTypes.DocumentParentType getDocumentParentType() {
        // Delegates to the owner, so the sample renders with the same parent type as the document
        // it will be added to.
        ChartGroupView repository = owner;
        return repository.getDocumentParentType();
	}
    
    public ShapeFrameView getFrameView() {
        // Returns null when the view holds no frame.
        return childFrames.size() > 0 ? childFrames.get(0) : null;
    }

    @Override
    public void setActiveFrame(ShapeFrameView activeFrame) {
        // accept no selection
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (childFrames.size() > 0) {
            ShapeFrameView childCell = childFrames.get(0);
            // Makes the view two logical units wide; a 200 px wide view gets 100 px per unit.
            setPixelsPerLogicalUnit_(getWidth() / 2.f);
            childCell.setFrame(CopyableRect.create(0, 0, right-left, bottom-top));
            EngineObject shape = childCell.getModel();
            int minDim = Math.min(right - left, bottom - top);
            int pw, ph;
            float oh = (float)shape.getOriginalHeight(), ow = (float)shape.getOriginalWidth(); // natural
            
	        // Example: a shape 100 wide and 50 high in a 120x90 view gives minDim 90 and ar 0.5,
	        // so pw 90 and ph 45. A shape 50 wide and 100 high gives ar 2, so pw 45 and ph 90.
	        if (ow != oh) {
	            final float ar = oh / ow;
	            if (ar > 1) {
	            	pw = (int)(minDim/ar); ph = minDim;
	            } else {
	               pw = minDim; ph = (int)(minDim*ar);
	            }                    		
            } else {
            	pw = minDim; ph = minDim;
            }
            // fit the shape into the view, inset by the padding
            childCell.setModelFrame(ExtRectF.inset(ExtRectF.createRect(0, 0, pw, ph), padding, padding));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            // Only ACTION_UP picks a shape; other actions are consumed without effect.
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP: // select a shape
                ShapeFrameView alpha = (ShapeFrameView) getChildAt(0);
                activate(alpha);
                setEnabled(false); // accept only one pick
                break;
            }
        }
        // Returns true for every event, even when disabled, so no touch passes to views below.
        return true;
    }
}
