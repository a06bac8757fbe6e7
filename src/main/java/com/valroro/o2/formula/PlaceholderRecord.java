/*
 * Passes fixed header values 0 and '\3' to ParameterizedCStringAtom and defers reading and writing
 * to it unchanged; dispose releases nothing extra.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class PlaceholderRecord extends ParameterizedCStringAtom {

  public PlaceholderRecord() {
    super((byte) 0, '\3');
  }

  @Override
  public boolean readAtom(ByteArrayReader reader, IdCounter idCounter) {
    return super.readAtom(reader, idCounter);
  }

  @Override
  public boolean writeAtom(BufferWriter writer, IdCounter idCounter) {
    return super.writeAtom(writer, idCounter);
  }

  @Override
  public void dispose() {
  }



}
