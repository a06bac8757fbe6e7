/*
 * Keeps one ParagraphProperties2 per list level, stored by level index in the inherited textRun
 * storage, together with the retained NumberingDefinition the levels came from. getChild builds a
 * deep copy that shares the definition, matches compares two sets of levels slot by slot, and
 * sameFormat compares their parents.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;

class ListLevels extends TextRun
{
    public ListLevels(boolean flag, boolean flag1)
    {
        super(flag, flag1);
    }

    /** The w:abstractNum the levels were read from (see ShapeConverter.convertNumbering), retained; null for other lists. */
    public NumberingDefinition definition = null;

    public void setDefinition(NumberingDefinition definition)
    {
        // Assigning the definition the object already holds does nothing; otherwise the old
        // definition is released before the new one is retained.
        if (this.definition != definition)
        {
            if (this.definition != null)
                this.definition.release();
            this.definition = definition != null ? (NumberingDefinition)definition.retain() : null;
        }
    }

    /** The definition the levels came from; its styleLinkId names the numbering style it defines. */
    public NumberingDefinition getFormat()
    {
        return definition;
    }

    public ParagraphProperties2 getLevel(int i)
    {
        return (ParagraphProperties2)ArchiveCodec.itemAt2(textRun, i);
    }

    @Override
    public TextRun getChild(DocumentEditor2 document2)
    {
        // The copy shares the definition through a new retain, while each non-null level is
        // duplicated. After the duplicate is stored, its local reference is dropped.
        ListLevels listlevels = new ListLevels(primary, false);
        listlevels.setDefinition(definition);
        int i = getLength();
        for (int j = 0; j < i; j++)
        {
            ParagraphProperties2 paragraphproperties2 = getLevel(j);
            if (paragraphproperties2 != null)
            {
                ParagraphProperties2 copy = (ParagraphProperties2)paragraphproperties2.duplicate();
                listlevels.setLevel(j, copy);
                if (copy != null)
                    copy.releaseRef();
            }
        }

        return listlevels;
    }

    public void setLevel(int i, ParagraphProperties2 paragraphproperties2)
    {
        ArchiveCodec.padWithNulls(textRun, i, paragraphproperties2);
    }

    @Override
    public boolean matches(TextRun textrun)
    {
        ListLevels listlevels = (ListLevels)textrun;
        int i = getLength();
        // Two sets of levels match only when their lengths are equal and every slot matches: a
        // null slot only matches a null slot, and non-null levels are compared with isEqualTo.
        boolean flag = i == textrun.getLength();
        for (int j = 0; flag && j < i; j++)
            flag = getLevel(j) == null ? listlevels.getLevel(j) == null : listlevels.getLevel(j) != null && getLevel(j).isEqualTo(listlevels.getLevel(j));

        return flag;
    }

    public boolean sameFormat(TextRun textrun)
    {
        boolean flag = false;
        TextRunParent parent = getParent();
        TextRunParent otherParent = ((ListLevels)textrun).getParent();
        // The result is false whenever either set of levels has no parent.
        if (parent != null && otherParent != null)
            flag = parent.isSameAs(otherParent);
        return flag;
    }

    @Override
    public void release()
    {
    }
}
