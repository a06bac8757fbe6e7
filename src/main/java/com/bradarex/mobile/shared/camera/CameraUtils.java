package com.bradarex.mobile.shared.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Display;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bradarex.core.log.Log2;

import java.util.List;

public class CameraUtils {
	
	private static final String TAG = CameraUtils.class.getSimpleName();
	
	/**
	 * Returns true if the camera supports the JPEG picture format.
	 */
	public static boolean isJpegSupported( Parameters camCapabilities )
	{
		List<Integer> formats = camCapabilities.getSupportedPictureFormats();
  		boolean supported = false;
  		// Stops at the first JPEG entry.
  		for ( int f : formats )
  		{
  			if ( f == PixelFormat.JPEG ){
  				supported = true;
  				Log2.debug( TAG, "JPEG SUPPORTED!!");
  				break;
  			}
  		}
  		if ( !supported ) Log2.debug( TAG, "JPEG NOT SUPPORTED!!");
  		
  		return supported;
	}
	
	/**
	 * Finds the largest picture size for the given parameters
	 */
	public static Size getBestPictureSize( Parameters camCapabilities ){
		List<Size> picSizes = camCapabilities.getSupportedPictureSizes();
		Size best = null;
		
		Log2.debug( TAG, "PictureSizes-----------------" );
		for ( Size s : picSizes )
		{
			Log2.debug( TAG, "WxH = " + s.width + "x" + s.height );
			//check to see if this is the bigger size yet
			if ( best == null || s.width * s.height  > best.width * best.height ){
				best = s;
			}
		}
		Log2.debug( TAG, "BEST WxH = " + best.width + "x" + best.height );
		return best;
	}
	
	
	/**
	 * Returns 0 when zoom is unsupported, so 0 also means no zoom.
	 */
	public static int getMaxZoom( Camera cam ){
		int max = 0;
		Parameters params = cam.getParameters();
		if ( params.isZoomSupported() )
		{
			max = params.getMaxZoom();
		}
		
		return max;
	}
	
	public static void setZoom( Camera cam, int zoomLevel ){
		Parameters params = cam.getParameters();
		// zoomLevel is expected in 0..getMaxZoom. A rejected value is logged and the previous zoom
		// stays.
		if ( params != null && params.isZoomSupported() )
		{
			try
			{
				params.setZoom( zoomLevel );	
				cam.setParameters( params );
			}
			catch ( Exception ex )
			{
				Log2.debug( TAG, "Camera: Exception Setting zoom. ");
			}
		}
	}

	public static void triggerAutoFocus(Camera cam, Context ctx) {
		// The callback is empty, so the focus result is discarded.
		cam.autoFocus(new AutoFocusCallback() {

			@Override
			public void onAutoFocus(boolean arg0, Camera arg1) {
			}});
	}
	
	/**
	 * Returns false when cam is null or the camera rejects the parameters.
	 */
	public static boolean setFlash( Camera cam, boolean enable )
	{
		boolean success = false;
	      try
        {
            if(cam != null)
            {
            	Camera.Parameters params = cam.getParameters();
		        // "on" and "off" are the string values of Parameters.FLASH_MODE_ON and
		        // FLASH_MODE_OFF.
		        if(enable)
		            params.setFlashMode("on");
		        else
		            params.setFlashMode("off");

		        cam.setParameters(params);
		        success = true;
            }
        } catch (Exception ex ) {
            Log2.warn(TAG, "Camera: Exception setting flash " + ex.getLocalizedMessage() );
        }  
	      return success;
	}

	public static Rect getDisplayRect(Activity act)
	{
		// The origin stays at 0,0, so right and bottom hold the display width and height in
		// pixels.
		Rect rect = new Rect();
	    Display display = act.getWindowManager().getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    int width = size.x;
	    int height = size.y;
	    
	    rect.right = width;
	    rect.bottom = height;
	    Log2.debug("Photo", "DISPLAY SIZE: W: " + width + " H: " + height  );
	    
		return rect;
	}
	
	/**
	 * TODO:  Is this really necessary?
	 */
	public static void setLayoutSize( FrameLayout v, int width, int height ){
		// The cast requires the view's parent to be a RelativeLayout. Any other parent throws
		// ClassCastException.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
		params.width = width;
		params.height = height;
		v.setLayoutParams( params );
		v.invalidate();
	}
	
	public static Size getBestPreviewSize( int displayWidth, int displayHeight, Parameters cameraParams ) {
		long bestArea = Long.MAX_VALUE;
		Size rval = null;
		
		long displayArea = displayWidth * displayHeight;
		
		/*
		 * Picks the supported preview size whose area is closest to the display area.
		 */
		
		Log2.debug( "Photo", " GET BEST PREVIEW SIZE FOR DISPLAY: " + displayWidth + " Height: " + displayHeight );
		
		for ( Size size : cameraParams.getSupportedPreviewSizes() )
		{			
			// Aspect ratio is not considered. For a 1080x1920 display (2,073,600), 1920x1080 gives
			// a difference of 0 and wins over 1280x720 (difference 1,152,000).
			long area = size.width * size.height;
			// Strict less-than means the first of two equally close sizes is kept.
			if ( Math.abs( area - displayArea ) <  bestArea )
			{
				bestArea = Math.abs( area - displayArea );
				rval = size;
			}		
		}
		
		
		if ( rval != null )
		{
			Log2.debug( "Photo", " CALCULATED BEST PREVIEW SIZE: Width: " + rval.width + " Height: " + rval.height );
		} else {
			Log2.debug( "Photo", " Best Preview size NULL. This should not happen. Abandon all hope " );		
		}
		
		// Null only when the camera lists no preview sizes.
		return rval;
	}
	
	//profile qualities tried in order of preference
	private static int[] QUALITY_ORDER = { CamcorderProfile.QUALITY_720P,
   	 	CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_480P,
   	 	CamcorderProfile.QUALITY_1080P, CamcorderProfile.QUALITY_CIF,
   	 	CamcorderProfile.QUALITY_QVGA, CamcorderProfile.QUALITY_QCIF };

      /**
       * Get CamcorderProfile based on quality numbers.
       *
       * @param profileName name of the profile.
       * @return CamcorderProfile, or null if it could not be obtained.
       */
      private static CamcorderProfile getProfile( int profileName ) {
    	  CamcorderProfile profile = null;
    	  try {
    		  // Some devices throw for a quality they lack. That case is logged and yields null,
    		  // so the caller tries the next quality.
    		  profile = CamcorderProfile.get(profileName);
    	  } catch ( Exception ex ){
    		  Log2.warnWithError( "Photo", "profileName: " + profileName + "  Exception getting profile:", ex );
    	  }
    	  return profile;
      }

	/**
	 * Get the highest quality CamcorderProfile based on quality order. Not every device will have a
	 * profile for each type, so we will try to get the best profile for accepted type.
	 */
	public static CamcorderProfile getBestProfile() {
		CamcorderProfile profile = null;
		// The first quality the device provides wins, following QUALITY_ORDER. 720p is therefore
		// chosen even where 1080p exists. Returns null if none is available.
		for (int profileName : QUALITY_ORDER) {
			profile = getProfile(profileName);
			if (profile != null)
				break;
		}
		return profile;
	}
	
	/*
	 * Opens the passed in camera, returns null if it could not be opened
	 */
	public static Camera openCamera( int camPref ){
		Camera cam = null;
		try
		{
		    // Camera.open throws when the camera is in use or the id is invalid. That case is
		    // logged and null is returned.
		    cam = Camera.open( camPref );
		}
		catch ( Exception ex )
		{
			Log2.warn( TAG, "Camera: !!!Exception opening  the camera");
		}

		return cam;
	}

	public static int getCameraCount() {
		return Camera.getNumberOfCameras();
	}
	
	/*
	 * Creates intent and launches the camera activity
	 */
	public static void startPhotoCapture( Activity parent, Class<?> activityClass,  int requestCode, int side )
	{
		// Capture type 1 requests a photo.
		launchCaptureActivity( parent, activityClass, 1,  requestCode, side );
	}
	
	
	/*
	 * Creates intent and launches the camera activity
	 */
	public static void startVideoCapture( Activity parent, Class<?> activityClass, int requestCode, int side )
	{
		// Capture type 2 requests a video.
		launchCaptureActivity( parent, activityClass, 2, requestCode, side );
	}
	
  	public static void captureImage( Activity parent, Uri fileUri, int requestCode ){
  		launchCapture( parent, fileUri, requestCode, MediaStore.ACTION_IMAGE_CAPTURE );
  	}
  	
  	public static  void captureVideo( Activity parent, Uri fileUri, int requestCode )
	{
		launchCapture( parent, fileUri, requestCode, MediaStore.ACTION_VIDEO_CAPTURE );
	}
	
	private static void launchCapture( Activity ctxt, Uri fileUri, int requestCode, String action )
	{
        // create the capture Intent and return control to the calling application
        Intent intent = new Intent(action);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the output file
		// Grants the capture app write access to fileUri so it can store its result there.
		intent.addFlags(Intent. FLAG_GRANT_WRITE_URI_PERMISSION);
        // start the capture Intent
        ctxt.startActivityForResult(intent, requestCode);
	
	}
	
	/*
	 * Launches the camera activity with all of the flags and presets
	 */
	private static void launchCaptureActivity( Activity parent, Class<?> activityClass, int type, int requestCode, int side )
	{
		Intent camIntent = new Intent(parent, activityClass );
		
        // These extra keys must match the ones the receiving activity reads.
        camIntent.putExtra( "initial_capture_type", side );
        camIntent.putExtra( "capture_type", type );
        camIntent.putExtra( "capture_request_code", requestCode );
        // requestCode is sent both as an extra and as the result code, so the activity can echo it
        // back.
        parent.startActivityForResult( camIntent, requestCode );
	}

}
