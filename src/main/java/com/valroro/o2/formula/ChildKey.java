package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * The key a ContainerNode3 looks a child up by. Subclasses carry what the lookup needs.
 */
public class ChildKey extends BaseValue
{
}
