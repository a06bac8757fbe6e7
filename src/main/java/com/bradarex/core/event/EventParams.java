/*
 * Carries the optional fields attached to a trace record: a location, a previous location, a
 * numeric value and a dimension key, all public and null unless set.
 */
package com.bradarex.core.event;

import com.bradarex.analytics.AnalyticsDimension;

////////////////////////////////////////////////////////////////////////////
/** Send values with events */
public class EventParams {
  public String loc;
  public String previousLoc;
  public Long value;
  public AnalyticsDimension key;


  ////////////////////////////////////////////////////////////////////////
  public static EventParams withLoc(String loc) {
    EventParams ep = new EventParams();
    ep.loc = loc;
    return ep;
  }


  ////////////////////////////////////////////////////////////////////////
  @Override
  public String toString() {
    // Null fields print as null; for example, withLoc("Home") gives "loc:Home, previousLoc:null,
    // value:null, key:null", which Logger.trace puts into the record text.
    StringBuilder sb = new StringBuilder();
    sb.append("loc:").append(loc);
    sb.append(", previousLoc:").append(previousLoc);
    sb.append(", value:").append(value);
    sb.append(", key:").append(key);
    return sb.toString();
  }
}
