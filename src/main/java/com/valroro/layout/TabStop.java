/*
 * Holds a tab position in points, with alignment and leader reduced to byte codes that the layout
 * code compares directly. type is 0 left, 1 center, 2 right, 3 decimal or 4 bar, and leader is 0
 * to 3. The two-argument constructor sets no leader.
 */
package com.valroro.layout;

import com.valroro.o2.formula.TextEnums;

public class TabStop
{
	public byte		type;
	public float	position;
	public byte		leader;

	public TabStop(TextEnums.TabStopType alignment, float pos)
	{
		this(alignment, pos, TextEnums.TabLeaderType._tslt_none);
	}

	public TabStop(TextEnums.TabStopType alignment, float pos, TextEnums.TabLeaderType leader)
	{
		position = pos;

		switch (alignment)
			{
				case _tst_left:   type = 0; break;
				case _tst_center: type = 1; break;
				case _tst_right:  type = 2; break;
				case _tst_decimal:type = 3; break;
				case _tst_bar:	type = 4; break;
			}

		switch (leader)
			{
				case _tslt_none:	this.leader = 0; break;
				case _tslt_dots:	this.leader = 1; break;
				case _tslt_dashes: this.leader = 2; break;
				case _tslt_line:	this.leader = 3; break;
			}
	}

}
