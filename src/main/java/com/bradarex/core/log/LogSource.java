/*
 * Lists and fetches stored logs as ContentSource objects, and opens new LogTarget writers by id
 * and name prefix.
 */
package com.bradarex.core.log;

import com.bradarex.core.ServiceException;
import java.util.List;

public interface LogSource {
  ContentSource getCurrent() throws ServiceException;
  ContentSource getByName(String name);
  LogTarget open(int id, String prefixName, boolean includeTimestampOnFirst) throws ServiceException;
  List<String> listNames();
}
