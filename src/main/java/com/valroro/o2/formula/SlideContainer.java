/*
 * Holds a slide-level shape's layout records in an owned list, plus key and title strings that it
 * retains. addLayout points each layout's container back at this object. getLayout and getRecord
 * count only attached layouts, while getLayoutAt and countLayouts go by raw list position. dispose
 * releases the layouts, the list and both strings.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class SlideContainer extends SlideShape
{
    protected NodeList list = null;
    protected MutableString key = null;
    protected MutableString title = null;

    public SlideContainer (SlideMaster2 master)
    {
        super (master);
        list = ArchiveCodec.getDefaultState ();
        key = null;
        title = null;
    }

	/**
	 * Creates a layout on this container's sheet and adds it through addLayout.
	 */
	public LayoutAwareRecord createLayout()
	{
        LayoutAwareRecord attached = new LayoutAwareRecord (sheet);
		addLayout(attached);
        if (attached != null)
			attached.release ();
		return attached;
	}
    /**
     * index counts attached layouts only: with A attached, B detached and C attached, index 1
     * returns C, and an index past the attached ones returns null.
     */
    public LayoutAwareRecord getLayout (int index)
    {
        return (LayoutAwareRecord) SlideShape.findAttached (list, index);
    }

    @Override
    public MutableString getKey () { return key; }

    /**
     * The new key is retained and the old one released. Passing the current key does nothing, so a
     * string is never released and then retained again. null clears the key.
     */
    public void setKey (MutableString key)
    {
        if (key != this.key)
        {
            if (this.key != null)
            {
                this.key.release ();
                this.key = null;
            }
            this.key = key != null ? (MutableString) key.retain () : null;
        }
    }
    public void addLayout (LayoutAwareRecord attached)
    {
        // Sets the back link before appending, so the layout is in the list only once it knows its
        // container.
        attached.container = SlideContainer.this;
        ArchiveCodec.appendItem (list, attached, true);
    }

    public LayoutAwareRecord getLayoutAt (int index)
    {
        return (LayoutAwareRecord) ArchiveCodec.itemAt2 (list, index);
    }
    /**
     * Same retain and release rules as setKey.
     */
    public void setTitle (MutableString title)
    {
        if (title != this.title)
        {
            if (this.title != null)
            {
                this.title.release ();
                this.title = null;
            }
            this.title = title != null ? (MutableString) title.retain () : null;
        }
    }
    @Override
    public MutableString getTitle () { return title; }

    public int countAttachedLayouts ()
    {
        return SlideShape.countAttached (list);
    }

    /**
     * The attached layouts, as getLayout counts them.
     */
    public int getRecordCount ()
    {
        return countAttachedLayouts ();
    }

    public LayoutAwareRecord getRecord (int index)
    {
        return getLayout (index);
    }

    /**
     * Counts every layout in the list, attached or not.
     */
    public int countLayouts ()
    {
        return ArchiveCodec.countItems2 ((ArrayValue) list);
    }

    @Override
    public void dispose ()
    {
        ArchiveCodec.releaseChildren (list);
        if (list != null)
        {
            list.release ();
            list = null;
        }
        if (key != null)
        {
            key.release ();
            key = null;
        }
        if (title != null)
        {
            title.release ();
            title = null;
        }
    }
}
