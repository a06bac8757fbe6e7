/*
 * Three flags with defaults: not encrypted, not compressed, and valid set to true.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;

class Options extends BaseValue {
  public boolean encrypted = false;
  public boolean valid = true;
  public boolean compressed = false;

  public Options() {
    super();
    this.encrypted = false;
    this.valid = true;
    this.compressed = false;
  }
}
