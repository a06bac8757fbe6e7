/*
 * Models a tree of layout nodes in which text positions are derived, not stored: a node's start is
 * its parent's start plus the lengths of the earlier siblings, and its length is the sum of its
 * children's lengths. A parallel "span" measure is summed the same way. Four lazily filled caches
 * (start, length, offset, span) hold these values, so after a structural change relayout,
 * clearPositionCache or resetCacheRecursive must run before positions are read again. Lookups such
 * as findChildAt and getCharAt binary-search the children by position, while the copy, insert and
 * transform methods walk the children in order against a [start, end) range. Children are
 * serialised as a little-endian count followed by a one-byte type tag and a payload for each
 * child, using matching writeTo, readFrom and computeByteSize.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants.TriState;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

public class LayoutNode2 extends BaseValue {
    /**
     * Taken from IdGenerator.next() in the constructor. It becomes a child's level in setParent
     * and a copy's groupId in copyStateTo and copyCacheTo.
     */
    public int nodeId = 0;
    /**
     * When set, getLength caches 0 instead of summing the children, so the node takes up no text
     * positions.
     */
    public boolean dirty = false;
    /**
     * Read and cleared by insertChildren: the replaced node's index becomes the insertion point,
     * then that node is detached.
     */
    public LayoutNode2 replacedNode = null;
    /**
     * Holds the nodeId of the current parent, or 0 without one (see setParent). propagateNode
     * matches on it to reparent whole groups of nodes.
     */
    public int level = 0;
    public LayoutNode2 parent = null;
    public NodeList children = null;
    /**
     * _invalid_bool means "not set here", and isEnabled then asks the parent. setTriState and
     * setStateRecursive store only _true or _false.
     */
    public TriState state = TriState._invalid_bool;
    /**
     * Released by dispose. setDecoration stores the given value without copying it.
     */
    public BaseValue decoration = null;
    public BaseValue content = null;
    /**
     * Caches the absolute text start from computeStart. While startValid is false, cachedStart is
     * meaningless and getStart recomputes it.
     */
    public boolean startValid = false;
    public int cachedStart = 0;
    /**
     * Caches the sum of the children's lengths (see computeLength). relayout and
     * resetCacheRecursive clear it.
     */
    public boolean lengthValid = false;
    public int cachedLength = 0;
    public boolean selected = false;
    /**
     * 0 for a node built from scratch. A copy made through copyStateTo or copyCacheTo holds its
     * source's nodeId. insertChild registers only nodes whose value is 0, and mergeFrom reports
     * nonzero values to the document history.
     */
    public int groupId = 0;
    /**
     * Caches the span-based offset from getOffsetInParent; it is cleared together with the start
     * cache.
     */
    public boolean offsetValid = false;
    public int cachedOffset = 0;
    /**
     * Caches the sum of the children's spans from getSpan; it is cleared together with the length
     * cache.
     */
    public boolean spanValid = false;
    public int cachedSpan = 0;

    public LayoutNode2() {
        // Each node gets a fresh id here. The other assignments repeat the field initialisers.
        this.nodeId = IdGenerator.next();
        this.dirty = false;
        this.replacedNode = null;
        this.level = 0;
        this.parent = null;
        this.children = null;
        this.state = TriState._invalid_bool;
        this.startValid = false;
        this.cachedStart = 0;
        this.lengthValid = false;
        this.cachedLength = 0;
        this.selected = false;
        this.groupId = 0;
        this.decoration = null;
        this.content = null;
        this.offsetValid = false;
        this.cachedOffset = 0;
        this.spanValid = false;
        this.cachedSpan = 0;
    }

    /**
     * Returns null here. insertChildren passes a replaced node's host to appendTo, which releases
     * it when it is non-null.
     */
    public BaseValue getHost() {
        return null;
    }

    /**
     * Counts the Schedule nodes among this node and its ancestors, leaving out the root, because a
     * node without a parent adds 0. For example, a Schedule inside another Schedule under a root
     * gives 1 + (1 + 0) = 2. findCharNodeAt compares against this count, and newRangeAt and
     * appendTo use it as a cursor index.
     */
    public int getDepthCount() {
        int i = 0;
        if (this.parent != null) {
            if (this instanceof Schedule) {
                i = 1;
            }
            i += this.parent.getDepthCount();
        }
        return i;
    }

    /**
     * Starts at the parent, so a Schedule never returns itself. The result is null when no
     * ancestor is a Schedule.
     */
    public Schedule findCharAncestor() {
        return this.parent != null ? this.parent instanceof Schedule ? (Schedule) this.parent : this.parent.findCharAncestor() : null;
    }
    public DocumentEditor2 getDocument() {
        // A node inside a tree reaches the document through its root. A root that is not in a
        // document's tree reaches it through textEditor. Otherwise the result is null, which
        // callers such as invalidateLayout and isEditable treat as "not in a document".
        return this.parent != null ? this.parent.getDocument() : this.textEditor != null ? this.textEditor.getDocument() : null;
    }
    /** The body a root kept apart from the document's tree (a comment's, see ProxyRecord) belongs to; null for the others. */
    public TextEditor textEditor = null;
    /** The root belongs to editor's document without being put in its tree (see ShapeConverter.loadComment). */
    public void setEditor(TextEditor editor) {
        this.textEditor = editor;
    }
    public CellFormat3 getStyle() {
        DocumentEditor2 documentEditor = getDocument();
        // Returns the document's content root, or null when the node has no document.
        return documentEditor != null ? documentEditor.getContentRoot() : null;
    }
    public LayoutNode2 getContainer() {
        // Climbs until isTerminal holds. Because isTerminal is true for any parentless node, the
        // climb stops at the root at the latest.
        return !isTerminal() ? this.parent.getContainer() : this;
    }
    public boolean isTerminal() {
        return this instanceof MasterRecord || this instanceof DocumentEditor3 || this.parent == null;
    }
    public Paragraph2 findFirstMatch(NodeAdapter adq) {
        // Depth-first over the children: the first non-null result from a child's search wins and
        // ends the loop. A node without children returns null.
        int count = ArchiveCodec.countItems((ArrayValue) this.children);
        Paragraph2 result = null;
        for (int i = 0; i < count; i++) {
            result = ((LayoutNode2) ArchiveCodec.itemAt2(this.children, i)).findFirstMatch(adq);
            if (result != null) {
                break;
            }
        }
        return result;
    }
    /** The paragraph format that applies to the node (see getParaProps; Schedule puts its root style's first). */
    public Paragraph3 getParagraph() {
        return getParaProps();
    }
    /** The section or header/footer part the node lies in; null at the document root. */
    public Document2 getPageContainer() {
        return (!(this instanceof SectionPage) && !(this instanceof MasterRecord)) ? !(this instanceof DocumentEditor3) ? this.parent.getPageContainer() : null : (Document2) this;
    }
    public void invalidateLayout() {
        // Outside a document this does nothing. insertAt and insertChildren call it after changing
        // children.
        DocumentEditor2 documentEditor = getDocument();
        if (documentEditor != null) {
            documentEditor.registry.reset();
        }
    }

    /**
     * Clears all four caches in the whole subtree, so the next getStart, getLength,
     * getOffsetInParent and getSpan recompute them from scratch.
     */
    public void resetCacheRecursive() {
        this.cachedLength = 0;
        this.startValid = false;
        this.cachedStart = 0;
        this.lengthValid = false;
        this.offsetValid = false;
        this.cachedOffset = 0;
        this.spanValid = false;
        this.cachedSpan = 0;
        int count = ArchiveCodec.countItems((ArrayValue) this.children);
        for (int i = 0; i < count; i++) {
            ((LayoutNode2) ArchiveCodec.itemAt2(this.children, i)).resetCacheRecursive();
        }
    }

    /**
     * Clears only the position caches (start and offset) in the subtree and keeps lengths and
     * spans. relayout uses this for children that follow a change, whose own content is unchanged
     * but whose positions move.
     */
    public void clearPositionCache() {
        this.startValid = false;
        this.cachedStart = 0;
        this.offsetValid = false;
        this.cachedOffset = 0;
        int count = ArchiveCodec.countItems((ArrayValue) this.children);
        for (int i = 0; i < count; i++) {
            ((LayoutNode2) ArchiveCodec.itemAt2(this.children, i)).clearPositionCache();
        }
    }

    public TextCursor createRange() {
        // Cursor at offset 0, without setting the depth index (see newRangeAt).
        return newRangeAt(0, false);
    }

    /** A cursor at the start of this node. */
    public TextCursor createCursor() {
        return createRange();
    }

    public LayoutNode2 newInstance() {
        // Returns null here. cloneWith calls it to get an empty node of the same kind before
        // copyStateTo fills it.
        return null;
    }
    
    public boolean isSelected() {
        return this.selected;
    }

    public LayoutNode2 createCopy() {
        // Returns null here. cloneDeep calls it before copying the cached positions into the
        // result.
        return null;
    }

    public boolean isEditable() {
        DocumentEditor2 documentEditor = getDocument();
        // A node outside any document counts as editable. Inside one, the document's writable flag
        // decides.
        return documentEditor != null ? documentEditor.isWritable() : true;
    }
    public CharacterProps findPrimaryLink() {
        // Climbs to the root through getHostLink with primary set. Nodes that do not override
        // getHostLink yield null.
        return getHostLink(true);
    }
    public Paragraph3 getParaProps() {
        // Asks the parent, so an override higher in the tree supplies the format for everything
        // below it. The root gives null.
        return this.parent != null ? this.parent.getParaProps() : null;
    }

    public LayoutNode2 getPreviousSibling() {
        // Returns null here without consulting the parent, unlike getNextSibling.
        return null;
    }

    public LayoutNode2 getParent() {
        return this.parent;
    }

    public LayoutNode2 getNextSibling() {
        // Uses the index in the parent's list. The last child and a node without a parent get
        // null.
        LayoutNode2 next = null;
        if (this.parent != null) {
            int count = this.parent.getChildCount();
            int index = getIndexInParent();
            if (index < count - 1) {
                next = this.parent.getChild(index + 1);
            }
        }
        return next;
    }
    
    public BaseValue getContent() {
        return this.content;
    }

    public int getNodeId() {
        return this.nodeId;
    }

    public int getGroupId() {
        return this.groupId;
    }

    public LayoutNode2 getReplacedNode() {
        return this.replacedNode;
    }

    public BaseValue getDecoration() {
        return this.decoration;
    }

    public void clearChildren() {
        // Each child is detached through setParent(null) only when its owner is set. Then the
        // items and the list itself are released, and children becomes null, so a later
        // insertChild starts a new list.
        int count = ArchiveCodec.countItems((ArrayValue) this.children);
        for (int i = 0; i < count; i++) {
            LayoutNode2 node = (LayoutNode2) ArchiveCodec.itemAt2(this.children, i);
            if (node.getOwner() != null) {
                node.setParent(null);
            }
        }
        ArchiveCodec.releaseChildren(this.children);
        if (this.children != null) {
            this.children.release();
            this.children = null;
        }
    }

    public int computeByteSize(OwnedDirtyFlag ofw) {
        // Mirrors the layout of writeTo: 4 bytes for the child count, then one tag byte plus the
        // child's own size per child. With this method's sizes, two childless children give 4 + (1
        // + 4) + (1 + 4) = 14.
        int count = ArchiveCodec.countItems((ArrayValue) this.children);
        int res = 4;
        for (int i = 0; i < count; i++) {
            LayoutNode2 tp = (LayoutNode2) ArchiveCodec.itemAt2(this.children, i);
            res = res + 1;
            res += tp.computeByteSize(ofw);
        }
        return res;
    }

    public int applyChildRange(int a1, int a2, NodeList a3) {
        // Returns 0 here without touching the list.
        return 0;
    }
    
    public int findLineIndex(TextCursor cursor) {
        // Linear scan for the child whose half-open range [start, start + length) holds the cursor
        // position. With children of lengths 3 and 4 starting at 0, position 3 gives index 1 and
        // position 7 gives -1.
        int offset = cursor.getPosition();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            LayoutNode2 line = getChild(i);
            int start = line.getStart();
            int end = line.getLength() + start;
            if (start <= offset && end > offset) {
                return i;
            }
        }
        return -1;
    }

    public int insertAt(TextCursor textCursor, ArrayValue list) {
        // Inserts first and then resets the registry and runs a full refresh. The result is
        // insertChildren's position after the inserted text.
        int index = insertChildren(textCursor, list);
        invalidateLayout();
        refreshLayout(true, true);
        return index;
    }

    public DataCell findTextChild(int pos, boolean forStart, boolean exactPos) {
        DataCell result = null;
        // The document's updating flag is set for the search, and the previous value is restored
        // at the end, so nested calls leave it as they found it.
        boolean active = setUpdating(true);
        LayoutNode2 next = findChildAt(pos, null, exactPos);
        LayoutNode2 temp = null;
        if (next != null) {
            // A DataCell answers directly unless forStart is set. In that case the search goes one
            // level deeper, and the outer cell is used when nothing is found inside.
            if (next instanceof DataCell) {
                if (forStart) {
                    temp = next.findTextChild(pos, forStart, exactPos);
                }
                if (temp == null) {
                    result = (DataCell) next;
                } else {
                    result = (DataCell) temp;
                }
            } else {
                // A child that is not a DataCell is always searched further, whatever forStart is.
                result = next.findTextChild(pos, forStart, exactPos);
            }
        }
        setUpdating(active);
        return result;
    }

    public ShapeContainer2 locateChar(int pos, boolean forStart, ShapeContainer2 shapeContainer, boolean exactPos) {
        // The cell is looked up with an exact position whatever exactPos is. The caller's exactPos
        // only reaches the cell's own search.
        DataCell dataCell = findTextChild(pos, forStart, true);
        if (dataCell != null) {
            return dataCell.findChildAtPosition(pos, forStart, shapeContainer, exactPos);
        }
        return null;
    }

    public LayoutNode2 getChildAt(int index) {
        // Uses ArchiveCodec.itemAt, while getChild uses itemAt2. Callers here pick one or the
        // other per call site.
        return (LayoutNode2) ArchiveCodec.itemAt((ArrayValue) this.children, index);
    }

    public LayoutNode2 findSiblingAfter(int position, int childIndex, LayoutNode2 target) {
        // Among children that begin at position, returns the child right after target. Zero-length
        // children at one position all share that start. For example, with A and B of length 0 at
        // 5 and then C at 5, target A gives B. The result is null when target is outside that run
        // or is followed by a child starting elsewhere.
        LayoutNode2 result = null;
        int count = getChildCount();
        LayoutNode2 child = getChild(childIndex);
        // Target is not the found child, so first walk backwards while the earlier children still
        // start at or after position. If target turns up, result is the child just after it.
        if (target != child) {
            int i = childIndex;
            result = child;
            while (true) {
                i--;
                if (i < 0) {
                    result = null;
                    break;
                }
                LayoutNode2 prev = getChild(i);
                if (prev == target) {
                    break;
                }
                if (prev.getStart() < position) {
                    result = null;
                    break;
                }
                result = prev;
            }
            // Target was not found behind the child, so scan forward through the children starting
            // no later than position.
            if (result == null) {
                i = childIndex;
                while (i < count) {
                    LayoutNode2 nxt = getChild(i);
                    if (nxt.getStart() > position) {
                        return result;
                    }
                    if (nxt == target) {
                        if (i >= count - 1) {
                            break;
                        }
                        LayoutNode2 next = getChild(i + 1);
                        if (next.getStart() == position) {
                            return next;
                        }
                        return result;
                    }
                    i++;
                }
                return result;
            }
            return result;
        } else if (childIndex < count - 1) {
            result = getChild(childIndex + 1);
            if (result.getStart() == position) {
                return result;
            }
            return null;
        } else {
            return null;
        }
    }

    // Binary search over the children by text position.
    public LayoutNode2 findChildAt(int pos, ShapeContainer2 shapeContainer, boolean exactPos) {
        int count = getChildCount();
        if (count > 0) {
            // Starts in the middle, and left and right bound the indices still possible. For
            // children [0,3), [3,5), [5,9) and pos 5, index 1 fails, moves to 2, and child 2
            // matches.
            int index = count / 2;
            int left = 0;
            int right = count - 1;
            int mid = 0;
            do {
                LayoutNode2 node = getChild(index);
                int start = node.getStart();
                int length = node.getLength();
                if (start <= pos) {
                    int end = length + start;
                    // An exact lookup needs pos strictly inside [start, end), so a zero-length
                    // child never matches it.
                    if (exactPos && end > pos) {
                        return node;
                    }
                    // A loose lookup also accepts a child that starts at pos, which includes
                    // zero-length children there. With a shape container the choice passes to
                    // findSiblingAfter.
                    if (!exactPos && (start == pos || end > pos)) {
                        if (shapeContainer != null) {
                            return findSiblingAfter(pos, index, shapeContainer);
                        }
                        return node;
                    }
                }
                // A child starting at pos that did not match has zero length, so step one child
                // forward, unless this is already the rightmost candidate.
                if (pos == start) {
                    if (index >= right) {
                        break;
                    }
                    index++;
                } else if (pos > start) {
                    // Move right. When the midpoint does not move (neighbouring indices), step one
                    // further so the loop always progresses.
                    mid = (index + right) / 2;
                    if (mid == index) {
                        left = index;
                        index = mid + 1;
                    } else {
                        left = index;
                        index = mid;
                    }
                } else {
                    // Move left the same way, stepping one back when the midpoint equals the
                    // current index. The loop ends once the bounds meet, and the method then
                    // returns null.
                    mid = (left + index) / 2;
                    if (mid == index) {
                        right = index;
                        index = mid - 1;
                    } else {
                        right = index;
                        index = mid;
                    }
                }
            } while (right != left);
        }
        return null;
    }

    public LayoutNode2 cloneWith(FlagSet flags) {
        // The copy's groupId becomes this node's nodeId through copyStateTo, and the flags decide
        // whether the parent, positions and children come along.
        LayoutNode2 copy = newInstance();
        copyStateTo(copy, flags);
        return copy;
    }

    /**
     * Finds the Schedule at position whose getDepthCount equals depth, descending through the
     * children found by exact position. Integer.MAX_VALUE asks for the innermost one: when nothing
     * deeper is found, the current Schedule is kept.
     */
    public Schedule findCharNodeAt(int position, int depth) {
        Schedule schedule = null;
        boolean active = setUpdating(true);
        LayoutNode2 attachedChild = findChildAt(position, null, true);
        if (attachedChild != null) {
            if (attachedChild instanceof Schedule) {
                if (((Schedule) attachedChild).getDepthCount() == depth) {
                    schedule = (Schedule) attachedChild;
                } else {
                    Schedule temp = attachedChild.findCharNodeAt(position, depth);
                    if (temp == null && depth == Integer.MAX_VALUE) {
                        schedule = (Schedule) attachedChild;
                    } else {
                        schedule = temp;
                    }
                }
            } else {
                schedule = attachedChild.findCharNodeAt(position, depth);
            }
        }
        setUpdating(active);
        return schedule;
    }

    public void traverse(int depth, int index, int siblingCount, SelectionFilter csi) {
        // Calls the filter before the children (onRunStart) and after them (onRunEnd). Each child
        // gets depth + 1, its index and the sibling count.
        csi.onRunStart(this, depth, index, siblingCount);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChild(i).traverse(depth + 1, i, count, csi);
        }
        csi.onRunEnd(this, depth, index, siblingCount);
    }

    public void propagateNode(int a1, int a2, BaseValue a3, boolean a4) {
        // Because level holds the parent's nodeId, this reattaches to a3 every node in the subtree
        // whose parent had id a1, when a4 is set. Only the parent field changes, not any child
        // list.
        if (a4 && this.level == a1) {
            setParent((LayoutNode2) a3);
        }
        int count = ArchiveCodec.countItems((ArrayValue) this.children);
        for (int i = 0; i < count; i++) {
            ((LayoutNode2) ArchiveCodec.itemAt2(this.children, i)).propagateNode(a1, a2, a3, a4);
        }
    }

    public void invalidateAt(int offset, int delta, boolean forceClear) {
        // Turns an offset inside this node into an absolute position for relayout, without the
        // startFromZero behaviour.
        relayout(getStart() + offset, delta, forceClear, false);
    }

    public void relayout(int relativePos, int delta, boolean forceClear, boolean startFromZero) {
        // This node's length and span are cleared first, so the ancestors' recomputation sees the
        // change.
        this.lengthValid = false;
        this.cachedLength = 0;
        this.spanValid = false;
        this.cachedSpan = 0;
        int start = getStart();
        int count = ArchiveCodec.countItems((ArrayValue) this.children);
        boolean dirty = false;
        for (int i = 0; i < count; i++) {
            LayoutNode2 node = (LayoutNode2) ArchiveCodec.itemAt2(this.children, i);
            // The walk carries the start of child i. The first child starting after relativePos
            // (or exactly at it, when forceClear or startFromZero is set) and every later child
            // lose their position caches. For example, with lengths 3, 4, 2 from start 10 and
            // relativePos 12, children 1 and 2 are cleared and child 0 keeps its cache.
            if (!dirty && ((forceClear || startFromZero) && start == relativePos || start > relativePos)) {
                dirty = true;
            }
            if (dirty) {
                node.clearPositionCache();
            } else {
                // The last child's length is not added because no child follows it.
                start = i < count - 1 ? node.getLength() + start : start;
            }
        }
        if (this.parent != null) {
            // Ancestors repeat the same step, so their lengths and the positions of their later
            // siblings are cleared too. startFromZero is not passed on.
            this.parent.relayout(relativePos, delta, forceClear, false);
        }
    }

    public void setCachedStart(int start, boolean valid) {
        // Sets the cache directly. With valid false, the next getStart ignores the value and
        // recomputes it.
        this.cachedStart = start;
        this.startValid = valid;
    }

    public void applyLayout(NodeList list, TextRange range) {
        // Children are handled in order from this node's start. The loop stops after the child
        // whose end reaches the range's end position, so later children are skipped.
        int index = range.getEnd().getPosition();
        int start = getStart();
        int count = ArchiveCodec.countItems((ArrayValue) this.children);
        for (int i = 0; i < count; i++) {
            LayoutNode2 node = (LayoutNode2) ArchiveCodec.itemAt2(this.children, i);
            node.applyLayout(list, range);
            start += node.getLength();
            if (start >= index) {
                break;
            }
        }
    }

    /** The plain-text export: the text of this node and its children is appended to text (see collectInto). */
    public void writeTo(TextBuilder text, boolean withFields) {
        collectInto(text, withFields);
    }

    public void collectInto(TextBuilder text, boolean a2) {
        // Appends the children's text in order. This method adds no text of its own.
        int count = ArchiveCodec.countItems((ArrayValue) this.children);
        for (int i = 0; i < count; i++) {
            ((LayoutNode2) ArchiveCodec.itemAt2(this.children, i)).collectInto(text, a2);
        }
    }

    public void setContent(BaseValue data) {
        // Storing the same object again does nothing. Otherwise the old content is released and a
        // copy of data is kept, so the caller still owns data.
        if (data != this.content) {
            if (this.content != null) {
                this.content.release();
                this.content = null;
            }
            this.content = data != null ? data.copy() : null;
        }
    }

    public void setState(TriState state) {
        this.state = state;
    }

    public void applyAll(DocumentEditor2 csi, boolean a2) {
        int count = getChildCount();
        // Counts down, so the children are handled from last to first.
        while (true) {
            count--;
            if (count < 0) {
                break;
            }
            getChild(count).applyAll(csi, a2);
        }
    }

    public void appendTo(TextCursor cursor, BaseValue value) {
        int childCount = getChildCount();
        if (childCount > 0) {
            // A copy is moved instead of the caller's cursor. Its index is set to the depth count,
            // and after each child it advances by that child's length, so each child gets a cursor
            // at its own start.
            TextCursor cursor2 = cursor.copy();
            cursor2.setIndex(getDepthCount());
            for (int i = 0; i < childCount; i++) {
                LayoutNode2 node = getChild(i);
                node.appendTo(cursor2, null);
                cursor2.moveBy(node.getLength());
            }
            if (cursor2 != null) {
                cursor2.release();
            }
        }
        // Takes ownership of value: it is released here, after the children were given null.
        if (value != null) {
            value.release();
        }
    }

    public void transformRange(TextCursor exclusiveStart, TextCursor exclusiveEnd, NodeList childList) {
        // Visits the children that overlap [start, end) and stops at the first child starting at
        // or after end. A child ending exactly at start, or a zero-length child there, is skipped.
        int startInt = exclusiveStart.getPosition();
        int endInt = exclusiveEnd.getPosition();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            LayoutNode2 child = getChild(i);
            int childStart = child.getStart();
            int childlen = child.getLength();
            if (childStart >= endInt) {
                break;
            } else if (childStart + childlen > startInt) {
                child.transformRange(exclusiveStart, exclusiveEnd, childList);
            }
        }
    }

    public void copyRange(TextCursor start, TextCursor end, LayoutNode2 parent, NodeList newChildren, FlagSet newLevel) {
        // Works on a copy of the flags with optionA cleared, so cloneWith's copyStateTo does not
        // clone children. This method recurses into the children itself and keeps only those
        // inside the range.
        FlagSet flagSet = newLevel != null ? newLevel.copy() : new FlagSet();
        flagSet.optionA = false;
        int startPos = start.getPosition();
        int targetPos = end.getPosition();
        int index = getStart();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            LayoutNode2 node = getChild(i);
            int len = node.getLength();
            int endPos = index + len;
            if (index >= targetPos) {
                // Normally stops at the first child starting at or after the range end. The
                // exception is a collapsed range (start == end) with a child starting exactly
                // there, which is still taken.
                if (index != startPos || startPos != targetPos) {
                    break;
                }
            }
            // A child is taken when it ends after the range start, or when it has zero length and
            // sits exactly at the start.
            if (endPos > startPos || (endPos == startPos && len == 0)) {
                LayoutNode2 other = null;
                // A child that reaches outside the range becomes a childless cloneDeep copy with
                // its cached positions, and the recursion below fills in only the part inside the
                // range. For example, with lengths 2, 3, 2 from 0 and range [1,4), children 0 and
                // 1 are copied this way and child 2 stops the loop.
                if (index < startPos || endPos > targetPos) {
                    other = node.cloneDeep(false);
                } else if (node instanceof ComplexField) {
                    other = ((ComplexField) node).createTextRun();
                } else if ((node instanceof HeaderFooterHolder) && flagSet.optionD) {
                    other = ((HeaderFooterHolder) node).toContainer();
                } else if (!((node instanceof HeaderFooterHolder) && flagSet.optionE)) {
                    other = node.cloneWith(flagSet);
                }
                if (other != null) {
                    other.setParent(parent);
                    if (node.getChildren() != null) {
                        // Recurses with the same flags, adding the source child's in-range
                        // children to the copy's list.
                        node.copyRange(start, end, other, other.ensureChildren(), flagSet);
                    }
                    ArchiveCodec.appendItem(newChildren, other, false);
                }
            }
            index += len;
        }
        if (flagSet != null) {
            flagSet.release();
        }
    }

    public void transformRangeWithFlags(TextCursor exclusiveStart, TextCursor exclusiveEnd, NodeList childList, FlagSet level) {
        // Same as copyRange with no parent for the copies.
        copyRange(exclusiveStart, exclusiveEnd, null, childList, level);
    }

    public void transformRangeWithLimit(TextCursor exclusiveStart, TextCursor exclusiveEnd, NodeList childList, ByteBuf level, ByteBuf level1) {
        // Like transformRange, but nothing happens when childList is empty. The loop also stops
        // once level's position is no longer below the number of items in childList.
        int startInt = exclusiveStart.getPosition();
        int endInt = exclusiveEnd.getPosition();
        int count = ArchiveCodec.countItems((ArrayValue) childList);
        if (count > 0) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount && level.getPosition() < count; i++) {
                LayoutNode2 child = getChild(i);
                int childStart = child.getStart();
                int childlen = child.getLength();
                if (childStart >= endInt) {
                    return;
                }
                if (childStart + childlen > startInt) {
                    child.transformRangeWithLimit(exclusiveStart, exclusiveEnd, childList, level, level1);
                }
            }
        }
    }

    public void transformRangeStep(TextCursor exclusiveStart, TextCursor exclusiveEnd, NodeList childList, ByteBuf level, ByteBuf level1, LayoutEnums.Stepper level2) {
        // Like transformRange, except that a collapsed range also visits the single child that
        // starts exactly at it, and then stops.
        int startInt = exclusiveStart.getPosition();
        int endInt = exclusiveEnd.getPosition();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            LayoutNode2 child = getChild(i);
            int childStart = child.getStart();
            int childlen = child.getLength();
            if (childStart < endInt) {
                if (childStart + childlen > startInt) {
                    child.transformRangeStep(exclusiveStart, exclusiveEnd, childList, level, level1, level2);
                }
            } else {
                if (childStart == startInt && startInt == endInt) {
                    child.transformRangeStep(exclusiveStart, exclusiveEnd, childList, level, level1, level2);
                }
                break;
            }
        }
    }

    public void transformRangeTail(TextCursor exclusiveStart, TextCursor exclusiveEnd, NodeList childList) {
        // Like transformRangeStep, except that with a collapsed range every child starting exactly
        // at it is visited in turn. The method returns at the first child starting elsewhere.
        int startInt = exclusiveStart.getPosition();
        int endInt = exclusiveEnd.getPosition();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            LayoutNode2 child = getChild(i);
            int childStart = child.getStart();
            int childlen = child.getLength();
            if (childStart < endInt) {
                if (childStart + childlen > startInt) {
                    child.transformRangeTail(exclusiveStart, exclusiveEnd, childList);
                }
            } else if (childStart != startInt || startInt != endInt) {
                return;
            } else {
                child.transformRangeTail(exclusiveStart, exclusiveEnd, childList);
            }
        }
    }
    
    public boolean overlapsRange(TextRange range) {
        // True when the node starts before the range end and ends after the range start. An empty
        // node sitting exactly at the range start also counts. For example, a node [4,4) overlaps
        // [4,6) but not the collapsed range [4,4).
        boolean result = false;
        TextCursor cursor = range.getStart();
        int end = range.getEnd().getPosition();
        int start = getStart();
        if (start < end) {
            int index = cursor.getPosition();
            int position = getEndIndex();
            if (position > index || (start == index && position == index)) {
                result = true;
            }
        }
        return result;
    }

    public int insertChildren(TextCursor textCursor, ArrayValue list) {
        // Selected items are matched against existing children, and unselected ones are inserted
        // as copies. The copy cursor and index track the insertion point, and the result is the
        // position after everything inserted.
        DocumentEditor2 doc = getDocument();
        TextCursor copy = textCursor.copy();
        int index = textCursor.getPosition();
        int index2 = -1;
        FlagSet dupFlag = new FlagSet();
        int count = ArchiveCodec.countItems(list);
        for (int i = 0; i < count; i++) {
            LayoutNode2 child = (LayoutNode2) ArchiveCodec.itemAt2(list, i);
            if (child.isSelected()) {
                int start = child.getStart();
                LayoutNode2 previous;
                // The first selected item is matched with the child containing its start. Each
                // later selected item takes the next existing child in turn, through index2.
                if (index2 == -1) {
                    previous = findChildAt(start, null, true);
                    index2 = getChildIndex(previous) + 1;
                } else {
                    previous = getChildAt(index2);
                    index2++;
                }
                NodeList nodeList = child.getChildren();
                if (nodeList != null) {
                    index = previous.insertChildren(copy, nodeList);
                    copy.setOffset(index);
                }
                // A ParagraphMarker that is not the last item inserts a paragraph break, which
                // moves the index on by one position.
                if (i < count - 1 && (child instanceof ParagraphMarker)) {
                    doc.editor.insertParagraphBreak(copy, true);
                    index++;
                }
            } else {
                LayoutNode2 copyChild = child.cloneWith(dupFlag);
                BaseValue data2 = null;
                int i2 = -1;
                // The replaced node's index is read before it is detached, so the copy takes its
                // place. Its host is kept and handed to appendTo, which releases it.
                if (child.replacedNode != null) {
                    i2 = getChildIndex(child.replacedNode);
                    child.replacedNode.detachSelf(false);
                    data2 = child.replacedNode.getHost();
                    child.replacedNode = null;
                }
                if (i2 == -1) {
                    LayoutNode2 node2 = findNodeAt(index);
                    if (node2 != null) {
                        i2 = getChildIndex(node2);
                    }
                }
                LayoutNode2 copyChild2 = (LayoutNode2) copyChild.autorelease();
                // No replaced node and no child at index: Integer.MAX_VALUE appends at the end.
                if (i2 == -1) {
                    i2 = Integer.MAX_VALUE;
                }
                insertChild(copyChild2, i2);
                // appendChild merges the source item into the fresh copy (see mergeFrom). The copy
                // itself was already placed in the list.
                copyChild.appendChild(child);
                invalidateLayout();
                int len = copyChild.getLength();
                // Positions after the insertion point are stale now, so they are cleared before
                // appendTo walks the copy with the cursor.
                relayout(index, len, false, false);
                copyChild.appendTo(copy, data2);
                index += len;
                copy.moveBy(len);
            }
        }
        if (copy != null) {
            copy.release();
        }
        if (dupFlag != null) {
            dupFlag.release();
        }
        return index;
    }

    public int getChildIndex(LayoutNode2 node) {
        // Callers such as getIndexInParent and isLastChild treat -1 as "not a child".
        return ArchiveCodec.indexOfObject(this.children, node);
    }

    public ComplexField findTextNode(int pos, boolean forStart, ShapeContainer2 shapeContainer, boolean exactPos) {
        ComplexField result = null;
        DataCell cell = findTextChild(pos, forStart, true);
        if (cell != null) {
            // The cell is asked first. When it has no field at that position, the nearest
            // ComplexField among the cell's owners is used instead.
            result = cell.findComplexFieldAt(pos, forStart, shapeContainer, exactPos);
            if (result == null) {
                LayoutNode2 node = cell.getOwner();
                while (node != null) {
                    if (node instanceof ComplexField) {
                        return (ComplexField) node;
                    }
                    node = node.getOwner();
                }
            }
        }
        return result;
    }

    public LayoutNode2 getOwner() {
        // The parent by default. clearChildren and findTextNode go through this method rather than
        // the field.
        return this.parent;
    }

    /** The node itself, for insertChild. */
    public LayoutNode2 asNode() {
        return this;
    }

    public LayoutNode2 getChild(int index) {
        return (LayoutNode2) ArchiveCodec.itemAt2(this.children, index);
    }

    public void setCachedLength(int len, boolean length) {
        // Sets the cache directly. With length false, the next getLength recomputes the value.
        this.cachedLength = len;
        this.lengthValid = length;
    }

    public void setDecoration(BaseValue value) {
        this.decoration = value;
    }

    public void setParent(LayoutNode2 parent) {
        // Only sets the back-link and level; the parent's child list is not changed here. Callers
        // such as insertChild do both.
        this.parent = parent;
        this.level = parent != null ? parent.nodeId : 0;
    }

    public void insertChild(LayoutNode2 child, int index) {
        // The list is created on first use. Callers pass Integer.MAX_VALUE to append.
        if (this.children == null) {
            this.children = ArchiveCodec.getDefaultState();
        }
        if (child != null) {
            child.setParent(this);
        }
        ArchiveCodec.insertItem(this.children, child, index, true);
        // Only original nodes (groupId 0) are registered, and only inside a document. The start is
        // read after the insertion, so it counts the earlier siblings: a Comment after children of
        // lengths 3 and 2 under a parent at 10 is registered at 15.
        if (child != null && child.groupId == 0) {
            DocumentEditor2 document = getDocument();
            if (document != null) {
                if (child instanceof Comment) {
                    int start = child.getStart();
                    document.registry.addComment((Comment) child, start);
                } else if (child instanceof StubContainer) {
                    int start = child.getStart();
                    document.registry.addStub((StubContainer) child, start);
                } else if (child instanceof NumberedField) {
                    document.registry.addNumberedField((NumberedField) child);
                }
            }
        }
    }

    public void moveChildTo(LayoutNode2 child, int from, LayoutNode2 target, int to) {
        // The child is removed without being released and is then re-inserted into target, which
        // also resets its parent. The child is expected to be the one at from.
        ArchiveCodec.removeAt(this.children, from, false);
        target.insertChild((LayoutNode2) child.autorelease(), to);
    }

    public void copyStateTo(LayoutNode2 target, FlagSet flags) {
        // With null flags, the parent is kept, the raw caches are copied and the children are
        // cloned.
        if (flags == null || flags.keepParent) {
            target.setParent(this.parent);
        }
        boolean copyPosition = flags != null ? flags.copyPosition : false;
        boolean copyOffset = flags != null ? flags.copyOffset : false;
        boolean copyChildren = flags != null ? flags.optionA : true;
        // With copyPosition, the target gets this node's current start and length, computed if
        // needed and marked valid. Without it, the cache pairs are copied as they are, including
        // invalid flags. Offset and span follow copyOffset the same way.
        target.startValid = copyPosition ? true : this.startValid;
        target.cachedStart = copyPosition ? getStart() : this.cachedStart;
        target.lengthValid = copyPosition ? true : this.lengthValid;
        target.cachedLength = copyPosition ? getLength() : this.cachedLength;
        target.groupId = this.nodeId;
        target.offsetValid = copyOffset ? true : this.offsetValid;
        target.cachedOffset = copyOffset ? getOffsetInParent() : this.cachedOffset;
        target.spanValid = copyOffset ? true : this.spanValid;
        target.cachedSpan = copyOffset ? getSpan() : this.cachedSpan;
        target.state = this.state;
        if (copyChildren) {
            int count = ArchiveCodec.countItems((ArrayValue) this.children);
            for (int i = 0; i < count; i++) {
                // Each child is cloned with the same flags and appended, which keeps the order and
                // sets the target as parent.
                target.insertChild((LayoutNode2) ((LayoutNode2) ArchiveCodec.itemAt2(this.children, i)).cloneWith(flags).autorelease(), Integer.MAX_VALUE);
            }
        }
    }

    public void mergeFrom(LayoutNode2 other, boolean notify) {
        // Children are paired by index up to the shorter list. Extra children on either side are
        // ignored.
        int count = MathUtil.min(getChildCount(), other.getChildCount());
        for (int i = 0; i < count; i++) {
            getChildAt(i).mergeFrom(other.getChildAt(i), notify);
        }
        // When other is a copy, the document history is told that the source id now maps to this
        // node.
        if (other.groupId != 0) {
            getDocument().history.propagate(other.groupId, this.nodeId, this, notify);
        }
    }

    public void changeState(boolean value) {
        boolean active = setUpdating(true);
        // Acts only when the state really changes: true when not already _true, false when not
        // already _false. An unset state always counts as a change. The action is pushed before
        // the update so it can be undone.
        if (this.state != TriState._true && value || this.state != TriState._false && !value) {
            DocumentEditor2 document = getDocument();
            document.pushAction((EditAction) new StateChangeAction(document, this, value).autorelease());
            updateState(value);
        }
        setUpdating(active);
    }

    public void refreshLayout(boolean full, boolean partial) {
        DocumentEditor2 document = getDocument();
        // A full refresh ignores partial.
        if (full) {
            document.refreshAll();
        } else {
            document.refresh(partial);
        }
    }

    // Reads a little-endian child count, then one type tag and payload per child.
    public void readFrom(byte[] data, ByteBuf buf, OwnedDirtyFlag ofw) {
        // For example, bytes 02 01 00 00 give 2 + 256 = 258 children.
        int count = (data[buf.getPosition()] & 0xff) + ((data[buf.getPosition() + 1] & 0xff) << 8) + ((data[buf.getPosition() + 2] & 0xff) << 16)
                + ((data[buf.getPosition() + 3] & 0xff) << 24);
        if (buf != null) {
            buf.setPosition(buf.getPosition() + 4);
        }
        for (int i = 0; i < count; i++) {
            byte tp = data[buf.getPosition()];
            if (buf != null) {
                buf.setPosition(buf.getPosition() + 1);
            }
            LayoutNode2 node;
            // Tags mirror those written by writeTo. Each node then reads its own payload from the
            // shared buffer position, so the children come back in their stored order.
            switch (tp) {
                case 0:
                    node = null;
                    break;
                case 1:
                    node = new SectionPage();
                    break;
                case 2:
                    node = new DataCell(true);
                    break;
                case 3:
                    node = new Schedule();
                    break;
                case 4:
                    node = new TableRow2();
                    break;
                case 5:
                    node = new CellRecord3();
                    break;
                case 6:
                    node = new TextRun2();
                    break;
                case 7:
                    node = new PictureShape();
                    break;
                case 8:
                    node = new ComplexField();
                    break;
                case 9:
                    node = new Comment();
                    break;
                case 11:
                    node = new StubContainer();
                    break;
                case 12:
                    node = new ListItemHandler();
                    break;
                case 13:
                    node = new ChildRecordContainer();
                    break;
                case 14:
                    node = new BoolAtom(true);
                    break;
                case 15:
                    node = new NumberedField();
                    break;
                case 16:
                    node = new MasterRecord(null);
                    break;
                case 17:
                    node = new TocFieldNode();
                    break;
                case 18:
                    node = new HeaderFooterHolder();
                    break;
                case 19:
                    node = new ShapeTextRecord();
                    break;
                case 20:
                    node = new DocumentEditor3(null);
                    break;
                case 21:
                    node = new MarkerNode();
                    break;
                default:
                    node = null;
                    break;
            }
            node.readFrom(data, buf, ofw);
            // Appended at the end, which also sets this node as the child's parent.
            insertChild((LayoutNode2) node.autorelease(), Integer.MAX_VALUE);
        }
    }

    public void updateState(boolean value) {
        // Views are updated first, then the stored state of the whole subtree, then a full
        // refresh.
        updateViews(value);
        setStateRecursive(value);
        refreshLayout(true, true);
    }

    public void writeTo(byte[] data, ByteBuf buf, OwnedDirtyFlag ofw) {
        int tp;
        int count = ArchiveCodec.countItems((ArrayValue) this.children);
        // Little-endian count at the current position, so 258 is written as 02 01 00 00. The
        // position then moves on 4 bytes.
        data[buf.getPosition()] = (byte) (count & 0xff);
        data[buf.getPosition() + 1] = (byte) ((count & 0xff00) >>> 8);
        data[buf.getPosition() + 2] = (byte) ((count & 0xff0000) >>> 16);
        data[buf.getPosition() + 3] = (byte) ((count & (-16777216)) >>> 24);
        if (buf != null) {
            buf.setPosition(buf.getPosition() + 4);
        }
        int count2 = ArchiveCodec.countItems((ArrayValue) this.children);
        for (int i = 0; i < count2; i++) {
            LayoutNode2 coi = (LayoutNode2) ArchiveCodec.itemAt2(this.children, i);
            // The first type that matches in this order decides the tag. A node of none of the
            // listed types gets 0.
            if (coi instanceof SectionPage) {
                tp = 1;
            } else if (coi instanceof DataCell) {
                tp = 2;
            } else if (coi instanceof Schedule) {
                tp = 3;
            } else if (coi instanceof TableRow2) {
                tp = 4;
            } else if (coi instanceof CellRecord3) {
                tp = 5;
            } else if (coi instanceof TextRun2) {
                tp = 6;
            } else if (coi instanceof PictureShape) {
                tp = 7;
            } else if (coi instanceof ComplexField) {
                tp = 8;
            } else if (coi instanceof Comment) {
                tp = 9;
            } else if (coi instanceof StubContainer) {
                tp = 11;
            } else if (coi instanceof ListItemHandler) {
                tp = 12;
            } else if (coi instanceof ChildRecordContainer) {
                tp = 13;
            } else if (coi instanceof BoolAtom) {
                tp = 14;
            } else if (coi instanceof NumberedField) {
                tp = 15;
            } else if (coi instanceof MasterRecord) {
                tp = 16;
            } else if (coi instanceof TocFieldNode) {
                tp = 17;
            } else if (coi instanceof HeaderFooterHolder) {
                tp = 18;
            } else if (coi instanceof ShapeTextRecord) {
                tp = 19;
            } else if (coi instanceof DocumentEditor3) {
                tp = 20;
            } else {
                tp = coi instanceof MarkerNode ? 21 : 0;
            }
            data[buf.getPosition()] = (byte) (tp & 0xff);
            if (buf != null) {
                buf.setPosition(buf.getPosition() + 1);
            }
            // Each tag is followed by the child's own payload, so the layout nests in the same
            // order readFrom reads it.
            coi.writeTo(data, buf, ofw);
        }
    }

    public int findPositionOffset(int a1) {
        // Maps an offset in text positions, relative to this node's start, to an offset in span
        // units. A node without children returns the offset unchanged.
        int result = a1;
        if (getChildCount() != 0) {
            int start = getStart();
            int count = ArchiveCodec.countItems((ArrayValue) this.children);
            int offset = 0;
            for (int i = 0; i < count; i++) {
                LayoutNode2 node = (LayoutNode2) ArchiveCodec.itemAt2(this.children, i);
                int pos = node.getStart();
                int len = node.getLength();
                int px = pos - start;
                // The first child whose end lies past the offset receives the rest of the offset,
                // and the spans of the earlier children are added. For example, with A of length 3
                // and span 1 and a childless B of length 4, offset 5 gives 1 + 2 = 3.
                if (px + len > result) {
                    return offset + node.findPositionOffset(result - px);
                }
                offset += node.getSpan();
            }
            // An offset past the last child maps to the total span of the children.
            result = offset;
        }
        return result;
    }

    public TextCursor newRangeAt(int index, boolean atZero) {
        TextCursor tc = new TextCursor(this, index);
        // With atZero, the cursor's index is set to this node's depth count.
        if (atZero) {
            tc.setIndex(getDepthCount());
        }
        return tc;
    }

    public void copyCacheTo(LayoutNode2 node) {
        // Unlike copyStateTo without flags, this always computes the current values and marks all
        // four caches valid on the copy.
        node.groupId = this.nodeId;
        node.startValid = true;
        node.cachedStart = getStart();
        node.lengthValid = true;
        node.cachedLength = getLength();
        node.offsetValid = true;
        node.cachedOffset = getOffsetInParent();
        node.spanValid = true;
        node.cachedSpan = getSpan();
    }

    public void setStateRecursive(boolean status) {
        // Stores a definite state on every node of the subtree, replacing any inherited one.
        this.state = status ? TriState._true : TriState._false;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChild(i).setStateRecursive(status);
        }
    }

    public int getChildCount() {
        return ArchiveCodec.countItems((ArrayValue) this.children);
    }

    public void updateViews(boolean active) {
        DocumentEditor2 document = getDocument();
        int start = getStart();
        int len = getLength();
        // With a page layout, section pages, cells and schedules send border updates at their span
        // offset. Without one, the content holder's flags are set instead.
        if (document.pageLayout != null) {
            int childIndex = getOffsetInParent();
            int span = getSpan();
            if (this instanceof SectionPage) {
                document.pageLayout.applyCellBorders(childIndex, span, active);
            } else if (this instanceof DataCell) {
                document.pageLayout.applyRowBorders(childIndex, span, active);
            } else if (this instanceof Schedule) {
                document.pageLayout.applyColumnBorders(childIndex, getDepthCount(), getChildCount(), active);
            }
        } else if (((ContentHolder) document.contentHolder).content != null) {
            if (this instanceof SectionPage) {
                // Scans the children from the first one and flags only the first DataCell found.
                int i = 0;
                while (true) {
                    int i2 = i + 1;
                    Paragraph2 child = (Paragraph2) getChildAt(i);
                    if (child instanceof DataCell) {
                        ((ContentHolder) document.contentHolder).content.setParagraphFlag((ParagraphData) child.style, active ? TriState._true : TriState._false);
                        break;
                    }
                    i = i2;
                }
            } else if (this instanceof DataCell) {
                ((ContentHolder) document.contentHolder).content.setCellParagraphFlag((ParagraphData) ((DataCell) this).style, active ? TriState._true : TriState._false);
            } else if (this instanceof Schedule) {
                ((ContentHolder) document.contentHolder).content.setTableFlag((TableData) ((Schedule) this).style, active ? TriState._true : TriState._false);
            } else if (this instanceof TextRun2) {
                // The run's range is given relative to its parent cell: a run at 15 of length 4 in
                // a cell starting at 10 covers 5 to 9.
                int start2 = start - this.parent.getStart();
                ((ContentHolder) document.contentHolder).content.setParagraphRange((ParagraphData) ((DataCell) this.parent).style, start2, start2 + len, active);
            }
        }
        int count = getChildCount();
        for (int i3 = 0; i3 < count; i3++) {
            getChild(i3).updateViews(active);
        }
    }

    public DataCell findPrevTextNode(LayoutNode2 node) {
        // Finds the nearest DataCell before node in document order. It searches this node's
        // children right to left once node has been passed, or all of them when node is null, and
        // then continues in the parent from before this node.
        boolean accept = node == null;
        int count = getChildCount();
        DataCell result = null;
        while (true) {
            count--;
            if (count >= 0 && result == null) {
                LayoutNode2 c = getChild(count);
                if (c == node) {
                    accept = true;
                } else if (accept) {
                    if (c instanceof DataCell) {
                        result = (DataCell) c;
                    } else {
                        // A child that is not a DataCell is searched through its own children.
                        // When it holds none, its search goes on through its parent, which is this
                        // node.
                        result = c.findPrevTextNode(null);
                    }
                }
            } else {
                break;
            }
        }
        if (result == null && this.parent != null) {
            return this.parent.findPrevTextNode(this);
        }
        return result;
    }

    // Maps an offset counted in spans to a text position.
    public int findChildByOffset(int index) {
        LayoutNode2 result = null;
        int count = ArchiveCodec.countItems((ArrayValue) this.children);
        int offset = 0;
        LayoutNode2 foundChild = null;
        // startOffset remembers where the last child passed begins in span units, so the recursion
        // gets an offset relative to that child.
        int startOffset = 0;
        int i = 0;
        while (true) {
            int start;
            if (i < count) {
                LayoutNode2 child = (LayoutNode2) ArchiveCodec.itemAt2(this.children, i);
                // An offset landing exactly on a child's span boundary maps to that child's text
                // start. For example, with spans 2 and 3 and the second child at 5, index 2 gives
                // 5.
                if (offset == index) {
                    start = child.getStart();
                } else {
                    if (offset <= index) {
                        int span = child.getSpan();
                        startOffset = offset;
                        offset += span;
                        foundChild = child;
                        i++;
                        continue;
                    }
                    // The child just passed contains the offset, so the search continues inside
                    // it. With spans 2 and 3, index 3 recurses into the second child with offset
                    // 1.
                    result = foundChild;
                    start = 0;
                }
            } else {
                result = foundChild;
                start = 0;
            }
            if (result != null) {
                // An offset at or past the total span maps to the last position inside the node. A
                // node without children returns 0.
                return index < offset ? result.findChildByOffset(index - startOffset) : getEndIndex() - 1;
            }
            return start;
        }
    }

    public DataCell findPrevTextNodeUnused() {
        // Returns null here.
        return null;
    }

    public void setCachedSpan(int span, boolean valid) {
        // Sets the cache directly. With valid false, the next getSpan recomputes the value.
        this.cachedSpan = span;
        this.spanValid = valid;
    }

    public char getCharAt(int index) {
        char c = 0;
        int childCount = getChildCount();
        if (childCount > 0) {
            // The same binary search as findChildAt in exact mode, handing the lookup to the child
            // whose [start, end) contains index. Char 0 is returned when no child contains it.
            int i = childCount / 2;
            int i2 = childCount - 1;
            int i3 = 0;
            while (true) {
                LayoutNode2 layoutNode2 = getChild(i);
                int start = layoutNode2.getStart();
                int end = layoutNode2.getLength() + start;
                if (start <= index && end > index) {
                    c = layoutNode2.getCharAt(index);
                    break;
                }
                if (index == start) {
                    if (i >= i2) {
                        break;
                    }
                    i++;
                } else if (index > start) {
                    int i4 = (i + i2) / 2;
                    if (i4 == i) {
                        i3 = i;
                        i = i4 + 1;
                    } else {
                        i3 = i;
                        i = i4;
                    }
                } else {
                    int i5 = (i3 + i) / 2;
                    if (i5 == i) {
                        i2 = i;
                        i = i5 - 1;
                    } else {
                        i2 = i;
                        i = i5;
                    }
                }
                if (i2 == i3) {
                    break;
                }
            }
        }
        return c;
    }

    public NodeList getChildren() {
        return this.children;
    }

    /** Enables or disables the node (see isEnabled). */
    public void setEnabled(boolean enabled) {
        setTriState(enabled);
    }

    public void setTriState(boolean state) {
        // Stores a definite state, so isEnabled no longer asks the parent.
        this.state = state ? TriState._true : TriState._false;
    }

    public DataCell findNextTextNode(LayoutNode2 node) {
        // Forward counterpart of findPrevTextNode: it searches after node left to right, descends
        // into children that are not DataCells, and continues in the parent after this node.
        boolean accept = node == null;
        DataCell result = null;
        int childCount = getChildCount();
        for (int i = 0; i < childCount && result == null; i++) {
            LayoutNode2 child = getChild(i);
            if (child == node) {
                accept = true;
            } else if (accept) {
                if (child instanceof DataCell) {
                    result = (DataCell) child;
                } else {
                    result = child.findNextTextNode(null);
                }
            }
        }
        if (result == null && this.parent != null) {
            return this.parent.findNextTextNode(this);
        }
        return result;
    }

    public NodeList ensureChildren() {
        // Creates an empty list on first use, so copyRange can fill a copy's children in place.
        this.children = this.children != null ? this.children : new NodeList();
        return this.children;
    }

    public MutableString snapshot(boolean a1) {
        // Gathers the subtree's text through collectInto into a new builder, which is returned to
        // the caller.
        TextBuilder text = ArchiveCodec.newStringBuilder();
        collectInto(text, a1);
        return text;
    }

    public Paragraph2 findNextFrame(LayoutNode2 node) {
        // Like findNextTextNode, but looks for the next Paragraph2 in document order.
        Paragraph2 result = null;
        boolean accept = node == null;
        int childCount = getChildCount();
        for (int i = 0; i < childCount && result == null; i++) {
            LayoutNode2 child = getChild(i);
            if (accept) {
                if (child instanceof Paragraph2) {
                    result = (Paragraph2) child;
                } else {
                    result = child.findNextFrame(null);
                }
            } else if (child == node) {
                accept = true;
            }
        }
        if (result == null && this.parent != null) {
            return this.parent.findNextFrame(this);
        }
        return result;
    }

    public LayoutNode2 findAncestorWithFlags(int flags) {
        // Each bit selects a type: 1 DocumentEditor3, 2 SectionPage, 4 MasterRecord, 8 Comment, 16
        // DataCell, 32 Schedule, 64 TableRow2, 128 CellRecord3, 256 ComplexField, 512
        // TocFieldNode. The check starts with this node, so flags 48 return the nearest DataCell
        // or Schedule, possibly this node itself.
        if (((flags & 1) != 0 && (this instanceof DocumentEditor3)) || (((flags & 2) != 0 && (this instanceof SectionPage)) || (((flags & 4) != 0 && (this instanceof MasterRecord)) || (((flags & 8) != 0 && (this instanceof Comment)) || (((flags & 16) != 0 && (this instanceof DataCell)) || (((flags & 32) != 0 && (this instanceof Schedule)) || (((flags & 64) != 0 && (this instanceof TableRow2)) || (((flags & 128) != 0 && (this instanceof CellRecord3)) || (((flags & 256) != 0 && (this instanceof ComplexField)) || ((flags & 512) != 0 && (this instanceof TocFieldNode))))))))))) {
            return this;
        }
        if (this.parent != null) {
            return this.parent.findAncestorWithFlags(flags);
        }
        return null;
    }

    public LayoutNode2 findNodeAt(int pos) {
        // Tries an exact match first, then the loose match, which also accepts a child starting at
        // pos, such as a zero-length one.
        LayoutNode2 next = findChildAt(pos, null, true);
        if (next == null) {
            next = findChildAt(pos, null, false);
        }
        return next;
    }

    public void appendChild(LayoutNode2 child) {
        // Does not add child to the list. It merges child's subtree into this one through
        // mergeFrom, with notify set.
        mergeFrom(child, true);
    }

    public boolean hasAttribute() {
        // Asks the parent. The root answers false.
        return this.parent != null ? this.parent.hasAttribute() : false;
    }
    public boolean detachSelf(boolean notify) {
        boolean result = false;
        if (this.parent != null) {
            int index = getIndexInParent();
            if (index != -1) {
                // Start and length must be read before the removal, because afterwards
                // computeStart can no longer find this node among the parent's children.
                int start = notify ? getStart() : 0;
                int len = notify ? getLength() : 0;
                this.parent.removeChildAt(index);
                if (notify) {
                    // forceClear makes the sibling that now starts at the old start lose its
                    // position cache as well.
                    this.parent.relayout(start, -len, true, false);
                }
                result = true;
            }
        }
        return result;
    }

    public DataCell findLeafAt(int pos) {
        return findTextChild(pos, false, true);
    }

    public LayoutNode2 getFirstChild() {
        return getChildAt(0);
    }

    public boolean detachSelfKeep(boolean notify) {
        boolean result = false;
        if (this.parent != null) {
            int index = getIndexInParent();
            if (index != -1) {
                int start = notify ? getStart() : 0;
                int len = notify ? getLength() : 0;
                // Same as detachSelf, but the child is taken out without being released, so the
                // caller keeps it.
                this.parent.takeChildAt(index);
                if (notify) {
                    this.parent.relayout(start, -len, true, false);
                }
                result = true;
            }
        }
        return result;
    }

    public void setReplacedNode(LayoutNode2 node) {
        this.replacedNode = node;
    }

    public LayoutNode2 getLastChild() {
        LayoutNode2 result = null;
        int count = getChildCount();
        if (count > 0) {
            result = getChildAt(count - 1);
        }
        return result;
    }

    public TextCursor createRangeFromStart(boolean atFirst) {
        return newRangeAt(0, atFirst);
    }

    public void removeChildAt(int position) {
        if (this.children != null) {
            // Removes the item and releases it, unlike takeChildAt.
            ArchiveCodec.removeAt(this.children, position, true);
        }
    }

    public int getIndexInParent() {
        if (this.parent != null) {
            return this.parent.getChildIndex(this);
        }
        return -1;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public LayoutNode2 takeChildAt(int index) {
        if (this.children != null) {
            // Removes the item without releasing it and returns it to the caller.
            return (LayoutNode2) ArchiveCodec.removeAt(this.children, index, false);
        }
        return null;
    }

    public boolean isLastChild() {
        int index = getIndexInParent();
        // False for a node without a parent or one missing from its parent's list.
        if (index != -1 && index == this.parent.getChildCount() - 1) {
            return true;
        }
        return false;
    }

    public LayoutNode2 cloneDeep(boolean deep) {
        LayoutNode2 copy = createCopy();
        // The copy gets the current positions and this node's id as its groupId. Without deep it
        // has no children, which is how copyRange copies nodes that reach outside the range.
        copyCacheTo(copy);
        if (deep) {
            int count = ArchiveCodec.countItems((ArrayValue) this.children);
            for (int i = 0; i < count; i++) {
                copy.insertChild((LayoutNode2) ((LayoutNode2) ArchiveCodec.itemAt2(this.children, i)).cloneDeep(deep).autorelease(), Integer.MAX_VALUE);
            }
        }
        return copy;
    }
    
    /** A cursor at the given offset within this node. */
    public TextCursor getCursorAt(int offset) {
        return newRangeAt(offset, false);
    }

    public TextCursor createRangeNoFlag(int index) {
        return newRangeAt(index, false);
    }

    public boolean setUpdating(boolean state) {
        DocumentEditor2 document = getDocument();
        // Callers keep the returned value and pass it back later, as findTextChild does. Outside a
        // document nothing is stored and true is returned.
        return document != null ? document.setUpdating(state) : true;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public CharacterProps getHostLink(boolean primary) {
        // Without primary the answer is null at once, without climbing to the parent.
        if (this.parent != null && primary) {
            return this.parent.getHostLink(primary);
        }
        return null;
    }

    @Override
    public void dispose() {
        // Releases the children and then the decoration and content, leaving all three null.
        clearChildren();
        if (this.decoration != null) {
            this.decoration.release();
            this.decoration = null;
        }
        if (this.content != null) {
            this.content.release();
            this.content = null;
        }
    }
    
    public boolean isEnabled() {
        // An unset state is inherited from the parent. An unset root counts as disabled.
        boolean result = false;
        if (this.state != TriState._invalid_bool) {
            result = this.state == TriState._true;
        } else if (this.parent != null) {
            return this.parent.isEnabled();
        }
        return result;
    }

    public int getStart() {
        // Lazy: computeStart runs only while the cache is invalid. Callers that change the tree
        // must clear the cache through relayout or clearPositionCache.
        if (!this.startValid) {
            this.cachedStart = computeStart();
            this.startValid = true;
        }
        return this.cachedStart;
    }

    public int computeStart() {
        // The parent's start plus the lengths of the siblings before this node. The root starts at
        // 0. For example, after siblings of lengths 3 and 2 under a parent at 10, the start is 15.
        int start = 0;
        if (this.parent != null) {
            start = this.parent.getStart();
            NodeList nodeList = this.parent.getChildren();
            int count = ArchiveCodec.countItems((ArrayValue) nodeList);
            for (int i = 0; i < count; i++) {
                LayoutNode2 node = (LayoutNode2) ArchiveCodec.itemAt2(nodeList, i);
                if (node == this) {
                    break;
                }
                start += node.getLength();
            }
        }
        return start;
    }

    /** Where the node's text starts, as the editor's commands address it (see getStart). */
    public int getTargetStart() {
        return getStart();
    }

    /** The length of the node's text; target start plus length is its end. */
    public int getTargetLength() {
        return getLength();
    }

    /** The target offset of offset into the node's text (see getTargetStart): the same offset. */
    public int mapOffset(int offset) {
        return offset;
    }

    public int getLength() {
        if (!this.lengthValid) {
            // A dirty node caches length 0, so its children add nothing to the positions above it.
            if (!this.dirty) {
                this.cachedLength = computeLength();
            } else {
                this.cachedLength = 0;
            }
            this.lengthValid = true;
        }
        return this.cachedLength;
    }

    public int computeLength() {
        int length = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            LayoutNode2 node = getChild(i);
            // A null entry in the list counts as one position.
            if (node != null) {
                length += node.getLength();
            } else {
                length++;
            }
        }
        return length;
    }

    public boolean hasLineBreak() {
        return false;
    }

    public int getEndOffset() {
        int result = getEndIndex();
        // An end that includes a trailing line break is reported one position earlier.
        if (hasLineBreak()) {
            result--;
        }
        return result;
    }

    public int getEndIndex() {
        // Exclusive end: start plus length.
        return getStart() + getLength();
    }

    /** The node's start and (exclusive) end as positions in the document text. */
    public int getPosition() {
        return getStart();
    }

    public int getEndPosition() {
        // Same as getEndIndex.
        return getEndIndex();
    }

    public int getOffsetInParent() {
        // Despite its name, this is an absolute offset in span units: the parent's offset plus the
        // spans of the earlier siblings. A root keeps its stored value, 0 by default. For example,
        // after siblings with spans 1 and 4 under a parent at 2, the offset is 7.
        if (this.parent != null && !this.offsetValid) {
            this.cachedOffset = this.parent.getOffsetInParent();
            NodeList nodeList = this.parent.getChildren();
            int count = ArchiveCodec.countItems((ArrayValue) nodeList);
            for (int i = 0; i < count; i++) {
                LayoutNode2 node = (LayoutNode2) ArchiveCodec.itemAt2(nodeList, i);
                if (node == this) {
                    break;
                }
                this.cachedOffset += node.getSpan();
            }
            this.offsetValid = true;
        }
        return this.cachedOffset;
    }

    public int getSpan() {
        // Sum of the children's spans. A null entry counts as one, so a node without children has
        // span 0 here.
        if (!this.spanValid) {
            this.cachedSpan = 0;
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                LayoutNode2 node = getChild(i);
                if (node != null) {
                    this.cachedSpan += node.getSpan();
                } else {
                    this.cachedSpan++;
                }
            }
            this.spanValid = true;
        }
        return this.cachedSpan;
    }

}
