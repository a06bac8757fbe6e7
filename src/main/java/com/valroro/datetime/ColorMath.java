/*
 * Converts and edits colours packed into 32-bit ints, with no state kept between calls. The HSL
 * and linear-light functions read red, green and blue from the top three bytes and treat the low
 * byte as alpha, going through toHsl and hslToArgb or through toLinearRgb and packRgb. The setX,
 * scaleX and addX channel functions instead treat the top byte as alpha and the low byte as blue.
 * rotateChannelsLeft and rotateChannelsRight move one byte between these two orders, and
 * toPlatformOrder applies one of them only when the shared ColorSettings report the _ct_argb type.
 * Hue passes between toHsl and hslToArgb in a 0..6 space.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableDouble;

public class ColorMath
  extends BaseValue
{
  /** 
   * Wraps a hue into the 0..6 space.
   */
  public static double wrapHue(double hue)
  {
    // Whole turns of 6 are removed or added one at a time, so 13.5 becomes 1.5 after two passes
    // and -1 becomes 5; the cost grows with the magnitude, and NaN fails both tests and is
    // returned unchanged.
    while (6.0 <= hue)
    {
      hue -= 6.0;
    }

    while (0.0 > hue)
    {
      hue += 6.0;
    }

    return hue;
  }

  /** 
   * Limits a value to the range 0..max.
   */
  public static double clamp(double value, double max)
  {
    // clamp(300, 255) gives 255 and clamp(-4, 255) gives 0; NaN fails both comparisons and comes
    // back as NaN.
    return(max < value)?(max)
      :((0.0 > value)?(0.0)
      :value);
  }

  /** 
   * Converts HSL to a packed color with an opaque low byte.  Hue is
   * expected in the 0..6 space.  Saturation and lightness are in the
   * range 0..1.
   */
  public static int hslToArgb(
    double hue,
    double lightness,
    double saturation)
  {
    // Clip is off here, so a channel outside 0..1 keeps only the low eight bits of its scaled
    // value.
    return hslToArgb(hue, lightness, saturation, false);
  }

  /** 
   * When clip is true, negative channels become zero and channels
   * above 255 are capped at 255.
   */
  public static int hslToArgb(
    double hue,
    double lightness,
    double saturation,
    boolean clip)
  {
    double r = 0;
    double g = 0;
    double b = 0;

    // The 0..6 hue becomes a fraction of a turn for hueToChannel; red and blue then sample a third
    // of a turn on either side of green.
    hue /= 6.0;

    // With zero saturation the colour is a gray: all three channels equal the lightness, and
    // hueToChannel is not called.
    if (0.0 ==  saturation)
    {
      b = lightness;
      g = lightness;
      r = lightness;
    }
    else
    {
      double m2;

      // m2 is the upper channel bound and m1 the lower, placed symmetrically around the lightness;
      // lightness 0.5 with saturation 1 gives m2 = 1 and m1 = 0.
      if (0.5 > lightness)
      {
        m2 = lightness * (1.0 + saturation);
      }
      else
      {
        m2 = (lightness + saturation) - lightness * saturation;
      }

      double m1 = 2.0 * lightness - m2;
      // Example: hue 0, lightness 0.5, saturation 1; red samples at 1/3 and gets 1, green at 0
      // gets 0, and blue at -1/3 (wrapped to 2/3) gets 0, so the packed result is 0xFF0000FF.
      r = hueToChannel(m1, m2, hue + 0.3333333333333333);
      g = hueToChannel(m1, m2, hue);
      b = hueToChannel(m1, m2, hue - 0.3333333333333333);
    }

    char ir = 0;
    char ig = 0;
    char ib = 0;

    // Casting a negative double to char gives a large value, so with clip on a negative channel is
    // skipped and stays 0; with clip off only its low eight bits survive the mask at the end.
    if (!clip || r >= 0.0)
    {
      ir = (char)(255.0 * r);
    }

    if (!clip || g >= 0.0)
    {
      ig = (char)(255.0 * g);
    }

    if (!clip || b >= 0.0)
    {
      ib = (char)(255.0 * b);
    }

    // A channel above 1 scales past 255, so it is capped after conversion; a char is unsigned, so
    // only the upper bound is checked here.
    if (clip && ir > 255)
    {
      ir = 255;
    }

    if (clip && ig > 255)
    {
      ig = 255;
    }

    if (clip && ib > 255)
    {
      ib = 255;
    }

    // Red goes into the top byte, green and blue below it, and the low byte is forced to 255.
    return ((((((int)(ir)) & 0xFF) << 24) | (((((int)(ig)) & 0xFF) << 16) | ((((int)(ib)) & 0xFF) << 8))) | 255);
  }

  /** 
   * Generates a complementary color by rotating the hue by 3 units.
   */
  public static int complement(int argb)
  {
    int argb2 = 0;
    MutableDouble h = new MutableDouble(0.0);
    MutableDouble l = new MutableDouble(0.0);
    MutableDouble s = new MutableDouble(0.0);

    toHsl(argb, h, l, s);

    // Adding 3 is half of the 6-unit hue circle, i.e. 180 degrees; wrapHue brings the sum back
    // into 0..6, so 4.5 becomes 1.5.
    h.set(h.get() + 3.0);
    h.set(wrapHue(h.get()));
    argb2 = hslToArgb(h.get(), l.get(), s.get());
    // The three colour bytes come from the rotated colour and the low byte from the input, so the
    // input's alpha is kept.
    return ((((((int)((char)((argb2 >>> 8) & 255))) & 0xFF) << 8) | (((((int)((char)((argb2 >>> 24) & 255))) & 0xFF) << 24) | ((((int)((char)((argb2 >>> 16) & 255))) & 0xFF) << 16))) | ((int)((char)(argb & 255))) & 0xFF);
  }

  /** 
   * Blends each linear RGB channel toward one when the amount is below 1,
   * or scales it toward zero when the amount is above 1.
   */
  public static int adjustLightness(int argb, double lightness)
  {
    MutableDouble r = new MutableDouble(0.0);
    MutableDouble g = new MutableDouble(0.0);
    MutableDouble b = new MutableDouble(0.0);

    toLinearRgb(argb, r, g, b);

    // l2 is how far the amount lies below 1. Below 1 each channel is mixed toward one: amount 0.25
    // maps 0.2 to 0.2 * 0.25 + 0.75 = 0.8. Above 1 each channel is multiplied by 2 - amount, so
    // 1.5 halves it and 2 or more gives black through linearToSrgb's lower clamp.
    double l2 = 1.0 - lightness;

    if (l2 > 0.0)
    {
      r.set(r.get() * (1.0 - l2) + l2);
      g.set(g.get() * (1.0 - l2) + l2);
      b.set(b.get() * (1.0 - l2) + l2);
    }
    else
    {
      r.set(r.get() * (1.0 + l2));
      g.set(g.get() * (1.0 + l2));
      b.set(b.get() * (1.0 + l2));
    }

    // packRgb sets the low byte to 255, so the input's low byte is not carried over.
    return packRgb(r.get(), g.get(), b.get());
  }

  /** 
   * Converts a color to HSL.  The hue in the output is returned in the
   * 0..6 space.
   */
  public static void toHsl(
    int argb,
    /* out */ MutableDouble h,
    /* out */ MutableDouble l,
    /* out */ MutableDouble s)
  {
    // Red, green and blue come from the top three bytes; the low byte plays no part in the
    // conversion.
    char cr = (char)((argb >>> 24) & 255);
    char cg = (char)((argb >>> 16) & 255);
    char cb = (char)((argb >>> 8) & 255);

    double r = cr / 255.0;
    double g = cg / 255.0;
    double b = cb / 255.0;

    double max = MathUtil.max(MathUtil.max(r, g), b);
    double min = MathUtil.min(MathUtil.min(r, g), b);
    // q is the chroma; zero means all three channels are equal, a gray with no hue and no
    // saturation.
    double q = max - min;

    double hh = 0;
    double ll = (min + max)/2.0;
    double ss = 0;

    if (0.0 ==  q)
    {
      hh = 0.0;
      ss = 0.0;
    }
    else
    {
      // hb - hg reduces to (g - b) / (6q), the position inside the red sector; the green and blue
      // branches add 1/3 and 2/3 to reach their sectors.
      double hr = ((max - r)/6.0 + q/2.0)/q;
      double hg = ((max - g)/6.0 + q/2.0)/q;
      double hb = ((max - b)/6.0 + q/2.0)/q;

      // By this test order red wins a tie for the maximum over green and blue, and green wins over
      // blue.
      if (r == max)
      {
        hh = hb - hg;
      }
      else if (g == max)
      {
        hh = hr - hb + 0.3333333333333333;
      }
      else if (b == max)
      {
        hh = hg - hr + 0.6666666666666666;
      }

      // Chroma is divided by a range that depends on lightness: for pure red, max 1 and min 0 give
      // lightness 0.5, which takes the second branch and yields 1 / (2 - 1) = 1.
      if (0.5 >  ll)
      {
        ss = q/(max + min);
      }
      else
      {
        ss = q/(2.0 - max - min);
      }
    }

    // The red-sector difference is negative when blue exceeds green, so the hue is wrapped into
    // 0..1 before being scaled to 0..6; magenta gives -1/6, then 5/6, then 5.
    while (1.0 <= hh)
    {
      hh -= 1.0;
    }

    while (0.0 > hh)
    {
      hh += 1.0;
    }

    hh *= 6.0;

    if (1.0 < ll)
    {
      ll = 1.0;
    }

    if (0.0 > ll)
    {
      ll = 0.0;
    }

    if (1.0 < ss)
    {
      ss = 1.0;
    }

    if (0.0 > ss)
    {
      ss = 0.0;
    }

    // Results go only to holders that are not null, so a caller can pass null for any value it
    // does not need.
    if (h != null)
    {
      h.set(hh);
    }

    if (l != null)
    {
      l.set(ll);
    }

    if (s != null)
    {
      s.set(ss);
    }
  }

  public static double srgbToLinear(double c)
  {
    // Inputs below 0 give 0 and inputs of 1 or more give 1; up to 0.04045 the curve is linear (c /
    // 12.92), and above that it is a 2.4 power, so 0.5 maps to about 0.214.
    return(0.0 > c)?(0.0)
      :((0.04045 >= c)?(c/12.92)
      :((1.0 > c)?(MathUtil.pow(((c + 0.055)/1.055), 2.4))
      :1.0));
  }

  /** 
   * Computes one RGB channel from the two HSL helper values and a hue
   * offset that is wrapped into the 0..1 range.
   */
  public static double hueToChannel(double r, double g, double h)
  {
    // Here r and g carry the lower and upper channel bounds (m1 and m2 in hslToArgb), not colours;
    // the loops wrap h into 0..1, so callers may pass a hue plus or minus 1/3 without wrapping it
    // first.
    while (0.0 > h)
    {
      h += 1.0;
    }

    while (1.0 < h)
    {
      h -= 1.0;
    }

    double channel = g;

    // Four bands: below 1/6 the value ramps from r up to g, up to 1/2 it holds g, up to 2/3 it
    // ramps back down, and beyond that it stays at r. With r = 0 and g = 1, h = 0.1 gives 0.6 and
    // h = 0.6 gives 0.4.
    if (1.0 >  h * 6.0)
    {
      channel = r + h * ((g - r) * 6.0);
    }
    else
    {
      if (1.0 >  h * 2.0)
      {
        channel = g;
      }
      else
      {
        if (2.0 >  h * 3.0)
        {
          channel = r + (g - r) * (0.6666666666666666 - h) * 6.0;
        }
        else
        {
          channel = r;
        }
      }
    }

    return channel;
  }

  public static int identity(int argb)
  {
    // Returns its argument unchanged; identityArgb and identityAbgr below do the same.
    return argb;
  }

  public static int scaleRgb(int argb, double factor)
  {
    // The low byte is saved so it can be put back after packRgb, which overwrites it with 255.
    char alpha = (char)(argb & 255);
    MutableDouble r = new MutableDouble(0.0);
    MutableDouble g = new MutableDouble(0.0);
    MutableDouble b = new MutableDouble(0.0);

    toLinearRgb(argb, r, g, b);

    // Scaling happens in linear light, so factor 0.5 halves the emitted light rather than the
    // stored byte values; each result is then clamped into 0..1.
    r.set(r.get() * factor);
    g.set(g.get() * factor);
    b.set(b.get() * factor);

    if (r.get() < 0.0)
    {
      r.set(0.0);
    }
    else if (r.get() > 1.0)
    {
      r.set(1.0);
    }

    if (g.get() < 0.0)
    {
      g.set(0.0);
    }
    else if (g.get() > 1.0)
    {
      g.set(1.0);
    }

    if (b.get() < 0.0)
    {
      b.set(0.0);
    }
    else if (b.get() > 1.0)
    {
      b.set(1.0);
    }

    int argb2 = packRgb(r.get(), g.get(), b.get());

    return ((((((int)((char)((argb2 >>> 8) & 255))) & 0xFF) << 8) | (((((int)((char)((argb2 >>> 24) & 255))) & 0xFF) << 24) | ((((int)((char)((argb2 >>> 16) & 255))) & 0xFF) << 16))) | ((int)(alpha)) & 0xFF);
  }

  /** 
   * Converts the color to linear RGB.
   */
  public static void toLinearRgb(
    int argb,
    /* out */ MutableDouble r,
    /* out */ MutableDouble g,
    /* out */ MutableDouble b)
  {
    // Same byte layout as toHsl, with red on top and the low byte ignored; holders that are null
    // are skipped.
    char cr = (char)((argb >>> 24) & 255);
    char cg = (char)((argb >>> 16) & 255);
    char cb = (char)((argb >>> 8) & 255);

    double tr = cr / 255.0;
    double tg = cg / 255.0;
    double tb = cb / 255.0;

    if (r != null)
    {
      r.set(srgbToLinear(tr));
    }

    if (g != null)
    {
      g.set(srgbToLinear(tg));
    }

    if (b != null)
    {
      b.set(srgbToLinear(tb));
    }
  }

  public static double linearToSrgb(double c)
  {
    // Inverse of srgbToLinear: 0.4166... is 1/2.4, and 0.0031308 is about 0.04045 / 12.92, where
    // the linear segment meets the curve. Inputs outside 0..1 are clamped to 0 or 1.
    return(0.0 > c)?(0.0)
      :((0.0031308 >= c)?(12.92 * c)
      :((1.0 > c)?(1.055 * MathUtil.pow(c, 0.4166666666666667) - 0.055)
      :1.0));
  }

  public static int packRgb(
    double lr,
    double lg,
    double lb)
  {
    // The products are truncated, not rounded, so an sRGB value of 0.9999 gives 254 while 1.0
    // gives 255; the low byte is always set to 255.
    char r = (char)((int)(255.0 * linearToSrgb(lr)));
    char g = (char)((int)(255.0 * linearToSrgb(lg)));
    char b = (char)((int)(255.0 * linearToSrgb(lb)));

    return((((((int)(r)) & 0xFF) << 24) | (((((int)(g)) & 0xFF) << 16) | ((((int)(b)) & 0xFF) << 8))) | 255);
  }

  public static int grayscale(int argb)
  {
    char r = (char)((argb >>> 24) & 255);
    char g = (char)((argb >>> 16) & 255);
    char b = (char)((argb >>> 8) & 255);

    // The three weights sum to 1, so the result stays within 0..255; pure red at 255 gives 76
    // after truncation. The value is written to all three colour bytes and the low byte is kept.
    char signal = (char)((int)((0.299 * r + 0.587 * g) + 0.114 * b));

    return((((((int)(signal)) & 0xFF) << 8) | (((((int)(signal)) & 0xFF) << 24) | ((((int)(signal)) & 0xFF) << 16))) | ((int)((char)(argb & 255))) & 0xFF);
  }

  public static int withAlpha(int argb, double alpha)
  {
    // Writes 255 * alpha into the low byte and keeps the top three bytes, so alpha 0.5 gives 127;
    // the product is not clamped, and only its low eight bits remain.
    char a = (char)((int)(255.0 * alpha));

    return((((((int)((char)((argb >>> 24) & 255))) & 0xFF) << 24) | (((((int)((char)((argb >>> 16) & 255))) & 0xFF) << 16) | ((((int)((char)((argb >>> 8) & 255))) & 0xFF) << 8))) | ((int)(a)) & 0xFF);
  }

  public static int identityArgb(int argb)
  {
    return argb;
  }

  public static int scaleBlue(int argb, double factor)
  {
    // Uses the low byte; the product is clamped to 0..255 before truncation, so 200 with factor
    // 1.5 gives 255.
    char b = (char)(argb & 255);
    b = (char)((int)clamp(b*factor, 255.0));

    return((((((int)((char)((argb >>> 24) & 255))) & 0xFF) << 24) | (((((int)((char)((argb >>> 16) & 255))) & 0xFF) << 16) | ((((int)((char)((argb >>> 8) & 255))) & 0xFF) << 8))) | ((int)(b)) & 0xFF);
  }

  public static int identityAbgr(int argb)
  {
    return argb;
  }

  public static int addBlue(int argb, double delta)
  {
    // delta is a fraction of full scale: a low byte of 100 with delta 0.2 gives 100 + 51 = 151,
    // clamped to 0..255.
    char b = (char)((int)clamp((argb & 255) + 255.0 * delta, 255.0));

    return((((((int)((char)((argb >>> 24) & 255))) & 0xFF) << 24) | (((((int)((char)((argb >>> 16) & 255))) & 0xFF) << 16) | ((((int)((char)((argb >>> 8) & 255))) & 0xFF) << 8))) | ((int)(b)) & 0xFF);
  }

  public static int rotateChannelsLeft(int argb)
  {
    // The top byte moves to the bottom and the rest shift up one byte, so 0x11223344 becomes
    // 0x22334411; the unsigned shift keeps sign bits out of the low byte.
    return ((argb >>> 24) & 255) | ((argb & 16777215) << 8);
  }

  public static int setAlpha(int argb, double alpha)
  {
    // Unlike withAlpha, this writes the top byte and keeps the lower three; the product is not
    // clamped.
    char newAlpha = (char)((int)(255.0 * alpha));

    return((((int)(newAlpha)) & 0xFF) << 24) | ((((int)((char)((argb >>> 16) & 255))) & 0xFF) << 16) | ((((int)((char)((argb >>> 8) & 255))) & 0xFF) << 8) | ((int)((char)(argb & 255))) & 0xFF;
  }

  public static int rotateChannelsRight(int argb)
  {
    // Inverse of rotateChannelsLeft: the low byte moves to the top, so 0x22334411 becomes
    // 0x11223344.
    return ((argb & 255) << 24) | ((argb >>> 8) & 16777215);
  }

  public static int scaleAlpha(int argb, double factor)
  {
    // Reads the top byte, then scales it and clamps it to 0..255 before writing it back to the
    // same place.
    char alpha = (char)((argb >>> 24) & 255);
    char newAlpha = (char)((int)clamp(alpha * factor, 255.0));

    return((((int)(newAlpha)) & 0xFF) << 24) | ((((int)((char)((argb >>> 16) & 255))) & 0xFF) << 16) | ((((int)((char)((argb >>> 8) & 255))) & 0xFF) << 8) | ((int)((char)(argb & 255))) & 0xFF;
  }

  public static int toPlatformOrder(int newargb)
  {
    // The shared ColorSettings are read on every call; only for the _ct_argb type does the low
    // byte move to the top, and for any other type the value passes through.
    if (ColorSettings.getInstance().getColorType() ==  Constants.colorType._ct_argb)
    {
      newargb = rotateChannelsRight(newargb);
    }

    return newargb;
  }

  public static int addAlpha(int argb, double delta)
  {
    // Same rule as addBlue, applied to the top byte.
    char newAlpha = (char)((int)clamp(((argb >>> 24) & 255) + 255.0 * delta, 255.0));

    return((((int)(newAlpha)) & 0xFF) << 24) | ((((int)((char)((argb >>> 16) & 255))) & 0xFF) << 16) | ((((int)((char)((argb >>> 8) & 255))) & 0xFF) << 8) | ((int)((char)(argb & 255))) & 0xFF;
  }

  public static int toPlatformOrderInverse(int newargb)
  {
    // Reverses toPlatformOrder under the same setting, so the two cancel out only while the
    // setting stays the same between the calls.
    if (ColorSettings.getInstance().getColorType() ==  Constants.colorType._ct_argb)
    {
      newargb = rotateChannelsLeft(newargb);
    }

    return newargb;
  }

  public static int setRed(int argb, double value)
  {
    // In this group red is bits 16..23, the layout that rotateChannelsRight produces; the product
    // is not clamped.
    char r = (char)((int)(255.0 * value));

    return((((int)(r)) & 0xFF) << 16) | ((((int)((char)((argb >>> 24) & 255))) & 0xFF) << 24) | ((((int)((char)((argb >>> 8) & 255))) & 0xFF) << 8) | ((int)((char)(argb & 255))) & 0xFF;
  }

  public static int scaleRed(int argb, double factor)
  {
    // Clamping comes before the casts, so the byte cannot wrap.
    char r = (char)((int)clamp(((argb >>> 16) & 255)*factor, 255.0));

    return((((int)(r)) & 0xFF) << 16) | ((((int)((char)((argb >>> 24) & 255))) & 0xFF) << 24) | ((((int)((char)((argb >>> 8) & 255))) & 0xFF) << 8) | ((int)((char)(argb & 255))) & 0xFF;
  }

  public static int addRed(int argb, double delta)
  {
    char r = (char)((int)clamp((char)((argb >>> 16) & 255) + 255.0 * delta, 255.0));

    return((((int)(r)) & 0xFF) << 16) | ((((int)((char)((argb >>> 24) & 255))) & 0xFF) << 24) | ((((int)((char)((argb >>> 8) & 255))) & 0xFF) << 8) | ((int)((char)(argb & 255))) & 0xFF;
  }

  public static int setGreen(int argb, double value)
  {
    // In this group green is bits 8..15; scaleGreen and addGreen read and write that same byte and
    // clamp their results to 0..255.
    char g = (char)((int)(255.0 * value));

    return((((int)(g)) & 0xFF) << 8) | (((((int)((char)((argb >>> 24) & 255))) & 0xFF) << 24) | ((((int)((char)((argb >>> 16) & 255))) & 0xFF) << 16)) | ((int)((char)(argb & 255))) & 0xFF;
  }

  public static int scaleGreen(int argb, double factor)
  {
    char alpha = (char)((argb >>> 8) & 255);
    char g = (char)((int)clamp(alpha*factor, 255.0));

    return((((int)(g)) & 0xFF) << 8) | (((((int)((char)((argb >>> 24) & 255))) & 0xFF) << 24) | ((((int)((char)((argb >>> 16) & 255))) & 0xFF) << 16)) | ((int)((char)(argb & 255))) & 0xFF;
  }

  public static int addGreen(int argb, double delta)
  {
    char g = (char)((int)clamp(((char)((argb >>> 8) & 255)) + 255.0 * delta, 255.0));

    return((((int)(g)) & 0xFF) << 8) | (((((int)((char)((argb >>> 24) & 255))) & 0xFF) << 24) | ((((int)((char)((argb >>> 16) & 255))) & 0xFF) << 16)) | ((int)((char)(argb & 255))) & 0xFF;
  }

  public static int setHue(int argb, double hue)
  {
    // The low byte is saved so it can be restored after hslToArgb, which sets it to 255.
    char alpha = (char)(argb & 255);
    MutableDouble h = new MutableDouble(0.0);
    MutableDouble l = new MutableDouble(0.0);
    MutableDouble s = new MutableDouble(0.0);

    toHsl(argb, h, l, s);

    // hue is in degrees, and only values above 360 are wrapped here; negative hues reach
    // hueToChannel, which wraps any fraction of a turn. 120 degrees becomes 2 in the 0..6 space.
    while (360.0 <  hue)
    {
      hue -= 360.0;
    }

    h.set((hue / 360.0) * 6.0);

    int newargb = hslToArgb(h.get(), l.get(), s.get());

    return ((((((int)((char)((newargb >>> 8) & 255))) & 0xFF) << 8) | (((((int)((char)((newargb >>> 24) & 255))) & 0xFF) << 24) | ((((int)((char)((newargb >>> 16) & 255))) & 0xFF) << 16))) | ((int)(alpha)) & 0xFF);
  }

  public static int scaleHue(int argb, double factor)
  {
    MutableDouble h = new MutableDouble(0.0);
    MutableDouble l = new MutableDouble(0.0);
    MutableDouble s = new MutableDouble(0.0);

    toHsl(argb, h, l, s);

    // The hue position is multiplied rather than offset, then wrapped: hue 4 with factor 2 becomes
    // 8, which wraps to 2.
    h.set(h.get() * factor);
    h.set(wrapHue(h.get()));

    int newargb = hslToArgb(h.get(), l.get(), s.get());

    return ((((((int)((char)((newargb >>> 8) & 255))) & 0xFF) << 8) | (((((int)((char)((newargb >>> 24) & 255))) & 0xFF) << 24) | ((((int)((char)((newargb >>> 16) & 255))) & 0xFF) << 16))) | ((int)((char)(argb & 255))) & 0xFF);
  }

  /** 
   * Shifts the hue by the given angle in degrees; the result is clamped
   * to the 0..6 hue space rather than wrapped.
   */
  public static int rotateHue(int argb, double angle)
  {
    char alpha = (char)(argb & 255);
    MutableDouble h = new MutableDouble(0.0);
    MutableDouble l = new MutableDouble(0.0);
    MutableDouble s = new MutableDouble(0.0);

    toHsl(argb, h, l, s);

    // Degrees become hue units through / 360 * 6, so 90 degrees adds 1.5; hue 5 plus 90 degrees is
    // clamped to 6 instead of wrapping to 0.5.
    h.set(h.get() + ((angle / 360.0) * 6.0));

    if (0.0 >  h.get())
    {
      h.set(0.0);
    }

    if (6.0 <  h.get())
    {
      h.set(6.0);
    }

    int newargb = hslToArgb(h.get(), l.get(), s.get());

    return ((((((int)((char)((newargb >>> 8) & 255))) & 0xFF) << 8) | (((((int)((char)((newargb >>> 24) & 255))) & 0xFF) << 24) | ((((int)((char)((newargb >>> 16) & 255))) & 0xFF) << 16))) | ((int)(alpha)) & 0xFF);
  }

  public static int setSaturation(int argb, double saturation)
  {
    MutableDouble h = new MutableDouble(0.0);
    MutableDouble l = new MutableDouble(0.0);
    MutableDouble s = new MutableDouble(0.0);

    toHsl(argb, h, l, s);

    // toHsl filled l with the lightness, and hslToArgb takes lightness as its second argument, so
    // this replaces the lightness; the value is not clamped.
    l.set(1.0 * saturation);

    int newargb = hslToArgb(h.get(), l.get(), s.get());

    return ((((((int)((char)((newargb >>> 8) & 255))) & 0xFF) << 8) | (((((int)((char)((newargb >>> 24) & 255))) & 0xFF) << 24) | ((((int)((char)((newargb >>> 16) & 255))) & 0xFF) << 16))) | ((int)((char)(argb & 255))) & 0xFF);
  }

  public static int scaleSaturation(int argb, double factor)
  {
    MutableDouble h = new MutableDouble(0.0);
    MutableDouble l = new MutableDouble(0.0);
    MutableDouble s = new MutableDouble(0.0);

    toHsl(argb, h, l, s);

    // Scales the lightness from toHsl and clamps it to 0..1; the input's low byte is kept.
    l.set(l.get() * factor);
    l.set(clamp(l.get(), 1.0));

    int newargb = hslToArgb(h.get(), l.get(), s.get());

    return ((((((int)((char)((newargb >>> 8) & 255))) & 0xFF) << 8) | (((((int)((char)((newargb >>> 24) & 255))) & 0xFF) << 24) | ((((int)((char)((newargb >>> 16) & 255))) & 0xFF) << 16))) | ((int)((char)(argb & 255))) & 0xFF);
  }

  public static int addSaturation(int argb, double value)
  {
    MutableDouble h = new MutableDouble(0.0);
    MutableDouble l = new MutableDouble(0.0);
    MutableDouble s = new MutableDouble(0.0);

    toHsl(argb, h, l, s);

    // Adds to the lightness and clamps the sum to 0..1, so 0.8 + 0.5 becomes 1, which yields
    // white.
    l.set(l.get() + 1.0 * value);
    l.set(clamp(l.get(), 1.0));

    int newargb = hslToArgb(h.get(), l.get(), s.get());

    return ((((((int)((char)((newargb >>> 8) & 255))) & 0xFF) << 8) | (((((int)((char)((newargb >>> 24) & 255))) & 0xFF) << 24) | ((((int)((char)((newargb >>> 16) & 255))) & 0xFF) << 16))) | ((int)((char)(argb & 255))) & 0xFF);
  }

  public static int setLightness(int argb, double lightness)
  {
    MutableDouble h = new MutableDouble(0.0);
    MutableDouble l = new MutableDouble(0.0);
    MutableDouble s = new MutableDouble(0.0);

    toHsl(argb, h, l, s);

    // s holds the saturation from toHsl, so this replaces the saturation without clamping and
    // leaves the lightness as it was.
    s.set(1.0 * lightness);

    int newargb = hslToArgb(h.get(), l.get(), s.get());

    return ((((((int)((char)((newargb >>> 8) & 255))) & 0xFF) << 8) | (((((int)((char)((newargb >>> 24) & 255))) & 0xFF) << 24) | ((((int)((char)((newargb >>> 16) & 255))) & 0xFF) << 16))) | ((int)((char)(argb & 255))) & 0xFF);
  }

  public static int scaleLightness(int argb, double factor)
  {
    MutableDouble h = new MutableDouble(0.0);
    MutableDouble l = new MutableDouble(0.0);
    MutableDouble s = new MutableDouble(0.0);

    toHsl(argb, h, l, s);

    // Saturation is scaled without a clamp; a value above 1 pushes m2 above 1 in hslToArgb, so
    // clip is turned on to cap channels at 255. Lightness 0.75 with saturation 1 and factor 2
    // gives m2 = 1.25, and the top channel is capped.
    s.set(s.get() * factor);

    int newargb = hslToArgb(h.get(), l.get(), s.get(), true);

    return ((((((int)((char)((newargb >>> 8) & 255))) & 0xFF) << 8) | (((((int)((char)((newargb >>> 24) & 255))) & 0xFF) << 24) | ((((int)((char)((newargb >>> 16) & 255))) & 0xFF) << 16))) | ((int)((char)(argb & 255))) & 0xFF);
  }

  public static int addLightness(int argb, double delta)
  {
    MutableDouble h = new MutableDouble(0.0);
    MutableDouble l = new MutableDouble(0.0);
    MutableDouble s = new MutableDouble(0.0);

    toHsl(argb, h, l, s);

    // Adds to the saturation and clamps the sum to 0..1.
    s.set(s.get() + 1.0 * delta);
    s.set(clamp(s.get(), 1.0));

    int newargb = hslToArgb(h.get(), l.get(), s.get());

    return ((((((int)((char)((newargb >>> 8) & 255))) & 0xFF) << 8) | (((((int)((char)((newargb >>> 24) & 255))) & 0xFF) << 24) | ((((int)((char)((newargb >>> 16) & 255))) & 0xFF) << 16))) | ((int)((char)(argb & 255))) & 0xFF);
  }

  /** 
   * Adjusts the lightness channel from HSL space.  When amount is
   * negative the color darkens toward black and when it is positive the
   * color blends toward white.
   */
  public static int adjustSaturation(int argb, double amount)
  {
    // A zero amount returns the input untouched, low byte included.
    if (0.0 ==  amount)
    {
      return argb;
    }

    MutableDouble h = new MutableDouble(0.0);
    MutableDouble l = new MutableDouble(0.0);
    MutableDouble s = new MutableDouble(0.0);

    toHsl(argb, h, l, s);

    // A negative amount scales the lightness down, so -0.5 halves it; a positive amount mixes it
    // toward 1, so 0.5 turns 0.4 into 0.7.
    if (amount < 0.0)
    {
      l.set(l.get() * (1.0 + amount));
    }
    else
    {
      l.set(l.get() * (1.0 - amount) + amount);
    }

    int newargb = hslToArgb(h.get(), l.get(), s.get());

    // The result is returned as is, so its low byte is 255 rather than the input's.
    return newargb;
  }

  public static int setBlue(int argb, double value)
  {
    // Writes 255 * value into the low byte without a clamp and keeps the top three bytes.
    char b = (char)((int)(255.0 * value));

    return((((((int)((char)((argb >>> 24) & 255))) & 0xFF) << 24) | (((((int)((char)((argb >>> 16) & 255))) & 0xFF) << 16) | ((((int)((char)((argb >>> 8) & 255))) & 0xFF) << 8))) | ((int)(b)) & 0xFF);
  }

  /** The inverse of each colour channel of an RGBA value; alpha (the low byte) is kept. */
  public static int invert(int rgba)
  {
    // XOR flips the top three bytes and leaves the low one alone: 0x336699FF becomes 0xCC9966FF.
    return rgba ^ 0xFFFFFF00;
  }

  /** Applies the sRGB gamma curve to each colour channel of an RGBA value (linear to sRGB). */
  public static int gamma(int rgba)
  {
    return mapChannels(rgba, true);
  }

  /** Removes the sRGB gamma curve from each colour channel of an RGBA value (sRGB to linear). */
  public static int inverseGamma(int rgba)
  {
    return mapChannels(rgba, false);
  }

  private static int mapChannels(int rgba, boolean toSrgb)
  {
    // The result starts with the low byte so that it passes through, and the loop then rewrites
    // bytes 24, 16 and 8 in turn.
    int result = rgba & 0xFF;
    for (int shift = 24; shift >= 8; shift -= 8) {
      double c = ((rgba >>> shift) & 255) / 255.0;
      c = toSrgb ? linearToSrgb(c) : srgbToLinear(c);
      // Each converted channel is truncated, not rounded, before it is placed back.
      result |= (((int)(255.0 * c)) & 0xFF) << shift;
    }
    return result;
  }

  /** Darkens an RGBA value: each linear channel is multiplied by amount (0 to 1); alpha is kept. */
  public static int shade(int rgba, double amount)
  {
    MutableDouble r = new MutableDouble(0.0);
    MutableDouble g = new MutableDouble(0.0);
    MutableDouble b = new MutableDouble(0.0);
    toLinearRgb(rgba, r, g, b);
    // packRgb forces the low byte to 255, so that byte is masked off and replaced with the
    // input's; amount 0 gives black.
    return (packRgb(r.get() * amount, g.get() * amount, b.get() * amount) & 0xFFFFFF00) | (rgba & 0xFF);
  }

  /** Lightens an RGBA value towards white: the linear distance to 1 is multiplied by amount; alpha is kept. */
  public static int tint(int rgba, double amount)
  {
    MutableDouble r = new MutableDouble(0.0);
    MutableDouble g = new MutableDouble(0.0);
    MutableDouble b = new MutableDouble(0.0);
    toLinearRgb(rgba, r, g, b);
    // Amount 1 leaves the colour as it is and 0 gives white; 0.5 moves a linear 0.2 to 1 - 0.8 *
    // 0.5 = 0.6. The low byte is restored as in shade.
    return (packRgb(1.0 - (1.0 - r.get()) * amount, 1.0 - (1.0 - g.get()) * amount, 1.0 - (1.0 - b.get()) * amount) & 0xFFFFFF00) | (rgba & 0xFF);
  }
}
