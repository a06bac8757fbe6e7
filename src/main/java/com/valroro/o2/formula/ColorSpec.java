/*
 * Holds one color element's auto, indexed, rgb, theme and tint attributes as fields, read from the
 * element on first use and written back to it by each setter. Every getter, every setter and the
 * flag helpers call load first if needed, so the attributes are read only on first use. A
 * ColorSpec with a null element starts out loaded and keeps its defaults: indexed 64, theme 1, and
 * the others zero or false. The flags field records which attributes were present or set, and
 * copyFrom uses it to copy only those.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ColorMath;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class ColorSpec extends BaseValue {

  public Element element;

  public boolean auto;

  public int indexed;

  public int rgb;

  public int theme;

  public double tint;

  // Bits of the attributes that are set: 2 auto, 4 indexed, 8 rgb, 16 theme, 32 tint.
  public int flags;

  public boolean loaded;

  // The colour as attribute text (a name or hex), read with AttributeUtil.parseColor.
  public MutableString color;

  @Override
  public void release() {}

  public ColorSpec(final Element element) {
    this.element = null;
    this.auto = false;
    this.indexed = 0;
    this.rgb = 0;
    this.theme = 0;
    this.tint = 0.0;
    this.flags = 0;
    this.loaded = false;
    this.loaded = false;
    this.element = element;
    if (this.element == null) {
      // With no element there is nothing to read, so marking it loaded keeps the lazy getters and
      // setters from calling load.
      this.loaded = true;
    }
    this.auto = false;
    this.indexed = 64;
    this.rgb = 0;
    this.theme = 1;
    this.tint = 0.0;
    this.flags = 0;
  }

  public void load() {
    // This is set first because the setFlag calls below also check loaded; otherwise each of them
    // would call load again.
    loaded = true;
    final Constants.TriState autoFlag = AttributeUtil.readTriState(element, "auto");
    // When readTriState returns _invalid_bool, auto keeps its default and bit 2 stays clear.
    if (Constants.TriState._invalid_bool != autoFlag) {
      auto = (Constants.TriState._true == autoFlag);
      setFlag(2, true);
    }
    MutableString s = element.getAttributeValue("indexed");
    if (s != null) {
      indexed = s.toInt();
      setFlag(4, true);
    }
    if (s != null) {
      s.dispose();
    }
    s = element.getAttributeValue("rgb");
    if (s != null) {
      // The parsed hex value is stored after rotateChannelsLeft, so rgb holds the channels in that
      // rotated order, and setRgb rotates the other way before writing.
      rgb = ColorMath.rotateChannelsLeft(ArchiveCodec.parseHex(s));
      setFlag(8, true);
    }
    if (s != null) {
      s.dispose();
    }
    s = element.getAttributeValue("theme");
    if (s != null) {
      theme = s.toInt();
      setFlag(16, true);
    }
    if (s != null) {
      s.dispose();
    }
    s = element.getAttributeValue("tint");
    if (s != null) {
      tint = s.toDouble();
      setFlag(32, true);
    }
    if (s != null) {
      s.dispose();
    }
  }

  public void setTint(final double tint) {
    if (!loaded) {
      load();
    }
    this.tint = tint;
    setFlag(32, true);
    if (element != null) {
      AttributeUtil.setNumericAttribute(element, "tint", tint);
    }
  }

  public void setIndexed(final int i) {
    if (!loaded) {
      load();
    }
    indexed = i;
    setFlag(4, true);
    if (element != null) {
      AttributeUtil.setIntAttribute(element, "indexed", i);
    }
  }

  public void setFlag(final int mask, final boolean value) {
    if (!loaded) {
      load();
    }
    if (value) {
      flags |= mask;
    } else {
      flags = (char) (flags & ~mask);
    }
  }

  public void setAuto(final boolean auto) {
    if (!loaded) {
      load();
    }
    this.auto = auto;
    setFlag(2, true);
    if (element != null) {
      AttributeUtil.setBooleanAttribute(element, "auto", auto);
    }
  }

  /**
   * Compares the five values but not the flags, so two specs match when one has an attribute
   * explicitly set to its default and the other lacks that attribute. A null argument is compared
   * against the defaults, so a spec with auto false, indexed 64, rgb 0, theme 1 and tint 0.0
   * equals null.
   */
  public boolean equalsColor(final ColorSpec o) {
    boolean result = false;
    if (!loaded) {
      load();
    }
    int rgb = 0;
    int index = 64;
    boolean auto = false;
    int theme = 1;
    double tint = 0.0;
    if (o != null) {
      auto = o.isAuto();
      index = o.getIndexed();
      rgb = o.getRgb();
      theme = o.getTheme();
      tint = o.getTint();
    }
    result = ((this.auto == auto) && (indexed == index) && (this.rgb == rgb)
      && (this.theme == theme) && (this.tint == tint));
    return result;
  }

  public void setRgb(final int rgb) {
    if (!loaded) {
      load();
    }
    this.rgb = rgb;
    setFlag(8, true);
    if (element != null) {
      // The rotated value and the format text "%08X" go to sliceValue, and its result becomes the
      // rgb attribute text.
      MutableString hexLabel = new MutableString("%08X");
      hexLabel = ArchiveCodec.sliceValue(
        hexLabel,
        ColorMath.rotateChannelsRight(rgb));
      element.setAttribute("rgb", hexLabel);
      if (hexLabel != null) {
        hexLabel.dispose();
      }
    }
  }

  public void copyFrom(final ColorSpec source) {
    if (source != null) {
      // reset clears every field, flag and attribute first. After the copy, only the attributes
      // flagged in source are set here, each through its setter, which writes the attribute and
      // sets the matching bit.
      reset();
      if (source.hasFlag(2)) {
        setAuto(source.isAuto());
      }
      if (source.hasFlag(4)) {
        setIndexed(source.getIndexed());
      }
      if (source.hasFlag(8)) {
        setRgb(source.getRgb());
      }
      if (source.hasFlag(16)) {
        setTheme(source.getTheme());
      }
      if (source.hasFlag(32)) {
        setTint(source.getTint());
      }
    }
  }

  public boolean isAuto() {
    if (!loaded) {
      load();
    }
    return auto;
  }

  public void setTheme(final int theme) {
    if (!loaded) {
      load();
    }
    this.theme = theme;
    setFlag(16, true);
    if (element != null) {
      AttributeUtil.setIntAttribute(element, "theme", theme);
    }
  }

  public int getIndexed() {
    if (!loaded) {
      load();
    }
    return indexed;
  }

  public boolean hasFlag(final int mask) {
    if (!loaded) {
      load();
    }
    return (flags & mask) != 0;
  }

  /**
   * Restores the constructor defaults, leaves flags at zero and removes all five attributes from
   * the element.
   */
  public void reset() {
    if (!loaded) {
      load();
    }
    this.auto = false;
    this.indexed = 64;
    this.rgb = 0;
    this.theme = 1;
    this.tint = 0.0;
    this.flags = 0;
    if (element != null) {
      element.setAttribute("auto", (MutableString) null);
      element.setAttribute("indexed", (MutableString) null);
      element.setAttribute("rgb", (MutableString) null);
      element.setAttribute("theme", (MutableString) null);
      element.setAttribute("tint", (MutableString) null);
    }
  }

  public int getRgb() {
    if (!loaded) {
      load();
    }
    return rgb;
  }

  public int getTheme() {
    if (!loaded) {
      load();
    }
    return theme;
  }

  public double getTint() {
    if (!loaded) {
      load();
    }
    return tint;
  }
}
