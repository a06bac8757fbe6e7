package com.valroro.o2.formula;

/**
 * Hands out the node ids of the text tree (LayoutNode2.nodeId). Ids start at 1, because a group
 * id of 0 means "no group"; each id is given out once per process.
 */
class IdGenerator
{
    private static int lastId = 0;

    private IdGenerator()
    {
    }

    public static synchronized int next()
    {
        return ++lastId;
    }
}
