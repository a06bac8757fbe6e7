/*
 * Represents a span of formula text and the range reference parsed from it, and splits formula
 * text into such spans. A segment retains its text and holds a start, a length, a kind code, an
 * optional ref string and the parsed RangeRef in style; dispose releases text, ref and style.
 * parseInto walks a string one character at a time, treating operator characters as token
 * boundaries except inside quoted runs, and appends one segment for each token that
 * RangeRef.parseRange accepts.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class TextSegment2 extends BaseValue {
    public MutableString m_text = null;
    public int start = 0;
    public int length = 0;
    public int kind = 0;
    public MutableString ref = null;

    public RangeRef style = null;

    /**
     * The text is retained, but style is stored as given; because dispose releases style, the
     * segment takes over the caller's reference to it.
     */
    public TextSegment2(MutableString text, int start, int length, RangeRef style, int kind) {
        super();
        this.m_text = null;
        this.start = 0;
        this.length = 0;
        this.style = null;
        this.ref = null;
        this.m_text = text == null ? null : (MutableString)text.retain();
        this.start = start;
        this.length = length;
        this.kind = kind;
        this.ref = null;
        this.style = style;
    }

    // Splits the text at operator characters (outside quotes) and appends a segment for every token that parses as a range.
    public static void parseInto(MutableString source, NodeList target) {
        // startPos is the index of the current token's first character and curPos its length so
        // far; skipCount1 is true while between tokens.
        int len = ArchiveCodec.lengthOf(source);
        int startPos = 0;
        int curPos = 0;
        boolean isSeparator;
        boolean isSingleQuote;
        boolean isDoubleQuote;
        boolean skipCount1 = true;
        boolean inSingleQuote = false;
        boolean inDoubleQuote = false;
        for(int i = 0; i < len; ++i) {
            switch(ArchiveCodec.charAt2(source, i)) {
            // Space, % & ( ) * + , - / ; < = > ^ { and } end a token.
            case 32:
            case 37:
            case 38:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 47:
            case 59:
            case 60:
            case 61:
            case 62:
            case 94:
            case 123:
            case 125: {
                isSeparator = true;
                isSingleQuote = false;
                isDoubleQuote = false;
                break;
            }
            case 34: {
                isSingleQuote = false;
                isDoubleQuote = true;
                isSeparator = false;
                break;
            }
            case 39: {
                isSingleQuote = true;
                isDoubleQuote = false;
                isSeparator = false;
                break;
            }
            default: {
                isSeparator = false;
                isSingleQuote = false;
                isDoubleQuote = false;
                break;
            }
            }

            if(inDoubleQuote) {
                if(isDoubleQuote) {
                    // Inside a quoted run a doubled quote is an escape: both characters are
                    // counted, i skips the second one, and the run stays open. Separators inside
                    // the run are simply counted.
                    if(i + 1 < len && ArchiveCodec.charAt(source, i + 1) == 0x22) {
                        ++curPos;
                        ++curPos;
                        ++i;
                    }
                    else {
                        ++curPos;
                        inDoubleQuote = false;
                    }
                }
                else {
                    ++curPos;
                }
            }
            else if(inSingleQuote) {
                if(isSingleQuote) {
                    if(i + 1 < len && ArchiveCodec.charAt(source, i + 1) == 39) {
                        ++curPos;
                        ++curPos;
                        ++i;
                    }
                    else {
                        ++curPos;
                        inSingleQuote = false;
                    }
                }
                else {
                    ++curPos;
                }
            }
            else if(isSeparator) {
                // Flushes the finished token as start plus length. For "A1+B2", the '+' sends
                // startPos 0 and curPos 2 ("A1"); "B2" (startPos 3, curPos 2) is flushed after the
                // loop. Tokens that parseRange rejects produce no segment.
                if(!skipCount1) {
                    RangeRef range = RangeRef.parseRange(0, source, startPos, curPos);
                    if(range != null) {
                        TextSegment2 segment = new TextSegment2(source, startPos, curPos, range, 0);
                        ArchiveCodec.appendItem(target, segment, false);
                    }

                    curPos = 0;
                }

                skipCount1 = true;
            }
            else {
                // A quote can start a token as well, so "'My Sheet'!A1" stays one token even
                // though it contains a space.
                if(skipCount1) {
                    curPos = 1;
                    startPos = i;
                }
                else {
                    ++curPos;
                }

                if(isDoubleQuote) {
                    inDoubleQuote = true;
                }
                else if(isSingleQuote) {
                    inSingleQuote = true;
                }

                skipCount1 = false;
            }
        }

        // The last token has no separator after it and is flushed here.
        if(curPos > 0) {
            RangeRef range = RangeRef.parseRange(0, source, startPos, curPos);
            if(range != null) {
                TextSegment2 segment = new TextSegment2(source, startPos, curPos, range, 0);
                ArchiveCodec.appendItem(target, segment, false);
            }
        }

    }

    @Override
    public void dispose() {
       if (this.m_text != null) {
          this.m_text.release();
          this.m_text = null;
       }

       if (this.ref != null) {
          this.ref.release();
          this.ref = null;
       }

       if (this.style != null) {
          this.style.release();
          this.style = null;
       }
    }

    public RangeRef getStyle() {
        return this.style;
    }

    public void setText(MutableString newValue) {
        // The identity check keeps the current text from being released right before it would be
        // retained again.
        if(newValue != this.m_text) {
            if(this.m_text != null) {
                this.m_text.release();
                this.m_text = null;
            }

            this.m_text = newValue == null ? null : (MutableString)newValue.retain();
        }
    }

    /**
     * length follows the new ref's length, not the text's.
     */
    public void setRef(MutableString newValue) {
        // The new ref is retained before the old one is released, so passing the current ref again
        // keeps it alive.
        MutableString oldRef = this.ref;
        this.ref = newValue == null ? null : (MutableString)newValue.retain();
        if(oldRef != null) {
           oldRef.release();
        }
        this.length = ArchiveCodec.lengthOf(newValue);
    }
}
