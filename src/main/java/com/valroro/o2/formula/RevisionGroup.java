/*
 * Holds the children of a w:ins or w:del wrapper (runs, run containers and nested groups), built
 * once from its XML element by loadChildren. Two index spaces are used. Character offsets sum each
 * child's length(), where a deleted group counts zero. Run indexes sum visible run counts,
 * skipping deleted groups. findRunAt resolves offsets for splitAt, and splitAt splits in the run's
 * immediate holder. removeRange uses those splits to cut whole children out of the list and the
 * XML.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class RevisionGroup extends ContentNode {

  /**
   * True for groups built from w:del. Such a group reports length() 0 and is skipped by visible
   * run counting, but still counts in totalLength.
   */
  public boolean deleted = false;
  public NodeList children = null;
  public boolean childrenLoaded = false;

  public RevisionGroup(final StyleEntry root, final boolean deleted) {
    super(root);
    this.deleted = deleted;
    this.children = ArchiveCodec.getDefaultState();
    this.childrenLoaded = false;
  }
  
  /**
   * Depth-first search for the list that directly holds parent. At this level, container gets this
   * group and the result is parent's index in children. Inside a RunContainer or nested group, the
   * index found there is returned. Plain runs are not searched, and -1 means absent.
   */
  public int findContainerOf(final RevisionGroup parent, final CellHolder container) {
    int result = -1;
    
    for (int count = ArchiveCodec.countItems((ArrayValue)this.children), i = 0; i < count; ++i) {
      ContentNode child = (ContentNode)ArchiveCodec.itemAt2(this.children, i);
      if (child == parent) {
        container.setCell(this);
        return i;
      }
      if (child instanceof RunContainer) {
        RunContainer r = (RunContainer)child;
        int idx = r.locate(parent, container);
        if (idx != -1) {
          result = idx;
          break;
        }
      } else if (child instanceof RevisionGroup) {
        RevisionGroup r = (RevisionGroup)child;
        int idx = r.findContainerOf(parent, container);
        if (idx != -1) {
          result = idx;
          break;
        }
      
      } else if (child instanceof Run) {
      }
    }

    return result;
  }

  /**
   * Visible run index of target. Each RunContainer adds runCount, each non-deleted nested group
   * its getVisibleLength, each plain run one. Example: children [run, container of 3 runs, target]
   * give 1 + 3 = 4.
   */
  public int indexOfRun(final Run target) {
    int result = -1;
    int offset = 0;
    
    for (int count = ArchiveCodec.countItems((ArrayValue)this.children), i = 0; i < count; ++i) {
      ContentNode child = (ContentNode)ArchiveCodec.itemAt2(this.children, i);
      if (child == target) {
        result = offset;
        break;
      }
      if (child instanceof RunContainer) {
        RunContainer r = (RunContainer)child;
        int idx = r.indexOfRun(target);
        if (idx != -1) {
          result = offset + idx;
          break;
        } 
        offset += r.runCount();
      } else if (child instanceof RevisionGroup) {
        RevisionGroup r = (RevisionGroup)child;
        int idx = r.indexOfRun(target);
        if (idx != -1) {
          result = offset + idx;
          break;
        } 
        if (!r.deleted)
          offset += r.getVisibleLength();
      } else if (child instanceof Run) {
        offset++;
      } 
    } 
    return result;
  }
  
  /**
   * Returns the run's index in its immediate list, not a visible index. An optional container
   * receives that list's owner, and splitRun relies on this pair.
   */
  public int indexOfRunIn(final Run target, final CellHolder container) {
    int result = -1;
    
    for (int count = ArchiveCodec.countItems((ArrayValue)this.children), i = 0; i < count; ++i) {
      ContentNode child = (ContentNode)ArchiveCodec.itemAt2(this.children, i);
      if (child == target) {
        if (container != null)
          container.setCell(this);
        result = i;
        break;
      }
      if (child instanceof RunContainer) {
        RunContainer r = (RunContainer)child;
        int idx = r.locateRun(target, container);
        if (idx != -1) {
          result = idx;
          break;
        }
      
      } else if (child instanceof RevisionGroup) {
        RevisionGroup r = (RevisionGroup)child;
        int idx = r.indexOfRunIn(target, container);
        if (idx != -1) {
          result = idx;
          break;
        } 
      } 
    } 
    return result;
  }
  
  // Returns the child covering the offset; with a hint, the next covering child after the hint.
  public ContentNode getChildAt(final int offset, final ByteBuf localOffset, final ContentNode hint) {
    int count = ArchiveCodec.sizeOf((ArrayValue)this.children);
    int start = 0;
    boolean found = (hint == null);
    for (int i = 0; i < count; i++) {
      ContentNode child = (ContentNode)ArchiveCodec.itemAt2(this.children, i);
      int len = child.length();
      // A child ending at or before offset is skipped unless it starts exactly there, so a
      // zero-length child at offset is returned. Example with lengths [3, 0, 4] and offset 3: the
      // empty child is returned. With it as hint, found turns true on it, and the third child,
      // starting at 3, is returned with localOffset 3.
      if (start != offset && start + len <= offset) {
        if (start > offset)
          return null;
      } else {
        if (found) {
          if (localOffset != null)
            localOffset.setOffset(start);
          return child;
        }
        if (child == hint)
          found = true;
      }
      start += len;
    }
    return null;
  }
  
  /**
   * Maps a visible run index to its run. Example: children [run, container of 3 runs] and index 2
   * give the container's getRun(1). Returns null past the end.
   */
  public Run getRunAt(final int index) {
    Run result = null;
    int start = 0;
    for (int count = ArchiveCodec.countItems((ArrayValue)this.children), i = 0; i < count; i++) {
      ContentNode child = (ContentNode)ArchiveCodec.itemAt2(this.children, i);
      if (child instanceof RunContainer) {
        RunContainer r = (RunContainer)child;
        int len = r.runCount();
        if (index - start < len) {
          result = r.getRun(index - start);
          if (result != null)
            return result;
        }
        start += len;
      } else if (child instanceof RevisionGroup) {
        RevisionGroup r = (RevisionGroup)child;
        if (!r.deleted) {
          int len = r.getVisibleLength();
          if (index - start < len) {
            result = r.getRunAt(index - start);
            if (result != null)
              return result;
          }
          start += len;
        }
      } else {
        if (start == index)
          return (Run)child;
        start++;
      }
    }
    return result;
  }
  
  /**
   * Character-offset lookup; the int-only overload above takes run indexes.
   */
  public Run getRunAt(final int offset, final ByteBuf localOffset) { return findRunAt(offset, localOffset, null); }
  
  /**
   * The holder's child list is chosen by its type. Returns null without splitting when run is not
   * under this group.
   */
  public Run splitRun(final Run run, final int offset) {
    CellHolder container = new CellHolder();
    int idx = indexOfRunIn(run, container);
    StyleEntry root = (StyleEntry)container.takeCell();
    Run result = (idx != -1) ? run.split(offset, root, (root instanceof Paragraph) ? ((Paragraph)root).children : ((root instanceof RevisionGroup) ? ((RevisionGroup)root).children : ((RunContainer)root).runs), true) : null;
    return result;
  }
  
  /**
   * Splitting at both ends puts the range on child boundaries, so only whole children are removed;
   * offset 0 needs no leading split. Removed children leave the XML and the list and are appended
   * to arr if it is given.
   */
  public void removeRange(final int offset, final int len, final NodeList arr) {
    if (offset > 0)
      splitAt(offset); 
    splitAt(offset + len);

    int remain = len;
    for (int i = 0, j = 0, count = ArchiveCodec.sizeOf((ArrayValue)this.children); i < count && remain > 0; i++) {
      ContentNode child = (ContentNode)ArchiveCodec.itemAt2(this.children, i);
      int childLen = child.length();
      // j is not advanced after a removal, so the child that slid into i is tested at the same
      // offset. Example: lengths [2, 3, 4], offset 2, len 3: the first child moves j to 2, the
      // second is removed, remain hits 0 and the loop ends.
      if (j == offset) {
        this.element.removeChild(child.element);
        if (arr != null)
          ArchiveCodec.appendItem(arr, child, true); 
        ArchiveCodec.removeAt(this.children, i, true);
        // the next child has moved into this index
        i--;
        remain -= childLen;
        count--;
      } else {
        j += childLen;

      } 
    } 
  }
  
  /**
   * Makes offset a run boundary. At the covering run's start that run is returned as is; otherwise
   * the split is at offset minus that start (a run starting at 5 with offset 8 splits at 3).
   * Returns null when no run covers offset.
   */
  public Run splitAt(final int offset) {
    Run result = null;
    ByteBuf localOffset = new ByteBuf(0);
    Run run = getRunAt(offset, localOffset);
    if (run != null) {
      result = run;
      if (offset != localOffset.getOffset())
        result = splitRun(run, offset - localOffset.getOffset()); 
    } else {
      result = null;
    } 
    return result;
  }
  
  /**
   * localOffset accumulates each level's start, ending as the run's start in this group's offsets.
   * A deleted group, or another zero-length non-run child, becomes the hint for retrying with the
   * next covering child.
   */
  public Run findRunAt(final int offset, final ByteBuf localOffset, final ContentNode hint) {
    Run run = null;
    ContentNode content = getChildAt(offset, localOffset, hint);
    if (content != null)
      if (content instanceof Run) {
        run = (Run)content;
      } else if (content instanceof RunContainer) {
        ByteBuf offsetOut = new ByteBuf(0);
        run = ((RunContainer)content).runAt(offset - localOffset.getOffset(), offsetOut);
        if (localOffset != null)
          localOffset.setOffset(localOffset.getOffset() + offsetOut.getOffset());
      } else if (content instanceof RevisionGroup) {
        if (!((RevisionGroup)content).deleted) {
          ByteBuf offsetOut = new ByteBuf(0);
          run = ((RevisionGroup)content).getRunAt(offset - localOffset.getOffset(), offsetOut);
          if (localOffset != null)
            localOffset.setOffset(localOffset.getOffset() + offsetOut.getOffset()); 
        } else {
          run = findRunAt(offset, localOffset, content);
        } 
      } else if (content.length() == 0) {
        run = findRunAt(offset, localOffset, content);
      } else {
        run = null;
      }  
    return run;
  }
  
  public void addChild(final ContentNode node) {
    ArchiveCodec.appendItem(this.children, node, true);
    node.setOwner(this);
  }
  
  @Override
  public int length() {
    // Deleted text takes no character offsets; totalLength below still counts it.
    if (this.deleted)
      return 0; 
    int result = 0;
    for (int count = ArchiveCodec.countItems((ArrayValue)this.children), i = 0; i < count; i++)
      result += ((ContentNode)ArchiveCodec.itemAt2(this.children, i)).length(); 
    return result;
  }
  
  /**
   * When the list becomes empty, this group removes itself from its Paragraph or RevisionGroup
   * owner, recursing so emptied ancestors go too. Does nothing for a child not held directly.
   */
  public void removeChild(final ContentNode child) {
    boolean result = false;
    int idx = ArchiveCodec.indexOfObject(this.children, child);
    if (idx != -1) {
      child.detach();
      this.element.removeChild(child.element);
      ArchiveCodec.removeAt(this.children, idx, true);
      if (ArchiveCodec.isEmptyElements((ArrayValue)this.children)) {
        if (this.owner instanceof Paragraph) {
          ((Paragraph)this.owner).removeChildNode(this);
          return;
        } 
        if (this.owner instanceof RevisionGroup)
          ((RevisionGroup)this.owner).removeChild(this); 
      } 
      result = true;
    }
  }
  
  /**
   * Character offset of node, found by summing length(); deleted groups add zero. Returns -1 if
   * absent.
   */
  public int indexOfChild(final ContentNode node) {
    int result = -1;
    int offset = 0;
    for (int count = ArchiveCodec.countItems((ArrayValue)this.children), i = 0; i < count; i++) {
      ContentNode child = (ContentNode)ArchiveCodec.itemAt2(this.children, i);
      if (child == node) {
        result = offset;
        break;
      } 
      if (child instanceof RunContainer) {
        int subIndex = ((RunContainer)child).offsetOf(node);
        if (subIndex != -1) {
          result = offset + subIndex;

          break;
        } 
      } 
      if (child instanceof RevisionGroup) {
        int subIndex = ((RevisionGroup)child).indexOfChild(node);
        if (subIndex != -1) {
          result = offset + subIndex;
          break;
        } 
      } 
      offset += child.length();
    } 
    return result;
  }
  
  /**
   * w:r becomes a Run, w:ins a group with deleted false and w:del one with deleted true. Marker
   * elements and any other element get no node, so they add no length.
   */
  public void loadChildren() {
    if (!this.childrenLoaded) {
      NodeList children = this.element.getChildren();
      for (int i = 0, count = ArchiveCodec.countItems((ArrayValue)children); i < count; i++) {
        Element childXml = (Element)ArchiveCodec.itemAt2(children, i);
        ContentNode child = null;
        if (((PathPattern)childXml).equalsName("w:r")) {
          child = new Run(this);
        } else if (((PathPattern)childXml).equalsName("w:ins")) {
          child = new RevisionGroup(this, false);
        } else if (((PathPattern)childXml).equalsName("w:del")) {
          child = new RevisionGroup(this, true);
        } else if (((PathPattern)childXml).equalsName("w:proofErr") || 
          ((PathPattern)childXml).equalsName("w:bookmarkStart") || 
          ((PathPattern)childXml).equalsName("w:bookmarkEnd") || 
          ((PathPattern)childXml).equalsName("w:commentRangeStart") || 
          ((PathPattern)childXml).equalsName("w:commentRangeEnd")) {
        
        } 

        if (child != null) {
          child.element = childXml;
          addChild(child);
          if (child != null)
            child.dispose(); 
        } 
      } 
      this.childrenLoaded = true;
    } 
  }
  
  public MutableString getAuthor() {
    CellHolder val = new CellHolder();
    this.element.readAttribute("w:author", val);
    return (MutableString)val.takeCell();
  }
  
  public int getId() {
    int result = 0;
    CellHolder val = new CellHolder();
    this.element.readAttribute("w:id", val);
    MutableString s = val.detachAsText();
    
    result = s.toInt();
    if (s != null) s.dispose();
    if (val != null) val.dispose();
    
    return result;
  }
  
  /**
   * Size of the run index space used by getRunAt(int) and indexOfRun; a child that is neither a
   * container nor a group counts as one.
   */
  public int getVisibleLength() {
    int result = 0;
    for (int count = ArchiveCodec.countItems((ArrayValue)this.children), i = 0; i < count; i++) {
      ContentNode child = (ContentNode)ArchiveCodec.itemAt2(this.children, i);
      if (child instanceof RunContainer) {
        result += ((RunContainer)child).runCount();
      } else if (child instanceof RevisionGroup) {
        if (!((RevisionGroup)child).deleted)
          result += ((RevisionGroup)child).getVisibleLength(); 
      } else {
        result++;
      } 
    } 
    return result;
  }
  
  @Override
  public int totalLength() {
    int result = 0;
    for (int count = ArchiveCodec.countItems((ArrayValue)this.children), i = 0; i < count; i++)
      result += ((ContentNode)ArchiveCodec.itemAt2(this.children, i)).totalLength(); 
    return result;
  }
  
  /**
   * children is null afterwards, so lookups on this group can no longer run.
   */
  @Override
  public void release() {
    ArchiveCodec.releaseChildren(this.children);
    if (this.children != null) {
      this.children.dispose();
      this.children = null;
    } 
  }

	/** The content item at offset within the container's runs (see ContentNode.findCursor). */
	@Override
	public ElementCursor findCursor(int offset, ByteBuf start) {
		// The covering run and its start let findCursorIn place the cursor within that run.
		ByteBuf runStart = new ByteBuf(0);
		Run run = getRunAt(offset, runStart);
		return findCursorIn(run, runStart.get(), offset, start);
	}
}
