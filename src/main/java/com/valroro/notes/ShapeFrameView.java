package com.valroro.notes;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valroro.iphone.BoundedRect;
import com.valroro.iphone.BoundsRect;
import com.valroro.iphone.BubblePosition;
import com.valroro.iphone.CopyableRect;
import com.valroro.iphone.EngineUtil;
import com.valroro.iphone.ExtRectF;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.iphone.IdleTimer;
import com.valroro.iphone.ModelPoint;
import com.valroro.iphone.OffsetPoint;
import com.valroro.o2.api.R;
import com.valroro.o2.formula.ConnectorShape;
import com.valroro.o2.formula.DiagramShape2;
import com.valroro.o2.formula.EffectTarget;
import com.valroro.o2.formula.EngineObject;
import com.valroro.o2.formula.LayoutGroup;
import com.valroro.o2.formula.LinePointsShape;
import com.valroro.o2.formula.LineShape;
import com.valroro.o2.formula.PathBuilder;
import com.valroro.o2.formula.PathElement;
import com.valroro.o2.formula.Point2;
import com.valroro.o2.formula.ScaledItem;
import com.valroro.o2.formula.ShapeAdjustor;
import com.valroro.o2.formula.ShapeFormat;
import com.valroro.o2.formula.ShapeRotation;
import com.valroro.o2.formula.TextEnums;
import com.valroro.datetime.AngleUtils;
import com.valroro.datetime.Constants;
import com.valroro.o2.menu.BubbleMenu;
import com.valroro.o2.menu.MenuCallback;
import com.valroro.o2.menu.MenuItem2;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuilder;
import com.valroro.text.MutableDouble;
import com.valroro.utils.ViewLayoutUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as ViewHost for its own children, whose handlers here either forward to this frame's
 * listener or change activeFrames, and as the MenuCallback of its bubble menu.
 */
public class ShapeFrameView extends FrameLayout implements ViewHost, MenuCallback {
    /**
     * Static, so one flag is shared by all frames; the long-press timer sets it, and each timer
     * start and gesture reset clears it.
     */
    protected static boolean longPressed;
    /**
     * Header height in text units; getHeaderHeight scales it by pixelsPerTextUnit, and only for
     * _ft_header_frame frames.
     */
    protected static float headerHeight = 30.0f;
    /**
     * Current rect in the parent's pixels, already grown by the style outset (see setFrame); its
     * left and top are this view's layout origin.
     */
    protected CopyableRect frame;
    protected EngineObject model;
    /**
     * Returned by isPending; a listener's isPending answer decides whether activateLater may
     * schedule the menu.
     */
    protected boolean isActivatable;
    /**
     * Set by buildPath when a quadratic or cubic segment was added; measurePathOverflow then
     * samples the path instead of using computeBounds.
     */
    protected boolean hasCurvedPath;
    /**
     * True while the bubble menu is shown: showMenu and showMenuAt set it, dismissMenu clears it,
     * and activateLater reads it to turn a second tap into a dismiss.
     */
    protected boolean needsRelayout;

    protected int activePointerIndex = -1;
    /**
     * Id of the one pointer a gesture follows, captured on a single-finger ACTION_DOWN.
     */
    protected int pointerId = 0;
    // Mapped points of the first sub-path, collected while building the path
    protected final List<OffsetPoint> touchPoints = new ArrayList<>();
    /**
     * Scaled system touch slop in pixels; a finger counts as moved only when its squared distance
     * from downPoint exceeds the slop squared.
     */
    protected final float touchSlop;
    /**
     * Hit radius in pixels for the rotation handle; hitsHandle and findHandleAt turn it into model
     * units for adjust handles.
     */
    final float handleHitRadius;
    final float rotationTextSize;
    final float rotationTextPadding;

    /**
     * Model base rect in logical units, cached by computeFrame or setOriginalFrame;
     * clearOriginalFrame drops it so the next computeFrame reads the model again.
     */
    BoundsRect originalFrame;
    /**
     * True only while showSnapshot draws this view into the snapshot bitmap.
     */
    boolean isCapturingSnapshot;

    /**
     * Host told about selection and edit events; most calls check it for null, and the rotation
     * start in onTouchEvent runs only when isActive(), which needs a listener.
     */
    public ViewHost listener;
    public DocumentCallbacks viewController;
    /**
     * Frame that lists this one in its childFrames, set by addChildFrame or setParentFrame; its
     * getBounds supplies this frame's pixel rect.
     */
    protected ShapeFrameView parentFrame;

    /**
     * Marks the root of the frame tree: getTopLevelView stops here, and onAttachedToWindow gives
     * only such a frame the selection overlay.
     */
    protected boolean isTopLevel;
    protected boolean isHeaderVisible;
    protected boolean isSelecting;
    protected boolean isDragging;
    protected boolean isLocked;
    private boolean isDetached;

    /**
     * Translucent bitmap copy shown in the top-level container while a selected frame is dragged
     * or resized; null when not shown.
     */
    protected ImageView snapshotView;
    /**
     * Touch point at rotation start in view coordinates; the pivot below is the view center.
     */
    protected OffsetPoint rotationStartPoint;
    protected OffsetPoint rotationCenter;
    /**
     * Model rotation when rotation began; each move sets the angle to this plus the angle swept
     * since the down.
     */
    protected float rotationStartAngle;
    protected float startScale;
    /**
     * Raw screen point of ACTION_DOWN; null outside a gesture, which makes an up or move that did
     * not start here change nothing.
     */
    protected OffsetPoint downPoint;

    protected boolean isRotating;
    /**
     * True while the finger moves the whole selection rather than a handle.
     */
    protected boolean isDraggingFrame;
    /**
     * Each timer field is nulled when cancelled, so the start and cancel methods can run any
     * number of times.
     */
    protected IdleTimer longPressTimer;
    protected IdleTimer tapTimer;
    /**
     * Frame decoration; only _ft_header_frame reserves header space in getContentRect.
     */
    protected FrameType frameType = FrameType._ft_none;
    /**
     * Child frames in touch order; dispatchTouchEvent offers each event to them from index 0 up.
     */
    protected ArrayList<ShapeFrameView> childFrames = new ArrayList<ShapeFrameView>();
    // Set when commitChildFrame wrote this frame's new bounds to the model.
    private boolean contentChanged;
    /**
     * Returned by isAvailable; a child whose listener is this frame can rotate only while it is
     * set.
     */
    protected boolean isOverlayVisible = false;
    /**
     * Created only for the top-level frame; addView keeps it as the last child so it draws above
     * the shapes.
     */
    protected SelectionOverlayView overlayView;
    /**
     * Selected children, with getActiveFrame returning the first; it holds more than one entry
     * only when setActiveFrame adds a frame while a child's header is visible.
     */
    protected ArrayList<ShapeFrameView> activeFrames = new ArrayList<ShapeFrameView>();
    /**
     * Last touch point relative to this view's absolute screen position, rewritten in place on
     * each followed event.
     */
    private final BubblePosition lastPointTouched = BubblePosition.create(0.0f, 0.0f);
    /**
     * Handle found under the finger at ACTION_DOWN; while non-null each move drags it through
     * dragTo.
     */
    protected ShapeAdjustor activeHandle;
    /** Set when a handle drag resized the frame during the current touch; cleared at touch-down. */
    private boolean resizedInGesture;

    /**
     * Decoration of a frame; getHeaderHeight gives header space only to _ft_header_frame.
     */
    protected enum FrameType {
        _ft_none,
        _ft_header_frame,
        _ft_dotted
    }

    /**
     * Pixels the drawn path reaches past the frame as measured by measurePathOverflow, -1 until
     * measured; getStyleOutset adds it to the outset and getOriginOffset subtracts it.
     */
    private int activeFrameIndex = -1;
    protected Matrix cameraMatrix;
    /**
     * Pixels per logical unit; with the default 72, pixelsPerTextUnit is 1, and
     * setPixelsPerLogicalUnit_ keeps the two in a ratio of 72 to 1.
     */
    private float pixelsPerLogicalUnit = 72;
    private float pixelsPerTextUnit = 1;

    /**
     * Delegates to the two-argument constructor with no attributes.
     */
    public ShapeFrameView(Context context) {
        this(context, null);
    }

    public ShapeFrameView(Context context, AttributeSet attributes) {
        super(context, attributes);
        Resources resources = this.getResources();
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        handleHitRadius = resources.getDimensionPixelSize(R.dimen.o2__handle_hit_radius);
        rotationTextSize = resources.getDimensionPixelSize(R.dimen.o2__rotation_angle_text_size);
        rotationTextPadding = resources.getDimensionPixelSize(R.dimen.o2__rotation_angle_text_padding);

        // Starts from the same cleared state a reused frame gets; resetState relies on childFrames
        // and activeFrames, which the field initializers have already created.
        resetState();
        // Lets children and the drag snapshot draw outside this view's bounds, such as outset
        // strokes and rotated corners.
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * Signed angle in radians from v1 to v2 as the difference of their atan2 angles, not wrapped,
     * so it lies between -2π and 2π: v1 = (1, 0) and v2 = (0, 1) give π/2.
     */
    public static float angleBetween(OffsetPoint v1, OffsetPoint v2) {
        double a1 = Math.atan2(v2.y, v2.x);
        double a2 = Math.atan2(v1.y, v1.x);
        return (float)(a1 - a2);
    }

    /**
     * Arrow sizes grow with thick lines: a width of 6 gives 3, and any width up to 2 gives 1.
     */
    private static float getHandleScale(LineShape arrow) {
        float handleScale = (float)arrow.getShapeFormat().getWidth();
        return handleScale > 2 ? handleScale / 2 : 1;
    }

    /**
     * Arrow head width as the size class of the start or end arrow width times getHandleScale: a
     * width setting of 0.5 on a 6-wide line gives 6 × 3 = 18.
     */
    protected static float getHandleWidth(LineShape arrow, boolean start) {
        float handleWidth = (float)(start ? arrow.getStartArrowWidth() : arrow.getEndArrowWidth());
        return getArrowSize(handleWidth) * getHandleScale(arrow);
    }

    protected static float getHandleHeight(LineShape arrow, boolean start) {
        float handleHeight = (float)(start ? arrow.getStartArrowLength() : arrow.getEndArrowLength());
        return getArrowSize(handleHeight) * getHandleScale(arrow);
    }

    /**
     * Buckets an arrow size setting into three sizes: up to 0.25 gives 4, up to 0.5 gives 6,
     * anything larger gives 9.
     */
    private static float getArrowSize(double value) {
        return (value <= 0.25) ? 4 : (value <= 0.5) ? 6 : 9;
    }

    /**
     * False for a null end, a null style, _as_none and _as_line; every other arrow style is a head
     * that needs outset room.
     */
    protected static boolean hasArrowHead(LinePointsShape end) {
        Constants.ArrowType type;
        if (end != null) {
            type = end.getArrowStyle();
        } else {
            type = null;
        }
        return type != null && type != Constants.ArrowType._as_none && type != Constants.ArrowType._as_line;
    }

    /**
     * refreshEndpoints runs first so the values notifyChange writes into x and y follow the latest
     * endpoints; the point is in model units.
     */
    static ModelPoint getHandleCenter(ShapeAdjustor handle) {
        handle.refreshEndpoints();
        MutableDouble x = new MutableDouble();
        MutableDouble y = new MutableDouble();

        handle.notifyChange(x, y);
        return ModelPoint.create((float)x.getValue(), (float)y.getValue());
    }

    // Snaps angles close to a multiple of a quarter turn onto it
    public static float snapAngle(float theta) {
        // Java's % keeps the sign of theta, so the angle lies between -2π and 2π and negative
        // angles need their own checks below. Example: 7.9 rad becomes about 1.617, within 0.05 of
        // π/2 (1.5708), so it snaps to π/2.
        double angle = theta % (Math.PI * 2);
        // Tolerance of 0.05 rad, about 2.9 degrees, on either side of each target.
        float snapRadius = 0.05f;

        if (angle < Math.PI + snapRadius && angle > Math.PI - snapRadius) {
            angle = Math.PI;
        } else if (angle < Math.PI / 2 + snapRadius && angle > Math.PI / 2 - snapRadius) {
            angle = Math.PI / 2;
        } else if (angle < 3 * Math.PI / 2 + snapRadius && angle > 3 * Math.PI / 2 - snapRadius) {
            angle = 3 * Math.PI / 2;
        } else if (angle < snapRadius && angle > -snapRadius) {
            angle = 0;
        }

        // Negative counterparts for -π, -π/2 and -3π/2; an angle already snapped to a positive
        // value above never falls in these ranges.
        if (angle < -Math.PI + snapRadius && angle > -Math.PI - snapRadius) {
            angle = -Math.PI;
        } else if (angle < -Math.PI / 2 + snapRadius && angle > -Math.PI / 2 - snapRadius) {
            angle = -Math.PI / 2;
        } else if (angle < -3 * Math.PI / 2 + snapRadius && angle > -3 * Math.PI / 2 - snapRadius) {
            angle = -3 * Math.PI / 2;
        }

        return (float)angle;
    }

    /**
     * Only the first sub-path is collected into touchPoints; later sub-paths are built but not
     * recorded.
     */
    private void recordPoint(int pathIndex, OffsetPoint point) {
        if (pathIndex == 0) {
            touchPoints.add(point);
        }
    }

    /**
     * Looks for the model's nearest handle within the hit radius, converted from pixels to model
     * units, around the touch's model point; false without a model.
     */
    private boolean hitsHandle(MotionEvent evt) {
        ShapeAdjustor hitAdjustor = null;
        DiagramShape2 edge = (DiagramShape2) getModel();
        if (edge != null) {
            float radius = fromPixels(handleHitRadius);
            ModelPoint pt = toModelPoint(evt);
            hitAdjustor = edge.findNearest(pt.x, pt.y, radius);
        }
        return hitAdjustor != null;
    }

    /**
     * Same search as hitsHandle but returns the handle so ACTION_DOWN can drag it; null with no
     * model or nothing in reach.
     */
    private ShapeAdjustor findHandleAt(MotionEvent evt) {
        ShapeAdjustor adjustor = null;
        DiagramShape2 edge = (DiagramShape2) getModel();
        ModelPoint pt = toModelPoint(evt);

        if (edge != null) {
            adjustor = edge.findNearest(pt.x, pt.y, fromPixels(handleHitRadius));
        }
        return adjustor;
    }

    /**
     * Selection handles are drawn by the overlay, so a changed frame must repaint it as well;
     * without a top-level view or overlay this does nothing.
     */
    private void invalidateTopLevel() {
        ShapeFrameView topLevel = getTopLevelView();
        if (topLevel != null && topLevel.overlayView != null) {
            topLevel.overlayView.postInvalidate();
        }
    }

    /**
     * Origin offset of the content less this frame's own origin.
     */
    private OffsetPoint getOffset() {
        OffsetPoint offset;
        OffsetPoint parentOrigin = getFrameOrigin();
        offset = getOriginOffset();
        offset.x -= parentOrigin.x;
        offset.y -= parentOrigin.y;
        return offset;
    }

    /**
     * Asks the overlay where it draws this frame's rotation handle, in top-level coordinates, and
     * converts that into this view's coordinates; null when rotation is unavailable or there is no
     * top-level view, which has to be a ChartGroupView.
     */
    private OffsetPoint getRotationHandlePosition() {
        OffsetPoint handlePosition = null;
        ChartGroupView topLevel = (ChartGroupView) getTopLevelView();
        if (canRotate() && topLevel != null) {
            OffsetPoint overlayRotationHandle = topLevel.overlayView.getRotationHandlePosition(this);
            handlePosition = ViewLayoutUtils.offsetPointBetweenViews(topLevel, this, overlayRotationHandle);
        }
        return handlePosition;
    }

    /**
     * A model inside an expanded ConnectorShape or inside any LayoutGroup counts as special;
     * setModel stores the answer in isDetached, which makes isEditable false. Needs a bound model.
     */
    public boolean isSpecialStyle() {
        EngineObject engineObject = getModel();
        if (engineObject.container instanceof ConnectorShape) {
            ConnectorShape edge = (ConnectorShape) engineObject.container;
            if (!edge.isCollapsed()) {
                return true;
            }
        } else if (engineObject.container instanceof LayoutGroup) {
            return true;
        }
        return false;
    }

    /**
     * Draws this view into an ARGB bitmap at its current size and shows it at 40% opacity in the
     * top-level view's parent, at this view's place, translation and rotation. A second call while
     * a snapshot exists does nothing; isCapturingSnapshot is set only during the draw.
     */
    private void showSnapshot() {
        ViewGroup parent = (ViewGroup)getTopLevelViewContainer();
        if (parent != null && snapshotView == null) {
            snapshotView = new ImageView(getContext());
            snapshotView.setAdjustViewBounds(false);
            snapshotView.setScaleType(ImageView.ScaleType.FIT_XY);
            isCapturingSnapshot = true;
            // Bitmap.createBitmap throws for a width or height of zero, so the view must have been
            // laid out.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            draw(canvas);
            isCapturingSnapshot = false;
            snapshotView.setImageBitmap(bitmap);
            snapshotView.setAlpha(.4f);
            snapshotView.setEnabled(false);
            parent.addView(snapshotView);
            layoutSnapshot();
        }
    }

    /**
     * Makes this frame the selected one of its host (see attachView).
     */
    public void select() {
        // Selection goes through the listener's attachView; with no listener nothing happens.
        if (listener != null) {
            listener.attachView(this);
        }
    }

    /**
     * Whether the translucent drag copy of this frame is showing.
     */
    public boolean hasSnapshot() {
        return snapshotView != null;
    }

    /**
     * Runs before resetGestureState so the listener still sees isRotating, activeHandle and the
     * drag translation: a rotation ends with onViewDropped, anything else with onViewEdited, which
     * in ShapeFrameView commits a moved or resized child. Callers check listener first.
     */
    private void notifyEditEnded() {
        if (isRotating) {
            listener.onViewDropped(this);
        } else {
            listener.onViewEdited(this);
        }
        invalidate();
        listener.reset();
    }

    /**
     * Places the snapshot over this view inside the snapshot's parent using the offsets between
     * the two views, then copies translation and rotation so the copy follows the drag; each move
     * calls it again.
     */
    private void layoutSnapshot() {
        int left = ViewLayoutUtils.getXOffsetBetween(this, (View) snapshotView.getParent());
        int top = ViewLayoutUtils.getYOffsetBetween(this, (View) snapshotView.getParent());
        snapshotView.layout(left, top, left + getWidth(), top + getHeight());
        snapshotView.setTranslationX(getTranslationX());
        snapshotView.setTranslationY(getTranslationY());
        snapshotView.setRotation(getRotation());
    }

    /**
     * Returns the gesture fields to idle at the end of every touch sequence: rotation, drag,
     * handle, the shared long-press flag, the down point, the snapshot and both timers.
     * resizedInGesture is left alone so wasResized still answers after the touch.
     */
    private void resetGestureState() {
        if (isRotating) {
            clearRotation();
        }
        isDraggingFrame = false;
        activeHandle = null;
        longPressed = false;
        downPoint = null;
        removeSnapshot();
        cancelLongPressTimer();
        cancelTapTimer();
    }

    private void clearRotation() {
        isRotating = false;
        rotationStartAngle = 0;
        rotationStartPoint = null;
        rotationCenter = null;
    }

    /**
     * Detaches the copy and shows this view again, undoing the INVISIBLE set by showSnapshotFor.
     */
    private void removeSnapshot() {
        if (snapshotView != null) {
            ViewGroup parent = (ViewGroup) snapshotView.getParent();
            if (parent != null) {
                parent.removeView(snapshotView);
            }
            snapshotView = null;
            setVisibility(VISIBLE);
            invalidate();
        }
    }

    /**
     * Creates the bubble menu on first use, with this frame as its callback.
     */
    private void ensureGestureHelper() {
        if (gestureHelper == null) {
            gestureHelper = new BubbleMenu(getContext(), this);
            gestureHelper.setDismissible(true);
        }
    }

    /**
     * Shows a drag copy and hides the real view only when the given view is among the parent's
     * active frames and the parent is selecting or dragging; otherwise nothing changes.
     */
    private void showSnapshotFor(ShapeFrameView view) {
        if (parentFrame != null && parentFrame.isViewLocked(view) && isInteractive()) {
            if (parentFrame.isSelecting || parentFrame.isDragging) {
                showSnapshot();
                setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Tells the listener onViewResized(null) and always returns true; setActiveFrame calls it on
     * the frame being deselected.
     */
    public boolean dismiss() {
        if (listener != null) {
            listener.onViewResized(null);
        }
        return true;
    }

    public boolean canEditText() {
        return false;
    }

    @Override
    public boolean onPrepareMenu() {
        return false;
    }

    /**
     * Returns the frame to an unbound, unselected state: no listener, parent or model, no
     * children, no gesture, timers, menu or snapshot, and an empty frame. removeAllChildren
     * releases and detaches every child frame first.
     */
    protected void resetState() {
        listener = null;
        parentFrame = null;
        model = null;
        removeAllChildren();
        rotationStartPoint = null;
        rotationCenter = null;
        rotationStartAngle = 0;
        lastPointTouched.set(0, 0);
        isRotating = false;
        isDraggingFrame = false;
        startScale = 0;
        rotationStartAngle = 0;
        activeHandle = null;
        isHeaderVisible = false;
        // The menu is dismissed only if it is showing.
        if (needsRelayout) {
            dismissMenu();
        }
        needsRelayout = false;
        isTopLevel = false;
        cancelLongPressTimer();
        cancelTapTimer();
        longPressed = false;
        isActivatable = false;
        isLocked = false;
        // frame is never null after this.
        frame = CopyableRect.empty2();
        activeFrames.clear();
        isSelecting = false;
        isDragging = false;

        removeSnapshot();
        frameType = FrameType._ft_none;
        activePointerIndex = -1;
        cameraMatrix = null;
        isDetached = false;
    }

    /**
     * Reads the model's base rect once, in logical units, caches it in originalFrame, then scales
     * it to pixels on every call: at 72 pixels per unit a base rect at left 1.5 with width 2 gives
     * left 108 and width 144.
     */
    public CopyableRect computeFrame() {
        if (originalFrame == null) {
            originalFrame = EngineUtil.getEngineBaseRect(model);
        }
        return CopyableRect.create(toPixels(originalFrame.left), toPixels(originalFrame.top),
                toPixels(originalFrame.width()), toPixels(originalFrame.height()));
    }

    public boolean isSelectable() {
        return true;
    }

    /**
     * Works on a copy because removeChildFrame removes from childFrames during the loop; each
     * child releases its own subtree before it is detached from this view.
     */
    public void removeAllChildren() {
        ArrayList<ShapeFrameView> frames = new ArrayList<ShapeFrameView>();
        int j = childFrames.size();
        for (int i = 0; i < j; i++) {
            frames.add(childFrames.get(i));
        }
        for (ShapeFrameView frameV : frames) {
            frameV.releaseChildren();
            removeChildFrame(frameV);
        }
        frames.clear();
        childFrames.clear();
        activeFrames.clear();
    }

    /**
     * Depth-first, so every descendant's onRelease runs before this frame's own.
     */
    protected void releaseChildren() {
        int j = childFrames.size();
        for (int i = 0; i < j; i++) {
            childFrames.get(i).releaseChildren();
        }
        onRelease();
    }

    /**
     * First selected child, or null when nothing is selected.
     */
    public ShapeFrameView getActiveFrame() {
        return activeFrames.size() >= 1 ? activeFrames.get(0) : null;
    }

    public EngineObject getModel() {
        return model;
    }

    /**
     * Active means the listener lists this frame among its active frames.
     */
    public boolean isActive() {
        return listener != null && listener.isViewLocked(this);
    }

    public boolean isInteractive() {
        return true;
    }

    public boolean isDetached() {
        return isDetached;
    }

    /**
     * Area below the header in this view's coordinates: a 200 × 100 header frame with
     * pixelsPerTextUnit 1 gives left 0, top 30, width 200, height 70.
     */
    CopyableRect getContentRect() {
        float header = getHeaderHeight(frameType);
        return CopyableRect.create(0.0f, header, frame.width(), frame.height() - header);
    }

    /**
     * Top-left of the inflated frame in parent pixels, as a new object on each call.
     */
    OffsetPoint getFrameOrigin() {
        return new OffsetPoint(frame.left, frame.top);
    }

    /**
     * Content origin of this frame inside the top-level view; needs a top-level view.
     */
    OffsetPoint getParentOrigin() {
        return getTopLevelView().getContentOrigin(this);
    }

    void onFrameApplied()
    {
    }

    /**
     * Re-applies each bound child's frame from this frame's getBounds, which reads the child's
     * cached or model base rect; children without a model are skipped, and setModelFrame also
     * reapplies rotation and repaints.
     */
    public void updateChildFrames()
    {
        int j = childFrames.size();

        for (int i=0; i<j; i++) {
            ShapeFrameView frameV = childFrames.get(i);
            if (frameV.getModel() != null ) {
                frameV.setModelFrame((ExtRectF) getBounds(frameV));
            }
        }
    }

    void onDeactivated() {
    }

    public void invalidateChildren() {
        int j = childFrames.size();
        for (int i=0; i<j; i++) {
            ((View)childFrames.get(i)).invalidate();
        }
    }

    public void onChildFrameUpdated() {
    }

    public ArrayList<ShapeFrameView> getActiveFrames() {
        return activeFrames;
    }

    public void clearActiveFrame() {
        if (getActiveFrame() != null) {
            setActiveFrame(null);
        }
    }

    /**
     * Logical units to pixels: at 72 pixels per unit, 0.5 becomes 36.
     */
    public final float toPixels(double value)
    {
        return (float)(pixelsPerLogicalUnit * value);
    }

    /**
     * Only header frames reserve space; every other type gives 0.
     */
    protected float getHeaderHeight(FrameType type)
    {
        float h = 0.0f;
        switch(type)
        {
            case _ft_header_frame: h = toTextPixels(headerHeight); break;
            default: break;
        }
        return h;
    }

    /** Fills and strokes the shape's path over the content rect with the renderer's styles. */
    void draw(Canvas canvas, ShapeRenderer renderer)
    {
        buildShapePath(canvas, getContentRect(), renderer);
    }

    /**
     * Null when the frame has no model; otherwise builds the model's path inside bounds, drawing
     * it too when a renderer is given.
     */
    Path buildShapePath(Canvas canvas, ExtRectF bounds, ShapeRenderer renderer)
    {
        DiagramShape2 diagramShape = (DiagramShape2) getModel();
        return diagramShape == null ? null : buildPath(diagramShape.getPointList(), bounds, renderer, canvas);
    }

    /**
     * Turns the model's list of sub-paths into one Android Path inside bounds, reading element
     * coordinates as fractions of the bounds or of a sub-path's own size, and mirrors it about the
     * center of bounds when the model is flipped. A renderer that is not inverted draws the whole
     * path once at the end; an inverted one draws each sub-path on its own. touchPoints and
     * hasCurvedPath are rebuilt on each call.
     */
    protected Path buildPath(ArrayValue pointList, ExtRectF bounds, ShapeRenderer renderer, Canvas canvas)
    {
        touchPoints.clear();
        // Output buffer reused for every point mapped through the flip matrix.
        float inversePoints[] = new float[2];
        int pathCount = pointList != null ? pointList.size() : 0;

        Path parentPath = new Path();
        hasCurvedPath = false;
        DiagramShape2 diagramVertex = (DiagramShape2)getModel();
        Matrix translateMatrix = new Matrix();
        // A scale of -1 about the center mirrors the path: with bounds from 0 to 100, x = 20 maps
        // to 80.
        translateMatrix.setScale(diagramVertex.isFlippedHorizontally() ? -1 : 1, diagramVertex.isFlippedVertically() ? -1 : 1,
                bounds.left + bounds.width() / 2, bounds.top + bounds.height() / 2);

        for (int outerIndex = 0; outerIndex < pathCount; outerIndex++) {
            if (renderer != null && renderer.inverted) {
                // With an inverted renderer, each sub-path starts from an empty path, and hasCurvedPath
                // describes only that sub-path.
                parentPath.rewind();
                hasCurvedPath = false;
            }

            PathBuilder beginPath = (PathBuilder) pointList.get(outerIndex);
            if (beginPath != null) {
                OffsetPoint currentPoint = new OffsetPoint(0.0f, 0.0f);
                // Each sub-path starts from the full bounds; a custom-sized sub-path replaces
                // these values below.
                float left = bounds.left;
                float top = bounds.top;
                float width = bounds.width();
                float height = bounds.height();
                Matrix scaleMatrix;
                Path scaledPath;
                Path statePath;

                if (beginPath.hasCustomSize()) {
                    // The sub-path has its own coordinate space, scaled into the bounds afterwards
                    float scaleX = (float)(width / beginPath.pathWidth);
                    float scaleY = (float)(height / beginPath.pathHeight);
                    scaledPath = new Path();
                    scaleMatrix = new Matrix();
                    // Example: pathWidth 100 and bounds 200 wide at left 10 give scaleX 2, so x =
                    // 30 in path space lands at 30 × 2 + 10 = 70. Width and height then become the
                    // path's own size, and left and top 0.
                    scaleMatrix.setScale(scaleX, scaleY, 0.0f, 0.0f);
                    scaleMatrix.postTranslate(left, top);
                    width = (float)beginPath.pathWidth;
                    height = (float)beginPath.pathHeight;
                    top = 0.0f;
                    left = 0.0f;
                    statePath = scaledPath;
                } else {
                    scaleMatrix = null;
                    scaledPath = null;
                    // Without a custom size, elements go straight into the combined path.
                    statePath = parentPath;
                }

                int elementCount = beginPath.getElementCount();
                for (int innerIndex = 0; innerIndex < elementCount; innerIndex++) {
                    PathElement elem = beginPath.getElement(innerIndex);
                    if (elem != null) {
                        // Close leaves currentPoint as it was, so the point recorded after it
                        // repeats the previous one.
                        if (elem.type == TextEnums.PathPointType._ppt_close) {
                            statePath.close();
                        } else if (elem.type == TextEnums.PathPointType._ppt_arc_to) {
                            // An arc with a zero or negative radius adds nothing, though the
                            // current point is still recorded below.
                            if (elem.radiusX > 0.0 && elem.radiusY > 0.0) {
                                // Radii are fractions of the current space's size. The start and
                                // end angles are corrected using the aspect ratio radiusY / radiusX
                                // of that space.
                                float radiusX = (float) (elem.radiusX * width);
                                float radiusY = (float) (elem.radiusY * height);
                                float aspectRatio = radiusY / radiusX;
                                double startRadians = GraphicsUtils.normalizedAngle(elem.startAngle, aspectRatio);
                                double endRadians = GraphicsUtils.normalizedAngle(elem.startAngle + elem.sweepAngle, aspectRatio);
                                float sweepDegrees = (float) AngleUtils.toDegrees(GraphicsUtils.normalizeAngle(endRadians - startRadians));
                                // A negative sweep turns the positive angle into the same arc
                                // drawn the other way: 270 becomes -(360 − 270) = -90.
                                if (elem.sweepAngle < 0.0) {
                                    sweepDegrees = -(360 - sweepDegrees);
                                }
                                // The center is found by stepping back from the current point
                                // along the start angle, so the arc begins where the previous
                                // segment ended, and its end becomes the new current point.
                                // Example: current point (100, 50), radii 20 and 10 and a
                                // normalized start angle of 0 put the center at (80, 50).
                                float xCenter = (float) (currentPoint.x - Math.cos(startRadians) * radiusX);
                                float yCenter = (float) (currentPoint.y - Math.sin(startRadians) * radiusY);
                                currentPoint.x = (float) (xCenter + radiusX * Math.cos(endRadians));
                                currentPoint.y = (float) (Math.sin(endRadians) * radiusY + yCenter);
                                RectF arcRect = new RectF(xCenter - radiusX, yCenter - radiusY, radiusX + xCenter, radiusY + yCenter);
                                float startDegrees = (float) AngleUtils.toDegrees(startRadians);
                                // Path.arcTo takes the sweep mod 360, so a full 360 would add no
                                // arc; 359.99 keeps a near-complete ellipse.
                                if (sweepDegrees == 360) {
                                    sweepDegrees = 359.99f;
                                }
                                statePath.arcTo(arcRect, startDegrees, sweepDegrees);
                            }
                        } else {
                            // Points are fractions of the current space: left 10, width 200 and x1
                            // = 0.25 give x = 60.
                            float x = (float) (left + width * elem.x1);
                            float y = (float) (top + height * elem.y1);

                            if (elem.type == TextEnums.PathPointType._ppt_move_to) {
                                statePath.moveTo(x, y);
                                currentPoint.x = x;
                                currentPoint.y = y;
                            } else if (elem.type == TextEnums.PathPointType._ppt_line_to) {
                                statePath.lineTo(x, y);
                                currentPoint.x = x;
                                currentPoint.y = y;
                            } else {
                                float x2 = (float) (left + width * elem.x2);
                                float y2 = (float) (top + height * elem.y2);
                                // Any curve makes measurePathOverflow sample the path instead of
                                // reading its exact bounds.
                                hasCurvedPath = true;
                                if (elem.type == TextEnums.PathPointType._ppt_quad_bez_to) {
                                    statePath.quadTo(x, y, x2, y2);
                                    currentPoint.x = x2;
                                    currentPoint.y = y2;
                                } else { // Cubic bezier
                                    // For cubics the second control point is recorded, after the
                                    // flip, as well as the end point.
                                    translateMatrix.mapPoints(inversePoints, new float[]{x2, y2});
                                    recordPoint(outerIndex, OffsetPoint.of(inversePoints[0], inversePoints[1]));
                                    float x3 = (float) (left + width * elem.x3);
                                    float y3 = (float) (top + height * elem.y3);
                                    statePath.cubicTo(x, y, x2, y2, x3, y3);
                                    currentPoint.x = x3;
                                    currentPoint.y = y3;
                                }
                            }
                        }

                        // Store last position
                        translateMatrix.mapPoints(inversePoints, new float[]{currentPoint.x, currentPoint.y});
                        recordPoint(outerIndex, OffsetPoint.of(inversePoints[0], inversePoints[1]));
                    }
                }

                // A custom-sized sub-path joins the combined path only now, through its
                // scale-and-translate matrix.
                if (scaledPath != null) {
                    parentPath.addPath(scaledPath, scaleMatrix);
                }

                // An inverted renderer gets each sub-path flipped and on its own; the path is
                // rewound when the next sub-path starts.
                if (renderer != null && renderer.inverted) {
                    parentPath.transform(translateMatrix);
                    renderer.draw(beginPath, parentPath, canvas);
                }
            }
        }

        // The flip is applied to the combined path here, and a renderer that is not inverted then
        // draws it in one call.
        parentPath.transform(translateMatrix);
        if (renderer != null && !renderer.inverted) {
            renderer.draw(null, parentPath, canvas);
        }
        // A null or empty list gives null even though an empty path was built.
        return pathCount > 0 ? parentPath : null;
    }

    /**
     * Grows the rect by the style outset on every side: left 10, top 10, 100 × 50 with outset 4
     * becomes left 6, top 6, 108 × 58. With no model the rect comes back unchanged.
     */
    protected CopyableRect inflateFrame(CopyableRect frame, EngineObject styleHost)
    {
        if (styleHost != null) {
            int styleOffset = getStyleOutset(styleHost);
            frame = new CopyableRect(frame.left - styleOffset, frame.top - styleOffset,
                    frame.width() + 2 * styleOffset, frame.height() + 2 * styleOffset);
        }
        return frame;
    }

    /**
     * Uses pixelsPerTextUnit, not pixelsPerLogicalUnit: at 144 pixels per logical unit a width of
     * 10 text units becomes 20 pixels.
     */
    protected final CopyableRect scaleToPixels(BoundedRect bounds)
    {
        float scale = pixelsPerTextUnit;
        return CopyableRect.create(bounds.left * scale, bounds.top * scale,
                bounds.width() * scale, bounds.height() * scale);
    }

    /**
     * Collects the direct child frames whose model sits in the given group, either as its
     * container or through a LayoutGroup whose strokes is that group, then adds the frames found
     * for each nested ConnectorShape child group, skipping duplicates. Nested searches look at
     * this frame's children again.
     */
    public ArrayList<ShapeFrameView> findFramesFor(ConnectorShape group)
    {
        ArrayList<ShapeFrameView> frames = new ArrayList<ShapeFrameView>();
        int j = childFrames.size();
        for (int i=0; i<j; i++) {
            ShapeFrameView frameV = childFrames.get(i);
            EngineObject engineObj = frameV.getModel();
            if (engineObj.container instanceof ConnectorShape) {
                if (engineObj.container == group) {
                    frames.add(frameV);
                }
            } else if (engineObj.container instanceof LayoutGroup && ((LayoutGroup) engineObj.container).strokes == group) {
                frames.add(frameV);
            }
        }
        // nested groups
        if (group.children != null) {
            int m = group.children.size();

            for (int k=0; k<m; k++) {
                BaseValue child = group.children.get(k);
                if (child != null && child instanceof ConnectorShape) {
                    for (ShapeFrameView frameV : findFramesFor((ConnectorShape) child)) {
                        if (!frames.contains(frameV)) {
                            frames.add(frameV);
                        }
                    }
                }
            }
        }

        return frames;
    }

    /**
     * Moves the child's model to a new position in logical units, then stores that position and
     * the model's size, in pixels, as the child's frame, which also writes them to the model's
     * base rect (see storeModelFrame).
     */
    protected void moveChild(float left, float top, ShapeFrameView frameV)
    {
        EngineObject engineObject = frameV.getModel();
        if(engineObject != null) {
            engineObject.setPosition(left, top);
        }

        engineObject = frameV.getModel();
        if(engineObject != null) {
            float width = (float)engineObject.getModelWidth();
            float height = (float)engineObject.getModelHeight();
            ExtRectF scaledRect = ExtRectF.createRect(toPixels(left), toPixels(top), toPixels(width), toPixels(height));

            updateChildModelFrame(frameV, scaledRect);
        }
    }

    /**
     * Items are added to the bubble menu, which is created on first use.
     */
    protected void addMenuItem(int id, String str)
    {
        MenuItem2 action = new MenuItem2(id, str);
        ensureGestureHelper();
        gestureHelper.addItem(action);
    }

    // Measures how far the drawn path reaches outside the frame
    public void measurePathOverflow(Canvas canvas, ShapeRenderer renderer)
    {
        // Only child frames are measured, since the local frame comes from the parent's bounds.
        // activeFrameIndex is set to 0 first, so a path that fits records no overflow and
        // getStyleOutset stops measuring again; the previous value is kept to see whether layout
        // must be redone.
        if(parentFrame != null) {
            int i = activeFrameIndex;
            activeFrameIndex = 0;

            ExtRectF scaledFrame = getLocalFrame();
            if (renderer != null && renderer.lineStyle != null && renderer.lineStyle.isVisible()) {
                // The stroke straddles the path, so half its width goes on each side: a line that
                // maps to 4 pixels grows the frame by 2 all round.
                float padding = toPixels(GraphicsUtils.pointsToInches(renderer.lineStyle.getWidth()));
                scaledFrame.inset(-padding / 2, -padding / 2);
            }
            Path outerPath = buildShapePath(canvas, scaledFrame, renderer);

            if(outerPath != null && !outerPath.isEmpty()) {

                RectF boundsRect=new RectF(0, 0, 0, 0);

                // Path.computeBounds measures control points, which can lie well outside a curve,
                // so curved paths are sampled instead.
                if(!hasCurvedPath) {
                    outerPath.computeBounds(boundsRect, false);
                } else {
                    computeApproxBounds(outerPath, boundsRect);
                }

                if(!boundsRect.isEmpty()) {
                    // Overflow is the larger excess over width or height, rounded up: a 100 × 50
                    // frame with path bounds 104.3 × 50 gives ceil(105 − 100) = 5.
                    int frameAdjust = (int)Math.ceil(Math.max(Math.ceil(boundsRect.width()) - scaledFrame.width(),
                            Math.ceil(boundsRect.height()) - scaledFrame.height()));
                    if(frameAdjust>0) {
                        activeFrameIndex=frameAdjust;
                        // A changed overflow changes the outset and so the frame, so layout is
                        // requested; the first measurement, when the old value was -1, requests
                        // none.
                        if(i!=frameAdjust && i!=-1) {
                            requestLayout();
                        }
                    }
                }
            }
        }
    }

    // Bounds sampled along the path, for curves
    private void computeApproxBounds(Path p, RectF frame) {
        // Samples the position every tenth of the path length from 0, keeping the extreme x and y;
        // a 200-pixel path is sampled every 20 pixels. A path of zero length is not sampled and
        // frame keeps its values.
        PathMeasure pathMeas = new PathMeasure();
        pathMeas.setPath(p, false);
        float coords[] ={0,0};
        float minx=Float.MAX_VALUE;
        float maxx=0;
        float miny=Float.MAX_VALUE;
        float maxy=0;
        float length = pathMeas.getLength();
        float i = 0;
        float events = length/10;

        while(i < length) {
            pathMeas.getPosTan(i, coords, null);

            if(minx > coords[0]) {
                minx = coords[0];
            }
            if(maxx < coords[0]) {
                maxx = coords[0];
            }
            if(miny > coords[1]) {
                miny = coords[1];
            }
            if(maxy < coords[1]) {
                maxy = coords[1];
            }

            i+=events;
        }

        if(minx != Float.MAX_VALUE && miny != Float.MAX_VALUE) {
            frame.set(minx, miny, maxx, maxy);
        }
    }

    public void showMenu(Point point)
    {
        ensureGestureHelper();
        gestureHelper.show(point);
        needsRelayout = true;
    }

    /**
     * A tap on an already active frame toggles the menu: a showing menu is dismissed, otherwise
     * the menu is shown 100 ms later, provided the frame is still active then and the listener was
     * not pending at the tap.
     */
    private void activateLater(final OffsetPoint point) {
        if (needsRelayout) {
            dismissMenu();
        } else if (listener != null && !listener.isPending()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ShapeFrameView.this.isActive()) {
                        ShapeFrameView.this.showMenuAt(point);
                    }
                }
            }, 100L);
        }
    }

    public void onImageReceived(ByteBuilder content)
    {
    }

    /** True once after a move or resize changed the frame's model (the thumbnail then needs redrawing). */
    public boolean hasContentChanged()
    {
        boolean changed = contentChanged;
        contentChanged = false;
        return changed;
    }

    /**
     * Applies the rect, then the model's rotation, then repaints.
     */
    protected void setModelFrame(ExtRectF rect)
    {
        applyFrame(GraphicsUtils.toRectF(rect));
        applyRotation();
        invalidate();
    }

    /**
     * onBeforeFrameSet and onFrameApplied are subclass hooks around setFrame.
     */
    void applyFrame(CopyableRect rect)
    {
        onBeforeFrameSet();
        setFrame(rect);
        onFrameApplied();
    }

    /**
     * Selects the shared child in this frame and lets it react through onAttached.
     */
    @Override
    public void attachView(ShapeFrameView sharedChildView)
    {
        setActiveFrame(sharedChildView);
        sharedChildView.onAttached();
    }

    public void updateChildModelFrame(ShapeFrameView frameV, ExtRectF scaledFrame) {
        frameV.storeModelFrame(scaledFrame);
    }

    /**
     * parentFrame must be set first, since its getBounds gives this frame's rect; isDetached is
     * worked out from the new model.
     */
    public void setModel(EngineObject engineObj)
    {
        model = engineObj;
        setFrame(parentFrame.getBounds(this));
        isDetached = isSpecialStyle();
    }

    protected void onFramesSelected(ArrayList<ShapeFrameView> frames)
    {
    }

    protected boolean isMenuItemEnabled(int idx)
    {
        return false;
    }

    /**
     * A frame claims a touch while its own gesture runs or when the touch lands on its rotation or
     * adjust handle; with canMove false here, only a running gesture counts.
     */
    protected boolean wantsTouch(MotionEvent evt)
    {
        return isInGesture() || hitsControl(evt);
    }

    /**
     * Makes this frame its parent's active frame, or, for a frame without a parent, clears its own
     * selection through onViewChanged(null). When the frame edits text and the soft keyboard takes
     * text, the keyboard is hidden with hostView's window token. The context must be an Activity;
     * the result is always true.
     */
    protected boolean activate(View hostView)
    {
        if(parentFrame != null) {
            parentFrame.setActiveFrame(this);
        } else {
            onViewChanged(null);
        }

        Activity act = (Activity) getContext();
        boolean accepts = canEditText() ? ViewLayoutUtils.isImeAcceptingText(act) : false;
        if (accepts && hostView != null){
            ViewLayoutUtils.hideKeyboard(act, hostView.getWindowToken());
        }

        return true;
    }

    boolean isAdjustorHandle(ShapeAdjustor item)
    {
        return item != null && item.getType() == TextEnums.HandleType._ht_adjustor;
    }

    protected void onBeforeEdit()
    {
    }

    /**
     * The parent's bounds for this frame, in this view's coordinates; since frame is inflated by
     * the outset, the result starts at the outset: bounds left 100 and frame left 96 give local
     * left 4.
     */
    CopyableRect getLocalFrame()
    {
        CopyableRect frame =parentFrame.getBounds(this);
        OffsetPoint origin= getFrameOrigin();
        frame.offset(-origin.x, -origin.y);
        return frame;
    }

    void onAttached() {
    }

    /**
     * setActiveFrame(null) deselects the current frames, and the clear also drops any left listed
     * while a header was visible.
     */
    public void clearSelection() {
        setActiveFrame(null);
        activeFrames.clear();
    }

    /**
     * Re-reads bounds from the listener after dropping the cached base rect, so a model changed by
     * dragTo, rotation or commitChildFrame is laid out anew; drag translation is cleared since the
     * frame now comes from the model.
     */
    public void refreshFrame() {
        clearOriginalFrame();
        CopyableRect newFrame = listener.getBounds(this);
        applyFrame(newFrame);
        setTranslationY(0.0f);
        setTranslationX(0.0f);
        invalidate();
    }

    /**
     * True as soon as any child shows its header; setActiveFrame then keeps the current selection.
     */
    boolean anyChildHeaderVisible()
    {
        boolean parentEditing = false;
        int j = childFrames.size();

        for(int i = 0; i < j; i++) {
            ShapeFrameView frameV = childFrames.get(i);
            if(frameV.isHeaderVisible()) {
                parentEditing = true;
                break;
            }
        }

        return parentEditing;
    }

    /**
     * New children go just below the overlay so it stays the top-most child.
     */
    @Override
    public void addView(View child)
    {
        if(overlayView != null) {
            super.addView(child, indexOfChild(overlayView));
        } else {
            super.addView(child);
        }
    }

    boolean isHeaderVisible()
    {
        return isHeaderVisible;
    }

    void cancelLongPressTimer()
    {
        if(longPressTimer != null) {
            longPressTimer.cancel();
            longPressTimer = null;
        }
    }

    /**
     * After 200 ms, ticking every 50 ms, sets the shared longPressed flag, which the next move
     * turns into a frame drag, tells the listener through onViewStyled and repaints the overlay.
     * Moving past the slop or lifting the finger cancels it first.
     */
    void startLongPressTimer()
    {
        longPressed = false;
        cancelLongPressTimer();

        final ShapeFrameView frame = this;
        long duration = 200L;
        long period = 50L;
        longPressTimer = new IdleTimer(duration, period) {
            @Override
            public void onFinish() {
                ShapeFrameView.this.cancelLongPressTimer();
                ShapeFrameView.longPressed = true;
                if (ShapeFrameView.this.listener != null) {
                    ShapeFrameView.this.listener.onViewStyled(frame);
                }
                ShapeFrameView.this.invalidateTopLevel();
            }
        };
        longPressTimer.start();
    }

    void cancelTapTimer()
    {
        if(tapTimer != null) {
            tapTimer.cancel();
            tapTimer = null;
        }
    }

    /**
     * Started on ACTION_DOWN for a frame that is not active: after 200 ms, if it is still not
     * active, it is attached and activated without waiting for the finger to lift. An up or a move
     * past the slop cancels it.
     */
    void startTapTimer()
    {
        cancelTapTimer();

        final ShapeFrameView frame = this;
        long duration = 200L;
        long period = 200L;
        tapTimer = new IdleTimer(duration, period) {
            @Override
            public void onFinish() {
                ShapeFrameView.this.cancelTapTimer();
                if (!ShapeFrameView.this.isActive()) {
                    if (ShapeFrameView.this.listener != null) {
                        ShapeFrameView.this.listener.attachView(frame);
                    }
                    ShapeFrameView.this.activate((View) frame);
                }
            }
        };

        tapTimer.start();
    }

    public void cancelChildTapTimers()
    {
        int j = childFrames.size();
        for(int i = 0; i < j; i++) {
            childFrames.get(i).cancelTapTimer();
        }
    }

    protected void onResizeStarted()
    {
    }

    void notifySelected()
    {
        invalidate();
        onViewSelected(this);
    }

    /**
     * Repaints the overlay during a drag and reports the move to this frame's own onViewRemoved,
     * which forwards to the listener.
     */
    void notifyMoved()
    {
        invalidateTopLevel();
        onViewRemoved(this);
    }

    /**
     * True during any of the three gestures: frame drag, rotation or handle drag.
     */
    public final boolean isInGesture()
    {
        return isDraggingFrame || isRotating || hasActiveHandle();
    }

    /**
     * A frame may rotate only with a listener that reports itself available.
     */
    protected boolean canRotate()
    {
        return listener != null && listener.isAvailable();
    }

    /**
     * Hosts answer with isActivatable; activateLater skips the menu while the listener is pending.
     */
    @Override
    public boolean isPending()
    {
        return isActivatable;
    }

    public ArrayList<ShapeFrameView> getSelectedFrames()
    {
        return getActiveFrames();
    }

    public final boolean isFrameDragging()
    {
        return isDraggingFrame;
    }

    public final boolean hasActiveHandle()
    {
        return activeHandle != null;
    }

    public boolean isAnyChildDragging()
    {
        boolean parentMoving = false;
        int j = childFrames.size();

        int i;
        for(i = 0; i < j; i++) {
            ShapeFrameView frameV = childFrames.get(i);
            if(frameV.isFrameDragging()) {
                parentMoving = true;
                break;
            }
        }

        return parentMoving;
    }

    public boolean isAnyChildResizing()
    {
        boolean parentMoving = false;
        int j = childFrames.size();

        int i;
        for(i = 0; i < j; i++) {
            ShapeFrameView frameV = childFrames.get(i);
            if(frameV.hasActiveHandle()) {
                parentMoving = true;
                break;
            }
        }

        return parentMoving;
    }

    @Override
    public boolean isAvailable()
    {
        return isOverlayVisible;
    }

    public void onDropped()
    {
    }

    @Override
    public void reset()
    {
    }

    protected void hideMenu()
    {
        if(gestureHelper != null) {
            gestureHelper.hide();
        }
    }

    public void dismissMenu()
    {
        if(gestureHelper!= null) {
            gestureHelper.dismiss();
        }
        needsRelayout=false;
    }

    protected final float toTextPixels(double width)
    {
        return (float)(pixelsPerTextUnit * width);
    }

    protected final float toTextPixels(float textWidth)
    {
        float width = pixelsPerTextUnit;
        return width * textWidth;
    }

    CopyableRect adjustFrame(CopyableRect r)
    {
        return r;
    }

    /**
     * Child bounds come from the child's computeFrame and do not yet include the outset; setFrame
     * adds it.
     */
    @Override
    public CopyableRect getBounds(ShapeFrameView frameV) {
        return frameV.computeFrame();
    }

    /**
     * Identity match on the model object among direct children only.
     */
    public ShapeFrameView findFrameFor(EngineObject model)
    {
        ShapeFrameView found = null;
        int j = childFrames.size();
        int i;
        for(i = 0; i < j; i++) {
            ShapeFrameView candidate = childFrames.get(i);
            if(candidate.getModel() == model) {
                found = candidate;
                break;
            }
        }

        return found;
    }

    void onResized()
    {
    }

    /** True when the current (or last) touch resized the frame through a handle. */
    public boolean wasResized()
    {
        return resizedInGesture;
    }

    @Override
    public void onMenuItemSelected(int id)
    {
    }

    public void showMenuAt(OffsetPoint point)
    {
        showMenu(getMenuAnchor(point));
        needsRelayout = true;
    }

    /**
     * Converts the pixel rect to logical units, caches it as originalFrame and writes it to the
     * model's base rect.
     */
    protected void storeModelFrame(ExtRectF midRect)
    {
        setOriginalFrame(midRect);
        EngineUtil.setEngineBaseRect(model, originalFrame);
    }

    protected void onFramesDeselected(ArrayList<ShapeFrameView> frames)
    {
    }

    /**
     * Moves this view one step, or to the front when fullStack, in the parent's child order and
     * makes the matching z-order change in the model. The parent must be a ChartGroupView; with no
     * neighbour to pass nothing changes.
     */
    public final void moveForward(boolean fullStack)
    {
        ChartGroupView parent = (ChartGroupView) getParent();
        ShapeFrameView nextView = parent.findAdjacentChild(this, fullStack, true);
        if(nextView != null) {
            parent.removeView(this);
            // The index is read after removal, so adding one puts this view just above the
            // neighbour.
            parent.addView(this, parent.indexOfChild(nextView) + 1);
            if(fullStack) {
                this.getModel().bringToFront();
            } else {
                this.getModel().bringForward();
            }
        }
    }

    /**
     * Sets, rather than adds, the offset as translation on every frame the parent has selected, so
     * each move shows the total delta from the down point; false when there is no parent or
     * nothing is selected.
     */
    boolean translateSelection(float offsetX, float offsetY)
    {
        boolean result = false;
        ShapeFrameView parent = parentFrame;

        if(parent != null) {
            ArrayList<ShapeFrameView> subFrames = parent.getSelectedFrames();
            int j = subFrames.size();
            for(int i = 0; i < j; i++) {
                ShapeFrameView frameV = subFrames.get(i);
                frameV.setTranslationX(offsetX);
                frameV.setTranslationY(offsetY);
                result = true;
            }
        }

        return result;
    }

    /**
     * Handles count only for frames that can move, which this class never does.
     */
    public boolean hitsControl(MotionEvent evt)
    {
        return canMove() && (hitsRotationHandle(evt) || hitsHandle(evt));
    }

    /**
     * True only for the four corner handles.
     */
    boolean isCornerHandle(ShapeAdjustor item)
    {
        boolean maintainAspect = false;
        if(item != null) {
            TextEnums.HandleType itemType = item.getType();
            maintainAspect = itemType == TextEnums.HandleType._ht_bottom_left || itemType == TextEnums.HandleType._ht_bottom_right || itemType == TextEnums.HandleType._ht_top_left || itemType == TextEnums.HandleType._ht_top_right;
        }

        return  maintainAspect;
    }

    protected final float fromTextPixels(float width)
    {
        return width / pixelsPerTextUnit;
    }

    /**
     * Screen point at the horizontal center of the view, outset pixels below its top, where the
     * content's top edge lies.
     */
    public Point getMenuAnchor(OffsetPoint point)
    {
        OffsetPoint topCenter = new OffsetPoint(getWidth() / 2, getStyleOutset(getModel()));
        return ViewLayoutUtils.mapPoint(this, topCenter).toPoint();
    }

    protected ModelPoint toModelPoint(MotionEvent evt)
    {
        // Screen position → this view → inverse of its rotation and translation → top-level view →
        // less the offset the overlay draws this child's handles at, as the handles' model points.
        OffsetPoint offset = ViewLayoutUtils.getPointInRoot(this);
        OffsetPoint localPoint = ViewLayoutUtils.inverseMapPoint(this, OffsetPoint.of(evt.getRawX() - offset.x, evt.getRawY() - offset.y));
        ChartGroupView topLevel = (ChartGroupView)this.getTopLevelView();
        OffsetPoint topLevelPoint = ViewLayoutUtils.offsetPointBetweenViews(this, topLevel, localPoint);
        OffsetPoint childOrigin = topLevel.getChildFrameOrigin(this);
        OffsetPoint relativePoint = OffsetPoint.of(topLevelPoint.x - childOrigin.x, topLevelPoint.y - childOrigin.y);
        // Pixels to model units: 144 pixels at 72 per unit gives 2.0.
        return ModelPoint.create(fromPixels(relativePoint.x), fromPixels(relativePoint.y));
    }

    protected final BoundedRect scaleToUnits(CopyableRect rect)
    {
        float scale = pixelsPerTextUnit;
        return BoundedRect.create(rect.left / scale, rect.top / scale,
                rect.width() / scale, rect.height() / scale);
    }

    /**
     * First child whose model has the same position, compared with ==, and the same shape type,
     * style and level as destModel; null when none matches.
     */
    public ShapeFrameView findMatchingFrame(EngineObject destModel)
    {
        Point2 destPosition = destModel.getPosition();
        ShapeFrameView shapeView = null;
        int j = childFrames.size();
        Point2 candidatePosition;
        int i;
        for(i = 0; i < j; i++) {
            ShapeFrameView candidate = childFrames.get(i);
            EngineObject candidateModel = candidate.getModel();
            candidatePosition = candidateModel.getPosition();

            if(candidatePosition.getX() == destPosition.getX()
                    && candidatePosition.getY() == destPosition.getY()
                    && candidateModel.getShapeType() == destModel.getShapeType()
                    && candidateModel.getShapeStyle() == destModel.getShapeStyle()
                    && candidateModel.getShapeLevel() == destModel.getShapeLevel()) {
                shapeView = candidate;
                break;
            }
        }

        return shapeView;
    }

    /**
     * Caches a pixel rect as logical units: at 72 pixels per unit, width 144 becomes 2.
     */
    protected void setOriginalFrame(ExtRectF frameF)
    {
        originalFrame = BoundsRect.create(fromPixels(frameF.left), fromPixels(frameF.top), fromPixels(frameF.width()), fromPixels(frameF.height()));
    }

    /**
     * Adds the child below the overlay with a transparent background and links it both ways;
     * setModel must come after this, since it reads parentFrame.
     */
    public void addChildFrame(ShapeFrameView childView)
    {
        addView(childView);
        childView.setBackgroundColor(0);
        childFrames.add(childView);
        childView.parentFrame = this;
        childView.invalidate();
    }

    /**
     * Mirror of moveForward: one step back, or to the back when fullStack.
     */
    public final void moveBackward(boolean fullStack)
    {
        ChartGroupView parent = (ChartGroupView) getParent();
        ShapeFrameView nextView = parent.findAdjacentChild(this, fullStack, false);

        if (nextView != null) {
            parent.removeView(this);
            // Inserting at the neighbour's index puts this view just below it.
            parent.addView(this, parent.indexOfChild(nextView));
            if(fullStack) {
                getModel().sendToBack();
            } else {
                getModel().sendBackward();
            }
        }
    }

    protected boolean isTopLevelFrame()
    {
        return isTopLevel;
    }

    /**
     * Angles of exactly 0 or 360 count as unrotated.
     */
    protected boolean isRotated(double angle)
    {
        return angle != 0 && angle != 360;
    }

    protected final float fromPixels(float value)
    {
        return value / pixelsPerLogicalUnit;
    }

    // Extra space around the frame for line ends, line width and outer effects
    public final int getStyleOutset(EngineObject engineObject) {
        float offset;
        if (engineObject instanceof DiagramShape2) {
            DiagramShape2 edge = (DiagramShape2) engineObject;
            if (engineObject instanceof LineShape) {
                LineShape arrow = (LineShape) engineObject;
                boolean startArrow = hasArrowHead(arrow.getStartArrow());
                boolean endArrow = hasArrowHead(arrow.getEndArrow());
                float arrowXOffset;

                if (startArrow || endArrow) {
                    float arrowWidth = GraphicsUtils.maxFloat(startArrow ? getHandleWidth(arrow, true) : 0,
                            endArrow ? getHandleWidth(arrow, false) : 0);
                    float arrowHeight = GraphicsUtils.maxFloat(startArrow ? getHandleHeight(arrow, true) : 0,
                            endArrow ? getHandleHeight(arrow, false) : 0);
                    // Room for an arrow head is the distance from its tip to a wing corner,
                    // sqrt((h/2)² + w²): width 9 and height 6 give sqrt(9 + 81) ≈ 9.49 text units.
                    arrowXOffset = toTextPixels((double) (float) Math.sqrt(arrowHeight * arrowHeight / 4 + arrowWidth * arrowWidth));
                    // A NaN or non-positive result becomes 0.
                    if (!(0 < arrowXOffset)) {
                        arrowXOffset = 0.f;
                    }
                } else {
                    arrowXOffset = 0.f;
                }

                // Line width is in points, turned into inches and then pixels.
                offset = arrowXOffset + toPixels(GraphicsUtils.pointsToInches(arrow.getShapeFormat().getWidth()));
            } else {
                offset = 0;
            }

            // Scale style
            ScaledItem s = edge.getScaledItem();
            if (s != null) {
                offset += toPixels(GraphicsUtils.pointsToInches(s.getScale()));
            }
            EffectTarget chartEffects = edge.getEffect();
            if (chartEffects != null && chartEffects.getStyle() == Constants.ShadowKind._ss_outer) {
                offset += toPixels(GraphicsUtils.pointsToInches(chartEffects.getSize()));
            }
            ShapeFormat shapeFormat = edge.getShapeFormat();
            if (shapeFormat != null && shapeFormat.isVisible()) {
                offset += toPixels(GraphicsUtils.pointsToInches(shapeFormat.getWidth()));
            }

            // Path overflow is measured on first use; once measured it is added to the outset.
            if (activeFrameIndex == -1) {
                measurePathOverflow((Canvas) null, (ShapeRenderer) null);
            }
            if (activeFrameIndex != -1) {
                offset = activeFrameIndex + offset;
            }

            // Adding 0.5 before the int cast rounds to the nearest pixel: 3.6 becomes 4, 3.4
            // becomes 3.
            if (offset > 0) {
                offset += 0.5f;
            }
        } else {
            // Models that are not DiagramShape2 get no outset.
            offset = 0;
        }
        return (int) offset;
    }

    /**
     * Pixels the shape's stroke and effects reach outside its frame (see getStyleOutset).
     */
    public final int getStrokeOutset(EngineObject engineObject)
    {
        return getStyleOutset(engineObject);
    }

    /**
     * Sets the view rotation, in degrees, from the model's display rotation; CellView frames and
     * shapes with their own ShapeRotation keep the rotation they have.
     */
    protected void applyRotation()
    {
        if(!(this instanceof CellView))
        {
            EngineObject engineObject = getModel();
            if(!hasShapeRotation(engineObject)) {
                float degrees = (float)AngleUtils.toDegrees((float)engineObject.getDisplayRotation());
                setRotation(degrees);
            }

        }

    }

    protected void onChildFocused(ShapeFrameView frameV)
    {
    }

    /**
     * Asks the selected child, when it is another, enabled and editable frame, whether it wants
     * the event, using a copy moved into the child's coordinates that is then recycled.
     */
    public boolean activeFrameWantsTouch(MotionEvent motionEvent) {
        ShapeFrameView frameV = getActiveFrame();
        boolean active = false;
        MotionEvent eventCopy;
        OffsetPoint offset;
        if (frameV != null && frameV != this && frameV.isEnabled() && frameV.isEditable()) {
            eventCopy = MotionEvent.obtain(motionEvent);
            offset = ViewLayoutUtils.getRelativePosition(this, frameV);
            eventCopy.offsetLocation(offset.x, offset.y);
            active = frameV.wantsTouch(eventCopy);
            eventCopy.recycle();
        }
        return active;
    }

    /**
     * An inactive frame first offers the event to its wanting active child, then, while touch is
     * enabled, to each wanting child in childFrames order, always with coordinates moved into that
     * child's space; the first child that handles it ends the search. Only when none does, the
     * normal dispatch runs and reaches onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        boolean handled;
        MotionEvent eventCopy;
        ShapeFrameView frameV;
        OffsetPoint offset;

        if (!isActive() && activeFrameWantsTouch(motionEvent)) {
            frameV = getActiveFrame();
            eventCopy = MotionEvent.obtain(motionEvent);
            offset = ViewLayoutUtils.getRelativePosition(this, frameV);
            eventCopy.offsetLocation(offset.x, offset.y);
            handled = frameV.dispatchTouchEvent(eventCopy);
            eventCopy.recycle();
        } else {
            handled = false;
        }

        if (!handled && isTouchEnabled()) {
            int size = childFrames.size();
            for (int i = 0; i < size; i++) {
                frameV = childFrames.get(i);
                if (frameV.wantsTouch(motionEvent)) {
                    eventCopy = MotionEvent.obtain(motionEvent);
                    offset = ViewLayoutUtils.getRelativePosition(this, frameV);
                    eventCopy.offsetLocation(offset.x, offset.y);
                    handled = frameV.dispatchTouchEvent(eventCopy);
                    eventCopy.recycle();
                    if (handled) {
                        break;
                    }
                }
            }
        }
        return handled || super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Child content starts inside the inflated frame by the outset: frame left 96 with outset 4
     * gives 100.
     */
    protected OffsetPoint getContentOrigin(ShapeFrameView frameV)
    {
        float d = getStyleOutset(frameV.getModel());
        float left = frameV.frame.left + d;
        float top = d + frameV.frame.top;
        return OffsetPoint.of(left, top);
    }

    void onWidthChanged(float width) {
    }

    /**
     * Delegates to the top-level view; a frame without one takes no touches.
     */
    public boolean isTouchEnabled() {
        boolean b;

        ShapeFrameView topLevel = getTopLevelView();
        b = topLevel != null ? topLevel.isTouchEnabled() : false;
        return b;
    }

    /**
     * Hit test in this view's touch coordinates against handleHitRadius, using squared distances:
     * with a radius of 20, a touch 12 right and 15 below the handle hits, since 144 + 225 = 369 <
     * 400.
     */
    protected boolean hitsRotationHandle(MotionEvent event) {
        boolean result = false;
        if (canRotate()) {
            OffsetPoint rotationPositionOffset = getRotationHandlePosition();
            OffsetPoint rotationPosition = ViewLayoutUtils.mapPoint(this, rotationPositionOffset);
            float deltaX = event.getX() - rotationPosition.x;
            float deltaY = event.getY() - rotationPosition.y;
            result = (deltaY * deltaY + deltaX * deltaX) < (handleHitRadius * handleHitRadius);
        }
        return result;
    }

    /**
     * True when the model has a ShapeRotation with either angle other than 0 or 360; a null model
     * counts as unrotated. Any other model must be a DiagramShape2.
     */
    protected boolean hasShapeRotation(EngineObject engineObject)
    {
        boolean b;
        DiagramShape2 diagramShape = (DiagramShape2) engineObject;
        if (diagramShape != null) {
            ShapeRotation rotation = diagramShape.getShapeRotation();
            if (rotation != null &&
                    (isRotated(rotation.getFirstAngle()) || isRotated(rotation.getSecondAngle())))
                b = true;
            else
                b = false;
        }
        else
        {
            b = false;
        }
        return b;
    }

    protected void clearOriginalFrame()
    {
        originalFrame=null;
    }

    /**
     * Writes a child's on-screen position back to the model: the inflated frame origin plus drag
     * translation plus the outset is the content's top-left, converted to logical units. Example
     * at 72 pixels per unit: origin x 92, translation 48 and outset 4 give (92 + 48 + 4) / 72 =
     * 2.0. The child's contentChanged is set so hasContentChanged reports it once.
     */
    public void commitChildFrame(ShapeFrameView frameV)
    {
        float width = fromPixels(frameV.getWidth());
        OffsetPoint origin = frameV.getFrameOrigin();
        int d = frameV.getStyleOutset(frameV.getModel());
        float left = fromPixels(origin.x + frameV.getTranslationX() + d);
        float top = fromPixels(origin.y + frameV.getTranslationY() + d);
        frameV.onWidthChanged(width);
        moveChild(left, top, frameV);
        frameV.contentChanged = true;
        onChildFrameUpdated();

    }

    /**
     * Detached frames (see isSpecialStyle) are never editable; others follow the top-level view.
     */
    public boolean isEditable()
    {
        boolean edit;
        if(!isDetached()) {
            edit = true;
            ShapeFrameView topLevel = getTopLevelView();
            if(topLevel != null) {
                edit = topLevel.isEditable();
            }
        } else {
            edit = false;
        }
        return edit;
    }

    @Override
    public void onViewAdded(ShapeFrameView frameV)
    {
        if(listener != null) {
            listener.onViewAdded(frameV);
        }
    }

    public CopyableRect getFrame()
    {
        return frame;
    }

    public CopyableRect getFrameRect()
    {
        return getFrame();
    }

    public BubblePosition getLastPointTouched()
    {
        return lastPointTouched;
    }

    /**
     * Offset of this frame's content from the parent's content origin; once an overflow is
     * measured and both parent origin coordinates are non-zero, the overflow plus 0.5 is taken off
     * both axes.
     */
    public OffsetPoint getOriginOffset()
    {
        float offset = 0;
        OffsetPoint origin = getFrameOrigin();
        OffsetPoint parentOrigin = getParentOrigin();
        CopyableRect newFrame =getLocalFrame();
        if(activeFrameIndex!=-1 && parentOrigin.x!=0 && parentOrigin.y!=0) {
            offset = activeFrameIndex + 0.5f;
        }
        float xOff=origin.x - parentOrigin.x + newFrame.left - offset;
        float yOff=origin.y - parentOrigin.y + newFrame.top - offset;
        return new OffsetPoint(xOff, yOff);
    }

    /**
     * Maps the four view corners with mapPoint, takes their bounding box and shifts it by the
     * frame origin.
     */
    public ExtRectF getOuterRectRelativeToOfficeTopParent()
    {
        float buf[]={0,0,getWidth(),0,getWidth(),getHeight(),0,getHeight()};

        OffsetPoint microP1=ViewLayoutUtils.mapPoint(this, buf[0], buf[1]);
        OffsetPoint microP2=ViewLayoutUtils.mapPoint(this, buf[2], buf[3]);
        OffsetPoint microP3=ViewLayoutUtils.mapPoint(this, buf[4], buf[5]);
        OffsetPoint microP4=ViewLayoutUtils.mapPoint(this, buf[6], buf[7]);

        float minx=Math.min(microP1.x, Math.min(microP2.x, Math.min(microP3.x, microP4.x)));
        float maxx=Math.max(microP1.x, Math.max(microP2.x, Math.max(microP3.x, microP4.x)));

        float miny=Math.min(microP1.y, Math.min(microP2.y, Math.min(microP3.y, microP4.y)));
        float maxy=Math.max(microP1.y, Math.max(microP2.y, Math.max(microP3.y, microP4.y)));

        OffsetPoint origin=getFrameOrigin();
        return ExtRectF.createRect(origin.x + minx, origin.y + miny, maxx - minx, maxy - miny);
    }

    /**
     * Sibling count including this frame; 0 without a parent.
     */
    public int getParentFrameCount()
    {
        return parentFrame == null ? 0 : parentFrame.childFrames.size();
    }

    /**
     * Index in the parent's childFrames, -1 if not listed there, 0 without a parent.
     */
    public int getParentFramePosition()
    {
        return parentFrame == null ? 0 : parentFrame.childFrames.indexOf(this);
    }

    public final float getPixelsPerLogicalUnit_()
    {
        return pixelsPerLogicalUnit;
    }

    public final float getPixelsPerTextUnit_()
    {
        return pixelsPerTextUnit;
    }

    /**
     * Fetch the top-level view, or null if not found.
     *
     * @return the top-level view.
     */
    protected ShapeFrameView getTopLevelView()
    {
        ShapeFrameView result;
        if(!isTopLevel) {
            result = parentFrame != null ? parentFrame.getTopLevelView() : null;
        } else {
            result = this;
        }

        return result;
    }

    /**
     * Parent of the top-level view, where drag snapshots are added; needs a top-level view.
     */
    protected ViewParent getTopLevelViewContainer()
    {
        ShapeFrameView topLevelView = getTopLevelView();
        return topLevelView.getParent();
    }

    /**
     * Zoom is the top-level view's horizontal scale, 1 when there is none.
     */
    protected float getViewZoomScale()
    {
        float scale = 1.f;
        ShapeFrameView topLevel = getTopLevelView();
        if (topLevel != null) {
            scale = topLevel.getScaleX();
        }
        return scale;
    }

    @Override
    public void onViewRemoved(ShapeFrameView frameV)
    {
        if (listener != null) {
            listener.onViewRemoved(frameV);
        }
    }

    @Override
    public void onViewSelected(ShapeFrameView frameV)
    {
        if (listener != null) {
            listener.onViewSelected(frameV);
        }
    }

    /**
     * Every repaint of a frame also repaints the top-level overlay, so the selection decoration
     * follows it.
     */
    @Override
    public void invalidate()
    {
        super.invalidate();
        invalidateTopLevel();
    }

    /**
     * A frame is locked here when it is listed in activeFrames.
     */
    @Override
    public boolean isViewLocked(ShapeFrameView frameV)
    {
        return activeFrames.contains(frameV);
    }

    @Override
    public void onViewChanged(ShapeFrameView frameV)
    {
        setActiveFrame(frameV);

    }

    /**
     * Unlinks the child from the selection and child lists, removes it from whatever view group
     * holds it and drops its snapshot; its own children stay attached to it.
     */
    protected void removeChildFrame(ShapeFrameView frameV)
    {
        activeFrames.remove(frameV);
        childFrames.remove(frameV);
        if (frameV.getParent() != null) {
            ViewGroup viewGroup=(ViewGroup) frameV.getParent();
            viewGroup.removeView(frameV);
        }
        if(frameV.snapshotView!=null)
            frameV.removeSnapshot();
    }

    /**
     * Removes the child entirely and clears the whole selection.
     */
    @Override
    public void onViewMoved(ShapeFrameView frameV)
    {
        removeChildFrame(frameV);
        activeFrames.clear();
        invalidate();

    }

    public boolean hasFrameType()
    {
        return frameType!=FrameType._ft_none;
    }

    @Override
    public void onViewResized(ShapeFrameView frameV)
    {
    }

    public boolean canMove()
    {
        return(false);
    }

    @Override
    public void onViewRotated(ShapeFrameView frameV)
    {
    }

    /**
     * Creates the overlay once, for the top-level frame only; super.addView skips this class's
     * addView so the overlay goes last and stays on top.
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        if ((isTopLevelFrame()) && (overlayView == null)) {
            overlayView = new SelectionOverlayView(getContext(), this);
            overlayView.setEnabled(false);
            super.addView(overlayView);
        }
    }

    /**
     * FrameLayout's own layout is not used: the overlay fills the view and each child frame is
     * laid out from its model bounds through adjustFrame and setFrame, which adds the child's
     * outset.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        if(overlayView != null) {
            overlayView.layout(0, 0, right - left, bottom - top);
        }

        int j = childFrames.size();

        for(int i = 0; i < j; i++) {
            ShapeFrameView frameV = childFrames.get(i);
            CopyableRect newFrame = adjustFrame(getBounds(frameV));
            frameV.setFrame(newFrame);
        }
    }

    /**
     * Follows one pointer from down through moves to up. The down picks rotation (rotation handle
     * of an active frame), handle drag or frame drag, or starts the tap timer for an inactive
     * frame; moves apply the chosen change live; up or cancel tells the listener and resets the
     * gesture. Frames that are not editable and enabled ignore touches and return false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        boolean handled = false;

        if (isEditable() && isEnabled()) {
            // A new single-finger down fixes which pointer this gesture follows.
            if (evt.getPointerCount() == 1 && evt.getAction() == MotionEvent.ACTION_DOWN) {
                pointerId = evt.getPointerId(0);
            }
            int ptrIdx = evt.findPointerIndex(pointerId);
            // An event from another pointer, or with more than one finger down, ends the gesture
            // in the else branch below.
            if (evt.getActionIndex() == ptrIdx && evt.getPointerCount() == 1) {
                OffsetPoint pt = OffsetPoint.of(evt.getX(ptrIdx), evt.getY(ptrIdx));
                OffsetPoint rawPt = OffsetPoint.of(evt.getRawX(), evt.getRawY());

                lastPointTouched.set(
                        rawPt.x - ViewLayoutUtils.getAbsoluteX(this),
                        rawPt.y - ViewLayoutUtils.getAbsoluteY(this));

                switch (evt.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downPoint = rawPt;
                        // resizedInGesture describes only this touch.
                        resizedInGesture = false;
                        startLongPressTimer();
                        if (!isActive()) {
                            startTapTimer();
                        } else if (hitsRotationHandle(evt)) {
                            isRotating = true;
                            // Start values; each move computes the new angle from these, not from
                            // the previous move.
                            rotationStartAngle = (float)model.getRotationAngle();
                            rotationStartPoint = pt;
                            rotationCenter = OffsetPoint.of(getWidth() / 2, getHeight() / 2);
                            listener.onViewDragged(this);
                        } else {
                            // No handle under the finger means the whole frame is dragged; a
                            // handle that is not an adjust handle shows the drag copy at once.
                            activeHandle = findHandleAt(evt);
                            if (activeHandle == null) {
                                isDraggingFrame = true;
                                if (listener != null) {
                                    listener.onViewRotated(this);
                                }
                            } else if (!isAdjustorHandle(activeHandle)) {
                                showSnapshotFor(this);
                            }
                        }
                        handled = true;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP: {
                        boolean isEditing = false;
                        if (downPoint != null) {
                            isEditing = isActive();
                            cancelLongPressTimer();
                            cancelTapTimer();
                            int xDiff = (int) (rawPt.x - downPoint.x);
                            int yDiff = (int) (rawPt.y - downPoint.y);
                            // Within the slop is a tap: with slop 24, an offset of 15 and 20 gives
                            // 625 > 576, so that is a move.
                            boolean moved = yDiff * yDiff + xDiff * xDiff > touchSlop * touchSlop;
                            if (!moved) {
                                // Tap
                                if (!isEditing) {
                                    if (listener != null) {
                                        listener.attachView(this);
                                    }
                                    activate((View) this);
                                } else if (!hitsControl(evt)) {
                                    activateLater(pt);
                                }
                            }
                            if (listener != null) {
                                notifyEditEnded();
                            }
                        }
                        resetGestureState();
                        // An up counts as handled only for a frame that was active when it
                        // arrived.
                        handled = isEditing;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                        if (downPoint != null) {
                            int downX = (int) (rawPt.x - downPoint.x);
                            int downY = (int) (rawPt.y - downPoint.y);
                            boolean moved = downX * downX + downY * downY > touchSlop * touchSlop;
                            if (moved) {
                                cancelTapTimer();
                                cancelLongPressTimer();
                            }
                            // The angle swept between the start vector and the current vector,
                            // both from the view center, is added to the start angle and snapped:
                            // a start vector (50, 0), current vector (0, 50) and start angle 0
                            // give π/2.
                            if (isRotating) {
                                OffsetPoint ptDiff = OffsetPoint.of(
                                        rotationStartPoint.x - rotationCenter.x, rotationStartPoint.y - rotationCenter.y);
                                OffsetPoint ptE2 = OffsetPoint.of(
                                        pt.x - rotationCenter.x, pt.y - rotationCenter.y);
                                float snappedTheta = snapAngle(angleBetween(ptDiff, ptE2) + rotationStartAngle);
                                model.setRotationAngle(snappedTheta);
                                applyRotation();
                                // The frame is re-read from the model after each rotation step.
                                refreshFrame();
                                notifyRotated();
                                handled = true;
                            } else {
                                if (hasActiveHandle()) {
                                    // resize mode
                                    if (moved) {
                                        onResizeStarted();
                                        onBeforeResize();
                                        ModelPoint pt2 = toModelPoint(evt);
                                        // The handle moves to the model point under the finger;
                                        // the frame is then re-read and the cache dropped again so
                                        // the next read comes from the model.
                                        activeHandle.dragTo(pt2.x, pt2.y);
                                        refreshFrame();
                                        onResized();
                                        resizedInGesture = true;
                                        notifySelected();
                                        clearOriginalFrame();
                                    }
                                    handled = true;
                                } else {
                                    // A long press turns the next move into a frame drag, whatever
                                    // the down picked.
                                    if (longPressed) {
                                        longPressed = false;
                                        isDraggingFrame = true;
                                        showSnapshotFor(this);
                                    }
                                    if (isDraggingFrame) {
                                        // Dragging
                                        if (moved) {
                                            if (snapshotView == null) {
                                                showSnapshotFor(this);
                                            }
                                            // Translation is the raw delta from the down point,
                                            // applied to every selected sibling.
                                            if (translateSelection(downX, downY)) {
                                                notifyMoved();
                                                clearOriginalFrame();
                                            }
                                        }
                                        handled = true;
                                    }
                                }
                                // The drag copy keeps following this view's translation and
                                // rotation.
                                if (snapshotView != null) {
                                    layoutSnapshot();
                                }
                            }
                        }
                        break;
                    // Any other action, such as a cancel, ends the gesture and still reports the
                    // edit.
                    default:
                        if (listener != null && downPoint != null) {
                            notifyEditEnded();
                        }
                        resetGestureState();
                        break;
                }
            } else {
                if (listener != null && downPoint != null) {
                    notifyEditEnded();
                }
                resetGestureState();
            }
        }
        return handled;
    }

    void onBeforeFrameSet()
    {
    }

    @Override
    public void onViewStyled(ShapeFrameView frameV)
    {

    }

    /**
     * A child counts as edited when a drag translated it or it had an active handle; its position
     * is written to the model and its frame re-read, which clears the translation. notifyEditEnded
     * calls this before resetGestureState clears the handle.
     */
    @Override
    public void onViewEdited(ShapeFrameView frameV)
    {
        boolean isDirty = frameV.getTranslationX() != 0 || frameV.getTranslationY() != 0;
        if (frameV.hasActiveHandle() || isDirty) {
            commitChildFrame(frameV);
            frameV.refreshFrame();
        }
    }

    @Override
    public void onViewDragged(ShapeFrameView frameV)
    {
    }

    public void onRelease()
    {
    }

    @Override
    public void onViewDropped(ShapeFrameView frameV)
    {
        onDropped();
    }

    /**
     * Switching to a different frame deselects the current ones (dismiss, onDeactivated) unless a
     * child shows its header, in which case the new frame joins them. null clears without adding,
     * and a frame already listed is not added twice.
     */
    public void setActiveFrame(ShapeFrameView frameV)
    {
        invalidateChildren();
        ShapeFrameView activeFrame = getActiveFrame();

        if (activeFrame != null && frameV != activeFrame && !anyChildHeaderVisible()) {
            activeFrame.dismiss();
            activeFrame.onDeactivated();
            activeFrames.clear();
        }
        if (frameV != null && !isViewLocked(frameV)) {
            activeFrames.add(frameV);
        }
    }

    public void setCameraMatrix(Matrix matrix) {
        cameraMatrix = matrix;
    }

    /**
     * Stores the rect grown by the model's outset and lays the view out at it, truncating each
     * edge to whole pixels: 6.7 becomes 6.
     */
    public void setFrame(CopyableRect f) {
        CopyableRect scaledFrame = inflateFrame(f, this.getModel());
        frame = scaledFrame;
        layout((int) scaledFrame.left, (int) scaledFrame.top, (int) scaledFrame.right, (int) scaledFrame.bottom);
    }

    /**
     * Stores the rect as given, with no outset and no layout.
     */
    public void setFrameWithoutLayout(CopyableRect f) {
        frame = f;
    }

    public void setParentFrame(ShapeFrameView frameV)
    {
        parentFrame = frameV;
    }

    /**
     * Moves this frame to the given index in the parent's childFrames, which sets the order
     * children are offered touches; the index counts after removal, and one past the end throws.
     */
    public void setParentFramePosition(int position)
    {
        if (parentFrame != null) {
            parentFrame.childFrames.remove(this);
            parentFrame.childFrames.add(position, this);
            parentFrame.invalidate();
        }
    }

    /**
     * Sets the pixel scale for this frame and its whole subtree; a text unit is 1/72 of a logical
     * unit, so 144 pixels per unit gives 2 pixels per text unit.
     */
    public void setPixelsPerLogicalUnit_(float ppi) {
        pixelsPerLogicalUnit = ppi;
        pixelsPerTextUnit = ppi/72;
        int j = childFrames.size();

        for(int i = 0; i < j; i++) {
            ShapeFrameView frameV = childFrames.get(i);
            frameV.setPixelsPerLogicalUnit_(ppi);
        }
    }

    /**
     * Whether the rotation pin is offered for this frame when it is selected.
     */
    protected boolean allowsSelection()
    {
        return canRotate();
    }

    /**
     * A root view is a shape directly on the top-level frame; the selection overlay decorates only
     * those.
     */
    public boolean isRootView()
    {
        return parentFrame != null && parentFrame.isTopLevelFrame();
    }

    /**
     * Whether the dashed selection frame is drawn around this frame while it is selected.
     */
    public boolean isShowingHandles()
    {
        // With no listener the frame shows them.
        return listener == null || listener.shouldShowHandles(this);
    }

    /**
     * Whether a view may be added to this frame as a child.
     */
    public boolean acceptsChild(View v)
    {
        return false;
    }

    /**
     * Binds this frame to its model; the frame is taken from the parent's bounds for it.
     */
    public void bindShape(EngineObject shape)
    {
        setModel(shape);
    }

    /**
     * Hook run after a child frame was created, bound and laid out.
     */
    protected void onChildFrameAdded(ShapeFrameView child)
    {
        onViewAdded(child);
    }

    /**
     * Hook for a shape added to this frame by the user.
     */
    public void onShapeAdded(ShapeFrameView frameV)
    {
    }

    /**
     * Updates this frame's own children from their models.
     */
    protected void updateChildren()
    {
        updateChildFrames();
    }

    /**
     * Hook for groups that cache the layout of their children.
     */
    protected void clearCachedLayout()
    {
    }

    /**
     * Hook for groups that keep a layout-done flag.
     */
    protected void markDirty()
    {
    }

    /**
     * Lays the children out again from their model bounds (see onLayout).
     */
    public void updateLayout()
    {
        requestLayout();
        invalidate();
    }

    protected void clearMenuItems()
    {
        if (gestureHelper != null) {
            gestureHelper.clearItems();
        }
    }

    public boolean canSetBackground()
    {
        return false;
    }

    public boolean isPlayModeActive()
    {
        return false;
    }

    /**
     * The frames a selection can pick from: all child frames.
     */
    public ArrayList<ShapeFrameView> getSelectableItems()
    {
        // A copy, so callers can change it without altering childFrames.
        return new ArrayList<ShapeFrameView>(childFrames);
    }

    /**
     * Called for a tap that no child took; returns true when handled.
     */
    protected boolean onTap(View target)
    {
        return false;
    }

    /**
     * Repaints and reports through this frame's onViewAdded, which forwards to the listener.
     */
    void notifyRotated()
    {
        invalidate();
        onViewAdded(this);
    }

    /**
     * Bubble menu, created by ensureGestureHelper when an item is added or the menu is shown; null
     * until then.
     */
    private BubbleMenu gestureHelper;
    void onBeforeResize()
    {

    }

}
