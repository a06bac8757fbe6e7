/*
 * Owns one byte payload: read stores what the codec returns for the given length, write sends it
 * out, and release destroys it. setPayload stores the given object itself, so the holder later
 * destroys that object.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.BytesValue;

public class PayloadHolder extends BaseValue {
  public BytesValue payload = null;

  public PayloadHolder() {
    super();
    this.payload = null;
  }

  public BytesValue getPayload() {
    return this.payload;
  }

  public void setPayload(BytesValue payload) {
    this.payload = payload;
  }

  public boolean read(RecordReader reader, int length) {
    this.payload = ArchiveCodec.readBytes(reader, length, false);
    return this.payload != null;
  }

  public boolean write(BiffWriter writer) {
    // An empty payload writes nothing and succeeds; payload must be non-null here.
    return this.payload.size() <= 0 || ArchiveCodec.writeBuffer(writer, this.payload);
  }

  public int getLength() {
    int count = 0;
    if(this.payload != null) {
      count = ArchiveCodec.countElements(this.payload);
    }

    return count;
  }

  @Override
  public void release() {
    if(this.payload != null) {
      this.payload.destroy();
      this.payload = null;
    }
  }
}
