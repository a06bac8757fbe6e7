/*
 * Static helpers for screen metrics, orientation, keyboard, full screen and view geometry. The
 * position helpers walk a view's parent chain up to the root view, adding each view's left or top
 * minus its scroll. The offset, root-point and hit-test methods are all built on those sums, which
 * leave out view transforms such as translation or scale. mapPoint and inverseMapPoint apply a
 * view's own transform matrix or its inverse instead. applyRotationOrientation combines the
 * current rotation with the natural orientation from getNaturalOrientation to pin an activity to a
 * fixed orientation.
 */
package com.valroro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.IBinder;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.valroro.iphone.OffsetPoint;

public final class ViewLayoutUtils {
	public static float dpToPixels(float dp, Context context) {
		
		int dens = context.getResources().getDisplayMetrics().densityDpi;	
		// Scales by density over 160, e.g. 10 dp at 480 dpi gives 30 px.
		float px = dp * (dens / 160f);
	    return px;
	}
	
	public static boolean isLargeScreen(Context context) {
		// Only large and extra-large size classes return true; small, normal and undefined return
		// false.
		int screenSize = context.getResources().getConfiguration().screenLayout &
	            Configuration.SCREENLAYOUT_SIZE_MASK; 
	
		if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || 
				screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
	        return true;
	    else 
	        return false;
	}
	
	public static int getScreenHeight(Context context) {
	    // Display.getSize reports the current orientation, so the returned height changes when the
	    // device rotates.
	    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    return size.y;
	}
	
	/**
	 * Takes the longer side, so a 1080x1920 display gives 1920 in either orientation.
	 */
	static public int getLargerScreenDimension(Context context) {
		Display d = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		d.getSize(size);
		int w = size.x;
		int h = size.y;
		return (w > h) ? w : h;
	}
	
	static public int getPanelWidth(Context context) {
		// A fixed fraction of the longer side, so the width does not change with rotation, e.g.
		// 1920 gives 850 after truncation.
		return (int)(0.44285712f * getLargerScreenDimension(context));
	}
	
	static public boolean isPortrait(Context context) {
	    int orientation = context.getResources().getConfiguration().orientation;
	    return (orientation == Configuration.ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	}
	
	static public boolean isLandscape(Context context) {
	    int orientation = context.getResources().getConfiguration().orientation;
	    return orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
	    
	}
	
	/**
	 * Pins the activity to the orientation it is in now, e.g. a device whose natural orientation
	 * is portrait at ROTATION_90 requests LANDSCAPE; an unknown rotation requests LANDSCAPE.
	 */
	static public void applyRotationOrientation(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int baseOrientation = getNaturalOrientation(activity);
		int nanoOrientation;
		switch(rotation) {
		case Surface.ROTATION_0:
			if (baseOrientation == Configuration.ORIENTATION_PORTRAIT)
				nanoOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			else
				nanoOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		case Surface.ROTATION_90:
			if (baseOrientation == Configuration.ORIENTATION_PORTRAIT)
				nanoOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			else
				nanoOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			break;
		case Surface.ROTATION_180:
			if (baseOrientation == Configuration.ORIENTATION_PORTRAIT)
				nanoOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			else
				nanoOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			break;
		case Surface.ROTATION_270:
			if (baseOrientation == Configuration.ORIENTATION_PORTRAIT)
				nanoOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			else
				nanoOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		default:
			nanoOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		}
		activity.setRequestedOrientation(nanoOrientation);
	}
    
    /**
     * Requests SCREEN_ORIENTATION_SENSOR, which lets the sensor choose the orientation again after
     * applyRotationOrientation pinned it.
     */
    static public void lockSensorOrientation(Activity activity) {
    	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
    
    /**
     * Returns a's x minus b's x in root coordinates, e.g. 120 and 20 give 100; the same view
     * returns 0 without walking the parents.
     */
    static public int getXOffsetBetween(View a, View b) {
    	if (a == b)
    		return 0;
    	int ax = getAbsoluteX(a);
    	int bx = getAbsoluteX(b);
    	return ax - bx;
    }
    
    static public int getYOffsetBetween(View a, View b) {
    	if (a == b)
    		return 0;
    	int ay = getAbsoluteY(a);
    	int by = getAbsoluteY(b);
    	return ay - by;
    }
    
    /**
     * Returns a new point holding me's position relative to you.
     */
    static public OffsetPoint getRelativePosition(View me, View you) {
    	return offsetPointBetweenViews(me, you, new OffsetPoint(0.0f, 0.0f));
    }
    
    /**
     * Adds the offsets to p in place and returns that same object.
     */
    static public OffsetPoint offsetPointBetweenViews(View a, View b, OffsetPoint p) {
    	p.offset(getXOffsetBetween(a, b), getYOffsetBetween(a, b));
    	return p;
    }
    
    static public OffsetPoint getPointInRoot(View v) {
    	float x, y;
		x = (float)getAbsoluteX(v);
		y = (float)getAbsoluteY(v);
    	return OffsetPoint.of(x, y);
    }
    
    /**
     * The loop stops at the root, so the root's own top is never added. E.g. a child at top 50
     * inside a parent at top 100 that has scrolled by 30 gives 50 + 100 - 30 = 120.
     */
    static public int getAbsoluteY(View v) {
    	int rval = 0;
		View root = v.getRootView();
		
    	while(v != root) {
			rval += (v.getTop() - v.getScrollY());
			v = (View)v.getParent();
	    	
    	} 
    	return rval;
    }

    
    static public boolean isTouchInView(MotionEvent e, View view) {
    	return isTouchInView(e, view, 0, 0);
    }
    
    /**
     * Raw screen coordinates are turned into root-view coordinates by subtracting the root's
     * location on screen, then tested against the view's box in the root.
     */
    static public boolean isTouchInView(MotionEvent e, View view, int dx, int dy) {
    	if (view == null) return false;
    	int[] rootLoc = new int[2];
    	view.getRootView().getLocationOnScreen(rootLoc);
    	return isPointInView(OffsetPoint.of(e.getRawX() - rootLoc[0], e.getRawY() - rootLoc[1]), view, dx, dy);
    }
    
    /**
     * Edges count as inside, and dx and dy widen the box on each side, e.g. a 100x50 view at
     * (10,10) with dx 5 accepts x from 5 to 115.
     */
    static public boolean isPointInView(OffsetPoint p, View view, int dx, int dy) {
    	if (view == null) return false;
    	
    	OffsetPoint rpt = getPointInRoot(view);
    	if (p.x < rpt.x - dx || p.y < rpt.y - dy || p.x > rpt.x + dx + view.getWidth() || p.y > rpt.y + dy + view.getHeight())
    		return false;
    	
    	return true;
    }
    
    /**
     * Same walk as getAbsoluteY, using left and horizontal scroll.
     */
    static public int getAbsoluteX(View v) {
    	int rval = 0;
		View root = v.getRootView();
		
    	while(v != root) {
			rval += (v.getLeft() - v.getScrollX());
			v = (View)v.getParent();
	    	
    	}
    	return rval;
    }
    
    /**
     * The color goes on the window's decor view, behind all of the activity's content, and a null
     * activity is ignored.
     */
    static public void setWindowBackground(Activity activity, int background) {
    	if (activity != null) {
    		View backView = activity.getWindow().getDecorView();
    		backView.setBackgroundColor(background);
    	}
    }
    
    /**
     * Hides the status bar by making the activity's window full screen.
     */
    static public void enterFullScreen(Activity activity) {
    	activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Shows the status bar again.
     */
    static public void exitFullScreen(Activity activity) {
    	activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    static public void hideKeyboard(Activity activity, IBinder windowToken) {
   	 InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
   	 // A flags value of 0 hides the keyboard however it was shown.
   	 mgr.hideSoftInputFromWindow(windowToken, 0);
    }

    static public boolean isImeAcceptingText(Activity activity) {
    	InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    	return mgr.isAcceptingText();
    }
    
    static public OffsetPoint inverseMapPoint(View v, OffsetPoint mapped) {
    	return inverseMapPoint(v, mapped.x, mapped.y);
    }
    
    /**
     * If the view's matrix cannot be inverted, invert leaves m as identity and the point comes
     * back unchanged; for a view scaled by 2, (40,20) maps back to (20,10).
     */
    static public OffsetPoint inverseMapPoint(View v, float x, float y) {
    	float[] pt = new float[2];
    	pt[0] = x;
    	pt[1] = y;
    	Matrix m = new Matrix();
    	v.getMatrix().invert(m);
    	m.mapPoints(pt);
    	return OffsetPoint.of(pt[0], pt[1]);
    }
    
    static public OffsetPoint mapPoint(View v, OffsetPoint pt) {
    	return mapPoint(v, pt.x, pt.y);
    }
    
    /**
     * Applies the view's own transform forward, the reverse of inverseMapPoint.
     */
    static public OffsetPoint mapPoint(View v, float x, float y) {
    	float[] pt = new float[2];
    	pt[0] = x;
    	pt[1] = y;
    	v.getMatrix().mapPoints(pt);
    	return OffsetPoint.of(pt[0], pt[1]);
    }
    
    /**
     * Returns one of two Configuration orientation constants; a square or undefined configuration
     * orientation falls through to portrait.
     */
    static public int getNaturalOrientation(Context context) {
    	WindowManager windowManager =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Configuration config = context.getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();

        // Landscape at rotation 0 or 180, or portrait at rotation 90 or 270,
        // means the device's natural orientation is landscape.
        // Otherwise the natural orientation is portrait.
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                        config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || 
               ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && 
                        config.orientation == Configuration.ORIENTATION_PORTRAIT))
                
                {

          return Configuration.ORIENTATION_LANDSCAPE;
        } else {
          return Configuration.ORIENTATION_PORTRAIT;
        }

    }
}
