package com.valroro.text;

public class ParseSettings extends BaseValue
{
    /**
     * These are static, so configure sets them for every instance in the process.
     */
    private static String shortDatePattern = null;
    private static String longDatePattern = null;
    private static String shortTimePattern = null;
    private static String longTimePattern = null;

    private TimeZoneInfo timeZone;
    private int flags;
    private int depth;

    public static void configure(String shortDatePattern, String longDatePattern, String shortTimePattern, String longTimePattern)
    {
        ParseSettings.shortDatePattern = shortDatePattern;
        ParseSettings.longDatePattern = longDatePattern;
        ParseSettings.shortTimePattern = shortTimePattern;
        ParseSettings.longTimePattern = longTimePattern;
    }

    public ParseSettings()
    {
        super();
        this.timeZone = null;
        this.depth = 0;
        this.flags = 0;
    }

    public ParseSettings reset()
    {
        // super.clear() cannot reach these private fields, so timeZone, flags and depth survive
        // reset.
        super.clear();
        return this;
    }

    public void setDepth(int depth)
    {
        this.depth = depth;
    }

    public void setFlags(int flags)
    {
        this.flags = flags;
    }

    @Override
    public BaseValue clear() {
        return this.reset();
    }

}
