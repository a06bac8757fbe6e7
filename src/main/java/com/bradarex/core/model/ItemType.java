/*
 * Maps each item kind to the lowercase text that toString returns; for example, FILEBOX gives box.
 */
package com.bradarex.core.model;

/** Represents ShareFile Item Type */
public enum ItemType {
  FOLDER("folder"), FILE("file"), LINK("link"), NOTE("note"), FILEBOX("box");

  private final String label;

  private ItemType(final String text) {
    this.label = text;
  }

  @Override
  public String toString() {
    return label;
  }
}
