package com.valroro.wordprocessor;

import com.valroro.o2.formula.TextEnums;

/**
 * Holds the alignment and the leader of a tab stop.
 *
 */
public class TabStop {
	/**
	 * All three fields are set only in the constructor and there are no setters, so a tab stop
	 * never changes after construction.
	 */
	private TextEnums.TabStopType	alignment;																					// The alignment of this tab stop
	private TextEnums.TabLeaderType			leader;																							// The leader character of this tab stop
	private boolean				enabled;																							// Determines whether or not this tab
																																// stop is enabled

	/**
	 * Initializes an instance of the TabStop class.
	 *
	 * @param alignment
	 *          The alignment of this tab stop.
	 *
	 * @param leader
	 *          The leader character of this tab stop.
	 *
	 * @param enabled
	 *          Determines whether or not this tab stop is enabled.
	 */
	public TabStop(TextEnums.TabStopType alignment, TextEnums.TabLeaderType leader, boolean enabled) {
		// Set the properties of this tab stop.
		this.alignment = alignment;
		this.leader = leader;
		this.enabled = enabled;
	}

	/**
	 * Specifies the alignment of this tab stop.
	 */
	public TextEnums.TabStopType getAlignment() {
		return alignment;
	}

	/**
	 * Specifies the leader character of this tab stop.
	 */
	public TextEnums.TabLeaderType getLeader() {
		return leader;
	}

}
