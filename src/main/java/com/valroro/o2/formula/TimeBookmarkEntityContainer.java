/*
 * Pairs a bookmark entity record with a second default record under one container. Reads and
 * writes go through the two children in a fixed order, entity first, and onRelease frees both and
 * nulls the fields.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TimeBookmarkEntityContainer extends GroupShape {
    public BookmarkEntity entity = null;
    public DefaultRecord4 bookmark = null;
    
    public TimeBookmarkEntityContainer () {
        super((byte)15, (char)0, (char)PptConstants.RecordType.RT_BookmarkEntityAtom.getCode());
        this.entity = new BookmarkEntity ();
        this.bookmark = new DefaultRecord4 ();
    }

    @Override
    public boolean readAtom(ByteArrayReader r, IdCounter storage) {
        boolean success = true;
        
        // The entity is always read, but the bookmark is read only if the entity read succeeded,
        // because && short-circuits. A failed entity read therefore leaves bookmark holding its
        // defaults.
        success &= this.entity.readAtomChecked(r, storage);
        success = success && this.bookmark.readAtomChecked(r, storage);
        
        return success;
    }

    @Override
    public boolean writeAtom(BufferWriter w, IdCounter storage) {
        boolean success = true;
        success &= this.entity.writeAtomOptional(w, storage);
        return success && this.bookmark.writeAtomOptional(w, storage);
    }

    @Override
    public void onRelease() {
        if (this.entity != null) {
            this.entity.release();
            this.entity = null;
        }
        if (this.bookmark != null) {
            this.bookmark.release();
            this.bookmark = null;
        }
            
    }
}
