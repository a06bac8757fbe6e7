/*
 * Wraps an element and, on the first call to load or getExtensions, walks its direct children and
 * appends an Extension built from each child named "ext" to the extensions list. The loaded flag
 * keeps later calls from adding the same children again, and releaseEval releases the collected
 * items and then drops the list.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

/**************************************
 * List of the "ext" children of an element, collected on first access.
 */
class ExtensionList2 extends BaseValue
{
	public boolean loaded;

	public NodeList extensions;
	
	protected Element element;

	public ExtensionList2(Element element)
	{
		super();

		loaded = false;
		extensions = null;
		
		this.element = element;

		loaded = false;
		extensions = ArchiveCodec.getDefaultState();
	}

	public Element getElement()
	{
		return element;
	}

	public ArrayValue getExtensions()
	{
		load();

		return extensions;
	}

	/**************************************
	 * Collect the "ext" children once.
	 */
	public void load()
	{
		if (!loaded)
		{
			// Set before the scan, so a repeated call does nothing even when the element has no
			// "ext" children.
			loaded = true;

			NodeList children = getElement().getChildren();
			int count = ArchiveCodec.countItems(children);
			for(int i=0; i<count; i++) {
				Element child = (Element) ArchiveCodec.itemAt2(children, i);
				if (child.equalsName("ext")) {
					Extension ext = Extension.create(child);
					ArchiveCodec.appendItem(extensions, ext, false);
				}
			}
		}
	}
	
	@Override
	public void releaseEval() {
		ArchiveCodec.releaseChildren(extensions);
		if (extensions!=null) {
			extensions.release();
			extensions = null;
		}
	}
}
