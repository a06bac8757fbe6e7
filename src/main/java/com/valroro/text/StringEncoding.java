/*
 * Six string encoding choices; their ordinal() values follow the declaration order below.
 */
package com.valroro.text;

public enum StringEncoding
{
    NSASCIIStringEncoding,
    NSUTF8StringEncoding,
    NSUnicodeStringEncoding,
    NSUTF16LittleEndianStringEncoding,
    NSSymbolStringEncoding,
    NSWindowsCP1253StringEncoding
}
