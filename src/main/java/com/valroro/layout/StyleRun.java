package com.valroro.layout;

/**
 * The value of one style attribute from a text offset on; which field holds it depends on key.
 */
public class StyleRun {
	public final StyleKey key;
	public boolean flag;
	public int value;
	public float size;
	public Object object;

	public StyleRun(StyleKey key) {
		this.key = key;
	}

	public StyleRun copy() {
		StyleRun run = new StyleRun(key);
		run.flag = flag;
		run.value = value;
		run.size = size;
		run.object = object;
		return run;
	}
}
