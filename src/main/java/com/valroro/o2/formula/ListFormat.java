/*
 * Holds paragraph list formatting on top of BulletProps, adding a reference-counted ListLevels and
 * a detached flag. writeTo emits a marker byte of 1, then the base data, then a bulleted byte;
 * when bulleted it also writes the level-0 bullet type and the owner document's attribute index of
 * levels, each as a four-byte little-endian integer. readFrom reads the same layout back and
 * resolves the index through the owner. getLength must agree with that layout. Style lookup falls
 * back from the base run style to levels, and getListType falls back to parent ListFormats when it
 * finds no defined type.
 */
package com.valroro.o2.formula;

import com.valroro.text.ByteBuf;

public class ListFormat extends BulletProps
{
    public ListLevels levels;
    public boolean detached;

    public ListFormat(CharacterProperties characterproperties)
    {
        super(characterproperties);
        detached = false;
        levels = null;
    }

    /**
     * The first byte is a presence flag. The position always moves past that byte, and past eight
     * more bytes when the flag is nonzero; for example, a nonzero flag at position 10 leaves the
     * position at 19.
     */
    public static void skipListData(byte data[], ByteBuf bytebuf, OwnedDirtyFlag owneddirtyflag)
    {
        boolean flag = data[bytebuf.getPosition()] != 0;
        int i = bytebuf.getPosition();
        i++;
        if (flag)
        {
            i += 4;
            i += 4;
        }
        if (bytebuf != null)
            bytebuf.setPosition(i);
    }

    @Override
    public int getLength(OwnedDirtyFlag owneddirtyflag)
    {
        // The count is the marker byte, plus the base length, plus the bulleted byte, plus eight
        // bytes when bulleted. For example, a base length of 6 gives 8, or 16 when bulleted.
        int i = 1 + super.getLength(owneddirtyflag) + 1;
        if (bulleted)
        {
            i += 4;
            i += 4;
        }
        return i;
    }

    public ListLevels getLevels()
    {
        return levels;
    }

    @Override
    public AnimationTypes.ListType getBulletType(int i)
    {
        AnimationTypes.ListType listtype = AnimationTypes.ListType._pls_none;
        // Bit value 4 of flagBits is the bit that ensureLevels sets when it creates levels.
        // Without that bit the result stays _pls_none, and with it the result comes from levels
        // when they exist and from the base class otherwise.
        if ((flagBits & 4) != 0)
            if (levels != null)
                listtype = getDefaultBulletType(i);
            else
                listtype = super.getBulletType(i);
        return listtype;
    }

    @Override
    public BulletProps create(Paragraph3 childcontainer)
    {
        return new ListFormat((CharacterProperties)childcontainer);
    }

    public void setDetached(boolean flag)
    {
        detached = flag;
    }

    public void setLevels(ListLevels listlevels, boolean flag)
    {
        ListLevels retained = null;
        // The detached flag is updated even when the same levels are passed in again.
        detached = flag;
        if (listlevels != levels)
        {
            // The old levels are released before the new ones are retained, and passing the
            // current levels changes no reference counts.
            if (levels != null)
            {
                levels.releaseRef();
                levels = null;
            }
            if (listlevels != null)
                retained = (ListLevels)listlevels.retain();
            levels = retained;
        }
    }

    @Override
    public void copyTo(FlaggedExpression flaggedexpression)
    {
        super.copyTo(flaggedexpression);
        ListFormat listformat = (ListFormat)flaggedexpression;
        // Levels are copied only when bit 4 is set. A detached source shares its levels with the
        // target through a retained reference, while an attached source gives the target its own
        // copy made by getChild.
        if ((flagBits & 4) != 0 && levels != null)
        {
            if (detached)
            {
                ListLevels listlevels = null;
                if (levels != null)
                    listlevels = (ListLevels)levels.retain();
                listformat.levels = listlevels;
            } else
            {
                listformat.levels = (ListLevels)levels.getChild(findFormula());
            }
            listformat.detached = detached;
        }
    }

    @Override
    public void readFrom(byte data[], ByteBuf bytebuf, OwnedDirtyFlag owneddirtyflag)
    {
        // The marker byte is read before the base data. When it is zero, the list part is skipped
        // with ParagraphListFormat.skipRecord instead of being parsed.
        boolean flag = data[bytebuf.getPosition()] != 0;
        if (bytebuf != null)
            bytebuf.setPosition(1 + bytebuf.getPosition());
        super.readFrom(data, bytebuf, owneddirtyflag);
        if (flag)
        {
            bulleted = data[bytebuf.getPosition()] != 0;
            if (bytebuf != null)
                bytebuf.setPosition(1 + bytebuf.getPosition());
            if (bulleted)
            {
                // both values are stored as little-endian 32-bit integers
                int j = ((data[bytebuf.getPosition()] & 0xff) + ((data[bytebuf.getPosition() + 1] & 0xff) << 8) + ((data[bytebuf.getPosition() + 2] & 0xff) << 16) + ((data[bytebuf.getPosition() + 3] & 0xff) << 24));
                if (bytebuf != null)
                    bytebuf.setPosition(4 + bytebuf.getPosition());
                AnimationTypes.ListType listtype = AnimationTypes.ListType.fromValue(j);
                // The second integer is the owner document's attribute index that writeTo stored
                // for levels; for example, the bytes 02 00 00 00 give 2.
                int levelsIndex = ((data[bytebuf.getPosition()] & 0xff) + ((data[bytebuf.getPosition() + 1] & 0xff) << 8) + ((data[bytebuf.getPosition() + 2] & 0xff) << 16) + ((data[bytebuf.getPosition() + 3] & 0xff) << 24));
                if (bytebuf != null)
                    bytebuf.setPosition(4 + bytebuf.getPosition());
                ListLevels copied = null;
                DocumentEditor2 document2 = owneddirtyflag.getOwner();
                TextRun textrun = null;
                // The index is looked up only when the owner flag reports dirty and the index is
                // not -1; otherwise the stored bullet type is applied instead of any levels.
                if (owneddirtyflag != null && owneddirtyflag.isDirty() && levelsIndex != -1)
                    textrun = document2.getAttributesAt(levelsIndex);
                if (textrun != null)
                {
                    // getChild makes a copy and setLevels retains it, so releasing the local
                    // reference leaves this object as the only holder of the copy.
                    copied = (ListLevels)textrun.getChild(findFormula());
                    setLevels(copied, false);
                    if (copied != null)
                    {
                        copied.releaseRef();
                        copied = null;
                    }
                } else
                {
                    setBulletType(listtype);
                }
            }
        } else
        {
            ParagraphListFormat.skipRecord(data, bytebuf, owneddirtyflag);
        }
    }

    public ListLevels ensureLevels()
    {
        // Missing levels are created on demand, and creating them also marks the format as
        // bulleted and sets bit 4.
        if (levels == null)
        {
            bulleted = true;
            flagBits |= 4;
            levels = new ListLevels(false, false);
        }
        // When levels are detached, or isActive reports true, they are replaced with a private
        // copy before being returned, so a caller that edits them does not change levels shared
        // with another format.
        if (detached || levels.isActive())
        {
            ListLevels listlevels = null;
            if (levels != null)
                listlevels = (ListLevels)levels.getChild(findFormula());
            if (levels != null)
            {
                levels.releaseRef();
                levels = null;
            }
            levels = listlevels;
            detached = false;
        }
        return levels;
    }

    @Override
    public AnimationTypes.ListType getDefaultBulletType(int i)
    {
        AnimationTypes.ListType listtype = AnimationTypes.ListType._pls_none;
        AnimationTypes.NumberFormat2 numberformat2 = getListType(i);
        // _dlt_bullet maps to bulleted, any other defined format maps to numbered, and none or
        // undefined maps to none.
        if (numberformat2 != AnimationTypes.NumberFormat2._dlt_none && numberformat2 != AnimationTypes.NumberFormat2._dlt_undefined)
        {
            if (numberformat2 == AnimationTypes.NumberFormat2._dlt_bullet)
                listtype = AnimationTypes.ListType._pls_bulleted;
            else
                listtype = AnimationTypes.ListType._pls_numbered;
        } else
        {
            listtype = AnimationTypes.ListType._pls_none;
        }
        return listtype;
    }

    @Override
    public void writeTo(byte data[], ByteBuf bytebuf, OwnedDirtyFlag owneddirtyflag)
    {
        // The marker byte is always written as 1, so this writer never produces the skipped form
        // that readFrom also accepts.
        data[bytebuf.getPosition()] = 1;
        if (bytebuf != null)
            bytebuf.setPosition(1 + bytebuf.getPosition());
        super.writeTo(data, bytebuf, owneddirtyflag);
        data[bytebuf.getPosition()] = (byte)(!bulleted ? 0 : 1);
        if (bytebuf != null)
            bytebuf.setPosition(1 + bytebuf.getPosition());
        if (bulleted)
        {
            // Only the bullet type of level 0 is stored, and readFrom applies it only when the
            // levels cannot be resolved.
            AnimationTypes.ListType listtype = getBulletType(0);
            data[bytebuf.getPosition()] = (byte)(listtype.getValue() & 0xff);
            data[bytebuf.getPosition() + 1] = (byte)((listtype.getValue() & 0xff00) >>> 8);
            data[bytebuf.getPosition() + 2] = (byte)((listtype.getValue() & 0xff0000) >>> 16);
            data[bytebuf.getPosition() + 3] = (byte)((listtype.getValue() & 0xff000000) >>> 24);
            if (bytebuf != null)
                bytebuf.setPosition(4 + bytebuf.getPosition());
            int j = owneddirtyflag.getOwner().getAttributeIndex(levels);
            data[bytebuf.getPosition()] = (byte)(j & 0xff);
            data[bytebuf.getPosition() + 1] = (byte)((j & 0xff00) >>> 8);
            data[bytebuf.getPosition() + 2] = (byte)((j & 0xff0000) >>> 16);
            data[bytebuf.getPosition() + 3] = (byte)((j & 0xff000000) >>> 24);
            if (bytebuf != null)
                bytebuf.setPosition(4 + bytebuf.getPosition());
        }
    }

    public AnimationTypes.NumberFormat2 getListType(int i)
    {
        AnimationTypes.NumberFormat2 numberformat2 = AnimationTypes.NumberFormat2._dlt_undefined;
        if ((flagBits & 4) != 0)
        {
            // Level styles are expected to be ParagraphProperties2, and a parent that supplies the
            // fallback is expected to be a ListFormat; any other type fails the cast.
            ParagraphProperties2 paragraphproperties2 = (ParagraphProperties2)getRunStyle(i);
            numberformat2 = paragraphproperties2.getListType();
        }
        if (numberformat2 == AnimationTypes.NumberFormat2._dlt_undefined)
        {
            BulletProps parent = getParent();
            if (parent != null)
                numberformat2 = ((ListFormat)parent).getListType(i);
        }
        return numberformat2;
    }

    @Override
    public ParaStyle getRunStyle(int i)
    {
        ParaStyle parastyle = super.getRunStyle(i);
        // A style held by the base class takes priority; levels are consulted only when the base
        // class returns null.
        if (parastyle == null && levels != null)
            parastyle = levels.getLevel(i);
        return parastyle;
    }

    public void flushLevels()
    {
        // The pending override style is stored at overrideLevel through ensureLevels, so shared
        // levels are copied before they are changed.
        if (overrideStyle != null)
        {
            ListLevels listlevels = ensureLevels();
            listlevels.setLevel(overrideLevel, (ParagraphProperties2)overrideStyle);
        }
    }

    @Override
    public ParaStyle createStyle()
    {
        return new ParagraphProperties2();
    }

    @Override
    public void release()
    {
        if (levels != null)
        {
            levels.releaseRef();
            levels = null;
        }
    }
}
