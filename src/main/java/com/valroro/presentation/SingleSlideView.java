/*
 * Displays one slide as a group of shape frames over the slide's background fills, and passes
 * frame events on to a NoteEventListener delegate. setPageAndUpdate swaps in a page. It then
 * rebuilds frames for the page's empty placeholders through addPageShapes, and loads the master
 * fill image as the primary bitmap and the page fill image as the secondary one. onDraw paints
 * those fills under the children through drawFill. drawFill serves images from scaled copies that
 * are rebuilt lazily when a dirty flag or needsRescale is set, and bitmapLock serializes that
 * cache work. Play mode disables ordinary shape frames, and renderTo draws the view into a bitmap
 * with the overlay view left out.
 */
package com.valroro.presentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import com.valroro.iphone.CopyableRect;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.iphone.OffsetPoint;
import com.valroro.notes.ChartGroupView;
import com.valroro.notes.PlaceholderFrameView;
import com.valroro.notes.ShapeFrameView;
import com.valroro.notes.ShapeRenderer;
import com.valroro.notes.TextShapeView;
import com.valroro.o2.api.R;
import com.valroro.o2.formula.ConnectorShape;
import com.valroro.o2.formula.EllipseShape;
import com.valroro.o2.formula.EngineObject;
import com.valroro.o2.formula.Fill;
import com.valroro.o2.formula.FreeformShape;
import com.valroro.o2.formula.LayoutAwareRecord;
import com.valroro.o2.formula.LayoutGroup;
import com.valroro.o2.formula.LineShape;
import com.valroro.o2.formula.PictureShape2;
import com.valroro.o2.formula.RegularPolygon;
import com.valroro.o2.formula.RoundRect;
import com.valroro.o2.formula.Shape2;
import com.valroro.o2.formula.ShapeEnums;
import com.valroro.o2.formula.ShapeGroup4;
import com.valroro.o2.formula.SlideContainer;
import com.valroro.o2.formula.SlidePlaceholder;
import com.valroro.o2.formula.TextParagraph;
import com.valroro.o2.formula.Triangle;
import com.valroro.datetime.Constants;
import com.valroro.datetime.SheetObject;
import com.valroro.presentation.animation.AnimationTimeline;
import com.valroro.presentation.animation.ViewAnimation;
import com.valroro.text.ByteBuilder;
import com.valroro.text.BytesValue;
import com.valroro.text.MutableString;
import com.valroro.utils.BitmapUtils;

import java.util.ArrayList;

public class SingleSlideView extends ChartGroupView {

	private AnimationTimeline animationScheduler;

	private ImageView imageOverlay;

	/**
	 * True only while renderTo draws into a bitmap; drawChild then skips overlayView so the
	 * overlay is left out of the image.
	 */
	private boolean drawingToBitmap;

	/**
	 * When true, ordinary shape frames are disabled, the active frame is cleared, touches are
	 * refused and the background menu items are hidden; renderTo changes it only for the length of
	 * one draw.
	 */
	private boolean playMode;

	/**
	 * Set by setFrame when the frame really changes; makes getScaledBitmap rebuild both scaled
	 * copies at the current view size.
	 */
	private boolean needsRescale;

	/**
	 * Set when loadSlideImage replaces the primary image; cleared once scaledPrimaryBitmap has
	 * been rebuilt from it.
	 */
	private boolean primaryDirty;

	/**
	 * Same as primaryDirty, for the secondary slot.
	 */
	private boolean secondaryDirty;

	/**
	 * Decoded master-fill image, since notifyEditEnded loads the master with isPrimary true;
	 * setPageBitmap recycles the old one when it is replaced.
	 */
	private Bitmap primaryBitmap;

	/**
	 * Decoded page-fill image, loaded with isPrimary false.
	 */
	private Bitmap secondaryBitmap;

	/**
	 * Copies of the source bitmaps scaled to the view size; getScaledBitmap rebuilds them and
	 * drawFill draws them.
	 */
	private Bitmap scaledPrimaryBitmap;

	private Bitmap scaledSecondaryBitmap;

	/**
	 * Retained fill that primaryBitmap was decoded from; loadSlideImage compares image data by
	 * reference against it to decide whether to reuse the bitmap.
	 */
	private Fill primaryImageShape;

	private Fill secondaryImageShape;

	public float offsetX = 0;
	public float offsetY = 0;

	private ShapeGroup4 page = null;

	private NoteEventListener viewDelegate = null;

	boolean modified = false;

	private boolean layoutDone = false;

	/** Lays the slide's shapes out as a slide (not a free page); set for every slide view. */
	private boolean slideLayout;

	/** Moved shapes snap to the slide's guides. */
	private boolean snapToGuides;

	/**
	 * Frame last seen by setFrame, compared edge by edge to detect a real change.
	 */
	private CopyableRect lastFrame = CopyableRect.empty2();

	/**
	 * getScaledBitmap, loadSlideImage, setPageBitmap and drawFill all synchronize on this object.
	 */
	private final Object bitmapLock = new Object();

	/**
	 * Fixed at construction. A read-only view never counts as editable and never gets placeholder
	 * hints, and renderTo keeps play mode off while it draws.
	 */
	private final boolean readOnly;

	private TextureView transitionTextureView;

    private ViewAnimation viewTransition;

	/**
	 * Consulted by canSetBackground; when null, the view counts as being in editing mode.
	 */
	PresentationView presentationView;

	/**
	 * Constructor
	 */
	public SingleSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.readOnly = false;
		isTopLevel = true;
		// Applies the defaults that both constructors share.
		removeSnapshot();
	}

	/**
	 * Constructor
	 */
	public SingleSlideView(Context context, boolean readOnly) {
		super(context);
		this.readOnly = readOnly;
		isTopLevel = true;
		removeSnapshot();
	}

	/**
	 * Returns the cached scaled bitmap, or the source bitmap after the stale
	 * scaled caches have been rebuilt.
	 */
	private Bitmap getScaledBitmap(boolean isPrimary, int width, int height) {
		synchronized (bitmapLock) {
			// The flag is crossed: isPrimary true reads the secondary cache and false reads the
			// primary one. drawFill passes !isPrimary, so a master fill (isPrimary true there)
			// still reads scaledPrimaryBitmap.
			Bitmap scaled = isPrimary ? scaledSecondaryBitmap : scaledPrimaryBitmap;
			// With no cached copy the size test passes, so only a dirty flag or needsRescale leads
			// on to the rebuild.
			boolean sizeMatches = scaled != null ? scaled.getWidth() == width && scaled.getHeight() == height : true;
			boolean clean = isPrimary ? (!secondaryDirty && !needsRescale) : (!primaryDirty && !needsRescale);
			// Example: after a new master image is decoded, primaryDirty is true. A call with
			// isPrimary false then returns primaryBitmap itself and stores a view-sized
			// scaledPrimaryBitmap, which the next call returns directly.
			if (!clean || !sizeMatches) {
				scaled = isPrimary ? secondaryBitmap : primaryBitmap;
				if (scaled != null) {
					// Caches are rebuilt at the view size, not at the requested width and height,
					// and only when their source exists; a missing source leaves its dirty flag
					// set.
					if (needsRescale || primaryDirty) {
						if (primaryBitmap != null) {
							scaledPrimaryBitmap = Bitmap.createScaledBitmap(primaryBitmap, getWidth(), getHeight(), true);
							primaryDirty = false;
						}
					}
					if (needsRescale || secondaryDirty) {
						if (secondaryBitmap != null) {
							scaledSecondaryBitmap = Bitmap.createScaledBitmap(secondaryBitmap, getWidth(), getHeight(), true);
							secondaryDirty = false;
						}
					}
					// Cleared only when the requested source exists, so a rescale request lasts
					// until one does.
					needsRescale = false;
				}
			}
			return scaled;
		} // end of synchronized
	}

	/**
	 * @param placeholder
	 * @return the hint text for the placeholder's type
	 */
	private MutableString createPlaceholderText(SlidePlaceholder placeholder) {
		// Expects the placeholder's shape to be a RoundRect; any other type makes this cast throw.
		RoundRect g = (RoundRect) placeholder.getShape();
		ShapeEnums.PlaceholderType pt = g.getPlaceholderType();
		String hint = null;
		// Title kinds get the title hint, the two subtitle kinds get the subtitle hint, and every
		// other kind gets the generic text hint.
		switch (pt) {
			case _st_title:
			case _st_center_title:
			case _st_master_title:
			case _st_master_center_title:
			case _st_vertical_title:
				hint = getResources().getString(R.string.o2__double_tap_to_add_title);
			break;
			case _st_master_sub_title:
			case _st_sub_title:
				hint = getResources().getString(R.string.o2__double_tap_to_add_subtitle);
			break;
			default:
				hint = getResources().getString(R.string.o2__double_tap_to_add_text);
		}
		return new MutableString(hint);
	}

	/**
	 * Returns the decoded image of the shape's fill for the primary (master) or secondary (page)
	 * slot. It reuses the slot's bitmap when the retained fill holds the same image data object;
	 * otherwise it decodes anew and retains the new fill in place of the old one.
	 */
	private Bitmap loadSlideImage(Shape2 shape, boolean isPrimary) {
		Fill drw = shape.getFill();
		synchronized (bitmapLock) {
			Bitmap bmp = null;
			// Identity comparison on the image data: equal bytes held in a separate object are
			// decoded again.
			if (isPrimary && primaryImageShape != null && primaryImageShape.getFillType() == ShapeEnums.FillKind._ft_image && drw.getImage().getFormula() == primaryImageShape.getImage().getFormula()) {
				bmp = primaryBitmap;
			} else if (!isPrimary && secondaryImageShape != null && secondaryImageShape.getFillType() == ShapeEnums.FillKind._ft_image && drw.getImage().getFormula() == secondaryImageShape.getImage().getFormula()) {
				bmp = secondaryBitmap;
			}
			// A null cached bitmap, as after clearRotation, also leads to a fresh decode even when
			// the fill matches.
			if (bmp == null) {
				// Marks the slot so that getScaledBitmap rebuilds its scaled copy once the caller
				// stores the new bitmap through setPageBitmap.
				if (isPrimary)
					primaryDirty = true;
				else
					secondaryDirty = true;
				SheetObject img = drw.getImage();
				if (img != null) {
					BytesValue imgBytes = img.getFormula();
					// EMF and WMF are decoded at the view's size; other kinds use the options
					// chosen from the data length. The result is cropped to the fill's source crop.
					bmp = img.type == Constants.BlipKind._it_emf || img.type == Constants.BlipKind._it_wmf ? GraphicsUtils.decodeImage(imgBytes, img.type, getWidth(), getHeight()) : BitmapUtils.decode(imgBytes.getData(),
							BitmapUtils.getDecodeOptions(imgBytes.size()));
					if (bmp != null) {
						bmp = GraphicsUtils.cropToBounds(bmp, drw);
					}
				}
				// The new fill is retained before the old one is released, and it replaces the old
				// one even when decoding produced null.
				if (isPrimary) {
					drw.retain();
					if (primaryImageShape != null)
						primaryImageShape.release();
					primaryImageShape = drw;
				} else {
					drw.retain();
					if (secondaryImageShape != null)
						secondaryImageShape.release();
					secondaryImageShape = drw;
				}
			}
			return bmp;
		} // end synchronized
	}

	/**
	 * Editing defaults: white background, slide layout and guide snapping on, not modified, and
	 * children allowed to draw outside their bounds and the padding.
	 */
	private void removeSnapshot() {
		setBackgroundColor(0xffffffff);
		slideLayout = true;
		modified = false;
		snapToGuides = true;
		setClipChildren(false);
		setClipToPadding(false);
	}

	/**
	 * Enables the shape views unless in play mode; master and layout shapes
	 * are left as they are.
	 */
	private void ensureGestureHelper() {
		if (playMode) {
			setActiveFrame(null);
		}
		for (int i = 0, n = childFrames.size(); i < n; ++i) {
			ShapeFrameView shapeView = childFrames.get(i);
			// Frames whose model belongs to a SlideContainer or LayoutAwareRecord keep their
			// enabled state in both modes.
			boolean special = (shapeView.getModel().parent instanceof SlideContainer || shapeView.getModel().parent instanceof LayoutAwareRecord);
			if (!special)
				shapeView.setEnabled(!playMode);
		}
	}

	@Override
	public boolean dismiss() {
		super.dismiss();
		// The base class dismisses first; the result then comes from the active frame, or is true
		// when nothing is selected.
		ShapeFrameView activeFrame = getActiveFrame();
		if (activeFrame != null) {
			return activeFrame.dismiss();
		}
		return true;
	}

	@Override
	public boolean canEditText() {
		return true;
	}

	@Override
	public boolean onPrepareMenu() {
		// The menu is rebuilt on each call. Both background items need canSetBackground, and the
		// image item also needs an image picker on the device.
		clearMenuItems();
		if (canSetBackground()) {
			addMenuItem(R.id.o2__menu_set_background, getContext().getString(R.string.o2__menu_set_background));
			if (GraphicsUtils.hasImagePicker(getContext())) {
				addMenuItem(R.id.o2__menu_set_background_from_image, getContext().getString(R.string.o2__menu_set_background_from_image));
			}
		}
		return true;
	}

	/**
	 * Draws the whole view into the caller's bitmap. During the draw, play mode is forced on for
	 * an editable view and off for a read-only one, and overlayView is hidden; both are restored
	 * afterwards.
	 */
	Bitmap renderTo(Bitmap bmp) {
		Canvas canvas = new Canvas(bmp);
		drawingToBitmap = true;
		boolean originalValue = playMode;
		playMode = !readOnly;
		draw(canvas);
		playMode = originalValue;
		drawingToBitmap = false;
		return bmp;
	}

	/**
	 * Calls the base createChildView directly, because this class's override of it calls back into
	 * addShape. A null frame from the base class is returned as is.
	 */
	public ShapeFrameView addShape(EngineObject model, boolean enabled) {
		ShapeFrameView frameView = super.createChildView(model);
		if (frameView != null) {
			frameView.setEnabled(enabled);
		}
		return frameView;
	}

	/**
	 * Swaps the source bitmap of one slot and recycles the old one unless the same instance is
	 * passed again; passing null empties the slot. The scaled copy is left for getScaledBitmap to
	 * rebuild when the slot is dirty.
	 */
	public void setPageBitmap(Bitmap bmp, boolean isPrimary) {
		synchronized (bitmapLock) {
			if (isPrimary) {
				if (primaryBitmap != null && bmp != primaryBitmap) {
					primaryBitmap.recycle();
				}
				primaryBitmap = bmp;
			} else {
				if (secondaryBitmap != null && bmp != secondaryBitmap) {
					secondaryBitmap.recycle();
				}
				secondaryBitmap = bmp;
			}
		}
	}

	/**
	 * Paints one background fill into r. A solid colour is drawn as a filled rectangle, an image
	 * as its cached scaled bitmap stretched over r, and a gradient through ShapeRenderer clipped
	 * to r; an empty or null fill and any other kind draw nothing.
	 */
	void drawFill(Canvas canvas, Fill drw, CopyableRect r, boolean isPrimary) {
		synchronized (bitmapLock) {
			ShapeEnums.FillKind ft = drw != null ? drw.getFillType() : ShapeEnums.FillKind._ft_empty;
			Bitmap scaled;
			switch (ft) {
				case _ft_empty:
					break;
				case _ft_solid:
					int solidColor = GraphicsUtils.solidFillColor(drw);
					Paint paint = GraphicsUtils.getBitmapPaint();
					paint.setColor(solidColor);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(r, paint);
					break;
				case _ft_image:
					// Inverts isPrimary because getScaledBitmap reads the slot opposite its flag,
					// so a master fill still gets the primary bitmap.
					scaled = getScaledBitmap(!isPrimary, (int) r.width(), (int) r.height());
					if (scaled != null) {
						canvas.drawBitmap(scaled, null, r, GraphicsUtils.getBitmapPaint());
					}
					break;
				case _ft_gradient:
					ShapeRenderer shl = new ShapeRenderer(getContext(), toPixels(0.013888888992369175));
					shl.clipRect = r;
					if (GraphicsUtils.isNotNull((Object) drw)) {
						shl.fillStyle = drw;
						shl.inverted = false;
						Path g = new Path();
						g.addRect(r, Path.Direction.CCW);
						shl.draw(null, g, canvas);
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onImageReceived(ByteBuilder image) {
		OffsetPoint cp = layoutSnapshot();
		// Only the bounds are decoded, to size the new picture; the raw bytes go to the page
		// unchanged.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(image.getData2(), 0, image.size(), opts);
		// Data that cannot be read leaves the decoded size not positive, so nothing is added.
		if (opts.outHeight > 0 && opts.outWidth > 0) {
			float aspectRatio = (float) opts.outHeight / opts.outWidth;
			int ww = getWidth() / 2;
			float width = opts.outWidth;
			float height = opts.outHeight;
			// Wide images are capped at half the view width with the aspect ratio kept: a
			// 2000×1000 image in a 1200-pixel view becomes 600×300 pixels. Narrower images keep
			// their pixel size.
			if (width > ww) {
				width = ww;
				height = width * aspectRatio;
			}
			// Centres the picture on the view centre in pixels, then converts to model units.
			float left = fromPixels(cp.x - width / 2);
			float top = fromPixels(cp.y - height / 2);
			// The MIME type found while reading the bounds picks the stored image kind.
			Constants.BlipKind type = BitmapUtils.getBlipKind(opts.outMimeType);
			PictureShape2 imageShape = page.addPictureShape(left, top, fromPixels(width), fromPixels(height), image, type);
			// A created picture gets a frame, is selected, and triggers a delegate refresh.
			if (imageShape != null) {
				ShapeFrameView imageFrameView = createChildView(imageShape);
				setActiveFrame(imageFrameView);
				onViewResized(null);
			}
		}
	}

	/**
	 * Shows the hint by writing it into the placeholder's own text content, then binds that
	 * content to the frame and lays the view out again.
	 */
	public void attachPlaceholder(PlaceholderFrameView placeholderView, SlidePlaceholder slidePlaceholder) {
		MutableString hint = createPlaceholderText(slidePlaceholder);
		TextParagraph td = slidePlaceholder.getTextBody().getContent();
		boolean hasText = slidePlaceholder.hasText();
		// Existing text is kept; only a placeholder without text gets the hint, written over its
		// full range.
		if (!hasText) {
			td.replaceText(td.getFullRange(), hint);
		}
		placeholderView.setPlaceholderDocument(td);
		updateLayout();
	}

	/**
	 * Drops every child frame and rebuilds frames from the page's placeholders; a null page leaves
	 * the view empty.
	 */
	void resetPage(ShapeGroup4 page) {
		removeAllChildren();
		if (page != null) {
			addPageShapes(page);
		}
	}

	/**
	 * Loads the fill image into the given slot, or clears the slot (recycling its bitmap) when the
	 * fill is missing or is not an image.
	 */
	public void setImageFor(Shape2 shape, boolean isPrimary) {
		Fill drw = shape.getFill();
		Bitmap img = drw != null && drw.getFillType() == ShapeEnums.FillKind._ft_image ? loadSlideImage(shape, isPrimary) : null;
		setPageBitmap(img, isPrimary);
	}

	@Override
	protected boolean onTap(View target2) {
		ShapeFrameView activeFrame = getActiveFrame();
		if (activeFrame != null) {
			boolean handled = false;
			if (activeFrame instanceof TextShapeView) {
				TextShapeView tf = (TextShapeView) activeFrame;
				if (tf.isEditing()) {
					tf.getEditor().finishEditing();
					handled = true;
				}
			}
			if (!handled) {
				setActiveFrame(null);
			}
		}
		return false;
	}

	@Override
	protected void clearCachedLayout() {
	}

	@Override
	protected void markDirty() {
		layoutDone = true;
	}

	/**
	 * Collects the foreground frames, expanding expanded connectors into their
	 * linked frames.
	 */
	@Override
	public ArrayList<ShapeFrameView> getSelectableItems() {
		ArrayList<ShapeFrameView> all = new ArrayList<ShapeFrameView>();
		for (ShapeFrameView frameView : childFrames) {
			EngineObject shape = frameView.getModel();
			// A frame whose model sits in a ConnectorShape, or in a LayoutGroup with strokes, is
			// tied to that connector.
			ConnectorShape connector = shape.parent instanceof ConnectorShape ? (ConnectorShape) shape.parent : (shape.parent instanceof LayoutGroup) ? ((LayoutGroup) shape.parent).strokes : null;
			boolean hasConnector = connector != null;
			boolean connectorVisible = hasConnector && !connector.isCollapsed();
			// When the connector is not collapsed, the frames findFramesFor returns for it stand
			// in for this frame; otherwise the frame itself is listed.
			if (connectorVisible) {
				ArrayList<ShapeFrameView> mbdLinks = findFramesFor(connector);
				all.addAll(mbdLinks);
			}
			hasConnector = hasConnector && connectorVisible;
			if (!hasConnector) {
				all.add(frameView);
			}
		}
		return all;
	}

	/**
	 * Stores the bytes as a PNG image on the page background and reloads the page slot; page and
	 * viewDelegate must both be set.
	 */
	public void setBackgroundImage(ByteBuilder data) {
		SheetObject image = new SheetObject();
		image.setData(data);
		image.type = Constants.BlipKind._it_png;
		page.getBackground().setImage(image);
		// Releasing the retained page fill keeps loadSlideImage from reusing the previous bitmap.
		if (secondaryImageShape != null) {
			secondaryImageShape.release();
			secondaryImageShape = null;
		}
		setImageFor(page, false);
		viewDelegate.onRefresh();
	}

	/**
	 * Method addPageShapes.
	 *
	 * @param result
	 */
	void addPageShapes(ShapeGroup4 result) {
		// Only empty placeholders get frames, and each frame's enabled state comes from isLocked.
		// A hint is attached when the shape is editable, the view is not read-only and the frame
		// is a PlaceholderFrameView.
		if (result != null) {
			int numIndices = result.getPlaceholderCount();
			for (int i = 0; i < numIndices; ++i) {
				SlidePlaceholder index = result.getPlaceholder(i);
				if (index != null) {
					boolean isEmpty = index.isEmpty();
					boolean isLocked = index.isLocked();
					if (isEmpty) {
						EngineObject obj = index.getShape();
						ShapeFrameView frameView = addShape(obj, isLocked);
						boolean isEditable = obj.isEditable();
						if (isEditable && !readOnly && frameView instanceof PlaceholderFrameView) {
							PlaceholderFrameView placeholderView = (PlaceholderFrameView) frameView;
							attachPlaceholder(placeholderView, index);
						}
					}
					// Every non-null placeholder fetched from the page is released, whether or not
					// it got a frame.
					index.release();
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.ViewGroup#drawChild(android.graphics.Canvas,
	 * android.view.View, long)
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Leaves overlayView out only while renderTo is drawing; on screen the overlay draws
		// normally.
		return child == overlayView && drawingToBitmap ? false : super.drawChild(canvas, child, drawingTime);
	}

	@Override
	public boolean isPlayModeActive() {
		return playMode;
	}

	/**
	 * @param model
	 * @return frame
	 */
	@Override
	protected ShapeFrameView createEmptyView(EngineObject model) {
		// Sizes and adds the shape, lays the view out again, then refreshes through onViewResized,
		// which needs viewDelegate set.
		ShapeFrameView frame = placeShape(model);
		updateLayout();
		onViewResized(null);
		return frame;
	}

	@Override
	public void onShapeAdded(ShapeFrameView frameView) {
		// viewDelegate must be set before this runs, as it is used without a null check.
		super.onShapeAdded(frameView);
		viewDelegate.onNoteStyled(frameView);
	}

	/**
	 * The slide is the top level of its shapes' frames (isTopLevel), which ask it whether they take
	 * touches and edits: not while the slide plays, and edits only in an editable editing view.
	 */
	@Override
	public boolean isTouchEnabled() {
		return !playMode;
	}

	@Override
	public boolean isEditable() {
		// Also false in play mode, since it builds on canSetBackground.
		return !readOnly && canSetBackground();
	}

	@Override
	public boolean canSetBackground() {
		// A view without a PresentationView counts as editing, so only play mode turns this off.
		return !playMode && (presentationView == null || presentationView.isEditing());
	}

	@Override
	public void onViewAdded(ShapeFrameView frame) {
		if (viewDelegate != null) {
			viewDelegate.onNoteAdded(frame);
		}
	}

	/**
	 * @return the animationScheduler
	 */
	public AnimationTimeline getAnimationScheduler() {
		return animationScheduler;
	}

	/**
	 * @return the imageOverlay
	 */
	public ImageView getImageOverlay() {
		return imageOverlay;
	}

	/**
	 * @return the transitionTextureView
	 */
	public TextureView getTransitionTextureView() {
		return transitionTextureView;
	}

	/**
	 * @return the viewTransition
	 */
	public ViewAnimation getViewTransition() {
		return viewTransition;
	}

	@Override
	public ShapeFrameView createChildView(EngineObject model) {
		return addShape(model, true);
	}

	@Override
	public void onViewRemoved(ShapeFrameView frame) {
		if (viewDelegate != null) {
			viewDelegate.onNoteStyled(frame);
		}
	}

	public boolean isSpecialStyle() {
		return playMode;
	}

	/**
	 * Creates a new shape on the page of the same kind as the given one and
	 * copies the given shape's properties to it.
	 */
	EngineObject createShapeModel(EngineObject model) {
		// Each branch makes a zero-sized shape of the matching kind on the page, and FreeformShape
		// is tested last. A model that matches no branch gives null, and nothing is copied.
		FreeformShape g = null;
		if (model instanceof LineShape) {
			g = page.addLine(0, 0, 0, 0);
		} else if (model instanceof PictureShape2) {
			g = page.addPicture(0, 0, 0, 0);
		} else if (model instanceof RoundRect) {
			g = page.addRoundRect(0, 0, 0, 0);
			((RoundRect) g).setRounded(((RoundRect) model).isSelected());
		} else if (model instanceof Triangle) {
			g = page.addTriangle(0, 0, 0, 0);
		} else if (model instanceof RegularPolygon) {
			RegularPolygon p = (RegularPolygon) model;
			g = page.addPolygon(0, 0, 0, 0, p.getSides());
		} else if (model instanceof EllipseShape) {
			g = page.addEllipse(0, 0, 0, 0);
		} else if (model instanceof FreeformShape) {
			FreeformShape text = (FreeformShape) model;
			g = page.addTextBox(0, 0, 0, 0, text.getGeometry());
		}

		if (GraphicsUtils.isNotNull(g))
			model.copyPropertiesTo(g);

		return g;
	}

	ShapeGroup4 showSnapshot() {
		return page;
	}

	@Override
	public void onViewSelected(ShapeFrameView frame) {
		viewDelegate.onNoteLocked(frame);
	}

	/**
	 * Sizes the shape around the view centre and adds a frame for a copy of
	 * it.
	 */
	ShapeFrameView placeShape(EngineObject model) {
		// Example: in a 1200-pixel-wide view the base side is fromPixels(300). A 2:1 model becomes
		// that side wide and half as tall, a 1:2 model half as wide and the full side tall, and a
		// square model the side both ways.
		OffsetPoint cp = layoutSnapshot();
		int slideWidth = getWidth();
		// Integer division: the quarter width is rounded down before conversion.
		float height = fromPixels(slideWidth / 4);
		float imageWidth = (float) model.getOriginalWidth();
		float imageHeight = (float) model.getOriginalHeight();
		float width;
		if (imageHeight != imageWidth) {
			float imageRatio = imageWidth / imageHeight;
			if (imageRatio > 1) {
				width = height;
				height = height / imageRatio;
			} else {
				width = imageRatio * height;
			}
		} else {
			width = height;
		}
		// Pictures override that size: half the view width, with the height taken from the aspect
		// ratio of imageSize.
		if (model instanceof PictureShape2) {
			PictureShape2 dw = (PictureShape2) model;
			float sz = dw.imageSize.width;
			float ar = dw.imageSize.height / sz;
			int sWidth = getWidth();
			width = fromPixels(sWidth / 2);
			height = ar * width;
		}
		float left = fromPixels(cp.x) - width / 2;
		float top = fromPixels(cp.y) - height / 2;
		// The bounds are written to the given model itself before it is copied into a new page
		// shape; that copy is the one framed and selected.
		model.setBounds(left, top, width + left, height + top);
		EngineObject copy = createShapeModel(model);
		ShapeFrameView frameView = addShape(copy, true);
		setActiveFrame(frameView);
		return frameView;
	}

	void notifyEditEnded() {
		// Rebuilds the frames, then reloads both slots: the page fill as secondary and the master
		// fill as primary, matching the flags onDraw passes to drawFill.
		resetPage(page);
		updateLayout();
		if (page != null) {
			setImageFor(page, false);
			Shape2 background = page.getMaster();
			if (background != null)
				setImageFor(background, true);
		}
	}

	OffsetPoint layoutSnapshot() {
		// View centre in pixels, using integer division.
		return OffsetPoint.of(getWidth() / 2, getHeight() / 2);
	}

	public void resetGestureState() {
		if (imageOverlay != null) {
			// Prefers the page background's scaled image (true reads the secondary slot) and falls
			// back to the master's; if both are null, the overlay's image is cleared.
			Bitmap slideImage = getScaledBitmap(true, getWidth(), getHeight());
			if (slideImage == null)
				slideImage = getScaledBitmap(false, getWidth(), getHeight());
			imageOverlay.setImageBitmap(slideImage);
		}
	}

	@Override
	public void onViewMoved(ShapeFrameView frame) {
		EngineObject model = frame.getModel();
		// The moved shape is added to the page before the base class handles the move; the
		// delegate refresh follows.
		page.addChild(model);
		super.onViewMoved(frame);
		onViewResized(frame);
	}

	@Override
	public void onViewResized(ShapeFrameView selectedView) {
		// clearCachedLayout is empty here, so the effect is the delegate refresh.
		clearCachedLayout();
		viewDelegate.onRefresh();
	}

	/**
	 * Recycles and drops all four bitmaps but leaves the dirty flags and retained fills in place;
	 * a later loadSlideImage decodes again because the slot's bitmap is null.
	 */
	public void clearRotation() {
		if (primaryBitmap != null) {
			primaryBitmap.recycle();
			primaryBitmap = null;
		}
		if (secondaryBitmap != null) {
			secondaryBitmap.recycle();
			secondaryBitmap = null;
		}
		if (scaledPrimaryBitmap != null) {
			scaledPrimaryBitmap.recycle();
			scaledPrimaryBitmap = null;
		}
		if (scaledSecondaryBitmap != null) {
			scaledSecondaryBitmap.recycle();
			scaledSecondaryBitmap = null;
		}
	}

	@Override
	public void onViewRotated(ShapeFrameView frame) {
		viewDelegate.onNoteRotated(frame);
		modified = true;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Paints the master fill first and the page fill over it, both across the full view; the
		// children are drawn on top afterwards.
		if (page != null) {
			CopyableRect bounds = CopyableRect.create(0, 0, getWidth(), getHeight());
			if (page.getMaster() != null) {
				drawFill(canvas, page.getMaster().getFill(), bounds, true);
			}
			drawFill(canvas, page.getFill(), bounds, false);
		}
	}

	@Override
	public void onViewStyled(ShapeFrameView selectedView) {
		viewDelegate.onNoteEdited(selectedView);
		modified = true;
	}

	@Override
	public void onViewEdited(ShapeFrameView frameView) {
		super.onViewEdited(frameView);
		viewDelegate.onNoteMoved(frameView);
		modified = false;
	}

	@Override
	public void onViewDragged(ShapeFrameView frameView) {
		super.onViewDragged(frameView);
		viewDelegate.onNoteMoveStarted(frameView);
	}

	@Override
	public void onViewDropped(ShapeFrameView frameView) {
		super.onViewDropped(frameView);
		viewDelegate.onNoteMoveEnded(frameView);
	}

	/**
	 * @param animationScheduler
	 *            the animationScheduler to set
	 */
	public void setAnimationScheduler(AnimationTimeline animationScheduler) {
		this.animationScheduler = animationScheduler;
	}

	@Override
	public void setFrame(CopyableRect r) {
		super.setFrame(r);
		if (imageOverlay != null) {
			// Reads the frame field set by super.setFrame. Only a real change flags a rescale and
			// shifts the overlay by the frame's left and top through padding; without an overlay,
			// needsRescale is not touched.
			if (frame.left != lastFrame.left || frame.top != lastFrame.top || frame.right != lastFrame.right || frame.bottom != lastFrame.bottom) {
				lastFrame = frame.copy2();
				needsRescale = true;
				imageOverlay.setPadding((int) frame.left, (int) frame.top, 0, 0);
				imageOverlay.invalidate();
			}
		}
	}

	/**
	 * @param imageOverlay
	 *            the imageOverlay to set
	 */
	public void setImageOverlay(ImageView imageOverlay) {
		this.imageOverlay = imageOverlay;
	}

	/**
	 * @param page
	 *            the page to set
	 */
	public void setPageAndUpdate(ShapeGroup4 page) {
		// A different page first dismisses the current selection, then rebuilds the frames and
		// background images; the same page only reapplies the play-mode enabled state.
		if (this.page != page) {
			dismiss();
			this.page = page;
			notifyEditEnded();
		}
		ensureGestureHelper();
	}

	public ShapeGroup4 getPage() {
		return page;
	}

	/**
	 * Tells the delegate that the selected notes were restyled.
	 */
	public void notifyNotesChanged() {
		for (ShapeFrameView frameView : getSelectedFrames()) {
			// Goes through onViewStyled, so each selected frame also marks the view modified.
			onViewStyled(frameView);
		}
	}

	/**
	 * Drops the page and its frames, so the view no longer holds the page.
	 */
	public void detachPage() {
		removeAllChildren();
		page = null;
	}

	/**
	 * Releases the page of a view that was only used for rendering.
	 */
	public void releaseView() {
		detachPage();
	}

	public void setPlayMode(boolean playMode) {
		this.playMode = playMode;
		// Reapplies the enabled state at once, so existing frames follow the new mode.
		ensureGestureHelper();
	}

	/**
	 * @param transitionTextureView
	 *            the transitionTextureView to set
	 */
	public void setTransitionTextureView(TextureView transitionTextureView) {
		this.transitionTextureView = transitionTextureView;
	}

	/**
	 * @param viewDelegate
	 *            the viewDelegate to set
	 */
	public void setViewDelegate(NoteEventListener viewDelegate) {
		this.viewDelegate = viewDelegate;
	}

    /**
     * @param viewTransition
     *            the viewTransition to set
     */
    public void setViewTransition(ViewAnimation viewTransition) {
        this.viewTransition = viewTransition;
    }

}
