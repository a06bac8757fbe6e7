package com.bradarex.core.log;

import com.bradarex.core.ServiceException;

/** Minimal interface to implement if you have to do any work before opening an InputStream. */
public interface StreamPreparer {
  /**
   * Runs before a stream opens; release undoes it when the source closes.
   */
  boolean prepare() throws ServiceException;
  boolean release();
}
