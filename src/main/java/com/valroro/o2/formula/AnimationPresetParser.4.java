package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

/**
 * Converts presentation transition markup into SlideTransition values through the static
 * parseTransition.
 */
public class AnimationPresetParser extends ShapeBuilder {

	// Reads a slide transition from the given element and builds the matching SlideTransition.
	public static SlideTransition parseTransition(Element e, MutableString ns) {
		// The returned transition carries these defaults for any attribute or child that is
		// absent: no effect, no direction, fast speed, zero duration and advance time, advance on
		// click, and no spokes.
		PresentationTypes.TransitionEffect effect = PresentationTypes.TransitionEffect.TE_None;
		PresentationTypes.TransitionDirection direction = PresentationTypes.TransitionDirection.TEO_None;
		PresentationTypes.TransitionSpeed speed = PresentationTypes.TransitionSpeed.TS_Fast;
		int duration = 0;
		int time = 0;
		boolean advanceOnClick = true;
		boolean thruBlack = false;
		boolean hasBounce = false;
		boolean horizontal = false;
		int spokes = 0;

		// One holder serves every attribute read in this method. It is released once, just before
		// the transition is built.
		CellHolder tempHolder = new CellHolder();
		 e.readAttribute("spd", tempHolder);
		MutableString T = tempHolder.detachAsText();
		// An spd value other than slow, med or fast leaves the speed at fast.
		if (T != null) {
			if (ArchiveCodec.equalsText(T, "slow"))
				speed = PresentationTypes.TransitionSpeed.TS_Slow;
			else if (ArchiveCodec.equalsText(T, "med"))
				speed = PresentationTypes.TransitionSpeed.TS_Medium;
			else if (ArchiveCodec.equalsText(T, "fast"))
				speed = PresentationTypes.TransitionSpeed.TS_Fast;

			if (T != null) {

				T.release();
				T = null;
			}
		}

		// The namespaced dur is tried first. The literal p:dur is read only while the holder is
		// still empty, so a namespaced value wins when both are present.
		if (ns != null)
			e.readAttribute(ns, "dur", tempHolder);

		if (tempHolder.isEmpty())
			e.readAttribute("p:dur", tempHolder);

		T = tempHolder.detachAsText();
		if (T != null) {
			duration = AttributeUtil.parseInt(T);
			if (T != null) {

				T.release();
				T = null;
			}
		}

		 e.readAttribute("advTm", tempHolder);
		T = tempHolder.detachAsText();
		if (T != null) {
			time = AttributeUtil.parseInt(T);
			if (T != null) {

				T.release();
				T = null;
			}
		}

		 e.readAttribute("advClick", tempHolder);
		T = tempHolder.detachAsText();
		if (T != null) {
			advanceOnClick = AttributeUtil.parseBoolean(T);
			if (T != null) {

				T.release();
				T = null;
			}
		}


		// Only the first child element names the effect, and later children are ignored. Each
		// effect is accepted under the given namespace or under its literal p: name. A child that
		// matches none of them leaves the effect at TE_None, but its spokes and dir attributes are
		// still read below.
		Element cl = e.getChild(0);
		if (cl != null) {
			// Some effects preset a direction or the horizontal flag here. The dir attribute read
			// after the effect-specific checks can override either one.
			if (cl.matchesPath(ns, "blinds") || cl.equalsName("p:blinds")) {
				effect = PresentationTypes.TransitionEffect.TE_Blinds;
				horizontal = true;
			} else if (cl.matchesPath(ns, "checker") || cl.equalsName("p:checker")) {
				effect = PresentationTypes.TransitionEffect.TE_Checkerboard;
				direction = PresentationTypes.TransitionDirection.TEO_Right;
			} else if (cl.matchesPath(ns, "circle") || cl.equalsName("p:circle")) {
				effect = PresentationTypes.TransitionEffect.TE_Shape_Circle;
			} else if (cl.matchesPath(ns, "comb") || cl.equalsName("p:comb")) {
				effect = PresentationTypes.TransitionEffect.TE_Comb;
			} else if (cl.matchesPath(ns, "conveyor") || cl.equalsName("p:conveyor")) {
				effect = PresentationTypes.TransitionEffect.TE_Conveyor;
			} else if (cl.matchesPath(ns, "cover") || cl.equalsName("p:cover")) {
				effect = PresentationTypes.TransitionEffect.TE_Cover;
				direction = PresentationTypes.TransitionDirection.TEO_Left;
			} else if (cl.matchesPath(ns, "cut") || cl.equalsName("p:cut")) {
				effect = PresentationTypes.TransitionEffect.TE_Cut;
			} else if (cl.matchesPath(ns, "doors") || cl.equalsName("p:doors")) {
				effect = PresentationTypes.TransitionEffect.TE_Doors;
				horizontal = true;
			} else if (cl.matchesPath(ns, "diamond") || cl.equalsName("p:diamond")) {
				effect = PresentationTypes.TransitionEffect.TE_Shape_Diamond;
			} else if (cl.matchesPath(ns, "dissolve") || cl.equalsName("p:dissolve")) {
				effect = PresentationTypes.TransitionEffect.TE_Dissolve;
			} else if (cl.matchesPath(ns, "fade") || cl.equalsName("p:fade")) {
				effect = PresentationTypes.TransitionEffect.TE_Fade;
			} else if (cl.matchesPath(ns, "ferris") || cl.equalsName("p:ferris")) {
				effect = PresentationTypes.TransitionEffect.TE_FerrisWheel;
			} else if (cl.matchesPath(ns, "flash") || cl.equalsName("p:flash")) {
				effect = PresentationTypes.TransitionEffect.TE_Flash;
			} else if (cl.matchesPath(ns, "flip") || cl.equalsName("p:flip")) {
				effect = PresentationTypes.TransitionEffect.TE_Flip;
			} else if (cl.matchesPath(ns, "flythrough") || cl.equalsName("p:flythrough")) {
				effect = PresentationTypes.TransitionEffect.TE_FlyThrough;
				direction = PresentationTypes.TransitionDirection.TEO_In;
			} else if (cl.matchesPath(ns, "gallery") || cl.equalsName("p:gallery")) {
				effect = PresentationTypes.TransitionEffect.TE_Gallery;
			} else if (cl.matchesPath(ns, "glitter") || cl.equalsName("p:glitter")) {
				effect = PresentationTypes.TransitionEffect.TE_Glitter_Diamonds;
				direction = PresentationTypes.TransitionDirection.TEO_Left;
			} else if (cl.matchesPath(ns, "honeycomb") || cl.equalsName("p:honeycomb")) {
				effect = PresentationTypes.TransitionEffect.TE_Honeycomb;
				direction = PresentationTypes.TransitionDirection.TEO_RightDown;
			} else if (cl.matchesPath(ns, "newsflash") || cl.equalsName("p:newsflash")) {
				effect = PresentationTypes.TransitionEffect.TE_NewsFlash;
			} else if (cl.matchesPath(ns, "pan") || cl.equalsName("p:pan")) {
				effect = PresentationTypes.TransitionEffect.TE_Pan;
				direction = PresentationTypes.TransitionDirection.TEO_Left;
			} else if (cl.matchesPath(ns, "plus") || cl.equalsName("p:plus")) {
				effect = PresentationTypes.TransitionEffect.TE_Shape_Plus;
			} else if (cl.matchesPath(ns, "prism") || cl.equalsName("p:prism")) {
				effect = PresentationTypes.TransitionEffect.TE_Cube;
				direction = PresentationTypes.TransitionDirection.TEO_Left;
			} else if (cl.matchesPath(ns, "pull") || cl.equalsName("p:pull")) {
				effect = PresentationTypes.TransitionEffect.TE_Uncover;
				direction = PresentationTypes.TransitionDirection.TEO_Left;
			} else if (cl.matchesPath(ns, "push") || cl.equalsName("p:push")) {
				effect = PresentationTypes.TransitionEffect.TE_Push;
				direction = PresentationTypes.TransitionDirection.TEO_Left;
			} else if (cl.matchesPath(ns, "random") || cl.equalsName("p:random")) {
				effect = PresentationTypes.TransitionEffect.TE_Random;
			} else if (cl.matchesPath(ns, "randomBar") || cl.equalsName("p:randomBar")) {
				effect = PresentationTypes.TransitionEffect.TE_RandomBars;
				horizontal = true;
			} else if (cl.matchesPath(ns, "reveal") || cl.equalsName("p:reveal")) {
				effect = PresentationTypes.TransitionEffect.TE_Reveal;
				direction = PresentationTypes.TransitionDirection.TEO_Left;
			} else if (cl.matchesPath(ns, "ripple") || cl.equalsName("p:ripple")) {
				effect = PresentationTypes.TransitionEffect.TE_Ripple;
				direction = PresentationTypes.TransitionDirection.TEO_Center;
			} else if (cl.matchesPath(ns, "shred") || cl.equalsName("p:shred")) {
				effect = PresentationTypes.TransitionEffect.TE_Shred_Strips;
				direction = PresentationTypes.TransitionDirection.TEO_In;
			} else if (cl.matchesPath(ns, "split") || cl.equalsName("p:split")) {
				effect = PresentationTypes.TransitionEffect.TE_Split;
				direction = PresentationTypes.TransitionDirection.TEO_Out;
				horizontal = true;
			} else if (cl.matchesPath(ns, "strips") || cl.equalsName("p:strips")) {
				effect = PresentationTypes.TransitionEffect.TE_Strips;
				direction = PresentationTypes.TransitionDirection.TEO_LeftUp;
			} else if (cl.matchesPath(ns, "warp") || cl.equalsName("p:warp")) {
				effect = PresentationTypes.TransitionEffect.TE_Zoom;
				direction = PresentationTypes.TransitionDirection.TEO_Out;
			} else if (cl.matchesPath(ns, "wedge") || cl.equalsName("p:wedge")) {
				effect = PresentationTypes.TransitionEffect.TE_Clock_Wedge;
			} else if (cl.matchesPath(ns, "wheel") || cl.equalsName("p:wheel")) {
				effect = PresentationTypes.TransitionEffect.TE_Clock_Clockwise;
			} else if (cl.matchesPath(ns, "wheelReverse") || cl.equalsName("p:wheelReverse")) {
				effect = PresentationTypes.TransitionEffect.TE_Clock_CounterClockwise;
			} else if (cl.matchesPath(ns, "window") || cl.equalsName("p:window")) {
				effect = PresentationTypes.TransitionEffect.TE_Window;
				horizontal = true;
			} else if (cl.matchesPath(ns, "wipe") || cl.equalsName("p:wipe")) {
				effect = PresentationTypes.TransitionEffect.TE_Wipe;
				direction = PresentationTypes.TransitionDirection.TEO_Left;
			} else if (cl.matchesPath(ns, "switch") || cl.equalsName("p:switch")) {
				effect = PresentationTypes.TransitionEffect.TE_Switch;
			} else if (cl.matchesPath(ns, "vortex") || cl.equalsName("p:vortex")) {
				effect = PresentationTypes.TransitionEffect.TE_Vortex;
				direction = PresentationTypes.TransitionDirection.TEO_Left;
			} else if (cl.matchesPath(ns, "zoom") || cl.equalsName("p:zoom")) {
				effect = PresentationTypes.TransitionEffect.TE_Zoom;
				direction = PresentationTypes.TransitionDirection.TEO_Out;
			}

			// These checks refine the effect chosen above from the child's own attributes. Some
			// replace it with a variant, such as TE_Glitter_Hexagons or TE_Shred_Particles.
			if (PresentationTypes.TransitionEffect.TE_Reveal == effect) {
				 cl.readAttribute("thruBlk", tempHolder);
				T = tempHolder.detachAsText();
				if (T != null && ArchiveCodec.equalsText(T, "1")) {
					thruBlack = true;
				}
			} else if (PresentationTypes.TransitionEffect.TE_Split == effect) {
				 cl.readAttribute("orient", tempHolder);
				T = tempHolder.detachAsText();
				// Split is preset to horizontal, and only an orient of vert turns that off.
				if (T != null && ArchiveCodec.equalsText(T, "vert")) {
					horizontal = false;
					thruBlack = false;
				}
			} else if (PresentationTypes.TransitionEffect.TE_Fly == effect) {
				 cl.readAttribute("hasBounce", tempHolder);
				T = tempHolder.detachAsText();
				if (T != null && ArchiveCodec.equalsText(T, "1")) {
					hasBounce = true;
					thruBlack = false;
				}
			} else if (PresentationTypes.TransitionEffect.TE_Glitter_Diamonds == effect) {
				 cl.readAttribute("pattern", tempHolder);
				T = tempHolder.detachAsText();
				if (T != null && ArchiveCodec.equalsText(T, "hexagon")) {
					effect = PresentationTypes.TransitionEffect.TE_Glitter_Hexagons;
					thruBlack = false;
				}
			} else if (PresentationTypes.TransitionEffect.TE_Shred_Strips == effect) {
				 cl.readAttribute("pattern", tempHolder);
				T = tempHolder.detachAsText();
				if (T != null && ArchiveCodec.equalsText(T, "rectangle")) {
					effect = PresentationTypes.TransitionEffect.TE_Shred_Particles;
					thruBlack = false;
				}
			} else if (PresentationTypes.TransitionEffect.TE_Cube == effect) {
				boolean inverted = false;
				boolean content = false;
				 cl.readAttribute("isInverted", tempHolder);
				T = tempHolder.detachAsText();
				if (T != null) {
					if (ArchiveCodec.equalsText(T, "1")) {
						inverted = true;
					}
					if (T != null) {

						T.release();
					}
				}

				 cl.readAttribute("isContent", tempHolder);
				T = tempHolder.detachAsText();
				if (T != null) {
					if (ArchiveCodec.equalsText(T, "1")) {
						content = true;
					}
					if (T != null) {

						T.release();
						T = null;
					}
				}

				if (inverted && content) {
					effect = PresentationTypes.TransitionEffect.TE_Orbit;
				} else if (inverted) {
					effect = PresentationTypes.TransitionEffect.TE_Box;
				} else if (content) {
					effect = PresentationTypes.TransitionEffect.TE_Rotate;
				}
				thruBlack = false;
			} else if (PresentationTypes.TransitionEffect.TE_Cut == effect || PresentationTypes.TransitionEffect.TE_Fade == effect) {
				 cl.readAttribute("thruBlk", tempHolder);
				T = tempHolder.detachAsText();
				if (T != null) {
					thruBlack = true;
					if (T != null) {

						T.release();
						T = null;
					}
				}
			} else if (PresentationTypes.TransitionEffect.TE_FlyThrough == effect) {
				 cl.readAttribute("hasBounce", tempHolder);
				T = tempHolder.detachAsText();
				if (T != null) {
					hasBounce = true;
					if (T != null) {

						T.release();
					}
				} else {
					hasBounce = false;
				}

				 // Here only dir="out" has an effect. The general dir read further down sees the
				 // same attribute again and maps it as well.
				 cl.readAttribute("dir", tempHolder);
				T = tempHolder.detachAsText();
				if (T != null) {
					if (ArchiveCodec.equalsText(T, "out")) {
						direction = PresentationTypes.TransitionDirection.TEO_Out;
					}
					if (T != null) {

						T.release();
						T = null;
						thruBlack = false;
					} else {
						thruBlack = false;
					}
				} else {
					thruBlack = false;
				}
			}

			// The reveal, split, glitter and shred branches read an attribute without releasing
			// it. This releases that text before T is reused for spokes.
			if (T != null) {

				T.release();
				T = null;
			}

			 // spokes is read for every effect, not only the wheel ones, and stays 0 when absent.
			 cl.readAttribute("spokes", tempHolder);
			T = tempHolder.detachAsText();
			if (T != null) {
				spokes = T.toInt();
				if (T != null) {

					T.release();
					T = null;
				}
			}

			 // This runs after every effect-specific preset, so an explicit dir replaces the
			 // preset direction. horz and vert change only the horizontal flag. An unrecognised
			 // value keeps whatever direction was preset.
			 cl.readAttribute("dir", tempHolder);
			T = tempHolder.detachAsText();
			if (T != null) {
				if (ArchiveCodec.equalsText(T, "l")) {
					direction = PresentationTypes.TransitionDirection.TEO_Left;
				} else if (ArchiveCodec.equalsText(T, "r")) {
					direction = PresentationTypes.TransitionDirection.TEO_Right;
				} else if (ArchiveCodec.equalsText(T, "t")) {
					direction = PresentationTypes.TransitionDirection.TEO_Top;
				} else if (ArchiveCodec.equalsText(T, "b")) {
					direction = PresentationTypes.TransitionDirection.TEO_Bottom;
				} else if (ArchiveCodec.equalsText(T, "horz")) {
					horizontal = true;
				} else if (ArchiveCodec.equalsText(T, "vert")) {
					horizontal = false;
				} else if (ArchiveCodec.equalsText(T, "out")) {
					direction = PresentationTypes.TransitionDirection.TEO_Out;
				} else if (ArchiveCodec.equalsText(T, "in")) {
					direction = PresentationTypes.TransitionDirection.TEO_In;
				} else if (ArchiveCodec.equalsText(T, "u")) {
					direction = PresentationTypes.TransitionDirection.TEO_Up;
				} else if (ArchiveCodec.equalsText(T, "d")) {
					direction = PresentationTypes.TransitionDirection.TEO_Down;
				} else if (ArchiveCodec.equalsText(T, "lu")) {
					direction = PresentationTypes.TransitionDirection.TEO_LeftUp;
				} else if (ArchiveCodec.equalsText(T, "ld")) {
					direction = PresentationTypes.TransitionDirection.TEO_LeftDown;
				} else if (ArchiveCodec.equalsText(T, "ru")) {
					direction = PresentationTypes.TransitionDirection.TEO_RightUp;
				} else if (ArchiveCodec.equalsText(T, "rd")) {
					direction = PresentationTypes.TransitionDirection.TEO_RightDown;
				} else if (ArchiveCodec.equalsText(T, "center")) {
					direction = PresentationTypes.TransitionDirection.TEO_Center;
				}

				if (T != null) {

					T.release();
				}
			}
		}

		if (tempHolder != null) {

			tempHolder.release();
			tempHolder = null;
		}

		SlideTransition transition = new SlideTransition();
		transition.setEffect(effect);
		transition.setDirection(direction);
		transition.setSpeed(speed);
		transition.setAdvanceOnClick(advanceOnClick);
		transition.setAdvanceTime(time);
		transition.setDuration(duration);
		transition.setThruBlack(thruBlack);
		transition.setHasBounce(hasBounce);
		transition.setSpokes(spokes);
		transition.setHorizontal(horizontal);

		return transition;
	}

}
