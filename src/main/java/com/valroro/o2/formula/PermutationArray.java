package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

/// Permutation Array Class
class PermutationArray extends Node {

    /// Number of entries
    public int count = 0;

    /// actual data
    public int[] indices = null;

    /// Constructor
    public PermutationArray() {
        super();
        count = 0;
        indices = null;
    }

    /// Size on disk
    /// <return>Size on disk</return>
    @Override
    public int measure(CharValue formulaSize) {
        // Each entry takes 2 bytes on disk, e.g. 5 entries give 10.
        return count * 2;
    }

    /// Initialize array with sequential values
    /// <param name='nCount'>Number of entries</param>
    public void initialize(int nCount) {
        // Fills indices with 0..nCount-1; for nCount <= 0, indices is left as it was.
        count = nCount;
        if (nCount > 0) {
            indices = new int[nCount];
            for (int i = 0; i < nCount; i++) {
                indices[i] = i;
            }
        }
    }

    /// Move an entry from one location to another
    /// <param name='nOldPos'>Old Position</param>
    /// <param name='nNewPos'>New Position</param>
    public void moveElement(int nOldPos, int nNewPos) {
        // Both positions must be in 0..count-1. The entries between them shift by one, e.g.
        // [0,1,2,3] moving 0 to 2 gives [1,2,0,3].
        if (nOldPos != nNewPos) {
            int n = indices[nOldPos];
            if (nOldPos < nNewPos) {
                for (int i = nOldPos; i < nNewPos; i++) {
                    indices[i] = indices[i + 1];
                }
            } else {
                for (int i = nOldPos; i > nNewPos; i--) {
                    indices[i] = indices[i - 1];
                }
            }
            indices[nNewPos] = n;
        }
    }

    // Initialize from a record reader
    /// <param name='dis'>Record reader</param>
    /// <return>True if successful, otherwise false</return>
    @Override
    public boolean readAndMatch(CharValue formulaSize, RecordReader dis, int sz_) {
        // An odd trailing byte is ignored, e.g. sz_ of 7 gives 3 entries.
        count = sz_ / 2;
        indices = new int[count];
        for (int i = 0; i < count; i++) {
            indices[i] = ArchiveCodec.readChar2(dis);
        }
        return true;
    }

    // Write using BiffWriter
    /// <param name='dos'>Record writer</param>
    /// <return>True if successful, otherwise false</return>
    @Override
    public boolean matchText(CharValue formulaSize, BiffWriter dos) {
        boolean result = true;
        for (int i = 0; result && i < count; i++) {
            // Each value is cast to char, so only its low 16 bits are written.
            result = ArchiveCodec.writeCharToStream(dos, (char) (indices[i]));
        }
        return result;
    }

    /// Insert at a particular location
    /// <param name='nPos'>Location to insert at</param>
    public void insertAt(int nPos) {

        // nPos must be in 0..count. The new entry gets the largest value plus one; with no
        // entries, or all zeros, it gets 1.
        int nNew = 0, i = 0, j = 0;
        int[] pNew = new int[count + 1];
        for (i = 0; i < count; i++) {
            if (indices[i] > nNew) {
                nNew = indices[i];
            }
        }

        for (j = 0; j < nPos; j++) {
            pNew[j] = indices[j];
        }

        // For example, [2,0,1] with nPos 1 gives [2,3,0,1].
        pNew[nPos] = ++nNew;

        for (i = j; i < count; i++) {
            pNew[i + 1] = indices[i];
        }

        count++;

        indices = null;
        indices = pNew;
    }

    /// Remove an entry
    /// <param name='nPos'>Location to remove from</param>
    public void removeAt(int nPos) {
        // count must be at least 1 and nPos in 0..count-1. The remaining values are not
        // renumbered, e.g. [2,3,0,1] removing position 1 gives [2,0,1].
        int[] pNew = new int[count - 1];
        int i = 0, j = 0;

        for (j = 0; j < nPos; j++) {
            pNew[j] = indices[j];
        }

        for (i = j + 1; i < count; i++) {
            pNew[i - 1] = indices[i];
        }

        count--;

        indices = null;
        indices = pNew;
    }


    /// Release any resources
    @Override
    public void onRelease() {
        indices = null;
    }
}
