/*
 * Runs a slide editor and a full-screen slideshow in one view: a zoomable single-slide view, a
 * thumbnail strip with a new-slide button, and two rulers. Toolbar and menu actions arrive as
 * event-bus events that onEvent routes to consume handlers. These apply the change to the selected
 * frames or text views and post CHANGED events back, using the last fields to send only values
 * that differ. PLAY and STOP presentation events switch play mode, which fades the interface and
 * steps through visible slides using the slide's animation timeline and bitmap-based slide
 * transitions. Thumbnails are drawn by a background task for the visible range. onFinishInflate
 * must run before a document is attached, and event handling only works between onStart and
 * onStop.
 */
package com.valroro.presentation;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valroro.eventbus.BusListener;
import com.valroro.eventbus.Event;
import com.valroro.eventbus.EventBus;
import com.valroro.text.ArrayValue;
import com.valroro.text.ByteBuilder;
import com.valroro.text.MutableString;
import com.valroro.infopopover.ImageInfoPopover;
import com.valroro.infopopover.InfoPopoverDialog;
import com.valroro.infopopover.LineForPresentationPopover;
import com.valroro.infopopover.TextEditingShapeInfoPopover;
import com.valroro.infopopover.TextPresentationPopover;
import com.valroro.iphone.CopyableRect;
import com.valroro.iphone.FullScrollView;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.iphone.IdleTimer;
import com.valroro.iphone.ScrollAwareListener;
import com.valroro.iphone.ScrollEndListener;
import com.valroro.layout.FontManager;
import com.valroro.notes.DottedPathView;
import com.valroro.notes.EmbeddedTextView;
import com.valroro.notes.ImageShape;
import com.valroro.notes.PlaceholderFrameView;
import com.valroro.notes.ShapeFrameView;
import com.valroro.notes.ShapePickerDialog;
import com.valroro.notes.TextShapeView;
import com.valroro.o2.api.IDataFragment;
import com.valroro.o2.api.O2Log;
import com.valroro.o2.api.R;
import com.valroro.o2.document.DocumentView;
import com.valroro.o2.events.ColourEvent;
import com.valroro.o2.events.EventAction;
import com.valroro.o2.events.FontEvent;
import com.valroro.o2.events.ImageEvent;
import com.valroro.o2.events.ParagraphFormatEvent;
import com.valroro.o2.events.PopoverEvent;
import com.valroro.o2.events.ShapeEvent;
import com.valroro.o2.events.StyleRangeEvent;
import com.valroro.o2.cellevent.DialogEvent;
import com.valroro.o2.sheetevent.PresentationEvent;
import com.valroro.o2.sheetevent.SheetEvent;
import com.valroro.o2.formula.AnimationEffect;
import com.valroro.o2.formula.AnimationTypes;
import com.valroro.o2.formula.CharacterProps;
import com.valroro.o2.formula.DiagramShape2;
import com.valroro.o2.formula.EngineObject;
import com.valroro.o2.formula.HyperlinkBase;
import com.valroro.o2.formula.LayoutEnums;
import com.valroro.o2.formula.ShapeGroup4;
import com.valroro.o2.formula.SeriesPoint;
import com.valroro.o2.formula.ParaSpacing;
import com.valroro.o2.formula.Paragraph3;
import com.valroro.o2.formula.PresentationTypes;
import com.valroro.o2.formula.Fill;
import com.valroro.o2.formula.SlideMaster2;
import com.valroro.o2.formula.SlideTransition;
import com.valroro.o2.formula.TextEnums;
import com.valroro.o2.formula.drawing.DrawingTypes;
import com.valroro.presentation.animation.AnimationFactory;
import com.valroro.presentation.animation.AnimationListener;
import com.valroro.presentation.animation.AnimationTimeline;
import com.valroro.presentation.animation.SequencedTransition;
import com.valroro.presentation.animation.TransitionFactory;
import com.valroro.presentation.animation.ViewAnimation;
import com.valroro.presentation.grid.CellList;
import com.valroro.presentation.grid.CellSource;
import com.valroro.presentation.slidepool.SlidePool;
import com.valroro.utils.BitmapLoadTask;
import com.valroro.utils.BitmapUtils;
import com.valroro.utils.MenuUtils;
import com.valroro.utils.ViewLayoutUtils;
import com.valroro.wordprocessor.CoreTextScrollView;
import com.valroro.wordprocessor.DocumentLayoutPolicy;
import com.valroro.wordprocessor.DocumentRuler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Displays the presentation editor user interface.
 */
public class PresentationView extends DocumentView implements ActionBar.OnMenuVisibilityListener, BusListener,
        ScrollAwareListener, AnimationListener,
        NoteEventListener
{
    /**
     * The presentation data
     */
    private SlideMaster2 presentation;
    
    /**
     * The vertical ruler
     */
    private SlideRuler verticalRuler;

    /**
     * The horizontal ruler
     */
    private SlideRuler horizontalRuler;

    /**
     * The animation overlay
     */
    private ImageView overlayImage;
    /**
     * Snapshots of the outgoing and incoming slide used by startSlideTransition. Each transition
     * passes the previous bitmap to reuseOrCreate with the current view size and keeps what it
     * returns. onStop recycles both.
     */
    private Bitmap currentSlideBitmap;
    private Bitmap nextSlideBitmap;

    /**
     * The pixel to point factor for the single slide view.
     */
    private float pixelsPerUnit;

    /**
     * The countdown timer for updating visible thumbnails.
     */
    private IdleTimer countDownTimer;

    /**
     * The thumbnail asynchronous task.
     */
    private CreateThumbnailsTask thumbnailTask;

    /**
     * The full zooming/scrolling view, which contains the single slide view.
     */
    private PresentationScrollView scrollView = null;

    /**
     * The thumbnails scrolling list view showing all of the slides.
     */
    protected ScrollingSlideList slideList = null;

    /**
     * Holds the thumbnail scroller and the new-slide button. measureChild makes it a strip along
     * the bottom in portrait or the left edge in landscape, and gives it zero size in play mode.
     */
    protected LinearLayout slidePane = null;

    /**
     * Scrolling container of the thumbnail list. Its fill-viewport axis follows orientation, and
     * each scroll end starts the idle timer that draws thumbnails for the slides now in view.
     */
    protected FullScrollView thumbnailScrollView = null;

    /**
     * Clicking this posts NEW_SLIDE through addSlideClickListener. measureChild gives it zero size
     * when the document is not being edited, so setIsEditing has to request a new layout.
     */
    protected Button newSlideButton = null;


    /**
     * The one editable slide. Its frame and pixels-per-unit are set by fitSlideToView, and its
     * page is replaced through updateSlideDisplay or reloadSingleSlide.
     */
    private SingleSlideView singleSlideView = null;

    /**
     * These fields cache the paragraph and character state last posted to the toolbars. The -1,
     * null and false starting values make the first comparison report a change. For example,
     * lastFontName starts null, so the first updateFontStyleToolbar call always posts the font
     * name, because a string never equals null.
     */
    private TextEnums.ParagraphAlignmentType lastAlignment = null;
    private boolean lastBulleted = false;
    private boolean lastNumbered = false;
    private float lastLineSpacing = -1.0f;
    private boolean lastLineSpacingMultiplier = false;
    private float lastSpaceBefore = -1.0f;
    private float lastSpaceAfter = -1.0f;
    private int lastColumnCount = 1;
    private String lastFontName = null;
    private int lastFontSize = -1;
    private boolean lastBold = false;
    private boolean lastItalic = false;
    private boolean lastUnderline = false;
    private int lastHighlightColour = -1;
    private int lastTextColour = -1;
    private boolean lastInsertionColumns = false;

    /**
     * These fields cache the shape and arrow state last posted by notifyShapeChanges and
     * notifyArrowHeadChanges. lastFillStyle and lastSecondaryFillStyle hold the start and end
     * arrow types of a DottedPathView, despite their names.
     */
    private float lastShapeRotation = -1.0f;
    private float lastBorderWidth = -1.0f;
    private DrawingTypes.LineStyle lastBorderStyle = null;
    private Integer lastParentFrameCount = null;
    private TextEnums.WrapType lastTransition = null;
    private DrawingTypes.TextAnchor lastAnimation = null;
    private DrawingTypes.ArrowType lastFillStyle = null;
    private DrawingTypes.ArrowType lastSecondaryFillStyle = null;

    /**
     * Set only in consumePresentationEvent. It is read by measureChild (to collapse the slide
     * pane), canHandle, onBackPressed, the play menu item and the layout listener's fit scale.
     */
    private boolean inPlayMode = false;

    /** Read by the layout code; nothing in this view enters presentation mode yet. */
    private boolean presentationMode = false;

    /**
     * Created with the view, so it posts to the looper of the thread that built the view.
     * playViewAnimation uses it to run the end-of-transition reset outside the transition's own
     * callback.
     */
    private Handler handler = new Handler();

    /**
     * Does not add a slide itself. It posts NEW_SLIDE, and the slide list is only changed when the
     * resulting SheetEvent comes back through the bus.
     */
    private final View.OnClickListener addSlideClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Log.d(TAG, "addNewSlideOnClickListener onClick");

            eventBus.post(SheetEvent.NEW_SLIDE);
        }
    };

    /**
     * The current slide being displayed
     */
    private int selectedSlideIndex = 0;

    /**
     * The system short and medium animation times read in the constructor. The medium time sets
     * the length of each fade in and out of play mode, and the short time is the pause between
     * them.
     */
    private final int shortAnimDuration;
    private final int mediumAnimDuration ;

    /**
     * Pixel sizes read from resources. newSlideButtonHeight is also used as the thickness of the
     * whole slide pane and of the thumbnail list, so changing it resizes the strip as well as the
     * button.
     */
    private final int newSlideButtonHeight;
    private final int newSlideButtonWidth;

    /**
     * The debug log tag
     */
    private static final String TAG = "PresentationView";


    /**
     * Constructor
     *
     * @param context
     */
    public PresentationView(Context context)
    {
        // Passes -1 as defStyleAttr to the three-argument constructor, as the two-argument
        // constructor also does.
        this(context, null, -1);
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public PresentationView(Context context, AttributeSet attrs)
    {
        this(context, attrs, -1);
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public PresentationView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        Log.d(TAG, "PresentationView constructor");

        // Retrieve and cache the system's default "short" and "medium" animation times.
        Resources resources = getResources();
        shortAnimDuration = resources.getInteger(android.R.integer.config_shortAnimTime);
        mediumAnimDuration = resources.getInteger(android.R.integer.config_mediumAnimTime);

        // getDimension returns a float in pixels, which is truncated to whole pixels here.
        this.newSlideButtonHeight = (int)resources.getDimension(R.dimen.o2__new_slide_button_height);
        this.newSlideButtonWidth = (int)resources.getDimension(R.dimen.o2__new_slide_button_width);

        // Fonts are initialised and graphics pooling is switched off before any slide content is
        // laid out.
        FontManager.init(context, false);

        GraphicsUtils.setPoolingEnabled(false);

        // The context is cast to Activity here and in many other methods, so this view must be
        // created with an Activity context. The window background is set to black.
        ViewLayoutUtils.setWindowBackground((Activity)this.getContext(), Color.BLACK);
    }


    /**
     * Assigns the sub-view instance variables.
     */
    private void assignSubViewInstances()
    {
        Log.d(TAG, "assignSubViewInstances");
        // These lookups need the inflated layout, which is why this method runs from
        // onFinishInflate. Until then every sub-view field is null and most methods would fail.
        scrollView = (PresentationScrollView)this.findViewById(R.id.o2__presentation_scrollview);
        this.singleSlideView = (SingleSlideView)this.scrollView.findViewById(R.id.o2__presentation_singleSlideView);
        // Back references that let the slide view call into this view for presentation and
        // selection work.
        this.singleSlideView.presentationView = this;
        this.singleSlideView.viewController = this;

        slidePane = (LinearLayout)findViewById(R.id.o2__slide_pane);
        thumbnailScrollView = (FullScrollView)slidePane.findViewById(R.id.o2__presentation_thumbnails_fullscrollview);

        slideList = (ScrollingSlideList)this.findViewById(R.id.o2__presentation_scrollingSlideList);
        slideList.setFullScrollView(thumbnailScrollView);

        newSlideButton = (Button)slidePane.findViewById(R.id.o2__new_slide_button);

        horizontalRuler = (SlideRuler)findViewById(R.id.o2__presentation_horizontal_slideruler);
        verticalRuler = (SlideRuler)findViewById(R.id.o2__presentation_vertical_slideruler);
        // Both rulers measure against the slide view. They start invisible and are shown only
        // while a note is moved, resized or rotated, through showRulers.
        horizontalRuler.anchorView = this.singleSlideView;
        verticalRuler.anchorView = this.singleSlideView;
        horizontalRuler.setVertical(false);
        verticalRuler.setVertical(true);
        horizontalRuler.setVisibility(View.INVISIBLE);
        verticalRuler.setVisibility(View.INVISIBLE);

        this.overlayImage = (ImageView) findViewById(R.id.o2__presentation_imageOverlay);
        // The overlay lies over the slide view. startSlideTransition shows a snapshot of the
        // outgoing slide in it while the slide view underneath is switched to the next slide.
        this.singleSlideView.setImageOverlay(this.overlayImage);
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View view, int newLeft, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                // Compares all four edges, so a move without a resize also counts as a change.
                boolean changed = newLeft != oldLeft || right != oldRight || bottom != oldBottom
                        || top != oldTop;

                if (changed && !presentationMode)
                {
                    updateScaleFromLayout();

                    // The slide is refitted only when the scroll view's bounds change and
                    // presentation mode is off. In play mode it fills 100% of the fit scale, and
                    // while editing 95%, leaving a small border.
                    fitSlideToView(true, pixelsPerUnit * (inPlayMode ? 1.0f : 0.95f));
                }
            }
        });

    }

    /**
     * Sets pixelsPerUnit to the smaller of the width and height ratios, so the whole slide fits in
     * the scroll view. Pinch zoom is limited to between 75% and 300% of that fit. The margins come
     * from 5% of each side. For example, a 1000 by 600 view gives 50 and 30 pixels; the smaller,
     * 30, is halved to 15 on every edge.
     */
    private void updateScaleFromLayout()
    {
        int scrollViewWidth = scrollView.getWidth();
        int scrollViewHeight = scrollView.getHeight();

        // 100%
        this.pixelsPerUnit = GraphicsUtils.minFloat((float)(scrollViewWidth / this.presentation.width),
                (float)(scrollViewHeight / this.presentation.height));

        // 300%
        this.scrollView.maxZoomScale = this.pixelsPerUnit * 3.0f;

        // 75%
        this.scrollView.minZoomScale = this.pixelsPerUnit * 0.75f;

        // Margin
        float marginFactor = 1.0f - 0.95f;
        // The factor 1.0f - 0.95f is about 0.05, so the cast to int drops the tiny float error.
        // For example, 600 times it gives 30.
        int topBottomMargin = (int)(scrollViewHeight * marginFactor);
        int leftRightMargin = (int)(scrollViewWidth * marginFactor);
        int margin = GraphicsUtils.minInt(topBottomMargin, leftRightMargin) / 2;

        this.scrollView.setExtents(margin, margin, margin, margin);
    }


    /**
     * Reloads the selected slide into the single slide view.
     */
    private void updateSingleSlideView()
    {
        Log.d(TAG, "updateTheSingleSlideViewAndItsThumbnail");

        reloadSingleSlide();
    }

    /**
     * Reads the page from the slide list's selection rather than from selectedSlideIndex, so the
     * list selection must already point at the wanted slide.
     */
    private void reloadSingleSlide()
    {
        int index = slideList.getSelectedItemIndex();
        ShapeGroup4 page = presentation.getSlide(index);

        // The page is swapped while layout is deferred. Deferral is then lifted and a redraw is
        // requested so the new page is shown.
        singleSlideView.setLayoutDeferred(true);
        singleSlideView.setPageAndUpdate(page);
        singleSlideView.setLayoutDeferred(false);
        singleSlideView.invalidate();
    }

    private void addSlidesToScrollingList()
    {
        Log.d(TAG, "addSlidesToTheScrollingSlideList");

        // Add the relevant number of slides
        int slideCount = presentation.getSlideCount();
        // Thumbnails are inserted in slide order, so each thumbnail's list index equals its slide
        // index. They start without bitmaps, which createThumbnails supplies later.
        for (int index = 0; index < slideCount; index++)
        {
            // Create a new empty slide thumbnail view initially without a bitmap
            createSlideThumbnail(index, presentation.getSlide(index));
        }

        // The list is laid out once after all insertions, rather than once per slide.
        slideList.layoutSlides();

        requestLayout();
    }

    /**
     * Starts one background task that draws thumbnails for the given array from startIndex on, but
     * only if at least one of them lacks a bitmap. The task reports each finished thumbnail
     * through onThumbnailReady, which applies it.
     */
    protected final void createThumbnails(int startIndex, SlideThumbnail... thumbnails)
    {
        Log.d(TAG, "createThumbnails");

        // An empty array, or a startIndex at or past its end, does nothing.
        if (startIndex < thumbnails.length)
        {
            boolean needsThumbnail = false;
            for (int i = startIndex; i < thumbnails.length; ++i)
            {
                if (!thumbnails[i].hasBitmap())
                {
                    needsThumbnail = true;
                    break;
                }
            }

            if (needsThumbnail)
            {
                // While an earlier task is still pending or running, the request is dropped rather
                // than queued. Callers such as the idle timer check the task status before asking.
                if (thumbnailTask != null && thumbnailTask.getStatus() != AsyncTask.Status.FINISHED)
                {
                    return;
                }

                thumbnailTask = new CreateThumbnailsTask(this, presentation, slideList.getSlideWidth())
                {
                    @Override
                    public void onThumbnailReady(ThumbnailResult result)
                    {
                        Log.d(TAG, "thumbnailCreated");

                        result.applyThumbnail();
                    }
                };

                // Only the tail from startIndex is handed to the task. For example, five
                // thumbnails with startIndex 2 pass elements 2, 3 and 4.
                thumbnailTask.execute(Arrays.copyOfRange(thumbnails, startIndex, thumbnails.length));
            }
            else
            {
                // Every thumbnail already has a bitmap, so the list is only redrawn.
                slideList.invalidate();
            }
        }
    }

    /**
     * Creates a new slide thumbnail view by talking to the slide list.
     *
     * @param slideIndex The slide index where the thumbnail should be added.
     * @param page The page itself.
     * @return The created slide thumbnail.
     */
    private SlideThumbnail createSlideThumbnail(int slideIndex, ShapeGroup4 page)
    {
        // The thumbnail is built with the slide view's current width and inserted into the slide
        // list at slideIndex, shifting later thumbnails along.
        SlideThumbnail slideThumbnail = new SlideThumbnail(page, singleSlideView.getWidth(), slideList);

        slideList.insertSlide(slideIndex, slideThumbnail);

        return slideThumbnail;
    }

    /**
     * REQUEST posts the current arrow heads of the selected lines with every field filled. CHANGE
     * applies the new start and end arrows to each selected DottedPathView and then reports the
     * resulting state.
     */
    private void consumeArrowHeadEvent(StyleRangeEvent event)
    {
        EventAction action = event.getAction();
        if (action == EventAction.REQUEST)
        {
            notifyArrowHeadChanges(true);
        }
        else if (action == EventAction.CHANGE)
        {
            Log.d(TAG, "consume ArrowHeadEvent Action Change" + event);
            refreshToolbars();

            // A null start or end style leaves that end of every line as it was. Each end that is
            // set triggers its own notifyNotesChanged.
            if(event.startStyle != null)
            {
                for (ShapeFrameView shapeFrameView: singleSlideView.getSelectedFrames()) {
                    if (shapeFrameView instanceof DottedPathView) {
                        ((DottedPathView)shapeFrameView).setStartArrow(event.startStyle);
                    }
                }
                singleSlideView.notifyNotesChanged();
            }

            if(event.endStyle != null)
            {
                for (ShapeFrameView shapeFrameView: singleSlideView.getSelectedFrames()) {
                    if (shapeFrameView instanceof DottedPathView) {
                        ((DottedPathView)shapeFrameView).setEndArrow(event.endStyle);
                    }
                }
                singleSlideView.notifyNotesChanged();
            }

            // Posts only the arrow types that now differ from the cached ones, so the toolbar
            // matches what was applied.
            notifyArrowHeadChanges(false);
            refreshToolbars();
        }
    }

    /**
     * Consumes a CharacterFormatEvent.
     *
     * @param event The CharacterFormatEvent to consume.
     */
    private void consumeCharacterFormatEvent(FontEvent event)
    {
        Log.d(TAG, "consume CharacterFormatEvent Action: " + event);

        CoreTextScrollView textView;

        switch (event.getAction())
        {
            case CHANGE:
            {

                refreshToolbars();

                // changed is declared outside the loop, so once one text view is changed it stays
                // true for the remaining views, and each of them also refreshes the toolbar.
                boolean existingSelection = false;
                boolean changed = false;

                for (CoreTextScrollView selectedView : getScrollViews())
                {
                    textView = selectedView;

                    // When the event limits itself to the selection, the cursor's active state is
                    // saved before formatting and restored afterwards, so applying a style does
                    // not show or hide the cursor.
                    if (event.selectionOnly != null)
                    {
                        existingSelection = textView.isCursorActive();
                    }

                    if (event.italic != null)
                    {
                        textView.setItalic(event.italic.booleanValue(), event.selectionOnly);
                        changed = true;
                    }
                    if (event.bold != null)
                    {
                        textView.setBold(event.bold.booleanValue(), event.selectionOnly);
                        changed = true;
                    }
                    if (event.underline != null)
                    {
                        textView.setUnderline(event.underline.booleanValue(), event.selectionOnly);
                        changed = true;
                    }
                    if (event.faceName != null)
                    {
                        textView.setFontName(event.faceName, event.selectionOnly);

                        changed = true;
                    }
                    if (event.size != null)
                    {
                        // The event carries an integer size, which is widened to the float the
                        // text view expects.
                        textView.setFontSize((float)event.size.intValue(), event.selectionOnly);

                        changed = true;
                    }

                    if (event.selectionOnly != null)
                    {
                        textView.setCursorVisible(existingSelection);
                    }

                    if (changed)
                    {
                        refreshToolbars();
                        clearSlideAnimations();
                        updateFontStyleToolbar(false, textView);
                    }

                }

                // After formatting, each selected frame takes its bounds from its model again,
                // because the text may have changed the shape's size.
                updateSelectionState(singleSlideView.getSelectedFrames());
                break;
            }
            case REQUEST:
            {

                // REQUEST reports the first selected text view only, passing request=true so every
                // font field is posted, not just the changed ones.
                textView = getSelectedCoreTextScrollView();
                updateFontStyleToolbar(true, textView);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Posts the current colours of the selected shapes or the slide background.
     *
     * @param target The colour target to report.
     */
    private void refreshTextColours(ColourEvent.ColourTarget target)
    {
        // Posts one border or fill colour event for each selected TextShapeView that matches the
        // target. Other frame types are skipped. The background target is handled once after the
        // loop.
        for (ShapeFrameView view : singleSlideView.getSelectedFrames())
        {
            if (view instanceof TextShapeView)
            {
                TextShapeView textShapeView = (TextShapeView)view;
                if (target == ColourEvent.ColourTarget.BORDER)
                {
                    int borderColour = textShapeView.getBorderColour();
                    ColourEvent.colourChanged(ColourEvent.ColourTarget.BORDER, borderColour);
                }
                if (target == ColourEvent.ColourTarget.FILL)
                {
                    int fillColour = GraphicsUtils.solidFillColor(textShapeView.getFillStyle());
                    ColourEvent.colourChanged(ColourEvent.ColourTarget.FILL, fillColour);
                }
            }
        }

        if (target == ColourEvent.ColourTarget.BACKGROUND)
        {
            Fill background = singleSlideView.getPage().getBackground();
            // A page without a background fill reports -1.
            ColourEvent.colourChanged(ColourEvent.ColourTarget.BACKGROUND, background != null ? GraphicsUtils.solidFillColor(background) : -1);
        }
    }

    /**
     * Posts the text and highlight colours at the cursor of the given text view.
     *
     * @param target The requested colour target, or null to post only changed colours.
     * @param textView The text view with the selection/cursor.
     */
    private void refreshTextColours(ColourEvent.ColourTarget target, CoreTextScrollView textView)
    {
        // The character style is taken from the selection first, then from the insertion point,
        // then from the document's default style. This gives a colour even for an empty selection.
        if (textView != null && textView.documentModel != null)
        {
            CharacterProps charStyle = textView.documentModel.getSelectionCharStyle();
            if (charStyle == null)
            {
                charStyle = textView.documentModel.getCharStyleAt(textView.documentModel.getInsertionPoint());
            }
            if (charStyle == null)
            {
                charStyle = textView.documentModel.getDocument().getStyleSheet().getDefaultCharStyle();
            }

            int highlightColour = charStyle.getHighlightColour();
            // An explicit target always posts. A null target posts only colours that differ from
            // the cached last values, and the cache is updated whenever a colour is posted.
            if (target == ColourEvent.ColourTarget.HIGHLIGHT_SHAPE || target == ColourEvent.ColourTarget.HIGHLIGHT
                    || target == null && highlightColour != lastHighlightColour)
            {
                // A shape's embedded text that is not being edited reports as HIGHLIGHT_SHAPE or
                // TEXT_SHAPE, so the whole-shape colour control is updated rather than the
                // text-run one.
                ColourEvent.colourChanged(textView instanceof EmbeddedTextView && !textView.isInEditMode()
                        ? ColourEvent.ColourTarget.HIGHLIGHT_SHAPE : ColourEvent.ColourTarget.HIGHLIGHT, highlightColour);
                lastHighlightColour = highlightColour;
            }

            int textColour = charStyle.getTextColour();
            if (target == ColourEvent.ColourTarget.TEXT_SHAPE || target == ColourEvent.ColourTarget.TEXT
                    || target == null && textColour != lastTextColour)
            {
                ColourEvent.colourChanged(textView instanceof EmbeddedTextView && !textView.isInEditMode()
                        ? ColourEvent.ColourTarget.TEXT_SHAPE : ColourEvent.ColourTarget.TEXT, textColour);
                lastTextColour = textColour;
            }
        }
    }

    private void consumeColourEvent(ColourEvent event)
    {

        Log.d(TAG,"consume ColourEvent Action: " + event);
        // REQUEST runs both overloads, so shape-level and text-level colours for the requested
        // target are posted together.
        if(event.getAction().equals(EventAction.REQUEST))
        {
            refreshTextColours(event.target);
            refreshTextColours(event.target, getSelectedCoreTextScrollView());
        }
        else if(event.getAction().equals(EventAction.CHANGE))
        {
            refreshToolbars();

            // TEXT and HIGHLIGHT pass null as selectionOnly, letting the text view decide the
            // scope. The _SHAPE variants pass false and restore the cursor state around the
            // change, so the whole shape's text is recoloured.
            if(event.target == ColourEvent.ColourTarget.TEXT)
            {
                for(CoreTextScrollView textView : getScrollViews())
                {
                    textView.setTextColour(event.colour, null);
                    updateThumbnailColour(textView);
                }

                ColourEvent.colourChanged(ColourEvent.ColourTarget.TEXT, event.colour);
            }
            else if (event.target == ColourEvent.ColourTarget.TEXT_SHAPE)
            {
                for (CoreTextScrollView textView : getScrollViews())
                {
                    boolean existingSelection = textView.isCursorActive();

                    textView.setTextColour(event.colour, Boolean.valueOf(false));
                    updateThumbnailColour(textView);

                    textView.setCursorVisible(existingSelection);
                }

                ColourEvent.colourChanged(ColourEvent.ColourTarget.TEXT_SHAPE, event.colour);
            }
            else if(event.target == ColourEvent.ColourTarget.HIGHLIGHT)
            {
                for(CoreTextScrollView textView : getScrollViews())
                {
                    textView.setHighlightColour(event.colour, null);
                    updateThumbnailColour(textView);
                }

                ColourEvent.colourChanged(ColourEvent.ColourTarget.HIGHLIGHT, event.colour);
            }
            else if (event.target == ColourEvent.ColourTarget.HIGHLIGHT_SHAPE)
            {
                for (CoreTextScrollView textView : getScrollViews())
                {
                    boolean existingSelection = textView.isCursorActive();

                    textView.setHighlightColour(event.colour, Boolean.valueOf(false));
                    updateThumbnailColour(textView);

                    textView.setCursorVisible(existingSelection);
                }
                ColourEvent.colourChanged(ColourEvent.ColourTarget.HIGHLIGHT_SHAPE, event.colour);
            }
            else if(event.target == ColourEvent.ColourTarget.FILL)
            {
                // FILL is applied to TextShapeView and ImageShape frames. The confirming colour
                // event is posted only if at least one of them took the colour.
                boolean changed = false;

                for (ShapeFrameView view : singleSlideView.getSelectedFrames())
                {
                    if (view instanceof TextShapeView)
                    {
                        ((TextShapeView)view).setFillColour(event.colour);
                        view.invalidate();
                        changed = true;
                    }
                    if (view instanceof ImageShape)
                    {
                        ((ImageShape)view).setFillColour(event.colour);
                        view.invalidate();
                        changed = true;
                    }
                }

                if(changed)
                {
                    ColourEvent.colourChanged(ColourEvent.ColourTarget.FILL, event.colour);
                }

            }
            else if(event.target == ColourEvent.ColourTarget.BORDER)
            {
                boolean changed =false;
                for (ShapeFrameView view : singleSlideView.getSelectedFrames())
                {
                    if (view instanceof TextShapeView)
                    {
                        ((TextShapeView)view).setBorderColour(event.colour);
                        view.invalidate();

                        changed = true;
                    }
                }

                if(changed)
                {
                    ColourEvent.colourChanged(ColourEvent.ColourTarget.BORDER, event.colour);
                }
            }
            else if(event.target == ColourEvent.ColourTarget.BACKGROUND)
            {
                ShapeGroup4 page = singleSlideView.getPage();
                // Choosing the picker's transparent colour clears the page background instead of
                // storing that colour.
                if(event.colour != getResources().getColor(R.color.o2__colourpicker_transparent))
                {
                    page.setBackgroundColour(event.colour);
                }
                else
                {
                    page.clearBackground();
                }
                ColourEvent.colourChanged(ColourEvent.ColourTarget.BACKGROUND, event.colour);

            }
            // After any CHANGE target, the slide's thumbnail is redrawn and the toolbars
            // refreshed, even if no frame took the colour.
            contentChangedInSingleSlideView();
            refreshToolbars();

        }
    }

    private void consumeInfoEvent(PopoverEvent event)
    {
        Log.d(TAG,"consume: " + event.toString());

        if(event.getAction() == PopoverEvent.PopoverAction.SHOW)
        {
            // The popover is chosen by the active frame's type, checked in the order image, line,
            // then text shape. The first match wins. A text shape gets the editing popover only
            // while its text is being edited.
            FragmentManager fm = ((Activity)this.getContext()).getFragmentManager();
            InfoPopoverDialog dialog = null;
            ShapeFrameView selection = singleSlideView.getActiveFrame();

            if(selection != null)
            {
                if(selection instanceof ImageShape)
                {
                    Log.d(TAG,"consume: ImageInfoPopover");
                    dialog = new ImageInfoPopover();

                }
                else if (selection instanceof DottedPathView)
                {
                    Log.d(TAG,"consume: LineInfoPopover - todo");
                    dialog = new LineForPresentationPopover();
                }
                else if(selection instanceof TextShapeView)
                {

                    if (((TextShapeView)selection).isEditing())
                    {
                        Log.d(TAG,"consume: TextEditingShapeInfoPopover");
                        dialog = new TextEditingShapeInfoPopover();

                    }
                    else
                    {
                        Log.d(TAG,"consume: ShapeInfoPopover");
                        dialog = new TextPresentationPopover();

                    }
                }
            }

            if(dialog != null)
            {
               dialog.show(fm,  "InfoPopover");
            }
            else
            {
                // With no active frame, or a type none of the branches match, only a short
                // "nothing selected" toast appears.
                Toast.makeText(this.getContext().getApplicationContext(), R.string.o2__nothing_selected, Toast.LENGTH_SHORT).show();

            }
        }
        else if(event.getAction() == PopoverEvent.PopoverAction.DISMISS)
        {
            // On dismissal the active frame is re-enabled through MenuUtils.
            MenuUtils.setNoteEnabled(singleSlideView.getActiveFrame(), true);
        }
    }


    private void consumeParagraphFormatEvent(ParagraphFormatEvent event)
    {
        Log.d(TAG, "consume ParagraphFormatEvent Action: " + event);

        // Paragraph changes and requests act only on the first selected text view. With none
        // selected, the event is ignored.
        CoreTextScrollView textView = getSelectedCoreTextScrollView();
        if(textView != null)
        {
            if(event.getAction() == EventAction.CHANGE)
            {
                refreshToolbars();

                if(event.rtl != null)
                {
                    textView.setRightToLeft(event.rtl.booleanValue(), event.selectionOnly);
                }

                Paragraph3 paragraph = textView.getCurrentParagraph();

                // An alignment is applied only when the current paragraph's alignment differs. For
                // example, a center request on an already centred paragraph makes no call.
                if(event.alignment != null && paragraph != null)
                {
                    switch(event.alignment)
                    {
                        case _ta_left:
                            if(paragraph.alignment != TextEnums.ParagraphAlignmentType._ta_left)
                            {
                                textView.alignLeft(event.selectionOnly);
                            }
                            break;
                        case _ta_center:
                            if(paragraph.alignment != TextEnums.ParagraphAlignmentType._ta_center)
                            {
                                textView.alignCenter(event.selectionOnly);
                            }
                            break;
                        case _ta_right:
                            if(paragraph.alignment != TextEnums.ParagraphAlignmentType._ta_right)
                            {
                                textView.alignRight(event.selectionOnly);
                            }
                            break;
                        case _ta_justified:
                            if(paragraph.alignment != TextEnums.ParagraphAlignmentType._ta_justified)
                            {
                                textView.alignJustified(event.selectionOnly);
                            }
                            break;
                        default:
                            break;
                    }
                }

                // false removes the list and true applies it. If both bullets and numbers are set,
                // bullets are processed first and numbers second, so numbers decide the final list
                // type.
                if(event.bullets != null)
                {
                    if(!event.bullets)
                    {
                        textView.removeList(event.selectionOnly);
                    }
                    else
                    {
                        textView.applyBullets(false, event.selectionOnly);
                    }
                }

                if(event.numbers != null )
                {
                    if(!event.numbers)
                    {
                        textView.removeList(event.selectionOnly);
                    }
                    else
                    {
                        textView.applyNumbering(false, event.selectionOnly);
                    }
                }

                // Only the presence of indentRight or indentLeft matters, not its value. Each
                // present field moves the indent by one step.
                if(event.indentRight != null)
                {
                    textView.increaseIndent(event.selectionOnly);
                }
                if(event.indentLeft != null)
                {
                    textView.decreaseIndent(event.selectionOnly);
                }

                if(event.lineSpacing != null)
                {
                    // A missing lineSpacingIsMultiplier is treated as false, so the spacing is
                    // applied as an exact value.
                    if(event.lineSpacingIsMultiplier != null && event.lineSpacingIsMultiplier)
                    {
                        textView.setLineSpacingMultiple(event.lineSpacing.floatValue(), event.selectionOnly);
                    }
                    else
                    {
                        textView.setLineSpacingExact(event.lineSpacing.floatValue(), event.selectionOnly);
                    }
                }

                if(event.spaceBefore != null)
                {
                    textView.setSpaceBefore(event.spaceBefore.floatValue(), event.selectionOnly);
                }

                if(event.spaceAfter != null)
                {
                    textView.setSpaceAfter(event.spaceAfter.floatValue(), event.selectionOnly);
                }

                refreshToolbars();
            }
            if(event.getAction() == EventAction.REQUEST)
            {
                updateParagraphToolbar(true,textView);
            }
        }

    }

    private void consumeShapeEvent(ShapeEvent event)
    {
        EventAction action = event.getAction();
        if (action == EventAction.REQUEST)
        {
            // REQUEST posts the full state of the selected shapes. CREATED only logs an analytics
            // event, and CREATE opens the shape picker bound to the slide view.
            notifyShapeChanges(true);
        }
        else if (action == EventAction.CREATED)
        {
                O2Log.analyticsEvent("Action", "Shape added to presentation", null, null);
        }
        else if (action == EventAction.CREATE)
        {

            FragmentManager ft = ((Activity)this.getContext()).getFragmentManager();

            ShapePickerDialog dialog = new ShapePickerDialog(this.singleSlideView);

            dialog.show(ft, "ShapePicker");
        }
        else if (action == EventAction.CHANGE)
        {
            Log.d(TAG, "consume ShapeEvent Action Change" + event);

            refreshToolbars();
            boolean changed = false;
            List<ShapeFrameView> selectedShapeFrameViews = singleSlideView.getSelectedFrames();

            if (event.borderWidth != null)
            {
                for (ShapeFrameView view: selectedShapeFrameViews) {
                    if (view instanceof TextShapeView) {
                        ((TextShapeView)view).setBorderWidth(event.borderWidth);
                        changed = true;
                    }
                }
            }

            if(event.borderStyle != null)
            {
                for (ShapeFrameView view: selectedShapeFrameViews) {
                    if (view instanceof TextShapeView) {
                        ((TextShapeView)view).setBorderLineStyle(event.borderStyle);
                        changed = true;
                    }
                }
            }


            // Vertical alignment does not set changed, so on its own it does not call
            // notifyNotesChanged.
            if(event.verticalAlign != null)
            {
                for (ShapeFrameView view: selectedShapeFrameViews) {
                    if (view instanceof TextShapeView) {
                        ((TextShapeView)view).setAlignment(event.verticalAlign);
                    }
                }
            }

            if(event.zOrder != null)
            {
                // Reordering needs at least one selected frame and moves only the first one.
                // Passing true moves it fully to the front or back; false moves it one step.
                ShapeFrameView selectedView = selectedShapeFrameViews.get(0);

                if(event.zOrder == ShapeEvent.ZOrderMove._z_order_move_backward)
                {
                    selectedView.moveBackward(false);
                }
                else if(event.zOrder == ShapeEvent.ZOrderMove._z_order_move_forward)
                {
                    selectedView.moveForward(false);
                }
                else if(event.zOrder == ShapeEvent.ZOrderMove._z_order_move_to_back)
                {
                    selectedView.moveBackward(true);
                }
                else if(event.zOrder == ShapeEvent.ZOrderMove._z_order_move_to_front)
                {
                    selectedView.moveForward(true);
                }
            }

            refreshToolbars();

            if(changed)
            {
                singleSlideView.notifyNotesChanged();
            }

            // The shape state is reported before the thumbnail is redrawn, so the toolbars reflect
            // the new values.
            notifyShapeChanges(false);
            contentChangedInSingleSlideView();
        }
    }

    private void clearSlideAnimations()
    {
    }

    /**
     * Shows both rulers and forces them to redraw, because they follow the slide view as a note
     * moves, resizes or rotates.
     */
    private void refreshRulers()
    {
        this.showRulers(true);
        this.verticalRuler.invalidate();
        this.horizontalRuler.invalidate();
    }

    private void cancelThumbnailTask()
    {
        // Only a task that has not finished is cancelled, with interruption allowed.
        if (this.thumbnailTask != null && this.thumbnailTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            this.thumbnailTask.cancel(true);
        }
    }

    /**
     * Makes every frame targeted by an entrance effect invisible, so it can be revealed when its
     * animation plays. Targets that are hidden DiagramShape2 objects are skipped. The slide is
     * read from the thumbnail at selectedSlideIndex, so that index must already be current.
     */
    private void hideEntranceShapes(SingleSlideView slideView)
    {
        ShapeGroup4 slide = this.slideList.getSlideAt(selectedSlideIndex).getPage();

        if(slide.getAnimationSequence() != null)
        {
            ArrayValue animations = slide.getAnimationSequence().getEffects();
            if(animations != null)
            {
                int count = animations.count();
                for(int i = 0; i < count; i++)
                {
                    AnimationEffect effect = (AnimationEffect)animations.get(i);
                    ArrayList<ShapeFrameView> shapeFrameViews = new ArrayList<ShapeFrameView>();
                    EngineObject target = effect.getTarget();

                    if (target != null)
                    {
                        if (target instanceof DiagramShape2)
                        {
                            if(!((DiagramShape2) target).isHidden())
                            {
                                ShapeFrameView shape = slideView.findFrameFor(target);
                                shapeFrameViews.add(shape);
                            }
                        }
                        else
                        {
                            ShapeFrameView shape = slideView.findFrameFor(target);
                            shapeFrameViews.add(shape);
                        }
                    }

                    // Only entrance effects hide their frames. Emphasis and exit effects leave
                    // their frames visible.
                    boolean isEntrance = (effect.getPresetClass() == PresentationTypes.PresetClass.APC_Entrance);

                    if(!shapeFrameViews.isEmpty())
                    {
                        for(ShapeFrameView view : shapeFrameViews)
                        {
                            // findFrameFor may give null for a target without a frame on this
                            // slide, and such entries are skipped here.
                            if(view != null)
                            {
                                if(isEntrance)
                                {
                                    view.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sizes the slide frame to scale times the presentation's logical size. With
     * refreshLayoutParams set, it also centres the frame in the scroll view and scrolls back to
     * the origin. A new layout of the slide content happens only when the scale changed.
     */
    private void fitSlideToView(boolean refreshLayoutParams, float scale)
    {

        float w = (float)(scale * this.presentation.width);
        float h = (float)(scale * this.presentation.height);

        CopyableRect frame = singleSlideView.getFrame();

        if (refreshLayoutParams)
        {
            // Centring in the scroll view as laid out (measureChild sizes its layout params only
            // when the slide container is this view's own child, which the layout nests): a
            // 1000-pixel-wide container and a 900-pixel slide give left 50. A slide larger than the
            // container gets a negative offset.
            frame.left = (this.scrollView.getWidth() - w) / 2;
            frame.top = (this.scrollView.getHeight() - h) / 2;

            this.scrollView.setScrollX(0);
            this.scrollView.scrollToY(0);
        }

        // Without refreshLayoutParams the frame keeps its left and top and only its size changes.
        // For example, left 50 with a new width of 800 gives right 850.
        frame.right = frame.left + w;
        frame.bottom = frame.top + h;

        this.singleSlideView.setFrame(frame);

        // Exact float comparison. Laying out again is skipped when the scale is unchanged, which
        // is what happens on a plain refit.
        boolean zoomChanged = scale != this.singleSlideView.getPixelsPerLogicalUnit_();
        if (zoomChanged)
        {
            this.singleSlideView.setPixelsPerLogicalUnit_(scale);

            this.singleSlideView.updateLayout();
        }
    }

    /**
     * Shows the slide at slideIndex in play mode, with its transition if animated is true. An
     * out-of-range index, including the -1 from the visible-slide searches, ends the show.
     */
    private void playSlideAtIndex(int slideIndex, boolean animated)
    {
        Log.d(TAG, "playSlideAtIndex: " + slideIndex);

        if (slideIndex < this.slideList.getItemCount() && slideIndex >= 0)
        {
            // isSlideDrawn returns the thumbnail's hidden flag. A hidden slide is not shown;
            // NEXT_SLIDE is posted instead.
            if (this.isSlideDrawn(slideIndex))
            {
                eventBus.post(PresentationEvent.NEXT_SLIDE);
            }
            else
            {
                BitmapUtils.setRenderMode(2);

                // Pending animations are flushed and any running transition is stopped before the
                // slide changes, so nothing from the old slide plays on the new one.
                AnimationTimeline scheduler = this.singleSlideView.getAnimationScheduler();
                if (scheduler != null)
                {
                    scheduler.flushPending();
                }

                if (this.singleSlideView.getViewTransition() != null)
                {
                    this.singleSlideView.getViewTransition().stop();
                }

                if (animated)
                {
                    this.startSlideTransition(slideIndex);
                }
                else
                {
                    // Without animation, the selection is moved directly and the slide is redrawn.
                    this.selectedSlideIndex = slideIndex;
                    this.slideList.setSelectedItemIndex(slideIndex);
                    this.updateSlideDisplay(slideIndex);
                }
            }

            // Play mode is set on the slide view for every in-range index, including the
            // hidden-slide case.
            this.singleSlideView.setPlayMode(true);
        }
        else
        {
            // Stepping past either end of the visible slides lands here and stops the show.
            Log.d(TAG, "playSlideAtIndex post a Stop action");
            eventBus.post(PresentationEvent.STOP_EVENT);
        }
    }

    /**
     * The selected frames after their text was formatted: each takes its bounds from its model
     * again (the text may have resized the shape) and the shape state is posted for the toolbars.
     */
    private void updateSelectionState(List<ShapeFrameView> frames)
    {
        for (ShapeFrameView view : frames)
        {
            view.refreshFrame();
        }
        notifyShapeChanges(false);
    }

    /**
     * Compares each selected line's start and end arrows with the cached values. When they differ,
     * or on request, it posts a StyleRangeEvent. With several lines selected, each is compared
     * against the one posted before it.
     */
    private void notifyArrowHeadChanges(boolean request)
    {
        for (ShapeFrameView view: singleSlideView.getSelectedFrames())
        {
            if (view instanceof DottedPathView)
            {
                DrawingTypes.ArrowType fillStyle = ((DottedPathView)view).getStartArrow();
                DrawingTypes.ArrowType secondaryFillStyle = ((DottedPathView)view).getEndArrow();

                if(request || fillStyle != lastFillStyle || secondaryFillStyle != lastSecondaryFillStyle)
                {
                    // Outside a request, an arrow that did not change is sent as null, so
                    // listeners update only the end that changed.
                    StyleRangeEvent event =
                            new StyleRangeEvent(EventAction.CHANGED,
                                    request ? fillStyle : (fillStyle == lastFillStyle ? null : fillStyle),
                                    request ? secondaryFillStyle : (secondaryFillStyle == lastSecondaryFillStyle ? null : secondaryFillStyle));
                    eventBus.post(event);

                    lastFillStyle = fillStyle;
                    lastSecondaryFillStyle = secondaryFillStyle;
                }
            }
        }
    }

    /**
     * Scrolls the thumbnail list to the selected slide after the given delay.
     *
     * @param animated Whether the scroll is animated.
     * @param delay The delay in milliseconds.
     */
    private void scrollThumbnailsLater(final boolean animated, int delay)
    {
        // Runs after the delay so the list has its new layout. A vertical list scrolls on y and a
        // horizontal one on x, each to the selected thumbnail's offset.
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                boolean vertical = slideList.isVertical();
                if (animated)
                {
                    thumbnailScrollView.smoothScrollTo(vertical ? 0 : (int)slideList.getSelectedOffset(false),
                            vertical ? (int)slideList.getSelectedOffset(true) : 0);
                }
                else
                {
                    thumbnailScrollView.scrollTo(vertical ? 0 : (int)slideList.getSelectedOffset(false),
                            vertical ? (int)slideList.getSelectedOffset(true) : 0);
                }
                slideList.requestLayout();
            }
        }, delay);
    }

    /**
     * Refresh and update the paragraph format toolbar based on current cursor/text selection.
     *
     * @param request If this is true, all properties will be saved regardless if they have changed.
     * @param textView The text view with the selection/cursor.
     */
    private void updateParagraphToolbar(boolean request, CoreTextScrollView textView)
    {
        // Reports the current paragraph's format to the toolbars. Without a paragraph, fixed
        // defaults are reported: left alignment, no list, 1.15 multiplier spacing, 0 before, 10
        // after, one column.
        if(textView != null && textView.documentModel != null)
        {
            Paragraph3 paragraph = textView.getCurrentParagraph();

            // Default values
            TextEnums.ParagraphAlignmentType alignmentType = TextEnums.ParagraphAlignmentType._ta_left;
            boolean bulleted = false;
            boolean numbered = false;
            boolean lineSpacingMultiplier = true;
            float lineSpacing = 1.15f;
            float spaceBefore = 0.0f;
            float spaceAfter = 10f;
            int columnCount = 1;

            if(paragraph != null)
            {
                alignmentType = paragraph.alignment;
                AnimationTypes.ListType listType = paragraph.getListType();
                bulleted = listType == AnimationTypes.ListType._pls_bulleted;
                numbered = listType == AnimationTypes.ListType._pls_numbered;
                ParaSpacing spacing = paragraph.getLineSpacing();

                if(spacing != null)
                {
                    lineSpacingMultiplier = spacing.getMode() == LayoutEnums.SpacingUnit._line_spacing_multiplier;
                    // In multiplier mode the spacing's value is reported; otherwise its amount.
                    lineSpacing = (float)(lineSpacingMultiplier ? spacing.getValue() : spacing.getAmount());
                }

                spaceBefore = textView.getSpaceBefore(paragraph, spaceBefore);
                spaceAfter = textView.getSpaceAfter(paragraph, spaceAfter);
                columnCount = textView.getColumnCountAtInsertionPoint();
            }

            boolean insertionColumnsRtl = textView.isInsertionRightToLeft();

            // Update the saved "last" values
            boolean lineSpacingChanged = lastLineSpacing != lineSpacing || lastLineSpacingMultiplier != lineSpacingMultiplier;

            // The event is posted on request or when any field differs from the cache. Line
            // spacing and its mode count as one field.
            boolean dirty = request || lastAlignment != alignmentType || lastBulleted != bulleted || lastNumbered != numbered || lineSpacingChanged ||
                    lastSpaceBefore != spaceBefore || lastSpaceAfter != spaceAfter || lastColumnCount != columnCount ||
                    lastInsertionColumns != insertionColumnsRtl;

            if(dirty)
            {
                // Outside a request, unchanged fields are sent as null. For example, if only the
                // alignment went from left to center, the event carries center and nulls for
                // bullets, numbers, spacing and columns.
                ParagraphFormatEvent event =
                        new ParagraphFormatEvent(EventAction.CHANGED,
                                !request && lastAlignment == alignmentType ? null : alignmentType,
                                !request && lastBulleted == bulleted ? null : Boolean.valueOf(bulleted),
                                !request && lastNumbered == numbered ? null : Boolean.valueOf(numbered),
                                null,
                                null,
                                !request && !lineSpacingChanged ? null : Float.valueOf(lineSpacing),
                                !request && !lineSpacingChanged ? null : Boolean.valueOf(lineSpacingMultiplier),
                                !request && lastSpaceBefore == spaceBefore ? null : Float.valueOf(spaceBefore),
                                !request && lastSpaceAfter == spaceAfter ? null : Float.valueOf(spaceAfter),
                                !request && lastColumnCount == columnCount ? null : Integer.valueOf(columnCount),
                                !request && lastInsertionColumns == insertionColumnsRtl ? null : Boolean.valueOf(insertionColumnsRtl),
                                null);
                eventBus.post(event.forTextView(textView));

                // The cache is updated only when an event is posted, so a skipped call leaves it
                // unchanged.
                lastAlignment = alignmentType;
                lastBulleted = bulleted;
                lastNumbered = numbered;

                lastLineSpacing = lineSpacing;
                lastLineSpacingMultiplier = lineSpacingMultiplier;

                lastSpaceBefore = spaceBefore;
                lastSpaceAfter = spaceAfter;
                lastColumnCount = columnCount;
                lastInsertionColumns = insertionColumnsRtl;
            }
        }
    }

    /**
     * Reports rotation, border, parent frame count and anchor for each selected TextShapeView.
     * Frames whose values all match the cache are skipped unless this is a request.
     */
    private void notifyShapeChanges(boolean request)
    {
        for (ShapeFrameView view: singleSlideView.getSelectedFrames())
        {
            if (view instanceof TextShapeView)
            {
                TextShapeView textShapeView = (TextShapeView) view;
            
                float shapeRotation = textShapeView.getShapeRotation();
                float borderWidth = textShapeView.getBorderWidth();
                DrawingTypes.LineStyle borderLineStyle = textShapeView.getBorderLineStyle();
                int parentFrameCount = textShapeView.getParentFrameCount();
                TextEnums.WrapType transitionType = null;
                DrawingTypes.TextAnchor anchor = textShapeView.getTextAnchor();

                // Border width and style are treated as one field, so a change in either sends
                // both.
                boolean borderChanged = borderWidth != lastBorderWidth || borderLineStyle != lastBorderStyle;

                if(!request && shapeRotation == lastShapeRotation &&
                        !borderChanged &&
                        parentFrameCount == lastParentFrameCount.intValue() &&
                        transitionType == lastTransition &&
                        anchor == lastAnimation)
                {
                    continue;
                }

                // Rotation and border values go as null when unchanged. Parent frame count and
                // anchor are included in every posted event.
                ShapeEvent event =
                    new ShapeEvent(EventAction.CHANGED,
                            !request && shapeRotation == lastShapeRotation ? null : Float.valueOf(shapeRotation),
                            null,
                            !request && !borderChanged ? null : Float.valueOf(borderWidth),
                            !request && !borderChanged ? null : borderLineStyle,
                            null,
                            Integer.valueOf(parentFrameCount),
                            transitionType == null ? null : Integer.valueOf(transitionType.getCode()),
                            anchor);
                eventBus.post(event);

                lastShapeRotation = shapeRotation;
                lastBorderWidth = borderWidth;
                lastBorderStyle = borderLineStyle;
                lastParentFrameCount = parentFrameCount;
                lastTransition = transitionType;

                lastAnimation = anchor;
            }
        }
    }

    /**
     * Hides the overlay bitmap and sets its image to null.
     */
    private void showSlideDisplayReset(boolean clearBitmaps)
    {
        // Clears and hides the transition overlay. With clearBitmaps set, it also reselects
        // selectedSlideIndex and redraws that slide before starting the slide's animation
        // timeline.
        this.overlayImage.setVisibility(INVISIBLE);
        this.overlayImage.setImageBitmap(null);

        if (clearBitmaps)
        {
            this.slideList.setSelectedItemIndex(selectedSlideIndex);

            this.updateSlideDisplay(selectedSlideIndex);
        }

        // The GL texture view used by transitions is hidden once the transition has finished.
        TextureView textureView = (TextureView)this.findViewById(R.id.o2__presentation_textureViewGL);
        textureView.setVisibility(INVISIBLE);

        // A fresh timeline is built for the shown slide and started up to its first click. It is
        // null when the slide has no animation sequence, and then nothing is begun.
        AnimationTimeline scheduler = this.createAnimationScheduler(this.slideList.getSelectedSlideObject().getPage(), this.singleSlideView);
        if (scheduler != null)
        {
            scheduler.advanceIfNotClick();
        }
    }

    /**
     * Each ruler is shown only if it is not already visible. The flag is passed through to the
     * ruler's show.
     */
    private void showRulers(boolean fromPanGesture)
    {
        if (this.verticalRuler.getVisibility() != View.VISIBLE)
        {
            this.verticalRuler.show(fromPanGesture);
        }

        if (this.horizontalRuler.getVisibility() != View.VISIBLE)
        {
            this.horizontalRuler.show(fromPanGesture);
        }
    }

    private void hideRulers(boolean fromPinchGesture)
    {
        if (this.verticalRuler.getVisibility() == View.VISIBLE)
        {
            this.verticalRuler.hide(fromPinchGesture);
        }

        if (this.horizontalRuler.getVisibility() == View.VISIBLE)
        {
            this.horizontalRuler.hide(fromPinchGesture);
        }
    }

    /**
     * Finds the first slide at or after the given index that is not hidden.
     *
     * @param startIndex The index to start searching from.
     * @return The index of the next visible slide, otherwise returns "-1".
     */
    private int nextVisibleSlideIndex(int startIndex)
    {
        // Searches forward from startIndex inclusive. For example, with slides 0 to 4 and slide 2
        // hidden, startIndex 2 gives 3, and startIndex 5 gives -1.
        List<SlideThumbnail> thumbnails = slideList.getItems();
        if (startIndex < thumbnails.size())
        {
            for (int i = startIndex; i < thumbnails.size(); ++i)
            {
                 if (!thumbnails.get(i).isHidden())
                 {
                     return i;
                 }
            }
        }

        return -1;
    }

    /**
     * Finds the first slide at or before the given index that is not hidden.
     *
     * @param startIndex The index to start searching from.
     * @return The index of the previous visible slide, otherwise returns "-1".
     */
    private int previousVisibleSlideIndex(int startIndex)
    {
        // Searches backward from startIndex inclusive. A startIndex of -1 skips the loop and gives
        // -1, which makes playSlideAtIndex stop the show.
        List<SlideThumbnail> thumbnails = slideList.getItems();
        if (startIndex < thumbnails.size())
        {
            for (int i = startIndex; i >= 0; --i)
            {
                 if (!thumbnails.get(i).isHidden())
                 {
                     return i;
                 }
            }
        }

        return -1;
    }

    /**
     * Plays the transition stored on the incoming slide. If that slide has no transition, it
     * selects the slide and resets the display at once.
     */
    private void startSlideTransition(int nextSlideIndex)
    {
        ShapeGroup4 currentPage = this.slideList.getSlideAt(nextSlideIndex).getPage();
        SlideTransition slideTransition = currentPage.getTransition();
        if (slideTransition != null)
        {
            int width = this.singleSlideView.getWidth();
            int height = this.singleSlideView.getHeight();

            // Refresh the current slide bitmap
            this.currentSlideBitmap = BitmapUtils.reuseOrCreate(this.currentSlideBitmap, width, height);
            Bitmap currentBitmap = BitmapUtils.drawView(this.singleSlideView, this.currentSlideBitmap);
            this.overlayImage.setImageBitmap(currentBitmap);
            this.overlayImage.setVisibility(VISIBLE);

            AnimationTimeline scheduler = this.singleSlideView.getAnimationScheduler();
            if (scheduler != null)
            {
                scheduler.reset();
            }

            // selectedSlideIndex and the list selection are updated before updateSlideDisplay,
            // which reads the list's selection.
            this.selectedSlideIndex = nextSlideIndex;
            this.slideList.setSelectedItemIndex(this.selectedSlideIndex);

            this.updateSlideDisplay(this.selectedSlideIndex);
            // Entrance shapes are hidden before the incoming snapshot is taken, so they are absent
            // from the transition image and appear later through their animations.
            this.hideEntranceShapes(this.singleSlideView);

            this.singleSlideView.invalidate();

            // Refresh the next slide bitmap
            this.nextSlideBitmap = BitmapUtils.reuseOrCreate(this.nextSlideBitmap, width, height);
            Bitmap nextBitmap = BitmapUtils.drawView(this.singleSlideView, this.nextSlideBitmap);
            this.singleSlideView.setTransitionTextureView(this.getTransitionTextureView());
            ViewAnimation transition =
                    this.createViewTransition(slideTransition, this.singleSlideView, currentBitmap, nextBitmap);

            this.singleSlideView.setViewTransition(transition);

            // A transition attaches to this view to run. If none could be created, the display is
            // reset straight to the new slide.
            if (this.singleSlideView.getViewTransition() != null)
            {
                this.singleSlideView.getViewTransition().attachView(this);
            }
            else
            {
                this.showSlideDisplayReset(true);
            }
        }
        else
        {
            this.selectedSlideIndex = nextSlideIndex;
            this.showSlideDisplayReset(true);
        }
    }

    private void dismissInputMethod()
    {
        // Focus is moved to this view first. Then, if the input method is accepting text, the
        // keyboard is hidden and the slide's selection cleared.
        requestFocus();

        Activity activity = (Activity)getContext();
        View currentFocus = activity.getCurrentFocus();
        Log.d(TAG, "dismissInputMethodAndDeselectTheActiveFrameInCase currentFocus is: " + currentFocus);

        if (currentFocus != null && ViewLayoutUtils.isImeAcceptingText(activity))
        {
            ViewLayoutUtils.hideKeyboard(activity, currentFocus.getWindowToken());
            this.singleSlideView.clearSelection();
        }
    }

    /**
     * Fades out, restores the editing user interface and fades back in.
     */
    private void exitPlayMode()
    {
        // The fade-out keeps its end state through setFillAfter, so the view stays invisible until
        // the fade-in replaces that animation.
        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(mediumAnimDuration);
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                final Activity activity = (Activity)getContext();
                activity.getActionBar().show();
                // Clearing the system UI flags undoes the immersive flags set by fadeInToPlayMode.
                setSystemUiVisibility(0);

                postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // After the short delay the editing background, window mode and 95% fit
                        // are restored and the current slide is redrawn, all while the view is
                        // still invisible, before the fade-in.
                        scrollView.setBackgroundColor(getResources().getColor(R.color.o2__presentation_background_color));
                        ViewLayoutUtils.exitFullScreen(activity);
                        requestLayout();
                        updateScaleFromLayout();
                        fitSlideToView(true, pixelsPerUnit * 0.95f);
                        updateSlideDisplay(selectedSlideIndex);

                        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                        fadeIn.setInterpolator(new AccelerateInterpolator());
                        fadeIn.setDuration(mediumAnimDuration);
                        fadeIn.setFillAfter(true);
                        scrollThumbnailsLater(false, 0);
                        PresentationView.this.startAnimation(fadeIn);
                        singleSlideView.setPlayMode(false);
                    }
                }, shortAnimDuration);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationStart(Animation animation)
            {
            }
        });

        startAnimation(fadeOut);
    }

    /**
     * A note with an active frame only refreshes that frame. With nothing active, the whole slide
     * view is laid out again.
     */
    private void refreshSelectedNoteLayout()
    {
        ShapeFrameView selection = this.singleSlideView.getActiveFrame();
        if (selection != null)
        {
            selection.refreshFrame();
        }
        else
        {
            this.singleSlideView.updateLayout();
        }
    }

    /**
     * Gives the slide view an animation timeline with this view as listener, reusing and resetting
     * the one it already holds. One animation is added per effect whose target has a frame.
     * Returns null when the page has no animation sequence or effects, or when page or view is
     * null.
     */
    AnimationTimeline createAnimationScheduler(ShapeGroup4 page, SingleSlideView slideView)
    {
        AnimationTimeline scheduler;
        if (page != null && slideView != null)
        {
            scheduler = slideView.getAnimationScheduler();
            if (scheduler == null)
            {
                scheduler = new AnimationTimeline();
                scheduler.setListener(this);
                slideView.setAnimationScheduler(scheduler);
            }
            else
            {
                scheduler.reset();
            }

            // When null is returned for a page without animations, the slide view still keeps the
            // reset timeline it holds.
            if (page.getAnimationSequence() == null)
            {
                scheduler = null;
            }
            else
            {
                ArrayValue animations = page.getAnimationSequence().getEffects();
                if (animations == null)
                {
                    scheduler = null;
                }
                else
                {
                    for (int i = 0; i < animations.count(); i++)
                    {
                        AnimationEffect effect = (AnimationEffect)animations.get(i);
                        ArrayList<ShapeFrameView> shapeFrameViews = new ArrayList<ShapeFrameView>();
                        EngineObject target = effect.getTarget();

                        // Effects without a target, or targeting a hidden DiagramShape2, add no
                        // frame and so create no animation.
                        if (target != null && (target instanceof DiagramShape2 ? !((DiagramShape2)target).isHidden() : true))
                        {
                            shapeFrameViews.add(slideView.findFrameFor(target));
                        }

                        if (!shapeFrameViews.isEmpty())
                        {
                            SequencedTransition animation = new AnimationFactory().createAnimation(effect, shapeFrameViews, null, this);
                            if (animation != null)
                            {
                                scheduler.addAnimation(animation);
                            }
                        }
                    }
                }
            }
        }
        else
        {
            scheduler = null;
        }

        return scheduler;
    }

    ViewAnimation createViewTransition(SlideTransition slideTransition, SingleSlideView slideView, Bitmap currentBitmap, Bitmap nextBitmap)
    {
        // A new TransitionFactory is used for each transition. It gets both bitmaps and this view
        // as listener, which is notified through onFinished.
        return new TransitionFactory().playTransition(slideTransition, this, slideView, currentBitmap, nextBitmap);
    }

    /******************************************************************************************************************
     * Overridden methods
     */

    @Override
    public void onScrollViewReset(FullScrollView slideThumbnailsScrollView)
    {
        // Scrolls the given scroll view back to its origin and centres the slide frame in it using
        // measured sizes, keeping the frame's width and height.
        slideThumbnailsScrollView.setScrollX(0);
        slideThumbnailsScrollView.scrollToY(0);

        CopyableRect frame = this.singleSlideView.getFrame();

        float w = frame.width();
        float h = frame.height();
        frame.left = (slideThumbnailsScrollView.getMeasuredWidth() - w) / 2;
        frame.top = (slideThumbnailsScrollView.getMeasuredHeight() - h) / 2;

        frame.bottom = frame.top + h;
        frame.right = frame.left + w;

        this.singleSlideView.setFrame(frame);
    }

    @Override
    public void onScaleChanged(FullScrollView slideThumbnailsScrollView, float scale)
    {
        // During a pinch the slide is scaled as a view, relative to its laid-out scale. For
        // example, content laid out at 2.0 with a gesture scale of 3.0 is drawn at 1.5 times.
        // onScaleEnded then lays it out again at the real scale.
        float scaleRatio = scale / this.singleSlideView.getPixelsPerLogicalUnit_();
        this.singleSlideView.setScaleX(scaleRatio);
        this.singleSlideView.setScaleY(scaleRatio);
    }

    @Override
    public void onNoteAdded(ShapeFrameView view)
    {
    }

    public void consumePresentationEvent(PresentationEvent event)
    {
        Log.d(TAG, "consume PresentationEvent: " + event);

        PresentationEvent.PresentationAction action = event.getAction();

        // Outside play mode navigation starts from slide 0; in play mode it starts from the list's
        // current selection.
        int startingSlideIndex = 0;
        if (this.inPlayMode)
        {
            startingSlideIndex = this.slideList.getSelectedItemIndex();
        }

        int nextSlideIndex = nextVisibleSlideIndex(startingSlideIndex);

        // PLAY starts the show only when not already playing and at least one visible slide exists
        // at or after the start index. Otherwise it does nothing.
        if (!this.inPlayMode &&
                action == PresentationEvent.PresentationAction.PLAY &&
                nextSlideIndex >= 0)
        {
            this.hideRulers(false);

            this.inPlayMode = true;
            this.setPlayMode(this.inPlayMode);
        }

        if (this.inPlayMode &&
                action == PresentationEvent.PresentationAction.STOP)
        {
            this.inPlayMode = false;
            this.setPlayMode(this.inPlayMode);
        }

        // Navigation applies only in play mode. A PLAY that has just started the show reaches this
        // block but matches none of its actions.
        if (this.inPlayMode)
        {
            if (action == PresentationEvent.PresentationAction.MOVE_FORWARD)
            {
                AnimationTimeline scheduler = this.singleSlideView.getAnimationScheduler();
                if (scheduler != null && scheduler.hasNext())
                {
                    scheduler.requestAdvance();
                }
                else
                {
                    // With no further animation step on this slide, the next visible slide plays.
                    // For example, at slide 1 with slide 2 hidden, slide 3 plays; at the last
                    // slide the search gives -1 and the show stops.
                    this.playSlideAtIndex(this.nextVisibleSlideIndex(startingSlideIndex + 1), true);
                }
            }
            else if (action == PresentationEvent.PresentationAction.MOVE_BACK)
            {
                AnimationTimeline scheduler = this.singleSlideView.getAnimationScheduler();
                boolean shouldRewind = true;
                if (scheduler != null && scheduler.hasNext())
                {
                    // A timeline that can still step back rewinds one step instead. Only when it
                    // cannot does the previous visible slide show, without a transition.
                    shouldRewind = !scheduler.requestRewind();
                }

                if (shouldRewind)
                {
                    this.playSlideAtIndex(this.previousVisibleSlideIndex(startingSlideIndex - 1), false);
                }
            }
            else if (action == PresentationEvent.PresentationAction.GO_TO_START)
            {
                // A pending animation step on the current slide is played first. The jump to the
                // first visible slide happens on a later GO_TO_START with nothing left to play.
                AnimationTimeline scheduler = this.singleSlideView.getAnimationScheduler();
                if (scheduler != null && scheduler.hasNext())
                {
                    scheduler.requestAdvance();
                }
                else
                {
                    this.playSlideAtIndex(this.nextVisibleSlideIndex(0), true);
                }
            }
            else if (action == PresentationEvent.PresentationAction.GO_TO_END)
            {
                AnimationTimeline scheduler = this.singleSlideView.getAnimationScheduler();
                if (scheduler != null && scheduler.hasNext())
                {
                    scheduler.requestAdvance();
                }
                else
                {
                    // Goes to the last visible slide, searching back from the final index.
                    this.playSlideAtIndex(this.previousVisibleSlideIndex(this.slideList.getItemCount() - 1), true);
                }
            }
        }
    }

    public void consumeSlideEvent(SheetEvent event)
    {
        Log.d(TAG, "consume PresentationSlideEvent: " + event);

        SheetEvent.SheetAction action = event.getAction();
        // Delete, create, duplicate, created, reorder and background changes are ignored unless
        // the document is being edited. Select, hide and unhide always run.
        boolean isEditing = isEditing();

        if (action == SheetEvent.SheetAction.SELECT)
        {
            this.onSlideSelected(event.index);
        }

        else if (action == SheetEvent.SheetAction.DELETE &&
                isEditing)
        {
            this.deleteSelectedSlide();
            ((Activity)this.getContext()).invalidateOptionsMenu();
        }

        else if (action == SheetEvent.SheetAction.CREATE &&
                isEditing)
        {
            List<CellSource> slidePoolSelector = new ArrayList<CellSource>();
            slidePoolSelector.add(new CellList(this.presentation));

            FragmentManager ft = ((Activity)this.getContext()).getFragmentManager();

            DialogFragment prevDialog = (DialogFragment)ft.findFragmentByTag("InsertSlideDialogFragment");
            // A new insert dialog opens only if no dialog with the same tag is currently resumed
            // and not being removed, so repeated requests do not stack dialogs.
            if (prevDialog == null || !prevDialog.isResumed() || prevDialog.isRemoving())
            {
                int newSlideIndex = this.slideList.getSelectedItemIndex() + 1;

                InsertSlideDialogFragment<CellSource> dialog = new InsertSlideDialogFragment<CellSource>(slidePoolSelector, this.presentation, newSlideIndex);
                dialog.show(ft, "InsertSlideDialogFragment");
            }
        }

        else if (action == SheetEvent.SheetAction.DUPLICATE &&
                isEditing)
        {
            int newSlideIndex = this.slideList.getSelectedItemIndex() + 1;
            // The copy goes right after the selected slide. Its thumbnail is added by the CREATED
            // event posted next, which this view handles itself.
            ShapeGroup4 duplicatedSlide = this.presentation.duplicateSlide(this.singleSlideView.getPage(), newSlideIndex);

            eventBus.post(new SheetEvent(SheetEvent.SheetAction.CREATED, duplicatedSlide));
        }

        else if (action == SheetEvent.SheetAction.CREATED &&
                isEditing)
        {
            // The thumbnail for a new slide goes right after the current selection, is rendered
            // immediately with a fresh slide view, and is then selected and scrolled into view.
            int newSlideIndex = this.slideList.getSelectedItemIndex() + 1;

            ShapeGroup4 slide = event.getPayload();
            SlideThumbnail.renderThumbnail(SlideThumbnail.createSlideView(this, this.slideList.getSlideWidth(), this.presentation),
                    this.createSlideThumbnail(newSlideIndex, slide));

            // updates the view and selection
            this.slideList.layoutSlides();
            this.selectSlideAndScroll(newSlideIndex);

            ((Activity)this.getContext()).invalidateOptionsMenu();
        }

        else if (action == SheetEvent.SheetAction.HIDE ||
                action == SheetEvent.SheetAction.UNHIDE)
        {
            // HIDE and UNHIDE update both the slide model and its thumbnail through
            // setSlideHidden.
            this.setSlideHidden(event.index, action == SheetEvent.SheetAction.HIDE);
        }

        else if (action == SheetEvent.SheetAction.REORDER &&
                isEditing)
        {
            Log.d(TAG, "consume PresentationSlideEvent reorder from: " + event.index + " to: " + event.toIndex);
            if (event.toIndex != event.index)
            {
                // A target equal to the last position is increased by one before moveSlide. For
                // example, with five slides a move to 4 calls moveSlide(index, 5). The SELECT
                // posted afterwards still uses the unadjusted toIndex.
                int to = event.toIndex;

                // If the target is the visually last
                if (to + 1 == this.presentation.getSlideCount())
                {
                    to += 1;
                }

                // Update the presentation
                this.presentation.moveSlide(event.index, to);

                // Make sure the presentation and the UI are in sync
                if (event.selectAfterReorder)
                {
                    eventBus.post(new SheetEvent(SheetEvent.SheetAction.SELECT, event.toIndex));
                }
            }
        }

        else if (action == SheetEvent.SheetAction.BACKGROUND_CHANGE &&
                isEditing)
        {
            // Opens the colour dialog for the slide background.
            DialogEvent.show(ColourEvent.ColourTarget.BACKGROUND, false);
        }
    }

    @Override
    public void attachDataFragment(IDataFragment dataFragment, String stringValue)
    {
        super.attachDataFragment(dataFragment, stringValue);

        // The attached document's model is taken as the presentation. The slide list follows the
        // editing state and the single slide view reloads from the list's selection.
        Object document = this.document.model;
        this.presentation = (SlideMaster2)document;
        ((Activity)getContext()).invalidateOptionsMenu();

        slideList.setEditable(isEditing());

        this.updateSingleSlideView();
    }

    public void animateTransition(SequencedTransition transitionType, boolean playAll)
    {
        AnimationTimeline scheduler = this.singleSlideView.getAnimationScheduler();
        if (scheduler != null)
        {
            // Plays a single sequenced animation on the current slide's timeline. Without a
            // timeline the call does nothing.
            scheduler.play(transitionType, playAll);
        }
    }

    void playViewAnimation(final ViewAnimation viewTransition)
    {
        this.playViewAnimation(viewTransition, this.singleSlideView);
    }

    void playViewAnimation(final ViewAnimation transition, final SingleSlideView singleSlideView)
    {
        // The reset and stop are posted through the handler, so they run on a later pass of the
        // looper rather than inside the transition's finish callback.
        Runnable run = new Runnable()
        {
            @Override
            public void run()
            {
                Log.d(TAG, "Removing transition and showing slide " + selectedSlideIndex);

                // Passing false keeps the current slide on screen and only clears the overlay,
                // hides the texture view and starts the slide's animations.
                showSlideDisplayReset(false);

                transition.stop();
            }
        };

        this.handler.post(run);
    }

    @Override
    public void onFinished(ViewAnimation cATransitionAnimation, boolean b)
    {
        this.playViewAnimation(cATransitionAnimation);
    }

    @Override
    public void onLeftOffsetChanged(double newLeftOffset)
    {
    }

    @Override
    public void onContentScrolled(int left, int top, int oldLeft, int oldTop)
    {
        // Scrolling the slide moves an editing cursor on screen, so the active text shape's cursor
        // is placed again.
        ShapeFrameView selection = singleSlideView.getActiveFrame();

        if(selection != null && selection instanceof TextShapeView)
        {
            EmbeddedTextView textView = ((TextShapeView)selection).getEmbeddedTextView();

            if(textView != null)
            {
                textView.updateCursorPosition();
            }
        }
    }

    @Override
    public void onContentOffsetChanged(Point offset)
    {
    }

    @Override
    public void onRulerDragStart(DocumentRuler document)
    {
    }

    public void onRulerZoomRegionKnown(DocumentRuler document, SeriesPoint mouseButtonType, double xCoordinate, int yCoordinate)
    {
    }

    void setPlayMode(boolean isInPlayMode)
    {
        Log.d(TAG, "SetPlayMode: " + isInPlayMode);

        Activity activity = (Activity)this.getContext();

        if (isInPlayMode)
        {
            // Entering play mode cancels thumbnail drawing. Leaving it draws thumbnails for the
            // visible range on a later pass, once the thumbnail strip has been laid out again.
            this.cancelThumbnailTask();

            this.fadeInToPlayMode();

            ViewLayoutUtils.enterFullScreen(activity);

            O2Log.analyticsEvent("Action", "Presentation played", null, null);
        }
        else
        {
            this.exitPlayMode();

            // Create a thumbnail for slides that did not have them before.
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    int startIndex = slideList.getVisibleSlideStartIndex();
                    int endIndex = slideList.getVisibleSlideEndIndex();
                    // subList's end is exclusive, so endIndex + 1 includes the last visible
                    // thumbnail.
                    List<SlideThumbnail> thumbnails = slideList.getItems().subList(startIndex, endIndex + 1);

                    createThumbnails(0, thumbnails.toArray(new SlideThumbnail[thumbnails.size()]));
                }
            });
        }
    }

    @Override
    public void prepareMenu(Menu menu)
    {
        super.prepareMenu(menu);

        // Every editing item requires at least one slide and editing. The picture and
        // background-image items also need an image picker on the device.
        boolean hasSlides = presentation != null && presentation.getSlideCount() > 0;
        boolean isEditing = this.isEditing();
        boolean hasImagePicker = GraphicsUtils.hasImagePicker(this.getContext());

        MenuItem item = menu.findItem(R.id.o2__menu_play);
        if (item != null)
        {
            // Play is offered whenever there are slides and the document's feature check passes,
            // whether or not the document is being edited.
            item.setVisible(hasSlides && this.hasFeature(4));
        }
        item = menu.findItem(R.id.o2__menu_new);
        if (item != null)
        {
            item.setVisible(isEditing && hasSlides);
        }
        item = menu.findItem(R.id.o2__menu_new_picture);
        if (item != null)
        {
            item.setVisible(isEditing && hasSlides && hasImagePicker);
        }
        item = menu.findItem(R.id.o2__menu_new_shape);
        if (item != null)
        {
            item.setVisible(isEditing && hasSlides);
        }
        item = menu.findItem(R.id.o2__menu_info);
        if (item != null)
        {
            item.setVisible(isEditing && hasSlides);
        }
        item = menu.findItem(R.id.o2__menu_set_background);
        if (item != null)
        {
            item.setVisible(isEditing && hasSlides);
        }
        item = menu.findItem(R.id.o2__menu_set_background_from_image);
        if (item != null)
        {
            item.setVisible(isEditing && hasSlides && hasImagePicker);
        }
    }

    @Override
    public void onGestureEnded(boolean isPanInteraction, int pointerCount)
    {
        // When a pan or pinch ends, the active text cursor is placed again and the thumbnail strip
        // is scrolled back to the selected slide.
        ShapeFrameView selection = singleSlideView.getActiveFrame();

        if(selection != null && selection instanceof TextShapeView)
        {
            EmbeddedTextView textView = ((TextShapeView)selection).getEmbeddedTextView();

            if(textView != null)
            {
                textView.updateCursorPosition();
            }
        }
        scrollThumbnailsLater(false, 0);
    }

    @Override
    public void inflateMenu(Menu menu, MenuInflater menuInflater)
    {
        super.inflateMenu(menu, menuInflater);

        menuInflater.inflate(R.menu.o2__presentation_menu, menu);
    }

    @Override
    public void onEvent(Event<?> bus)
    {
        // Events are dispatched by their class, taking the first matching branch. Image events go
        // to handleDocumentEvent, which gives the superclass the first chance to handle them.
        Log.d(TAG, "consume: " + bus.toString());

        if (bus instanceof PresentationEvent)
        {
           this.consumePresentationEvent((PresentationEvent)bus);
        }
        else if (bus instanceof SheetEvent)
        {
            this.consumeSlideEvent((SheetEvent)bus);
        }
        else if (bus instanceof ImageEvent)
        {
            this.handleDocumentEvent((ImageEvent)bus);
        }
        else if (bus instanceof ShapeEvent)
        {
            this.consumeShapeEvent((ShapeEvent)bus);
        }
        else if (bus instanceof StyleRangeEvent)
        {
            this.consumeArrowHeadEvent((StyleRangeEvent)bus);
        }
        else if (bus instanceof PopoverEvent)
        {
            this.consumeInfoEvent((PopoverEvent)bus);
        }
        else if (bus instanceof ColourEvent)
        {
            this.consumeColourEvent((ColourEvent)bus);
        }
        else if (bus instanceof ParagraphFormatEvent)
        {
            this.consumeParagraphFormatEvent((ParagraphFormatEvent)bus);
        }
        else if (bus instanceof FontEvent)
        {
            this.consumeCharacterFormatEvent((FontEvent)bus);
        }
    }

    @Override
    public void onOrientationChanged(int orientation)
    {
        super.onOrientationChanged(orientation);

        // In portrait the pane runs along the bottom and the thumbnails scroll horizontally; in
        // landscape the pane runs down the side and they scroll vertically.
        this.thumbnailScrollView.setFillViewportX(this.isPortrait);
        this.thumbnailScrollView.setFillViewportY(!this.isPortrait);

        slidePane.setOrientation(isPortrait ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        this.slideList.setVertical(!this.isPortrait);

        this.refreshSelectedNoteLayout();
        // The thumbnails are scrolled to the selection after 250 milliseconds, once the new
        // orientation has been laid out.
        this.scrollThumbnailsLater(false, 250);
    }

    @Override
    public void onScaleEnded(FullScrollView slideThumbnailsScrollView, float scale)
    {
        // The pinch's temporary view scale is removed, and the slide is laid out again at the
        // final scale in the same call, so the content is re-rendered rather than stretched.
        this.singleSlideView.setScaleX(1.0f);
        this.singleSlideView.setScaleY(1.0f);

        this.fitSlideToView(true, scale);
    }

    @Override
    public void onNoteMoveStarted(ShapeFrameView view)
    {
        this.showRulers(true);
    }

    @Override
    public void handleEvent(HyperlinkBase hyperlink)
    {
        // A specific-slide link selects that slide directly. First, last, next and previous links
        // are turned into presentation events. Any other action goes to the superclass.
        switch (hyperlink.getActionType())
        {
            case _hyperlink_first_slide:
                eventBus.post(PresentationEvent.FIRST_SLIDE);
                return;

            case _hyperlink_last_slide:
                eventBus.post(PresentationEvent.LAST_SLIDE);
                return;

            case _hyperlink_next_slide:
                eventBus.post(PresentationEvent.NEXT_SLIDE);
                return;

            case _hyperlink_previous_slide:
                eventBus.post(PresentationEvent.PREVIOUS_SLIDE);
                return;

            case _hyperlink_specific_slide:
                int slideIndex = hyperlink.getSlideIndex(this.presentation);
                this.selectSlideAndScroll(slideIndex);
                return;

            default:
                break;
        }

        super.handleEvent(hyperlink);
    }

    @Override
    public void onRulerChanged(DocumentRuler document)
    {
    }

    @Override
    public boolean onBackPressed()
    {
        // In play mode Back stops the show and is consumed. Otherwise the superclass decides.
        if (this.inPlayMode)
        {
            PresentationEvent.requestStop();
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Event listener
        eventBus.register(this, PresentationEvent.class, new Enum[] { PresentationEvent.PresentationAction.PLAY, PresentationEvent.PresentationAction.STOP, PresentationEvent.PresentationAction.REQUEST,
                PresentationEvent.PresentationAction.MOVE_BACK, PresentationEvent.PresentationAction.MOVE_FORWARD, PresentationEvent.PresentationAction.GO_TO_END, PresentationEvent.PresentationAction.GO_TO_START });

        // Registration happens in onStart and is undone in onStop, so no bus events reach this
        // view while it is stopped.
        eventBus.register(this, ImageEvent.class, ImageEvent.ImageAction.SELECTED_IMAGE);
        eventBus.register(this, ImageEvent.class, ImageEvent.ImageAction.SELECTED_BACKGROUND);
        eventBus.register(this, ImageEvent.class, ImageEvent.ImageAction.DATA_LOADED);

        // Shape events are registered for change, create, created and request, matching the
        // branches of consumeShapeEvent.
        eventBus.register(this, ShapeEvent.class, new Enum[] { EventAction.CHANGE, ShapeEvent.ShapeAction.CREATE, EventAction.CREATED, EventAction.REQUEST });

        eventBus.register(this, SheetEvent.class, new Enum[]
                { SheetEvent.SheetAction.DELETE, SheetEvent.SheetAction.SELECT, SheetEvent.SheetAction.SELECTED, SheetEvent.SheetAction.CREATE, SheetEvent.SheetAction.CREATED, SheetEvent.SheetAction.DUPLICATE, SheetEvent.SheetAction.DUPLICATED,
                SheetEvent.SheetAction.HIDE, SheetEvent.SheetAction.UNHIDE, SheetEvent.SheetAction.REORDER, SheetEvent.SheetAction.BACKGROUND_CHANGE });

        eventBus.register(this, PopoverEvent.class, new Enum[] { PopoverEvent.PopoverAction.SHOW, PopoverEvent.PopoverAction.DISMISS });

        eventBus.register(this, ColourEvent.class, EventAction.CHANGE);
        eventBus.register(this, ColourEvent.class, EventAction.REQUEST);

        eventBus.register(this, FontEvent.class, EventAction.CHANGE);
        eventBus.register(this, FontEvent.class, EventAction.REQUEST);

        eventBus.register(this, ParagraphFormatEvent.class, EventAction.CHANGE);
        eventBus.register(this, ParagraphFormatEvent.class, EventAction.REQUEST);

        eventBus.register(this, StyleRangeEvent.class, EventAction.REQUEST);
        eventBus.register(this, StyleRangeEvent.class, EventAction.CHANGE);

        // The scroll view and slide list register their own listeners alongside this view's, and
        // are unregistered in onStop.
        scrollView.registerEvents();
        slideList.registerEvents();
    }

    /**
     * Redraws the slide view from the slide list's selection. The index argument is only
     * range-checked, so callers must set the list selection first.
     */
    void updateSlideDisplay(int currentSlideIndex)
    {
        if (currentSlideIndex >= 0 && currentSlideIndex < this.slideList.getItemCount())
        {
            ShapeGroup4 currentPage = this.slideList.getSelectedSlideObject().getPage();
            if (currentPage != null)
            {
                AnimationTimeline scheduler = this.singleSlideView.getAnimationScheduler();
                if (scheduler != null)
                {
                    scheduler.reset();
                }

                // The keyboard is dismissed and any selection cleared before the page is swapped.
                this.dismissInputMethod();

                // Force layout on animation view
                this.singleSlideView.setLayoutDeferred(true);
                this.singleSlideView.setPageAndUpdate(currentPage);
                this.singleSlideView.updateLayout();
                this.singleSlideView.setLayoutDeferred(false);
                this.singleSlideView.invalidate();

                // The one-shot layout listener removes itself and prepares the timeline only after
                // the new slide has been laid out, when the frames' positions are known.
                this.singleSlideView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        singleSlideView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        AnimationTimeline scheduler = singleSlideView.getAnimationScheduler();
                        if (scheduler != null)
                        {
                            scheduler.prepare();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onNoteMoveEnded(ShapeFrameView view)
    {
        // The rulers are hidden once the move ends, and the thumbnail is redrawn only if the
        // note's content actually changed.
        this.hideRulers(true);

        if (view.hasContentChanged())
        {
            this.contentChangedInSingleSlideView();
        }
    }

    @Override
    public void onRulerDragEnd(DocumentRuler document)
    {
    }

    @Override
    public void onPause()
    {
        super.onPause();

        Log.d(TAG, "onPause");
    }

    void onSlideSelected(int newIndex)
    {
        Log.d(TAG, "slideSelected: " + newIndex);

        // Selecting a slide in the editor also recomputes the fit scale and refits the slide at
        // 95%, undoing any zoom on the previous slide.
        BitmapUtils.setRenderMode(2);

        this.slideList.setSelectedItemIndex(newIndex);
        this.updateSlideDisplay(newIndex);

        this.updateScaleFromLayout();
        float scale = pixelsPerUnit * 0.95f;
        this.fitSlideToView(true, scale);
    }

    @Override
    public void onNoteResizeStarted(ShapeFrameView view)
    {
        this.showRulers(true);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Log.d(TAG, "onResume");
    }

    @Override
    public void onNoteResizeEnded(ShapeFrameView view)
    {
        this.hideRulers(true);

        if (view.hasContentChanged())
        {
            this.contentChangedInSingleSlideView();
        }
    }

    public boolean isSlideDrawn(int slideIndex)
    {
        // Returns the thumbnail's hidden flag. playSlideAtIndex skips a slide when this is true.
        return this.slideList.getSlideAt(slideIndex).isHidden();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        Log.d(TAG, "onStop");

        // Unregistering from the bus comes first. The transition bitmaps are then recycled, and
        // any text being edited stops its cursor and ends editing.
        eventBus.unregister(this);

        BitmapUtils.recycle(this.currentSlideBitmap);
        BitmapUtils.recycle(this.nextSlideBitmap);

        this.scrollView.unregisterEvents();
        this.slideList.unregisterEvents();

        ShapeFrameView selectedShape = this.singleSlideView.getActiveFrame();
        if(selectedShape != null && selectedShape instanceof TextShapeView)
        {
            EmbeddedTextView textView = ((TextShapeView)selectedShape).getEmbeddedTextView();

            if (textView != null)
            {
                textView.stopCursor();
                textView.endEditing();
            }
        }
    }

    public void selectSlideAndScroll(int indexToScrollTo)
    {
        // Nothing happens when the index is already selected. Otherwise the active frame is
        // cleared, the slide shown, and the strip scrolled at once and again, animated, after 250
        // milliseconds.
        int currentSelectedIndex = this.slideList.getSelectedItemIndex();
        if (currentSelectedIndex != indexToScrollTo)
        {
            this.singleSlideView.setActiveFrame(null);
            this.slideList.setSelectedItemIndex(indexToScrollTo);
            this.updateSlideDisplay(indexToScrollTo);

            this.slideList.scrollToItem(indexToScrollTo);
            this.scrollThumbnailsLater(true, 250);
        }
    }

    @Override
    public void onNoteMoved(ShapeFrameView view)
    {
        this.refreshRulers();
    }

    @Override
    public void onNoteResized(ShapeFrameView view)
    {
        this.refreshRulers();
    }

    @Override
    public DocumentLayoutPolicy getDocumentLayoutPolicy()
    {
        return DocumentLayoutPolicy.SINGLE_PAGE;
    }

    @Override
    public int getDocumentScrollY()
    {
        return 0;
    }

    @Override
    public float getScaleFactorForZooming()
    {
        return this.singleSlideView.getPixelsPerLogicalUnit_();
    }

    public TextureView getTransitionTextureView()
    {
        TextureView textureView = (TextureView)this.findViewById(R.id.o2__presentation_textureViewGL);
        // The texture view is made non-opaque before each transition uses it, so parts it does not
        // draw let the view below show through.
        textureView.setOpaque(false);

        return textureView;
    }

    @Override
    protected ArrayList<CoreTextScrollView> getScrollViews()
    {
        // Collects the embedded text view of each selected TextShapeView that can edit text. A
        // PlaceholderFrameView also adds its placeholder view when it has one, so one frame can
        // give two entries.
        Log.d(TAG, "GetSelectedCoreTextScrollViews");
        ArrayList<CoreTextScrollView> selected = new ArrayList<CoreTextScrollView>();

        for (ShapeFrameView frame : singleSlideView.getSelectedFrames())
        {
            if (frame instanceof TextShapeView)
            {
                TextShapeView shapeFrameView = (TextShapeView)frame;

                // If the ShapeFrameView is selected and supports embedded text
                if (shapeFrameView.canEditText())
                {
                    Log.d(TAG, "GetSelectedCoreTextScrollViews ShapeFrameView embeddedText supported");

                    selected.add(shapeFrameView.getEmbeddedTextView());

                    if (shapeFrameView instanceof PlaceholderFrameView)
                    {
                        EmbeddedTextView embeddedTextView = ((PlaceholderFrameView)shapeFrameView).getPlaceholderView();
                        if(embeddedTextView != null)
                        {
                            selected.add(embeddedTextView);
                        }
                    }
                }
            }
        }

        return selected;
    }

    @Override
    public void onNoteRotated(ShapeFrameView view)
    {
        this.refreshRulers();
    }

    @Override
    public void onNoteEdited(ShapeFrameView view)
    {
        // A note was restyled: the toolbars show its new state and the thumbnail is redrawn.
        refreshToolbars();
        contentChangedInSingleSlideView();
    }

    @Override
    public void onNoteStyled(ShapeFrameView view)
    {
        // A note was added or removed.
        contentChangedInSingleSlideView();
    }

    @Override
    public void onNoteLocked(ShapeFrameView view)
    {
        // A note was selected.
        refreshToolbars();
    }

    @Override
    public void onRefresh()
    {
        this.singleSlideView.invalidate();
    }

    void startCountDownTimer()
    {
        cancelCountDownTimer();

        // Ticks every 100 milliseconds for up to ten seconds. The first tick that finds the
        // thumbnail strip still and no thumbnail task running cancels the timer and posts drawing
        // of the visible thumbnails.
        this.countDownTimer = new IdleTimer(10 * 1000L, 100L)
        {
            @Override
            public void onFinish()
            {
                // When the ten seconds pass without a suitable tick, the field is cleared so the
                // next scroll end can start a new timer.
                countDownTimer = null;
            }

            @Override
            public void onTick(long timeRemaining)
            {
                if (!thumbnailScrollView.isScrolling() &&
                        (thumbnailTask == null || thumbnailTask.getStatus() == AsyncTask.Status.FINISHED))
                {
                    PresentationView.this.cancelCountDownTimer();

                    PresentationView.this.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            int visibleStartIndex = slideList.getVisibleSlideStartIndex();
                            int visibleEndIndex = slideList.getVisibleSlideEndIndex();
                            List<SlideThumbnail> thumbnails = slideList.getItems().subList(visibleStartIndex, visibleEndIndex + 1);

                            createThumbnails(0, thumbnails.toArray(new SlideThumbnail[thumbnails.size()]));
                        }
                    });

                }
            }
        };

        this.countDownTimer.start();
    }

    public void onEditingBegan()
    {
    }

    public void onEditingEnded()
    {
    }

    void cancelCountDownTimer()
    {
        // Cancelling clears the field, which onScrollEnd checks before it starts another timer.
        if (this.countDownTimer != null)
        {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
    }

    void deleteSelectedSlide()
    {
        // The model slide is deleted before its thumbnail is removed, and the selection is cleared
        // first so no frame of the deleted slide stays active.
        this.singleSlideView.clearSelection();

        int selectedIndex = this.slideList.getSelectedItemIndex();
        this.presentation.deleteSlide(selectedIndex);
        this.slideList.removeItem(selectedIndex);

        int slideCount = this.presentation.getSlideCount();
        // Deleting the last slide inserts a slide with the default layout at index 0. Its
        // thumbnail is added through the CREATED event posted next.
        if (slideCount == 0)
        {
            ShapeGroup4 slide = this.presentation.insertSlide(0, SlidePool.defaultLayout(this.presentation));
            eventBus.post(new SheetEvent(SheetEvent.SheetAction.CREATED, slide));
        }
        else
        {
            // The selection is clamped to the new range. For example, deleting slide 2 of 3 leaves
            // 2 slides, so index 2 becomes 1 and SELECT 1 is posted.
            if (selectedIndex >= slideCount)
            {
                selectedIndex = slideCount - 1;
            }

            this.slideList.setSelectedItemIndex(selectedIndex);
            eventBus.post(new SheetEvent(SheetEvent.SheetAction.SELECT, selectedIndex));
        }
    }

    /**
     * Fades out the editing user interface, hides the system bars and starts playing from the selected slide.
     */
    void fadeInToPlayMode()
    {
        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(mediumAnimDuration);
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The switch to the black background, the scroll reset and the hiding of the bars
                // all happen while the view is faded out.
                scrollView.setBackgroundColor(getResources().getColor(R.color.o2__colourpicker_black));
                scrollView.setScrollX(0);
                scrollView.setScrollY(0);
                dismissInputMethod();
                ((Activity)getContext()).getActionBar().hide();

                // Immersive sticky, full screen, hidden navigation and low profile
                setSystemUiVisibility(4103);

                postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Playing begins at the first visible slide at or after the current
                        // selection.
                        playSlideAtIndex(nextVisibleSlideIndex(slideList.getSelectedItemIndex()), true);

                        // An alpha 0 to 0 animation keeps the view invisible for 200 milliseconds
                        // while the first slide is drawn, then its end listener starts the
                        // fade-in.
                        Animation hold = new AlphaAnimation(0.0f, 0.0f);
                        hold.setInterpolator(new AccelerateInterpolator());
                        hold.setDuration(200L);
                        hold.setFillAfter(true);
                        hold.setAnimationListener(new Animation.AnimationListener()
                        {
                            @Override
                            public void onAnimationEnd(Animation animation)
                            {
                                Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                                fadeIn.setInterpolator(new AccelerateInterpolator());
                                fadeIn.setDuration(mediumAnimDuration);
                                fadeIn.setFillAfter(true);
                                PresentationView.this.startAnimation(fadeIn);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation)
                            {
                            }

                            @Override
                            public void onAnimationStart(Animation animation)
                            {
                            }
                        });

                        PresentationView.this.startAnimation(hold);
                        singleSlideView.setPlayMode(true);
                    }
                }, shortAnimDuration);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationStart(Animation animation)
            {
            }
        });

        startAnimation(fadeOut);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        Log.d(TAG, "onDetachedFromWindow");
        // A thumbnail task still running when the view leaves its window is cancelled, and the
        // keyboard is dismissed.
        this.cancelThumbnailTask();

        this.dismissInputMethod();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Sub-views are looked up first, because everything below uses those fields. The slides
        // are added to the strip on a later pass, after the first layout. A further post then
        // reads the visible range once the strip has laid out its thumbnails.
        this.assignSubViewInstances();

        this.newSlideButton.setOnClickListener(this.addSlideClickListener);

        this.thumbnailScrollView.setFillViewportX(this.isPortrait);
        this.thumbnailScrollView.setFillViewportY(!this.isPortrait);

        this.slidePane.setOrientation(this.isPortrait ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        this.slideList.setVertical(!this.isPortrait);
        this.singleSlideView.setViewDelegate(this);
        this.scrollView.zoomCallback = this;
        this.scrollView.scrollListener = this;

        // Things already laid out by this point
        this.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Add slides to thumbnails view
                addSlidesToScrollingList();

                PresentationView.this.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Create thumbnails on visible slides
                        int startIndex = slideList.getVisibleSlideStartIndex();
                        int endIndex = slideList.getVisibleSlideEndIndex();
                        List<SlideThumbnail> thumbnails = slideList.getItems().subList(startIndex, endIndex + 1);

                        createThumbnails(0, thumbnails.toArray(new SlideThumbnail[thumbnails.size()]));

                        // Register thumbnail scroll listener to update thumbnails
                        // on visible slides once user stops scrolling
                        thumbnailScrollView.addScrollListener(new ScrollEndListener()
                        {
                            @Override
                            public void onScrollEnd()
                            {
                                // A scroll end starts the idle timer only when none is pending, so
                                // fast repeated scrolls share one timer.
                                if(countDownTimer == null)
                                {
                                    startCountDownTimer();
                                }
                            }

                            @Override
                            public void onScroll()
                            {
                            }
                        });
                    }
                });
            }
        });

        O2Log.analyticsScreenName("Presentation Editor");
    }

    @Override
    public void onMenuVisibilityChanged(boolean isVisible)
    {
    }

    public void refreshToolbars()
    {
    }

    CoreTextScrollView getSelectedCoreTextScrollView()
    {
        // Returns the first entry of getScrollViews, or null when no selected frame has editable
        // text. The list is built twice in this call.
        return getScrollViews().size() > 0 ? getScrollViews().get(0) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child is measured with this view's own specs. This view then takes its size from
        // the content root's measured size, bounded by the specs.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int w = getDefaultSize(contentRoot.getMeasuredWidth(),widthMeasureSpec);
        int h = getDefaultSize(contentRoot.getMeasuredHeight(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec)
    {
        // Overrides the layout params of the slide container and the slide pane before the normal
        // measuring, so their sizes follow orientation and mode.
        int parentWidth = View.MeasureSpec.getSize(parentWidthMeasureSpec);
        int parentHeight = View.MeasureSpec.getSize(parentHeightMeasureSpec);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)child.getLayoutParams();

        if (child.getId() == R.id.o2__presentation_slide_container)
        {
            ViewGroup.LayoutParams slidePaneLp = this.slidePane.getLayoutParams();

            // The slide container takes what the slide pane leaves. For example, a 1280-pixel-wide
            // landscape parent with a 200-pixel pane gives a 1080-pixel container, placed at the
            // right.
            lp.width = this.isPortrait? parentWidth : (parentWidth - slidePaneLp.width) ;
            lp.height = this.isPortrait ? (parentHeight - slidePaneLp.height) : parentHeight;

            lp.gravity = this.isPortrait ? Gravity.TOP : Gravity.RIGHT;

            // The scroll view's own layout params are sized to match.
            ViewGroup.LayoutParams scrollLayoutParams = this.scrollView.getLayoutParams();
            scrollLayoutParams.width = lp.width;
            scrollLayoutParams.height = lp.height;
        }
        else if(child.getId() == R.id.o2__slide_pane)
        {
            // In play mode, or in portrait presentation mode, the pane is sized to zero so the
            // slide takes the whole view.
            if (this.inPlayMode || (this.isPortrait && this.presentationMode))
            {
                lp.width = 0;
                lp.height = 0;
            }
            else
            {
                lp.width = this.isPortrait? parentWidth : newSlideButtonHeight;
                lp.height = this.isPortrait ? newSlideButtonHeight : parentHeight;

                lp.gravity = this.isPortrait ? Gravity.BOTTOM : Gravity.LEFT;

                LinearLayout.LayoutParams thumbnailLp = (LinearLayout.LayoutParams)this.thumbnailScrollView.getLayoutParams();

                thumbnailLp.width = this.isPortrait ? 0 : newSlideButtonHeight;
                thumbnailLp.height = this.isPortrait ? newSlideButtonHeight : 0;
                thumbnailLp.weight = 1;

                LinearLayout.LayoutParams newSlideButtonLp = (LinearLayout.LayoutParams)this.newSlideButton.getLayoutParams();

                // The new-slide button shrinks to zero when not editing, or in landscape
                // presentation mode, leaving the whole pane to the thumbnails.
                if (!this.isEditing() || this.presentationMode && !this.isPortrait)
                {
                    newSlideButtonLp.width = 0;
                    newSlideButtonLp.height = 0;
                }
                else
                {
                    newSlideButtonLp.width = isPortrait ? newSlideButtonWidth : newSlideButtonHeight;
                    newSlideButtonLp.height = isPortrait ? newSlideButtonHeight : newSlideButtonWidth;
                }

                FrameLayout.LayoutParams slideListLp = (FrameLayout.LayoutParams)this.slideList.getLayoutParams();

                // The list wraps its content along the scrolling axis and matches the pane's
                // thickness across it.
                slideListLp.width = this.isPortrait ? FrameLayout.LayoutParams.WRAP_CONTENT : newSlideButtonHeight;
                slideListLp.height = this.isPortrait ? newSlideButtonHeight : FrameLayout.LayoutParams.WRAP_CONTENT;
            }
        }

        super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
    }

    @Override
    public boolean shouldDelayChildPressedState()
    {
        // Returning false means pressed states of child views are shown immediately, with no
        // delay.
        return false;
    }

    /** The text view's colour changed: its slide's thumbnail is redrawn. */
    private void updateThumbnailColour(CoreTextScrollView textView)
    {
        // The text view redraws itself, then the slide's thumbnail is redrawn from the slide view.
        textView.refreshDisplay();
        contentChangedInSingleSlideView();
    }

    @Override
    public void contentChangedInSingleSlideView()
    {
        Log.d(TAG, "================ contentChangedInSingleSlideView ===================");

        // The thumbnail is found by the slide view's current page, not by index, and is redrawn
        // from the slide view as it now looks.
        BitmapUtils.setRenderMode(2);

        SlideThumbnail selectedThumbnail = this.slideList.findSlideObject(this.singleSlideView.getPage());
        selectedThumbnail.updateThumbnail(singleSlideView);

        this.singleSlideView.invalidate();
    }

    public void setSlideHidden(int slideIndex, boolean hidden)
    {
        Log.d(TAG, "slideHideUnhide: " + hidden);

        // The hidden flag is set on the model slide and on its thumbnail, so playback and the
        // strip agree.
        this.presentation.getSlide(slideIndex).setHidden(hidden);

        SlideThumbnail selectedThumbnail = this.slideList.getSlideAt(slideIndex);
        selectedThumbnail.setHidden(hidden);
    }

    @Override
    public void setDocumentRuler(DocumentRuler documentRuler)
    {
    }

    @Override
    public void setDocumentScrollY(int y)
    {
    }

    @Override
    public void setIsEditing(boolean isEditing)
    {
        super.setIsEditing(isEditing);

        // The new-slide button's size depends on editing in measureChild, so it is laid out again.
        this.slideList.setEditable(this.isEditing());
        this.newSlideButton.requestLayout();

        singleSlideView.invalidate();
    }

    public int getPosition()
    {
        // The view reports position 0.
        return 0;
    }

    /******************************************************************************************************************
     * Helper methods
     */

    public void updateFontStyleToolbar(boolean request, CoreTextScrollView textView)
    {
        Log.d(TAG, "updateFontStyleToolbar");

        if (textView != null && textView.documentModel != null)
        {
            // Reports the insertion point's font to the toolbars. A missing font name is reported
            // as an empty string, and the size is truncated to a whole number.
            CharacterProps fontStyle = textView.getInsertionCharStyle();

            MutableString fontName = fontStyle.getFontName();

            // Default Values
            String fontFamilyName = fontName == null ? "" : fontName.toString();
            int fontSize = (int)fontStyle.getFontSize();
            boolean bold = textView.getBoldState() == DrawingTypes.TriState._true;
            boolean italic = textView.getItalicState() == DrawingTypes.TriState._true;
            boolean underline = textView.getUnderlineState() == DrawingTypes.TriState._true;

            // Outside a request the event is posted only when some value differs. Unchanged fields
            // are sent as null; for example, toggling bold alone sends only bold.
            boolean dirty = request || !fontFamilyName.equals(lastFontName) || lastFontSize != fontSize || (lastBold != bold) || (lastItalic != italic) || (lastUnderline != underline);

            if(dirty)
            {
                FontEvent event =
                        new FontEvent(EventAction.CHANGED,
                                !request && fontFamilyName.equals(lastFontName) ? null : fontFamilyName,
                                !request && lastFontSize == fontSize ? null : Integer.valueOf(fontSize),
                                !request && lastBold == bold ? null : Boolean.valueOf(bold),
                                !request && lastItalic == italic ? null : Boolean.valueOf(italic),
                                !request && lastUnderline == underline ? null : Boolean.valueOf(underline),
                                null);

                eventBus.post(event);

                lastFontName = fontFamilyName;
                lastFontSize = fontSize;
                lastBold = bold;
                lastItalic = italic;
                lastUnderline = underline;
            }

        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item)
    {
        // The context menu is hidden before any item is handled.
        this.hideContextMenu();

        if (item.getItemId() == R.id.o2__menu_play)
        {
            // The play item toggles: it posts STOP while playing and PLAY otherwise.
            eventBus.post(this.inPlayMode ? PresentationEvent.STOP_EVENT : PresentationEvent.PLAY_EVENT);
            return true;
        }
        else if(item.getItemId() == R.id.o2__menu_new_picture)
        {
            eventBus.post(new ImageEvent(ImageEvent.ImageAction.SELECT_IMAGE));
            return true;
        }
        else if(item.getItemId() == R.id.o2__menu_new_shape)
        {
            eventBus.post(new ShapeEvent(EventAction.CREATE));
            return true;
        }
        else if(item.getItemId() == R.id.o2__menu_info)
        {
            eventBus.post(PopoverEvent.SHOW_INFO);
            return true;
        }
        else if(item.getItemId() == R.id.o2__menu_set_background)
        {
            EventBus.getInstance().post(SheetEvent.BACKGROUND);
            return true;
        }
         else if(item.getItemId() == R.id.o2__menu_set_background_from_image)
        {
            EventBus.getInstance().post(new ImageEvent(ImageEvent.ImageAction.SELECT_BACKGROUND));
            return true;
        }
        return super.onMenuItemSelected(item);
    }

    @Override
    protected boolean handleDocumentEvent(ImageEvent event)
    {
        // The superclass handles image events first. Only events it leaves unprocessed reach the
        // background-image and image-data cases.
        boolean isProcessed = super.handleDocumentEvent(event);

        if (!isProcessed)
        {
            ImageEvent.ImageAction action = event.getAction();
            if (action == ImageEvent.ImageAction.SELECTED_BACKGROUND)
            {
                Context context = getContext();

                // The background image is loaded off the main thread from the event's URI. A
                // failed load gives null and leaves the background unchanged.
                BitmapLoadTask task = new BitmapLoadTask(context)
                {
                    @Override
                    public void onBitmapLoaded(ByteBuilder stringBuilder)
                    {
                        if(stringBuilder != null) // If stringBuilder is null due to error, do nothing
                        {
                            singleSlideView.setBackgroundImage(stringBuilder);
                        }
                    }
                };

                task.execute(new Uri[] { event.uri });
                return true;
            }

            if (action == ImageEvent.ImageAction.DATA_LOADED)
            {
                // Loaded image data is handed to the slide view, which adds it to the slide.
                this.singleSlideView.onImageReceived(event.imageData);

                O2Log.analyticsEvent("Action", "Image added to presentation", null, null);
                return true;
            }
        }

        return false;
    }

    /**
     * Checks whether a hyperlink action can be processed.
     *
     * @param hyperlinkBase The hyperlink to action.
     * @return <code>true</code> if the hyperlink and action is valid,
     *         <code>false</code> otherwise.
     */
    @Override
    public boolean canHandle(HyperlinkBase hyperlinkBase)
    {
        // First, last, next and previous slide links are allowed only in play mode. A
        // specific-slide link is always allowed. Other actions, and a null link, fall to the
        // superclass or false.
        boolean valid = false;
        if (hyperlinkBase != null)
        {
            switch (hyperlinkBase.getActionType())
            {
                case _hyperlink_first_slide:
                case _hyperlink_last_slide:
                case _hyperlink_next_slide:
                case _hyperlink_previous_slide:
                {
                    valid = this.inPlayMode;
                    break;
                }
                case _hyperlink_specific_slide:
                {
                    valid = true;
                    break;
                }
                default:
                {
                    valid = super.canHandle(hyperlinkBase);
                    break;
                }
            }
        }

        return valid;
    }
}
