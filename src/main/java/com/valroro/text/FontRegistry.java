package com.valroro.text;

import com.valroro.layout.FontManager;

/**
 * Font name indices for the _font_name_index text attribute. The index is FontManager's font id, so
 * the layout resolves it back to the same name; a null name gives the sans-serif font's id.
 */
public final class FontRegistry
{
    private FontRegistry()
    {
    }

    public static int indexOf(MutableString fontName)
    {
        return FontManager.fontIdFor(fontName);
    }
}
