package com.valroro.o2.events;

import android.net.Uri;

import com.valroro.eventbus.Event;
import com.valroro.text.ByteBuilder;

/**
 * Selection / selected image file.
 * <p>
 * Data will be one of: Uri or image data
 * </p>
 */
public class ImageEvent extends Event<ImageEvent.ImageAction>
{

	public enum ImageAction
	{
		/** action is select some image */
		SELECT_IMAGE,
		/** action is some image has been selected */
		SELECTED_IMAGE,
		/** action is select image to use for background of doc/page. */
		SELECT_BACKGROUND,
		/** some background image has been selected. */
		SELECTED_BACKGROUND,
		/** event contains image data */
		DATA_LOADED
	}

	public final Uri uri;
	
	public final ByteBuilder imageData;

	/**
	 * No payload: both uri and imageData stay null.
	 */
	public ImageEvent(ImageAction action)
	{
	  // The cast selects the Uri constructor. A bare null would match both two-argument
	  // constructors and not compile.
	  this(action, (Uri) null);
	}
	/**
	 * At most one payload is set. Each constructor nulls the other field.
	 */
	public ImageEvent(ImageAction action, Uri uri)
	{
		super(action);
    this.uri = uri;
    imageData = null;
	}
	
	public ImageEvent(ImageAction action, ByteBuilder imageData)
	{
	  super(action);
	  uri = null;
	  this.imageData = imageData;
	}
  
}
