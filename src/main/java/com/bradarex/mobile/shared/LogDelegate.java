/*
 * Maps each log level of the implemented interface onto Log2: a goes to verbose, b to debug, and
 * c, or a with only a throwable, goes to error; every method returns 0.
 */
package com.bradarex.mobile.shared;

import com.bradarex.core.log.Log2;

/**
 * Routes the API client's logging into the app's logging.
 */
public class LogDelegate implements com.pelvaro.sharefile.api.i.a_2
{

	@Override
	public int a(String tag, String string)
	{
		Log2.verbose(tag, string);
		return 0;
	}

	@Override
	public int a(String tag, String string, Throwable error)
	{
		Log2.verboseWithError(tag, string, error);
		return 0;
	}

	@Override
	public int b(String tag, String string)
	{
		Log2.debug(tag, string);
		return 0;
	}

	@Override
	public int b(String tag, String string, Throwable error)
	{
		Log2.debugWithError(tag, string, error);
		return 0;
	}

	@Override
	@Deprecated
	public int c(String tag, String string)
	{
		// Wraps the text in a new Exception so Log2 gets a throwable, whose stack trace then
		// points here rather than at the caller.
		Log2.errorWithThrowable(tag, new Exception(string));
		return 0;
	}

	@Override
	public int a(String tag, Throwable error) {
		Log2.errorWithThrowable(tag, error);
		return 0;
	}

	@Override
	public int c(String tag, String string, Throwable error)
	{
		Log2.error(tag, string, error);
		return 0;
	}

}
