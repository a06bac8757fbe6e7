/*
 * Declares two enums with no shared state: a one-constant fill mode and a table of record types,
 * each carrying a fixed integer code. The record type lookups scan all constants for a matching
 * code and fall back to RT_BlipCollection9, so any code outside the table maps to that one
 * constant.
 */
package com.valroro.o2.formula;

/**
 * Enum container.
 */
public interface RecordTypes {
	/**
	 * Holds a single constant, so values() has length one and its ordinal is 0.
	 */
	enum PolyFillMode {
		_alternate
	}

	/**
	 * Codes 0 to 137 each appear exactly once here, plus five larger ones from 1021 to 5002, so a
	 * code matches at most one constant and the order of the list does not affect lookups.
	 */
	enum RecordType {
		RT_BlipCollection9(2040),
		RT_ProgBinaryTag(5002),
		RT_ProgTags(5000),
		RT_StyleTextProp10Atom(4017),
		RT_ViewInfoAtom(1021),
		_emr_abortpath(68),
		_emr_alphablend(114),
		_emr_anglearc(41),
		_emr_arc(45),
		_emr_arcto(55),
		_emr_beginpath(59),
		_emr_bitblt(76),
		_emr_chord(46),
		_emr_closefigure(61),
		_emr_colorcorrectpalette(111),
		_emr_colormatchtotargetw(121),
		_emr_comment(70),
		_emr_createbrushindirect(39),
		_emr_createcolorspace(99),
		_emr_createcolorspacew(122),
		_emr_createdibpatternbrushpt(94),
		_emr_createmonobrush(93),
		_emr_createpalette(49),
		_emr_createpen(38),
		_emr_deletecolorspace(101),
		_emr_deleteobject(40),
		_emr_drawescape(105),
		_emr_ellipse(42),
		_emr_endpath(60),
		_emr_eof(14),
		_emr_excludecliprect(29),
		_emr_extcreatefontindirectw(82),
		_emr_extcreatepen(95),
		_emr_extescape(106),
		_emr_extfloodfill(53),
		_emr_extselectcliprgn(75),
		_emr_exttextouta(83),
		_emr_exttextoutw(84),
		_emr_fillpath(62),
		_emr_fillrgn(71),
		_emr_flattenpath(65),
		_emr_forceufimapping(109),
		_emr_framergn(72),
		_emr_glsboundedrecord(103),
		_emr_glsrecord(102),
		_emr_gradientfill(118),
		_emr_header(1),
		_emr_intersectcliprect(30),
		_emr_invertrgn(73),
		_emr_lineto(54),
		_emr_maskblt(78),
		_emr_modifyworldtransform(36),
		_emr_movetoex(27),
		_emr_namedescape(110),
		_emr_offsetcliprgn(26),
		_emr_paintrgn(74),
		_emr_pie(47),
		_emr_pixelformat(104),
		_emr_plgblt(79),
		_emr_polybezier(2),
		_emr_polybezier16(85),
		_emr_polybezierto(5),
		_emr_polybezierto16(88),
		_emr_polydraw(56),
		_emr_polydraw16(92),
		_emr_polygon(3),
		_emr_polygon16(86),
		_emr_polyline(4),
		_emr_polyline16(87),
		_emr_polylineto(6),
		_emr_polylineto16(89),
		_emr_polypolygon(8),
		_emr_polypolygon16(91),
		_emr_polypolyline(7),
		_emr_polypolyline16(90),
		_emr_polytextouta(96),
		_emr_polytextoutw(97),
		_emr_realizepalette(52),
		_emr_rectangle(43),
		_emr_resizepalette(51),
		_emr_restoredc(34),
		_emr_roundrect(44),
		_emr_savedc(33),
		_emr_scaleviewportextex(31),
		_emr_scalewindowextex(32),
		_emr_selectclippath(67),
		_emr_selectobject(37),
		_emr_selectpalette(48),
		_emr_setarcdirection(57),
		_emr_setbkcolor(25),
		_emr_setbkmode(18),
		_emr_setbrushorgex(13),
		_emr_setcoloradjustment(23),
		_emr_setcolorspace(100),
		_emr_setdibitstodevice(80),
		_emr_seticmmode(98),
		_emr_seticmprofilea(112),
		_emr_seticmprofilew(113),
		_emr_setlayout(115),
		_emr_setlinkedufis(119),
		_emr_setmapmode(17),
		_emr_setmapperflags(16),
		_emr_setmetargn(28),
		_emr_setmiterlimit(58),
		_emr_setpaletteentries(50),
		_emr_setpixelv(15),
		_emr_setpolyfillmode(19),
		_emr_setrop2(20),
		_emr_setstretchbltmode(21),
		_emr_settextalign(22),
		_emr_settextcolor(24),
		_emr_settextjustification(120),
		_emr_setviewportextex(11),
		_emr_setviewportorgex(12),
		_emr_setwindowextex(9),
		_emr_setwindoworgex(10),
		_emr_setworldtransform(35),
		_emr_smalltextout(108),
		_emr_stretchblt(77),
		_emr_stretchdibits(81),
		_emr_strokeandfillpath(63),
		_emr_strokepath(64),
		_emr_transparentblt(116),
		_emr_widenpath(66),
		/**
		 * These take the codes the _emr_ constants leave free (0, 69, 107 and 117) and then 123 to
		 * 137, past the highest _emr_ code, 122.
		 */
		RT_RoundTripHFPlaceholder12Atom(0),
		RT_RoundTripNewPlaceholderId12Atom(69),
		RT_RoundTripShapeCheckSumForCL12Atom(107),
		RT_RoundTripShapeId12Atom(117),
		RT_InteractiveInfoAtom(123),
		RT_RoundTripColorMapping12Atom(124),
		RT_RoundTripCompositeMasterId12Atom(125),
		RT_RoundTripContentMasterId12Atom(126),
		RT_RoundTripContentMasterInfo12Atom(127),
		RT_RoundTripCustomTableStyles12Atom(128),
		RT_RoundTripDocFlags12Atom(129),
		RT_RoundTripHeaderFooterDefaults12Atom(130),
		RT_RoundTripNotesMasterTextStyles12Atom(131),
		RT_RoundTripOArtTextStyles12Atom(132),
		RT_RoundTripOriginalMainMasterId12Atom(133),
		RT_RoundTripSlideSyncInfo12(134),
		RT_RoundTripTheme12Atom(135),
		RT_VisualPageAtom(136),
		RT_VisualShapeAtom(137);

		/**
		 * Fixed per constant at declaration and never changed afterwards.
		 */
		private final int code;

		RecordType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/** An unknown code gives RT_BlipCollection9. */
		public static RecordType fromCode(int code) {
			// A linear scan, and values() builds a fresh array on each call; for example,
			// fromCode(69) walks the list until it reaches RT_RoundTripNewPlaceholderId12Atom.
			for (RecordType each : values()) {
				if (each.code == code) {
					return each;
				}
			}
			// Reached for any unmatched code, such as 138 or -1; since 2040 also yields this
			// constant, the result alone cannot tell an unknown code from RT_BlipCollection9.
			return RT_BlipCollection9;
		}

		/** An unknown code gives RT_BlipCollection9. */
		public static RecordType fromValue(int code) {
			// Same scan and fallback as fromCode, so both give the same constant for any code.
			for (RecordType each : values()) {
				if (each.code == code) {
					return each;
				}
			}
			return RT_BlipCollection9;
		}

		/**
		 * Returns the same code as getCode.
		 */
		public int getId() {
			return code;
		}
	}
}
