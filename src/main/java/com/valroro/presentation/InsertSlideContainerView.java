/*
 * Shows the rendered thumbnail and the title of one slide template. setSlideTemplate builds a
 * SlideThumbnail for a newly given cell. bindSlide renders that thumbnail's page through a
 * temporary SingleSlideView, hands the view to the thumbnail and then detaches it. When the
 * thumbnail reports an update, a listener copies its bitmap into the image view. onFinishInflate
 * must have found the image and title views before a template is set.
 */
package com.valroro.presentation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valroro.eventbus.EventBus;
import com.valroro.iphone.CopyableRect;
import com.valroro.o2.api.R;
import com.valroro.o2.formula.SlideMaster2;
import com.valroro.presentation.grid.Cell;
import com.valroro.presentation.SlideThumbnail.SlideObjectListener;

/**
 * Shows a thumbnail and the title of a slide template that can be inserted.
 */

public class InsertSlideContainerView extends LinearLayout
{
    protected static final EventBus eventBus = EventBus.getInstance();

    private ImageView imageView;
    private Cell slideItem;
    private SlideThumbnail slideObject;
    private FrameLayout frameLayout;
    private TextView titleView;

    public InsertSlideContainerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private boolean bindSlide(SlideThumbnail so, String title)
    {
        SingleSlideView ssv = new SingleSlideView(getContext(), true);
        SlideMaster2 page = so.getPage().sheet;
        // The thumbnail's scale serves as the pixel width. The frame height keeps the page's
        // aspect ratio: a 200-pixel thumbnail of a page 960 units wide and 540 high gets a 200×112
        // frame.
        int ssvWidth = (int)so.getScale();
        float factor = (float)(ssvWidth / page.width);
        ssv.setPixelsPerLogicalUnit_(factor);
        ssv.setFrame(CopyableRect.create(0.0f, 0.0f, ssvWidth, (int)((ssvWidth * page.height) / page.width)));
        ssv.offsetX = (float)page.width;
        // Deferral is on only while the page is set, and it is turned off again before the view is
        // invalidated and captured.
        ssv.setLayoutDeferred(true);
        ssv.setPageAndUpdate(so.getPage());
        ssv.setLayoutDeferred(false);
        ssv.invalidate();
        so.updateThumbnail(ssv);
        // The page is detached once the thumbnail has taken its image, so the temporary view is
        // used for this single capture.
        ssv.detachPage();

        ssv.clearRotation();

        titleView.setText(title);
        return true;
    }

    /**
     * Sets the data behind this SlideView.
     */

    public void setSlideTemplate(Cell cell, int width)
    {
        Log.d("InsertSlideContainerView", "setSlideTemplate title: " + cell.getText() + " InsertSlideContainer width: " + this.getWidth());
        // only update if the template has changed
        if (!cell.equals(slideItem))
        {
            slideItem = cell;

            // Set up the so.
            slideObject = new SlideThumbnail(slideItem.getValue(), width, new SlideObjectListener()
            {
                @Override
                public void slideObjectUpdated(SlideThumbnail so)
                {
                    Log.d("InsertSlideContainerView", "slideObjectUpdated");
                    // The listener can fire whenever the thumbnail finishes an update, and it
                    // writes the bitmap straight into the image view found at inflation.
                    InsertSlideContainerView.this.imageView.setImageBitmap(so.thumbnail);
                }
            });
            bindSlide(slideObject, slideItem.getText());
        }

        return;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        frameLayout = (FrameLayout)findViewById(R.id.o2__slide_framelayout);
        // The image view is looked up inside the frame layout, while the title is looked up across
        // the whole container.
        imageView = (ImageView)frameLayout.findViewById(R.id.o2__slide_imageview);
        titleView = (TextView)findViewById(R.id.o2__title);
    }
}
