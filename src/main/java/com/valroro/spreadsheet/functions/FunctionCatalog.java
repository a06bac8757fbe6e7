package com.valroro.spreadsheet.functions;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.o2.formula.FunctionBase;
import com.valroro.o2.formula.FunctionDescriptor;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The worksheet functions of the engine's catalog, by group, for the function picker and the
 * formula bar.
 */
public class FunctionCatalog
{
	private static List<FunctionBase> functions()
	{
		FunctionBase.initialize();
		NodeList all = FunctionBase.getAll();
		List<FunctionBase> list = new ArrayList<>();
		for (int i = 0, n = ArchiveCodec.countItems((ArrayValue) all); i < n; ++i)
			list.add((FunctionBase) ArchiveCodec.itemAt2(all, i));
		return list;
	}

	/** One entry per group that has functions, in the order of the groups. */
	public static FunctionDescriptor[] getAll()
	{
		List<FunctionBase> list = functions();
		List<FunctionDescriptor> groups = new ArrayList<>();
		for (FunctionGroup group : FunctionGroup.values())
		{
			if (group == FunctionGroup._fng_not_implemented)
				continue;
			for (FunctionBase f : list)
			{
				if (f.group == group)
				{
					groups.add(new FunctionDescriptor(group));
					break;
				}
			}
		}
		return groups.toArray(new FunctionDescriptor[0]);
	}

	/** The names of the group's functions, sorted. */
	public static String[] getFunctionNames(FunctionDescriptor group)
	{
		List<String> names = new ArrayList<>();
		for (FunctionBase f : functions())
		{
			if (f.group == group.getGroup() && f.getName() != null)
				names.add(f.getName().toString());
		}
		Collections.sort(names);
		return names.toArray(new String[0]);
	}

	/** True for a function that takes a range, whose argument the formula bar selects for it. */
	public static boolean isRangeFunction(String name)
	{
		FunctionBase f = FunctionBase.forName(new MutableString(name));
		return f != null && f.rangeAware;
	}
}
