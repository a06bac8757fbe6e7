/*
 * Builds a TextureTransition for a slide transition. playTransition calls createTransition, which
 * stores flags, duration and offset in this factory's fields, then passes those fields to prepare.
 * The two steps must therefore stay in that order on the same instance. createTransition maps
 * TE_None to a cut, derives the duration, packs option, direction and variant bits, then chooses
 * the transition class.
 */
package com.valroro.presentation.animation;

import android.graphics.Bitmap;

import com.valroro.o2.formula.PresentationTypes;
import com.valroro.o2.formula.SlideTransition;
import com.valroro.presentation.SingleSlideView;

/* Generates transitions */
public class TransitionFactory {
    /**
     * Bits: right 0x01, bottom 0x02, left 0x04, top 0x08 (a different order from the animation
     * direction bits), horizontal 0x10 or vertical 0x20, in 0x40, out 0x80, secondary option
     * 0x100, primary option 0x200, center 0x8000, a clock code in bits 17–18 and a shape code in
     * bits 24–25.
     */
    int flags;
    float offset;
    /**
     * Set by resolveDuration: the effect's own duration, or a speed-based default when that is 0.
     */
    float duration;

    TextureTransition createTransition(SlideTransition effect) {
        TextureTransition value = null;
        PresentationTypes.TransitionEffect ti = effect.getEffect();
        // TE_None is remapped to TE_Cut here, so it ends up as a CrossFadeEffect and the later
        // TE_None branch is never taken.
        if (ti == PresentationTypes.TransitionEffect.TE_None)
            ti = PresentationTypes.TransitionEffect.TE_Cut;
        int direction = effect.getDirection().getValue();

        // Set duration and offset
        duration = resolveDuration(effect);
        // Always zero in this factory.
        offset = 0;

        // Set option flags
        int inBits = 0;
        inBits = effect.isPrimaryOption() ? inBits | 0x00000200 : inBits;
        inBits = effect.isSecondaryOption() ? inBits | 0x00000100 : inBits;

        // Set direction flags
        if ((PresentationTypes.TransitionDirection.TEO_Left.getValue() & direction) != 0)
            inBits |= 0x00000004;
        if ((PresentationTypes.TransitionDirection.TEO_Top.getValue() & direction) != 0)
            inBits |= 0x00000008;
        if ((PresentationTypes.TransitionDirection.TEO_Right.getValue() & direction) != 0)
            inBits |= 0x00000001;
        if ((PresentationTypes.TransitionDirection.TEO_Bottom.getValue() & direction) != 0)
            inBits |= 0x00000002;
        if ((PresentationTypes.TransitionDirection.TEO_Center.getValue() & direction) != 0)
            inBits |= 0x00008000;
        if ((PresentationTypes.TransitionDirection.TEO_In.getValue() & direction) != 0)
            inBits |= 0x00000040;
        if ((PresentationTypes.TransitionDirection.TEO_Out.getValue() & direction) != 0)
            inBits |= 0x00000080;
        // Exactly one of the horizontal and vertical bits is always set.
        if (effect.isHorizontal())
            inBits |= 0x00000010;
        else
            inBits |= 0x00000020;

        // Customize behavior for specific effects
        switch (ti) {
            // Variant codes let one class draw several looks. Shapes use bits 24–25, with shred
            // and glitter sharing codes; for example, TE_Glitter_Diamonds gives 0x02000000 to
            // GlitterTransition. Clock effects use bits 17–18: clockwise 1 (0x20000),
            // counterclockwise 2 (0x40000), wedge 3 (0x60000).
            case TE_Shape_Circle:
                inBits |= 0x00000000;
                break;
            case TE_Shape_Rect:
            case TE_Glitter_Hexagons:
            case TE_Shred_Strips:
                inBits |= 0x01000000;
                break;
            case TE_Shape_Diamond:
            case TE_Shred_Particles:
            case TE_Glitter_Diamonds:
                inBits |= 0x02000000;
                break;
            case TE_Shape_Plus:
                inBits |= 0x03000000;
                break;
            case TE_Clock_Clockwise:
                inBits |= 0x00020000;
                break;
            case TE_Clock_CounterClockwise:
                inBits |= 0x00040000;
                break;
            case TE_Clock_Wedge:
                inBits |= 0x00060000;
                break;
        }

        // Stored before the class is chosen, because some branches below OR further bits onto
        // this.flags.
        this.flags = inBits;

        // Create specific transition
        if (ti == PresentationTypes.TransitionEffect.TE_FerrisWheel)
            value = new FerrisWheelEffect();
        else if (ti == PresentationTypes.TransitionEffect.TE_Blinds)
            value = new BlindsTransition();
        else if (ti == PresentationTypes.TransitionEffect.TE_Dissolve)
            value = new DissolveTransition();
        else if (ti == PresentationTypes.TransitionEffect.TE_Flash)
            value = new FlashTransition();
        else if (ti == PresentationTypes.TransitionEffect.TE_Glitter_Diamonds)
            value = new GlitterTransition();
        else if (ti == PresentationTypes.TransitionEffect.TE_Glitter_Hexagons)
            value = new GlitterTransition();
        else if (ti == PresentationTypes.TransitionEffect.TE_Honeycomb)
            value = new HoneycombTransition();
        else if (ti == PresentationTypes.TransitionEffect.TE_RandomBars)
            value = new RandomBarsTransition2();
        else if (ti == PresentationTypes.TransitionEffect.TE_Ripple)
            value = new RippleTransition();
        else if (ti == PresentationTypes.TransitionEffect.TE_Shred_Strips)
            value = new ShredTransition();
        else if (ti == PresentationTypes.TransitionEffect.TE_Shred_Particles)
            value = new ShredTransition();
        else if (ti == PresentationTypes.TransitionEffect.TE_Vortex)
            value = new VortexTransition();
        else if (ti == PresentationTypes.TransitionEffect.TE_Fade)
            value = new FadeTransition3();
        else if (ti == PresentationTypes.TransitionEffect.TE_None)
            value = null;
        else if (ti == PresentationTypes.TransitionEffect.TE_Split)
            value = new SplitGradientTransition();
        else if (ti == PresentationTypes.TransitionEffect.TE_Wipe)
            value = new MaskSlideTransition();
        else if (ti == PresentationTypes.TransitionEffect.TE_Zoom)
            value = new CrossFadeTransition();
        else if (ti == PresentationTypes.TransitionEffect.TE_FlyThrough)
            value = new FlyThroughTransition();
        else if (ti == PresentationTypes.TransitionEffect.TE_Cube)
            value = new FlipTransition();
        else if (ti == PresentationTypes.TransitionEffect.TE_Flip)
            value = new FlipEffect();
        else if (ti == PresentationTypes.TransitionEffect.TE_Pan)
            value = new SplitTransition();
        else if (ti == PresentationTypes.TransitionEffect.TE_Push)
            value = new PushTransition();
        else if (ti == PresentationTypes.TransitionEffect.TE_Window)
            value = new SplitZoomTransition();
        else if (ti == PresentationTypes.TransitionEffect.TE_Doors)
            value = new DoorsTransition();
        else if (ti == PresentationTypes.TransitionEffect.TE_Box)
            value = new BoxTransition();
        else if (ti == PresentationTypes.TransitionEffect.TE_Rotate)
            value = new RotateTransition();
        else if (ti == PresentationTypes.TransitionEffect.TE_Orbit)
            value = new OrbitTransition();
        else if (ti == PresentationTypes.TransitionEffect.TE_Reveal)
            value = new SplitImageTransition();
        else if (ti == PresentationTypes.TransitionEffect.TE_Clock_Clockwise)
            value = new SplitImageTransition2();
        else if (ti == PresentationTypes.TransitionEffect.TE_Shape_Circle) {
            // Circle keeps shape code 0, diamond 2 and plus 3, the same codes the switch set
            // above.
            this.flags |= 0x00000000;
            value = new BitmapSnapshotTransition();
        } else if (ti == PresentationTypes.TransitionEffect.TE_Shape_Diamond) {
            this.flags |= 0x02000000;
            value = new BitmapSnapshotTransition();
        } else if (ti == PresentationTypes.TransitionEffect.TE_Shape_Plus) {
            this.flags |= 0x03000000;
            value = new BitmapSnapshotTransition();
        } else if (ti == PresentationTypes.TransitionEffect.TE_Cut)
            value = new CrossFadeEffect();
        else {
            // Any effect not listed above, such as TE_Shape_Rect, TE_Clock_CounterClockwise or
            // TE_Clock_Wedge, ends up as FadeTransition3 with the primary option bit 0x200 forced
            // on. An explicit TE_Fade keeps its options as given.
            this.flags |= 0x00000200;
            value = new FadeTransition3();
        }
        return value;
    }

    /**
     * Returns null only when createTransition does. prepare receives the fields that
     * createTransition has just set, plus a fixed 1.0f.
     */
    public TextureTransition playTransition(SlideTransition effect, AnimationListener host, SingleSlideView view, Bitmap start, Bitmap end) {
        TextureTransition transition = createTransition(effect);
        if (transition != null) {
            transition.prepare(host, view, start, end, flags, duration, offset, 1.0f);
        }
        return transition;
    }

    // Calculate duration if not fixed
    float resolveDuration(SlideTransition effect) {
        // A non-zero duration is used as is. Zero falls back to the speed: for example, TS_Medium
        // gives 700.0f, while TS_None or an unlisted speed leaves 0.
        int duration = effect.getDuration();
        if (duration == 0) {
            PresentationTypes.TransitionSpeed speed = effect.getSpeed();
            if (speed == PresentationTypes.TransitionSpeed.TS_None)
                duration = 0;
            else if (speed == PresentationTypes.TransitionSpeed.TS_Slow)
                duration = 1000;
            else if (speed == PresentationTypes.TransitionSpeed.TS_Medium)
                duration = 700;
            else if (speed == PresentationTypes.TransitionSpeed.TS_Fast)
                duration = 300;
        }
        return (float) duration;
    }
}
