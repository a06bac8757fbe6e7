package com.valroro.o2.formula;

//=================================================================
// Presentation support types
//-----------------------------------------------------------------
// This class contains the definitions of types that represent various
// properties used by presentation and animation.
public class PresentationTypes {
    // Unit an animation iterates over.
    public enum AnimationIterateType {
        /**
         * Element, letter and word units carry no codes; only the name and the declaration order
         * tell them apart.
         */
        AIT_Element, AIT_Letter, AIT_Word
    }

    // Moment an animation starts.
    public enum AnimationStartType {
        AST_OnClick, AST_WithPrevious, AST_AfterPrevious
    }

    // Holder of an animation entry direction.
    public static final class DirectionRef {
        /**
         * The default constructor sets this to AED_None. The other constructor and setDirection
         * store whatever they are given, null included.
         */
        private EntryDirection direction;

        /**
         * Default Constructor
         */
        public DirectionRef() {
            // AED_None has value 0x00, so an unset holder contributes no bits.
            direction = EntryDirection.AED_None;
        }

        /**
         * DirectionRef Constructor
         * 
         * @param direction the initial direction
         */
        public DirectionRef(EntryDirection direction) {
            this.direction = direction;
        }

        /**
         * Get the direction
         * 
         * @return the direction
         */
        public EntryDirection getDirection() {
            return direction;
        }

        /**
         * Set the direction
         * 
         * @param direction the new direction
         */
        public void setDirection(EntryDirection direction) {
            this.direction = direction;
        }
    }

    // Values used by various animations to refer to directional arguments.
    public enum EntryDirection {
        /**
         * Each base direction owns one bit, so any mix of them can be ORed without collisions.
         * Bits 0x1000 to 0x4000 are not used, and AED_Slightly sits at 0x8000.
         */
        AED_None(0x00), // direction not specified
        AED_Top(0x01), // top
        AED_Bottom(0x02), // bottom
        AED_Left(0x04), // left
        AED_Right(0x08), // right
        AED_In(0x10), // inside
        AED_Out(0x20), // outside
        AED_Horizontal(0x40), // horizontal
        AED_Vertical(0x80), // vertical
        AED_Both(0x100), // both
        AED_Across(0x200), // across
        AED_Center(0x400), // center
        AED_From(0x800), // from
        AED_Slightly(0x8000), // slightly

        /*--- Derived values ---*/

        AED_TopLeft(AED_Top.getValue() | AED_Left.getValue()), AED_TopRight(
                AED_Top.getValue() | AED_Right.getValue()), AED_BottomLeft(
                AED_Bottom.getValue() | AED_Left.getValue()), AED_BottomRight(
                AED_Bottom.getValue() | AED_Right.getValue()), AED_HorizontalIn(
                AED_Horizontal.getValue() | AED_In.getValue()), AED_HorizontalOut(
                AED_Horizontal.getValue() | AED_Out.getValue()), AED_VerticalIn(
                AED_Vertical.getValue() | AED_In.getValue()), AED_VerticalOut(
                AED_Vertical.getValue() | AED_Out.getValue()), AED_CenterIn(
                AED_Center.getValue() | AED_In.getValue()), AED_CenterOut(
                AED_Center.getValue() | AED_Out.getValue()),

        /**
         * Derived constants are ORs of the base bits. Each one may only combine constants declared
         * above it, which is why the base values come first. AED_FromCenter is 0x800 | 0x400 =
         * 0xC00.
         */
        AED_FromCenter(AED_From.getValue() | AED_Center.getValue()), AED_FromTop(
                AED_From.getValue() | AED_Top.getValue()), AED_FromBottom(
                AED_From.getValue() | AED_Bottom.getValue()), AED_FromLeft(
                AED_From.getValue() | AED_Left.getValue()), AED_FromRight(
                AED_From.getValue() | AED_Right.getValue()), AED_FromTopLeft(
                AED_From.getValue() | AED_Top.getValue() | AED_Left.getValue()), AED_FromTopRight(
                AED_From.getValue() | AED_Top.getValue() | AED_Right.getValue()),

        /**
         * Three-bit combinations work the same way: AED_FromBottomRight is 0x800 | 0x02 | 0x08 =
         * 0x80A.
         */
        AED_FromBottomLeft(AED_From.getValue() | AED_Bottom.getValue()
                | AED_Left.getValue()), AED_FromBottomRight(AED_From.getValue()
                | AED_Bottom.getValue() | AED_Right.getValue()), AED_SlightlyIn(
                AED_Slightly.getValue() | AED_In.getValue()), AED_SlightlyOut(
                AED_Slightly.getValue() | AED_Out.getValue()),

        /*--- Counts ---*/

        AED_One(0x10000), AED_Two(0x20000), AED_Three(0x40000), AED_Four(
                0x80000), AED_Eight(0x100000);

        /**
         * The count constants AED_One to AED_Eight use 0x10000 to 0x100000, above every direction
         * bit, so a count and a direction never share a bit.
         */
        private final int value;

        private EntryDirection(int value) {
            this.value = value;
        }

        /**
         * Bit value of the direction.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * Enumeration of animation effects.
     */
    public enum AnimationEffect {
        /**
         * No explicit codes are attached, so inserting or removing a constant shifts the ordinal()
         * of every constant after it.
         */
        AE_Appear, AE_Disappear, AE_Blinds, AE_Box, AE_Change_Font, AE_Change_Font_Color, AE_Change_Font_Size, AE_Change_Font_Style, AE_Checkerboard, AE_Crawl, AE_Crescent_Moon, AE_Diamond, AE_Dissolve, AE_Equal_Triangle, AE_Fly_In, AE_Fly_Out, AE_Football,
        AE_4_Point_Star, AE_5_Point_Star, AE_6_Point_Star, AE_8_Point_Star,

        AE_Heart, AE_Hexagon, AE_Light_Speed, AE_Octagon, AE_Parallelogram,
        AE_Peek, AE_Peek_In, AE_Peek_Out,
        AE_Pentagon, AE_Plus, AE_Random_Bars, AE_Random_Effects, AE_Square, AE_Circle, AE_Split, AE_Strips, AE_Trapezoid, AE_Wedge, AE_Wheel, AE_Wipe, AE_Teardrop,
        AE_Thin_Line, AE_Triangle,

        AE_Expand, AE_Contract, AE_Bold_Flash, AE_Brush_On_Color, AE_Brush_On_Underline, AE_Fade, AE_Faded_Swivel, AE_Faded_Zoom, AE_Change_Fill_Color, AE_Flash_Bulb,
        AE_Change_Line_Color, AE_Color_Reveal, AE_Color_Wave,

        AE_Float_In_Out, AE_Revolve,
        AE_Ease, AE_Float, AE_Grow, AE_Grow_Shrink, AE_Grow_and_Turn, AE_Grow_With_Color, AE_Rise_Up, AE_Shimmer, AE_Sink_Down, AE_Spinner, AE_Spin, AE_Stretch, AE_Transparency,

        AE_Compress,
        AE_Complementary_Color, AE_Complementary_Color_2,
        AE_Contrasting_Color,
        AE_Darken, AE_Desaturate, AE_Lighten, AE_Color_Blend,
        AE_Flash_Once, AE_Flicker, AE_Teeter,
        AE_Blink, AE_Unfold, AE_Zoom,

        AE_Arc, AE_Boomerang, AE_Bounce, AE_Blast, AE_Bold_Reveal, AE_Credits, AE_Curve, AE_Drop, AE_Flip, AE_Fold, AE_Glide, AE_Pinwheel, AE_Sling, AE_Spiral, AE_Style_Emphasis, AE_Swish, AE_Swivel, AE_Wave, AE_Whip, AE_Zip,

        // Path verbs
        AE_Bounced, AE_Curvy, AE_Decaying_Wave, AE_Diagonal, AE_Funnel, AE_Heart_Beat, AE_Path_Line, AE_Sine_Wave, AE_Spring, AE_Stairs, AE_S_Curve, AE_Turn, AE_Zigzag,

        // Standard shapes
        AE_Bean, AE_Buzz_Saw, AE_Curved_Square, AE_Curved_X, AE_Curvy_Star, AE_Figure_8, AE_Inverted_Square, AE_Inverted_Triangle, AE_Loop_The_Loop, AE_Neutron, AE_Peanut, AE_Pointy_Star, AE_Swoosh,

        // Media verbs
        AE_Play, AE_Pause, AE_Stop,

        AE_Custom
    }

    // Animation Preset class.
    public enum PresetClass {
        APC_Entrance, APC_Emphasis, APC_Exit, APC_MotionPath, APC_MediaCall, APC_Verb
    }

    /**
     * Enumeration for effect speed.
     */
    public enum TransitionSpeed {
        /**
         * TS_None comes first and has ordinal 0.
         */
        TS_None, // none
        TS_Slow, // slow
        TS_Medium, // medium
        TS_Fast // fast
    }

    // Enumeration for transition entry and exit direction.
    public enum TransitionDirection {
        /**
         * Base transition directions are single bits from 0x0001 to 0x0040, so they can be ORed.
         */
        TEO_None(0x0000), // no direction
        TEO_Left(0x0001), // from/to left
        TEO_Top(0x0002), // from/to top
        TEO_Right(0x0004), // from/to right
        TEO_Bottom(0x0008), // from/to bottom
        TEO_Center(0x0010), // to/from center
        TEO_In(0x0020), // move/zoom inside
        TEO_Out(0x0040), // move/zoom outside
        /*-----------------------*/
        /* Combined cases. */
        /*-----------------------*/
        TEO_Up(TEO_Top.getValue()), // upward motion
        /**
         * TEO_Up, TEO_Down, TEO_ToLeft and TEO_ToRight reuse the values of TEO_Top, TEO_Bottom,
         * TEO_Left and TEO_Right. Looking a constant up by its value therefore cannot tell the
         * alias from the base.
         */
        TEO_Down(TEO_Bottom.getValue()), // downward motion
        TEO_ToLeft(TEO_Left.getValue()), // from/to left
        TEO_ToRight(TEO_Right.getValue()), // from/to right
        /**
         * Diagonals OR two directions: TEO_RightUp is 0x0004 | 0x0002 = 0x0006, and TEO_LeftDown
         * is 0x0001 | 0x0008 = 0x0009.
         */
        TEO_RightUp(TEO_Right.getValue() | TEO_Up.getValue()), // right and up
        TEO_LeftDown(TEO_Left.getValue() | TEO_Down.getValue()), // left and down
        TEO_RightDown(TEO_Right.getValue() | TEO_Down.getValue()), // right and down
        TEO_LeftUp(TEO_Left.getValue() | TEO_Up.getValue()); // left and up

        private final int value;

        private TransitionDirection(int value) {
            this.value = value;
        }

        /**
         * The same bit value is returned for aliases that share a value.
         */
        public int getValue() {
            return value;
        }
    }

    // Transition enumeration
    public enum TransitionEffect {
        /**
         * Effects carry no codes, so moving a constant changes the ordinal() of those after it.
         */
        TE_None, // none
        TE_Cut, // cut
        TE_Fade, // fade
        TE_Push, // push
        TE_Wipe, // wipe
        TE_Split, // split
        TE_Reveal, // reveal
        TE_RandomBars, // random bars
        TE_Shape_Rect, // shape - rect
        TE_Shape_Circle, // shape - circle
        TE_Shape_Plus, // shape - plus
        TE_Shape_Diamond, // shape - diamond
        TE_Uncover, // uncover
        TE_Cover, // cover
        TE_Flash, // flash
        TE_Dissolve, // dissolve
        TE_Checkerboard, // checkerboard
        TE_Blinds, // blinds
        TE_Clock_Clockwise, // clock - clockwise
        TE_Clock_CounterClockwise, // clock - counter clockwise
        TE_Ripple, // ripple
        TE_Honeycomb, // honeycomb
        TE_Glitter_Hexagons, // glitter - hexagons
        TE_Glitter_Diamonds, // glitter - diamonds
        TE_Vortex, // vortex
        TE_Shred_Strips, // shred - strips
        TE_Shred_Particles, // shred - particles
        TE_Switch, // switch
        TE_Flip, // flip
        TE_Gallery, // gallery
        TE_Cube, // cube
        TE_Doors, // doors
        TE_Box, // box
        TE_Zoom, // zoom
        TE_Pan, // pan
        TE_FerrisWheel, // ferris wheel
        TE_Conveyor, // conveyor
        TE_Rotate, // rotate
        TE_Window, // window
        TE_Orbit, // orbit
        TE_Fly, // fly
        TE_FlyThrough, // fly through
        TE_Comb, // comb
        TE_NewsFlash, // newsflash
        TE_Random, // random
        TE_Strips, // strips
        TE_Clock_Wedge
    }
}
