/*
 * Gives each set of fixed integer codes in the presentation format its own enum, so values read
 * from or written to a file can be handled as typed constants. Every enum stores one final int per
 * constant. getCode returns that int for writing. Every enum except TimelineControlType also has a
 * static fromCode that scans values() in declaration order and returns the first constant whose
 * code matches, or a fixed default for that enum when nothing matches. There is no shared mutable
 * state and no required call order. The one mutable type is a small holder that wraps a
 * TextAlignment for code that needs to change an alignment in place.
 */
package com.valroro.o2.formula;

/**
 * PowerPoint constants and enumeration types.
 */
public class PptConstants {
    // ========== Core Enumerations ==========
    
    /**
     * Shape types
     */
    public enum AutoShapeType {
        /**
         * Codes here run 0 to 6 in declaration order, so the code equals ordinal(). Many enums
         * further down have gaps or reordered codes, so getCode, not ordinal(), is the value to
         * store or compare.
         */
        PA_Rectangle(0),
        PA_RoundedRectangle(1),
        PA_Beveled(2),
        PA_Oval(3),
        PA_Octagon(4),
        PA_Cross(5),
        PA_Plaque(6);
        
        /**
         * Set once by the constructor and never changed. Each constant carries its own fixed code,
         * and within each enum in this class no two constants share a code.
         */
        private final int code;
        AutoShapeType(int code) { this.code = code; }
        public int getCode() { return code; }
        
        /**
         * Every fromCode in this class works the same way. It makes a linear pass over values(),
         * which returns a fresh copy of the constant array on every call, and returns the first
         * match. Because codes are unique within each enum, the first match is the only match.
         */
        public static AutoShapeType fromCode(int code) {
            for (AutoShapeType t : values()) {
                if (t.getCode() == code) return t;
            }
            // Any unmatched code, such as 7 or -1, ends up here and returns the same constant as a
            // genuine 0. After decoding, a caller cannot tell an unknown shape code from a real
            // rectangle.
            return PA_Rectangle;
        }
    }
    
    /**
     * Placeholder types
     */
    public enum PlaceholderType {
        /**
         * Codes are contiguous from 0 to 26. PT_None, the code-0 constant, is also the fallback in
         * fromCode, so an unknown value reads as "no placeholder" rather than as a distinct error.
         */
        PT_None(0),
        PT_MasterTitle(1),
        PT_MasterBody(2),
        PT_MasterCenterTitle(3),
        PT_MasterSubTitle(4),
        PT_MasterNotesSlideImage(5),
        PT_MasterNotesBody(6),
        PT_MasterDate(7),
        PT_MasterSlideNumber(8),
        PT_MasterFooter(9),
        PT_MasterHeader(10),
        PT_NotesSlideImage(11),
        PT_NotesBody(12),
        PT_Title(13),
        PT_Body(14),
        PT_CenterTitle(15),
        PT_SubTitle(16),
        PT_VerticalTitle(17),
        PT_VerticalBody(18),
        PT_Object(19),
        PT_Graph(20),
        PT_Table(21),
        PT_ClipArt(22),
        PT_OrgChart(23),
        PT_Media(24),
        PT_VerticalObject(25),
        PT_Picture(26);
        
        private final int code;
        PlaceholderType(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static PlaceholderType fromCode(int code) {
            for (PlaceholderType t : values()) {
                if (t.getCode() == code) return t;
            }
            // For example, fromCode(27) or fromCode(-1) both return PT_None, whose getCode is 0.
            // Decoding and then re-encoding therefore rewrites any out-of-range value to 0.
            return PT_None;
        }
    }
    
    /**
     * Size options: full, half, quarter
     */
    public enum HandoutSlidesPerPage {
        /**
         * Three contiguous codes from 0 to 2. The fallback is the code-0 constant, so fromCode(3)
         * returns PS_Full.
         */
        PS_Full(0),
        PS_Half(1),
        PS_Quarter(2);
        
        private final int code;
        HandoutSlidesPerPage(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static HandoutSlidesPerPage fromCode(int code) {
            for (HandoutSlidesPerPage t : values()) {
                if (t.getCode() == code) return t;
            }
            return PS_Full;
        }
    }

    /**
     * Print content type
     */
    public enum PrintWhat {
        /**
         * Codes are contiguous from 0 to 9, but the numeric suffixes do not follow code order.
         * PW_Handouts6 is 4 while PW_Handouts4 is 7, and PW_Handouts1 is last at 9. Sorting by
         * code or by ordinal therefore does not sort by the number in the name.
         */
        PW_Slides(0),
        PW_BuildSlides(1),
        PW_Handouts2(2),
        PW_Handouts3(3),
        PW_Handouts6(4),
        PW_Notes(5),
        PW_Outline(6),
        PW_Handouts4(7),
        PW_Handouts9(8),
        PW_Handouts1(9);
        
        private final int code;
        PrintWhat(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static PrintWhat fromCode(int code) {
            for (PrintWhat p : values()) {
                if (p.getCode() == code) return p;
            }
            // Unknown codes such as 10 fall back to PW_Slides, the same constant as code 0.
            return PW_Slides;
        }
    }

    /**
     * PowerPoint record types
     */
    public enum RecordType {
        /**
         * Codes are written in hex and ascend through the list in runs with gaps between them. For
         * example, 0x3EB to 0x3ED have no constant, so fromCode(0x3EC) drops to the fallback. A
         * new constant needs a code not already used here, or fromCode would only ever return the
         * earlier of the two.
         */
        RT_Document(0x3E8),
        RT_DocumentAtom(0x3E9),
        RT_EndDocumentAtom(0x3EA),
        RT_Slide(0x3EE),
        RT_SlideAtom(0x3EF),
        RT_Notes(0x3F0),
        RT_NotesAtom(0x3F1),
        RT_Environment(0x3F2),
        RT_SlidePersistAtom(0x3F3),
        RT_MainMaster(0x3F8),
        RT_SlideShowSlideInfoAtom(0x3F9),
        RT_SlideViewInfo(0x3FA),
        RT_GuideAtom(0x3FB),
        RT_ViewInfoAtom(0x3FD),
        RT_SlideViewInfoAtom(0x3FE),
        RT_VbaInfo(0x3FF),
        RT_VbaInfoAtom(0x400),
        RT_SlideShowDocInfoAtom(0x401),
        RT_Summary(0x402),
        RT_DocRoutingSlipAtom(0x406),
        RT_OutlineViewInfo(0x407),
        RT_SorterViewInfo(0x408),
        RT_ExternalObjectList(0x409),
        RT_ExternalObjectListAtom(0x40A),
        RT_DrawingGroup(0x40B),
        RT_Drawing(0x40C),
        RT_GridSpacing10Atom(0x40D),
        RT_RoundTripTheme12Atom(0x40E),
        RT_RoundTripColorMapping12Atom(0x40F),
        RT_NamedShows(0x410),
        RT_NamedShow(0x411),
        RT_NamedShowSlidesAtom(0x412),
        RT_NotesTextViewInfo9(0x413),
        RT_NormalViewSetInfo9(0x414),
        RT_NormalViewSetInfo9Atom(0x415),
        RT_RoundTripOriginalMainMasterId12Atom(0x41C),
        RT_RoundTripCompositeMasterId12Atom(0x41D),
        RT_RoundTripContentMasterInfo12Atom(0x41E),
        RT_RoundTripShapeId12Atom(0x41F),
        RT_RoundTripHFPlaceholder12Atom(0x420),
        RT_RoundTripContentMasterId12Atom(0x422),
        RT_RoundTripOArtTextStyles12Atom(0x423),
        RT_RoundTripHeaderFooterDefaults12Atom(0x424),
        RT_RoundTripDocFlags12Atom(0x425),
        RT_RoundTripShapeCheckSumForCL12Atom(0x426),
        RT_RoundTripNotesMasterTextStyles12Atom(0x427),
        RT_RoundTripCustomTableStyles12Atom(0x428),
        RT_List(0x7D0),
        RT_FontCollection(0x7D5),
        RT_FontCollection10(0x7D6),
        RT_BookmarkCollection(0x7E3),
        RT_SoundCollection(0x7E4),
        RT_SoundCollectionAtom(0x7E5),
        RT_Sound(0x7E6),
        RT_SoundDataBlob(0x7E7),
        RT_BookmarkSeedAtom(0x7E9),
        RT_ColorSchemeAtom(0x7F0),
        RT_BlipCollection9(0x7F8),
        RT_BlipEntity9Atom(0x7F9),
        RT_ExternalObjectRefAtom(0xBC1),
        RT_PlaceholderAtom(0xBC3),
        RT_ShapeAtom(0xBDB),
        RT_ShapeFlags10Atom(0xBDC),
        RT_RoundTripNewPlaceholderId12Atom(0xBDD),
        RT_OutlineTextRefAtom(0xF9E),
        RT_TextHeaderAtom(0xF9F),
        RT_TextCharsAtom(0xFA0),
        RT_StyleTextPropAtom(0xFA1),
        RT_MasterTextPropAtom(0xFA2),
        RT_TextMasterStyleAtom(0xFA3),
        RT_TextCharFormatExceptionAtom(0xFA4),
        RT_TextParagraphFormatExceptionAtom(0xFA5),
        RT_TextRulerAtom(0xFA6),
        RT_TextBookmarkAtom(0xFA7),
        RT_TextBytesAtom(0xFA8),
        RT_TextSpecialInfoDefaultAtom(0xFA9),
        RT_TextSpecialInfoAtom(0xFAA),
        RT_DefaultRulerAtom(0xFAB),
        RT_StyleTextProp9Atom(0xFAC),
        RT_TextMasterStyle9Atom(0xFAD),
        RT_OutlineTextProps9(0xFAE),
        RT_OutlineTextPropsHeader9Atom(0xFAF),
        RT_TextDefaults9Atom(0xFB0),
        RT_StyleTextProp10Atom(0xFB1),
        RT_TextMasterStyle10Atom(0xFB2),
        RT_OutlineTextProps10(0xFB3),
        RT_TextDefaults10Atom(0xFB4),
        RT_OutlineTextProps11(0xFB5),
        RT_StyleTextProp11Atom(0xFB6),
        RT_FontEntityAtom(0xFB7),
        RT_FontEmbedDataBlob(0xFB8),
        RT_CString(0xFBA),
        RT_MetaFile(0xFC1),
        RT_ExternalOleObjectAtom(0xFC3),
        RT_Kinsoku(0xFC8),
        RT_Handout(0xFC9),
        RT_ExternalOleEmbed(0xFCC),
        RT_ExternalOleEmbedAtom(0xFCD),
        RT_ExternalOleLink(0xFCE),
        RT_BookmarkEntityAtom(0xFD0),
        RT_ExternalOleLinkAtom(0xFD1),
        RT_KinsokuAtom(0xFD2),
        RT_ExternalHyperlinkAtom(0xFD3),
        RT_ExternalHyperlink(0xFD7),
        RT_SlideNumberMetaCharAtom(0xFD8),
        RT_HeadersFooters(0xFD9),
        RT_HeadersFootersAtom(0xFDA),
        RT_TextInteractiveInfoAtom(0xFDF),
        RT_ExternalHyperlink9(0xFE4),
        RT_RecolorInfoAtom(0xFE7),
        RT_ExternalOleControl(0xFEE),
        RT_SlideListWithText(0xFF0),
        RT_AnimationInfoAtom(0xFF1),
        RT_InteractiveInfo(0xFF2),
        RT_InteractiveInfoAtom(0xFF3),
        RT_UserEditAtom(0xFF5),
        RT_CurrentUserAtom(0xFF6),
        RT_DateTimeMetaCharAtom(0xFF7),
        RT_GenericDateMetaCharAtom(0xFF8),
        RT_HeaderMetaCharAtom(0xFF9),
        RT_FooterMetaCharAtom(0xFFA),
        RT_ExternalOleControlAtom(0xFFB),
        RT_ExternalMediaAtom(0x1004),
        RT_ExternalVideo(0x1005),
        RT_ExternalAviMovie(0x1006),
        RT_ExternalMciMovie(0x1007),
        RT_ExternalMidiAudio(0x100D),
        RT_ExternalCdAudio(0x100E),
        RT_ExternalWavAudioEmbedded(0x100F),
        RT_ExternalWavAudioLink(0x1010),
        RT_ExternalOleObjectStg(0x1011),
        RT_ExternalCdAudioAtom(0x1012),
        RT_ExternalWavAudioEmbeddedAtom(0x1013),
        RT_AnimationInfo(0x1014),
        RT_RtfDateTimeMetaCharAtom(0x1015),
        RT_ExternalHyperlinkFlagsAtom(0x1018),
        RT_Unknown4125(0x101D),
        RT_ProgTags(0x1388),
        RT_ProgStringTag(0x1389),
        RT_ProgBinaryTag(0x138A),
        RT_BinaryTagDataBlob(0x138B),
        RT_PrintOptionsAtom(0x1770),
        RT_PersistDirectoryAtom(0x1772),
        RT_PresentationAdvisorFlags9Atom(0x177A),
        RT_HtmlDocInfo9Atom(0x177B),
        RT_HtmlPublishInfoAtom(0x177C),
        RT_HtmlPublishInfo9(0x177D),
        RT_BroadcastDocInfo9(0x177E),
        RT_BroadcastDocInfo9Atom(0x177F),
        RT_EnvelopeFlags9Atom(0x1784),
        RT_EnvelopeData9Atom(0x1785),
        RT_VisualShapeAtom(0x2AFB),
        RT_HashCodeAtom(0x2B00),
        RT_VisualPageAtom(0x2B01),
        RT_BuildList(0x2B02),
        RT_BuildAtom(0x2B03),
        RT_ChartBuild(0x2B04),
        RT_ChartBuildAtom(0x2B05),
        RT_DiagramBuild(0x2B06),
        RT_DiagramBuildAtom(0x2B07),
        RT_ParaBuild(0x2B08),
        RT_ParaBuildAtom(0x2B09),
        RT_LevelInfoAtom(0x2B0A),
        RT_RoundTripAnimationAtom12Atom(0x2B0B),
        RT_RoundTripAnimationHashAtom12Atom(0x2B0D),
        RT_Comment10(0x2EE0),
        RT_Comment10Atom(0x2EE1),
        RT_CommentIndex10(0x2EE4),
        RT_CommentIndex10Atom(0x2EE5),
        RT_LinkedShape10Atom(0x2EE6),
        RT_LinkedSlide10Atom(0x2EE7),
        RT_SlideFlags10Atom(0x2EEA),
        RT_SlideTime10Atom(0x2EEB),
        RT_DiffTree10(0x2EEC),
        RT_Diff10(0x2EED),
        RT_Diff10Atom(0x2EEE),
        RT_SlideListTableSize10Atom(0x2EEF),
        RT_SlideListEntry10Atom(0x2EF0),
        RT_SlideListTable10(0x2EF1),
        RT_CryptSession10Container(0x2F14),
        RT_FontEmbedFlags10Atom(0x32C8),
        RT_FilterPrivacyFlags10Atom(0x36B0),
        RT_DocToolbarStates10Atom(0x36B1),
        RT_PhotoAlbumInfo10Atom(0x36B2),
        RT_SmartTagStore11Container(0x36B3),
        RT_RoundTripSlideSyncInfo12(0x3714),
        RT_RoundTripSlideSyncInfoAtom12(0x3715),
        RT_TimeConditionContainer(0xF125),
        RT_TimeNode(0xF127),
        RT_TimeCondition(0xF128),
        RT_TimeModifier(0xF129),
        RT_TimeBehaviorContainer(0xF12A),
        RT_TimeAnimateBehaviorContainer(0xF12B),
        RT_TimeColorBehaviorContainer(0xF12C),
        RT_TimeEffectBehaviorContainer(0xF12D),
        RT_TimeMotionBehaviorContainer(0xF12E),
        RT_TimeRotationBehaviorContainer(0xF12F),
        RT_TimeScaleBehaviorContainer(0xF130),
        RT_TimeSetBehaviorContainer(0xF131),
        RT_TimeCommandBehaviorContainer(0xF132),
        RT_TimeBehavior(0xF133),
        RT_TimeAnimateBehavior(0xF134),
        RT_TimeColorBehavior(0xF135),
        RT_TimeEffectBehavior(0xF136),
        RT_TimeMotionBehavior(0xF137),
        RT_TimeRotationBehavior(0xF138),
        RT_TimeScaleBehavior(0xF139),
        RT_TimeSetBehavior(0xF13A),
        RT_TimeCommandBehavior(0xF13B),
        RT_TimeClientVisualElement(0xF13C),
        RT_TimePropertyList(0xF13D),
        RT_TimeVariantList(0xF13E),
        RT_TimeAnimationValueList(0xF13F),
        RT_TimeIterateData(0xF140),
        RT_TimeSequenceData(0xF141),
        RT_TimeVariant(0xF142),
        RT_TimeAnimationValue(0xF143),
        RT_TimeExtTimeNodeContainer(0xF144),
        RT_TimeSlaveContainer(0xF145);
        
        /**
         * As in the other enums, this is the raw record-type number itself, not an index.
         * ordinal() of a record type has no relation to its code.
         */
        private final int code;
        RecordType(int code) { this.code = code; }
        public int getCode() { return code; }
        
        /**
         * This enum has the longest list in the class. Each call copies the whole values() array
         * and may compare against every constant before returning, so decoding many records pays
         * that cost once per record.
         */
        public static RecordType fromCode(int code) {
            for (RecordType rt : values()) {
                if (rt.getCode() == code) return rt;
            }
            // An unrecognised record code decodes to RT_Document. A round trip through fromCode
            // and getCode turns, say, 0x3EC into 0x3E8, so callers that must keep unknown codes
            // need to keep the original int as well.
            return RT_Document;
        }
    }
    
    /**
     * Slide layout types
     */
    public enum SlideLayout {
        /**
         * Codes skip 3 to 6 and 12. fromCode(12) or fromCode(4) therefore returns SL_TitleSlide,
         * code 0. From SL_TitleOnly onward, ordinal and code differ: SL_TitleOnly has ordinal 3
         * but code 7.
         */
        SL_TitleSlide(0),
        SL_TitleBody(1),
        SL_MasterTitle(2),
        SL_TitleOnly(7),
        SL_TwoColumns(8),
        SL_TwoRows(9),
        SL_ColumnTwoRows(10),
        SL_TwoRowsColumn(11),
        SL_TwoColumnsRow(13),
        SL_FourObjects(14),
        SL_BigObject(15),
        SL_Blank(16),
        SL_VerticalTitleBody(17),
        SL_VerticalTwoRows(18);
        
        private final int code;
        SlideLayout(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static SlideLayout fromCode(int code) {
            for (SlideLayout sl : values()) {
                if (sl.getCode() == code) return sl;
            }
            return SL_TitleSlide;
        }
    }

    /**
     * Slide size configurations
     */
    public enum SlideSize {
        /**
         * Seven contiguous codes from 0 to 6. Any other value, including a negative one, falls
         * back to SS_Screen, which also has code 0.
         */
        SS_Screen(0),
        SS_LetterPaper(1),
        SS_A4Paper(2),
        SS_35mm(3),
        SS_Overhead(4),
        SS_Banner(5),
        SS_Custom(6);
        
        private final int code;
        SlideSize(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static SlideSize fromCode(int code) {
            for (SlideSize s : values()) {
                if (s.getCode() == code) return s;
            }
            return SS_Screen;
        }
    }

    /**
     * Text alignment options
     */
    public enum TextAlignment {
        /**
         * Codes run 0 to 6 in declaration order. Tx_ALIGNLeft, the code-0 constant, is both the
         * fallback in fromCode and the default in ParagraphAlignmentHolder.
         */
        Tx_ALIGNLeft(0),
        Tx_ALIGNCenter(1),
        Tx_ALIGNRight(2),
        Tx_ALIGNJustify(3),
        Tx_ALIGNDistributed(4),
        Tx_ALIGNThaiDistributed(5),
        Tx_ALIGNJustifyLow(6);
        
        private final int code;
        TextAlignment(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static TextAlignment fromCode(int code) {
            for (TextAlignment t : values()) {
                if (t.getCode() == code) return t;
            }
            return Tx_ALIGNLeft;
        }
    }

    /**
     * Mutable holder for a text alignment.
     */
    public static final class ParagraphAlignmentHolder {
        /**
         * The field initializer and the no-argument constructor both assign Tx_ALIGNLeft, so a
         * holder built without arguments always starts left-aligned. Removing either assignment
         * alone would not change that.
         */
        private TextAlignment alignment = TextAlignment.Tx_ALIGNLeft;
        
        public ParagraphAlignmentHolder() {
            this.alignment = TextAlignment.Tx_ALIGNLeft;
        }
        
        /**
         * Stores the argument as given. Nothing here replaces null with the left-aligned default,
         * so a holder built with null returns null from getAlignment.
         */
        public ParagraphAlignmentHolder(TextAlignment alignment) {
            this.alignment = alignment;
        }
        
        public TextAlignment getAlignment() {
            return alignment;
        }
        
        /**
         * Replaces the value in place, so any code holding the same holder instance sees the new
         * value on its next getAlignment call. As in the constructor, null is stored unchanged.
         */
        public void setAlignment(TextAlignment alignment) {
            this.alignment = alignment;
        }
    }

    /**
     * Auto-numbering scheme types
     */
    public enum AutoNumberScheme {
        /**
         * Codes are contiguous from 0 to 40 in declaration order. The fallback ANM_AlphaLcPeriod
         * is also the code-0 constant, so fromCode(41) and fromCode(0) give the same result.
         */
        ANM_AlphaLcPeriod(0),
        ANM_AlphaUcPeriod(1),
        ANM_ArabicParenRight(2),
        ANM_ArabicPeriod(3),
        ANM_RomanLcParenBoth(4),
        ANM_RomanLcParenRight(5),
        ANM_RomanLcPeriod(6),
        ANM_RomanUcPeriod(7),
        ANM_AlphaLcParenBoth(8),
        ANM_AlphaLcParenRight(9),
        ANM_AlphaUcParenBoth(10),
        ANM_AlphaUcParenRight(11),
        ANM_ArabicParenBoth(12),
        ANM_ArabicPlain(13),
        ANM_RomanUcParenBoth(14),
        ANM_RomanUcParenRight(15),
        ANM_ChsPlain(16),
        ANM_ChsPeriod(17),
        ANM_CircleNumDBPlain(18),
        ANM_CircleNumWDBWhitePlain(19),
        ANM_CircleNumWDBBlackPlain(20),
        ANM_ChtPlain(21),
        ANM_ChtPeriod(22),
        ANM_Arabic1Minus(23),
        ANM_Arabic2Minus(24),
        ANM_Hebrew2Minus(25),
        ANM_JpnKorPlain(26),
        ANM_JpnKorPeriod(27),
        ANM_ArabicDbPlain(28),
        ANM_ArabicDbPeriod(29),
        ANM_ThaiAlphaPeriod(30),
        ANM_ThaiAlphaParenRight(31),
        ANM_ThaiAlphaParenBoth(32),
        ANM_ThaiNumPeriod(33),
        ANM_ThaiNumParenRight(34),
        ANM_ThaiNumParenBoth(35),
        ANM_HindiAlphaPeriod(36),
        ANM_HindiNumPeriod(37),
        ANM_JpnChsDBPeriod(38),
        ANM_HindiNumParenRight(39),
        ANM_HindiAlpha1Period(40);
        
        private final int code;
        AutoNumberScheme(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static AutoNumberScheme fromCode(int code) {
            for (AutoNumberScheme a : values()) {
                if (a.getCode() == code) return a;
            }
            return ANM_AlphaLcPeriod;
        }
    }

    /**
     * Text tab alignment types
     */
    public enum TextTabType {
        /**
         * Four contiguous codes. fromCode(4) or any other unknown value returns Tx_TABLeft, code
         * 0.
         */
        Tx_TABLeft(0),
        Tx_TABCenter(1),
        Tx_TABRight(2),
        Tx_TABDecimal(3);
        
        private final int code;
        TextTabType(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static TextTabType fromCode(int code) {
            for (TextTabType t : values()) {
                if (t.getCode() == code) return t;
            }
            return Tx_TABLeft;
        }
    }

    /**
     * Font alignment types
     */
    public enum FontAlignment {
        /**
         * Four contiguous codes from 0 to 3. Unmatched input falls back to Tx_ALIGNFONTRoman, code
         * 0.
         */
        Tx_ALIGNFONTRoman(0),
        Tx_ALIGNFONTHanging(1),
        Tx_ALIGNFONTCenter(2),
        Tx_ALIGNFONTUpholdFixed(3);
        
        private final int code;
        FontAlignment(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static FontAlignment fromCode(int code) {
            for (FontAlignment f : values()) {
                if (f.getCode() == code) return f;
            }
            return Tx_ALIGNFONTRoman;
        }
    }

    /**
     * Text direction for RTL/LTR
     */
    public enum TextDirection {
        /**
         * Only codes 0 and 1 exist. fromCode maps every value other than 1, including 2 and -1, to
         * LeftToRight.
         */
        LeftToRight(0),
        RightToLeft(1);
        
        private final int code;
        TextDirection(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static TextDirection fromCode(int code) {
            for (TextDirection t : values()) {
                if (t.getCode() == code) return t;
            }
            return LeftToRight;
        }
    }

    /**
     * Text build types
     */
    public enum TextBuildType {
        /**
         * Three codes from 0 to 2. The fallback is TXB_BuildByNone, so an unknown value decodes as
         * no text build at all.
         */
        TXB_BuildByNone(0),
        TXB_BuildByWord(1),
        TXB_BuildByCharacter(2);
        
        private final int code;
        TextBuildType(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static TextBuildType fromCode(int code) {
            for (TextBuildType t : values()) {
                if (t.getCode() == code) return t;
            }
            return TXB_BuildByNone;
        }
    }

    /**
     * Text type classifications
     */
    public enum TextType {
        /**
         * Code 3 has no constant, so fromCode(3) returns Tx_TYPE_TITLE. From Tx_TYPE_OTHER onward
         * the ordinal trails the code by one: Tx_TYPE_OTHER has ordinal 3 but code 4.
         */
        Tx_TYPE_TITLE(0),
        Tx_TYPE_BODY(1),
        Tx_TYPE_NOTES(2),
        Tx_TYPE_OTHER(4),
        Tx_TYPE_CENTERBODY(5),
        Tx_TYPE_CENTERTITLE(6),
        Tx_TYPE_HALFBODY(7),
        Tx_TYPE_QUARTERBODY(8);
        
        private final int code;
        TextType(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static TextType fromCode(int code) {
            for (TextType t : values()) {
                if (t.getCode() == code) return t;
            }
            return Tx_TYPE_TITLE;
        }
    }

    /**
     * Animation value types
     */
    public enum TextAnimationValueType {
        /**
         * Three contiguous codes. Unknown values decode as TL_TABVT_String, code 0.
         */
        TL_TABVT_String(0),
        TL_TABVT_Number(1),
        TL_TABVT_Color(2);
        
        private final int code;
        TextAnimationValueType(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static TextAnimationValueType fromCode(int code) {
            for (TextAnimationValueType t : values()) {
                if (t.getCode() == code) return t;
            }
            return TL_TABVT_String;
        }
    }

    /**
     * Callback event types
     */
    public enum TimelineCallbackType {
        /**
         * Codes 0 to 2. fromCode returns TL_TCBT_Event, code 0, for anything outside that range.
         */
        TL_TCBT_Event(0),
        TL_TCBT_Call(1),
        TL_TCBT_OleVerb(2);
    
        private final int code;
        TimelineCallbackType(int code) { this.code = code; }
        
        public int getCode() {
            return code;
        }
        
        public static TimelineCallbackType fromCode(int code) {
            for (TimelineCallbackType type : values()) {
                if (type.getCode() == code) {
                    return type;
                }
            }
            return TL_TCBT_Event;
        }
    }
    
    /**
     * Timeline node types.
     */
    public enum TimelineNodeType {
        /**
         * Code 2 has no constant. TL_TNT_Behavior has ordinal 2 but code 3, and fromCode(2)
         * returns TL_TNT_Parallel, code 0.
         */
        TL_TNT_Parallel(0),
        TL_TNT_Sequential(1),
        TL_TNT_Behavior(3),
        TL_TNT_Media(4);
        
        private final int code;
        TimelineNodeType(int code) { this.code = code; }
        
        public int getCode() {
            return code;
        }
        
        public static TimelineNodeType fromCode(int code) {
            for (TimelineNodeType type : values()) {
                if (type.getCode() == code) {
                    return type;
                }
            }
            return TL_TNT_Parallel;
        }
    }
    
    /**
     * Timeline build property identifiers.
     */
    public enum TimelineBuildPropertyId {
        /**
         * Codes start at 1, not 0. fromCode(0) returns TL_TBPID_UnknownPropertyList, whose getCode
         * is 1, so a round trip turns 0 into 1.
         */
        TL_TBPID_UnknownPropertyList(1),
        TL_TBPID_RuntimeContext(2),
        TL_TBPID_MotionPathEditRelative(3),
        TL_TBPID_ColorColorModel(4),
        TL_TBPID_ColorDirection(5),
        TL_TBPID_Override(6),
        TL_TBPID_PathEditRotationAngle(7),
        TL_TBPID_PathEditRotationX(8),
        TL_TBPID_PathEditRotationY(9),
        TL_TBPID_PointsTypes(10);
        
        private final int code;
        TimelineBuildPropertyId(int code) { this.code = code; }
        
        public int getCode() {
            return code;
        }
    
        public static TimelineBuildPropertyId fromCode(int code) {
            for (TimelineBuildPropertyId id : values()) {
                if (id.getCode() == code) {
                    return id;
                }
            }
            return TL_TBPID_UnknownPropertyList;
        }
    }

    /**
     * Timeline property identifiers
     */
    public enum TimelinePropertyId {
        /**
         * Codes are sparse, with no constant for 0, 1, 3, 4, 7, 8, 12, 14, 24 or 25. The fallback
         * TL_TPID_Display has code 2, so fromCode(0) returns a constant that re-encodes as 2.
         */
        TL_TPID_Display(2),
        TL_TPID_MasterPos(5),
        TL_TPID_SlaveType(6),
        TL_TPID_EffectID(9),
        TL_TPID_EffectDir(10),
        TL_TPID_EffectType(11),
        TL_TPID_AfterEffect(13),
        TL_TPID_SlideCount(15),
        TL_TPID_TimeFilter(16),
        TL_TPID_EventFilter(17),
        TL_TPID_HideWhenStopped(18),
        TL_TPID_GroupID(19),
        TL_TPID_EffectNodeType(20),
        TL_TPID_PlaceholderNode(21),
        TL_TPID_MediaVolume(22),
        TL_TPID_MediaMute(23),
        TL_TPID_ZoomToFullScreen(26);
        
        private final int code;
        TimelinePropertyId(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static TimelinePropertyId fromCode(int code) {
            for (TimelinePropertyId t : values()) {
                if (t.getCode() == code) return t;
            }
            return TL_TPID_Display;
        }
    }
    
    /**
     * Timeline value types.
     */
    public enum TimelineValueType {
        /**
         * Four contiguous codes. Unknown input decodes as TL_TVT_Bool, code 0.
         */
        TL_TVT_Bool(0),
        TL_TVT_Int(1),
        TL_TVT_Float(2),
        TL_TVT_String(3);
        
        private final int code;
    
        TimelineValueType(int code) {
            this.code = code;
        }
        
        public int getCode() {
            return code;
        }
        
        public static TimelineValueType fromCode(int code) {
            for (TimelineValueType type : values()) {
                if (type.getCode() == code) {
                    return type;
                }
            }
            return TL_TVT_Bool;
        }
    }
    
    /**
     * Timeline visual element types.
     */
    public enum TimelineVisualElementType {
        /**
         * Code 7 has no constant and TL_TVET_AllTextRange jumps to 8. fromCode(7) therefore
         * returns TL_TVET_Shape, code 0.
         */
        TL_TVET_Shape(0),
        TL_TVET_Page(1),
        TL_TVET_TextRange(2),
        TL_TVET_Audio(3),
        TL_TVET_Video(4),
        TL_TVET_ChartElement(5),
        TL_TVET_ShapeOnly(6),
        TL_TVET_AllTextRange(8);
        
        private final int code;
        TimelineVisualElementType(int code) {
            this.code = code;
        }
        
        public int getCode() {
            return code;
        }
        
        public static TimelineVisualElementType fromCode(int code) {
            for (TimelineVisualElementType type : values()) {
                if (type.getCode() == code) {
                    return type;
                }
            }
            return TL_TVET_Shape;
        }
    }
    
    /**
     * Timeline target types.
     */
    public enum TimelineTargetType {
        /**
         * Codes 0 to 3. The fallback TL_TOT_None is also code 0, so unknown values decode as "no
         * target".
         */
        TL_TOT_None(0),
        TL_TOT_VisualElement(1),
        TL_TOT_TimeNode(2),
        TL_TOT_RuntimeNodeRef(3);
        
        private final int code;
    
        TimelineTargetType(int code) {
            this.code = code;
        }
        
        public int getCode() {
            return code;
        }
        
        public static TimelineTargetType fromCode(int code) {
            for (TimelineTargetType type : values()) {
                if (type.getCode() == code) {
                    return type;
                }
            }
            return TL_TOT_None;
        }
    }
    
    /**
     * Paragraph-level build modes.
     */
    public enum TimelineParagraphBuild {
        /**
         * Four contiguous codes. Any other value returns TLPB_AllAtOnce, code 0.
         */
        TLPB_AllAtOnce(0),
        TLPB_BuildByNthLevel(1),
        TLPB_CustomBuild(2),
        TLPB_AsAWhole(3);
    
        private final int code;
    
        TimelineParagraphBuild(int code) {
            this.code = code;
        }
        
        public int getCode() {
            return code;
        }
        
        public static TimelineParagraphBuild fromCode(int code) {
            for (TimelineParagraphBuild build : values()) {
                if (build.getCode() == code) {
                    return build;
                }
            }
            return TLPB_AllAtOnce;
        }
    }
    
    /**
     * View types
     */
    public enum ViewType {
        /**
         * Codes start at 1 and run to 18 with no 0. fromCode(0) returns V_Slide, whose code is 1,
         * and every constant's ordinal is one less than its code.
         */
        V_Slide(1),
        V_SlideMaster(2),
        V_Notes(3),
        V_Handout(4),
        V_NotesMaster(5),
        V_OutlineMaster(6),
        V_Outline(7),
        V_SlideSorter(8),
        V_VisualBasic(9),
        V_TitleMaster(10),
        V_SlideShow(11),
        V_SlideShowFullScreen(12),
        V_NotesText(13),
        V_PrintPreview(14),
        V_Thumbnails(15),
        V_MasterThumbnails(16),
        V_PodiumSlideView(17),
        V_PodiumNotesView(18);
        
        private final int code;
        ViewType(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static ViewType fromCode(int code) {
            for (ViewType v : values()) {
                if (v.getCode() == code) return v;
            }
            return V_Slide;
        }
    }
    
    /**
     * Outline view levels
     */
    public enum OutlineViewLevel {
        /**
         * Three levels, 0 to 2. Deeper or negative values fall back to OV_Primary.
         */
        OV_Primary(0),
        OV_Secondary(1),
        OV_Tertiary(2);
        
        private final int code;
        OutlineViewLevel(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static OutlineViewLevel fromCode(int code) {
            for (OutlineViewLevel l : values()) {
                if (l.getCode() == code) return l;
            }
            return OV_Primary;
        }
    }
    
    /**
     * Interactive action types
     */
    public enum InteractiveAction {
        /**
         * Codes 0 to 7 in order. Unknown values decode as II_NoAction, code 0.
         */
        II_NoAction(0),
        II_MacroAction(1),
        II_RunProgramAction(2),
        II_JumpAction(3),
        II_HyperlinkAction(4),
        II_OLEAction(5),
        II_MediaAction(6),
        II_CustomShowAction(7);
        
        private final int code;
        InteractiveAction(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static InteractiveAction fromCode(int code) {
            for (InteractiveAction i : values()) {
                if (i.getCode() == code) return i;
            }
            return II_NoAction;
        }
    }
    
    /**
     * Interactive jump targets
     */
    public enum InteractiveJump {
        /**
         * Codes 0 to 6 in order. Unknown values decode as II_NoJump, code 0.
         */
        II_NoJump(0),
        II_NextSlide(1),
        II_PreviousSlide(2),
        II_FirstSlide(3),
        II_LastSlide(4),
        II_LastSlideViewed(5),
        II_EndShow(6);
        
        private final int code;
        InteractiveJump(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static InteractiveJump fromCode(int code) {
            for (InteractiveJump j : values()) {
                if (j.getCode() == code) return j;
            }
            return II_NoJump;
        }
    }
    
    /**
     * Link targets
     */
    public enum LinkTarget {
        /**
         * Codes 4 and 5 have no constant, and the last constant uses 0xFF. fromCode(255) finds
         * LT_Nil, but fromCode(4) does not. It falls back to LT_NextSlide, code 0, not to LT_Nil.
         */
        LT_NextSlide(0),
        LT_PreviousSlide(1),
        LT_FirstSlide(2),
        LT_LastSlide(3),
        LT_CustomShow(6),
        LT_SlideNumber(7),
        LT_Url(8),
        LT_OtherPresentation(9),
        LT_OtherFile(10),
        LT_Nil(0xFF);
        
        private final int code;
        LinkTarget(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static LinkTarget fromCode(int code) {
            for (LinkTarget l : values()) {
                if (l.getCode() == code) return l;
            }
            return LT_NextSlide;
        }
    }
    
    /**
     * Window states
     */
    public enum WindowState {
        /**
         * Three codes from 0 to 2. Unknown values fall back to BS_Minimized, code 0.
         */
        BS_Minimized(0),
        BS_Restored(1),
        BS_Maximized(2);
        
        private final int code;
        WindowState(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static WindowState fromCode(int code) {
            for (WindowState w : values()) {
                if (w.getCode() == code) return w;
            }
            return BS_Minimized;
        }
    }
    
    // ========== Color/Theme Enumerations ==========
    
    /**
     * Color follow rules
     */
    public enum ColorFollowType {
        /**
         * Three codes from 0 to 2. Unknown input decodes as ExColor_FollowNone, code 0.
         */
        ExColor_FollowNone(0),
        ExColor_FollowScheme(1),
        ExColor_FollowTextAndBackground(2);
        
        private final int code;
        ColorFollowType(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static ColorFollowType fromCode(int code) {
            for (ColorFollowType type : values()) {
                if (type.getCode() == code) return type;
            }
            return ExColor_FollowNone;
        }
    }
    
    /**
     * Color options
     */
    public enum ColorSchemeOption {
        /**
         * Five contiguous codes. Unknown values fall back to MSOWOPTBrowserColors, code 0.
         */
        MSOWOPTBrowserColors(0),
        MSOWOPTPresentationSchemeTextColor(1),
        MSOWOPTPresentationSchemeAccentColor(2),
        MSOWOPTWhiteTextOnBlack(3),
        MSOWOPTBlackTextOnWhite(4);
        
        private final int code;
        ColorSchemeOption(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static ColorSchemeOption fromCode(int code) {
            for (ColorSchemeOption c : values()) {
                if (c.getCode() == code) return c;
            }
            return MSOWOPTBrowserColors;
        }
    }
    
    // ========== Export Enumerations ==========
    
    /**
     * HTML export format types
     */
    public enum HtmlExportType {
        /**
         * Codes are 1, 2 and 4, and fromCode matches by equality only. A combined value such as 6
         * is not split into parts; it falls back to HTML_EXPORTVersion3, as does 0.
         */
        HTML_EXPORTVersion3(1),
        HTML_EXPORTVersion4(2),
        HTML_EXPORTDual(4);
        
        private final int code;
        HtmlExportType(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static HtmlExportType fromCode(int code) {
            for (HtmlExportType t : values()) {
                if (t.getCode() == code) return t;
            }
            return HTML_EXPORTVersion3;
        }
    }
    
    // ========== Content Enumerations ==========
    
    /**
     * OLE object types
     */
    public enum OleObjectType {
        /**
         * Three codes from 0 to 2. Unknown values decode as ExOle_Embedded, code 0.
         */
        ExOle_Embedded(0),
        ExOle_Link(1),
        ExOle_Control(2);
        
        private final int code;
        OleObjectType(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static OleObjectType fromCode(int code) {
            for (OleObjectType t : values()) {
                if (t.getCode() == code) return t;
            }
            return ExOle_Embedded;
        }
    }
    
    /**
     * OLE object sub-types
     */
    public enum OleSubType {
        /**
         * Codes 9 to 11 have no constant, so fromCode(10) returns ExOleSub_Default. From
         * ExOleSub_Project onward the code is three more than the ordinal.
         */
        ExOleSub_Default(0),
        ExOleSub_Clipart(1),
        ExOleSub_WordDoc(2),
        ExOleSub_Excel(3),
        ExOleSub_Graph(4),
        ExOleSub_OrgChart(5),
        ExOleSub_Equation(6),
        ExOleSub_WordArt(7),
        ExOleSub_Sound(8),
        ExOleSub_Project(12),
        ExOleSub_NoteIt(13),
        ExOleSub_ExcelChart(14),
        ExOleSub_MediaPlayer(15),
        ExOleSub_WordPad(16),
        ExOleSub_Visio(17),
        ExOleSub_WordODF(18),
        ExOleSub_ExcelODF(19),
        ExOleSub_PPTODF(20);
        
        private final int code;
        OleSubType(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static OleSubType fromCode(int code) {
            for (OleSubType s : values()) {
                if (s.getCode() == code) return s;
            }
            return ExOleSub_Default;
        }
    }
    
    /**
     * Timeline element types
     */
    public enum TimelineElementType {
        /**
         * Only codes 1 and 2 exist. fromCode(0) returns TL_ET_ShapeType, which re-encodes as 1.
         */
        TL_ET_ShapeType(1),
        TL_ET_SoundType(2);
        
        private final int code;
        TimelineElementType(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static TimelineElementType fromCode(int code) {
            for (TimelineElementType t : values()) {
                if (t.getCode() == code) return t;
            }
            return TL_ET_ShapeType;
        }
    }
    
    /**
     * After effect types
     */
    public enum AfterEffectType {
        /**
         * Four contiguous codes from 0 to 3. Unknown values decode as AI_NoAfterEffect, code 0.
         */
        AI_NoAfterEffect(0),
        AI_Dim(1),
        AI_Hide(2),
        AI_HideImmediately(3);
        
        private final int code;
        AfterEffectType(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static AfterEffectType fromCode(int code) {
            for (AfterEffectType t : values()) {
                if (t.getCode() == code) return t;
            }
            return AI_NoAfterEffect;
        }
    }
    
    // ========== Build/Animation Enumerations ==========
    
    /**
     * Build types for objects and text
     */
    public enum BuildType {
        /**
         * BT_FollowMaster is declared first with code 0xFE, so ordinal 0 is not code 0.
         * fromCode(0) still finds BT_NoBuild by scanning. An unmatched value such as 0xFF or 0xB
         * returns BT_FollowMaster, which re-encodes as 0xFE.
         */
        BT_FollowMaster(0xFE),
        BT_NoBuild(0x0),
        BT_OneBuild(0x1),
        BT_Level1Build(0x2),
        BT_Level2Build(0x3),
        BT_Level3Build(0x4),
        BT_Level4Build(0x5),
        BT_Level5Build(0x6),
        BT_GraphBySeries(0x7),
        BT_GraphByCategory(0x8),
        BT_GraphByElementInSeries(0x9),
        BT_GraphByElementInCategory(0xA);
        
        private final int code;
        BuildType(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static BuildType fromCode(int code) {
            for (BuildType t : values()) {
                if (t.getCode() == code) return t;
            }
            return BT_FollowMaster;
        }
    }
    
    /**
     * Build kinds
     */
    public enum BuildKind {
        /**
         * Codes 1 to 3 with no 0. fromCode(0) returns TL_BuildParagraph, whose code is 1.
         */
        TL_BuildParagraph(1),
        TL_BuildChart(2),
        TL_BuildDiagram(3);
        
        private final int code;
        BuildKind(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static BuildKind fromCode(int code) {
            for (BuildKind t : values()) {
                if (t.getCode() == code) return t;
            }
            return TL_BuildParagraph;
        }
    }
    
    /**
     * Chart build types
     */
    public enum ChartBuildType {
        /**
         * Six contiguous codes. Unknown values fall back to TLCB_AsOneObject, code 0.
         */
        TLCB_AsOneObject(0),
        TLCB_BySeries(1),
        TLCB_ByCategory(2),
        TLCB_ByElementInSeries(3),
        TLCB_ByElementInCategory(4),
        TLCB_Custom(5);
        
        private final int code;
        ChartBuildType(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static ChartBuildType fromCode(int code) {
            for (ChartBuildType t : values()) {
                if (t.getCode() == code) return t;
            }
            return TLCB_AsOneObject;
        }
    }
    
    /**
     * Color modes
     */
    public enum ColorMode {
        /**
         * Three codes from 0 to 2. Unknown values decode as CM_BlackAndWhite, code 0.
         */
        CM_BlackAndWhite(0),
        CM_Grayscale(1),
        CM_Color(2);
        
        private final int code;
        ColorMode(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static ColorMode fromCode(int code) {
            for (ColorMode c : values()) {
                if (c.getCode() == code) return c;
            }
            return CM_BlackAndWhite;
        }
    }
    
    /**
     * Timeline control types
     */
    public enum TimelineControlType {
        /**
         * Codes start at 1, so each code is the ordinal plus one; for example, TL_CT_End has
         * ordinal 2 and code 3. This enum offers only getCode, so turning a stored int back into a
         * constant means comparing it against getCode of each value.
         */
        TL_CT_None(1),
        TL_CT_Begin(2),
        TL_CT_End(3),
        TL_CT_Next(4),
        TL_CT_Previous(5),
        TL_CT_EndSync(6);
        
        private final int code;
        TimelineControlType(int code) { this.code = code; }
        public int getCode() { return code; }
    }
    
    /**
     * Diagram build types
     */
    public enum DiagramBuildType {
        /**
         * Codes are contiguous from 0 to 16 in order. Anything else returns TLDB_AsOneObject, code
         * 0.
         */
        TLDB_AsOneObject(0),
        TLDB_DepthByNode(1),
        TLDB_DepthByBranch(2),
        TLDB_BreadthByNode(3),
        TLDB_BreadthByLevel(4),
        TLDB_ClockWise(5),
        TLDB_ClockWiseIn(6),
        TLDB_ClockWiseOut(7),
        TLDB_CounterClockWise(8),
        TLDB_CounterClockWiseIn(9),
        TLDB_CounterClockWiseOut(10),
        TLDB_InByRing(11),
        TLDB_OutByRing(12),
        TLDB_Up(13),
        TLDB_Down(14),
        TLDB_AllAtOnce(15),
        TLDB_Custom(16);
        
        private final int code;
        DiagramBuildType(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static DiagramBuildType fromCode(int code) {
            for (DiagramBuildType t : values()) {
                if (t.getCode() == code) return t;
            }
            return TLDB_AsOneObject;
        }
    }
    
    // ========== Diff/Compare Enumerations ==========
    
    /**
     * Document diff types
     */
    public enum DiffType {
        /**
         * Codes are sparse, with none for 1, 8, 13, 16, 17 or 20. Each of those, like any other
         * unmatched value, returns Diff_DocDiff, which re-encodes as 0.
         */
        Diff_DocDiff(0),
        Diff_SlideDiff(2),
        Diff_MainMasterDiff(3),
        Diff_SlideListDiff(4),
        Diff_MasterListDiff(5),
        Diff_ShapeListDiff(6),
        Diff_ShapeDiff(7),
        Diff_TextDiff(9),
        Diff_NotesDiff(10),
        Diff_SlideShowDiff(11),
        Diff_HeaderFooterDiff(12),
        Diff_NamedShowDiff(14),
        Diff_NamedShowListDiff(15),
        Diff_RecolorInfoDiff(18),
        Diff_ExternalObjectDiff(19),
        Diff_TableListDiff(21),
        Diff_TableDiff(22),
        Diff_InteractiveInfoDiff(23);
        
        private final int code;
        DiffType(int code) { this.code = code; }
        public int getCode() { return code; }
        
        public static DiffType fromCode(int code) {
            for (DiffType t : values()) {
                if (t.getCode() == code) return t;
            }
            return Diff_DocDiff;
        }
    }
}
