package com.valroro.o2.formula;

/**
 * Maps a numeric animation preset code, read within its preset class, onto the effect enum. The
 * static method reads no state from ShapeBuilder.
 */
public class AnimationPresetParser
    extends ShapeBuilder
{
/**
 * Returns the effect for a code within its class and, for some codes, writes a default direction
 * into directionRef. The same number means different effects in different classes: code 2 gives
 * AE_Fly_In for entrance, AE_Change_Font for emphasis, AE_Fly_Out for exit, AE_Triangle for motion
 * paths and AE_Pause for media calls. That is why the class is always tested before the code.
 * directionRef may be null, and every write to it is guarded. When a code sets no direction,
 * directionRef keeps whatever value the caller put there, so a holder reused across calls can
 * still show a direction from an earlier preset.
 */
public static PresentationTypes.AnimationEffect resolveEffect
    (
    int nPresetType,
    PresentationTypes.PresetClass presetClass,
    PresentationTypes.DirectionRef directionRef
    )
{
// Fallback for every code not listed. This covers gaps such as entrance 4, 7 or 11, negative
// values, a null or unmatched presetClass, and every APC_Verb code. The class comparisons use ==
// with the constant on the left, so a null presetClass falls through to this value without
// throwing. Exit codes that are not listed also return this value, not AE_Disappear.
PresentationTypes.AnimationEffect effect = PresentationTypes.AnimationEffect.AE_Appear;

if (PresentationTypes.PresetClass.APC_Entrance == presetClass) {
    // Entrance has no case for 0, so 0 returns AE_Appear here. Emphasis, motion path and media
    // call map 0 to AE_Custom.
    if (1 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Appear;
    } else if (2 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Fly_In;
        // A direction is written only where a case names one. Entrance codes such as 10 or 20
        // leave directionRef untouched.
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Top);
    } else if (3 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Blinds;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Horizontal);
    } else if (5 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Checkerboard;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Across);
    } else if (6 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Circle;
        // Entrance and exit share many codes with mirrored directions. Codes 6, 9, 15 and 30 use
        // AED_In here and AED_Out on exit.
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_In);
    } else if (8 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Diamond;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_In);
    } else if (9 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Dissolve;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_In);
    } else if (10 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Fade;
    } else if (12 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Peek_In;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Top);
    } else if (14 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Random_Bars;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Horizontal);
    } else if (15 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Spiral;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_In);
    } else if (16 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Split;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_VerticalIn);
    } else if (18 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Strips;
        // Code 18 gives AE_Strips in both classes, with AED_TopRight on entrance and
        // AED_BottomLeft on exit.
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_TopRight);
    } else if (19 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Swivel;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Horizontal);
    } else if (20 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Wedge;
    } else if (21 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Wheel;
    } else if (22 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Wipe;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Top);
    } else if (23 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Zoom;
    } else if (25 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Boomerang;
    } else if (26 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Bounce;
    } else if (27 == nPresetType) {
        // Codes 12 and 27 both give AE_Peek_In. Only 12 sets a direction, so 27 leaves
        // directionRef as passed.
        effect = PresentationTypes.AnimationEffect.AE_Peek_In;
    } else if (28 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Credits;
    } else if (30 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Float;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_In);
    } else if (31 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Grow_and_Turn;
    } else if (35 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Pinwheel;
    } else if (37 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Rise_Up;
    } else if (38 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Drop;
    } else if (42 == nPresetType) {
        // Codes 42 and 47 return the same effect and differ only by direction, AED_Top versus
        // AED_Bottom. A caller passing null for directionRef cannot tell them apart. Exit repeats
        // the same pair.
        effect = PresentationTypes.AnimationEffect.AE_Float_In_Out;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Top);
    } else if (43 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Revolve;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Center);
    } else if (45 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Faded_Swivel;
    } else if (47 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Float_In_Out;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Bottom);
    } else if (49 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Spinner;
    } else if (52 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Curve;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Top);
    } else if (53 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Faded_Zoom;
    } else if (55 == nPresetType) {
        // Code 55 gives AE_Expand on entrance and AE_Contract on exit.
        effect = PresentationTypes.AnimationEffect.AE_Expand;
    } else if (56 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Flip;
    }
} else if (PresentationTypes.PresetClass.APC_Emphasis == presetClass) {
    // Emphasis codes write no direction, except 33.
    if(nPresetType == 0) {
        effect = PresentationTypes.AnimationEffect.AE_Custom;
    } else if (1 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Change_Fill_Color;
    } else if (2 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Change_Font;
    } else if (3 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Change_Font_Color;
    } else if (4 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Change_Font_Size;
    } else if (5 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Change_Font_Style;
    } else if (6 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Grow_Shrink;
    } else if (7 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Change_Line_Color;
    } else if (8 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Spin;
    } else if (9 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Transparency;
    } else if (10 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Bold_Flash;
    } else if (14 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Blast;
    } else if (15 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Bold_Reveal;
    } else if (16 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Brush_On_Color;
    } else if (18 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Brush_On_Underline;
    } else if (19 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Color_Blend;
    } else if (20 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Color_Wave;
    } else if (21 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Complementary_Color;
    } else if (22 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Complementary_Color_2;
    } else if (23 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Contrasting_Color;
    } else if (24 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Darken;
    } else if (25 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Desaturate;
    } else if (26 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Flash_Bulb;
    } else if (27 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Flicker;
    } else if (28 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Grow_With_Color;
    } else if (30 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Lighten;
    } else if (31 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Style_Emphasis;
    } else if (32 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Teeter;
    } else if (33 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Grow;
        // AE_Grow is the only emphasis effect that carries a direction.
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Vertical);
    } else if (34 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Wave;
    } else if (35 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Blink;
    } else if (36 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Shimmer;
    }
} else if (PresentationTypes.PresetClass.APC_Exit == presetClass) {
    if (1 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Disappear;
    } else if (2 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Fly_Out;
        // Code 2 on exit uses AED_Bottom, while the entrance code 2 uses AED_Top.
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Bottom);
    } else if (3 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Blinds;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Horizontal);
    } else if (5 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Checkerboard;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Across);
    } else if (6 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Circle;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Out);
    } else if (9 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Dissolve;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Out);
    } else if (10 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Fade;
    } else if (12 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Peek_Out;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Bottom);
    } else if (14 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Random_Bars;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Horizontal);
    } else if (15 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Spiral;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Out);
    } else if (16 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Split;
        // AE_Split uses AED_VerticalIn on both entrance and exit for code 16.
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_VerticalIn);
    } else if (18 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Strips;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_BottomLeft);
    } else if (19 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Swivel;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Horizontal);
    } else if (20 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Wedge;
    } else if (21 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Wheel;
    } else if (22 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Wipe;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Top);
    } else if (23 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Zoom;
        // Exit zoom writes AED_Out, while entrance code 23 writes no direction.
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Out);
    } else if (25 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Boomerang;
    } else if (26 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Bounce;
    } else if (28 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Credits;
    } else if (30 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Float;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Out);
    } else if (31 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Grow_and_Turn;
    } else if (35 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Pinwheel;
    } else if (37 == nPresetType) {
        // Code 37 gives AE_Rise_Up on entrance and AE_Sink_Down here.
        effect = PresentationTypes.AnimationEffect.AE_Sink_Down;
    } else if (38 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Drop;
    } else if (41 == nPresetType) {
        // Codes 31 and 41 both return AE_Grow_and_Turn with no direction, so they produce
        // identical results.
        effect = PresentationTypes.AnimationEffect.AE_Grow_and_Turn;
    } else if (42 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Float_In_Out;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Top);
    } else if (43 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Revolve;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Center);
    } else if (45 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Faded_Swivel;
    } else if (47 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Float_In_Out;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Bottom);
    } else if (49 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Spinner;
    } else if (52 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Curve;
        // AE_Curve uses AED_Bottom on exit and AED_Top on entrance for the same code 52.
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Bottom);
    } else if (53 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Faded_Zoom;
    } else if (55 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Contract;
    } else if (56 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Flip;
    }
} else if (PresentationTypes.PresetClass.APC_MotionPath == presetClass) {
    // In the motion path class several codes share one effect and differ only by direction.
    // AE_Path_Line is 35 Left, 42 Top, 63 Right and 64 Bottom. AE_Arc is 37 Bottom, 44 Top, 51
    // Left and 58 Right. AE_Turn is 36 Right, 43 Top, 50 Bottom and 57 TopRight. A caller that
    // ignores directionRef loses these distinctions.
    if (nPresetType == 0) {
        effect = PresentationTypes.AnimationEffect.AE_Custom;
    } else if (1 == nPresetType) {
        // AE_Circle here sets no direction, unlike entrance and exit code 6.
        effect = PresentationTypes.AnimationEffect.AE_Circle;
    } else if (2 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Triangle;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Right);
    } else if (3 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Diamond;
    } else if (4 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Hexagon;
    } else if (5 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_5_Point_Star;
    } else if (6 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Crescent_Moon;
    } else if (7 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Square;
    } else if (8 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Trapezoid;
    } else if (9 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Heart;
    } else if (10 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Octagon;
    } else if (11 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_6_Point_Star;
    } else if (12 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Football;
    } else if (13 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Equal_Triangle;
    } else if (14 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Parallelogram;
    } else if (15 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Pentagon;
    } else if (16 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_4_Point_Star;
    } else if (17 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_8_Point_Star;
    } else if (18 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Teardrop;
    } else if (19 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Pointy_Star;
    } else if (20 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Curved_Square;
    } else if (21 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Curved_X;
    } else if (22 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Figure_8;
        // AE_Figure_8 is split by direction: 22 gives AED_Vertical, 26 AED_Horizontal and 28
        // AED_Four.
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Vertical);
    } else if (23 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Curvy_Star;
    } else if (24 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Loop_The_Loop;
    } else if (25 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Buzz_Saw;
    } else if (26 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Figure_8;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Horizontal);
    } else if (27 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Peanut;
    } else if (28 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Figure_8;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Four);
    } else if (29 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Neutron;
    } else if (30 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Swoosh;
    } else if (31 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Bean;
    } else if (32 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Plus;
    } else if (33 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Inverted_Triangle;
    } else if (34 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Inverted_Square;
    } else if (35 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Path_Line;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Left);
    } else if (36 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Turn;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Right);
    } else if (37 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Arc;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Bottom);
    } else if (38 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Zigzag;
    } else if (39 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_S_Curve;
        // AE_S_Curve uses AED_Two for code 39 and AED_One for code 59.
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Two);
    } else if (40 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Sine_Wave;
    } else if (41 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Bounced;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Left);
    } else if (42 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Path_Line;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Top);
    } else if (43 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Turn;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Top);
    } else if (44 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Arc;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Top);
    } else if (45 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Heart_Beat;
    } else if (46 == nPresetType) {
        // AE_Spiral here takes AED_Right for 46 and AED_Left for 55. The entrance and exit code 15
        // use AED_In and AED_Out.
        effect = PresentationTypes.AnimationEffect.AE_Spiral;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Right);
    } else if (47 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Wave;
    } else if (48 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Curvy;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Left);
    } else if (49 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Diagonal;
        // Codes 49 and 56 both return AE_Diagonal with AED_TopRight, so they give the same output.
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_TopRight);
    } else if (50 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Turn;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Bottom);
    } else if (51 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Arc;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Left);
    } else if (52 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Funnel;
    } else if (53 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Spring;
    } else if (54 == nPresetType) {
        // AE_Bounce here sets AED_Right, while entrance and exit code 26 return AE_Bounce with no
        // direction.
        effect = PresentationTypes.AnimationEffect.AE_Bounce;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Right);
    } else if (55 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Spiral;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Left);
    } else if (56 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Diagonal;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_TopRight);
    } else if (57 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Turn;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_TopRight);
    } else if (58 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Arc;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Right);
    } else if (59 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_S_Curve;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_One);
    } else if (60 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Decaying_Wave;
    } else if (61 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Curvy;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Right);
    } else if (62 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Stairs;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Bottom);
    } else if (63 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Path_Line;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Right);
    } else if (64 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Path_Line;
        if (directionRef != null) directionRef.direction(PresentationTypes.EntryDirection.AED_Bottom);
    }
} else if (PresentationTypes.PresetClass.APC_MediaCall == presetClass) {
    // Media call handles only codes 0 to 3. Any other code returns AE_Appear.
    if (nPresetType == 0) {
        effect = PresentationTypes.AnimationEffect.AE_Custom;
    } else if (1 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Play;
    } else if (2 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Pause;
    } else if (3 == nPresetType) {
        effect = PresentationTypes.AnimationEffect.AE_Stop;
    }
} else if (PresentationTypes.PresetClass.APC_Verb == presetClass) {
}

// Never null, since every path assigns an enum constant. Writing to directionRef is the only side
// effect.
return (effect);
}

}
