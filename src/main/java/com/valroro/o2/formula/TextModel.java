package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;

/**
 * The text of a binary word-processing document as CharRunMapper reads it: two tables of style
 * runs (CharRunList items, each covering startOffset to endOffset) and the run properties at a
 * character position. DocumentBuilder.wrapDocument hands its DocumentContent over as this model.
 */
interface TextModel {

    /**
     * The table of style runs. The caller owns the returned table and releases it.
     */
    ArrayValue collectShapeIds();

    /**
     * The second table of style runs, owned by the caller like collectShapeIds.
     */
    ArrayValue cloneTable();

    /**
     * The run properties at charPos within the part of the text that owner stands for.
     */
    OptionsAtom elementAt(RunOwner owner, int charPos);

    /**
     * The character position of a text offset, as looked up in the style run tables.
     */
    int getCharWidth(int offset);
}
