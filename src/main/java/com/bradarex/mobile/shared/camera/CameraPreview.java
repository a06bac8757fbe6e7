/*
 * Shows a live camera preview on this surface and records video from the same camera into a temp
 * file. Surface callbacks attach and restart the preview. toggleRecording alternates between
 * startRecording, which creates the file and runs prepareRecorder, and finishRecording, which
 * calls stopRecording and then tells the listener. The recorder, the recording flag and the output
 * file are shared between these calls. The camera is unlocked for MediaRecorder while recording
 * and locked again whenever the recorder is released.
 */
package com.bradarex.mobile.shared.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnErrorListener;
import android.media.MediaRecorder.OnInfoListener;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.AppResources;
import com.bradarex.mvvm.file.TempFile;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.services.TempFileManager2.TempFileType;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback  {
	
	/**
	 * finishRecording calls this only when an output file exists, to report whether the last
	 * recording was saved.
	 */
	public static interface RecordingListener{
		
		public void onRecordingSaved( TempFile saveFile );
		public void onRecordingFailed();
	}
	
	
	
	private static final String TAG = "CameraPreview";
	
	/**
	 * Static, so every instance shares it; surfaceChanged overwrites it with the camera's maximum
	 * zoom, which is 0 when zoom is unsupported.
	 */
	public static int maxZoom = 100; 
	
	private SurfaceHolder         holder = null;
	private Camera                camera = null;
	private MediaRecorder recorder = null;
	private Context context = null;
	/**
	 * A value of 0 records with the best available camcorder profile; any other value sets MPEG-4,
	 * AAC and H.264 directly.
	 */
	private int mode = 0;
	/**
	 * Each startRecording creates a new file, and it is kept after stopping so finishRecording can
	 * hand it to the listener.
	 */
	private TempFile outputFile = null;
	/**
	 * Set only after recorder.start succeeds, and cleared by stopRecording whether or not the stop
	 * worked.
	 */
	private boolean recording = false;
	private RecordingListener listener = null;
	private OrientationSource orientationSource;
	
	/**
	 * The camera must already be open, because the JPEG size is applied to it before any surface
	 * exists.
	 */
	public CameraPreview(Context context, Camera camera, int mode, OrientationSource orientationSource ) {
		super(context);

		this.camera = camera;
		this.context = context;
		holder = getHolder();
		holder.addCallback(this);
		this.mode = mode;
		this.orientationSource = orientationSource;
		
		//we'll just do the photo one here to keep it simple
		setBestJPEGSize( this.camera );
	}
	
	/**
	 * Stops through stopRecording, not finishRecording, so the listener hears nothing about a
	 * recording cut short here; removing the callback keeps later surface events away from the
	 * camera.
	 */
	public synchronized void release(){
		stopRecording();
		if ( holder != null )
		{
			holder.removeCallback( this );
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		}
		catch (IOException e) {
			Log2.debug(TAG, "Error setting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// no-op -- wait until surfaceChanged()
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
		// Checks the holder kept at construction, not the argument; while there is no surface,
		// nothing is changed.
		if (this.holder.getSurface() == null){
			// preview surface does not exist
			return;
		}
		
		maxZoom = CameraUtils.getMaxZoom( camera );

		// stop preview before making changes
		try {
			// The preview must be stopped before the display is set again; an exception here only
			// means no preview was running.
			camera.stopPreview();
		} catch (Exception e){
			// ignore: tried to stop a non-existent preview
		}

		try {
			camera.setPreviewDisplay( holder );
			camera.startPreview();
		}
		catch (IOException e) {
			Log2.debug(TAG, "Error setting camera preview: " + e.getMessage());
		}
	}
	
	private void showToast( String msg ){
		Toast.makeText( context, msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Picks the largest picture area only when JPEG is supported; otherwise the camera keeps its
	 * format and the user sees a toast.
	 */
	public void setBestJPEGSize( Camera cam ){
		Parameters params = cam.getParameters();
		if ( CameraUtils.isJpegSupported( params )) {
			params.setPictureFormat( ImageFormat.JPEG );
			Size s = CameraUtils.getBestPictureSize( params );
			params.setPictureSize( s.width, s.height );
			cam.setParameters( params );
		} else {
			showToast( context.getString( AppResources.Strings.strJPEGFormatNotSupport ));
		}
	}
		
	public boolean isRecording()
	{
		return recording;
	}
	
	public void toggleRecording( RecordingListener callback ) throws IOException
	{
		// The listener is replaced on every toggle, so the one passed when stopping is the one
		// told of the result.
		this.listener = callback;
		if ( recording )
		{
			finishRecording();
		} else {
			startRecording();
		}
	}
	
	/**
	 * Does nothing when no recorder exists; otherwise it resets and releases the recorder and
	 * relocks the camera that prepareRecorder unlocked.
	 */
	private void releaseRecorder()
	{

		if ( null != recorder )
		{
			recorder.reset();
			recorder.release();
			recorder = null;
		
			camera.lock();
		}
	}
	
	private void applyOrientationHint( )
	{
		try 
		{
	        // A display rotation of 1 gives a 90 degree hint and any other value gives 0; a
	        // failure only shows a toast, and recording goes on.
	        int orientation = ( getscrOrientation() == 1) ? 90 : 0;
	        recorder.setOrientationHint(orientation);
		} catch (Exception ex) {
			Toast.makeText( context, context.getString( AppResources.Strings.strErrSettingOrien ), Toast.LENGTH_LONG ).show();
		}

	}
	
	public int getscrOrientation ()
	{
		return orientationSource.getDisplayRotation();
	}

	private void logProfile( CamcorderProfile profile )
	{
		if ( null != profile )
		{
			Log2.debug( TAG, "Photo: Profile: WxH: " + profile.videoFrameWidth + "x" + profile.videoFrameHeight + ", " + profile.fileFormat );			
		}
	}
	
	/**
	 * Returns false, with the recorder already released, only when prepare throws; exceptions from
	 * the earlier setters propagate to the caller.
	 */
	private boolean prepareRecorder() {

		camera.stopPreview();
		recorder = new MediaRecorder();
		
		recorder.setOnErrorListener(new OnErrorListener() {
			
			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
				Log2.warn(TAG, "what:" + what + ", extra:" + extra);
			}
		});
		
		recorder.setOnInfoListener(new OnInfoListener() {
			
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				Log2.info(TAG, "what:" + what + ", extra:" + extra);
				
			}
		});

		// MediaRecorder can use the camera only after unlock; the camera is locked again when the
		// recorder is released.
		camera.unlock();

		recorder.setCamera(camera);
		// The sources are set before the profile or output format, which is the order
		// MediaRecorder requires.
		recorder.setAudioSource( MediaRecorder.AudioSource.CAMCORDER );
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		if ( mode == 0 ){
			Log2.warn( TAG, "model: " + Build.MODEL );
			CamcorderProfile bestprofile = CameraUtils.getBestProfile();
			recorder.setProfile( bestprofile);
			logProfile( bestprofile );
		} else {
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		}

		// outputFile must be set before this runs; startRecording creates it first.
		Log2.debug( TAG, "video loc: " + outputFile.getLocalPath() );
		recorder.setOutputFile(outputFile.getLocalPath());

		// Surface preparation
		recorder.setPreviewDisplay( holder.getSurface() );

		// Portrait or Landscape Recording compensation
		applyOrientationHint( );
		
		try 
		{
			recorder.prepare();
		} catch (IllegalStateException e) {
			releaseRecorder();
			Log2.warnWithError( TAG, e.getMessage(), e );
			return false;
		} catch (IOException e) {
			releaseRecorder();
			Log2.warnWithError( TAG, e.getMessage(), e );
			return false;
		}
		return true;

	}
	
	//TODO this can be refactored into one method. Give one toggle videorecording and return any error messages
	public synchronized void startRecording() throws IOException
	{
		if (recording){
			throw new IOException("already recording");
		}
		
		try
		{
			outputFile = ServiceLocator2.getInstance().createTempFile( TempFileType.VIDEO );
			
		    prepareRecorder();
		    
			recorder.start();
			recording = true; 
		} catch ( Exception ex ){
			releaseRecorder();
			Log2.warnWithError( TAG, ex.getMessage(), ex );
			Toast.makeText( context, AppResources.Strings.strErrStartRec, Toast.LENGTH_LONG ).show();
		} 
	}

	public boolean stopRecording()
	{
		// True only when stop returns normally; false also when there is no recorder.
		boolean success = false;
		if ( null != recorder )
		{
			try
			{
				recorder.stop();
				success = true;
			} catch ( IllegalStateException ex ){
				Log2.warnWithError( TAG, ex.getMessage(), ex );
			} catch ( RuntimeException ex ){
				Log2.warnWithError( TAG, ex.getMessage(), ex );
			}

			// Cleanup runs even after a failed stop, so the recorder is released and the camera
			// relocked.
			recording = false;
			recorder.reset();
			recorder.release();
			recorder = null;
			camera.lock();
		}
		return success;
	}
	
	public synchronized void finishRecording()
	{
	    //TODO: Mark the video as failed somehow or at least roll back the enableVideoRecord state
	    boolean success = stopRecording();
	    // Nothing is reported without both a listener and a file; otherwise the stop result
	    // decides between saved and failed.
	    if (listener != null && outputFile != null ){
	    	if ( success ){
	    		listener.onRecordingSaved( outputFile );
	    	} else {
	    		listener.onRecordingFailed();
	    	}
	    }
	}
	
}
