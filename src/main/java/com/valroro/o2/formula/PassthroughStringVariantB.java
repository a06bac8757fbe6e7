/*
 * A StringVariant subtype whose constructor and three overrides each only call the superclass, so
 * its sizing, reading and writing match StringVariant exactly.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

//@formatter:off
class PassthroughStringVariantB
  extends StringVariant
{


  public
  PassthroughStringVariantB( )
  {

    super();
  }

  @Override
  public
  int getRecordVersion( )
  {
    return super.getRecordVersion();
  }

  @Override
  public
  boolean readAtom( ByteArrayReader ba, IdCounter p )
  {

    return super.readAtom(ba, p);
  }

  @Override
  public
  boolean writeAtom( BufferWriter bw, IdCounter p )
  {

    return super.writeAtom(bw, p);
  }

}
//@formatter:on
