/*
 * Presents a log file as a ContentSource whose stream opens only after prepare has run the
 * optional StreamPreparer. The prepared flag gates openStream. close closes the last opened stream
 * and releases the preparer.
 */
package com.bradarex.core.log;

import com.bradarex.core.ErrorCode;
import com.bradarex.core.ServiceException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileContentSource implements ContentSource {
  private File file;
  private FileInputStream stream;
  private StreamPreparer preparer;
  /**
   * Set once prepare completes and never reset, so after one prepare every later openStream is
   * allowed, even after close.
   */
  AtomicBoolean prepared = new AtomicBoolean();

  public FileContentSource(File file, StreamPreparer preparer) {
    this.file = file;
    if(preparer == null) {
      // A missing preparer becomes a no-op one, so prepare and close need no null checks.
      this.preparer = new NoOpPreparer();
    }
    else {
      this.preparer = preparer;
    }
  }

  @Override
  public InputStream openStream() throws ServiceException {
    if(prepared.get()) {
      try {
        // Each call opens a fresh stream, and only the newest one is kept in the field for close.
        stream = new FileInputStream(this.file);
        return stream;
      } catch (FileNotFoundException e) {
        e.printStackTrace();
        // A missing file surfaces as a ServiceException with FILE_NOT_FOUND.
        throw new ServiceException(ErrorCode.FILE_NOT_FOUND, e.getMessage());
      }
    } else {
      throw new ServiceException(ErrorCode.ERROR_GENERATING_INPUT_STREAM, FileContentSource.class.getSimpleName()+".prepare has not been called.");
    }
  }

  @Override
  public void close() throws IOException {
    if(this.stream != null) {
      this.stream.close();
      this.stream = null;
    }
    this.preparer.release();
  }

  @Override
  public String getName() {
    return this.file.getName();
  }

  @Override
  public long getLength() {
    // File.length gives 0 when the file does not exist.
    return this.file.length();
  }

  @Override
  public boolean prepare() throws ServiceException {
    // The preparer's boolean result is ignored. If the preparer throws, the flag stays false and
    // openStream keeps refusing.
    this.preparer.prepare();
    this.prepared.set(true);
    return true;
  }

  private final static class NoOpPreparer implements StreamPreparer {
    @Override
    public boolean prepare() {
      return false;
    }

    @Override public boolean release() {
      return false;
    }
  }
}
