package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

/**
 * Static helpers that turn reference and name text into zero-based indexes and format codes.
 */
public class BuiltinNumberFormats extends BaseValue {

    // Parse "$n" (absolute) or plain "n" into a zero-based index
    public static boolean parseIndex(MutableString text, ByteBuf outIndex, BoolHolder outAbsolute)
    {
        int textLength = ArchiveCodec.length(text);
        
        // Empty text returns false before outAbsolute is reset, so both outputs stay as they were.
        if (textLength <= 0)
            return false;
            
        if (outAbsolute != null)
            outAbsolute.set(false);
            
        boolean isValid = false;
        int value = 0;
        
        for (int i = 0; i < textLength; i++)
        {
            char c = ArchiveCodec.rawCharAt(text, i);
            
            if (i == 0 && c == '$')
            {
                // This stays true even if a later character makes the method return false, e.g.
                // "$x".
                if (outAbsolute != null)
                    outAbsolute.set(true);
            }
            else if (Character.isDigit(c))
            {
                isValid = true;
                value = value * 10 + (c - '0');
            }
            else
            {
                // Any other character rejects the whole text, including a '$' after the first
                // position.
                isValid = false;
                break;
            }
        }
        
        if (isValid)
        {
            // Converts to zero-based: "$3" gives 2, and "0" gives -1.
            value -= 1;
            
            if (outIndex != null)
                outIndex.set(value);
        }
        
        return isValid;
    }
    
    // Look up the id; on -1 a copy of the text is handed to outColumn
    public static int indexOrReport(MutableString text, CellHolder outColumn)
    {
        int result = getBuiltinFormatId(text);
        
        if (result == -1)
        {
            // outColumn must be non-null whenever the id is -1. Null text passes null through.
            outColumn.assign((MutableString) (text == null ? null : text.copy()));
        }
        
        return result;
    }
    
    public static MutableString indexToText(int nIndex)
    {
        Object cell;
        var holder = new CellHolder();
        // Stored one-based, so index 0 is written as 1.
        ArchiveCodec.appendIntPair(holder, nIndex + 1, 0);
        cell = holder.takeCell();
        return (MutableString) cell;
    }
    
    // Replace the {d}, {mm}, {yyyy}, ... placeholders with their format codes
    public static MutableString dateFormatTokens(MutableString collectionData)
    {
        TextBuilder builder = null;
        
        // Null input returns null.
        if (collectionData != null) {
            builder = ArchiveCodec.makeKeyOrNull(collectionData, true);
            // Each pattern keeps its braces, so a shorter token such as {d} never matches inside
            // {dd}.
            ArchiveCodec.appendReplaceStrings(builder, "{d}", "d", false);
            ArchiveCodec.appendReplaceStrings(builder, "{dd}", "dd", false);
            ArchiveCodec.appendReplaceStrings(builder, "{ddd}", "ddd", false);
            ArchiveCodec.appendReplaceStrings(builder, "{dddd}", "dddd", false);
            ArchiveCodec.appendReplaceStrings(builder, "{m}", "m", false);
            ArchiveCodec.appendReplaceStrings(builder, "{mm}", "mm", false);
            ArchiveCodec.appendReplaceStrings(builder, "{mmm}", "mmm", false);
            ArchiveCodec.appendReplaceStrings(builder, "{mmmm}", "mmmm", false);
            ArchiveCodec.appendReplaceStrings(builder, "{yy}", "yy", false);
            ArchiveCodec.appendReplaceStrings(builder, "{yyyy}", "yyyy", false);
            ArchiveCodec.appendReplaceStrings(builder, "{h}", "h", false);
            ArchiveCodec.appendReplaceStrings(builder, "{hh}", "hh", false);
            // {HH} and {MM} give the same codes as {hh} and {mm}, and {HHHH} gives the bracketed
            // [h].
            ArchiveCodec.appendReplaceStrings(builder, "{HH}", "hh", false);
            ArchiveCodec.appendReplaceStrings(builder, "{HHHH}", "[h]", false);
            ArchiveCodec.appendReplaceStrings(builder, "{MM}", "mm", false);
            ArchiveCodec.appendReplaceStrings(builder, "{ss}", "ss", false);
            ArchiveCodec.appendReplaceStrings(builder, "{tt}", "AM/PM", false);
        }
        
        return builder;
    }
    
    // Column letters to a zero-based index (A=0, Z=25, AA=26, etc.)
    public static int letterColumnToIndex(MutableString textBuilder)
    {
        if (ArchiveCodec.isEmptyString(textBuilder))
            return 0;
            
        int length = ArchiveCodec.length(textBuilder);
        int sum = 0;
        
        for (int i = 0; i < length; i++)
        {
            int c = ArchiveCodec.rawCharAt(textBuilder, i);
            sum *= 26;
            
            if (c >= 97 && c <= 122)
                sum += c - 97 + 1;
            else if (c >= 65 && c <= 90)
                sum += c - 65 + 1;
            else
                break;
        }
        
        // "AB" gives 1*26+2 = 28, then 27. Text with no leading letter gives 0, the same as "A".
        if (sum > 0)
            sum -= 1;
            
        return sum;
    }
    
    // Numeric value of the text minus one
    public static int zeroBasedIndex(MutableString textBuilder)
    {
        if (ArchiveCodec.isEmptyString(textBuilder))
            return 0;
            
        int value = textBuilder.toInt();
        
        // "1" and "0" both give 0. Negative values are returned unchanged.
        if (value > 0)
            value -= 1;
            
        return value;
    }
    
    // True when the text holds a character not allowed here (letters or '.' first, then letters,
    // digits, '_' or '.'), or reads like a cell reference: one to three letters followed only by digits
    public static boolean isValidName(MutableString nameIndex)
    {
        boolean hasInvalidChar = false;
        boolean isValid = true;
        int length = ArchiveCodec.length(nameIndex);
        
        int i;
        for (i = 0; i < length; i++)
        {
            char c = ArchiveCodec.rawCharAt(nameIndex, i);
            
            if (i == 0)
            {
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '.')
                    continue;
                    
                hasInvalidChar = true;
                break;
            }
            
            if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && 
                !(c >= '0' && c <= '9') && c != '_' && c != '.')
            {
                hasInvalidChar = true;
                break;
            }
        }
        
        if (!hasInvalidChar)
        {
            for (i = 0; i < length; i++)
            {
                char c = ArchiveCodec.charAt(nameIndex, i);
                
                if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z'))
                    break;
            }
            
            // The leading letters must number one to three and be followed only by digits. "AB"
            // and "AB12" give true, while "ABCD" and "AB1x" give false. Empty text, or text
            // starting with '.', leaves i at 0 and gives false.
            if (i > 0 && i <= 3)
            {
                while (i < length)
                {
                    if (isValid)
                        isValid = Character.isDigit(ArchiveCodec.charAt(nameIndex, i));
                    else
                        break;
                        
                    i++;
                }
            }
            else
                isValid = false;
        }
        
        return isValid;
    }
}
