/*
 * Keeps an image surface, two pixel arrays and a list of path-keyed entries, shared by reference:
 * copy hands out another reference, and onRelease frees the surface and both lists. createEntry
 * appends an empty ByteEntry for the caller to fill through setData. fetchBytes and findEntry look
 * entries up by scanning the list in order.
 */
package com.valroro.datetime;

import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/** 
 * Holds an image surface, pixel buffers and a list of entries that are
 * looked up by key.
 */
public class SurfaceCache
  extends BaseValue
{
  public ImageSurface surface;
  public int[] primaryPixels;
  public int[] secondaryPixels;
  public NodeList pendingData;
  public int size;
  public NodeList entries;
  public ZipTreeNode lastEntry;

  /** A document is shared, not duplicated: a copy is another reference (WorkbookBuilder.readWorkbook keeps one). */
  @Override
  public BaseValue copy()
  {
    return retain();
  }

  /** Frees the document when its last reference is released. */
  @Override
  public void onRelease()
  {
    if (surface != null)
    {
      // The surface is destroyed and then nulled, so a later release finds nothing left to free.
      surface.destroy();
      surface = null;
    }

    primaryPixels = null;
    secondaryPixels = null;

    // Children are released before their list is destroyed, while the list can still be walked.
    ArchiveCodec.releaseChildren(pendingData);

    if (pendingData != null)
    {
      pendingData.destroy();
      pendingData = null;
    }

    ArchiveCodec.releaseChildren(entries);

    if (entries != null)
    {
      entries.destroy();
      entries = null;
    }
  }

  public ByteEntry createEntry(MutableString key)
  {
    // Existing keys are not checked; findEntry returns the earliest match, so a later entry with
    // the same key is never found.
    ByteEntry entry = new ByteEntry(null, 0, key);
    ArchiveCodec.appendAll(entries, entry, false);
    return entry;
  }

  public byte[] fetchBytes(
    MutableString key,
    /* out */ ByteBuf length)
  {
    byte[] bytes = null;

    ZipTreeNode node = findEntry(key);

    // When nothing matches, or the match is not a ByteEntry, the method returns null and leaves
    // length untouched.
    if (node != null && node instanceof ByteEntry)
    {
      bytes = ((ByteEntry)node).bytes;

      if (length != null)
      {
        length.set(((ByteEntry)node).length);
      }
    }

    return bytes;
  }

  public ZipTreeNode findEntry(MutableString key)
  {
    int count = ArchiveCodec.countItems((ArrayValue)entries);
    ZipTreeNode entry = null;

    for (int i = 0; i < count; i++)
    {
      entry = ((ZipTreeNode)ArchiveCodec.itemAt2(entries, i));

      if (entry.matchesPath(key))
      {
        return entry;
      }
    }

    return null;
  }

  public SurfaceCache()
  {
    super();

    surface = null;
    primaryPixels = null;
    secondaryPixels = null;
    pendingData = null;
    size = 0;
    entries = ArchiveCodec.getDefaultState();
    lastEntry = null;
  }
}
