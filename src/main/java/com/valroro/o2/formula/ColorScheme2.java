package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * The relationships of one package part (a .rels part): the Relationship entries read from it,
 * each a LayoutRelation with its Id, Type and Target, and the declaration they were read from,
 * which is what gets written back.
 */
class ColorScheme2 extends BaseValue
{
	public NodeList relationships = ArchiveCodec.getDefaultState();
	public XmlDeclaration source = null;

	public ColorScheme2()
	{
	}

	/** A copy with its own list; the entries and the declaration are shared and retained. */
	@Override
	public BaseValue copy()
	{
		ColorScheme2 c = (ColorScheme2) super.copy();
		c.relationships = ArchiveCodec.getDefaultState();
		int count = ArchiveCodec.countItems((ArrayValue) relationships);
		for (int i = 0; i < count; i++)
		{
			ArchiveCodec.appendItem(c.relationships, ArchiveCodec.itemAt2(relationships, i), true);
		}
		if (source != null)
		{
			source.retain();
		}
		return c;
	}

	/** The Target of the first relationship with this Type, or null; the string stays owned here. */
	public MutableString findTargetByType(MutableString type)
	{
		int count = ArchiveCodec.countItems((ArrayValue) relationships);
		for (int i = 0; i < count; i++)
		{
			LayoutRelation relation = (LayoutRelation) ArchiveCodec.itemAt2(relationships, i);
			if (ArchiveCodec.isEqualValue(relation.type, type))
			{
				return relation.target;
			}
		}
		return null;
	}

	/** The Target of the relationship with this Id, or null; the string stays owned here. */
	public MutableString findTargetById(MutableString id)
	{
		int count = ArchiveCodec.countItems((ArrayValue) relationships);
		for (int i = 0; i < count; i++)
		{
			LayoutRelation relation = (LayoutRelation) ArchiveCodec.itemAt2(relationships, i);
			if (ArchiveCodec.isEqualValue(relation.id, id))
			{
				return relation.target;
			}
		}
		return null;
	}

	/** Starts an empty relationships part: a declaration whose root is Relationships. */
	public void initialize()
	{
		if (source != null)
		{
			source.release();
		}
		source = new XmlDeclaration();
		((PathPattern) source.standaloneAttrs).setPrefix(new MutableString("Relationships"));
		source.standaloneAttrs.setAttribute("xmlns",
				new MutableString("http://schemas.openxmlformats.org/package/2006/relationships"));
	}

	/**
	 * Adds a relationship of the type to the target under the first free id "rId<n>", counting from
	 * one past the number of relationships, and writes its element when there is a declaration.
	 * Returns the id, which the caller owns.
	 */
	public MutableString addRelationship(MutableString type, MutableString target)
	{
		int n = ArchiveCodec.countItems((ArrayValue) relationships) + 1;
		MutableString id = ArchiveCodec.sliceValue(new MutableString("rId%d"), n);
		while (findTargetById(id) != null)
		{
			id.release();
			id = ArchiveCodec.sliceValue(new MutableString("rId%d"), ++n);
		}
		LayoutRelation relation = new LayoutRelation();
		relation.id = new MutableString(id.toString());
		relation.type = type != null ? new MutableString(type.toString()) : null;
		relation.target = target != null ? new MutableString(target.toString()) : null;
		if (source != null)
		{
			Element element = source.standaloneAttrs.addChild("Relationship", false);
			element.addAttribute("Id", relation.id);
			element.addAttribute("Type", relation.type);
			element.addAttribute("Target", relation.target);
			relation.element = element;
		}
		ArchiveCodec.appendItem(relationships, relation, false);
		return id;
	}

	/**
	 * The first free Target made from the template's %d, counting from 1, added as a relationship
	 * of the type. The caller owns the returned target.
	 */
	public MutableString createTarget(MutableString template, MutableString type)
	{
		MutableString target = null;
		int count = ArchiveCodec.countItems((ArrayValue) relationships);
		for (int n = 1; target == null; n++)
		{
			target = ArchiveCodec.sliceValue(template, n);
			for (int i = 0; i < count; i++)
			{
				LayoutRelation relation = (LayoutRelation) ArchiveCodec.itemAt2(relationships, i);
				if (ArchiveCodec.isEqualValue(relation.target, target))
				{
					target.release();
					target = null;
					break;
				}
			}
		}
		addRelationship(type, target).release();
		return target;
	}

	public ColorScheme2 cloneValue()
	{
		return (ColorScheme2) copy();
	}

	@Override
	public void onRelease()
	{
		ArchiveCodec.releaseChildren(relationships);
		if (relationships != null)
		{
			relationships.release();
			relationships = null;
		}
		if (source != null)
		{
			source.release();
			source = null;
		}
	}
}
