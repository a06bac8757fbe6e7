/*
 * Base for worksheet extension wrappers. create picks a subclass from the element's uri attribute.
 * load only marks the object as loaded, so subclasses call super.load and then read their own
 * children once. dispose has nothing to free here.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class Extension
	extends BaseValue
{
	protected Element element_;
	public boolean loaded;

	public Extension(Element element)
	{
		loaded = false;
		element_ = element;
		loaded = false;
	}

	// picks the extension type by its uri attribute
	public static Extension create(Element element)
	{
		// Returns null when uri is missing or matches neither fixed value; the first match returns
		// at once, so at most one subclass is built.
		Extension extension = null;
		TextValue uri = element.findAttribute("uri");
		if (uri != null)
		{
			MutableString pattern = new MutableString("{78C0D931-6437-407d-A8EE-F0AAD7539E65}");
			if (uri.matches(pattern))
			{
				extension = new ConditionalFormattingExtension(element);
				return extension;
			}
			pattern = new MutableString("{B025F937-C7B1-47D3-B67F-A62EFF666E3E}");
			if (uri.matches(pattern))
			{
				extension = new DataValidationExtension(element);
			}
		}
		return extension;
	}

	public Element getElement()
	{
		return element_;
	}

	public void load()
	{
		if (!loaded)
		{
			// Setting the flag is the whole job here; subclass load methods test loaded before
			// calling this, so their own scans run only once.
			loaded = true;
		}
	}

	@Override
	public void dispose()
	{
	}
}
