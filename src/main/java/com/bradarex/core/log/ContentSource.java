package com.bradarex.core.log;

import com.bradarex.core.ServiceException;
import java.io.IOException;
import java.io.InputStream;

/** Log content that can be prepared and opened as a stream. */
public interface ContentSource {
  void close() throws IOException;
  /**
   * Must succeed before openStream; FileContentSource throws if it was not called.
   */
  boolean prepare() throws ServiceException;
  InputStream openStream() throws ServiceException;
  String getName();
  long getLength();
}
