/*
 * Builds a configured EffectAnimation from one AnimationEffect. createAnimation calls buildEffect,
 * which copies repeat settings, motion path, direction, preset class, amount, delay, duration and
 * trigger from the source effect into this factory's fields and picks an effect class from the
 * preset id. createAnimation then hands those same fields to setup. The fields are the only
 * channel between the two steps, so buildEffect must run right before setup on the same factory.
 */
package com.valroro.presentation.animation;

import com.valroro.notes.ShapeFrameView;
import com.valroro.o2.formula.AnimationBase;
import com.valroro.o2.formula.AnimationEffect;
import com.valroro.o2.formula.MotionPathBehavior;
import com.valroro.o2.formula.PathBuilder;
import com.valroro.o2.formula.PresentationTypes;
import com.valroro.o2.formula.SpinBehavior;
import com.valroro.o2.formula.ToggleNode;
import com.valroro.presentation.PresentationView;

import java.util.ArrayList;

import static com.valroro.o2.formula.PresentationTypes.EntryDirection.*;
import static com.valroro.o2.formula.PresentationTypes.AnimationEffect.*;
import static com.valroro.o2.formula.PresentationTypes.PresetClass.*;

/* Constructs animations */
public class AnimationFactory {
    /**
     * Bit layout: left 0x01, top 0x02, right 0x04, bottom 0x08, horizontal 0x10, vertical 0x20, in
     * 0x40, out 0x80, center 0x8000, slightly 0x10000, a shape or path variant code in bits 24–25,
     * entrance 0x40000000 and exit 0x80000000; AnimationTimeline tests the entrance bit to hide
     * shapes before they play.
     */
    int animationFlags;
    /**
     * Holds the source effect's duration (getDuration), not a start offset.
     */
    float startTime;
    float delay;
    PresentationTypes.AnimationStartType trigger;
    /**
     * Reset to 0 on every build; only grow/shrink and spin presets give it a value.
     */
    float amount;
    boolean repeating;
    int repeatCount;
    int repeatDelay;
    /**
     * Assigned only for motion-path presets whose behavior is present.
     */
    PathBuilder motionPath = null;

    /**
     * Returns null when srcEffect is null, otherwise the effect from buildEffect after setup has
     * been called on it.
     */
    public SequencedTransition createAnimation(AnimationEffect srcEffect, ArrayList<ShapeFrameView> users, ArrayList<ShapeFrameView> partners, AnimationListener host) {
        SequencedTransition value = null;
        EffectAnimation effect = null;
        if (srcEffect == null)
            return null;
        effect = buildEffect(srcEffect);
        if (effect != null) {
            // host must be a PresentationView, or this cast throws ClassCastException.
            effect.view = (PresentationView) host;
            // Every field passed here was just written by buildEffect; the 1.0f is a fixed
            // argument.
            effect.setup(users, partners, host, animationFlags, startTime, delay, 1.0f, trigger, amount, repeating, repeatCount, repeatDelay, motionPath);
            value = effect;
        }
        return value;
    }

    EffectAnimation buildEffect(AnimationEffect srcEffect) {
        int flags;
        flags = 0;
        EffectAnimation effect = null;
        PresentationTypes.AnimationEffect effectId;
        // Cleared before reading the behavior so a non-repeating effect does not inherit repeat
        // settings from an earlier call.
        repeatCount = 0;
        repeating = false;
        AnimationBase behavior = srcEffect.getBehavior();
        effectId = srcEffect.getPresetId();

        // Repeat settings apply only when the behavior reports both hasRepeat and isRepeating.
        if (behavior != null && behavior.hasRepeat()) {
            if (behavior.isRepeating()) {
                repeating = true;
                repeatCount = behavior.getRepeatCount();
                repeatDelay = behavior.getRepeatDelay();
                // Changing effectId also makes the class choice below pick AppearTransition
                // instead of FadeEffect.
                if (effectId == AE_Fade) // A repeating fade is played as an appear
                    effectId = AE_Appear;
            }
        }
        // Set motion path, if any
        if (srcEffect.getPresetClass() == APC_MotionPath) {
            // Assumes every motion-path preset carries a MotionPathBehavior; any other behavior
            // type throws ClassCastException.
            MotionPathBehavior mpb = (MotionPathBehavior) srcEffect.getBehavior();
            if (mpb != null)
                motionPath = mpb.getPath();

            // Variant code in bits 24–25: inverted triangle 1, figure 8 2; inverted square and all
            // other paths keep 0.
            if (motionPath != null) {
                if (effectId == AE_Inverted_Triangle)
                    flags |= 0x01000000;
                else if (effectId == AE_Inverted_Square)
                    flags |= 0x00000000;
                else if (effectId == AE_Figure_8)
                    flags |= 0x02000000;
            }
        }

        PresentationTypes.PresetClass presetClass = srcEffect.getPresetClass();

        // A bitmask: each AED_ value is tested on its own, so combined directions set several
        // bits; for example, a value with both the top and left bits gives flags 0x02 | 0x01 =
        // 0x03.
        int dir = srcEffect.getDirection().getValue();

        // Set direction flags
        if ((AED_Top.getValue() & dir) != 0)
            flags |= 0x02;
        if ((AED_Bottom.getValue() & dir) != 0)
            flags |= 0x08;
        if ((AED_Left.getValue() & dir) != 0)
            flags |= 0x01;
        if ((AED_Right.getValue() & dir) != 0)
            flags |= 0x04;
        if ((AED_In.getValue() & dir) != 0)
            flags |= 0x40;
        if ((AED_Out.getValue() & dir) != 0)
            flags |= 0x80;
        if ((AED_Horizontal.getValue() & dir) != 0)
            flags |= 0x10;
        if ((AED_Vertical.getValue() & dir) != 0)
            flags |= 0x20;
        if ((AED_Center.getValue() & dir) != 0)
            flags |= 0x008000;
        if ((dir & AED_Slightly.getValue()) != 0)
            flags |= 0x10000;

        // Set animation behavior flags
        if (presetClass == APC_Entrance)
            flags |= 0x40000000;
        else if (presetClass == APC_Exit)
            flags |= 0x80000000;

        // Stored before the class is chosen, because the mask branches below OR their shape code
        // straight into animationFlags.
        animationFlags = flags;
        amount = 0;

        // Read amount and timing, then build the effect
        if (effectId == AE_Grow_Shrink) {
            // Assumes the grow/shrink behavior is a ToggleNode, as the spin branch assumes a
            // SpinBehavior.
            ToggleNode tn = (ToggleNode) srcEffect.getBehavior();
            amount = (float) tn.getAmount();
        } else if (effectId == AE_Spin) {
            SpinBehavior sb = (SpinBehavior) srcEffect.getBehavior();
            amount = (float) sb.getAmount();
        }

        // A negative delay is clamped, so -0.5 becomes 0.
        delay = srcEffect.getDelay() >= 0 ? srcEffect.getDelay() : 0;
        startTime = srcEffect.getDuration();
        trigger = srcEffect.getTrigger();
        // Order matters: every id test above the presetClass check wins over it, so a motion-path
        // preset gets PathTransition only if its id matches none of those tests. Ids matched
        // nowhere fall back to FadeEffect, so every path through this chain assigns an effect.
        if (effectId == AE_Fade)
            effect = new FadeEffect();
        else if (effectId == AE_Fly_In) {
            effect = new FlyEffect(); // "Fly In"
        } else if (effectId == AE_Fly_Out) {
            effect = new FlyEffect(); // "Fly Out"
        } else if (effectId == AE_Appear) {
            effect = new AppearTransition();
        } else if (effectId == AE_Zoom) {
            effect = new ScaleMoveTransition();
        } else if (effectId == AE_Faded_Zoom) {
            effect = new ScaleFadeEffect();
        } else if (effectId == AE_Rise_Up) {
            effect = new CurveSlideTransition();
        } else if (effectId == AE_Sink_Down) {
            effect = new CurveSlideTransition();
        } else if (effectId == AE_Grow_Shrink) {
            effect = new GrowShrinkEffect();
        } else if (effectId == AE_Grow_and_Turn) {
            effect = new GrowTurnEffect();
        } else if (presetClass == APC_MotionPath) {
            // Reached for motion-path presets whose id matched none of the earlier tests; the path
            // itself travels through motionPath.
            effect = new PathTransition();
        } else if (effectId == AE_Float)
            effect = new FloatEffect();
        else if (effectId == AE_Float_In_Out)
            effect = new FloatInOutEffect();
        else if (effectId == AE_Wipe)
            effect = new GradientSlideTransition();
        else if (effectId == AE_Split)
            effect = new SplitTransition2();
        else if (effectId == AE_Strips)
            effect = new StripsTransition();
        else if (effectId == AE_Random_Bars)
            effect = new RandomBarsTransition();
        else if (effectId == AE_Bounce)
            effect = new SlideTransition2();
        else if (effectId == AE_Faded_Swivel)
            effect = new ScaleXFadeEffect();
        else if (effectId == AE_Swivel)
            effect = new FlipScaleTransition();
        else if (effectId == AE_Spin)
            effect = new RotateTransition2();
        else if (effectId == AE_Spinner)
            effect = new ScaleRotateTransition2();
        else if (effectId == AE_Teeter)
            effect = new WobbleTransition();
        else if (effectId == AE_Flash_Bulb)
            effect = new PulseTransition();
        else if (effectId == AE_Flicker)
            effect = new ColorFadeTransition();
        else if (effectId == AE_Transparency)
            effect = new FadeTransition();
        else if (effectId == AE_Lighten)
            effect = new LightenEffect();
        else if (effectId == AE_Darken)
            effect = new DarkenEffect();
        else if (effectId == AE_Desaturate)
            effect = new DesaturateEffect();
        else if (effectId == AE_Expand)
            effect = new FadeTransition2();
        else if (effectId == AE_Contract)
            effect = new FadeTransition2();
        else if (effectId == AE_Curve)
            effect = new CurlTransition();
        else if (effectId == AE_Spiral)
            effect = new PathTransition2();
        else if (effectId == AE_Pinwheel)
            effect = new ScaleRotateTransition();
        else if (effectId == AE_Revolve)
            effect = new CurveTransition();
        else if (effectId == AE_Boomerang)
            effect = new ArcSwingTransition();
        else if (effectId == AE_Credits)
            effect = new SlideTransition3();
        else if (effectId == AE_Blink)
            effect = new AlphaPulseTransition();
        else if (effectId == AE_Color_Blend)
            effect = new ColorBlendEffect();
        else if (effectId == AE_Change_Fill_Color)
            effect = new TintEffect();
        else if (effectId == AE_Complementary_Color)
            effect = new ScaleYTransition();
        else if (effectId == AE_Complementary_Color_2)
            effect = new ScaleXTransition();
        else if (effectId == AE_Contrasting_Color)
            effect = new ShrinkTransition();
        else if (effectId == AE_Peek_In)
            effect = new SlideTransition();
        else if (effectId == AE_Peek_Out)
            effect = new SlideTransition();
        else if (effectId == AE_Wheel)
            effect = new FullSweepTransition();
        else if (effectId == AE_Circle) {
            // Mask shape code in bits 24–25: circle 0, square 1, diamond 2, plus 3; for plus, that
            // is 3 << 24 = 0x03000000.
            animationFlags |= 0x0000;
            effect = new MaskedTransition();
        } else if (effectId == AE_Square) {
            animationFlags |= 0x01000000;
            effect = new MaskedTransition();
        } else if (effectId == AE_Diamond) {
            animationFlags |= 0x02000000;
            effect = new MaskedTransition();
        } else if (effectId == AE_Plus) {
            animationFlags |= 0x03000000;
            effect = new MaskedTransition();
        } else if (effectId == AE_Wedge)
            effect = new HalfSweepTransition();
        else if (effectId == AE_Checkerboard)
            effect = new TileTransition();
        else
            effect = new FadeEffect();
        return effect;
    }
}
