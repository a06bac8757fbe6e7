package com.bradarex.mobile.shared.camera;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.ExecutorAsyncTask;
import com.bradarex.mvvm.file.TempFile;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.services.TempFileManager2.TempFileType;

import java.io.OutputStream;

public class PhotoSaveTask extends ExecutorAsyncTask {
	
	public static interface SaveCallback {
		/*
		 * Receives the TempFile of the newly saved image on success
		 */
		public void onSaved( TempFile saveFile );
		/*
		 * Receives the error message when the save failed
		 */
		public void onSaveFailed( String errorMessage );
	}
	//The byte array of the data.
	private byte[] data = null;
	//The callback to notify when complete with the error or file result
	private SaveCallback callback;
	//If an error occurs, this will be set so it's passed on to the callback
	private String errorMessage = null;
	//The wrapper for the saved file
	private TempFile tempFile = null;
	
	public PhotoSaveTask( byte[] data,  SaveCallback callback ){
		this.data = data;
		this.callback = callback;
	}
	
	/**
	 * Runs on a worker thread. Any failure is caught and its message stored for the callback.
	 */
	protected Boolean saveInBackground( Object... params  ){
		Boolean success = false;
		try {
   			tempFile = ServiceLocator2.getInstance().createTempFile( TempFileType.CAMERA );
			
			// setup output stream for the file
			OutputStream fos = tempFile.openOutputStream();
			
			// write to local sandbox file
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
			success = true;
		} catch (Exception ex) {
			errorMessage = ex.getLocalizedMessage();
			Log2.debug("Photo", "Exception: " + errorMessage );
		}
		
		return success;
	}
	
	protected void notifyResult( Boolean success )
	{
		// Runs on the main thread, so callbacks may touch views.
		super.onPostExecute( success );
		if ( callback != null ){
			//Report the error if the save failed
			if ( !success )
			{
				// errorMessage may be null when the exception had no message.
				callback.onSaveFailed( errorMessage );
			} else {
				callback.onSaved( tempFile );
			}
		}
	}

	
	@Override
	protected Object doInBackground(Object[] params) {
		return saveInBackground( params );
	}

	@Override
	protected void onPostExecute(Object result) {
		// result is the Boolean returned by saveInBackground.
		notifyResult( (Boolean)result );
	}

	public static PhotoSaveTask saveAsync( byte[] data, SaveCallback callback ){
		// Each call creates a new task, because a task can execute only once.
		PhotoSaveTask task = new PhotoSaveTask( data, callback );
		task.execute();
		return task;
	}

}
