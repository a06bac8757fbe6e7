/*
 * Hands out numbers while a presentation is read or written. It keeps a persist index starting at
 * 1 with a list of index-to-group references, shape and group ids starting at 256, and
 * relationship ids starting at 0. Each alloc method returns the current value and then increments
 * it. The insert, addPersistRef and reset methods only ever raise a counter, so it stays above
 * values already in use.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.MathUtil;
import com.valroro.text.NodeList;

class ShapeContext extends IdCounter {

    public int nextIndex;
    public NodeList entries;
    public int nextShapeId;
    public int nextGroupId;
    public int nextRelId;
    public StyleMap styleMap;
    public NodeList ownerMap;
    public TextMasterStyleAtom pendingShape;
    public TextHeaderAtom pendingGroup;
    public ByteTextAtom pendingRel;
    public CharTextAtom pendingText;

    public ShapeContext() {
        nextIndex = 0;
        entries = null;
        nextShapeId = 0;
        nextGroupId = 0;
        nextRelId = 0;
        styleMap = null;
        ownerMap = null;
        pendingShape = null;
        pendingGroup = null;
        pendingRel = null;
        pendingText = null;

        // These are the working start values; they overwrite every assignment above.
        nextIndex = 1;
        entries = ArchiveCodec.getDefaultState();
        nextShapeId = 256;
        nextGroupId = 256;
        nextRelId = 0;
        styleMap = new StyleMap();
        ownerMap = ArchiveCodec.getDefaultState();
        pendingShape = null;
        pendingGroup = null;
        pendingRel = null;
        pendingText = null;
    }

    public int addShape(GroupShape groupShape) {
        // Returns the index the group takes, read before insertShape raises nextIndex past it.
        int index = nextIndex;
        insertShape(groupShape, nextIndex);
        return index;
    }

    public void insertShape(GroupShape groupShape, int insertIndex) {
        // References are appended in call order, with no check for an index already in the list.
        RecordRef ref = new RecordRef(groupShape, insertIndex);

        // Example: with nextIndex 5, inserting at 9 gives max(4, 9) + 1 = 10, while inserting at 3
        // gives max(4, 3) + 1 = 5, unchanged.
        ArchiveCodec.appendItem(entries, ref, false);

        // keep the next free index above every index inserted so far
        nextIndex = MathUtil.max(nextIndex - 1, insertIndex) + 1;
    }

    /**
     * A persist reference read from the file: the next free index is kept above it, so objects
     * added later never take an id the document already uses.
     */
    public void addPersistRef(int persistRef) {
        nextIndex = MathUtil.max(nextIndex - 1, persistRef) + 1;
    }

    public int allocShapeId() {
        return nextShapeId++;
    }

    public void resetShapeIds(int max) {
        // Same rule as the persist index: max 300 with nextShapeId 256 makes it 301, while max 100
        // leaves it at 256.
        nextShapeId = MathUtil.max(nextShapeId - 1, max) + 1;
    }

    public void resetGroupIds(int max) {
        nextGroupId = MathUtil.max(nextGroupId - 1, max) + 1;
    }

    public int allocGroupId() {
        return nextGroupId++;
    }

    public int allocRelId() {
        return nextRelId++;
    }


    @Override
    public void release() {
        // The items of each list are released before the list itself is destroyed.
        ArchiveCodec.releaseChildren(entries);
        if (entries != null) {
            entries.destroy();
            entries = null;
        }

        if (styleMap != null) {
            styleMap.destroy();
            styleMap = null;
        }

        ArchiveCodec.releaseChildren(ownerMap);
        if (ownerMap != null) {
            ownerMap.destroy();
            ownerMap = null;
        }
    }
}
