/*
 * Provides the shared base for document views hosted in a frame layout: it holds the document and
 * its data fragment, tracks orientation and a measured guess at soft keyboard visibility, and
 * opens URL hyperlinks through the system. attachDataFragment must run before the methods that
 * read the data fragment, and it also starts the AutoSaver, which onPause stops and onResume
 * restarts. onStart registers bus subscriptions and onDestroy removes them. Most other hooks are
 * empty defaults for subclasses to override.
 */
package com.valroro.o2.document;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.valroro.cell.CellData;
import com.valroro.eventbus.EventBus;
import com.valroro.notes.ClearableScrollView;
import com.valroro.notes.DocumentCallbacks;
import com.valroro.notes.ShapeFrameView;
import com.valroro.notes.ShapePickerDialog;
import com.valroro.notes.TextShapeView;
import com.valroro.o2.api.IDataFragment;
import com.valroro.o2.api.O2FileType;
import com.valroro.o2.api.O2Log;
import com.valroro.o2.api.R;
import com.valroro.o2.events.ImageEvent;
import com.valroro.o2.formula.Hyperlink;
import com.valroro.o2.formula.HyperlinkBase;
import com.valroro.o2.formula.TextEnums;
import com.valroro.text.ByteBuilder;
import com.valroro.utils.BitmapLoadTask;
import com.valroro.utils.ViewLayoutUtils;
import com.valroro.wordprocessor.CoreTextScrollView;
import com.valroro.wordprocessor.DocumentRuler;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/** Virtual class representing a document being displayed. */
public abstract class DocumentView extends FrameLayout implements
		ActionBar.OnMenuVisibilityListener, DocumentCallbacks, DocumentRulerAware,
		DocumentViewCallbacks {

	protected EventBus eventBus = EventBus.getInstance();
	/**
	 * Set in onAttachedToWindow and cleared on detach; onMeasure skips keyboard detection while it
	 * is null.
	 */
	protected ViewGroup contentRoot;
	protected ViewGroup windowRoot;
	/**
	 * Computed in onMeasure from the window and offered heights, separately from the value passed
	 * to updateLayout.
	 */
	protected boolean keyboardVisible;
	/**
	 * Taken from the configuration at construction and updated by onOrientationChanged.
	 */
	protected boolean isPortrait;
	protected Configuration configuration;

	/**
	 * Null until attachDataFragment; getFileType, isReadOnly and hasFeature dereference it.
	 */
	private IDataFragment dataFragment;

	protected CellData document;
	private String documentId = null;
	/** Set by setIsEditing; subclasses read it through isEditing(). */
	private boolean editing;
	/** Height kept clear at the top of the view, set by the host. */
	protected int topInset;
	/**
	 * Created with this view, started by attachDataFragment and onResume, and stopped by onPause.
	 */
	private AutoSaver lifecycleHelper = new AutoSaver(this);

	public DocumentView(Context context) {
		this(context, null, -1);
	}

	public DocumentView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public DocumentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		configuration = getResources().getConfiguration();
		isPortrait = (configuration.orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void prepareMenu(Menu menu) {
	}

	@Override
	public void inflateMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public void attachDataFragment(IDataFragment dataFragment, String documentId) {
		this.dataFragment = dataFragment;
		// The fragment must be a DataFragment, or the cast throws.
		setDocument(((DataFragment) dataFragment).getDocument());
		setDocumentId(documentId);
		// Started only once the document and id are in place.
		this.lifecycleHelper.start();
	}

	protected void clearScrollView(CoreTextScrollView scrollView) {
		// Only ClearableScrollView instances can be cleared; other scroll views are left as they
		// are.
		if (scrollView instanceof ClearableScrollView) {
			((ClearableScrollView) scrollView).clear();
		}
	}

	protected void commitNotes(List<ShapeFrameView> notes) {
		for (ShapeFrameView note : notes) {
			if (note instanceof TextShapeView) {
				TextShapeView textNote = (TextShapeView) note;
				// Only text notes with an unfinished edit are synced; other shapes are skipped.
				if (textNote.hasPendingEdit()) {
					textNote.syncEditorLayout();
				}
			}
		}
	}

	public int getContentOffsetX() {
		return 0;
	}

	public int getContentOffsetY() {
		return 0;
	}

	public String getDocumentId() {
		return documentId;
	}

	/** Current vertical scroll position of the document. */
	public abstract int getDocumentScrollY();

	protected final O2FileType getFileType() {
		return dataFragment.getCurrentFile().getFileType();
	}

	protected ArrayList<CoreTextScrollView> getScrollViews() {
		// Returns a new empty list, so clearScrollViews does nothing unless a subclass overrides
		// this.
		return new ArrayList<CoreTextScrollView>();
	}

	/** The text views of the current selection; none by default. */
	protected ArrayList<CoreTextScrollView> getSelectedCoreTextScrollViews() {
		return new ArrayList<CoreTextScrollView>();
	}

	protected boolean handleDocumentEvent(ImageEvent ev) {
		boolean handled = false;
		// Only SELECTED_IMAGE is handled. It returns true at once while the bitmap loads in the
		// background, and DATA_LOADED with the PNG bytes is posted later; other actions return
		// false.
		if (ev.getAction() == ImageEvent.ImageAction.SELECTED_IMAGE) {
			handled = true;
			new BitmapLoadTask(getContext()) {
				@Override
				public void onBitmapLoaded(ByteBuilder png) {
					eventBus.post(new ImageEvent(ImageEvent.ImageAction.DATA_LOADED, png));
				}
			}.execute(ev.uri);
		}
		return handled;
	}

	@Override
	public boolean canHandle(HyperlinkBase link) {
		boolean canOpen = false;
		// Only URL links whose scheme is exactly http, https, ftp or mailto qualify. The
		// comparison is case-sensitive, so a link with no scheme, or one written "HTTP:", is
		// refused.
		if (link.getLinkType() == TextEnums.LinkType._hyperlink_url) {
			String url = link.getLinkTooltip().toString();
			try {
				URI uri = new URI(url);
				String scheme = uri.getScheme();
				if (scheme != null) {
					// only these schemes may be opened from a document
					if (scheme.equals("http") || scheme.equals("https")
							|| scheme.equals("ftp") || scheme.equals("mailto")) {
						canOpen = true;
					}
				}
			} catch (URISyntaxException ex) {
				O2Log.e("Office2DocumentView", "Invalid hyperlink: " + ex.getMessage());
				canOpen = false;
			}
		}
		return canOpen;
	}

	@Override
	public boolean isDirty() {
		// False when no document or model is attached.
		return document != null && document.model != null
				&& document.model.hasUnsavedChanges();
	}

	@Override
	public boolean isReadOnly() {
		return !dataFragment.isEditAllowed();
	}

	@Override
	public boolean hasFeature(int flag) {
		return dataFragment.getCurrentFile().hasFlag(flag);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		contentRoot = (ViewGroup) this.getRootView().findViewById(
				android.R.id.content);
		// The parent of the content frame, whose measured height onMeasure compares against.
		windowRoot = (ViewGroup) contentRoot.getParent();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cleared so that onMeasure stops keyboard detection while the view is detached.
		contentRoot = null;
		windowRoot = null;
	}

	@Override
	public void onOrientationChanged(int newOrientation) {
		isPortrait = (newOrientation == Configuration.ORIENTATION_PORTRAIT);

		// Dismiss the shape picker when it no longer fits on the screen.
		ShapePickerDialog shapePickerDialog = (ShapePickerDialog) ((Activity) getContext())
				.getFragmentManager().findFragmentByTag("ShapePicker");
		if (shapePickerDialog != null && shapePickerDialog.isResumed()) {
			if (ViewLayoutUtils.getScreenHeight(getContext()) < shapePickerDialog
					.getView().getHeight()) {
				shapePickerDialog.dismiss();
			}
		}

	}

	@Override
	public void handleEvent(HyperlinkBase link) {
		boolean error = false;
		// canHandle is checked again here, so a disallowed scheme takes the same error path as a
		// non-URL link.
		if (link.getLinkType() == TextEnums.LinkType._hyperlink_url
				&& canHandle(link)) {
			String url = link.getLinkTooltip().toString();
			try {
				URI uri = new URI(url);
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(uri.toString()));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				getContext().startActivity(intent);
			} catch (URISyntaxException e) {
				error = true;
				O2Log.e("Office2DocumentView", "Invalid hyperlink: " + e.getMessage());
			} catch (ActivityNotFoundException ex) {
				error = true;
				O2Log.e("Office2DocumentView",
						"Activity for hyperlink not found: "
								+ ex.getMessage());
			} catch (Exception ex) {
				error = true;
				O2Log.e("Office2DocumentView", "Unable to launch hyperlink: "
						+ ex.getMessage());
			}
		} else {
			error = true;
			O2Log.e("Office2DocumentView", "Unsupported hyperlink: "
					+ link.getLinkType());
		}
		// Every failure path ends in one long toast with the same message.
		if (error) {
			String msg = getResources().getString(R.string.o2__go_to_hyperlink_error);
			Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onCloseRequested() {
		clearScrollViews();
		return false;
	}

	@Override
	public void onStart() {
		// Registration here pairs with unregisterEvents in onDestroy, not with onStop or onPause.
		registerEvents();
	}

	@Override
	public void onPause() {
		lifecycleHelper.stop();
	}

	@Override
	public void onResume() {
		lifecycleHelper.start();
	}

	@Override
	public void onDestroy() {
		unregisterEvents();
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		return false;
	}

	public boolean supportsImmersive() {
		// Needs API level KitKat or later and the current file's flag checked by hasFeature.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& hasFeature(2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The keyboard is taken as visible when the window is much taller than
		// the height offered to this view.
		if (contentRoot != null) {
			int visibility = getSystemUiVisibility();
			int systemBarsVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			// Any system-bar hiding flag means the keyboard is treated as hidden.
			if ((visibility & systemBarsVisibility) != 0) {
				keyboardVisible = false;
			} else {
				int statusBar = getResources().getIdentifier(
						"status_bar_height", "dimen", "android");
				int statusBarHeight = getResources().getDimensionPixelSize(
						statusBar);
				int maxHeightDiff = 200;
				// Visible when the window height minus the status bar exceeds the offered height
				// by more than 200 pixels. With a window of 1920, a status bar of 60 and 1500
				// offered, 1860 > 1700, so it is visible; with 1700 offered, 1860 > 1900 is false.
				keyboardVisible = windowRoot.getMeasuredHeight()
						- statusBarHeight > MeasureSpec.getSize(heightMeasureSpec)
						+ maxHeightDiff;
			}
		}

		// The flag is settled before the normal measure pass.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setDocument(CellData document) {
		this.document = document;
	}

	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}

	@Override
	public void setDocumentRuler(DocumentRuler documentRuler) {
		// Override implementation in subclass if needed
	}

	/** Scroll to position returned by {@link #getDocumentScrollY()}. */
	public abstract void setDocumentScrollY(int scrollY);

	public void clearScrollViews() {
		for (CoreTextScrollView view : getScrollViews()) {
			clearScrollView(view);
		}
	}

	@Override
	public void setIsEditing(boolean isEditing) {
		// Override implementation in subclass if needed
		this.editing = isEditing;
	}

	public boolean isEditing() {
		return editing;
	}

	/** The host reports the soft keyboard's visibility and height here. */
	@Override
	public void updateLayout(boolean keyboardVisible, int keyboardHeight) {
		// Forwards straight to onKeyboardVisibilityChanged, which subclasses override.
		onKeyboardVisibilityChanged(keyboardVisible, keyboardHeight);
	}

	public void onKeyboardVisibilityChanged(boolean visible, int height) {
		// Override implementation in subclass if needed
	}

	/** Bus subscriptions of the view; subclasses add theirs after calling super. */
	public void registerEvents() {
	}

	public void unregisterEvents() {
	}

	/**
	 * These two route typed hyperlinks through canHandle and handleEvent, so the same scheme rules
	 * and error toast apply.
	 */
	public boolean handlesHyperlink(Hyperlink link) {
		return canHandle(link);
	}

	public void openHyperlink(Hyperlink link) {
		handleEvent(link);
	}

	public void setTopInset(int inset) {
		this.topInset = inset;
	}

	/** Returns true if the back press was consumed. */
	public boolean onBackPressed() {
		// The base view never consumes the back press.
		return false;
	}

	public void onStop() {
	}

	public void hideContextMenu() {
	}

	/* Document-level setters; views that page or zoom override them. */
	public void setZoomLevel(double zoom) {
	}

	public void setPageMargins(int left, int top, int right, int bottom) {
	}

	public void setScrollPosition(Point point) {
	}

	public void showRuler() {
	}

	public void hideRuler() {
	}

}
