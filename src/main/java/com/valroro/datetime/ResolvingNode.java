/*
 * Builds an element tree from parser callbacks whose offsets and lengths point into root.buffer.
 * open creates elements and pushes them onto cache, lookup adds attributes to current, closeEntry
 * sets current's text, and updateState pops cache when an element ends. Each override does its own
 * work before calling the NodeBase method, which zeroes the holders just read.
 */
package com.valroro.datetime;

import com.valroro.text.ArrayValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.NodeList;

class ResolvingNode extends NodeBase {
  public XmlDeclaration root = null;
  public NodeList cache = null;
  public Element current = null;

  public ResolvingNode(XmlDeclaration root) {
    super();
    this.root = root;
    cache = ArchiveCodec.getDefaultState();
    current = null;
  }

  @Override
  public TextValue lookup(ByteBuf nameOffset, ByteBuf nameLength, ByteBuf valueOffset, ByteBuf valueLength, boolean flag) {
    TextValue value;
    // Needs a current element and non-null holders. The offsets are read before the base call
    // clears them.
    value = this.current.addAttributeRaw(this.root.buffer, nameOffset.get(), nameLength.get(), valueOffset.get(), valueLength.get());
    super.lookup(nameOffset, nameLength, valueOffset, valueLength, flag);
    return value;
  }

  @Override
  public void updateState(BoolHolder ended, BoolHolder empty) {
    // Pops only when the element has ended and was not flagged empty. current then becomes what
    // firstChildOf gives for the remaining list, or null when the list is empty.
    if((empty == null || !empty.get())) {
      if(ended != null) {
        if(ended.get()) {
          ArchiveCodec.removeLast(this.cache, true);
          if(!ArchiveCodec.isEmptyElements((ArrayValue)this.cache)) {
            this.current = (Element)ArchiveCodec.firstChildOf(this.cache);
          }
          else {
            this.current = null;
          }
        }
      }
    }

    super.updateState(ended, empty);
  }

  @Override
  public void closeEntry(ByteBuf offset, ByteBuf length) {
    if(this.current != null) {
      this.current.setTextBuffer(this.root.buffer, offset.get(), length.get());
    }

    super.closeEntry(offset, length);
  }

  @Override
  public boolean open(ByteBuf offset, ByteBuf length, boolean closing, boolean declaration) {
    NodeList list;
    boolean handled = false;
    if(!declaration) {
      if(!closing) {
        // The first element on an empty stack is the root's standalone attrs object, named by a
        // window on the buffer. Later elements become children of current.
        if(!ArchiveCodec.isEmptyElements((ArrayValue)this.cache)) {
          this.current = this.current.addChild(this.root.buffer, offset.get(), length.get(), false);
        }
        else {
          this.current = this.root.getStandaloneAttrs();
          ((PathPattern)this.current).setChars(this.root.buffer, offset.get(), length.get());
        }

        if(this.cache == null) {
          list = new NodeList();
        }
        else {
          list = this.cache;
        }

        this.cache = list;
        ArchiveCodec.appendItem(this.cache, this.current, true);
        handled = true;
      }
      else if(this.current != null) {
        // A closing name is accepted whether or not it matches current. Only a closing callback
        // with no current element returns false, which also skips the base reset.
        if(!((PathPattern)this.current).matchesChars(this.root.buffer, offset.get(), length.get())) {
          handled = true;
        }
        else {
          handled = true;
        }
      }
    }
    else {
      // A declaration fills the encoding attrs object and makes it current, but does not push it
      // onto cache.
      this.current = this.root.getEncodingAttrs();
      ((PathPattern)this.current).setChars(this.root.buffer, offset.get(), length.get());
      handled = true;
    }

    return handled ? super.open(offset, length, closing, declaration) : handled;
  }

  /**
   * Releases the cached elements; root is not released.
   */
  @Override
  public void release() {
    ArchiveCodec.releaseChildren(this.cache);
    if(this.cache != null) {
      this.cache.destroy();
      this.cache = null;
    }
  }
}
