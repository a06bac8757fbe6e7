package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextBuilder;

// Reads animation behaviors, preset directions and slide transitions from slide markup,
// and writes formatted date and time text.
public class AnimationPresetParser extends ShapeBuilder
{

	/**
	 * Builds a color behavior from the p:by, p:from and p:to children of the given element.
	 */
	public static OpaqueColorPair buildTimeRange(SlidePart slidePart, Element element, AnimationEffect effect)
	{
		Element byElm = null;
		OpaqueColorPair tempRange = null;
		byElm = element.getChild("p:by", 0);
		if (null != byElm)
		{
			tempRange = parseColor(byElm, effect);
		}
		// A fresh pair is used both when p:by is absent and when parseColor returns null.
		if (null == tempRange)
		{
			tempRange = new OpaqueColorPair(effect);
		}
		int fromClr = 0;
		Element fromElm = null;
		fromElm = element.getChild("p:from", 0);
		if (null != fromElm)
		{
			fromClr = resolveColor(slidePart, fromElm);
		}
		Element toElm = null;
		toElm = element.getChild("p:to", 0);
		int toClr = 0;
		if (null != toElm)
		{
			toClr = resolveColor(slidePart, toElm);
		}
		// The from and to colors always overwrite whatever the "by" parse set, and a missing
		// p:from or p:to writes 0, so this must stay after the "by" step.
		tempRange.setFromColor(fromClr);
		tempRange.setToColor(toClr);
		return tempRange;
	}

	/**
	 * Reads the "by", "from" and "to" rotation attributes, converts them to degrees and derives
	 * the spin direction. A missing attribute counts as 0.
	 */
	public static ScaleValues buildScaleValues(Element element, AnimationEffect effect)
	{
		ScaleValues retVal = null;
		double byAngle = 0.0;
		double fromAngle = 0.0;
		double toAngle = 0.0;
		com.valroro.datetime.TextValue xattr = null;
		com.valroro.text.MutableString attrValue = null;
		xattr = element.getAttribute("by");
		if (null != xattr)
		{
			attrValue = xattr.getValue(false);
			// Each attribute text is released right after parsing, so only the double is kept.
			byAngle = com.valroro.datetime.AngleUtils.toDegrees(AttributeValues.parseAngle(attrValue));
			if (null != attrValue)
			{
				attrValue.release();

				attrValue = null;
			}
			xattr = null;
		}
		xattr = element.getAttribute("from");
		if (null != xattr)
		{
			attrValue = xattr.getValue(false);
			fromAngle = com.valroro.datetime.AngleUtils.toDegrees(AttributeValues.parseAngle(attrValue));
			if (null != attrValue)
			{
				attrValue.release();

				attrValue = null;
			}
			xattr = null;
		}
		xattr = element.getAttribute("to");
		if (null != xattr)
		{
			attrValue = xattr.getValue(false);
			toAngle = com.valroro.datetime.AngleUtils.toDegrees(AttributeValues.parseAngle(attrValue));
			if (null != attrValue)
			{
				attrValue.release();

				attrValue = null;
			}
			xattr = null;
		}
		// A negative "by" or "to" angle turns the rotation counter-clockwise.
		boolean clockwise = true;
		// Only "by" and "to" are made positive; "from" keeps its sign. If both are negative, both
		// become positive and the result is still counter-clockwise, because the flag is only ever
		// cleared, never toggled back. For example, by = -90 gives by 90 with clockwise false.
		if (0.0 > byAngle)
		{
			byAngle = byAngle * -1.0;
			clockwise = false;
		}
		if (0.0 > toAngle)
		{
			clockwise = false;
			toAngle = toAngle * -1.0;
		}

		retVal = new ScaleValues(effect);
		// Rounding to 6 places is skipped for an exact zero, so a missing attribute stays exactly
		// 0.0.
		byAngle = ((byAngle != 0.0) ? com.valroro.datetime.ArchiveCodec.round(byAngle, 6) : byAngle);
		fromAngle = ((fromAngle != 0.0) ? com.valroro.datetime.ArchiveCodec.round(fromAngle, 6) : fromAngle);
		toAngle = ((toAngle != 0.0) ? com.valroro.datetime.ArchiveCodec.round(toAngle, 6) : toAngle);
		retVal.setByAngle(byAngle);
		retVal.setFromAngle(fromAngle);
		retVal.setToAngle(toAngle);
		retVal.setClockwise(clockwise);
		return retVal;
	}

	/**
	 * Builds the effect and behavior for one timing node, choosing the behavior child by preset
	 * class and effect.
	 */
	public static AnimationEffect createAnimationBehavior(SlidePart slidePart, Element nodeElement,
														PresentationTypes.PresetClass animClass,
														PresentationTypes.PresetEffect animEffect,
														PresentationTypes.EntryDirection effectDir)
	{
		Element xelm = null;
		AnimationBase behavior = null;
		AnimationEffect effect = null;
		// Entrance and exit effects are built as PlaceholderContainer, while emphasis and
		// motion-path effects are plain AnimationEffect. The effect is created first because each
		// behavior builder is given it.
		if (PresentationTypes.PresetClass.APC_Entrance == animClass)
		{
			effect = new PlaceholderContainer();
			if (PresentationTypes.PresetEffect.AE_Flip == animEffect)
			{
				xelm = nodeElement.getChild("p:animRot", 0);
				behavior = buildScaleValues(xelm, effect);
			}
		}
		else if (PresentationTypes.PresetClass.APC_Emphasis == animClass)
		{
			effect = new AnimationEffect();
			if ((((((PresentationTypes.PresetEffect.AE_Change_Fill_Color == animEffect) ||
					(PresentationTypes.PresetEffect.AE_Change_Line_Color == animEffect)) ||
					(PresentationTypes.PresetEffect.AE_Color_Blend == animEffect)) ||
					(PresentationTypes.PresetEffect.AE_Flicker == animEffect)) ||
					(PresentationTypes.PresetEffect.AE_Change_Font_Color == animEffect)))
			{
				xelm = nodeElement.getChild("p:animClr", 0);
				behavior = buildTimeRange(slidePart, xelm, effect);
			}
			else if (PresentationTypes.PresetEffect.AE_Grow_Shrink == animEffect)
			{
				xelm = nodeElement.getChild("p:animScale", 0);
				behavior = readZoomFrame(xelm, effect);
			}
			else if ((PresentationTypes.PresetEffect.AE_Spin == animEffect) ||
					(PresentationTypes.PresetEffect.AE_Teeter == animEffect))
			{
				xelm = nodeElement.getChild("p:animRot", 0);
				behavior = buildScaleValues(xelm, effect);
			}
			else if (PresentationTypes.PresetEffect.AE_Transparency == animEffect)
			{
				xelm = nodeElement.getChild("p:animEffect", 0);
				behavior = readImageOpacityFilter(xelm, effect);
			}
		}
		else if ((PresentationTypes.PresetClass.APC_Exit) == animClass)
		{
			effect = new PlaceholderContainer();
			if (PresentationTypes.PresetEffect.AE_Flip == animEffect)
			{
				xelm = nodeElement.getChild("p:animRot", 0);
				behavior = buildScaleValues(xelm, effect);
			}
		}
		else if (PresentationTypes.PresetClass.APC_MotionPath == animClass)
		{
			effect = new AnimationEffect();
			MotionPath motion = new MotionPath(effect, animEffect, effectDir);
			com.valroro.text.MutableString pathNodesValue = null;
			com.valroro.datetime.TextValue xattr = null;
			// The motion-path branch reads attributes from this child without a null check, so a
			// motion-path node is expected to carry p:animMotion.
			xelm = nodeElement.getChild("p:animMotion", 0);
			xattr = xelm.getAttribute("path");
			if (null != xattr)
			{
				pathNodesValue = xattr.getValue(false);
				motion.setPath(ShapeUtils2.parsePath(pathNodesValue));
				if (null != pathNodesValue)
				{
					pathNodesValue.release();

					pathNodesValue = null;
				}
			}
			xattr = null;
			com.valroro.text.MutableString aliasValue = null;
			xattr = xelm.getAttribute("origin");
			if (null != xattr)
			{
				aliasValue = xattr.getValue(false);
				// Only the exact text "layout" clears origin-parent. Any other value sets it, and
				// an absent attribute leaves the MotionPath default.
				boolean originParent = !com.valroro.datetime.ArchiveCodec.equalsText(aliasValue, "layout");
				motion.setOriginParent(originParent);
				if (null != aliasValue)
				{
					aliasValue.release();

					aliasValue = null;
				}
			}
			xattr = null;
			Element byElement = xelm.getChild("p:by", 0);
			if (null != byElement)
			{
				xattr = null;
				xattr = byElement.getAttribute("x");
				float sofByX = AttributeValues.parseFloat(xattr.getValue(false));
				motion.setByX(sofByX);
				xattr = null;
				xattr = byElement.getAttribute("y");
				float sofByY = AttributeValues.parseFloat(xattr.getValue(false));
				motion.setByY(sofByY);
			}
			Element fromElement = xelm.getChild("p:from", 0);
			if (null != fromElement)
			{
				xattr = null;
				xattr = fromElement.getAttribute("x");
				float xFromX = AttributeValues.parseFloat(xattr.getValue(false));
				motion.setFromX(xFromX);
				xattr = null;
				xattr = fromElement.getAttribute("y");
				float sofFromY = AttributeValues.parseFloat(xattr.getValue(false));
				motion.setFromY(sofFromY);
			}
			Element toElement = xelm.getChild("p:to", 0);
			if (null != toElement)
			{
				xattr = null;
				xattr = toElement.getAttribute("x");
				float sofToX = AttributeValues.parseFloat(xattr.getValue(false));
				motion.setToX(sofToX);
				xattr = null;
				xattr = toElement.getAttribute("y");
				float sofToY = AttributeValues.parseFloat(xattr.getValue(false));
				motion.setToY(sofToY);
			}
			behavior = motion;
		}
		else if (PresentationTypes.PresetClass.APC_MediaCall == animClass)
		{
		}
		else if (PresentationTypes.PresetClass.APC_Verb == animClass)
		{
		}
		// A computed duration of 1 is stored as 0.
		int duration = computeDuration(nodeElement);
		if (1 == duration)
		{
			duration = 0;
		}
		// Classes with no branch, such as media call and verb, still return an effect, with a null
		// behavior. The same applies to any preset effect not listed in its class branch.
		if (null == effect)
		{
			effect = new AnimationEffect();
		}
		effect.setDuration(duration);
		effect.setBehavior(behavior);
		return effect;
	}

	/**
	 * Sets the direction only when presetSubtype is present and effectDir is not null. Subtypes
	 * not listed for the effect leave the current direction unchanged.
	 */
	public static void applyPresetDirection(Element element, PresentationTypes.PresetEffect effect,
											PresentationTypes.PresetClass presetClass,
											PresentationTypes.DirectionListener effectDir)
	{
		com.valroro.text.MutableString aliasValue = null;
		com.valroro.datetime.TextValue xattr = null;
		xattr = element.getAttribute("presetSubtype");
		if (null != xattr)
		{
			aliasValue = xattr.getValue(false);
			int presetSubType = AttributeValues.parseInt(aliasValue);
			if (PresentationTypes.PresetClass.APC_Entrance == presetClass)
			{
				if (((PresentationTypes.PresetEffect.AE_Fly_In == effect) ||
					(PresentationTypes.PresetEffect.AE_Wipe == effect)))
				{
					if ((8 == presetSubType))
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_Right);
						}
					}
					else if (2 == presetSubType)
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_Left);
						}
					}
					else if (4 == presetSubType)
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_Top);
						}
					}
					else if (1 == presetSubType)
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_Bottom);
						}
					}
					else if (12 == presetSubType)
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_TopRight);
						}
					}
					else if (6 == presetSubType)
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_TopLeft);
						}
					}
					else if (9 == presetSubType)
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_BottomRight);
						}
					}
					else if (3 == presetSubType)
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_BottomLeft);
						}
					}
				}
				else if (PresentationTypes.PresetEffect.AE_Split == effect)
				{
					if ((26 == presetSubType))
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_HorizontalIn);
						}
					}
					else if ((42 == presetSubType))
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_HorizontalOut);
						}
					}
					else if ((21 == presetSubType))
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_VerticalIn);
						}
					}
					else if ((37 == presetSubType))
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_VerticalOut);
						}
					}
				}
				else if ((PresentationTypes.PresetEffect.AE_Strips == effect) &&
					(presetSubType == 12))
				{
					if (null != effectDir)
					{
						effectDir.setDirection(PresentationTypes.EntryDirection.AED_BottomLeft);
					}
				}
			}
			else if (PresentationTypes.PresetClass.APC_Emphasis == presetClass)
			{
			}
			else if (PresentationTypes.PresetClass.APC_Exit == presetClass)
			{
				// For exit effects, only Split sets a direction, with the same subtype mapping
				// used for entrance Split.
				if (PresentationTypes.PresetEffect.AE_Split == effect)
				{
					if ((26 == presetSubType))
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_HorizontalIn);
						}
					}
					else if ((42 == presetSubType))
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_HorizontalOut);
						}
					}
					else if ((21 == presetSubType))
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_VerticalIn);
						}
					}
					else if ((37 == presetSubType))
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_VerticalOut);
						}
					}
				}
			}
			else if (PresentationTypes.PresetClass.APC_MotionPath == presetClass)
			{
				// A straight path line flips between top and bottom.
				if (((PresentationTypes.PresetEffect.AE_Path_Line == effect) &&
					(presetSubType == 0) && (null != effectDir)))
				{
					if (effectDir.getDirection() == PresentationTypes.EntryDirection.AED_Top)
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_Bottom);
						}
					}
					else if (effectDir.getDirection() == PresentationTypes.EntryDirection.AED_Bottom)
					{
						if (null != effectDir)
						{
							effectDir.setDirection(PresentationTypes.EntryDirection.AED_Top);
						}
					}
				}
			}
			else if (PresentationTypes.PresetClass.APC_MediaCall == presetClass)
			{
			}
			else if (PresentationTypes.PresetClass.APC_Verb == presetClass)
			{
			}
			// The subtype text is released only after every branch has finished using the parsed
			// value.
			if (null != aliasValue)
			{
				aliasValue.release();

				aliasValue = null;
			}
		}
	}

	// Reads the slide transition, looking inside markup-compatibility content when it is not a direct child.
	public static void applyTransition(Element slideElement, MasterSlide master)
	{
		Element transitionElement = slideElement.getChild("p:transition", 0);
		com.valroro.text.MutableString requiresValue = null;
		// A direct p:transition child wins. Otherwise the mc:Choice transition is used, and only
		// then the mc:Fallback one.
		if (null == transitionElement)
		{
			Element alternateElement = slideElement.getChild("mc:AlternateContent", 0);
			if (null != alternateElement)
			{
				Element requiresElement = alternateElement.getChild("mc:Choice", 0);
				if (null != requiresElement)
				{
					Element firstTransitionElement = requiresElement.getChild("p:transition", 0);
					if (null != firstTransitionElement)
					{
						transitionElement = firstTransitionElement;
						com.valroro.datetime.TextValue requiresAttribute = requiresElement.getAttribute("Requires");
						// The Requires value is kept only when the transition comes from
						// mc:Choice. For direct and fallback transitions it stays null.
						requiresValue = requiresAttribute.getValue(false);
					}
				}
				if (null == transitionElement)
				{
					Element fallbackElement = alternateElement.getChild("mc:Fallback", 0);
					if (null != fallbackElement)
					{
						transitionElement = fallbackElement.getChild("p:transition", 0);
					}
				}
			}
		}
		// A transition element with no children is not applied to the master.
		if ((null != transitionElement) && (transitionElement.children != null))
		{
			SlideTransition transition = parseTransition(transitionElement, requiresValue);
			master.setLink(transition);
			if (null != transition)
			{
				// The local reference is released once the transition has been handed to the
				// master.
				transition.release();

				transition = null;
			}
		}
		if (null != requiresValue)
		{
			requiresValue.release();

			requiresValue = null;
		}
	}

	public static void applyTiming(Element slideElement, PlaceholderOwner animElement,
								   com.valroro.datetime.NamedCellMap timingAnim)
	{
		// The parallel group is applied before the sequence group.
		applyParallelGroup(slideElement, animElement, timingAnim);
		applySequenceGroup(slideElement, animElement, timingAnim);
	}

	/**
	 * Writes month/day/year. Month and day use width 2 and the year width 0.
	 */
	public static void writeDate(TextBuilder textBuilder, int day, int month, int year)
	{
		com.valroro.text.MutableString monthBuffer = null;
		com.valroro.text.MutableString dayBuffer = null;
		com.valroro.text.MutableString yearBuffer = null;
		monthBuffer = com.valroro.datetime.ArchiveCodec.formatInt(month, 2);
		dayBuffer = com.valroro.datetime.ArchiveCodec.formatInt(day, 2);
		yearBuffer = com.valroro.datetime.ArchiveCodec.formatInt(year, 0);
		// Every buffer is appended before it is released, so the releases must stay after the
		// appends.
		textBuilder.append(monthBuffer);
		textBuilder.append('/');
		textBuilder.append(dayBuffer);
		textBuilder.append('/');
		textBuilder.append(yearBuffer);
		if (null != monthBuffer)
		{
			monthBuffer.release();

			monthBuffer = null;
		}
		if (null != dayBuffer)
		{
			dayBuffer.release();

			dayBuffer = null;
		}
		if (null != yearBuffer)
		{
			yearBuffer.release();

			yearBuffer = null;
		}
	}

	/**
	 * Writes "<weekday>, <month> <day>, <year>" using names for the weekday and month and numbers
	 * for the day and year.
	 */
	public static void writeColorValues(TextBuilder textBuilder, int weekday, int month, int day, int year)
	{
		com.valroro.text.MutableString weekdayBuffer = null;
		com.valroro.text.MutableString monthBuffer = null;
		com.valroro.text.MutableString dayBuffer = null;
		weekdayBuffer = com.valroro.datetime.ArchiveCodec.weekdayName(weekday);
		monthBuffer = com.valroro.datetime.ArchiveCodec.monthName(month);
		dayBuffer = com.valroro.datetime.ArchiveCodec.formatInt(day, 0);
		com.valroro.text.MutableString yearBuffer = com.valroro.datetime.ArchiveCodec.formatInt(year, 0);
		textBuilder.append(weekdayBuffer);
		textBuilder.append(", ");
		textBuilder.append(monthBuffer);
		// Character 32 is a space.
		textBuilder.append((char)32);
		textBuilder.append(dayBuffer);
		textBuilder.append(", ");
		textBuilder.append(yearBuffer);
		if (null != weekdayBuffer)
		{
			weekdayBuffer.release();

			weekdayBuffer = null;
		}
		if (null != dayBuffer)
		{
			dayBuffer.release();

			dayBuffer = null;
		}
		if (null != monthBuffer)
		{
			monthBuffer.release();

			monthBuffer = null;
		}
		if (null != yearBuffer)
		{
			yearBuffer.release();

			yearBuffer = null;
		}
	}

	/**
	 * Writes day/month/year, which is the reverse of the month and day order in writeDate. All
	 * three parts use width 0.
	 */
	public static void writeDateWithFlag(TextBuilder textBuilder, int day, int month, int year, boolean truncate)
	{
		// With truncate set, the year is taken modulo 100. For example, 2024 becomes 24 and 2005
		// becomes 5.
		int adjustedYear = (true == truncate) ? (year % 100) : (year);
		com.valroro.text.MutableString dayBuffer = com.valroro.datetime.ArchiveCodec.formatInt(day, 0);
		com.valroro.text.MutableString monthBuffer = null;
		com.valroro.text.MutableString yearBuffer = null;
		monthBuffer = com.valroro.datetime.ArchiveCodec.formatInt(month, 0);
		yearBuffer = com.valroro.datetime.ArchiveCodec.formatInt(adjustedYear, 0);
		textBuilder.append(dayBuffer);
		textBuilder.append('/');
		textBuilder.append(monthBuffer);
		textBuilder.append('/');
		textBuilder.append(yearBuffer);
		if (null != monthBuffer)
		{
			monthBuffer.release();

			monthBuffer = null;
		}
		if (null != dayBuffer)
		{
			dayBuffer.release();

			dayBuffer = null;
		}
		if (null != yearBuffer)
		{
			yearBuffer.release();

			yearBuffer = null;
		}
	}

	public static void writeTime(TextBuilder textBuilder, int hour, int minute, int second, boolean showSeconds, boolean lowercaseMarker)
	{
		// Converts to a 12-hour clock. Hour 0 gives 12 AM, 12 gives 12 PM and 13 gives 1 PM.
		int adjustedHour = hour % 12;
		if (0 == adjustedHour)
		{
			adjustedHour = 12;
		}
		com.valroro.text.MutableString hourBuffer = com.valroro.datetime.ArchiveCodec.formatInt(adjustedHour, 0);
		com.valroro.text.MutableString minuteBuffer = com.valroro.datetime.ArchiveCodec.formatInt(minute, 2);
		textBuilder.append(hourBuffer);
		// Character 58 is a colon.
		textBuilder.append((char)58);
		textBuilder.append(minuteBuffer);
		if (showSeconds)
		{
			// The second is formatted only when it is shown, and it is released inside the same
			// branch.
			com.valroro.text.MutableString secondBuffer = com.valroro.datetime.ArchiveCodec.formatInt(second, 2);
			textBuilder.append((char)58);
			textBuilder.append(secondBuffer);
			if (null != secondBuffer)
			{
				secondBuffer.release();

				secondBuffer = null;
			}
		}
		// The marker is based on the original 24-hour value, not the adjusted hour.
		if (lowercaseMarker)
		{
			if (hour < 12)
			{
				textBuilder.append(" a.m.");
			}
			else
			{
				textBuilder.append(" p.m.");
			}
		}
		else if (hour < 12)
		{
			textBuilder.append(" AM");
		}
		else
		{
			textBuilder.append(" PM");
		}
		if (null != hourBuffer)
		{
			hourBuffer.release();

			hourBuffer = null;
		}
		if (null != minuteBuffer)
		{
			minuteBuffer.release();

			minuteBuffer = null;
		}
	}

}
