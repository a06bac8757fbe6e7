/*
 * Represents a name, optionally qualified as prefix:localName. The name is held either as an owned
 * string or as a window of length chars starting at offset in a char array that this object does
 * not own. Matching, writing and copying check the owned name first and fall back to the window.
 * setChars repoints the window, while setPrefix and setName replace the owned string with a copy.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

public class PathPattern extends BaseValue {
  public char[] buffer = null;
  public int offset = 0;
  public int length = 0;
  public MutableString name = null;

  public PathPattern(MutableString source) {
    super();
    this.buffer = null;
    this.offset = 0;
    this.length = 0;
    this.name = ArchiveCodec.copyOrDefault(source, false, Enums.TriState._invalid_bool);
  }

  public PathPattern(char[] buffer, int length) {
    super();
    this.buffer = buffer;
    this.offset = 0;
    this.length = length;
    this.name = null;
  }

  public PathPattern(char[] buffer, int offset, int length) {
    super();
    this.buffer = buffer;
    this.offset = offset;
    this.length = length;
    this.name = null;
  }

  // compares against "prefix:localName", or against localName alone when the prefix is empty
  public boolean matchesQualified(MutableString prefix, String localName) {
    int localLength;
    boolean matched = true;
    boolean result = false;
    int prefixLength = ArchiveCodec.lengthOf2(prefix);
    if(localName == null) {
      localLength = 0;
    }
    else {
      localLength = localName.length();
    }

    // For prefix "w" and localName "p" the expected length is 1 + 1 + 1 = 3; with an empty prefix
    // it is just the local length. A null localName counts as length 0.
    int totalLength = 0 != prefixLength ? prefixLength + 1 + localLength : localLength;
    // The window is used here when isEmptyString reports name as empty, whereas equalsName, write
    // and getQualifiedName use the window only when name is null.
    if(ArchiveCodec.isEmptyString(this.name)) {
      if(totalLength == this.length) {
        // Trace with a window holding "w:p" and prefix "w": the separator test at offset+1 passes,
        // the prefix loop matches, position becomes 2 and "p" matches, so the result is true.
        if((prefixLength == 0 || this.buffer[this.offset + prefixLength] == 58)) {
          int index;
          for(index = 0; index < prefixLength; ++index) {
            if(ArchiveCodec.charAt2(prefix, index) != this.buffer[this.offset + index]) {
              matched = false;
              break;
            }
          }

          if(matched) {
            // After a full prefix match, index equals prefixLength, so adding one steps over the
            // separator.
            int position = prefixLength > 0 ? index + 1 : index;
            int localIndex;
            for(localIndex = 0; localIndex < localLength; ++localIndex) {
              if(localName.charAt(localIndex) != this.buffer[this.offset + position]) {
                return result;
              }

              ++position;
            }
          }

          return matched;
        }
      }

      return result;
    }

    if(ArchiveCodec.lengthOf2(this.name) != totalLength) {
      return result;
    }

    if(prefixLength == 0) {
      // With no prefix, the whole name must equal localName.
      return ArchiveCodec.equalsText(this.name, localName);
    }

    int index;
    for(index = 0; index < prefixLength; ++index) {
      if(ArchiveCodec.charAt2(prefix, index) != ArchiveCodec.charAt2(this.name, index)) {
        matched = false;
        break;
      }
    }

    if(matched) {
      int position;
      if(prefixLength > 0) {
        position = index + 1;
        if(ArchiveCodec.charAt2(this.name, index) == 58) {
          matched = true;
        }
        else {
          matched = false;
        }
      }
      else {
        position = index;
      }

      if(matched) {
        int localIndex;
        for(localIndex = 0; localIndex < localLength; ++localIndex) {
          if(localName.charAt(localIndex) != ArchiveCodec.charAt2(this.name, position)) {
            return result;
          }

          ++position;
        }
      }
    }

    return matched;
  }

  public boolean matchesPath(MutableString prefix, String localName) {
    return matchesQualified(prefix, localName);
  }

  /**
   * The owned name is written as UTF-8. Window chars are written one byte each, keeping only their
   * low 8 bits, and nothing more is written after the first failed byte.
   */
  public boolean write(BiffWriter writer) {
    boolean written = true;
    if(this.name != null) {
      if(!ArchiveCodec.writeUtf8(writer, this.name, false)) {
        written = false;
      }
    }
    else {
      written = true;
      int index;
      for(index = 0; index < this.length; ++index) {
        char current = this.buffer[this.offset + index];
        if(!written || !ArchiveCodec.writeByte(writer, ((byte)current))) {
          written = false;
        }
      }
    }

    return written;
  }

  public boolean matchesOption(BiffWriter writer, Enums.TriState state) {
    Enums.TriState defaultState = Enums.TriState._invalid_bool;
    return false;
  }

  /**
   * Compares the window with count chars of chars starting at start. The owned name is not
   * consulted, and differing lengths give false.
   */
  public boolean matchesChars(char[] chars, int start, int count) {
    int index;
    boolean matched = false;
    if(count == this.length) {
      for(index = 0; index < count; ++index) {
        if(chars[start + index] != this.buffer[this.offset + index]) {
          return matched;
        }
      }

      matched = true;
    }

    return matched;
  }

  /**
   * Returns the text before the first ':'; from a window holding "w:p" this is "w". A name or
   * window without ':', or with no content, gives null.
   */
  public MutableString getPrefix() {
    MutableString prefix = null;
    if(!ArchiveCodec.isEmptyString(this.name)) {
      int separator = ArchiveCodec.indexOfChar(this.name, ':');
      if(separator != -1) {
        prefix = ArchiveCodec.groupSubstring(this.name, separator);
      }
    }
    else if(this.length > 0) {
      int index;
      for(index = 0; index < this.length; ++index) {
        if(this.buffer[this.offset + index] == 58) {
          return ArchiveCodec.fromChars(this.buffer, this.offset, index);
        }
      }

      return prefix;
    }

    return prefix;
  }

  public PathPattern duplicate() {
    return null;
  }

  /** The copy that subclasses make of themselves; a plain pattern has none. */
  public PathPattern deepCopy() {
    return duplicate();
  }

  /**
   * Returns a copy of name if it is set, otherwise a new string of the window's chars, otherwise
   * the codec's scratch buffer when the window is empty.
   */
  public MutableString getQualifiedName() {
    MutableString result;
    if(this.name != null) {
      if(this.name == null) {
        result = null;
      }
      else {
        result = this.name.copy();
      }
    }
    else if(this.length > 0) {
      result = ArchiveCodec.fromChars(this.buffer, this.offset, this.length);
    }
    else {
      result = ArchiveCodec.getScratchBuffer();
    }

    return result;
  }

  /**
   * Destroys only the owned name; the window's array is left to whoever supplied it.
   */
  @Override
  public void release() {
    if(this.name != null) {
      this.name.destroy();
      this.name = null;
    }
  }

  /**
   * Replaces the whole owned name with a copy of value, not just a prefix. Passing the current
   * name does nothing, so that name is never destroyed before it is copied. Passing null clears
   * the name.
   */
  public void setPrefix(MutableString value) {
    BaseValue copied;
    if(this.name != value) {
      if(this.name != null) {
        this.name.destroy();
        this.name = null;
      }

      if(value != null) {
        copied = value.copy();
      }
      else {
        copied = null;
      }

      this.name = (MutableString)copied;
    }
  }

  /**
   * The owned name is left in place, so while it is non-null, equalsName, write and
   * getQualifiedName keep using it instead of the new window.
   */
  public void setChars(char[] buffer, int offset, int length) {
    this.buffer = buffer;
    this.offset = offset;
    this.length = length;
  }

  public boolean hasName(String text) {
    return equalsName(text);
  }

  public boolean matchesName(String text) {
    return equalsName(text);
  }

  public boolean isNamed(String text) {
    return equalsName(text);
  }

  /**
   * A null text counts as length 0, so it equals an empty window.
   */
  public boolean equalsName(String text) {
    int textLength;
    boolean equal = false;
    if(this.name != null) {
      equal = ArchiveCodec.equalsText(this.name, text);
    }
    else {
      if(text == null) {
        textLength = 0;
      }
      else {
        textLength = text.length();
      }

      if(textLength == this.length) {
        int index;
        for(index = 0; index < this.length; ++index) {
          if(text.charAt(index) != this.buffer[this.offset + index]) {
            return equal;
          }
        }

        equal = true;
      }
    }

    return equal;
  }

  public void setName(MutableString value) {
    setPrefix(value);
  }

  /** Whether the name is prefix:localName (localName alone for an empty prefix). */
  public boolean isNamedIn(MutableString prefix, String localName) {
    return matchesQualified(prefix, localName);
  }
}
