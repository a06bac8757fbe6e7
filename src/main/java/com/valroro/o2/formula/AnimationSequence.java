package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

/**
 * The animation timeline of a slide: its effects in the order the loaders add them, which is the
 * order the show plays them.
 */
public class AnimationSequence extends BaseValue
{
	public NodeList effects = null;

	public AnimationSequence()
	{
		this.effects = ArchiveCodec.getDefaultState();
	}

	/**
	 * Appends an effect. The sequence keeps the caller's reference; the effect is not retained
	 * again, so the caller must not release it.
	 */
	public void addEffect(BaseValue effect)
	{
		ArchiveCodec.appendItem(this.effects, effect, false);
	}

	/** The effects, in play order; the list stays owned by the sequence. */
	public ArrayValue getEffects()
	{
		return this.effects;
	}

	@Override
	public void dispose()
	{
		// The effects are released before the list that holds them.
		ArchiveCodec.releaseChildren(this.effects);
		if (this.effects != null)
		{
			this.effects.release();
			this.effects = null;
		}
	}
}
