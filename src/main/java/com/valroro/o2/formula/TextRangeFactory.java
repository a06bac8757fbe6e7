/*
 * Container that answers a child lookup by building a TextRangeNode whose TextRange spans the
 * query's length in characters, starting offset characters past the start of the query's node.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.NodeList;

public class TextRangeFactory extends ContainerNode3
{
    public DocumentEditor2 context = null;
    /** The found ranges (TextRangeNode): the same list as children. */
    public NodeList results = null;
    /**
     * The constructor also sets this to the children list.
     */
    public NodeList ranges = null;

    @Override
    public void dispose()
    {
    }

    @Override
    public ChildRef findChild(
        ChildKey key
        )
    {
        // The key must be a TextQuery; the node index is the current children count, such as 2
        // with two children, and start 10, offset 3 and length 4 give a range from 13 to 17.
        TextQuery query = (TextQuery) key;
        int idx =
            ArchiveCodec.countItems2(children);

        TextRangeNode result = 
            new TextRangeNode(
                this,
                idx);

        int start = 
            query.node.getStart() +
            query.offset;
        int end = 
            start + query.length;

        result.textRange =
            new TextRange(
                context.editor,
                start,
                end);

        return result;
    } 

    public TextRangeFactory(
        ListHolder list,
        DocumentEditor2 layout
        )
    {
        super (
            list);
        context = layout;
        results = children;
        ranges = children;
    }
}
