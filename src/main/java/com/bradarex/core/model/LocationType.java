/*
 * Maps each root location to the text that toString returns in place of the constant name; for
 * example, CONNECTOR_SHAREPOINT gives sharepointconnectors.
 */
package com.bradarex.core.model;

/** Root entities for accessing items in ShareFile */
public enum LocationType {
  ROOT("root"),
  TOP("top"),
  BOX("box"),
  ALLSHARED("allshared"),
  FAVORITES("favorites"),
  CONNECTOR_SHAREPOINT("sharepointconnectors"),
  CONNECTOR_NETWORKSHARE("networkshareconnectors");

  private final String label;

  private LocationType(final String text) {
    this.label = text;
  }

  @Override
  public String toString() {
    return label;
  }
}
