/*
 * Pairs an owner SheetModel with its own copy of a FormatSpec plus two flags; the copy is disposed
 * when replaced or released, while the owner is only held.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.DateFormatBase;

class SlideRefWrapper extends DateFormatBase
{
	public SheetModel owner = null;

	public FormatSpec target = null;

	public boolean pending = false;

	public boolean owned = false;
	
	public SlideRefWrapper(SheetModel owner, FormatSpec target, boolean owned)
	{
		this.owner = owner;
		this.target = (FormatSpec)(target != null?target.copy():null);
		this.pending = false;
		this.owned = owned;
	}
	
	
	public FormatSpec getTarget()
	{
		return this.target;
	}

	public void setTarget(FormatSpec s)
	{
		// Passing the target already held is a no-op, so it is not disposed before being copied.
		if(s != this.target)
		{
			if(this.target != null)
			{
				this.target.dispose();
				this.target = null;
			}
			
			this.target = (FormatSpec)(s != null?s.copy():null);
		}
	}

	public boolean isOwned()
	{
		return this.owned;
	}

	@Override
	public void release()
	{
		if(this.target != null)
		{
			this.target.dispose();
			this.target = null;
		}
	}

}
