/*
 * Groups four integer-coded enums for display and numbering settings. Each constant carries its
 * stored code: getValue returns that code for writing, and fromValue maps a read code back by
 * scanning values() in declaration order. No lookup throws. A code that matches no constant gives
 * the enum's first-declared constant, so an unrecognised code is written back as that constant's
 * code rather than the code that was read.
 */
package com.valroro.o2.formula;

public class DisplayOptions {

    /** Specifies when an embedded object is used. */
    public enum UsagePolicy {
        OU_Always(0x00000001),
        OU_OnCall(0x00000003);

        private final int value;
        UsagePolicy(int value) { this.value = value; }
        /**
         * Only codes 1 and 3 are listed, so fromValue(0) or fromValue(2) falls back to OU_Always
         * and writes back as 1.
         */
        public static UsagePolicy fromValue(int value) {
            UsagePolicy defaultValue = UsagePolicy.OU_Always;
            for (UsagePolicy type : UsagePolicy.values()) {
                if (type.getValue() == value) return type;
            }
            return defaultValue;
        }
        public int getValue() { return value; }
    }


    /** Role of an embedded object: content, thumbnail, icon or print version. */
    public enum ObjectRole {
        OR_Content(0x0001),
        OR_Thumbnail(0x0002),
        OR_Icon(0x0004),
        OR_DocPrint(0x0008);

        private final int value;
        ObjectRole(int value) { this.value = value; }
        /**
         * The codes are single distinct bits, but fromValue matches whole values only. A combined
         * code such as 3 (0x0001 | 0x0002) finds no constant and returns OR_Content.
         */
        public static ObjectRole fromValue(int value) {
            ObjectRole defaultValue = ObjectRole.OR_Content;
            for (ObjectRole type : ObjectRole.values()) {
                if (type.getValue() == value) return type;
            }
            return defaultValue;
        }
        public int getValue() { return value; }
    }

    /** Defines the screen size when publishing a PowerPoint presentation for the Web. */
    public enum ScreenSize {
        /**
         * Both constants share code 0. Because values() lists MSOWOPTScreenSize544x376 first,
         * fromValue(0) always returns it and never MSOWOPTScreenSizeWebTV, though either one
         * writes back as 0.
         */
        MSOWOPTScreenSize544x376(0), MSOWOPTScreenSizeWebTV(0),
        MSOWOPTScreenSize640x480(1),
        MSOWOPTScreenSize720x512(2),
        MSOWOPTScreenSize800x600(3),
        MSOWOPTScreenSize1024x768(4),
        MSOWOPTScreenSize1152x882(5),
        MSOWOPTScreenSize1152x900(6),
        MSOWOPTScreenSize1280x1024(7),
        MSOWOPTScreenSize1600x1200(8),
        MSOWOPTScreenSize1800x1440(9),
        MSOWOPTScreenSize1920x1200(10);

        private final int value;
        ScreenSize(int value) { this.value = value; }
        public static ScreenSize fromValue(int value) {
            ScreenSize defaultValue = ScreenSize.MSOWOPTScreenSize544x376;
            for (ScreenSize type : ScreenSize.values()) {
                if (type.getValue() == value) return type;
            }
            return defaultValue;
        }
        public int getValue() { return value; }
    }


    /** Number format codes used for automatic numbering. */
    public enum NumberingStyle {
        msonfcArabic(0),
        msonfcUCRoman(1),
        msonfcLCRoman(2),
        msonfcUCLetter(3),
        msonfcLCLetter(4),
        msonfcOrdinal(5),
        msonfcCardtext(6),
        msonfcOrdtext(7),
        msonfcHex(8),
        msonfcChiManSty(9),
        msonfcDbNum1(10),
        msonfcDbNum2(11),
        msonfcAiueo(12),
        msonfcIroha(13),
        msonfcDbChar(14),
        msonfcSbChar(15),
        msonfcDbNum3(16),
        msonfcDbNum4(17),
        msonfcCirclenum(18),
        msonfcDArabic(19),
        msonfcDAiueo(20),
        msonfcDIroha(21),
        msonfcArabicLZ(22),
        msonfcBullet(23),
        msonfcGanada(24),
        msonfcChosung(25),
        msonfcGB1(26),
        msonfcGB2(27),
        msonfcGB3(28),
        msonfcGB4(29),
        msonfcZodiac1(30),
        msonfcZodiac2(31),
        msonfcZodiac3(32),
        msonfcTpeDbNum1(33),
        msonfcTpeDbNum2(34),
        msonfcTpeDbNum3(35),
        msonfcTpeDbNum4(36),
        msonfcChnDbNum1(37),
        msonfcChnDbNum2(38),
        msonfcChnDbNum3(39),
        msonfcChnDbNum4(40),
        msonfcKorDbNum1(41),
        msonfcKorDbNum2(42),
        msonfcKorDbNum3(43),
        msonfcKorDbNum4(44),
        msonfcHebrew1(45),
        msonfcArabic1(46),
        msonfcHebrew2(47),
        msonfcArabic2(48),
        msonfcHindi1(49),
        msonfcHindi2(50),
        msonfcHindi3(51),
        msonfcHindi4(52),
        msonfcThai1(53),
        msonfcThai2(54),
        msonfcThai3(55),
        msonfcViet1(56),
        msonfcNumInDash(57),
        msonfcLCRus(58),
        msonfcUCRus(59),
        /**
         * msonfcNone breaks the contiguous 0 to 59 run with 0xff (255). Codes 60 to 254 match
         * nothing, so fromValue returns msonfcArabic and a later write stores 0.
         */
        msonfcNone(0xff);

        private final int value;
        NumberingStyle(int value) { this.value = value; }
        public static NumberingStyle fromValue(int value) {
            NumberingStyle defaultValue = NumberingStyle.msonfcArabic;
            for (NumberingStyle type : NumberingStyle.values()) {
                if (type.getValue() == value) return type;
            }
            return defaultValue;
        }
        public int getValue() { return value; }
    }

}
