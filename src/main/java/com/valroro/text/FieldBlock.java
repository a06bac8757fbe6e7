package com.valroro.text;

/** A date split into its calendar fields; months run 1-12. */
public class FieldBlock
{
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int weekDay;
    public int weekOfYear;
}
