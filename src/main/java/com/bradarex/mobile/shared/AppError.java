package com.bradarex.mobile.shared;

/**
 * Represents an error that carries a message.
 */
public class AppError extends SharedError
{
	/**
	 * Creates a new instance.
	 * @param errorString the error message
	 */
	public AppError( String errorString )
	{
		// The message is passed unchanged to SharedError.
		super( errorString );
	}
}
