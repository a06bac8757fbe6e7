/*
 * Holds a hyperlink's slide target Guid, a text value and a relationship id, each of which is
 * replaced by first releasing the old one. copy builds a new link, passes the base-class state
 * through copyTo, then copies the text and, only for the specific-slide link type, the Guid.
 * dispose releases all three fields and sets them to null, so a second call does nothing. The URL
 * and tooltip setters pass straight through to the base class.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Guid;
import com.valroro.text.MutableString;

public class SlideAction extends HyperlinkBase
{
    /**
     * Stays null until setActionCopy runs. findIndex looks it up in the master, and copy
     * duplicates it only for specific-slide links.
     */
    protected Guid action = null;
    protected MutableString hyperlink = null;

    public SlideAction()
    {
        action = null;
        hyperlink = null;
    }


    @Override
    public int findIndex(SlideMaster2 pMaster)
    {
        return pMaster.indexOfMatch(action);
    }

    public void setHyperlink(MutableString pText)
    {
        // The previous value is released before it is replaced, so each assignment leaves only one
        // live value in the field.
        if (hyperlink != null)
        {
            hyperlink.release();
            hyperlink = null;
        }
        hyperlink = ArchiveCodec.copyOrDefault(pText, true, Constants.TriState._invalid_bool);
    }

    public void setActionCopy(Guid pNum)
    {
        // An existing Guid is reused, and its contents are overwritten by copyTo.
        if (action == null)
            action = new Guid();
        pNum.copyTo(action);
    }


    @Override
    public HyperlinkBase copy()
    {
        SlideAction pLink = new SlideAction();
        copyTo(pLink);
        // The text is copied only when it is set; otherwise the new link keeps the null from its
        // constructor.
        if (hyperlink != null)
            pLink.hyperlink = ArchiveCodec.copyOrDefault(hyperlink, false, Constants.TriState._invalid_bool);
        switch (SLinkType)
        {
            // Only a specific-slide link carries a Guid target; for every other type, the copy's
            // action stays null.
            case _hyperlink_specific_slide:
                if (action != null)
                {
                    pLink.action = new Guid();
                    action.copyTo(pLink.action);
                }
                break;
        }
        return pLink;
    }

    public MutableString getHyperlink()
    {
        return hyperlink;
    }

    @Override
    public void dispose()
    {
        // Each field is set to null after it is released, so repeated dispose calls or later
        // setters never release the same value twice.
        if (action != null)
        {
            action.release();
            action = null;
        }
        if (hyperlink != null)
        {
            hyperlink.release();
            hyperlink = null;
        }
        if (relationId != null)
        {
            relationId.release();
            relationId = null;
        }
    }

    /** The relationship id the link was read with (r:id); kept as a copy. */
    protected MutableString relationId = null;

    public void setRelationId(MutableString pId)
    {
        if (relationId != null)
        {
            relationId.release();
            relationId = null;
        }
        relationId = ArchiveCodec.copyOrDefault(pId, false, Constants.TriState._invalid_bool);
    }

    /** A URL link's target (see setLinkAddress). */
    public void setUrl(MutableString pUrl)
    {
        setLinkAddress(pUrl);
    }

    public void setTooltip(MutableString pTooltip)
    {
        setLinkTooltip(pTooltip);
    }

}
