package com.bradarex.mobile.shared.async;

import android.os.AsyncTask;

import com.bradarex.core.AsyncTaskBase;
import com.bradarex.core.FieldBlock;
import com.bradarex.core.log.Log2;

/**
 * Subclass of AsyncTask which invisibly allows the common library to do
 * async i/o.
 */
public class AsyncJobTask<Params, Progress, Result>
	extends AsyncTask<Params, Progress, Result>
	implements FieldBlock<Params, Progress, Result>
{

	/**
	 * Client implementation of doInBackground
	 */
	AsyncTaskBase<Params, Progress, Result> callback;
	
	
	/**
	 * Creates a new instance which invokes the specified callback
	 */
	protected AsyncJobTask(AsyncTaskBase<Params, Progress, Result> callback )
	{
		// The callback must be non-null. Every lifecycle method below delegates to it.
		this.callback = callback;
	}
	
	/**
	 * Do not call this!  Called by framework.
	 */
	@Override
	protected void onPreExecute()
    {
		// The framework runs this on the main thread before doInBackground.
		Log2.warn( "AsyncJobImplAndroid", "onPreExecute" );
		callback.onPreExecute();
	}
    /**
	 * Do not call this!  Called by framework.
	 */
	@Override
	protected Result doInBackground(Params... params)
	{
		Log2.warn( "AsyncJobImplAndroid", "doInBackground" );
		// Runs on a worker thread, so the callback must not touch views here.
		return callback.doInBackground(params);
	}
	/**
	 * Do not call this!  Called by framework.
	 */
	@Override
    protected void onPostExecute(Result result)
	{
		Log2.warn( "AsyncJobImplAndroid", "onPostExecute" );
		// Runs on the main thread with the value returned by doInBackground.
		callback.onPostExecute(result);
	}
	/**
	 * Do not call this!  Called by framework.
	 */
	@Override
    protected void onProgressUpdate(Progress... values)
	{
		Log2.warn( "AsyncJobImplAndroid", "onProgressUpdate" );
		callback.onProgressUpdate(values);
	}
	@Override
	public void executeAsync(Params... params)
	{
		Log2.warn( "AsyncJobImplAndroid", "exec" );
        // Uses the shared thread pool so jobs run in parallel instead of queuing on the default
        // serial executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
