package com.bradarex.mobile.shared.async;

import com.bradarex.core.AsyncJobFactoryBase;
import com.bradarex.core.AsyncTaskBase;
import com.bradarex.core.FieldBlock;

/**
 * Factory which creates the Android-backed jobs needed for our async
 * operations to work correctly.
 */
public class AsyncJobFactory<Params, Progress, Result>
	extends AsyncJobFactoryBase<Params, Progress, Result> {

	/**
	 * Each call creates a fresh task, because an Android AsyncTask can be executed only once.
	 */
	@Override
	public FieldBlock<Params, Progress, Result> createJob(
			AsyncTaskBase<Params, Progress, Result> callback) 
	{
		return new AsyncJobTask<Params, Progress, Result>(callback);
	}

}
