/*
 * Stores a link's type, address and tooltip, the two strings held as MutableStrings that dispose
 * releases. The setters release the old string before storing what ArchiveCodec.copyOrDefault
 * returns for the new one, and copyTo fills another link's fields the same way. findIndex,
 * getHandle and getParagraph give -1 or null here, and several methods are aliases that forward to
 * them or to the getters.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

public class HyperlinkBase extends BaseValue
{
	public HyperlinkBase()
	{
		this.SLinkType = TextEnums.LinkType._hyperlink_none;
		this.SLinkAddress = null;
		this.SLinkTooltip = null;
	}

	public int findIndex(SlideMaster2 officeTheme)
	{
		return -1;
	}

	public TextEnums.LinkType getLinkType()
	{
		return this.SLinkType;
	}

	public MutableString getHandle()
	{
		return null;
	}

	public void setLinkType(TextEnums.LinkType val)
	{
		this.SLinkType = val;
	}

	public MutableString LinkAddressStyleDefine()
	{
		return this.SLinkAddress;
	}

	public MutableString LinkTooltipStyleDefine()
	{
		return this.SLinkTooltip;
	}

	public HyperlinkBase copy()
	{
		HyperlinkBase local = new HyperlinkBase();
		copyTo(local);
		return local;
	}

	/**
	 * The tooltip is always taken over, the address only for the URL type; for other types target
	 * keeps the address it had.
	 */
	public void copyTo(HyperlinkBase target)
	{
		target.SLinkType = this.SLinkType;
		target.SLinkTooltip = ArchiveCodec.copyOrDefault(this.SLinkTooltip, false, Constants.TriState._invalid_bool);
		switch (this.SLinkType)
		{
			case _hyperlink_url:
				target.SLinkAddress = ArchiveCodec.copyOrDefault(this.SLinkAddress, false, Constants.TriState._invalid_bool);
				break;
			default:
				break;
		}
	}

	public RangeRef getParagraph()
	{
		return null;
	}

	@Override
	public void dispose()
	{
		if (this.SLinkAddress != null)
		{
			this.SLinkAddress.release();
			this.SLinkAddress = null;
		}
		if (this.SLinkTooltip != null)
		{
			this.SLinkTooltip.release();
			this.SLinkTooltip = null;
		}
	}

	public void setLinkAddress(MutableString address)
	{
		if (this.SLinkAddress != null)
		{
			this.SLinkAddress.release();
			this.SLinkAddress = null;
		}
		this.SLinkAddress = ArchiveCodec.copyOrDefault(address, false, Constants.TriState._invalid_bool);
	}

	public void setLinkTooltip(MutableString aTooltip)
	{
		if (this.SLinkTooltip != null)
		{
			this.SLinkTooltip.release();
			this.SLinkTooltip = null;
		}
		this.SLinkTooltip = ArchiveCodec.copyOrDefault(aTooltip, false, Constants.TriState._invalid_bool);
	}

	protected TextEnums.LinkType SLinkType = TextEnums.LinkType._hyperlink_none;
	protected MutableString SLinkTooltip = null;
	protected MutableString SLinkAddress = null;

	public TextEnums.LinkType getActionType()
	{
		return getLinkType();
	}

	public MutableString getLinkTooltip()
	{
		return LinkTooltipStyleDefine();
	}

	public HyperlinkBase cloneValue()
	{
		return copy();
	}

	/**
	 * Passes on findIndex, which gives -1 in this class.
	 */
	public int getSlideIndex(SlideMaster2 presentation)
	{
		return findIndex(presentation);
	}
}
