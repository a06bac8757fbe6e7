/*
 * Turns accelerometer and magnetometer readings into a coarse orientation value, 1 or 2, and
 * reports it to a listener when it changes. start registers both sensors and resets state.
 * onSensorChanged stores each latest reading and, once both exist, builds a rotation matrix,
 * remaps it, reads the orientation angles and passes them to computeOrientation. Whether the
 * display is naturally landscape is decided at construction and swaps the two values. stop
 * unregisters the sensors.
 */
package com.bradarex.mobile.shared.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationSensor implements SensorEventListener {
	
	//Cached because this can get called very often
	private static int cachedRotation = 0;

	private float[] gravity = new float[3];
	private float[] geomagnetic = new float[3];
	
	/**
	 * start resets these, so no matrix is built until both sensors have reported since then.
	 */
	private boolean hasGravity = false;
	private boolean hasGeomagnetic = false;
	
	private float[] rotationMatrix = new float[9];
	private float[] remappedMatrix = new float[9];
	private float[] orientationAngles = new float[3];
	
	/**
	 * True when detectOrientationType finds the natural orientation is landscape; it swaps the
	 * values computeOrientation returns.
	 */
	private boolean landscape = false;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private Sensor magnetometer;
	private volatile boolean pendingUpdate = true;
	
	//0 until an orientation has been reported since start()
	private int lastOrientation = 0;
	
	
	/**
	 * May be null; the orientation is then still computed but not reported.
	 */
	OrientationListener listener = null;
	
	public interface OrientationListener{
		public void onOrientationChanged( int orientation );
	}

    public OrientationSensor( Context context, OrientationListener listener ) {
		if ( detectOrientationType(context)  == Configuration.ORIENTATION_LANDSCAPE ){
			  landscape = true;
		  }
		  
		  sensorManager = (SensorManager) context.getSystemService( Context.SENSOR_SERVICE );
		  accelerometer = sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER );
		  magnetometer = sensorManager.getDefaultSensor( Sensor.TYPE_MAGNETIC_FIELD );
		  
		  this.listener = listener;
    }

    /**
     * Rounds to whole degrees, moves negative values into 0 to 360, then folds the result to 0 to
     * 179. Example: -1.2 rad is -68.75 degrees, which rounds to -69, becomes 291, then 111.
     */
    private float normalizeAngle(float angleRad) {
    	float value = Math.round(Math.toDegrees(angleRad));
    	if (value < 0)
    		value += 360;
    	value = value%180;
    	return value;
    }
    
    private int computeOrientation(float[] orientation) {
    	int rotation = 2;
    	float[] yorientation = new float[3];
    	System.arraycopy(orientation, 0, yorientation, 0, orientation.length);
    	// Only index 2, the roll from getOrientation, is read.
    	float value = normalizeAngle(yorientation[2]);
    	// Example: a folded roll of 111 on a portrait-natural display gives 2, and a roll of 20
    	// gives 1; a landscape-natural display gives the reverse.
    	if ((value >= 45) && (value <= 135)) {
    		if (landscape == false)
    			rotation = 2;
    		else
    			rotation = 1;
    	} else {
    		if (landscape == false)
    			rotation = 1;
    		else
    			rotation = 2;
    	}
    	
    	pendingUpdate = true;
    	return rotation;
    }
    
    public int detectOrientationType( Context context ){
    	int type = Configuration.ORIENTATION_PORTRAIT;
    	
    	try
    	{
	    	// cachedRotation is static and stays 0 until a detection succeeds, so the first result
	    	// is reused by every instance; a failed detection leaves it at 0, and the next call
	    	// tries again.
	    	if ( cachedRotation == 0 ){
	    		
	    		WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
	    		Configuration config = context.getResources().getConfiguration();
	
	    		int rot = wm.getDefaultDisplay().getRotation(); 
	    		// A landscape configuration at rotation 0 or 180, or a portrait configuration at
	    		// 90 or 270, means the display's natural orientation is landscape.
	    		if ( ((rot == Surface.ROTATION_0 || rot == Surface.ROTATION_180) &&    
	    				config.orientation == Configuration.ORIENTATION_LANDSCAPE)
	    				|| ((rot == Surface.ROTATION_90 || rot == Surface.ROTATION_270) && 
	    						config.orientation == Configuration.ORIENTATION_PORTRAIT)) { 
	    			type = Configuration.ORIENTATION_LANDSCAPE;
	    		}
	    		cachedRotation = type;
	    	} else {
	    		type = cachedRotation;
	    	}
    	} catch ( Exception ex ){
    		//fall back to portrait
    	}

		return type;
    }

	public void start()
	{
		hasGravity = false;
		hasGeomagnetic = false;
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL );
		sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL );
		
		// computeOrientation only yields 1 or 2, so the first value computed after start always
		// reaches the listener.
		lastOrientation = 0;
	}
	
	public void stop( )
	{
		// One call removes both sensors, because this listener was registered for each of them.
		sensorManager.unregisterListener(this);
	}
	

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	@Override
	public final void onSensorChanged(SensorEvent sensorEvent) {
		if ( hasGravity && hasGeomagnetic ){
			if ( pendingUpdate == false ) 
				return;
		}
		
		pendingUpdate = false;
		
	    if(sensorEvent.sensor == accelerometer) {
	        // The values are copied because the framework may reuse the event's values array.
	        System.arraycopy(sensorEvent.values, 0, gravity, 0, sensorEvent.values.length);
	        hasGravity = true;
	    }
	    else if (sensorEvent.sensor == magnetometer) {
	        System.arraycopy(sensorEvent.values, 0, geomagnetic, 0, sensorEvent.values.length);
	        hasGeomagnetic = true;
	    } 
	    if (hasGravity && hasGeomagnetic) {
	    	int newOrientation;
	        SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
			// Remapping X and Z expresses the angles for a device held upright rather than lying
			// flat.
			SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);
	        SensorManager.getOrientation(remappedMatrix, orientationAngles);
	        newOrientation = computeOrientation(orientationAngles);
	        if (this.listener != null) {
	        	if ( lastOrientation != newOrientation )
	        	{
	        		lastOrientation = newOrientation;
	        		this.listener.onOrientationChanged(newOrientation);
	        	}
	        }
	    }
	}
	
}
