/*
 * Looks up, resolves and removes archive entries kept in one list. Lookups strip any leading slash
 * from both sides before comparing and return the first match in list order. Relative lookups
 * first build a path from a base directory and then look that path up. The index owns its entries
 * and releases them in release.
 */
package com.valroro.datetime;

import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

public class EntryIndex extends BaseValue {
  public NodeList entries = null;

  public EntryIndex() {
    super();
    this.entries = ArchiveCodec.getDefaultState();
  }

  /**
   * Returns null for a null path or when nothing matches. Every normalized string made here is
   * destroyed before returning, so "/a/b" and "a/b" compare equal without keeping temporaries
   * alive.
   */
  public static ZipEntry2 findIn(MutableString path, ArrayValue list) {
    MutableString normalized = null;
    ZipEntry2 found = null;
    if(path != null) {
      normalized = ZipArchives.stripLeadingSlash(path);
      int count = ArchiveCodec.countItems(list);
      int index;
      for(index = 0; index < count; ++index) {
        ZipEntry2 entry = (ZipEntry2)ArchiveCodec.itemAt2(list, index);
        MutableString entryPath = ZipArchives.stripLeadingSlash(entry.getName());
        boolean equal = ArchiveCodec.equalsValue(entryPath, normalized);
        if(entryPath != null) {
          entryPath.destroy();
        }

        if(equal) {
          found = entry;
          break;
        }
      }

      if(normalized != null) {
        normalized.destroy();
      }
    }
    else {
      found = null;
    }

    return found;
  }

  public ZipEntry2 find(MutableString path) {
    return EntryIndex.findIn(path, this.entries);
  }

  public ZipEntry2 findRelative(MutableString base, MutableString path) {
    ZipEntry2 found;
    if(base == null) {
      found = this.find(path);
    }
    else {
      // The resolved string belongs to this method and is destroyed after the lookup.
      MutableString resolved = EntryIndex.resolvePath(base, path);
      found = this.find(resolved);
      if(resolved != null) {
        resolved.destroy();
      }
    }

    return found;
  }

  /**
   * A relative path is joined to base as a directory. For example, base "a/b" with "../c.xml"
   * drops "/b" to leave "a", then appends "/" and "c.xml" to give "a/c.xml". A path starting with
   * '/' is copied unchanged. The caller owns the returned string.
   */
  public static MutableString resolvePath(MutableString base, MutableString path) {
    MutableString result;
    if(ArchiveCodec.charAt(path, 0) != 47) {
      TextBuilder builder = ArchiveCodec.makeKeyOrNull(base, false);
      result = builder;
      TextBuilder remainder = ArchiveCodec.makeKeyOrNull(path, false);
      // each leading "../" removes one directory level from the base
      while(ArchiveCodec.compareText(remainder, new MutableString("../")) == 0) {
        int slash = ArchiveCodec.lastIndexOfChar(result, '/');
        ArchiveCodec.deleteSpan(builder, slash, ArchiveCodec.lengthOf(result) - slash);
        ArchiveCodec.deleteSpan(remainder, 0, 3);
      }

      // If base produced no builder, an empty one is started, so the result is "/" plus the
      // remainder.
      if(result == null) {
        builder = new TextBuilder();
        result = builder;
      }

      ArchiveCodec.appendChar(builder, '/');
      if(result == null) {
        builder = new TextBuilder();
        result = builder;
      }

      ArchiveCodec.appendIfNotNull(builder, remainder);
      if(remainder != null) {
        remainder.destroy();
      }
    }
    else {
      result = ArchiveCodec.copyOrDefault(path, false, Enums.TriState._invalid_bool);
    }

    return result;
  }

  @Override
  public void release() {
    ArchiveCodec.releaseChildren(this.entries);
    if(this.entries != null) {
      this.entries.destroy();
      this.entries = null;
    }
  }

  /**
   * Removes only the first matching entry, and does nothing when no entry matches.
   */
  public void removeEntry(MutableString path) {
    ZipEntry2 entry = this.find(path);
    if(entry != null) {
      int index = ArchiveCodec.indexOfObject(this.entries, entry);
      ArchiveCodec.removeAt(this.entries, index, true);
    }
  }

  public ZipEntry2 findEntryByPath(MutableString path) {
    return find(path);
  }

  /** The entry a relationship target names, resolved against the part path base. */
  public ZipEntry2 findEntryRelative(MutableString base, MutableString path) {
    return findRelative(base, path);
  }
}
