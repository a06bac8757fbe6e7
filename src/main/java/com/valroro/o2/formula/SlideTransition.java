package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * The transition a slide plays when it comes on screen: the effect with its direction and speed,
 * how the show advances (on click, or after advanceTime), and the effect's options. The PPT reader
 * fills it from the transition atom, the PPTX reader from p:transition; the presentation view
 * plays it. Every value is a plain field, so copy gives an independent transition.
 */
public class SlideTransition extends BaseValue
{
	public PresentationTypes.TransitionEffect effect = PresentationTypes.TransitionEffect.TE_None;
	public PresentationTypes.TransitionDirection direction = PresentationTypes.TransitionDirection.TEO_None;
	public PresentationTypes.TransitionSpeed speed = PresentationTypes.TransitionSpeed.TS_None;
	/** Advance after advanceTime milliseconds (PPT). */
	public boolean autoAdvance = false;
	/** Advance on a click (PPTX advClick); on unless the markup turns it off. */
	public boolean advanceOnClick = true;
	public int advanceTime = 0;
	/** Duration in milliseconds; 0 means the speed decides. */
	public int duration = 0;
	/** The fade or cut goes through black; the transition's first option. */
	public boolean throughBlack = false;
	/** The effect bounces at its end; the transition's second option. */
	public boolean hasBounce = false;
	public boolean loopSound = false;
	/** Spokes of a wheel or clock effect. */
	public int spokes = 0;
	/** Horizontal rather than vertical (blinds, split, random bars, ...). */
	public boolean horizontal = false;

	public SlideTransition()
	{
	}

	public PresentationTypes.TransitionEffect getEffect()
	{
		return effect;
	}

	public void setEffect(PresentationTypes.TransitionEffect effect)
	{
		this.effect = effect;
	}

	public PresentationTypes.TransitionDirection getDirection()
	{
		return direction;
	}

	public void setDirection(PresentationTypes.TransitionDirection direction)
	{
		this.direction = direction;
	}

	/** The PPT reader calls the direction the transition's option. */
	public void setOption(PresentationTypes.TransitionDirection option)
	{
		setDirection(option);
	}

	public PresentationTypes.TransitionSpeed getSpeed()
	{
		return speed;
	}

	public void setSpeed(PresentationTypes.TransitionSpeed speed)
	{
		this.speed = speed;
	}

	public boolean isAutoAdvance()
	{
		return autoAdvance;
	}

	public void setAutoAdvance(boolean autoAdvance)
	{
		this.autoAdvance = autoAdvance;
	}

	public boolean isAdvanceOnClick()
	{
		return advanceOnClick;
	}

	public void setAdvanceOnClick(boolean advanceOnClick)
	{
		this.advanceOnClick = advanceOnClick;
	}

	public int getAdvanceTime()
	{
		return advanceTime;
	}

	public void setAdvanceTime(int advanceTime)
	{
		this.advanceTime = advanceTime;
	}

	public int getDuration()
	{
		return duration;
	}

	public void setDuration(int duration)
	{
		this.duration = duration;
	}

	public boolean isThroughBlack()
	{
		return throughBlack;
	}

	public void setThroughBlack(boolean throughBlack)
	{
		this.throughBlack = throughBlack;
	}

	/** The PPTX reader's name for setThroughBlack (thruBlk). */
	public void setThruBlack(boolean thruBlack)
	{
		setThroughBlack(thruBlack);
	}

	public boolean hasBounce()
	{
		return hasBounce;
	}

	public void setHasBounce(boolean hasBounce)
	{
		this.hasBounce = hasBounce;
	}

	public boolean isLoopSound()
	{
		return loopSound;
	}

	public void setLoopSound(boolean loopSound)
	{
		this.loopSound = loopSound;
	}

	public int getSpokes()
	{
		return spokes;
	}

	public void setSpokes(int spokes)
	{
		this.spokes = spokes;
	}

	public boolean isHorizontal()
	{
		return horizontal;
	}

	public void setHorizontal(boolean horizontal)
	{
		this.horizontal = horizontal;
	}

	/** The PPT atom stores the orientation as vertical; it is kept as its opposite, horizontal. */
	public void setVertical(boolean vertical)
	{
		setHorizontal(!vertical);
	}

	public boolean isVertical()
	{
		return !horizontal;
	}

	/** The first option: through black. */
	public boolean isPrimaryOption()
	{
		return throughBlack;
	}

	/** The second option: bounce. */
	public boolean isSecondaryOption()
	{
		return hasBounce;
	}
}
