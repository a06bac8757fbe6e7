/*
 * Tags itself as RT_BinaryTagDataBlob; all behavior comes from BinaryDataRecord2.
 */
package com.valroro.o2.formula;

class BinaryTagDataBlob extends BinaryDataRecord2 {

  public BinaryTagDataBlob() {
    super((byte) 0, '\0', (char) PptConstants.RecordType.RT_BinaryTagDataBlob.getCode());

  }

}
