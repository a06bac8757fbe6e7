/*
 * Holds a byte array and its valid length as a tree node, and records whether the node owns the
 * array, so that release and setData drop only owned data.
 */
package com.valroro.datetime;

import com.valroro.text.ByteBuilder;
import com.valroro.text.MutableString;

public class ByteEntry
  extends ZipTreeNode
{
  public byte[] bytes;
  /**
   * Only the first length bytes are handed to openStream and toBuffer.
   */
  public int length;
  public boolean ownsBytes;
  // Set when the bytes were read from a document.
  public boolean loaded;

  @Override
  public void release()
  {
    if (ownsBytes)
    {
      bytes = null;
    }
  }

  public ByteArrayReader openStream()
  {
    return new ByteArrayReader(bytes, length);
  }

  public void setData(
    byte[] data,
    int length,
    boolean copy)
  {
    // Delete the old bytes if the flag is set
    if (ownsBytes)
    {
      bytes = null;
    }

    bytes = data;
    this.length = length;
    // The array is stored as given; copy only records ownership and does not duplicate the data.
    ownsBytes = copy;
  }

  public ByteBuilder toBuffer()
  {
    return ArchiveCodec.bytesFrom(bytes, 0, length);
  }

  public ByteEntry(
    byte[] data,
    int length,
    MutableString filePath,
    boolean deleted)
  {
    super(filePath, deleted);
    bytes = data;
    this.length = length;
    // Entries built by either constructor never own their array until setData passes copy as true.
    ownsBytes = false;
  }

  public ByteEntry(
    byte[] data,
    int length,
    MutableString filePath)
  {
    super(filePath);
    bytes = data;
    this.length = length;
    ownsBytes = false;
  }

}
