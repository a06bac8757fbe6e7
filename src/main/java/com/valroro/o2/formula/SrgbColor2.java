/*
 * Parses an element as ColorModifiers and turns its val attribute into a packed int:
 * parseAttribute handles val itself and passes every other attribute to ColorModifiers, so the
 * base never sees val. No string is kept, so release has nothing to free.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ColorMath;
import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class SrgbColor2 extends ColorModifiers
{
    /**
     * Starts at 0 and stays 0 when the element has no val attribute.
     */
    public int colorValue;

    public SrgbColor2(Element element)
    {
        super(element);
        this.colorValue = 0;
    }

    public static SrgbColor2 create(Element element, StyleHolder styles)
    {
        SrgbColor2 instance = new SrgbColor2(element);
        instance.parse(styles);
        return instance;
    }

    @Override
    public boolean parseAttribute(TextValue textValue, StyleHolder styles)
    {
        boolean handled = true;
        if (textValue.hasName("val"))
        {
            MutableString value = textValue.getValue(true);
            // hex value converted to the stored color with the low byte set
            this.colorValue = ColorMath.rotateChannelsLeft(ArchiveCodec.parseHex(value)) | 0xff;
            // Only the int is kept, so the string from getValue(true) is disposed as soon as it
            // has been converted.
            if (value != null)
            {
                value.dispose();
            }
        }
        else
        {
            handled = super.parseAttribute(textValue, styles);
        }
        return handled;
    }

    @Override
    public void release()
    {
    }
}
