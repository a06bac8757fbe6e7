/*
 * Holds three NodeLists given to the constructor and frees them on dispose.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

public class ResourceTriple extends BaseValue {
	protected NodeList primary = null;
	protected NodeList secondary = null;
	protected NodeList tertiary = null;

	public ResourceTriple(NodeList first, NodeList second, NodeList third) {
		primary = first;
		secondary = second;
		tertiary = third;
	}

    @Override
    public void dispose() {
		// Each list's children are released through ArchiveCodec before the list itself, and each
		// field is nulled afterwards so a repeated dispose skips its release.
		ArchiveCodec.releaseChildren(primary);
        if (null!=primary)
        {
            primary.release(); primary=null;
        }
		ArchiveCodec.releaseChildren(secondary);
        if (null!=secondary)
        {
            secondary.release(); secondary=null;
        }
		ArchiveCodec.releaseChildren(tertiary);
        if (null!=tertiary)
        {
            tertiary.release(); tertiary=null;
        }
	}

}
