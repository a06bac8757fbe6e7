/*
 * Uploads a ContentSource through the file uploader. Whichever of openStream, getFileSize or
 * getFileName runs first triggers the source's one-time preparation, so the archive exists before
 * its length or name is read.
 */
package com.bradarex.core.log;

import com.bradarex.core.ErrorCode;
import com.bradarex.core.ServiceException;
import com.bradarex.sending.FileApiUploader;
import com.bradarex.sending.Sender;
import java.io.IOException;
import java.io.InputStream;

public class StreamLogSender extends FileApiUploader {
	boolean initialized = false;
	private ContentSource wrapper;
	
	public StreamLogSender(ContentSource streamWrapper, Sender.SenderListener listener) {
		super(listener);
		if (streamWrapper == null) {
			throw new IllegalArgumentException("Argument \"inputStreamWrapper\" cannot be null.");
		}
			
		wrapper = streamWrapper;
	}
			
	@Override
	public InputStream openStream() throws ServiceException {
		startUpload();
		return wrapper.openStream();
	}

	@Override
	public long getFileSize() throws ServiceException {
		startUpload();
		return this.wrapper.getLength();
	}

	@Override
	public String getFileName() throws ServiceException {
		startUpload();
		return this.wrapper.getName();
	}

	@Override
	public void finish(ErrorCode reason) {
		// The source is closed only when the upload reports OK; other outcomes leave it open.
		if (reason == ErrorCode.OK) {
			try {
				wrapper.close();
			} catch (IOException e) {
				//ignore
				Log2.debug("SLogSFSender", "failed when closing inputStreamWrapper");
			}
		}
		
		super.finish(reason);
	}
	
 	/**
 	 * Synchronized so that concurrent calls prepare only once; if prepare throws, the flag stays
 	 * false and the next call tries again.
 	 */
 	private synchronized void startUpload() throws ServiceException {
    	if (!this.initialized) {
    		wrapper.prepare();
    		this.initialized = true;
    	}
    }
}
