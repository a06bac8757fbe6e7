package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;

/**
 * The character properties of a run of a binary document, built from its property records (the
 * sprms of a CHPX, TagValue items), as EntityState is for paragraphs. Each *Set flag tells that a
 * record gave the value, so unset values can come from the style instead.
 */
class RunStyleRecord extends BaseValue {

    public boolean boldSet = false;
    public boolean bold = false;
    public boolean italicSet = false;
    public boolean italic = false;
    public boolean strikeSet = false;
    public boolean strike = false;
    public boolean doubleStrikeSet = false;
    public boolean doubleStrike = false;
    public boolean smallCapsSet = false;
    public boolean smallCaps = false;
    public boolean capsSet = false;
    public boolean caps = false;
    public boolean hiddenSet = false;
    public boolean hidden = false;
    // underline kind (kul); 0 is none
    public boolean underlineSet = false;
    public byte underline = 0;
    // font size in half points
    public boolean sizeSet = false;
    public int halfPoints = 20;
    // font table index of the ASCII font
    public boolean fontSet = false;
    public int fontIndex = 0;
    // colour index (ico); 0 is automatic
    public boolean colorIndexSet = false;
    public byte colorIndex = 0;
    // colour as 0x00BBGGRR (cv); takes the place of the colour index when set
    public boolean colorSet = false;
    public int color = 0;
    // highlight colour index (ico); 0 is none
    public boolean highlightSet = false;
    public byte highlight = 0;
    // vertical position: 0 normal, 1 superscript, 2 subscript
    public boolean scriptSet = false;
    public byte script = 0;
    // character style index
    public boolean styleSet = false;
    public int styleIndex = 10;

    public RunStyleRecord() {
    }

    /**
     * A toggle record's operand: 0 turns the property off, 1 on, 0x80 keeps the style's value and
     * 0x81 gives the opposite of it.
     */
    private static boolean toggle(byte operand, boolean current) {
        switch (operand & 0xFF) {
        case 0x00:
            return false;
        case 0x01:
            return true;
        case 0x81:
            return !current;
        default:
            return current;
        }
    }

    /**
     * Records are applied in list order, so a later record with the same code overwrites an
     * earlier one. Records of other codes are passed over.
     */
    public void applyMessages(ArrayValue messages) {
        int count = ArchiveCodec.countItems(messages);
        for (int i = 0; i < count; i++) {
            TagValue msg = (TagValue) ArchiveCodec.itemAt2(messages, i);
            switch (msg.typeHeader) {
            case (char) 0x0835:
                boldSet = true;
                bold = toggle(msg.byteValue, bold);
                break;
            case (char) 0x0836:
                italicSet = true;
                italic = toggle(msg.byteValue, italic);
                break;
            case (char) 0x0837:
                strikeSet = true;
                strike = toggle(msg.byteValue, strike);
                break;
            case (char) 0x2a53:
                doubleStrikeSet = true;
                doubleStrike = toggle(msg.byteValue, doubleStrike);
                break;
            case (char) 0x083a:
                smallCapsSet = true;
                smallCaps = toggle(msg.byteValue, smallCaps);
                break;
            case (char) 0x083b:
                capsSet = true;
                caps = toggle(msg.byteValue, caps);
                break;
            case (char) 0x083c:
                hiddenSet = true;
                hidden = toggle(msg.byteValue, hidden);
                break;
            case (char) 0x2a3e:
                underlineSet = true;
                underline = msg.byteValue;
                break;
            case (char) 0x4a43:
                sizeSet = true;
                halfPoints = msg.charValue;
                break;
            case (char) 0x4a4f:
                fontSet = true;
                fontIndex = msg.charValue;
                break;
            case (char) 0x2a42:
                colorIndexSet = true;
                colorIndex = msg.byteValue;
                break;
            case (char) 0x6870:
                colorSet = true;
                color = msg.intValue;
                break;
            case (char) 0x2a0c:
                highlightSet = true;
                highlight = msg.byteValue;
                break;
            case (char) 0x2a48:
                scriptSet = true;
                script = msg.byteValue;
                break;
            case (char) 0x4a30:
                styleSet = true;
                styleIndex = msg.charValue;
                break;
            default:
                break;
            }
        }
    }
}
