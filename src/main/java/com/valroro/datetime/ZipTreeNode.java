/*
 * A node of a path tree kept as first-child and next-sibling links, with extra tree and color
 * fields. Each node holds its own copy of a path and a ChainedEntry segment chain. setSegment
 * pushes a chain through every child and sibling it reaches, and matchesPath builds a backslash
 * key from the path and that chain and compares it with the given text.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

///////////////////////////////////////////////////////////////////////////////
//
// Class ZipTreeNode
//
///////////////////////////////////////////////////////////////////////////////
public class ZipTreeNode extends BaseValue
{
    /**
     * Start of the chain that matchesPath walks through next; setSegment sets it for a whole
     * subtree.
     */
    public ChainedEntry segment;
    public MutableString path;
    public ZipTreeNode firstChild;
    public ZipTreeNode nextSibling;
    public FieldBlock link;
    public boolean isRoot;
    public boolean isDirectory;
    // Compound-file tree links and red-black color, used while a document is read or written.
    public ZipTreeNode left;
    public ZipTreeNode right;
    public ZipTreeNode parent;
    public boolean black;
    public boolean forceBlack;

    /**
     * This constructor makes a root directory node, while the two-argument one makes a non-root
     * node with the given directory flag. Both copy the path.
     */
    public ZipTreeNode(MutableString _path)
    {
        segment = null;
        path = ArchiveCodec.copyOrDefault(_path,false, Constants.TriState._invalid_bool);
        firstChild = null;
        nextSibling = null;
        link = null;
        isRoot = true;
        isDirectory = true;
    }

    public ZipTreeNode(MutableString _path,boolean isDir)
    {
        segment = null;
        path = ArchiveCodec.copyOrDefault(_path,false, Constants.TriState._invalid_bool);
        firstChild = null;
        nextSibling = null;
        link = null;
        isRoot = false;
        isDirectory = isDir;
    }

    public void setSegment(ChainedEntry ls)
    {
        // The recursion stops at nodes that already hold this chain, so repeating a call with the
        // same chain does nothing. Each sibling adds one level of recursion.
        if (segment != ls)
        {
            segment = ls;
            if (firstChild != null)
                firstChild.setSegment(segment);
            if (nextSibling != null)
                nextSibling.setSegment(segment);
        }
    }

    public void setParent(ZipTreeNode parent)
    {
        this.parent = parent;
    }

    public boolean matchesPath(MutableString _path)
    {
        boolean matches = false;
        TextBuilder builder;

        // The key is built from the name outwards: a backslash goes in front of the path, then each
        // segment's text and a backslash in front of that (\EncryptionInfo for a top-level stream),
        // and it must equal _path exactly.
        builder = ArchiveCodec.makeKeyOrNull(path,false);
        if (builder == null)
            builder = new TextBuilder();
        ArchiveCodec.appendChar2(builder,'\\');
        // With no segment chain this loop is skipped, and only the key built from path plus one
        // backslash is compared.
        for (ChainedEntry ls = segment; ls != null; ls = (ChainedEntry) ls.next)
        {
            if (builder == null)
                builder = new TextBuilder();
            ArchiveCodec.prefixWith(builder,ls.path);
            if (builder == null)
                builder = new TextBuilder();
            ArchiveCodec.appendChar2(builder,'\\');
        }
        if (ArchiveCodec.equalsValue(_path,builder))
            matches = true;
        // The builder is disposed before returning, whether or not the paths matched.
        if (builder != null)
           builder.dispose();
        return matches;
    }

    @Override
    public void release()
    {
        // Only the path copy is freed; segment, link and the child, sibling and tree links are
        // left untouched.
        if (path != null)
        {
            path.dispose();
            path = null;
        }
    }
}
